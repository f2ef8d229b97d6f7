<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- ViewDiagnositcsAction: the message it put in the session (shown once), or the invalid exposures
     ("ID:REASON") and the exposures per asset class ("CLASS:COUNT") of the run. --%>
<html>
<head><title><fmt:message key="jsp.diagnostics.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.diagnostics.title.txt"/></h2>
<c:choose>
<c:when test="${not empty sessionScope.messageStructure}">
  <div id="message" class="<c:out value='${sessionScope.messageStructure.style}'/>">
    <b><c:out value="${sessionScope.messageStructure.title}"/></b>
    <p><c:out value="${sessionScope.messageStructure.message}"/></p>
  </div>
  <c:remove var="messageStructure" scope="session"/>
</c:when>
<c:otherwise>
  <h3><fmt:message key="jsp.diagnostics.invalid.exposures.txt"/></h3>
  <table id="invalidExposures" border="1">
    <tr><th><fmt:message key="jsp.diagnostics.exposure.txt"/></th><th><fmt:message key="jsp.diagnostics.reason.txt"/></th></tr>
    <c:forEach var="row" items="${sessionScope.InvalidExposureList}">
      <tr><td><c:out value="${fn:substringBefore(row, ':')}"/></td><td><c:out value="${fn:substringAfter(row, ':')}"/></td></tr>
    </c:forEach>
  </table>
  <h3><fmt:message key="jsp.diagnostics.asset.classes.txt"/></h3>
  <table id="assetClasses" border="1">
    <tr><th><fmt:message key="jsp.diagnostics.asset.class.txt"/></th><th><fmt:message key="jsp.diagnostics.num.exposures.txt"/></th></tr>
    <c:forEach var="row" items="${sessionScope.AssetClassList}">
      <tr><td><c:out value="${fn:substringBefore(row, ':')}"/></td><td><c:out value="${fn:substringAfter(row, ':')}"/></td></tr>
    </c:forEach>
  </table>
</c:otherwise>
</c:choose>
</body>
</html>
