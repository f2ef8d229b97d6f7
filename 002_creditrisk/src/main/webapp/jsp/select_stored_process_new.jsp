<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- SelectStoredProcessController: the stored processes of the chosen group, not yet chosen (storedprocs_listmodel) and
     chosen (target_storedprocs_listmodel); those marked in either list are sent as SELECTED_STORED_PROCESS. --%>
<html>
<head><title><fmt:message key="jsp.stp.select.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.stp.select.title.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<form method="post" action="<c:url value='/selectStoredProc.do'/>">
<table><tr><th><fmt:message key="jsp.stp.available.txt"/></th><th><fmt:message key="jsp.stp.selected.txt"/></th></tr>
<tr><td><select id="available" name="SELECTED_STORED_PROCESS" multiple="multiple" size="8">
<c:forEach var="stp" items="${sessionScope.storedprocs_listmodel.toArray()}"><option value="<c:out value='${stp}'/>"><c:out value="${stp}"/></option></c:forEach>
</select></td>
<td><select id="selected" name="SELECTED_STORED_PROCESS" multiple="multiple" size="8">
<c:forEach var="stp" items="${sessionScope.target_storedprocs_listmodel.toArray()}"><option value="<c:out value='${stp}'/>" selected="selected"><c:out value="${stp}"/></option></c:forEach>
</select></td></tr></table>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
