<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Child partners</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Child partners of <bean:write name="childListForm" property="name"/></h1>
<html:form action="/partnerChildren">
  <html:hidden property="contextId"/>
  <table border="1">
    <tr><th></th><th>Name</th><th>Type</th><th>Provider ID</th><th>E-mail</th></tr>
    <logic:iterate id="child" name="childListForm" property="childList">
      <tr><td><html:multibox property="selectedPartners"><bean:write name="child" property="id"/></html:multibox></td>
          <td><bean:write name="child" property="name"/></td><td><bean:write name="child" property="typeName"/></td>
          <td><bean:write name="child" property="providerId"/></td><td><bean:write name="child" property="email"/></td></tr>
    </logic:iterate>
  </table>
  <p>Total: <bean:write name="childListForm" property="totalRecords"/></p>
  <button type="submit" name="method" value="disassociatePartners">Disassociate selected</button>
  <button type="submit" name="method" value="preparePartnerAssociate">Add child partners</button>
</html:form>
<p><html:link action="/partner?method=getPartnerDetails" paramId="contextId" paramName="childListForm" paramProperty="contextId">Back to the partner</html:link></p>
</body></html>
