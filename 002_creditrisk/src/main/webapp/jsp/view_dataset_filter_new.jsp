<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.ets.creditrisk.DataSetSummary, com.ralnoro.ets.creditrisk.DataSetTableModel" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- RenderDatasetController: the filter of the data set in the session: where rows (whereVar<i>, whereOperator<i>,
     whereVal<i>Text; the column's possible values once asked for with findPossibleValues<i>), the columns to show
     (displayColumns), more where rows, cancel, and the row count. --%>
<%
	pageContext.setAttribute("operators", DataSetSummary.getWhereOperators(request.getLocale()));
	pageContext.setAttribute("tooMany", DataSetTableModel.TOO_MANY_VALUES);
%>
<c:set var="dsModel" value="${sessionScope['com.ralnoro.ets.creditrisk.DataSetTableModel']}"/>
<c:set var="summary" value="${dsModel.summary}"/>
<c:set var="numWhere" value="${sessionScope['com.ralnoro.ets.creditrisk.controller.RenderDatasetController.numWhereFields']}"/>
<html>
<head><title><fmt:message key="jsp.select.columns.and.filter.txt"/></title></head>
<body>
<h2><c:out value="${sessionScope.rptName}"/></h2>
<%@ include file="wizard_message.jspf" %>
<c:if test="${not empty summary}">
<form method="post" action="<c:url value='/renderdataset.do'/>">
<table id="whereRows">
<tr><th><fmt:message key="jsp.select.column.dropdown.prompt.txt"/></th><th></th><th><fmt:message key="jsp.filter.on.value.txt"/></th><th></th></tr>
<c:forEach var="i" begin="0" end="${(empty numWhere ? 3 : numWhere) - 1}">
<c:set var="var" value="${i < summary.whereVars.size() ? summary.whereVars[i] : ''}"/>
<c:set var="op" value="${i < summary.whereOperators.size() ? summary.whereOperators[i] : '='}"/>
<c:set var="val" value="${i < summary.whereValues.size() ? summary.whereValues[i] : ''}"/>
<c:set var="values" value="${empty var ? null : dsModel.getPossibleValues(var)}"/>
<tr>
<td><select name="whereVar${i}"><option value="_blank_"><fmt:message key="jsp.select.column.dropdown.prompt.txt"/></option>
<c:forEach var="column" items="${summary.columnMetadata}"><option value="<c:out value='${column.name}'/>"${column.name == var ? ' selected' : ''}><c:out value="${empty column.label ? column.name : column.label}"/></option></c:forEach>
</select></td>
<td><select name="whereOperator${i}"><c:forEach var="operator" items="${operators}"><option value="<c:out value='${operator.key}'/>"${operator.key == op ? ' selected' : ''}><c:out value="${operator.value}"/></option></c:forEach></select></td>
<td><c:choose>
<c:when test="${not empty values and values != tooMany}"><select name="whereVal${i}Text"><c:forEach var="k" begin="0" end="${values.size - 1}"><option${values.getElementAt(k) == val ? ' selected' : ''}><c:out value="${values.getElementAt(k)}"/></option></c:forEach></select></c:when>
<c:otherwise><input type="text" name="whereVal${i}Text" value="<c:out value='${val}'/>"><c:if test="${values == tooMany}"> <fmt:message key="jsp.maximum.dropdown.exceeded.txt"/></c:if></c:otherwise>
</c:choose></td>
<td><input type="submit" name="findPossibleValues${i}" value="<fmt:message key='jsp.possible.values.txt'/>"></td>
</tr>
</c:forEach>
</table>
<p><label><input type="radio" name="displayColumns" value="all"${summary.forceSelectAllColumns or empty summary.whereVars ? ' checked' : ''}><fmt:message key="jsp.display.all.columns.txt"/></label>
<label><input type="radio" name="displayColumns" value="selected"${summary.forceSelectAllColumns or empty summary.whereVars ? '' : ' checked'}><fmt:message key="jsp.display.only.selected.columns.txt"/></label></p>
<p><input type="submit" value="<fmt:message key='jsp.submit.query.txt'/>">
<input type="submit" name="incrementNumWhereFields" value="<fmt:message key='jsp.more.columns.txt'/>">
<input type="submit" name="com.ralnoro.ets.creditrisk.controller.RenderDatasetController.cancelFilter" value="<fmt:message key='jsp.cancel.filter.txt'/>">
<a href="<c:url value='/renderdataset.do?doCount=1'/>"><fmt:message key="jsp.how.many.rows.question.txt"/></a></p>
</form>
</c:if>
</body>
</html>
