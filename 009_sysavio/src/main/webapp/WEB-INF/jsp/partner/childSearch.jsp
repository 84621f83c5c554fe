<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Add child partners</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Add child partners to <bean:write name="childSearchForm" property="name"/></h1>
<html:form action="/partnerChildrenSearch">
  <html:hidden property="contextId"/>
  <input type="hidden" name="name" value="<bean:write name="childSearchForm" property="name"/>"/>
  <p>Partner name <html:text property="partnerNameFilter"/>
     <button type="submit" name="method" value="searchPartners">Search</button></p>
  <table border="1">
    <tr><th></th><th>Name</th><th>Type</th><th>Provider ID</th></tr>
    <logic:iterate id="p" name="childSearchForm" property="childList">
      <tr><td><html:multibox property="selectedPartners"><bean:write name="p" property="id"/></html:multibox></td>
          <td><bean:write name="p" property="name"/></td><td><bean:write name="p" property="typeName"/></td>
          <td><bean:write name="p" property="providerId"/></td></tr>
    </logic:iterate>
  </table>
  <button type="submit" name="method" value="associatePartners">Associate selected</button>
</html:form>
</body></html>
