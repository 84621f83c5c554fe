package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderListType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Turns a JAXB specification into the UI model: titles with paths, fields with XPaths, options and
 * autofill providers.
 */
public class SpecificationReader {
	
	/**
	 * Empty prefix, so the XPath segments carry no namespace.
	 */
	private static final String NAMESPACE_PREFIX = "";
	private static final String PATH_SEPARATOR = "/";
	private static final String ATTRIBUTE = "@";
	private static final String ROOT_FIELD = "Fields";
	
	public SpecificationReader() {}
	
	/**
	 * Unmarshals the specification file into the object representation.
	 * 
	 * @param specificationFileName
	 *        The path of the specification file.
	 * @param classLoader
     *        A class loader stored with the resulting specification.
	 * @param bundle
     *        A message resource bundle to load localized option names from; may be null.
	 * @return the object representation of the file specified by the <code>specificationFileName</code> parameter.
	 * @throws SpecificationValidationException
	 */
        public UISpecification unmarshal(String specificationFileName, ClassLoader classLoader, ResourceBundle bundle) throws SpecificationValidationException {
        JAXBContext context;
        try {
            // JAXB failures from reading the file are rethrown as
            // SpecificationValidationException.
            context = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName() + ".jaxb");
            Unmarshaller um =  context.createUnmarshaller();
            Specification spec = (Specification) um.unmarshal(new File(specificationFileName));
            return convertToSpecification(spec, classLoader, bundle);
        } catch (JAXBException e) {
            throw new SpecificationValidationException(e);
        }
    }

    public UISpecification unmarshal(InputStream specificationInputStream, ClassLoader classLoader, ResourceBundle bundle) throws SpecificationValidationException {
        JAXBContext context;
        try {
            context = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName() + ".jaxb");
            Unmarshaller um =  context.createUnmarshaller();
            Specification spec = (Specification) um.unmarshal(specificationInputStream);
            return convertToSpecification(spec, classLoader, bundle);
        } catch (JAXBException e) {
            throw new SpecificationValidationException(e);
        }
    }

    /**
	 * Converts the JAXB artifact representing the spec file into the object representation.
	 *   
	 * @param spec : A Specification object loaded by the JAXB.
	 * @param classLoader : A class loader stored with the resulting specification.
	 * @param bundle : A message resource bundle to load localised option names from; may be null.
	 * @return the object representation of the artifact specified by the <code>spec</code> parameter.
	 * @throws SpecificationValidationException
	 */
	private UISpecification convertToSpecification(Specification spec, ClassLoader classLoader, ResourceBundle bundle) throws SpecificationValidationException {
		// Class loader and bundle are set before titles are converted, because option conversion
		// reads the bundle from this object.
		UISpecification uiSpec = new UISpecification();
		uiSpec.setClassLoader(classLoader);
		uiSpec.setBundle(bundle);
		// Load the title hierarchy
		uiSpec.setRootTitleConf(convertToTitleConf(uiSpec, spec.getTitle(), null));
		
		// Load autofill providers (if any)
		AutofillProviderListType _apList = spec.getAutofillProviders();	
        // The providers element and its list may be absent; a missing list adds no providers.
        if (_apList != null) {
        	List<AutofillProviderType> apList = _apList.getProvider();
        	if (apList != null) {
        		for (AutofillProviderType apType : apList) {
        			uiSpec.addAutofillProvider(new AutofillProvider(apType.getName(), apType.getJavaClass()));
        		}
        	}
        }
		
        return uiSpec;
	}
	
	/**
	 * Converts a JAXB representation of a title in the specification file into the object representation.
	 * This method is called recursively.
	 * 
	 * @param titleType : A jaxb object of type TitleType defining the properties of a title as defined by the specification file. 
	 * @param parentTitleConf : A TitleConf object representing the parent title of the title being converted. 
	 * @return a TitleConf object representing a converted title.
	 * @throws SpecificationValidationException
	 */
	private TitleConf convertToTitleConf(UISpecification uiSpec, TitleType titleType, TitleConf parentTitleConf) throws SpecificationValidationException {
		// A title path is its trimmed name joined to the parent path with "/", for example
		// "Package/Movie" for a child "Movie" under "Package".
		TitleConf titleConf = new TitleConf(uiSpec);
		titleConf.setName(trim(titleType.getName()));
		titleConf.setAlias(titleType.getAlias());
		titleConf.setPath((parentTitleConf == null) ? titleConf.getName() : parentTitleConf.getPath() + PATH_SEPARATOR + titleConf.getName()); 
		// Every title is created with a maximum of one occurrence, whatever the file says.
		titleConf.setMaxOccurs(1);
		
		// Load the fields (variables) for the title
		TitleType.Metadata _metadata = titleType.getMetadata();
		if (_metadata != null) {
			List<VariableType> variables = _metadata.getVariable();
			if (variables != null) {
				for (VariableType variableType : variables) {
					// Each top-level field starts with a fresh empty ancestor list, so its XPath
					// is "/Fields/" plus its name.
					Variable variable = convertToVariable(uiSpec, titleConf, variableType, new ArrayList<VariableType>());
					if (variable != null) titleConf.addMetadata(variable);
				}
			}
		}
		
		// Load the child titles (recursively, if any)
		if (titleType.getChildTitles() != null && titleType.getChildTitles().getTitle() != null) {
			List<TitleType> children = titleType.getChildTitles().getTitle();	 
			for (TitleType childTitleType : children) {
				titleConf.addChild(convertToTitleConf(uiSpec, childTitleType, titleConf));				
			}
		}
		return titleConf;
	}
	
	/**
	 * Converts a JAXB representation of a field (variable) for a specified title into the object representation.
	 *  
	 * @param titleConf : the title object representation the field belongs to.
	 * @param variableType : the JAXB object of type VariableType of the field being converted. 
	 * @param ancestorVariableNotWrapped : the ancestor complex variables of the field, used to build its XPath. 
	 * @return a Variable object representing a converted field (variable) of a title.
	 * @throws SpecificationValidationException
	 */
	private Variable convertToVariable(UISpecification uiSpec, TitleConf titleConf, VariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		// Dispatch compares exact classes, so a subclass of any listed JAXB type is rejected with
		// an exception rather than matched.
		Variable variable = null;
		
		// Detect the variable type from java class
		if (BooleanVariableType.class.equals(variableType.getClass())) {
			variable = convertToBooleanVariable(uiSpec, titleConf, (BooleanVariableType)variableType, ancestorVariableNotWrapped);
		} else if (IntegerVariableType.class.equals(variableType.getClass())) {
			variable = convertToIntegerVariable(uiSpec, titleConf, (IntegerVariableType)variableType, ancestorVariableNotWrapped);
		} else if (FloatVariableType.class.equals(variableType.getClass())) {
			variable = convertToFloatVariable(uiSpec, titleConf, (FloatVariableType)variableType, ancestorVariableNotWrapped);
		} else if (DateVariableType.class.equals(variableType.getClass())) {
			variable = convertToDateVariable(uiSpec, titleConf, (DateVariableType)variableType, ancestorVariableNotWrapped);
		} else if (TimeVariableType.class.equals(variableType.getClass())) {
			variable = convertToTimeVariable(uiSpec, titleConf, (TimeVariableType)variableType, ancestorVariableNotWrapped);
		} else if (StringVariableType.class.equals(variableType.getClass())) {
			variable = convertToStringVariable(uiSpec, titleConf, (StringVariableType)variableType, ancestorVariableNotWrapped);
		} else if (ComplexVariableType.class.equals(variableType.getClass())) {
			variable = convertToComplexVariable(uiSpec, titleConf, (ComplexVariableType)variableType, ancestorVariableNotWrapped);
		} else {
			throw new SpecificationValidationException("Failed to convert variable type of class: " + variableType.getClass());
		}
		return variable;
	}
	
	private void convertOptions(UISpecification uiSpec, SimpleVariableType variableType, SimpleVariable variable) {
		OptionsType optionsType = variableType.getOptions();
		
		// Without an options element the field keeps its defaults: any value allowed, no provider,
		// no options.
		if (optionsType != null) {
			variable.setAnyValueAllowed(optionsType.isAnyValueAllowed());
			variable.setOptionProvider(optionsType.getOptionProvider());
			if (optionsType.getOption().size() > 0) {
				for (OptionsType.Option option : optionsType.getOption()) {
					// An option name is used as a bundle key; when there is no bundle or no such
					// key the name itself is shown.
					String name = getDisplayName(option.getName(), uiSpec.getBundle());
					variable.addOption(new VariableOption(name, option.getValue()));
				}
			}
		}
	}
	
	private Variable convertToBooleanVariable(UISpecification uiSpec, TitleConf titleConf, BooleanVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		BooleanVariable variable = new BooleanVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	private Variable convertToIntegerVariable(UISpecification uiSpec, TitleConf titleConf, IntegerVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		IntegerVariable variable = new IntegerVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	private Variable convertToFloatVariable(UISpecification uiSpec, TitleConf titleConf, FloatVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		FloatVariable variable = new FloatVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	private Variable convertToDateVariable(UISpecification uiSpec, TitleConf titleConf, DateVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		DateVariable variable = new DateVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	private Variable convertToTimeVariable(UISpecification uiSpec, TitleConf titleConf, TimeVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		TimeVariable variable = new TimeVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	private Variable convertToStringVariable(UISpecification uiSpec, TitleConf titleConf, StringVariableType variableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		StringVariable variable = new StringVariable(titleConf);
		buildSimpleVariable(variableType, variable, ancestorVariableNotWrapped);
		// Long format is set only for string fields, before options and children are handled.
		variable.setLongFormat(variableType.isLongFormat());
		convertOptions(uiSpec, variableType, variable);
		return convertChildVariables(uiSpec, titleConf, variableType, variable, ancestorVariableNotWrapped);
	}
	
	/**
	 * Sets the shared field properties plus the attribute and job flags; the attribute flag is
	 * also read by generateXPath through the JAXB type.
	 */
	private void buildSimpleVariable(SimpleVariableType mwVariableType, SimpleVariable<?> simpleVariable, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		buildVariable(mwVariableType, simpleVariable, ancestorVariableNotWrapped);
		simpleVariable.setAttribute(mwVariableType.isAttribute());
		simpleVariable.setJobParameter(mwVariableType.isJobParameter());
		simpleVariable.setJobRuleParameter(mwVariableType.isJobRuleParameter());
		simpleVariable.setMsoOverridable(mwVariableType.isMsoOverridable());

	} 
	
	private ComplexVariable convertToComplexVariable(UISpecification uiSpec, TitleConf titleConf, VariableType mwVariableType, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		ComplexVariable complexVariable = new ComplexVariable(titleConf);
		buildVariable(mwVariableType, complexVariable, ancestorVariableNotWrapped);	
		complexVariable.setShowCollapsed(mwVariableType.isShowCollapsed());
		
		// Load nested variables
		List<VariableType> _list = mwVariableType.getVariable();
		if (_list != null) {
			// The parent is pushed onto the ancestor list only while its children are converted,
			// so each child's XPath includes it and siblings of the parent do not.
			ancestorVariableNotWrapped.add(mwVariableType);
			for (VariableType vType : _list) complexVariable.addChild(convertToVariable(uiSpec, titleConf, vType, ancestorVariableNotWrapped));
			ancestorVariableNotWrapped.remove(mwVariableType);
		}
		
		return complexVariable;
	}
	
	private void buildVariable(VariableType mwVariableType, Variable variable, List<VariableType> ancestorVariableNotWrapped) {
		variable.setName(mwVariableType.getName());
		variable.setDisplayName(mwVariableType.getDisplayName());
		// The XPath is taken from the ancestors current at this call, so it must run before the
		// field itself is added to that list.
		variable.setXPath(generateXPath(mwVariableType, ancestorVariableNotWrapped));
		variable.setMultiValue(mwVariableType.isMultiValue());
	}
	
	/**
	 * Create a provider and load the options from it.
	 * 
	 * @param uiSpec
	 * 		 The specification object
	 * @param options
	 *        A list that will be filled with options defined in the OptionProvider class.
	 * @param optionProviderClassName
	 *        A fully-qualified name of the option provider class.
	 * @param optionValueClass
     *        A class of the option value for validation purposes.
	 * @throws SpecificationValidationException 
	 */
	private void loadDynamicOptions(UISpecification uiSpec, List<VariableOption> options, String optionProviderClassName, Class optionValueClass) throws SpecificationValidationException {
		Object optionProvider = null;
		try {
			// The provider class is loaded through the specification's class loader and created
			// with its no-argument constructor; any failure becomes a validation error.
			optionProvider = uiSpec.getClassLoader().loadClass(optionProviderClassName).newInstance();
		} catch (Exception e) {
			throw new SpecificationValidationException("Failed to create an instance of the variable option provider: " + optionProviderClassName, e);
		}
		if (optionProvider instanceof IVariableOptionProvider) {
			try {
				List<VariableOption> list = ((IVariableOptionProvider)optionProvider).getOptions();
				for (VariableOption option : list) {
					// Casting each value to the field's value class fails fast with a validation
					// error when the provider returns values of the wrong type.
					optionValueClass.cast(option.getValue()); // Test that the value corresponds to the SimpleVariable data type. 
					options.add(option);
				}
			} catch (Exception e) {
				throw new SpecificationValidationException("Failed to get the load options from variable option provider: " + optionProviderClassName + ", expecting option values of type: " + optionValueClass.getName(), e);
			}
		} else {
			throw new SpecificationValidationException("The variable option provider: " + optionProviderClassName + " does not implement required interface: " + IVariableOptionProvider.class.getName());		
		}
	}

	private String trim(String s) {
		return (s != null) ? s.trim() : null;
	}
	
	private String getDisplayName(String key, ResourceBundle bundle) {
		String name = null;
		if (bundle != null) {
			// containsKey is checked first because getString throws for a missing key.
			if (bundle.containsKey(key)) name = bundle.getString(key);
		}
		name = (name != null)? name : key;
		return name;
	}
	
	/**
	 * Builds the XPath of a field from its ancestor variables, which can be used to construct the XML data file
	 * describing the title. 
	 * 
	 * @param currentVar : the field whose XPath is generated.
	 * @param ancestorVariableNotWrapped : the ancestor complex variables of the field.
	 * @return a String representing the field in a metadata XPath format.
	 */
	private String generateXPath(VariableType currentVar, List<VariableType> ancestorVariableNotWrapped) {
		// Construct an XPath to the element representing the field in the title XML data file
		StringBuilder xpath = new StringBuilder();
		xpath.append(PATH_SEPARATOR).append(NAMESPACE_PREFIX).append(ROOT_FIELD);
		for (VariableType variableType : ancestorVariableNotWrapped) xpath.append(PATH_SEPARATOR).append(NAMESPACE_PREFIX).append(variableType.getName());
		// Example: an attribute field "lang" under complex field "Audio" gives
		// "/Fields/Audio/@lang".
		xpath.append(PATH_SEPARATOR).append((currentVar instanceof SimpleVariableType && ((SimpleVariableType)currentVar).isAttribute()) ? ATTRIBUTE : "").append(currentVar.getName());
		return xpath.toString();
	}
	
	/**
	 * Wraps a simple variable that has child variables into an artificial complex variable,
	 * with the simple variable as its first child.
	 * 
	 * @return the wrapper, or the simple variable itself if it has no child variables.
	 * @throws SpecificationValidationException
	 */
	private Variable convertChildVariables(UISpecification uiSpec, TitleConf titleConf, SimpleVariableType type, SimpleVariable<?> var, List<VariableType> ancestorVariableNotWrapped) throws SpecificationValidationException {
		// A simple field with nested variables is returned wrapped: a complex field holding the
		// simple field first and then its converted children.
		boolean isWrapped = ((type.getVariable() != null && type.getVariable().size() > 0) ? true : false);
		Variable finalVar = var;
		if (isWrapped) {
			System.out.println("********************");
			ComplexVariable wrapper = convertToComplexVariable(uiSpec, titleConf, type, ancestorVariableNotWrapped);
			// Replaces the XPath set by convertToComplexVariable so the wrapper is marked
			// artificial; the simple field keeps its own XPath.
			wrapper.setXPath(ComplexVariable.WRAPPER_FIELD_XPATH);
			wrapper.getChildren().add(0, var);
			// The wrapped field's name is cleared to null after its XPath was built, so the XPath
			// still contains the original name.
			var.setName(SimpleVariable.WRAPPED_FIELD_NAME);
			finalVar = wrapper;
		}
		return finalVar;
	}
}
