package com.sysavio.watchpoint.studio.interpreterwrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Serves debugger commands on the command port, one command per line and one answer line each:
 * "stack", "var [name]", "set &lt;node&gt;", "clear [node]", "resume" and "suspend" (node names in
 * Base64). Commands that give no data answer "ok"; a failed command answers "error &lt;message&gt;".
 */
public class CommandPortListener implements Runnable {

	private static final Logger logger = Logger.getLogger(CommandPortListener.class);

	private final ServerSocket serverSocket;
	private final IRuntimeCommandFacade facade;

	public CommandPortListener(ServerSocket serverSocket, IRuntimeCommandFacade facade) {
		this.serverSocket = serverSocket;
		this.facade = facade;
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				String line;
				while ((line = in.readLine()) != null) {
					out.println(execute(line.trim()));
				}
			} catch (IOException e) {
				logger.debug("Command connection closed", e);
			}
		}
	}

	String execute(String line) {
		int space = line.indexOf(' ');
		String command = space < 0 ? line : line.substring(0, space);
		String argument = space < 0 ? null : line.substring(space + 1).trim();
		try {
			if ("stack".equals(command)) {
				return facade.getStack();
			} else if ("var".equals(command)) {
				return facade.getVar(argument);
			} else if ("set".equals(command)) {
				facade.set(argument);
			} else if ("clear".equals(command)) {
				facade.clear(argument);
			} else if ("resume".equals(command)) {
				facade.resume();
			} else if ("suspend".equals(command)) {
				facade.suspend();
			} else {
				return "error unknown command: " + line;
			}
			return "ok";
		} catch (RuntimeException e) {
			logger.warn("Command failed: " + line, e);
			return "error " + e.getMessage();
		}
	}
}
