/*
 * Reads an XML specification of titles and their metadata variables through JAXB and turns it into
 * a UISpecification tree of TitleConf and Variable objects. Both unmarshal entry points parse the
 * document and pass the root title to a recursive conversion that builds each title, derives its
 * path from its parent's path and takes its maximum occurrence from the search schema cardinality.
 * Each metadata variable is sent by its exact class to a typed converter. Complex variables
 * recurse into their children, and each top-level variable gets its own mutable ancestor list,
 * which drives the generated XPath. A simple variable that has child variables, or whose XPath has
 * children in the data type mapping, is wrapped in a complex container.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeCodeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class SpecificationReader {
	/**
	 * Asked once per converted title for the cardinality of that title's path.
	 */
	private SearchSchemaHelper ecmfHelper = new SearchSchemaHelper();
	
	/**
	 * Put before the root and ancestor element names in generated XPaths, and passed to the
	 * cardinality lookup.
	 */
	private final static String NAMESPACE_PREFIX = "";
	private final static String PATH_SEPARATOR = "/"; 
	/**
	 * Marks the last XPath step of a simple variable flagged as an attribute.
	 */
	private final static String ATTRIBUTE = "@";
	
	/**
	 * The first step of every variable XPath, before any ancestor complex variables.
	 */
	private final static String ROOT_FIELD = "Fields";

	/**
	 * Creates a new JAXBContext on each call from the sibling jaxb package. The root element must
	 * unmarshal to the jaxb Specification, because the cast is not guarded. Only JAXBException is
	 * wrapped into SpecificationValidationException.
	 */
	public UISpecification unmarshal( String filePath, ClassLoader classloader, String bundleBaseName ) throws SpecificationValidationException {
		try {
			JAXBContext jc = JAXBContext.newInstance( SpecificationReader.class.getPackage().getName() + ".jaxb" );
			Unmarshaller unmarshaller = jc.createUnmarshaller(); 
			com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec = ( com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification ) unmarshaller.unmarshal( new File( filePath ) );
			return convertToSpecification( jaxbSpec, classloader, bundleBaseName );
		} catch ( JAXBException e ) {
			throw new SpecificationValidationException( e );
		}	
	}

	/**
	 * Same as the file variant, but the document is parsed from the given stream.
	 */
	public UISpecification unmarshal( InputStream stream, ClassLoader classloader, String bundleBaseName ) throws SpecificationValidationException {
		try {
			JAXBContext jc = JAXBContext.newInstance( SpecificationReader.class.getPackage().getName() + ".jaxb" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec = ( com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification ) unmarshaller.unmarshal( stream );
			return convertToSpecification( jaxbSpec, classloader, bundleBaseName );
		} catch ( JAXBException e ) {
			throw new SpecificationValidationException( e );
		}
	}
	
	/**
	 * The class loader and bundle base name are set before any title is converted, because
	 * convertOptions resolves option names through specification.getBundleString during the walk.
	 */
	private UISpecification convertToSpecification( com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec, ClassLoader classloader, String bundleBaseName ) throws SpecificationValidationException {
		UISpecification s = new UISpecification();
		s.setClassLoader( classloader );
		s.setBundleBaseName( bundleBaseName );
		TitleType title = jaxbSpec.getTitle();
		s.setRootTitleConf( convertToTitleConf( s, title, null ) );
		return s;
	}

	/**
	 * Recursive. The root path is its trimmed name, and a child's path is the parent path plus a
	 * separator plus the child's name. For example, root "Package" with child "Movie" gives
	 * "Package/Movie". The alias is stored untrimmed.
	 */
	private TitleConf convertToTitleConf( UISpecification specification, TitleType t, TitleConf parentTitle ) throws SpecificationValidationException {
		TitleConf tc = new TitleConf( specification );
		
		tc.setName( trim( t.getName() ) );
		tc.setAlias( t.getAlias() );		
		String assetPath = ( parentTitle == null ) ? tc.getName() : parentTitle.getPath() + PATH_SEPARATOR + tc.getName();
		tc.setPath( assetPath );

		// Default of 1, kept when the cardinality lookup returns null or an empty list.
		tc.setMaxOccurs( 1 );
		
		List<XpathNodeCardinality> list = ecmfHelper.getXpathCardinality( assetPath, NAMESPACE_PREFIX );
		if( list != null && !list.isEmpty() ) {
			// Only the last entry of the lookup is used, and a cardinality of 0 becomes 1. So 0
			// gives 1 and 5 gives 5.
			XpathNodeCardinality card = list.get( list.size() - 1 );
			int cardinality = 	card.getCardinality();
			tc.setMaxOccurs( ( cardinality == 0 ) ? 1 : cardinality );
		}
		
		List<Variable> metadata = new ArrayList<Variable>();
		TitleType.Metadata m = t.getMetadata();
		if ( m != null ) {
			List<VariableType> variables = m.getVariable();
			if ( variables != null ) {
				for ( VariableType vt : variables ) {
					// Each top-level variable starts with an empty ancestor list, so its XPath
					// begins directly under the root field.
					List<VariableType> path = new ArrayList<VariableType>();
					Variable variable = convertToVariable( specification, tc, vt, path );
					if ( variable != null ) metadata.add( variable );
				}
			}
		}
		// Metadata is stored before the children are converted. Children read only this title's
		// path.
		tc.setMetadata( metadata );
		// Child titles are converted depth first, in document order, with this title as parent for
		// path building.
		if ( t.getChildTitles() != null && t.getChildTitles().getTitle() != null ) {
			for ( TitleType childTitle : t.getChildTitles().getTitle() ) {
				TitleConf child = convertToTitleConf( specification, childTitle, tc );
				tc.addChild( child );
			}
		}
		return tc;
	}
	
	/**
	 * Matches on the exact runtime class with equals, so a subclass of any listed type falls
	 * through to the exception. Every typed converter runs in the same order: common fields, then
	 * options, then possible wrapping.
	 */
	private Variable convertToVariable( UISpecification specification, TitleConf tc, VariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		Variable v = null;
		if ( BooleanVariableType.class.equals( vt.getClass() ) ) {
			BooleanVariableType typedVT = ( BooleanVariableType ) vt;
			v = convertToBooleanVariable( specification, tc, typedVT, path );
		} else if ( IntegerVariableType.class.equals( vt.getClass() ) ) {
			IntegerVariableType typedVT = ( IntegerVariableType ) vt;
			v = convertToIntegerVariable( specification, tc, typedVT, path );
		} else if ( FloatVariableType.class.equals( vt.getClass() ) ) {
			FloatVariableType typedVT = ( FloatVariableType ) vt;
			v = convertToFloatVariable( specification, tc, typedVT, path );
		} else if ( DateVariableType.class.equals( vt.getClass() ) ) {
			DateVariableType typedVT = ( DateVariableType ) vt;
			v = convertToDateVariable( specification, tc, typedVT, path );			
		} else if ( TimeVariableType.class.equals( vt.getClass() ) ) {
			TimeVariableType typedVT = ( TimeVariableType ) vt;
			v = convertToTimeVariable( specification, tc, typedVT, path );			
		}  else if ( StringVariableType.class.equals( vt.getClass() ) ) {
			StringVariableType typedVT = ( StringVariableType ) vt;
			v = convertToStringVariable( specification, tc, typedVT, path );			
		} else if ( TimeCodeVariableType.class.equals( vt.getClass() ) ) {
			TimeCodeVariableType typedVT = ( TimeCodeVariableType ) vt;
			v = convertToTimeCodeVariable( specification, tc, typedVT, path );
		} else if ( ComplexVariableType.class.equals( vt.getClass() ) ) {
			ComplexVariableType typedVT = ( ComplexVariableType ) vt;
			v = convertToComplexVariable( specification, tc, typedVT, path );
		} else {
			String msg = "Failed to convert variable type of class: " + vt.getClass();
			throw new SpecificationValidationException( msg );
		}		
		return v;
	}
	
	/**
	 * Copies the options flags and provider. Each option's display name is resolved through the
	 * specification's resource bundle, while its value is kept as is, and options are added in
	 * document order.
	 */
	private void convertOptions( UISpecification specification, SimpleVariableType vt, SimpleVariable v ) {
		OptionsType options = vt.getOptions();
		if ( options != null ) {
			v.setAnyValueAllowed( options.isAnyValueAllowed() );
			v.setOptionProvider( options.getOptionProvider() );
			int optionCount = options.getOption().size();
			if ( optionCount > 0 ) {
				for ( OptionsType.Option option : options.getOption() ) {
					String name = specification.getBundleString( option.getName() );
					v.addOption( new VariableOption( name, option.getValue() ) );
				}
			} 
		}
	}
	
	private Variable convertToBooleanVariable( UISpecification specification, TitleConf tc, BooleanVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		BooleanVariable v = new BooleanVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
		
	}
	
	private Variable convertToIntegerVariable( UISpecification specification, TitleConf tc, IntegerVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		IntegerVariable v = new IntegerVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}
	
	private Variable convertToFloatVariable( UISpecification specification, TitleConf tc, FloatVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		FloatVariable v = new FloatVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}	
	
	private Variable convertToDateVariable( UISpecification specification, TitleConf tc, DateVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		DateVariable v = new DateVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}	
	
	private Variable convertToTimeVariable( UISpecification specification, TitleConf tc, TimeVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		TimeVariable v = new TimeVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}	
	
	private Variable convertToStringVariable( UISpecification specification, TitleConf tc, StringVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		StringVariable v = new StringVariable();
		buildSimpleVariable( specification, vt, v, path );
		// Long format is the only field specific to strings. It is set before wrapping, so it
		// stays on the wrapped simple variable.
		v.setLongFormat( vt.isLongFormat() );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}	
	
	private Variable convertToTimeCodeVariable( UISpecification specification, TitleConf tc, TimeCodeVariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		TimeCodeVariable v = new TimeCodeVariable();
		buildSimpleVariable( specification, vt, v, path );
		convertOptions( specification, vt, v );
		return convertChildVariables( specification, tc, vt, v, path );
	}	
		
	/**
	 * The attribute flag is also read directly from vt when buildVariable generates the XPath, so
	 * setting it after buildVariable does not change the XPath.
	 */
	private void buildSimpleVariable( UISpecification specification, SimpleVariableType vt, SimpleVariable v, List<VariableType> path ) throws SpecificationValidationException {
		buildVariable( specification, vt, v, path );
		v.setAttribute( vt.isAttribute() );
		v.setJobParameter( vt.isJobParameter() );
		v.setJobRuleParameter( vt.isJobRuleParameter() );
	}
	
	/**
	 * Takes a plain VariableType, so it also builds the wrapper for a simple type in
	 * convertChildVariables.
	 */
	private ComplexVariable convertToComplexVariable( UISpecification specification, TitleConf tc, VariableType vt, List<VariableType> path ) throws SpecificationValidationException {
		ComplexVariable v = new ComplexVariable();
		buildVariable( specification, vt, v, path );
		v.setShowCollapsed( vt.isShowCollapsed() );
		
		List<VariableType> childTypes = vt.getVariable();
		if ( childTypes != null ) {
			// vt is pushed so that each child's XPath includes vt's name. It is removed after the
			// loop, so siblings converted later with the same list are not affected.
			path.add( vt );
			for ( VariableType childType : childTypes ) {
				Variable child = convertToVariable( specification, tc, childType, path );
				// A child can itself be a wrapper built around a simple variable.
				v.addChild( child );
			}
			path.remove( vt );
		}
		return v;
	}
	
	/**
	 * Sets the fields shared by every variable kind. The XPath comes from the ancestors currently
	 * in path.
	 */
	private void buildVariable( UISpecification specification, VariableType vt, Variable v, List<VariableType> path ) {
		v.setName( vt.getName() );
		v.setDisplayName( vt.getDisplayName() );
		v.setSpec( specification );		
		v.setXPath( generateXPath( vt, path ) );
		v.setMultiValue( vt.isMultiValue() );
	}
	
	private String trim( String s ) {
		return ( s != null ) ? s.trim() : null;
	}
	
	/**
	 * Builds the XPath as separator, prefix and root field, then separator, prefix and name for
	 * each ancestor in order, then a separator, the attribute marker if the simple variable is an
	 * attribute, and finally the variable name without the prefix.
	 */
	private String generateXPath( VariableType vt, List<VariableType> path  ) {
		StringBuilder xpath = new StringBuilder();
		xpath.append( PATH_SEPARATOR ).append( NAMESPACE_PREFIX ).append( ROOT_FIELD );
		for ( VariableType ancestor : path  ) {
			xpath.append( PATH_SEPARATOR ).append( NAMESPACE_PREFIX ).append( ancestor.getName() );
		}
		xpath.append( PATH_SEPARATOR );
		boolean attribute = false;
		if ( vt instanceof SimpleVariableType ) {
			SimpleVariableType simpleVT = ( SimpleVariableType ) vt;
			attribute = simpleVT.isAttribute(); 
		}
		xpath.append( attribute ? ATTRIBUTE : "" );		
		xpath.append( vt.getName() );
		return xpath.toString();
	}
	
	
		
	/* If the value of a certain XPath has children it should include a master container element.
	   The simple variable then becomes the container's first child, named as the wrapped field.
	*/
	private Variable convertChildVariables( UISpecification specification, TitleConf tc, SimpleVariableType vt, SimpleVariable v, List<VariableType> path ) throws SpecificationValidationException {
		// v's XPath must already be set (by buildSimpleVariable), because the data type mapping
		// lookup below is keyed on it.
		Variable outputVariable = v;
		
		boolean hasChildren =  vt.getVariable() != null && vt.getVariable().size() > 0; 
		boolean hasTTVChildren = DataTypeMappingReader.getInstance().hasChildren( v.getXPath() );
		
		if ( hasChildren || hasTTVChildren ) {
			// The wrapper is built from the same vt and path, so it gets vt's name, display name
			// and converted child variables. Its XPath is then cleared. v is inserted as the first
			// child and renamed, but keeps its own XPath. If the only reason to wrap is the
			// mapping lookup, v is the wrapper's only child.
			ComplexVariable wrapper = convertToComplexVariable( specification, tc, vt, path );
			wrapper.setXPath( "" );
			wrapper.getChildren().add( 0, v );
			v.setName( SimpleVariable.WRAPPED_FIELD_NAME );
			outputVariable = wrapper;
		}
		
		return outputVariable;
	}	

}
