/*
 * Groups flat property keys into AutofillProvider objects by the bracketed index in each key, and
 * returns them sorted by the natural order of AutofillProvider. A key such as "x[2].javaClass"
 * sets the class of the provider for index 2, and ".displayName" sets its display name. Keys
 * without a bracket are skipped, and null is returned instead of an empty list.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutofillProviderFactory {

  private AutofillProviderFactory(){};

  /**
   * Creates and returns a list with all supported auto-fill providers.
   *
   * @param props specification properties map
   * @return list of auto-fill providers or null if no providers are provided 
   */
  public static List<AutofillProvider> createAutofillProviderList( Map<String,String> props )
  {
    if ( props == null || props.isEmpty() )
    {
      return null;
    }

    Map<String, AutofillProvider> map = new HashMap<>();

    for ( String key : props.keySet() )
    {
      int startIdx = key.indexOf( '[' ); 

      if ( startIdx < 0 )
      {
        continue;
      }

      int endIdx = key.indexOf( ']' );

      if ( endIdx < 0 )
      {
        continue;
      }

      // The substring runs from '[' up to but excluding ']', so "x[2].javaClass" yields "[2"; it
      // serves only as a grouping key. A bracketed key with neither suffix still creates an empty
      // provider.
      String index = key.substring( startIdx, endIdx );

      AutofillProvider provider = map.get( index );

      if ( provider == null )
      {
        provider = new AutofillProvider();
        map.put( index, provider );
      }

      if ( key.endsWith( ".javaClass" ) )
      {
        provider.setJavaClass( props.get( key ) );
      }
      else if ( key.endsWith( ".displayName" ) )
      {
        provider.setDisplayName( props.get( key ) );
      }
    }

    if ( !map.isEmpty() )
    {
      List<AutofillProvider> list = new ArrayList<>();
      list.addAll( map.values() );   
      Collections.sort( list );
      return list;      
    }

    return null;
  }   
}
