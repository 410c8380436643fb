<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Facility</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; text-align: left; }
form.i { display: inline; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/summary">Summary</a> |
  <a href="${ctx}/unapproved">Unapproved</a> |
  <a href="${ctx}/ipsettings">IP settings</a> |
  <a href="${ctx}/discover">Discover</a> |
  <form method="post" action="${ctx}/logout" class="i"><button type="submit">Sign out</button></form>
</div>

<h1>Facility: <c:out value="${facility}"/></h1>
<p><a href="${ctx}/changefacility">Change facility</a></p>
<p id="msg"></p>

<h2>Syncs</h2>
<p>
  <button type="button" onclick="call('syncfacility', null, 'Sync facilities')">Sync facilities</button>
  <button type="button" onclick="call('syncdockdoor', null, 'Sync dock doors')">Sync dock doors</button>
  <button type="button" onclick="call('syncreadpoint', null, 'Sync read points')">Sync read points</button>
  <button type="button" onclick="call('users', null, 'Sync users')">Sync users</button>
  <button type="button" onclick="call('usersPass', null, 'Sync user passwords')">Sync user passwords</button>
</p>

<h2>Active dockets</h2>
<c:choose>
<c:when test="${empty active}"><p>None.</p></c:when>
<c:otherwise>
<table>
  <tr><th>Docket</th><th>Dock door</th><th>Read point</th><th>User</th><th>Started</th><th>Pallet docket</th><th>Pallet acc.</th><th></th></tr>
  <c:forEach var="a" items="${active}">
  <tr>
    <td><c:out value="${a.docket}"/></td>
    <td><c:out value="${a.device.dockdoorName}"/></td>
    <td><c:out value="${a.device.readpoint}"/></td>
    <td><c:out value="${a.user}"/></td>
    <td><c:out value="${a.startTime}"/></td>
    <td><c:out value="${a.palletdocket}"/></td>
    <td><c:out value="${a.palletacc}"/></td>
    <td>
      <form method="post" action="${ctx}/deleteDocket" class="i">
        <input type="hidden" name="id" value="${fn:escapeXml(a.docket)}"><button type="submit">Delete</button>
      </form>
    </td>
  </tr>
  </c:forEach>
</table>
</c:otherwise>
</c:choose>
<form method="post" action="${ctx}/removeall" onsubmit="return confirm('Remove all active dockets?')">
  <button type="submit">Remove all</button>
</form>

<h2>Salvage dockets</h2>
<c:choose>
<c:when test="${empty salactive}"><p>None.</p></c:when>
<c:otherwise>
<table>
  <tr><th>Docket</th><th>Dock door</th><th>Read point</th><th>User</th><th>Started</th><th>Pallet docket</th><th>Pallet acc.</th><th></th></tr>
  <c:forEach var="a" items="${salactive}">
  <tr>
    <td><c:out value="${a.docket}"/></td>
    <td><c:out value="${a.device.dockdoorName}"/></td>
    <td><c:out value="${a.device.readpoint}"/></td>
    <td><c:out value="${a.user}"/></td>
    <td><c:out value="${a.startTime}"/></td>
    <td><c:out value="${a.palletdocket}"/></td>
    <td><c:out value="${a.palletacc}"/></td>
    <td>
      <form method="post" action="${ctx}/deleteDocket" class="i">
        <input type="hidden" name="id" value="${fn:escapeXml(a.docket)}"><button type="submit">Delete</button>
      </form>
      <button type="button" data-id="${fn:escapeXml(a.docket)}" onclick="call('resetReader', this.dataset.id, 'Reset', true)">Reset</button>
      <button type="button" data-id="${fn:escapeXml(a.docket)}" onclick="call('salStopDocket', this.dataset.id, 'Stop', true)">Stop</button>
      <button type="button" data-id="${fn:escapeXml(a.docket)}" onclick="call('salreStartDocket', this.dataset.id, 'Restart', true)">Restart</button>
    </td>
  </tr>
  </c:forEach>
</table>
</c:otherwise>
</c:choose>

<h2>Site settings</h2>
<table>
  <tr><th>Name</th><th>Value</th><th></th></tr>
  <c:forEach var="s" items="${siteSettings}" varStatus="st">
  <tr>
    <td><input form="s${st.index}" name="name" value="${fn:escapeXml(s.name)}"></td>
    <td><input form="s${st.index}" name="value" value="${fn:escapeXml(s.value)}"></td>
    <td>
      <form id="s${st.index}" method="post" action="${ctx}/editSetting" class="i">
        <input type="hidden" name="id" value="${s.id}"><button type="submit">Save</button>
      </form>
      <form method="post" action="${ctx}/deleteSiteSetting" class="i">
        <input type="hidden" name="name" value="${fn:escapeXml(s.name)}"><button type="submit">Delete</button>
      </form>
    </td>
  </tr>
  </c:forEach>
  <tr>
    <td><input form="snew" name="name" required placeholder="name"></td>
    <td><input form="snew" name="value" required placeholder="value"></td>
    <td><form id="snew" method="post" action="${ctx}/saveSiteSettings" class="i"><button type="submit">Add</button></form></td>
  </tr>
</table>

<h2>Count rules</h2>
<table>
  <tr><th>Name</th><th>Description</th><th>Pick</th><th>Tag type</th><th>Qty</th><th></th></tr>
  <c:forEach var="r" items="${rulesConf}">
  <tr>
    <td><c:out value="${r.name}"/></td>
    <td><c:out value="${r.description}"/></td>
    <td><c:out value="${r.pick}"/></td>
    <td><c:out value="${r.tagType.type}"/></td>
    <td><c:out value="${r.qty}"/></td>
    <td>
      <form method="post" action="${ctx}/rulesConfDel" class="i">
        <input type="hidden" name="name" value="${r.id}"><button type="submit">Delete</button>
      </form>
    </td>
  </tr>
  </c:forEach>
  <tr>
    <td><input form="rnew" name="name" required placeholder="name"></td>
    <td><input form="rnew" name="desc" placeholder="description"></td>
    <td><input form="rnew" name="role_picker" placeholder="pick"></td>
    <td>
      <select form="rnew" name="tagType" required>
        <option value="">-- tag type --</option>
        <c:forEach var="t" items="${tagType}">
          <option value="${fn:escapeXml(t.type)}"><c:out value="${t.type}"/></option>
        </c:forEach>
      </select>
    </td>
    <td><input form="rnew" name="qty" required pattern="\d+" size="4" placeholder="qty"></td>
    <td><form id="rnew" method="post" action="${ctx}/addRule" class="i"><button type="submit">Add</button></form></td>
  </tr>
</table>

<h2>Keep-alive</h2>
<table>
  <tr><th>Dock door</th><th>Device</th><th>IP</th><th>Interval (min)</th><th>Threshold</th><th>Email</th><th>Since</th><th></th></tr>
  <c:forEach var="k" items="${keeps}">
  <tr>
    <td><c:out value="${k.dockdoor}"/></td>
    <td><c:out value="${k.name}"/></td>
    <td><c:out value="${k.ip}"/></td>
    <td><c:out value="${k.kainterval}"/></td>
    <td><c:out value="${k.kathreshold}"/></td>
    <td><c:out value="${k.email}"/></td>
    <td><c:out value="${k.kadate}"/></td>
    <td>
      <form method="post" action="${ctx}/deletekeepalive" class="i">
        <input type="hidden" name="dock" value="${fn:escapeXml(k.dockdoor)}"><button type="submit">Delete</button>
      </form>
    </td>
  </tr>
  </c:forEach>
</table>
<form method="post" action="${ctx}/keepalive">
  <p>
    Dock door
    <select name="kdockdoor" required>
      <option value="">-- choose --</option>
      <c:forEach var="l" items="${loc}">
        <option value="${fn:escapeXml(l.code)}"><c:out value="${l.name}"/></option>
      </c:forEach>
    </select>
    Interval (min) <input name="interval" required pattern="\d+" size="4">
    Threshold <input name="threshold" required pattern="\d+" size="4">
    Email <input name="email" type="email">
    <button type="submit">Add keep-alive</button>
  </p>
</form>

<script>
// Calls an endpoint that answers JSON ({"msg": ...}); with an id, posts it as "id" and reloads the page after.
function call(path, id, label, reload) {
  var msg = document.getElementById('msg');
  var body = new URLSearchParams();
  if (id !== null) { body.append('id', id); }
  msg.textContent = label + ': working...';
  fetch('${ctx}/' + path, { method: 'POST', body: body, credentials: 'same-origin' })
    .then(function (r) { return r.json(); })
    .then(function (d) {
      msg.textContent = label + ': ' + d.msg;
      if (reload) { location.reload(); }
    })
    .catch(function () { msg.textContent = label + ': failed'; });
}
</script>
</body>
</html>
