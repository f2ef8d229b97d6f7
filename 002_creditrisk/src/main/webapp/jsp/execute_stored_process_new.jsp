<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- ExecuteStoredProcessController: the chosen stored processes (the StoredProcessRunList of the session); Finish runs
     them, Previous goes back to the prompts of the last one (_PROGRAM). --%>
<c:set var="runList" value="${sessionScope['com.ralnoro.ets.creditrisk.StoredProcessRunList']}"/>
<html>
<head><title><fmt:message key="jsp.stp.execute.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.stp.execute.title.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<p><fmt:message key="jsp.stp.execute.confirm.txt"/></p>
<ul id="selectedProcesses"><c:forEach var="stp" items="${runList.selectedProcs}"><li><c:out value="${stp}"/></li></c:forEach></ul>
<form method="post" action="<c:url value='/executeStoredProc.do'/>">
<c:forEach var="stp" items="${runList.selectedProcs}" varStatus="s"><c:if test="${s.last}"><input type="hidden" name="_PROGRAM" value="<c:out value='${stp}'/>"/></c:if></c:forEach>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
