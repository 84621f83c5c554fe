package com.sysavio.watchpoint.studio.validation.impl;

import java.util.HashSet;
import java.util.Set;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Collects which of the locals declared in the parsed snippet (the context variables) its code uses.
 */
public class UsedVariablesCollectorVisitor extends ASTVisitor
{
    private final Set<String> declared = new HashSet<String>();

    private final Set<String> used = new HashSet<String>();

    @Override
    public boolean visit(VariableDeclarationFragment node)
    {
        declared.add(node.getName().getIdentifier());
        // only the initializer can use other variables
        if (node.getInitializer() != null)
        {
            node.getInitializer().accept(this);
        }
        return false;
    }

    @Override
    public boolean visit(SimpleName node)
    {
        used.add(node.getIdentifier());
        return true;
    }

    public Set<String> getUsedVariables()
    {
        Set<String> result = new HashSet<String>(used);
        result.retainAll(declared);
        return result;
    }
}

