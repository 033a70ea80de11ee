/*
 * Routes packets through a nine-node network built fresh for each test. Packets are started from
 * the Routing menu, a toolbar button, the packet selector or the routing state viewer, and are
 * moved by sim.nextStep. Results are judged by the type numbers each GRnode lists as received, as
 * the assertions write them, and by which links hold packets.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import org.junit.Before;
import org.junit.Test;

/** Jobs 9-15: stepping, routing, probing and broadcasting packets, the selector and clearing. */
public class RoutingJobsTest extends WindowFixture {
	private node[] n;

	@Before
	public void setUp() {
		// Nine nodes are added before each test, and the tests address them by index.
		n = SimulatorStart.addNodes(sm, 9);
	}

	/**
	 * One left-button press at the node's position, taken as the current pick.
	 */
	private void pick(node node) {
		SimulatorStart.press(win, node, MouseEvent.BUTTON1, 1);
	}

	private void steps(int count) {
		for (int i = 0; i < count; i++)
			sm.nextStep();
	}

	/** Packet types the node has received, in no particular order. */
	private static String received(node node) {
		StringBuilder s = new StringBuilder();
		// Each entry is cast to packet, and its type is written in brackets.
		for (Object p : ((GRnode) node).receivedPackets)
			s.append('[').append(((packet) p).type).append(']');
		return s.toString();
	}

	/** The one link that holds a packet to send, or with incoming set, to receive. */
	private static connection loaded(sim sm, boolean incoming) {
		// Scans every link and fails if more than one holds packets in the requested direction.
		// Returns null when none does.
		connection found = null;
		for (Iterator it = sm.top.getConnections(); it.hasNext();) {
			connection c = (connection) it.next();
			if (incoming ? c.hasIncomingPackets() : c.hasOutgoingPackets()) {
				assertNull("one packet, on one link", found);
				found = c;
			}
		}
		return found;
	}

	@Test
	public void nextStepMovesAPacketOneLink() throws Exception {
		// The new packet waits on a link whose first node is the source n[7].
		sm.generatePacket(n[7], n[2]);
		connection first = loaded(sm, false);
		assertTrue(first.getNode1().equals(n[7]));
		// After one step nothing is outgoing anywhere. The packet now waits as incoming on the
		// same link seen from the neighbour's side, whose second node is n[7].
		SimulatorStart.click(win, "Routing", "Next Step");
		assertNull(loaded(sm, false));
		connection arrived = loaded(sm, true);
		assertTrue(arrived.getNode1().equals(first.getNode2()) && arrived.getNode2().equals(n[7]));
	}

	@Test
	public void routedPacketReachesItsDestinationAndIsAcknowledged() throws Exception {
		SimulatorStart.click(win, "Routing", "Route Packet");
		// The first pick is the source, and the status bar then asks for the destination.
		pick(n[7]);
		assertEquals("Please select packet destination.", SimulatorStart.status(win));
		pick(n[2]);
		// Ten steps are enough here for the packet to arrive and its reply to come back, after
		// which the sender's sent list is empty.
		steps(10);
		assertEquals("[1]", received(n[2]));
		assertEquals("[2]", received(n[7]));
		assertTrue(((GRnode) n[7]).sentPackets.isEmpty());
	}

	@Test
	public void probeIsAnsweredWithAProbeAck() throws Exception {
		// The probe toolbar button starts the same two-pick selection. n[4] ends up holding type 8
		// from n[8].
		win.probeButtonMousePressed(null);
		pick(n[4]);
		pick(n[8]);
		steps(10);
		assertEquals("[8]", received(n[4]));
	}

	@Test
	public void broadcastReachesEveryNode() throws Exception {
		// A broadcast takes a single pick. Every one of the nine nodes, the sender included, must
		// have received type 128.
		SimulatorStart.click(win, "Routing", "Broadcast Packet");
		pick(n[3]);
		steps(10);
		for (node each : n)
			assertTrue(received(each).contains("[128]"));
	}

	@Test
	public void broadcastRequestReachesTheBroadcastNode() throws Exception {
		// After the first pick, the broadcast-request type is already selected in the packet
		// selector. n[1] must then receive type 16, and n[7] type 2.
		SimulatorStart.click(win, "Routing", "Broadcast Request");
		pick(n[7]);
		assertTrue(win.pc.BROADCAST_REQbutton.isSelected());
		pick(n[1]);
		steps(10);
		assertTrue(received(n[1]).contains("[16]"));
		assertTrue(received(n[7]).contains("[2]"));
	}

