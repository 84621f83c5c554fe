package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an integer number (32 bits or less).
 * 
 * <p>Java class for integerVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="integerVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="{}simpleVariableType">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "integerVariableType")
public class IntegerVariableType
    extends SimpleVariableType
{


}
