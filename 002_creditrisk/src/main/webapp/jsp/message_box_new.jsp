<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- A message box: the MessageStruct the program put in the session (messageStructure): title, icon and text. --%>
<c:set var="box" value="${sessionScope.messageStructure}"/>
<html>
<head><title><c:out value="${box.title}"/></title></head>
<body>
<div id="messageBox" class="<c:out value='${box.style}'/>">
<h2><c:if test="${not empty box.iconUrl}"><img src="<c:out value='${box.iconUrl}'/>" alt=""/> </c:if><c:out value="${box.title}"/></h2>
<p id="message"><c:out value="${box.message}"/></p>
</div>
</body>
</html>
