<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}"/>
<%-- Some early returns of POST /docket put no dock door or docket: the posted values stand in. --%>
<c:set var="doorCode" value="${empty dockname ? param.dockname : dockname}"/>
<c:set var="doorName" value="${empty dockdoor ? param.dockdoor : dockdoor}"/>
<c:set var="docketNo" value="${empty docket ? param.docket : docket}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Docket - <c:out value="${doorName}"/></title>
<style>
	body { font-family: sans-serif; margin: 1em 2em; }
	table { border-collapse: collapse; margin: .5em 0; }
	td, th { border: 1px solid #ccc; padding: .3em .6em; text-align: left; }
	label { display: block; margin: .4em 0; }
	.notice { color: #b00; font-weight: bold; }
	nav a, nav form { margin-right: 1em; display: inline; }
	.cols > div { display: inline-block; vertical-align: top; margin-right: 2em; }
</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<nav>
	Signed in as <b><c:out value="${username}"/></b>
	<a href="${base}/">Dock doors</a>
	<form method="post" action="${base}/logout"><button type="submit">Sign out</button></form>
</nav>

<h1><c:out value="${doorName}"/> (<c:out value="${doorCode}"/>)<c:if test="${isEtype}"> - E dock</c:if></h1>

<c:if test="${docketUsed}">
	<p class="notice">Docket <c:out value="${docketNo}"/> is already being read at another dock door.</p>
</c:if>
<c:if test="${dockdoorUsed}">
	<p class="notice">This dock door is already reading another docket.</p>
</c:if>
<c:if test="${device_aval}">
	<p class="notice">No device is set up at this dock door.</p>
</c:if>
<c:if test="${isCancel}">
	<p>Reading of docket <c:out value="${docketNo}"/> was cancelled.</p>
</c:if>

<c:choose>
<c:when test="${isStart}">
	<%-- reading: live view (resources/live.js) --%>
	<p>Docket <b><c:out value="${docket}"/></b>
		<c:if test="${not empty palletdocket}">, pallet docket <c:out value="${palletdocket}"/></c:if>
		<c:if test="${not empty ordernumber}">, order <c:out value="${ordernumber}"/></c:if>
		- started <c:out value="${pallet_time}"/> UTC</p>

	<div id="live"
		data-base="${base}"
		data-docket="<c:out value='${docket}'/>"
		data-readpoint="<c:out value='${dockname}'/>"
		data-time="<c:out value='${pallet_time}'/>"
		data-stray="<c:out value='${isEtype and not empty eStrayCount ? eStrayCount : stray}'/>"
		data-expected="<c:out value='${exceptedCount}'/>">
		<p id="liveStatus">Waiting for the first reading…</p>
		<table>
			<tr><th>Expected</th><th>RFID</th><th>Camera</th><th>Total</th><th>Pallets counted</th></tr>
			<tr><td id="liveExpected"></td><td id="liveRfid">0</td><td id="liveCameraTotal">0</td><td id="liveTotal">0</td><td id="livePalletCount">0</td></tr>
		</table>
		<div class="cols">
			<div>
				<h3>Pallets (RFID)</h3>
				<table>
					<thead><tr><th>Pallet</th><th>Count</th><th>Time</th></tr></thead>
					<tbody id="livePallets"></tbody>
				</table>
			</div>
			<div>
				<h3>Camera</h3>
				<table>
					<thead><tr><th>Pallet</th><th>Count</th><th>Time</th></tr></thead>
					<tbody id="liveCamera"></tbody>
				</table>
			</div>
		</div>
	</div>

	<form id="stopForm" method="post" action="${base}/docketStop" style="display:inline">
		<input type="hidden" name="palletdocket" value="<c:out value='${palletdocket}'/>">
		<input type="hidden" name="docket" value="<c:out value='${docket}'/>">
		<input type="hidden" name="dockdoor" value="<c:out value='${dockdoor}'/>">
		<input type="hidden" name="dockname" value="<c:out value='${dockname}'/>">
		<button type="submit">Stop</button>
	</form>
	<form method="post" action="${base}/cancel" style="display:inline"
		onsubmit="return confirm('Cancel the reading of this docket?');">
		<input type="hidden" name="palletdocket" value="<c:out value='${palletdocket}'/>">
		<input type="hidden" name="docket" value="<c:out value='${docket}'/>">
		<input type="hidden" name="dockdoor" value="<c:out value='${dockdoor}'/>">
		<input type="hidden" name="dockname" value="<c:out value='${dockname}'/>">
		<input type="hidden" name="palletacc" value="<c:out value='${palletacc}'/>">
		<input type="hidden" name="crateacc" value="<c:out value='${crateacc}'/>">
		<input type="hidden" name="ordernumber" value="<c:out value='${ordernumber}'/>">
		<button type="submit">Cancel</button>
	</form>
	<%-- the Sensthys reading thread of this session answers docketClick --%>
	<c:if test="${not empty sessionScope.reader1}">
		<button type="button" id="clickBtn">Click</button>
	</c:if>
	<script src="${base}/resources/live.js"></script>
</c:when>
<c:otherwise>
	<c:if test="${not empty docket and not isCancel and not docketUsed and not dockdoorUsed}">
		<p class="notice">Reading did not start: no reader at this dock door could be started.</p>
	</c:if>

	<h2>Start a docket</h2>
	<form id="docketForm" method="post" action="${base}/docket">
		<input type="hidden" name="dockdoor" value="<c:out value='${doorName}'/>">
		<input type="hidden" name="dockname" value="<c:out value='${doorCode}'/>">
		<label>Docket number:
			<input type="text" name="docket" id="docket" required value="<c:out value='${docketNo}'/>">
			<button type="button" id="lookupBtn">Look up</button>
			<span id="lookupResult"></span>
		</label>
		<label>Pallet docket: <input type="text" name="palletdocket" id="palletdocket" value="<c:out value='${palletdocket}'/>"></label>
		<label>Order number: <input type="text" name="ordernumber" id="ordernumber" value="<c:out value='${ordernumber}'/>"></label>
		<label>Pallet account: <input type="text" name="palletacc" id="palletacc" value="<c:out value='${palletacc}'/>"></label>
		<label>Crate account: <input type="text" name="crateacc" id="crateacc" value="<c:out value='${crateacc}'/>"></label>
		<label>Expected count: <input type="number" min="0" name="ecount" id="ecount"></label>
		<label><input type="checkbox" name="acrdock" value="on"> Auto close / restart</label>
		<button type="submit">Start</button>
		<button type="button" id="queueAddBtn">Add to queue</button>
	</form>

	<h2>Queue of this dock door</h2>
	<div id="queue" data-queue="<c:out value='${multipledockets}'/>" data-ccount="<c:out value='${cCount}'/>">
		<p id="queueStatus"></p>
		<table id="queueTable" style="display:none">
			<thead><tr><th>Docket</th><th>Pallet docket</th><th>Order number</th><th>Pallet account</th><th>Crate account</th><th>Expected</th><th>Count to send</th><th></th></tr></thead>
			<tbody id="queueRows"></tbody>
		</table>
		<p>Total expected in queue: <span id="queueTotal"><c:out value="${empty multicount ? 0 : multicount}"/></span></p>
		<button type="button" id="queueProcessBtn" style="display:none">Process queue</button>
	</div>

	<script>
	(function () {
		var base = '${base}';
		var doorCode = document.querySelector('#docketForm [name=dockname]').value;
		var doorName = document.querySelector('#docketForm [name=dockdoor]').value;
		var queueBox = document.getElementById('queue');
		var cCount = queueBox.getAttribute('data-ccount');

		function val(id) {
			return document.getElementById(id).value.trim();
		}
		function post(path, params) {
			return fetch(base + path, {
				method: 'POST',
				credentials: 'same-origin',
				headers: { 'Content-Type': 'application/x-www-form-urlencoded' },
				body: new URLSearchParams(params).toString()
			}).then(function (r) {
				if (!r.ok) {
					throw new Error('HTTP ' + r.status);
				}
				return r.text();
			});
		}
		function status(text) {
			document.getElementById('queueStatus').textContent = text;
		}

		// look-up: the VPS docket, stored through docketDetailsStore, which answers the expected count
		document.getElementById('lookupBtn').addEventListener('click', function () {
			var docket = val('docket');
			var out = document.getElementById('lookupResult');
			if (!docket) {
				out.textContent = 'Enter a docket number first.';
				return;
			}
			out.textContent = 'Looking up…';
			fetch(base + '/vpsDetails?docket=' + encodeURIComponent(docket), { credentials: 'same-origin' })
				.then(function (r) { return r.text(); })
				.then(function (text) {
					var vps = null;
					try {
						vps = JSON.parse(text);
					} catch (e) {
						vps = null;
					}
					if (!vps || typeof vps !== 'object' || !vps.company) {
						out.textContent = 'Docket not found.';
						return null;
					}
					vps.docket = docket;
					vps.dockdoor = doorName;
					vps.multi = false;
					if (vps.palletacc === undefined) {
						vps.palletacc = val('palletacc');
					}
					if (!val('palletacc') && vps.palletacc) {
						document.getElementById('palletacc').value = vps.palletacc;
					}
					if (!val('crateacc') && vps.company.CustomerFrom) {
						document.getElementById('crateacc').value = vps.company.CustomerFrom;
					}
					return post('/docketDetailsStore', { jsonData: JSON.stringify(vps) }).then(function (t) {
						var res = JSON.parse(t || '{}');
						if (res.excepted !== undefined) {
							document.getElementById('ecount').value = res.excepted;
							if (!val('ordernumber') && res.refTo) {
								document.getElementById('ordernumber').value = res.refTo;
							}
							out.textContent = 'Expected count: ' + res.excepted;
						} else {
							out.textContent = 'Docket found, but no expected count was stored.';
						}
					});
				})
				.catch(function (e) {
					out.textContent = 'Look-up failed: ' + e.message;
				});
		});

		function renderQueue(list, total) {
			var tbody = document.getElementById('queueRows');
			tbody.innerHTML = '';
			(list || []).forEach(function (q) {
				var tr = document.createElement('tr');
				[q.docket, q.palletdocket, q.ordernumber, q.palletacc, q.crateacc, q.count].forEach(function (v) {
					var td = document.createElement('td');
					td.textContent = (v === undefined || v === null) ? '' : v;
					tr.appendChild(td);
				});
				var tdCount = document.createElement('td');
				var input = document.createElement('input');
				input.type = 'number';
				input.min = '0';
				input.className = 'queueCount';
				input.setAttribute('data-docket', q.docket);
				input.value = (q.count === undefined || q.count === null) ? '' : q.count;
				input.style.width = '6em';
				tdCount.appendChild(input);
				tr.appendChild(tdCount);
				var tdBtn = document.createElement('td');
				var rm = document.createElement('button');
				rm.type = 'button';
				rm.textContent = 'Remove';
				rm.onclick = function () { removeFromQueue(q.docket); };
				tdBtn.appendChild(rm);
				tr.appendChild(tdBtn);
				tbody.appendChild(tr);
			});
			var any = list && list.length > 0;
			document.getElementById('queueTable').style.display = any ? '' : 'none';
			document.getElementById('queueProcessBtn').style.display = (any && cCount) ? '' : 'none';
			if (total !== undefined && total !== null) {
				document.getElementById('queueTotal').textContent = total;
			}
			if (!any) {
				status('The queue is empty.');
			}
		}

		// answers of multipledockets / removeFromQueue: {"jObj": "<JSON array>", "count": n}
		function applyAnswer(text) {
			var res = JSON.parse(text || '{}');
			if (Array.isArray(res)) {
				renderQueue(res);
				return;
			}
			if (res.jObj === undefined) {
				throw new Error('no queue in the answer');
			}
			renderQueue(JSON.parse(res.jObj), res.count);
		}

		function removeFromQueue(docket) {
			post('/removeFromQueue', { docket: docket, dockdoor: doorCode })
				.then(function (t) {
					applyAnswer(t);
					status('Removed ' + docket + '.');
				})
				.catch(function (e) { status('Remove failed: ' + e.message); });
		}

		document.getElementById('queueAddBtn').addEventListener('click', function () {
			var docket = val('docket');
			if (!docket) {
				status('Enter a docket number first.');
				return;
			}
			post('/multipledockets', {
				docket: docket,
				palletacc: val('palletacc'),
				palletdocket: val('palletdocket'),
				dockdoor: doorCode,
				count: val('ecount') || '0',
				ordernumber: val('ordernumber'),
				crateacc: val('crateacc')
			}).then(function (t) {
				if (!cCount) {
					// a new queue: its id (needed to process it) comes with a fresh page of this door
					location.href = base + '/dockdoorselect?dockdoor=' + encodeURIComponent(doorName) +
						'&dockname=' + encodeURIComponent(doorCode);
					return;
				}
				applyAnswer(t);
				status('Added ' + docket + ' to the queue.');
			}).catch(function (e) { status('Add to queue failed: ' + e.message); });
		});

		// one count per queued docket, as storemulticount reads it: {"count": queue id, "<docket>": n}
		document.getElementById('queueProcessBtn').addEventListener('click', function () {
			var counts = { count: cCount };
			var inputs = document.querySelectorAll('.queueCount');
			for (var i = 0; i < inputs.length; i++) {
				counts[inputs[i].getAttribute('data-docket')] = inputs[i].value.trim();
			}
			if (!confirm('Send the counts of all queued dockets?')) {
				return;
			}
			post('/storemulticount', { dockets: JSON.stringify(counts) })
				.then(function (t) {
					var res = JSON.parse(t || '{}');
					if (res.msg === 'error') {
						status('Processing the queue failed.');
						return;
					}
					renderQueue([], 0);
					status(res.msg || 'Queue processed.');
				})
				.catch(function (e) { status('Processing the queue failed: ' + e.message); });
		});

		var initial = [];
		try {
			initial = JSON.parse(queueBox.getAttribute('data-queue') || '[]');
		} catch (e) {
			initial = [];
		}
		renderQueue(initial);
	})();
	</script>
</c:otherwise>
</c:choose>
</body>
</html>
