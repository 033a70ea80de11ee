/*
 * Shows the state of one simulated node in a Swing window and lets a user act on it: connect,
 * disconnect, join or leave the network, ping, or kill it. Buttons act on the node n either
 * directly, through the simulation reached via win, or by starting a pick. In a pick, getNodeInput
 * registers this frame as the waiter on win, and processNodeInput later receives each node the
 * user selects. The fields waiting_input, waiting_command, connect_node and ccwnode carry a pick
 * from one call to the next, so a connect runs CONNECT, then GET_CCWNODE, then GET_CWNODE before
 * n.connect is tried. update copies the node's fields, neighbours, connections, boundary links and
 * RTT cache into the labels and lists, and several actions call it after changing the node.
 */
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 * Implements NodeInputWaiter so that win can pass the user's picks to processNodeInput and report
 * an abandoned pick through waitCancelled; getNodeInput registers this frame with win each time a
 * step needs a node.
 */
public class simNodeViewer extends javax.swing.JFrame implements NodeInputWaiter
{
    /**
     * The node being shown and driven. It is null in a frame made without a node and again after
     * the Kill button; every button handler and update return at once while it is null, leaving
     * the labels as they were.
     */
    protected node n = null;
    /**
     * Model behind the neighbour list; update builds and installs a fresh one on every call, so
     * the list never mixes entries from two refreshes.
     */
    private DefaultListModel dlm1;
    /**
     * Model behind the connection list, holding one prettyPrint line per connection in the order
     * n.getConnections returned them during the last update. The Disconnect button reads this
     * field and relies on that order to turn a selected row back into a connection, so the field
     * is only set once update has run.
     */
    private DefaultListModel dlm2;
    /**
     * Model behind the RTT cache list, rebuilt by update from the node's RTT cache map.
     */
    private DefaultListModel dlm3;
    
    /**
     * Command codes stored in waiting_command; processNodeInput picks its branch by comparing
     * against them, so each must stay distinct. CONNECT, GET_CCWNODE and GET_CWNODE are the three
     * steps of one connect, while DISCONNECT and PING each take a single pick.
     */
    private static final int CONNECT = 1;
    private static final int GET_CCWNODE = 2;
    private static final int GET_CWNODE = 3;
    private static final int DISCONNECT = 4;
    private static final int PING = 5;
    
    /**
     * True from getNodeInput until the current command finishes, is rejected, or waitCancelled
     * runs; processNodeInput ignores any node passed while it is false.
     */
    private boolean waiting_input = false;
    /**
     * Which step the next picked node belongs to; it holds one of the command codes above and is
     * overwritten by each getNodeInput call.
     */
    private int waiting_command = 0;
    /**
     * Target chosen in the CONNECT step, kept for the two later steps and for the final n.connect
     * call. Inside processNodeInput the parameter of the same name hides it, so this.connect_node
     * means the target and plain connect_node means the node just picked.
     */
    private nodeRep connect_node;
    /**
     * Counterclockwise node chosen in the GET_CCWNODE step; it is null when the user picks no
     * node, and it is passed as the third argument to n.connect.
     */
    private nodeRep ccwnode;
    /**
     * Window that shows alerts, routes node picks back through setWaiter and gives access to the
     * simulation via getSim. Only the constructor taking a simWin sets it.
     */
    private simWin win;
    
    /**
     * Widgets built by initComponents. Each value label starts as " -" and is rewritten by update;
     * the fields ending in Label hold the fixed captions of the left column.
     */
    private javax.swing.JLabel connsLabel;
    private javax.swing.JLabel CurCon;
    private javax.swing.JButton updateButton;
    private javax.swing.JLabel blink1;
    private javax.swing.JLabel position;
    private javax.swing.JPanel buttonPanel1;
    private javax.swing.JButton connectNetworkButton;
    private javax.swing.JLabel IP;
    private javax.swing.JLabel port;
    private javax.swing.JLabel CurConLabel;
    private javax.swing.JLabel IPLabel;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JButton pingButton;
    private javax.swing.JList connectionList;
    private javax.swing.JLabel size;
    private javax.swing.JLabel location;
    private javax.swing.JLabel stateLabel;
    private javax.swing.JButton disconnectButton;
    private javax.swing.JLabel zone;
    private javax.swing.JLabel neighboursLabel;
    private javax.swing.JLabel RTTCacheLabel;
    private javax.swing.JLabel connectionsLabel;
    private javax.swing.JScrollPane neighboursPanel;
    private javax.swing.JButton killButton;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JLabel blink2;
    private javax.swing.JScrollPane RTTCachePanel;
    private javax.swing.JLabel conns;
    private javax.swing.JList neighbourList;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel portLabel;
    private javax.swing.JPanel labelPanel;
    private javax.swing.JScrollPane connectionsPanel;
    private javax.swing.JList RTTCacheList;
    private javax.swing.JLabel blink2Label;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel state;
    private javax.swing.JButton disconnectNetworkButton;
    private javax.swing.JButton connectButton;
    private javax.swing.JLabel zoneLabel;
    private javax.swing.JLabel blink1Label;
    private javax.swing.JLabel locationLabel;

