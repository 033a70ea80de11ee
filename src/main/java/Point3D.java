import java.io.Serializable;

/*
 * A 3D point, within a 3D coordinate system.
 * @see Point
 */

/**
 * A 3D Cartesian Point
 *
 */
public class Point3D implements Serializable{
	/**
	 * Stored as doubles although the int constructor and translate take integers.
	 */
	protected double x, y, z;
	public Point3D(){
		this(0,0,0);
	}

	public Point3D(int x, int y, int z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3D(double iX, double iY, double iZ){
		x = iX;
		y = iY;
		z = iZ;
	}

	public Point3D(Point3D p){
		x = p.getX_double();
		y = p.getY_double();
		z = p.getZ_double();
	}

	public double getX_double(){
		return x;
	}

	public double getY_double(){
		return y;
	}

	public double getZ_double(){
		return z;
	}

	public boolean abs_less_than(Point3D p){
		// True only when all three coordinates are strictly smaller than p's.
		if((x < p.getX_double()&& (y < p.getY_double()) && (z < p.getZ_double())))
			return true;
		else
			return false;
	}

	protected void translate(int x, int y, int z){
		this.x +=x;
		this.y +=y;
		this.z +=z;
	}

	/**
	 * @param p point to compare with
	 * @return TRUE if two Point3D points are the same
	 */
	public boolean equals(Point3D p) {
		// Exact floating comparison; overloads rather than overrides Object.equals.
		if(x == p.getX_double()&& y == p.getY_double()&& z == p.getZ_double())
			return true;
		else
			return false;
	}
	public String toString(){
		String str = "";
		str = "(";
		// Printed values are cast to int, so 2.9 shows as 2.
		str += String.valueOf((int)x);
		str += ",";
		str += String.valueOf((int)y);
		str += ",";
		str += String.valueOf((int)z);
		str += ")";
		return str;
	}
}
