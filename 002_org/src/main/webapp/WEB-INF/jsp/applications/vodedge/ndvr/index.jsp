<%@ include file="/WEB-INF/jsp/applications/common/ndvr/index.jsp" %>
