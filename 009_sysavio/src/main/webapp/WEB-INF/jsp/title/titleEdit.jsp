<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Title</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Title <bean:write name="titleForm" property="name" ignore="true"/></h1>
<logic:present name="titleForm" property="id"><html:form action="/editTitle">
  <html:hidden property="id"/>
  <table>
    <tr><td>Name</td><td><html:text property="name"/></td></tr>
    <tr><td>Status</td><td><bean:write name="titleForm" property="status" ignore="true"/></td></tr>
  </table>
  <button type="submit" name="method" value="save">Save</button>
</html:form></logic:present>
<logic:notPresent name="titleForm" property="id"><html:form action="/createTitle">
  <table>
    <tr><td>Name</td><td><html:text property="name"/></td></tr>
  </table>
  <button type="submit" name="method" value="save">Create</button>
</html:form></logic:notPresent>
</body></html>
