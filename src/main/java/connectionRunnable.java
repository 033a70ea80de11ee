import java.net.InetAddress;

/** 
 *	connectionRunnable Implements the runnable with the<BR>
 *	connection class.
 */

public class connectionRunnable extends connection implements Runnable {
	
	/**
	 * Variable used for turning debugging code on<BR>
	 * or off.
	 */
	private static final boolean debug = false;
	 /**
	  *Amount of time to sleep between checks in ms
	  */
	 public static final int THREAD_SLEEP_TIME = 1000;

	 /**
	  *variable which holds whether the thread is alive.
	  */
	private volatile boolean alive = false;

	/**
	 * Thread running this connection
	 */
	Thread myThread;
	
	/**
	 * Create a new connection to the specified IP and port number<P> 
	 * The <CODE>requestConnection</CODE> method must be executed before<P>
	 * this link is usable (read: transition = false, disconnected is true).<P>
	 * Note this link wraps the link class for use across the network
	 * @param n1 The determining node
	 * @param address IP address of the other node
	 * @param port Port number of the other node
	 */
	public connectionRunnable(node n1, InetAddress address, int port) {
		super(n1, address, port);
	}

	/**
	 * Create a new connection to the specified IP and port number
	 * Note this link wraps the link class for use across the network
	 * @param n1 The determining node
	 * @param n2 The other node
	 */
	public connectionRunnable(node n1, node n2) {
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
	public connectionRunnable(node n1, node n2, boolean boundary) {
		super(n1, n2, boundary);
	}

	/**
	 * Run the thread performs<BR>
	 * processing of incoming messages.  This includes for now <BR>
	 * PING messages
	 */
	public void run() {
		// The flag is set when the loop starts, so receivePing reports false until run has begun
		// and again after exit.
		alive = true;
		while (alive) {
			// Each pass pings the neighbour, then sleeps THREAD_SLEEP_TIME (1000 ms), so checks
			// happen about once a second.
			checkNeighbour();
			try{
			    // An interrupt only shortens the sleep; the loop stops only when exit clears
			    // alive.
			    Thread.sleep(THREAD_SLEEP_TIME);
			}
			catch (InterruptedException x){}	
		}
	}

	/**
	 * Stops the loop after the current check and sleep; the thread is not interrupted.
	 */
	public void exit() {
	    alive = false;
	}

	/**
	 *	Check neighbour is alive
	 */
	public void checkNeighbour() {
	    // Pings only links that are CONNECTED or TRANSITION; a failed ping is not acted on here.
	    if (status == CONNECTED || status == TRANSITION)
		if (!sendPing()) return; // Neighbour fails
	}

	/**
	 *	Sends a ping to check this thread is alive
	 */
	public boolean sendPing() {
	    return super.sendPing();
	}

	/**
	 * Checks whether the thread is accepting pings
	 * @return boolean True for success
	 */
	public boolean receivePing() {
	    return (alive) ? true : false;
	}

	public String toString() {
	    String myString = "";
	    if (alive) myString += "RUNNING ";
	    else myString += "SUSPENDED ";

	    // Output is prefixed with RUNNING or SUSPENDED depending on the alive flag.
	    myString += ("Runnable " + super.toString());

	    return myString;
	}
}
