<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Import titles</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1><bean:write name="externalTitleForm" property="operationName" ignore="true"/></h1>
<p>Done: <logic:iterate id="t" name="externalTitleForm" property="successfulTitles"><bean:write name="t" property="id"/> </logic:iterate></p>
<p>Failed: <logic:iterate id="f" name="externalTitleForm" property="failedTitles"><bean:write name="f" property="key"/> </logic:iterate></p>
<p><html:link action="/titleList?method=search&searchTypeName=EXTERNAL">Back to the external titles</html:link></p>
</body></html>
