<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Rerun docket</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; text-align: left; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/summary">Summary</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>Rerun docket <c:out value="${docket}"/></h1>

<table>
  <tr><th>Docket</th><td><c:out value="${docket}"/></td></tr>
  <tr><th>Last dock door</th><td><c:out value="${dockdoor}"/></td></tr>
  <tr><th>Order number</th><td><c:out value="${ordernumber}"/></td></tr>
  <tr><th>Pallet docket</th><td><c:out value="${palletdocket}"/></td></tr>
  <tr><th>Pallet account</th><td><c:out value="${palletacc}"/></td></tr>
  <tr><th>Crate account</th><td><c:out value="${crateacc}"/></td></tr>
  <tr><th>Expected</th><td><c:out value="${excepted}"/></td></tr>
  <tr><th>RFID</th><td><c:out value="${rfid}"/></td></tr>
  <tr><th>Camera</th><td><c:out value="${camera}"/></td></tr>
  <tr><th>Total</th><td><c:out value="${total}"/></td></tr>
  <tr><th>Manual count</th><td><c:out value="${count}"/></td></tr>
  <tr><th>Loscam A / D</th><td><c:out value="${lA}"/> / <c:out value="${lD}"/></td></tr>
  <tr><th>CHEP A / D</th><td><c:out value="${cA}"/> / <c:out value="${cD}"/></td></tr>
</table>

<%-- /rerundocket.html reads "dockdoor" as the location code and "dockname" as the location name. --%>
<form method="post" action="${ctx}/rerundocket.html" onsubmit="return setName()">
  <input type="hidden" name="docket" value="${fn:escapeXml(docket)}">
  <input type="hidden" name="count" value="${fn:escapeXml(count)}">
  <input type="hidden" name="total" value="${fn:escapeXml(total)}">
  <input type="hidden" name="lA" value="${fn:escapeXml(lA)}">
  <input type="hidden" name="lD" value="${fn:escapeXml(lD)}">
  <input type="hidden" name="cA" value="${fn:escapeXml(cA)}">
  <input type="hidden" name="cD" value="${fn:escapeXml(cD)}">
  <input type="hidden" name="palletdocket" value="${fn:escapeXml(palletdocket)}">
  <input type="hidden" name="rfid" value="${fn:escapeXml(rfid)}">
  <input type="hidden" name="camera" value="${fn:escapeXml(camera)}">
  <input type="hidden" name="excepted" value="${fn:escapeXml(excepted)}">
  <input type="hidden" name="palletacc" value="${fn:escapeXml(palletacc)}">
  <input type="hidden" name="ordernumber" value="${fn:escapeXml(ordernumber)}">
  <input type="hidden" name="dockname" id="dockname" value="">
  <p>
    Dock door
    <select name="dockdoor" id="dockdoor" required>
      <option value="">-- choose --</option>
      <c:forEach var="l" items="${loc}">
        <option value="${fn:escapeXml(l.key)}" <c:if test="${l.key == dockname}">selected</c:if>><c:out value="${l.value}"/></option>
      </c:forEach>
    </select>
    <button type="submit">Rerun</button>
  </p>
  <c:if test="${empty loc}"><p>No free dock door.</p></c:if>
</form>

<script>
function setName() {
  var s = document.getElementById('dockdoor');
  if (!s.value) { return false; }
  document.getElementById('dockname').value = s.options[s.selectedIndex].text;
  return true;
}
</script>
</body>
</html>
