import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;

/** The nodeRepNhd can be thought of as a representation of a node. Node retains the properties which are needed for the code that uses nodeRep, but nodeRepNhd can have other information filled in for other uses.
<p>
Note that nodeRepNhd is NOT by itself a node! A node would start a thread (or be a subclass of Runnable) and have connections.
<p>
The important distinction here is the fact that this does not record connections. It is without input/output streams and methods to interact with another host. Another difference is that nodeRepNhd can contain other nodeRepNhds, the difference between the two is that the second is more in line with the Node contained in the neighborhood object. This allows for recursive splitting without resorting to unnecessary instantiations of Nodes.

<p> It finally have a RTTCache table. This is a hashtable of <nodeRep (containing the IP and port of a node whose RTT with this node has already been calculated, RTT>.
*/

public class nodeRepNhd extends nodeRep{

    /* A class representing the case where we mistakenly assume that a node is a maximum node. In other words, the node whose IP and port we have as the argument is not a neighbour. We want to raise an appropriate exception.*/
  private static final boolean debug=false;
	static class isNotNeighbourException extends Exception{
		public isNotNeighbourException(String a){
			super(a);
		}
	}


	/* The neighbourhood object to store this nodeRepNhd's neighbours. */
	protected neighbourhood nhd= new neighbourhood();
	
    /* The location_ID of this nodeRepNhd is inherited from nodeRep. */

	/* We need an RTTCache to keep track of RTTs between this nodeRepNhd and other NodeRepNhds. Remember that we need not be neighbours. This is why we have this cache. It does not get cleared, it is intended for use by nodes to keep track of previous heuristic values. */

	HashMap RTTCache;

	/* Each nodeRepNhd also has an IP which it inherits from nodeRep. */


	/*A basic constructor. Its function is mainly to extend nodeRep's basic constructor. */
    public nodeRepNhd () { 
		super();	
		RTTCache=new HashMap ();
    }
    
    /* Basic Constructor to be overwritten from nodeRep's way of defining an object. */
    public nodeRepNhd (nodeRep lnode) {
		super(lnode);	
		RTTCache=new HashMap ();
	}

	/* Constructor to create an object whose nhd holds clones of the nodes in the argument's neighbourhood. */
	public nodeRepNhd (nodeRep lnode, neighbourhood nhd){
		super(lnode);	
		RTTCache=new HashMap ();
		Iterator it=nhd.iterator();
		
		/* A node that is not on the boundary has a circular neighbourhood. */
		if (!lnode.isBoundary()){
			this.nhd.setCircular(true);
		}

		while (it.hasNext()){

			// Entries are assumed to be node instances after cloning. A non-node entry would cause
			// a ClassCastException.
			this.nhd.addNode((node)((nodeRep)it.next()).clone());

		}
	}
    /* Basic clone constructor. NOTE! This does a deep copy! */
 	public nodeRepNhd (nodeRepNhd lnode){ 
		this(lnode,true);
    }

