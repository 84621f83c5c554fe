package com.sysavio.watchpoint.cms.action.content.processing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Walks the comma-separated asset id list one entry per call, keeping the position in the
 * loopIndex variable.
 */
public class UpdateLoopVariables implements ActionHandler {

	private static final long serialVersionUID = 648575881288448034L;
	
	/** The Logger */
	private static final Logger logger = Logger.getLogger(UpdateLoopVariables.class);
	
	/** {@inheritDoc}
	 * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.ExecutionContext)
	 */
	@Override
	public void execute(ExecutionContext context) throws Exception {
		// With no id variable the list stays empty, and the get below then throws for any index.
		List<String> longAssetIdList = new ArrayList<String>();
		String commaSeparatedLongAssedIds = getStringValue(context, "commaSeparatedLongAssetIds");
		if (commaSeparatedLongAssedIds != null) {
			longAssetIdList = convertCommaSepListtoList(commaSeparatedLongAssedIds);
		}
		
		// Advance the loop index (starts at 0 when not yet set)
		int loopIndex = getIntegerValue(context, "loopIndex", -1) + 1;
		
		// Set loop asset id number
		String assetId = longAssetIdList.get(loopIndex);
		
		// Check if there are more asset IDs.
		boolean hasMoreAssets = (loopIndex+1) < longAssetIdList.size();
				
		// Update the variables
		context.setVariable("loopAssetId", assetId);
		// With three ids, calls with index 0 and 1 set true and the call with index 2 sets false;
		// the workflow must stop looping then or the next get throws.
		context.setVariable("hasMoreAssets", hasMoreAssets);
		context.setVariable("loopIndex", loopIndex);
		context.setVariable("assetIdCount", new Integer(longAssetIdList.size()));
	}

	/**
	 * Converts comma separated String into a java.util.List
	 * <p>
	 * @param commaSepList
	 * @return
	 */
	private List<String> convertCommaSepListtoList(String commaSepList) {
		// Entries are not trimmed, so "a, b" yields " b"; the list is fixed-size.
		return Arrays.asList(commaSepList.split(","));
	}
	
	/**
	 * Gets a String value from the given context for the given variable.
	 * <p>
	 * @param context
	 * @param variable
	 * @return String for variable, null if not set.
	 */
	private String getStringValue(ExecutionContext context, String variable) {
		Object value = context.getVariable(variable);
		
		return (value != null) ? value.toString() : null;
	}
	
	/**
	 * Gets the integer value for the variable in the given context. If the value is not
	 * set then the default value is returned.
	 * @param context
	 * @param variable
	 * @param defaultValue
	 * @return
	 */
	private int getIntegerValue(ExecutionContext context, String variable, int defaultValue) {
		// A value that does not parse as an integer falls back to the default after a warning,
		// which restarts the loop at index 0.
		int intValue = defaultValue;
		Object value = context.getVariable(variable);
		
		if (value == null) {
			intValue = defaultValue;
		} else if (value instanceof Integer) {
			intValue = ((Integer)value).intValue();
		} else {
			try {
				intValue = Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				logger.warn(new StringBuilder().append("Failed to parse value: ")
						   .append(value)
						   .append(" to an integer when getting Asset Mapping Loop Index, ")
						   .append("using default value: ")
						   .append(defaultValue).toString(), e);
			}
		}
		
		return intValue;
	}

}
