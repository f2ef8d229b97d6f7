<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- AuthErrorAction: why the sign-in or the authorization failed, as the session holds it. --%>
<html>
<head><title><fmt:message key="common.title.err.txt"/></title></head>
<body>
<h2><fmt:message key="common.title.err.txt"/></h2>
<c:if test="${not empty sessionScope.authenticateFailure}"><p class="error"><c:out value="${sessionScope.authenticateFailure}"/></p></c:if>
<c:if test="${not empty sessionScope.authorizeFailure}"><p class="error"><c:out value="${sessionScope.authorizeFailure}"/></p></c:if>
<c:if test="${not empty sessionScope.sysConfigFailure}"><p class="error"><c:out value="${sessionScope.sysConfigFailure}"/></p></c:if>
<c:if test="${not empty sessionScope.ERROR_MSG}"><p class="error"><c:out value="${sessionScope.ERROR_MSG}"/></p></c:if>
<p><a href="<c:url value='/logoff.do'/>" target="_top"><fmt:message key="jsp.sign.in.again.txt"/></a></p>
</body>
</html>
