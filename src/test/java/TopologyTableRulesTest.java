/*
 * Loads the six-node examples/n6.brite into a Topology_Table and checks node positions, grid size,
 * lookup by point, round-trip times, the .tt save and load, and bounds checks. Each test builds a
 * fresh table through n6, and the TemporaryFolder rule removes the saved file afterwards.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Topology_Table: BRITE parsing, shortest paths, the .tt round trip and its bounds. */
public class TopologyTableRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Topology_Table n6() throws Exception {
		Topology_Table tt = new Topology_Table();
		assertTrue(tt.loadBrite(new File("examples/n6.brite")));
		return tt;
	}

	@Test
	public void briteNodesGivePositionsAndAMarginedGrid() throws Exception {
		Topology_Table tt = n6();
		assertEquals(6, tt.size());
		assertEquals(new Point(400, 680), tt.getPosition(3));
		assertEquals(749, tt.getWidth());
		assertEquals(749, tt.getHeight());
		assertEquals(5, tt.getIndex(new Point(500, 450)));
		assertEquals(Topology_Table.NO_NODE, tt.getIndex(new Point(1, 1)));
		// Loading the same file a second time leaves width and height at 749, so a reload does not
		// widen the grid.
		assertTrue(tt.loadBrite(new File("examples/n6.brite")));
		assertEquals(749, tt.getWidth());
		assertEquals(749, tt.getHeight());
	}

	@Test
	public void delaysBecomeShortestPathRtts() throws Exception {
		Topology_Table tt = n6();
		assertEquals(0.62, tt.getRTT(0, 4), 1e-9);
		// The expected RTTs grow by one link delay at a time (0.62, then 0.75, then 0.62), so
		// longer routes are checked as sums of delays.
		assertEquals(0.62 + 0.75, tt.getRTT(0, 5), 1e-9);
		assertEquals(0.62 + 0.75 + 0.62, tt.getRTT(0, 2), 1e-9);
		assertEquals(tt.getRTT(3, 1), tt.getRTT(1, 3), 0);
		assertEquals(0, tt.getRTT(2, 2), 0);
	}

	@Test
	public void tableSavesAndLoadsBack() throws Exception {
		Topology_Table tt = n6();
		File f = folder.newFile("n6.tt");
		tt.setRTT(0, 3, 9.5);
		assertTrue(tt.saveTT(f));
		Topology_Table back = new Topology_Table();
		assertTrue(back.loadTT(f));
		assertEquals(6, back.size());
		// Reading with the indices swapped still gives 9.5, so the value set as (0,3) comes back
		// from the file as (3,0).
		assertEquals(9.5, back.getRTT(3, 0), 0);
		assertEquals(tt.getPosition(5), back.getPosition(5));
		assertEquals(749, back.getWidth());
	}

	@Test
	public void outOfRangeIndicesAndTakenPositionsAreRefused() throws Exception {
		Topology_Table tt = n6();
		try {
			// Index 6 equals size(), one past the last node.
			tt.getRTT(0, 6);
			fail();
		} catch (Topology_Table.ArgumentOutOfBoundsException e) {
		}
		try {
			tt.getPosition(-1);
			fail();
		} catch (Topology_Table.ArgumentOutOfBoundsException e) {
		}
		assertFalse(tt.setPosition(0, new Point(400, 120)));
		assertTrue(tt.setPosition(0, new Point(130, 400)));
		assertEquals(0, tt.getIndex(new Point(130, 400)));
	}
}
