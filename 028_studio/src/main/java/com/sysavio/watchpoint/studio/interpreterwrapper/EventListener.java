package com.sysavio.watchpoint.studio.interpreterwrapper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Accepts debugger connections on the event port and sends each event to them, one line per
 * event. Events sent before the first debugger connects are kept and sent to it when it does.
 */
public class EventListener implements Runnable {

	private static final Logger logger = Logger.getLogger(EventListener.class);

	private final ServerSocket serverSocket;
	private final List<PrintWriter> clients = new ArrayList<PrintWriter>();
	private final List<String> pending = new ArrayList<String>();

	public EventListener(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				synchronized (this) {
					for (String event : pending) {
						out.println(event);
					}
					pending.clear();
					clients.add(out);
				}
				logger.debug("Debugger connected to the event port from " + socket.getRemoteSocketAddress());
			} catch (IOException e) {
				logger.debug("Event port closed", e);
				return;
			}
		}
	}

	public synchronized void send(String event) {
		if (clients.isEmpty()) {
			pending.add(event);
			return;
		}
		for (Iterator<PrintWriter> i = clients.iterator(); i.hasNext();) {
			PrintWriter out = i.next();
			out.println(event);
			if (out.checkError()) {
				out.close();
				i.remove();
			}
		}
	}
}
