<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<html><head><title>Job</title></head><body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Job <bean:write name="jobForm" property="name" ignore="true"/></h1>
<%-- the validators read the method of a create or update from the query string, so every button names its method there --%>
<% String action = request.getContextPath() + "/job.do?method="; %>
<html:form action="/job">
  <html:hidden property="id"/><html:hidden property="contextId"/><html:hidden property="entityType"/><html:hidden property="spec"/>
  <html:hidden property="jobParamNames"/><html:hidden property="scheduleOnly"/>
  <table>
    <tr><td>Name</td><td><html:text property="name"/></td></tr>
    <tr><td>Runs</td><td><html:radio property="runTemplate" value="true"/> the template
      <html:radio property="runTemplate" value="false"/> the rule set <html:select property="selectedRuleSetId">
        <logic:notEmpty name="jobForm" property="ruleSets"><html:optionsCollection property="ruleSets" value="id" label="ruleName"/></logic:notEmpty>
      </html:select></td></tr>
    <tr><td>Template</td><td><html:select property="selectedTemplate">
        <html:option value=""></html:option>
        <logic:notEmpty name="jobForm" property="templateNames"><html:options property="templateNames"/></logic:notEmpty>
      </html:select>
      <button type="submit" formaction="<%= action %>getTemplateParameters">Show parameters</button></td></tr>
    <tr><td>Priority</td><td><html:select property="selectedPriority"><html:options property="priorityList"/></html:select></td></tr>
    <tr><td>Start date</td><td><html:text property="jobStartDate"/> (yyyy-MM-dd)</td></tr>
    <tr><td>End date</td><td><html:text property="jobEndDate"/> (yyyy-MM-dd)</td></tr>
    <tr><td>Timer rules</td><td><html:select property="isAssociatedWithTitles">
        <html:option value="false">by date</html:option><html:option value="true">by the titles' metadata</html:option>
      </html:select>
      <button type="submit" formaction="<%= action %>getScheduleRulesAndMenu">Show rules</button></td></tr>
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
  <h2>Timer rule</h2>
  <%-- the values of all rules come in one list, rule after rule in the order listed --%>
  <bean:define id="form" name="jobForm" type="com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm"/>
  <table>
    <logic:notEmpty name="jobForm" property="scheduleRules">
    <logic:iterate id="rule" name="jobForm" property="scheduleRules" type="com.sysavio.watchpoint.pmm.entities.RuleType">
      <% java.util.List<com.sysavio.watchpoint.pmm.web.formbeans.job.RuleParameterForm> values = form.getRuleParameters().get(rule.getName()); %>
      <tr><td><html:radio property="selectedRuleType" idName="rule" value="name"/> <bean:write name="rule" property="name"/></td>
        <logic:iterate id="ruleParameter" name="rule" property="params" indexId="i">
          <% String value = values != null && i < values.size() ? values.get(i).getRuleParamValue() : null; %>
          <td><bean:write name="ruleParameter" property="name"/>
            <input type="text" name="ruleParamValue" value="<%= value == null ? "" : org.apache.struts.util.ResponseUtils.filter(value) %>"/></td>
        </logic:iterate></tr>
    </logic:iterate>
    </logic:notEmpty>
  </table>
  <logic:equal name="jobForm" property="id" value="0">
    <button type="submit" formaction="<%= action %>createJob">Create</button>
    <%-- showJobScheduleInfo turns the form into a new schedule-only (timer) job, so it is offered on a new job only --%>
    <button type="submit" formaction="<%= action %>showJobScheduleInfo">Schedule information</button>
  </logic:equal>
  <logic:notEqual name="jobForm" property="id" value="0">
    <button type="submit" formaction="<%= action %>updateJob">Save</button>
  </logic:notEqual>
</html:form>
</body></html>
