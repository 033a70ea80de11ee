/*
 * Holds three Point3D corners and offers two checks on them. lcontains tests whether a point falls
 * inside the corners' axis-aligned bounding box. equals matches two triangles corner for corner in
 * any order. The static distance works on plain 2D java.awt.Point values and does not use the
 * stored corners.
 */
import java.awt.Point;

public class Triangle3D {
	protected Point3D p1;
	protected Point3D p2;
	protected Point3D p3;
	
	public Triangle3D(Point3D p1, Point3D p2, Point3D p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
	
	/**
	 * Each flag is set when at least one corner lies on that side of p on one axis. All six set
	 * means p is between the smallest and largest corner coordinate on x, y and z, edges included.
	 * For example, corners with x of 0, 2 and 4 and p.x of 5 leave count2 at 0, so the result is
	 * false.
	 */
	public boolean lcontains (Point3D p) {
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int count4 = 0;
		int count5 = 0;
		int count6 = 0;
		if (p1.getX_double() <= p.getX_double()) count1 = 1;
		if (p2.getX_double() <= p.getX_double()) count1 = 1;
		if (p3.getX_double() <= p.getX_double()) count1 = 1;
		if (p1.getX_double() >= p.getX_double()) count2 = 1;
		if (p2.getX_double() >= p.getX_double()) count2 = 1;
		if (p3.getX_double() >= p.getX_double()) count2 = 1;
		if (p1.getY_double() <= p.getY_double()) count3 = 1;
		if (p2.getY_double() <= p.getY_double()) count3 = 1;
		if (p3.getY_double() <= p.getY_double()) count3 = 1;
		if (p1.getY_double() >= p.getY_double()) count4 = 1;
		if (p2.getY_double() >= p.getY_double()) count4 = 1;
		if (p3.getY_double() >= p.getY_double()) count4 = 1;
		if (p1.getZ_double() <= p.getZ_double()) count5 = 1;
		if (p2.getZ_double() <= p.getZ_double()) count5 = 1;
		if (p3.getZ_double() <= p.getZ_double()) count5 = 1;
		if (p1.getZ_double() >= p.getZ_double()) count6 = 1;
		if (p2.getZ_double() >= p.getZ_double()) count6 = 1;
		if (p3.getZ_double() >= p.getZ_double()) count6 = 1;
		return (count1==1 && count2==1 && count3 ==1 && count4 ==1 && count5 ==1 && count6 ==1);
	}
	/**
	 * Every corner of this triangle must equal some corner of o under Point3D.equals. Because the
	 * parameter is a Triangle3D, Java picks this method only when the argument's static type is
	 * Triangle3D. A null o throws at o.getP1().
	 */
	public boolean equals (Triangle3D o){
		int l1 = 0;
		int l2 = 0;
		int l3 = 0;
		if (p1.equals(o.getP1()) || p1.equals(o.getP2()) || p1.equals(o.getP3())) l1 = 1;
		if (p2.equals(o.getP1()) || p2.equals(o.getP2()) || p2.equals(o.getP3())) l2 = 1;
		if (p3.equals(o.getP1()) || p3.equals(o.getP2()) || p3.equals(o.getP3())) l3 = 1;
		return (l1==1 && l2==1 && l3 == 1);
	}
	public Point3D getP1 (){
		return p1;
	}
	public Point3D getP2 (){
		return p2;
	}
	public Point3D getP3 (){
		return p3;
	}	
	/**
	 * Plain Euclidean distance, so points (0,0) and (3,4) give 5.0.
	 */
	public static double distance(Point p1, Point p2) {
	    double dx = p1.getX() - p2.getX();
	    double dy = p1.getY() - p2.getY();
	    
	    return Math.sqrt((dx*dx) + (dy*dy));
	}  
	public String toString()
	{
		return "Triangle3D - " + p1 + p2 + p3;
	}
}
