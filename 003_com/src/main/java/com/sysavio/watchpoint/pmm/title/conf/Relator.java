/*
 * Assembles TitleConf objects into a tree by parent name, whatever order they arrive in. The set
 * holds only roots: entries with no parent name, plus entries whose named parent has not been seen
 * yet. Each relate call first adopts any waiting roots that name the newcomer as their parent. It
 * then attaches the newcomer under its parent, found anywhere in the tree, or otherwise keeps it
 * as a root.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class Relator {
    private Set<TitleConf> titleConfs = new HashSet<TitleConf>();
    public void relate(TitleConf newTC) {
        Iterator<TitleConf> titleSetIter = this.titleConfs.iterator();
        while (titleSetIter.hasNext()) {
            TitleConf tc = titleSetIter.next();
            if(tc.getParentName() != null && tc.getParentName().equals(newTC.getName())) {
                // Removing through the iterator lets the orphan move under newTC without a
                // ConcurrentModificationException during the scan.
                titleSetIter.remove();
                newTC.addChild(tc);
            }
        }
        if(isNullOrEmpty(newTC.getParentName())) {
            this.titleConfs.add(newTC);
        }
        else {
            TitleConf parent = findByName(newTC.getParentName(), this.titleConfs);
            if (parent!=null) {
                parent.addChild(newTC);
            }
            else {
                titleConfs.add(newTC);
            }
        }   
    }
    
    /**
     * Checks each root and then that root's descendants, and returns the first match.
     */
    private TitleConf findByName(String name, Collection<TitleConf> titleConfs) {
        for (TitleConf tc : titleConfs) {
            if(tc.getName().equals(name)) {
                return tc;
            }else{
                for (TitleConf tc2 : tc.getAllDescendants()) {
                    if (tc2.getName().equals(name)) {
                         return tc2;
                    } 
                }
            }
        }
        return null;
    }
    
    private boolean isNullOrEmpty(String s) {
        if(s==null || s.trim().length()==0) {
            return true;
        }
        return false;
    }

    public Set<TitleConf> getFamilyTree() {
        return this.titleConfs;
    }
    
}
