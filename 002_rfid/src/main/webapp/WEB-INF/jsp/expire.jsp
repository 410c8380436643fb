<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Licence expired</title>
<style>body { font-family: sans-serif; margin: 2em; }</style>
</head>
<body>
<div style="width:100px;height:50px;border:1px solid #ccc"></div>
<h1>Licence expired</h1>
<p>The licence of this installation has expired. Please contact your administrator to renew it.</p>
<p><a href="${pageContext.request.contextPath}/expire">Check again</a></p>
</body>
</html>
