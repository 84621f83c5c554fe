<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Work-order scheduler jobs</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Work-order jobs of <bean:write name="schedulerJobListForm" property="partnerName"/> (<bean:write name="schedulerJobListForm" property="partnerType"/>)</h1>
<html:form action="/schedulerJobs">
  <html:hidden property="contextId"/><html:hidden property="partnerId"/>
  <table border="1">
    <tr><th></th><th>Name</th><th>Active</th><th>Rule</th><th>Template</th></tr>
    <logic:iterate id="j" name="schedulerJobListForm" property="jobs">
      <tr><td><html:multibox property="jobIds"><bean:write name="j" property="id"/></html:multibox></td>
          <td><bean:write name="j" property="name"/></td><td><bean:write name="j" property="active"/></td>
          <td><bean:write name="j" property="ruleType"/></td><td><bean:write name="j" property="template"/></td></tr>
    </logic:iterate>
  </table>
  <button type="submit" name="method" value="dissociateJobs">Dissociate selected</button>
</html:form>
</body></html>
