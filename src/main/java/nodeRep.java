import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;

/**
	Class that represents each of the nodes in the network. They are used to represent them.
*	@param zone_ID Identifier for your zone
*	@param loc location_ID with x,y,z
*	@param pos Optional Coordinates for the GUI
*	@param IP IP address for this node
*	@param port Port used by this node in the application
*/

public class nodeRep implements Cloneable,Serializable{

	/**
	 * This port is used whenever a constructor is given none, and toString omits it.
	 */
	public static final int DEFAULT_PORT_ADDRESS=2000;

	protected Point pos;	/* Position representation in the GUI */

	protected InetAddress IP;			/* IP address for the node */
	/**
	 * The no-arg constructor and the location/zone constructor keep this default port.
	 */
	protected int port=DEFAULT_PORT_ADDRESS; 			/* Port for the application */
	protected location_ID loc;			/* Location coordinates of the node */
	protected zone_ID zone;				/* identifier of the zone */

	// Current measurement for real distance to a node multiply from location distance
	protected double RTT=0.0;

	protected boolean boundary;


	public nodeRep() {
	}

	/**
		Constructor method, defining the node
	
		@param IP Internet address for this node
	*/
	public nodeRep(InetAddress IP) {
		this(IP,DEFAULT_PORT_ADDRESS);
	}

	/**
		Constructor method, defining the node
	
		@param loc Location of this node
		@param zone Zone for this node
		@param IP Internet address of this node
		@param port Port number of the application listening in the specified address
	*/
	public nodeRep(InetAddress IP,int port,location_ID loc,zone_ID zone) {
		this.IP=IP;
		this.port=port;
		this.loc=loc;
		this.zone=zone;
	}

	/**
		Constructor method, defining the node
	
		@param IP Internet address for this node
		@param port communication port for this node
	*/
	public nodeRep(InetAddress IP,int port) {
		this.IP=IP;
		this.port=port;
	}

	public nodeRep(location_ID loc,zone_ID zone) {
		this.loc=loc;
		this.zone=zone;
	}

	/**
	 * This is a field-by-field copy. pos, IP, zone and loc are shared references, so moving the
	 * Point through one copy moves it in the other.
	 */
	public nodeRep(nodeRep N) {
		pos=N.getPos();
		IP=N.getIP();
		zone=N.getZone();
		loc=N.getLocation();
		port=N.getPort();
		RTT=N.getRTT();
		boundary=N.isBoundary();
	}

/**
	Saves the current node representation in the specified stream
*/

public boolean saveSerial(ObjectOutputStream out){
	// The write order (pos, IP, zone, loc, port, RTT, boundary) must match readSerial exactly.
	// Primitives are boxed so they can be read back with readObject.
	try {
	out.writeObject(this.pos);
	out.writeObject(this.IP);
	out.writeObject(this.zone);
	out.writeObject(this.loc);
	out.writeObject(new Integer(this.port));
	out.writeObject(new Double(this.RTT));
	out.writeObject(new Boolean(this.boundary));
	} catch (IOException ie){
		System.out.println(ie);
		return false;
	}
	return true;
}

/**
	Reads from the serialized input stream and built a nodeRepresentation
	from it
*/

public boolean readSerial(ObjectInputStream in){
	// Fields are overwritten one at a time, so an IOException partway leaves earlier fields
	// already replaced. A stream in a different order throws ClassCastException rather than
	// returning false.
	try {
		this.pos=(Point)in.readObject();
	  this.IP=(InetAddress)in.readObject();
		this.zone=(zone_ID)in.readObject();
		this.loc=(location_ID)in.readObject();
		this.port=((Integer)in.readObject()).intValue();
		this.RTT=((Double)in.readObject()).doubleValue();
		this.boundary=((Boolean)in.readObject()).booleanValue(); 
	} catch (ClassNotFoundException e){
		System.out.println(e);
		return false;
	} catch (IOException e){
		System.out.println(e);
		return false;
	}
	return true;
}


  /**
  	Set the IP address for this node
  */

	public void setIP(InetAddress IP) {
		this.IP=IP;
	}

   /**
  	Get the IP address for this node
  */

	public InetAddress getIP() {
		return IP;
	}

