/*
 * Models a triangle whose corners are nodeRep objects, passing their locations to Triangle3D. In
 * copy mode it holds copies of the nodes and keeps each edge's RTT inside one corner node (n2
 * holds 1-2, n3 holds 1-3, n1 holds 2-3). Otherwise it keeps the caller's nodes and three RTT
 * fields, seeded at construction from those same corners. It offers corner membership,
 * bounding-box containment of a node or packet destination, a centroid location, a majority-vote
 * zone, and nearest, middle and furthest corner to a point.
 */
import java.awt.Point;

/**
 * @see Triangle3D
 *
 */

public class NodeTriangle3D extends Triangle3D {

	protected nodeRep n1, n2, n3;

	/**
	 * Read and written only when copy is false; in copy mode they stay 0.0.
	 */
	private double RTT12, RTT13, RTT23;
	/**
	 * Chosen once at construction; every RTT getter and setter branches on it.
	 */
	private boolean copy;
	public boolean stable = true;

	public NodeTriangle3D(nodeRep a, nodeRep b, nodeRep c){
		this(a,b,c,true);
	}

	public NodeTriangle3D(nodeRep a, nodeRep b, nodeRep c, boolean copy){
		super(a.getLocation(),b.getLocation(),c.getLocation());
		this.copy = copy;
		if(copy){
			n1 = new nodeRep(a);
			n2 = new nodeRep(b);
			n3 = new nodeRep(c);
		}
		else{
			n1 = a;
			n2 = b;
			n3 = c;
			// Seeds the fields with the same corner-to-edge mapping the copy branch uses, so
			// getters agree in both modes.
			RTT23 = a.getRTT();
			RTT13 = c.getRTT();
			RTT12 = b.getRTT();
		}
	}

	/** Returns if n is one of the three corner nodes of this triangle
	 */
	public boolean contains(nodeRep n) {
		// Relies on nodeRep.equals, so a corner passed in copy mode still matches its copy only if
		// equals compares by value.
		return (n.equals(n1) || n.equals(n2) || n.equals(n3));
	}

	/** Returns if the node's location lies within the bounding volume
	 * of the logical locations of the 3 corners of the triangle
	 *
	 * Compares only the location_ID of the nodes
	 */
	public boolean lcontains(nodeRep n) {
		// Each pair of flags is true when at least one corner lies at or below, and one at or
		// above, the node on that axis; together this is an inclusive axis-aligned bounding-box
		// test. Example: corner x values 0, 5, 10 and node x 12 give slx true, glx false, so the
		// result is false.
		boolean slx = false;
		boolean glx = false;
		boolean sly = false;
		boolean gly = false;
		boolean slz = false;
		boolean glz = false;

		location_ID p1 = n1.getLocation();
		location_ID p2 = n2.getLocation();
		location_ID p3 = n3.getLocation();
		location_ID p4 = n.getLocation();

		//Now check for less than x
		if(((p1.getX_double() <= p4.getX_double()) || (p2.getX_double() <= p4.getX_double()) ||
			(p3.getX_double() <= p4.getX_double()))) {
			slx = true;
		}
		//Now check for greater than x
		if(((p1.getX_double() >= p4.getX_double()) || (p2.getX_double() >= p4.getX_double()) ||
			(p3.getX_double() >= p4.getX_double()))) {
			glx = true;
		}
		//Now check for less than y
		if(((p1.getY_double() <= p4.getY_double()) || (p2.getY_double() <= p4.getY_double()) ||
			(p3.getY_double() <= p4.getY_double()))) {
			sly = true;
		}
		//Now check for greater than y
		if(((p1.getY_double() >= p4.getY_double()) || (p2.getY_double() >= p4.getY_double()) ||
			(p3.getY_double() >= p4.getY_double()))) {
			gly = true;
		}
		//Now check for less than z
		if(((p1.getZ_double() <= p4.getZ_double()) ||
			(p2.getZ_double() <= p4.getZ_double()) ||
			(p3.getZ_double() <= p4.getZ_double()))) {
			slz = true;
		}
		//Now check for greater than z
		if(((p1.getZ_double() >= p4.getZ_double()) ||
			(p2.getZ_double() >= p4.getZ_double()) ||
			(p3.getZ_double() >= p4.getZ_double()))) {
			glz = true;
		}


		if(slx && glx && sly && gly && slz && glz)
			return true;
		else
			return false;
	}

	/**
	 * Checks whether lpacket's destination lies within this triangle
	 */
	public boolean lcontains(packet lpacket) {
		// Wraps the packet's destination and zone in a temporary nodeRep so the node test can be
		// reused.
		return lcontains(new nodeRep(lpacket.dest, lpacket.dest_zone));
	}

