/*
 * Joins an Eclipse debug session to the template simulator over two loopback sockets: a command
 * socket for request and answer lines, and an event socket read by a daemon thread. The
 * constructor connects both, starts the reader, registers for breakpoint changes, sends the
 * workspace's enabled node breakpoints and then resumes. The reader turns suspended, resumed and
 * started lines into events of the single JpdlThread. When the event stream ends, it marks the
 * target terminated, closes both sockets and fires termination. The latest instance is kept in a
 * static field for getInstance.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The jPDL side of a template debug session: it talks to the simulator (InterpreterWrapperServer)
 * over its command port and follows its event port. On connection it installs the node
 * breakpoints of the workspace and starts the process; it ends when the simulator closes the
 * event port.
 */
public class JpdlDebugTarget extends DebugElement implements IDebugTarget, IBreakpointListener {

	/**
	 * Breakpoints belong to this target by this model id, both when the existing ones are replayed
	 * at startup and in supportsBreakpoint.
	 */
	public static final String MODEL_ID = "com.sysavio.watchpoint.studio.debugger.jpdl";

	/** How long the simulator JVM may take to open its ports. */
	private static final long CONNECT_TIMEOUT = 60000;

	/**
	 * Set only once the constructor has connected, so a failed connection leaves the previous
	 * value in place.
	 */
	private static JpdlDebugTarget instance;

	private final ILaunch launch;
	private final IProcess process;
	private final JpdlThread thread;
	private Socket commandSocket;
	private PrintWriter commandOut;
	private BufferedReader commandIn;
	private Socket eventSocket;
	/**
	 * Both flags are written by the event thread and read from debug UI calls.
	 */
	private volatile boolean suspended = false;
	private volatile boolean terminated = false;

	public static JpdlDebugTarget getInstance() {
		return instance;
	}

	public static JpdlDebugTarget getNewInstance(ILaunch launch, IProcess process, int commandPort, int eventPort) throws CoreException {
		instance = new JpdlDebugTarget(launch, process, commandPort, eventPort);
		return instance;
	}

	private JpdlDebugTarget(ILaunch launch, IProcess process, int commandPort, int eventPort) throws CoreException {
		super(null);
		this.launch = launch;
		this.process = process;
		this.thread = new JpdlThread(this);
		// If either port fails to connect, whichever socket did open is closed and the launch gets
		// a CoreException; no thread or listener has been started at that point.
		try {
			eventSocket = connect(eventPort);
			commandSocket = connect(commandPort);
			// Autoflush sends each println at once, which sendRequest needs before it blocks on
			// the answer line.
			commandOut = new PrintWriter(new OutputStreamWriter(commandSocket.getOutputStream(), StandardCharsets.UTF_8), true);
			commandIn = new BufferedReader(new InputStreamReader(commandSocket.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			for (Socket socket : new Socket[] { eventSocket, commandSocket }) {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException ce) {
						// already closed
					}
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.sysavio.watchpoint.studio.debugger", "Could not connect to the simulator", e));
		}
		Thread events = new Thread(new Runnable() {
			public void run() {
				readEvents();
			}
		}, "jpdl-debug-events");
		events.setDaemon(true);
		events.start();
		fireCreationEvent();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		// Enabled breakpoints that already exist are sent before the first resume, so the
		// simulator can stop at them from the very start.
		for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(MODEL_ID)) {
			breakpointAdded(breakpoint);
		}
		// The process in the simulator only starts running with this resume.
		sendRequest("resume");
	}

	private Socket connect(int port) throws IOException {
		// Retries every 200 ms for up to 60 s. A simulator that opens its port after 3 s is
		// reached at about the 16th attempt. It gives up earlier once the launched process has
		// terminated, rethrowing the last connection error.
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
		while (true) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || (process != null && process.isTerminated())) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					// An interrupt ends the retries, and the last connection error is thrown.
					throw e;
				}
			}
		}
	}

	private void readEvents() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(eventSocket.getInputStream(), StandardCharsets.UTF_8));
			String event;
			while ((event = in.readLine()) != null) {
				if (event.startsWith("suspended ")) {
					suspended = true;
					// The text after "suspended " is the Base64-encoded node name, decoded and set
					// as the thread's current node before the suspend event fires.
					thread.setNodeName(Base64Encoder.decode(event.substring("suspended ".length())));
					thread.fireSuspendEvent(DebugEvent.BREAKPOINT);
				} else if (event.equals("resumed")) {
					suspended = false;
					thread.fireResumeEvent(DebugEvent.CLIENT_REQUEST);
				} else if (event.equals("started")) {
					thread.fireCreationEvent();
				}
			}
		} catch (IOException e) {
			// the simulator went away: the session is over
		}
		// Reached both when the stream ends and after a read error, so every end of the session
		// goes through the same cleanup.
		terminated();
	}

	private void terminated() {
		// terminated is set before the listener is removed, so breakpoint callbacks still in
		// flight see it and send nothing.
		terminated = true;
		suspended = false;
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		try {
			commandSocket.close();
			eventSocket.close();
		} catch (IOException e) {
			// already closed
		}
		fireTerminateEvent();
	}

	/** Sends one command and returns the simulator's answer line. */
	synchronized String sendRequest(String request) throws DebugException {
		// The method is synchronized so that each request stays paired with its own answer line
		// when UI actions and breakpoint callbacks send at the same time.
		commandOut.println(request);
		try {
			String answer = commandIn.readLine();
			if (answer == null) {
				throw new IOException("connection closed");
			}
			return answer;
		} catch (IOException e) {
			// requestFailed throws a DebugException, so the null return is never reached.
			requestFailed("Request failed: " + request, e);
			return null;
		}
	}

	public String getModelIdentifier() {
		return MODEL_ID;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IProcess getProcess() {
		return process;
	}

	public IThread[] getThreads() {
		// After termination no thread is reported, which matches hasThreads.
		return terminated ? new IThread[0] : new IThread[] { thread };
	}

	public boolean hasThreads() {
		return !terminated;
	}

	public String getName() {
		return "jPDL template";
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return MODEL_ID.equals(breakpoint.getModelIdentifier());
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		if (process != null) {
			// This only ends the simulator process; the target turns terminated once that closes
			// the event stream.
			process.terminate();
		}
	}

	public boolean canResume() {
		// suspended changes only on simulator events, so resume and suspend follow what the
		// simulator last reported, not what was last requested.
		return !terminated && suspended;
	}

	public boolean canSuspend() {
		return !terminated && !suspended;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void resume() throws DebugException {
		// The state changes when the simulator answers with a resumed event, not here.
		sendRequest("resume");
	}

	public void suspend() throws DebugException {
		sendRequest("suspend");
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		try {
			if (!terminated && supportsBreakpoint(breakpoint) && breakpoint.isEnabled()) {
				// A disabled breakpoint is not sent here; breakpointChanged sends it once it is
				// enabled.
				sendRequest("set " + ((NodeBreakpoint) breakpoint).serializeNodeName());
			}
		} catch (CoreException e) {
			// the breakpoint stays out of this session
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		try {
			if (!terminated && supportsBreakpoint(breakpoint)) {
				sendRequest("clear " + ((NodeBreakpoint) breakpoint).serializeNodeName());
			}
		} catch (CoreException e) {
			// the simulator is gone
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		try {
			// Enabling a breakpoint sends set for its node, and disabling sends clear.
			if (breakpoint.isEnabled()) {
				breakpointAdded(breakpoint);
			} else {
				breakpointRemoved(breakpoint, delta);
			}
		} catch (CoreException e) {
			// the marker is gone
		}
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
