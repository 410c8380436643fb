<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Approve dockets at <c:out value="${dockdoor}"/></title>
<style>
	body { font-family: sans-serif; margin: 1em 2em; }
	table { border-collapse: collapse; margin: .5em 0; }
	td, th { border: 1px solid #ccc; padding: .3em .6em; text-align: left; }
	input[type=number] { width: 6em; }
	nav a, nav form { margin-right: 1em; display: inline; }
</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<nav>
	Signed in as <b><c:out value="${username}"/></b>
	<a href="${base}/">Dock doors</a>
	<form method="post" action="${base}/logout"><button type="submit">Sign out</button></form>
</nav>

<h1>Dockets read together at <c:out value="${dockdoor}"/></h1>
<p>Stopped at <c:out value="${stopped_time}"/></p>
<table>
	<tr><th>Expected</th><th>Camera</th><th>RFID</th><th>Total</th></tr>
	<tr>
		<td><c:out value="${exceptedCount}"/></td>
		<td><c:out value="${cameraCount}"/></td>
		<td><c:out value="${rfidCount}"/></td>
		<td><c:out value="${totalCount}"/></td>
	</tr>
</table>

<form id="multiForm" data-ccount="<c:out value='${cCount}'/>">
	<table>
		<tr><th>Docket</th><th>Pallet docket</th><th>Order number</th><th>Pallet account</th><th>Count</th>
			<th>Loscam A</th><th>Loscam D</th><th>CHEP A</th><th>CHEP D</th></tr>
		<c:forEach var="d" items="${multiDockets}">
			<tr class="docketRow" data-docket="<c:out value='${d.docket}'/>">
				<td><c:out value="${d.docket}"/></td>
				<td><c:out value="${d.palletDocket}"/></td>
				<td><c:out value="${d.ordernumber}"/></td>
				<td><c:out value="${d.palletAcc}"/></td>
				<td><input type="number" min="0" data-key="" required></td>
				<td><input type="number" min="0" data-key="la" value="0"></td>
				<td><input type="number" min="0" data-key="ld" value="0"></td>
				<td><input type="number" min="0" data-key="ca" value="0"></td>
				<td><input type="number" min="0" data-key="cd" value="0"></td>
			</tr>
		</c:forEach>
	</table>
	<button type="submit">Approve all</button>
	<span id="multiStatus"></span>
</form>
<p><a href="${base}/">Back to the dock doors</a></p>

<script>
(function () {
	var base = '${base}';
	var form = document.getElementById('multiForm');
	form.addEventListener('submit', function (ev) {
		ev.preventDefault();
		var status = document.getElementById('multiStatus');
		// as storemulticount reads it: "count" is the queue id; "<docket>" its count; "la<docket>",
		// "ld<docket>", "ca<docket>", "cd<docket>" its pallet counts
		var data = { count: form.getAttribute('data-ccount') };
		var rows = form.querySelectorAll('.docketRow');
		for (var i = 0; i < rows.length; i++) {
			var docket = rows[i].getAttribute('data-docket');
			var inputs = rows[i].querySelectorAll('input');
			for (var j = 0; j < inputs.length; j++) {
				data[inputs[j].getAttribute('data-key') + docket] = inputs[j].value.trim();
			}
		}
		status.textContent = 'Sending…';
		fetch(base + '/storemulticount', {
			method: 'POST',
			credentials: 'same-origin',
			headers: { 'Content-Type': 'application/x-www-form-urlencoded' },
			body: new URLSearchParams({ dockets: JSON.stringify(data) }).toString()
		}).then(function (r) {
			if (!r.ok) {
				throw new Error('HTTP ' + r.status);
			}
			return r.json();
		}).then(function (res) {
			if (res.msg === 'error') {
				status.textContent = 'Approval failed.';
				return;
			}
			status.textContent = res.msg || 'Done.';
			Array.prototype.forEach.call(form.elements, function (e) { e.disabled = true; });
		}).catch(function (e) {
			status.textContent = 'Approval failed: ' + e.message;
		});
	});
})();
</script>
</body>
</html>
