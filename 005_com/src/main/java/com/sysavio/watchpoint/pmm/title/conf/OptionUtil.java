package com.sysavio.watchpoint.pmm.title.conf;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class for build options
 * 
 *
 */
public class OptionUtil {

  private static Logger logger = new TitleWoContextLogger ( Logger.getLogger( OptionUtil.class ) );

  private OptionUtil()
  {
  }
  
  /**
   * Creates an instance of the option provider for the provided class name and returns its options.
   * <p> 
   * @param className
   * 
   * @return List of options and their values.
   * 
   */
  public static List<VariableOption> getProviderOptions( String className )
  {
    try 
    {
      // Uses this package's class loader, so the provider class must be visible to it.
      ClassLoader classloader = OptionsBuilder.class.getClassLoader();
      
      Class<?> providerClass = classloader.loadClass( className );
      
      // Needs a public no-argument constructor.
      Object obj = providerClass.newInstance();
      
      // A class that is not an IVariableOptionProvider gives null, the same as a failure to load
      // or create it. Only failures are logged.
      if ( !( obj instanceof IVariableOptionProvider ) )
      {
        return null;
      }
      
      IVariableOptionProvider provider = (IVariableOptionProvider) obj;
  
      return provider.getOptions();
    }
    catch ( Exception ex )
    {
      logger.error( "Unable to get options", ex );
      return null;
    }
  }
  
}
