<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.servlet.tbeans.html.Banner, com.ralnoro.ets.creditrisk.service.MenuManagerService" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- The frame page: banner, tab menu and menu bars of the session, the tree frame and the "report" frame. --%>
<html>
<head><title><c:choose><c:when test="${not empty TITLE}"><c:out value="${TITLE}"/></c:when><c:otherwise><fmt:message key="jsp.index.title.txt"/></c:otherwise></c:choose></title></head>
<body>
<div id="top">
<%
	Banner banner = (Banner) session.getAttribute("Banner");
	if (banner != null) {
		banner.write(out);
	}
	MenuManagerService menus = (MenuManagerService) session.getAttribute("menuManagerService");
	if (menus != null) {
		if (menus.getMenu() != null) {
			menus.getMenu().write(out);
		}
		if (menus.getSimpleMenuBar() != null) {
			menus.getSimpleMenuBar().write(out);
		}
		if (menus.getRundtSimpleMenuBar() != null) {
			menus.getRundtSimpleMenuBar().write(out);
		}
	}
%>
</div>
<c:if test="${not empty ERROR_MSG}"><p id="errorMessage" class="error"><c:out value="${ERROR_MSG}"/></p></c:if>
<c:choose>
  <c:when test="${not empty param.libname}"><c:url var="treeUrl" value="/buildTree.do?${pageContext.request.queryString}"/></c:when>
  <c:otherwise><c:url var="treeUrl" value="/jsp/blank.jsp"/></c:otherwise>
</c:choose>
<iframe name="tree" id="tree" src="<c:out value='${treeUrl}'/>" width="25%" height="600"></iframe>
<iframe name="report" id="report" src="<c:url value='/jsp/blank.jsp'/>" width="73%" height="600"></iframe>
</body>
</html>
