<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>IP settings</title>
<style>
table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 4px; text-align: left; }
</style>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/facility">Facility</a> |
  <a href="${ctx}/discover">Discover</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>IP settings</h1>

<p>
  Dock door
  <select id="dock" onchange="load()">
    <option value="">-- choose --</option>
    <c:forEach var="l" items="${loc}">
      <option value="${fn:escapeXml(l.key)}" <c:if test="${l.key == dock}">selected</c:if>><c:out value="${l.value}"/></option>
    </c:forEach>
  </select>
</p>
<p id="msg"></p>

<h2>Devices</h2>
<table>
  <thead><tr><th>Name</th><th>IP</th><th>Read point</th><th>Dock door</th><th>New label</th><th></th></tr></thead>
  <tbody id="devices"></tbody>
</table>

<h2>Add a device</h2>
<form id="add" onsubmit="add(); return false;">
  Name <input name="name" required>
  IP <input name="ip" required>
  Read point <select name="rp" id="rp" required></select>
  <button type="submit">Save</button>
</form>

<script>
var ctx = '${ctx}';
// read point codes not yet given to a device, by dock door code
var readpoints = ${empty readpoints ? '{}' : readpoints};

function dockCode() { return document.getElementById('dock').value; }
function dockName() { var s = document.getElementById('dock'); return s.value ? s.options[s.selectedIndex].text : ''; }
function say(t) { document.getElementById('msg').textContent = t; }

function post(path, params) {
  return fetch(ctx + '/' + path, { method: 'POST', body: new URLSearchParams(params), credentials: 'same-origin' });
}

function cell(tr, text) { var td = document.createElement('td'); td.textContent = text; tr.appendChild(td); return td; }

function show(data) {
  var tb = document.getElementById('devices');
  tb.innerHTML = '';
  (data.dock || []).forEach(function (d) {
    var tr = document.createElement('tr');
    cell(tr, d.name); cell(tr, d.ip); cell(tr, d.rp); cell(tr, d.dockdoor);
    var label = document.createElement('input');
    label.value = d.name;
    cell(tr, '').appendChild(label);
    var td = cell(tr, '');
    var b1 = document.createElement('button');
    b1.textContent = 'Relabel';
    b1.onclick = function () {
      post('changeIPLabel', { eLabel: label.value, eid: d.ip })
        .then(function (r) { if (!r.ok) { throw new Error(); } say('Relabelled ' + d.ip + '.'); load(); })
        .catch(function () { say('Relabel failed.'); });
    };
    var b2 = document.createElement('button');
    b2.textContent = 'Remove';
    b2.onclick = function () {
      post('ipsettingsRemove', { id: d.ip, dockdoor: dockCode() })
        .then(function (r) { if (!r.ok) { throw new Error(); } return r.json(); })
        .then(function (j) { say('Removed ' + d.ip + '.'); show(j); })
        .catch(function () { say('Remove failed.'); });
    };
    td.appendChild(b1); td.appendChild(b2);
    tb.appendChild(tr);
  });
}

function fillReadPoints() {
  var s = document.getElementById('rp');
  s.innerHTML = '';
  (readpoints[dockCode()] || []).forEach(function (rp) {
    var o = document.createElement('option');
    o.value = rp; o.textContent = rp;
    s.appendChild(o);
  });
}

function load() {
  fillReadPoints();
  document.getElementById('devices').innerHTML = '';
  if (!dockCode()) { return; }
  post('ipsettingsload', { dockdoor: dockCode() })
    .then(function (r) { return r.json(); })
    .then(show)
    .catch(function () { say('Loading the devices failed.'); });
}

function add() {
  if (!dockCode()) { say('Choose a dock door first.'); return; }
  var f = document.getElementById('add');
  var e = f.elements, rp = e['rp'].value, ip = e['ip'].value;
  post('saveip', { dockdoor: dockCode(), name: e['name'].value, ip: ip, rp: rp, dockdoorN: dockName() })
    .then(function (r) { return r.json(); })
    .then(function (j) {
      say('Saved ' + ip + '.');
      var list = readpoints[dockCode()] || [];
      if (list.indexOf(rp) >= 0) { list.splice(list.indexOf(rp), 1); }
      f.reset();
      fillReadPoints();
      show(j);
    })
    .catch(function () { say('Saving failed.'); });
}

load();
</script>
</body>
</html>
