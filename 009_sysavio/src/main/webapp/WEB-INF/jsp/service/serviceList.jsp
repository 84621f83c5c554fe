<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Services</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Services <logic:notEmpty name="serviceListForm" property="name">of <bean:write name="serviceListForm" property="name"/></logic:notEmpty></h1>
<p><html:link action="/service?method=createServiceSetup">New service</html:link> |
   <html:link action="/serviceList?method=getServicesView&exportData=export">Export to Excel</html:link></p>
<html:form action="/service">
  <table border="1">
    <tr><th></th><th><html:link action="/serviceList?method=getServicesView&sortBy=name">Name</html:link></th><th>Description</th></tr>
    <logic:iterate id="s" name="serviceListForm" property="serviceList">
      <tr><td><html:multibox property="selectedServices"><bean:write name="s" property="id"/></html:multibox></td>
          <td><a href="<%= request.getContextPath() %>/service.do?method=getServiceDetails&contextId=<bean:write name="s" property="contextId"/>&id=<bean:write name="s" property="id"/>"><bean:write name="s" property="name"/></a></td>
          <td><bean:write name="s" property="description"/></td></tr>
    </logic:iterate>
  </table>
  <p>Total: <bean:write name="serviceListForm" property="totalRecords"/></p>
  <button type="submit" formaction="<%= request.getContextPath() %>/service.do?method=deleteServices">Delete selected</button>
</html:form>
</body></html>
