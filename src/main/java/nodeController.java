import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
*
*	Implementation of Class Controller in MDD
*	This is the GUI for a Node, displaying the map for the network,
*	as well as a place to observe its traffic and the information that
*	it contains.
*	@param N nodeNetwork to control
*
*/

public class nodeController extends simNodeViewer {
	public nodeController() {
		super();
	}
	public nodeController(nodeNetwork N) {
		super(N);
	}

	/**
	 * The node is shut down before the JVM is terminated. System.exit ends every thread, including
	 * the node's.
	 */
	protected void closeButtonMousePressed(MouseEvent e) {
		nodeNetwork NN=(nodeNetwork)n;
		NN.exit();
		System.exit(0);
	}

	/**
		Pressed Update button on GUI, updates display
	*/

	protected void updateButtonMousePressed(MouseEvent e) {
		update();
	}

	/**
		Pressed Ping button on GUI
	*/

	protected void pingButtonMousePressed(MouseEvent e) {
		// These buttons only log to the console and do not act on the node.
		System.out.println("Ping pressed!");
	}

	/**
		Pressed Kill button on GUI
	*/

	protected void killButtonMousePressed(MouseEvent e) {
		System.out.println("Kill pressed!");
	}

	/**
		Pressed Disconnect_network button on GUI
	*/

	protected void disconnectNetworkButtonMousePressed(MouseEvent e) {
		System.out.println("Disconnect Network pressed!");
	}

	/**
		Pressed Connect_network button on GUI
	*/

	protected void connectNetworkButtonMousePressed(MouseEvent e) {
		System.out.println("Connect Network pressed!");
	}

	/**
		Pressed Disconnect button on GUI
	*/

	protected void disconnectButtonMousePressed(MouseEvent e) {
		System.out.println("Disconnect pressed!");
	}

	/**
		Pressed Connect button on GUI
	*/

	protected void connectButtonMousePressed(MouseEvent e) {
		System.out.println("Connect pressed!");
	}

	/**
		Closing Form
	*/

	protected void exitForm(WindowEvent evt) {
		// Closing the window is abandoned when disconnectNetwork fails, so the window and process
		// stay up. The close button does not make this check.
		if(!n.disconnectNetwork()) return;
		nodeNetwork NN=(nodeNetwork)n;
		NN.exit();
		System.exit(0);
	}

	public static void main(String args[]) {
		nodeController NC=new nodeController();
		NC.show();
	}
}
