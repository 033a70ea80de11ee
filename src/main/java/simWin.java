/*
 * Builds and runs the main window of an interactive routing simulator: a drawing canvas on top, a
 * status row and up to four optional toolbars below, and a menu bar whose items and toolbar
 * buttons lead to the same sim calls or shared helpers. Most handlers forward to the sim object
 * held in sm, which main creates after the window and hands back through setSim, so sm must be set
 * before any handler runs. Commands that need nodes picked on the canvas use a small wait
 * protocol: getNodeInput records a command mode and registers the window as the single
 * NodeInputWaiter, the next canvas press delivers the nearest node to processNodeInput, and
 * two-step commands register again for their second node. The node_label bit set, flipped by
 * paired menu items and toggle buttons that are kept in step, controls which node labels are
 * drawn.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Main simulation window for the interactive gradient routing simulation.
 */
public class simWin extends javax.swing.JFrame implements NodeInputWaiter {
	/*
	 * The main simulator components.
	 */
	private sim sm;
	/**
	 * Drawing surface for the network; every mouse position from it is turned into real
	 * coordinates with RconvX and RconvY before it reaches sim. It is handed to sim in main, so it
	 * must exist before the sim is built.
	 */
	simCanvas can;

	/**
	 * One chooser shared by every load and save action. Each action sets its own filter just
	 * before showing it, so the filter in force is always the one set by the last file action. It
	 * starts in the process's current working directory.
	 */
	JFileChooser fc;

	// Secondary windows.
	simNodeViewer nv;
	/**
	 * Receives packet clicks that processPacketInput passes on when this window is not waiting for
	 * a node, or is waiting for anything other than a route destination.
	 */
	simRoutingStateViewer nr;
	/**
	 * Packet controller: processNodeInput loads the chosen source node into it and shows it during
	 * route, broadcast request and probe commands; main also gives it the sim through initSliders.
	 */
	simPacketController pc;
	/**
	 * Settings window; setupActionPerformed calls update on it before each show so it reflects the
	 * current sim state.
	 */
	simSimulationState ss;
	aboutDialog ad;

	// Display the window big or small.
	private static boolean big = false;

	// The size of the window normal.
	private static final int DEFAULT_WIDTH = 600, DEFAULT_HEIGHT = 620;
	/**
	 * Big sizes apply to both canvasPanel and the canvas. The choice is read once, in the
	 * constructor, from the static flag big that main sets before building the window, so changing
	 * big later does not resize an existing window.
	 */
	private static final int BIG_WIDTH = 1200, BIG_HEIGHT = 950;

	// Variables to wait for a node input.
	private boolean agent_waiting = false;
	/**
	 * Single waiter slot: at most one NodeInputWaiter is registered at a time, agent_waiting says
	 * whether the slot is filled, and a canvas press empties it before delivering the node.
	 */
	private NodeInputWaiter waiting_agent;
	/**
	 * This window's own pending flag, separate from agent_waiting: agent_waiting says whether
	 * anyone gets the next canvas press, while waiting_input says whether this window still has a
	 * command to finish. processNodeInput and processPacketInput do nothing for this window's
	 * command when it is false.
	 */
	private boolean waiting_input = false;
	/**
	 * Holds one of the command mode constants below; the initial 0 matches none of them, so
	 * processNodeInput ignores input until getNodeInput has set a mode.
	 */
	private int waiting_command = 0;
	/**
	 * Node chosen by the first press of a two-step command, kept until the second press supplies
	 * the other end.
	 */
	private nodeRep packet_source;

	// Filters for the file dialogue.
	private ExampleFileFilter filter_grs;
	/**
	 * Four filters, one per file kind (grs, brite, tt, cfg); each handler picks the one that fits
	 * its action, and the constructor leaves grs selected at startup.
	 */
	private ExampleFileFilter filter_brite;
	private ExampleFileFilter filter_tt;
	private ExampleFileFilter filter_cfg;

	// Different command modes for the window
	private static final int ROUTE_SOURCE = 1;
	/**
	 * Modes come in pairs for two-press commands: ROUTE_SOURCE then ROUTE_NEXT, BROADCAST_SOURCE
	 * then BROADCAST_NEXT, PROBE then PROBE_NEXT; BROADCAST needs a single press. The values only
	 * need to differ from each other and from 0.
	 */
	private static final int ROUTE_NEXT = 2;
	private static final int BROADCAST_SOURCE = 3;
	private static final int BROADCAST_NEXT = 4;
	private static final int BROADCAST = 5;
	private static final int PROBE = 6;
	private static final int PROBE_NEXT = 7;

	// Different labels of the nodes: IP addr, loc ID, etc.
	// The bit vector in the number determines which ones will be displayed.
	public int node_label;
	/**
	 * Each label kind is its own bit (1, 2, 4, 8), so any mix has a unique value: IP plus Brite
	 * index gives 1 | 8 = 9, and all four give 15.
	 */
	public static final int NO_LABEL = 0;
	public static final int IP_LABEL = 1;
	public static final int LOC_LABEL = 2;
	public static final int GEO_LABEL = 4;
	public static final int INDEX_LABEL = 8;

	/**
	 * Joined into the window title by the constructor.
	 */
	public static final String VERSION = "v0.5";

	// ***************************************************************************/
	// GUI Components
	// ***************************************************************************/
	private javax.swing.JRadioButtonMenuItem showPosition;

	private javax.swing.JMenu viewMenu;

	private javax.swing.JRadioButtonMenuItem routingTB;

	private javax.swing.JMenu fileMenu;

	/**
	 * The four toolbars are built and added in initComponents, then taken off the grid in the
	 * constructor; showToolbar and hideToolbar put them back or take them off at run time.
	 */
	private javax.swing.JToolBar topologyToolbar;

	private javax.swing.JMenuItem saveAs;

	private javax.swing.JMenuBar menubar;

	private javax.swing.JPanel toplevelGridPanel;

	private javax.swing.JToolBar displayControlToolbar;

	private javax.swing.JMenuItem newNetwork;

	private javax.swing.JMenuItem clearPackets;

	private javax.swing.JMenuItem loadNodes;

	private javax.swing.JMenuItem loadBrite;

	/**
	 * Node count display, written only through setNumNodes.
	 */
	private javax.swing.JLabel CurrentNum;

	private javax.swing.JButton broadcastReqButton;

	private javax.swing.JMenuItem nextStep;

	private javax.swing.JMenuItem setup;

	private javax.swing.JLabel CurrentNumLabel;

	private javax.swing.JMenuItem routePacket;

	private javax.swing.JMenu topologyMenu;

	private javax.swing.JRadioButtonMenuItem showBrite;

	private javax.swing.JRadioButtonMenuItem fileTB;

	private javax.swing.JRadioButtonMenuItem showIP;

	private javax.swing.JMenuItem refresh;

	private javax.swing.JButton packetButton;

	private javax.swing.JMenuItem saveNodes;

	private javax.swing.JMenuItem broadcastReq;

	private javax.swing.JMenuItem saveTT;

	private javax.swing.JMenu routingMenu;

	private javax.swing.JMenuItem about;

	private javax.swing.JPanel basePanel;

	private javax.swing.JMenuItem saveNetwork;

	private javax.swing.JRadioButtonMenuItem topologyTB;

	private javax.swing.JButton newButton;

	/**
	 * Single status and prompt line; alert replaces its text, so only the latest message is
	 * visible.
	 */
	private javax.swing.JLabel message;

	private javax.swing.JButton broadcastButton;

	private javax.swing.JMenuItem loadNetwork;

	private javax.swing.JButton stepButton;

	private javax.swing.JMenu aboutMenu;

	private javax.swing.JPanel canvasPanel;

	private javax.swing.JMenuItem showNetworkLoader;

	private javax.swing.JRadioButtonMenuItem showLocation;

	private javax.swing.JButton loadButton;

	private javax.swing.JButton saveTTButton;

	private javax.swing.JPanel entryPanel;

