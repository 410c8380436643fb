// Live view of a reading docket, shared by the docket, on-process and rerun pages.
// The page holds:
//   <div id="live" data-base="context path" data-docket="..." data-readpoint="dock code"
//        data-time="start time" data-stray="pallet counts above this are counted"
//        data-expected="expected count" data-initial="optional JSON message to show first">
//   tables with <tbody id="livePallets"> and <tbody id="liveCamera">, and the elements
//   #liveRfid, #liveCameraTotal, #liveTotal, #liveStatus;
//   <form id="stopForm" method="post" action=".../docketStop"> with hidden palletdocket, docket,
//   dockdoor, dockname; the counts are added here before it is sent;
//   optionally a button #clickBtn that calls docketClick.
(function () {
	var live = document.getElementById('live');
	if (!live) {
		return;
	}
	var base = live.getAttribute('data-base') || '';
	var docket = live.getAttribute('data-docket') || '';
	var readpoint = live.getAttribute('data-readpoint') || '';
	var time = live.getAttribute('data-time') || '';
	var stray = parseFloat(live.getAttribute('data-stray'));
	if (isNaN(stray)) {
		stray = 0;
	}
	var expected = live.getAttribute('data-expected') || '';

	var totals = { rfid: 0, camera: 0, actual: 0 };
	var timer = null;
	var busy = false;

	function toInt(v) {
		var n = parseInt(v, 10);
		return isNaN(n) ? 0 : n;
	}

	function fill(tbody, rows, counted) {
		tbody.innerHTML = '';
		rows.forEach(function (r) {
			var tr = document.createElement('tr');
			[r.pallet, r.count, r.time].forEach(function (v) {
				var td = document.createElement('td');
				td.textContent = (v === undefined || v === null) ? '' : v;
				tr.appendChild(td);
			});
			if (counted && !counted(r)) {
				tr.style.color = '#999';
				tr.title = 'not counted (at or below ' + stray + ')';
			}
			tbody.appendChild(tr);
		});
	}

	function setText(id, v) {
		var el = document.getElementById(id);
		if (el) {
			el.textContent = v;
		}
	}

	function show(msg, label) {
		if (!msg || typeof msg !== 'object') {
			return;
		}
		if (msg.stopped) {
			setText('liveStatus', 'Reading has stopped for this docket (no live queue).');
			if (timer) {
				clearInterval(timer);
				timer = null;
			}
			return;
		}
		if (!msg.pallets && !msg.video_data) {
			return; // no new message since the last poll
		}
		var pallets = msg.pallets || [];
		var camera = msg.video_data || [];
		var aboveStray = function (p) { return toInt(p.count) > stray; };
		fill(document.getElementById('livePallets'), pallets, aboveStray);
		fill(document.getElementById('liveCamera'), camera, null);

		var rfid = 0;
		pallets.forEach(function (p) {
			if (aboveStray(p)) {
				rfid += toInt(p.count);
			}
		});
		var cam = 0;
		camera.forEach(function (c) {
			cam += toInt(c.count);
		});
		totals.rfid = rfid;
		totals.camera = cam;
		totals.actual = Math.max(rfid, cam);
		setText('liveRfid', rfid);
		setText('liveCameraTotal', cam);
		setText('liveTotal', totals.actual);
		setText('livePalletCount', pallets.filter(aboveStray).length);
		setText('liveStatus', label || ('Reading… last update ' + new Date().toLocaleTimeString()));
	}

	function poll() {
		if (busy) {
			return;
		}
		busy = true;
		var url = base + '/docketDetails?docket=' + encodeURIComponent(docket) +
			'&readpoint=' + encodeURIComponent(readpoint) + '&time=' + encodeURIComponent(time);
		fetch(url, { credentials: 'same-origin' })
			.then(function (r) {
				if (!r.ok) {
					throw new Error('HTTP ' + r.status);
				}
				return r.json();
			})
			.then(show)
			.catch(function (e) {
				setText('liveStatus', 'Could not reach the server: ' + e.message);
			})
			.then(function () {
				busy = false;
			});
	}

	var initial = live.getAttribute('data-initial');
	if (initial) {
		try {
			show(JSON.parse(initial), 'Readings stored so far; waiting for the next live update…');
		} catch (e) {
			// not JSON: nothing to show yet
		}
	}
	setText('liveExpected', expected === '' ? '-' : expected);

	var stopForm = document.getElementById('stopForm');
	if (stopForm) {
		stopForm.addEventListener('submit', function () {
			if (timer) {
				clearInterval(timer);
				timer = null;
			}
			var values = {
				exceptedCount: expected,
				cameraCount: String(totals.camera),
				rfidCount: String(totals.rfid),
				actualCount: String(totals.actual)
			};
			Object.keys(values).forEach(function (name) {
				var input = stopForm.elements[name];
				if (!input) {
					input = document.createElement('input');
					input.type = 'hidden';
					input.name = name;
					stopForm.appendChild(input);
				}
				input.value = values[name];
			});
		});
	}

	var clickBtn = document.getElementById('clickBtn');
	if (clickBtn) {
		clickBtn.addEventListener('click', function () {
			fetch(base + '/docketClick', { credentials: 'same-origin' })
				.then(function (r) {
					if (!r.ok) {
						throw new Error('HTTP ' + r.status);
					}
					return r.text();
				})
				.then(function (t) { setText('liveStatus', t); })
				.catch(function (e) { setText('liveStatus', 'Click failed: ' + e.message); });
		});
	}

	poll();
	timer = setInterval(poll, 1000);
})();
