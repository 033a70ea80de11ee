/*
 * Shows one routing node's state in a Swing frame and lets the user start packet traffic from it.
 * update() copies the node's address, state, place, minimal neighbours, routing table and packet
 * queues into labels and fresh list models, so the display changes only when it is called.
 * Broadcast goes straight to the simulator, while Send Packet, Send Probe and Broadcast Request
 * store a pending command and register this viewer with the parent window through getNodeInput.
 * The command then finishes in processNodeInput or processPacketInput, which check waiting_input
 * and waiting_command before acting. A node must be set for update and the buttons to do anything,
 * and the buttons other than Update and Close also need the parent window.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Dialog for viewing routing state of node
 * Relevant data about the routing state of a node is shown in this dialog.
 * It can also be used to trigger messages.
 */

public class simRoutingStateViewer extends JFrame implements NodeInputWaiter {
    // handle to referenced node
    protected GRnode n = null;

    /**
     * Each of the five models is replaced by a new instance on every update() rather than cleared,
     * so a list shows an empty model until update() first runs.
     */
    private DefaultListModel dlm1;        // model for routing table
    private DefaultListModel dlm2;        // model for packets waiting for acknowledgment
    private DefaultListModel dlm3;        // model for packets in queue waiting to be processed
    private DefaultListModel dlm4;        // model for packets in queue waiting to be sent
    private DefaultListModel dlm5;        // model for packets received

    /**
     * Viewer-local codes for the pending command, kept in waiting_command; 0 means none has been
     * chosen yet, and processPacketInput compares them against the packet type constants
     * separately.
     */
    private static final int ROUTE = 1;
    private static final int PROBE = 2;
    private static final int BROADCAST_REQ = 3;

    /**
     * Set by getNodeInput and cleared when a command completes, is rejected or waitCancelled runs;
     * both process methods return at once while it is false, so a stale waiting_command is never
     * acted on.
     */
    private boolean waiting_input = false;    // whether waiting for node to be selected
    private int waiting_command = 0;        // what type of command was waiting

    // parent window
    private simWin win;

    private JButton broadcastReq;
    private JLabel WaitSendLabel;
    private JScrollPane ReceivedPacketPanel;
    private JButton updateButton;
    private JButton sendButton;
    private JList RoutingTableList;
    private JLabel position;
    private JPanel buttonPanel1;
    private JButton broadcast;
    private JLabel WaitProcessLabel;
    private JLabel IP;
    private JLabel port;
    private JLabel minZ;
    private JLabel WaitACKLabel;
    private JScrollPane WaitProcessPanel;
    private JPanel buttonPanel2;
    private JLabel IPLabel;
    private JLabel minY;
    private JScrollPane RoutingTablePanel;
    private JList ReceivedPacketList;
    private JLabel ReceivedPacketLabel;
    private JLabel minXlabel;
    private JLabel location;
    private JList WaitProcessList;
    private JLabel stateLabel;
    private JScrollPane WaitSendPanel;
    private JLabel minX;
    private JLabel minZlabel;
    private JLabel RoutingTableLabel;
    private JList WaitSendList;
    private JLabel zone;
    private JScrollPane WaitACKPanel;
    private JLabel minYlabel;
    private JLabel positionLabel;
    private JList WaitACKList;
    private JButton probeButton;
    private JLabel portLabel;
    private JPanel labelPanel;
    private JButton closeButton;
    private JLabel state;
    private JLabel zoneLabel;
    private JLabel locationLabel;

    /**
     * Leaves both the node and the parent window null, so update() and the action buttons return
     * without doing anything until setNode supplies a node.
     */
    public simRoutingStateViewer() {
        initComponents();
    }

    /**
     * The only constructor that assigns win, which the send, broadcast, probe and
     * broadcast-request handlers use once a node is set.
     */
    public simRoutingStateViewer(simWin w) {
        initComponents();
        this.win = w;
    }

    /**
     * Chains to the no-argument constructor so the components exist before the node is stored; win
     * stays null here.
     */
    public simRoutingStateViewer(GRnode n) {
        this();
        this.n = n;
    }

