<%@ include file="/WEB-INF/jsp/applications/common/transcoder/index.jsp" %>
