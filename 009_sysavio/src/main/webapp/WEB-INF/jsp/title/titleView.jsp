<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Title</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Title <bean:write name="titleForm" property="id"/></h1>
<bean:define id="tid" name="titleForm" property="id"/>
<table>
  <tr><td>Type</td><td><bean:write name="titleForm" property="type" ignore="true"/></td></tr>
  <tr><td>Status</td><td><logic:present name="titleForm" property="title"><bean:write name="titleForm" property="title.status"/></logic:present></td></tr>
  <tr><td>External key</td><td><bean:write name="titleForm" property="externalKey" ignore="true"/></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/editTitle.do?method=edit&id=<%= tid %>">Edit</a> |
   <a href="<%= request.getContextPath() %>/titleActivity.do?method=viewActivity&id=<%= tid %>">Activity</a> |
   <a href="<%= request.getContextPath() %>/approveTitle.do?method=approve&id=<%= tid %>">Approve</a> |
   <a href="<%= request.getContextPath() %>/approveTitle.do?method=disapprove&id=<%= tid %>">Disapprove</a> |
   <a href="<%= request.getContextPath() %>/deleteTitle.do?id=<%= tid %>">Delete</a></p>
</body></html>
