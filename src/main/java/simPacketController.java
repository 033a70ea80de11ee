/*
 * Swing frame that collects a destination and a packet type for one source node and hands the
 * finished packet to the simulation window. setNode fixes the sending node and fills the read-only
 * source labels, and initSliders raises the three coordinate sliders to the running simulation's
 * address limit. Each coordinate has a slider and a text field, and paired listeners keep the two
 * in step; the OK handler reads the slider values. Pressing OK builds a packet from the sequence
 * number, the location and zone choices, the optional IP and port, and the selected type, then
 * passes it to processPacketInput. Close and the title-bar close box only hide the frame.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <b>simPacketController</b> is a dialog that allows the user to select the 
 * source of a packet and create a packet into the network of the  main simulation 
 * window. In addition to selecting the source, the user can select a location ID
 * or zone  ID destination (if applicable to the protocol being used) and the packet
 * type.
 */
public class simPacketController	extends JFrame 
{
    /**
     * Simulation window that receives each built packet and supplies the address limit used to
     * clamp typed coordinates; only the one-argument constructor assigns it.
     */
    private simWin win;

	/**
	 * Default Constructor
	 * 
	 */
	public simPacketController() 
	{
		// Builds all components without a simulation window; main below uses this form to show the
		// frame on its own.
		super();
		//Do all of the buildup.
		initComponents();
	}

	/**
	 * Constructor that specifies the simulation dialog.
	 * 
	 * @param sim	the simulation window
	 */
	public simPacketController(simWin sim) 
	{
		// Components are built first and the simulation window is stored after them.
		super();
		//Do all of the buildup.
		initComponents();
		// No listener fires during initComponents, because slider values are set before their
		// change listeners are attached, so storing the window after the build is safe for the
		// handlers that read it.
		win = sim;
	}

	/**
	 * Initialize the sliders to the correct maximums.
	 * 
	 * @param sim
	 */
	public void initSliders(sim sim)
	{
		// Replaces the class-wide default maximum set in initComponents with this simulation's
		// address limit, so each slider can reach every allowed coordinate. The parameter shares
		// its name with the class sim, but here it is the instance. If a slider's value is above
		// the new maximum, the slider model lowers it, which fires the change listener and
		// rewrites the matching text field.
		xslider.setMaximum( sim.address_limit );
		yslider.setMaximum( sim.address_limit );
		zslider.setMaximum( sim.address_limit );
	}

