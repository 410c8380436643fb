<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Dock doors</title>
<style>
	body { font-family: sans-serif; margin: 1em 2em; }
	table { border-collapse: collapse; margin: .5em 0; }
	td, th { border: 1px solid #ccc; padding: .3em .6em; text-align: left; }
	nav a, nav form { margin-right: 1em; display: inline; }
</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<nav>
	Signed in as <b><c:out value="${username}"/></b>
	<a href="${base}/summary">Summary</a>
	<a href="${base}/unapproved">Unapproved</a>
	<c:if test="${isAdmin}">
		<a href="${base}/facility">Facility</a>
		<a href="${base}/ipsettings">IP settings</a>
		<a href="${base}/discover">Discover</a>
	</c:if>
	<form method="post" action="${base}/logout"><button type="submit">Sign out</button></form>
</nav>

<h1>Dock doors</h1>

<h2>Free dock doors</h2>
<c:choose>
	<c:when test="${empty loc}">
		<p>No free dock door.</p>
	</c:when>
	<c:otherwise>
		<table>
			<tr><th>Code</th><th>Dock door</th><th></th></tr>
			<c:forEach var="door" items="${loc}">
				<tr>
					<td><c:out value="${door.key}"/></td>
					<td><c:out value="${door.value}"/></td>
					<td>
						<form method="post" action="${base}/dockdoorselect">
							<input type="hidden" name="dockdoor" value="<c:out value='${door.value}'/>">
							<input type="hidden" name="dockname" value="<c:out value='${door.key}'/>">
							<button type="submit">Open</button>
						</form>
					</td>
				</tr>
			</c:forEach>
		</table>
	</c:otherwise>
</c:choose>

<h2>Busy dock doors</h2>
<p id="busyStatus">Loading…</p>
<table id="busyTable" style="display:none">
	<thead>
		<tr><th>Dock door</th><th>Docket</th><th>Started (UTC)</th><th>Pallet docket</th><th>Order number</th><th>Auto close/restart</th><th></th></tr>
	</thead>
	<tbody id="busyRows"></tbody>
</table>

<script>
(function () {
	var base = '${base}';

	function post(path, params) {
		return fetch(base + path, {
			method: 'POST',
			credentials: 'same-origin',
			headers: { 'Content-Type': 'application/x-www-form-urlencoded' },
			body: new URLSearchParams(params || {}).toString()
		});
	}

	function cell(tr, text) {
		var td = document.createElement('td');
		td.textContent = (text === undefined || text === null) ? '' : text;
		tr.appendChild(td);
		return td;
	}

	// "open": the on-process page of a busy door (dockname = code, dockdoor = name)
	function open(d) {
		var form = document.createElement('form');
		form.method = 'post';
		form.action = base + '/docketProcessing';
		var fields = {
			docket: d.docket, dockdoor: d.dockname, dockname: d.dockdoor, time: d.time,
			palletdocket: d.palletdocket, ordernumber: d.ordernumber
		};
		Object.keys(fields).forEach(function (k) {
			var i = document.createElement('input');
			i.type = 'hidden';
			i.name = k;
			i.value = (fields[k] === undefined || fields[k] === null) ? '' : fields[k];
			form.appendChild(i);
		});
		document.body.appendChild(form);
		form.submit();
	}

	function release(d, button) {
		if (!confirm('Release dock door ' + d.dockname + ' (docket ' + d.docket + ')?')) {
			return;
		}
		button.disabled = true;
		post('/releaseBusyDockDoor', { docket: d.docket })
			.then(function (r) { return r.text(); })
			.then(function () { location.reload(); })
			.catch(function (e) {
				button.disabled = false;
				alert('Release failed: ' + e.message);
			});
	}

	post('/getBusyDockDoor')
		.then(function (r) { return r.json(); })
		.then(function (res) {
			var rows = (res && res.data) || [];
			var status = document.getElementById('busyStatus');
			if (rows.length === 0) {
				status.textContent = 'No busy dock door.';
				return;
			}
			status.textContent = '';
			var tbody = document.getElementById('busyRows');
			rows.forEach(function (d) {
				var tr = document.createElement('tr');
				cell(tr, d.dockname + ' (' + d.dockdoor + ')');
				cell(tr, d.docket);
				cell(tr, d.time);
				cell(tr, d.palletdocket);
				cell(tr, d.ordernumber);
				cell(tr, d.isAuto ? 'yes' : 'no');
				var td = cell(tr, '');
				var openBtn = document.createElement('button');
				openBtn.textContent = 'Open';
				openBtn.onclick = function () { open(d); };
				var relBtn = document.createElement('button');
				relBtn.textContent = 'Release';
				relBtn.onclick = function () { release(d, relBtn); };
				td.appendChild(openBtn);
				td.appendChild(document.createTextNode(' '));
				td.appendChild(relBtn);
				tbody.appendChild(tr);
			});
			document.getElementById('busyTable').style.display = '';
		})
		.catch(function (e) {
			document.getElementById('busyStatus').textContent = 'Could not load busy dock doors: ' + e.message;
		});
})();
</script>
</body>
</html>