 	/* Clone constructor. With deep set, contained nodeRepNhds are copied together with their own neighbours (one level down); otherwise only their nodeRep part is copied. */
 	public nodeRepNhd (nodeRepNhd lnode, boolean deep){ 
		super(lnode);
		RTTCache=new HashMap ();
		Iterator it=lnode.getNodes();

		/* A node that is not on the boundary has a circular neighbourhood. */
		if (!lnode.isBoundary()){
			this.nhd.setCircular(true);
		}

		while (it.hasNext()){
			nodeRep temp=(nodeRep)it.next();
			if (temp instanceof nodeRepNhd){
				if(deep){

					// Contained entries that are nodes are re-wrapped as node so the copy keeps
					// the same runtime type in the neighbourhood. clone2 copies one level of their
					// neighbours, and the copies are not deep themselves, which stops recursion
					// after one level.
					if (temp instanceof node){
						this.nhd.addNode(new node((nodeRepNhd)((nodeRepNhd)temp).clone2()));
					}
					else{
						this.nhd.addNode(((nodeRepNhd)((nodeRepNhd)temp).clone2()));
					}


				}
				else{ //shallow clone
					// clone3 copies only the nodeRep part, so the neighbour's own neighbourhood
					// and RTT cache are dropped.
					if (temp instanceof node){
						this.nhd.addNode(new node((nodeRep)((nodeRepNhd)temp).clone3()));
					}
					else{
						this.nhd.addNode(((nodeRepNhd)((nodeRepNhd)temp).clone3()));
					}
				}

			}
			else{

				// A plain nodeRep has no neighbourhood, so its own clone is enough.
				this.nhd.addNode((nodeRep)temp.clone());
			}

		}

		// Copies the source's RTT entries into a new map. Keys and values are shared with the
		// source, not cloned.
		Iterator keys=lnode.RTTCache.keySet().iterator();
		while (keys.hasNext()){
			nodeRep temp=(nodeRep)keys.next();
			RTTCache.put(temp,lnode.RTTCache.get(temp));
		}

    }
    /* Basic constructor. Its purpose is mainly to extend the nodeRep constructor. */
	public nodeRepNhd (InetAddress ip){
		super(ip);	
		RTTCache=new HashMap ();
    }
	/*  This fourth constructor includes the port, just as its nodeRep equivalent. */
	public nodeRepNhd (InetAddress ip, int p){
		super(ip,p);	
		RTTCache=new HashMap ();
    }
	/*End of basic Nhd-related constructors */

	/* We exploit the iterator created by the neighbourhood object.*/
	public Iterator getNodes(){
		return nhd.iterator();
	}

	/* Lots of convoluted string concatenation in this one, it is mostly for debugging purposes. It prints all the nhd information inside recursively. */
	public String printNodes(){
		int i=0;
		Iterator nodeit = getNodes();
		String str = "There are "+nhd.size()+" nodes in "+IP+":";
		while (nodeit.hasNext()) {
			i++;
			nodeRep neighbour= (nodeRep)nodeit.next();
			if ( neighbour instanceof nodeRepNhd && ((nodeRepNhd)neighbour).size()!=0){
				str+= "Node "+i+" in "+IP+" :\n"+
					neighbour.IP + ((nodeRepNhd)neighbour).printNodes();
				str+="\n";
			}
			else{
				str += "Node "+i+" in "+IP+" = "+neighbour;

			}
		}
		return str;
	}

	/* Whether the neighbourhood is circular. */
	public boolean isCircular(){

		return nhd.isCircular();	
	}


/* True if, in every dimension, some neighbour in the nhd has a greater coordinate than this node. Neighbours without a location are ignored.
  */
 	public boolean isNotMaximal(){

 		if (nhd.size()==0){
	    //if we have no neighbours, well...
 			return false;
 		}
 		// Starts true in every dimension; a neighbour with a larger coordinate clears that flag,
 		// so true at the end means no neighbour exceeds this node there.
 		boolean x,y,z=true;
 		x=y=z=true;

 		Iterator it=nhd.iterator();
 		while(it.hasNext()){
 			nodeRep temp=(nodeRep)it.next();
 			location_ID loc2= temp.getLocation();
 			if (loc2 != null ){
 				if (loc2.getX()>loc.getX()){
 					x=false;
				}
				if (loc2.getY()>loc.getY()){
					y=false;
				}
				if (loc2.getZ()>loc.getZ()){
					z=false;
				}
			}

		}
		// Non-maximal only when all three flags are cleared. With neighbours at (5,0,0) and
		// (0,5,0) around (1,1,1), Z stays true and the result is false.
		return !x&&!y&&!z;
	}

	/* The neighbour with the smallest X; ties go to the lower IP. Neighbours without a location are skipped. */
	public nodeRep getMinimalNodeX(){
		if (nhd.size()==0){
	    //if we have no neighbours, well...
			return null;
		}
		Iterator it=nhd.iterator();
		nodeRep retval=null;

		// The first neighbour seeds the result even when it has no location. It is replaced by the
		// first located neighbour, so it is returned only if no neighbour has a location.
		if (it.hasNext()){
			retval= (nodeRep)it.next();
		}


		while(it.hasNext()){
			nodeRep temp=(nodeRep)it.next();
			location_ID loc2= temp.getLocation();
			if (loc2 != null){
				if (retval.getLocation()==null){
					retval=temp;
				}else if (loc2.getX()<retval.getLocation().getX()){
					retval=temp;
				}else if ((loc2.getX()==retval.getLocation().getX()) && before(temp.getIP(),retval.getIP())){
					retval=temp;
				}

			}

		}
		return retval;


	
		
	}

