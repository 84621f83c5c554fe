<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Job</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Job <bean:write name="jobForm" property="name" ignore="true"/></h1>
<%-- the validators read the method of a create or update from the query string --%>
<html:form action="/job">
  <html:hidden property="id"/><html:hidden property="contextId"/><html:hidden property="entityType"/><html:hidden property="spec"/>
  <table>
    <tr><td>Name</td><td><html:text property="name"/></td></tr>
    <tr><td>Template</td><td><html:select property="selectedTemplate">
        <html:option value=""></html:option>
        <logic:notEmpty name="jobForm" property="templateNames"><html:options property="templateNames"/></logic:notEmpty>
      </html:select>
      <button type="submit" name="method" value="getTemplateParameters">Show parameters</button></td></tr>
    <tr><td>Start date</td><td><html:text property="jobStartDate"/> (yyyy-MM-dd)</td></tr>
    <tr><td>End date</td><td><html:text property="jobEndDate"/> (yyyy-MM-dd)</td></tr>
    <tr><td>Timer rule</td><td><html:text property="selectedRuleType"/>
      <button type="submit" name="method" value="getScheduleRulesAndMenu">Show rule parameters</button></td></tr>
  </table>
  <h2>Template parameters</h2>
  <table>
    <logic:notEmpty name="jobForm" property="params">
    <logic:iterate id="p" name="jobForm" property="params">
      <tr><td><bean:write name="p" property="name"/> (<bean:write name="p" property="type"/>)</td>
          <td><input type="text" name="value" value="<bean:write name="p" property="value" ignore="true"/>"/></td></tr>
    </logic:iterate>
    </logic:notEmpty>
  </table>
  <h2>Rule parameters</h2>
  <p><input type="text" name="ruleParamValue"/> <input type="text" name="ruleParamValue"/> <input type="text" name="ruleParamValue"/></p>
  <logic:empty name="jobForm" property="id">
    <button type="submit" formaction="<%= request.getContextPath() %>/job.do?method=createJob">Create</button>
  </logic:empty>
  <logic:notEmpty name="jobForm" property="id">
    <button type="submit" formaction="<%= request.getContextPath() %>/job.do?method=updateJob">Save</button>
    <button type="submit" name="method" value="showJobScheduleInfo">Schedule information</button>
  </logic:notEmpty>
</html:form>
</body></html>