	/**
	 * Right-aligned mode label, written through setNetwork; it shows NORMAL until then.
	 */
	private javax.swing.JLabel network;

	private javax.swing.JButton refreshButton;

	private javax.swing.JRadioButtonMenuItem displayTB;

	private javax.swing.JMenuItem broadcastPacket;

	private javax.swing.JButton exitButton;

	/**
	 * The four display toggle buttons each mirror a View menu radio item; the handlers of either
	 * side set the other's selection from the node_label bit after flipping it.
	 */
	private javax.swing.JToggleButton briteButton;

	private javax.swing.JMenuItem exit;

	private javax.swing.JToggleButton locButton;

	private javax.swing.JButton loadBriteButton;

	private javax.swing.JButton saveButton;

	private javax.swing.JMenu simulationMenu;

	private javax.swing.JMenuItem loadTT;

	private javax.swing.JButton randomButton;

	private javax.swing.JButton probeButton;

	private javax.swing.JButton saveAsButton;

	private javax.swing.JMenuItem clearRoutingTables;

	private javax.swing.JMenu toolbarMenu;

	private javax.swing.JToolBar fileToolbar;

	private javax.swing.JToggleButton IPButton;

	private javax.swing.JToolBar routingToolbar;

	private javax.swing.JToggleButton posButton;

	private javax.swing.JMenuItem addRandomNode;

	private javax.swing.JButton nextButton;

	private javax.swing.JButton loadTTButton;

	private javax.swing.JMenuItem addNode;

	// ***************************************************************************/
	// End of Variables Declaration
	// ***************************************************************************/

	public simWin() {

		// Must run first: it creates canvasPanel and the toolbars that the lines below read and
		// change.
		initComponents();
		// Replaces the fixed title set in initComponents with one built from VERSION.
		this.setTitle("Gradient Routing Simulator " + VERSION);

		// Build the new canvas.
		can = new simCanvas(canvasPanel.getHeight(), canvasPanel.getWidth());
		// The canvas is built from canvasPanel's height and width as laid out by the pack at the
		// end of initComponents, then placed inside that panel.
		canvasPanel.add(can);
		// Both the panel and the canvas get the same preferred size, so the panel wraps the canvas
		// exactly in either size mode.
		if (big) {
			canvasPanel.setPreferredSize(new Dimension(BIG_WIDTH, BIG_HEIGHT));
			can.setPreferredSize(new Dimension(BIG_WIDTH, BIG_HEIGHT));
		} else {
			canvasPanel.setPreferredSize(new Dimension(DEFAULT_WIDTH,
					DEFAULT_HEIGHT));
			can.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		}
		// these windows wont be visible unless requested so it is ok to create
		// them.
		nv = new simNodeViewer(this);
		// Each secondary window gets this window as its owner; they stay hidden until a handler
		// shows them.
		nr = new simRoutingStateViewer(this);
		ad = new aboutDialog(this, true);
		pc = new simPacketController(this);
		ss = new simSimulationState(this);
		// Take down the toolbars by default.
		toplevelGridPanel.remove(fileToolbar);
		// Removing all four toolbars leaves only entryPanel in the grid. The Toolbars menu items
		// start unselected, so the first press of F1 to F4 selects the item and its handler adds
		// the matching toolbar back.
		toplevelGridPanel.remove(routingToolbar);
		toplevelGridPanel.remove(displayControlToolbar);
		toplevelGridPanel.remove(topologyToolbar);

		// Pack again after the toolbars are removed so the window shrinks to canvas plus status
		// row.
		this.pack();

		// No label bits set at start, which matches the toggle buttons and View items all starting
		// unselected.
		node_label = NO_LABEL;

		fc = new JFileChooser(new File("."));

		// Insert canvas mouse listeners.
		MouseInputAdapter canvas_mouse = new MouseInputAdapter() {
			// One adapter serves both as mouse listener and as motion listener; each event is sent
			// straight to the window's own canvas handler.
			public void mousePressed(MouseEvent evt) {
				canvasMousePressed(evt);
			}

			public void mouseDragged(MouseEvent evt) {
				canvasMouseDragged(evt);
			}

			public void mouseReleased(MouseEvent evt) {
				canvasMouseReleased(evt);
			}
		};
		// Press and release arrive through the mouse listener, drags only through the motion
		// listener, so both registrations are needed.
		can.addMouseListener(canvas_mouse);
		can.addMouseMotionListener(canvas_mouse);

		// Create the filters for the filter chooser.
		filter_grs = new ExampleFileFilter();
		filter_grs.addExtension("grs");
		filter_grs.setDescription("Gradient Routing Simulation File");

		filter_brite = new ExampleFileFilter();
		filter_brite.addExtension("brite");
		filter_brite.setDescription("Brite File");

		filter_tt = new ExampleFileFilter();
		filter_tt.addExtension("tt");
		filter_tt.setDescription("Topology Table File");

		filter_cfg = new ExampleFileFilter();
		filter_cfg.addExtension("cfg");
		filter_cfg.setDescription("Network Configuration File");

		// The grs filter is shown until a file action picks another one.
		fc.setFileFilter(filter_grs);

	}

