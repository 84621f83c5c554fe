<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Title activity</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Activity of title <bean:write name="titleForm" property="id"/></h1>
<table border="1">
  <tr><th>Schedule</th><th>Type</th><th>Date</th><th>Partner or service</th></tr>
  <logic:present name="titleForm" property="titleActivity">
  <logic:iterate id="a" name="titleForm" property="titleActivity.titleSchedules">
    <tr><td><bean:write name="a" property="scheduleId"/></td><td><bean:write name="a" property="scheduleTypeName" ignore="true"/></td>
        <td><bean:write name="a" property="scheduleDate" ignore="true"/></td><td><bean:write name="a" property="containerName" ignore="true"/></td></tr>
  </logic:iterate>
  </logic:present>
</table>
</body></html>
