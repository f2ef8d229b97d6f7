<%@ tag body-content="empty" %>
<%@ attribute name="name" required="true" %>
<%@ attribute name="box" required="true" type="javax.swing.ComboBoxModel" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- A select of the items of a combo box model (the program's list boxes), its selected item selected. --%>
<select name="${name}"><c:forEach begin="1" end="${box.size}" var="i"><c:set var="item" value="${box.getElementAt(i - 1)}"/>
<option<c:if test="${item == box.selectedItem}"> selected</c:if>><c:out value="${item}"/></option></c:forEach></select>
