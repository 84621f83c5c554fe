<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Title</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Title <logic:greaterThan name="titleForm" property="id" value="0"><bean:write name="titleForm" property="id"/></logic:greaterThan></h1>
<logic:greaterThan name="titleForm" property="id" value="0"><html:form action="/editTitle">
  <html:hidden property="id"/>
  <table>
    <tr><td>Status</td><td><bean:write name="titleForm" property="status" ignore="true"/></td></tr>
  </table>
  <button type="submit" name="method" value="save">Save</button>
</html:form></logic:greaterThan>
<logic:equal name="titleForm" property="id" value="0"><html:form action="/createTitle">
  <table>
    <tr><td>Type</td><td><html:select property="type">
        <logic:notEmpty name="titleForm" property="types"><html:optionsCollection property="types" label="label" value="value"/></logic:notEmpty>
      </html:select></td></tr>
    <tr><td>Unmapped files</td><td><logic:notEmpty name="titleForm" property="unmappedFiles"><logic:iterate id="file" name="titleForm" property="unmappedFiles"><bean:write name="file" property="label"/><br/></logic:iterate></logic:notEmpty></td></tr>
  </table>
  <button type="submit" name="method" value="save">Create</button>
</html:form></logic:equal>
</body></html>
