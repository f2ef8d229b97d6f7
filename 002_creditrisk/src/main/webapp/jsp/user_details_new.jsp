<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.servlet.tbeans.html.Banner, com.ralnoro.ets.creditrisk.service.MenuManagerService" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="crisk" tagdir="/WEB-INF/tags" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- The user preferences (UserOptionsDisplayController): the UserPreferencesModel "model", the configurations of the
     entity (CONIGURATION_LIST), the currency of the chosen configuration (currency) and the stored "show row numbers"
     (wizUserOptsBoxShowRowNums) of the session. --%>
<html>
<head><title><fmt:message key="jsp.useropts.title.txt"/></title></head>
<body>
<c:if test="${displayTopMenu}">
<div id="top">
<%
	Banner banner = (Banner) session.getAttribute("Banner");
	if (banner != null) {
		banner.write(out);
	}
	MenuManagerService menus = (MenuManagerService) session.getAttribute("menuManagerService");
	if (menus != null && menus.getMenu() != null) {
		menus.getMenu().write(out);
	}
%>
</div>
</c:if>
<c:if test="${not empty sessionScope.authorizeWarning}"><p id="warning" class="warning"><c:out value="${sessionScope.authorizeWarning}"/></p></c:if>
<form name="userOptions" method="post" action="<c:url value='/userOptionsSave.do'/>">
<c:out value="${model.userOptionsEntityTitle}" escapeXml="false"/>
<table>
<tr><td><fmt:message key="jsp.useropts.entity.txt"/></td><td><crisk:comboBox name="entity" box="${model.entityListBoxModel}"/></td></tr>
<tr><td><fmt:message key="jsp.useropts.user.mode.txt"/></td><td><crisk:comboBox name="userMode" box="${model.usermodeListBoxModel}"/></td></tr>
<tr><td><fmt:message key="common.configset.txt"/></td><td>
<select name="selectedConfigSet"><c:forEach items="${sessionScope.CONIGURATION_LIST}" var="config">
<option value="<c:out value='${config.configName}'/>"<c:if test="${config.configName == model.configSetListBoxModel.selectedItem}"> selected</c:if>><c:out value="${config.configName} (${config.currency})"/></option></c:forEach></select></td></tr>
<c:if test="${not empty sessionScope.currency}"><tr><td><fmt:message key="Menubar_Model_CurrencyLabel.txt"/></td><td id="currency"><c:out value="${sessionScope.currency}"/></td></tr></c:if>
</table>
<c:if test="${not empty model.titleProjectInfo}">
<c:out value="${model.titleProjectInfo}" escapeXml="false"/>
<table id="projectInfo">
<tr><td><fmt:message key="jsp.wiz.useropts.lastrun.txt"/></td><td><c:out value="${model.dateOfLastRunVal}"/></td></tr>
<tr><td><fmt:message key="jsp.wiz.useropts.lastupdate.txt"/></td><td><c:out value="${model.dateOfLastUpdateVal}"/></td></tr>
<tr><td><fmt:message key="Menubar_Model_CurrencyLabel.txt"/></td><td><c:out value="${model.currencyVal}"/></td></tr>
</table>
</c:if>
<c:out value="${model.titleDisplayOpts}" escapeXml="false"/>
<table>
<tr><td><fmt:message key="jsp_display_options_num_rows_to_display.txt"/></td><td><crisk:comboBox name="rowsPerPage" box="${model.numOfRowsPerPageListBoxModel}"/></td></tr>
<tr><td><fmt:message key="jsp_display_options_num_cols_to_display.txt"/></td><td><crisk:comboBox name="colsPerPage" box="${model.numOfColsPerPageListBoxModel}"/></td></tr>
<tr><td><fmt:message key="jsp_display_options_show_row_numbers.txt"/></td>
<td><input type="checkbox" name="showRowNums" value="yes"<c:if test="${sessionScope.wizUserOptsBoxShowRowNums}"> checked</c:if>/><input type="hidden" name="showRowNums" value="no"/></td></tr>
</table>
<p><label><input type="checkbox" name="saveAsDefault" value="yes"/> <fmt:message key="jsp.save.as.default.txt"/></label></p>
<p><input type="submit" name="BUTTON_OK" value="<fmt:message key='common.ok.txt'/>"/>
<input type="submit" formaction="<c:url value='/checkEnvironment.do'/>" value="<fmt:message key='jsp.useropts.env.check.txt'/>"/></p>
</form>
</body>
</html>
