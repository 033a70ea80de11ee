/*
 * Drives the main window through its mouse handlers and menus and reads back the node counter,
 * status bar, network label and topology. Node labels are captured by swapping in a LabelCanvas,
 * which records each label instead of painting it, so the View choices can be checked as strings.
 * Toolbar checks read private fields by name. About is clicked on a second thread because that
 * click does not return until the dialog is closed.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JToolBar;
import org.junit.Test;

/** Jobs 1-4, 17 and 20: the main window, its canvas, counter, View and Toolbars menus and About. */
public class MainWindowJobsTest extends WindowFixture {

	@Test
	public void startOpensAnEmptyNormalCanvas() throws Exception {
		assertEquals("Gradient Routing Simulator v0.5", win.getTitle());
		assertEquals("0", SimulatorStart.counter(win));
		assertEquals("NORMAL", SimulatorStart.text(win, "network"));
		assertEquals(0, sm.top.size());
	}

	@Test
	public void rightClicksAddNodesThatJoinThroughTheXNode() throws Exception {
		for (int i = 0; i < 4; i++) {
			// The right button (BUTTON3) adds a node at each of the first four NINE points, and
			// the counter rises by one per click.
			SimulatorStart.press(win, SimulatorStart.NINE[i][0], SimulatorStart.NINE[i][1], MouseEvent.BUTTON3, 1);
			assertEquals(String.valueOf(i + 1), SimulatorStart.counter(win));
		}
		// The fourth node, nearest (350,400), gets a zone and location (682,682,682), and is
		// linked to all three reference nodes.
		node fourth = sm.findNearestNode(new java.awt.Point(350, 400));
		assertNotNull(fourth.getZone());
		assertTrue(new location_ID(682, 682, 682).equals(fourth.getLocation()));
		assertEquals(4, sm.top.size());
		assertEquals(3, countConnections(fourth));
	}

	private static int countConnections(node n) {
		int count = 0;
		for (java.util.Iterator it = n.getConnections(); it.hasNext(); it.next())
			count++;
		return count;
	}

