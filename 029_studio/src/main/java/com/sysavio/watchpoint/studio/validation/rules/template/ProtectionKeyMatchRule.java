package com.sysavio.watchpoint.studio.validation.rules.template;

import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Ensures that the protection keys defined on the template match the protection keys mapped to the resource groups
 * used on the nodes.
 */
public class ProtectionKeyMatchRule implements IValidationRule<WorkflowTemplate>
{
	/**
	 * Collects duplicate-key errors on the template plus one mismatch error per node whose
	 * resource group maps to a key the template lacks. Returns an empty list when all pass.
	 */
	@Override
	public List<ValidationMessage> validateRule(WorkflowTemplate target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		Set<ProtectionKey> protectionKeys = target.getProtectionKeys();
		
		if (protectionKeys == null)
		{
			// A null key set is treated as empty, so every node with a resource group then reports
			// a mismatch.
			protectionKeys = new HashSet<ProtectionKey>();
		}
		
		Set<String> protectionKeyNames = new HashSet<String>();
		Set<String> duplicateNames = new HashSet<String>();
		
		// validate the template for duplicate protection key names
		for (ProtectionKey protectionKey : protectionKeys)
		{
			String name = protectionKey.getName();
			
			if (name == null)
			{
				// A null name is folded into the empty string, so two unnamed keys count as
				// duplicates of each other.
				name = "";
			}
			
			// check for duplicates
			if (protectionKeyNames.contains(name))
			{
				// Reports each duplicate name once, however often it repeats: three keys named "a"
				// give one error.
				if (!duplicateNames.contains(name))
				{
					// this is the first time we've encountered this duplicate 
					duplicateNames.add(name);
					
					validateDuplicateProtectionKey(name, messages, target);
				}
			}
			else
			{
				protectionKeyNames.add(name);
			}
		}

		// The service is only used for the groups found below; it is created even when no node has
		// a group.
		ServiceFactory factory = ServiceFactory.createFactory();
		IResourceGroupService service = factory.createResourceGroupService();
		
		Map<String, Set<NodeElement>> nodesUsingGroup = new HashMap<String, Set<NodeElement>>();
		
		// validate the template nodes to ensure each has a protection key matching at least one key defined on the template
		for (NodeElement node : target.getNodeElements())
		{
			if (node instanceof IResourceGroupElement)
			{
				IResourceGroupElement element = (IResourceGroupElement) node;
				ResourceGroup resourceGroupModel = element.getResourceGroup();
				
				if (resourceGroupModel != null)
				{
					String name = resourceGroupModel.getName();
					
					// Nodes whose group has a null or empty name are skipped and never checked
					// against the template keys.
					if (name != null && name.length() != 0)
					{
						// map the node to a group name in order to only check each group name once
						Set<NodeElement> nodes = nodesUsingGroup.get(name);
						
						if (nodes == null)
						{
							nodes = new HashSet<NodeElement>();
							
							nodesUsingGroup.put(name, nodes);
						}
						
						nodes.add(node);
					}
				}
			}
		}
		
		// for each resource group name that was encountered in some node, get the associated protection key name
		// and compare it to the list of protection keys in the template
		for (String groupName : nodesUsingGroup.keySet())
		{
			// find the protection key mapped to the resource group
			ProtectionKey pk = service.getProtectionKeyByResourceGroupName(groupName);
			// The returned key is dereferenced directly, so a group with no mapped key ends the
			// rule with an exception.
			String pkName = pk.getName();
			
			// validate the protection key used by the resource group is available in the template
			Set<NodeElement> nodes = nodesUsingGroup.get(groupName);
			// A duplicated key name still counts as present here, because the first copy was added
			// to the name set.
			validateProtectionKeyForNodes(pkName, protectionKeyNames, messages, nodes);
		}
		
		return messages;
	}

	
	/**
	 * Adds one error against the template itself, with the key name as its single parameter.
	 */
	private void validateDuplicateProtectionKey(String name, List<ValidationMessage> messages, WorkflowTemplate template)
	{
		ValidationMessageCode code = ValidationMessageCode.DUPLICATE_TEMPLATE_PROTECTION_KEY;
		List<String> parameters = new ArrayList<String>();
		parameters.add(name);
		
		messages.add(new ValidationMessage(template, ValidationMessageType.Error, code, parameters));
	}

	/**
	 * When the key is missing, every node in the group gets its own error, and all of them share
	 * one parameter list.
	 */
	private void validateProtectionKeyForNodes(String protectionKeyName, Set<String> protectionKeyNames,
		List<ValidationMessage> messages, Set<NodeElement> nodes)
	{
		if (!protectionKeyNames.contains(protectionKeyName))
		{
			ValidationMessageCode code = ValidationMessageCode.TEMPLATE_NODE_PROTECTION_KEY_MISMATCH;
			List<String> parameters = new ArrayList<String>();
			parameters.add(protectionKeyName);
			
			for (NodeElement node : nodes)
			{
				messages.add(new ValidationMessage(node, ValidationMessageType.Error, code, parameters));
			}
		}
	}
}
