import java.net.InetAddress;

/**
 *	connectionNetwork Extends connectionRunnable<P>
 *	for use across the network.<P>
 */


public class connectionNetwork extends connectionRunnable {

    /**
     * Variable used for turning debugging code on<BR>
     * or off.
     */
    private static final boolean debug = false;
    
    /**
     * Create a new connection to the specified IP and port number<P> 
     * The <CODE>requestConnection</CODE> method must be executed before<P>
     * this link is usable (read: transition = false, disconnected is true).<P>
     * Note this link wraps the link class for use across the network
     * @param n1 The determining node
     * @param address IP address of the other node
     * @param port Port number of the other node
     */
    public connectionNetwork(node n1, InetAddress address, int port) {
	// Network variant adds nothing to connectionRunnable; all three constructors only delegate, so
	// behaviour is inherited unchanged.
	super(n1, address, port);
    }

    /**
     * Create a new connection to the specified IP and port number
     * Note this link wraps the link class for use across the network
     * @param n1 The determining node
     * @param n2 The other node
     */
    public connectionNetwork(node n1, node n2) {
	// Delegates to the two-node form, which leaves the link a Core link.
	super(n1, n2);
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
    public connectionNetwork(node n1, node n2, boolean boundary) {
	// Delegates with the caller's boundary choice passed through unchanged.
	super(n1, n2, boundary);
    }
}