	@Test
	public void middleClickRemovesANodeAndTheCounterFollows() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 6);
		assertEquals("6", SimulatorStart.counter(win));
		// The middle button removes the node under the press and reports it in the status bar.
		SimulatorStart.press(win, n[5], MouseEvent.BUTTON2, 1);
		assertEquals("5", SimulatorStart.counter(win));
		assertNull(sm.top.getNode(n[5]));
		assertTrue(SimulatorStart.status(win).endsWith("removed."));
	}

	@Test
	public void rightClickAfterARefusedJoinAddsANode() throws Exception {
		// Twelve nodes are added, two are removed with the middle button, then two more are added
		// before the click at (222,503).
		SimulatorStart.rightClick(win, SimulatorStart.TWELVE);
		SimulatorStart.press(win, 203, 488, MouseEvent.BUTTON2, 1);
		SimulatorStart.press(win, 362, 527, MouseEvent.BUTTON2, 1);
		SimulatorStart.rightClick(win, new int[] { 462, 358 }, new int[] { 475, 549 });
		try {
			SimulatorStart.rightClick(win, new int[] { 222, 503 });
		} catch (NullPointerException joinIntoTheHoleIsRefusedAsWritten) {
		}
		// The size is read after the earlier clicks, so the check counts only the next right
		// click, which must add exactly one node.
		int before = sm.top.size();
		SimulatorStart.rightClick(win, new int[] { 233, 313 });
		assertEquals(String.valueOf(before + 1), SimulatorStart.counter(win));
	}

	@Test
	public void newNetworkClearsNodesAndCounter() throws Exception {
		SimulatorStart.addNodes(sm, 6);
		SimulatorStart.click(win, "File", "New Network");
		assertEquals(0, sm.top.size());
		assertEquals("0", SimulatorStart.counter(win));
		// New Network drops every link as well as every node.
		assertFalse(sm.top.getConnections().hasNext());
	}

	/** Records the label of every node the canvas draws. */
	static class LabelCanvas extends simCanvas {
		/**
		 * Filled by drawNode in draw order. The list is cleared between menu clicks, so each check
		 * sees only the labels drawn since.
		 */
		final List<String> labels = new ArrayList<String>();

		/**
		 * Records the label and paints nothing.
		 */
		public void drawNode(int x, int y, Color C, String lbl, Color label_color) {
			labels.add(lbl);
		}
	}

	@Test
	public void viewLabelsCombineAndToolbarButtonsFollow() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 4);
		LabelCanvas canvas = new LabelCanvas();
		// Assigning sm.canvas routes the simulator's redraws through the recorder.
		sm.canvas = canvas;
		String ip = n[3].getIP().toString();
		// A location label is the zone, a colon, then the location ID.
		String loc = n[3].getZone() + ":" + n[3].getLocation();

		SimulatorStart.click(win, "View", "Show IP Addresses");
		assertTrue(canvas.labels.contains(ip));
		canvas.labels.clear();
		// Location IDs are added to the IP labels instead of replacing them: the two are joined by
		// a space.
		SimulatorStart.click(win, "View", "Show Location IDs");
		assertTrue(canvas.labels.contains(ip + " " + loc));
		// Every label in this mode is either empty or an IP starting with "/", then a space, then
		// a location ending in ")".
		for (String label : canvas.labels)
			assertTrue(label, label.isEmpty() || label.startsWith("/") && label.contains(" ") && label.endsWith(")"));
		canvas.labels.clear();
		// The toolbar IP button turns IP labels off and also unselects the matching View menu
		// item.
		win.IPButtonMousePressed(null);
		assertTrue(canvas.labels.contains(loc));
		assertFalse(((javax.swing.JRadioButtonMenuItem) SimulatorStart.field(win, "showIP")).isSelected());
		canvas.labels.clear();
		// Positions are appended after the location. The fourth node sits at (350,400).
		SimulatorStart.click(win, "View", "Show Positions");
		assertTrue(canvas.labels.contains(loc + " (350.0,400.0)"));
		canvas.labels.clear();
		// Show Brite Index and Refresh Display leave this label unchanged in a NORMAL network.
		SimulatorStart.click(win, "View", "Show Brite Index");
		assertTrue(canvas.labels.contains(loc + " (350.0,400.0)"));
		canvas.labels.clear();
		SimulatorStart.click(win, "View", "Refresh Display");
		assertTrue(canvas.labels.contains(loc + " (350.0,400.0)"));
	}

	@Test
	public void toolbarsShowAndHide() throws Exception {
		// Pairs of menu item text and the private field holding that toolbar.
		String[][] bars = { { "Show Display Toolbar", "displayControlToolbar" }, { "Show File Toolbar", "fileToolbar" },
				{ "Show Routing Toolbar", "routingToolbar" }, { "Show Topology Toolbar", "topologyToolbar" } };
		for (String[] bar : bars) {
			JToolBar toolbar = (JToolBar) SimulatorStart.field(win, bar[1]);
			// A hidden toolbar has no parent. The first click adds it to the window, and the
			// second removes it again.
			assertNull(toolbar.getParent());
			SimulatorStart.click(win, "Toolbars", bar[0]);
			assertTrue(toolbar.isVisible() && toolbar.getParent() != null);
			SimulatorStart.click(win, "Toolbars", bar[0]);
			assertNull(toolbar.getParent());
		}
	}

	@Test
	public void aboutOpensAndCloseHidesIt() throws Exception {
		Thread opener = new Thread(() -> SimulatorStart.click(win, "About", "About"));
		opener.start();
		// Polls up to 100 times at 50 ms each, about five seconds in all.
		for (int i = 0; i < 100 && !win.ad.isVisible(); i++)
			Thread.sleep(50);
		assertTrue(win.ad.isVisible());
		win.ad.closeButtonMousePressed(null);
		// Closing the dialog must let the click return. join waits at most five seconds, and then
		// the thread must have ended.
		opener.join(5000);
		assertFalse(win.ad.isVisible());
		assertFalse(opener.isAlive());
	}
}
