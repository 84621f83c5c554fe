<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Access denied</title></head><body>
<h1>Access denied</h1>
<p>User <%= request.getUserPrincipal() == null ? "" : request.getUserPrincipal().getName() %> may not open this page.</p>
<p><html:link action="/login">Home</html:link> | <html:link page="/logout.jsp">Sign in as another user</html:link></p>
</body></html>
