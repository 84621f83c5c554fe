package com.sysavio.watchpoint.cms.action.schedule.ingest.converter;

import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionResult;

/**
 * A converter listed in scheduleConverters.xml: turns a provider's schedule file into the CMS
 * planner or program list format.
 */
public interface IScheduleConverter {

	/** Tells whether this converter handles the given input file. */
	boolean canConvert(String inputFilename);

	/** Converts the input file and writes the result to the output file. */
	ConversionResult convert(String inputFilepath, String outputFilepath);
}
