<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setBundle basename="com.ralnoro.ets.creditrisk.ApplicationResources"/>
<%-- SelectPortfolioFilterController: whether to apply a portfolio filter (isPortfolioFilterApplied) and which one
     (portfolio.filter.id) of the filters of rd_root.Filter_options (PORTFOLIO_FILTER_LIST_KEY). --%>
<c:set var="filterKey" value="com.ralnoro.ets.creditrisk.controller.SelectPortfolioFilterController"/>
<c:set var="applied" value="${sessionScope[filterKey.concat('PORTFOLIO_FILTER_APPLIED_FLAG')]}"/>
<c:set var="chosen" value="${sessionScope[filterKey.concat('SELECTED_PORTFOLIO_FILTER_ID')]}"/>
<html>
<head><title><fmt:message key="jsp.stp.filter.title.txt"/></title></head>
<body>
<h2><fmt:message key="jsp.stp.filter.title.txt"/></h2>
<%@ include file="wizard_message.jspf" %>
<form method="post" action="<c:url value='/selectPortfolioFilter.do'/>">
<p><label><input type="radio" name="isPortfolioFilterApplied" value="true"<c:if test="${applied}"> checked="checked"</c:if>/> <fmt:message key="jsp.stp.filter.apply.txt"/></label>
<label><input type="radio" name="isPortfolioFilterApplied" value="false"<c:if test="${not applied}"> checked="checked"</c:if>/> <fmt:message key="jsp.stp.filter.none.txt"/></label></p>
<p><select name="portfolio.filter.id"><option value=""></option>
<c:forEach var="filter" items="${sessionScope[filterKey.concat('PORTFOLIO_FILTER_LIST_KEY')]}">
<option value="<c:out value='${filter.id}'/>"<c:if test="${filter.id eq chosen}"> selected="selected"</c:if>><c:out value="${filter.name}"/> (<c:out value="${filter.description}"/>)</option>
</c:forEach></select></p>
<%@ include file="wizard_buttons.jspf" %>
</form>
</body>
</html>
