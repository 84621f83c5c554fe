package com.sysavio.watchpoint.studio.interpreterwrapper;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

/**
 * Turns the debugger events of the simulated process into lines on the event port: "started",
 * "suspended &lt;node name in Base64&gt;" and "resumed".
 */
public class EventDispatcher {

	private final EventListener listener;

	public EventDispatcher(EventListener listener) {
		this.listener = listener;
	}

	public void started() {
		listener.send("started");
	}

	public void suspended(String nodeName) {
		listener.send("suspended " + Base64Encoder.encode(nodeName));
	}

	public void resumed() {
		listener.send("resumed");
	}
}
