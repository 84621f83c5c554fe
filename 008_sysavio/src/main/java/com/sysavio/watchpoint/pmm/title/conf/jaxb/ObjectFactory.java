package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.sysavio.watchpoint.pmm.title.conf.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content can
 * consist of schema derived interfaces and classes representing the binding of schema
 * type definitions, element declarations and model groups.  Factory methods for each
 * of these are provided in this class.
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
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType.Option }
     * 
     */
    public OptionsType.Option createOptionsTypeOption() {
        // JAXB finds these factory methods through @XmlRegistry. Each one returns a new, empty
        // instance with all fields null or false.
        return new OptionsType.Option();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType }
     * 
     */
    public AutofillProviderType createAutofillProviderType() {
        return new AutofillProviderType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderListType }
     * 
     */
    public AutofillProviderListType createAutofillProviderListType() {
        return new AutofillProviderListType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType }
     * 
     */
    public IntegerVariableType createIntegerVariableType() {
        return new IntegerVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType }
     * 
     */
    public TimeVariableType createTimeVariableType() {
        return new TimeVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType }
     * 
     */
    public ComplexVariableType createComplexVariableType() {
        return new ComplexVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType }
     * 
     */
    public FloatVariableType createFloatVariableType() {
        return new FloatVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.ParamType }
     * 
     */
    public ParamType createParamType() {
        return new ParamType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType }
     * 
     */
    public DateVariableType createDateVariableType() {
        return new DateVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.ParamListType }
     * 
     */
    public ParamListType createParamListType() {
        return new ParamListType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeCodeVariableType }
     * 
     */
    public TimeCodeVariableType createTimeCodeVariableType() {
        return new TimeCodeVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType }
     * 
     */
    public StringVariableType createStringVariableType() {
        return new StringVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType.ChildTitles }
     * 
     */
    public TitleType.ChildTitles createTitleTypeChildTitles() {
        // Nested classes such as ChildTitles and Metadata are reached through their enclosing
        // TitleType.
        return new TitleType.ChildTitles();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType }
     * 
     */
    public OptionsType createOptionsType() {
        return new OptionsType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification }
     * 
     */
    public Specification createSpecification() {
        // Specification is the only root element, so unmarshalling a document starts from here.
        return new Specification();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType }
     * 
     */
    public TitleType createTitleType() {
        return new TitleType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType }
     * 
     */
    public BooleanVariableType createBooleanVariableType() {
        return new BooleanVariableType();
    }

    /**
     * Create an instance of {@link com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType.Metadata }
     * 
     */
    public TitleType.Metadata createTitleTypeMetadata() {
        return new TitleType.Metadata();
    }

}
