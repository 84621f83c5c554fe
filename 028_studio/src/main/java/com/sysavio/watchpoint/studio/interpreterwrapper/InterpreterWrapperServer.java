/*
 * Command-line entry point that runs a process template in a simulation and serves a debugger over
 * two loopback sockets. main parses five required options. start then binds the command and event
 * sockets, launches the event listener thread and starts the runtime. Only afterwards does it
 * launch the command listener, with a facade built from the presentation template and the event
 * dispatcher. Any failure during parsing or start-up prints a message and ends the JVM with status
 * -1.
 */
package com.sysavio.watchpoint.studio.interpreterwrapper;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.RuntimeLauncher;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.Lifecycle;
import com.sysavio.watchpoint.studio.debugger.runtime.parser.RuntimeTemplateParser;
import com.sysavio.watchpoint.studio.debugger.runtime.template.JPDLParser;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ProcessDefinition;

public class InterpreterWrapperServer {

	private Integer commandPort;
	private Integer eventPort;
	private String templateFile;
	private String configFile;
	private String presentationTemplateFile;
	
	private static final Logger logger = Logger.getLogger(InterpreterWrapperServer.class);
	
	public InterpreterWrapperServer(Integer commandPort, Integer eventPort, String templateFile, String presentationTemplateFile, String configFile) {
		this.commandPort = commandPort;
		this.eventPort = eventPort;
		this.templateFile = templateFile;
		this.presentationTemplateFile = presentationTemplateFile;
		this.configFile = configFile;
	}
		
	/**
	 * Just read inputs from command line and start the InterpreterWrapperServer
	 * @param args String array with command line arguments
	 */
	public static void main(String[] args) {		
		Object[] parsedArgs = readArgs(args);
		InterpreterWrapperServer interpreter = new InterpreterWrapperServer((Integer)parsedArgs[0], (Integer)parsedArgs[1], parsedArgs[2].toString(), parsedArgs[3].toString(), parsedArgs[4].toString());
		interpreter.start();
	}

	/**
	 * Returns the option values in the fixed order that main indexes into: command port, event
	 * port, template file, presentation template file, config file. For example, "-c 9000 -e 9001
	 * -t a.xml -p b.xml -o c.xml" yields {9000, 9001, "a.xml", "b.xml", "c.xml"}.
	 */
	private static Object[] readArgs(String[] args) {
		InterpreterCommandLineParser parser = new InterpreterCommandLineParser();
		CmdLineParser.Option commandPort = parser.addHelp(parser.addIntegerOption('c', "commandPort"),
				"The port number to listen for commands issued from remote debuggers.");		
		CmdLineParser.Option eventPort = parser.addHelp(parser.addIntegerOption('e', "eventPort"),
				"The port number opened to send debug events to clients connected.");
		CmdLineParser.Option templateFile = parser.addHelp(parser.addStringOption('t', "templateFile"),
				"The template file to be processed.");
		CmdLineParser.Option presentationTemplateFile = parser.addHelp(parser.addStringOption('p', "presentationTemplateFile"), 
				"The template file to used by the plugin, usually a file that is not named like 'processdefinition.xml'.");
		CmdLineParser.Option configFile = parser.addHelp(parser.addStringOption('o', "configFile"), 
				"The config file with simulation data to be used.");
		try {
			parser.parse(args);
			Object[] result = 
				new Object[] {parser.getOptionValue(commandPort), parser.getOptionValue(eventPort),
							  parser.getOptionValue(templateFile), parser.getOptionValue(presentationTemplateFile),
							  parser.getOptionValue(configFile)};
			// Every option is required. A missing one is turned into IllegalStateException so it
			// takes the same usage-and-exit path as a malformed option, such as a non-integer
			// port.
			if (result[0] == null
					|| result[1] == null
					|| result[2] == null
					|| result[3] == null
					|| result[4] == null ) {
				throw new IllegalStateException();
			}
			return result;
		} catch (IllegalStateException ex) {
			treatParserException(parser);
		} catch (CmdLineParser.OptionException ex) {
			treatParserException(parser);
		}
		// Both catch branches end the JVM through System.exit, so main never receives this null.
		return null;
	}

	private static void treatParserException(InterpreterCommandLineParser parser) {
		parser.printUsage();
		System.exit(-1);
	}
	
	private static void treatException(String message) {
		System.err.println(message);
		System.exit(-1);
	}

	private void start() {
		try {
			// The debugger runs on this machine, so the ports listen on the loopback address only.
			ServerSocket commandServerSocket = new ServerSocket(this.commandPort, 50, InetAddress.getLoopbackAddress());
			// Both sockets are bound, each with a backlog of 50, before any thread or the runtime
			// starts, so a port already in use stops start-up early.
			ServerSocket eventServerSocket = new ServerSocket(this.eventPort, 50, InetAddress.getLoopbackAddress());
			EventListener eventlistener = new EventListener(eventServerSocket);
			// The same dispatcher instance is later passed to RuntimeCommandFacade.
			EventDispatcher dispatcher = new EventDispatcher(eventlistener);
			Thread connectionListener = new Thread(eventlistener, "event-listener");
			connectionListener.start();
			logger.debug("Event listener started at port " + this.eventPort );
			// Runs on this thread, so the command listener below is started only after the runtime
			// has been launched.
			startRuntime();
			logger.debug("Runtime started");
			IRuntimeCommandFacade runtimeFacade = new RuntimeCommandFacade(this.presentationTemplateFile, dispatcher);
			CommandPortListener commandReceiver = new CommandPortListener(commandServerSocket, runtimeFacade);
			Thread commandThread = new Thread(commandReceiver, "command-listener");
			commandThread.start();
			logger.debug("Command listener started at port " + this.commandPort );
		} catch (FileNotFoundException e) {
			// a missing template (or sub-process) file, not a port
			treatException(e.getMessage());
		} catch (IOException e) {			
			treatException("Could not listen on ports: " + this.commandPort + " or " + this.eventPort);
		} catch (InterruptedException e) {
			treatException(e.getMessage());
		} catch (Exception e) {
			treatException(e.getMessage());			
		}
	}
	
	/**
	 * Starts the lifecycle and waits two seconds, then reads the process definition from the
	 * template file and parses the simulation config against it. It then launches the simulation
	 * with the config file's parent directory, which is null when the config path has no directory
	 * part.
	 */
	private ProcessDefinition startRuntime() throws InterruptedException, FileNotFoundException, Exception {
		Lifecycle.start();
		Thread.sleep(2000);
		JPDLParser parser = new JPDLParser(this.templateFile);
		ProcessDefinition result = parser.readProcessDefinition();
		Map<String,NodeSimulationConfig> configMap = RuntimeTemplateParser.parse(this.configFile, result);
		RuntimeLauncher rlauncher = new RuntimeLauncher(result, configMap, new File(configFile).getParent());
		rlauncher.startSimulation();
		return result;
	}

}
