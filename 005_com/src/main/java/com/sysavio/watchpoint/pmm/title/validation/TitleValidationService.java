/*
 * Checks string values against boolean, integer, date and duration formats, and resolves a
 * specification by name through the default service registry. validateTitle, start and stop have
 * empty bodies, so validateTitle returns normally for every title.
 */
package com.sysavio.watchpoint.pmm.title.validation;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Validation service implementation for the title validation.
 *
 */
public class TitleValidationService implements ITitleValidationService {

	@Override
	@Deprecated 
	public void validateTitle(Title title) throws ValidationException {
	}

	@Deprecated
	private void validateSpecification(Title title, List<ValidationMessage> errors) {
	}


	private boolean isValidBoolean(String value)
	{
		boolean valid = false;
		// Matching ignores case, so "TRUE" and "False" pass, while null or "yes" gives false.
		if (Boolean.TRUE.toString().equalsIgnoreCase(value))
			valid = true;
		else if (Boolean.FALSE.toString().equalsIgnoreCase(value))
			valid = true;
		return valid;		
	}
	
	private boolean isValidInteger(String value)
	{
		boolean valid = false;
		try
		{
			// Any parse failure, including null, an empty string or a number beyond long range, is
			// caught and leaves the result false.
			Long.parseLong(value);
			valid = true;
		}
		catch (Exception e)
		{
		}
		return valid;		
	}
	
	private boolean isValidDate(String value)
	{
		boolean valid = false;
		Date dateValue;
		try
		{
			DateFormat dateFormat = new SimpleDateFormat(getDatePattern());
			// Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
			// into the next year.
			dateFormat.setLenient(false);
			dateValue = dateFormat.parse(value);
			valid = (dateValue != null);
		}
		catch (Exception e)
		{
		}
		return valid;		
	}
	
	private boolean isValidDuration(String value)
	{
		boolean valid = false;
		Date dateValue;
		try
		{
			DateFormat durationFormat = new SimpleDateFormat(getDurationPattern());
			// This format stays lenient, so "25:00:00" is accepted and rolls over into the next
			// day.
			dateValue = durationFormat.parse(value);
			
			valid = (dateValue != null);
		}
		catch (Exception e)
		{
		}
		return valid;		
	}
	
	private Specification getSpecification(String specificationName)
	{
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
		// The specification comes from whichever ISpecificationManager the default registry
		// returns.
		return specManager.getSpecificationByName(specificationName);
	}
	
	
	private String getDatePattern() 
	{
		return "yyyy-MM-dd";
	}


	private String getDurationPattern() 
	{
		return "HH:mm:ss";
	}

	@Override
	public String getServiceName() {
		return "Title Validation Service";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
