package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.ui.editor.expression.ExpressionUtil;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.validation.impl.UsedVariablesCollectorVisitor;

import java.util.Hashtable;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Validator that validates a variable expression. Generates a temporary class with the expression in a method and parses using AST parser. We can collect
 * used variable information during parsing. AST parser provides syntax errors too, so we need to collect the used variables during its visit.
 * 
 */
public class VariableExpressionValidator
{

    /**
     * Parses an expression by wrapping it in a generated class and running the JDT parser, which
     * yields both the variables it uses and its syntax problems.
     */
    private static final Logger logger = Logger.getLogger(VariableExpressionValidator.class);

    /**
     * Declarations placed before the expression in the generated method; they must be set before
     * validating, since a null value is appended as the text "null".
     */
    private String contextVariablesScript;
    private IProject project;
    private DataType returnType = DataType.OBJECT;
    private IProblem[] problems;

    /**
     * This method builds a snippet code of the expression and used variables.
     * 
     * It creates a temporary class with the expression in a method.
     * 
     * @param expression
     * @return
     */
    protected String generateTempClassSnippet(String expression)
    {
        StringBuilder classSnippet = new StringBuilder();
        StringBuilder defaultImports = new StringBuilder();
        for (String defaultImport : ExpressionUtil.DEFAULT_IMPORTS)
        {
            defaultImports.append("import ");
            defaultImports.append(defaultImport);
            defaultImports.append(";");
        }

        // The class name must match the "ExpressionSnippet.java" unit name used in
        // validateExpression for import resolution.
        String classStr = "public class ExpressionSnippet { ";

        classSnippet.append(defaultImports);
        classSnippet.append(classStr);

        // Lets generate the method with a try catch block - for avoiding syntax value check.
        // Build the variables context script first.

        /*
         * The token and process instance variables are declared here since we don't know whether they have been used inside the expression before
         * parsing the expression.
         */
        String methodStr = " public " + returnType.getJavaMatchingType() + " get() { try {"
                + "org.jbpm.graph.exe.Token token = null; org.jbpm.graph.exe.ProcessInstance processInstance = null;" + contextVariablesScript;

        classSnippet.append(methodStr);

        // expression could contain return xxx which will fail .. lets handle it too.
        if (!expression.matches("(?s).*\\breturn\\b.*"))
        {
            expression = "return " + expression;
        }
        // The catch returning null closes the try block opened in methodStr, so the generated
        // method stays well formed whatever the return type.
        expression = expression + "; } catch (Throwable t) { return null; }";
        classSnippet.append(expression);
        // Closes the method and then the class.
        classSnippet.append("}}");

        return classSnippet.toString();
    }

    public Set<String> validateExpression(String expression)
    {
        // JLS3 is the Java 5 language level.
        ASTParser parser = ASTParser.newParser(AST.JLS3); // handles JDK 1.0, 1.1,
        // 1.2, 1.3, 1.4, 1.5, 1.6
        parser.setKind(ASTParser.K_COMPILATION_UNIT);

        // Bindings are resolved only when a project is set; without one, names are parsed but not
        // resolved against a classpath.
        parser.setResolveBindings(true);
        
        if (project != null)
        {
            IJavaProject javaProject = JavaCore.create(project);
            parser.setProject(javaProject);
            // The snippet has imports and they can be resolved once unit name is set.
            try
            {
                IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
                for (IClasspathEntry entry : entries)
                {
                    // Only the first source folder on the resolved classpath is used as the unit's
                    // location.
                    if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
                    {
                        parser.setUnitName(entry.getPath().toPortableString() + "/ExpressionSnippet.java");
                        break;
                    }
                }
            }
            catch (JavaModelException e)
            {
                logger.error("Error reading project classpath.", e);
                // Ignore ... parsing continues without a unit name.
            }
        }
        

        parser.setSource(generateTempClassSnippet(expression).toCharArray());
        Hashtable options = JavaCore.getOptions();
        // Let's ignore unused import and unused variable errors.
        options.put("org.eclipse.jdt.core.compiler.problem.unusedImport", "ignore");
        options.put("org.eclipse.jdt.core.compiler.problem.unusedLocal", "ignore");
        parser.setCompilerOptions(options);

        // A null progress monitor means no progress reporting or cancellation.
        CompilationUnit result = (CompilationUnit) parser.createAST(null); // parse
        UsedVariablesCollectorVisitor astVisitor = new UsedVariablesCollectorVisitor();
        // Used variables are collected even when the source has syntax errors; the caller should
        // check hasErrors separately.
        result.accept(astVisitor);
        problems = result.getProblems();
        return astVisitor.getUsedVariables();
    }

    /**
     * Valid only after validateExpression has run; before that, problems is null and the loop
     * throws NullPointerException.
     */
    public boolean hasErrors()
    {
        for (IProblem problem : problems)
        {
            if (problem.isError())
                return true;
        }
        return false;
    }

    public IProblem[] getProblems()
    {
        return problems;
    }

    public void setContextVariables(String contextVariablesScript)
    {
        this.contextVariablesScript = contextVariablesScript;

    }

    public void setReturnType(DataType returnType)
    {
        this.returnType = returnType;
    }

    public void setProject(IProject project)
    {
        this.project = project;

    }

}
