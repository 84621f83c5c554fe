/*
 * Each test starts InterpreterWrapperServer through ProcessBuilder, with its stdout and stderr
 * sent to temp files. It opens the event port first, then the command port, and speaks the line
 * protocol: one answer line per command. A daemon thread collects event lines into a queue and
 * adds the marker "end" when the stream closes. Tests check the answers, the order of events, the
 * exit value and the trace on stdout. Variant templates are copies of the resource with one XML
 * piece replaced. The @After method closes both sockets and kills the JVM whether or not the test
 * passed.
 */
package com.sysavio.watchpoint.studio.interpreterwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the simulator (a JVM of its own, as the launch delegate does) on the template
 * simulation/encode and drives it over its command and event ports on 127.0.0.1.
 */
public class InterpreterWrapperServerTest {

	/**
	 * Node names travel encoded, so the encoded form is what is sent and compared.
	 */
	private static final String PUBLISH = Base64Encoder.encode("Publish");

	private Process server;
	private File out;
	private File err;
	private Socket eventSocket;
	private Socket commandSocket;
	private PrintWriter commands;
	private BufferedReader answers;
	/**
	 * Filled by the reader thread; polling with a timeout keeps a missing event from blocking the
	 * test forever.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@After
	public void stopServer() throws IOException {
		// Fields are null when a test fails before connecting, hence the checks; destroyForcibly
		// covers runs that never reached their end.
		if (eventSocket != null) eventSocket.close();
		if (commandSocket != null) commandSocket.close();
		if (server != null) server.destroyForcibly();
	}

	@Test
	public void runsTemplateToItsEnd() throws Exception {
		connect(start(template()));
		// Without a breakpoint, one resume runs the template to its end. The next event expected
		// is the marker for the closed stream, so this run sends no event line before it.
		assertEquals("ok", request("resume"));
		assertEquals("end", events.poll(60, TimeUnit.SECONDS));
		assertEquals(0, exitValue());
		String trace = read(out);
		// The trace on stdout shows each node entered and the variables set there.
		assertTrue(trace, trace.contains("Node: Encode") && trace.contains("encodedFile=news.mpg"));
		assertTrue(trace, trace.contains("Node: Publish") && trace.contains("published=/published/news.mpg"));
	}

	@Test
	public void nodeWithoutTaskAndWithEnterEventRunsToItsEnd() throws Exception {
		// Replaces the plain end state with one that runs an action on node-enter.
		connect(start(template("<end-state name=\"end\" />",
				"<end-state name=\"end\"><event type=\"node-enter\"><action class=\"com.example.workflow.LogNodeEnter\" /></event></end-state>")));
		assertEquals("ok", request("resume"));
		assertEquals("end", events.poll(60, TimeUnit.SECONDS));
		assertEquals(0, exitValue());
		String trace = read(out);
		assertTrue(trace, trace.contains("Node: end") && trace.contains("published=/published/news.mpg"));
	}

	@Test
	public void decisionWithUnnamedDefaultTransitionTakesTheChosenOne() throws Exception {
		// The unnamed transition now comes first in the decision, yet the trace must still show
		// the publish step.
		connect(start(template("<transition name=\"publish\" to=\"Publish\" />",
				"<transition to=\"end\" /><transition name=\"publish\" to=\"Publish\" />")));
		assertEquals("ok", request("resume"));
		assertEquals("end", events.poll(60, TimeUnit.SECONDS));
		assertEquals(0, exitValue());
		assertTrue(read(out), read(out).contains("published=/published/news.mpg"));
	}

	@Test
	public void breakpointSuspendsAndResumeContinues() throws Exception {
		connect(start(template()));
		// The breakpoint is set before the first resume, so the run stops on reaching Publish
		// before that node is traced, as the check below shows.
		assertEquals("ok", request("set " + PUBLISH));
		assertEquals("ok", request("resume"));
		assertEquals("suspended " + PUBLISH, events.poll(60, TimeUnit.SECONDS));
		// The stack answer is the path given with -p, then the encoded node name.
		assertEquals("/simulation/encode/processdefinition.xml|" + PUBLISH, request("stack"));
		assertFalse(read(out).contains("Node: Publish"));
		assertEquals("ok", request("resume"));
		// The second resume sends "resumed", then the run goes on to its end.
		assertEquals("resumed", events.poll(60, TimeUnit.SECONDS));
		assertEquals("end", events.poll(60, TimeUnit.SECONDS));
		assertEquals(0, exitValue());
		assertTrue(read(out).contains("published=/published/news.mpg"));
	}

	@Test
	public void variablesOfSuspendedTokenAreRead() throws Exception {
		connect(start(template()));
		request("set " + PUBLISH);
		request("resume");
		assertEquals("suspended " + PUBLISH, events.poll(60, TimeUnit.SECONDS));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("title", "news");
		expected.put("encodedFile", "news.mpg");
		// A plain "var" returns every variable of the root token; with an encoded name, only that
		// variable.
		assertEquals(expected, variables(request("var")));
		assertEquals(java.util.Collections.singletonMap("title", "news"), variables(request("var " + Base64Encoder.encode("title"))));
	}

	@Test
	public void unknownTemplateFileGivesTheError() throws Exception {
		// A path next to the template's folder that does not exist.
		String missing = new File(template().getParentFile().getParentFile(), "missing/processdefinition.xml").getPath();
		// No connection is made; only the exit value and stderr are checked.
		start(missing);
		assertEquals(255, exitValue());
		assertTrue(read(err), read(err).contains(missing + " (No such file or directory)"));
	}

	@Test
	public void busyPortGivesTheError() throws Exception {
		// A bound server socket keeps the command port busy, so the simulator cannot listen on it.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int eventPort = freePort();
			start(template().getPath(), busy.getLocalPort(), eventPort);
			assertEquals(255, exitValue());
			assertTrue(read(err), read(err).contains("Could not listen on ports: " + busy.getLocalPort() + " or " + eventPort));
		}
	}

	private File template() throws Exception {
		return new File(getClass().getResource("/simulation/encode/processdefinition.xml").toURI());
	}

	/** A copy of the template with one piece of its XML replaced. */
	private File template(String piece, String replacement) throws Exception {
		// deleteOnExit deletes in reverse order of registration, so the directory, registered
		// first, is removed after the file in it.
		File dir = Files.createTempDirectory("simulation").toFile();
		dir.deleteOnExit();
		File template = new File(dir, "processdefinition.xml");
		template.deleteOnExit();
		// String.replace swaps every occurrence of the piece.
		Files.write(template.toPath(), read(template()).replace(piece, replacement).getBytes(StandardCharsets.UTF_8));
		return template;
	}

