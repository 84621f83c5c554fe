/*
 * VOD process for the non-adult watch folder that differs only in where it reads settings: each
 * property name X is looked up as NonAdultVODProcess.X.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;
import com.sysavio.workflow.util.adi.ADI11Parser;

import java.io.IOException;

public class NonAdultVODProcess extends VODProcess
{
	private static final String NON_ADULT_PREFIX ="NonAdultVODProcess.";
	
	/**
	 * default constructor.
	 */
	public NonAdultVODProcess()
	{
		super();
	}
	
	/**
	 * constructor.
	 * @param adiParser
	 */
	public NonAdultVODProcess(ADI11Parser adiParser)
	{
		super(adiParser);
	}
	
	@Override
	protected String getVODProperty(String propertyName) throws IOException {
		return WatchfolderProperties.getInstance().getProperty(NON_ADULT_PREFIX + propertyName);
	}
}
