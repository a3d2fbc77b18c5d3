<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="obj" %>
<%@ attribute name="cssClass" %>
<%@ attribute name="autocapitalize" %>
