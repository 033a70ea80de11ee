import java.io.Serializable;

 /** 
 *	link is a connection between 2 nodes
 *	The connections are alwasy symmetric.<P>
 *	Links support boundaries. A link is by default a Core link<br> 
 *	unless specified otherwise.
 */
public class link implements Serializable{

    /**
     * Variable used to turn on and off
     * debugging code
     */
    private static final boolean debug = false;
    
    /**
     *	 One of the nodes contained in the link
     */
    protected nodeRep n1; 

    /**
     *	 The other node contained in the link
     */
    protected nodeRep n2;
    
    /** 
     *	Is this connection a boundary link? 
     */
    protected boolean boundary = false;

    /**
     * Topology instance where this link is saved.
     * Transient attribute.
     */
    protected transient Topology top;

    /**
     * To simulation or to connect?
     */
    protected boolean simulation;
    /**
     * Bare constructor leaves n1 and n2 null, so contains, equals and toString would fail until
     * they are set.
     */
    protected link(){}

    /**
     * Copy constructor from a link
     * @param old_link link
     */
    public link(link old_link) {
	n1 = old_link.getNode1();
	n2 = old_link.getNode2();
	// The copy shares the same endpoint objects; top and simulation are not copied.
	boundary = old_link.isBoundaryLink();
    }

    /**
     * Create a Core link connecting two nodes
     * @param n1 One of the nodes
     * @param n2 The other node
     */
    public link(nodeRep n1, nodeRep n2) {
	this(n1, n2, false);
    }

    /**
     * Create a link connecting two nodes and with
     * designated boundary status
     * @param n1 One of the nodes
     * @param n2 The other node
     * @param boundary If this link is a boundary or Core link;
     */
    public link(nodeRep n1, nodeRep n2, boolean boundary) {
	this.n1 = n1;
	this.n2 = n2;
	this.boundary = boundary;
    }

    /**
     * Does this link contain this node?
     * @param n The node
     * @return boolean True Converts logically<BR>
     * e.g. if n1 -- A and n2 -- B exist<BR>
     * then contains(A) = TRUE = contains(B) <BR>
     */
    public boolean contains(nodeRep n) {
	// Order-independent: either endpoint matches. n must be non-null.
	return n.equals(n1) || n.equals(n2);
    }		
    
    // Only the defining node on this side should provide this
    // object, otherwise the nodes could have different
    // updates

    /**
     * nodeRep 1 
     * WARNING:::: Can be different only on this node
     * and irrelevant to other nodes in the network
     * details!
     */
    public nodeRep getNode1() {
	return n1;
    }
		
    // Only the defining node on this side should provide this
    // object, otherwise the nodes could have different
    // updates

    /**
     * nodeRep 2 
     * WARNING:::: Can be different only on this node
     * and irrelevant to other nodes in the network
     * details!
     */
    public nodeRep getNode2() {
	return n2;
    }		

    /**
     * Searches this link to find this node and return
     * the link endpoints using the node class<BR>
     * Two way convert, this node works both ways
     * @param thisNode
     * @return node returns other node or null if node not in connection
     */
    public node getOtherNode(node thisNode) {
	// Returns null when thisNode is neither endpoint; the result is cast to node, so endpoints
	// must be node instances.
	if ((!n1.equals(thisNode)) && (!n2.equals(thisNode))) {
	    return null;
	}	
	if (n1.equals(thisNode))
	    return (node)n2;
	else {
	    return (node)n1;
	}	
    }
    
    /**
     * Set this link to be a boundary link
     * or not
     * WARNING:::: What does it mean for other nodes?
     * details!
     */
    public void setBoundaryLink(boolean isBoundary) {
	boundary = isBoundary;
    }
		
    /**
     * Check if this link is a boundary link
     */
    public boolean isBoundaryLink() {
	return boundary;
    }

    /**
     * Check if this link is a core link
     */
    public boolean isCoreLink() {
	return !boundary;
    }

    /**
     * Checks is this link connects the same nodes
     * as another link parameter
     * @param m The other connection
     * @return true if the two links connect same nodes
     */
    public boolean equals(link m) {
	boolean part1 = false;
	boolean part2 = false;
	// Endpoint order is ignored: A-B equals B-A. A link whose ends both match one endpoint of m,
	// e.g. A-A against A-B, also counts as equal.
	if (n1.equals(m.getNode1()) || n1.equals(m.getNode2())) {
	    part1 = true;
	}
	if (n2.equals(m.getNode1()) || n2.equals(m.getNode2())) {
	    part2 = true;
	}
	return (part1 && part2);
    }

    public String toString() {
	String String_type;
	if (boundary) {
	    String_type = "Boundary ";
	}
	else {
	    String_type = "Core ";
	}
	
	// Needs both endpoints set.
	return(String_type+"Link - " + n1.getIP() + 
	       " " + n1.getLocation() + " and " + n2.getIP() 
	       + " " + n2.getLocation());
    }
    
    /**
     * top is transient, so after deserialization it must be set again before any simulation call.
     */
    public void setTopology(Topology top){
	this.top = top;
    }
    
    public void setSimulation(boolean simulation){
	this.simulation = simulation;
    }
}
