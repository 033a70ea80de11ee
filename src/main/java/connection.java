import java.net.InetAddress;

/**
 * connection Works as a wrapper class for the link class.  It makes<P>
 * it possible to use the link class across the internet by adding<P>
 * IP addresses and port numbers, and makes the link easy to use.<P>
 */
public class connection extends link {
    
    /**
     * Variable used for turning debugging code on <BR>
     * and off.
     */
    private static final boolean debug = false;

    /**
     * Turn on and off debugging information
     * for the update
     */
    private static final boolean debug_update = false;

    /**
     *	Debug output for finding boundaries
     */
    private static final boolean debug_boundary = false;

    /**
     *	 Disconnected status constant
     */
    public static final int DISCONNECTED = 0;

    /**
     *	 Transitioning status constant
     */
    public static final int TRANSITION = 1;

    /**
     *	 Connected status constant
     */
    public static final int CONNECTED = 2;

    /**
     *	 Down status constant
     */
    public static final int DOWN = 3;

    {
	// Instance initializer runs before any constructor body, so every connection starts with
	// simulation off until setSimulation is called; while it is off, most methods skip the
	// Topology call and simply report success.
	simulation = false;
    }

    /**
     Input queue
     */
    Queue in_queue = new Queue();

    /**
     Output queue
     */
    Queue out_queue = new Queue();

    /**
     *	 Connection status
     */
    protected int status = DISCONNECTED;

    /**
     *	IP address of the counter-clockwise node
     */
    protected InetAddress ccwnode = null;

    /**
     *	Port number of the counter-clockwise node
     */
    protected int ccwnode_p;

    /**
     *	IP address of the clockwise node
     */
    protected InetAddress cwnode = null;

    /**
     *	Port number of the clockwise node
     */
    protected int cwnode_p;
    
    /**
     * Create a new connection to the specified IP and port number<P> 
     * The <CODE>requestConnection</CODE> method must be executed before<P>
     * this link is usable (read: transition = false, disconnected is true).<P>
     * Note this link wraps the link class for use across the network
     * @param n1 The determining node
     * @param address IP address of the other node
     * @param port Port number of the other node
     */
    public connection(node n1, InetAddress address, int port) {
	// This constructor calls the implicit no-argument link constructor, so boundary stays false
	// and both endpoints are set here instead.
	this.n1 = n1;
	// The remote side is built from address and port alone; its other details are filled in later
	// by getInfo or receiveUpdate.
	n2 = new node(address, port);
    }

    /**
     * Create a new connection to the specified IP and port number
     * Note this link wraps the link class for use across the network
     * @param n1 The determining node
     * @param n2 The other node
     */
    public connection(node n1, node n2) {
	super(n1, n2, false);
    }

    /**
     * Create a new connection to the remote IP address and with<BR>
     * designated boundary status.  Note the connect info will set<P>
     * some of this information.
     * Note this link wraps the link class for use across the network
     * @param n1 The determining node
     * @param n2 The other node
     * @param boundary If this link is a boundary or Core link;
     */
    public connection(node n1, node n2, boolean boundary) {
	super(n1, n2, boundary);
    }
	
    /**
     * Attempt to make a TRANSITION link to a remote IP number and<BR>
     * port.  Be aware that this node could accept the same connection<P>
     * at the same time so use the <CODE>requestConnection</CODE><P>
     * method in the node class. If this request times out and there is<P>
     * no more memory on that node then the connection is as good<P>
     * as dead..  Upon getting this connection will be DISCONNECTED<P>
     * and TRANSITION is false, call <CODE>accept()</CODE> in the node<P>
     * class of this node before what to do with it.
     * A request connection supposes that this topology table
     * has an entry for n2.
     * WARNING!! This must not be used in boundary state... <BR>
     * May result unpredictable error!!
     * @return boolean True for success.
     */
    public boolean requestConnection() {
	// A repeated request while already in TRANSITION is treated as success so callers can retry
	// without sending a second request.
	if (status == TRANSITION) {
	    System.out.println("connection.requestConnection: TRANSITION.");
	    return true;
	}
	if (simulation) {
	    // Status moves to TRANSITION only when the topology accepts the request; on refusal the
	    // status is left unchanged.
	    if (!(top.requestConnection(this, n2.getIP(), n2.getPort())))
		return false;
	    status = TRANSITION;
	}
	return true;
    }