	/* The neighbour with the smallest Y; ties go to the lower IP. Neighbours without a location are skipped. */
	public nodeRep getMinimalNodeY(){
		if (nhd.size()==0){
	    //if we have no neighbours, well...
			return null;
		}
		Iterator it=nhd.iterator();
		nodeRep retval=null;

		if (it.hasNext()){
			retval= (nodeRep)it.next();
		}


		while(it.hasNext()){
			nodeRep temp=(nodeRep)it.next();
			location_ID loc2= temp.getLocation();
			if (loc2 != null){
				if (retval.getLocation()==null){
					retval=temp;
				}else if (loc2.getY()<retval.getLocation().getY()){
					retval=temp;
				}else if ((loc2.getY()==retval.getLocation().getY()) && before(temp.getIP(),retval.getIP())){
					retval=temp;
				}

			}

		}
		return retval;


	
		
	}

	/* The neighbour with the smallest Z; ties go to the lower IP. Neighbours without a location are skipped. */
	public nodeRep getMinimalNodeZ(){
		if (nhd.size()==0){
	    //if we have no neighbours, well...
			return null;
		}
		Iterator it=nhd.iterator();
		nodeRep retval=null;

		if (it.hasNext()){
			retval= (nodeRep)it.next();
		}


		while(it.hasNext()){
			nodeRep temp=(nodeRep)it.next();
			location_ID loc2= temp.getLocation();
			if (loc2 != null){
				if (retval.getLocation()==null){
					retval=temp;
				}else if (loc2.getZ()<retval.getLocation().getZ()){
					retval=temp;
				}else if ((loc2.getZ()==retval.getLocation().getZ()) && before(temp.getIP(),retval.getIP())){
					retval=temp;
				}

			}

		}
		return retval;


	
		
	}

	/* For comparison with other methods, we need to know the number of nodes contained inside this guy. */
	public int size(){
		return nhd.size();
	}


	/* We just add a node to the nhd object. */
	public boolean addNode(nodeRepNhd lnode){
	    return nhd.addNode(lnode);
	}

	public boolean removeNode(nodeRep lnode){
	    return nhd.removeNode(lnode);
	}

	public boolean addNodeBetween(nodeRepNhd lnode, nodeRepNhd node_before, nodeRepNhd node_after){
		return nhd.addNodeBetween(lnode,node_before,node_after);
	}

	/* Reverses the order of the nodes in the nhd. */
	public void reverseNodes(){
		nhd.reverseNodes();
	}

	/* Gets a particular node with a nodeRep of reference IP and p. */
	public node getNode(InetAddress ip, int p){
		Iterator nhds=getNodes();
		while (nhds.hasNext()){
		    // Every neighbour is cast to node, so a neighbourhood holding plain nodeRepNhd entries
		    // makes this throw a ClassCastException.
		    node temp=(node)nhds.next();
		    if (ip.equals(temp.getIP())){
		    	if (p==temp.getPort()){
					return temp;
				}
			}
		}
		return null;
	}

	public boolean replaceNode(node pnode){
		Iterator nhds=getNodes();
		while(nhds.hasNext()){
			node temp=(node)nhds.next();
			if (pnode.getIP().equals(temp.getIP())){
				if (pnode.getPort()==temp.getPort()){
					// Only the first neighbour with a matching IP and port is replaced.
					nhd.replace(temp,pnode);
					return true;
				}

			}
		}
		return false;

	}

	public boolean isNeighbour(nodeRep lnode){
	    return nhd.isNeighbour(lnode);
	}

