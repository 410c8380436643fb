<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Reading again <c:out value="${docket}"/> at <c:out value="${dockdoor}"/></title>
<style>
	body { font-family: sans-serif; margin: 1em 2em; }
	table { border-collapse: collapse; margin: .5em 0; }
	td, th { border: 1px solid #ccc; padding: .3em .6em; text-align: left; }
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

<h1>Reading again: <c:out value="${dockdoor}"/> (<c:out value="${dockname}"/>)</h1>
<p>Docket <b><c:out value="${docket}"/></b>
	<c:if test="${not empty palletdocket}">, pallet docket <c:out value="${palletdocket}"/></c:if>
	<c:if test="${not empty ordernumber}">, order <c:out value="${ordernumber}"/></c:if>
	<c:if test="${not empty palletacc}">, pallet account <c:out value="${palletacc}"/></c:if>
	- started <c:out value="${pallet_time}"/> UTC</p>

<h2>Counts of the earlier reading</h2>
<table>
	<tr><th>Expected</th><th>RFID</th><th>Camera</th><th>Total</th><th>Manual count</th>
		<th>Loscam A</th><th>Loscam D</th><th>CHEP A</th><th>CHEP D</th></tr>
	<tr>
		<td><c:out value="${excepted}"/></td>
		<td><c:out value="${rfid}"/></td>
		<td><c:out value="${camera}"/></td>
		<td><c:out value="${total}"/></td>
		<td><c:out value="${count}"/></td>
		<td><c:out value="${lA}"/></td>
		<td><c:out value="${lD}"/></td>
		<td><c:out value="${cA}"/></td>
		<td><c:out value="${cD}"/></td>
	</tr>
</table>

<h2>Live</h2>
<div id="live"
	data-base="${base}"
	data-docket="<c:out value='${docket}'/>"
	data-readpoint="<c:out value='${dockname}'/>"
	data-time="<c:out value='${pallet_time}'/>"
	data-stray="<c:out value='${stray}'/>"
	data-expected="<c:out value='${excepted}'/>">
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

<form id="stopForm" method="post" action="${base}/docketStop">
	<input type="hidden" name="palletdocket" value="<c:out value='${palletdocket}'/>">
	<input type="hidden" name="docket" value="<c:out value='${docket}'/>">
	<input type="hidden" name="dockdoor" value="<c:out value='${dockdoor}'/>">
	<input type="hidden" name="dockname" value="<c:out value='${dockname}'/>">
	<button type="submit">Stop</button>
</form>
<script src="${base}/resources/live.js"></script>
</body>
</html>
