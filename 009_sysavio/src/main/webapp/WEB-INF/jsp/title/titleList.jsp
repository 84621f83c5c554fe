<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Titles</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Titles</h1>
<logic:present name="titleForm"><logic:equal name="titleForm" property="titleDeleted" value="true">
  <p>Title <bean:write name="titleForm" property="id"/> deleted.</p></logic:equal></logic:present>
<logic:present name="titleListForm"><logic:notEmpty name="titleListForm" property="successfulTitles">
  <p>Deleted titles: <logic:iterate id="d" name="titleListForm" property="successfulTitles"><bean:write name="d"/> </logic:iterate></p></logic:notEmpty></logic:present>
<p><html:link action="/createTitle?method=create">New title</html:link></p>
<form method="get" action="<%= request.getContextPath() %>/titleList.do">
  <input type="hidden" name="method" value="search"/>
  Title <input type="text" name="name"/> Status <input type="text" name="status"/>
  Created <input type="text" name="createdDate"/> to <input type="text" name="createdDate"/> (MM/dd/yyyy)
  <input type="submit" value="Search"/>
</form>
<form method="post" action="<%= request.getContextPath() %>/titleList.do?method=delete">
  <table border="1">
    <tr><th></th><th>Title</th><th>Status</th></tr>
    <logic:present name="titleListForm" property="titleSearchResult">
    <logic:iterate id="t" name="titleListForm" property="titleSearchResult.titles">
      <tr><td><input type="checkbox" name="selectedTitles" value="<bean:write name="t" property="id"/>"/></td>
          <td><a href="<%= request.getContextPath() %>/viewTitle.do?method=view&id=<bean:write name="t" property="id"/>"><bean:write name="t" property="id"/></a></td>
          <td><bean:write name="t" property="status"/></td></tr>
    </logic:iterate>
    <tr><td colspan="3">Total: <bean:write name="titleListForm" property="titleSearchResult.count"/></td></tr>
    </logic:present>
  </table>
  <input type="submit" value="Delete selected"/>
</form>
</body></html>
