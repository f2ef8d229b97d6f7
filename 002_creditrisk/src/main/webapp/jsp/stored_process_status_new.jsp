<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.ets.creditrisk.StoredProcessResultList" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- StoredProcessStatusController: the stored processes of the last run of this user (StoredProcessResultList) with
     their state in the labels the controller hands over, and their logs; then the runs of rd_root.STP_EXECUTION_MASTER
     as /storedProcessStatusAJAX.do gives them (the Refresh link reloads them). --%>
<%
	StoredProcessResultList results = StoredProcessResultList.getLastResults(request, session);
	if (results != null) {
		request.setAttribute("lastNames", results.getStoredProcNames());
		request.setAttribute("lastResults", results.getExecutionResults());
		request.setAttribute("lastErrors", results.getExecutionErrors());
		request.setAttribute("lastLogs", results.getExecutionLogs());
		request.setAttribute("lastStart", results.getExecutionStartTime());
	}
%>
<html>
<head><title><c:out value="${storedProcStatTitle}"/></title>
<c:if test="${requestScope['auto-refresh'] eq 'yes'}"><meta http-equiv="refresh" content="10"/></c:if></head>
<body>
<h2><c:out value="${storedProcStatTitle}"/></h2>
<%@ include file="wizard_message.jspf" %>
<c:if test="${not empty lastStart}"><p id="lastStart"><fmt:message key="wizard.scenario.lastscenario.startedat.fmt"><fmt:param><fmt:formatDate value="${lastStart}" type="both"/></fmt:param></fmt:message></p></c:if>
<c:if test="${not empty lastNames}">
<table id="lastRun">
<c:forEach var="name" items="${lastNames}" varStatus="s">
<c:set var="result" value="${lastResults[s.index]}"/>
<tr><td><c:out value="${name}"/></td><td class="state"><c:choose>
<c:when test="${not empty lastErrors[s.index]}"><fmt:message key="jsp.an.error.occurred.fmt.txt"><fmt:param value="${lastErrors[s.index].message}"/></fmt:message></c:when>
<c:when test="${empty result}"><c:out value="${currentlyExecuting1}"/> <c:out value="${name}"/> <c:out value="${currentlyExecuting2}"/></c:when>
<c:when test="${result.status eq 3}"><c:out value="${completedSuccessfully}"/></c:when>
<c:when test="${result.status eq 1 or result.status eq 4}"><c:out value="${errorOccured}"/><c:forEach var="e" items="${result.exceptions}"> <c:out value="${e.message}"/></c:forEach></c:when>
<c:otherwise><fmt:message key="jsp.unknown.status.code.fmt.txt"><fmt:param value="${result.status}"/></fmt:message></c:otherwise>
</c:choose></td></tr>
<tr><td colspan="2"><c:choose><c:when test="${not empty lastLogs[s.index]}"><pre class="log"><c:out value="${lastLogs[s.index]}"/></pre></c:when>
<c:otherwise><c:out value="${noLogToDisplay}"/></c:otherwise></c:choose></td></tr>
</c:forEach>
</table>
</c:if>
<p><a id="refresh" href="<c:url value='/storedProcStatus.do'><c:param name='stpAlias' value='${param.stpAlias}'/><c:param name='viewLogMode' value='false'/></c:url>"><c:out value="${storedProcStatREfresh}"/></a></p>
<div id="runs"><jsp:include page="/storedProcessStatusAJAX.do"/></div>
</body>
</html>
