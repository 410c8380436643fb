<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Summary</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; }
input.n { width: 4em; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/unapproved">Unapproved</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>Summary</h1>

<form method="get" action="${ctx}/fetchSummaryDate">
  From <input type="text" name="startDate" placeholder="MM/dd/yyyy" pattern="\d{2}/\d{2}/\d{4}" required value="${fn:escapeXml(param.startDate)}">
  to <input type="text" name="endDate" placeholder="MM/dd/yyyy" pattern="\d{2}/\d{2}/\d{4}" required value="${fn:escapeXml(param.endDate)}">
  <button type="submit">Show</button>
  <a href="${ctx}/summary">Today</a>
</form>

<p id="msg"></p>

<c:choose>
<c:when test="${empty summarys}"><p>No dockets.</p></c:when>
<c:otherwise>
<table>
  <tr>
    <th>Date</th><th>Docket</th><th>Dock door</th><th>Order</th><th>Pallet docket</th><th>Pallet acc.</th><th>Crate acc.</th>
    <th>Expected</th><th>RFID</th><th>Camera</th><th>Total</th><th>Fusion</th><th>Manual</th>
    <th>Final count</th><th>Loscam A</th><th>Loscam D</th><th>CHEP A</th><th>CHEP D</th><th></th>
  </tr>
  <c:forEach var="s" items="${summarys}" varStatus="st">
  <tr id="row${st.index}">
    <td><c:out value="${s.date}"/></td>
    <td><c:out value="${s.docket}"/></td>
    <td><c:out value="${s.dockdoor}"/></td>
    <td><c:out value="${s.ordernumber}"/></td>
    <td><c:out value="${s.palletdocket}"/></td>
    <td><c:out value="${s.palletacc}"/></td>
    <td><c:out value="${s.crateacc}"/></td>
    <td><c:out value="${s.excepted}"/></td>
    <td><c:out value="${s.rfid}"/></td>
    <td><c:out value="${s.camera}"/></td>
    <td><c:out value="${s.total}"/></td>
    <td><c:out value="${s.fusion}"/></td>
    <td><c:out value="${s.manual}"/><c:if test="${s.pick == 1 and s.manual != '0'}"> (override)</c:if></td>
    <td><input class="n" form="f${st.index}" name="count" value="${s.manual == '0' ? '' : fn:escapeXml(s.manual)}" placeholder="${fn:escapeXml(s.total)}" title="blank: the total"></td>
    <td><input class="n" form="f${st.index}" name="lA" value="${fn:escapeXml(s.lA)}"></td>
    <td><input class="n" form="f${st.index}" name="lD" value="${fn:escapeXml(s.lD)}"></td>
    <td><input class="n" form="f${st.index}" name="cA" value="${fn:escapeXml(s.cA)}"></td>
    <td><input class="n" form="f${st.index}" name="cD" value="${fn:escapeXml(s.cD)}"></td>
    <td>
      <form id="f${st.index}" method="post" action="${ctx}/restart.html" style="display:inline">
        <input type="hidden" name="docket" value="${fn:escapeXml(s.docket)}">
        <input type="hidden" name="dockname" value="${fn:escapeXml(s.dockdoor)}">
        <input type="hidden" name="total" value="${fn:escapeXml(s.total)}">
        <input type="hidden" name="palletdocket" value="${fn:escapeXml(s.palletdocket)}">
        <input type="hidden" name="rfid" value="${fn:escapeXml(s.rfid)}">
        <input type="hidden" name="camera" value="${fn:escapeXml(s.camera)}">
        <input type="hidden" name="excepted" value="${fn:escapeXml(s.excepted)}">
        <input type="hidden" name="palletacc" value="${fn:escapeXml(s.palletacc)}">
        <input type="hidden" name="ordernumber" value="${fn:escapeXml(s.ordernumber)}">
        <input type="hidden" name="crateacc" value="${fn:escapeXml(s.crateacc)}">
        <button type="button" onclick="approve(${st.index})">Approve</button>
        <button type="submit">Restart</button>
      </form>
    </td>
  </tr>
  </c:forEach>
</table>
</c:otherwise>
</c:choose>

<script>
// Approve posts the row's values to postFinalApprove (docket, count, dockname, lA, lD, cA, cD, palletdocket).
function approve(i) {
  var f = document.getElementById('f' + i);
  var body = new URLSearchParams(new FormData(f));
  var msg = document.getElementById('msg');
  fetch('${ctx}/postFinalApprove', { method: 'POST', body: body, credentials: 'same-origin' })
    .then(function (r) { return r.json(); })
    .then(function (d) {
      if (d.msg === 'success') {
        msg.textContent = 'Docket ' + f.docket.value + ' approved.';
        document.getElementById('row' + i).remove();
      } else {
        msg.textContent = 'Approving docket ' + f.docket.value + ' failed.';
      }
    })
    .catch(function () { msg.textContent = 'Approving docket ' + f.docket.value + ' failed.'; });
}
</script>
</body>
</html>
