package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Builds a map of all fields with options, keyed by XPath value.
 */
public class OptionsBuilder {

    /** Logger **/
    private static Logger logger = Logger.getLogger(OptionsBuilder.class);

    /** Maps for each particular field name and maps of options <value><displayvalue> **/
    private Map<String, Map<String, String>> fieldsMap = new HashMap<String, Map<String, String>>();

    /** Cache with all provider/options. **/
    private OptionProviderCache providerCache = new OptionProviderCache();


    /**
     * Add all fields/options from a specification to these options.
     *
     * @param spec Specification.
     */
    public void addOptions(UISpecification spec) {
        
        // A null spec or a spec without title configurations adds nothing.
        if(spec == null) {
            return;
        }
        List<TitleConf> assets = spec.getAllTitleConf();
        
        if(assets == null) {
            return;
        }
        for(TitleConf asset : assets){
            List<Variable> vars = asset.getMetadata();

            //no data define, move on...
            if(vars == null){
                continue;
            }
                
            for(Variable var : vars){
                //add this var to the options list
                addVariable(var);
            }
        }
        
    }


    /**
     * Add all options from a passed in map to the fields already known.
     *
     * @param srcMap The map that has field names/options to add to these options.
     */
    public void addOptions(Map<String, Map<String, String>> srcMap) {

        // Only fields already known from a specification are extended. A field present only in
        // srcMap is skipped, not created.
        if(srcMap == null || srcMap.isEmpty()) {
            return;
        }

        //go through the map find each field with its values and add any additional values found.
        
        String xpath;
        Map<String, String> optionsMap;
        Map<String, String> srcOptionsMap;

        for(String key : srcMap.keySet()) {

            xpath = key;

            optionsMap = fieldsMap.get(xpath);
            srcOptionsMap = srcMap.get(xpath);

            if(optionsMap == null || srcOptionsMap == null) {
                continue;
            }


            //go through the values of the passed in map...
            for(Map.Entry<String, String> entry : srcOptionsMap.entrySet()) {

                //if these options don't contain this new option, add it.
                if(!optionsMap.containsKey(entry.getKey())) {
                    optionsMap.put(entry.getKey(), entry.getValue());
                }
            }
            
        }
        
    }

    
    /**
     * Add the XPath value and the options if exists to the maps.
     * 
     * @param var Variable to add.
     */
    private void addOptions(SimpleVariable var) {

        //add the xpath from this var.
        String xpath = var.getXPath();

        //get map for this field, if it doesn't exist, create it.
        Map<String, String> options = fieldsMap.get(xpath);
        // Every variable that reaches here gets an entry for its XPath, even when no options are
        // found, so the field is still known to later merges.
        if(options == null){
            options = new HashMap<String, String>();
            fieldsMap.put(xpath, options);
        }

        // Without options of its own, the variable's options come from its option provider.

        String optionProvider = var.getOptionProvider();

        List<VariableOption> varOptions = var.getOptions();

        // Inline options take precedence. The provider is consulted only when the variable lists
        // none.
        if(varOptions == null && optionProvider != null) {
            //try and cache it and get the options.
            varOptions = providerCache.getProviderOptions(optionProvider);
        }

        if(varOptions != null) {

            //now add these options to the list of options for this field.
            for(VariableOption vopt : varOptions) {
                //if the options for this field don't contain this option, add it
                if(!options.containsKey(vopt.getValue())) {
                    options.put(vopt.getValue(), vopt.getName());
                }
            }
        }

    }

    
    /**
     * Add the xpaths to the list of xpaths and add any options to the map of options.
     * Assuming that for a given field xpath, the options are the same. So each xpath will have a map
     * of options associated to it.
     *
     * @param variable to add to the lists
     */
    private void addVariable(Variable variable){

        if(variable == null){
            return;
        }

        // Simple variables contribute only when hasOptions() is true. Complex variables are walked
        // recursively through their children. Other variable types are ignored.
        if(variable instanceof SimpleVariable){
        
            //its a simple variable, simply add its xpath and its options
            SimpleVariable simple = (SimpleVariable) variable;

            if(simple.hasOptions()) {
                addOptions(simple);
            }

        }else if(variable instanceof ComplexVariable){
            //its a complex variable lets  get its children and add all of them
            ComplexVariable complex = (ComplexVariable) variable;

            //get its children
            List<Variable> vars = complex.getChildren();

            //no data define, move on...
            if(vars == null){
                return;
            }

            //its a list lets grab all of the xpaths and options from its children
            for(Variable var : vars){
                //add this var (which will add it and its options to the mapping)
                addVariable(var);
            }
        }

    }

    /** @return the internal map of optionvalues */
    public Map<String, Map<String, String>> getFields() {
        // Returns the live map, so callers' changes affect this builder's state.
        return fieldsMap;
    }

    
    
}
