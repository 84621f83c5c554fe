<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Image editor</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Image editor</h1>
<p>The image editor component is configured on the <html:link action="/calremex?method=load">settings page</html:link>.</p>
</body></html>
