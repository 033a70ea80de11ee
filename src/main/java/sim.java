/*
 * Drives a network simulation: it holds the Topology, a node-list loader and, optionally, GUI
 * viewers, and turns user actions (add, remove or drag nodes, send packets, advance a step) into
 * calls on them. Each node gets an IPv4 address built from its canvas coordinates. The first three
 * nodes placed become boundary reference nodes x, y and z, linked in a triangle, and every later
 * node joins the network through x. Whole sessions are written to and read from a gzip object
 * stream, so saveConfig and loadConfig must keep the same field order. Every GUI call is guarded
 * by the gui flag, which only the GUI constructor turns on.
 */
import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public class sim {
   private static final boolean debug = false;

   // globals

   static final boolean threaded = false;
   static final double APPROXIMATION_LIMIT = 0.5;
   /**
    * findNearestNode accepts the closest node only if it is strictly less than this distance from
    * the click.
    */
   static final double CLICK_RADIUS = 10;
   /**
    * Caps the settling loop in addNode: count passes 10 on its eleventh pass, so nextStep runs at
    * most 10 times before a node is added.
    */
   static final double MAX_UPDATE_ITERATIONS = 10;
   static final int DEFAULT_WIDTH = 800;
   static final int DEFAULT_HEIGHT = 800;
   static final int DEFAULT_NUM_NODES = 3;
   /**
    * Halved to give the location coordinates of the reference nodes, e.g. 2048 yields
    * (0,1024,1024) for x.
    */
   static final int DEFAULT_ADDRESS_LIMIT = 2048;

   /**
    * Thrown by getIPAddress when a point has a negative coordinate; it keeps a reference to the
    * simulation that raised it.
    */
   static class NegativePointException extends java.lang.Exception {
      private final sim simulation;

      public NegativePointException(sim pass, String desc) {
         super(desc);
         simulation = pass;
      }
   }

  /**
   * Copied into optimal_size by init; the two fields below are copied the same way.
   */
  public static int DEFAULT_OPTIMAL_NODE_SIZE=6;
  public static int MAXIMUM_OPTIMAL_NODE_SIZE=20;
  public static double DEFAULT_LINK_OPTIMIZATION_FACTOR=0;

  public File save_file;

  public Topology top;
  public simCanvas canvas;
  public simNodeViewer nv;
  public simRoutingStateViewer nr;
  public simWin win;
  public simNetworkLoader nl;
  public simPacketController pc;

  private boolean gui;
  public boolean nl_show=true;

  /**
   * Selects the insertion path in addNode and whether saveConfig and loadConfig carry a topology
   * table; holds NORMAL or BRITE.
   */
  public int network;
  public static final int NORMAL = 0;
  public static final int BRITE = 1;

  /**
   * Drag state used by grabNode, moveNode and ungrabNode; these calls only run in BRITE mode with
   * a GUI.
   */
  private Point old_point;
  private boolean grabbed=false;
  private int grabbed_index;
  private node grabbed_node=null;

  public static double optimization_factor;
  public static int optimal_size;

  /**
   * Counts reference nodes placed so far. Below 3, addNodeNormal creates the next reference node
   * instead of an ordinary one; initNetwork sets it to 4 and killNode lowers it when the network
   * shrinks.
   */
  private int newstart = 0;

  // globals (that need to be saved)

  private Point x_ref, y_ref, z_ref;
  /**
   * Saved state; clear sets it to true.
   */
  private boolean stable;

  public int address_limit;
  private int width, height;

  /**
   * Reference nodes; x is the entry point that addNodeNormal connects every ordinary node to.
   */
  node x, y, z;

  /**
   * Sets defaults and builds the loader and topology. The setNetwork call does nothing here
   * because gui is still false until setGUI runs.
   */
  private void init()
  {
    width = DEFAULT_WIDTH;
    height = DEFAULT_HEIGHT;
    address_limit = DEFAULT_ADDRESS_LIMIT;
    stable = true;
    newstart = 0;

    // The loader is created before the topology.
    nl = new simNetworkLoader(this);
    top = new Topology(this);
    network = NORMAL;
    setNetwork();

    optimization_factor = DEFAULT_LINK_OPTIMIZATION_FACTOR;
    optimal_size = DEFAULT_OPTIMAL_NODE_SIZE;
  }

  /**
   * Returns to an empty NORMAL network with default size and address limit, and drops reference
   * nodes and the save file. The static optimization settings are left as they are.
   */
  private void clear()
  {
    top.clear();
    nl.clearEntries();
    stable = true;
    newstart = 0;
    save_file = null;
    width = DEFAULT_WIDTH;
    height = DEFAULT_HEIGHT;
    address_limit = DEFAULT_ADDRESS_LIMIT;

    if (gui)
    {
      // The canvas is reset to the default virtual size so a following load or add starts from 800
      // by 800.
      canvas.clear();
      canvas.setVirtualDimension(width,height);
      win.setNumNodes(top.size());
    }
    x = null;
    y = null;
    z = null;
    x_ref = null;
    y_ref = null;
    z_ref = null;

    network = NORMAL;
    setNetwork();
  }

  /**
   * Headless constructor: gui stays false, so all messages go to standard output.
   */
  public sim() {
    init();

  }

  /**
   * this() runs init first, so width and height already hold their defaults when the canvas gets
   * its virtual size; setGUI(true) comes last and also switches the topology into drawing mode.
   */
  public sim(simWin win0,simCanvas canvas0,simNodeViewer nv0,
              simRoutingStateViewer nr0,
              simPacketController pc0) {
    this();
    canvas = canvas0;
    canvas.setVirtualDimension(width,height);
    win = win0;
    nv = nv0;
    nr = nr0;
    pc = pc0;
    this.setGUI(true);
  }

  /**
   * Command-line test driver. Example 1 picks a file in a chooser and loads it as BRITE; example 2
   * reads the table named by the second argument directly, adds one node per table position,
   * prints the topology and exits. A non-numeric first argument makes parseInt throw.
   */
  public static void main(String[] args)
  {
    // for test- and debug-purposes
    int example = 0;
    sim nolview;

    if (args.length <1 || args.length >2) {
       System.out.println("Use: java sim example_number <filename>");
       System.out.println("Right now, I have 2 examples.");
       System.exit(-1);
    } else example = Integer.parseInt(args[0]);

    if (example==1) {
       nolview = new sim();
       File filename = null;

       JFileChooser fc = new JFileChooser(new File("."));
       ExampleFileFilter filter = new ExampleFileFilter();
       filter.addExtension("brite");
       filter.setDescription("Brite File");
       fc.setFileFilter(filter);
       int returnVal = fc.showOpenDialog(null);
       if(returnVal == JFileChooser.APPROVE_OPTION) {
          filename = fc.getSelectedFile();
          System.out.println("Selected File = "+filename.getName());
       }
       else System.exit(0);

       if (nolview.loadBrite(filename)) System.out.println("Brite file loaded");
       else {
          System.out.println("File load failed!");
          System.exit(0);
       }
    }
    else if (example ==2 ) {
       File filename;
       if (args.length != 2) {
          System.out.println("Need a filename for this example!");
          System.exit(0);
       }
       filename = new File(args[1]);
       nolview = new sim();
       // BRITE mode is set before any add, so addNode routes each point through addNodeBrite,
       // which accepts only points that are in the table.
       nolview.network = BRITE;
       Topology_Table temp = null;
       try {
          temp = new Topology_Table();
          temp.loadBrite(filename);
       } catch (java.io.IOException e) { System.out.println(e); System.exit(0);}
       nolview.top.setTT(temp);
       // The size comes from the table first, because addNodeNormal rejects points beyond width-2
       // or height-2.
       nolview.setDimension(temp.getWidth(),temp.getHeight());
       for (int i=0;i<temp.size();i++)
       {
          Point p=null;
          try { p = temp.getPosition(i); }
          catch (Topology_Table.ArgumentOutOfBoundsException noe) {}
          nolview.addNode(p);
       }
       nolview.Print_Topology();
       System.exit(0);
    }
    else {
       System.out.println("Sorry, only 2 examples!");
       System.exit(0);
    }
  }

  /**
   * Writes a text listing: one header line, then one line per node in the form "(x,y) - ip -
   * location", where the coordinates print as doubles such as "(100.0,200.0)". On IOException it
   * alerts and returns false.
   */
  public boolean saveNetwork(File f)
  {
     try {
     FileWriter outfile = new FileWriter(f);
     PrintWriter outp = new PrintWriter(outfile);
     Iterator it = top.getNodes();
     outp.println("# Simulation network resource file - "+f.getName());
     while (it.hasNext())
     {
        node n = (node) it.next();
        Point p = n.getPos();
        outp.println("("+p.getX()+","+p.getY()+") - "+
                        (n.getIP())+ " - " +n.getLocation());
     }
     outfile.close();
     } catch (IOException e)
       { alert("ERROR: Failure while attempting to save to file "+
                        f.getName()+".");
         return false;
       }
     alert("Network saved in "+f.getName()+".");
     return true;
  }

  /**
   * Clears the current network first, so a failed load leaves it empty. On success the mode
   * becomes BRITE and the size is taken from the topology table the loader installed.
   */
  public boolean loadBrite(File f)
  {
     clear();
     try {
     if (nl.loadFile(f,simNetworkLoader.BRITE))
     {
        alert("Brite network topology loaded from "+f.getName()+".");
        if (nl_show) nl.show();
        network = BRITE;
        // The canvas size follows the table, so later bounds checks in addNodeNormal use the
        // file's dimensions.
        width = top.getTT().getWidth();
        height = top.getTT().getHeight();
        if (gui)
        {
           setNetwork();
           canvas.setVirtualDimension(width,height);
           win.setNumNodes(top.size());
        }
     }
     else return false;
     } catch (IOException e)
       { alert("ERROR: Failure while attempting to load file "+
                        f.getName()+".");
         return false;
       }
     return true;
  }

  /**
   * Same flow as loadBrite but reads the TT format; it also ends in BRITE mode.
   */
  public boolean loadTT(File f)
  {
     clear();
     try {
     if (nl.loadFile(f,simNetworkLoader.TT))
     {
        alert("Brite network topology loaded from "+f.getName()+".");
        if (nl_show) nl.show();
        network = BRITE;
        width = top.getTT().getWidth();
        height = top.getTT().getHeight();
        if (gui)
        {
           setNetwork();
           canvas.setVirtualDimension(width,height);
           win.setNumNodes(top.size());
        }
     }
     else return false;
     } catch (IOException e)
       { alert("ERROR: Failure while attempting to load file "+
                        f.getName()+".");
         System.out.println(e);
         return false;
       }
     return true;
  }

  /**
   * Only works in BRITE mode, because only then does a topology table exist. The result is true
   * unless an IOException occurs; a false from saveTT only suppresses the message.
   */
  public boolean saveTT(File f)
  {
     if (network != BRITE) return false;
     try {
     if (top.getTT().saveTT(f))
     {
        alert("Brite network configuration saved as "+f.getName()+".");
     }
     } catch (IOException e)
       { alert("ERROR: Failure while attempting to save file "+
                        f.getName()+".");
         return false;
       }
     return true;
  }

  /**
   * Restores a session written by saveConfig. The streams are opened before clear, so a file that
   * cannot be opened or has no valid gzip header leaves the current network in place, though
   * save_file already points to f.
   */
  public boolean loadConfig(File f)
  {
      save_file = f;
      InputStream file = null;
         try {
           file = new FileInputStream(f);
           InputStream gzip = new GZIPInputStream(file);
           ObjectInputStream in = new ObjectInputStream(gzip);

           clear();
           // The topology comes first, then the node list, as in saveConfig.
           if (!top.loadConfig(in)) { alert("Error loading network configuration!!"); return false;}
           if (!nl.loadEntries(in)) { alert("Error loading node list!!"); return false;}

           // The remaining fields are read in exactly the order saveConfig writes them; each cast
           // must match the type written, or a ClassCastException is raised.
           newstart = ((Integer) in.readObject()).intValue();
           // This replaces the save_file that clear just reset, with the path stored at save time.
           save_file = (File) in.readObject();
           width = ((Integer) in.readObject()).intValue();
           height = ((Integer) in.readObject()).intValue();
           address_limit = ((Integer) in.readObject()).intValue();
           x = (node) in.readObject();
           y = (node) in.readObject();
           z = (node) in.readObject();
           x_ref = (Point) in.readObject();
           y_ref = (Point) in.readObject();
           z_ref = (Point) in.readObject();

           network = ((Integer) in.readObject()).intValue();

           // The topology table follows in the stream only for BRITE sessions.
           if (network == BRITE)
           {
              Topology_Table temp = null;
              try {
                 temp = new Topology_Table();
                 if (!temp.loadTT(in)) return false;
              } catch (java.io.IOException e) { System.out.println(e); return false;}
              top.setTT(temp);
              if (nl.numNodes() > 0 && nl_show) nl.show();
           }

           in.close();
           gzip.close();
           file.close();

           if (gui) {
              canvas.setVirtualDimension(width,height);
              win.setNumNodes(top.size());
              setNetwork();
           }

           alert("Network configuration loaded from "+f.getName()+".");
         } catch (IOException e) { alert("ERROR: Failure while attempting to load file "+ f.getName()+".");
                                   System.out.println(e);
                                   return false;
                                 }
         catch (ClassNotFoundException e) { System.out.println("Error in loading network configuration."); return false; }
         // The file is closed on every path, early returns and exceptions included.
         finally { try { if (file != null) file.close(); } catch (IOException e) {} }
    // Redraws only when a GUI is attached.
    refresh();
    return true;
  }

   /**
    * A null argument reuses the file from the last load or save. The layout written here is the
    * one loadConfig expects.
    */
   public boolean saveConfig(File f)
   {
      if (f != null) save_file = f;
      OutputStream file = null;
      try {
        file = new FileOutputStream(save_file);
        OutputStream gzip = new GZIPOutputStream(file);
        ObjectOutputStream out = new ObjectOutputStream(gzip);

        // Topology first, then the node list; loadConfig reads them in this order.
        if (!top.saveConfig(out)) { alert("Error saving network configuration!!"); return false; }
        if (!nl.saveEntries(out)) { alert("Error saving node list!!"); return false; }

        // Scalars are boxed so that every field is read back with readObject.
        out.writeObject(Integer.valueOf(newstart));
        out.writeObject(save_file);
        out.writeObject(Integer.valueOf(width));
        out.writeObject(Integer.valueOf(height));
        out.writeObject(Integer.valueOf(address_limit));

        out.writeObject(x);
        out.writeObject(y);
        out.writeObject(z);
        out.writeObject(x_ref);
        out.writeObject(y_ref);
        out.writeObject(z_ref);

        out.writeObject(Integer.valueOf(network));

        // The table is appended only in BRITE mode, matching the check in loadConfig.
        if (network == BRITE)
        {
           top.getTT().saveTT(out);
        }

        // The gzip trailer is written when the stream chain is closed, so the file is only
        // complete after this point.
        out.flush();
        out.close();
        gzip.close();
        file.close();
        alert("Network configuration saved as "+save_file.getName()+".");
      } catch (IOException e) { alert("ERROR: Failure while attempting to save file "+ save_file.getName()+".");
                                System.out.println(e);
                                return false;
                              }
      finally { try { if (file != null) file.close(); } catch (IOException e) {} }
      return true;
   }

   /**
    * Loads a plain node list into a fresh NORMAL network through the loader and shows the list
    * even without a GUI.
    */
   public boolean loadNetwork(File f)
   {
      clear();
         try {
           if (nl.loadNew(f))
           {
              alert("Network configuration loaded from "+f.getName()+".");
              network = NORMAL;
              if (gui) {
                win.setNumNodes(top.size());
                setNetwork();
              }
              nl.show();
           }
           else return false;
           return true;
         } catch (IOException e) { alert("ERROR: Failure while attempting to load file "+ f.getName()+".");
                                   System.out.println(e);
                                   return false;
                                 }
   }

  /**
   * Passes the flag to the topology so that it draws nodes and links only when this class does.
   */
  public void setGUI(boolean b)
  {
    gui = b;
    top.setGUI(b);
  }

  public void setDimension(int w, int h)
  {
    width = w;
    height = h;
  }

  public void setMaxAddress(int addr)
  {
    address_limit = addr;
  }

  public void newNetwork()
  {
    clear();
  }

  /**
   * Builds the default three-node reference triangle on a cleared network.
   */
  public void defaultNetwork()
  {
    initNetwork();
    if (gui)
    {
      canvas.repaint();
      win.setNumNodes(top.size());
    }
    alert("New network.....");
  }

  /**
   * Builds a DATA packet that carries source and destination location, zone, IP and port plus the
   * current time, then hands it to the source's node. The cast holds because createNode only
   * builds GRnode objects.
   */
  public void generatePacket(nodeRep start, nodeRep end)
  {
    packet temp = new packet(packet.DATA,0,
                                 start.getLocation(),start.getZone(),
                                 start.getIP(),start.getPort(),
                                 end.getLocation(),end.getZone(),
                                 end.getIP(),end.getPort(),new Date());
    alert("Packet generated at "+start.getIP()+" to "+end.getIP());

    ((GRnode)top.getNode(start.getIP(),start.getPort())).sendPacket(temp);
    if (gui) nr.update();
  }

  /**
   * Same construction as generatePacket with the PROBE type.
   */
  public void generateProbePacket(nodeRep start, nodeRep end)
  {
    packet temp = new packet(packet.PROBE,0,
                                 start.getLocation(),start.getZone(),
                                 start.getIP(),start.getPort(),
                                 end.getLocation(),end.getZone(),
                                 end.getIP(),end.getPort(),new Date());
    alert("Probe packet generated at "+start.getIP()+" to "+end.getIP());

    ((GRnode)top.getNode(start.getIP(),start.getPort())).sendPacket(temp);
    if (gui) nr.update();
  }

  /**
   * Same construction with the BROADCAST_REQ type; the message names the destination as the node
   * looked for.
   */
  public void generateBroadcastRequest(nodeRep start, nodeRep end)
  {
    packet temp = new packet(packet.BROADCAST_REQ,0,
                                 start.getLocation(),start.getZone(),
                                 start.getIP(),start.getPort(),
                                 end.getLocation(),end.getZone(),
                                 end.getIP(),end.getPort(),new Date());
    alert("Broadcast request packet for "+end.getIP()+" generated at "+start.getIP());

    ((GRnode)top.getNode(start.getIP(),start.getPort())).sendPacket(temp);
    if (gui) nr.update();
  }

  /**
   * A broadcast has no separate target, so the source fills both the source and destination
   * fields.
   */
  public void generateBroadcastPacket(nodeRep start)
  {
    packet temp = new packet(packet.BROADCAST,0,
                                 start.getLocation(),start.getZone(),
                                 start.getIP(),start.getPort(),
                                 start.getLocation(),start.getZone(),
                                 start.getIP(),start.getPort(),new Date());
    alert("Broadcast packet generated at "+start.getIP());

    ((GRnode)top.getNode(start.getIP(),start.getPort())).sendPacket(temp);
    if (gui) nr.update();
  }

  /**
   * Redraws the canvas from the topology's nodes; headless mode skips it.
   */
  public void refresh()
  {
    if (gui)
    {
       canvas.clear();
       top.redrawAllNodes();
    }
  }

  public void Print_Topology()
  {
    System.out.println(top);
  }


  /**
   * One simulation tick. Stability is checked once before the loop, so if any node was unsettled
   * at the start, every node gets a neighbour update in this tick. Then sendPacket is called once
   * on each connection with queued packets, and the viewers refresh.
   */
  public synchronized void nextStep()
  {
    Iterator it = top.getNodes();
    node n;
    boolean b = networkStable();

    while (it.hasNext())
    {
      n = (node) it.next();
      n.updateState();
      if (!b) n.updateNeighbours(true,false);
    }

    it = top.getConnections();
    while (it.hasNext())
    {
      connection c = (connection) it.next();
      if (c.hasOutgoingPackets())
      {
        c.sendPacket();
      }
    }

    if (gui)
    {
       nv.update();
       nr.update();
    }

  }

  /**
   * Builds the reference triangle at fixed fractions of the canvas: with 800 by 800, x sits at
   * (266,533), y at (533,533) and z at (400,266), using integer division.
   */
  void initNetwork()
  {

    clear();

    // create network boundary nodes
    x = addNode_i(new location_ID(0,address_limit/2,address_limit/2),
             new zone_ID(true,false,false,0,1,1),new Point(width/3,2*height/3));
    y = addNode_i(new location_ID(address_limit/2,0,address_limit/2),
             new zone_ID(false,true,false,1,0,1),new Point(2*width/3,2*height/3));
    z = addNode_i(new location_ID(address_limit/2,address_limit/2,0),
             new zone_ID(false,false,true,1,1,0),new Point(width/2,height/3));

    setupReferenceNodes(x,y,z);

    // 4 keeps addNodeNormal out of the reference branch for every later add.
    newstart = 4;
    if (gui) win.setNumNodes(top.size());
  }

  /**
   * Every topology node is cast to GRnode; createNode only builds that type.
   */
  public void clearRoutingTables()
  {
    Iterator it = top.getNodes();
    while (it.hasNext())
    {
      GRnode n = (GRnode) it.next();
      n.clearRoutingTable();
    }
    if (gui) nr.update();
  }

  /**
   * Queued packets are dropped in the nodes and in the connections, so nothing stays in flight.
   */
  public void clearPackets()
  {
    Iterator it = top.getNodes();
    while (it.hasNext())
    {
      GRnode n = (GRnode) it.next();
      n.clearPackets();
    }
    it = top.getConnections();
    while (it.hasNext())
    {
      connection con = (connection) it.next();
      con.clearPackets();
    }
    if (gui) nr.update();
  }

  /**
   * Linear scan for the node closest to p. Equal distances keep the first node found, and an empty
   * topology leaves mindist infinite, so it returns null. A nearest node at CLICK_RADIUS or
   * farther also gives null.
   */
  public node findNearestNode(Point p)
  {
    Iterator iter;
    node n, temp = null;
    double mindist = Double.POSITIVE_INFINITY;
    double dist;

    iter = top.getNodes();
    while (iter.hasNext())
    {
      n = (node) iter.next();
      dist = top.distance(p,n.getPos());
      if (dist < mindist)
      {
        mindist = dist;
        temp = n;
      }
    }
    if (mindist < CLICK_RADIUS) return temp;
    else return null;
  }

  /**
   * Binds the node viewer, routing viewer and packet controller to the node nearest the click.
   */
  public void viewNode(Point p)
  {
    if (!gui) return;
    node n = findNearestNode(p);
    if (n != null)
    {
      nv.setNode(n);
      nv.update();
      nv.show();
      nr.setNode((GRnode)n);
      nr.update();
      nr.show();
      pc.setNode(n);
    }
  }

  public void removeNode(Point p)
  {
    if (top.size()==0) return;
    node n = findNearestNode(p);
    if (n != null) removeNode(n);
  }

  /**
   * Removal and killing are the same operation.
   */
  public void removeNode(node n)
  {
    killNode(n);
  }

  public void killNode(Point p)
  {
    if (top.size()==0) return;
    node n = findNearestNode(p);
    if (n != null) killNode(n);
  }

  /**
   * The drawn links are erased first, then the node drops its own connections.
   */
  public void disconnectNetwork(node n)
  {
    Iterator it= n.getConnections();
    while (it.hasNext())
    {
       connection temp = (connection) it.next();
       top.eraseLink(temp);
    }
    n.disconnectNetwork();
    if (gui) canvas.repaint();
  }

  /**
   * After removal, if three or fewer nodes remain, the reference nodes are reassigned from the
   * topology's iteration order and newstart is set to the count. The next add then rebuilds what
   * is missing: with 2 left, newstart becomes 3 on that add, so the new point becomes z and the
   * triangle is linked again.
   */
  public void killNode(node n)
  {
    if (n == null) return;
    disconnectNetwork(n);
    top.removeNode(n);

    if (top.size()==3)
    {
      Iterator temp = top.getNodes();
      x = (node) temp.next();
      x_ref = x.getPos();
      y = (node) temp.next();
      y_ref = y.getPos();
      z = (node) temp.next();
      z_ref = z.getPos();
      newstart = 3;
    }
    else if (top.size()==2)
    {
      Iterator temp = top.getNodes();
      x = (node) temp.next();
      y = (node) temp.next();
      z = null;
      // With only two nodes the x–y link is dropped, so the triangle can be rebuilt when z is
      // added.
      x.disconnect(y.getIP(),y.getPort());
      x_ref = x.getPos();
      y_ref = y.getPos();
      z_ref = null;
      newstart = 2;
    }
    else if (top.size()==1)
    {
      Iterator temp = top.getNodes();
      x = (node) temp.next();
      x_ref = x.getPos();
      y_ref = null;
      y = null;
      newstart=1;
    }
    else if (top.size()==0)
    {
      x = null;
      x_ref = null;
      newstart = 0;
    }

    if (gui) canvas.repaint();
    if (gui) win.setNumNodes(top.size());
    alert("Node "+n.getIP()+" removed.");
  }

  /**
   * Lets the network settle first (at most MAX_UPDATE_ITERATIONS steps), so the new node joins a
   * stable state. If the loop gives up, the node is still added. An unknown mode returns null.
   */
  public synchronized node addNode(Point p)
  {
    int count = 0;

    while (!networkStable())
    {
      count++;
      if (count > MAX_UPDATE_ITERATIONS)
      {
         System.err.println("nextStep() is stuck in a loop!");
         break;
      }
      nextStep();
    }

    if (network == NORMAL) return addNodeNormal(p);
    if (network == BRITE) return addNodeBrite(p);

    return null;
  }

  public synchronized node addNodeBrite(Point p)
  {
    // Only points that exactly match an entry in the topology table are accepted.
    if (top.getTT().getIndex(p) == Topology_Table.NO_NODE) return null;
    return addNodeNormal(p);
  }

  public synchronized node addNodeNormal(Point p)
  {
     // Valid x runs from 0 to width-2 inclusive, e.g. 0 to 798 on an 800-wide canvas; y works the
     // same way.
     if (p.getX()<0 || p.getX()>width-2) return null;
     if (p.getY()<0 || p.getY()>height-2) return null;

     // The first three accepted points become the x, y and z reference nodes in that order; the
     // third also calls setupReferenceNodes to link the triangle.
     if (newstart<3)
     {
       newstart++;
       if (newstart==1) {
         x_ref = p;
         x = addNode_i(new location_ID(0,address_limit/2,address_limit/2),
                  new zone_ID(true,false,false,0,1,1),x_ref);
         alert("New x-reference node added at ("+p.getX()+","+p.getY()+")");
         if (gui)
         {
            canvas.repaint();
            win.setNumNodes(top.size());
         }
         return x;
       }
       else if (newstart==2) {
         y_ref = p;
         // Reference nodes that are missing but have a stored position are created here, so a
         // partial set, for example after killNode, can be completed.
         if (x == null)
           x = addNode_i(new location_ID(0,address_limit/2,address_limit/2),
                  new zone_ID(true,false,false,0,1,1),x_ref);
         y = addNode_i(new location_ID(address_limit/2,0,address_limit/2),
                  new zone_ID(false,true,false,1,0,1),y_ref);
         alert("New y-reference node added at ("+p.getX()+","+p.getY()+")");
         if (gui)
         {
            canvas.repaint();
            win.setNumNodes(top.size());
         }
         return y;
       }
       else if (newstart==3) {
         z_ref = p;
         if (x == null)
           x = addNode_i(new location_ID(0,address_limit/2,address_limit/2),
                  new zone_ID(true,false,false,0,1,1),x_ref);
         if (y == null)
           y = addNode_i(new location_ID(address_limit/2,0,address_limit/2),
                  new zone_ID(false,true,false,1,0,1),y_ref);
         if (z == null)
           z = addNode_i(new location_ID(address_limit/2,address_limit/2,0),
                  new zone_ID(false,false,true,1,1,0),z_ref);

         setupReferenceNodes(x,y,z);

         if (gui)
         {
            canvas.repaint();
            win.setNumNodes(top.size());
         }
         alert("New z-reference node added at ("+p.getX()+","+p.getY()+")");
         return z;
       }
     }

     // The node is drawn before its address is computed; a failing address returns null after
     // this.
     if (gui)
     {
       top.drawNode(p,simCanvas.DEFAULT_NODE_COLOR);
       canvas.repaint();
     }

     InetAddress ip;
     // The address encodes the position, so two nodes at the same point get the same address.
     try { ip = getIPAddress(p); }
     catch (NegativePointException e) { System.err.println(e);return null; }

     node temp = createNode(ip,p);
     temp.setSimulation(true);
     temp.setTopology(top);

     // connect the node to the x-node
     if (!temp.connectNetwork(x.getIP(),x.getPort()))
        System.out.println("SERIOUS ERROR in sim.addNode(): Failure to add node "+
                                       temp.getIP()+"!!");

     if (gui)
     {
       top.redrawNode(temp);
       win.setNumNodes(top.size());
     }

     alert("New node added at ("+p.getX()+","+p.getY()+")");
     return temp;
  }

  /**
   * Marks the three nodes as boundary nodes and links them in a triangle. Each node's blink1 is
   * its connection to the next node in the cycle x→y→z→x, and blink2 is its connection to the
   * previous one; e.g. for y, blink1 leads to z and blink2 to x. All three end in the CONNECTED
   * state.
   */
  void setupReferenceNodes(node x0, node y0, node z0)
  {
     x0.setBoundary(true);
     y0.setBoundary(true);
     z0.setBoundary(true);

     addBLink_i(z0,x0);
     addBLink_i(y0,z0);
     addBLink_i(x0,y0);

     connection xy_temp,xy,yz_temp,yz,zx_temp,zx;
     xy = x0.getConnection(y0);
     xy_temp = y0.getConnection(x0);
     yz = y0.getConnection(z0);
     yz_temp = z0.getConnection(y0);
     zx = z0.getConnection(x0);
     zx_temp = x0.getConnection(z0);

     x0.setBlink1(xy);
     x0.setBlink2(zx_temp);
     y0.setBlink1(yz);
     y0.setBlink2(xy_temp);
     z0.setBlink1(zx);
     z0.setBlink2(yz_temp);

     x0.reverseNodes();

     x0.setState(node.CONNECTED);
     y0.setState(node.CONNECTED);
     z0.setState(node.CONNECTED);
     return;
  }

  /**
   * The loader supplies the node when it can; otherwise a random point in [0,width)×[0,height) is
   * used, and points such as x=799 are then rejected by the bounds check in addNodeNormal.
   */
  void addRandomNode()
  {
     if (nl.addRandomNode()) return;

     int xval = (int) (Math.random()*width);
     int yval = (int) (Math.random()*height);
     addNode(new Point(xval,yval));
  }

  void addNextNode()
  {
     nl.addNext();
  }

  /**
   * Factory for every node this class creates; the GRnode casts elsewhere depend on it.
   */
  node createNode(InetAddress ip, Point pos)
  {
     return new GRnode(ip,pos);
  }

  node createNode()
  {
     return new GRnode();
  }

  /**
   * Creates a node with a location, zone, position and a position-derived address, then adds it to
   * the topology without connecting it. For a negative position the error is printed, the address
   * is left unset and the node is still added.
   */
  node addNode_i(location_ID loc, zone_ID zone, Point pos)
  {
    node temp = createNode();
    temp.setLocation(loc);
    temp.setZone(zone);
    temp.setPos(pos);
    try { temp.setIP(getIPAddress(pos)); }
    catch (NegativePointException e) { System.err.println("error in addNode_i. Exception - "+
                                       e.toString()); }
    top.addNode(temp);
    return temp;
  }

  /**
   * Picks the node under the click for dragging and remembers its table index, so moveNode can
   * update that entry.
   */
  public synchronized void grabNode(Point p)
  {
    if (!gui || network!=BRITE) return;

    node n = findNearestNode(p);
    if (n == null) return;
    grabbed = true;

    old_point = n.getPos();
    grabbed_index = top.getTT().getIndex(old_point);
    grabbed_node = n;

    top.clearBriteIndex();
  }

  /**
   * The node moves only if the table accepts the new position for the grabbed index; an
   * out-of-range index is ignored. The canvas redraws in either case.
   */
  public synchronized void moveNode(Point p)
  {
    if (!gui || network!=BRITE || !grabbed) return;
    Topology_Table temp = top.getTT();
    try {
       if (temp.setPosition(grabbed_index,p))
       {
          grabbed_node.setPos(p);
          old_point = p;
       }
    } catch (Topology_Table.ArgumentOutOfBoundsException anoe) {}
    refresh();
  }

  public synchronized void ungrabNode(Point p)
  {
    if (!gui || network!=BRITE || !grabbed) return;
    grabbed = false;
  }

  void addLink_i(node n, node m)
  {
    addLink_i(n,m,simCanvas.DEFAULT_LINK_COLOR,false);
  }

  /**
   * Draws the link in the boundary color and flags the connection in both directions as a boundary
   * link.
   */
  void addBLink_i(node n, node m)
  {
     this.addLink_i(n,m,simCanvas.DEFAULT_LINK_COLOR,true);

    connection n_c = top.getConnection(n,m);
    connection m_c = top.getConnection(m,n);
    n_c.setBoundaryLink(true);
    m_c.setBoundaryLink(true);
  }

  void addLink_i(node n, node m, Color c)
  {
     addLink_i(n,m,c,false);
  }

  /**
   * The target address is computed from m's position, not read from m. The link is drawn even if
   * the connection attempt failed.
   */
  void addLink_i(node n, node m, Color c, boolean boundary)
  {
    try { n.connect(getIPAddress(m.getPos()),m.getPort(),null,null); }
    catch (NegativePointException e) { System.err.println("error in addLink_i. Exception - "+
                                       e.toString()); }
    catch (node.ConnectionFailureException ce) { System.err.println("error in addLink_i. Exception - "+
                                       ce.toString()); }

    if (boundary) top.drawLink(n.getPos(),m.getPos(),simCanvas.BOUNDARY_LINK_COLOR);
    else top.drawLink(n.getPos(),m.getPos(),c);
  }

  public void setNetwork()
  {
     if (!gui) return;
     if (network == NORMAL) win.setNetwork("NORMAL");
     else if (network == BRITE) win.setNetwork("BRITE");
  }

  /**
   * Messages go to the window in GUI mode, otherwise to standard output.
   */
  public void alert(String msg)
  {
     if (gui) win.alert(msg);
     else System.out.println(msg);

  }

  /**
   * True when every node is STABLE or UNCONNECTED; an empty topology counts as stable.
   */
  public boolean networkStable()
  {
    Iterator iter;
    node next;

    iter = top.getNodes();
    while (iter.hasNext())
    {
      next = (node) iter.next();

      if (next.getState() != node.STABLE &&
          next.getState() != node.UNCONNECTED)
         return false;
    }
    return true;
  }

  /**
   * True only if some node is UNSTABLE. This is not the inverse of networkStable: a node in any
   * other state makes both return false.
   */
  public boolean networkUnstable()
  {
    Iterator iter;
    node next;

    iter = top.getNodes();
    while (iter.hasNext())
    {
      next = (node) iter.next();
      if (next.getState() == node.UNSTABLE)
         return true;
    }
    return false;
  }

  /**
   * Heron's formula with s as the semi-perimeter; sides 3, 4 and 5 give s=6 and sqrt(6·3·2·1)=6.
   */
  private double area(double a, double b, double c)
  {
     double s = (a+b+c)/2;
     return Math.sqrt(s*(s-a)*(s-b)*(s-c));
  }

   public InetAddress getIPAddress(Point p) throws NegativePointException
   {
     // Negative coordinates are rejected because their shifted bytes would not encode the
     // position.
     if ((p.getX()<0) || (p.getY()<0))
     {
       System.err.println("p.getX()="+p.getX()+" & p.getY()"+p.getY());
       throw new NegativePointException(this,"Invalid point with negative coordinates!!");
     }

     //take's the passed-in points
     //calculates InetAddress
     //returns InetAddress that is based on the location of the node

     //gets points' x,y
     //puts them into bytes, socket needs byte form

     //get the x and shift to get the high byte
     //mask with 0XFF so you know byte's sign is interpreted correctly
     byte hx = (byte)(0X000000FF&(((int)p.getX()) >> 8));
     //get the x and extract lowest byte
     byte lx = (byte)(0X000000FF&((int)p.getX()));
     //get the y and shift to get the high byte
     byte hy = (byte)(0X000000FF&(((int)p.getY()) >> 8));
     //get the y and extract lowest byte
     byte ly = (byte)(0X000000FF&((int)p.getY()));

     //fill in an array byte with the high and low byte is 'IP' address
     byte[] temp = {hx, lx, hy, ly};
     // Coordinates are truncated to int and split into two bytes each, e.g. (300,5) gives
     // 300=0x012C → 1 and 44, and 5 → 0 and 5, so the address is 1.44.0.5. Bits above the 16th are
     // dropped, so coordinates of 65536 or more overlap smaller ones.
     try{return InetAddress.getByAddress(temp);}
     catch(UnknownHostException e)
	   {
	   System.err.println("error in InetAddress.getByAddress(temp) in getIPAddress");
	   return null;
           }
   }
}
