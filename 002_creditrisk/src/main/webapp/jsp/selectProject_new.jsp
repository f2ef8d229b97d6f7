<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.servlet.util.ComponentSessionManager, com.ralnoro.prompts.PromptValues, com.ralnoro.prompts.valueprovider.dynamic.DataProvider, com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel, com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel, com.ralnoro.services.user.UserContextInterface" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- The project of the results to use, chosen with the project prompts; the wizard buttons go to /selectProject.do. --%>
<c:set var="thisPage" value="/jsp/selectProject_new.jsp"/>
<html>
<head><title><fmt:message key="jsp.erw.project.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.erw.project.title.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<form method="post" action="<c:url value='/selectProject.do'/>">
<%@ include file="project_prompt.jspf" %>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