	/* Check if we have computed this nodeRepNhd's RTT with another node.
    @param nodeRep The nodeRep of the other node.
    @return boolean A true if it is in the cache, false otherwise.
  */
  public boolean inRTTCache(nodeRep t){
  	return inRTTCache(t.getIP(),t.getPort());
  }

  public boolean inRTTCache(InetAddress IP, int port){
  	Iterator keys = RTTCache.keySet().iterator();
  	while (keys.hasNext()){
  		nodeRep key = (nodeRep)keys.next();
  		if ((IP.equals(key.getIP()))&&(port==key.getPort())){
  			return true;
  		}
  	}
  	return false;
  }

/* Is this node smaller, in at least one dimension, than all the other neighbours apart from the given one? This can be of use to figure out if we can remove a neighbour safely.
<p>If the given node is not a neighbour, we throw an exception: someone is trying to remove a node that is no longer a neighbour.

  @param nodeRep A representation of the neighbour to be removed.
  @return boolean A value true if this node can be removed.
  */
  public boolean isMinimalNeighbour (nodeRep lnode) 
      throws isNotNeighbourException { 
    // Each flag stays true while this node is strictly below every other neighbour in that
    // dimension. Equality clears it, because the tests use >=.
    boolean x,y,z=true;
    x=true;y=true;z=true;
    if (!this.isNeighbour(lnode)){
      //avoid treatment of neighbours that are not in our nhd.
      throw new isNotNeighbourException(lnode.getIP()+ 
					"is not a neighbour of "+IP+
					"!!");
    }
    Iterator it=getNodes();
	/* Stop early once no dimension can be a minimum any more.
	 */

	while (it.hasNext()&&(x||y||z)){
		nodeRep temp=(nodeRep)it.next();
	      	/* Skip the neighbour in question. */

			if (!lnode.equals(temp)){

				location_ID loc2= temp.getLocation();
				if (loc2==null){
		/*if it does not have a location identifier, I can do nothing*/
		}
		else{
			if (loc.getX()>=loc2.getX()){
				x=false;
			}
			if (loc.getY()>=loc2.getY()){
				y=false;
			}
			if (loc.getZ()>=loc2.getZ()){
				z=false;
			}
		}
	}
}
// Only one reference dimension is dropped, checked in X, Y, Z order. A node that is the reference
// in X keeps its Y and Z flags even if it is also the reference there.
if (isReferenceX()){
	/* A dimension in which we are the reference cannot count as a minimum. */

	x=false;
}
else if (isReferenceY()){
	y=false;
}
else if (isReferenceZ()){
	z=false;
}

if (x||y||z){
	return true;
}
else{

	return false;
}




}

	/* Inserts a connection into the RTTCache.
    If the node is already in the cache, it removes it and re-adds it afterwards.
    
    @param RTT The RTT of the connection.
    @param ip The IP of the node to be inserted.
    @param p The port of the node to be inserted.
	 */
	 public void insertRTT(double RTT,InetAddress ip, int p){
	 	// Keys are matched by IP and port, not by map equality, so an old entry for the same
	 	// endpoint is removed first and the map never holds two entries for it.
	 	if (this.inRTTCache(ip,p)){
	 		removeRTT(ip,p);
	 	}
	 	// A fresh node key is built from the IP and port, and lookups always scan by IP and port
	 	// instead of calling get with a key.
	 	RTTCache.put(new node(ip,p),new Double(RTT));
	 }

	 /* Gets the RTT.
    @param nodeRep A nodeRep representation of the node whose RTT we want to know.
    @return double
    @throws NullPointerException
 	 */
	 public double getRTT(nodeRep t)
	 throws NullPointerException{
	 	return getRTT(t.getIP(),t.getPort());
	 }
	 

