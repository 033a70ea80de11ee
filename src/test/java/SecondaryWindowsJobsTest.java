/*
 * Drives the Simulation Settings dialog, the node viewer and the routing state viewer of a
 * nine-node network through their button handlers, reading private Swing fields by name. The
 * settings checks show how each slider and its text field mirror each other and how OK applies
 * them. The viewer checks show that connect and disconnect, completed by picks on the canvas,
 * never leave a node in TRANSITION. They also show that a boundary node can leave, let steps pass,
 * and rejoin STABLE with three neighbours.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import org.junit.Before;
import org.junit.Test;

/** Jobs 16, 18 and 19: Simulation Settings, the Node Controller and the Routing State Viewer. */
public class SecondaryWindowsJobsTest extends WindowFixture {
	private node[] n;

	@Before
	public void setUp() {
		n = SimulatorStart.addNodes(sm, 9);
	}

	private JSlider slider(String name) throws Exception {
		return (JSlider) SimulatorStart.field(win.ss, name);
	}

	/**
	 * Sets the text and fires the field's action event, as pressing Enter would.
	 */
	private void type(String field, String value) throws Exception {
		JTextField text = (JTextField) SimulatorStart.field(win.ss, field);
		text.setText(value);
		text.postActionEvent();
	}

	/** Opens the settings and reads what they show: link factor, size and variance, text and slider. */
	private String shown() throws Exception {
		SimulatorStart.click(win, "Simulation", "Simulation Settings");
		assertTrue(win.ss.isVisible());
		// Six values in order: link text, link slider, size text, size slider, variance text,
		// variance slider.
		return SimulatorStart.text(win.ss, "linkopt") + " " + slider("linkoptSlider").getValue() + " "
				+ SimulatorStart.text(win.ss, "optsize") + " " + slider("optsizeSlider").getValue() + " "
				+ SimulatorStart.text(win.ss, "RTTvariance") + " " + slider("RTTvarianceSlider").getValue();
	}

	@Test
	public void settingsAreAppliedAndShownUnchanged() throws Exception {
		// Opens the dialog once, so it is showing before the sliders are moved.
		shown();
		// Link slider 20 shows as 0.2 and sets sim.optimization_factor to 1 - 0.2 = 0.8. Variance
		// slider 29 gives variance 0.29, and size 9 is taken as is.
		slider("linkoptSlider").setValue(20);
		slider("optsizeSlider").setValue(9);
		slider("RTTvarianceSlider").setValue(29);
		win.ss.okButtonMousePressed(null);
		assertFalse(win.ss.isVisible());
		assertEquals(0.8, sim.optimization_factor, 1e-9);
		assertEquals(9, sim.optimal_size);
		assertEquals(0.29, sm.top.variance, 1e-9);
		assertEquals("0.2 20 9 9 29 29", shown());
		// Pressing OK again without changes must keep every shown value.
		win.ss.okButtonMousePressed(null);
		assertEquals("0.2 20 9 9 29 29", shown());

		// Typed 0.57 moves its slider to 57, and typed 57 moves the variance slider to 57. After
		// OK the factor is 1 - 0.57 = 0.43 and the variance is 0.57.
		type("linkopt", "0.57");
		type("RTTvariance", "57");
		win.ss.okButtonMousePressed(null);
		assertEquals("0.57 57 9 9 57 57", shown());
		win.ss.okButtonMousePressed(null);
		assertEquals(0.43, sim.optimization_factor, 1e-9);
		assertEquals(0.57, sm.top.variance, 1e-9);
	}

	@Test
	public void nodeControllerShowsAndActsOnItsNode() throws Exception {
		// A double click on n[4] opens both the node viewer and the routing state viewer.
		SimulatorStart.press(win, n[4], MouseEvent.BUTTON1, 2);
		simNodeViewer nv = win.nv;
		assertTrue(nv.isVisible() && win.nr.isVisible());
		assertEquals(n[4].getIP().toString(), SimulatorStart.text(nv, "IP"));
		assertEquals(n[4].getLocation().toString(), SimulatorStart.text(nv, "location"));

		// Each viewer button arms a pick. The next canvas press completes it, and the status bar
		// reports the result.
		nv.pingButtonMousePressed(null);
		SimulatorStart.press(win, n[3], MouseEvent.BUTTON1, 1);
		assertTrue(SimulatorStart.status(win).startsWith(n[3].getIP() + " was pinged. RTT is"));

		nv.connectButtonMousePressed(null);
		// An empty point chosen as the connection is refused.
		SimulatorStart.press(win, 700, 100, MouseEvent.BUTTON1, 1);
		assertEquals("Invalid connection choice.", SimulatorStart.status(win));

		// Disconnecting from n[3] removes the link on n[4]'s side.
		nv.disconnectButtonMousePressed(null);
		SimulatorStart.press(win, n[3], MouseEvent.BUTTON1, 1);
		assertEquals("Disconnected from " + n[3].getIP() + ".", SimulatorStart.status(win));
		assertNull(n[4].getConnection(n[3]));

		// Leaving drops every link and sets UNCONNECTED. Connecting to the network again brings
		// links back without ending in TRANSITION.
		nv.disconnectNetworkButtonMousePressed(null);
		assertEquals(node.UNCONNECTED, n[4].getState());
		assertFalse(n[4].getConnections().hasNext());
		nv.connectNetworkButtonMousePressed(null);
		assertTrue(n[4].getConnections().hasNext());
		assertNotEquals(node.TRANSITION, n[4].getState());

		nv.updateButtonMousePressed(null);
		// After an update, the neighbour list and the size field both match n[4]'s link count.
		assertEquals(((JList) SimulatorStart.field(nv, "neighbourList")).getModel().getSize(), n[4].size());
		assertEquals(Integer.toString(n[4].size()), SimulatorStart.text(nv, "size"));
		// Kill shows KILLED! and removes the node, so the counter falls from nine to eight.
		nv.killButtonMousePressed(null);
		assertEquals("KILLED!", SimulatorStart.text(nv, "state"));
		assertEquals("8", SimulatorStart.counter(win));
		nv.closeButtonMousePressed(null);
		assertFalse(nv.isVisible());
	}

