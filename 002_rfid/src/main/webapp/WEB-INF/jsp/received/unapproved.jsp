<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Unapproved dockets</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; }
input.n { width: 4em; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/summary">Summary</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>Unapproved dockets</h1>
<p id="msg"></p>

<c:choose>
<c:when test="${empty results}"><p>No unapproved dockets.</p></c:when>
<c:otherwise>
<table>
  <tr>
    <th>Docket</th><th>Pallet docket</th><th>Order</th><th>Read point</th>
    <th>Expected</th><th>RFID</th><th>Camera</th><th>Total</th>
    <th>Loscam A</th><th>Loscam D</th><th>CHEP A</th><th>CHEP D</th><th>Final count</th><th></th>
  </tr>
  <c:forEach var="r" items="${results}" varStatus="st">
  <tr id="row${st.index}">
    <td><c:out value="${r.docket}"/></td>
    <td><c:out value="${r.palletdocket}"/></td>
    <td><c:out value="${r.order_refno}"/></td>
    <td><c:out value="${r.readPoint}"/></td>
    <td><c:out value="${r.exp}"/></td>
    <td><c:out value="${r.rfid}"/></td>
    <td><c:out value="${r.camera}"/></td>
    <td><c:out value="${r.total}"/></td>
    <td><c:out value="${r.lA}"/></td>
    <td><c:out value="${r.lD}"/></td>
    <td><c:out value="${r.cA}"/></td>
    <td><c:out value="${r.cD}"/></td>
    <td>
      <form id="f${st.index}" onsubmit="approve(${st.index}); return false;" style="display:inline">
        <input type="hidden" name="docket" value="${fn:escapeXml(r.docket)}">
        <input type="hidden" name="readPoint" value="${fn:escapeXml(r.readPoint)}">
        <input type="hidden" name="notes" value="From UnApproved Screen">
        <input class="n" name="count" value="${fn:escapeXml(r.total)}" required pattern="\d+">
      </form>
    </td>
    <td><button type="submit" form="f${st.index}">Approve</button></td>
  </tr>
  </c:forEach>
</table>
</c:otherwise>
</c:choose>

<script>
// Approve posts docket, count, notes and readPoint to docketSummary.
function approve(i) {
  var f = document.getElementById('f' + i);
  var msg = document.getElementById('msg');
  fetch('${ctx}/docketSummary', { method: 'POST', body: new URLSearchParams(new FormData(f)), credentials: 'same-origin' })
    .then(function (r) {
      if (!r.ok) { throw new Error(r.status); }
      msg.textContent = 'Docket ' + f.docket.value + ' approved.';
      document.getElementById('row' + i).remove();
    })
    .catch(function () { msg.textContent = 'Approving docket ' + f.docket.value + ' failed.'; });
}
</script>
</body>
</html>
