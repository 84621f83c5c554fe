package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PublicationsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublicationsType", propOrder = {
    "publication"
})
public class PublicationsType {

  // Stays null after unmarshalling when no Publication element is present. Field access means JAXB
  // fills it without calling the getter.
  @XmlElement(name = "Publication")
  protected List<PublicationType> publication;

  /**
   * Gets the value of the publication property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the publication property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getPublication().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link PublicationType }
   */
  public List<PublicationType> getPublication() {
    // Lazy creation means callers always get a non-null, mutable live list. An empty list marshals
    // to no Publication elements, the same as null.
    if (publication == null) {
      publication = new ArrayList<PublicationType>();
    }
    return this.publication;
  }

}