	/**
		Returs the round trip time PING delay
	*/

	public double getRTT() {
		return RTT;
	}

	/**
		Sets the round trip time PING delay
	*/

	public void setRTT(double RTT) {
		this.RTT=RTT;
	}

 /**
	Set the port number for this node
	*/

	public void setPort(int p) {
		port=p;
	}

/**
	Obtain the port number for this node
	*/

	public int getPort() {
		return port;
	}

 /**
	Set the location for the node
	*/

	public void setLocation(location_ID location) {
		loc=location;
	}

   /**
	Get the location for the node
	*/

	public location_ID getLocation() {
		return loc;
	}

 /**
	Sets the position in the GUI
	*/

	public void setPos(Point p) {
		pos=p;
	}

  /**
	Obtain the current position for this node
	*/

	public Point getPos() {
		return pos;
	}

  /**
	Sets the current zone for this node
	*/

	public void setZone(zone_ID z) {
		zone=z;
	}

   /**
	Get the current zone for this node
	*/

	public zone_ID getZone() {
		return zone;
	}

   /**
	Is this node a reference node ? (X,Y, or Z)
	*/

	public boolean isReferenceNode() {
		//while the IP would work for this method, I prefer to *really* use the location
		return ((isReferenceX())||(isReferenceY())||(isReferenceZ()));
	}

  /**
	Is this node a reference node in X?
	*/

	public boolean isReferenceX() {
		//while the IP would work for this method, I prefer to *really* use the location
		if (loc==null)
			return false;
		// A coordinate of 0 marks a reference node. A node with no location is never one.
		if (loc.getX()==0)
			return true;
		return false;
	}

  /**
	Is this node a reference node in Y?
	*/

	public boolean isReferenceY() {
		//while the IP would work for this method, I prefer to *really* use the location
		if (loc==null)
			return false;
		if (loc.getY()==0)
			return true;
		return false;
	}

  /**
	Is this node a reference node in Z?
	*/

	public boolean isReferenceZ() {
		//while the IP would work for this method, I prefer to *really* use the location
		if (loc==null)
			return false;
		if (loc.getZ()==0)
			return true;
		return false;
	}

  /**
	Verifies if we belong to the same zone as this packet's
	@param P Packet to be analyzed
	@return true iff we belong to the same zone as this packet's
	destination
	*/

	public boolean inZone(packet P) {
		if (zone==null)
			return false;
		// A null zone never matches. inZone uses equals, while inExactZone uses exactEquals.
		if (zone.equals(P.dest_zone))
			return true;
		return false;
	}

    /**
	Verifies if we belong to the exact same zone as this packet's
	@param P Packet to be analyzed
	@return true iff we belong to the exact same zone as this packet's
	destination
	*/

	public boolean inExactZone(packet P) {
		if (zone==null)
			return false;
		if (zone.exactEquals(P.dest_zone))
			return true;
		return false;
	}

	public boolean isBoundary(){
		return boundary;
	}

	public void setBoundary(boolean b){
		boundary=b;
	}

  /**
	Am I the source for this packet ?
  */

	public boolean isSource(packet P) {
		// With no IP, matching is by location and zone. With an IP, location and zone, IP plus
		// port alone, or location plus zone alone, still count as a match after the mismatch is
		// logged.
		if ((loc==null)&&(IP==null)) {
			System.out.println("in isSource(packet): Comparing to null node ->"+this);
			return false;
		}
		if (IP==null) {
			if (zone==null) {
				System.out.println("in isSource(packet): 2.Comparing to null node ->"+this);
				return false;
			}
			// loc is non-null here, because the first check already rejected a node lacking both
			// loc and IP.
			if (loc.equals(P.source)&&zone.equals(P.source_zone))
				return true;
		}
		else { // we use the IP version
			if ((loc!=null)&&(zone!=null)) {
				if (IP.equals(P.source_IP)&&(port==P.source_p)&&loc.equals(P.source)&&zone.equals(P.source_zone))
					return true; // true if both have the same IP
				if (IP.equals(P.source_IP)&&(port==P.source_p)&&!loc.equals(P.source)) {
					System.out.println("This node ="+this);
					System.out.println("Location ID Inconsistency detected in source of packet: \n"+P);
					return true;
				}
				if (IP.equals(P.source_IP)&&(port==P.source_p)&&!zone.equals(P.source_zone)) {
				System.out.println("This node ="+this);
					System.out.println("Zone ID Inconsistency detected in source of packet: \n"+P);
					return true;
				}
				if ((!IP.equals(P.source_IP)||(port!=P.source_p))&&loc.equals(P.source)&&zone.equals(P.source_zone)){
				System.out.println("This node ="+this);
					System.out.println("IP/Port Identifier Inconsistency detected in source of packet: \n"+P);
					return true;
				}

			}
			else {
				if (IP.equals(P.source_IP)&&(port==P.source_p)) // true if both have the same IP
					return true;
			}
		}
		return false;
	}

