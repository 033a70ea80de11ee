import java.net.InetAddress;
import java.net.UnknownHostException;

/**
*
*	Class that implements a Managed node. A managed node has to offer this search service.
*	@param IP InetAddress address for the new node
*	@param port Application-bound socket for the node
*
*/

public class nodeNetwork extends nodeRunnable{

	private static final boolean debug=false;

	nodeController nc;

	/**
		Common initialization
	*/

	private void init() {
		// startServer here always returns true, so this exit runs only if a subclass overrides it.
		// init runs after the superclass constructor.
		if (!startServer()) {
			System.err.println("Cannot start server!!");
			System.exit(-1);
		}
	}

	public nodeNetwork() {
		super();
		init();
	}

	public nodeNetwork(InetAddress IP,int port) {
		super(IP,port);
		init();
	}

 /**
	*connects to a remote node: At this point I suppose that a class connection may do this
	*@param ip IP address for the remote node
	*@param port port where the remote node is listening
	*@return NodeRep (Node representation), or null if operation did not succeed.
	*/

	public nodeRep probe(InetAddress ip,int port) {
		return super.probe(ip,port);
	}

	/**
	*connects to a remote node: At this point I suppose that a class connection may do this
	*@param ip IP address for the remote node
	*@param port port where the remote node is listening
	*@return nodeRepNhd, or null if operation did not succeed.
	*/

	public nodeRepNhd probe2(InetAddress ip,int port) {
		return super.probe2(ip,port);
	}

	public double ping(InetAddress ip,int port) {
		return super.ping(ip,port);
	}

	public static void main (String args[]) {
		int port=0;
		// More than one argument is a usage error. No argument falls back to DEFAULT_PORT_ADDRESS,
		// and a non-numeric port throws NumberFormatException.
		if (args.length>1) {
			System.out.println("Use: java nodeNetwork port");
			System.exit(-1);
		}
		if (args.length==1) {
			port=Integer.parseInt(args[0]);
		}
		else
		port=DEFAULT_PORT_ADDRESS;
		InetAddress IP=null;
		try {
			IP=InetAddress.getLocalHost();
		}
		catch(UnknownHostException e) {
			System.err.println("Error getting host IP:"+e);
			// When the local host name cannot be resolved, the node binds its identity to the
			// loopback address instead.
			IP=InetAddress.getLoopbackAddress();
		}
		nodeNetwork N=new nodeNetwork(IP,port);
		// nc must be set before the thread starts, because run() uses it first.
		N.nc=new nodeController(N);
		N.myThread=new Thread(N);
		N.myThread.start();

	}

	boolean startServer() {
		return true;
	}

	public void run() {
		//finally updating GUI
		nc.update();
		nc.show();
		super.run();
	}

  	public connection createConnection(node n) {
  		return (new connectionNetwork(this,n));
  	}
}
