<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.Arrays, com.ralnoro.ets.creditrisk.StoredProcessRunList, com.ralnoro.servlet.util.ComponentSessionManager, com.ralnoro.prompts.PromptValues, com.ralnoro.prompts.valueprovider.dynamic.DataProvider, com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel, com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel, com.ralnoro.services.user.UserContextInterface" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- StoredProcessParamController: the prompts of the stored process _PROGRAM, in its prompt panel of the component
     session manager (made from the stored process's parameters the first time), sent back with _PROGRAM. --%>
<html>
<head><title><fmt:message key="jsp.stp.params.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.stp.params.title.txt"/>: <c:out value="${sessionScope._PROGRAM}"/></h2>
<%@ include file="wizard_message.jspf" %>
<form method="post" action="<c:url value='/storedProcParam.do'/>">
<input type="hidden" name="_PROGRAM" value="<c:out value='${sessionScope._PROGRAM}'/>"/>
<%
	String program = (String) session.getAttribute("_PROGRAM");
	String panelId = program.replaceAll(" ", "_");
	ComponentSessionManager components = ComponentSessionManager.getSessionManager(session);
	PromptPropertiesPanel panel = (PromptPropertiesPanel) components.get(panelId);
	if (panel == null) {
		StoredProcessRunList runList = StoredProcessRunList.getFrom(request, session);
		DefaultPromptPropertiesPanelModel model = new DefaultPromptPropertiesPanelModel(
				new PromptValues(Arrays.asList(runList.getRealStoredProcessForPrompts(program, session).getParameters()), null),
				new DataProvider((UserContextInterface) session.getAttribute("loggedInUserContext")), request.getLocale());
		model.initialize();
		panel = new PromptPropertiesPanel(model);
		panel.setId(panelId);
		components.put(panelId, panel);
	}
	panel.write(out);
%>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
