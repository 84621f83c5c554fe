package com.sysavio.watchpoint.studio.validation.rules.processstate;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jbpm.gd.jpdl.model.ProcessState;

/**
 * Checks a process-state node's sub-process template: it must exist, be free of errors, and itself
 * contain no sub-processes, so nesting stays one level deep.
 */
public class SubProcessRule extends ValidationRule<ProcessState> {
    public List<ValidationMessage> validateRule(ProcessState node) {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        List<WorkflowTemplateDTO> templates = getTemplates(node);
        //If a template is not found or has errors return a single message
        if (templates.isEmpty()) {
            ValidationMessageAdder.getInstance().addValidationMessage(
                    messages, node, ValidationMessageCode.TEMPLATE_SUBPROCESS_NOT_VALID
            );
            return messages;
        }

        // Only the first template returned for the name is checked; any further matches are
        // ignored.
        WorkflowTemplateDTO template = templates.get(0);
        if(template.isHasErrors()) {
            ValidationMessageAdder.getInstance().addValidationMessage(
                    messages, node, ValidationMessageCode.TEMPLATE_SUBPROCESS_NOT_VALID
            );
            return messages;
        }

        //Then check if the sub-process is not part of a multi level hierarchy
        if (template.getSubprocesses().isEmpty()) {
            // A template with no sub-processes of its own keeps the hierarchy at one level, so no
            // message is added.
            return messages;
        }

        //If it is, return a message with a list containing the sub-process template name
        List<String> params = Arrays.asList(new String[]{template.getName()});

        // The message carries the sub-process template name as its single parameter.
        ValidationMessageAdder.getInstance().addValidationMessage(
                messages, node,
                ValidationMessageCode.TEMPLATE_SUBPROCESS_MORE_THAN_ONE_LEVEL_HIERARCHY,
                params
        );

        return messages;
    }

    private List<WorkflowTemplateDTO> getTemplates(ProcessState node) {
        // strip a version suffix of the form " - v..." from the sub-process name before looking it up
        String templatename = node.getSubProcess().getName();
        // The check is "> 0", not ">= 0", so a name starting with " - v" is looked up unchanged;
        // "Ingest - v3" becomes "Ingest", and only the text before the first " - v" is kept.
        if(templatename.indexOf(" - v") > 0) {
            templatename = templatename.substring(0,(templatename.indexOf(" - v")));
        }

        IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
        return service.getTemplateByName(templatename);
    }
}
