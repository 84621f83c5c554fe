/*
 * Abstract base for a metadata variable of a TitleConf, with a name, display name, XPath and
 * min/max counts that default to 1.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ResourceBundle;

public abstract class Variable {
        
    private TitleConf title;
    private String name;
    private String displayName;
    private String xpath;
    private int min = 1;
    private int max = 1;

    public Variable (TitleConf title) {
    	this.title = title;
    }

    public TitleConf getTitleConf () {
    	return title;
    }
    
    public String getName () {
        return name;
    }

    void setName (String name) {
        this.name = name;
    }

    /**
     * The display name is looked up in the bundle of the owning title's specification and returned
     * raw when the bundle lacks it; a null title throws NullPointerException, and so does a null
     * display name when a bundle is present, since ResourceBundle.containsKey rejects null.
     */
    public String getDisplayName () {

    	ResourceBundle bundle = title.getSpecification().getBundle();
    	if (bundle != null && bundle.containsKey(displayName))
    		return bundle.getString(this.displayName);

        return displayName;
    }

    void setDisplayName (String displayName) {
        this.displayName = displayName;
    }

    public String getXPath () {
        return xpath;
    }

    void setXPath (String xpath) {
        this.xpath = xpath;
    }

    public int getMax () {
        return max;
    }

    void setMax (int max) {
        this.max = max;
    }

    public int getMin () {
        return min;
    }

    void setMin (int min) {
        this.min = min;
    }
    
    @Override
    public String toString () {
        
        String delimiter = " | ";
        return "Variable: " +
                delimiter + "Name: " + name +
                delimiter + "Display Name: " + getDisplayName();
    }

}