    /** Creates new form simNodeViewer */
    public simNodeViewer() 
    {
        initComponents();
    }
    
    /**
     * Constructor used when the frame is opened from the simulation window. initComponents does
     * not read win, so setting it afterwards is enough; the node is supplied later through
     * setNode.
     */
    public simNodeViewer(simWin win)
    {
        initComponents();
        this.win = win;
    }
    
    public simNodeViewer(node n)
    {
        // Chains to the no-argument constructor, so win is left null here, and the value labels
        // keep " -" until update is called.
        this();
        this.n = n;
    }
    
    /**
     * Builds the whole window once. It places a label panel of caption and value rows in
     * content-pane row 0, the Connect, Disconnect, Join Network and Leave Network buttons in row
     * 1, and Kill, Ping, Update and Close in row 2, then packs. It only creates and lays out
     * widgets and wires listeners; no node data is read here.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        labelPanel = new javax.swing.JPanel();
        IPLabel = new javax.swing.JLabel();
        IP = new javax.swing.JLabel();
        portLabel = new javax.swing.JLabel();
        port = new javax.swing.JLabel();
        stateLabel = new javax.swing.JLabel();
        state = new javax.swing.JLabel();
        locationLabel = new javax.swing.JLabel();
        location = new javax.swing.JLabel();
        zoneLabel = new javax.swing.JLabel();
        zone = new javax.swing.JLabel();
        positionLabel = new javax.swing.JLabel();
        position = new javax.swing.JLabel();
        neighboursLabel = new javax.swing.JLabel();
        neighboursPanel = new javax.swing.JScrollPane();
        neighbourList = new javax.swing.JList();
        sizeLabel = new javax.swing.JLabel();
        size = new javax.swing.JLabel();
        connectionsLabel = new javax.swing.JLabel();
        connectionsPanel = new javax.swing.JScrollPane();
        connectionList = new javax.swing.JList();
        connsLabel = new javax.swing.JLabel();
        conns = new javax.swing.JLabel();
        CurConLabel = new javax.swing.JLabel();
        CurCon = new javax.swing.JLabel();
        blink1Label = new javax.swing.JLabel();
        blink1 = new javax.swing.JLabel();
        blink2Label = new javax.swing.JLabel();
        blink2 = new javax.swing.JLabel();
        RTTCacheLabel = new javax.swing.JLabel();
        RTTCachePanel = new javax.swing.JScrollPane();
        RTTCacheList = new javax.swing.JList();
        buttonPanel = new javax.swing.JPanel();
        connectButton = new javax.swing.JButton();
        disconnectButton = new javax.swing.JButton();
        connectNetworkButton = new javax.swing.JButton();
        disconnectNetworkButton = new javax.swing.JButton();
        buttonPanel1 = new javax.swing.JPanel();
        killButton = new javax.swing.JButton();
        pingButton = new javax.swing.JButton();
        updateButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        
        // The content pane is a one-column GridBagLayout; its three children are placed at gridy
        // 0, 1 and 2 further down.
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        setTitle("Node Controller");
        setBackground(new java.awt.Color(255, 255, 204));
        setName("nvframe");
        setResizable(false);
        // Closing the window from its title bar goes to exitForm, which hides the frame rather
        // than disposing it, so the same viewer and its node can be shown again.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                exitForm(evt);
            }
        }
        );
        
        // Two-column grid: captions sit at gridx 0, anchored EAST and right-aligned, and values at
        // gridx 1, anchored WEST, so each caption meets its value. Each row below builds a fresh
        // GridBagConstraints, so no setting carries over from the row before.
        labelPanel.setLayout(new java.awt.GridBagLayout());
        
        labelPanel.setBackground(new java.awt.Color(255, 255, 204));
        IPLabel.setBackground(new java.awt.Color(255, 255, 204));
        IPLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        IPLabel.setText("IP Address:  ");
        IPLabel.setToolTipText("IP Address of current node");
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(IPLabel, gridBagConstraints);
        
        IP.setBackground(new java.awt.Color(255, 255, 204));
        IP.setText(" -");
        IP.setToolTipText("IP Address of current node");
        // Value labels get fixed preferred widths, so the value column does not grow with the
        // text; longer text is cut short by the label inside that width.
        IP.setMaximumSize(new java.awt.Dimension(300, 30));
        IP.setMinimumSize(new java.awt.Dimension(200, 15));
        IP.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(IP, gridBagConstraints);
        
        portLabel.setBackground(new java.awt.Color(255, 255, 204));
        portLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        portLabel.setText("Port:  ");
        portLabel.setToolTipText("Port address of current node");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(portLabel, gridBagConstraints);
        
        port.setBackground(new java.awt.Color(255, 255, 204));
        port.setText(" -");
        port.setToolTipText("Port address of current node");
        port.setMaximumSize(new java.awt.Dimension(300, 30));
        port.setMinimumSize(new java.awt.Dimension(200, 15));
        port.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(port, gridBagConstraints);
        
        stateLabel.setBackground(new java.awt.Color(255, 255, 204));
        stateLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        stateLabel.setText("State:  ");
        stateLabel.setToolTipText("State of current node");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(stateLabel, gridBagConstraints);
        
        state.setBackground(new java.awt.Color(255, 255, 204));
        state.setText(" -");
        state.setToolTipText("State of current node");
        state.setMaximumSize(new java.awt.Dimension(300, 30));
        state.setMinimumSize(new java.awt.Dimension(200, 15));
        state.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(state, gridBagConstraints);
        
        locationLabel.setBackground(new java.awt.Color(255, 255, 204));
        locationLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        locationLabel.setText("Location ID:  ");
        locationLabel.setToolTipText("Location ID of current node");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 3 is skipped; GridBagLayout gives a row with no components no height, so rows 2 and
        // 4 sit directly next to each other.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(locationLabel, gridBagConstraints);
        
        location.setBackground(new java.awt.Color(255, 255, 204));
        location.setText(" -");
        location.setToolTipText("Location ID of current node");
        location.setMaximumSize(new java.awt.Dimension(300, 30));
        location.setMinimumSize(new java.awt.Dimension(200, 15));
        location.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(location, gridBagConstraints);
        
        zoneLabel.setBackground(new java.awt.Color(255, 255, 204));
        zoneLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        zoneLabel.setText("Zone:  ");
        zoneLabel.setToolTipText("Zone ID of current node.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(zoneLabel, gridBagConstraints);
        
        zone.setBackground(new java.awt.Color(255, 255, 204));
        zone.setText(" -");
        zone.setToolTipText("Zone ID of current node");
        zone.setMaximumSize(new java.awt.Dimension(300, 30));
        zone.setMinimumSize(new java.awt.Dimension(200, 15));
        zone.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(zone, gridBagConstraints);
        
        positionLabel.setBackground(new java.awt.Color(255, 255, 204));
        positionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        positionLabel.setText("Position:  ");
        positionLabel.setToolTipText("Position of current node");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(positionLabel, gridBagConstraints);
        
        position.setBackground(new java.awt.Color(255, 255, 204));
        position.setText(" -");
        position.setToolTipText("Position of current node");
        position.setMaximumSize(new java.awt.Dimension(300, 30));
        position.setMinimumSize(new java.awt.Dimension(200, 15));
        position.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(position, gridBagConstraints);
        
        neighboursLabel.setBackground(new java.awt.Color(255, 255, 204));
        neighboursLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        neighboursLabel.setText("Neighbours:  ");
        neighboursLabel.setToolTipText("Current list of neighbours.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(neighboursLabel, gridBagConstraints);
        
        // The three list areas have a 320 by 90 preferred size and a 280 by 90 minimum; longer
        // lists scroll inside the pane instead of growing the window.
        neighboursPanel.setBackground(new java.awt.Color(255, 255, 204));
        neighboursPanel.setMinimumSize(new java.awt.Dimension(280, 90));
        neighboursPanel.setPreferredSize(new java.awt.Dimension(320, 90));
        neighbourList.setBackground(new java.awt.Color(255, 255, 255));
        neighbourList.setToolTipText("Current list of neighbours");
        neighboursPanel.setViewportView(neighbourList);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(neighboursPanel, gridBagConstraints);
        
        sizeLabel.setBackground(new java.awt.Color(255, 255, 204));
        sizeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sizeLabel.setText("Number of Neighbours:  ");
        sizeLabel.setToolTipText("Number of neighbours");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(sizeLabel, gridBagConstraints);
        
        size.setBackground(new java.awt.Color(255, 255, 204));
        size.setText(" -");
        size.setToolTipText("Number of Neighbours");
        size.setMaximumSize(new java.awt.Dimension(300, 30));
        size.setMinimumSize(new java.awt.Dimension(200, 15));
        size.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(size, gridBagConstraints);
        
        connectionsLabel.setBackground(new java.awt.Color(255, 255, 204));
        connectionsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        connectionsLabel.setText("Connections:  ");
        connectionsLabel.setToolTipText("Current connections");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(connectionsLabel, gridBagConstraints);
        
        connectionsPanel.setBackground(new java.awt.Color(255, 255, 204));
        connectionsPanel.setMinimumSize(new java.awt.Dimension(280, 90));
        connectionsPanel.setPreferredSize(new java.awt.Dimension(320, 90));
        connectionList.setBackground(new java.awt.Color(255, 255, 255));
        connectionList.setToolTipText("Current connections");
        connectionsPanel.setViewportView(connectionList);
        
        // No anchor is set for this scroll pane or for the RTT cache pane, so each uses the
        // default CENTER within its cell.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        labelPanel.add(connectionsPanel, gridBagConstraints);
        
        connsLabel.setBackground(new java.awt.Color(255, 255, 204));
        connsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        connsLabel.setText("Number of Connections:  ");
        connsLabel.setToolTipText("Number of Connections");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        // ipady pads the caption's height with extra pixels, giving rows 10 to 13 taller lines
        // than the rows above.
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(connsLabel, gridBagConstraints);
        
        conns.setBackground(new java.awt.Color(255, 255, 204));
        conns.setText(" -");
        conns.setToolTipText("Number of Connections");
        conns.setMaximumSize(new java.awt.Dimension(300, 30));
        conns.setMinimumSize(new java.awt.Dimension(200, 15));
        conns.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(conns, gridBagConstraints);
        
        CurConLabel.setBackground(new java.awt.Color(255, 255, 204));
        CurConLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        CurConLabel.setText("Current Connection:  ");
        CurConLabel.setToolTipText("Current connection");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(CurConLabel, gridBagConstraints);
        
        CurCon.setBackground(new java.awt.Color(255, 255, 204));
        CurCon.setText(" -");
        CurCon.setToolTipText("Current connection");
        CurCon.setMaximumSize(new java.awt.Dimension(300, 30));
        CurCon.setMinimumSize(new java.awt.Dimension(300, 15));
        CurCon.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(CurCon, gridBagConstraints);
        
        blink1Label.setBackground(new java.awt.Color(255, 255, 204));
        blink1Label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        blink1Label.setText("Boundary Link 1:  ");
        blink1Label.setToolTipText("Boundary Link 1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(blink1Label, gridBagConstraints);
        
        blink1.setBackground(new java.awt.Color(255, 255, 204));
        blink1.setText(" -");
        blink1.setToolTipText("Boundary Link 1");
        blink1.setMaximumSize(new java.awt.Dimension(300, 30));
        blink1.setMinimumSize(new java.awt.Dimension(300, 15));
        blink1.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(blink1, gridBagConstraints);
        
        blink2Label.setBackground(new java.awt.Color(255, 255, 204));
        blink2Label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        blink2Label.setText("Boundary Link 2:  ");
        blink2Label.setToolTipText("Boundary Link 2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(blink2Label, gridBagConstraints);
        
        blink2.setBackground(new java.awt.Color(255, 255, 204));
        blink2.setText(" -");
        blink2.setToolTipText("Boundary Link 2");
        blink2.setMaximumSize(new java.awt.Dimension(300, 30));
        blink2.setMinimumSize(new java.awt.Dimension(300, 15));
        blink2.setPreferredSize(new java.awt.Dimension(300, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        labelPanel.add(blink2, gridBagConstraints);
        
        RTTCacheLabel.setBackground(new java.awt.Color(255, 255, 204));
        RTTCacheLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        RTTCacheLabel.setText("RTT Cache:  ");
        RTTCacheLabel.setToolTipText("Current connections");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        labelPanel.add(RTTCacheLabel, gridBagConstraints);
        
        RTTCachePanel.setBackground(new java.awt.Color(255, 255, 204));
        RTTCachePanel.setMinimumSize(new java.awt.Dimension(280, 90));
        RTTCachePanel.setPreferredSize(new java.awt.Dimension(320, 90));
        RTTCacheList.setBackground(new java.awt.Color(255, 255, 255));
        RTTCacheList.setToolTipText("RTT Cache");
        RTTCachePanel.setViewportView(RTTCacheList);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        labelPanel.add(RTTCachePanel, gridBagConstraints);
        
        // fill BOTH with anchor NORTH lets the label panel take all of row 0 of the content pane.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        getContentPane().add(labelPanel, gridBagConstraints);
        
        // GridLayout with one row and zero columns lays the buttons side by side in equal widths,
        // however many are added; the 20-pixel gap given is the vertical one, which has no effect
        // in a single row.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 0, 20));
        
        buttonPanel.setBackground(new java.awt.Color(255, 255, 204));
        connectButton.setBackground(new java.awt.Color(204, 255, 204));
        connectButton.setText("Connect");
        connectButton.setToolTipText("Make connection to another node");
        connectButton.setPreferredSize(new java.awt.Dimension(130, 30));
        // Buttons react in mousePressed, so an action fires as soon as the mouse button goes down.
        // Keyboard activation of a button fires only an ActionEvent, so it does not trigger these
        // handlers.
        connectButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                connectButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel.add(connectButton);
        
        disconnectButton.setBackground(new java.awt.Color(204, 255, 204));
        disconnectButton.setText("Disconnect");
        disconnectButton.setToolTipText("Disconnect from a specified node");
        disconnectButton.setPreferredSize(new java.awt.Dimension(100, 25));
        disconnectButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                disconnectButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel.add(disconnectButton);
        
        connectNetworkButton.setBackground(new java.awt.Color(204, 255, 204));
        connectNetworkButton.setText("Join Network");
        connectNetworkButton.setToolTipText("Attempt to connect to the Network at a specified node.");
        connectNetworkButton.setPreferredSize(new java.awt.Dimension(110, 30));
        connectNetworkButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                connectNetworkButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel.add(connectNetworkButton);
        
        disconnectNetworkButton.setBackground(new java.awt.Color(204, 255, 204));
        disconnectNetworkButton.setText("Leave Network");
        disconnectNetworkButton.setToolTipText("Disconnect from the network");
        disconnectNetworkButton.setPreferredSize(new java.awt.Dimension(100, 25));
        disconnectNetworkButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                disconnectNetworkButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel.add(disconnectNetworkButton);
        
        // fill HORIZONTAL stretches this button row to the width of the label panel above it; the
        // second button row below is placed the same way.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gridBagConstraints);
        
        buttonPanel1.setLayout(new java.awt.GridLayout(1, 0, 0, 20));
        
        buttonPanel1.setBackground(new java.awt.Color(255, 255, 204));
        killButton.setBackground(new java.awt.Color(204, 255, 204));
        killButton.setText("Kill!");
        killButton.setToolTipText("Kill this node");
        killButton.setPreferredSize(new java.awt.Dimension(100, 25));
        killButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                killButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel1.add(killButton);
        
        pingButton.setBackground(new java.awt.Color(204, 255, 204));
        pingButton.setText("Ping");
        pingButton.setToolTipText("To ping another node.");
        pingButton.setPreferredSize(new java.awt.Dimension(100, 25));
        pingButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                pingButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel1.add(pingButton);
        
        updateButton.setBackground(new java.awt.Color(204, 255, 204));
        updateButton.setText("Update");
        updateButton.setToolTipText("Update status of node");
        updateButton.setPreferredSize(new java.awt.Dimension(100, 25));
        updateButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                updateButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel1.add(updateButton);
        
        closeButton.setBackground(new java.awt.Color(204, 255, 204));
        closeButton.setText("Close");
        closeButton.setToolTipText("Close this window");
        closeButton.setPreferredSize(new java.awt.Dimension(100, 25));
        closeButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                closeButtonMousePressed(evt);
            }
        }
        );
        
        buttonPanel1.add(closeButton);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel1, gridBagConstraints);
        
        // pack sizes the frame from the preferred sizes set above; since the frame is not
        // resizable, this stays its size.
        pack();
    }//GEN-END:initComponents

    protected void closeButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        // Hides the frame only; n, any pick in progress and the shown values stay, so showing the
        // frame again resumes where it was.
        hide();
    }

    protected void updateButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        // Refreshes every label and list from the node; does nothing when n is null.
        this.update();
    }

    protected void pingButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;
        
        //Prompt user to select node, else null choice(ie. cancel)
        win.alert("Please select node to ping.");
        // Starts a one-step pick; the ping itself runs in processNodeInput once win passes back
        // the chosen node.
        getNodeInput(this.PING);
    }

    /**
     * Kills the node through the simulation, marks the state label and drops the reference. The
     * other labels keep their last values, since update returns early once n is null.
     */
    protected void killButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;
        