	 /* Returns from the RTTCache the nodeRep other than this one with the smallest RTT in the cache (please read, not the RTT of all neighbours in the local loc. list!).*/
	  public nodeRep getSmallestRTT(){
	  	// Each key is read back through getRTT, which finds it in the cache. This costs a scan of
	  	// the cache per entry, quadratic in its size. An empty cache returns null.
	  	Iterator keys=RTTCache.keySet().iterator();
	  	nodeRep minRTT=null;
	  	double vminRTT=Double.POSITIVE_INFINITY;
	  	while (keys.hasNext()){
	  		nodeRep key = (nodeRep)keys.next();
	  		double tempRTT = getRTT(key);
	  		if (tempRTT<vminRTT && !equals(key)){
	  			minRTT=key;
	  			vminRTT=tempRTT;
	  		}

	  	}

		if (minRTT==null){
			System.out.println("nodeRepNhd.getSmallestRTT: minRTT is null");
		}
		return minRTT;
	}
   public double getRTT(InetAddress ip, int p)
   throws NullPointerException{
   	Iterator keys=RTTCache.keySet().iterator();
   	Double temp=null;
   	double retval=0;

   	while(keys.hasNext()){
   		nodeRep key=(nodeRep)keys.next();
   		if ((ip.equals(key.getIP()))&&(p==key.getPort())){
   			temp=(Double)RTTCache.get(key);
   			break;
   		}
   	}

   	// On a cache miss the RTT is read from the neighbour with this IP and port. If there is none,
   	// a NullPointerException is thrown, so callers must handle endpoints that are neither cached
   	// nor neighbours.
   	if (temp==null){
   		if (getNode(ip,p)==null){
   			throw new NullPointerException();
   		}

   		retval = getNode(ip,p).getRTT();
   		// A value of 0 or infinity is returned to the caller but not cached, so a later call asks
   		// the neighbour again.
   		if ((retval==0)||(retval==Double.POSITIVE_INFINITY)){
	    //if we are notified, there was an error obtaining the rtt
   		}
   		else{
   			insertRTT(retval,ip,p);
   		}
   	}
   	else{
   		retval=temp.doubleValue();
   	}
   	return retval;
   }

   /* Removes an RTT from the cache. 
  @param nodeRep The node whose RTT we want to remove.
  @return void
  @throws NullPointerException */
  public void removeRTT(nodeRep t)
  {
  	removeRTT (t.getIP(),t.getPort());
  }
  public void removeRTT(InetAddress ip, int p)
  throws NullPointerException{
  	Iterator keys=RTTCache.keySet().iterator();
  	while (keys.hasNext()){
  		nodeRep key=(nodeRep)keys.next();
  		if ((ip.equals(key.getIP()))&&(p==key.getPort())){
  			RTTCache.remove(key);
  			return;
  		}
  	}
  }

	/* Obtains the RTTCache.
  @return HashMap*/
  public HashMap getRTTCache(){
  	return RTTCache;
  }

  /* We can figure out which is the next nearest neighbour by obtaining the value of the RTT of the node, and just obtaining the next biggest in the cache.

  @param nodeRep The nodeRep's IP and port that we wish to find in our RTTCache.
  @return nodeRep The nodeRep that is the next nearest neighbour, or null if there isn't one.
  @throws NullPointerException
  */
  public nodeRep nextNearest (InetAddress ip,int p)
  throws NullPointerException{
  	// The reference RTT is itself cached by this call when it is read from a neighbour.
  	double nodeRTT = getRTT(ip,p);

  	Iterator keys=RTTCache.keySet().iterator();
  	nodeRep retval=null;
  	double vminRTT=Double.POSITIVE_INFINITY;
  	while (keys.hasNext()){
  		nodeRep key = (nodeRep)keys.next();
  		double tempRTT = getRTT(key);
  		// Picks the smallest RTT strictly greater than the reference. Equal RTTs are skipped, so
  		// among tied entries none is ever returned as next.
  		if ((tempRTT>nodeRTT)&&(tempRTT<vminRTT)){
  			retval=key;
  			vminRTT=tempRTT;
  		}

  	}
  	return retval;

  }


	
/* Given a particular packet, sees if we have a neighbour on our node which is the destination of the packet.

 @param locpak Packet in question.
 @return nodeRep The destination node, if available on our nhd, else null.

   */
   public nodeRep checkNeighbourForPacket(packet locpak){
   	Iterator it = getNodes();
   	while (it.hasNext()){
   		nodeRep neighbour=(nodeRep)it.next();
   		if (neighbour.isDestination(locpak)){
   			return neighbour;
   		}
   	}
   	return null;
   }

