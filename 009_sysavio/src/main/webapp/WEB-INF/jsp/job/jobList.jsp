<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Jobs</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Jobs of <bean:write name="jobListForm" property="name"/></h1>
<bean:define id="ctx" name="jobListForm" property="contextId" type="java.lang.String"/>
<p><a href="<%= request.getContextPath() %>/job.do?method=showJobPage&contextId=<%= ctx %>&entityType=<bean:write name="jobListForm" property="entityType"/>">New job</a></p>
<html:form action="/jobList">
  <html:hidden property="contextId"/><html:hidden property="entityType"/>
  <table border="1">
    <tr><th></th><th>Name</th><th>Template</th><th>Rule</th></tr>
    <logic:iterate id="j" name="jobListForm" property="jobList">
      <tr><td><html:multibox property="jobIds"><bean:write name="j" property="id"/></html:multibox></td>
          <td><a href="<%= request.getContextPath() %>/job.do?method=getJob&contextId=<%= ctx %>&id=<bean:write name="j" property="id"/>"><bean:write name="j" property="name"/></a></td>
          <td><bean:write name="j" property="selectedTemplate"/></td><td><bean:write name="j" property="scheduleRule"/></td></tr>
    </logic:iterate>
  </table>
  <button type="submit" name="method" value="deleteJobs">Delete selected</button>
</html:form>
</body></html>