    /**
     * Builds the whole frame once: a two-column label panel on top and two rows of three buttons
     * below, then packs to the preferred sizes.
     */
    private void initComponents() {
        labelPanel = new JPanel();
        IPLabel = new JLabel();
        IP = new JLabel();
        portLabel = new JLabel();
        port = new JLabel();
        stateLabel = new JLabel();
        state = new JLabel();
        locationLabel = new JLabel();
        location = new JLabel();
        zoneLabel = new JLabel();
        zone = new JLabel();
        positionLabel = new JLabel();
        position = new JLabel();
        RoutingTableLabel = new JLabel();
        RoutingTablePanel = new JScrollPane();
        RoutingTableList = new JList();
        WaitACKLabel = new JLabel();
        WaitACKPanel = new JScrollPane();
        WaitACKList = new JList();
        WaitProcessLabel = new JLabel();
        WaitProcessPanel = new JScrollPane();
        WaitProcessList = new JList();
        WaitSendLabel = new JLabel();
        WaitSendPanel = new JScrollPane();
        WaitSendList = new JList();
        ReceivedPacketLabel = new JLabel();
        ReceivedPacketPanel = new JScrollPane();
        ReceivedPacketList = new JList();
        minXlabel = new JLabel();
        minX = new JLabel();
        minYlabel = new JLabel();
        minY = new JLabel();
        minZlabel = new JLabel();
        minZ = new JLabel();
        buttonPanel1 = new JPanel();
        sendButton = new JButton();
        broadcast = new JButton();
        broadcastReq = new JButton();
        buttonPanel2 = new JPanel();
        probeButton = new JButton();
        updateButton = new JButton();
        closeButton = new JButton();
        // The content pane has a single column: the label panel in row 0 and the two button rows
        // in rows 2 and 3.
        getContentPane().setLayout(new GridBagLayout());

        setTitle("Routing State Viewer");
        setBackground(new Color(255, 255, 204));
        setName("nvframe");
        // The frame cannot be resized, so the preferred and minimum sizes set below decide its
        // final size after pack().
        setResizable(false);
        // Closing the window only hides the frame through exitForm, so the same viewer and its
        // node can be shown again later.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Column 0 holds right-aligned captions anchored EAST and column 1 the values anchored
        // WEST, so each caption sits flush against its value.
        labelPanel.setLayout(new GridBagLayout());

        labelPanel.setBackground(new Color(255, 255, 204));
        IPLabel.setBackground(new Color(255, 255, 204));
        IPLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        IPLabel.setText("IP Address:  ");
        IPLabel.setToolTipText("IP Address of current node");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        labelPanel.add(IPLabel, gridBagConstraints1);

        IP.setBackground(new Color(255, 255, 204));
        IP.setText(" -");
        IP.setToolTipText("IP Address of current node");
        // Every value label starts as " -" and keeps a fixed 15-pixel-high box, so longer text
        // from update() is cut off instead of changing the layout.
        IP.setMaximumSize(new Dimension(300, 30));
        IP.setMinimumSize(new Dimension(200, 15));
        IP.setPreferredSize(new Dimension(200, 15));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        labelPanel.add(IP, gridBagConstraints2);

        portLabel.setBackground(new Color(255, 255, 204));
        portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        portLabel.setText("Port:  ");
        portLabel.setToolTipText("Port address of current node");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        labelPanel.add(portLabel, gridBagConstraints3);

        port.setBackground(new Color(255, 255, 204));
        port.setText(" -");
        port.setToolTipText("Port address of current node");
        port.setMaximumSize(new Dimension(300, 30));
        port.setMinimumSize(new Dimension(200, 15));
        port.setPreferredSize(new Dimension(200, 15));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        labelPanel.add(port, gridBagConstraints4);

        stateLabel.setBackground(new Color(255, 255, 204));
        stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stateLabel.setText("State:  ");
        stateLabel.setToolTipText("State of current node");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.anchor = GridBagConstraints.EAST;
        labelPanel.add(stateLabel, gridBagConstraints5);

        state.setBackground(new Color(255, 255, 204));
        state.setText(" -");
        state.setToolTipText("State of current node");
        state.setMaximumSize(new Dimension(300, 30));
        state.setMinimumSize(new Dimension(200, 15));
        state.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        labelPanel.add(state, gridBagConstraints6);

        locationLabel.setBackground(new Color(255, 255, 204));
        locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        locationLabel.setText("Location ID:  ");
        locationLabel.setToolTipText("Location ID of current node");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        // Row 3 holds nothing, and a GridBagLayout row with no components takes no space, so
        // Location follows State directly.
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        labelPanel.add(locationLabel, gridBagConstraints7);

        location.setBackground(new Color(255, 255, 204));
        location.setText(" -");
        location.setToolTipText("Location ID of current node");
        location.setMaximumSize(new Dimension(300, 30));
        location.setMinimumSize(new Dimension(200, 15));
        location.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        labelPanel.add(location, gridBagConstraints8);

        zoneLabel.setBackground(new Color(255, 255, 204));
        zoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        zoneLabel.setText("Zone:  ");
        zoneLabel.setToolTipText("Zone ID of current node.");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.anchor = GridBagConstraints.EAST;
        labelPanel.add(zoneLabel, gridBagConstraints9);

        zone.setBackground(new Color(255, 255, 204));
        zone.setText(" -");
        zone.setToolTipText("Zone ID of current node");
        zone.setMaximumSize(new Dimension(300, 30));
        zone.setMinimumSize(new Dimension(200, 15));
        zone.setPreferredSize(new Dimension(200, 15));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        labelPanel.add(zone, gridBagConstraints10);

        positionLabel.setBackground(new Color(255, 255, 204));
        positionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        positionLabel.setText("Position:  ");
        positionLabel.setToolTipText("Position of current node");
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 6;
        gridBagConstraints11.anchor = GridBagConstraints.EAST;
        labelPanel.add(positionLabel, gridBagConstraints11);

        position.setBackground(new Color(255, 255, 204));
        position.setText(" -");
        position.setToolTipText("Position of current node");
        position.setMaximumSize(new Dimension(300, 30));
        position.setMinimumSize(new Dimension(200, 15));
        position.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 6;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        labelPanel.add(position, gridBagConstraints12);

        RoutingTableLabel.setBackground(new Color(255, 255, 204));
        RoutingTableLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        RoutingTableLabel.setText("Routing Table:  ");
        RoutingTableLabel.setToolTipText("Entries in Routing Table");
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        // Rows 10 to 14 are empty, so the list rows from 15 to 19 follow the Z neighbour row at
        // row 9 with no gap.
        gridBagConstraints13.gridy = 15;
        gridBagConstraints13.anchor = GridBagConstraints.EAST;
        labelPanel.add(RoutingTableLabel, gridBagConstraints13);

        RoutingTablePanel.setBackground(new Color(255, 255, 204));
        RoutingTablePanel.setMinimumSize(new Dimension(280, 90));
        RoutingTablePanel.setPreferredSize(new Dimension(320, 90));
        RoutingTableList.setBackground(new Color(255, 255, 255));
        RoutingTableList.setToolTipText("Entries in Routing Table");
        // Each list sits inside its scroll pane's viewport, so a long routing table or queue
        // scrolls within the fixed 320 by 90 box.
        RoutingTablePanel.setViewportView(RoutingTableList);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 15;
        labelPanel.add(RoutingTablePanel, gridBagConstraints14);

        WaitACKLabel.setBackground(new Color(255, 255, 204));
        WaitACKLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        WaitACKLabel.setText("Packets waiting for ACK:  ");
        WaitACKLabel.setToolTipText("Packet waiting for acknowledgment");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 16;
        gridBagConstraints15.anchor = GridBagConstraints.EAST;
        labelPanel.add(WaitACKLabel, gridBagConstraints15);

        WaitACKPanel.setBackground(new Color(255, 255, 204));
        WaitACKPanel.setMinimumSize(new Dimension(280, 90));
        WaitACKPanel.setPreferredSize(new Dimension(320, 90));
        WaitACKList.setBackground(new Color(255, 255, 255));
        WaitACKList.setToolTipText("Packets waiting for acknowledgment");
        WaitACKPanel.setViewportView(WaitACKList);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 16;
        labelPanel.add(WaitACKPanel, gridBagConstraints16);

        WaitProcessLabel.setBackground(new Color(255, 255, 204));
        WaitProcessLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        WaitProcessLabel.setText("Packets to be processed:  ");
        WaitProcessLabel.setToolTipText("Packet waiting to be processed");
        WaitProcessLabel.setMaximumSize(new Dimension(200, 15));
        WaitProcessLabel.setMinimumSize(new Dimension(180, 15));
        WaitProcessLabel.setPreferredSize(new Dimension(180, 15));
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 17;
        gridBagConstraints17.anchor = GridBagConstraints.EAST;
        labelPanel.add(WaitProcessLabel, gridBagConstraints17);

        WaitProcessPanel.setBackground(new Color(255, 255, 204));
        WaitProcessPanel.setMinimumSize(new Dimension(280, 90));
        WaitProcessPanel.setPreferredSize(new Dimension(320, 90));
        WaitProcessList.setBackground(new Color(255, 255, 255));
        WaitProcessList.setToolTipText("Packets waiting for acknowledgment");
        WaitProcessPanel.setViewportView(WaitProcessList);

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 17;
        labelPanel.add(WaitProcessPanel, gridBagConstraints18);

        WaitSendLabel.setBackground(new Color(255, 255, 204));
        WaitSendLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        WaitSendLabel.setText("Packets to be sent:  ");
        WaitSendLabel.setToolTipText("Packet waiting to be sent");
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 18;
        gridBagConstraints19.anchor = GridBagConstraints.EAST;
        labelPanel.add(WaitSendLabel, gridBagConstraints19);

        WaitSendPanel.setBackground(new Color(255, 255, 204));
        WaitSendPanel.setMinimumSize(new Dimension(280, 90));
        WaitSendPanel.setPreferredSize(new Dimension(320, 90));
        WaitSendList.setBackground(new Color(255, 255, 255));
        WaitSendList.setToolTipText("Packets waiting for acknowledgment");
        WaitSendPanel.setViewportView(WaitSendList);

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 18;
        labelPanel.add(WaitSendPanel, gridBagConstraints20);

        ReceivedPacketLabel.setBackground(new Color(255, 255, 204));
        ReceivedPacketLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ReceivedPacketLabel.setText("Packets Received:  ");
        ReceivedPacketLabel.setToolTipText("List of packets received");
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 19;
        gridBagConstraints21.anchor = GridBagConstraints.EAST;
        labelPanel.add(ReceivedPacketLabel, gridBagConstraints21);

        ReceivedPacketPanel.setBackground(new Color(255, 255, 204));
        ReceivedPacketPanel.setMinimumSize(new Dimension(280, 90));
        ReceivedPacketPanel.setPreferredSize(new Dimension(320, 90));
        ReceivedPacketList.setBackground(new Color(255, 255, 255));
        ReceivedPacketList.setToolTipText("List of packets received");
        ReceivedPacketPanel.setViewportView(ReceivedPacketList);

        GridBagConstraints gridBagConstraints211 = new GridBagConstraints();
        gridBagConstraints211.gridx = 1;
        gridBagConstraints211.gridy = 19;
        labelPanel.add(ReceivedPacketPanel, gridBagConstraints211);

        // Although created after the packet lists, the three minimal-neighbour rows use gridy 7 to
        // 9, so they appear between Position and Routing Table.
        minXlabel.setBackground(new Color(255, 255, 204));
        minXlabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minXlabel.setText("Minimal X neighbour:  ");
        minXlabel.setToolTipText("Neighbour minimum in x-coordinate");
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 7;
        gridBagConstraints22.anchor = GridBagConstraints.EAST;
        labelPanel.add(minXlabel, gridBagConstraints22);

        minX.setBackground(new Color(255, 255, 204));
        minX.setText(" -");
        minX.setToolTipText("Neighbour minimum in x-coordinate");
        minX.setMaximumSize(new Dimension(300, 30));
        minX.setMinimumSize(new Dimension(200, 15));
        minX.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 7;
        gridBagConstraints23.anchor = GridBagConstraints.WEST;
        labelPanel.add(minX, gridBagConstraints23);

        minYlabel.setBackground(new Color(255, 255, 204));
        minYlabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minYlabel.setText("Minimal Y neighbour:  ");
        minYlabel.setToolTipText("Neighbour minimum in y-coordinate");
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 8;
        gridBagConstraints24.anchor = GridBagConstraints.EAST;
        labelPanel.add(minYlabel, gridBagConstraints24);

        minY.setBackground(new Color(255, 255, 204));
        minY.setText(" -");
        minY.setToolTipText("Neighbour minimum in y-coordinate");
        minY.setMaximumSize(new Dimension(300, 30));
        minY.setMinimumSize(new Dimension(200, 15));
        minY.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 1;
        gridBagConstraints25.gridy = 8;
        gridBagConstraints25.anchor = GridBagConstraints.WEST;
        labelPanel.add(minY, gridBagConstraints25);

        minZlabel.setBackground(new Color(255, 255, 204));
        minZlabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minZlabel.setText("Minimal Z neighbour:  ");
        minZlabel.setToolTipText("Neighbour minimum in z-coordinate");
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 9;
        gridBagConstraints26.anchor = GridBagConstraints.EAST;
        labelPanel.add(minZlabel, gridBagConstraints26);

        minZ.setBackground(new Color(255, 255, 204));
        minZ.setText(" -");
        minZ.setToolTipText("Neighbour minimum in z-coordinate");
        minZ.setMaximumSize(new Dimension(300, 30));
        minZ.setMinimumSize(new Dimension(200, 15));
        minZ.setPreferredSize(new Dimension(300, 15));
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 9;
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        labelPanel.add(minZ, gridBagConstraints27);

        // Filling BOTH lets the label panel take the full width of the content column, which the
        // button rows then match with HORIZONTAL fill.
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 0;
        gridBagConstraints28.fill = GridBagConstraints.BOTH;
        gridBagConstraints28.anchor = GridBagConstraints.NORTH;
        getContentPane().add(labelPanel, gridBagConstraints28);

        // One row with as many columns as buttons, so the three buttons get equal widths; the
        // vertical gap of 20 has no effect with a single row.
        buttonPanel1.setLayout(new GridLayout(1, 0, 0, 20));

        buttonPanel1.setBackground(new Color(255, 255, 204));
        sendButton.setBackground(new Color(204, 255, 204));
        sendButton.setText("Send Packet");
        sendButton.setToolTipText("Send a packet to another node (defaults to DATA packet).");
        sendButton.setPreferredSize(new Dimension(100, 25));
        // The handler runs on mouse press, not on an action event, so it fires as soon as the
        // button is pressed and is not reached by keyboard activation.
        sendButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                sendButtonMousePressed(evt);
            }
        });

        buttonPanel1.add(sendButton);

        broadcast.setBackground(new Color(204, 255, 204));
        broadcast.setText("Broadcast");
        broadcast.setToolTipText("Send a broadcast packet");
        broadcast.setPreferredSize(new Dimension(100, 25));
        broadcast.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                broadcastMousePressed(evt);
            }
        });

        buttonPanel1.add(broadcast);

        broadcastReq.setBackground(new Color(204, 255, 204));
        broadcastReq.setText("Broadcast Request");
        broadcastReq.setToolTipText("Send a broadcast request to another node.");
        broadcastReq.setPreferredSize(new Dimension(100, 25));
        broadcastReq.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                broadcastReqMousePressed(evt);
            }
        });

        buttonPanel1.add(broadcastReq);

        // Row 1 of the content pane is left empty and takes no space, so the first button row sits
        // directly under the label panel.
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 2;
        gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel1, gridBagConstraints29);

        buttonPanel2.setLayout(new GridLayout(1, 0, 0, 20));

        buttonPanel2.setBackground(new Color(255, 255, 204));
        probeButton.setBackground(new Color(204, 255, 204));
        probeButton.setText("Send Probe");
        probeButton.setToolTipText("Send a probe packet.");
        probeButton.setPreferredSize(new Dimension(100, 25));
        probeButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                probeButtonMousePressed(evt);
            }
        });

        buttonPanel2.add(probeButton);

        updateButton.setBackground(new Color(204, 255, 204));
        updateButton.setText("Update");
        updateButton.setToolTipText("Update status of node");
        updateButton.setPreferredSize(new Dimension(100, 25));
        updateButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                updateButtonMousePressed(evt);
            }
        });

        buttonPanel2.add(updateButton);

        closeButton.setBackground(new Color(204, 255, 204));
        closeButton.setText("Close");
        closeButton.setToolTipText("Close this window");
        closeButton.setPreferredSize(new Dimension(100, 25));
        closeButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                closeButtonMousePressed(evt);
            }
        });

        buttonPanel2.add(closeButton);

        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 3;
        gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel2, gridBagConstraints30);

        // Sizes the frame to its components' preferred sizes; since it is not resizable, this is
        // the size it keeps.
        pack();
    }

    /**
     * Starts a two-step send: the user is prompted, win.pc is given this node and shown, and the
     * ROUTE command is armed; unlike probe and broadcast request, no packet type is preselected,
     * and processPacketInput accepts any packet type for ROUTE.
     */
    final void sendButtonMousePressed(MouseEvent evt) {
        if (n == null)
            return;

        // change state to waiting for connection choice
        // alert user to select node - then remember command to complete command

        win.alert("Please select destination node.");
        win.pc.setNode(n);
        win.pc.show();
        // Arming comes last, after the prompt and display, and it replaces any command this viewer
        // was already waiting on.
        getNodeInput(ROUTE);
    }

    /**
     * Needs no second choice, so the broadcast packet is generated at once and no command is
     * stored or registered.
     */
    final void broadcastMousePressed(MouseEvent evt) {
        if (n == null)
            return;
        // generate broadcast message
        win.getSim().generateBroadcastPacket(n);
    }

    /**
     * Same two-step flow as sending, but a chosen node only has to be non-null, so choosing this
     * viewer's own node is accepted.
     */
    final void broadcastReqMousePressed(MouseEvent evt) {
        if (n == null)
            return;
        // change state to waiting for node choice used as broadcast
        // alert user to select node - then remember command to complete command
        win.alert("Please select destination broadcast node.");
        // The panel's broadcast-request option is preselected so a packet picked there matches
        // the type the pending command expects.
        win.pc.BROADCAST_REQbutton.setSelected(true);
        win.pc.setNode(n);
        win.pc.show();
        // Arms BROADCAST_REQ so a later node choice calls generateBroadcastRequest, or a chosen
        // packet is sent only if its type is packet.BROADCAST_REQ.
        getNodeInput(BROADCAST_REQ);
    }

    /**
     * A chosen node must be non-null and not equal to this viewer's node, or the choice is
     * rejected with an alert and the command is dropped.
     */
    final void probeButtonMousePressed(MouseEvent evt) {
        if (n == null)
            return;
        // change state to waiting for node choice used as probe destination
        // alert user to select node - then remember command to complete command
        win.alert("Please select destination node.");
        // Selecting the probe option lines up with processPacketInput, which accepts only PROBE
        // packets for a pending probe.
        win.pc.PROBEbutton.setSelected(true);
        win.pc.setNode(n);
        win.pc.show();
        // Arms PROBE; a later packet choice is sent only if its type is packet.PROBE, and a packet
        // of any other type leaves the command waiting.
        getNodeInput(PROBE);
    }

    //Closes this dialog
    protected void closeButtonMousePressed(MouseEvent evt) {
        // Hides the frame without touching the pending command, so a command armed before closing
        // can still complete.
        hide();
    }

    // Refreshes the displayed node state
    protected void updateButtonMousePressed(MouseEvent evt) {
        // Refreshes everything from the current node's live state; nothing is refreshed
        // automatically.
        update();
    }

    // Closes the dialog
    protected void exitForm(WindowEvent evt) {
        hide();
    }

    /**
     * Main method - opens a viewer without a node
     */
    public static void main(String[] args) {
        // With no node and no parent window, only the empty layout is shown: update() returns at
        // once and the action buttons do nothing.
        new simRoutingStateViewer().show();
    }

    /**
     * Only stores the node, so the display keeps the previous node's values until update() is
     * called.
     */
    public void setNode(GRnode n1) {
        n = n1;
    }

    /**
     * Rebuilds the whole display from n in a fixed order: labels, the three minimal neighbours,
     * then the five lists; it does nothing while n is null.
     */
    public void update() {
        if (n == null)
            return;
        // basic node data

        IP.setText(n.getIP().toString());
        port.setText(Integer.toString(n.getPort()));
        // The text is built from the state name, then the role, then an optional reference marker;
        // a STABLE boundary reference node shows "STABLE BOUNDARY REFERENCE".
        String stateS = "";
        // The node states map to names; any other code leaves the text empty, so only the role
        // suffixes appear, e.g. " CORE".
        if (n.getState() == node.UNCONNECTED)
            stateS = "UNCONNECTED";
        else
        if (n.getState() == node.TRANSITION)
            stateS = "TRANSITION";
        else
        if (n.getState() == node.CONNECTED)
            stateS = "CONNECTED";
        else if (n.getState() == node.STABLE)
            stateS = "STABLE";
        else if (n.getState() == node.UNSTABLE)
            stateS = "UNSTABLE";
        else if (n.getState() == node.REPAIR)
            stateS = "REPAIR";
        // Every node gets exactly one of the two role words, so the state text is never empty
        // after this step.
        if (n.isBoundary())
            stateS += " BOUNDARY";
        else
            stateS += " CORE";
        if (n.isReferenceNode())
            stateS += " REFERENCE";
        state.setText(stateS);
        // When location, zone or position is null, that label is left untouched, so it keeps " -"
        // or the text from an earlier update.
        if (n.getLocation() != null)
            location.setText(n.getLocation().toString());
        if (n.getZone() != null)
            zone.setText(n.getZone().toString());
        // Shows the position as two coordinates in parentheses, e.g. "(12.0,7.5)" when getX and
        // getY return those doubles.
        if (n.getPos() != null)
            position.setText("(" + n.getPos().getX() + "," + n.getPos().getY() + ")");
        // minimal neighbours
        nodeRep nX = n.getMinimalNodeX();
        nodeRep nY = n.getMinimalNodeY();
        nodeRep nZ = n.getMinimalNodeZ();
        // Each minimal neighbour is shown as ip:port - zone:location, a missing one as " -".
        minX.setText(nX == null ? " -" : nX.getIP().toString() + ":" + Integer.toString(nX.getPort()) +
                " - " + nX.getZone().toString() + ":" + nX.getLocation().toString());
        minY.setText(nY == null ? " -" : nY.getIP().toString() + ":" + Integer.toString(nY.getPort()) +
                " - " + nY.getZone().toString() + ":" + nY.getLocation().toString());
        minZ.setText(nZ == null ? " -" : nZ.getIP().toString() + ":" + Integer.toString(nZ.getPort()) +
                " - " + nZ.getZone().toString() + ":" + nZ.getLocation().toString());
        // routing table
        dlm1 = new DefaultListModel();
        // The new empty model goes into the list before it is filled, so the list shows each entry
        // as it is added.
        RoutingTableList.setModel(dlm1);
        // The raw HashMap maps destination nodeReps to connections, and since HashMap order is
        // undefined the rows can appear in any order across updates.
        HashMap rtable = n.getRoutingTable();
        Iterator<nodeRep> iter = rtable.keySet().iterator();
        while (iter.hasNext()) {
            nodeRep keyn = iter.next();
            // Each row pairs the destination's zone:location with that of the connection's
            // getNode2(), e.g. "2:5 - 2:3" for destination zone 2, location 5 reached through zone
            // 2, location 3.
            connection con = (connection) rtable.get(keyn);
            nodeRep con_node = con.getNode2();
            dlm1.addElement(keyn.getZone() + ":" + keyn.getLocation() + " - " +
                    con_node.getZone() + ":" + con_node.getLocation());
        }
        // packets waiting for acknowledgment
        dlm2 = new DefaultListModel();
        WaitACKList.setModel(dlm2);
        // Read straight from the node's sentPackets field; each row shows the Integer key, then
        // the packet's short form, e.g. "7 - " followed by toStringShort().
        HashMap p_ack = n.sentPackets;
        Iterator<Integer> iter2 = p_ack.keySet().iterator();
        while (iter2.hasNext()) {
            Integer index = iter2.next();
            packet pi = (packet) p_ack.get(index);
            dlm2.addElement(index + " - " + pi.toStringShort());
        }
        // packets to be processed
        dlm3 = new DefaultListModel();
        WaitProcessList.setModel(dlm3);
        // Waiting input is spread over the node's connections, so every connection's in_queue is
        // walked in turn and their packets are joined into one list.
        Iterator<connection> iterc = n.getConnections();
        while (iterc.hasNext()) {
            connection con = iterc.next();
            // Packets from one connection stay in that queue's iteration order, and each
            // connection's block follows the order getConnections returns.
            Iterator<packet> iter3 = con.in_queue.iterator();
            while (iter3.hasNext()) {
                packet pi = iter3.next();
                dlm3.addElement(pi.toStringShort());
            }
        }
        // packets to be sent
        dlm4 = new DefaultListModel();
        WaitSendList.setModel(dlm4);
        // A second, separate pass over the connections collects out_queue packets, so the send
        // list is built the same way as the process list.
        Iterator<connection> iterc2 = n.getConnections();
        while (iterc2.hasNext()) {
            connection con = iterc2.next();
            Iterator<packet> iter4 = con.out_queue.iterator();
            while (iter4.hasNext()) {
                packet pi = iter4.next();
                dlm4.addElement(pi.toStringShort());
            }
        }
        // packets received
        dlm5 = new DefaultListModel();
        ReceivedPacketList.setModel(dlm5);
        // Lists every packet in the node's receivedPackets collection in that collection's
        // iteration order.
        Iterator<packet> iter6 = n.receivedPackets.iterator();
        while (iter6.hasNext()) {
            packet pi = iter6.next();
            dlm5.addElement(pi.toStringShort());
        }
    }

    /**
     * Returns the stored GRnode through its node type, which may be null before setNode or the
     * GRnode constructor.
     */
    public node getNode() {
        return n;
    }
    // called when want to get node input
    // this will notify parent that want node input
    public void getNodeInput(int command_type) {
        // Only one command can be pending per viewer: a second call replaces the first, and the
        // window is handed this viewer as its waiter.
        waiting_input = true;
        waiting_command = command_type;
        win.setWaiter(this);
    }
    // indicate that no longer waiting for input
    public void waitCancelled() {
        // Leaves waiting_command as it is; because both process methods test waiting_input first,
        // the old command cannot run.
        waiting_input = false;
    }

    // check whether can accept node selection to complete command
    public void processNodeInput(nodeRep n1) {
        // Selections that arrive while nothing is pending are ignored, so clicking nodes normally
        // has no effect on this viewer.
        if (!waiting_input)
            return;

        // Every branch below clears waiting_input, so one node selection ends the command whether
        // it succeeds or not, and the user must press the button again after an invalid choice.
        if (waiting_command == ROUTE) {
            // A route needs a real destination other than this node; selecting the viewer's own
            // node or nothing gives "Invalid connection choice."
            if ((n1 != null) && !n1.equals(n)) {
                win.getSim().generatePacket(this.n, n1);
                waiting_input = false;
            }
            else {
                win.alert("Invalid connection choice.");
                waiting_input = false;
            }
        }
        else if (waiting_command == PROBE) {
            if ((n1 != null) && !n1.equals(n)) {
                win.getSim().generateProbePacket(this.n, n1);
                waiting_input = false;
            }
            else {
                win.alert("Invalid connection choice.");
                waiting_input = false;
            }
        }
        else if (waiting_command == BROADCAST_REQ) {
            // Unlike route and probe, the only check is for null, so this node itself is a valid
            // broadcast-request target.
            if (n1 == null) {
                win.alert("Invalid choice of broadcast node.");
                waiting_input = false;
            }
            else {
                win.getSim().generateBroadcastRequest(this.n, n1);
                waiting_input = false;
            }
        }
    }

    // check whether can accept packet selection to complete command
    public void processPacketInput(packet p1) {
        // Ignores packet selections while no command is pending, the same guard used for node
        // selections.
        if (!waiting_input)
            return;

        // a PROBE packet answers a probe command, a BROADCAST_REQ a broadcast request
        if ((waiting_command == ROUTE) ||
            (waiting_command == PROBE) && (p1.type == packet.PROBE) ||
            (waiting_command == BROADCAST_REQ) && (p1.type == packet.BROADCAST_REQ)) {
            // A routed send takes any packet, because && binds tighter than ||: the condition
            // reads ROUTE, or PROBE with a probe packet, or BROADCAST_REQ with a broadcast-request
            // packet, and p1.type is not read for ROUTE.
            n.sendPacket(p1);
            waiting_input = false;
            // Only the packet path unregisters this viewer from the window; the node path clears
            // the flag but keeps the registration.
            win.unregister(this);
        }
    }
}
