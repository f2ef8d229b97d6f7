<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- The end of the edit results wizard (Finish or Cancel): the message whose key the controller hands on. --%>
<html>
<head><title><fmt:message key="EditDataset.txt"/></title></head>
<body>
<c:if test="${not empty optional_message_key}"><p id="message" class="message"><fmt:message key="${optional_message_key}"/></p></c:if>
</body>
</html>
