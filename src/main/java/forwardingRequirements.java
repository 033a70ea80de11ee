/**
 *	This class contains the requirements of a forwarding packet to pass.
 */

public class forwardingRequirements {
	/**
	 * Every setting starts at NONE, so a fresh object sets no constraint and satisfy returns true
	 * for any id.
	 */
	private int x = NONE;
	private int y = NONE;
	private int z = NONE;
	private int sub_x = NONE;
	private int sub_y = NONE;
	private int sub_z = NONE;

	/**
	 * Each axis holds one of three values, and the last setter called wins, so requireX followed
	 * by denyX leaves x at DENY.
	 */
	public static final int REQUIRE = 2;
	public static final int DENY = 1;
	public static final int NONE = 0;

	/**
	 * These functions set the requirements of the packet to
	 * pass that boundary
	 */
	public void requireX() {
		x = REQUIRE;
	}

	public void requireY() {
		y = REQUIRE;
	}	

	public void requireZ() {
		z = REQUIRE;
	}

	public void denyX() {
		x = DENY;
	}
	
	public void denyY() {
		y = DENY;
	}
	
	public void denyZ() {
		z = DENY;
	}

	public void requiresubX() {
		sub_x = REQUIRE;
	}

	public void requiresubY() {
		sub_y = REQUIRE;
	}	

	public void requiresubZ() {
		sub_z = REQUIRE;
	}

	public void denysubX() {
		sub_x = DENY;
	}
	
	public void denysubY() {
		sub_y = DENY;
	}
	
	public void denysubZ() {
		sub_z = DENY;
	}

	/**
	 * Checks whether this node passes the boundary based on
	 * its id.
	 * @param id
	 * @return true if the node passes through
	 */
	public boolean satisfy(zone_ID id) {
		// Each flag starts true and is cleared only when a DENY or REQUIRE setting conflicts with
		// the id; the result is the AND of all six.
		boolean xb = true;
		boolean yb = true;
		boolean zb = true;
		boolean subxb = true;
		boolean subyb = true;
		boolean subzb = true;
		
		if ((x == DENY && id.inX())||(x==REQUIRE && !(id.inX()))) 
			xb = false;
		if ((y == DENY && id.inY())||(y==REQUIRE && !(id.inY()))) 
			yb = false;
		if ((z == DENY && id.inZ())||(z==REQUIRE && !(id.inZ()))) 
			zb = false;
		// Sub-zone results are ints, and any nonzero value counts as inside. For example, with
		// sub_x at DENY, insubX() returning 2 clears subxb, while returning 0 passes.
		if ((sub_x == DENY && id.insubX() != 0)||(sub_x==REQUIRE && id.insubX() == 0)) 
			subxb = false;
		if ((sub_y == DENY && id.insubY() != 0)||(sub_y==REQUIRE && id.insubY() == 0)) 
			subyb = false;
		if ((sub_z == DENY && id.insubZ() != 0)||(sub_z==REQUIRE && id.insubZ() == 0)) 
			subzb = false;
		return (xb && yb && zb && subxb && subyb && subzb);
	}

	/**
	 *	@see #satisfy(zone_ID)
	 */
	public boolean satisfy(nodeRep x) {
		// The parameter x shadows the field x, so here x is the nodeRep, not the X requirement.
		return satisfy(x.getZone());
	}
	
	/**
	 *
	 *	@return String of what this requirement deals with
	 */
	public String toString() {
		// Writes one line per setting in the fixed order X, Y, Z, then the sub-zones; the last
		// line has no trailing newline.
		String output = "Forwarding Requirements:\n";
		if (x == DENY)
			output = output + "Zone X: DENY\n";
		else if (x == REQUIRE)
			output = output + "Zone X: REQUIRE\n";
		else
			output = output + "Zone X: NONE\n";
		if (y == DENY)
			output = output + "Y: DENY\n";
		else if (y == REQUIRE)
			output = output + "Y: REQUIRE\n";
		else
			output = output + "Y: NONE\n";
		if (z == DENY)
			output = output + "Z: DENY\n";
		else if (z == REQUIRE)
			output = output + "Z: REQUIRE\n";
		else
			output = output + "Z: NONE\n";
		if (sub_x == DENY)
			output = output + "Subzone X: DENY\n";
		else if (sub_x == REQUIRE)
			output = output + "Subzone X: REQUIRE\n";
		else
			output = output + "Subzone X: NONE\n";
		if (sub_y == DENY)
			output = output + "Subzone Y: DENY\n";
		else if (sub_y == REQUIRE)
			output = output + "Subzone Y: REQUIRE\n";
		else
			output = output + "Subzone Y: NONE\n";
		if (sub_z == DENY)
			output = output + "Subzone Z: DENY";
		else if (sub_z == REQUIRE)
			output = output + "Subzone Z: REQUIRE";
		else
			output = output + "Subzone Z: NONE";
		return output;
	}
}
