<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- About: the version and build date the banner's link hands on. --%>
<html>
<head><title><fmt:message key="jsp.index.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.index.title.txt"/></h2>
<p id="buildVersion"><c:out value="${param.buildVersion}"/></p>
<p id="buildDate"><c:out value="${param.buildDate}"/></p>
</body>
</html>
