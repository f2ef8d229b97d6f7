<%-- The frame page when the program is not ready to run: it shows ERROR_MSG of the model. --%>
<%@ include file="index.jsp" %>
