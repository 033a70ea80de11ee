/*
 * Starts `sim` as a separate Java process and checks its combined output for a loaded six-node
 * topology and for its usage messages. `nodeNetwork` runs inside the JVM with a controller
 * attached by hand. Its text fields are read by name, and its buttons are pressed directly while
 * System.out is captured. The controller window is disposed even when an assertion fails.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Jobs 21 and 22: the command-line start `sim` and the one-node program `nodeNetwork`. */
public class CommandLineJobsTest {
	/** Runs a main class of the program in its own Java process and returns what it printed. */
	private static String run(String... args) throws Exception {
		// Uses the running JVM's own java binary and class path, so the child process can load the
		// program's classes. The child inherits the working directory, which is where the relative
		// examples path is resolved.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout captures usage errors from either stream in one string. Only
		// one pipe then has to be drained, so the child cannot stall on a full buffer.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// readAllBytes returns only when the child closes its output, which happens when it exits.
		// waitFor then only collects the exit status, which is not checked.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@Test
	public void simLoadsABriteFileAndPrintsTheTopology() throws Exception {
		// Example number 2 with the six-node BRITE file must print the node count, the X reference
		// node with its IP, position and location ID, and a later added node.
		String out = run("sim", "2", "examples/n6.brite");
		assertTrue(out, out.contains("6 nodes:"));
		assertTrue(out.contains("Reference Node X - /0.120.1.144 at (120,400) and location X/YZ:(0,1024,1024)"));
		assertTrue(out.contains("New node added at (500.0,450.0)"));
		// Running with no arguments, or with a number but no filename, ends in a usage message
		// rather than a stack trace.
		assertTrue(run("sim").contains("Use: java sim example_number <filename>"));
		assertTrue(run("sim", "2").contains("Need a filename for this example!"));
	}

	@Test
	public void nodeNetworkOpensTheControllerOfOneUnconnectedNode() throws Exception {
		InetAddress here = InetAddress.getLocalHost();
		nodeNetwork node = new nodeNetwork(here, 2000);
		// The controller is created and assigned by hand, because no main method runs here.
		node.nc = new nodeController(node);
		try {
			node.nc.update();
			node.nc.show();
			assertEquals(here.toString(), SimulatorStart.text(node.nc, "IP"));
			assertEquals("2000", SimulatorStart.text(node.nc, "port"));
			assertTrue(SimulatorStart.text(node.nc, "state").startsWith("UNCONNECTED"));

			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Autoflush makes each println reach the buffer at once. The original stream is
			// restored in finally, so later output goes to the console even if a handler throws.
			System.setOut(new PrintStream(printed, true));
			try {
				node.nc.pingButtonMousePressed(null);
				node.nc.connectButtonMousePressed(null);
				node.nc.killButtonMousePressed(null);
			} finally {
				System.setOut(out);
			}
			// Carriage returns are stripped so the expected text holds on Windows line separators
			// too.
			assertEquals("Ping pressed!\nConnect pressed!\nKill pressed!\n", printed.toString().replace("\r", ""));
			// The three buttons only print, so after an update the node still reports UNCONNECTED.
			node.nc.updateButtonMousePressed(null);
			assertTrue(SimulatorStart.text(node.nc, "state").startsWith("UNCONNECTED"));
		} finally {
			node.nc.dispose();
		}
	}
}
