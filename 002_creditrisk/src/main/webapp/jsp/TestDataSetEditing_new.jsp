<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- SubmitRegReportController (key=editDataSet): the way to edit the data of the regulatory reports, the Edit Dataset
     wizard (Edit_Dataset, task_key=EditDataset). --%>
<fmt:message var="editDatasetUrl" key="Edit_Dataset"/>
<c:url var="editUrl" value="/${editDatasetUrl}task_key=EditDataset&menu_key=Actionables"/>
<html>
<head><title><fmt:message key="EditDataset.txt"/></title></head>
<body>
<h3><fmt:message key="EditDataset.txt"/></h3>
<p><a href="<c:out value='${editUrl}'/>"><fmt:message key="jsp.report.package.edit.dataset.txt"/></a></p>
</body>
</html>