	private void assertNoneInTransition() {
		for (node each : n)
			assertNotEquals(node.TRANSITION, each.getState());
	}

	@Test
	public void nodeControllerConnectInTheNetworkEndsWithoutTransition() throws Exception {
		SimulatorStart.press(win, n[3], MouseEvent.BUTTON1, 2);
		// For a node already in the network, the first pick is followed by requests for a
		// counterclockwise node and then a clockwise one. Ending with an empty point must still
		// leave no node in TRANSITION, and must leave n[3] in the topology.
		win.nv.connectButtonMousePressed(null);
		SimulatorStart.press(win, n[0], MouseEvent.BUTTON1, 1);
		assertEquals("Please select counterclockwise node.", SimulatorStart.status(win));
		assertNoneInTransition();
		SimulatorStart.press(win, n[1], MouseEvent.BUTTON1, 1);
		SimulatorStart.press(win, 700, 100, MouseEvent.BUTTON1, 1);
		assertNoneInTransition();
		assertNotNull(sm.top.getNode(n[3]));
		// A redraw after the abandoned connect must complete without an exception.
		sm.refresh();
	}

	@Test
	public void nodeControllerConnectAfterLeavingEndsWithoutTransition() throws Exception {
		SimulatorStart.press(win, n[5], MouseEvent.BUTTON1, 2);
		win.nv.disconnectNetworkButtonMousePressed(null);
		win.nv.connectButtonMousePressed(null);
		// After leaving, the first pick n[0] already links n[5]. Then n[3] is picked
		// counterclockwise and n[8] clockwise.
		SimulatorStart.press(win, n[0], MouseEvent.BUTTON1, 1);
		assertEquals("Please select counterclockwise node.", SimulatorStart.status(win));
		assertTrue(n[5].getConnections().hasNext());
		SimulatorStart.press(win, n[3], MouseEvent.BUTTON1, 1);
		assertEquals("Please select clockwise node.", SimulatorStart.status(win));
		SimulatorStart.press(win, n[8], MouseEvent.BUTTON1, 1);
		assertNoneInTransition();
	}

	@Test
	public void boundaryNodeLeavesStepsAndJoinsAgain() throws Exception {
		// Builds a fresh network of the twelve-point layout. The node nearest (467,265) must be a
		// boundary node.
		SimulatorStart.click(win, "File", "New Network");
		SimulatorStart.rightClick(win, SimulatorStart.TWELVE);
		node boundary = sm.findNearestNode(new java.awt.Point(467, 265));
		assertTrue(boundary.isBoundary());
		SimulatorStart.press(win, boundary, MouseEvent.BUTTON1, 2);
		win.nv.disconnectNetworkButtonMousePressed(null);
		// Three steps pass after leaving, and the routing viewer then shows " -" for minX.
		for (int i = 0; i < 3; i++)
			SimulatorStart.click(win, "Routing", "Next Step");
		assertEquals(" -", SimulatorStart.text(win.nr, "minX"));
		// Rejoining and updating must end STABLE with three links.
		win.nv.connectNetworkButtonMousePressed(null);
		win.nv.updateButtonMousePressed(null);
		assertEquals(node.STABLE, boundary.getState());
		assertEquals(3, boundary.size());
	}

	@Test
	public void routingStateViewerListsAndSends() throws Exception {
		SimulatorStart.press(win, n[7], MouseEvent.BUTTON1, 2);
		simRoutingStateViewer nr = win.nr;
		// Send, probe and broadcast request each take the next pick as their destination, and
		// broadcast takes none. n[7]'s sent list then holds three packets.
		nr.sendButtonMousePressed(null);
		SimulatorStart.press(win, n[2], MouseEvent.BUTTON1, 1);
		nr.probeButtonMousePressed(null);
		SimulatorStart.press(win, n[8], MouseEvent.BUTTON1, 1);
		nr.broadcastReqMousePressed(null);
		SimulatorStart.press(win, n[1], MouseEvent.BUTTON1, 1);
		nr.broadcastMousePressed(null);
		assertEquals(3, ((GRnode) n[7]).sentPackets.size());
		for (int i = 0; i < 10; i++)
			sm.nextStep();
		nr.updateButtonMousePressed(null);
		JList received = (JList) SimulatorStart.field(nr, "ReceivedPacketList");
		// The received list must have one row per packet n[7] received. The rows are packet text
		// and must mention ACK, PROBE_ACK and BROADCAST packets.
		assertEquals(((GRnode) n[7]).receivedPackets.size(), received.getModel().getSize());
		String all = "";
		for (int i = 0; i < received.getModel().getSize(); i++)
			all += received.getModel().getElementAt(i) + "\n";
		assertTrue(all, all.contains("ACK Packet") && all.contains("PROBE_ACK Packet") && all.contains("BROADCAST Packet"));
		// The traffic also leaves at least one entry in the routing table list.
		assertTrue(((JList) SimulatorStart.field(nr, "RoutingTableList")).getModel().getSize() > 0);
		nr.closeButtonMousePressed(null);
		assertFalse(nr.isVisible());
	}
}
