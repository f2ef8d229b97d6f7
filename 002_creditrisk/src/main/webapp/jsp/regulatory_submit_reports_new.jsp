<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.ralnoro.ets.creditrisk.controller.SubmitReportPackageController" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- SubmitRegReportController (key=submitRegReport): the reports chosen (reptype, as selectedReportsList) and the
     report categories of the session (categoryList); the form submits them as a report package to
     submitReportPackage.do, which comes back here with its message (messageStructure). --%>
<%
	pageContext.setAttribute("succeeded", session.getAttribute(SubmitReportPackageController.SUCCESS_FLAG) != null);
	session.removeAttribute(SubmitReportPackageController.SUCCESS_FLAG);
%>
<html>
<head><title><fmt:message key="Regulatory_Reports.txt"/></title></head>
<body>
<h3><fmt:message key="Regulatory_Reports.txt"/></h3>
<c:if test="${not empty sessionScope.messageStructure}">
  <div class="<c:out value='${sessionScope.messageStructure.style}'/>">
    <strong><c:out value="${sessionScope.messageStructure.title}"/></strong>
    <p id="message"><c:out value="${sessionScope.messageStructure.message}" escapeXml="false"/></p>
  </div>
  <c:remove var="messageStructure" scope="session"/>
</c:if>
<h4><fmt:message key="jsp.report.package.reports.txt"/></h4>
<ul class="reports">
<c:forEach var="report" items="${selectedReportsList}"><li><c:out value="${report}"/></li></c:forEach>
</ul>
<form method="post" action="<c:url value='/submitReportPackage.do'/>">
  <input type="hidden" name="key" value="submitRegReport"/>
  <input type="hidden" name="reptype" value="<c:out value='${param.reptype}'/>"/>
  <p><label><fmt:message key="jsp.report.package.name.txt"/>
    <input type="text" name="nameInput" value="<c:if test='${not succeeded}'><c:out value='${param.nameInput}'/></c:if>"/></label></p>
  <p><label><fmt:message key="jsp.report.package.category.txt"/>
    <select name="packageCategoryInput">
      <option value=""></option>
      <c:forEach var="category" items="${sessionScope.categoryList}">
        <option value="<c:out value='${category}'/>"<c:if test="${not succeeded and category eq param.packageCategoryInput}"> selected="selected"</c:if>><c:out value="${category}"/></option>
      </c:forEach>
    </select></label></p>
  <p><label><fmt:message key="jsp.report.package.comment.txt"/><br/>
    <textarea name="commentBox" rows="4" cols="60"><c:if test="${not succeeded}"><c:out value="${param.commentBox}"/></c:if></textarea></label></p>
  <p><label><fmt:message key="jsp.report.package.reports.txt"/><br/>
    <textarea name="reportBox" rows="6" cols="60"><c:forEach var="report" items="${selectedReportsList}"><c:out value="${report}"/>
</c:forEach></textarea></label></p>
  <button type="submit" name="newWorkflow" value="true"><fmt:message key="jsp.report.package.submit.txt"/></button>
</form>
<p>
  <a href="<c:url value='/submitRegulatoryReport.do'><c:param name='key' value='generateXLSReport'/></c:url>"><fmt:message key="jsp.report.package.generate.xls.txt"/></a>
  <a href="<c:url value='/submitRegulatoryReport.do'><c:param name='key' value='editDataSet'/></c:url>"><fmt:message key="EditDataset.txt"/></a>
</p>
</body>
</html>
