<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Service</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Service</h1>
<%@ include file="/WEB-INF/jsp/service/serviceForm.jspf" %>
</body></html>
