import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class Topology
{
  private static final boolean debug = false;
  LinkedList nodes;
  LinkedList connections;
  private sim sm;
  private Topology_Table tt;

  // if true, all methods of Topology will I/O to the canvas via sim.canvas
  // otherwise, they won't
  private boolean gui;

  // Cache of Brite Index values for nodes
  private HashMap brite_index;

  public boolean from_enabled = false;
  public boolean force_gradient = true;

  // default variance of delays - set to zero by default
  static final double DEFAULT_VARIANCE = 0;
  double variance;
  static class HostNotFoundException extends Exception 
   {
    private final Topology topology;
    public HostNotFoundException(Topology t, String message)
    { super(message);
      topology = t;
    }
  }
  
  public Topology(sim s)
   {	  
  	nodes = new LinkedList();
  	connections = new LinkedList();
  	sm = s;
  	gui = false;
	variance = DEFAULT_VARIANCE;

	brite_index = new HashMap();
  }

  /** clears the network */
  public void clear()
  {
    nodes.clear();
    connections.clear();
  }

  /** returns the size of the network in number of nodes */
  public int size()
  { 
      return nodes.size();
  }

  public void addNode(node n)
  {
  	// Duplicates are decided by node.equals, and a node already present is not re-bound to this
  	// topology or redrawn.
  	if(!nodes.contains(n)) 
  	 {	    
	    n.setTopology(this);
	    n.setSimulation(true);
	    nodes.add(n);
		if(gui)
	      drawNode(n);
      }
  }
  /**
  * Remove a node from the topology.
  * @return true iff the node was removed
  */
  public boolean removeNode(node n)
  {
    Iterator it = getNodes();
    while(it.hasNext())// Searches for the node equal to n
     { node _n = (node) it.next();
	   if (_n.equals(n)) 
	    {
		  // The matched element is removed rather than n itself, but the erase call uses n's
		  // position.
		  nodes.remove(_n);
		  if(gui)
	        eraseNode(n);
		  return true;
	    }
     }    	
	return false;
   }

  /**
  * Find a node in the topology with given IP and port.
  */
  public node getNode(nodeRep n)
  {
    return getNode(n.getIP(), n.getPort());
  }
   /**
    * Finds the brite index for a given node, and caches it
	* for future use.
	*/
   public Integer getBriteIndex(nodeRep node)
   {
     // With no table set there is no index at all, so null is returned without touching the cache.
     if (tt == null) return null;
	 // The cache is keyed by the nodeRep, so lookups depend on nodeRep's equals and hashCode. A -1
	 // from the table is never cached, so a miss is looked up again on every call.
	 Integer I = (Integer) brite_index.get(node);
	 if (I == null)
	  { int n = tt.getIndex(node.getPos());
	    if (n == Topology_Table.NO_NODE) return null;
		I = new Integer(n);
		brite_index.put(node, I);     // cache the value for the future
      }
	 return I;
   }

  /**
   * Clear the brite index cache.
   */
   public void clearBriteIndex()
   { brite_index.clear(); }

  /**
    * Find a node in the topology with given IP and port.
	* Should be private?
    */
  public node getNode(InetAddress addr, int port)
   {
    Iterator it = getNodes();
    while(it.hasNext())// Searches for the node with the given IP and port
     { node n = (node) it.next();
	   if ( addr.equals(n.getIP()) && port == n.getPort()) 
	    { return n;  }
       
     }    	
	return null;
   }

  public node getNode(Point position)
  {
    Iterator it = getNodes();
    while(it.hasNext())// Searches for the node at the given position
     { node n = (node) it.next();
	   if (position.equals(n.getPos())) 
	    { return n;
	    }
     }    	
	return null;
   }

  public Iterator getNodes()
  { return nodes.listIterator(0); }

  public InetAddress getIP(node n) throws UnknownHostException
   {
    Iterator iter = getNodes();
     while (iter.hasNext() )
       {
       	node _n = (node) iter.next();
	    if (_n.equals(n))
          {
	   	   return _n.getIP();
	      }
       }
     // An unknown node yields the all-zero address instead of null, so callers always get an
     // InetAddress back.
     return InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
   }

  public nodeRep findNearestNode(node n) throws UnknownHostException
  {
    // Only the NORMAL and BRITE modes are handled; any other value gives null rather than an
    // exception.
    if (sm.network == sim.NORMAL) return findNearestNodeNormal(n);
	else if (sm.network == sim.BRITE) return findNearestNodeBrite(n);
	return null;
  }

  /** 
  * Finds closest node (in distance) other than n whose state is not UNCONNECTED. 
  */
  public nodeRep findNearestNodeNormal(node n) throws UnknownHostException
   {
    Iterator iter = nodes.iterator();
    double distance = Double.POSITIVE_INFINITY;
    // Starts as a fresh placeholder node, so if no node has a nonzero state, a nodeRep of that
    // placeholder is returned instead of null.
    node closest = new node(); // actually the closest node
    
	// Finds node with the shortest distance
	node temp = null;
    while (iter.hasNext())
     {// Searches for the node with Smallest Distance from (x,y)
	   temp = (node) iter.next();
       double dist = distance(n.getPos(), temp.getPos());
	   // The strict less-than keeps the first node met at a tied distance, so list order breaks
	   // ties. UNCONNECTED nodes are never chosen, and neither is n itself.
	   if (dist < distance && temp.getState() != node.UNCONNECTED && !temp.equals(n)) 
	    {
		  closest = temp;
		  distance = dist; 
	    }
     }
    return new nodeRep(closest);
   }

  public nodeRep findNearestNodeBrite(node n) throws UnknownHostException
   {
    //n is the new node.
    try {
    // get the Brite index for this node
    int node_pos = tt.getIndex(n.getPos());
    // Stays -1 unless some table index other than n's own has a finite-or-smaller RTT and a node
    // placed at its position; -1 makes the method return null.
    int smallest_pos = -1;
    double smallest_rtt = Double.POSITIVE_INFINITY;
	// Run through the BRITE nodes (although may be not all connected to RRGG nodes)
    for (int i = 0; i < tt.size(); i++)
     { if (node_pos != i)
       { double temp = tt.getRTT(node_pos, i);
         if (temp < smallest_rtt)
          // make sure there is a RRGG node at i
          { if (getNode(tt.getPosition(i)) != null)
    	   { smallest_pos = i;
    	     smallest_rtt = temp;
    	    }
          }
       }
      }
	// return the RRGG node at the index i
    if (smallest_pos != -1) 
      return new nodeRep(getNode(tt.getPosition(smallest_pos)));
	else 
      return null;
     } catch (Topology_Table.ArgumentOutOfBoundsException e) { return null; }
   }

  /**
   * Add a connection to the network.
   */
  public void addConnection(connection b)
   {// Add the connection to the Local Vector. 
  	// A connection already present is skipped, so it keeps its prior topology and simulation
  	// settings.
  	if(!connections.contains(b))
  	{    	
	    b.setTopology(this);
	    b.setSimulation(true);
	    connections.add(b);
		if(gui)
	      drawConnection(b);
      }
   }

  /**
   * Removes all connections from the network.
   */
  public void removeAllConnections()
  { 
    Iterator it = getConnections();
    while(it.hasNext())
     { connection l = (connection) it.next();
	   // Each link is erased before the list is cleared. eraseLink itself returns when gui is
	   // false.
	   eraseLink(l);
     }
    connections.clear();
	if(gui)
      sm.canvas.repaint();
  }

  /**
   * Remove the (first) connection from this connection.
   */
  public boolean removeConnection(connection b)
  {
    Iterator iter = getConnections();
    while (iter.hasNext())
     { connection _b = (connection) iter.next();
       if (_b.equals(b))
        {
          connections.remove(_b);
	      if(gui)
            eraseLink(_b);
		  return true;
		}
     }
	return false;
   }

   /**
    * Gets an iterator for the connections.
	*/
  public Iterator getConnections()
   { return connections.iterator(); }

  /**
   * Gets the connection between  nodes named n1 and n2, respectively.
   */
  public connection getConnection(nodeRep n1, nodeRep n2)
  {
  	// The empty check is required because the do-while calls next() before it ever tests
  	// hasNext().
  	if(connections.size() == 0)
  	  return null;
  	
  	Iterator iter = getConnections();
  	connection b = null;
  	
  	do
  	{
  	   b = (connection) iter.next();
	   // Direction matters: this finds only the one-way connection from n1 to n2, and
	   // getConnection(n2, n1) finds its reverse.
	   if ((n1.equals(b.getNode1())) && (n2.equals(b.getNode2())))
	  	  return b;
  	}while(iter.hasNext());
  		
  	return null;
  }

  /**
   * Returns the 'other' one-way connection in the duplex link.
   */
  public connection getOtherConnection(connection c)
   {
   	if(connections.size() == 0)
   	{
   	  System.out.println("Topology.getOtherConnection: connections.size() = 0");
   	  return null;
    }
   	
    Iterator iter = getConnections();
    while (iter.hasNext())
     { connection b = (connection) iter.next();
   	   // The reverse half of a duplex link is the connection whose endpoints are swapped. The
   	   // first match in list order wins.
   	   if (c.getNode1().equals(b.getNode2()) &&
	   	   c.getNode2().equals(b.getNode1())  )
	    { return b; }
 	 }   
 	System.out.println("Topology.getOtherConnection: no such connection");
	return null;
   }

  /**
   * Turns the connection labeled from-to as down and returns true.
   * If no such connection exists, then no action is taken and
   * false is returned.
   */
  public boolean downConnection(nodeRep HERE, nodeRep THERE)
  {
    connection from_connection = getConnection(HERE, THERE);
	connection to_connection = getConnection(THERE, HERE);
	// Both halves of the duplex link must exist, or neither is changed. DOWN is the status
	// redrawNode paints with the down-link color.
	if (from_connection == null || to_connection == null)
	 { return false; }
	else 
     {
	  from_connection.status = connection.DOWN;
	  to_connection.status = connection.DOWN;
	  return true; 
	 }
   }

  /**
   * Puts a DOWN connection pair back up (CONNECTED).
   */
  public boolean upConnection(nodeRep HERE, nodeRep THERE)
  {
  	connection from_connection = getConnection(HERE, THERE);
    connection to_connection = getConnection(THERE, HERE);

	if (from_connection == null || to_connection == null)
	 { return false; }
	else 
     {
	   // Only a pair in which both halves are DOWN is brought back to CONNECTED. A half-down pair is
	   // left as it is and false is returned.
	   if (from_connection.status == connection.DOWN && 
	       to_connection.status == connection.DOWN)
	     {
           from_connection.status=connection.CONNECTED;  
	       to_connection.status=connection.CONNECTED;   
		   
	  	   return true;
		 }
	   else 
	    { return false; }
	 }
  }

  // Returns round trip time from the node HERE to the node at (ip, port),
  // randomly scaled according to the delay variance.
  public double getRTT(node HERE, InetAddress ip, int port) throws HostNotFoundException
   {
    double result = 0;
      if (sm.network == sim.NORMAL)
      {
       result = getRTTNormal(HERE, ip, port);
	  }
      else if (sm.network == sim.BRITE) 
      { result =  getRTTBrite(HERE, ip, port); }
    // The result is scaled by a factor drawn uniformly from [1 - variance/2, 1 + variance/2); with
    // variance 0.2 and a raw RTT of 100 it lands in [90, 110). With the default variance of 0 the
    // raw value passes through unchanged.
    return result * (1 + (Math.random() - 0.5) * variance);
	  
  }

  public double getRTTNormal(node HERE, InetAddress ip, int port)
  {
    // getNode returns null for an unknown (ip, port), which makes this dereference throw.
    return distance(HERE.getPos(), getNode(ip, port).getPos());
  }
  public double getRTTBrite(node HERE, InetAddress ip, int port) throws HostNotFoundException
   { 
   	node to_node = getNode(ip, port);
    double result = Double.POSITIVE_INFINITY;
	int from_index = tt.getIndex(HERE.getPos());
	int to_index = tt.getIndex(to_node.getPos());
	// Both nodes must be in the table and distinct, because the same index would mean an RTT from
	// a node to itself.
	if ( from_index == Topology_Table.NO_NODE || to_index == Topology_Table.NO_NODE || from_index == to_index)
    // either of the RRGG nodes are not in the table
	  throw new Topology.HostNotFoundException(this, "ERROR: attempting to find RTT from "+ HERE.getIP()+ " to " +ip);
	// run table lookup
	try {
     result = tt.getRTT(from_index,to_index);	 
     } catch (Topology_Table.ArgumentOutOfBoundsException e)
     {  }
    return result;
   }

  /**
   * Redraw all nodes to the GUI.
   */
  public void redrawAllNodes()
   {
   	if(!gui)
   	  return;
   	  
    Iterator iter = getNodes();

    while (iter.hasNext())
     { node n = (node) iter.next();
       redrawNode(n);
     }
   }


  /**
   * Redraws a node in the GUI, together with its connections.
   */
  public void redrawNode(node n)
   {
    // get type of node
	Color color;
   	if(!gui)
   	  return;
   	  
    // The stored node is looked up by IP and port so the drawing reflects the topology's own
    // instance. An unknown node makes temp null and the next line throws.
    node temp = getNode(n.getIP(), n.getPort());
    
	// This color is computed but never used here. drawNode(temp) chooses its own color.
	if(temp.isReferenceNode())              color = simCanvas.REFERENCE_NODE_COLOR;
	else if(temp.isBoundary())              color = simCanvas.BOUNDARY_NODE_COLOR;
    else                                    color = simCanvas.DEFAULT_NODE_COLOR;

	eraseNode(temp);
	drawNode(temp);
	Iterator iter = temp.getConnections();

	while(iter.hasNext())
	{
	  connection b = (connection)iter.next();
	  // Each link is painted over with the background color before being redrawn in the color for
	  // its current status.
	  eraseConnection(b);
	  if(b.isBoundaryLink())
	    drawConnection(b, simCanvas.BOUNDARY_LINK_COLOR);
	  else if (b.status == connection.DISCONNECTED)
	    drawConnection(b, simCanvas.DISCONNECTED_LINK_COLOR);
      else if (b.status == connection.TRANSITION)
	    drawConnection(b, simCanvas.TRANSITION_LINK_COLOR);
      else if (b.status == connection.DOWN)
        drawConnection(b, simCanvas.DOWN_LINK_COLOR);
	  else
	    drawConnection(b,simCanvas.DEFAULT_LINK_COLOR);
	}
	if(gui)
	  sm.canvas.repaint();

   }

  /** 
   * Sends a ping on (from the point of view) on the given connection. Delay
   * is received from the intended target of the ping.
   */
  public boolean sendPing(connection b)
  {
  	// Every message is delivered through the reverse connection, so it is handled at the far end's
  	// side of the link.
  	connection c = getOtherConnection(b);
  	
  	if(c == null)
  	  return false;
  	  
    return c.receivePing();
  }

  /**
  * Sends a packet on (from the point of view) on the given connection.
  * Packet is received by the intended target of the packet.
  */
  public boolean sendPacket(connection b, packet p)
   {
    connection c = getOtherConnection(b);
    if (c == null) return false;
    // The packet is drawn at the reverse connection's node1, which is the receiving end.
    drawPacket(p,(node) c. getNode1());
    redrawNode((node) c.getNode2());
    return c.receivePacket(p);
   }

  /** 
  * Sends a BOUNDARY_CLOSE message.
  * IF the node at the other side of the connection is a boundary node
  * THEN it closes the node at (ip,port).
  */
  public boolean sendBoundaryClose(connection b, InetAddress ip, int port)
  {
    connection c = getOtherConnection(b);
  	if(c == null)
  	  return false;
  	  
    return c.acceptBoundaryClose(ip, port);
  }

  /** 
  * Sends a CONNECT message.
  * Tells the node on other side of this connection 
  * to create  link to the node specified at (ip,port).
  */
  public boolean connect(connection b, InetAddress HIS_ip, int HIS_port, InetAddress MY_ip, int MY_port)
  {
    connection c = getOtherConnection(b);
  	if(c == null)
  	  return false;

    return c.accept(HIS_ip, HIS_port, MY_ip, MY_port);
  }
  
  /**
   * Sends a DISCONNECT message on the given connection.
   */
  public boolean disconnect(connection b)
  {
  	connection c = getOtherConnection(b);

  	if(c == null)
  	 {
	  return false;
       }

  	boolean disconnected = c.acceptDisconnect();
    // Only the reverse half is erased here. The caller's own half stays drawn until it is erased
    // separately.
    if (disconnected) eraseLink(c);
	return disconnected;
  }



  /**
   * Sends a GET_INFO message on the given connection.
   * @returns nhigh, cnext, and clow of b.getNode2().
   */
  public nodeRepNhd getInfo(connection b)
  {
    connection c = getOtherConnection(b);

    if (c == null) return null;

    return c.acceptGetInfo();
  }

  /**
   * Sends a UPDATE message on (from the point of view) the given connection.
   * @param n is the changed node, cnext and clow are boolean flags that indicate which fields to change.
   */
  public void sendUpdate(connection b, node n, boolean cnext, boolean clow)
  {
    connection c = getOtherConnection(b);
    
    if (c == null)
     { return; }
    c.receiveUpdate(n, cnext, clow);
  }
  
  /**
     * Sends a REQUEST_CONNECTION from node1 of the given connection to the node at (ip, port).
     */
  public boolean requestConnection(connection b, InetAddress ip, int port)
  {
  	// The request carries node1's IP, port and state. The cast assumes node1 is a node and not
  	// just a nodeRep.
  	return getNode(ip, port).requestConnection(b.getNode1().getIP(), b.getNode1().getPort(), ((node) b.getNode1()).getState()); 
  }
  
  public nodeRep probe(node HERE, InetAddress targetIP, int targetPort)
  {
  	
  	Iterator iter = nodes.iterator();
  	
  	//find target node given by targetIP and targetPort
  	while (iter.hasNext())
     {
	   node t = (node) iter.next();
	   if (targetIP.equals(t.getIP()) && targetPort == t.getPort() )
	   {
	   	  return t.acceptProbe(HERE.getIP(), HERE.getPort());
	   }
     }
    return null;
  }
  
  public node probe2(node HERE, InetAddress targetIP, int targetPort)
  {
  	Iterator iter = nodes.iterator();
  	
  	//find target node given by targetIP and targetPort
  	while (iter.hasNext())
     {
	   node t = (node) iter.next();
	   if (targetIP.equals(t.getIP()) && targetPort == t.getPort() )
	   {
		  return t.acceptProbe2(HERE.getIP(), HERE.getPort());	
	   }
     }
    return null;
  }
  
  /**
   * Sends a request to the target node for a ping.
   * @return Round trip time (in seconds) from the proposed Source node to the proposed Target node.
   */
  public double requestPing(node HERE, InetAddress targetIP, int targetPort, InetAddress proposedSourceIP, int proposedSourcePort)
   {
    return getNode(targetIP, targetPort).acceptPingRequest(HERE.getIP(), HERE.getPort(), proposedSourceIP, proposedSourcePort);
   }
  
  /**
   * Sends a request to the Host Bracket a disconnection.
   * @return isSustainable is true iff Target node is still sustainable with a disconnection from the proposed Source node to the proposed Spur node.
   */
  public boolean requestDisconnection(node HERE, InetAddress Bracket_ip, int Bracket_port, InetAddress Spur_ip, int Spur_port)
   {
    return getNode(Bracket_ip, Bracket_port).acceptDisconnectionRequest(HERE.getIP(), HERE.getPort(), Spur_ip, Spur_port);
   }
  
  /**
   * Loads a network configuration from the given input stream.
   */
  public boolean loadConfig(ObjectInputStream in) throws IOException
  {
    int n;
  	// read in nodes
  	try
  	{
  	  // The stream layout must match saveConfig: a node count, the nodes, a connection count, then
  	  // the connections. Objects already present are skipped by addNode and addConnection, so
  	  // loading into a non-empty network merges the two.
  	  n = ((Integer) in.readObject()).intValue();
      for(int i = 0; i < n; i++)
      {
  	    node temp = (node) in.readObject();
        addNode(temp);
      }
  	
  	  // read connections
  	  n = ((Integer) in.readObject()).intValue();
  	  for(int i = 0; i < n; i++)
  	  {
  	    connection temp = (connection) in.readObject();
        addConnection(temp);
  	  }
  	}
  	catch(ClassNotFoundException e)
  	{
  	  // A missing class stops loading partway, so nodes read before the failure stay in the
  	  // network.
  	  System.out.println("Error in loading network configuration.");
  	  return false;
  	}
  	
  	return true;
  }

  /**
   * Saves the network configuration to the given output stream.
   */
  public boolean saveConfig(ObjectOutputStream out) throws IOException
  {
  	// write nodes
  	out.writeObject(new Integer(nodes.size()));
  	Iterator iter = getNodes();
  	while(iter.hasNext())
  	{
  	  node n = (node) iter.next();
  	  // The back-reference is detached only for the duration of the write so the Topology is not
  	  // serialized along with each element, then it is restored. If writeObject throws, the
  	  // element is left with a null topology.
  	  n.setTopology(null);
  	  out.writeObject(n);
  	  n.setTopology(this);
  	}

  	// write connections
  	out.writeObject(new Integer(connections.size()));
  	iter = getConnections();
  	while(iter.hasNext())
  	{
  	  connection b = (connection) iter.next();
  	  b.setTopology(null);
  	  out.writeObject(b);
  	  b.setTopology(this);
  	}

  	return true;
  }

  private String ShortPos(Point p)
   { return "("+p.getX()+","+p.getY()+")"; }

  /**
   * Toggles whether the system should output to the GUI.
   */
  public void setGUI(boolean g)
  {
    gui = g;
  }

  public void setTT(Topology_Table t)
   { tt = t;
     // Cached indices belong to the old table, so they must be dropped whenever the table changes.
     brite_index.clear();
   }

  public Topology_Table getTT()
   { return tt; }

  public String toString()
  {
  	String s = "*****************\n";
  	s += "Current Topology:\n";
  	s += "*****************\n";
  	s += nodes.size() + " nodes:\n";
  	
  	Iterator iter = nodes.iterator();
  	
  	while(iter.hasNext())
  	  s += iter.next().toString() + "\n";
  	
  	s += connections.size() + " connections:\n";
  	
  	iter = connections.iterator();
  	
  	while(iter.hasNext())
  	  s += iter.next().toString() + "\n";
  	s += "*************** END OF TOPOLOGY ***************\n";
  	return s;  	
  }



  /**
  * Euclidean distance between two points.
  */
  public static double distance (Point A, Point B)
  {
   double xDif = A.getX() - B.getX();
   double yDif = A.getY() - B.getY();
   // Example: points (0,0) and (3,4) give sqrt(9 + 16) = 5.
   return Math.sqrt(xDif * xDif + yDif * yDif);
  }

  // GUI HOOKS START HERE

  /**
   * Draw a packet at a (x,y) point location
   */
  public void drawPacket(int x, int y, Color color)
  {
  	if(!gui)
  	  return;
  	
  	try
  	 { sm.canvas.drawPacket(x, y, color); }
    catch (simCanvas.CoordinatesOutofRangeException e)
	 { System.out.println("Trying to draw packet at ("+x+","+y+")");
	   System.out.println("Canvas virtual dimensions ("+sm.canvas.virtual_width
	    +","+sm.canvas.virtual_height+")");
	   sm.alert(e.toString());
	 }	   
  }

  /**
   * Draws a node at the (x,y) location using the canvas defaults.
   */
  public void drawNode(int x, int y)
  {
    if(!gui)
  	  return;
  	            
    try
     { sm.canvas.drawNode(x, y);	 }
    catch (simCanvas.CoordinatesOutofRangeException e) 
     { System.out.println("Trying to draw node at ("+x+","+y+")");
	   System.out.println("Canvas virtual dimensions ("+sm.canvas.virtual_width
	    +","+sm.canvas.virtual_height+")");
	   sm.alert(e.toString());
     }
  }

  /**
   * Draws a node with the default node color at the Point p.
   */
  public void drawNode(Point p)
  {
   if(!gui)
  	 return;
 	  
   drawNode(p,simCanvas.DEFAULT_NODE_COLOR);
  }

  /**
   * Draws a node with the given color at the Point p.
   */
  public void drawNode(Point p, Color color)
  {
    if(!gui)
  	  return;

    int x = (int) p.getX();
    int y = (int) p.getY();

    drawNode(x, y, color,"",simCanvas.DEFAULT_NODE_COLOR);
  }

   /**
    * Draws a node with the given color at location (x,y)
	*/
  public void drawNode(int x, int y, Color color)
  {
    if(!gui)
  	  return;

    drawNode(x, y, color,"",simCanvas.DEFAULT_NODE_COLOR);
  }

  /**
   * Draws a node at the location (x,y) with the given node color and string.
   */
  public void drawNode(int x, int y, Color color, String str)
  {
    if(!gui)
  	  return;

    drawNode(x, y, color,str,simCanvas.DEFAULT_NODE_COLOR);

  }

  /**
   * Draws a node at the location (x,y) with the given node color,
   * node string, and string color.
   */
  public void drawNode(int x, int y, Color node_color, String str, Color str_color)
  {
    if(!gui)
  	  return;

    try
     { sm.canvas.drawNode(x, y, node_color, str, str_color); }
    catch (simCanvas.CoordinatesOutofRangeException e)
     { sm.alert(e.toString()); }
  }

  /**
  * Draws a packet associated with a node.
  * Color of packet depends on type of packet.
  */
   public void drawPacket(packet p, node n)
   {
   	Color packet_color=simCanvas.DEFAULT_PACKET_COLOR;
   	
   	// Any other packet type gets the default packet color.
   	if(p.type == packet.ACK)
   	  packet_color = simCanvas.ACK_PACKET_COLOR;
   	else if (p.type == packet.PROBE)
     packet_color = simCanvas.PROBE_PACKET_COLOR;
	else if (p.type == packet.PROBE_ACK)
	  packet_color = simCanvas.PROBE_ACK_PACKET_COLOR;   	
	else if (p.type == packet.BROADCAST)
  	  packet_color = simCanvas.BROADCAST_PACKET_COLOR;
	else if (p.type == packet.BROADCAST_REQ)
	  packet_color = simCanvas.BROADCAST_REQ_PACKET_COLOR;
   	else if(p.type == packet.FAILURE)
   	  packet_color = simCanvas.FAILURE_PACKET_COLOR;
   	
   	Point pos = n.getPos();
   	drawPacket((int) pos.getX(), (int) pos.getY(), packet_color);
   }
   	
  /**
   *  Draws a node, labeled according to the window's node_label setting.
   */
  public void drawNode(node n)
  {
   Color color =  null;  
   if (n.isReferenceNode())
	 color = simCanvas.REFERENCE_NODE_COLOR;
   else if (n.isBoundary())
    color = simCanvas.BOUNDARY_NODE_COLOR;
   else
    color = simCanvas.DEFAULT_NODE_COLOR;
    
   // A node with no position draws neither itself nor a label, but a pending packet is still drawn
   // below.
   // Each label whose bit is set in node_label is joined into the one text drawn beside the node.
   if( n.getPos() != null)
   {
    int label = sm.win.node_label;
    String text = "";
    if ((label & simWin.IP_LABEL) != 0)
     text += n.getIP().toString()+" ";
    // The location label needs both the zone and the location to be set.
    if (((label & simWin.LOC_LABEL) != 0) && n.getLocation() != null && n.getZone() != null)
     text += n.getZone().toString()+":"+n.getLocation().toString()+" ";
    if ((label & simWin.GEO_LABEL) != 0)
     text += ShortPos(n.getPos())+" ";
    if (((label & simWin.INDEX_LABEL) != 0) && (sm.network == sim.BRITE))
     text += getBriteIndex(getNode(n)).toString();
    if (text.equals(""))
     drawNode(n.getPos(), color);
    else
     drawNode((int) n.getPos().getX(), (int) n.getPos().getY(), color, text.trim());
   }
   if ((n instanceof GRnode) && ( ((GRnode) n).hasPackets() ))
    {drawPacket(((GRnode) n).getPacket(), n); }
  }

  /**
   * Draws a link from one point to another point with default link color.
   */
  public void drawLink(Point a, Point b)
  {
    if(!gui)
  	  return;
  	
    int x1 = (int) a.getX();
    int y1 = (int) a.getY();
    int x2 = (int) b.getX();
    int y2 = (int) b.getY();

    drawLink(x1, y1, x2, y2, simCanvas.DEFAULT_LINK_COLOR);

  }

  /**
   * Draws a link from one point to another point with a given color.
   */
  public void drawLink(Point a, Point b, Color color)
  {
    if(!gui)
  	  return;
  	
    int x1 = (int) a.getX();
    int y1 = (int) a.getY();
    int x2 = (int) b.getX();
    int y2 = (int) b.getY();

    drawLink(x1, y1, x2, y2, color);
  }

/**
   * Draws a link between the points (x1,y1) and (x2,y2) with default
   * color.
   */
  public void drawLink(int x1, int y1, int x2, int y2)
  {
    if(!gui)
  	  return;

	drawLink(x1, y1, x2, y2, simCanvas.DEFAULT_LINK_COLOR);
  }


  /**
   * Draws a link between the points (x1,y1) and (x2,y2) with the
   * assigned color.
   */
  public void drawLink(int x1, int y1, int x2, int y2, Color color)
  {
   if(!gui)
  	 return;

   try
    { sm.canvas.drawLink(x1, y1, x2, y2, color); }
   catch (Exception e)
    { sm.alert(e.toString()); }
  }

  /**
   * Draws a connection with the default link color.
   */
  public void drawConnection(connection c)
  {
    drawConnection(c,simCanvas.DEFAULT_LINK_COLOR);
  }

 /**
   * Draws a connection with a given color
   */
  public void drawConnection(connection c, Color color)
  {
  	if(!gui)
  	  return;
  	  
  	// Both endpoints are looked up again in the topology. If an endpoint is not present, getNode
  	// returns null and the dereference below throws.
  	if((c.getNode1() != null) && (c.getNode2() != null))
  	{
  	  node n1 = getNode(c.getNode1());
  	  node n2 = getNode(c.getNode2());
 	  drawLink((int) n1.getPos().getX(), (int) n1.getPos().getY(),
 	           (int) n2.getPos().getX(), (int) n2.getPos().getY(), color);
  	}
  }
  
  /**
   * Erases a connection.
   */
  public void eraseConnection(connection c)
  {
  	if(!gui)
  	  return;
  	  
  	if ((c.getNode1() != null) && (c.getNode2() != null))
       { node n1 = getNode(c.getNode1());
   	     node n2 = getNode(c.getNode2());
 	     eraseLink((int) n1.getPos().getX(), (int) n1.getPos().getY(),
 	      (int) n2.getPos().getX(), (int) n2.getPos().getY());
	   }
   }

 /**
  * Erase the (circle of the) node drawn in the GUI.
  */
  public void eraseNode(nodeRep rep)
  {
   Point p = rep.getPos();
   eraseNode((int) p.getX(), (int) p.getY());

  }

  /**
   * Erase the (circle of the) node at position (x,y)
   * by filling it with the background color.
   */
  public void eraseNode(int x, int y)
  {
   if (!gui) return;
   // Erasing draws the node again in the background color, which hides it while leaving the canvas
   // otherwise as it is.
   drawNode(x,y, simCanvas.BACKGROUND_COLOR);
  }


  /**
   * Erase a link between two points (x1,y1) and (x2,y2) by
   * filling in the link with the background color.
   */
  public void eraseLink(int x1, int y1, int x2, int y2)
  {

  	if(!gui)
  	  return;
  	  
  	drawLink(x1, y1, x2, y2, simCanvas.BACKGROUND_COLOR);

  }


  /**
   * Erase a link by drawing over it with the background color.
   */
  public void eraseLink(Point a, Point b)
  {
    if(!gui)
  	  return;

	int x1 = (int) a.getX();
    int y1 = (int) a.getY();
    int x2 = (int) b.getX();
    int y2 = (int) b.getY();

    eraseLink(x1, y1, x2, y2);
 }
 
  /**
   * Erase a link in the GUI.
   */
   public void eraseLink(link b)
  {
   if(!gui)
  	 return;
    // Every reference is checked first, so a partially built link is silently skipped instead of
    // throwing.
    if (  (b != null) && (b.getNode1() != null) && (b.getNode2() != null)
	      && (b.getNode1().getPos() != null) && (b.getNode2().getPos() != null)   )
     { eraseLink((int) b.getNode1().getPos().getX(), (int) b.getNode1().getPos().getY(),
                (int) b.getNode2().getPos().getX(), (int) b.getNode2().getPos().getY());
	 }
   return;
  }
   
   /**
   * Sends a request to the Host node to re-establish a ring structure.
   * @return true iff the host node accepted the connection request.
   */
  public boolean requestConnection(node HERE, InetAddress HIS_IP, int HIS_PORT, InetAddress MY_IP, int MY_PORT)
   {
   	node temp = getNode(HIS_IP, HIS_PORT);
   	
   	boolean b;
   	try
   	{
   	  // A refused connection is reported as false instead of letting the exception escape. An
   	  // unknown host still throws, because temp is null.
   	  b = temp.repair_acceptConnectionRequest(HERE, MY_IP, MY_PORT);
   	} catch(node.ConnectionFailureException e)
   	{
   	  b = false;
   	}
    
    return b;
   }
   
  /**
   * This throws when no node matches the IP and port, as do the other request methods below.
   */
  public int getNodeState(nodeRep n)
   {
   	return getNode(n.getIP(), n.getPort()).getState();
	
   }
   
  public boolean setNodeState(nodeRep n, int value)
   {
   	if (getNode(n.getIP(), n.getPort()).setState2(value) )
   	  return true;
	return false;
   }
   
  public boolean setNodeLostConnection(node host, connection b)
   { return getNode(host.getIP(), host.getPort()).setLostConnection(b); }
   
  public boolean requestLock(node HERE, node there, lock l)
   {
   	return getNode(there.getIP(), there.getPort()).acceptLock(HERE, l);
   }
   
  public boolean requestUnlock(node HERE, node there, lock l)
   {
     return getNode(there.getIP(), there.getPort()).acceptUnlock(HERE, l);
   }
  
  public boolean requestNode2Repair(connection lost_connection)
  {        
	// repair connections at node2 in this call.
   return getConnection(lost_connection.getNode2(), lost_connection.getNode1()).checkAndRepair();
  }

  public boolean requestUpdateState(nodeRep a)
   { getNode(a.getIP(), a.getPort()).updateState(); return true; }

  public nodeRep requestGetNodeCCW(nodeRep node, nodeRep spare)
   { return getNode(node.getIP(), node.getPort()).getNodeCCW(spare); }

  public nodeRep requestGetNodeCW(nodeRep node, nodeRep spare)
   { return getNode(node.getIP(), node.getPort()).getNodeCW(spare); }
     
  public boolean requestInitRepair(nodeRep a)
   { return getNode(a.getIP(), a.getPort()).initRepair(); }   		
}
