package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple cache to hold the options of option providers.
 * 
 *
 */
public class OptionProviderCache {

  private Map<String, List<VariableOption>> providerMap = new HashMap<String, List<VariableOption>>();

   /**
    * Loads (if not already loaded), and returns the options of the option provider for the provided class name.
    * <p> 
    * @param className
    * 
    * @return List of options and their values.
    * 
    */
   public List<VariableOption> getProviderOptions( String className )
   {
     List<VariableOption> list = providerMap.get( className );
     
     if ( list == null )
     {
       list = OptionUtil.getProviderOptions( className );
      
       // Null results are not cached, so a class that fails is tried again on every call. Stored
       // entries never expire.
       if ( list != null )
       {
         providerMap.put( className, list );
       }
     }

     return list;
   }
}
