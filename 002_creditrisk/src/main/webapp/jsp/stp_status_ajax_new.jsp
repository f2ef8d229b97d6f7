<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- StoredProcessStatusAJAXController: the runs of rd_root.STP_EXECUTION_MASTER of the configuration set
     (STORED_PROCESS_STATUSES) with their status in the user's language, a fragment for the status pages. --%>
<table class="runs">
<tr><th><fmt:message key="jsp.stp.name.txt"/></th><th><fmt:message key="jsp.stp.status.txt"/></th>
<th><fmt:message key="jsp.stp.complete.txt"/></th><th><fmt:message key="jsp.stp.last.run.txt"/></th><th><fmt:message key="jsp_batch_sas_view_heading_log.txt"/></th></tr>
<c:forEach var="run" items="${sessionScope['com.ralnoro.ets.creditrisk.controller.StoredProcessStatusAJAXControllerSTORED_PROCESS_STATUSES']}">
<tr><td><c:out value="${run.name}"/></td><td><fmt:message key="jsp.stp.status.${run.status}"/></td><td><c:out value="${run.percentageComplete}"/></td>
<td><c:out value="${run.lastExecutedDateStr}"/></td>
<td><c:if test="${not empty run.logFileName}"><a href="<c:url value='/storedProcStatus.do'><c:param name='file' value='${run.logFileName}'/><c:param name='libname' value='${run.libname}'/></c:url>"><c:out value="${run.logFileName}"/></a></c:if></td></tr>
</c:forEach>
</table>
