<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Image editor settings</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Image editor settings</h1>
<table>
  <tr><td>Address</td><td><bean:write name="calremexForm" property="address"/></td></tr>
  <tr><td>Organisation</td><td><bean:write name="calremexForm" property="organisation"/></td></tr>
  <tr><td>Company</td><td><bean:write name="calremexForm" property="company"/></td></tr>
  <tr><td>Licence 1</td><td><bean:write name="calremexForm" property="license_1"/></td></tr>
  <tr><td>Licence 2</td><td><bean:write name="calremexForm" property="license_2"/></td></tr>
  <tr><td>Image editing licensed</td><td><bean:write name="calremexForm" property="editLicense"/></td></tr>
</table>
<logic:equal name="calremexForm" property="editLicense" value="false"><p>Image editing is not licensed: the editor stays off.</p></logic:equal>
</body></html>
