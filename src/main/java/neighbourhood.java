import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;

/**

	Class that handles a list of neighbours.

	It has functions to add and remove nodes from the list

*/

public class neighbourhood implements Cloneable, Serializable{

	private static final boolean debug=false;
	private static final boolean debug_circular=false;

	/**
	 * Holds the neighbour entries. Lookups go through nodeRep.equals, which matches on IP and port
	 * when both sides have an IP, but contains() compares IP and port directly.
	 */
	protected CircularInsertionList nb;

	public neighbourhood(){
		nb=new CircularInsertionList();
	}

	/**
	 * Duplicates are judged by IP and port only, so an entry with the same address but a different
	 * location or zone is rejected and false is returned.
	 */
	public boolean addNode(nodeRep newNode){
		InetAddress IP=newNode.getIP();
		int port=newNode.getPort();

		// in case it's already part of the list, don't add it
		if (contains(IP,port))
			return false;

		nb.add(newNode);

		return true;
	}

	/* Function used to add new nodes between two others*/

	public boolean addNodeBetween(nodeRep newNode,nodeRep node_before,nodeRep node_after){
		// Both scans run to the end and keep the last match. The list's own stored entries, not
		// the caller's copies, go to insertBetween. An anchor with no match stays null.
		nodeRep insert_before=null;
		nodeRep insert_after=null;
		Iterator it;

		// search for the entry that is the same as node_before
		it=nb.iterator();
		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (node_before.equals(node))
				insert_before=node;
		}

