<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="onClick" %>
