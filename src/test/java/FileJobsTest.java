/*
 * Round-trips the simulator's file formats through a restart, so that nothing of the saved state
 * survives in memory. A saved configuration must rebuild the same nodes and links in the same
 * order. A saved .grs node list reloads into the Show Loaded Nodes window, and from there nodes
 * are placed one by one, at random or all at once. A BRITE file sets the network label and the
 * node delays, and a saved table must reload with the same positions and delays.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 5-8: .cfg, .grs, .brite and .tt files, and the Nodes Loaded window. */
public class FileJobsTest extends WindowFixture {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void restart() throws Exception {
		SimulatorStart.stop();
		startSimulator();
	}

	/**
	 * Writes one line per node (position, IP, location and zone) and one line per link (its two
	 * IPs), in iteration order. Equal strings therefore mean the same nodes and links in the same
	 * order.
	 */
	private static String describe(sim sm) {
		StringBuilder s = new StringBuilder();
		for (Iterator it = sm.top.getNodes(); it.hasNext();) {
			node n = (node) it.next();
			s.append(n.getPos()).append(n.getIP()).append(n.getLocation()).append(n.getZone()).append('\n');
		}
		for (Iterator it = sm.top.getConnections(); it.hasNext();) {
			connection c = (connection) it.next();
			s.append(c.getNode1().getIP()).append('-').append(c.getNode2().getIP()).append('\n');
		}
		return s.toString();
	}

	@Test
	public void savedNetworkLoadsBackInAFreshStart() throws Exception {
		SimulatorStart.addNodes(sm, 6);
		String before = describe(sm);
		File cfg = folder.newFile("net.cfg");
		assertTrue(sm.saveConfig(cfg));
		assertEquals("Network configuration saved as net.cfg.", SimulatorStart.status(win));

		restart();
		assertTrue(sm.loadConfig(cfg));
		// The comparison is by the textual description, so positions, IPs, location IDs, zones and
		// links must all come back exactly as saved.
		assertEquals(before, describe(sm));
		assertEquals("6", SimulatorStart.counter(win));
		// The loaded file becomes the current save file.
		assertEquals(cfg, sm.save_file);
	}

	@Test
	public void savedNodesLoadIntoTheNodesLoadedWindow() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 5);
		File grs = new File(folder.getRoot(), "a.grs");
		sm.saveNetwork(grs);
		assertEquals("Network saved in a.grs.", SimulatorStart.status(win));
		List<String> lines = Files.readAllLines(grs.toPath());
		assertEquals("# Simulation network resource file - a.grs", lines.get(0));
		// One header line plus one line per node, so five nodes give six lines.
		assertEquals(6, lines.size());
		// The fifth node added sits at (250,450). Its line is the position, the IP and the
		// location ID joined by " - ".
		assertEquals("(250.0,450.0) - " + n[4].getIP() + " - " + n[4].getLocation(), lines.get(5));

		restart();
		// The window is opened and closed once before any load, so its visibility is checked in
		// both directions.
		SimulatorStart.click(win, "Topology", "Show Loaded Nodes");
		assertTrue(sm.nl.isVisible());
		sm.nl.closeButtonMousePressed(null);
		assertFalse(sm.nl.isVisible());
		// Loading lists the five saved nodes without placing them and makes the window visible
		// again.
		assertTrue(sm.loadNetwork(grs));
		assertEquals(5, sm.nl.numNodes());
		assertTrue(sm.nl.isVisible());
		// Delete drops a listed node without placing it. The final checks show it is the one at
		// (100,600).
		sm.nl.deleteButtonMousePressed(null);
		assertEquals(4, sm.nl.numNodes());
		// Next places the following listed node, which must then be found at (600,600).
		sm.nl.nextButtonMousePressed(null);
		assertNotNull(sm.top.getNode(new Point(600, 600)));
		// Each of the two Topology menu items places one more node, which leaves a single node
		// listed.
		SimulatorStart.click(win, "Topology", "Add Next Node");
		SimulatorStart.click(win, "Topology", "Add Random Node");
		assertEquals(1, sm.nl.numNodes());
		// Add All places the last node. Five loaded minus one deleted gives four on the canvas.
		sm.nl.addAllButtonMousePressed(null);
		assertEquals(0, sm.nl.numNodes());
		assertEquals("4", SimulatorStart.counter(win));
		assertNull(sm.top.getNode(new Point(100, 600)));
		assertNotNull(sm.top.getNode(new Point(250, 450)));
	}

	@Test
	public void briteNetworkBuildsWithTheTableDelays() throws Exception {
		// Loading BRITE only lists the six nodes. Add All is what puts them on the canvas.
		assertTrue(sm.loadBrite(new File("examples/n6.brite")));
		assertEquals("BRITE", SimulatorStart.text(win, "network"));
		assertEquals(6, sm.nl.numNodes());
		sm.nl.addAllButtonMousePressed(null);
		assertEquals(6, sm.top.size());
		Topology_Table tt = sm.top.getTT();
		node a = sm.top.getNode(new Point(120, 400));
		node b = sm.top.getNode(new Point(300, 350));
		// A node's RTT to another node equals the table entry for their two indices, and each
		// index is found from the node's position.
		assertEquals(tt.getRTT(tt.getIndex(a.getPos()), tt.getIndex(b.getPos())), a.getRTT(b), 1e-9);

		SimulatorStart.press(win, b, MouseEvent.BUTTON1, 1);
		// Dragging b from (300,350) to (320,360) moves it. A lookup by its new position must still
		// give table index 4, so its delays follow it.
		win.canvasMouseDragged(SimulatorStart.event(win, MouseEvent.MOUSE_DRAGGED, 320, 360, MouseEvent.BUTTON1, 1));
		win.canvasMouseReleased(SimulatorStart.event(win, MouseEvent.MOUSE_RELEASED, 320, 360, MouseEvent.BUTTON1, 1));
		assertNotEquals(new Point(300, 350), b.getPos());
		assertEquals(tt.getIndex(b.getPos()), 4);
	}

	@Test
	public void topologyTableSavesAndLoadsBack() throws Exception {
		sm.loadBrite(new File("examples/n6.brite"));
		File tt = folder.newFile("n6.tt");
		assertTrue(sm.saveTT(tt));
		Topology_Table saved = sm.top.getTT();

		restart();
		assertTrue(sm.loadTT(tt));
		assertEquals("BRITE", SimulatorStart.text(win, "network"));
		assertEquals(6, sm.nl.numNodes());
		Topology_Table loaded = sm.top.getTT();
		// Every position, and every RTT in row 0, must come back exactly, so the delta is 0.
		for (int i = 0; i < 6; i++) {
			assertEquals(saved.getPosition(i), loaded.getPosition(i));
			assertEquals(saved.getRTT(0, i), loaded.getRTT(0, i), 0);
		}
	}
}
