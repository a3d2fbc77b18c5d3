<%@ include file="/WEB-INF/jsp/applications/common/drm/index.jsp" %>
