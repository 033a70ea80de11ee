/**
 * The logical 3D address of a node, whole numbers inside the address space.
 */
public class location_ID extends Point3D {

	/**
	 * Coordinates go in as ints; each getter casts back to int.
	 */
	public location_ID(int x, int y, int z) {
		super(x, y, z);
	}

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public int getZ() {
		return (int) z;
	}
}
