<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Service partners</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Partners of <bean:write name="servicePartnersListForm" property="name"/></h1>
<html:form action="/servicePartners">
  <html:hidden property="contextId"/><html:hidden property="id"/>
  <%-- one list per partner type: the partners selected on saving are the service's partners --%>
  <table>
    <tr><th>Source partners</th><th>Distribution partners</th></tr>
    <tr><td><select name="selectedAssociatedSourcePartners" multiple="multiple" size="8">
          <logic:iterate id="o" name="servicePartnersListForm" property="associatedSourcePartners"><option value="<bean:write name="o" property="value"/>" selected="selected"><bean:write name="o" property="label"/></option></logic:iterate>
          <logic:iterate id="o" name="servicePartnersListForm" property="unassociatedSourcePartners"><option value="<bean:write name="o" property="value"/>"><bean:write name="o" property="label"/></option></logic:iterate>
        </select></td>
        <td><select name="selectedAssociatedDistPartners" multiple="multiple" size="8">
          <logic:iterate id="o" name="servicePartnersListForm" property="associatedDistPartners"><option value="<bean:write name="o" property="value"/>" selected="selected"><bean:write name="o" property="label"/></option></logic:iterate>
          <logic:iterate id="o" name="servicePartnersListForm" property="unassociatedDistPartners"><option value="<bean:write name="o" property="value"/>"><bean:write name="o" property="label"/></option></logic:iterate>
        </select></td></tr>
  </table>
  <button type="submit" name="method" value="savePartnersForService">Save</button>
</html:form>
</body></html>
