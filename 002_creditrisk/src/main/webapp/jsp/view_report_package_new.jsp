<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList, java.util.Enumeration, java.util.List, javax.swing.tree.DefaultTreeModel, com.ralnoro.servlet.tbeans.models.TreeNode, com.ralnoro.workflow.framework.client.Task, com.ralnoro.ets.creditrisk.util.WorkflowUtil, com.ralnoro.ets.creditrisk.actions.ViewReportPackageAction" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- ViewReportPackageAction (package_page): the task of task_id and its package (the root task's data objects), the
     comments of the package, and the reports of RD_RPS/regreports (tree_model) that can be added to it. The forms
     post back with addComment/commentInput, addingReports/reportList and transitionInput. --%>
<%
	Task task = (Task) session.getAttribute(ViewReportPackageAction.CURRENT_TASK);
	Task rootTask = (Task) session.getAttribute(ViewReportPackageAction.ROOT_TASK);
	if (task != null && rootTask != null) {
		pageContext.setAttribute("task", task);
		pageContext.setAttribute("category", WorkflowUtil.getDataObjectValue(rootTask.getDataObject(WorkflowUtil.addSeparator("PackageCategory"))));
		pageContext.setAttribute("counter", WorkflowUtil.getDataObjectValue(rootTask.getDataObject(WorkflowUtil.addSeparator("StatusCounter"))));
		pageContext.setAttribute("users", WorkflowUtil.getDataObjectValue(rootTask.getDataObject(WorkflowUtil.addSeparator("StatusUpdateUser"))));
		pageContext.setAttribute("status", WorkflowUtil.getDataObjectValue(rootTask.getDataObject(WorkflowUtil.addSeparator("StatusUpdateMessage"))));
		pageContext.setAttribute("reports", rootTask.getDataObject(WorkflowUtil.addSeparator("PackagedReports")).getItemList());
		pageContext.setAttribute("comments", session.getAttribute(ViewReportPackageAction.CURRENT_TASK_COMMENTS));
		// the report files under regreports, as paths below it
		List<String> files = new ArrayList<String>();
		DefaultTreeModel model = (DefaultTreeModel) session.getAttribute(ViewReportPackageAction.TREE_MODEL);
		if (model != null) {
			for (Enumeration<?> nodes = ((TreeNode) model.getRoot()).depthFirstEnumeration(); nodes.hasMoreElements();) {
				TreeNode node = (TreeNode) nodes.nextElement();
				if (node.isLeaf() && node.getParent() != null) {
					StringBuilder path = new StringBuilder(node.getText());
					for (TreeNode up = (TreeNode) node.getParent(); up.getParent() != null; up = (TreeNode) up.getParent()) {
						path.insert(0, up.getText() + "/");
					}
					files.add(path.toString());
				}
			}
		}
		pageContext.setAttribute("files", files);
		pageContext.setAttribute("reportLib", session.getAttribute(ViewReportPackageAction.REG_RPT_LIB));
	}
%>
<html>
<head><title><fmt:message key="ReportSubmition.txt"/></title></head>
<body>
<c:choose>
<c:when test="${empty task}"><p class="message"><fmt:message key="jsp.report.package.none.txt"/></p></c:when>
<c:otherwise>
<h3 id="title"><c:out value="${task.title}"/></h3>
<h4><fmt:message key="jsp.report.package.data.txt"/></h4>
<table class="data">
  <tr><th><fmt:message key="jsp.report.package.category.txt"/></th><td id="category"><c:out value="${category}"/></td></tr>
  <tr><th><fmt:message key="jsp.report.package.status.counter.txt"/></th><td id="counter"><c:out value="${counter}"/></td></tr>
  <tr><th><fmt:message key="jsp.report.package.status.users.txt"/></th><td id="users"><c:out value="${users}"/></td></tr>
  <tr><th><fmt:message key="jsp.report.package.status.message.txt"/></th><td id="status"><c:out value="${status}"/></td></tr>
</table>
<h4><fmt:message key="jsp.report.package.reports.txt"/></h4>
<ul class="reports">
<c:forEach var="report" items="${reports}">
  <li><a target="report" href="<c:url value='/renderreport.do'><c:param name='libname' value='${reportLib}'/><c:param name='file' value='${report}'/></c:url>"><c:out value="${report}"/></a></li>
</c:forEach>
</ul>
<form method="post" action="<c:url value='/viewReportPackage.do'/>">
  <input type="hidden" name="task_id" value="<c:out value='${task.id}'/>"/>
  <c:forEach var="file" items="${files}">
    <label><input type="checkbox" name="reportList" value="<c:out value='${file}'/>"/><c:out value="${file}"/></label><br/>
  </c:forEach>
  <button type="submit" name="addingReports" value="true"><fmt:message key="jsp.report.package.add.reports.txt"/></button>
</form>
<h4><fmt:message key="jsp.report.package.comments.txt"/></h4>
<ul class="comments">
<c:forEach var="comment" items="${comments}">
  <li><c:out value="${comment.author}"/> (<fmt:formatDate value="${comment.createdOn}" type="both"/>): <c:out value="${comment.text}"/></li>
</c:forEach>
</ul>
<form method="post" action="<c:url value='/viewReportPackage.do'/>">
  <input type="hidden" name="task_id" value="<c:out value='${task.id}'/>"/>
  <textarea name="commentInput" rows="3" cols="60"></textarea><br/>
  <button type="submit" name="addComment" value="true"><fmt:message key="jsp.report.package.add.comment.txt"/></button>
</form>
<form method="post" action="<c:url value='/viewReportPackage.do'/>">
  <input type="hidden" name="task_id" value="<c:out value='${task.id}'/>"/>
  <button type="submit" name="transitionInput" value="Approve"><fmt:message key="jsp.report.package.approve.txt"/></button>
  <button type="submit" name="transitionInput" value="Reject"><fmt:message key="jsp.report.package.reject.txt"/></button>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