    /**
     * Attempt to send an update to the connection node on this connection
     * @param connecting_node Complete information of this node<BR>
     * NOTE: this node must be a complete node with new neighbours.
     * @return boolean True for success
     */
    public boolean sendUpdate(node connecting_node, boolean updateA, boolean updateB) {
	// TRANSITION and CONNECTED links may send updates; DISCONNECTED and DOWN refuse.
	if (status == DISCONNECTED || status == DOWN){
	    return false;
	}
	if (simulation) {
	    // A clone is passed so later changes to the local node do not alter the update already
	    // handed to the topology.
	    top.sendUpdate(this, (node)connecting_node.clone(), updateA, updateB);
	}
	return true;
    }

    /**
     * Makes a permanent link between this node and another using<BR>
     * an IP address and port number.<P> 
     * The <CODE>accept</CODE> method must be executed before this<P>
     * link is usable (read: transition = true, disconnected is false).<P>
     * This method will automatically execute <CODE>getInfo()</CODE><BR>
     * to fill in the current information of the remote node.
     * A connect request supposes that this topology table
     * has an entry for n2.
     * WARNING!! This must not be used in boundary state... <BR>  
     * May result unpredictable error!!
     * @return boolean True for success.
     * @see #accept
     * @see #disconnect
     * @see #getInfo
     */
    public boolean connect() {
	// Idempotent: an established link reports success without contacting the peer again.
	if (status == CONNECTED) return true;
	if (status == DISCONNECTED) {
	    // From DISCONNECTED the request step runs first, so connect can be called directly; a DOWN
	    // link skips it and goes straight to the connect call.
	    if (!requestConnection()) return false;
	}
	if (simulation) {
	    // The ccw and cw neighbour addresses must already be set by one of the setCCWNode methods,
	    // otherwise null addresses are passed on.
	    if (!(top.connect(this, ccwnode, ccwnode_p, cwnode, cwnode_p))) {
		// A failed connect leaves the status as it is, so the caller's disconnect releases the
		// peer.
		return false;
	    }
	    // Get node information from connection to keep topology correct; without it the link is
	    // not marked CONNECTED.
	    if (!getInfo()) return false;
	    status = CONNECTED;
	}
	return true;
    }

    /**
     * Attempt to make a boundary close notification to one of this node's
     * neighbour.  Be aware that this node could accept the same connection
     * at the same time so use the <CODE>requestClose</CODE>
     * in the node class. If this request times out and there is<P>
     * no more memory on that node then the connection is as good
     * as dead..  Upon getting this connection will be DISCONNECTED
     * and TRANSITION is false, call <CODE>acceptClose()</CODE> in the node
     * class of this node before what to do with it.
     * @param target The target's IP
     * @param target_p The target's port number
     * @return boolean True for success.
     */
    public boolean sendBoundaryClose(InetAddress target , int target_p){
	// Boundary close is only sent over an established link; no state change happens here.
	if (status != CONNECTED) {
	    return false;
	}
	else {
	    return top.sendBoundaryClose(this, target, target_p);
	}
    }


    /**
     * Cuts the link between this connection and it's<BR>
     * remote machine.  This method will ignore other errors setting<BR>
     * status to DISCONNECTED whenever possible.
     * @return boolean True for success
     */
    public boolean disconnect() {
	// Already disconnected links return at once so the topology is not told twice.
	if (status == DISCONNECTED)
	    return true;
	if (simulation) top.disconnect(this);
	// Status is forced to DISCONNECTED whatever the topology call did, so this method always
	// returns true.
	status = DISCONNECTED;
	return true;
    }

    /**
     * Get information regarding the other node in the link.
     * This method will automatically update the information<P>
     * of the other node in the connection.
     * @return boolean True for success.
     */
    public boolean getInfo() {
	if (status == DISCONNECTED) return false;	
	if (simulation) {
	    // n2 is replaced by the topology's copy of the remote node; on failure n2 is kept.
	    nodeRep info = top.getInfo(this);
	    if (info == null) {System.out.println("connection.getInfo: failed n2 = null, - added by maintainer");return false;}
	    n2 = info;
	}
	return true;
    }
	
    /**
     * Return the status of this connection according to
     * the public static integer variables of this class
     *@see #TRANSITION
     *@see #DISCONNECTED
     *@see #CONNECTED
     *@see #DOWN
     */
    public int getStatus() {
	return status;
    }

    /**
     * Sends a ping to ensure the thread lives correctly on both machines
     * @return boolean True for success
     */
    public boolean sendPing() {
	// Outside simulation a ping always counts as successful.
	if (simulation)
	    return top.sendPing(this);
	return true;
    }

    /**
     * Sends a ping to ensure the thread lives correctly on both machines<P>
     * @return boolean True for success
     */
    public boolean receivePing() {
	return true;
    }

