package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RulesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RulesType", propOrder = {
    "rule"
})
public class RulesType {

  // Each Rule element becomes one string, kept in document order, and duplicates are kept. The
  // field stays null when no Rule element is present.
  @XmlElement(name = "Rule")
  protected List<String> rule;

  /**
   * Gets the value of the rule property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the rule property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getRule().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link String }
   */
  public List<String> getRule() {
    // Lazy creation gives callers a non-null live list to add to.
    if (rule == null) {
      rule = new ArrayList<String>();
    }
    return this.rule;
  }

}
