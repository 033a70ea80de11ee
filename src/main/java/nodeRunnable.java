import java.awt.Point;
import java.net.InetAddress;
import java.util.Iterator;

/** A GRnode that runs in its own thread, with a thread for each of its connections.
*/
public class nodeRunnable extends GRnode implements Runnable{
	private static final boolean debug = false;
	public static final int NODE_SLEEP_TIME = 1000; // 1 second.
	protected Thread myThread;
	private volatile boolean alive;

	private void init(){
		alive=false;
	}

	public nodeRunnable(){
		init();
	}

	public nodeRunnable(InetAddress a, Point p){
		super(a,p);
		init();
	}

	/* Constructor from a nodeRep */
	public nodeRunnable(nodeRep rep){
		super(rep);

		init();
	}

	public nodeRunnable(nodeRepNhd nhd){
		super(nhd);
		init();
	}

	public nodeRunnable (InetAddress a, int p){
		super(a,p);
		init();
	}


	/* Starts the threads of all the connections, then keeps updating the state until the exit method is called.
	*/

	public void run(){
		// Connections made before run are started here. Those made later start in
		// createConnection, because alive is already true.
		alive=true;
		Iterator tempit = getConnections();
		while (tempit.hasNext()){
			connectionRunnable temp = (connectionRunnable)tempit.next();
			temp.myThread.start();
		}

		// Loops until exit clears alive; alive is volatile, so a call to exit from another thread
		// is seen by this loop.
		while(alive){
			updateState();	
		}
	}


	/* Creates a connection to lnode with its own daemon thread, started at once if this node is running. */
	public connection createConnection(node lnode){
		connectionRunnable vt=new connectionRunnable(this,lnode);
		vt.myThread = new Thread(vt);
		// Daemon threads do not keep the JVM alive after the other threads end.
		vt.myThread.setDaemon(true);
		if (alive) {
			vt.myThread.start();
		}
		return vt;
	}

	/* Exit method, called when a node quits.
	*/
	public void exit(){
		Iterator tempit = getConnections();
		while (tempit.hasNext()) {
			// Every connection must be a connectionRunnable, which createConnection ensures for
			// connections made through it.
			connectionRunnable con = (connectionRunnable)tempit.next();
			con.exit();
		}	
		alive=false;	
	}

	public boolean removeConnection(connection conx){
		boolean b =super.removeConnection(conx);
		if (b){
			((connectionRunnable)conx).exit();
		}

		return b;
	}
	/* Treatment of Node "states". In states STABLE and UNCONNECTED the node only sleeps for a while.
	 */
	public void updateState(){
		// In any other state the GRnode update runs without a pause, so this loop busy-spins in
		// those states.
		if (state!=STABLE && state!= UNCONNECTED){

			super.updateState();

		}
		else {

			try{
			Thread.sleep(NODE_SLEEP_TIME); //Switch to another thread for a while
		}catch (InterruptedException e){}

	}
}

	/* Returns a string representation of the standard GRnode, with an appended 'Runnable' string.*/
	public String toString(){
		String output="";
		if (alive){
			output+="RUNNING ";
		}
		else{
			output+="SUSPENDED ";
		}
		output += "Runnable "+super.toString();
		return output;
	}

	}
