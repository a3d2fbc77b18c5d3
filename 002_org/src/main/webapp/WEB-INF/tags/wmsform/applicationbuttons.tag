<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