  /**
	Am I the destination of this packet?
  */

	public boolean isDestination(packet P) {
		if ((loc==null)&&(IP==null)) {
			System.out.println("in isDestination(packet): Comparing to null node ->"+this);
			return false;
		}
		if (IP==null) {
			if (zone==null) {
				System.out.println("in isDestination(packet): 2.Comparing to null node ->"+this);
				return false;
			}
			if (loc.equals(P.dest)&&zone.equals(P.dest_zone))
				return true;
		}
		else { // we use the IP version
			if ((loc!=null)&&(zone!=null)) {
				if (IP.equals(P.dest_IP)&&(port==P.dest_p)&&loc.equals(P.dest)&&zone.equals(P.dest_zone))
					return true; // true if both have the same IP
				if (IP.equals(P.dest_IP)&&(port==P.dest_p)&&!loc.equals(P.dest)) {
					System.out.println("This node ="+this);
					System.out.println("Location ID Inconsistency detected in destination of packet: \n"+P);
					return true;
				}
				if (IP.equals(P.dest_IP)&&(port==P.dest_p)&&!zone.equals(P.dest_zone)) {
					System.out.println("This node ="+this);
					System.out.println("Zone ID Inconsistency detected in destination of packet: \n"+P);
					return true;
				}
				if ((!IP.equals(P.dest_IP)||(port!=P.dest_p))&&loc.equals(P.dest)&&zone.equals(P.dest_zone)) {
					System.out.println("This node ="+this);
					System.out.println("IP/Port Identifier Inconsistency detected in destination of packet: \n"+P);
					return true;
				}
				// Reaching here means the address differs. If the location still matches, the zone
				// differs too, so it is logged and treated as not the destination.
				if (loc.equals(P.dest)) {
					System.out.println("This node ="+this);
					System.out.println("Identifier Inconsistency detected in destination of packet: \n"+P);
					return false;
				}
			}
			else {
				if (IP.equals(P.dest_IP)&&(port==P.dest_p)) // true if both have the same IP
					return true;
			}
		}
		return false;
	}

/**
	Compares 2 node representations. They are equal if they have the same
	IP address and the same port.
*/

	public boolean equals(nodeRep n) {
		// This overloads rather than overrides Object.equals, so it applies only where the static
		// type is nodeRep. Priority runs IP plus port, then location, then GUI position. Two nodes
		// with no position are never equal.
		if ((IP!=null)&&(n.getIP()!=null))
			return (IP.equals(n.getIP()))&&(port==n.getPort());
		else if ((loc!=null)&&(n.getLocation()!=null))
			return (loc.equals(n.getLocation()));
		else {
		//	somehow unreliable method!
			return (pos!=null)&&(pos.equals(n.getPos()));
		}
	}

    /**
		Clones the current instance
    */

	public Object clone() {
		// The copy constructor always yields a plain nodeRep, even when called on a subclass.
		return new nodeRep(this);
	}

    /**
		Returns a string with the basic information in the nodeRep
	*/

	public String toString() {
		String ports="";
		// The port appears only when it differs from the default. For example, 2000 is omitted and
		// 2001 prints " at port 2001".
		if (port!=DEFAULT_PORT_ADDRESS) ports=" at port "+port;
		return "NodeRep with IP address "+IP+ports+" at "+pos+" with location "+zone+":"+loc;
	}
}
