/*
 * Swing window that keeps a list of node positions as text, filled from a plain text file, from a
 * Topology_Table read in BRITE or TT format, or from an object stream, and passes them to
 * sm.addNode as Points one at a time, at random or all at once. Each entry is parsed by turning
 * commas into spaces, dropping parentheses and truncating the first two tokens from float to int.
 * The list model dlm is shared by every method, so a load method must run before addNext,
 * deleteNode, addAll or numNodes, which use dlm without a null check.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The form for allowing user
 * to add new nodes from a
 * network file
 *
 */
public class simNetworkLoader extends javax.swing.JFrame
{
	private sim sm;
	/**
	 * Backing model of selectionList; each load method replaces or refills it, and the add methods
	 * remove entries from it as they are added.
	 */
	private DefaultListModel dlm;
	/**
	 * Format codes accepted by loadFile; any other value makes it print a message and return
	 * false.
	 */
	public static final int BRITE = 1, TT = 2;
    
	/**
	 * Creates new form simNetworkLoader
	 * @param sm link to simulator interface
	 */
	public simNetworkLoader(sim sm)
	{
		// The widgets are built before sm is stored; main passes null here so the window can be
		// shown on its own.
		initComponents();
		this.sm  = sm;
	}

	private void initComponents()
	{
		selectionPanel = new JScrollPane();
		selectionList = new JList();
		buttonPanel = new JPanel();
		nextButton = new JButton();
		deleteButton = new JButton();
		addAllButton = new JButton();
		closeButton = new JButton();
		
		getContentPane().setLayout(new GridBagLayout());
		
		setTitle("Nodes Loaded");
		setBackground(new Color(255, 255, 204));
		setResizable(false);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});
		selectionPanel.setBackground(new Color(204, 255, 204));
		selectionPanel.setMinimumSize(new Dimension(370, 200));
		selectionPanel.setPreferredSize(new Dimension(370, 200));
		selectionList.setBackground(new Color(255, 255, 204));
		selectionList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				selectionListMouseClicked(evt);
			}
		});
		selectionPanel.setViewportView(selectionList);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		getContentPane().add(selectionPanel, gridBagConstraints);

		buttonPanel.setLayout(new GridLayout(1, 0));
		
		buttonPanel.setBackground(new Color(204, 255, 204));
		nextButton.setBackground(new Color(204, 255, 204));
		nextButton.setText("Add Node");
		nextButton.setToolTipText("Add next node");
		nextButton.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				nextButtonMousePressed(evt);
			}
		});
		
		buttonPanel.add(nextButton);
		
		deleteButton.setBackground(new Color(204, 255, 204));
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Delete a node from list");
		deleteButton.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				deleteButtonMousePressed(evt);
			}
		});
		
		buttonPanel.add(deleteButton);
		
		addAllButton.setBackground(new Color(204, 255, 204));
		addAllButton.setText("Add All");
		addAllButton.setToolTipText("Add all nodes in list");
		addAllButton.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				addAllButtonMousePressed(evt);
			}
		});
		
		buttonPanel.add(addAllButton);
		
		closeButton.setBackground(new Color(204, 255, 204));
		closeButton.setText("Close");
		closeButton.setToolTipText("Close this window");
		closeButton.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				closeButtonMousePressed(evt);
			}
		});
		
		buttonPanel.add(closeButton);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		getContentPane().add(buttonPanel, gridBagConstraints);
		pack();
	}

	final void selectionListMouseClicked(MouseEvent evt)
	{
	    // Only a double click with the left button adds a node; single clicks just change the
	    // selection that addNext reads.
	    if (evt.getButton() == MouseEvent.BUTTON1)
	    {
	        if (evt.getClickCount() == 2)
	          addNext();
	    }
	}

	final void addAllButtonMousePressed(MouseEvent evt)
	{
	    // The window is hidden before addAll runs, so it closes even when addAll does nothing
	    // because the network value matches neither sim.NORMAL nor sim.BRITE.
	    hide();
		addAll();
	}
	
	final void closeButtonMousePressed(MouseEvent evt)
	{
	    hide();
	}

	final void deleteButtonMousePressed(MouseEvent evt)
	{
	    deleteNode();
	}
	
    final void nextButtonMousePressed(MouseEvent evt)
	{
	    addNext();
	}
		
	final void exitForm(WindowEvent evt)
	{
	    hide();
	}

	// main test code
	public static void main(String args[])
	{
	    new simNetworkLoader(null).show();
	}

	/**
	 * The first line is read and discarded as a header, and every later line is stored unparsed,
	 * so lines must look like "(x,y)" or "x y" for addNext to read them later. Always returns
	 * true; read errors surface as IOException.
	 */
	public boolean loadNew(File file) throws IOException
	{
		FileReader fin = new FileReader(file);
		BufferedReader bin = new BufferedReader(fin);
		// first line is skipped
		String line = bin.readLine();
		line = bin.readLine();
		dlm = new DefaultListModel();
		selectionList.setModel(dlm);
		while (line != null)
		{
		    dlm.addElement(line);
		    line = bin.readLine();
		}
		bin.close();
		selectionList.setSelectedIndex(0);
		selectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return true;
	}
	
	/**
	 * Loads information from a network
	 * file using Topology_Table.
	 * 
	 * @param file File to load from
	 * @return true on success
	 * @throws IOException
	 */
	public boolean loadFile(File file,int format) throws IOException
	{
		// A new table is built on each call, and it is handed to sm.top only after it loads
		// without an early false return.
		Topology_Table tt = new Topology_Table();
		if (format == BRITE)
		    tt.loadBrite(file);
		else if (format == TT)
		{
		    if (!tt.loadTT(file)) return false;
		}
		else
		{
		    System.out.println("Unknown file format");
		    return false;
		}
		sm.top.setTT(tt); 
		dlm = new DefaultListModel();
		selectionList.setModel(dlm);
		for (int i = 0; i < tt.size(); i++)
		{
			Point p = null;
			try{p = tt.getPosition(i);}
			catch (Topology_Table.ArgumentOutOfBoundsException e) {}
		    int x = (int)p.getX();
			int y = (int)p.getY();
			// Entries are written as "(x,y)" so addNext and the addAll methods can parse them back
			// with the same replace steps.
			dlm.addElement("(" + Integer.toString(x) + "," + Integer.toString(y) + ")");
		}
		selectionList.setSelectedIndex(0);
		selectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return true;
	}
	
	public void addNext()
	{
	    // With no entries the call does nothing, so pressing Add Node on an empty list is
	    // harmless.
	    if (this.dlm.isEmpty()) return;
	    String line = "";
	    
	    // With nothing selected the first entry is taken; otherwise the selected one. Either way
	    // it is removed before the node is added, so it cannot be added twice.
	    if(selectionList.isSelectionEmpty())
	    {
	        line = (String)dlm.firstElement();
	        dlm.remove(0);
	    }
	    else
	    {
	        int pos = selectionList.getSelectedIndex();
	        line = (String)dlm.getElementAt(pos);
	        dlm.remove(pos);
	    }
	       
	    // Example: "(12.7,40.2)" becomes "(12.7 40.2)", then "12.7 40.2"; the tokens parse to 12.7
	    // and 40.2 and truncate to Point(12,40). A negative value such as -3.9 truncates toward
	    // zero to -3.
	    line = line.replaceAll(",", " ");
	    line = line.replaceAll("\\(" , "");
	    line = line.replaceAll("\\)" , "");
		StringTokenizer st = new StringTokenizer(line);
		String xSt = st.nextToken();
		String ySt = st.nextToken();
		Point p = new Point((int)Float.valueOf(xSt).floatValue(),
							(int)Float.valueOf(ySt).floatValue());
		sm.addNode(p);
		// The window hides itself once the last entry has been used.
		if (this.dlm.isEmpty())
		    hide();
	}

	void deleteNode()
	{
	    // Follows the same selection rule as addNext but only drops the entry; no node is added.
	    if (this.dlm.isEmpty()) return;
	    if(selectionList.isSelectionEmpty())
	        dlm.remove(0);
	    else
	    {
	        int pos = selectionList.getSelectedIndex();
	        dlm.remove(pos);
	    }
	    if (this.dlm.isEmpty())
	        hide();
	}
	
	void addAll()
	{
	    // Dispatches on the network field; for any other value the list is left untouched.
	    if (this.sm.network == sim.NORMAL)
	        addAllNormal();
	    else if (this.sm.network == sim.BRITE)
	        addAllBrite();
	}
	
	// add all from normal network
	void addAllNormal()
	{
		// The list is walked without removing entries and cleared once afterwards, so the
		// enumeration never sees the model change while it runs.
		Enumeration elem = dlm.elements();
		while(elem.hasMoreElements())
		{
		    String line = (String)elem.nextElement();
		    if (line == null) break;
		    line = line.replaceAll(",", " ");
		    line = line.replaceAll("\\(" , "");
		    line = line.replaceAll("\\)" , "");
			StringTokenizer st = new StringTokenizer(line);
			String xSt = st.nextToken();
			String ySt = st.nextToken();
			Point p = new Point((int)Float.valueOf(xSt).floatValue(),
								(int)Float.valueOf(ySt).floatValue());
			sm.addNode(p);
		}
		dlm.clear();
		// refresh is called once after all nodes are added, not after each one.
		sm.refresh();
		
	}
	
	// add all BRITE style..
	void addAllBrite()
	{
		// Same parsing and adding as addAllNormal; the two methods differ only in name.
		Enumeration elem = dlm.elements();
		while(elem.hasMoreElements())
		{
		    String line = (String)elem.nextElement();
		    if (line == null) break;
		    line = line.replaceAll(",", " ");
		    line = line.replaceAll("\\(" , "");
		    line = line.replaceAll("\\)" , "");
			StringTokenizer st = new StringTokenizer(line);
			String xSt = st.nextToken();
			String ySt = st.nextToken();
			Point p = new Point((int)Float.valueOf(xSt).floatValue(),
								(int)Float.valueOf(ySt).floatValue());
			sm.addNode(p);
		}
		dlm.clear();
		sm.refresh();
	}
	
	/**
	 * Clear this objects entries
	 */
	public void clearEntries()
	{
		// Safe to call before any load, since dlm may still be null.
		if (dlm != null)
			dlm.clear();
	}
		
	/**
	 * Load information from the provided 
	 * object stream
	 * @param oin ObjectInputStream
	 * @return True if no errors occured
	 * @throws IOException
	 */
	public boolean loadEntries(ObjectInputStream oin) throws IOException
	{
		// Stream layout is an Integer count followed by that many String entries, the same layout
		// saveEntries writes.
		int num = 0;
		if (dlm != null)
			dlm.clear();
		else
			dlm = new DefaultListModel();
		
		try
		{
			// setup selection list
			selectionList.setModel(dlm);
			// get the number of nodes
			num = ((Integer)oin.readObject()).intValue();
			// loop and get nodes
			for(int i = 0 ; i < num;i++)
			{
				String entry = (String)oin.readObject();
				dlm.addElement(entry);
			}
		}
		catch (ClassNotFoundException cnf)
		{
			// Entries read before the failure stay in the list when false is returned.
			System.out.println("Error in loading node configuration.");
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Save information from this object to
	 * the provided object stream
	 * @param oout ObjectOutputStream
	 * @return True if no errors occured
	 * @throws IOException
	 */
	public boolean saveEntries(ObjectOutputStream oout) throws IOException
	{
		// A model that was never loaded is saved as a count of 0, so loadEntries then reads no
		// entries.
		if (dlm != null)
		{
			// write num of nodes
			oout.writeObject(new Integer(dlm.size()));
			// save each node
			Enumeration elem = dlm.elements();
			while(elem.hasMoreElements())
			{
			    oout.writeObject(elem.nextElement());
			}
		}
		else
		{
			oout.writeObject(new Integer(0));
		}
		
		return true;
	}
	
	public int numNodes()
	{
	    // Counts entries still waiting in the list, not nodes already added.
	    return this.dlm.size();
	}
	
	// adds a random node, removing it from list...
	public boolean addRandomNode()
	{
	    if (this.dlm == null) return false;
	    if (this.dlm.isEmpty()) return false;
	    String line = "";
	    
	    // Math.random is in [0,1), so the index is in 0 to size-1; for example with 5 entries a
	    // value of 0.93 gives 4.65, truncated to 4.
	    int index = (int)(Math.random() * dlm.getSize());
	    line = (String)dlm.getElementAt(index);
	    dlm.remove(index);
	    
	       
	    // Same parsing as addNext: commas become spaces, parentheses are dropped and the two
	    // tokens are truncated to ints.
	    line = line.replaceAll(",", " ");
	    line = line.replaceAll("\\(" , "");
	    line = line.replaceAll("\\)" , "");
	    
		StringTokenizer st = new StringTokenizer(line);
		String xSt = st.nextToken();
		String ySt = st.nextToken();
		Point p = new Point((int)Float.valueOf(xSt).floatValue(),
							(int)Float.valueOf(ySt).floatValue());
		sm.addNode(p);
		if (this.dlm.isEmpty())
		    hide();
		return true;
	}
	
	/**
	 * These widgets are created and laid out in initComponents, which the constructor calls first.
	 */
	private JScrollPane selectionPanel;
	private JButton deleteButton;
	private JList selectionList;
	private JButton addAllButton;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton nextButton;

}
