<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- RenderDatasetController, after an edit was saved: the data set is shown again (the tableActionProvider's
     controller URL); when the edit was refused, the message is shown first, with the link. --%>
<c:set var="url" value="${sessionScope.tableActionProvider.controllerURL}"/>
<html>
<head><title><c:out value="${sessionScope.rptName}"/></title>
<c:if test="${empty sessionScope.messageStructure and not empty url}"><meta http-equiv="refresh" content="0;url=<c:out value='${url}'/>"></c:if>
</head>
<body>
<%@ include file="wizard_message.jspf" %>
<p><a href="<c:out value='${url}'/>"><c:out value="${sessionScope.rptName}"/></a></p>
</body>
</html>
