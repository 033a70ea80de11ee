/*
 * Adds three nodes at the corners of a triangle and a fourth inside it. Each reference node gets
 * one axis at 0 and the other two at 1024. The fourth node's ID must lie strictly between (0,0,0)
 * and (1024,1024,1024), as abs_less_than compares them.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import org.junit.Test;

public class LocationIdTest extends WindowFixture {
	@Test
	public void referenceNodesAndFourthNodeGetLocationIds() throws Exception {
		location_ID x = sm.addNode(new Point(100, 400)).getLocation();
		location_ID y = sm.addNode(new Point(500, 400)).getLocation();
		location_ID z = sm.addNode(new Point(300, 100)).getLocation();
		location_ID d = sm.addNode(new Point(300, 300)).getLocation();
		assertTrue(x.equals(new location_ID(0, 1024, 1024)));
		assertTrue(y.equals(new location_ID(1024, 0, 1024)));
		assertTrue(z.equals(new location_ID(1024, 1024, 0)));
		assertTrue(d.abs_less_than(new Point3D(1024, 1024, 1024)));
		assertTrue(new Point3D(0, 0, 0).abs_less_than(d));
	}
}
