<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="obj" %>
<%@ attribute name="txtObj" %>
<%@ attribute name="cssClass" %>
<%@ attribute name="cssSize" %>
