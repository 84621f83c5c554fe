package com.sysavio.watchpoint.studio.interpreterwrapper;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An extension of jargs command line parser to keep track of Options and their corresponding message 
 * strings to describe themselves in a message when the printUsage() method is called.
 *
 */
class InterpreterCommandLineParser extends CmdLineParser {
	
	List<String> optionHelpStrings = new ArrayList<String>();
	
	public InterpreterCommandLineParser() {
		super();		
	}
	
	public Option addHelp(Option option, String helpString) {
		this.optionHelpStrings.add(" -" + option.shortForm() + "/--" + option.longForm() + ": " + helpString);
		return option;
	}
	
	public void printUsage() {
		System.err.println("usage: InterpreterWrapperServer [options]");
		Iterator<String> i = this.optionHelpStrings.iterator();
		while (i.hasNext()) {
			System.err.println(i.next());
		}
	}
	
}
