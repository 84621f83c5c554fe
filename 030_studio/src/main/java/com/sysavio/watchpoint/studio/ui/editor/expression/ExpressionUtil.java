package com.sysavio.watchpoint.studio.ui.editor.expression;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import java.util.Collection;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Helpers for the Java expressions of templates: the imports they may use, and the declarations of the variables
 * that they see.
 */
public class ExpressionUtil {

    /** the packages every expression may use without naming them */
    public static final String[] DEFAULT_IMPORTS = { "java.util.*" };

    /**
     * Declares each variable as a local of the Java type of its data type (Object when it has none), e.g.
     * {@code java.lang.String name = null; }
     */
    public static String toJavaVariableStr(Collection<? extends Variable> variables) {
        StringBuilder result = new StringBuilder();
        if (variables == null) {
            return "";
        }
        for (Variable variable : variables) {
            DataType type = DataType.OBJECT;
            if (variable instanceof WPVariable && ((WPVariable) variable).getType() != null) {
                type = DataType.valueOf(((WPVariable) variable).getType());
            }
            result.append(type.getJavaMatchingType()).append(' ').append(variable.getName()).append(" = null; ");
        }
        return result.toString();
    }
}

