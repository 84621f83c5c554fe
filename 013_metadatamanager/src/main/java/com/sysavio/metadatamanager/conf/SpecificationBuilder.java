/*
 * Builds one specification handler for each plugin extension of the "specification" extension
 * point and registers them by alias with SpecHandlerFactory. For each extension,
 * buildSpecifications loads a Spring context from the plugin's own class loader, takes the handler
 * bean named by the alias, and gives it translators, an optional validator, a rule manager and
 * resource streams, all read from extension parameters. The handler classes come from the plugin
 * through loadClass and the create methods, and any missing or failing piece aborts the build with
 * a RuntimeException. Handlers collect in specHandlerMap and reach the factory's static map only
 * after every extension has succeeded.
 */
package com.sysavio.metadatamanager.conf;

import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.RuleManagerBase;
import com.sysavio.metadatamanager.util.MappingFileParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpecificationBuilder {
	
	private static final Logger logger = Logger.getLogger(SpecificationBuilder.class);
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	private static final String EXTENSION_POINT_ID = "specification";
	
	private PluginManager pluginManager = null;
	
	protected MetadataManagerDAO metadataManagerDAO;
	protected RuleManagerDAO ruleManagerDAO;
	protected ISpecHandler specHandler;
	protected Map<String, ISpecHandler> specHandlerMap;
	protected Map<String, URL> identifierMappingResourceMap;
	private ApplicationContext context;	
	
	public SpecificationBuilder(PluginManager pluginManager, ApplicationContext context) {
		this.pluginManager = pluginManager;
		this.context = context;
		this.specHandlerMap = new HashMap<String, ISpecHandler>();
		this.identifierMappingResourceMap = new HashMap<String, URL>();
		// Both bean names must exist in the given context, or getBean throws and the builder
		// cannot be constructed.
		this.metadataManagerDAO = (MetadataManagerDAO)context.getBean("metadataManagerDAOImpl");
		this.ruleManagerDAO = (RuleManagerDAO)context.getBean("ruleManagerDAOImpl");
	}
	
	public void buildSpecifications() {
		logger.info("Building Specifications");
		PluginRegistry pluginRegistry = pluginManager.getRegistry();
		ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);

		Collection<Extension> extensions = point.getAvailableExtensions();
		for (Extension extension : extensions) {
			PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
			PluginClassLoader classLoader = pluginManager.getPluginClassLoader(descriptor);

			String alias = extension.getParameter("alias").valueAsString();
			// A missing or empty alias stops the whole build, because the alias is the key for
			// every map and bean lookup below.
			if(alias==null || alias.equals("")) {
				throw new RuntimeException("Alias Not Specified!");
			}
			
			String contextFile = extension.getParameter("spechandler").valueAsString();			
			
			//load applicationContext from the class path of the plugin as opposed to classpath of the web application.
			URL contextUrl = classLoader.getResource(contextFile);//this is the classpath of the plugin.
			String path = contextUrl.getPath();
			// Prefixing the resolved path with "file:" makes the context read it from the file
			// system, so the context file must resolve to a plain file rather than an entry inside
			// an archive.
			path = "file:" + path;
				
			// The application context becomes the parent, so beans in the plugin context can refer
			// to beans of the application.
			FileSystemXmlApplicationContext jpfContext = new FileSystemXmlApplicationContext(context);
			jpfContext.setConfigLocation(path);
			
			// The class loader must be set before refresh, so the bean classes in the plugin
			// context are resolved from the plugin.
			jpfContext.setClassLoader(classLoader);
			jpfContext.refresh();
			
			// The plugin context must define a bean whose name equals the alias. specHandler is a
			// field reused on each pass, so after the loop it holds the last handler built.
			specHandler = (ISpecHandler)jpfContext.getBean(alias);
			specHandler.setAlias(alias);
			
			
			Extension.Parameter param = extension.getParameter("mappingResource");
			if(param!=null) {
				String mappingResource = param.valueAsString();
				
				if(mappingResource!=null && !mappingResource.equals("")) {
					URL url = classLoader.getResource(mappingResource);
					specHandler.setMappingResourceUrl(url);
					// The same URL is kept by the handler and by alias in
					// identifierMappingResourceMap. A resource that cannot be found gives a null
					// URL here.
					identifierMappingResourceMap.put(alias, url);
				}
			}
			
			
			
			param = extension.getParameter("specSpecificTTVXpathsFileName");
			if(param!=null) {
				String specSpecificTTVXpathsFileName = param.valueAsString();
				
				if(specSpecificTTVXpathsFileName!=null && !specSpecificTTVXpathsFileName.equals("")) {
					// The opened stream is handed to the handler, and nothing in this class closes
					// it.
					InputStream specSpecificTTVXpathsFileNameStream = classLoader.getResourceAsStream(specSpecificTTVXpathsFileName);
					specHandler.setSpecSpecificTTVXpathsStream(specSpecificTTVXpathsFileNameStream);
				}
			}
			
			// A to-translator is always created, so every extension must name a "toTtvTranslator"
			// class, even when no "toTTV" stylesheet is given.
			ITranslator toTranslator = createToTranslator(extension, classLoader);
			
			param = extension.getParameter("toTTV");
			if(param!=null) {
				String toTTVXslPath = param.valueAsString();
				
				if(toTTVXslPath!=null && !toTTVXslPath.equals("")) {
					InputStream toTTVXslStream = classLoader.getResourceAsStream(toTTVXslPath);
					toTranslator.setClassLoader(classLoader);
					toTranslator.setXslStream(toTTVXslStream);						
				}
			}
			specHandler.setToTTV(toTranslator);
			
			ITranslator fromTranslator = null;
			
			param = extension.getParameter("fromTTV");
			if(param!=null) {
				// A from-translator is created only when "fromTTV" is present. Otherwise the
				// handler receives null.
				fromTranslator = createFromTranslator(extension, classLoader);
				String fromTTVXslPath = param.valueAsString();
				
				if(fromTTVXslPath!=null && !fromTTVXslPath.equals("")) {
					InputStream fromTTVXslStream = classLoader.getResourceAsStream(fromTTVXslPath);
					fromTranslator.setClassLoader(classLoader);
					fromTranslator.setXslStream(fromTTVXslStream);
				}
			}							
			specHandler.setFromTTV(fromTranslator);
			
			param = extension.getParameter("schematronValidator");
			if(param!=null) {
				String validatorFilePath = param.valueAsString();
				
				if(validatorFilePath!=null && !validatorFilePath.equals("")) {
					InputStream validatorStream = classLoader.getResourceAsStream(validatorFilePath);
					IValidator validator = createValidator(extension, classLoader, alias, validatorStream);
					Map validatorMap = new HashMap();
					// The key and the validator's name are both the alias plus "Validator". For
					// example, alias "abc" gives "abcValidator".
					validatorMap.put(alias+"Validator", validator);
					
					specHandler.setRuleValidators(validatorMap);					
				}
			}
			
			// A "ruleManager" class is always required. The rule manager is tied to this alias and
			// to the shared RuleManagerDAO.
			RuleManagerBase ruleManager = createRuleManager(extension, classLoader);
			ruleManager.setSpec(alias);
			ruleManager.setRuleManagerDAO(this.ruleManagerDAO);
						
			
			param = extension.getParameter("defaultRuleSet");
			if(param!=null) {
				String defaultRuleSetFilePath = param.valueAsString();
				
				if(defaultRuleSetFilePath!=null && !defaultRuleSetFilePath.equals("")) {
					InputStream ruleSetStream = classLoader.getResourceAsStream(defaultRuleSetFilePath);
					// Parses the default rule set resource into a map of names to Boolean values.
					Map<String, Boolean> defaultRuleSetMap = MappingFileParser.readFieldMappingWithBooleanValue(ruleSetStream);
					ruleManager.setDefaultRuleSet(defaultRuleSetMap);
				}
				
			}
			specHandler.setRuleManager(ruleManager);
			// A later extension with the same alias replaces the earlier handler, and putAll below
			// likewise replaces any handler the factory already held under that alias.
			specHandlerMap.put(alias, specHandler);
		}
		
		// make sure the factory bean is initialized before its handler map is filled
		context.getBean("specHandlerFactory");
		// A RuntimeException on any extension leaves the factory untouched, because handlers are
		// copied only here, after the loop.
		SpecHandlerFactory.getHandlers().putAll(specHandlerMap);
		
		logger.info("Finished building Specifications");
	}	
	
	private ITranslator createToTranslator(Extension extension, PluginClassLoader classLoader) throws RuntimeException{
		Class<ITranslator> toTranslatorClass = (Class<ITranslator>)loadClass(extension, classLoader, "toTtvTranslator");
		
		try {
			// Needs an accessible no-argument constructor. Any failure is rethrown with the class
			// name.
			return toTranslatorClass.newInstance();
		}catch(Exception e) {
			throw new RuntimeException("Failed to create instance of "+toTranslatorClass.getName(), e);
		}		
	}
	
	private ITranslator createFromTranslator(Extension extension, PluginClassLoader classLoader) throws RuntimeException{
		Class<ITranslator> fromTranslatorClass = (Class<ITranslator>)loadClass(extension, classLoader, "fromTtvTranslator");
		
		try {
			return fromTranslatorClass.newInstance();
		}catch(Exception e) {
			throw new RuntimeException("Failed to create instance of "+fromTranslatorClass.getName(), e);
		}
	}
	
	private RuleManagerBase createRuleManager(Extension extension, PluginClassLoader classLoader) throws RuntimeException{
		Class<RuleManagerBase> ruleManagerClass = (Class<RuleManagerBase>)loadClass(extension, classLoader, "ruleManager");
		
		try {
			return ruleManagerClass.newInstance();
		}catch(Exception e) {
			throw new RuntimeException("Failed to create instance of "+ruleManagerClass.getName(), e);
		}
	}
	
	private IValidator createValidator(Extension extension, PluginClassLoader classLoader, String alias, InputStream validatorStream) throws RuntimeException{
		Class<IValidator> validatorClass = (Class<IValidator>)loadClass(extension, classLoader, "validator");
		
		try {								
			// The validator class must have a public constructor taking (String, InputStream,
			// ClassLoader). It receives the validator name, the rule stream and the plugin class
			// loader.
			return validatorClass.getConstructor(new Class[] {String.class, InputStream.class, ClassLoader.class}).
			newInstance(new Object[] {alias+"Validator", validatorStream, classLoader});
		}catch(Exception e) {
			throw new RuntimeException("Failed to create instance of "+validatorClass.getName(), e);
		}
	}
		
	private Class<?> loadClass(Extension extension, PluginClassLoader classLoader, String paramName) throws RuntimeException{
		Extension.Parameter className = extension.getParameter(paramName);
		String classNameStr = className!=null ? className.valueAsString() : null;
		
		// A missing parameter and a value of only spaces both count as not configured. For
		// example, "  " trims to length 0.
		if(classNameStr!=null && classNameStr.trim().length()!=0) {
			try {
				// Loads through the plugin's class loader, so the class is found on the plugin's
				// classpath.
				return classLoader.loadClass(classNameStr);
			}catch(ClassNotFoundException e) {
				throw new RuntimeException("Failed to load class "+classNameStr, e);
			}
		}else {
			throw new RuntimeException("CLass not configured -  "+paramName+
					"Make sure to set the class in the plugin ");
		}
	}
}
