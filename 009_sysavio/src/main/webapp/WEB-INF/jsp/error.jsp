<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Error</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>The request failed</h1>
<p><bean:write name="ErrorMessage" ignore="true"/></p>
<p>Time: <bean:write name="timeStamp" ignore="true"/></p>
</body></html>