	/**
	 * Builds the whole frame as four panels stacked in one grid column of the content pane: source
	 * details at row 0, coordinate choice at row 1, packet type at row 2 and buttons at row 3.
	 * Each add gets a fresh GridBagConstraints, so fields such as gridwidth, fill or insets from
	 * the previous component never carry into the next placement.
	 */
	private void initComponents() 
	{
		// Grouping the seven type radio buttons makes selecting one deselect the others; the OK
		// handler asks this group which one is chosen.
		typeGroup = new ButtonGroup();
		sourcePanel = new JPanel();
		sourceIPlabel = new JLabel();
		sourceIP = new JLabel();
		sourcePortlabel = new JLabel();
		sourcePort = new JLabel();
		sourceloclabel = new JLabel();
		sourceloc = new JLabel();
		sourcezonelabel = new JLabel();
		sourcezone = new JLabel();
		destIPlabel = new JLabel();
		destIP = new JTextField();
		destPortlabel = new JLabel();
		destPort = new JTextField();
		seqlabel = new JLabel();
		seq = new JTextField();
		choicePanel = new JPanel();
		destloclabel = new JLabel();
		destzonelabel = new JLabel();
		destsubzonelabel = new JLabel();
		xzonelabel = new JLabel();
		xzone = new JTextField();
		xcheck = new JCheckBox();
		subxcheck = new JCheckBox();
		xslider = new JSlider();
		yzonelabel = new JLabel();
		yzone = new JTextField();
		ycheck = new JCheckBox();
		subycheck = new JCheckBox();
		yslider = new JSlider();
		zzonelabel = new JLabel();
		zzone = new JTextField();
		zcheck = new JCheckBox();
		subzcheck = new JCheckBox();
		zslider = new JSlider();
		typePanel = new JPanel();
		typelabel = new JLabel();
		DATAlabel = new JLabel();
		DATAbutton = new JRadioButton();
		ACKlabel = new JLabel();
		ACKbutton = new JRadioButton();
		PROBElabel = new JLabel();
		PROBEbutton = new JRadioButton();
		PROBE_ACKlabel = new JLabel();
		PROBE_ACKbutton = new JRadioButton();
		BROADCASTlabel = new JLabel();
		BROADCASTbutton = new JRadioButton();
		BROADCAST_REQlabel = new JLabel();
		BROADCAST_REQbutton = new JRadioButton();
		FAILURElabel = new JLabel();
		FAILUREbutton = new JRadioButton();
		buttonPanel = new JPanel();
		okButton = new JButton();
		closeButton = new JButton();
		GridBagConstraints gridBagConstraints1;

		getContentPane().setLayout(new GridBagLayout());

		setTitle("Packet Destination Selector");
		// The same pale yellow (255, 255, 204) is set on the frame and on every panel, label,
		// check box, slider and radio button, so the panels share one background; the text fields
		// keep their default colour and the two buttons are green.
		setBackground(new Color(255, 255, 204));
		setName("pcFrame");
		setResizable(false);
		// Closing from the title bar is routed to exitForm, which hides the frame rather than
		// ending the program.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitForm(e);
			}
		});

		// Source panel is a two-column grid, with right-aligned captions in column 0 and values or
		// inputs in column 1, on rows 0 to 6.
		sourcePanel.setLayout(new GridBagLayout());

		sourcePanel.setBackground(new Color(255, 255, 204));
		sourceIPlabel.setBackground(new Color(255, 255, 204));
		sourceIPlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sourceIPlabel.setText("Source IP :  ");
		sourceIPlabel.setToolTipText("IP Address of packet source");
		// Captions use a 200-pixel minimum and preferred width with a 240 by 40 maximum; with fill
		// BOTH this lines the caption column up evenly down the panel.
		sourceIPlabel.setMaximumSize(new Dimension(240, 40));
		sourceIPlabel.setMinimumSize(new Dimension(200, 20));
		sourceIPlabel.setPreferredSize(new Dimension(200, 20));
		sourceIPlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourceIPlabel, gridBagConstraints1);

		sourceIP.setBackground(new Color(255, 255, 204));
		sourceIP.setHorizontalAlignment(SwingConstants.CENTER);
		// The four source values show a dash until setNode writes the chosen node's port, IP, zone
		// and location into them.
		sourceIP.setText("-");
		sourceIP.setToolTipText("IP Address of packet source");
		sourceIP.setMaximumSize(new Dimension(240, 40));
		sourceIP.setMinimumSize(new Dimension(120, 20));
		sourceIP.setPreferredSize(new Dimension(180, 20));
		sourceIP.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourceIP, gridBagConstraints1);

		sourcePortlabel.setBackground(new Color(255, 255, 204));
		sourcePortlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sourcePortlabel.setText("Source Port :  ");
		sourcePortlabel.setToolTipText("Port  Address of packet source");
		sourcePortlabel.setMaximumSize(new Dimension(240, 40));
		sourcePortlabel.setMinimumSize(new Dimension(200, 20));
		sourcePortlabel.setPreferredSize(new Dimension(200, 20));
		sourcePortlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourcePortlabel, gridBagConstraints1);

		sourcePort.setBackground(new Color(255, 255, 204));
		sourcePort.setHorizontalAlignment(SwingConstants.CENTER);
		sourcePort.setText("-");
		sourcePort.setToolTipText("Port Address of packet source");
		sourcePort.setMaximumSize(new Dimension(240, 40));
		sourcePort.setMinimumSize(new Dimension(120, 20));
		sourcePort.setPreferredSize(new Dimension(120, 20));
		sourcePort.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourcePort, gridBagConstraints1);

		sourceloclabel.setBackground(new Color(255, 255, 204));
		sourceloclabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sourceloclabel.setText("Source Location ID :  ");
		sourceloclabel.setToolTipText("Location ID of packet source");
		sourceloclabel.setMaximumSize(new Dimension(240, 40));
		sourceloclabel.setMinimumSize(new Dimension(200, 20));
		sourceloclabel.setPreferredSize(new Dimension(200, 20));
		sourceloclabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourceloclabel, gridBagConstraints1);

		sourceloc.setBackground(new Color(255, 255, 204));
		sourceloc.setHorizontalAlignment(SwingConstants.CENTER);
		sourceloc.setText("-");
		sourceloc.setToolTipText("Location ID of packet source");
		sourceloc.setMaximumSize(new Dimension(240, 40));
		sourceloc.setMinimumSize(new Dimension(120, 20));
		sourceloc.setPreferredSize(new Dimension(120, 20));
		sourceloc.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourceloc, gridBagConstraints1);

		sourcezonelabel.setBackground(new Color(255, 255, 204));
		sourcezonelabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sourcezonelabel.setText("Source Zone :  ");
		sourcezonelabel.setToolTipText("Zone ID of packet source");
		sourcezonelabel.setMaximumSize(new Dimension(240, 40));
		sourcezonelabel.setMinimumSize(new Dimension(200, 20));
		sourcezonelabel.setPreferredSize(new Dimension(200, 20));
		sourcezonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourcezonelabel, gridBagConstraints1);

		sourcezone.setBackground(new Color(255, 255, 204));
		sourcezone.setHorizontalAlignment(SwingConstants.CENTER);
		sourcezone.setText("-");
		sourcezone.setToolTipText("Zone ID of packet source");
		sourcezone.setMaximumSize(new Dimension(240, 40));
		sourcezone.setMinimumSize(new Dimension(120, 20));
		sourcezone.setPreferredSize(new Dimension(120, 20));
		sourcezone.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(sourcezone, gridBagConstraints1);

		destIPlabel.setBackground(new Color(255, 255, 204));
		destIPlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		destIPlabel.setText("Destination IP :  ");
		destIPlabel.setToolTipText("IP Address of packet destination");
		destIPlabel.setMaximumSize(new Dimension(240, 40));
		destIPlabel.setMinimumSize(new Dimension(200, 20));
		destIPlabel.setPreferredSize(new Dimension(200, 20));
		destIPlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(destIPlabel, gridBagConstraints1);

		// The three editable fields in this panel get no fill, so they stay at their 180-pixel
		// preferred width instead of stretching to their cell like the labels.
		destIP.setHorizontalAlignment(SwingConstants.CENTER);
		destIP.setToolTipText("IP Address of packet destination");
		destIP.setMinimumSize(new Dimension(180, 20));
		destIP.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		sourcePanel.add(destIP, gridBagConstraints1);

		destPortlabel.setBackground(new Color(255, 255, 204));
		destPortlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		destPortlabel.setText("Destination Port :  ");
		destPortlabel.setToolTipText("Port  Address of packet destination");
		destPortlabel.setMaximumSize(new Dimension(240, 40));
		destPortlabel.setMinimumSize(new Dimension(200, 20));
		destPortlabel.setPreferredSize(new Dimension(200, 20));
		destPortlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(destPortlabel, gridBagConstraints1);

		destPort.setHorizontalAlignment(SwingConstants.CENTER);
		destPort.setToolTipText("Port Address of packet destination");
		destPort.setMinimumSize(new Dimension(180, 20));
		destPort.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		sourcePanel.add(destPort, gridBagConstraints1);

		seqlabel.setBackground(new Color(255, 255, 204));
		seqlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		seqlabel.setText("Sequence Number :  ");
		seqlabel.setToolTipText("Sequence number for this packet (leave blank for default)");
		seqlabel.setMaximumSize(new Dimension(240, 40));
		seqlabel.setMinimumSize(new Dimension(200, 20));
		seqlabel.setPreferredSize(new Dimension(200, 20));
		seqlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		sourcePanel.add(seqlabel, gridBagConstraints1);

		// This text is read only when OK is pressed; blank or non-numeric input becomes sequence
		// number 0.
		seq.setHorizontalAlignment(SwingConstants.CENTER);
		seq.setToolTipText("Sequence number for this packet (leave blank for default)");
		seq.setMinimumSize(new Dimension(180, 20));
		seq.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 6;
		sourcePanel.add(seq, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// Fill HORIZONTAL lets the source panel stretch to the width of the content pane's single
		// column, which the widest panel sets.
		getContentPane().add(sourcePanel, gridBagConstraints1);

		// Choice panel is a four-column grid with a heading row at 2. For each of x, y and z it
		// has one row of caption, text field, zone check box and subzone check box, followed by a
		// full-width slider row, giving rows 3 to 8.
		choicePanel.setLayout(new GridBagLayout());

		choicePanel.setBackground(new Color(255, 255, 204));
		destloclabel.setBackground(new Color(255, 255, 204));
		destloclabel.setHorizontalAlignment(SwingConstants.CENTER);
		destloclabel.setText("Choose Destination Location ID:");
		destloclabel.setToolTipText("Location ID of packet destination");
		destloclabel.setMaximumSize(new Dimension(240, 40));
		destloclabel.setMinimumSize(new Dimension(200, 20));
		destloclabel.setPreferredSize(new Dimension(200, 20));
		destloclabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		// The heading spans columns 0 and 1, so the Zone and Subzone headings sit above the
		// check-box columns 2 and 3.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		// The ten-pixel top inset separates this heading row from the source panel above it.
		gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
		choicePanel.add(destloclabel, gridBagConstraints1);

		destzonelabel.setBackground(new Color(255, 255, 204));
		destzonelabel.setHorizontalAlignment(SwingConstants.CENTER);
		destzonelabel.setText("Zone :");
		destzonelabel.setToolTipText("Zone ID of packet destination");
		destzonelabel.setMaximumSize(new Dimension(240, 40));
		destzonelabel.setMinimumSize(new Dimension(50, 20));
		destzonelabel.setPreferredSize(new Dimension(50, 20));
		destzonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
		choicePanel.add(destzonelabel, gridBagConstraints1);

		destsubzonelabel.setBackground(new Color(255, 255, 204));
		destsubzonelabel.setHorizontalAlignment(SwingConstants.CENTER);
		destsubzonelabel.setText("Subzone :");
		destsubzonelabel.setToolTipText("Subzone of packet destination");
		destsubzonelabel.setMaximumSize(new Dimension(240, 40));
		destsubzonelabel.setMinimumSize(new Dimension(50, 20));
		destsubzonelabel.setPreferredSize(new Dimension(70, 20));
		destsubzonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
		choicePanel.add(destsubzonelabel, gridBagConstraints1);

		xzonelabel.setBackground(new Color(255, 255, 204));
		xzonelabel.setHorizontalAlignment(SwingConstants.RIGHT);
		xzonelabel.setText("x-coordinate of destination :  ");
		xzonelabel.setToolTipText("x-coordinate of destination location ID");
		xzonelabel.setMaximumSize(new Dimension(240, 40));
		xzonelabel.setMinimumSize(new Dimension(200, 20));
		xzonelabel.setPreferredSize(new Dimension(200, 20));
		xzonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		choicePanel.add(xzonelabel, gridBagConstraints1);

		xzone.setHorizontalAlignment(SwingConstants.CENTER);
		// Text field and slider both start at 0, so they agree before any listener is attached.
		xzone.setText("0");
		xzone.setToolTipText("x-coordinate of destination location ID");
		xzone.setMaximumSize(new Dimension(240, 40));
		xzone.setMinimumSize(new Dimension(120, 20));
		xzone.setPreferredSize(new Dimension(120, 20));
		// The action event fires when Enter is pressed in the field, not on each keystroke, so a
		// typed coordinate reaches the slider only after Enter. Because OK reads the slider, text
		// left without Enter is not used for the packet.
		xzone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				xzoneActionPerformed(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		choicePanel.add(xzone, gridBagConstraints1);

		// In the OK handler the x zone box goes into zone_ID as a boolean, and the x subzone box
		// as a level of 2 when ticked or 0 when not.
		xcheck.setBackground(new Color(255, 255, 204));
		xcheck.setToolTipText("in x-zone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		choicePanel.add(xcheck, gridBagConstraints1);

		subxcheck.setBackground(new Color(255, 255, 204));
		subxcheck.setToolTipText("in x-subzone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 3;
		choicePanel.add(subxcheck, gridBagConstraints1);

		xslider.setBackground(new Color(255, 255, 204));
		// Starts at the class-wide default limit until initSliders sets the running simulation's
		// limit. The value is set before the listener is added, so setup causes no echo into the
		// text field.
		xslider.setMaximum(sim.DEFAULT_ADDRESS_LIMIT);
		xslider.setToolTipText("x-coordinate of destination location ID");
		xslider.setValue(0);
		xslider.setPreferredSize(new Dimension(400, 20));
		xslider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				xsliderStateChanged(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		// Spanning all four columns with a 400-pixel preferred width gives the slider the full row
		// beneath its caption and field.
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		choicePanel.add(xslider, gridBagConstraints1);

		yzonelabel.setBackground(new Color(255, 255, 204));
		yzonelabel.setHorizontalAlignment(SwingConstants.RIGHT);
		yzonelabel.setText("y-coordinate of destination :  ");
		yzonelabel.setToolTipText("y-coordinate of destination location ID");
		yzonelabel.setMaximumSize(new Dimension(240, 40));
		yzonelabel.setMinimumSize(new Dimension(200, 20));
		yzonelabel.setPreferredSize(new Dimension(200, 20));
		yzonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		choicePanel.add(yzonelabel, gridBagConstraints1);

		yzone.setHorizontalAlignment(SwingConstants.CENTER);
		yzone.setText("0");
		yzone.setToolTipText("y-coordinate of destination location ID");
		yzone.setMaximumSize(new Dimension(240, 40));
		yzone.setMinimumSize(new Dimension(120, 20));
		yzone.setPreferredSize(new Dimension(120, 20));
		// Same Enter-driven sync as the x field, handled by yzoneActionPerformed.
		yzone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				yzoneActionPerformed(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		choicePanel.add(yzone, gridBagConstraints1);

		ycheck.setBackground(new Color(255, 255, 204));
		ycheck.setToolTipText("in y-zone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 5;
		choicePanel.add(ycheck, gridBagConstraints1);

		subycheck.setBackground(new Color(255, 255, 204));
		subycheck.setToolTipText("in y-subzone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 5;
		choicePanel.add(subycheck, gridBagConstraints1);

		yslider.setBackground(new Color(255, 255, 204));
		// Same default-then-initSliders maximum as the x slider.
		yslider.setMaximum(sim.DEFAULT_ADDRESS_LIMIT);
		yslider.setToolTipText("y-coordinate of destination location ID");
		yslider.setValue(0);
		yslider.setPreferredSize(new Dimension(400, 20));
		yslider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ysliderStateChanged(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		choicePanel.add(yslider, gridBagConstraints1);

		zzonelabel.setBackground(new Color(255, 255, 204));
		zzonelabel.setHorizontalAlignment(SwingConstants.RIGHT);
		zzonelabel.setText("z-coordinate of destination :  ");
		zzonelabel.setToolTipText("z-coordinate of destination location ID");
		zzonelabel.setMaximumSize(new Dimension(240, 40));
		zzonelabel.setMinimumSize(new Dimension(200, 20));
		zzonelabel.setPreferredSize(new Dimension(200, 20));
		zzonelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		choicePanel.add(zzonelabel, gridBagConstraints1);

		zzone.setHorizontalAlignment(SwingConstants.CENTER);
		zzone.setText("0");
		zzone.setToolTipText("z-coordinate of destination location ID");
		zzone.setMaximumSize(new Dimension(240, 40));
		zzone.setMinimumSize(new Dimension(120, 20));
		zzone.setPreferredSize(new Dimension(120, 20));
		// Same Enter-driven sync as the x field, handled by zzoneActionPerformed.
		zzone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zzoneActionPerformed(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 7;
		choicePanel.add(zzone, gridBagConstraints1);

		zcheck.setBackground(new Color(255, 255, 204));
		zcheck.setToolTipText("in z-zone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 7;
		choicePanel.add(zcheck, gridBagConstraints1);

		subzcheck.setBackground(new Color(255, 255, 204));
		subzcheck.setToolTipText("in z-subzone?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 7;
		choicePanel.add(subzcheck, gridBagConstraints1);

		zslider.setBackground(new Color(255, 255, 204));
		// Same default-then-initSliders maximum as the x slider.
		zslider.setMaximum(sim.DEFAULT_ADDRESS_LIMIT);
		zslider.setToolTipText("z-coordinate of destination location ID");
		zslider.setValue(0);
		zslider.setPreferredSize(new Dimension(400, 20));
		zslider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				zsliderStateChanged(e);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		choicePanel.add(zslider, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(choicePanel, gridBagConstraints1);

		// Type panel has a heading across three columns, then one row per packet type, with a
		// right-aligned caption spanning columns 0 and 1 and its radio button in column 2.
		typePanel.setLayout(new GridBagLayout());

		typePanel.setBackground(new Color(255, 255, 204));
		typelabel.setBackground(new Color(255, 255, 204));
		typelabel.setHorizontalAlignment(SwingConstants.CENTER);
		typelabel.setText("Packet Type:");
		typelabel.setToolTipText("Type of this packet");
		typelabel.setMaximumSize(new Dimension(500, 40));
		typelabel.setMinimumSize(new Dimension(370, 20));
		typelabel.setPreferredSize(new Dimension(370, 20));
		typelabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		// The top inset gives the type heading the same ten-pixel gap from the panel above as the
		// coordinate heading.
		gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
		typePanel.add(typelabel, gridBagConstraints1);

		DATAlabel.setBackground(new Color(255, 255, 204));
		DATAlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		DATAlabel.setText("DATA :     ");
		DATAlabel.setToolTipText("DATA Packet");
		DATAlabel.setMaximumSize(new Dimension(240, 40));
		DATAlabel.setMinimumSize(new Dimension(200, 20));
		DATAlabel.setPreferredSize(new Dimension(200, 20));
		DATAlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(DATAlabel, gridBagConstraints1);

		DATAbutton.setBackground(new Color(255, 255, 204));
		// DATA starts selected, so the group has a selection from the first use of OK; clicking
		// can move the selection but cannot clear it.
		DATAbutton.setSelected(true);
		DATAbutton.setToolTipText("DATA packet");
		typeGroup.add(DATAbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(DATAbutton, gridBagConstraints1);

		ACKlabel.setBackground(new Color(255, 255, 204));
		ACKlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ACKlabel.setText("ACK :     ");
		ACKlabel.setToolTipText("ACK Packet");
		ACKlabel.setMaximumSize(new Dimension(240, 40));
		ACKlabel.setMinimumSize(new Dimension(200, 20));
		ACKlabel.setPreferredSize(new Dimension(200, 20));
		ACKlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(ACKlabel, gridBagConstraints1);

		ACKbutton.setBackground(new Color(255, 255, 204));
		ACKbutton.setToolTipText("ACK packet");
		typeGroup.add(ACKbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(ACKbutton, gridBagConstraints1);

		PROBElabel.setBackground(new Color(255, 255, 204));
		PROBElabel.setHorizontalAlignment(SwingConstants.RIGHT);
		PROBElabel.setText("PROBE :     ");
		PROBElabel.setToolTipText("PROBE Packet");
		PROBElabel.setMaximumSize(new Dimension(240, 40));
		PROBElabel.setMinimumSize(new Dimension(200, 20));
		PROBElabel.setPreferredSize(new Dimension(200, 20));
		PROBElabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(PROBElabel, gridBagConstraints1);

		PROBEbutton.setBackground(new Color(255, 255, 204));
		PROBEbutton.setToolTipText("PROBE Packet");
		typeGroup.add(PROBEbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(PROBEbutton, gridBagConstraints1);

		PROBE_ACKlabel.setBackground(new Color(255, 255, 204));
		PROBE_ACKlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		PROBE_ACKlabel.setText("PROBE ACK :     ");
		PROBE_ACKlabel.setToolTipText("PROBE ACK Packet");
		PROBE_ACKlabel.setMaximumSize(new Dimension(240, 40));
		PROBE_ACKlabel.setMinimumSize(new Dimension(200, 20));
		PROBE_ACKlabel.setPreferredSize(new Dimension(200, 20));
		PROBE_ACKlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(PROBE_ACKlabel, gridBagConstraints1);

		PROBE_ACKbutton.setBackground(new Color(255, 255, 204));
		PROBE_ACKbutton.setToolTipText("PROBE ACK Packet");
		typeGroup.add(PROBE_ACKbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(PROBE_ACKbutton, gridBagConstraints1);

		BROADCASTlabel.setBackground(new Color(255, 255, 204));
		BROADCASTlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		BROADCASTlabel.setText("BROADCAST :     ");
		BROADCASTlabel.setToolTipText("BROADCAST Packet");
		BROADCASTlabel.setMaximumSize(new Dimension(240, 40));
		BROADCASTlabel.setMinimumSize(new Dimension(200, 20));
		BROADCASTlabel.setPreferredSize(new Dimension(200, 20));
		BROADCASTlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(BROADCASTlabel, gridBagConstraints1);

		BROADCASTbutton.setBackground(new Color(255, 255, 204));
		BROADCASTbutton.setToolTipText("BROADCAST Packet");
		typeGroup.add(BROADCASTbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(BROADCASTbutton, gridBagConstraints1);

		BROADCAST_REQlabel.setBackground(new Color(255, 255, 204));
		BROADCAST_REQlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		BROADCAST_REQlabel.setText("BROADCAST REQ :     ");
		BROADCAST_REQlabel.setToolTipText("BROADCAST Request Packet");
		BROADCAST_REQlabel.setMaximumSize(new Dimension(240, 40));
		BROADCAST_REQlabel.setMinimumSize(new Dimension(200, 20));
		BROADCAST_REQlabel.setPreferredSize(new Dimension(200, 20));
		BROADCAST_REQlabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(BROADCAST_REQlabel, gridBagConstraints1);

		BROADCAST_REQbutton.setBackground(new Color(255, 255, 204));
		BROADCAST_REQbutton.setToolTipText("BROADCAST Request Packet");
		typeGroup.add(BROADCAST_REQbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(BROADCAST_REQbutton, gridBagConstraints1);

		FAILURElabel.setBackground(new Color(255, 255, 204));
		FAILURElabel.setHorizontalAlignment(SwingConstants.RIGHT);
		FAILURElabel.setText("FAILURE :     ");
		FAILURElabel.setToolTipText("Routing Failure Packet");
		FAILURElabel.setMaximumSize(new Dimension(240, 40));
		FAILURElabel.setMinimumSize(new Dimension(200, 20));
		FAILURElabel.setPreferredSize(new Dimension(200, 20));
		FAILURElabel.setHorizontalTextPosition(SwingConstants.CENTER);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(FAILURElabel, gridBagConstraints1);

		FAILUREbutton.setBackground(new Color(255, 255, 204));
		FAILUREbutton.setToolTipText("Routing Failure Packet");
		typeGroup.add(FAILUREbutton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		typePanel.add(FAILUREbutton, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(typePanel, gridBagConstraints1);

		// The OK and Close buttons sit centred, with 20-pixel gaps horizontally and vertically
		// around them.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));

		buttonPanel.setBackground(new Color(255, 255, 204));
		okButton.setBackground(new Color(204, 255, 204));
		okButton.setText("OK");
		okButton.setMaximumSize(new Dimension(500, 40));
		okButton.setMinimumSize(new Dimension(120, 25));
		okButton.setPreferredSize(new Dimension(150, 25));
		// OK is wired to mousePressed instead of an ActionListener. It therefore fires as the
		// mouse button goes down, even if the pointer is then dragged off, and activating the
		// button from the keyboard does not run it.
		okButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				okButtonMousePressed(e);
			}
		});

		buttonPanel.add(okButton);

		closeButton.setBackground(new Color(204, 255, 204));
		closeButton.setText("Close");
		closeButton.setMaximumSize(new Dimension(500, 40));
		closeButton.setMinimumSize(new Dimension(120, 25));
		closeButton.setPreferredSize(new Dimension(150, 25));
		// Close also acts on mouse press, in the same way as OK.
		closeButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				closeButtonMousePressed(e);
			}
		});

		buttonPanel.add(closeButton);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(buttonPanel, gridBagConstraints1);

		// pack sizes the non-resizable frame from the preferred sizes set above, so it must come
		// after every add.
		pack();
	}

	/**
	 * Parses the x field, clamps it to the range from 0 to the simulation's address limit, then
	 * moves the slider. Moving the slider fires xsliderStateChanged, which writes the slider value
	 * back into the field. With a limit of 100, entering 150 leaves both at 100, entering -5
	 * leaves both at 0, and entering abc resets both to 0.
	 */
	private void xzoneActionPerformed(ActionEvent e) {//GEN-FIRST:event_xzoneActionPerformed
		int xzone_num = 0;
		try
		{
			xzone_num = Integer.parseInt( xzone.getText());
		}
		catch (NumberFormatException nfe)
		{
			// Text too large for an int, such as 99999999999, also lands here and becomes 0 rather
			// than the address limit.
			xzone.setText("0");
			xslider.setValue( 0 );
			return;
		}
		if ( xzone_num < 0 )
		{
			xzone.setText( "0" );
			xslider.setValue( 0 );
		}
		else if ( xzone_num > win.getSim().address_limit )
		{
			// Clamping the text as well as the slider keeps the field from showing a coordinate
			// the slider does not hold.
			xzone.setText( Integer.toString(win.getSim().address_limit) );
			xslider.setValue( win.getSim().address_limit );
		}
		else
		{
			// A slider already at this value fires no change event, so the field keeps the text as
			// typed: entering 007 with the slider at 7 leaves 007 showing.
			xslider.setValue( xzone_num );
		}
	}//GEN-LAST:event_xzoneActionPerformed

	/**
	 * Same parse, clamp and slider sync as the x handler, applied to the y field and slider.
	 */
	private void yzoneActionPerformed(ActionEvent e) {//GEN-FIRST:event_yzoneActionPerformed
		int yzone_num = 0;
		try
		{
			yzone_num = Integer.parseInt( yzone.getText());
		}
		catch (NumberFormatException nfe)
		{
			yzone.setText("0");
			yslider.setValue( 0 );
			return;
		}
		if ( yzone_num < 0 )
		{
			yzone.setText( "0" );
			yslider.setValue( 0 );
		}
		else if ( yzone_num > win.getSim().address_limit )
		{
			yzone.setText( Integer.toString(win.getSim().address_limit) );
			yslider.setValue( win.getSim().address_limit );
		}
		else
		{
			yslider.setValue( yzone_num );
		}
	}//GEN-LAST:event_yzoneActionPerformed

	/**
	 * Same parse, clamp and slider sync as the x handler, applied to the z field and slider.
	 */
	private void zzoneActionPerformed(ActionEvent e) {//GEN-FIRST:event_zzoneActionPerformed
		int zzone_num = 0;
		try
		{
			zzone_num = Integer.parseInt( zzone.getText());
		}
		catch (NumberFormatException nfe)
		{
			zzone.setText("0");
			zslider.setValue( 0 );
			return;
		}
		if ( zzone_num < 0 )
		{
			zzone.setText( "0" );
			zslider.setValue( 0 );
		}
		else if ( zzone_num > win.getSim().address_limit )
		{
			zzone.setText( Integer.toString(win.getSim().address_limit) );
			zslider.setValue( win.getSim().address_limit );
		}
		else
		{
			zslider.setValue( zzone_num );
		}
	}//GEN-LAST:event_zzoneActionPerformed

	/**
	 * Runs after every change of slider value, whether from dragging, a text-field handler or
	 * initSliders, and writes the value into the z field.
	 */
	private void zsliderStateChanged(ChangeEvent e) {//GEN-FIRST:event_zsliderStateChanged
		zzone.setText( Integer.toString(zslider.getValue()) );
	}//GEN-LAST:event_zsliderStateChanged

	/**
	 * Writes each new y slider value into the y field, as the z handler does.
	 */
	private void ysliderStateChanged(ChangeEvent e) {//GEN-FIRST:event_ysliderStateChanged
		yzone.setText( Integer.toString(yslider.getValue()) );
	}//GEN-LAST:event_ysliderStateChanged

	/**
	 * Writes each new x slider value into the x field, as the z handler does.
	 */
	private void xsliderStateChanged(ChangeEvent e) {//GEN-FIRST:event_xsliderStateChanged
		xzone.setText( Integer.toString(xslider.getValue()) );
	}//GEN-LAST:event_xsliderStateChanged

	/**
	 * Hides the frame and sends no packet. Every field, slider and selection stays as it was for
	 * the next time the frame is shown.
	 */
	final void closeButtonMousePressed(MouseEvent e) {//GEN-FIRST:event_closeButtonMousePressed
		hide();
	}//GEN-LAST:event_closeButtonMousePressed

	/**
	 * Reads the controls in a fixed order: sequence number, location from the three sliders, zone
	 * from the six check boxes, destination address, port, then packet type. It builds one packet
	 * from them, using the node last given to setNode as the source. The frame stays open
	 * afterwards, so more packets can be sent with the same or changed settings.
	 */
	final void okButtonMousePressed(MouseEvent e) {//GEN-FIRST:event_okButtonMousePressed
		location_ID loc_ID;
		zone_ID zon_ID;
		InetAddress address = null;
		int dest_port;
		int type = 0;

		//Find out sequence number
		int seq_number = 0;
		try
		{
			// Any parse failure, including blank text, gives 0; negative numbers are kept as
			// entered.
			seq_number = Integer.parseInt( seq.getText() );
		}
		catch (Exception exc)
		{
			seq_number = 0;
		}

		// The location comes from the slider values, not the text fields, so only coordinates set
		// by dragging or confirmed with Enter are used.
		loc_ID = new location_ID( xslider.getValue(), yslider.getValue(), zslider.getValue() );

		//Set up zone ID
		int lvl = 0;
		// Each subzone box maps to level 2 when ticked and 0 otherwise, while the zone boxes go in
		// as booleans. With only x zone and y subzone ticked, the call is zone_ID(true, false,
		// false, 0, 2, 0).
		if ( subxcheck.isSelected() )
			lvl = 2;
		int lvl2 = 0;
		if ( subycheck.isSelected() )
			lvl2 = 2;
		int lvl3 = 0;
		if ( subzcheck.isSelected() )
			lvl3 = 2;
		zon_ID = new zone_ID( xcheck.isSelected(), ycheck.isSelected(), zcheck.isSelected(), lvl, lvl2, lvl3 );

		//Now do IP address, etc.
		if (destIP.getText() == null || destIP.getText().trim().length() == 0)
		{
			// A blank or whitespace-only field gives a null destination address.
			address = null;
		}
		else
		{
			// getByName accepts a literal address or a host name. A host name is looked up through
			// the platform resolver, so the handler waits for that lookup before building the
			// packet.
			try
			{
				// A host that cannot be resolved leaves address null and the packet still goes out.
				address = InetAddress.getByName ( destIP.getText() );
			}
			catch ( UnknownHostException she )
			{
				address = null;
			}
		}

		// A missing or non-numeric port, or one outside 0 to 65535, becomes the default port; for
		// example "70000" gives the default and "80" stays 80.
		try
		{
			// The text is parsed as typed, so surrounding spaces, as in " 80", make parsing fail
			// and give the default port.
			dest_port = Integer.parseInt( destPort.getText() );
		}
		catch ( Exception ex )
		{
			dest_port = nodeRep.DEFAULT_PORT_ADDRESS;
		}
		if ( dest_port < 0 || dest_port > 65535 )//Max unsigned short
			dest_port = nodeRep.DEFAULT_PORT_ADDRESS;

		// getSelection returns the model of the chosen radio button, so the checks below compare
		// against each button's model rather than the buttons themselves. type keeps 0 only if the
		// selection matches none of the seven models.
		ButtonModel bm = typeGroup.getSelection();

		//Packet type codes
		if ( bm == DATAbutton.getModel() )
			type = packet.DATA;
		else if ( bm == ACKbutton.getModel() )
			type = packet.ACK;
		else if ( bm == PROBEbutton.getModel() )
			type = packet.PROBE;
		else if ( bm == PROBE_ACKbutton.getModel() )
			type = packet.PROBE_ACK;
		else if ( bm == BROADCAST_REQbutton.getModel() )
			type = packet.BROADCAST_REQ;
		else if ( bm == BROADCASTbutton.getModel() )
			type = packet.BROADCAST;
		else if ( bm == FAILUREbutton.getModel() )
			type = packet.FAILURE;

		// source must already hold a node from setNode. Its location, zone, IP and port become the
		// packet's origin, and new Date() stamps the moment OK was pressed.
		packet pkt = new packet( type, seq_number, source.getLocation(), source.getZone(), source.getIP(), source.getPort(),
							loc_ID, zon_ID, address, dest_port, new Date() );

		// The simulation window takes the packet from here. Nothing in the dialog is reset, so
		// pressing OK again sends another packet with the same values and a new timestamp.
		win.processPacketInput( pkt );
	}//GEN-LAST:event_okButtonMousePressed

	/** Hide the window when it is closed */
	final void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
		// Same as Close: the frame is hidden, not disposed, so its contents remain when it is
		// shown again.
		hide();
	}//GEN-LAST:event_exitForm

	/**
	 * Test stuff.
	 */
	public static void main(String[] args)
	{
		// Shows the frame on its own, with no simulation window or source node set.
		new simPacketController().show();
	}

	/**
	 * Selects the node whose packets OK will send and shows its details. The node must be a
	 * GRnode; any other nodeRep makes the cast throw ClassCastException before any label changes.
	 * Call it before OK is pressed, because okButtonMousePressed reads source.
	 */
	public void setNode( nodeRep node )
	{
		//Downcast to GRnode
		source = (GRnode)node;

		//Set up source panel initially
		//
		sourcePort.setText(Integer.toString(node.getPort()));
		// Each label shows the value's toString form, so its format depends on the address, zone
		// and location classes.
		sourceIP.setText( node.getIP().toString() );
		sourcezone.setText( node.getZone().toString() );
		sourceloc.setText( node.getLocation().toString() );
	}

	// Variables declaration
	private JPanel sourcePanel;
	private JLabel sourceIPlabel;
	/**
	 * The source value labels are written by setNode and never read back; OK takes the source
	 * details from the node itself.
	 */
	private JLabel sourceIP;
	private JLabel sourcePortlabel;
	private JLabel sourcePort;
	private JLabel sourceloclabel;
	private JLabel sourceloc;
	private JLabel sourcezonelabel;
	private JLabel sourcezone;
	private JLabel destIPlabel;
	/**
	 * Free-text destination address, read only when OK is pressed; blank means no address.
	 */
	private JTextField destIP;
	private JLabel destPortlabel;
	private JTextField destPort;
	private JLabel seqlabel;
	private JTextField seq;
	private JPanel choicePanel;
	private JLabel destloclabel;
	private JLabel destzonelabel;
	private JLabel destsubzonelabel;
	private JLabel xzonelabel;
	/**
	 * The coordinate text fields mirror the sliders, and the sliders hold the values used for the
	 * packet.
	 */
	private JTextField xzone;
	private JCheckBox xcheck;
	private JCheckBox subxcheck;
	/**
	 * Each coordinate slider ranges from 0 to either the default limit or the limit passed through
	 * initSliders.
	 */
	private JSlider xslider;
	private JLabel yzonelabel;
	private JTextField yzone;
	private JCheckBox ycheck;
	private JCheckBox subycheck;
	private JSlider yslider;
	private JLabel zzonelabel;
	private JTextField zzone;
	private JCheckBox zcheck;
	private JCheckBox subzcheck;
	private JSlider zslider;
	private JPanel typePanel;
	private JLabel typelabel;
	private JLabel DATAlabel;
	/**
	 * The type radio buttons are public, so code outside the class can read or change the selected
	 * type directly.
	 */
	public JRadioButton DATAbutton;
	private JLabel ACKlabel;
	public JRadioButton ACKbutton;
	private JLabel PROBElabel;
	public JRadioButton PROBEbutton;
	private JLabel PROBE_ACKlabel;
	public JRadioButton PROBE_ACKbutton;
	private JLabel BROADCASTlabel;
	public JRadioButton BROADCASTbutton;
	private JLabel BROADCAST_REQlabel;
	public JRadioButton BROADCAST_REQbutton;
	private JLabel FAILURElabel;
	public JRadioButton FAILUREbutton;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton closeButton;
	/**
	 * Holds the seven type buttons; the OK handler reads its selection to pick the packet type
	 * code.
	 */
	private ButtonGroup typeGroup;
	// End of variables declaration

	//Application variables
	GRnode source;
	// End of variables declaration
}
