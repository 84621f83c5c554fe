/*
 * Advances a loop over the comma-separated site ids in the process variable "siteIds", one site
 * per call. Each call reads the stored "siteIndex" (absent means -1), steps it by one, and writes
 * back that entry's id, the new index, the list size and a "hasMoreSites" flag that turns false at
 * the last entry. Calls must run in sequence on the same process so the stored index carries over
 * between passes.
 */
package com.ericsson.cms.actions.target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class UpdateTargetingTemplateLoopVariables implements ActionHandler {

    private static final long serialVersionUID = 4860895485280005433L;

    private static final Logger logger = Logger.getLogger(UpdateTargetingTemplateLoopVariables.class);

    @Override
    public void execute(ExecutionContext context) throws IOException {

        List<String> siteIdsList = new ArrayList<String>();
        String siteIds = getStringValue(context, "siteIds");
        logger.debug("siteIds=" + siteIds);
        if (siteIds != null) {
            // Splitting "a, b" gives "a" and " b"; spaces stay until the chosen entry is trimmed,
            // and an absent "siteIds" leaves the list empty so the get throws
            // IndexOutOfBoundsException.
            siteIdsList = convertCommaSepListtoList(siteIds);
        }
        // get the site loop index, or start at -1
        int loopIndex = getIntegerValue(context, "siteIndex", -1) + 1;

        // get the next site id
        String siteId = siteIdsList.get(loopIndex).trim();

        // setup a variable to test if the loop should continue
        boolean hasMoreSites = (loopIndex + 1) < siteIdsList.size();

        // setup loop variables
        logger.debug("siteId=" + siteId + ".");
        // With "a,b,c" and stored index 1, this pass sets siteId "c", siteIndex 2, hasMoreSites
        // false (3 < 3 fails) and siteCount 3.
        context.setVariable("siteId", siteId);
        context.setVariable("hasMoreSites", hasMoreSites);
        context.setVariable("siteIndex", loopIndex);
        context.setVariable("siteCount", new Integer(siteIdsList.size()));
    }

    private List<String> convertCommaSepListtoList(String commaSepList) {

        return Arrays.asList(commaSepList.split(","));
    }

    private String getStringValue(ExecutionContext context, String variableName) {
        String stringValue = null;

        Object value = context.getVariable(variableName);
        if (value != null) {
            stringValue = value.toString();
        }

        return stringValue;
    }

    private int getIntegerValue(ExecutionContext context, String variableName, int defaultValue) {
        int intValue = defaultValue;

        Object value = context.getVariable(variableName);
        if (value == null) {
            intValue = defaultValue;
        } else if (value instanceof Integer) {
            intValue = ((Integer) value).intValue();
        } else {
            try {
                // A value that is neither an Integer nor numeric text keeps defaultValue, so the
                // loop restarts at index 0.
                intValue = Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                logger.warn("Failed to parse value: " + value + " to an integer when getting Site Loop Index, "
                        + "using default value: " + defaultValue, e);
            }
        }

        return intValue;
    }
}
