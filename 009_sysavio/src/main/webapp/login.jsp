<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Sign in</title></head><body>
<h1>Sign in</h1>
<% if (request.getParameter("failed") != null) { %><p style="color:red">The user name or password is wrong.</p><% } %>
<form method="post" action="j_security_check">
  <p>User <input type="text" name="j_username"/></p>
  <p>Password <input type="password" name="j_password"/></p>
  <p><input type="submit" value="Sign in"/></p>
</form>
</body></html>
