<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Schedule</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Schedule <bean:write name="scheduleForm" property="scheduleId" ignore="true"/></h1>
<logic:notEmpty name="scheduleForm" property="scheduleId">
  <p>Status: <bean:write name="scheduleForm" property="schedule.status" ignore="true"/> |
     <bean:define id="sid" name="scheduleForm" property="scheduleId" type="java.lang.String"/>
     <a href="<%= request.getContextPath() %>/scheduletitles.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Titles</a> |
     <a href="<%= request.getContextPath() %>/scheduleactivity.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Activity</a> |
     <a href="<%= request.getContextPath() %>/exportschedule.do?scheduleId=<%= sid %>&spec=<bean:write name="scheduleForm" property="spec" ignore="true"/>">Export XML</a></p>
</logic:notEmpty>
<html:form action="/saveschedule">
  <html:hidden property="scheduleId"/><html:hidden property="spec"/>
  <table>
    <tr><td>Date</td><td><html:text property="date"/> (<%= com.sysavio.watchpoint.pmm.web.util.CommonUtils.getDateFormat() %>)</td></tr>
    <tr><td>Source partner</td><td><html:select property="sourcePartnerId"><html:option value=""></html:option>
      <logic:notEmpty name="scheduleForm" property="sources"><html:optionsCollection property="sources" label="name" value="id"/></logic:notEmpty></html:select></td></tr>
    <%-- a pitch schedule belongs to its destination: the destination is the schedule's context --%>
    <tr><td>Destination</td><td><html:select property="contextId"><html:option value=""></html:option>
      <logic:notEmpty name="scheduleForm" property="destinations"><html:optionsCollection property="destinations" label="name" value="id"/></logic:notEmpty></html:select></td></tr>
  </table>
  <html:submit value="Save"/>
</html:form>
<logic:notEmpty name="scheduleForm" property="scheduleId">
  <form method="post" action="<%= request.getContextPath() %>/changeschedulestatus.do">
    <input type="hidden" name="scheduleId" value="<bean:write name="scheduleForm" property="scheduleId"/>"/>
    <input type="submit" value="Approve / withdraw"/></form>
  <form method="post" action="<%= request.getContextPath() %>/deleteschedule.do">
    <input type="hidden" name="scheduleId" value="<bean:write name="scheduleForm" property="scheduleId"/>"/>
    <input type="submit" value="Delete"/></form>
</logic:notEmpty>
</body></html>
