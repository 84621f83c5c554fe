<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Service partners</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Partners of <bean:write name="servicePartnersListForm" property="name"/></h1>
<html:form action="/servicePartners">
  <html:hidden property="contextId"/><html:hidden property="id"/>
  <table>
    <tr><th>Associated source partners</th><th>Other source partners</th></tr>
    <tr><td><html:select property="selectedAssociatedSourcePartners" multiple="true" size="8">
          <html:optionsCollection property="associatedSourcePartners" label="label" value="value"/></html:select></td>
        <td><html:select property="selectedUnassociatedSourcePartners" multiple="true" size="8">
          <html:optionsCollection property="unassociatedSourcePartners" label="label" value="value"/></html:select></td></tr>
    <tr><th>Associated distribution partners</th><th>Other distribution partners</th></tr>
    <tr><td><html:select property="selectedAssociatedDistPartners" multiple="true" size="8">
          <html:optionsCollection property="associatedDistPartners" label="label" value="value"/></html:select></td>
        <td><html:select property="selectedUnassociatedDistPartners" multiple="true" size="8">
          <html:optionsCollection property="unassociatedDistPartners" label="label" value="value"/></html:select></td></tr>
  </table>
  <button type="submit" name="method" value="savePartnersForService">Save</button>
</html:form>
</body></html>