	/* Generally, for debugging purposes...let's print EVERYTHING!*/
	public String toString(){
		String retval="NodeRepNhd at "+pos+" with location "+loc;
		if (nhd.size()!=0){
			retval+=" and "+nhd.size()+
				" neighbours:\n";
			Iterator it= nhd.iterator();
			while (it.hasNext()){
				// Every neighbour must be a nodeRepNhd, otherwise printing throws a
				// ClassCastException.
				nodeRepNhd temp= 
					(nodeRepNhd)it.next();
					retval+="Node "+temp.getIP()+" "+temp.getLocation()+
						" at "+temp.getPos()+" - RTT "+
						temp.getRTT()+"\n";
			}
		}
		else{
			retval+=" and no neighbours.";
		}
		return retval;
	}

	/* The same concept as printNodes, but in another representation, i.e., RTTCache.
	@return String A String representation of our RTTCache.*/
	public String printRTTCache(){
		if (RTTCache.size()==0){
			return "";
		}
		String retval="RTT Cache:\n";
		Iterator keys=RTTCache.keySet().iterator();
		while (keys.hasNext()){
			nodeRep key=(nodeRep)keys.next();
			retval+=key.getIP()+" - "+
			RTTCache.get(key)+"\n";
		}
		return retval;
	}

		/* Basic clone method (deep copy). */
    public Object clone(){
		return new nodeRepNhd(this);
    }

    public Object clone2(){
		return new nodeRepNhd(this,false);
    }

    /* Clones only the nodeRep part. */
    public Object clone3(){
    	return super.clone();
    }

		/* Returns the next node in clock-wise direction with respect to nodeRep. */
		public node getNodeCW(nodeRep prev){
			return nhd.getNodeCW(prev);
		}
		
		/* Returns the next node in counter-clock-wise direction with respect to nodeRep. */
		public node getNodeCCW(nodeRep prev){
			return nhd.getNodeCCW(prev);
		}

		/* Comparison of IP addresses in the sense that it is before or after, nothing more.
		 <p>IP tie-breaker rule, on the textual host addresses:
		 <p>If (IP_A < IP_B, return TRUE)
		 <p>else return FALSE

		 @param InetAdress A
		 @param InetAdress B
		 @return boolean retval; if before: retval=true, retval=false otherwise


		 */
		 public boolean before (InetAddress A, InetAddress B){

		 	if (A.getHostAddress().compareTo(B.getHostAddress())<0){
		 		return true;
		 	}

			return false;
		}


		 /*Is a 'given node better than a neighbour node?'
		 <p>Compares the test_goodness tuples of this node and of the neighbour: more dimensions lined up wins, then fewer overshooting dimensions.
		 @param nodeRep repr A representation of the given node.
		 @param nodeRep repr2 A representation of the neighbour node.
		 @param packet p The packet in question*/
		 public boolean isBetterRoute(nodeRep repr, nodeRep repr2, packet p){
		 	Point3D temp1, temp2;
		 	temp1=test_goodness(repr,this,p);
		 	// A route counts only if at least two dimensions head toward the destination. Below
		 	// that this node is rejected outright, and a neighbour falling below two makes this
		 	// node win.
		 	if (temp1.getX_double()<2){
		 		return false;
		 	}
		 	temp2= test_goodness(repr,repr2,p);
		 	if (temp2.getX_double()<2){
		 		return true;
		 	}
		 	// More aligned dimensions wins. On a tie, fewer overshooting dimensions wins. On a
		 	// further tie the result is false, so the Z sum of squares never decides.
		 	if (temp1.getX_double()>temp2.getX_double()){
		 		return true;
		 	}
		 	else if (temp1.getX_double()<temp2.getX_double()){
				return false;
			}
			else if (temp1.getY_double()<temp2.getY_double()){
				return true;
			}
			else if (temp1.getY_double()>temp2.getY_double()){	
				return false;
			}
			else if (temp1.getY_double()<temp2.getY_double()){
				return true;
			}
			else{
				return false;
			}
		}

