/*
 * Holds one asset's settings and its fields keyed by path. addField stores a field and, for
 * enabled fields, creates empty placeholder fields for each parent path under /Fields, so a lookup
 * by a parent path finds an entry. Count and batch limits default to 1 and fall back to 1 when set
 * to null, while the Boolean setters ignore null and keep the current value.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Content class metadata associated with an asset, holding its fields by path.
 */
public class ContentClassAsset implements Serializable
{
    private static final long serialVersionUID = -2735527115040393561L;

    private String path;
    private boolean disabled;
    private int min = 1;
    private int max = 1;
    private int batchMin = 1;
    private int batchMax = 1;
    private boolean hideFileView;
    private boolean requiresFile;
    private Map<String, ContentClassField> fields = new HashMap<String, ContentClassField>();


    public ContentClassAsset(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public ContentClassField getField(String path)
    {
        if (fields == null)
        {
            return null;
        }
        return fields.get(path);
    }

    public Collection<ContentClassField> getFieldList()
    {
        // Returns null rather than an empty collection when there are no fields. Otherwise it
        // returns a live view of the map values, so later addField calls show through.
        if ((fields == null) || fields.isEmpty())
        {
            return null;
        }
        return fields.values();
    }

    public void addField(ContentClassField field)
    {
        if (field == null)
        {
            return;
        }

        if(field.isEnabled() && field.getPath() != null) { // Disabled fields should not have hierarchy added to it.

          // Segment 0 (the empty text before the leading slash) and segment 1 are skipped, and the
          // last segment is the field itself. Example: "/Fields/a/b/c" splits into "", "Fields",
          // "a", "b", "c", and the loop adds placeholders "/Fields/a" and "/Fields/a/b". The
          // prefix is always "/Fields", whatever segment 1 holds.
          String[] pathFS = field.getPath().split("/");
          
          StringBuilder path = new StringBuilder("/Fields");

          for (int i = 2; i < pathFS.length - 1; i++) {
            path.append("/" + pathFS[i]);
            String currPath = path.toString();
            // Existing entries are kept, so a real parent field added earlier is not replaced by a
            // placeholder.
            if(!fields.containsKey(currPath)) {
              fields.put(currPath, new ContentClassField(currPath));
            }
          }
        
        }
        
        // This put replaces any entry already at the same path, including a placeholder made for
        // an earlier child.
        fields.put(field.getPath(), field);

    }

    public boolean isEmpty()
    {
        return ((fields == null) || fields.isEmpty());
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(Integer min)
    {
        // Null resets the limit to 1 rather than keeping the previous value, unlike the Boolean
        // setters below.
        if (min == null)
        {
            this.min = 1;
        } else
        {
            this.min = min.intValue();
        }
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(Integer max)
    {
        if (max == null)
        {
            this.max = 1;
        } else
        {
            this.max = max.intValue();
        }
    }

    public int getBatchMin()
    {
        return batchMin;
    }

    public void setBatchMin(Integer batchMin)
    {
        if (batchMin == null)
        {
            this.batchMin = 1;
        } else
        {
            this.batchMin = batchMin.intValue();
        }
    }

    public int getBatchMax()
    {
        return batchMax;
    }

    public void setBatchMax(Integer batchMax)
    {
        if (batchMax == null)
        {
            this.batchMax = 1;
        } else
        {
            this.batchMax = batchMax.intValue();
        }
    }

    public boolean isHideFileView()
    {
        return hideFileView;
    }

    public void setHideFileView(Boolean hideFileView)
    {
        if (hideFileView == null)
        {
            return;
        }
        this.hideFileView = hideFileView.booleanValue();
    }

    public boolean isRequiresFile()
    {
        return requiresFile;
    }

    public void setRequiresFile(Boolean requiresFile)
    {
        if (requiresFile == null)
        {
            return;
        }
        this.requiresFile = requiresFile.booleanValue();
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

}
