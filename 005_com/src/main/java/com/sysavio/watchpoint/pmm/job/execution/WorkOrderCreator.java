/*
 * Turns a scheduled job into a workflow work order. executeJob reads the template name, titles,
 * priority and job parameters from the shared info map, then loads the template and keeps only the
 * parameters its start task maps. It builds a "create" control message, marshals it to an XML
 * string and sends it through a routing service. Jobs with no template, or title-bound jobs with
 * no titles, send nothing. In every case, including a failed send, the parent executeJob is called
 * with the same info and date.
 */
package com.sysavio.watchpoint.pmm.job.execution;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.callback.AbstractJobCallback;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class WorkOrderCreator extends AbstractJobCallback {

    public WorkOrderCreator(IJobCallback next) {
        super(next);
    }

    /**
     * Passed to createControlMessage as the id of every work order message this class sends.
     */
    private static String WORK_ORDER_MESSAGE_UID = "PM0111";

    @Override
    public void executeJob(Map<String, Object> info, Date jobExecutionDate) {
        String templateName = (String) info.get(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME);
        if (templateName == null || templateName.length() == 0) {
            super.executeJob(info, jobExecutionDate);
            return;
        }
        
        // A title-associated job with no titles supplied creates no work order
        Collection<Title> titles = getTitles(info);
        // The flag must be present in info, because the cast Boolean is unboxed here. Titles
        // arrive under the "titles" key that the title and schedule handlers put into the map.
        boolean isAssociatedWithTitles = ((Boolean) info.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES)).booleanValue();
        if (titles.size() == 0 && isAssociatedWithTitles){
        	super.executeJob(info, jobExecutionDate);
        	return;
        }
        
        // Priority is required and is upper-cased before it goes into the command, so "high" is
        // sent as "HIGH".
        String priority = ((String) info.get(JobScheduleInfoConstants.JOB_PRIORITY)).toUpperCase();
        Map<String, Object> variables = new HashMap<String, Object>();
        Collection<JobParameter> parameters = (Collection<JobParameter>) info.get(JobScheduleInfoConstants.JOB_PARAMETERS);
        Iterator<JobParameter> iter = parameters.iterator();
        // Parameters are keyed by name, so when two share a name the later one in iteration order
        // wins.
        while (iter.hasNext()) {
            JobParameter parameter = iter.next();
            variables.put(parameter.getName(), parameter.getValue());
        }
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITemplateLoaderService loader = registry.lookup(ITemplateLoaderService.class);

        WorkflowTemplate definition = loader.getTemplateByName(templateName);
        Map<String, Object> vars = prepareTemplateVariables(definition, variables);
        WorkflowMessage message = createWorkFlowMessage(templateName, priority, vars);
        IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
        // The finally block runs the parent callback even when marshalling or sending fails. The
        // failure is then rethrown wrapped in a RuntimeException.
        try {
            IMessage msg = convert(message);
            router.send(msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            super.executeJob(info, jobExecutionDate);
        }

    }

    /**
     * For each start task variable of the template, the job parameter found under the variable's
     * mapped name is stored under the variable's own name. For example, mapped name "asset" with
     * job value "42" becomes an entry for that variable holding "42". Values that are null, empty
     * or only whitespace are dropped. Job parameters that no start variable maps are left out.
     * Each value is cast to String.
     */
    private Map<String, Object> prepareTemplateVariables(WorkflowTemplate definition, Map<String, Object> variables) {
        Map<String,Object> templateVariables = new HashMap<String, Object>();

        // iterate over the templates start task variables
        Collection<TaskVariable> taskVariables = definition.getStartTaskVariables();
        for (TaskVariable variable : taskVariables) {
            String varValue = (String)variables.get(variable.getMappedName());
            if ((varValue != null) && (varValue.trim().length() > 0)) templateVariables.put(variable.getVariableName(), varValue);
        }
        return templateVariables;
    }

     /**
      * Command parameters carry the priority and template name. Each template variable goes into
      * the payload as its toString() text.
      */
     private WorkflowMessage createWorkFlowMessage(String templateName, String priority, Map<String, Object> variables) {
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage(WORK_ORDER_MESSAGE_UID);
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("priority", priority);
        command.addParameter("_template", templateName);
        message.setCommand(command);
        WorkflowPayload payload = message.getPayload();
        for (String name : variables.keySet()) {
            String value = variables.get(name).toString();
            payload.putValue(name, value);
        }
        return message;
    }

    /**
     * The message is marshalled to a DOM document, flattened to an XML string payload, and sent
     * along with the original message's attachment.
     */
    private static IMessage convert(WorkflowMessage message) throws Exception {
        Document document = Marshaller.newMarshaller().marshal(message);
        StringPayload payload = new StringPayload(XMLDocumentUtility.convertToString(document));
        return new MessageImpl(payload, message.getAttachment());
    }

    @SuppressWarnings("unchecked")
	private Collection<Title> getTitles(Map<String, Object> data) {
        // Returns an empty list when the key is absent, so executeJob can test size().
        if (data.containsKey("titles")) return (Collection<Title>)data.get("titles");
        return new ArrayList<Title>();
    }

   

}
