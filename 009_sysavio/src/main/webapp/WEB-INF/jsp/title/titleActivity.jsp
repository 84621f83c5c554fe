<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Title activity</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Activity of <bean:write name="titleForm" property="name"/></h1>
<table border="1">
  <tr><th>Time</th><th>Activity</th></tr>
  <logic:notEmpty name="titleForm" property="titleActivity">
  <logic:iterate id="a" name="titleForm" property="titleActivity">
    <tr><td><bean:write name="a" property="date" ignore="true"/></td><td><bean:write name="a" property="description" ignore="true"/></td></tr>
  </logic:iterate>
  </logic:notEmpty>
</table>
</body></html>
