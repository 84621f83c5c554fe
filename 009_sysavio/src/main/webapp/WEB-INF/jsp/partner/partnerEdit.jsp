<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Partner</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Partner</h1>
<%@ include file="/WEB-INF/jsp/partner/partnerForm.jspf" %>
</body></html>