    /**
     * Accept an incoming connection request where the true requesting<P>
     * IP and port of the other node are sent.  Both the requestor and<P>
     * each of these computers themselves must send ACK's to confirm<P>
     * the link.  If the link is denied for any reason here use<P>
     * the <CODE>disconnect()</CODE> method and do not use this link.<BR>
     * Note the connection must have been requested at least once by this node.
     * @param request_IP IP address of the requestor
     * @param request_p Port number of the requestor
     * @param next_ccwnode IP address of the next counter-clockwise node
     * @param next_ccwnode_p Port number of the next counter-clockwise node
     * @return boolean True for success.
     */
    public boolean accept(InetAddress request_IP, int request_p , InetAddress next_ccwnode , int next_ccwnode_p) {
	// Only a link that has been requested (TRANSITION) can be accepted; the owning node performs
	// the actual acceptance.
	if (status != TRANSITION) {
	    System.out.println("This connection ="+this);
	    System.out.println("Not in transition, nothing to accept.");
	    return false;
	}
	boolean tmpstatus = ((node)n1).accept(this, request_IP, request_p, next_ccwnode, next_ccwnode_p);
	// If successfully accepted send ping
	if (tmpstatus)
	    ((node)n1).ping(n2.getIP(), n2.getPort());
	return tmpstatus; 
    }
    
    /**
     * Request updated information about the other node in this connection.
     * Nothing is updated...<P>
     * The connect info are also given here.
     * Else use <CODE>getInfo()</CODE> to get all list info and update this node!
     * @return nodeRepNhd
     */
    public nodeRepNhd acceptGetInfo() {
	// Reads remote information through the owning node without changing n2 or status.
	return ((node)n1).acceptProbe2(n2.getIP(), n2.getPort());
    }

    /**
     * For communication of BCP, accept the closure of the connection by the
     * other side. This do not assume you are using any connection yet.
     * Return success if connection is closed (i.e. reach intermediate state).
     *@param target target's IP address
     *@param target_p the target's port number
     */
    public boolean acceptBoundaryClose(InetAddress target , int target_p){
	if (status != CONNECTED) {
	    return false;
	}
	else {
	    try {
		// The owning node may throw ConnectionFailureException; it is reported and turned into a
		// false result, leaving status unchanged.
		return ((node)n1).acceptBoundaryClose(this, target, target_p);
	    }
	    catch (node.ConnectionFailureException e) {
		System.err.println("error in acceptBoundaryClose(InetAddress target, int target_p):"+e);
		return false;
	    }
	}
    }
	
	
    /**
     * Emulates the hardware<BR>
     * disconnecting on the remote machine.
     * @return boolean True for success
     */
    public boolean acceptDisconnect() {
	if (status == DISCONNECTED)
	    return true;
	boolean tmpstatus = ((node)n1).acceptDisconnect(this);
	// Status and the topology entry change only when the owning node agrees to the disconnect.
	if (tmpstatus) {
	    status = DISCONNECTED;
	    if (simulation) top.removeConnection(this);
	}
	return tmpstatus;
    }

    /**
     * Updates the information contained in the other node<BR>
     * in the link.
     * @param node
     * @param boundaryState True if the Boundary info is sent.
     * @param twoHopsInfo The Topology self-information is sent.
     */
    public void receiveUpdate(node node, boolean boundaryState, boolean twoHopsInfo) {
	// n2 is replaced before the owning node processes the update, so the node sees this link
	// already pointing at the new information.
	n2 = node;
	((node)n1).updateNode(node, boundaryState, twoHopsInfo);
    }

    /**
      Clear all packet Queues 
      */
    public void clearPackets() {
	in_queue.clear();
	out_queue.clear();
    }

    /**
     * Attempt to transmit a packet to the connection node
     * @param newpacket Packet to send
     * @return boolean True for success
     */
    public boolean sendPacket(packet newpacket) {
	// Sends the given packet directly, bypassing out_queue.
	if (simulation) 
	    return top.sendPacket(this, newpacket);
	else 
	    return true;
    }
    
    /**
     *	Sends top packet in output
     */
    public boolean sendPacket() {
	packet newpacket = null;
	try {
	    // Pops the next queued packet; an empty queue yields false rather than an exception.
	    newpacket = (packet) out_queue.pop();
	}
	catch (Queue.QueueEmptyException e) {
	    return false;
	}
	if (simulation)
	    return top.sendPacket(this, newpacket);
	else 
	    return true;
    }

    /**
     *	Checks if there are any packets received on this link
     *	@return boolean true if there's a packet waiting in the input queue
     */
    public boolean hasIncomingPackets() {
	return !in_queue.isEmpty();
    }

