<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Change facility</title>
</head>
<body>
<div>
  Signed in as <c:out value="${username}"/> |
  <a href="${ctx}/">Dock doors</a> |
  <a href="${ctx}/facility">Facility</a> |
  <form method="post" action="${ctx}/logout" style="display:inline"><button type="submit">Sign out</button></form>
</div>
<h1>Change facility</h1>

<c:if test="${empty facility}"><p>No warehouses yet: use "Sync facilities" on the facility page.</p></c:if>
<form method="post" action="${ctx}/changeFac">
  <p>
    Warehouse
    <select name="json" required>
      <option value="">-- choose --</option>
      <c:forEach var="w" items="${facility}">
        <option value="${fn:escapeXml(w.name)}:${fn:escapeXml(w.description)}"><c:out value="${w.name}"/> - <c:out value="${w.description}"/></option>
      </c:forEach>
    </select>
  </p>
  <p>
    Device type
    <select name="deviceType" required>
      <option value="">-- choose --</option>
      <c:forEach var="d" items="${deviceType}">
        <option value="${fn:escapeXml(d.type)}"><c:out value="${d.type}"/></option>
      </c:forEach>
    </select>
  </p>
  <p><button type="submit">Save</button></p>
</form>
</body>
</html>
