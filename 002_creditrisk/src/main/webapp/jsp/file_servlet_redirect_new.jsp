<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- RenderReportController (a .pdf, or key=saveXLS): sends the browser on to the file servlet, /loadFile.do, for the
     library file's bytes. --%>
<c:redirect url="/loadFile.do"><c:param name="libname" value="${param.libname}"/><c:param name="file" value="${param.file}"/></c:redirect>
