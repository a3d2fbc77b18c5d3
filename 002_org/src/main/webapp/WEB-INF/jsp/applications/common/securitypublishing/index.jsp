<%@ include file="/WEB-INF/jsp/applications/common/securitypub/index.jsp" %>
