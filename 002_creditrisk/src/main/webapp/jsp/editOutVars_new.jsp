<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.math.BigDecimal, com.ralnoro.ets.creditrisk.dao.impl.EditResultsDAOImpl" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- EditOutVarsWizardController (also reached by its redirect to this page): the rows of the chosen project in the
     editing data set (tableEditingModel, RD_WORK.audit_edit_<fact table>); the columns RD_WORK.COLMAP names stay read-only.
     A cell changed here (row, column, value posted to this page) is set into the data set; Finish with a reason
     (reasonBox) records the edit, Cancel leaves it. --%>
<%
	EditResultsDAOImpl.LimitedJDBCToTableModel model = (EditResultsDAOImpl.LimitedJDBCToTableModel) session.getAttribute("tableEditingModel");
	String changedRow = request.getParameter("row");
	if (model != null && changedRow != null && "POST".equals(request.getMethod())) {
		int row = Integer.parseInt(changedRow);
		String column = request.getParameter("column");
		for (int c = 0; c < model.getColumnCount(); c++) {
			if (model.getColumnName(c).equalsIgnoreCase(column) && model.isCellEditable(row, model.getColumnName(c))) {
				model.setValueAt(request.getParameter("value"), row, c);
			}
		}
	}
%>
<html>
<head><title><fmt:message key="EditDataset.txt"/></title></head>
<body>
<h2><fmt:message key="EditDataset.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<table id="editRows" border="1">
<%
	if (model != null) {
		out.write("<tr>");
		for (int c = 0; c < model.getColumnCount(); c++) {
			out.write("<th>" + com.ralnoro.servlet.util.HtmlText.escape(model.getColumnName(c)) + "</th>");
		}
		out.write("</tr>\n");
		for (int r = 0; r < model.getRowCount(); r++) {
			out.write("<tr>");
			for (int c = 0; c < model.getColumnCount(); c++) {
				Object value = model.getValueAt(r, c);
				String text = com.ralnoro.servlet.util.HtmlText.escape(value instanceof Number
						? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value);
				if (model.isCellEditable(r, model.getColumnName(c))) {
					out.write("<td><form method=\"post\" action=\"" + request.getContextPath() + "/jsp/editOutVars_new.jsp\">"
							+ "<input type=\"hidden\" name=\"row\" value=\"" + r + "\"/><input type=\"hidden\" name=\"column\" value=\""
							+ com.ralnoro.servlet.util.HtmlText.escape(model.getColumnName(c)) + "\"/><input type=\"text\" name=\"value\" value=\""
							+ text + "\"/></form></td>");
				} else {
					out.write("<td>" + text + "</td>");
				}
			}
			out.write("</tr>\n");
		}
	}
%>
</table>
<form method="post" action="<c:url value='/editOutVars.do'/>">
<p><label for="reasonBox"><fmt:message key="jsp.erw.reason.txt"/></label><br/><textarea id="reasonBox" name="reasonBox" rows="3" cols="60"></textarea></p>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
