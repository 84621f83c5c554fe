/*
 * Holds one field's content class settings: flags, optional min and max, autofill provider,
 * display pattern, default value, an ordered option list and a sorted set of disabled option keys.
 * The option list and the key set start as null and are created on the first non-empty add, so
 * callers of getOptions and getDisabledOptionKeys must handle null. The Boolean setters ignore
 * null and keep the current value, while min, max and the string setters store null as given.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Defines the content class metadata associated with a field in a content asset.
 */
public class ContentClassField implements Serializable
{
    private static final long serialVersionUID = 1946025321716873919L;

    private String path;
    private boolean disabled;
    private boolean isLocked;
    private boolean isAttribute;
    private boolean isRequired;
    private boolean includeInBatch;
    private boolean isAutofillable;
    private Integer min;
    private Integer max;
    private String autofillProvider;
    private String displayPattern;
    private String defaultValue;
    private List<ContentClassOption> options;
    private Set<String> disabledOptionKeys;


    public ContentClassField(String path)
    {
        this.path = path;
    }

    /**
     * Copies every setting of another field, which must not be null. The option list and disabled
     * key set go into new collections through the add methods, so later adds on either field do
     * not affect the other, though the option objects themselves are shared. If the source has
     * none, they stay null here.
     */
    public ContentClassField(ContentClassField field)
    {
        this.autofillProvider = field.autofillProvider;
        this.defaultValue = field.defaultValue;
        addDisabledOptionKeys(field.getDisabledOptionKeys());
        this.displayPattern = field.displayPattern;
        this.includeInBatch = field.includeInBatch;
        this.isAttribute = field.isAttribute;
        this.isAutofillable = field.isAutofillable;
        this.isLocked = field.isLocked;
        this.disabled = field.disabled;
        this.isRequired = field.isRequired;
        this.max = field.max;
        this.min = field.min;
        addOptions(field.getOptions());
        this.path = field.path;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public void setLocked(Boolean isLocked)
    {
        if (isLocked == null)
        {
            return;
        }
        this.isLocked = isLocked.booleanValue();
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public List<ContentClassOption> getOptions()
    {
        return options;
    }

    public void addOption(ContentClassOption option)
    {
        if (option == null)
        {
            return;
        }
        if (options == null)
        {
            options = new ArrayList<ContentClassOption>();
        }
        // The list keeps insertion order and duplicates; nothing checks whether an equal option is
        // already present.
        options.add(option);
    }

    public void addOptions(Collection<ContentClassOption> options)
    {
        // An empty collection is treated like null and leaves options unset, so this method never
        // creates an empty list.
        if ((options == null) || options.isEmpty())
        {
            return;
        }
        if (this.options == null)
        {
            this.options = new ArrayList<ContentClassOption>();
        }
        this.options.addAll(options);
    }

    public Set<String> getDisabledOptionKeys()
    {
        return disabledOptionKeys;
    }

    public void addDisabledOptionKey(String key)
    {
        if (key == null)
        {
            return;
        }
        if (disabledOptionKeys == null)
        {
            // A TreeSet keeps the keys sorted and drops duplicates. The null check above matters
            // because a TreeSet with natural ordering rejects null.
            disabledOptionKeys = new TreeSet<String>();
        }
        disabledOptionKeys.add(key);
    }

    public void addDisabledOptionKeys(Collection<String> keys)
    {
        if ((keys == null) || keys.isEmpty())
        {
            return;
        }
        if (disabledOptionKeys == null)
        {
            disabledOptionKeys = new TreeSet<String>();
        }
        disabledOptionKeys.addAll(keys);
    }

    public boolean isAttribute()
    {
        return isAttribute;
    }

    public void setAttribute(Boolean isAttribute)
    {
        if (isAttribute == null)
        {
            return;
        }
        this.isAttribute = isAttribute.booleanValue();
    }

    public Integer getMin()
    {
        return min;
    }

    /**
     * Null is stored as given, so getMin and getMax can return null, unlike the int limits of
     * ContentClassAsset.
     */
    public void setMin(Integer min)
    {
        this.min = min;
    }

    public Integer getMax()
    {
        return max;
    }

    public void setMax(Integer max)
    {
        this.max = max;
    }

    public boolean getIncludeInBatch()
    {
        return includeInBatch;
    }

    public void setIncludeInBatch(Boolean includeInBatch)
    {
        if (includeInBatch == null)
        {
            return;
        }
        this.includeInBatch = includeInBatch.booleanValue();
    }

    public boolean isAutofillable()
    {
        return isAutofillable;
    }

    public void setAutofillable(Boolean isAutofillable)
    {
        if (isAutofillable == null)
        {
            return;
        }
        this.isAutofillable = isAutofillable.booleanValue();
    }

    public String getAutofillProvider()
    {
        return autofillProvider;
    }

    public void setAutofillProvider(String autofillProvider)
    {
        // The literal word "null" in any letter case, such as "NULL", is stored as a real null,
        // the same as passing null.
        this.autofillProvider = ("null".equalsIgnoreCase(autofillProvider)) ? null : autofillProvider;
    }

    public String getDisplayPattern()
    {
        return displayPattern;
    }

    public void setDisplayPattern(String displayPattern)
    {
        this.displayPattern = displayPattern;
    }

    public boolean isRequired()
    {
        return isRequired;
    }

    public void setRequired(Boolean isRequired)
    {
        if (isRequired == null)
        {
            return;
        }
        this.isRequired = isRequired.booleanValue();
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(Boolean disabled)
    {
        if (disabled == null)
        {
            return;
        }
        this.disabled = disabled.booleanValue();
    }

    /**
     * ContentClassAsset.addField checks this to decide whether to create parent placeholder
     * fields.
     */
    public boolean isEnabled()
    {
        return !isDisabled();
    }
  
}
