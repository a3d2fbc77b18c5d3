<%@ tag body-content="empty" %>
<%@ attribute name="page" %>
<%@ attribute name="obj" %>
<%@ attribute name="bind" %>
<%@ attribute name="cssClassTitle" %>
<%@ attribute name="showEmptyString" %>
<%@ attribute name="prefix" %>
