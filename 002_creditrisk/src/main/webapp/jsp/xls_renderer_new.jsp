<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- RenderReportController (.xml, .xls, .xlsx): the workbook of the library file shown in the page where the browser
     can, its export (renderreport.do with key=saveXLS, which streams the file) and print. --%>
<c:url var="fileUrl" value="/loadFile.do"><c:param name="libname" value="${param.libname}"/><c:param name="file" value="${param.file}"/></c:url>
<c:url var="exportUrl" value="/renderreport.do"><c:param name="libname" value="${param.libname}"/><c:param name="file" value="${param.file}"/><c:param name="key" value="saveXLS"/></c:url>
<html>
<head><title><c:out value="${param.file}"/></title></head>
<body>
<h3><c:out value="${param.file}"/></h3>
<p><a id="export" href="<c:out value='${exportUrl}'/>"><c:out value="${XLSExport}"/></a>
 <a id="print" href="javascript:window.print()"><c:out value="${XLSPrint}"/></a></p>
<object data="<c:out value='${fileUrl}'/>" type="application/vnd.ms-excel" width="100%" height="500"></object>
</body>
</html>