		/*
		 * Goodness test method. Returns a Point3D whose X is the number of dimensions in which the neighbour lies on the same side of the test node as the destination, whose Y is the number of those dimensions in which the neighbour goes past the destination, and whose Z is the sum of the squared overshoots in those dimensions.
		*/



		 public Point3D test_goodness(nodeRep test_node,nodeRep neighbour, packet p){
		 	location_ID test_loc = test_node.getLocation();
		 	location_ID neigh_loc = neighbour.getLocation();
		/* For every dimension: is the destination, relative to test_node, on the same side as the neighbour? */
		boolean x_test,y_test,z_test;
		// A dimension counts when the destination and the neighbour are both on the same side of
		// test_node, or level with it. Equality counts on either side.
		x_test=
			(((p.dest.getX() >= test_loc.getX()) && (neigh_loc.getX() >= test_loc.getX()))
				||
				( (p.dest.getX() <= test_loc.getX()) && (neigh_loc.getX() <= test_loc.getX()))
				);
		y_test=
		(((p.dest.getY() >= test_loc.getY()) && (neigh_loc.getY() >= test_loc.getY()))
				||
				( (p.dest.getY() <= test_loc.getY()) && (neigh_loc.getY() <= test_loc.getY()))
			);	
		z_test=
		(((p.dest.getZ() >= test_loc.getZ()) && (neigh_loc.getZ() >= test_loc.getZ()))
				||
				( (p.dest.getZ() <= test_loc.getZ()) && (neigh_loc.getZ() <= test_loc.getZ()))
			);
		/* Of those dimensions, does the neighbour lie beyond the destination? */
		boolean x_closer,y_closer,z_closer;
		//assume false on the first try.
		x_closer=y_closer=z_closer=false;
		// Overshoot means the neighbour lies strictly past the destination in an aligned
		// dimension. Example: test at X 0, destination at 3 and neighbour at 5 gives overshoot,
		// adding (5-3)^2=4 to Z.
		if(x_test){
			if((p.dest.getX() >= test_loc.getX()) && (neigh_loc.getX() > p.dest.getX())){
						x_closer=true;
			}
				else if((p.dest.getX() <= test_loc.getX()) && (neigh_loc.getX() < p.dest.getX())){
						x_closer=true;
			}
		}
		if(y_test){
			if((p.dest.getY() >= test_loc.getY()) && ( neigh_loc.getY() > p.dest.getY())){
						y_closer=true;
			}
				else if((p.dest.getY() <= test_loc.getY()) && ( neigh_loc.getY() < p.dest.getY())){
						y_closer=true;
			}
		}
		if(z_test){
			if((p.dest.getZ() >= test_loc.getZ()) && ( neigh_loc.getZ() > p.dest.getZ())){
						z_closer=true;
			}
				else if((p.dest.getZ() <= test_loc.getZ()) && ( neigh_loc.getZ() < p.dest.getZ())){
						z_closer=true;
			}
		}
		int x,y;
		x=0;
		y=0;
		if(x_test){
			x+=1;
		}
		if(y_test){
			x+=1;
		}
		if(z_test){
			x+=1;
		}
		if(x_closer){
			y+=1;
		}
		if(y_closer){
			y+=1;
		}
		if(z_closer){
			y+=1;
		}
		// Squares are summed in an int, so very large coordinate gaps can overflow.
		int ans=0;
		if(x_closer){
			ans+=((neigh_loc.getX()-p.dest.getX())*(neigh_loc.getX()-p.dest.getX()));
		}
		if(y_closer){
			ans+=((neigh_loc.getY()-p.dest.getY())*(neigh_loc.getY()-p.dest.getY()));
		}
		if(z_closer){
			ans+=((neigh_loc.getZ()-p.dest.getZ())*(neigh_loc.getZ()-p.dest.getZ()));
		}
		return( new Point3D(x,y,ans) );
	}
}
