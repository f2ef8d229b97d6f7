<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- InitController: the start refused (no licence, no CreditRisk group, no entity); ERROR_MSG says why. --%>
<html>
<head><title><fmt:message key="common.title.err.txt"/></title></head>
<body>
<h2><fmt:message key="common.title.err.txt"/></h2>
<p id="errorMessage"><c:out value="${sessionScope.ERROR_MSG}"/></p>
<c:if test="${not empty sessionScope.logonManagerUrl}">
  <p><a href="<c:out value='${sessionScope.logonManagerUrl}'/>"><fmt:message key="jsp.sign.in.again.txt"/></a></p>
</c:if>
</body>
</html>
