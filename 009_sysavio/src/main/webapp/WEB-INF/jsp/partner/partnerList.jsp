<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Partners</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Partners</h1>
<p><html:link action="/partner?method=createPartnerSetup">New partner</html:link> |
   <html:link action="/partnerList?method=getPartnersView&exportData=export">Export to Excel</html:link></p>
<html:form action="/partner">
  <table border="1">
    <tr><th></th><th><html:link action="/partnerList?method=getPartnersView&sortBy=name">Name</html:link></th><th>Type</th><th>Provider ID</th><th>E-mail</th></tr>
    <logic:iterate id="p" name="partnerListForm" property="partnerList">
      <tr><td><html:multibox property="selectedPartners"><bean:write name="p" property="id"/></html:multibox></td>
          <td><html:link action="/partner?method=getPartnerDetails" paramId="contextId" paramName="p" paramProperty="contextId"><bean:write name="p" property="name"/></html:link></td>
          <td><bean:write name="p" property="typeName"/></td><td><bean:write name="p" property="providerId"/></td>
          <td><bean:write name="p" property="email"/></td></tr>
    </logic:iterate>
  </table>
  <p>Total: <bean:write name="partnerListForm" property="totalRecords"/> &nbsp; Page <bean:write name="partnerListForm" property="pageNumber"/>
     of <bean:write name="partnerListForm" property="pageCount"/></p>
  <button type="submit" name="method" value="deletePartners">Delete selected</button>
</html:form>
</body></html>
