/*
 * Walks the JAXB title tree of the old specification held in SpecInfo and records its structure
 * there. Each title gets a TitleInfo under its slash-joined path, and every variable under it gets
 * a path rooted at /Fields. Simple variables that declare options have their data type, any-value
 * flag and name/value pairs copied onto their FieldInfo. The walk is depth-first and handles a
 * title's variables before its child titles, because processTitle replaces the shared
 * currentTitleInfo that walkVariableTree and processOptions write to. Option values are stored as
 * strings, so boolean, integer and float values are turned into text here.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

public class OldSpecificationHandler 
{

    private SpecInfo info;
    /**
     * processTitle sets this for each title, and that title's variable walk writes into it.
     */
    private TitleInfo currentTitleInfo;


    public OldSpecificationHandler(SpecInfo info)
    {
        this.info = info;
    }

    public void process()
    {
        // The root title gets a null parent path, so its path is just its name.
        walkTitleTree(info.oldSpec.getTitle(), null);    
    }

    private void walkTitleTree(TitleType titleType, String parentTitlePath)
    {
        String currentTitlePath;
        if (parentTitlePath == null)
            currentTitlePath = titleType.getName();
        else
            currentTitlePath = parentTitlePath + "/" + titleType.getName();

        processTitle(titleType, currentTitlePath);
        
        // A title with no childTitles element ends the branch; leaf titles have already been
        // processed above.
        if (titleType.getChildTitles() == null)
            return;

        for (TitleType type : titleType.getChildTitles().getTitle())
        {
            walkTitleTree(type, currentTitlePath);
        }
    }


    private void processTitle(TitleType titleType, String currentTitlePath)
    {
        // The title is registered before any of its variables, since addVariablePath and
        // getFieldInfo are called on the object returned here.
        currentTitleInfo = info.addTitle(currentTitlePath);
        currentTitleInfo.setCustomFieldsRef(SpecificationParserUtil.findCustomFieldsVariable(titleType));

        walkVariableTree(titleType.getMetadata().getVariable(), "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String parentPath)
    {
        for (VariableType vt : variables)
        {
            String name = vt.getName();
            // Example: the variable code under /Fields gives /Fields/code; non-simple variables
            // always use this form, with no @ segment.
            String path = parentPath + "/" + name;

            if (vt instanceof SimpleVariableType)
            {
                SimpleVariableType svt = (SimpleVariableType) vt;

                if (svt.isAttribute())
                {
                    // attributes are addressed with '@'
                    path = parentPath + "/@" + name;
                }

                // The path is registered before processOptions runs, because processOptions looks
                // up the FieldInfo by this same path.
                currentTitleInfo.addVariablePath(path);

                processOptions(path, svt);
            }
            else
            {
                currentTitleInfo.addVariablePath(path);
            }

            // The children of any variable, simple or not, are walked with this variable's path as
            // their parent, for example /Fields/address/city.
            List<VariableType> children = vt.getVariable();
            if (children != null && !children.isEmpty())
            {
                walkVariableTree(children, path);
            }
        }
    }

    private void processOptions(String path, SimpleVariableType svt)
    {
        // Only these four subclasses are handled, so any other simple variable type gets no
        // options. Each branch returns early when the Options element or its option list is
        // absent, and in that case this method sets no data type.
        if (svt instanceof StringVariableType)
        {
            StringVariableType type = (StringVariableType) svt; 

            if (type.getOptions() == null)
            {   
                return;
            }
            
            List<StringVariableType.Options.Option> options = type.getOptions().getOption();

            if (options == null)
            {
                return;
            }
            
            FieldInfo fi = currentTitleInfo.getFieldInfo(path);
            fi.dataType = FieldInfo.DataType.STRING;
            fi.setAnyOptionValueAllowed(type.getOptions().isAnyValueAllowed());

            for (StringVariableType.Options.Option option : options)
            {
                fi.addOption(option.getName(), option.getValue());
            } 
        }
        else if (svt instanceof BooleanVariableType)
        {
            BooleanVariableType type = (BooleanVariableType) svt; 

            if (type.getOptions() == null)
            {   
                return;
            }
            
            List<BooleanVariableType.Options.Option> options = type.getOptions().getOption();

            if (options == null)
            {
                return;
            }
            
            FieldInfo fi = currentTitleInfo.getFieldInfo(path);
            fi.dataType = FieldInfo.DataType.BOOLEAN;
            fi.setAnyOptionValueAllowed(type.getOptions().isAnyValueAllowed());

            for (BooleanVariableType.Options.Option option : options)
            {
                // Boolean options become the strings true or false, which OptionHandler reads back
                // with a case-insensitive match.
                fi.addOption(option.getName(), option.isValue() ? "true" : "false");
            } 
        }
        else if (svt instanceof IntegerVariableType)
        {
            IntegerVariableType type = (IntegerVariableType) svt; 

            if (type.getOptions() == null)
            {   
                return;
            }
            
            List<IntegerVariableType.Options.Option> options = type.getOptions().getOption();

            if (options == null)
            {
                return;
            }
            
            FieldInfo fi = currentTitleInfo.getFieldInfo(path);
            fi.dataType = FieldInfo.DataType.INTEGER;
            fi.setAnyOptionValueAllowed(type.getOptions().isAnyValueAllowed());

            for (IntegerVariableType.Options.Option option : options)
            {
                // String.valueOf turns the integer 3 into "3"; the float branch below turns 2.5
                // into "2.5" the same way.
                fi.addOption(option.getName(), String.valueOf(option.getValue()));
            } 
        }
        else if (svt instanceof FloatVariableType)
        {
            FloatVariableType type = (FloatVariableType) svt; 

            if (type.getOptions() == null)
            {   
                return;
            }
            
            List<FloatVariableType.Options.Option> options = type.getOptions().getOption();

            if (options == null)
            {
                return;
            }
            
            FieldInfo fi = currentTitleInfo.getFieldInfo(path);
            fi.dataType = FieldInfo.DataType.FLOAT;
            fi.setAnyOptionValueAllowed(type.getOptions().isAnyValueAllowed());

            for (FloatVariableType.Options.Option option : options)
            {
                fi.addOption(option.getName(), String.valueOf(option.getValue()));
            } 
        }
    }
}