    /**
     *	Checks if the node wants to send a packet on this link
     *	@return boolean true if there's a packet waiting in the output queue
     */
    public boolean hasOutgoingPackets() {
	return !out_queue.isEmpty();
    }

    /**
     * Receive a packet from the connection node
     * @param newpacket Packet sent from other node
     * @return boolean True for success
     * NOTE: adds packet to input queue
     */
    public boolean receivePacket(packet newpacket) {
	in_queue.push(newpacket);
	return true;
    }

    /**
     *	Add a packet to be sent. A packet sent from the node has the
	from field set to null, this is so it is easy to distingish
	between sent and received packets. However when creating the packet
	"from" is set so packet forwarding knows where not to forward it.
	When addPacketToSendQueue is called, if the packet is PGET, it
	is cloned and the "from" of the new packet is set to null. For
	other packets the "from" field is set to null.
	@return true if add was successful 
    */
    public boolean addPacketToSendQueue(packet newpacket) {
	packet sendpacket;
	// BROADCAST is the PGET packet type
	if (newpacket.type == packet.BROADCAST)
	    sendpacket = (packet) newpacket.clone();
	else
	    sendpacket = newpacket;
	// A null "from" marks the packet as sent by this node.
	sendpacket.from = null;
	out_queue.push(sendpacket);
	return true;
    }

    /**
      When the node receives a packet it must get it to check for
      new messages. If there are no new packets it should return null.
      @return packet 
    */
    public packet getPacket() {
	packet p = null;
	try {
	    // Returns null when no packet is waiting, so callers must check for null.
	    p = (packet) in_queue.pop();
	}
	catch (Queue.QueueEmptyException e) {
	    return null;
	}
	return p;
    }

    /**
     * Set the IP and port information of the ccw pointer of this link.
     * Just once in case of side is null.
     * @param cDel Target nodes' IP and port information in the triangle
     *	cDel is in clockwise order, and "this" is on edge 3.
     */
    public void setCCWNode1(NodeTriangle3D cDel) {
	// Only set ccw to the right IP.
	nodeRep ccw = cDel.getN2();
	// With this link on edge 3, N2 becomes the ccw neighbour and N3 the cw neighbour; a null
	// vertex leaves the previous value untouched.
	nodeRep cw = cDel.getN3();
	if (ccw != null) {
	    this.ccwnode = ccw.getIP(); 
	    this.ccwnode_p = ccw.getPort();
	}
	if (cw != null) {
	    this.cwnode = cw.getIP();
	    this.cwnode_p = cw.getPort();
	}
    }

    /**
     * Set the IP and port information of the ccw pointer of this link.
     * Just once in case of side is null.
     * @param cDel Target nodes' IP and port information in the triangle
     *	cDel is in clockwise order, and "this" is on edge 1.
     */
    public void setCCWNode2(NodeTriangle3D cDel) {
	// Only set ccw to the right IP.
	nodeRep ccw = cDel.getN3();
	// With this link on edge 1, N3 becomes the ccw neighbour and N1 the cw neighbour.
	nodeRep cw = cDel.getN1();
	if (ccw != null) {
	    this.ccwnode = ccw.getIP(); 
	    this.ccwnode_p = ccw.getPort();
	}
	if (cw != null) {
	    this.cwnode = cw.getIP();
	    this.cwnode_p = cw.getPort();
	}
    }

    /**
     * Set the IP and port information of the ccw pointer of this link.
     * Just once in case of side is null.
     * @param cDel Target nodes' IP and port information in the triangle
     *	cDel is in clockwise order, and "this" is on edge 2.
     */
    public void setCCWNode3(NodeTriangle3D cDel) {
	// Only set ccw to the right IP.
	nodeRep ccw = cDel.getN1();
	// With this link on edge 2, N1 becomes the ccw neighbour and N2 the cw neighbour.
	nodeRep cw = cDel.getN2();
	if (ccw != null) {
	    this.ccwnode = ccw.getIP();
	    this.ccwnode_p = ccw.getPort();
	}
	if (cw != null) {
	    this.cwnode = cw.getIP();
	    this.cwnode_p = cw.getPort();
	}
    }

    /**
     *	Sets the status of this node (for use by simulator)
     */
    public void setStatus(int status) {
	// No range check: any integer is stored, and toString prints no status word for values outside
	// 0 to 3.
	this.status = status;
    }