	public location_ID getLocation(){
		location_ID l1 = n1.getLocation();
		location_ID l2 = n2.getLocation();
		location_ID l3 = n3.getLocation();
		// Centroid: the mean of the three corners on each axis.
		return new location_ID((l1.getX()+l2.getX()+l3.getX())/3,
				(l1.getY()+l2.getY()+l3.getY())/3, (l1.getZ()+l2.getZ()+l3.getZ())/3);
	}

	/**
	 * gets the zone of this triangle.
	 */
	public zone_ID getZone(){
		// Each counter holds how many of the three corners report that axis, from 0 to 3.
		zone_ID z1 = n1.getZone();
		zone_ID z2 = n2.getZone();
		zone_ID z3 = n3.getZone();
		boolean d_x,d_y,d_z, sub_x, sub_y, sub_z;
		int x =0,y=0,z=0, x_s=0,y_s=0,z_s=0,sub_x_out,sub_y_out,sub_z_out;

		//find x z and y std majority's
		if(z1.inX())
			x++;
		if(z2.inX())
			x++;
		if(z3.inX())
			x++;
		if(z1.inY())
			y++;
		if(z2.inY())
			y++;
		if(z3.inY())
			y++;
		if(z1.inZ())
			z++;
		if(z2.inZ())
			z++;
		if(z3.inZ())
			z++;
		//determine zone ID and return it.
		d_x = (x>=y && x >=z);
		// Ties leave several flags true; for counts x=2, y=2, z=0 both d_x and d_y are set.
		d_y = (y>=x && y >=z);
		// Next, one central corner with two sub-boundary corners returns at once with all sub-zone
		// values 0.
		d_z = (z>=x && z >=y);

		//check if entire triangle is in the central zone
		if( (z1.isCentral() && z2.isSubBoundary() && z3.isSubBoundary()) ||
			(z2.isCentral() && z1.isSubBoundary() && z3.isSubBoundary()) ||
			(z3.isCentral() && z1.isSubBoundary() && z2.isSubBoundary()) )
			return(new zone_ID(d_x, d_y, d_z, 0,0,0));

		//check for sub-zone x ,y or z majority.
		if(z1.insubX() != 0)
			x_s++;
		if(z2.insubX() != 0)
			x_s++;
		if(z3.insubX() != 0)
			x_s++;
		if(z1.insubY() != 0)
			y_s++;
		if(z2.insubY() != 0)
			y_s++;
		if(z3.insubY() != 0)
			y_s++;
		if(z1.insubZ() != 0)
			z_s++;
		if(z2.insubZ() != 0)
			z_s++;
		if(z3.insubZ() != 0)
			z_s++;

		// A sub-zone axis is picked only when it is not a dominant axis and has the largest
		// sub-zone count, ties included.
		sub_x = (!d_x && (x_s>=y_s && x_s >=z_s));
		sub_y = (!d_y && (y_s>=x_s && y_s >=z_s));
		sub_z = (!d_z && (z_s>=x_s && z_s >=y_s));

		//check if any corner is in the central zone
		if(z1.isCentral() || z2.isCentral() || z3.isCentral()){
			// With any central corner a picked axis gets 1. Example: d_y dominant and x_s=2,
			// y_s=1, z_s=0 gives sub_x true, so the zone is built with sub-zone x value 1.
			sub_x_out=sub_y_out=sub_z_out=0;
			if(sub_x)
				sub_x_out=1;
			if(sub_y)
				sub_y_out=1;
			if(sub_z)
				sub_z_out=1;
			return(new zone_ID(d_x, d_y, d_z, sub_x_out,sub_y_out,sub_z_out));
		}
		//check for sub-zone x ,y or z majority.
		else{
			// With no central corner a picked axis gets 2 instead.
			sub_x_out=sub_y_out=sub_z_out=0;
			if((sub_x && !d_x))
				sub_x_out=2;
			if((sub_y && !d_y))
				sub_y_out=2;
			if((sub_z && !d_z))
				sub_z_out=2;
			return(new zone_ID(d_x, d_y, d_z, sub_x_out,sub_y_out,sub_z_out));
		}
	}

	/**
	 * Order-independent: true when each corner of this triangle equals some corner of t.
	 */
	public boolean equals(NodeTriangle3D t){
		boolean e1 = false;
		boolean e2 = false;
		boolean e3 = false;

		if(n1.equals(t.getN1()) || n1.equals(t.getN2()) || n1.equals(t.getN3()))
			e1 = true;
		if(n2.equals(t.getN1()) || n2.equals(t.getN2()) || n2.equals(t.getN3()))
			e2 = true;
		if(n3.equals(t.getN1()) || n3.equals(t.getN2()) || n3.equals(t.getN3()))
			e3 = true;

		if(e1 && e2 && e3)
			return true;
		else
			return false;
	}

