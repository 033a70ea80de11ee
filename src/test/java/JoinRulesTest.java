import static org.junit.Assert.*;

import java.awt.Point;
import org.junit.Test;

/** The join rules the Node Controller's Connect rests on. */
public class JoinRulesTest extends WindowFixture {
	@Test
	public void theNearestNodeOfANodeInTheNetworkIsAnother() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 5);
		nodeRep nearest = sm.top.findNearestNodeNormal(n[3]);
		assertTrue(nearest.equals(n[4]));
	}

	@Test
	public void aNodeWithTwoNeighboursTurnsAwayAConnectionWithoutOrder() throws Exception {
		node[] n = SimulatorStart.addNodes(sm, 3);
		Point p = new Point(350, 400);
		node outside = sm.createNode(sm.getIPAddress(p), p);
		outside.setSimulation(true);
		outside.setTopology(sm.top);
		assertFalse(outside.connect(n[0].getIP(), n[0].getPort(), null, null));
		assertEquals(2, n[0].size());
		assertNotNull(sm.top.getNode(outside));
	}
}
