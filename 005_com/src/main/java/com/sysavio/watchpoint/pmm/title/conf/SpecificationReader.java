/*
 * Reads an XML title specification with JAXB and turns it into a UISpecification: a tree of
 * TitleConf nodes holding metadata Variables, plus a list of named autofill providers. Both
 * unmarshal methods hand the parsed root to convertToSpecification, which recurses through
 * convertToTitleConf. Each metadata entry goes to convertToVariable, which picks a typed converter
 * by the exact JAXB class. The typed converters share buildSimpleVariable and buildVariable, load
 * fixed or provider-supplied options, and may wrap their result in a ComplexVariable. One mutable
 * ancestor list is passed down through nested complex variables to build XPaths; each complex
 * variable pushes itself before its children are converted and removes itself afterwards.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderListType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

public class SpecificationReader {

	/**
	 * Per-reader helper used only to look up the cardinality of title paths in convertToTitleConf.
	 */
	private SearchSchemaHelper ecmfHelper = new SearchSchemaHelper();
	
	/**
	 * Empty, so XPath segments and cardinality lookups carry no namespace prefix.
	 */
	private static final String NAMESPACE_PREFIX = "";
	private static final String PATH_SEPARATOR = "/";
	private static final String ATTRIBUTE = "@";
	/**
	 * Every variable XPath starts at this element, giving "/Fields/...".
	 */
	private static final String ROOT_FIELD = "Fields";
	
	/**
	 * Builds a new JAXBContext on every call, over the "jaxb" subpackage of this class's package.
	 * Any JAXBException, such as a parse or schema-binding error, is rethrown wrapped in
	 * SpecificationValidationException.
	 */
	public UISpecification unmarshal(String filePath, ClassLoader classloader, ResourceBundle bundle) 
		throws SpecificationValidationException {
		
		try {
			JAXBContext jc = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName() + ".jaxb");
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec;
			jaxbSpec = (com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification) unmarshaller.unmarshal(new File(filePath));
			return convertToSpecification(jaxbSpec, classloader, bundle);
		} catch (JAXBException e) {
			throw new SpecificationValidationException(e);
		}
		
	}
	
	/**
	 * Same conversion as the file variant, but reads from a caller-supplied stream. The stream is
	 * not closed here, so the caller keeps ownership of it.
	 */
	public UISpecification unmarshal(InputStream stream, ClassLoader classloader, ResourceBundle bundle) 
		throws SpecificationValidationException {
		
		try {
			JAXBContext jc = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName() + ".jaxb");
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec;
			jaxbSpec = (com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification) unmarshaller.unmarshal(stream);
			return convertToSpecification(jaxbSpec, classloader, bundle);
		} catch (JAXBException e) {
			throw new SpecificationValidationException(e);
		}
	}
	
	/**
	 * The class loader and bundle are stored before anything else is converted, because later
	 * steps read them back from the specification. loadDynamicOptions needs the class loader and
	 * getDisplayName needs the bundle.
	 */
	private UISpecification convertToSpecification(
			com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec, ClassLoader classloader, ResourceBundle bundle) 
		throws SpecificationValidationException {
		
		UISpecification specification = new UISpecification();
		specification.setClassLoader(classloader);
		specification.setBundle(bundle);
		
		//________ Convert the root title configuration node
		TitleType title = jaxbSpec.getTitle();
		// The root title gets a null parent, so its path is just its trimmed name.
		specification.setRootTitleConf(convertToTitleConf(specification, title, null));
		
		//_________ Convert the autofill providers
		AutofillProviderListType autofillProviderListType = jaxbSpec.getAutofillProviders();
		// The provider list is optional. Each entry becomes an AutofillProvider holding its name
		// and class name, kept in document order. The class is not loaded here.
		if (autofillProviderListType != null) {
			List<AutofillProviderType> autofillProviderList = autofillProviderListType.getProvider();
			if (autofillProviderList != null) {	
				for(AutofillProviderType providerType : autofillProviderList) {
					AutofillProvider provider = new AutofillProvider(providerType.getName(), providerType.getJavaClass());
					specification.addAutofillProvider(provider);
				}
			}
		}
		
		return specification;
	}
	
	/**
	 * Builds a title's path from its parent's path, a "/" and its trimmed name. For example,
	 * parent "Asset" and child " Movie " give "Asset/Movie". The alias is copied without trimming.
	 * Metadata is converted before child titles.
	 */
	private TitleConf convertToTitleConf(UISpecification specification, TitleType t, TitleConf parentTitle)
		throws SpecificationValidationException {
		
		TitleConf tc = new TitleConf(specification);
		tc.setName(trim(t.getName()));
		tc.setAlias(t.getAlias());
		String assetPath = parentTitle == null ? 
				tc.getName() : parentTitle.getPath() + PATH_SEPARATOR + tc.getName();
		tc.setPath(assetPath);
		
		// Get the max occurs from the cardinality of the last node in the path
		List<XpathNodeCardinality> list = ecmfHelper.getXpathCardinality(assetPath, NAMESPACE_PREFIX);
		// Only the last node's cardinality sets max occurs. When the helper returns null or an
		// empty list, maxOccurs keeps the TitleConf default.
		if (list != null && !list.isEmpty()) {
			XpathNodeCardinality card = list.get(list.size()-1);
			tc.setMaxOccurs(card.getCardinality());
		}
		
		//_________ Convert the child metadata variables
		TitleType.Metadata metadata = t.getMetadata();
		if (metadata != null) {			
			List<VariableType> variables = metadata.getVariable();
			if (variables != null) {
				for(VariableType variableType : variables) {					
					// Each top-level variable starts with an empty ancestor list, so its XPath is
					// built from "/Fields" and not from the title path.
					List<VariableType> path = new ArrayList<VariableType>();
					Variable variable = convertToVariable(specification, tc, variableType, path);
					if (variable != null) {
						tc.addMetadata(variable);
					}
				}
			}
		}
		
		//_________ Convert the titles children
		if (t.getChildTitles() != null && t.getChildTitles().getTitle() != null) {
			// Child titles are converted depth-first with this title as parent, so each child's
			// path extends this one.
			for(TitleType childTitle : t.getChildTitles().getTitle()) {					
				TitleConf child = convertToTitleConf(specification, childTitle, tc);
				tc.addChild(child);
			}
		}
		
		return tc;
	}
	

	/**
	 * Dispatch compares exact classes rather than using instanceof. A subclass of any listed JAXB
	 * type therefore falls through to the exception branch.
	 */
	private Variable convertToVariable(UISpecification specification, TitleConf tc, VariableType vt, List<VariableType> path) 
		throws SpecificationValidationException {
	
		Variable v = null;
		if (BooleanVariableType.class.equals( vt.getClass() )) {
			BooleanVariableType typedVT = (BooleanVariableType)vt;
			v = convertToBooleanVariable(specification, tc, typedVT, path);
		} else if (IntegerVariableType.class.equals( vt.getClass() )) {
			IntegerVariableType typedVT = (IntegerVariableType)vt;
			v = convertToIntegerVariable(specification, tc, typedVT, path);
		} else if (FloatVariableType.class.equals( vt.getClass() )) {
			FloatVariableType typedVT = (FloatVariableType)vt;
			v = convertToFloatVariable(specification, tc, typedVT, path);
		} else if (DateVariableType.class.equals( vt.getClass() )) {
			DateVariableType typedVT = (DateVariableType)vt;
			v = convertToDateVariable(specification, tc, typedVT, path);
		} else if (TimeVariableType.class.equals( vt.getClass() )) {
			TimeVariableType typedVT = (TimeVariableType)vt;
			v = convertToTimeVariable(specification, tc, typedVT, path);
		} else if (StringVariableType.class.equals( vt.getClass() )) {
			StringVariableType typedVT = (StringVariableType)vt;
			v = convertToStringVariable(specification, tc, typedVT, path);
		} else if (ComplexVariableType.class.equals( vt.getClass() )) {
			ComplexVariableType typedVT = (ComplexVariableType)vt;
			v = convertToComplexVariable(specification, tc, typedVT, path);
		} else {
			String msg = "Failed to convert variable type of class: " + vt.getClass();
			throw new SpecificationValidationException(msg);
		}
		
		return v;
	}
	
	
	/**
	 * Every simple typed converter follows this pattern: set the common fields, load options, then
	 * possibly wrap the variable. Explicit option entries take precedence. The provider class is
	 * used only when there are no entries and its name is not blank. Option display names are
	 * resolved through the bundle.
	 */
	private Variable convertToBooleanVariable(UISpecification specification, TitleConf tc, BooleanVariableType vt, List<VariableType> path) 
		throws SpecificationValidationException {
			
		BooleanVariable v = new BooleanVariable(tc);
        buildSimpleVariable(vt, v, path);
		
		//_________ Load the variable options
		BooleanVariableType.Options options = vt.getOptions();
		if (options != null) {
			v.setAnyValueAllowed(options.isAnyValueAllowed());
			
			String optionProvider = options.getOptionProvider();
			// When even one explicit option exists, any optionProvider value is ignored.
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (BooleanVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					Boolean value = typeOption.isValue();
					v.getOptions().add(new VariableOption<Boolean>(name, value));
				}				
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, Boolean.class);				
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}

	
	/**
	 * Option values for integer variables are Long, and a provider must return Long values to pass
	 * the type check.
	 */
	private Variable convertToIntegerVariable(UISpecification specification, TitleConf tc, IntegerVariableType vt, List<VariableType> path)
		throws SpecificationValidationException {	
		
		IntegerVariable v = new IntegerVariable(tc);
		buildSimpleVariable(vt, v, path);
		
		//_________ Load the variable options
		IntegerVariableType.Options options = vt.getOptions();
		if (options != null) {
			v.setAnyValueAllowed(options.isAnyValueAllowed());

			String optionProvider = options.getOptionProvider();
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (IntegerVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					Long value = typeOption.getValue();
					v.getOptions().add(new VariableOption<Long>(name, value));
				}
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, Long.class);
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}
	
	
	/**
	 * Float variables take Float option values, from the list or from a provider.
	 */
	private Variable convertToFloatVariable(UISpecification specification, TitleConf tc, FloatVariableType vt, List<VariableType> path)
		throws SpecificationValidationException {
	
		FloatVariable v = new FloatVariable(tc);
		buildSimpleVariable(vt, v, path);
		
		//_________ Load the variable options
		FloatVariableType.Options options = vt.getOptions();
		if (options != null) {
			v.setAnyValueAllowed(options.isAnyValueAllowed());

			String optionProvider = options.getOptionProvider();
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (FloatVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					Float value = typeOption.getValue();
					v.getOptions().add(new VariableOption<Float>(name, value));
				}
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, Float.class);
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}

	
	/**
	 * Each XMLGregorianCalendar option value is turned into a java.util.Date through
	 * GregorianCalendar. A missing value gives an option with a null value. Provider values must
	 * be Date.
	 */
	private Variable convertToDateVariable(UISpecification specification, TitleConf tc, DateVariableType vt, List<VariableType> path)
		throws SpecificationValidationException {
	
		DateVariable v = new DateVariable(tc);
		buildSimpleVariable(vt, v, path);
		
		//_________ Load the variable options
		DateVariableType.Options options = vt.getOptions();
		if (options != null) {			
			v.setAnyValueAllowed(options.isAnyValueAllowed());

			String optionProvider = options.getOptionProvider();
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (DateVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					XMLGregorianCalendar calendar = typeOption.getValue();
					Date value = calendar != null ? calendar.toGregorianCalendar().getTime() : null;
					v.getOptions().add(new VariableOption<Date>(name, value));
				}
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, Date.class);
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}

	
	/**
	 * Time variables store their option values as Date as well, using the same calendar conversion
	 * as date variables.
	 */
	private Variable convertToTimeVariable(UISpecification specification, TitleConf tc, TimeVariableType vt, List<VariableType> path)
		throws SpecificationValidationException {
	
		TimeVariable v = new TimeVariable(tc);
		buildSimpleVariable(vt, v, path);
		
		//_________ Load the variable options
		TimeVariableType.Options options = vt.getOptions();
		if (options != null) {
			v.setAnyValueAllowed(options.isAnyValueAllowed());

			String optionProvider = options.getOptionProvider();
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (TimeVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					XMLGregorianCalendar calendar = typeOption.getValue();
					Date value = calendar != null ? calendar.toGregorianCalendar().getTime() : null;
					v.getOptions().add(new VariableOption<Date>(name, value));
				}
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, Date.class);
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}
	
	
	/**
	 * Same as the other simple converters, but longFormat is also copied from the JAXB type before
	 * the options are loaded.
	 */
	private Variable convertToStringVariable(UISpecification specification, TitleConf tc, StringVariableType vt, List<VariableType> path)
		throws SpecificationValidationException {
	
		StringVariable v = new StringVariable(tc);
		buildSimpleVariable(vt, v, path);
		v.setLongFormat(vt.isLongFormat());

		//_________ Load the variable options
		StringVariableType.Options options = vt.getOptions();
		if (options != null) {
			v.setAnyValueAllowed(options.isAnyValueAllowed());

			String optionProvider = options.getOptionProvider();
			int optionCount = options.getOption().size();
			if (optionCount > 0) {
				for (StringVariableType.Options.Option typeOption : options.getOption()) {
					String name = getDisplayName(typeOption.getName(), specification.getBundle());
					String value = typeOption.getValue();
					v.getOptions().add(new VariableOption<String>(name, value));
				}
			} else if (optionProvider != null && optionProvider.trim().length() > 0) {
				loadDynamicOptions(specification, v.getOptions(), optionProvider, String.class);
			}
		}
		
		return convertChildVariables(specification, tc, vt, v, path);
	}
	
	
	/**
	 * Sets the fields shared by every variable, then the simple-only flags. The XPath inside
	 * buildVariable reads the attribute flag from vt, not from v, so the order of these calls does
	 * not change it.
	 */
	private void buildSimpleVariable(SimpleVariableType vt,  SimpleVariable<?> v, List<VariableType> path) 
			throws SpecificationValidationException {
		
		buildVariable(vt, v, path);
		v.setAttribute(vt.isAttribute());
        v.setJobParameter(vt.isJobParameter());
        v.setJobRuleParameter(vt.isJobRuleParameter());
	}
	

	/**
	 * Takes a plain VariableType so that convertChildVariables can also build wrappers from simple
	 * types. vt is pushed onto the shared ancestor list while its children convert. For example,
	 * "Address" containing "City" gives the child the XPath "/Fields/Address/City". vt is removed
	 * afterwards so that later siblings do not inherit it.
	 */
	private ComplexVariable convertToComplexVariable(UISpecification specification, TitleConf tc, VariableType vt, List<VariableType> path)
		throws SpecificationValidationException {
		
		ComplexVariable v = new ComplexVariable(tc);
		buildVariable(vt, v, path);
		// Copies the collapsed-display flag, which is specific to complex variables.
		v.setShowCollapsed(vt.isShowCollapsed());
		
		//_________ Convert the children
		List<VariableType> childTypes = vt.getVariable();
		if (childTypes != null) {
			path.add(vt);
			for (VariableType childType : childTypes) {
				Variable child = convertToVariable(specification, tc, childType, path);
				v.addChild(child);
			}
			path.remove(vt);
		}		
		
		return v;
	}	
	
	
	/**
	 * The XPath comes from the current ancestor list. Because convertToComplexVariable calls this
	 * before pushing vt, a complex variable's own XPath does not repeat its own name.
	 */
	private void buildVariable(VariableType vt,  Variable v, List<VariableType> path) {
		
		v.setName(vt.getName());
		v.setDisplayName(vt.getDisplayName());
		v.setXPath(generateXPath(vt, path));
		v.setMultiValue(vt.isMultiValue());
	}
	
	
	/**
	 * Loads the provider class by name through the specification's class loader and creates it
	 * with its no-argument constructor. Any failure in these steps is wrapped in
	 * SpecificationValidationException. The instance must implement IVariableOptionProvider. Each
	 * returned option is then checked against dataType. For example, an Integer value for a Long
	 * variable makes Class.cast throw, and that error is wrapped too.
	 */
	private <DataType> void loadDynamicOptions(
			UISpecification specification, List<VariableOption<DataType>> options, String providerClassName, Class<DataType> dataType)
			throws SpecificationValidationException {
		
		//_______ Instantiate an instance of the variable option provider
		Object providerInstance = null;
		try {
			ClassLoader classloader = specification.getClassLoader();
			Class<?> providerClass = classloader.loadClass(providerClassName);
			providerInstance = providerClass.newInstance();
		} catch (Exception e) {
			String msg = "Failed to create an instance of the variable option provider: " + providerClassName;
			throw new SpecificationValidationException(msg, e);
		}
		
		// Verify that the provider instance implements the correct interface
		if (! (providerInstance instanceof IVariableOptionProvider)) {
			String msg = "The variable option provider: " + providerClassName + " does not implement required interface: "
					+ IVariableOptionProvider.class.getName();
			throw new SpecificationValidationException(msg);
		}
		
		//________ Retrieve the variable options from the provider
		try {
			IVariableOptionProvider<?> provider = (IVariableOptionProvider<?>) providerInstance;
			for (VariableOption<?> option : provider.getOptions()) {
				// The result of the cast is discarded; it serves only as a type check. A null
				// value passes the check.
				dataType.cast( option.getValue() );
				options.add((VariableOption<DataType>)option);
			}
		} catch (Exception e) {
			String msg = "Failed to get the load options from variable option provider: " +  providerClassName
					+ ", expecting option values of type: " +  dataType.getName();
			throw new SpecificationValidationException(msg, e);			
		}		
	}
		
	/**
	 * Null-safe trim, so a title with no name keeps a null name.
	 */
	private String trim(String s) {
		return s != null ? s.trim() : null;
	}
	
	/**
	 * Returns the bundle's text when the bundle has the key, for example "opt.yes" mapped to
	 * "Yes". Otherwise, including when there is no bundle, the raw name is returned.
	 */
	private String getDisplayName(String name, ResourceBundle bundle) {
	    
	    if (bundle != null && bundle.containsKey(name)) {
	        return bundle.getString(name);	        
	    } else {
	        return name;
	    }
	}
	
	private String generateXPath(VariableType vt, List<VariableType> path) {
		
		StringBuilder xpath = new StringBuilder();
		xpath.append(PATH_SEPARATOR).append(NAMESPACE_PREFIX).append(ROOT_FIELD);
		
		for(VariableType ancestor : path) {
			xpath.append(PATH_SEPARATOR).append(NAMESPACE_PREFIX).append(ancestor.getName());
		}
		
		xpath.append(PATH_SEPARATOR);
		
		boolean attribute = false;
		// Only simple types can be attributes, so complex variables never get the "@" marker.
		if (vt instanceof SimpleVariableType) {
			SimpleVariableType simpleVT = (SimpleVariableType) vt;
			attribute = simpleVT.isAttribute();
		}
		
		xpath.append(attribute ? ATTRIBUTE : "");
		xpath.append(vt.getName());
		
		return xpath.toString();
	}
	
	
	/**
	 * Wraps a simple variable in a ComplexVariable when it declares child variables or when the
	 * data-type mapping reports children at its XPath. The caller then receives the wrapper, whose
	 * first child is the original simple variable.
	 */
	private Variable convertChildVariables(UISpecification specification, TitleConf tc, SimpleVariableType vt, SimpleVariable<?> v, List<VariableType> path) 
			throws SpecificationValidationException {
		
		Variable outputVariable = v;
		
		boolean hasChildren = vt.getVariable() != null && vt.getVariable().size() > 0;
		// Relies on v's XPath, so buildSimpleVariable must already have run.
		boolean hasTTVChildren = DataTypeMappingReader.getInstance().hasChildren( v.getXPath() ); 
		
		if (hasChildren || hasTTVChildren) {
			// The wrapper copies vt's name and display name. Its children are converted with vt on
			// the ancestor list, for example "/Fields/Title/Sub".
			ComplexVariable wrapper = convertToComplexVariable(specification, tc, vt, path);
			// The wrapper's XPath is cleared, so only the wrapped simple variable and the children
			// keep real paths.
			wrapper.setXPath( "" );
			wrapper.getChildren().add(0, v);
			// The rename happens after the XPath was generated, so the wrapped variable keeps its
			// original path under the new name.
			v.setName( SimpleVariable.WRAPPED_FIELD_NAME);
			outputVariable = wrapper;
		}
		
		return outputVariable;
	}
}