	/**
	 * setRTT12 and setRTT21 write the same edge value, as do the other reversed pairs below.
	 */
	public void setRTT12(double rtt){
		if(copy)
			n2.setRTT(rtt);
		else
			RTT12 = rtt;
	}
	public void setRTT21(double rtt){
		if(copy)
			n2.setRTT(rtt);
		else
			RTT12 = rtt;
	}

	public double getRTT12(){
		if(copy)
			return n2.getRTT();
		else
			return RTT12;
	}
	public double getRTT21(){
		if(copy)
			return n2.getRTT();
		else
			return RTT12;
	}


	public void setRTT13(double rtt){
		if(copy)
			n3.setRTT(rtt);
		else
			RTT13 = rtt;
	}
	public void setRTT31(double rtt){
		if(copy)
			n3.setRTT(rtt);
		else
			RTT13 = rtt;
	}

	public double getRTT13(){
		if(copy)
			return n3.getRTT();
		else
			return RTT13;
	}
	public double getRTT31(){
		if(copy)
			return n3.getRTT();
		else
			return RTT13;
	}



	public void setRTT23(double rtt){
		if(copy)
			n1.setRTT(rtt);
		else
			RTT23 = rtt;
	}
	public void setRTT32(double rtt){
		if(copy)
			n1.setRTT(rtt);
		else
			RTT23 = rtt;
	}

	public double getRTT23(){
		if(copy)
			return n1.getRTT();
		else
			return RTT23;
	}
	public double getRTT32(){
		if(copy)
			return n1.getRTT();
		else
			return RTT23;
	}

	public void setN1(nodeRep a){
		n1 = a;
	}
	public void setN2(nodeRep b){
		n2 = b;
	}
	public void setN3(nodeRep c){
		n3 = c;
	}

	public nodeRep getN1(){
		return n1;
	}

	public nodeRep getN2(){
		return n2;
	}

	public nodeRep getN3(){
		return n3;
	}

	/**
	 * On equal distances n1 wins, then n2.
	 */
	public nodeRep getNearestNode(Point p) {
		double d1 = Triangle3D.distance(n1.getPos(),p);
		double d2 = Triangle3D.distance(n2.getPos(),p);
		double d3 = Triangle3D.distance(n3.getPos(),p);

		if(d1 <= d2 && d1 <= d3)
			return n1;
		else if(d2 <= d1 && d2 <= d3)
			return n2;
		else
			return n3;
	}

	/**
	 * Compares corners by reference to exclude the nearest and furthest. If all three are
	 * equidistant, both are n1, so n2 is returned.
	 */
	public nodeRep getMiddleNode(Point p) {
		double d1 = Triangle3D.distance(n1.getPos(),p);
		double d2 = Triangle3D.distance(n2.getPos(),p);
		double d3 = Triangle3D.distance(n3.getPos(),p);

		nodeRep n = getNearestNode(p);
		nodeRep f = getFurthestNode(p);

		if(n1!=n && n1!=f)
			return n1;
		else if(n2!=n && n2!=f)
			return n2;
		else
			return n3;
	}

	/**
	 * On equal distances n1 wins, then n2.
	 */
	public nodeRep getFurthestNode(Point p) {
		double d1 = Triangle3D.distance(n1.getPos(),p);
		double d2 = Triangle3D.distance(n2.getPos(),p);
		double d3 = Triangle3D.distance(n3.getPos(),p);

		if(d1 >= d2 && d1 >= d3)
			return n1;
		else if(d2 >= d1 && d2 >= d3)
			return n2;
		else {
			return n3;
		}
	}

	public String toString() {
		String ret = "NodeTriangle3D:\n";
		ret+="Anchor node = "+n1.getIP()+" loc "+n1.getLocation()+" pos "+n1.getPos()+"\n";
        ret+="Node 2 = "+n2.getIP()+" loc "+n2.getLocation()+" pos "+n2.getPos()+"\n";
        ret+="Node 3 = "+n3.getIP()+" loc "+n3.getLocation()+" pos "+n3.getPos()+"\n";
		// Uses the getters, so the printed RTTs come from the nodes or the fields according to
		// copy.
		ret+="RTTs: (1-2)="+getRTT12()+" (1-3)="+getRTT13()+" (2-3)="+getRTT23()+"\n";

        return ret;
    }
}
