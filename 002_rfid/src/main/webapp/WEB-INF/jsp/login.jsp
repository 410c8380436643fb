<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Sign in</title>
<style>
	body { font-family: sans-serif; margin: 2em; }
	label { display: block; margin: .5em 0; }
	.error { color: #b00; }
</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<h1>Sign in</h1>

<c:if test="${param.error != null}">
	<p class="error">Sign-in failed: wrong user name or password.</p>
</c:if>
<c:if test="${param.logout != null}">
	<p>You have been signed out.</p>
</c:if>

<div id="remembered" style="display:none" data-usernames="<c:out value='${usernames}'/>">
	<label>Remembered users:
		<select id="rememberedSelect">
			<option value="">(choose)</option>
		</select>
	</label>
</div>

<form id="loginForm" method="post" action="${pageContext.request.contextPath}/login">
	<label>User name: <input type="text" name="username" id="username" required autofocus></label>
	<label>Password: <input type="password" name="password" id="password" required></label>
	<label><input type="checkbox" id="rememberMe"> Remember me</label>
	<button type="submit">Sign in</button>
</form>

<script>
(function () {
	var base = '${pageContext.request.contextPath}';
	var box = document.getElementById('remembered');
	var select = document.getElementById('rememberedSelect');
	var names = [];
	try {
		names = JSON.parse(box.getAttribute('data-usernames') || '[]');
	} catch (e) {
		names = [];
	}
	names = names.filter(function (n) { return n && n !== 'dummy'; });
	names.forEach(function (n) {
		var o = document.createElement('option');
		o.value = n;
		o.textContent = n;
		select.appendChild(o);
	});
	if (names.length > 0) {
		box.style.display = '';
	}

	function post(path, params) {
		return fetch(base + path, {
			method: 'POST',
			credentials: 'same-origin',
			headers: { 'Content-Type': 'application/x-www-form-urlencoded' },
			body: new URLSearchParams(params).toString()
		});
	}

	select.addEventListener('change', function () {
		var user = select.value;
		if (!user) {
			return;
		}
		document.getElementById('username').value = user;
		post('/getRemember', { rem: user })
			.then(function (r) { return r.json(); })
			.then(function (d) { document.getElementById('password').value = d.msg; })
			.catch(function () { document.getElementById('password').value = ''; });
	});

	// With "remember me", sign in through fetch, then store the user (storeRemember needs a
	// signed-in session) and go where the sign-in led.
	var form = document.getElementById('loginForm');
	form.addEventListener('submit', function (ev) {
		if (!document.getElementById('rememberMe').checked) {
			return;
		}
		ev.preventDefault();
		var user = document.getElementById('username').value;
		post('/login', { username: user, password: document.getElementById('password').value })
			.then(function (r) {
				if (r.url.indexOf('error') >= 0) {
					location.href = r.url;
					return;
				}
				return post('/storeRemember', { rem: user })
					.catch(function () {})
					.then(function () { location.href = r.url; });
			})
			.catch(function () { form.submit(); });
	});
})();
</script>
</body>
</html>
