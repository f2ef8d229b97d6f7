<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="javax.swing.tree.DefaultTreeModel, com.ralnoro.servlet.tbeans.models.TreeNode, com.ralnoro.servlet.util.HtmlText" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- BuildTreeController: the library's folders and files (tree_model) as nested lists; a node with a URL opens it in
     the "report" frame (leaves: renderreport.do?libname=...&file=..., blank folders: /jsp/blank.jsp). --%>
<%!
	private void writeNode(TreeNode node, String contextPath, JspWriter out) throws java.io.IOException {
		String url = node.getURL();
		if (url != null && url.startsWith("/")) {
			url = contextPath + url;
		}
		out.print("<li class=\"" + (node.getChildCount() > 0 ? "folder" : "leaf") + "\">"
				+ HtmlText.link(url, node.getText(), node.getTarget() == null ? "report" : node.getTarget()));
		if (node.getChildCount() > 0) {
			out.print("<ul>");
			for (int i = 0; i < node.getChildCount(); i++) {
				writeNode((TreeNode) node.getChildAt(i), contextPath, out);
			}
			out.print("</ul>");
		}
		out.println("</li>");
	}
%>
<html>
<head><title><fmt:message key="jsp.index.title.txt"/></title></head>
<body>
<c:if test="${not empty tree_model}">
<ul class="tree">
<% writeNode((TreeNode) ((DefaultTreeModel) request.getAttribute("tree_model")).getRoot(), request.getContextPath(), out); %>
</ul>
</c:if>
<c:if test="${not empty optional_message_key}"><p class="message"><fmt:message key="${optional_message_key}"/></p></c:if>
</body>
</html>
