<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Content classes</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Content classes of <bean:write name="contentClassAssociationListForm" property="partnerName"/></h1>
<table border="1">
  <tr><th>Name</th><th>Description</th></tr>
  <logic:iterate id="cc" name="contentClassAssociationListForm" property="associatedContentClasses">
    <tr><td><bean:write name="cc" property="name"/></td><td><bean:write name="cc" property="description"/></td></tr>
  </logic:iterate>
</table>
<p><html:link action="/editContentClassAssociation" paramId="contextId" paramName="contentClassAssociationListForm" paramProperty="contextId">Edit the associations</html:link></p>
</body></html>
