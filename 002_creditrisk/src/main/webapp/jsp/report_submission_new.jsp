<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="javax.swing.tree.DefaultTreeModel, com.ralnoro.servlet.tbeans.models.TreeNode, com.ralnoro.servlet.util.HtmlText, com.ralnoro.ets.creditrisk.controller.ReportSubmissionController" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- ReportSubmissionController: the work list of menu_key (Actionables, Enrouted, Archived) as a tree whose nodes open
     viewReportPackage.do?task_id=... in the "report" frame; newWorkflow with workflowTitle starts a workflow. --%>
<html>
<head><title><fmt:message key="ReportSubmition.txt"/></title></head>
<body>
<h3><fmt:message key="ReportSubmition.txt"/></h3>
<p class="menu">
<c:forEach var="menuKey" items="Actionables,Enrouted,Archived">
  <a href="<c:url value='/reportSubmission.do'><c:param name='task_key' value='ReportSubmition'/><c:param name='menu_key' value='${menuKey}'/></c:url>"><fmt:message key="jsp.report.submission.${menuKey}.txt"/></a>
</c:forEach>
</p>
<%
	DefaultTreeModel model = (DefaultTreeModel) request.getAttribute(ReportSubmissionController.MODEL_OF_WORKFLOWS);
	TreeNode root = model == null ? null : (TreeNode) model.getRoot();
	if (root != null && root.getChildCount() > 0) {
		out.println("<ul class=\"tree\"><li class=\"folder\">" + HtmlText.escape(root.getText()) + "<ul>");
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode node = (TreeNode) root.getChildAt(i);
			out.println("<li class=\"leaf\">" + HtmlText.link(node.getURL(), node.getText(),
					node.getTarget() == null ? "report" : node.getTarget()) + "</li>");
		}
		out.println("</ul></li></ul>");
	} else {
%><p class="message"><fmt:message key="jsp.report.submission.empty.txt"/></p><%
	}
%>
<form method="post" action="<c:url value='/reportSubmission.do'/>">
  <input type="hidden" name="task_key" value="ReportSubmition"/>
  <input type="hidden" name="menu_key" value="<c:out value='${param.menu_key}'/>"/>
  <label><fmt:message key="jsp.report.package.name.txt"/> <input type="text" name="workflowTitle"/></label>
  <button type="submit" name="newWorkflow" value="true"><fmt:message key="jsp.report.submission.new.txt"/></button>
</form>
</body>
</html>
