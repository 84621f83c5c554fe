package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.sysavio.watchpoint.pmm.title.conf.jaxb package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sysavio.watchpoint.pmm.title.conf.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OptionsType }
     * 
     */
    public OptionsType createOptionsType() {
        // JAXB finds this registry through the package, so every bound type needs a create method
        // here to be built programmatically.
        return new OptionsType();
    }

    /**
     * Create an instance of {@link TitleType }
     * 
     */
    public TitleType createTitleType() {
        // Returns a bare instance: required elements such as name, alias and metadata stay null
        // until set.
        return new TitleType();
    }

    /**
     * Create an instance of {@link Specification }
     * 
     */
    public Specification createSpecification() {
        // Nothing is copied or validated; callers get a fresh, empty object each time.
        return new Specification();
    }

    /**
     * Create an instance of {@link StringVariableType }
     * 
     */
    public StringVariableType createStringVariableType() {
        return new StringVariableType();
    }

    /**
     * Create an instance of {@link BooleanVariableType }
     * 
     */
    public BooleanVariableType createBooleanVariableType() {
        return new BooleanVariableType();
    }

    /**
     * Create an instance of {@link ComplexVariableType }
     * 
     */
    public ComplexVariableType createComplexVariableType() {
        // ComplexVariableType is not among SimpleVariableType's subtypes, so it is created here on
        // its own.
        return new ComplexVariableType();
    }

    /**
     * Create an instance of {@link FloatVariableType }
     * 
     */
    public FloatVariableType createFloatVariableType() {
        return new FloatVariableType();
    }

    /**
     * Create an instance of {@link ParamListType }
     * 
     */
    public ParamListType createParamListType() {
        return new ParamListType();
    }

    /**
     * Create an instance of {@link IntegerVariableType }
     * 
     */
    public IntegerVariableType createIntegerVariableType() {
        return new IntegerVariableType();
    }

    /**
     * Create an instance of {@link DateVariableType }
     * 
     */
    public DateVariableType createDateVariableType() {
        // Factory methods exist for each concrete SimpleVariableType subclass listed in its
        // XmlSeeAlso; adding a subclass means adding a method here too.
        return new DateVariableType();
    }

    /**
     * Create an instance of {@link TimeCodeVariableType }
     * 
     */
    public TimeCodeVariableType createTimeCodeVariableType() {
        return new TimeCodeVariableType();
    }

    /**
     * Create an instance of {@link ParamType }
     * 
     */
    public ParamType createParamType() {
        return new ParamType();
    }

    /**
     * Create an instance of {@link TimeVariableType }
     * 
     */
    public TimeVariableType createTimeVariableType() {
        return new TimeVariableType();
    }

    /**
     * Create an instance of {@link OptionsType.Option }
     * 
     */
    public OptionsType.Option createOptionsTypeOption() {
        // Nested classes get their own methods, named by joining outer and inner class names.
        return new OptionsType.Option();
    }

    /**
     * Create an instance of {@link TitleType.Metadata }
     * 
     */
    public TitleType.Metadata createTitleTypeMetadata() {
        // Metadata and ChildTitles are anonymous schema types, reachable only as nested classes of
        // TitleType.
        return new TitleType.Metadata();
    }

    /**
     * Create an instance of {@link TitleType.ChildTitles }
     * 
     */
    public TitleType.ChildTitles createTitleTypeChildTitles() {
        return new TitleType.ChildTitles();
    }

}
