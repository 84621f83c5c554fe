<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Service</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Service <bean:write name="serviceForm" property="name"/></h1>
<p><bean:write name="serviceForm" property="description"/></p>
<bean:define id="ctx" name="serviceForm" property="contextId"/>
<p>
  <a href="<%= request.getContextPath() %>/servicePartners.do?method=getPartnersForService&contextId=<%= ctx %>">Partners</a> |
  <a href="<%= request.getContextPath() %>/serviceJobs.do?method=getJobsForService&contextId=<%= ctx %>">Jobs</a> |
  <a href="<%= request.getContextPath() %>/serviceSchedules.do?method=getCurrentSchedulesForService&contextId=<%= ctx %>">Schedules</a> |
  <a href="<%= request.getContextPath() %>/job.do?method=showJobPage&entityType=SERVICE&contextId=<%= ctx %>">New job</a>
</p>
<h2>Edit</h2>
<%@ include file="/WEB-INF/jsp/service/serviceForm.jspf" %>
</body></html>
