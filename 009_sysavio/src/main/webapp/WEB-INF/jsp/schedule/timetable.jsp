<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Schedules</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Schedules of <bean:write name="scheduleTimetableForm" property="current" format="MMMM yyyy"/></h1>
<p><a href="<bean:write name="scheduleTimetableForm" property="previousUrl"/>">&lt; previous month</a> |
   <a href="<bean:write name="scheduleTimetableForm" property="nextUrl"/>">next month &gt;</a></p>
<form method="get" action="<%= request.getContextPath() %>/scheduletimetable.do">
  <logic:iterate id="f" name="scheduleTimetableForm" property="searchPage.fields">
    <bean:write name="f" property="label"/>
    <select name="<bean:write name="f" property="name"/>">
      <bean:define id="choices" name="f" property="valuesMap" type="java.util.Map"/><% if (!choices.containsKey("")) { %><option value=""></option><% } %>
      <logic:iterate id="o" name="f" property="valuesMap"><option value="<bean:write name="o" property="key"/>"><bean:write name="o" property="value"/></option></logic:iterate>
    </select>
  </logic:iterate>
  <input type="submit" value="Show"/>
</form>
<table border="1">
  <tr><th>Partner</th><logic:iterate id="d" name="scheduleTimetableForm" property="days"><th><bean:write name="d"/></th></logic:iterate></tr>
  <logic:iterate id="line" name="scheduleTimetableForm" property="timelines">
    <tr><td><bean:write name="line" property="name"/></td>
      <logic:iterate id="e" name="line" property="entries"><td><logic:notEmpty name="e" property="id">
        <a href="<%= request.getContextPath() %>/schedule.do?scheduleId=<bean:write name="e" property="id"/>"><logic:equal name="e" property="isPlanner" value="true">P</logic:equal><logic:notEqual name="e" property="isPlanner" value="true">S</logic:notEqual></a><logic:equal name="e" property="isAlert" value="true">!</logic:equal></logic:notEmpty></td></logic:iterate></tr>
  </logic:iterate>
</table>
</body></html>
