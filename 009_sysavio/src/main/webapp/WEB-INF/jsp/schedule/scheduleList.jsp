<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Schedules</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Current schedules of <bean:write name="scheduleListForm" property="name"/></h1>
<p><a href="<%= request.getContextPath() %>/createschedule.do?contextId=<bean:write name="scheduleListForm" property="contextId"/>">New schedule</a></p>
<table border="1">
  <tr><th>Date</th><th>Status</th><th>Titles</th></tr>
  <logic:iterate id="s" name="scheduleListForm" property="scheduleList">
    <tr><td><a href="<%= request.getContextPath() %>/schedule.do?scheduleId=<bean:write name="s" property="scheduleId"/>"><bean:write name="s" property="date"/></a></td>
        <td><bean:write name="s" property="status" ignore="true"/></td><td><bean:write name="s" property="scheduleTitleCount"/></td></tr>
  </logic:iterate>
</table>
<p>Total: <bean:write name="scheduleListForm" property="totalRecords"/></p>
</body></html>
