<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>PMM</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>PMM</h1>
<ul>
  <li><html:link action="/partnerList?method=getPartnersView">Partners</html:link>
      (<html:link action="/partner?method=createPartnerSetup">new partner</html:link>)</li>
  <li><html:link action="/serviceList?method=getServicesView">Services</html:link>
      (<html:link action="/service?method=createServiceSetup">new service</html:link>)</li>
  <li><html:link action="/titleList?method=search">Titles</html:link>
      (<html:link action="/createTitle?method=create">new title</html:link>)</li>
  <li><html:link action="/scheduletimetable">Schedule calendar</html:link></li>
  <li><html:link action="/imageEditor?method=load">Image editor</html:link>
      (<html:link action="/calremex?method=load">settings</html:link>)</li>
</ul>
<form action="<%= request.getContextPath() %>/context.do" method="get">
  <input type="hidden" name="method" value="forwardToPartnerOrService"/>
  Open partner or service of context id <input type="text" name="contextId"/> <input type="submit" value="Open"/>
</form>
</body></html>
