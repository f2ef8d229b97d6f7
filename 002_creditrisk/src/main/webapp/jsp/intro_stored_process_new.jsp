<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- IntroStoredProcessController: the stored process groups of the search location (TOP_LEVEL_FOLDERS_MAP_KEY), their
     folders and stored processes with the status of their last run; Next opens the stored processes of the chosen group. --%>
<html>
<head><title><fmt:message key="jsp.stp.intro.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.stp.intro.title.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<form method="post" action="<c:url value='/introStoredProc.do'/>">
<input type="hidden" name="stpAlias" value="<c:out value='${param.stpAlias}'/>"/>
<table class="storedProcesses">
<tr><th></th><th><fmt:message key="jsp.stp.folder.txt"/></th><th><fmt:message key="jsp.stp.name.txt"/></th>
<th><fmt:message key="jsp.stp.status.txt"/></th><th><fmt:message key="jsp.stp.last.run.txt"/></th><th><fmt:message key="jsp_batch_sas_view_heading_log.txt"/></th></tr>
<c:forEach var="group" items="${sessionScope['com.ralnoro.ets.creditrisk.controller.IntroStoredProcessController.TOP_LEVEL_FOLDERS_MAP_KEY']}" varStatus="groups">
<tr class="group"><td><input type="radio" name="criskm.storedprocess.search.location" value="<c:out value='${group.folderUrl}'/>"<c:if test="${groups.first}"> checked="checked"</c:if>/></td>
<td colspan="5"><c:out value="${group.folderName}"/></td></tr>
<c:forEach var="folder" items="${group.subFolders}"><c:forEach var="stp" items="${folder.storedProcessMetadatas}">
<tr><td></td><td><c:out value="${folder.folderName}"/></td><td><c:out value="${stp.name}"/></td>
<td><fmt:message key="jsp.stp.status.${stp.status}"/></td><td><c:out value="${stp.lastExecutedDateStr}"/></td>
<td><c:if test="${not empty stp.logFileName}"><a target="report" href="<c:url value='/storedProcStatus.do'><c:param name='file' value='${stp.logFileName}'/><c:param name='libname' value='${stp.libname}'/></c:url>"><c:out value="${stp.logFileName}"/></a></c:if></td></tr>
</c:forEach></c:forEach>
</c:forEach>
</table>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