	/** Sets the selector's destination to the node's location and zone, as a user would. */
	private void selectDestination(node dest) throws Exception {
		// Each control is read by its private field name. Sliders take the location axes, check
		// boxes take inX, inY and inZ, and the text fields take the dotted IP and the port.
		simPacketController pc = win.pc;
		((JSlider) SimulatorStart.field(pc, "xslider")).setValue(dest.getLocation().getX());
		((JSlider) SimulatorStart.field(pc, "yslider")).setValue(dest.getLocation().getY());
		((JSlider) SimulatorStart.field(pc, "zslider")).setValue(dest.getLocation().getZ());
		((JCheckBox) SimulatorStart.field(pc, "xcheck")).setSelected(dest.getZone().inX());
		((JCheckBox) SimulatorStart.field(pc, "ycheck")).setSelected(dest.getZone().inY());
		((JCheckBox) SimulatorStart.field(pc, "zcheck")).setSelected(dest.getZone().inZ());
		((JTextField) SimulatorStart.field(pc, "destIP")).setText(dest.getIP().getHostAddress());
		((JTextField) SimulatorStart.field(pc, "destPort")).setText(Integer.toString(dest.getPort()));
	}

	@Test
	public void selectorSendsOnceAndTheNextPickWorks() throws Exception {
		// Picking a source after Route Packet opens the selector. OK then sends one packet from
		// n[7] to n[2].
		SimulatorStart.click(win, "Routing", "Route Packet");
		pick(n[7]);
		assertTrue(win.pc.isVisible());
		selectDestination(n[2]);
		win.pc.DATAbutton.setSelected(true);
		win.pc.okButtonMousePressed(null);
		assertEquals(1, ((GRnode) n[7]).sentPackets.size());
		steps(10);
		assertEquals("[1]", received(n[2]));
		assertEquals("[2]", received(n[7]));

		// Once the selector has sent, the menu and picks start over normally.
		SimulatorStart.click(win, "Routing", "Route Packet");
		pick(n[5]);
		assertEquals("Please select packet destination.", SimulatorStart.status(win));
		pick(n[6]);

		// A double click opens the node's windows. The send button there opens the selector for
		// n[4], and OK sends one packet.
		SimulatorStart.press(win, n[4], MouseEvent.BUTTON1, 2);
		win.nr.sendButtonMousePressed(null);
		selectDestination(n[8]);
		win.pc.DATAbutton.setSelected(true);
		win.pc.okButtonMousePressed(null);
		assertEquals(1, ((GRnode) n[4]).sentPackets.size());

		// broadcastReq preselects the broadcast-request type. OK adds a second sent packet, which
		// n[8] then receives.
		win.nr.broadcastReqMousePressed(null);
		assertTrue(win.pc.BROADCAST_REQbutton.isSelected());
		win.pc.okButtonMousePressed(null);
		assertEquals(2, ((GRnode) n[4]).sentPackets.size());
		steps(10);
		assertTrue(received(n[8]).contains("[16]"));
	}

	@Test
	public void clearMenusEmptyPacketsAndRoutingTables() throws Exception {
		// Two steps leave the packet in flight, so the sender's sent list is not yet empty.
		sm.generatePacket(n[7], n[2]);
		steps(2);
		assertFalse(((GRnode) n[7]).sentPackets.isEmpty());
		SimulatorStart.click(win, "Routing", "Clear All Packets");
		for (node each : n)
			assertTrue(((GRnode) each).sentPackets.isEmpty() && ((GRnode) each).receivedPackets.isEmpty());
		assertNull(loaded(sm, false));
		assertNull(loaded(sm, true));
		// The traffic fills at least one routing table before Clear Routing Tables empties all
		// nine.
		boolean routes = false;
		for (node each : n)
			routes |= !((GRnode) each).getRoutingTable().isEmpty();
		assertTrue(routes);
		SimulatorStart.click(win, "Routing", "Clear Routing Tables");
		for (node each : n)
			assertTrue(((GRnode) each).getRoutingTable().isEmpty());
	}
}
