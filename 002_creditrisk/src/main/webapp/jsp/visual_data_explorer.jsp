<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- VisualDataExplorerAction: the results-map selector of the session (folders and information maps; a chosen map
     opens in the Visual Data Explorer). --%>
<html>
<head><title><fmt:message key="jsp.result.maps.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.result.maps.title.txt"/></h2>
<%
	InformationServicesSelector selector = (InformationServicesSelector) session.getAttribute("sas_informationSelector");
	if (selector != null) {
		selector.write(out);
	}
%>
</body>
</html>
