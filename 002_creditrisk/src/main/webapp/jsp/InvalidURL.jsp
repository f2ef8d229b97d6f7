<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- SecurityFilter sends a request whose query string holds characters it refuses here. --%>
<html>
<head><title><fmt:message key="common.title.err.txt"/></title></head>
<body>
<h2><fmt:message key="common.title.err.txt"/></h2>
<p class="error"><fmt:message key="jsp.invalid.url.txt"/></p>
</body>
</html>
