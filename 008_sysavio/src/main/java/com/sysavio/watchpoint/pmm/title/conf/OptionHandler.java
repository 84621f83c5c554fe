/*
 * Writes the collected option lists back into the new specification. It walks the JAXB title tree
 * of SpecInfo's newSpec with the same path scheme as OldSpecificationHandler. For each simple
 * variable whose title and FieldInfo are found, it replaces the variable's Options with a fresh
 * object built from the FieldInfo. The FieldInfo's data type picks the branch, and the variable's
 * JAXB class must match it; otherwise a mismatch line is printed and the variable is left as it
 * was. Option values come out of FieldInfo as strings and are parsed back into booleans, integers
 * or floats here.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.util.StringUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

public class OptionHandler 
{
    /**
     * This gates the debug helper and starts false, so the trace printed during the walk is off by
     * default.
     */
    private boolean DEBUG = false;
    private SpecInfo info;
    /**
     * processTitle sets this to the matched title, and it stays set for that title's variable walk
     * until the next title replaces it, possibly with null.
     */
    private TitleInfo currentTitleInfo;

    public OptionHandler(SpecInfo info)
    {
        this.info = info;
    }

    public void process()
    {
        walkTitleTree(info.newSpec.getTitle(), null);    
        // The closing separator appears only when debugging, after the whole tree has been walked.
        debug("======================================================");
    }

    private void walkTitleTree(TitleType titleType, String parentTitlePath)
    {
        String currentTitlePath;
        if (parentTitlePath == null)
            currentTitlePath = titleType.getName();
        else
            currentTitlePath = parentTitlePath + "/" + titleType.getName();

        processTitle(titleType, currentTitlePath);
        
        // Child titles are walked even when their parent had no TitleInfo, because the null check
        // in processTitle only skips that title's own variables.
        if (titleType.getChildTitles() == null)
            return;

        for (TitleType type : titleType.getChildTitles().getTitle())
        {
            walkTitleTree(type, currentTitlePath);
        }
    }


    private void processTitle(TitleType titleType, String currentTitlePath)
    {
        currentTitleInfo = info.findTitleByPath(currentTitlePath);
        // When the lookup gives null, this title's variables keep the options they already had.
        if (currentTitleInfo == null)
            return;

        debug("======================================================");
        debug(currentTitlePath);
        debug("======================================================");

        walkVariableTree(titleType.getMetadata().getVariable(), "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String parentPath)
    {
        for (VariableType vt : variables)
        {
            String name = vt.getName();
            String path = parentPath + "/" + name;

            if (vt instanceof SimpleVariableType)
            {
                SimpleVariableType svt = (SimpleVariableType) vt;

                // Attribute paths use @ so they match the FieldInfo paths, for example
                // /Fields/@id.
                if (svt.isAttribute())
                {
                    // attributes are addressed with '@'
                    path = parentPath + "/@" + name;
                }

                FieldInfo fi = currentTitleInfo.getFieldInfo(path);

                // Fields with no FieldInfo keep whatever options the new spec already had.
                if (fi != null)
                {
                    replaceOptions(path, svt, fi);
                }
            }

            // Recursion runs for every variable whether or not it matched, so nested fields under
            // an unmatched parent can still be updated.
            List<VariableType> children = vt.getVariable();
            if (children != null && !children.isEmpty())
            {
                walkVariableTree(children, path);
            }
        }
    }

    private void replaceOptions(String path, SimpleVariableType svt, FieldInfo fi)
    {
        debug("Replacing options for " + path);
        // The branch follows the FieldInfo's data type, not the JAXB class, and any data type
        // other than these four leaves the variable untouched. Example: a FieldInfo marked INTEGER
        // on a StringVariableType falls into the INTEGER branch, prints a mismatch and changes
        // nothing.
        FieldInfo.DataType dataType = fi.getDataType();
        if (dataType == FieldInfo.DataType.STRING)
        {
            if (svt instanceof StringVariableType)
            {
                // A new Options object replaces the existing one entirely, so options present only
                // in the new spec are dropped, and the order follows fi.getOptions().
                StringVariableType.Options options = new StringVariableType.Options();
                options.setAnyValueAllowed(fi.isAnyOptionValueAllowed());
                List<StringVariableType.Options.Option> optionList = options.getOption();

                // With no option list, the variable still gets an Options element holding only the
                // any-value flag.
                if (fi.getOptions() != null)
                {
                    for (FieldOption fieldOption : fi.getOptions())
                    {
                        String optionName  = fieldOption.getName();
                        String optionValue = fieldOption.getValue();
                        debug(optionName + " = " + optionValue);

                        StringVariableType.Options.Option option = new StringVariableType.Options.Option();
                        option.setName(optionName);
                        option.setValue(optionValue);
                        optionList.add(option);
                    }
                }

                ((StringVariableType) svt).setOptions(options);
            }
            else
            {
                System.out.println("Type mismatch for " + path);
            }
        }
        else if (dataType == FieldInfo.DataType.BOOLEAN)
        {
            if (svt instanceof BooleanVariableType)
            {
                BooleanVariableType.Options options = new BooleanVariableType.Options();
                options.setAnyValueAllowed(fi.isAnyOptionValueAllowed());
                List<BooleanVariableType.Options.Option> optionList = options.getOption();

                for (FieldOption fieldOption : fi.getOptions())
                {
                    String optionName  = fieldOption.getName();
                    String optionValue = fieldOption.getValue();
                    debug(optionName + " = " + optionValue);

                    BooleanVariableType.Options.Option option = new BooleanVariableType.Options.Option();
                    option.setName(optionName);
                    // Only the text true, in any case, becomes true; values such as "yes" or "1"
                    // become false.
                    option.setValue(optionValue.equalsIgnoreCase("true"));
                    optionList.add(option);
                }

                ((BooleanVariableType) svt).setOptions(options);
            }
            else
            {
                System.out.println("Type mismatch for " + path);
            }
        }
        else if (dataType == FieldInfo.DataType.INTEGER)
        {
            if (svt instanceof IntegerVariableType)
            {
                IntegerVariableType.Options options = new IntegerVariableType.Options();
                options.setAnyValueAllowed(fi.isAnyOptionValueAllowed());
                List<IntegerVariableType.Options.Option> optionList = options.getOption();

                for (FieldOption fieldOption : fi.getOptions())
                {
                    String optionName  = fieldOption.getName();
                    String optionValue = fieldOption.getValue();
                    debug(optionName + " = " + optionValue);

                    IntegerVariableType.Options.Option option = new IntegerVariableType.Options.Option();
                    option.setName(optionName);
                    // Text such as "3", as OldSpecificationHandler writes it, becomes the option
                    // value 3 again.
                    option.setValue(StringUtil.parseInt(optionValue));
                    optionList.add(option);
                }

                ((IntegerVariableType) svt).setOptions(options);
            }
            else
            {
                System.out.println("Type mismatch for " + path);
            }
        }
        else if (dataType == FieldInfo.DataType.FLOAT)
        {
            if (svt instanceof FloatVariableType)
            {
                FloatVariableType.Options options = new FloatVariableType.Options();
                options.setAnyValueAllowed(fi.isAnyOptionValueAllowed());
                List<FloatVariableType.Options.Option> optionList = options.getOption();

                for (FieldOption fieldOption : fi.getOptions())
                {
                    String optionName  = fieldOption.getName();
                    String optionValue = fieldOption.getValue();
                    debug(optionName + " = " + optionValue);

                    FloatVariableType.Options.Option option = new FloatVariableType.Options.Option();
                    option.setName(optionName);
                    // Text such as "2.5" becomes the float value 2.5 again.
                    option.setValue(StringUtil.parseFloat(optionValue));
                    optionList.add(option);
                }

                ((FloatVariableType) svt).setOptions(options);
            }
            else
            {
                System.out.println("Type mismatch for " + path);
            }
        }
    }

    private void debug(String s)
    {
        // Debug lines go to standard out only in this case.
        if (DEBUG == true)
            System.out.println(s);
    }
}
