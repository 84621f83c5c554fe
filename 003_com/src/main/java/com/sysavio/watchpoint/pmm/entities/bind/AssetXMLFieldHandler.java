/*
 * Castor field handler that passes a String field through unchanged in both directions, returning
 * null for null.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.GeneralizedFieldHandler;

public class AssetXMLFieldHandler extends GeneralizedFieldHandler {
	
	private static final Logger	logger = Logger.getLogger(AssetXMLFieldHandler.class);		

	public AssetXMLFieldHandler() { }

	/**
	 * The cast throws ClassCastException if Castor hands over a value that is not a String.
	 */
	public Object convertUponGet(Object value) {
		logger.debug("convertUponGet:"+value);
		String metadataContent = (String)value;		
		if (metadataContent==null) return null;
		return metadataContent;
	}

	public Object convertUponSet(Object value) {
		// The value is concatenated directly so that a null value reaches the null check
		// below.
		logger.debug("convertUponSet:"+value);
		String metadataContent = (String)value;
		if (metadataContent==null) return null;
		return metadataContent;
	}

	/**
	 * Tells Castor that the handled field is a String, which the casts in both conversions rely
	 * on.
	 */
	public Class getFieldType() { 
		logger.debug("getFieldType:");
		return String.class;
	}

}
