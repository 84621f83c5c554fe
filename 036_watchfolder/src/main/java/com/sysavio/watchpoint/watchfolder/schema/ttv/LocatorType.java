package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * LocatorType.
 * 
 * scopeGroup
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocatorType", propOrder = {

})
public class LocatorType {

    // The children form an unordered group with each element at most once. Uri is therefore a
    // single String, and a locator holds one location per field.
    @XmlElement(name = "Uri")
    protected String uri;
    // PipUri is kept separately from Uri. Setting one does not set or check the other.
    @XmlElement(name = "PipUri")
    protected String pipUri;
    // Domain is free text and is not validated here as a host name.
    @XmlElement(name = "Domain")
    protected String domain;
    // Port is kept as a String, for example "8080". It is neither parsed nor range-checked here.
    // Integer.parseInt on a non-numeric value such as "80a" throws NumberFormatException, so
    // callers must convert it themselves.
    @XmlElement(name = "Port")
    protected String port;
    // RegisterProcedure only has meaning when the parent modal is Register. Nothing here looks at
    // the parent, so it can be set in any case.
    @XmlElement(name = "RegisterProcedure")
    protected String registerProcedure;
    @XmlElement(name = "Path")
    protected String path;
    // Protocol is free text such as "HTTP" or "FTP". It is not normalised, so callers comparing
    // values must decide how to handle case themselves.
    @XmlElement(name = "Protocol")
    protected String protocol;
    // The getter returns the stored Description instance itself, not a copy.
    @XmlElement(name = "Description")
    protected DescriptionType description;

    /**
     * 		URI is used to specify the location of a media segment, a graphics image, or any other
     * 		relevant underlying content.
     * 	
     *        
     *        It is repeatable to allow for a single media entity to be specified, for example, as an
     * 		HTTP address and a Windows native address.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUri(String value) {
        this.uri = value;
    }

    /**
     * The location of the underlying piped content to which an identifier relates. This
     * value may be either an HTTP URI (for example, provide access via the conventional
     * streaming media server) or a Windows URI (for example, access through a Windows
     * file sharing process). In the absence of a definition, normal FTP conventions are
     * implied (for example, HTTP stream URIs must be identified as URI or pip_uri
     * elements). PIP refers to the "pipe format" in which the underlying material is stored.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPipUri() {
        return pipUri;
    }

    /**
     * Sets the value of the pipUri property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPipUri(String value) {
        this.pipUri = value;
    }

    /**
     * The domain, that is, the specific ownership of the
     * content.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * The domain port number as an integer.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPort(String value) {
        this.port = value;
    }

    /**
     * If the parent modal is Register then the register procedure is the name of the
     * procedure to be registered.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegisterProcedure() {
        return registerProcedure;
    }

    /**
     * Sets the value of the registerProcedure property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegisterProcedure(String value) {
        this.registerProcedure = value;
    }

    /**
     * The base part of the path mechanism that locates the server as a resource in a
     * network. The domain and port provide the representable alias, where path
     * provides the accessible reference.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * The manner of obtaining the resource, via [typically] HTTP, FTP, Windows, Unix
     * authority.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * A sequence decidable description of the named instance to which the data dictionary
     * definition applies
     * 
     * 
     * @return
     *     possible object is
     *     {@link DescriptionType }
     *     
     */
    public DescriptionType getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link DescriptionType }
     *     
     */
    public void setDescription(DescriptionType value) {
        this.description = value;
    }

}
