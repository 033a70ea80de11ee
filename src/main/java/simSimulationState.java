/*
 * Shows a fixed-size preferences window that edits three simulation settings read through
 * win.getSim(): a link optimization factor, an optimal neighbour count and an RTT variance. Each
 * setting has a text field and a slider kept in step. Pressing Enter in a field parses it, clamps
 * it and pushes it into the slider, and the slider's change listener writes its value back as
 * text. OK copies the slider values into the simulation, converted to the stored scales, and
 * update() loads the stored values back into the controls. Close, OK and the window's close box
 * only hide the frame, so the same instance can be shown again.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class simSimulationState extends javax.swing.JFrame {
	/**
	 * Source of the simulation settings. It is null when built with the no-argument constructor;
	 * OK then only hides, and update() cannot be used.
	 */
	private simWin win;
	/**
	 * Holds the neighbour count that OK applies, as a raw integer with no scaling.
	 */
	private javax.swing.JSlider optsizeSlider;
  	private javax.swing.JTextField optsize;
  	private javax.swing.JLabel optsizelabel;
  	private javax.swing.JButton okButton;
  	private javax.swing.ButtonGroup typeGroup;
  	private javax.swing.JLabel RTTvariancelabel;
  	/**
  	 * Holds the link factor as a percent from 0 to 100. OK stores its complement, so 30 becomes an
  	 * optimization_factor of 0.7.
  	 */
  	private javax.swing.JSlider linkoptSlider;
  	private javax.swing.JTextField linkopt;
  	/**
  	 * Holds the RTT variance as a whole percent from 0 to 100. OK stores it divided by 100.
  	 */
  	private javax.swing.JSlider RTTvarianceSlider;
  	private javax.swing.JTextField RTTvariance;
  	private javax.swing.JPanel buttonPanel;
  	private javax.swing.JButton closeButton;
  	private javax.swing.JPanel choicePanel;
  	private javax.swing.JLabel linkoptlabel;

  	/** Creates new form */
  	public simSimulationState(){
		initComponents ();
	    
		// These limits must be set after initComponents, which leaves the link slider at a maximum
		// of 1 and the RTT slider at 1000. With a maximum of 1, a typed 0.5 would map to 50 and
		// the slider would clamp it to 1.
		linkoptSlider.setMaximum(100);
		optsizeSlider.setMaximum(10);
		RTTvarianceSlider.setMaximum(100);
	}
	
  	/** Creates new form */
 	public simSimulationState(simWin win) {
		initComponents ();
		this.win = win;
	
		// Same limits, applied after initComponents for the same reason as in the no-argument
		// constructor.
		linkoptSlider.setMaximum(100);
		optsizeSlider.setMaximum(10);
		RTTvarianceSlider.setMaximum(100);
  	}

	/**
	 * Creates every component and wires each field, slider and button to its handler. The
	 * constructors depend on it having created all the sliders before they change slider limits.
	 */
	private void initComponents(){//GEN-BEGIN:initComponents
        typeGroup = new javax.swing.ButtonGroup();
        choicePanel = new javax.swing.JPanel();
        linkoptlabel = new javax.swing.JLabel();
        linkopt = new javax.swing.JTextField();
        linkoptSlider = new javax.swing.JSlider();
        optsizelabel = new javax.swing.JLabel();
        optsize = new javax.swing.JTextField();
        optsizeSlider = new javax.swing.JSlider();
        RTTvariancelabel = new javax.swing.JLabel();
        RTTvariance = new javax.swing.JTextField();
        RTTvarianceSlider = new javax.swing.JSlider();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        // The content pane uses rows 1 and 3 with nothing in row 2. GridBagLayout gives an empty
        // row no height, so the choice panel sits directly above the buttons; the same holds for
        // the choice panel's rows starting at 3.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gc;

        setTitle("Set Simulation Preferences");
        setBackground(new java.awt.Color(255, 255, 204));
        setName("pcFrame");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        choicePanel.setLayout(new GridBagLayout());
        choicePanel.setBackground(new java.awt.Color(255, 255, 204));

        linkoptlabel.setBackground(new java.awt.Color(255, 255, 204));
        linkoptlabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        linkoptlabel.setText("Link Optimization Factor :  ");
        linkoptlabel.setToolTipText("Link Optimization Factor");
        linkoptlabel.setMaximumSize(new java.awt.Dimension(240, 40));
        linkoptlabel.setMinimumSize(new java.awt.Dimension(230, 20));
        linkoptlabel.setPreferredSize(new java.awt.Dimension(230, 20));
        linkoptlabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

		// Choice panel rows alternate a label-and-field row with a slider row that spans the
		// columns below it.
		gc = new GridBagConstraints();
		gc.gridx =0;
		gc.gridy =3;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(5,5,5,5);		
        choicePanel.add(linkoptlabel, gc);

        linkopt.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        linkopt.setText("0");
        linkopt.setToolTipText("Link Optimization Factor");
        linkopt.setMaximumSize(new java.awt.Dimension(240, 40));
        linkopt.setMinimumSize(new java.awt.Dimension(120, 20));
        linkopt.setPreferredSize(new java.awt.Dimension(120, 20));
        // A JTextField's ActionListener fires when Enter is pressed, so typed text is validated
        // only then and not on each keystroke.
        linkopt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkoptActionPerformed(evt);
            }
        });
        gc = new GridBagConstraints();
        gc.gridx =1;
        gc.gridy =3;
		gc.insets = new Insets(5,5,5,5);		
        choicePanel.add(linkopt, gc);

        linkoptSlider.setBackground(new java.awt.Color(255, 255, 204));
        linkoptSlider.setMaximum(1);
        linkoptSlider.setToolTipText("Link Optimization Factor");
        linkoptSlider.setValue(0);
        linkoptSlider.setPreferredSize(new java.awt.Dimension(300, 20));
        // Moving the slider rewrites the field through setlinkopt as slider/100, so 45 shows 0.45.
        linkoptSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                linkoptSliderStateChanged(evt);
            }
        });
        
        gc = new GridBagConstraints();
        gc.gridx =0;
        gc.gridy =4;
        gc.gridwidth = 2;
		gc.insets = new Insets(5,5,5,5);		
        choicePanel.add(linkoptSlider, gc);

        optsizelabel.setBackground(new java.awt.Color(255, 255, 204));
        optsizelabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        optsizelabel.setText("Optimal Number of Neighbours:  ");
        optsizelabel.setToolTipText("Optimal size for a node");
        optsizelabel.setMaximumSize(new java.awt.Dimension(240, 40));
        optsizelabel.setMinimumSize(new java.awt.Dimension(230, 20));
        optsizelabel.setPreferredSize(new java.awt.Dimension(230, 20));
        optsizelabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        
        gc = new GridBagConstraints();
        gc.gridx =0;
        gc.gridy =5;
        gc.fill = GridBagConstraints.BOTH;
        choicePanel.add(optsizelabel, gc);

        optsize.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        optsize.setText("0");
        optsize.setToolTipText("Optimal size for a node");
        optsize.setMaximumSize(new java.awt.Dimension(240, 40));
        optsize.setMinimumSize(new java.awt.Dimension(120, 20));
        optsize.setPreferredSize(new java.awt.Dimension(120, 20));
        optsize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optsizeActionPerformed(evt);
            }
        });
        gc = new GridBagConstraints();
        gc.gridx =1;
        gc.gridy =5;
        choicePanel.add(optsize, gc);

        optsizeSlider.setBackground(new java.awt.Color(255, 255, 204));
        optsizeSlider.setMaximum(10);
        optsizeSlider.setToolTipText("Optimal size for a node");
        optsizeSlider.setValue(0);
        optsizeSlider.setPreferredSize(new java.awt.Dimension(300, 20));
        optsizeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                optsizeSliderStateChanged(evt);
            }
        });
        gc = new GridBagConstraints();
        gc.gridx =0;
        gc.gridy =6;
        gc.gridwidth = 2;
		gc.insets = new Insets(5,5,5,5);		
        choicePanel.add(optsizeSlider, gc);

        RTTvariancelabel.setBackground(new java.awt.Color(255, 255, 204));
        RTTvariancelabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        RTTvariancelabel.setText("RTT Variance (Percent) :");
        RTTvariancelabel.setToolTipText("Variance in the RTT ");
        RTTvariancelabel.setMaximumSize(new java.awt.Dimension(240, 40));
        RTTvariancelabel.setMinimumSize(new java.awt.Dimension(230, 20));
        RTTvariancelabel.setPreferredSize(new java.awt.Dimension(230, 20));
        RTTvariancelabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

		gc = new GridBagConstraints();
		gc.gridx =0;
		gc.gridy =7;
		gc.fill = GridBagConstraints.BOTH;
        choicePanel.add(RTTvariancelabel, gc);

        RTTvariance.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        RTTvariance.setText("0");
        RTTvariance.setToolTipText("Variance in the RTT ");
        RTTvariance.setMaximumSize(new java.awt.Dimension(240, 40));
        RTTvariance.setMinimumSize(new java.awt.Dimension(120, 20));
        RTTvariance.setPreferredSize(new java.awt.Dimension(120, 20));
        RTTvariance.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RTTvarianceActionPerformed(evt);
            }
        });
        gc = new GridBagConstraints();
        gc.gridx=1;
        gc.gridy =7;
        choicePanel.add(RTTvariance, gc);

        RTTvarianceSlider.setBackground(new java.awt.Color(255, 255, 204));
        RTTvarianceSlider.setMaximum(1000);
        RTTvarianceSlider.setToolTipText("Variance in the RTT ");
        RTTvarianceSlider.setValue(0);
        RTTvarianceSlider.setPreferredSize(new java.awt.Dimension(300, 20));
        RTTvarianceSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                RTTvarianceSliderStateChanged(evt);
            }
        });
        gc = new GridBagConstraints();
        gc.gridx =0;
        gc.gridy =8;
        gc.gridwidth = 4;
		gc.insets = new Insets(5,5,5,5);		
        choicePanel.add(RTTvarianceSlider, gc);

		gc = new GridBagConstraints();
		gc.gridx =0;
		gc.gridy =1;
		gc.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(choicePanel, gc);
        
        buttonPanel.setBackground(new java.awt.Color(255, 255, 204));
        okButton.setBackground(new java.awt.Color(204, 255, 204));
        okButton.setText("OK");
        okButton.setMaximumSize(new java.awt.Dimension(500, 40));
        okButton.setMinimumSize(new java.awt.Dimension(120, 25));
        okButton.setPreferredSize(new java.awt.Dimension(150, 25));
        // This fires on the mouse press itself. Keyboard activation of the button fires only
        // action events, so it does not reach this handler; the same applies to Close.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });
        buttonPanel.add(okButton);
        
        closeButton.setBackground(new java.awt.Color(204, 255, 204));
        closeButton.setText("Close");
        closeButton.setMaximumSize(new java.awt.Dimension(500, 40));
        closeButton.setMinimumSize(new java.awt.Dimension(120, 25));
        closeButton.setPreferredSize(new java.awt.Dimension(150, 25));
        closeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                closeButtonMousePressed(evt);
            }
        });
        buttonPanel.add(closeButton);
        
		gc = new GridBagConstraints();
		gc.gridx =0;
		gc.gridy =3;
		gc.gridwidth =3;
		gc.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gc);
        
		// Sizes the frame to the preferred sizes set above. Because resizing was turned off first,
		// this is the frame's final size.
		pack ();
    }//GEN-END:initComponents

	/**
	 * Parses the field as a double in the range 0 to 1. Unparseable text resets both field and
	 * slider to 0. Out-of-range values are clamped, so a typed 1.7 ends as 1.0 with the slider at
	 * 100.
	 */
	private void linkoptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_linkoptActionPerformed
		double value;
	    
		try{
			value = Double.parseDouble(linkopt.getText());
		}catch(NumberFormatException e){
		    linkopt.setText("0");
		    linkoptSlider.setValue(0);
		    return;
		}

		if(value < 0){
		    linkopt.setText("0");
		    linkoptSlider.setValue(0);
		}else if(value > 1){
		    linkopt.setText(Double.toString(1));
		    linkoptSlider.setValue(100);
		}else
		    setlinkoptSlider(value);
	}//GEN-LAST:event_linkoptActionPerformed

	/**
	 * If the slider value actually changes, its listener then rewrites the field, so a typed 0.333
	 * is shown as 0.33.
	 */
	private void setlinkoptSlider(double value){
		// Rounds to the nearest percent, so 0.29 * 100 = 28.999... becomes 29.
		linkoptSlider.setValue((int)Math.round(value * 100));
	}
	
	/**
	 * Accepts only whole numbers, so text such as 2.5 fails Integer.parseInt and resets to 0.
	 * Values are clamped to the range 0 through sim.MAXIMUM_OPTIMAL_NODE_SIZE, the same bound
	 * update() uses for the slider maximum.
	 */
	private void optsizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optsizeActionPerformed
		int value;
	    
		try{
			value = Integer.parseInt(optsize.getText());
		}catch(NumberFormatException e){
		    optsize.setText("0");
		    optsizeSlider.setValue(0);
		    return;
		}

		if(value < 0){
		    optsize.setText("0");
		    optsizeSlider.setValue(0);
		}else if(value > sim.MAXIMUM_OPTIMAL_NODE_SIZE){
		    optsize.setText(Integer.toString(sim.MAXIMUM_OPTIMAL_NODE_SIZE));
		    optsizeSlider.setValue(sim.MAXIMUM_OPTIMAL_NODE_SIZE);
		}else
		    optsizeSlider.setValue(value);
	}//GEN-LAST:event_optsizeActionPerformed

	private void RTTvarianceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RTTvarianceActionPerformed
		double value;
	    
		try{
			// Values are clamped to 0 to 100 percent. A fractional value such as 12.7 is rounded
			// to 13 by setRTTvarianceSlider.
			value = Double.parseDouble(RTTvariance.getText());
		}catch(NumberFormatException e){
		    RTTvariance.setText("0");
		    RTTvarianceSlider.setValue(0);
		    return;
		}

		if(value < 0){
		    RTTvariance.setText("0");
		    RTTvarianceSlider.setValue(0);
		}else if(value > 100){
		    RTTvariance.setText(Double.toString(100));
		    RTTvarianceSlider.setValue(100);
		}else
		    setRTTvarianceSlider(value);
	}//GEN-LAST:event_RTTvarianceActionPerformed

	private void setRTTvarianceSlider(double value){
		// Math.round rounds halves up, so 12.5 becomes 13. Callers clamp the value to 0 through
		// 100 first.
		RTTvarianceSlider.setValue((int)Math.round(value));
	}
	
	private void RTTvarianceSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_RTTvarianceSliderStateChanged
		// This also runs after a typed value moves the slider, replacing typed decimals with the
		// whole percent the slider holds.
		RTTvariance.setText(Integer.toString(RTTvarianceSlider.getValue()));
	}//GEN-LAST:event_RTTvarianceSliderStateChanged

	private void setRTTvariance(double value){
		// Only update() calls this, to show the stored variance as a whole percent: 0.257 times
		// 100 is about 25.7, which is shown as 26.
		RTTvariance.setText(Long.toString(Math.round(value)));
	}
	
	private void optsizeSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_optsizeSliderStateChanged
		// The count is shown unscaled, matching the integer that OK stores.
		optsize.setText(Integer.toString(optsizeSlider.getValue()));
	}//GEN-LAST:event_optsizeSliderStateChanged

	private void linkoptSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_linkoptSliderStateChanged
		// Dividing by 100.0 rather than 100 keeps the fraction; integer division would turn 45
		// into 0.
		setlinkopt(linkoptSlider.getValue() / 100.0);
	}//GEN-LAST:event_linkoptSliderStateChanged

	private void setlinkopt(double value){
		String s = Double.toString(value);
		// Double.toString can return a long decimal expansion, so the text is cut to its first
		// seven characters; a value such as 0.45 is kept whole.
		if(s.length() < 8)
			linkopt.setText(s);
		else
			linkopt.setText(s.substring(0,7));
	}

	/**
	 * Hides without applying anything. Field text and slider positions stay as they were left and
	 * reappear on the next show unless update() reloads them.
	 */
	final void closeButtonMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_closeButtonMousePressed
		hide();
	}//GEN-LAST:event_closeButtonMousePressed

	/**
	* @param evt
	* Called when the mouse is pressed on the OK button
	*/
	final void okButtonMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_okButtonMousePressed
		// The sliders hold the values actually applied. Text typed into a field only takes effect
		// once Enter has pushed it into its slider. Standalone, with no simWin, OK only hides.
		if (win == null) { hide(); return; }
		// Stored as is; the slider's maximum bounds it.
		win.getSim().optimal_size = optsizeSlider.getValue();
		
		int value = linkoptSlider.getValue();
		// The slider holds the complement of the stored factor, so 30 stores 0.7 and 100 stores 0.
		win.getSim().optimization_factor = (1-value/100.0);
		
		value = RTTvarianceSlider.getValue();
		// A slider value of 25 stores 0.25.
		win.getSim().top.variance = value/100.0;

		hide();
	}

	/**
	 * Applies the inverse of OK's conversions: a stored factor of 0.7 puts the link slider at 30,
	 * and a variance of 0.25 shows 25. It reads win with no null check.
	 */
	public void update(){
	    // Setting the maximum before the value keeps a stored size above the constructor's limit
	    // of 10 from being clamped by the slider.
	    optsizeSlider.setMaximum(sim.MAXIMUM_OPTIMAL_NODE_SIZE); //in case it was changed
	    optsizeSlider.setValue(win.getSim().optimal_size);
	    optsize.setText(Integer.toString(win.getSim().optimal_size));
	    // Both the field and the slider are set because they hold the complement of the stored
	    // factor. The field is written from the slider, as the slider's change listener writes it,
	    // since that listener runs only when the slider value changes.
	    setlinkoptSlider(1-win.getSim().optimization_factor);	    
	    setlinkopt(linkoptSlider.getValue() / 100.0);
	    // The RTT field and slider are both written for the same reason as the link pair: the
	    // slider listener runs only when the value changes.
	    setRTTvariance(win.getSim().top.variance * 100);
	    setRTTvarianceSlider(win.getSim().top.variance * 100);
	}

	/** Hides the window instead of exiting */
	final void exitForm(java.awt.event.WindowEvent evt){//GEN-FIRST:event_exitForm
		hide();
	}
	
	public static void main(String args[]){
		// Standalone launch has no simWin, so pressing OK only hides the window.
		new simSimulationState().show();
	}   
}