        //kill!!
        win.getSim().killNode(n);
        
        //set the state label/panels; null the node, since dead ref
        state.setText("KILLED!");
        // Clearing n turns every later button into a no-op and makes getNode return null, so the
        // viewer no longer acts on the killed node.
        n = null;
    }

    /**
     * Asks the simulation to take n off the network, then refreshes the display so the node's new
     * state shows.
     */
    protected void disconnectNetworkButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;
        
        //otherwise, disconnect node from network
        win.getSim().disconnectNetwork(n);
        
        //update
        this.update();
    }

    /**
     * Joins the network through the node held in the simulation's field x, using its IP and port.
     * Unlike the other actions it does not call update, so the display changes only on the next
     * refresh.
     */
    protected void connectNetworkButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;

        //get node to join
        node x=win.getSim().x;

        //join
        n.connectNetwork(x.getIP(),x.getPort());
    }

    /**
     * Disconnects from the connection selected in the connection list. When the list is empty or
     * nothing is selected, it falls back to asking the user to pick the peer in the simulation
     * window.
     */
    protected void disconnectButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;

        //Prompt user to select node, else null choice(ie. cancel)
        if(this.dlm2.isEmpty() || this.connectionList.isSelectionEmpty())
        {
            // Fallback path: the pick goes to processNodeInput under DISCONNECT, which searches
            // the connections for the chosen peer.
            win.alert("Please select node to disconnect from.");
            getNodeInput(this.DISCONNECT);
            return;
        }

        //get connections, iterate to selected choice, then get node2
        Iterator connections = n.getConnections();
        // The selected row index maps back to a connection only because update filled dlm2 in the
        // iteration order of n.getConnections; the list shows the connections as of the last
        // update.
        int selectedIndex = this.connectionList.getSelectedIndex();
        connection lconnection=null;
        // Advances the iterator selectedIndex+1 times so that lconnection ends on the selected
        // entry; for row 2, next is called three times and the third connection is kept.
        for(int i=0; i < selectedIndex+1; i++)
            lconnection = (connection) connections.next();

        //if this connection is connected, disconnect
        if(lconnection != null && lconnection.status == connection.CONNECTED)
        {
            // Only a connection whose status is CONNECTED is torn down, using the peer's IP and
            // port; any other status leaves everything unchanged, with no alert. Afterwards both
            // this view and the simulation's display are refreshed.
            nodeRep node2 = lconnection.getNode2();
            n.disconnect(node2.getIP(), node2.getPort());
            win.alert("Disconnected from "+ node2.getIP()+".");
            update();
            win.getSim().refresh();
        }
    }

    protected void connectButtonMousePressed(java.awt.event.MouseEvent evt)
    {
        //check node not null
        if(n == null)
            return;

        //Prompt user to select node, else null choice(ie. cancel)
        win.alert("Please select node to connect to.");
        // First step of the three-pick connect: the target is chosen now, and the counterclockwise
        // and clockwise nodes come in the next two calls to processNodeInput.
        getNodeInput(this.CONNECT);
    }

    /**
     * Window-close handler wired in initComponents; it hides the frame just as the Close button
     * does.
     */
    protected void exitForm(java.awt.event.WindowEvent evt)//GEN-FIRST:event_exitForm
    {
        hide();
    }//GEN-LAST:event_exitForm
     
    /**
     * Opens an empty viewer with no node and no simulation window, showing only the " -"
     * placeholders.
     */
    public static void main(String args[])
    {
        simNodeViewer frame =new simNodeViewer(); 
        frame.show();
    }

    /**
     * Replaces the node being shown without touching the labels; call update afterwards to display
     * it. Any pick already in progress continues against the new node.
     */
    public void setNode(node n)
    {
        this.n = n;
    }

    /**
     * Arms the next pick: it marks input as awaited, records which step it is for, and registers
     * this frame with win so the next node the user chooses comes back through processNodeInput.
     * Multi-step commands call it again from inside processNodeInput to move to their next step.
     */
    public void getNodeInput(int waiting_command)
    {
        waiting_input = true;
        this.waiting_command = waiting_command;
        win.setWaiter(this);
    }

    /**
     * Called when a pick is abandoned. Only the waiting flag is cleared, so connect_node and
     * ccwnode keep their old values until the next CONNECT and GET_CCWNODE steps overwrite them.
     */
    public void waitCancelled()
    {
        waiting_input = false;
    }

    /**
     * State machine for picks handed back by win. It returns at once unless a pick is armed, then
     * branches on waiting_command. An invalid choice alerts and clears waiting_input, so the user
     * must restart the command from its button, and a finished command clears it too. If
     * waiting_command holds none of the known codes, nothing happens and the flag stays set.
     */
    public void processNodeInput(nodeRep connect_node)
    {
        //return if command not waiting
        if(!waiting_input)
            return;

        //Connect choice, retrieve node, ask for ccw node
        if(waiting_command == this.CONNECT)
        {
            //if(A) not null - otherwise return null(ie. cancel) or cursor.
            //or if(B) other node is same or you. can't connect to self!
            if(connect_node == null || connect_node.equals(n) )
            {
                //return to original state, so as to start over
                win.alert("Invalid connection choice.");
                // A rejected target ends the pick here, before n is joined to any network.
                waiting_input = false;
                return;
            }

            //1st join network
            n.connectNetwork(connect_node.getIP(), connect_node.getPort());

            //A. save node to connect to, ask for ccw node
            this.connect_node = connect_node;
            // The network join through the target has already been requested by this point, and
            // neither a later rejection nor cancellation undoes it.
            win.alert("Please select counterclockwise node.");
            // Re-arms the pick for the next step; waiting_input stays true across the change of
            // step.
            getNodeInput(this.GET_CCWNODE);
        }

        //get ccw node, ask for clockwise
        else if(waiting_command == this.GET_CCWNODE)
        {
            //if other node same as you or as node to connect to. invalid!
            if(connect_node != null && (connect_node.equals(n) ||
                    connect_node.equals(this.connect_node)) )
            {
                //return to original state, so as to start over
                win.alert("Invalid connection choice.");
                waiting_input = false;
                return;
            }

            //otherwise, save ccw node, prompt to select cw
            ccwnode = connect_node;
            // Null is accepted at this step, unlike at CONNECT. The check above rejects only a
            // non-null pick equal to n or to the target, and a null pick is stored as an absent
            // counterclockwise node.
            if(connect_node == null)
                win.alert("ccwnode is set as null. Please select clockwise node.");
            else
                win.alert("Please select clockwise node.");

            // Moves on to the clockwise pick, whose checks also compare against the saved
            // counterclockwise node when one exists.
            getNodeInput(this.GET_CWNODE);
        }

        //get cw node, ready to try connect
        else if(waiting_command == this.GET_CWNODE)
        {
            //if other node same as you, as node to connect to, or as ccw node. invalid!
            if( connect_node != null && (connect_node.equals(n) ||
                    connect_node.equals(this.connect_node) ||
                    (ccwnode != null && connect_node.equals(ccwnode) ) ) )
            {
                //return to original state, so as to start over
                win.alert("Invalid connection choice.");
                waiting_input = false;
                return;
            }

            //otherwise, try connect
            try
            {
                //if successful, set to normal, update the nodeinfo panel
                if(n.connect(this.connect_node.getIP(),this.connect_node.getPort(),(node)ccwnode,(node)connect_node))
                {
                    //tell user successful
                    win.alert(n.getIP() + " connected to "+ this.connect_node.getIP()+" successfully");
                    // Reached only when n.connect returns true; a false return gives no alert, but
                    // the pick still ends and the display is refreshed below. The call casts
                    // ccwnode and the clockwise pick to node, so each must be a node or null, or
                    // the cast throws ClassCastException, which the ConnectionFailureException
                    // handler does not catch.
                    System.out.println("Connected!");
                }
            }
            catch(node.ConnectionFailureException C)
            {
                //exception, so tell user
                win.alert("Connect attempt for "+n.getIP()+" to join "+ this.connect_node.getIP()+" failed!");
            }
            //return to previous state, after completing
            waiting_input = false;

            //update info
            update();
            // Runs after a success, a false return or a caught failure alike, so both this view
            // and the simulation's display show the outcome.
            win.getSim().refresh();
        }

        //Disconnect choice, retrieve node. check existence of connections. disconnect
        else if(waiting_command == this.DISCONNECT)
        {
            //if(A) not null - otherwise return null(ie. cancel) or cursor.
            //or if(B) other node is same or you. can't connect to self!
            if(connect_node == null || connect_node.equals(n) )
            {
                //return to original state, so as to start over
                win.alert("Invalid choice!");
                waiting_input = false;
                return;
            }

            //otherwise, check connections, iterate to match selected, then disconnect from node2
            int i=0;
            // Searches the live connections for one whose node2 equals the chosen peer. The first
            // match is disconnected and the loop stops; if none matches there is no alert, only
            // the refresh below.
            Iterator connections = n.getConnections();
            while(connections.hasNext())
            {
                i++;
                connection lconnection = (connection) connections.next();

                if(lconnection.getNode2().equals(connect_node))
                {
                    // Disconnects by the chosen peer's own IP and port, the node that the equals
                    // check above matched against node2.
                    n.disconnect(connect_node.getIP(), connect_node.getPort());
                    win.alert("Disconnected from "+ connect_node.getIP()+".");
                    break;
                }
            }

            //update info
            update();
            // Both views are refreshed whether or not a matching connection was found, and the
            // waiting flag is cleared only afterwards.
            win.getSim().refresh();

            //return to previous state, after completing
            waiting_input = false;
        }

        //Ping choice, retrieve node and ping
        else if(waiting_command == this.PING)
        {
            //if(A) not null - otherwise return null(ie. cancel) or cursor.
            //or if(B) other node is same or you. can't connect to self!
            if(connect_node == null || connect_node.equals(n) )
            {
                //return to original state, so as to start over
                win.alert("Invalid choice!");
                waiting_input = false;
                return;
            }

            // Pings the chosen peer, then reads its RTT back from n for the alert, so the alert
            // shows whatever getRTT returns right after the ping call.
            n.ping(connect_node.getIP(), connect_node.getPort());
            win.alert(connect_node.getIP() + " was pinged. RTT is "
                + n.getRTT(connect_node.getIP(), connect_node.getPort())+".");

            //update
            update();

            //return to previous state, after completing
            waiting_input = false;
        }
    }

    /**
     * Copies the node's current state into every label and list. The location, zone, position and
     * current-connection labels are written only when the node has a value, so a missing value
     * leaves the previous text. The three lists are rebuilt from scratch on each call.
     */
    public void update()
    {
        //check node not null
        if(n == null)
            return;

        //setup local vars, get node info into them. null info for blank display
        String s = "";

        //Initialize Labels; textfields
        IP.setText(n.getIP().toString());
        // IP and port are rewritten on every call; getIP must not return null here, since toString
        // is called on it.
        port.setText(Integer.toString(n.getPort()));

        //set state.
        if (n.getState() == node.UNCONNECTED)
        {
            // Exactly one state name is chosen, or none if getState matches no constant; then s
            // stays empty and the text starts with a space, as in " CORE". A STABLE boundary node
            // that is also the reference node reads "STABLE BOUNDARY REFERENCE".
            s = "UNCONNECTED";
        }
        else if (n.getState() == node.TRANSITION)
        {
            s = "TRANSITION";
        }
        else if (n.getState() == node.CONNECTED)
        {
            s = "CONNECTED";
        }
        else if (n.getState() == node.STABLE)
        {
            s = "STABLE";
        }
        else if (n.getState() == node.UNSTABLE)
        {
            s = "UNSTABLE";
        }
        else if (n.getState() == node.REPAIR)
        {
            s = "REPAIR";
        }

        //set core/boundary.
        if(n.isBoundary())
            s += " BOUNDARY";
        else
            s += " CORE";

        //set ref
        if(n.isReferenceNode())
            s += " REFERENCE";

        //set state
        state.setText(s);

        // A null location, zone or position leaves that label as it was: " -" on first display,
        // but possibly an older value after that. Position is shown as "(x,y)" from getX and getY.
        if (n.getLocation() != null)
            location.setText(n.getLocation().toString());

        if (n.getZone() != null)
            zone.setText(n.getZone().toString());

        if (n.getPos() != null)
            position.setText("(" + n.getPos().getX() + "," + n.getPos().getY() + ")");

        //neighbours list
        dlm1 = new DefaultListModel();
        // A new model is installed before it is filled; its rows are each nodeRep's toString in
        // the order n.getNodes yields them.
        neighbourList.setModel(dlm1);
        Iterator nodes = n.getNodes();
        while(nodes.hasNext())
        {
            nodeRep x = (nodeRep) nodes.next();
            dlm1.addElement(x.toString());
        }

        //size, connections, curcon, boundary links
        size.setText(Integer.toString(n.size()));

        // Connection rows are added in n.getConnections order, which the Disconnect button later
        // relies on to map a selected row back to its connection.
        dlm2 = new DefaultListModel();
        connectionList.setModel(dlm2);
        //iterate connections list and print
        int i=0;
        Iterator connections = n.getConnections();
        while(connections.hasNext())
        {
            i++;
            connection connected = (connection) connections.next();
            dlm2.addElement(connected.prettyPrint());
        }
        // i counts the rows just added, so the number label matches the list built in this call;
        // with three connections it reads 3.
        conns.setText(Integer.toString(i));

        // With CurCon null, the label keeps its previous text; it is not reset to " -" here.
        if(n.CurCon != null)
        {
            if(n.CurCon.getNode2() != null)
            {
                // A node2 without a location yet shows "null" for it.
                CurCon.setText(""+n.CurCon.getNode2().getIP().toString()+
                        " - " + n.CurCon.getNode2().getLocation());
            }
            else
            {
                CurCon.setText("CurCon is set but null connection!!");
            }
        }

        // Boundary links are read only for a boundary node. getBlink1, getBlink2 and each link's
        // getNode2 must then be non-null, since methods are called on them without checks.
        if(n.isBoundary())
        {
            InetAddress r1 = n.getBlink1().getNode2().getIP();
            InetAddress r2 = n.getBlink2().getNode2().getIP();
            zone_ID z1 = n.getBlink1().getNode2().getZone();
            zone_ID z2 = n.getBlink2().getNode2().getZone();
            location_ID l1 = n.getBlink1().getNode2().getLocation();
            location_ID l2 = n.getBlink2().getNode2().getLocation();

            // Each link shows its IP, then " - ", then zone:location. A null IP leaves the text
            // starting with " - ", and the zone:location part is added only when both are known,
            // so a zone and location printing as 2 and 5 give the tail "2:5".
            String x1 = "";
            String x2 = "";
            if(r1!=null)
                x1 += r1.toString();
            if(r2!=null)
                x2 += r2.toString();

            x1 += " - ";
            x2 += " - ";
            if(z1 != null && l1 != null)
                x1 += z1.toString() + ":" + l1.toString();
            if(z2 != null && l2 != null)
                x2 += z2.toString() + ":" + l2.toString();
            blink1.setText(x1);
            blink2.setText(x2);
        }
        else
        {
            // Non-boundary nodes show a bare "-", without the leading space of the initial
            // placeholder.
            blink1.setText("-");
            blink2.setText("-");
        }

        // RTT rows come from the cache map keyed by nodeRep; HashMap iteration order is
        // unspecified, so rows can change order between updates.
        dlm3 = new DefaultListModel();
        RTTCacheList.setModel(dlm3);
        HashMap rttCache = n.getRTTCache();
        Iterator rttCacheEntries = rttCache.keySet().iterator();
        while(rttCacheEntries.hasNext())
        {
            nodeRep x = (nodeRep) rttCacheEntries.next();
            Object rtt = rttCache.get(x);
            // Each row is the key's IP followed by the stored RTT object's string form; a null RTT
            // value prints as "null".
            dlm3.addElement(x.getIP()+ " - " + rtt);
        }
    }

    /**
     * Returns the node being shown, or null when none is set or after Kill.
     */
    public node getNode()
    {
        return n;
    }

}
