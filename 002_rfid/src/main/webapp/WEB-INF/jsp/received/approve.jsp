<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Approve docket <c:out value="${docket}"/></title>
<style>
	body { font-family: sans-serif; margin: 1em 2em; }
	table { border-collapse: collapse; margin: .5em 0; }
	td, th { border: 1px solid #ccc; padding: .3em .6em; text-align: left; }
	label { display: block; margin: .4em 0; }
	nav a, nav form { margin-right: 1em; display: inline; }
	.msg { font-weight: bold; }
</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<nav>
	Signed in as <b><c:out value="${username}"/></b>
	<a href="${base}/">Dock doors</a>
	<form method="post" action="${base}/logout"><button type="submit">Sign out</button></form>
</nav>

<h1>Docket <c:out value="${docket}"/> at <c:out value="${dockdoor}"/></h1>
<p>Stopped at <c:out value="${stopped_time}"/>
	<c:if test="${not empty order_refno}"> - order reference <c:out value="${order_refno}"/></c:if>
	<c:if test="${not empty palletdocket}"> - pallet docket <c:out value="${palletdocket}"/></c:if></p>

<table>
	<tr><th>Expected</th><th>Camera</th><th>RFID</th><th>Total</th></tr>
	<tr>
		<td><c:out value="${exceptedCount}"/></td>
		<td><c:out value="${cameraCount}"/></td>
		<td><c:out value="${rfidCount}"/></td>
		<td><c:out value="${totalCount}"/></td>
	</tr>
</table>
<p class="msg"><c:out value="${overrideTotal}"/></p>

<c:choose>
<c:when test="${not alreadyDone}">
	<h2>Final count</h2>
	<form id="approveForm" data-total="<c:out value='${totalCount}'/>" data-auto="<c:out value='${auto_approve}'/>">
		<input type="hidden" name="docket" value="<c:out value='${docket}'/>">
		<input type="hidden" name="readPoint" value="<c:out value='${readPoint}'/>">
		<label>Final count: <input type="number" min="0" name="count" required value="<c:out value='${totalCount}'/>"></label>
		<label>Notes: <input type="text" name="notes" size="50"></label>
		<button type="submit">Approve</button>
		<span id="approveStatus"></span>
	</form>
</c:when>
<c:otherwise>
	<p>The count was approved automatically.</p>
</c:otherwise>
</c:choose>

<h2>Extra pallets</h2>
<form id="extraForm">
	<input type="hidden" name="docket" value="<c:out value='${docket}'/>">
	<input type="hidden" name="palletdocket" value="<c:out value='${palletdocket}'/>">
	<input type="hidden" name="order_refno" value="<c:out value='${order_refno}'/>">
	<input type="hidden" name="readPoint" value="<c:out value='${readPoint}'/>">
	<label>Loscam A: <input type="number" min="0" name="palletA" value="0"></label>
	<label>Loscam D: <input type="number" min="0" name="palletB" value="0"></label>
	<label>CHEP A: <input type="number" min="0" name="palletC" value="0"></label>
	<label>CHEP D: <input type="number" min="0" name="palletD" value="0"></label>
	<button type="submit">Save extra pallets</button>
	<span id="extraStatus"></span>
</form>

<p>
	<c:url var="pdfUrl" value="/openpdf">
		<c:param name="docket" value="${docket}"/>
		<c:param name="dockdoor" value="${dockdoor}"/>
	</c:url>
	<a href="${pdfUrl}" target="_blank">Open the PDF report</a>
	- <a href="${base}/">Back to the dock doors</a>
</p>

<script>
(function () {
	var base = '${base}';

	function post(path, form, extra) {
		var params = new URLSearchParams(new FormData(form));
		Object.keys(extra || {}).forEach(function (k) { params.set(k, extra[k]); });
		return fetch(base + path, {
			method: 'POST',
			credentials: 'same-origin',
			headers: { 'Content-Type': 'application/x-www-form-urlencoded' },
			body: params.toString()
		}).then(function (r) {
			if (!r.ok) {
				throw new Error('HTTP ' + r.status);
			}
			return r.text();
		});
	}

	var approveForm = document.getElementById('approveForm');
	if (approveForm) {
		var status = document.getElementById('approveStatus');
		var total = approveForm.getAttribute('data-total');
		var timer = null;
		var done = false;

		var approve = function () {
			if (done) {
				return;
			}
			if (timer) {
				clearInterval(timer);
				timer = null;
			}
			var count = approveForm.elements.count.value.trim();
			// a count other than the one the stop produced is a manual override
			var extra = { manualCount: (count !== '' && count !== total) ? count : '' };
			status.textContent = 'Sending…';
			post('/docketSummary', approveForm, extra)
				.then(function (t) {
					done = true;
					status.textContent = t === 'Success' ? 'Approved.' : t;
					Array.prototype.forEach.call(approveForm.elements, function (e) { e.disabled = true; });
				})
				.catch(function (e) { status.textContent = 'Approval failed: ' + e.message; });
		};

		approveForm.addEventListener('submit', function (ev) {
			ev.preventDefault();
			approve();
		});

		// auto_approve above 0: the approval is sent by itself after that many seconds
		var left = parseInt(approveForm.getAttribute('data-auto'), 10);
		if (left > 0) {
			status.textContent = 'Approving automatically in ' + left + ' s (edit a field to stop).';
			timer = setInterval(function () {
				left--;
				if (left <= 0) {
					approve();
				} else {
					status.textContent = 'Approving automatically in ' + left + ' s (edit a field to stop).';
				}
			}, 1000);
			approveForm.addEventListener('input', function () {
				if (timer) {
					clearInterval(timer);
					timer = null;
					status.textContent = '';
				}
			});
		}
	}

	var extraForm = document.getElementById('extraForm');
	extraForm.addEventListener('submit', function (ev) {
		ev.preventDefault();
		var out = document.getElementById('extraStatus');
		out.textContent = 'Saving…';
		post('/extraPallet', extraForm)
			.then(function () { out.textContent = 'Saved.'; })
			.catch(function (e) { out.textContent = 'Saving failed: ' + e.message; });
	});
})();
</script>
</body>
</html>
