/*
 * Checks what the window reports when a pick lands on empty canvas or on the wrong node, and when
 * a file of the wrong format is loaded. Each case ends with a status-bar message, and a failed
 * load returns false. Every test starts from five nodes added in setUp.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The error paths the simulator checks itself: empty picks and files of the wrong kind. */
public class ErrorPathsTest extends WindowFixture {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	@Before
	public void setUp() {
		SimulatorStart.addNodes(sm, 5);
	}

	@Test
	public void emptyCanvasPicksEndTheSelection() throws Exception {
		SimulatorStart.click(win, "Routing", "Route Packet");
		// (700,100) is away from all five nodes, so the source pick fails at once.
		SimulatorStart.press(win, 700, 100, MouseEvent.BUTTON1, 1);
		assertEquals("Invalid packet source!", SimulatorStart.status(win));
		SimulatorStart.click(win, "Routing", "Route Packet");
		// The first press at this node is taken as the source. The second press on the same node
		// is then refused as the destination.
		SimulatorStart.press(win, 350, 400, MouseEvent.BUTTON1, 1);
		SimulatorStart.press(win, 350, 400, MouseEvent.BUTTON1, 1);
		assertEquals("Invalid packet destination!", SimulatorStart.status(win));
		SimulatorStart.click(win, "Routing", "Broadcast Packet");
		SimulatorStart.press(win, 700, 100, MouseEvent.BUTTON1, 1);
		assertEquals("Invalid broadcast node!", SimulatorStart.status(win));
		// After the failed pick has ended the broadcast selection, a press on a node starts
		// nothing, so the status text is unchanged.
		SimulatorStart.press(win, 350, 400, MouseEvent.BUTTON1, 1);
		assertEquals("Invalid broadcast node!", SimulatorStart.status(win));
	}

	@Test
	public void loadNetworkOfAFileThatIsNotACfgFails() throws Exception {
		File notCfg = folder.newFile("a.grs");
		// The file has the .grs line format rather than the configuration format, so loadConfig
		// must refuse it and name the file in the status bar.
		Files.write(notCfg.toPath(), "# not a configuration\n(1.0,2.0) - /0.1.0.2 - (0,0,0)\n".getBytes());
		assertFalse(sm.loadConfig(notCfg));
		assertEquals("ERROR: Failure while attempting to load file a.grs.", SimulatorStart.status(win));
	}

	@Test
	public void loadTtOfAFileThatIsNotGzipFails() throws Exception {
		// A BRITE text file is not gzip data, so the table load fails and the network label stays
		// NORMAL.
		assertFalse(sm.loadTT(new File("examples/n6.brite")));
		assertEquals("ERROR: Failure while attempting to load file n6.brite.", SimulatorStart.status(win));
		assertEquals("NORMAL", SimulatorStart.text(win, "network"));
	}
}
