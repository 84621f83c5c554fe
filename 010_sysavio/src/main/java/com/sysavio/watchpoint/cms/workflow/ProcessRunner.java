package com.sysavio.watchpoint.cms.workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

/**
 * Runs one jPDL process in memory the way the workflow engine starts it: parse the definition,
 * set the start variables, signal the start state. No database: process and token ids stay 0.
 * <p>
 * Usage: ProcessRunner &lt;definition&gt; [name=value ...]. The definition is a file, or else a
 * classpath resource such as processes/schedule-ingest.jpdl.xml. Prints the variables at the end.
 */
public class ProcessRunner {

	/** Parses the definition and starts an instance with the variables, ready to be signalled. */
	public static ProcessInstance start(String definition, Map<String, ?> variables) throws Exception {
		File file = new File(definition);
		InputStream stream = file.isFile() ? new FileInputStream(file)
				: ProcessRunner.class.getClassLoader().getResourceAsStream(definition);
		if (stream == null) {
			throw new IllegalArgumentException("No process definition file or resource: " + definition);
		}
		ProcessDefinition processDefinition;
		try {
			processDefinition = ProcessDefinition.parseXmlInputStream(stream);
		} finally {
			stream.close();
		}
		ProcessInstance processInstance = new ProcessInstance(processDefinition);
		processInstance.getContextInstance().addVariables(variables);
		return processInstance;
	}

	/** Starts the process and signals its start state: it then runs until it ends or waits. */
	public static ProcessInstance run(String definition, Map<String, ?> variables) throws Exception {
		ProcessInstance processInstance = start(definition, variables);
		processInstance.signal();
		return processInstance;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> variables = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			variables.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		ProcessInstance processInstance = start(args[0], variables);
		Exception failure = null;
		try {
			processInstance.signal();
		} catch (Exception e) {
			failure = e;
		}
		System.out.println("process " + processInstance.getProcessDefinition().getName()
				+ (processInstance.hasEnded() ? " ended" : failure != null ? " failed" : " waits") + " in node "
				+ processInstance.getRootToken().getNode().getName());
		Map<Object, Object> result = new TreeMap<Object, Object>();
		if (processInstance.getContextInstance().getVariables() != null) {
			result.putAll(processInstance.getContextInstance().getVariables());
		}
		for (Map.Entry<?, ?> entry : result.entrySet()) {
			System.out.println("  " + entry.getKey() + " = " + entry.getValue());
		}
		if (failure != null) {
			throw failure;
		}
	}
}
