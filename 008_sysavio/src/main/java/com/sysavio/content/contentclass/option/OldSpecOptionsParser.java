/*
 * Reads an old-style UI specification and builds, for each title configuration, an AssetInfo
 * holding only the simple variables that have options. Nested complex variables are searched
 * recursively. The result is keyed by title path and read back through getAssetsWithOptions after
 * parseSpec.
 */
package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldSpecOptionsParser {

    /**
     * Rebuilt on each parseSpec call and returned by reference, so a later parse clears a map a
     * caller may still hold.
     */
    private Map<String, AssetInfo> assetsWithOptions = new HashMap<String, AssetInfo>();
    
    public void parseSpec(UISpecification spec) {
        // Clears first so a null spec leaves an empty map rather than the previous result.
        this.assetsWithOptions.clear();
        if (spec == null) {
            return;
        }
        
        @SuppressWarnings("unchecked")
        List<TitleConf> allTitleConf = spec.getAllTitleConf();
        if (allTitleConf != null) {
            for(TitleConf tc : allTitleConf) {
                AssetInfo assetInfo = new AssetInfo();
                // Every title gets an entry, even one with no optioned variables; if two titles
                // share a path, the later one replaces the earlier.
                this.assetsWithOptions.put(tc.getPath(), assetInfo);
                
                @SuppressWarnings("unchecked")
                List<Variable> vars = tc.getMetadata();
                if (vars != null) {
                    for(Variable v : vars) {
                        this.addVariable(assetInfo, v);
                    }
                }
            }
        }
    }
    
    public Map<String, AssetInfo> getAssetsWithOptions() {
        return this.assetsWithOptions;
    }
    
    /**
     * Walks a variable tree depth-first: simple variables are kept only if they have options, and
     * complex ones contribute their children. Other Variable subtypes and null entries are
     * ignored.
     */
    private void addVariable(AssetInfo assetInfo, Variable v) {
        if (v == null) {
            return;
        }

        if (v instanceof SimpleVariable) {
            SimpleVariable sv = (SimpleVariable) v;
            if (sv.hasOptions()) {
                assetInfo.addVariable(sv);
            }
        } else if (v instanceof ComplexVariable) {
            @SuppressWarnings("unchecked")
            List<Variable> children = ((ComplexVariable) v).getChildren();
            if (children != null) {
                for (Variable child : children) {
                    this.addVariable(assetInfo, child);
                }
            }
        }
    }
}
