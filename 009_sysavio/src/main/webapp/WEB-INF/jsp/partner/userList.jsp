<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Partner users</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Users of <bean:write name="partnerUserManagerForm" property="name"/></h1>
<html:form action="/partnerUsers">
  <html:hidden property="contextId"/>
  <table border="1">
    <tr><th></th><th>User</th><th>Roles</th></tr>
    <logic:iterate id="u" name="partnerUserManagerForm" property="userList">
      <%-- removing takes the ids of the user links (adding, on the search page, takes user names) --%>
      <tr><td><html:multibox property="selectedUsers"><bean:write name="u" property="id"/></html:multibox></td>
          <td><bean:write name="u" property="userName"/></td><td><bean:write name="u" property="roles"/></td></tr>
    </logic:iterate>
  </table>
  <button type="submit" name="method" value="deletePartnerUser">Remove selected</button>
  <button type="submit" name="method" value="prepareUserSeach">Add users</button>
</html:form>
</body></html>
