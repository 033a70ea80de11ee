/*
 * Checks the refusals that joins rest on: the nearest node is another member, a plain connect to a
 * node that already has two neighbours is turned away, accept fails on a locked node when the
 * request carries no lock, and connectNearest through a node without triangles leaves the joining
 * node unconnected with no current connection.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import org.junit.Test;

/** The join rules the Node Controller's Connect and the joins of new nodes rest on. */
public class JoinRulesTest extends WindowFixture {
	@Test
	public void theNearestNodeOfANodeInTheNetworkIsAnother() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 5);
		nodeRep nearest = sm.top.findNearestNodeNormal(n[3]);
		assertTrue(nearest.equals(n[4]));
	}

	/**
	 * Creates a node at the point with an IP from the simulator and puts it in simulation mode on
	 * the shared topology without joining it. It can still be found through the topology
	 * afterwards.
	 */
	private node outside(int x, int y) throws Exception {
		Point p = new Point(x, y);
		node n = sm.createNode(sm.getIPAddress(p), p);
		n.setSimulation(true);
		n.setTopology(sm.top);
		return n;
	}

	@Test
	public void aNodeWithTwoNeighboursTurnsAwayAConnectionWithoutOrder() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 3);
		node outside = outside(350, 400);
		// In a three-node network n[0] already has two links. A connect with null neighbour
		// arguments is refused, and n[0] keeps exactly two links.
		assertFalse(outside.connect(n[0].getIP(), n[0].getPort(), null, null));
		assertEquals(2, n[0].size());
		assertNotNull(sm.top.getNode(outside));
	}

	@Test
	public void aLockedNodeTurnsAwayARequesterWithoutALock() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 4);
		connection toFourth = n[0].getConnection(n[3]);
		// Replacing n[0]'s lock by a LOCKED TC_LOCK makes accept refuse the existing link to n[3]
		// when no lock comes with the request. The lock stays in place.
		n[0].lk = new lock(n[0], lock.LOCKED, lock.TC_LOCK);
		assertFalse(n[0].accept(toFourth, null, 0, null, 0));
		assertFalse(n[0].lk.equals((lock) null));
	}

	@Test
	public void joinThroughANodeWithoutTrianglesIsRefusedAndReleased() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 2);
		node joining = outside(350, 400);
		// The ping gives the joining node its candidate. A two-node network has no triangle to
		// join into, so the join fails and its state is cleared.
		joining.ping(n[0]);
		assertFalse(joining.connectNearest());
		assertNull(joining.CurCon);
		assertEquals(node.UNCONNECTED, joining.getState());
	}
}
