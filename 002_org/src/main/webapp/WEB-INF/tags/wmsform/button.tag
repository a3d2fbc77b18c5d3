<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="obj" %>
<%@ attribute name="onClick" %>
<%@ attribute name="cssClass" %>
<%@ attribute name="icon" %>
