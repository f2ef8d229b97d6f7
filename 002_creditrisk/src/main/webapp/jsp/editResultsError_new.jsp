<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- EditResultsService: the results cannot be edited (no fact table named, or an empty one); the message says why. --%>
<html>
<head><title><fmt:message key="common.title.err.txt"/></title></head>
<body>
<h2><fmt:message key="common.title.err.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
</body>
</html>