	private int[] start(File template) throws Exception {
		// Command port first, event port second; connect reads the ports in this order.
		int[] ports = { freePort(), freePort() };
		start(template.getPath(), ports[0], ports[1]);
		return ports;
	}

	private void start(String template) throws Exception {
		start(template, freePort(), freePort());
	}

	private void start(String template, int commandPort, int eventPort) throws Exception {
		// The launch configuration resource is passed with -o.
		File config = new File(getClass().getResource("/simulation/encode.launch").toURI());
		out = File.createTempFile("simulator", ".out");
		err = File.createTempFile("simulator", ".err");
		out.deleteOnExit();
		err.deleteOnExit();
		// The Hazelcast properties keep the simulator on the loopback address instead of binding
		// to any interface.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dhazelcast.local.localAddress=127.0.0.1", "-Dhazelcast.socket.bind.any=false",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				InterpreterWrapperServer.class.getName(), "-c", String.valueOf(commandPort), "-e", String.valueOf(eventPort),
				"-t", template, "-p", "/simulation/encode/processdefinition.xml", "-o", config.getPath());
		// The working directory is the temp directory of the output files.
		server = builder.directory(out.getParentFile()).redirectOutput(out).redirectError(err).start();
	}

	private void connect(int[] ports) throws Exception {
		// The event reader starts before any command is sent.
		eventSocket = open(ports[1]);
		final BufferedReader in = new BufferedReader(new InputStreamReader(eventSocket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						events.add(line);
					}
				} catch (IOException e) {
					// closed
				}
				// Added on end of stream or on a read error, so a test sees "end" once the
				// simulator closes the connection.
				events.add("end");
			}
		};
		// A daemon thread, so a reader still blocked does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		commandSocket = open(ports[0]);
		commands = new PrintWriter(new OutputStreamWriter(commandSocket.getOutputStream(), StandardCharsets.UTF_8), true);
		answers = new BufferedReader(new InputStreamReader(commandSocket.getInputStream(), StandardCharsets.UTF_8));
	}

	private Socket open(int port) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (IOException e) {
				// Retries every 100 ms while the simulator starts up. A dead process, or a minute
				// without a listener, fails the test with the simulator's stderr.
				if (!server.isAlive() || System.currentTimeMillis() > end) {
					throw new AssertionError("simulator not listening: " + read(err), e);
				}
				Thread.sleep(100);
			}
		}
	}

	private String request(String command) throws IOException {
		commands.println(command);
		// Blocks until the single answer line that each command gets.
		return answers.readLine();
	}

	private static Map<String, String> variables(String answer) {
		Map<String, String> result = new HashMap<String, String>();
		// Splits the answer into pairs at ',' and each pair at ':'. For example,
		// "dGl0bGU=:bmV3cw==" decodes to title=news.
		for (String pair : answer.split(",")) {
			String[] nameValue = pair.split(":");
			result.put(Base64Encoder.decode(nameValue[0]), Base64Encoder.decode(nameValue[1]));
		}
		return result;
	}

	private int exitValue() throws InterruptedException {
		// Fails the test if the simulator has not exited within a minute.
		assertTrue("simulator still running", server.waitFor(60, TimeUnit.SECONDS));
		return server.exitValue();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static int freePort() throws IOException {
		// Binds an ephemeral loopback port and releases it, returning its number for the simulator
		// to use.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
