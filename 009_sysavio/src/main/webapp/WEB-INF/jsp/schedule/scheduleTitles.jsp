<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Schedule titles</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Titles of the schedule of <bean:write name="scheduleForm" property="date"/></h1>
<bean:define id="sid" name="scheduleForm" property="scheduleId" type="java.lang.String"/>
<p><a href="<%= request.getContextPath() %>/scheduletitles.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Basic view</a> |
   <a href="<%= request.getContextPath() %>/scheduleactivity.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Activity view</a> |
   <a href="<%= request.getContextPath() %>/exportschedule.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Export XML</a> |
   <a href="<%= request.getContextPath() %>/schedule.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Schedule</a></p>
<form method="post" action="<%= request.getContextPath() %>/deletescheduletitles.do">
  <input type="hidden" name="scheduleId" value="<%= sid %>"/><html:hidden name="scheduleForm" property="spec"/>
  <table border="1">
    <tr><th></th><logic:present name="scheduleForm" property="table"><logic:iterate id="col" name="scheduleForm" property="table.columns">
      <th><bean:message name="col" property="columnName"/></th></logic:iterate></logic:present></tr>
    <logic:notEmpty name="scheduleForm" property="titles">
    <logic:iterate id="t" name="scheduleForm" property="titles">
      <tr><td><input type="checkbox" name="selectedTitles" value="<bean:write name="t" property="id"/>"/></td>
          <td><bean:write name="t" property="id"/><logic:equal name="t" property="hasAlert" value="true"> (alert)</logic:equal></td>
          <td><bean:write name="t" property="title.status"/></td></tr>
    </logic:iterate>
    </logic:notEmpty>
  </table>
  <input type="submit" value="Remove selected titles"/>
</form>
</body></html>
