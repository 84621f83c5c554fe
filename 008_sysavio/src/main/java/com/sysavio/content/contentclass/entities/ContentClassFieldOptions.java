package com.sysavio.content.contentclass.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the per-field option maps for one content class, keyed by field path and then by option
 * key.
 */
public class ContentClassFieldOptions
{
    private Long contentClassId;
    private HashMap<String, HashMap<String, String>> fieldOptions;

    /**
     *
     * @param contentClassId the content class id
     * @param fieldOptions a map of options for each field in the content class {fieldPath=map(key=value)}
     */
    public ContentClassFieldOptions(Long contentClassId, HashMap<String, HashMap<String, String>> fieldOptions)
    {
        this.contentClassId = contentClassId;
        this.fieldOptions = fieldOptions;
    }

    public Long getContentClassId()
    {
        return this.contentClassId;
    }

    public HashMap<String, HashMap<String, String>> getFieldOptions()
    {
        return this.fieldOptions;
    }

    /**
     * Merges a list of options into one list.
     *
     * @param optionList the list of options to be merged
     * @return an option list with all content classes merged (not deep cloned)
     */
    public static HashMap<String, HashMap<String, String>> merge(List<ContentClassFieldOptions> optionList)
    {
        // Combine all the options
        HashMap<String, HashMap<String, String>> allFieldOptions = new HashMap<String, HashMap<String, String>>();
        for (ContentClassFieldOptions disabledFields : optionList)
        {
            // An entry whose getFieldOptions() returns null would cause an exception here.
            for (Map.Entry<String, HashMap<String, String>> field : disabledFields.getFieldOptions().entrySet())
            {
                if (allFieldOptions.containsKey(field.getKey()))
                {
                    HashMap<String, String> allOptions = allFieldOptions.get(field.getKey());
                    for (Map.Entry<String, String> option : field.getValue().entrySet())
                    {
                        allOptions.put(option.getKey(), option.getValue());
                    }
                }
                else
                {
                    allFieldOptions.put(field.getKey(), (HashMap<String, String>)field.getValue().clone());
                }
            }
        }
        return allFieldOptions;
    }

}
