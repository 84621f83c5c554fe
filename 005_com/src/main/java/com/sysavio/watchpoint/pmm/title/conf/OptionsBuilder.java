/*
 * Collects option maps per field, keyed by variable XPath, each mapping an option value to its
 * display name. A specification is walked through every title conf's metadata, recursing from
 * complex variables down to simple ones that have options. Those use inline options, or else the
 * named option provider through a shared cache. Map input only fills gaps in fields already
 * present, so specifications must be added first. In both cases, the first name recorded for a
 * value wins.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for build options
 * 
 *
 */
public class OptionsBuilder {

  /**
   * Inner maps are LinkedHashMaps, so options keep the order in which they were first added.
   */
  private final Map<String, Map<String, String>> fieldsMap = new HashMap<String, Map<String, String>>();
  
  private final OptionProviderCache providerCache = new OptionProviderCache();

  /**
   * Adds content class to the local cache
   * 
   * @param spec content class
   * 
   */
  public void addOptions( UISpecification spec )
  { 
    if ( spec == null )
    {
      return;
    }
    
    List<TitleConf> assets = spec.getAllTitleConf();

    if ( assets != null )
    {
      for ( TitleConf asset : assets )
      {
        List<Variable> vars = asset.getMetadata();

        if ( vars != null )
        {
          for ( Variable var : vars )
          {
            addVariable( var );
          }
        }
      }
    }
  }

  /**
   * Merges the given options into the options of fields already in the local cache
   * 
   * @param srcMap options per field
   * 
   */
  public void addOptions( Map<String, Map<String, String>> srcMap )
  {
    if ( srcMap == null || srcMap.isEmpty() )
    {
      return;
    }

    for ( Map.Entry<String, Map<String, String>> entry : srcMap.entrySet() )
    {
      // Fields not yet present are dropped rather than created.
      Map<String, String> optionsMap = fieldsMap.get( entry.getKey() );

      if ( optionsMap != null && entry.getValue() != null )
      {
        for ( Map.Entry<String, String> stringEntry : entry.getValue().entrySet() ) 
        {
          if ( !optionsMap.containsKey( stringEntry.getKey() ) )
          {
            optionsMap.put( stringEntry.getKey(), stringEntry.getValue() );
          }
        }
      }
    }
  }

  private void addOptions( SimpleVariable var )
  {
    String xpath = var.getXPath();
    
    // The field entry is created even when no options turn up, leaving that XPath with an empty
    // map.
    Map<String, String> options = fieldsMap.computeIfAbsent(xpath, k -> new LinkedHashMap<String, String>());

    String optionProvider = var.getOptionProvider();

    List<VariableOption> varOptions = var.getOptions();
    
    // Inline options take precedence; the provider class is consulted only when none are declared.
    if ( varOptions == null && optionProvider != null )
    {
      varOptions = providerCache.getProviderOptions( optionProvider );
    }      

    if ( varOptions != null )
    {
      for ( VariableOption vopt : varOptions )
      {
        if ( !options.containsKey( vopt.getValue() ) )
        {
          options.put( vopt.getValue(), vopt.getName() );
        }
      }
    }
  }
  
  private void addVariable( Variable variable )
  {
    if ( variable == null )
    {
      return;
    }

    if ( variable instanceof SimpleVariable )
    {
      SimpleVariable simple = (SimpleVariable) variable;

      if ( simple.hasOptions() )
      {
        addOptions( simple );
      }
    }
    else if ( variable instanceof ComplexVariable )
    {
      ComplexVariable complex = (ComplexVariable) variable;
      List<Variable> vars = complex.getChildren();

      if ( vars != null )
      {
        for ( Variable var : vars )
        {
          addVariable( var );
        }
      }
    }
  }

  /**
   * Returns the internal map itself, so callers see any later additions.
   */
  public Map<String, Map<String, String>> getFields()
  {
    return fieldsMap;
  }
}
