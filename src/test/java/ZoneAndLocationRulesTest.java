/*
 * Builds zone_ID, location_ID, Point3D and Triangle3D values directly and checks how they print
 * and compare, including that zone_ID.equals is not symmetric.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of zone_ID and of Point3D / location_ID comparison and printing. */
public class ZoneAndLocationRulesTest {
	private static zone_ID zone(boolean x, boolean y, boolean z, int sx, int sy, int sz) {
		return new zone_ID(x, y, z, sx, sy, sz);
	}

	@Test
	public void zonesPrintTheirAxesAndSubAxes() {
		assertEquals("Z/-", new zone_ID("").toString());
		// toString prints the set axis flags, a slash, then each axis whose sub-count is nonzero:
		// x alone with sy and sz of 1 gives X/YZ, and a count of 2 or 3 prints the same as 1.
		assertEquals("X/YZ", zone(true, false, false, 0, 1, 1).toString());
		assertEquals("XY/Z", zone(true, true, false, 0, 0, 2).toString());
		assertEquals("XYZ/XYZ", zone(true, true, true, 1, 1, 1).toString());
		assertEquals("XZ/X", zone(true, false, true, 3, 0, 0).toString());
	}

	@Test
	public void zoneEqualsSharesAnAxisAndIsNotSymmetric() {
		zone_ID x = zone(true, false, false, 0, 1, 1);
		zone_ID xy = zone(true, true, false, 0, 0, 1);
		zone_ID y = zone(false, true, false, 1, 0, 1);
		assertTrue(x.equals(xy));
		assertTrue(xy.equals(x));
		assertFalse(x.equals(y));
		zone_ID xyz = zone(true, true, true, 0, 0, 0);
		// y shares Y with xyz, yet xyz compared against y is false, so the order of the operands
		// matters.
		assertTrue(y.equals(xyz));
		assertFalse(xyz.equals(y));
		assertFalse(x.equals((zone_ID) null));
	}

	@Test
	public void exactEqualsComparesOnlyTheAxisFlags() {
		// The sub-counts 0,1,1 and 2,0,0 differ on every axis, yet the flags match, so exactEquals
		// is true.
		assertTrue(zone(true, false, false, 0, 1, 1).exactEquals(zone(true, false, false, 2, 0, 0)));
		assertFalse(zone(true, false, false, 0, 0, 0).exactEquals(zone(true, true, false, 0, 0, 0)));
	}

	@Test
	public void subEqualsNeedsOneSubAxisSetInBoth() {
		// True because the Y sub-count is nonzero in both (1 and 2). The second case shares no
		// such axis.
		assertTrue(zone(false, false, false, 0, 1, 0).subEquals(zone(false, false, false, 1, 2, 0)));
		assertFalse(zone(false, false, false, 1, 0, 0).subEquals(zone(false, false, false, 0, 1, 1)));
		assertTrue(zone(true, false, false, 0, 0, 0).isCentral());
		assertTrue(zone(true, true, false, 0, 0, 0).isBoundary());
		assertFalse(zone(true, false, false, 0, 0, 0).isBoundary());
	}

	@Test
	public void locationsCompareAndPrintAsWholeNumbers() {
		location_ID a = new location_ID(682, 1024, 0);
		assertTrue(a.equals(new location_ID(682, 1024, 0)));
		assertFalse(a.equals(new location_ID(682, 1024, 1)));
		assertEquals("(682,1024,0)", a.toString());
		assertEquals(1024, a.getY());
		// 2.9 prints as 2 and 1.99 as 1, so fractions are cut off rather than rounded.
		assertEquals("(2,0,1)", new Point3D(2.9, 0.2, 1.99).toString());
		assertFalse(new Point3D(1, 1, 1).abs_less_than(a));
		assertTrue(new Point3D(1, 1, -1).abs_less_than(a));
		assertFalse(a.abs_less_than(a));
		assertTrue(new Triangle3D(new location_ID(0, 1024, 1024), new location_ID(1024, 0, 1024),
				new location_ID(1024, 1024, 0)).lcontains(new location_ID(682, 682, 682)));
	}
}
