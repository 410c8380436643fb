<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Discover devices</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; text-align: left; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/facility">Facility</a> |
  <a href="${ctx}/ipsettings">IP settings</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>Discover devices</h1>

<form id="find" onsubmit="discover(); return false;">
  Dock door
  <select name="dockdoor" id="dock" required>
    <option value="">-- choose --</option>
    <c:forEach var="l" items="${loc}">
      <option value="${fn:escapeXml(l.key)}"><c:out value="${l.value}"/></option>
    </c:forEach>
  </select>
  Filter <input name="filter" id="filter" value="*" required title="* for all, or a part of the address">
  <button type="submit">Discover</button>
</form>
<p id="msg"></p>

<p>Read points of the door: <span id="rps"></span></p>
<table>
  <thead><tr><th>Address</th><th>Name</th><th>Read point</th><th></th></tr></thead>
  <tbody id="ips"></tbody>
</table>

<script>
var ctx = '${ctx}';
function say(t) { document.getElementById('msg').textContent = t; }
function post(path, params) {
  return fetch(ctx + '/' + path, { method: 'POST', body: new URLSearchParams(params), credentials: 'same-origin' });
}

function discover() {
  var s = document.getElementById('dock');
  var code = s.value, name = s.options[s.selectedIndex].text;
  var tb = document.getElementById('ips');
  tb.innerHTML = '';
  say('Discovering...');
  post('discoverip', { dockdoor: code, filter: document.getElementById('filter').value })
    .then(function (r) { return r.json(); })
    .then(function (d) {
      var rps = d.rp || [], ips = d.ip || [];
      document.getElementById('rps').textContent = rps.length ? rps.join(', ') : 'none';
      say(ips.length + ' new address(es) found.');
      ips.forEach(function (ip) {
        var tr = document.createElement('tr');
        var td = document.createElement('td'); td.textContent = ip; tr.appendChild(td);
        var nm = document.createElement('input'); nm.required = true;
        td = document.createElement('td'); td.appendChild(nm); tr.appendChild(td);
        var sel = document.createElement('select');
        rps.forEach(function (rp) { var o = document.createElement('option'); o.value = rp; o.textContent = rp; sel.appendChild(o); });
        td = document.createElement('td'); td.appendChild(sel); tr.appendChild(td);
        var b = document.createElement('button'); b.textContent = 'Save as device';
        b.onclick = function () {
          if (!nm.value || !sel.value) { say('Give a name and a read point.'); return; }
          post('saveip', { dockdoor: code, name: nm.value, ip: ip, rp: sel.value, dockdoorN: name })
            .then(function (r) { return r.json(); })
            .then(function () { say('Saved ' + ip + ' as ' + nm.value + '.'); tr.remove(); })
            .catch(function () { say('Saving ' + ip + ' failed.'); });
        };
        td = document.createElement('td'); td.appendChild(b); tr.appendChild(td);
        tb.appendChild(tr);
      });
    })
    .catch(function () { say('Discover failed.'); });
}
</script>
</body>
</html>
