<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Content class associations</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Content classes of <bean:write name="contentClassAssociationListForm" property="partnerName"/></h1>
<form method="post" action="<%= request.getContextPath() %>/updateContentClassAssociation.do">
  <input type="hidden" name="contextId" value="<bean:write name="contentClassAssociationListForm" property="contextId"/>"/>
  <table border="1">
    <tr><th>Associated</th><th>Name</th><th>Description</th></tr>
    <logic:iterate id="cc" name="contentClassAssociationListForm" property="associatedContentClasses">
      <tr><td><input type="checkbox" name="associatedList" value="<bean:write name="cc" property="id"/>" checked="checked"/></td>
          <td><bean:write name="cc" property="name"/></td><td><bean:write name="cc" property="description"/></td></tr>
    </logic:iterate>
    <logic:iterate id="cc" name="contentClassAssociationListForm" property="unassociatedContentClasses">
      <tr><td><input type="checkbox" name="associatedList" value="<bean:write name="cc" property="id"/>"/></td>
          <td><bean:write name="cc" property="name"/></td><td><bean:write name="cc" property="description"/></td></tr>
    </logic:iterate>
  </table>
  <input type="submit" value="Save"/>
</form>
</body></html>