	/**
	 * Creates every Swing component, sets its look and size, wires its listener to a handler of
	 * this class and assembles the content pane and menu bar. The canvas itself is not created
	 * here; the constructor adds it to canvasPanel afterwards.
	 */
	private void initComponents() {
		canvasPanel = new JPanel();
		basePanel = new JPanel();
		toplevelGridPanel = new JPanel();
		entryPanel = new JPanel();
		CurrentNumLabel = new JLabel();
		CurrentNum = new JLabel();
		message = new JLabel();
		network = new JLabel();
		displayControlToolbar = new JToolBar();
		IPButton = new JToggleButton();
		locButton = new JToggleButton();
		posButton = new JToggleButton();
		briteButton = new JToggleButton();
		refreshButton = new JButton();
		fileToolbar = new JToolBar();
		newButton = new JButton();
		loadButton = new JButton();
		saveButton = new JButton();
		saveAsButton = new JButton();
		saveTTButton = new JButton();
		routingToolbar = new JToolBar();
		stepButton = new JButton();
		packetButton = new JButton();
		probeButton = new JButton();
		broadcastButton = new JButton();
		broadcastReqButton = new JButton();
		topologyToolbar = new JToolBar();
		loadBriteButton = new JButton();
		loadTTButton = new JButton();
		nextButton = new JButton();
		randomButton = new JButton();
		exitButton = new JButton();
		menubar = new JMenuBar();
		fileMenu = new JMenu();
		newNetwork = new JMenuItem();
		loadNetwork = new JMenuItem();
		saveNetwork = new JMenuItem();
		saveAs = new JMenuItem();
		exit = new JMenuItem();
		topologyMenu = new JMenu();
		loadNodes = new JMenuItem();
		saveNodes = new JMenuItem();
		addNode = new JMenuItem();
		addRandomNode = new JMenuItem();
		showNetworkLoader = new JMenuItem();
		routingMenu = new JMenu();
		nextStep = new JMenuItem();
		routePacket = new JMenuItem();
		broadcastReq = new JMenuItem();
		broadcastPacket = new JMenuItem();
		clearPackets = new JMenuItem();
		clearRoutingTables = new JMenuItem();
		simulationMenu = new JMenu();
		loadBrite = new JMenuItem();
		loadTT = new JMenuItem();
		saveTT = new JMenuItem();
		setup = new JMenuItem();
		viewMenu = new JMenu();
		showIP = new JRadioButtonMenuItem();
		showLocation = new JRadioButtonMenuItem();
		showPosition = new JRadioButtonMenuItem();
		showBrite = new JRadioButtonMenuItem();
		refresh = new JMenuItem();
		toolbarMenu = new JMenu();
		displayTB = new JRadioButtonMenuItem();
		fileTB = new JRadioButtonMenuItem();
		routingTB = new JRadioButtonMenuItem();
		topologyTB = new JRadioButtonMenuItem();
		aboutMenu = new JMenu();
		about = new JMenuItem();

		// The constructor sets the title again from VERSION after this method returns.
		setTitle("Gradient Routing Simulator v0.5");
		// Closing the main window ends the whole process through exitForm, whatever secondary
		// windows are open.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		canvasPanel.setBackground(new Color(255, 255, 255));
		canvasPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		canvasPanel.setForeground(new Color(0, 0, 0));
		canvasPanel.setMaximumSize(null);
		canvasPanel.setMinimumSize(null);
		canvasPanel.setPreferredSize(null);
		// The canvas panel sits at the top of the content pane and basePanel, holding the status
		// row and toolbars, fills the centre below it.
		getContentPane().add(canvasPanel, BorderLayout.NORTH);

		basePanel.setLayout(new BorderLayout());

		basePanel.setBackground(new Color(255, 255, 204));
		// GridLayout with zero rows and one column: every component added becomes a new full-width
		// row, so each toolbar shown adds one row under the status row.
		toplevelGridPanel.setLayout(new GridLayout(0, 1));

		toplevelGridPanel.setBackground(new Color(255, 255, 204));
		toplevelGridPanel.setMaximumSize(null);
		entryPanel.setLayout(new GridBagLayout());

		entryPanel.setBackground(new Color(255, 255, 204));
		entryPanel.setMaximumSize(new Dimension(1200, 60));
		entryPanel.setMinimumSize(new Dimension(600, 35));
		entryPanel.setPreferredSize(new Dimension(600, 40));
		CurrentNumLabel.setText("Current Number of Nodes:");
		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints();

		// Status row cells: label at column 0, count at 2, message at 3 and mode label at 4, all
		// in row 1; column 1 is left empty.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		entryPanel.add(CurrentNumLabel, gridBagConstraints);

		CurrentNum.setHorizontalAlignment(SwingConstants.CENTER);
		// Shows 0 until sim reports a count through setNumNodes.
		CurrentNum.setText("0");
		CurrentNum.setMaximumSize(new Dimension(40, 20));
		CurrentNum.setMinimumSize(new Dimension(40, 15));
		CurrentNum.setPreferredSize(new Dimension(40, 15));

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		entryPanel.add(CurrentNum, gridBagConstraints);

		message.setBackground(new Color(255, 255, 204));

		message.setText("Welcome to the Gradient Routing Simulator!");
		message.setMaximumSize(new Dimension(800, 25));
		message.setMinimumSize(new Dimension(300, 25));
		message.setPreferredSize(new Dimension(800, 25));

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		// The message cell stretches both ways and keeps a 10-pixel gap on its left from the node
		// count.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		entryPanel.add(message, gridBagConstraints);

		network.setHorizontalAlignment(SwingConstants.RIGHT);
		network.setText("NORMAL");

		network.setMaximumSize(null);
		network.setMinimumSize(new Dimension(80, 25));
		network.setPreferredSize(new Dimension(80, 25));

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		entryPanel.add(network, gridBagConstraints);

		toplevelGridPanel.add(entryPanel);

		displayControlToolbar.setBackground(new Color(204, 255, 204));
		displayControlToolbar.setMaximumSize(null);
		displayControlToolbar.setMinimumSize(null);
		displayControlToolbar.setPreferredSize(null);
		IPButton.setBackground(new Color(204, 255, 204));
		IPButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		IPButton.setText("Show IP Addresses");

		IPButton.setMargin(new Insets(5, 10, 5, 10));
		IPButton.setMaximumSize(new Dimension(300, 40));
		IPButton.setMinimumSize(new Dimension(110, 20));
		IPButton.setPreferredSize(new Dimension(110, 24));
		// The toggle buttons use action listeners and pass null, which their handlers never read.
		// Action events also come from keyboard activation, unlike the mouse listeners used by the
		// plain buttons below.
		IPButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				IPButtonMousePressed(null);
			}
		});

		displayControlToolbar.add(IPButton);

		locButton.setBackground(new Color(204, 255, 204));
		locButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		locButton.setText("Show Location IDs");

		locButton.setMargin(new Insets(5, 10, 5, 10));
		locButton.setMaximumSize(new Dimension(300, 40));
		locButton.setMinimumSize(new Dimension(110, 20));
		locButton.setPreferredSize(new Dimension(110, 24));
		locButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				locButtonMousePressed(null);
			}
		});

		displayControlToolbar.add(locButton);

		posButton.setBackground(new Color(204, 255, 204));
		posButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		posButton.setText("Show Positions");

		posButton.setMargin(new Insets(5, 10, 5, 10));
		posButton.setMaximumSize(new Dimension(300, 40));
		posButton.setMinimumSize(new Dimension(110, 20));
		posButton.setPreferredSize(new Dimension(110, 24));
		posButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				posButtonMousePressed(null);
			}
		});

		displayControlToolbar.add(posButton);

		briteButton.setBackground(new Color(204, 255, 204));
		briteButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		briteButton.setText("Show Brite Index");

		briteButton.setMargin(new Insets(5, 10, 5, 10));
		briteButton.setMaximumSize(new Dimension(300, 40));
		briteButton.setMinimumSize(new Dimension(110, 20));
		briteButton.setPreferredSize(new Dimension(110, 24));
		briteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				briteButtonMousePressed(null);
			}
		});

		displayControlToolbar.add(briteButton);

		refreshButton.setBackground(new Color(204, 255, 204));
		refreshButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		refreshButton.setText("Refresh");
		refreshButton.setToolTipText("Refresh DIsplay");
		refreshButton.setMargin(new Insets(5, 10, 5, 10));
		refreshButton.setMaximumSize(new Dimension(300, 40));
		refreshButton.setMinimumSize(new Dimension(110, 20));
		refreshButton.setPreferredSize(new Dimension(110, 24));
		// A mouse listener fires on press, before release, for any mouse button, and is not
		// triggered by keyboard activation; the other plain toolbar buttons below use it the same
		// way.
		refreshButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				refreshButtonMousePressed(evt);
			}
		});

		displayControlToolbar.add(refreshButton);

		toplevelGridPanel.add(displayControlToolbar);

		fileToolbar.setBackground(new Color(204, 255, 204));
		fileToolbar.setMaximumSize(null);
		fileToolbar.setMinimumSize(null);
		fileToolbar.setPreferredSize(null);
		newButton.setBackground(new Color(204, 255, 204));
		newButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		newButton.setText("New Network");
		newButton.setToolTipText("Start a new network");
		newButton.setMargin(new Insets(5, 10, 5, 10));
		newButton.setMaximumSize(new Dimension(300, 40));
		newButton.setMinimumSize(new Dimension(110, 20));
		newButton.setPreferredSize(new Dimension(110, 24));
		newButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				newButtonMousePressed(evt);
			}
		});

		fileToolbar.add(newButton);

		loadButton.setBackground(new Color(204, 255, 204));
		loadButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		loadButton.setText(" Load Network");
		loadButton.setToolTipText("Load new network configuration");
		loadButton.setMargin(new Insets(5, 10, 5, 10));
		loadButton.setMaximumSize(new Dimension(300, 40));
		loadButton.setMinimumSize(new Dimension(110, 20));
		loadButton.setPreferredSize(new Dimension(110, 24));
		loadButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				loadButtonMousePressed(evt);
			}
		});

		fileToolbar.add(loadButton);

		saveButton.setBackground(new Color(204, 255, 204));
		saveButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		saveButton.setText("Save Network");
		saveButton.setToolTipText("Save current network to file");
		saveButton.setMargin(new Insets(5, 10, 5, 10));
		saveButton.setMaximumSize(new Dimension(300, 40));
		saveButton.setMinimumSize(new Dimension(110, 20));
		saveButton.setPreferredSize(new Dimension(110, 24));
		saveButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				saveButtonMousePressed(evt);
			}
		});

		fileToolbar.add(saveButton);

		saveAsButton.setBackground(new Color(204, 255, 204));
		saveAsButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		saveAsButton.setText("Save As ...");
		saveAsButton.setToolTipText("Save current network to file as ...");
		saveAsButton.setMargin(new Insets(5, 10, 5, 10));
		saveAsButton.setMaximumSize(new Dimension(300, 40));
		saveAsButton.setMinimumSize(new Dimension(110, 20));
		saveAsButton.setPreferredSize(new Dimension(110, 24));
		saveAsButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				saveAsButtonMousePressed(evt);
			}
		});

		fileToolbar.add(saveAsButton);

		saveTTButton.setBackground(new Color(204, 255, 204));
		saveTTButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		saveTTButton.setText("Export Network");
		saveTTButton.setToolTipText("Export the Network to a TT file");
		saveTTButton.setMargin(new Insets(5, 10, 5, 10));
		saveTTButton.setMaximumSize(new Dimension(300, 40));
		saveTTButton.setMinimumSize(new Dimension(110, 20));
		saveTTButton.setPreferredSize(new Dimension(110, 24));
		saveTTButton.addMouseListener(new MouseAdapter() {
			// This one listens for mouseClicked, which fires only after press and release on the
			// same spot, unlike the press-triggered buttons around it.
			public void mouseClicked(MouseEvent evt) {
				saveTTButtonMouseClicked(evt);
			}
		});

		fileToolbar.add(saveTTButton);

		toplevelGridPanel.add(fileToolbar);

		routingToolbar.setBackground(new Color(204, 255, 204));
		routingToolbar.setMaximumSize(null);
		routingToolbar.setMinimumSize(null);
		routingToolbar.setPreferredSize(null);
		stepButton.setBackground(new Color(204, 255, 204));
		stepButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		stepButton.setText("Next Step");
		stepButton.setToolTipText("Step through simulation");
		stepButton.setMargin(new Insets(5, 10, 5, 10));
		stepButton.setMaximumSize(new Dimension(300, 40));
		stepButton.setMinimumSize(new Dimension(110, 20));
		stepButton.setPreferredSize(new Dimension(110, 24));
		stepButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				stepButtonMousePressed(evt);
			}
		});

		routingToolbar.add(stepButton);

		packetButton.setBackground(new Color(204, 255, 204));
		packetButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		packetButton.setText("New Packet");
		packetButton.setToolTipText("Start to route a new DATA packet");
		packetButton.setMargin(new Insets(5, 10, 5, 10));
		packetButton.setMaximumSize(new Dimension(300, 40));
		packetButton.setMinimumSize(new Dimension(110, 20));
		packetButton.setPreferredSize(new Dimension(110, 24));
		packetButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				packetButtonMousePressed(evt);
			}
		});

		routingToolbar.add(packetButton);

		probeButton.setBackground(new Color(204, 255, 204));
		probeButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		probeButton.setText("Probe Packet");
		probeButton.setToolTipText("Start to route a new Probe packet");
		probeButton.setMargin(new Insets(5, 10, 5, 10));
		probeButton.setMaximumSize(new Dimension(300, 40));
		probeButton.setMinimumSize(new Dimension(110, 20));
		probeButton.setPreferredSize(new Dimension(110, 24));
		probeButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				probeButtonMousePressed(evt);
			}
		});

		routingToolbar.add(probeButton);

		broadcastButton.setBackground(new Color(204, 255, 204));
		broadcastButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		broadcastButton.setText("Broadcast a Packet");
		broadcastButton.setToolTipText("Generate a new broadcast packet");
		broadcastButton.setMargin(new Insets(5, 10, 5, 10));
		broadcastButton.setMaximumSize(new Dimension(300, 40));
		broadcastButton.setMinimumSize(new Dimension(110, 20));
		broadcastButton.setPreferredSize(new Dimension(110, 24));
		broadcastButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				broadcastButtonMousePressed(evt);
			}
		});

		routingToolbar.add(broadcastButton);

		broadcastReqButton.setBackground(new Color(204, 255, 204));
		broadcastReqButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		broadcastReqButton.setText("Broadcast Request");
		broadcastReqButton.setToolTipText("Generate a new broadcast request packet");
		broadcastReqButton.setMargin(new Insets(5, 10, 5, 10));
		broadcastReqButton.setMaximumSize(new Dimension(300, 40));
		broadcastReqButton.setMinimumSize(new Dimension(110, 20));
		broadcastReqButton.setPreferredSize(new Dimension(110, 24));
		broadcastReqButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				broadcastReqButtonMousePressed(evt);
			}
		});

		routingToolbar.add(broadcastReqButton);

		toplevelGridPanel.add(routingToolbar);

		topologyToolbar.setBackground(new Color(204, 255, 204));
		topologyToolbar.setMaximumSize(null);
		topologyToolbar.setMinimumSize(null);
		topologyToolbar.setPreferredSize(null);
		loadBriteButton.setBackground(new Color(204, 255, 204));
		loadBriteButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		loadBriteButton.setText("Load Brite File");
		loadBriteButton.setToolTipText("Load a topology from a Brite file");
		loadBriteButton.setMargin(new Insets(5, 10, 5, 10));
		loadBriteButton.setMaximumSize(new Dimension(300, 40));
		loadBriteButton.setMinimumSize(new Dimension(110, 20));
		loadBriteButton.setPreferredSize(new Dimension(110, 24));
		loadBriteButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				loadBriteButtonMousePressed(evt);
			}
		});

		topologyToolbar.add(loadBriteButton);

		loadTTButton.setBackground(new Color(204, 255, 204));
		loadTTButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		loadTTButton.setText("Load TT File");
		loadTTButton.setToolTipText("Load a topology from a Topology Table file");
		loadTTButton.setMargin(new Insets(5, 10, 5, 10));
		loadTTButton.setMaximumSize(new Dimension(300, 40));
		loadTTButton.setMinimumSize(new Dimension(110, 20));
		loadTTButton.setPreferredSize(new Dimension(110, 24));
		loadTTButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				loadTTButtonMousePressed(evt);
			}
		});

		topologyToolbar.add(loadTTButton);

		nextButton.setBackground(new Color(204, 255, 204));
		nextButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		nextButton.setText("Add Next Node");
		nextButton.setToolTipText("Add the next loaded node to the network");
		nextButton.setMargin(new Insets(5, 10, 5, 10));
		nextButton.setMaximumSize(new Dimension(300, 40));
		nextButton.setMinimumSize(new Dimension(110, 20));
		nextButton.setPreferredSize(new Dimension(110, 24));
		nextButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				nextButtonMousePressed(evt);
			}
		});

		topologyToolbar.add(nextButton);

		randomButton.setBackground(new Color(204, 255, 204));
		randomButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		randomButton.setText("Add Random Node");
		randomButton.setToolTipText("Add a randomly chosen node to the network");
		randomButton.setMargin(new Insets(5, 10, 5, 10));
		randomButton.setMaximumSize(new Dimension(300, 40));
		randomButton.setMinimumSize(new Dimension(110, 20));
		randomButton.setPreferredSize(new Dimension(110, 24));
		randomButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				randomButtonMousePressed(evt);
			}
		});

		topologyToolbar.add(randomButton);

		exitButton.setBackground(new Color(204, 255, 204));
		exitButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		exitButton.setText("Exit");
		exitButton.setToolTipText("Exit!");
		exitButton.setMargin(new Insets(5, 10, 5, 10));
		exitButton.setMaximumSize(new Dimension(300, 40));
		exitButton.setMinimumSize(new Dimension(110, 20));
		exitButton.setPreferredSize(new Dimension(110, 24));
		exitButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				exitButtonMousePressed(evt);
			}
		});

		topologyToolbar.add(exitButton);

		toplevelGridPanel.add(topologyToolbar);

		basePanel.add(toplevelGridPanel, BorderLayout.CENTER);

		getContentPane().add(basePanel, BorderLayout.CENTER);

		menubar.setBackground(new Color(255, 255, 204));
		fileMenu.setBackground(new Color(255, 255, 204));
		fileMenu.setText("File");
		fileMenu.setToolTipText("File Options");
		// Ctrl+L, Alt+L and plain L are all distinct bindings: load network here, load saved nodes
		// in the Topology menu, load a Brite network in the Simulation menu.
		newNetwork.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		newNetwork.setBackground(new Color(255, 255, 204));
		newNetwork.setText("New Network");
		newNetwork.setToolTipText("Start a new network");
		newNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newNetworkActionPerformed(evt);
			}
		});

		fileMenu.add(newNetwork);

		loadNetwork.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
		loadNetwork.setBackground(new Color(255, 255, 204));
		loadNetwork.setText("Load Network");
		loadNetwork.setToolTipText("Load a saved network");
		loadNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadNetworkActionPerformed(evt);
			}
		});

		fileMenu.add(loadNetwork);

		saveNetwork.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveNetwork.setBackground(new Color(255, 255, 204));
		saveNetwork.setText("Save Network");
		saveNetwork.setToolTipText("Save current network");
		saveNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveNetworkActionPerformed(evt);
			}
		});

		fileMenu.add(saveNetwork);

		saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		saveAs.setBackground(new Color(255, 255, 204));
		saveAs.setText("Save As ...");
		saveAs.setToolTipText("Save current network as ...");
		saveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveAsActionPerformed(evt);
			}
		});

		fileMenu.add(saveAs);

		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		exit.setBackground(new Color(255, 255, 204));
		exit.setText("Exit");
		exit.setToolTipText("Exit Program");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitActionPerformed(evt);
			}
		});

		fileMenu.add(exit);

		menubar.add(fileMenu);

		topologyMenu.setBackground(new Color(255, 255, 204));
		topologyMenu.setText("Topology");
		topologyMenu.setToolTipText("Topology Functions");
		// Alt-modified keys in this menu keep node load and save apart from the Ctrl-bound config
		// load and save in the File menu.
		loadNodes.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK));
		loadNodes.setBackground(new Color(255, 255, 204));
		loadNodes.setText("Load Saved Nodes");
		loadNodes.setToolTipText("Load saved nodes");
		loadNodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadNodesActionPerformed(evt);
			}
		});

		topologyMenu.add(loadNodes);

		saveNodes.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
		saveNodes.setBackground(new Color(255, 255, 204));
		saveNodes.setText("Save nodes");
		saveNodes.setToolTipText("Save nodes in current network");
		saveNodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveNodesActionPerformed(evt);
			}
		});

		topologyMenu.add(saveNodes);

		// A plain key with no modifier fires whenever the window has focus and the key is pressed.
		addNode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0));
		addNode.setBackground(new Color(255, 255, 204));
		addNode.setText("Add Next Node");
		addNode.setToolTipText("Add the next load in a loaded node sequence");
		addNode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addNodeActionPerformed(evt);
			}
		});

		topologyMenu.add(addNode);

		addRandomNode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0));
		addRandomNode.setBackground(new Color(255, 255, 204));
		addRandomNode.setText("Add Random Node");
		addRandomNode.setToolTipText("Add a randomly chosen node to the network");
		addRandomNode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addRandomNodeActionPerformed(evt);
			}
		});

		topologyMenu.add(addRandomNode);

		showNetworkLoader.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0));
		showNetworkLoader.setBackground(new Color(255, 255, 204));
		showNetworkLoader.setText("Show Loaded Nodes");
		showNetworkLoader.setToolTipText("Show list of loaded nodes");
		showNetworkLoader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showNetworkLoaderActionPerformed(evt);
			}
		});

		topologyMenu.add(showNetworkLoader);

		menubar.add(topologyMenu);

		routingMenu.setBackground(new Color(255, 255, 204));
		routingMenu.setText("Routing");
		routingMenu.setToolTipText("Routing Functions");
		nextStep.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
		nextStep.setBackground(new Color(255, 255, 204));
		nextStep.setText("Next Step");
		nextStep.setToolTipText("Run one step in simulation");
		nextStep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				nextStepActionPerformed(evt);
			}
		});

		routingMenu.add(nextStep);

		routePacket.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
		routePacket.setBackground(new Color(255, 255, 204));
		routePacket.setText("Route Packet");
		routePacket.setToolTipText("Route a data packet between a nodes");
		routePacket.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				routePacketActionPerformed(evt);
			}
		});

		routingMenu.add(routePacket);

		broadcastReq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
		broadcastReq.setBackground(new Color(255, 255, 204));
		broadcastReq.setText("Broadcast Request");
		broadcastReq.setToolTipText("Generate a broadcast request packet");
		broadcastReq.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				broadcastReqActionPerformed(evt);
			}
		});

		routingMenu.add(broadcastReq);

		broadcastPacket.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0));
		broadcastPacket.setBackground(new Color(255, 255, 204));
		broadcastPacket.setText("Broadcast Packet");
		broadcastPacket.setToolTipText("Generate a broadcast  packet");
		broadcastPacket.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				broadcastPacketActionPerformed(evt);
			}
		});

		routingMenu.add(broadcastPacket);

		// Ctrl+Z and Ctrl+T keep the two clearing commands off the plain letter keys used for
		// stepping and sending packets.
		clearPackets.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		clearPackets.setBackground(new Color(255, 255, 204));
		clearPackets.setText("Clear All Packets");
		clearPackets.setToolTipText("Clear all packets currently in the system");
		clearPackets.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearPacketsActionPerformed(evt);
			}
		});

		routingMenu.add(clearPackets);

		clearRoutingTables.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
		clearRoutingTables.setBackground(new Color(255, 255, 204));
		clearRoutingTables.setText("Clear Routing Tables");
		clearRoutingTables.setToolTipText("Clear the routing tables of all nodes in the network.");
		clearRoutingTables.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearRoutingTablesActionPerformed(evt);
			}
		});

		routingMenu.add(clearRoutingTables);

		menubar.add(routingMenu);

		simulationMenu.setBackground(new Color(255, 255, 204));
		simulationMenu.setText("Simulation");
		simulationMenu.setToolTipText("Simulation functions");
		// Plain L here, next to Ctrl+L and Alt+L elsewhere, so the modifier alone picks which
		// loader runs.
		loadBrite.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
		loadBrite.setBackground(new Color(255, 255, 204));
		loadBrite.setText("Load Brite Network");
		loadBrite.setToolTipText("Load a network from a brite file");
		loadBrite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadBriteActionPerformed(evt);
			}
		});

		simulationMenu.add(loadBrite);

		loadTT.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0));
		loadTT.setBackground(new Color(255, 255, 204));
		loadTT.setText("Load TT File");
		loadTT.setToolTipText("Load a network from a .tt file");
		loadTT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadTTActionPerformed(evt);
			}
		});

		simulationMenu.add(loadTT);

		saveTT.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
		saveTT.setBackground(new Color(255, 255, 204));
		saveTT.setText("Save TT File");
		saveTT.setToolTipText("Save current network in .tt format");
		saveTT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveTTActionPerformed(evt);
			}
		});

		simulationMenu.add(saveTT);

		setup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		setup.setBackground(new Color(255, 255, 204));
		setup.setText("Simulation Settings");
		setup.setToolTipText("View and edit simulation settings");
		setup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setupActionPerformed(evt);
			}
		});

		simulationMenu.add(setup);

		menubar.add(simulationMenu);

		viewMenu.setBackground(new Color(255, 255, 204));
		viewMenu.setText("View");
		viewMenu.setToolTipText("View Options");
		// Keys 1 to 4 flip the IP, location, position and Brite index label bits in that order.
		showIP.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0));
		showIP.setBackground(new Color(255, 255, 204));
		showIP.setText("Show IP Addresses  ");
		showIP.setToolTipText("Show IP addesses");
		showIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showIPActionPerformed(evt);
			}
		});

		viewMenu.add(showIP);

		showLocation.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0));
		showLocation.setBackground(new Color(255, 255, 204));
		showLocation.setText("Show Location IDs  ");
		showLocation.setToolTipText("Show location IDs");
		showLocation.setPreferredSize(new Dimension(200, 19));
		showLocation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showLocationActionPerformed(evt);
			}
		});

		viewMenu.add(showLocation);

		showPosition.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0));
		showPosition.setBackground(new Color(255, 255, 204));
		showPosition.setText("Show Positions");
		showPosition.setToolTipText("Show Positions");
		showPosition.setPreferredSize(new Dimension(150, 19));
		showPosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showPositionActionPerformed(evt);
			}
		});

		viewMenu.add(showPosition);

		showBrite.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0));
		showBrite.setBackground(new Color(255, 255, 204));
		showBrite.setText("Show Brite Index");
		showBrite.setToolTipText("Show Brite Index");
		showBrite.setPreferredSize(new Dimension(150, 19));
		showBrite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showBriteActionPerformed(evt);
			}
		});

		viewMenu.add(showBrite);

		refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		refresh.setBackground(new Color(255, 255, 204));
		refresh.setText("Refresh Display");
		refresh.setToolTipText("Refresh Display");
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refreshActionPerformed(evt);
			}
		});

		viewMenu.add(refresh);

		menubar.add(viewMenu);

		toolbarMenu.setBackground(new Color(255, 255, 204));
		toolbarMenu.setText("Toolbars");
		toolbarMenu.setToolTipText("Available toolbars");
		// F1 to F4 show or hide the display, file, routing and topology toolbars.
		displayTB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		displayTB.setBackground(new Color(255, 255, 204));
		displayTB.setText("Show Display Toolbar");
		displayTB.setToolTipText("Show Display Toolbar");
		displayTB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				displayTBActionPerformed(evt);
			}
		});

		toolbarMenu.add(displayTB);

		fileTB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		fileTB.setBackground(new Color(255, 255, 204));
		fileTB.setText("Show File Toolbar");
		fileTB.setToolTipText("Show File Toolbar");
		fileTB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fileTBActionPerformed(evt);
			}
		});

		toolbarMenu.add(fileTB);

		routingTB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		routingTB.setBackground(new Color(255, 255, 204));
		routingTB.setText("Show Routing Toolbar");
		routingTB.setToolTipText("Show Routing Toolbar");
		routingTB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				routingTBActionPerformed(evt);
			}
		});

		toolbarMenu.add(routingTB);

		topologyTB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		topologyTB.setBackground(new Color(255, 255, 204));
		topologyTB.setText("Show Topology Toolbar");
		topologyTB.setToolTipText("Show Topology Toolbar");
		topologyTB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				topologyTBActionPerformed(evt);
			}
		});

		toolbarMenu.add(topologyTB);

		menubar.add(toolbarMenu);

		aboutMenu.setBackground(new Color(255, 255, 204));
		aboutMenu.setText("About");
		aboutMenu.setToolTipText("About this program");
		about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		about.setBackground(new Color(255, 255, 204));
		about.setText("About");
		about.setToolTipText("About this program");
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				aboutActionPerformed(evt);
			}
		});

		aboutMenu.add(about);

		menubar.add(aboutMenu);

		setJMenuBar(menubar);

		// Packs once all components are in place; the constructor packs again after taking the
		// toolbars off.
		this.pack();
	}

	private void saveNodesActionPerformed(ActionEvent evt) {
		// Saving nodes is refused when the simulator's network mode is BRITE. Otherwise nodes are
		// saved with the simulation file filter.
		if (sm.network == sim.BRITE) {
			alert("Node save for Brite network not currently supported.");
		} else {
			fc.setFileFilter(filter_grs);
			// The dialog is shown with showOpenDialog; only an approved choice leads to a save.
			// Nodes go through sim's saveNetwork, while the File menu's save goes through
			// saveConfig with the cfg filter.
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				sm.saveNetwork(fc.getSelectedFile());
		}
	}

	/**
	 * Counterpart of saveNodes: grs filter and sim's loadNetwork. There is no BRITE mode test on
	 * the load side.
	 */
	private void loadNodesActionPerformed(ActionEvent evt) {
		fc.setFileFilter(filter_grs);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadNetwork(fc.getSelectedFile());
	}

	/**
	 * The radio item has already flipped its own selection when this runs, so its new state
	 * decides whether the toolbar is added or removed.
	 */
	private void topologyTBActionPerformed(ActionEvent evt) {
		if (topologyTB.isSelected())
			showToolbar(topologyToolbar);
		else
			hideToolbar(topologyToolbar);
	}

	/**
	 * Prompts first, then waits; the chosen node arrives later through processNodeInput in PROBE
	 * mode.
	 */
	final void probeButtonMousePressed(MouseEvent evt) {
		alert("Please select node from which to send PROBE packet.");
		getNodeInput(PROBE);
	}
	/**
	 * Same path as the Load TT File menu item: tt filter, then sim's loadTT.
	 */
	final void loadTTButtonMousePressed(MouseEvent evt) {
		fc.setFileFilter(filter_tt);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadTT(fc.getSelectedFile());
	}
	final void randomButtonMousePressed(MouseEvent evt) {
		sm.addRandomNode();
	}
	final void loadBriteButtonMousePressed(MouseEvent evt) {
		fc.setFileFilter(filter_brite);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadBrite(fc.getSelectedFile());
	}
	/**
	 * Same path as the Broadcast Request menu item: wait for a source in BROADCAST_SOURCE mode.
	 */
	final void broadcastReqButtonMousePressed(MouseEvent evt) {
		alert("Please select source node for broadcast request packet.");
		getNodeInput(BROADCAST_SOURCE);
	}
	/**
	 * Shows sim's nl window directly; this window keeps no reference of its own to it.
	 */
	private void showNetworkLoaderActionPerformed(ActionEvent evt) {
		sm.nl.show();
	}
	private void addRandomNodeActionPerformed(ActionEvent evt) {
		sm.addRandomNode();
	}
	private void saveTTActionPerformed(ActionEvent evt) {
		fc.setFileFilter(filter_tt);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.saveTT(fc.getSelectedFile());
	}
	private void loadTTActionPerformed(ActionEvent evt) {
		fc.setFileFilter(filter_tt);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadTT(fc.getSelectedFile());
	}
	/**
	 * The menu item has toggled itself; after the bit flips, the toolbar button is set to match
	 * the bit, so the two stay equal whichever one the user clicks.
	 */
	private void showBriteActionPerformed(ActionEvent evt) {
		ToggleLabel(INDEX_LABEL);
		if ((node_label & INDEX_LABEL) != 0)
			briteButton.setSelected(true);
		else
			briteButton.setSelected(false);
	}
	/**
	 * Mirror of showBriteActionPerformed: the button toggles itself and the View item is made to
	 * match the bit.
	 */
	final void briteButtonMousePressed(MouseEvent evt) {
		ToggleLabel(INDEX_LABEL);
		if ((node_label & INDEX_LABEL) != 0)
			showBrite.setSelected(true);
		else
			showBrite.setSelected(false);
	}
	private void clearRoutingTablesActionPerformed(ActionEvent evt) {
		sm.clearRoutingTables();
	}
	private void clearPacketsActionPerformed(ActionEvent evt) {
		sm.clearPackets();
	}
	/**
	 * update runs before show so the settings window reads current values.
	 */
	private void setupActionPerformed(ActionEvent evt) {
		ss.update();
		ss.show();
	}
	private void loadBriteActionPerformed(ActionEvent evt) {
		fc.setFileFilter(filter_brite);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadBrite(fc.getSelectedFile());
	}
	private void aboutActionPerformed(ActionEvent evt) {
		ad.show();
	}
	/**
	 * Same toggle pattern as the topology toolbar, for the routing toolbar.
	 */
	private void routingTBActionPerformed(ActionEvent evt) {
		if (routingTB.isSelected())
			showToolbar(routingToolbar);
		else
			hideToolbar(routingToolbar);
	}
	private void displayTBActionPerformed(ActionEvent evt) {
		if (displayTB.isSelected())
			showToolbar(displayControlToolbar);
		else
			hideToolbar(displayControlToolbar);
	}
	private void fileTBActionPerformed(ActionEvent evt) {
		if (fileTB.isSelected())
			showToolbar(fileToolbar);
		else
			hideToolbar(fileToolbar);
	}
	/**
	 * The toolbar is appended at the end of the grid, so rows appear in the order toolbars are
	 * shown: showing routing and then file puts routing above file, whatever order initComponents
	 * used. pack then grows the window to fit the new row.
	 */
	private void showToolbar(JToolBar bar) {
		bar.setVisible(true);
		toplevelGridPanel.add(bar);
		this.pack();
	}
	/**
	 * Removing the row and packing shrinks the window by that row's height.
	 */
	private void hideToolbar(JToolBar bar) {
		bar.setVisible(false);
		toplevelGridPanel.remove(bar);
		this.pack();
	}
	/**
	 * The menu refresh redraws only; the toolbar Refresh button also calls Print_Topology first.
	 */
	private void refreshActionPerformed(ActionEvent evt) {
		sm.refresh();
	}
	private void showPositionActionPerformed(ActionEvent evt) {
		ToggleLabel(GEO_LABEL);
		if ((node_label & GEO_LABEL) != 0)
			posButton.setSelected(true);
		else
			posButton.setSelected(false);
	}
	private void showLocationActionPerformed(ActionEvent evt) {
		ToggleLabel(LOC_LABEL);
		if ((node_label & LOC_LABEL) != 0)
			locButton.setSelected(true);
		else
			locButton.setSelected(false);
	}
	private void showIPActionPerformed(ActionEvent evt) {
		ToggleLabel(IP_LABEL);
		if ((node_label & IP_LABEL) != 0)
			IPButton.setSelected(true);
		else
			IPButton.setSelected(false);
	}
	/**
	 * Broadcast needs one press: the BROADCAST branch of processNodeInput sends from the chosen
	 * node and finishes.
	 */
	private void broadcastPacketActionPerformed(ActionEvent evt) {
		alert("Please select source node for broadcast packet.");
		getNodeInput(BROADCAST);
	}
	private void broadcastReqActionPerformed(ActionEvent evt) {
		alert("Please select source node for broadcast request packet.");
		getNodeInput(BROADCAST_SOURCE);
	}
	private void routePacketActionPerformed(ActionEvent evt) {
		alert("Please select packet source.");
		getNodeInput(ROUTE_SOURCE);
	}
	private void nextStepActionPerformed(ActionEvent evt) {
		sm.nextStep();
	}
	private void addNodeActionPerformed(ActionEvent evt) {
		sm.addNextNode();
	}
	/**
	 * Ends the process at once with status 0, as do the Exit button and the window close handler.
	 */
	private void exitActionPerformed(ActionEvent evt) {
		System.exit(0);
	}
	private void saveAsActionPerformed(ActionEvent evt) {
		saveAsConfig();
	}
	/**
	 * Save As always asks for a file with the cfg filter, whether or not sim already has a save
	 * file.
	 */
	private void saveAsConfig() {
		fc.setFileFilter(filter_cfg);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.saveConfig(fc.getSelectedFile());
	}
	private void saveNetworkActionPerformed(ActionEvent evt) {
		saveConfig();
	}
	/**
	 * Asks for a file only while sim's save_file is null; once it is set, passes null to
	 * saveConfig and leaves the target to sim. The cfg filter is set either way.
	 */
	private void saveConfig() {
		fc.setFileFilter(filter_cfg);
		if (sm.save_file == null) {
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				sm.saveConfig(fc.getSelectedFile());
		} else
			sm.saveConfig(null);
	}
	private void loadNetworkActionPerformed(ActionEvent evt) {
		loadConfig();
	}
	/**
	 * Shared by the File menu item and the toolbar Load button; nothing happens unless the user
	 * approves a file.
	 */
	private void loadConfig() {
		fc.setFileFilter(filter_cfg);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.loadConfig(fc.getSelectedFile());
	}
	private void newNetworkActionPerformed(ActionEvent evt) {
		sm.newNetwork();
	}
	/**
	 * The toolbar button and the Broadcast Packet menu item both start BROADCAST mode.
	 */
	final void broadcastButtonMousePressed(MouseEvent evt) {
		alert("Please select node to do broadcast.");
		getNodeInput(BROADCAST);
	}
	final void posButtonMousePressed(MouseEvent evt) {
		ToggleLabel(GEO_LABEL);
		if ((node_label & GEO_LABEL) != 0)
			showPosition.setSelected(true);
		else
			showPosition.setSelected(false);
	}
	final void locButtonMousePressed(MouseEvent evt) {
		ToggleLabel(LOC_LABEL);
		if ((node_label & LOC_LABEL) != 0)
			showLocation.setSelected(true);
		else
			showLocation.setSelected(false);
	}
	final void IPButtonMousePressed(MouseEvent evt) {
		ToggleLabel(IP_LABEL);
		if ((node_label & IP_LABEL) != 0)
			showIP.setSelected(true);
		else
			showIP.setSelected(false);
	}
	/**
	 * Prints the topology through sim before redrawing, which the menu refresh does not do.
	 */
	final void refreshButtonMousePressed(MouseEvent evt) {
		sm.Print_Topology();
		sm.refresh();
	}
	final void saveTTButtonMouseClicked(MouseEvent evt) {
		fc.setFileFilter(filter_tt);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			sm.saveTT(fc.getSelectedFile());
	}
	final void saveAsButtonMousePressed(MouseEvent evt) {
		saveAsConfig();
	}
	final void saveButtonMousePressed(MouseEvent evt) {
		saveConfig();
	}
	final void loadButtonMousePressed(MouseEvent evt) {
		loadConfig();
	}
	final void stepButtonMousePressed(MouseEvent evt) {
		sm.nextStep();
	}
	final void nextButtonMousePressed(MouseEvent evt) {
		sm.addNextNode();
	}
	final void exitButtonMousePressed(MouseEvent evt) {
		System.exit(0);
	}
	final void packetButtonMousePressed(MouseEvent evt) {
		alert("Please select packet source.");
		getNodeInput(ROUTE_SOURCE);
	}
	final void newButtonMousePressed(MouseEvent evt) {
		sm.newNetwork();
	}
	/**
	 * Called from the window-closing listener, so closing the frame ends the program.
	 */
	final void exitForm(WindowEvent evt) {
		System.exit(0);
	}

	// Action Methods for the canvas.
	final void canvasMousePressed(MouseEvent evt) {
		// Location of the mouse in real coordinates.
		Point p = new Point(can.RconvX(evt.getX()), can.RconvY(evt.getY()));
		// Someone wants data from a node.
		if (agent_waiting) {
			// Cleared before delivery so the waiter can register again from inside
			// processNodeInput without setWaiter treating it as a rival and calling its
			// waitCancelled.
			agent_waiting = false;
			// Delivers the node nearest the press in real coordinates; processNodeInput treats a
			// null result as no valid node and ends the command.
			waiting_agent.processNodeInput(sm.findNearestNode(p));
		}
		// Delivery does not end the handler: the same press also runs the button branch below, so
		// a right press used to pick a node also adds one at that point, and a left press in BRITE
		// mode also grabs.
		if (evt.getButton() == evt.BUTTON3) {
			sm.addNode(p);
		} else if (evt.getButton() == evt.BUTTON2) {
			// Middle press removes the node at the point and right press adds one; sim resolves
			// which node the point means.
			sm.removeNode(p);
		} else if (evt.getButton() == evt.BUTTON1) {
			// Nodes can be grabbed, dragged and released only when the simulator's network mode is
			// BRITE. The drag and release handlers check the same mode, so all three stay in step.
			if (sm.network == sim.BRITE) {
				// Grabbing starts on the first press, so a double click both grabs and, on its
				// second press, opens the node viewer.
				sm.grabNode(p);
			}
			// getClickCount is 2 on the second press of a double click, which opens the node view
			// for the point.
			if (evt.getClickCount() == 2) {
				sm.viewNode(p);
			}
		}
	}

	/**
	 * No button test here, only the BRITE mode test; a node is grabbed only by a left press, so
	 * sim's moveNode acts on that grab.
	 */
	final void canvasMouseDragged(MouseEvent evt) {
		Point p = new Point(can.RconvX(evt.getX()), can.RconvY(evt.getY()));
		if (sm.network == sim.BRITE) {
			sm.moveNode(p);
		}
	}

	final void canvasMouseReleased(MouseEvent evt) {
		Point p = new Point(can.RconvX(evt.getX()), can.RconvY(evt.getY()));
		// Only a left release in BRITE mode ungrabs, matching the left press that grabbed.
		if ((evt.getButton() == evt.BUTTON1) && (sm.network == sim.BRITE)) {
			sm.ungrabNode(p);
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// More than one argument prints the usage line and exits with status -1; exactly one
		// argument, whatever its value, picks the big window; none keeps the default size.
		if (args.length > 1) {
			System.out.println("Use: java nodeNetwork <big>");
			System.exit(-1);
		} else if (args.length == 1) {
			big = true;
		}
		// The window is built before the sim because the sim's constructor needs the canvas and
		// the node, routing and packet viewers that the window creates.
		simWin win = new simWin();

		sim lsim = new sim(win, win.can, win.nv, win.nr, win.pc);
		// The packet controller gets the sim before any handler can show it.
		win.pc.initSliders(lsim);
		// setSim must come before the first event: nearly every handler, and ToggleLabel, calls
		// through sm.
		win.setSim(lsim);
		// Starts an empty network before the window appears, so the first thing the user sees is a
		// fresh network.
		lsim.newNetwork();
		win.show();
	}

	// ***************************************************************************/
	// User Interface Methods
	// ***************************************************************************/

	public void alert(String k) {
		// Each call replaces the whole status line; earlier prompts are lost.
		message.setText(k);
	}

	/**
	 * Only one waiter may hold the next canvas press: any current one is told through
	 * waitCancelled before the new one takes the slot.
	 */
	public void setWaiter(NodeInputWaiter waiter) {
		if (agent_waiting)
			waiting_agent.waitCancelled();
		waiting_agent = waiter;
		agent_waiting = true;
	}

	/**
	 * Clears the slot only if the given waiter still holds it; a stale call from a waiter that was
	 * already replaced leaves the newer one registered.
	 */
	public void unregister(NodeInputWaiter waiter) {
		if (!agent_waiting)
			return;
		if (waiter == waiting_agent) {
			waiting_agent = null;
			agent_waiting = false;
		}
	}

	/**
	 * Sets the pending flag and mode first, then takes the waiter slot; the next canvas press
	 * comes back through processNodeInput with this mode.
	 */
	public void getNodeInput(int command) {
		// Wait until a node is input and then process.
		waiting_input = true;
		waiting_command = command;
		setWaiter(this);
	}

	/**
	 * Called by setWaiter when another waiter takes the slot; this window then drops its pending
	 * command, while mode and packet_source stay as they were.
	 */
	public void waitCancelled() {
		waiting_input = false;
	}

	/**
	 * Small state machine on waiting_command. For example, a route command runs ROUTE_SOURCE on
	 * the first press: the node goes into the packet controller and packet_source, then
	 * getNodeInput(ROUTE_NEXT) waits again; the second press sends a packet from packet_source to
	 * it and clears the flag. A null or bad node ends the command with a message.
	 */
	public void processNodeInput(nodeRep input) {
		if (!waiting_input)
			return;
		// A null source ends the route command at once; no second press is awaited.
		if (waiting_command == ROUTE_SOURCE) {
			if (input == null) {
				alert("Invalid packet source!");
				waiting_input = false;
				return;
			}
			pc.setNode(input);
			pc.show();
			// Kept for the ROUTE_NEXT step, which uses it as the packet's start and for the
			// same-node test.
			packet_source = input;
			alert("Please select packet destination.");
			getNodeInput(ROUTE_NEXT);
		} else if (waiting_command == ROUTE_NEXT) {
			// The destination must exist and must not equal the source, so a route from a node to
			// itself is never generated.
			if ((input == null) || (input.equals(packet_source))) {
				alert("Invalid packet destination!");
				waiting_input = false;
				return;
			}
			// Clearing the flag after generatePacket ends the command; the waiter slot was already
			// emptied by the canvas press.
			sm.generatePacket(packet_source, input);
			waiting_input = false;
		} else if (waiting_command == BROADCAST_SOURCE) {
			if (input == null) {
				alert("Invalid packet source!");
				waiting_input = false;
				return;
			}
			pc.setNode(input);
			// Also selects the broadcast request option in the packet controller before showing
			// it.
			pc.BROADCAST_REQbutton.setSelected(true);
			pc.show();
			packet_source = input;
			alert("Please select destination broadcast node.");
			getNodeInput(BROADCAST_NEXT);
		} else if (waiting_command == BROADCAST_NEXT) {
			// Only a null node is rejected here; unlike ROUTE_NEXT and PROBE_NEXT there is no
			// same-node test.
			if (input == null) {
				alert("Invalid broadcast node!");
				waiting_input = false;
				return;
			}
			// Request goes from the stored source to the node chosen by this second press.
			sm.generateBroadcastRequest(packet_source, input);
			waiting_input = false;
		} else if (waiting_command == BROADCAST) {
			if (input == null) {
				alert("Invalid broadcast node!");
				waiting_input = false;
				return;
			}
			// Single-step mode: the chosen node is the broadcast's origin and the command ends
			// here.
			sm.generateBroadcastPacket(input);
			waiting_input = false;
		} else if (waiting_command == PROBE) {
			if (input == null) {
				alert("Invalid connection choice.");
				waiting_input = false;
				return;
			}
			// Probe follows the route pattern: show the controller with the source, keep it in
			// packet_source, then wait in PROBE_NEXT.
			pc.setNode(input);
			pc.show();
			packet_source = input;
			alert("Please select destination for PROBE packet.");
			getNodeInput(PROBE_NEXT);
		} else if (waiting_command == PROBE_NEXT) {
			// Same checks as ROUTE_NEXT: a destination is needed and must differ from the source.
			if ((input == null) || (input.equals(packet_source))) {
				alert("Invalid connection choice.");
				waiting_input = false;
				return;
			}
			sm.generateProbePacket(packet_source, input);
			waiting_input = false;
		}
	}

	/**
	 * Handles a packet picked by the user. When this window has no pending command the packet goes
	 * to the routing state viewer. During ROUTE_NEXT the packet is sent from sim's packet
	 * controller source instead and the command ends. Any other pending mode also passes it to the
	 * viewer and leaves the command pending.
	 */
	public void processPacketInput(packet input) {
		if (!waiting_input) // If a mouse is pressed on routingstate viewer,
							// process it.
			nr.processPacketInput(input);
		if (waiting_input && waiting_command == ROUTE_NEXT) {
			// Goes through sim's own pc field, not this window's pc, to reach the source node for
			// sending.
			sm.pc.source.sendPacket(input);
			waiting_input = false;
			// Ends the route command and frees the waiter slot here, because this packet pick, not
			// a canvas press, finished the command.
			unregister(this);
			return;
		} else if (waiting_input) {
			nr.processPacketInput(input);
		}
	}

	/**
	 * Called by the sim to keep the node count in the status row current.
	 */
	public void setNumNodes(int num) {
		CurrentNum.setText(Integer.toString(num));
	}

	public void setNetwork(String k) {
		network.setText(k);
	}

	/**
	 * XOR flips just the given bit: with IP and position shown, node_label is 1 | 4 = 5; toggling
	 * LOC_LABEL gives 7 and toggling IP_LABEL then gives 6. The redraw through sm.refresh shows
	 * the new labels.
	 */
	public void ToggleLabel(int toggle) {
		node_label ^= toggle;
		sm.refresh();
	}

	/**
	 * Set once by main right after the sim is built; every handler that calls sm depends on it.
	 */
	public void setSim(sim in) {
		sm = in;
	}

	public sim getSim() {
		return sm;
	}

}// end of simWin
