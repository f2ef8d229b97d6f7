<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.servlet.tbeans.tableview.html.TableView, com.ralnoro.actionprovider.HttpActionProvider, com.ralnoro.swing.models.SortableTableModelAdapter, javax.swing.table.TableModel" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- RenderDatasetController: the rows of the data set a page at a time (TableView over the session's table model,
     paged and sorted through the tableActionProvider), the row count, the filter, and with mod=1 the edit of the
     data set's last column, row by row, keyed by its first column (datasetEditStructure). --%>
<c:set var="dsModel" value="${sessionScope['com.ralnoro.ets.creditrisk.DataSetTableModel']}"/>
<c:set var="provider" value="${sessionScope.tableActionProvider}"/>
<html>
<head><title><c:out value="${sessionScope.rptName}"/></title></head>
<body>
<h2><c:out value="${sessionScope.rptName}"/></h2>
<%@ include file="wizard_message.jspf" %>
<c:choose>
<c:when test="${not empty sessionScope.datasetEditDsNameTmp and not empty sessionScope.datasetEditStructure}">
<c:set var="editModel" value="${sessionScope['com.ralnoro.swing.models.SortableTableModelAdapter']}"/>
<c:set var="edit" value="${sessionScope.datasetEditStructure}"/>
<form method="post" action="<c:out value='${provider.controllerURL}'/>">
<input type="hidden" name="CMDID" value="Changed">
<input type="hidden" name="ColumnNameEditableField" value="<c:out value='${edit.columnNameEditableField}'/>">
<input type="hidden" name="ColumnNameId" value="<c:out value='${edit.columnNameId}'/>">
<table id="datasetEdit" class="tableView">
<tr><c:forEach var="c" begin="0" end="${editModel.columnCount - 1}"><th><c:out value="${editModel.getColumnName(c)}"/></th></c:forEach></tr>
<c:forEach var="r" begin="0" end="${editModel.rowCount - 1}">
<tr><c:forEach var="c" begin="0" end="${editModel.columnCount - 1}">
<c:set var="v"><c:choose><c:when test="${editModel.getColumnClass(c).name == 'java.lang.Double'}"><fmt:formatNumber value="${editModel.getValueAt(r, c)}" pattern="0.############"/></c:when><c:otherwise><c:out value="${editModel.getValueAt(r, c)}"/></c:otherwise></c:choose></c:set>
<c:if test="${c == edit.modelIndexId}"><c:set var="id" value="${v}"/></c:if>
<c:choose>
<c:when test="${c == edit.modelIndexEditableField}"><td><input type="hidden" name="row_id_${r}" value="${id}"><input type="hidden" name="orig_row_${r}" value="${v}"><input type="text" name="row_${r}" value="${v}"></td></c:when>
<c:otherwise><td>${v}</td></c:otherwise>
</c:choose>
</c:forEach></tr>
</c:forEach>
</table>
<input type="submit" value="<fmt:message key='common.save.txt'/>">
<input type="reset" value="<fmt:message key='common.restoreValues.txt'/>">
<a href="<c:out value='${provider.controllerURL}'/>"><fmt:message key="common.cancel.txt"/></a>
</form>
</c:when>
<c:otherwise>
<%
	TableView table = (TableView) session.getAttribute("render_dataset_table");
	TableModel model = (TableModel) session.getAttribute(SortableTableModelAdapter.class.getName());
	HttpActionProvider provider = (HttpActionProvider) session.getAttribute("tableActionProvider");
	if (table == null && model != null) {
		table = new TableView();
		table.setId("render_dataset_table");
		table.setModel(model);
		if (provider != null) {
			table.setActionProvider(provider);
		}
		session.setAttribute("render_dataset_table", table);
	}
	if (table != null) {
		Object rows = session.getAttribute("wizUserOptsRowsPerPage");
		table.setVisibleRowCount(rows != null && rows.toString().trim().matches("\\d+") ? Integer.parseInt(rows.toString().trim()) : 20);
		table.setRequest(request);
		table.setResponse(response);
		pageContext.setAttribute("table", table);
	}
%>
<c:if test="${not empty table and not empty dsModel}">
<c:set var="summary" value="${dsModel.summary}"/>
<c:set var="start" value="${summary.startRowNumber}"/>
<c:if test="${table.lastRow >= 0}"><p id="datasetRows"><fmt:message key="jsp.displaying.which.dataset.rows.fmt.txt"><fmt:param value="${start + table.firstRow}"/><fmt:param value="${start + table.lastRow}"/><fmt:param value="${summary.rowCountForQuery >= 0 ? summary.rowCountForQuery : start - 1 + dsModel.rowCount}"/></fmt:message></p></c:if>
<c:if test="${not summary.completeDataPull and table.lastRow >= 0}"><p class="warning"><fmt:message key="jsp.maximum.rowlimit.exceeded.txt"/></p></c:if>
<% table.write(out); %>
<p>
<c:choose>
<c:when test="${not empty summary.whereVars}"><a href="<c:url value='/renderdataset.do?view_dataset_filter=1'/>"><fmt:message key="jsp.modify.data.filter.txt"/></a>
<a href="<c:url value='/renderdataset.do?com.ralnoro.ets.creditrisk.controller.RenderDatasetController.cancelFilter=1'/>"><fmt:message key="jsp.cancel.filter.txt"/></a></c:when>
<c:otherwise><a href="<c:url value='/renderdataset.do?view_dataset_filter=1'/>"><fmt:message key="jsp.select.columns.and.filter.txt"/></a></c:otherwise>
</c:choose>
<a href="<c:url value='/renderdataset.do?doCount=1'/>"><fmt:message key="jsp.how.many.rows.question.txt"/></a>
<c:if test="${summary.rowCountForQuery >= 0}"><span id="rowCount"><fmt:message key="jsp.how.many.rows.answer.fmt.txt"><fmt:param value="${summary.rowCountForQuery}"/></fmt:message></span></c:if>
</p>
</c:if>
<c:if test="${param['mod'] == '1' and not empty provider}">
<form method="post" action="<c:out value='${provider.controllerURL}'/>">
<input type="hidden" name="CMDID" value="Should Edit">
<input type="submit" value="<fmt:message key='common.edit.txt'/>">
</form>
</c:if>
</c:otherwise>
</c:choose>
</body>
</html>
