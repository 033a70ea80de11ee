/*
 * Checks node-core rules on live networks and on hand-built addresses. updateState drops the dead
 * links of an unconnected node. A node is not the destination of a packet meant for another node
 * that only shares its location. A search that meets only on down links chooses nothing. In an
 * eighteen-node network, the SECONDARY stage picks the same next hop as PURE_GRADIENT for every
 * source and destination pair.
 */
import static org.junit.Assert.*;

import java.util.Date;
import java.util.Iterator;
import org.junit.Test;

/** The rules of the node core that routing rests on: dead links, destinations and link choice. */
public class NodeCoreRulesTest extends WindowFixture {
	/**
	 * A DATA packet with number 1 from s to d. It carries each side's location, zone, IP and port,
	 * and a fixed timestamp.
	 */
	private static packet data(node s, nodeRep d) {
		return new packet(packet.DATA, 1, s.getLocation(), s.getZone(), s.getIP(), s.getPort(), d.getLocation(),
				d.getZone(), d.getIP(), d.getPort(), new Date(0));
	}

	@Test
	public void anUnconnectedNodeDropsItsDeadConnections() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 4);
		for (Iterator it = n[3].getConnections(); it.hasNext();)
			((connection) it.next()).setStatus(connection.DISCONNECTED);
		// The state is set to UNCONNECTED first. updateState then removes every DISCONNECTED link,
		// leaving none.
		n[3].setState(node.UNCONNECTED);
		n[3].updateState();
		assertFalse(n[3].getConnections().hasNext());
	}

	@Test
	public void aPacketForAnotherNodeAtTheSameLocationIsNotDelivered() throws Exception {
		location_ID loc = new location_ID(682, 682, 682);
		nodeRep here = new nodeRep(java.net.InetAddress.getByName("10.0.0.1"), 2000, loc,
				new zone_ID(true, true, true, 0, 0, 0));
		packet p = new packet(packet.DATA, 1, new location_ID(0, 1024, 1024), new zone_ID(true, false, false, 0, 1, 1),
				null, 2000, loc, new zone_ID(false, true, false, 1, 0, 1), java.net.InetAddress.getByName("10.0.0.2"),
				2001, new Date(0));
		assertFalse(here.isDestination(p));
		// A representative that has only a location does not equal one that has only an IP and
		// port.
		assertFalse(new nodeRep(loc, null).equals(new nodeRep(java.net.InetAddress.getByName("10.0.0.2"), 2000)));
	}

	@Test
	public void aDownLinkIsNotChosenWhenTheSearchMeetsOnIt() throws Exception {
		node x = null;
		// Keeps the last of the nine nodes for which isCircular holds and that has four
		// neighbours.
		for (node each : SimulatorStart.addNodes(sm, 9))
			if (each.isCircular() && each.size() == 4)
				x = each;
		// With every link of x DOWN, a choice with the same first neighbour on both sides finds no
		// node.
		for (Iterator it = x.getConnections(); it.hasNext();)
			((connection) it.next()).setStatus(connection.DOWN);
		nodeRep first = (nodeRep) x.getNodes().next();
		assertNull(((GRnode) x).chooseClosestNode(x, first, first, data(x, first)));
	}

	@Test
	public void forcedGradientKeepsTheBestGradientInTheSecondStage() throws Exception {
		SimulatorStart.rightClick(win, new int[][] { { 100, 650 }, { 700, 650 }, { 400, 80 }, { 435, 388 }, { 547, 513 },
				{ 554, 304 }, { 434, 406 }, { 178, 348 }, { 319, 273 }, { 367, 263 }, { 312, 234 }, { 242, 262 },
				{ 246, 389 }, { 476, 532 }, { 460, 499 }, { 524, 359 }, { 598, 353 }, { 387, 302 } });
		java.util.List<node> n = new java.util.ArrayList<node>();
		for (Iterator it = sm.top.getNodes(); it.hasNext();)
			n.add((node) it.next());
		for (node s : n)
			for (node d : n) {
				packet p = data(s, d);
				// Only the stage changes between the two calls on the same node and packet. The
				// choices must be equal, or both null.
				p.dstage = packet.PURE_GRADIENT;
				nodeRep best = ((GRnode) s).forwardingChoice(s, p);
				p.dstage = packet.SECONDARY;
				nodeRep chosen = ((GRnode) s).forwardingChoice(s, p);
				assertTrue(best == null ? chosen == null : chosen != null && best.equals(chosen));
			}
	}
}
