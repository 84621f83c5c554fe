<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Import titles</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1><bean:write name="externalTitleForm" property="operationName" ignore="true"/></h1>
<p>Done: <bean:write name="externalTitleForm" property="successfulTitles" ignore="true"/></p>
<p>Failed: <bean:write name="externalTitleForm" property="failedTitles" ignore="true"/></p>
<p><html:link action="/titleList?method=search&searchTypeName=EXTERNAL">Back to the external titles</html:link></p>
</body></html>