    /**
     * Returns a string containing the information about this connection
     */
    public String toString() {
	String output = "";
	if (status == DISCONNECTED)
	    output = output + " DISCONNECTED ";
	else if (status == TRANSITION)
	    output = output + " TRANSITION ";
	else if (status == CONNECTED)
	    output = output + " CONNECTED ";
	else if (status == DOWN)
	    output = output + " DOWN ";
	String String_type;
	if (boundary) {
	    String_type = "Boundary ";
	}
	else {
	    String_type = "Core ";
	}
	output += String_type + "Connection ";
	// Output looks like " CONNECTED Core Connection <ip> <loc> and <ip> <loc>: RTT-><rtt>"; n2
	// must be non-null here.
	output += n1.getIP();	
	// the port is only shown when it differs from the default port
	if (n1.getPort() != nodeRep.DEFAULT_PORT_ADDRESS){
	    output+= ", port:"+n1.getPort();
	}
	output += " " + n1.getLocation() + " and " + n2.getIP() 
	    + " " + n2.getLocation()+ ": RTT->" + n2.getRTT();
	return (output);
    }

    /**
     * Returns a string containing less information about
     * this connection
     */
    public String prettyPrint() {
	String output = "";
	if (status == DISCONNECTED)
	    output = output + " DISCONNECTED ";
	else if (status == TRANSITION)
	    output = output + " TRANSITION ";
	else if (status == CONNECTED)
	    output = output + " CONNECTED ";
	else if (status == DOWN)
	    output = output + " DOWN ";
	String String_type;
	if (boundary) {
	    String_type = "Boundary ";
	}
	else {
	    String_type = "Core ";
	}
	output += String_type;
	output += "Connection from ";
	output += n1.getIP();	
	output += " to " + n2.getIP();
	return (output);
    }

    //
    // The following supports the Lifetime Algorithm
    //
    /**
     * keep waiting here until repaired, return true.
     * @return	true if repaired.
     */
    public boolean checkAndRepair(){
	// Loops until the link is no longer detected as down; while DOWN it keeps retrying
	// reportRepair with no pause between attempts.
	boolean up=false;
	while (!(up)){
	    if (status==DOWN){
		up=reportRepair();
	    }
	    else{
		// When the link is not DOWN and down() finds it still alive or not CONNECTED, the method
		// ends at once.
		if (!down())
		    return true;
	    }
	}
	return true;
    }

    /**
     * set status to DOWN if links down
     * @return	true if really down
     */
    public boolean down(){
	// Only CONNECTED links can be marked DOWN; a null n2 also counts as not down.
	if (this.getStatus()!= CONNECTED) return false;
	if(n2 != null){
	    if(!(isAlive(n2))) {
		setStatus(DOWN);
		return true;
	    }
	    else	return false;
	}
	return false;
    }

    /**
     * Check if node2 is still alive
     * @return	true if alive
     */
    public boolean isAlive(nodeRep node2){
	if (simulation){
	    // null means no repair mode and not responding.
	    if (null==top.probe((node)this.getNode1(), node2.getIP(), node2.getPort())){
		return true;
	    }
	    else
		return false;
	}
	return false;
    }

    /**
     * report this node (node1) is repaired
     * @return	true if really repaired
     */
    public boolean reportRepair(){
	if (this.getNodeState() == node.STABLE){
	    // A STABLE node is moved to REPAIR and then has this link recorded as lost; any
	    // failed step returns false.
	    if(setNodeState(node.REPAIR)){
		if (setNodeLostConnection()) 
		    return true;
		else
		    return false;
	    }
	    else
		return false;
	}
	return false;
    }

    public int getNodeState(){
	if(simulation){
	    return top.getNodeState((node)this.getNode1());
	}
	// -99 is returned outside simulation, a value no state check here matches.
	return -99;
    }

    /**
     * Outside simulation the state is never changed and false is returned.
     */
    public boolean setNodeState(int state){
	if(simulation){
	    if(top.setNodeState((node)this.getNode1(), state)) return true;
	    else return false;
	}
	return false;
    }

    /**
     * Records this link as lost on the owning node; false outside simulation.
     */
    public boolean setNodeLostConnection(){
	if(simulation){
	    if (top.setNodeLostConnection((node)this.getNode1(), this))
		return true;
	    else
		return false;
	}
	return false;
    }

    /**
     * request n2 to repair if needed.
     * @return true if repaired
     */
    public boolean requestNode2Repair(){
	// Calls the topology without a simulation check, so top must have been set.
	return(top.requestNode2Repair(this));
    }

    /**
     * Check if node1 needs to update its status.
     */
    public boolean requestUpdateState(){
	// Asks about the owning node; top must be set.
	return(top.requestUpdateState(this.getNode1()));
    }

    /**
     * Check if the given node needs to update its status.
     */
    public boolean requestUpdateState(nodeRep sDel){
	return(top.requestUpdateState(sDel));
    }

}
