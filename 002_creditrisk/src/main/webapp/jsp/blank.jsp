<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- An empty frame; it may show the message whose bundle key the program hands on (optional_message_key). --%>
<html><body>
<c:set var="messageKey" value="${empty optional_message_key ? param.optional_message_key : optional_message_key}"/>
<c:if test="${not empty messageKey}"><p class="message"><fmt:message key="${messageKey}"/></p></c:if>
</body></html>
