<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Partner</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Partner <bean:write name="partnerForm" property="name"/></h1>
<table>
  <tr><td>Type</td><td><bean:write name="partnerForm" property="typeName"/></td></tr>
  <tr><td>Provider ID</td><td><bean:write name="partnerForm" property="providerId"/></td></tr>
  <tr><td>Lookup key</td><td><bean:write name="partnerForm" property="lookupKey"/></td></tr>
  <tr><td>Contact</td><td><bean:write name="partnerForm" property="firstName"/> <bean:write name="partnerForm" property="lastName"/>
      &lt;<bean:write name="partnerForm" property="email"/>&gt;</td></tr>
  <tr><td>Notes</td><td><bean:write name="partnerForm" property="notes"/></td></tr>
</table>
<bean:define id="ctx" name="partnerForm" property="contextId"/>
<p>
  <a href="<%= request.getContextPath() %>/partnerJobs.do?method=getJobsForPartner&contextId=<%= ctx %>">Jobs</a> |
  <a href="<%= request.getContextPath() %>/schedulerJobs.do?method=getJobsForPartner&contextId=<%= ctx %>">Work-order jobs</a> |
  <a href="<%= request.getContextPath() %>/partnerSchedules.do?method=getCurrentSchedulesForPartner&contextId=<%= ctx %>">Schedules</a> |
  <a href="<%= request.getContextPath() %>/partnerServices.do?method=getServicesForPartner&contextId=<%= ctx %>">Services</a> |
  <a href="<%= request.getContextPath() %>/partnerChildren.do?method=getChildrenForPartner&contextId=<%= ctx %>">Child partners</a> |
  <a href="<%= request.getContextPath() %>/partnerUsers.do?method=getUsersForPartner&contextId=<%= ctx %>">Users</a> |
  <logic:notEqual name="partnerForm" property="typeName" value="DISTRIBUTION"><a href="<%= request.getContextPath() %>/partnerContentClasses.do?contextId=<%= ctx %>">Content classes</a> |</logic:notEqual>
  <a href="<%= request.getContextPath() %>/job.do?method=showJobPage&entityType=PARTNER&contextId=<%= ctx %>">New job</a>
</p>
<h2>Edit</h2>
<%@ include file="/WEB-INF/jsp/partner/partnerForm.jspf" %>
</body></html>
