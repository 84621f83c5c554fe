package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds family tree of TitleConf objects. The relationship is creating based upon parentName attribute.<br>
 * Children element is a set of all the title-conf with parentName matching with the name of the element.
 */
class Relator
{
    /**
     * Holds only the top-level nodes; children are reached through their parents.
     */
    private Set<TitleConf> titleConfs = new HashSet<TitleConf>();

    public void relate( TitleConf newTC )
    {
        // Top-level nodes that name the new one as parent are moved under it. This lets children
        // be related before their parent.
        Iterator<TitleConf> titleSetIter = titleConfs.iterator();
        while( titleSetIter.hasNext() )
        {
            TitleConf tc = titleSetIter.next();
            // roots have no parent name and can't be children of the new element
            if ( tc.getParentName() != null && tc.getParentName().equals( newTC.getName() ) )
            {
                titleSetIter.remove();
                newTC.addChild( tc );
            }
        }

        // A blank or whitespace-only parent name counts as a root.
        if ( isNullOrEmpty( newTC.getParentName() ) )
        {
            // root detected!!
            titleConfs.add( newTC );
        }
        else
        {
            TitleConf parent = findByName( newTC.getParentName(), titleConfs );

            if ( parent != null )
            {
                parent.addChild( newTC );
            }
            else
            {
                // If the parent has not been seen yet, the node stays top-level until that parent
                // is related and adopts it.
                titleConfs.add( newTC );
            }
        }
    }

    /**
     * Searches the top-level nodes and all their descendants, and returns the first match. Every
     * node name must be non-null.
     */
    private TitleConf findByName( String name, Collection<TitleConf> titleConfs )
    {
        for( TitleConf tc : titleConfs )
        {
            if ( tc.getName().equals( name ) )
            {
                return tc;
            }

            for( TitleConf descendant : tc.getAllDescendants() )
            {
                if ( descendant.getName().equals( name ) )
                {
                    return descendant;
                }
            }
        }
        return null;
    }

    private boolean isNullOrEmpty( String s )
    {
        return ( s == null || s.trim().length() == 0 );
    }


    public Set<TitleConf> getFamilyTree()
    {
        return titleConfs;
    }
}
