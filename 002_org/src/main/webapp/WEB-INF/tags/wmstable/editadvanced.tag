<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="appType" %>
<%@ attribute name="appSection" %>
