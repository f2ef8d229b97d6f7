<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.ets.creditrisk.StoredProcessResultList, com.ralnoro.ets.creditrisk.BatchCRiskMLogFile, com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- StoredProcessStatusController with file and libname: the log file the controller put in the last results of the
     log mode, read through the workspace of the session (GlobalConnection); the lines come HTML-encoded. --%>
<%
	StoredProcessResultList results = StoredProcessResultList.getLastResults(request, session);
	WorkspaceConnection connection = (WorkspaceConnection) session.getAttribute("GlobalConnection");
	if (results != null && connection != null) {
		BatchCRiskMLogFile logFile = results.getLogFiles()[0];
		request.setAttribute("logName", logFile.getFileName());
		request.setAttribute("logLines", logFile.refresh(connection.getWorksapceService().getFileService(), request));
	}
%>
<html>
<head><title><fmt:message key="jsp_batch_sas_view_heading_log.txt"/>: <c:out value="${param.file}"/></title></head>
<body>
<h2><fmt:message key="jsp_batch_sas_view_heading_log.txt"/>: <c:out value="${param.file}"/></h2>
<c:choose>
<c:when test="${not empty logLines}"><pre id="log"><c:forEach var="line" items="${logLines}">${line}
</c:forEach></pre></c:when>
<c:otherwise><p id="noLog"><fmt:message key="jsp.no.log.to.display.txt"/></p></c:otherwise>
</c:choose>
</body>
</html>