		// search for the entry that is the same as node_after
		it=nb.iterator();
		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (node_after.equals(node))
				insert_after=node;
		}

		return nb.insertBetween(newNode,insert_before,insert_after);
	}

	public void reverseNodes(){
		nb.reverseList();

	}

	public boolean addNodeBetween(nodeRep newNode, InetAddress ip_before,int port_before, InetAddress ip_after,int port_after) {
		// Each address and port pair is wrapped as a lookup key, so the match follows
		// nodeRep.equals.
		return addNodeBetween(newNode,new node(ip_before,port_before),new node(ip_after,port_after));
	}

	/*
	 * Function used in the case of doing circular lists
	 * It adds a new element clockwise
	 */

  public boolean addNodeCW(nodeRep newNode, InetAddress ip, int port) {
		Iterator it;
		nodeRep prev=null;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();
		// The key has only IP and port, so a stored entry matches on address alone, never on
		// location.
		nodeRep temp=new nodeRep(ip,port);

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (temp.equals(node)){
				prev=node;
				found=true;
				// we found the element we can break here
				break;
			}
		}

		// The list is changed only when the anchor exists. Otherwise nothing is inserted and false
		// is returned.
		if (found){
				// we found it, just add it after
				nb.insertAfter(newNode,prev);
				found=true;
		}
		return found;
	}

	/*
	 * Function used in the case of doing circular lists
	 * It adds a new element counterclockwise
	 */
	public boolean addNodeCCW(nodeRep newNode, InetAddress ip, int port) {
		Iterator it;
		nodeRep prev=null;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();
		nodeRep temp=new nodeRep(ip,port);

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (temp.equals(node)){
				prev=node;
				found=true;
				// we found the element we can break here
				break;
			}
		}

		if (found){
				// we found it, just add it previous
				nb.insertBefore(newNode,prev);
				found=true;
		}
		return found;
	}

	// Function to add the new node clockwise

	public boolean addNodeCW(nodeRep newNode,nodeRep prev) {
		Iterator it;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (prev.equals(node)){
				found=true;
				// The argument is swapped for the stored entry that matched, so insertAfter gets
				// the list's own object rather than an equal copy.
				prev=node;
				// we found the element we can break here
				break;
			}
		}

		if (found){
				// we found it, just add it after
				nb.insertAfter(newNode,prev);
				found=true;
		}
		return found;
	}

	public node getNodeCW(nodeRep prev){
		Iterator it;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();
		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (prev.equals(node)){
				found=true;
				prev=node;
				// we found the element we can break here
				break;
			}
		}

		// The cast assumes getAfter returns a node instance. An anchor that is not stored yields
		// null.
		if (found)
			return ((node)nb.getAfter(prev));
		else return (null);
	}

	public node getNodeCCW(nodeRep prev){
		Iterator it;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();
		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (prev.equals(node)){
				found=true;
				prev=node;
				// we found the element we can break here
				break;
			}
		}

		if (found)
			return ((node)nb.getBefore(prev));
		else return (null);
	}

	// Function to add the new node counterclockwise

	public boolean addNodeCCW(nodeRep newNode,nodeRep prev) {
		Iterator it;
		boolean found=false;

		// search for the appropiate predecessor
		it=nb.iterator();

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (prev.equals(node)){
				found=true;
				prev=node;
				// we found the element we can break here
				break;
			}
		}

		if (found){
				// we found it, just add it previous
				nb.insertBefore(newNode,prev);
				found=true;
		}
		return found;
	}


	// function to remove a node from the neighbourhood

		public boolean removeNode(nodeRep newNode) {
		Iterator it;
		boolean found=false;

		// search for the matching entry
		it=nb.iterator();

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			if (newNode.equals(node)){
				found=true;
				// The stored entry is removed, not the caller's equal copy.
				newNode=node;
				// we found the element we can break here
				break;
			}
		}

		if(found) {
				// we found it, just remove the stored entry
				nb.remove(newNode);
				found=true;
		}

		return found;
	}


	/**
		Clears up the neighbourhood
 	*/

	public void clear(){
		nb.removeAllElements();
	}

	/**
		Verifies if the given node is part of the neighbourhood
	*/

	public boolean isNeighbour(nodeRep node){
		return contains(node.getIP(),node.getPort());
	}

	/**
		Verifies if a given node is part of the neighbourhood
	*/

	public boolean contains(InetAddress IP, int port) {
		Iterator it=nb.iterator();
		nodeRep node=null;

		while(it.hasNext()){
			node=(nodeRep)it.next();
			// The IP argument must be non-null. Unlike nodeRep.equals, there is no fallback to
			// location or GUI position.
			if (IP.equals(node.getIP())){
				if (port==node.getPort()){
					// we found the element
					return true;
				}
			}
		}
		return false;
	}

	/**
		Updates the node to its newer representation
	*/

	public boolean replace(nodeRep old_rep,nodeRep new_rep){
		Iterator it=nb.iterator();

		while(it.hasNext()){
			nodeRep node=(nodeRep)it.next();
			// Only the first matching entry is replaced, and nb.replace decides the result.
			if (old_rep.equals(node)){
				// we found the element replace it
				return nb.replace(node,new_rep);
			}
		}
		return false;
	}

	/**
		Returns an iterator to be used by callers
	*/

	public Iterator iterator(){
		return nb.iterator();
	}

	/**
		Returns the size of the neighbourhood
	*/

	public int size(){
		return nb.size();
	}

	/**
		Sets the neighbourhood to circular or non circular mode
	*/

	public void setCircular(boolean circular) {
		nb.setCircular(circular);
	}

	/**
		Verifies if we are running in circular mode
	*/

	public boolean isCircular() {
		return nb.isCircular();
	}

	/**
		Returns a string with the neighbourhood information
	*/

	public String toString(){
		String rep="";
		rep="Neighbourhood containing "+size()+" nodes:\n";

		Iterator it=nb.iterator();
		while(it.hasNext()){
			// Each entry is copied into a plain nodeRep, so the listing uses nodeRep.toString even
			// for subclass entries.
			nodeRep node=new nodeRep((nodeRep)it.next());
			rep+=(node.toString()+"\n");
		}

		return rep;
	}

	/**
		Function used to set the tail and the front of a circular list
	*/

	public boolean reorganize(nodeRep first,nodeRep last) {
		// Both ends must already be members and the list must be circular. Either failure returns
		// false and leaves the order unchanged.
		if ( ! ( (contains(first.getIP(),first.getPort())) && contains(last.getIP(),last.getPort())) )
			return false;

		if(isCircular() == false) {
			return false;
		}

		return nb.setFirstLast(first,last);
	}

}
