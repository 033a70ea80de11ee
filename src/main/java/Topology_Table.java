import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds a node-to-node distance matrix and a position for each node. The grid size is taken from
 * those positions. Instances are filled by loadBrite or loadTT, not by a constructor.
 */
public class Topology_Table implements java.io.Serializable
{
    private double [][]dist;
    private Point []pos;
    private int nodes;
    private int edges;
    private int width = 0;
    private int height = 0;

    private final boolean debug = false;

    public final static int NO_NODE = -1;

    public final static double WIDTH_FACTOR = 0.1;

    public final static double HEIGHT_FACTOR = 0.1;

    static class ArgumentOutOfBoundsException extends Exception
    {
	private final Topology_Table table;
	
	public ArgumentOutOfBoundsException( Topology_Table temp, 
					     String err )  
	{
	    super(err);
	    table = temp;
	}
    }

    /**
     *
     * Loads Topology_Table from a GZip file
     *
     */
    public boolean loadTT ( File loadFile ) throws IOException
    {
	// The streams are layered as file, then gzip, then object stream, which is the reverse of the
	// order saveTT writes them in. The file is closed on every path.
	FileInputStream ts_fis = new FileInputStream (loadFile);
	try {
	    GZIPInputStream gzis = new GZIPInputStream (ts_fis);
	    ObjectInputStream ts_ois = new ObjectInputStream (gzis);
	    // The filter is installed before the first readObject, so a class it rejects is refused
	    // before any of its data is read into objects.
	    ts_ois.setObjectInputFilter(Topology_Table::filterTT);
	    boolean flag = loadTT(ts_ois);
	    ts_ois.close();
	    gzis.close();
	    return flag;
	} finally {
	    ts_fis.close();
	}
    }

    /**
     *
     * Accepts only the types stored by saveTT: arrays of primitives
     * and of java.awt.Point.
     *
     */
    private static ObjectInputFilter.Status filterTT( ObjectInputFilter.FilterInfo info )
    {
	Class<?> c = info.serialClass();
	if (c == null)
	    return ObjectInputFilter.Status.UNDECIDED;
	// Nested arrays are unwrapped to their element type, so double[][] is checked as double and
	// Point[] as Point.
	while (c.isArray())
	    c = c.getComponentType();
	if (c.isPrimitive() || c == Point.class)
	    return ObjectInputFilter.Status.ALLOWED;
	return ObjectInputFilter.Status.REJECTED;
    }

    /**
     *
     * Loads Topology_Table from a ObjectInputStream
     *
     */
    public boolean loadTT(ObjectInputStream ts_ois) throws IOException
    {
	try {
	    dist = (double [][]) ts_ois.readObject();
	    pos = (Point []) ts_ois.readObject();
	}
	catch (ClassNotFoundException ex)
	{
	    System.out.println("Error in reading in dist from the file");
	    System.out.println(ex);
	    return false;
	}
	// The node count comes only from the length of pos. The width and height are rebuilt from the
	// loaded positions, because they are not stored in the file.
	this.nodes = pos.length;
	width = 0;
	height = 0;
	for (int i = 0; i < nodes; i++)
	{
	    if ( pos[i].x > width ) width = pos[i].x;
	    if ( pos[i].y > height ) height = pos[i].y;
	}
	
	// A 10% margin is added and rounded up. For example, a largest x of 95 gives ceil(104.5) =
	// 105.
	width = (int)Math.ceil( width*(1+WIDTH_FACTOR) );
	height = (int)Math.ceil( height*(1+HEIGHT_FACTOR) );
	return true;
    }

    /**
     *
     * Saves Topology_Table onto disk, gzipped
     *
     */
    public boolean saveTT( File saveFile ) throws IOException
    {
	FileOutputStream ts_fos = new FileOutputStream (saveFile);
	try {
	    GZIPOutputStream gzos = new GZIPOutputStream (ts_fos);
	    ObjectOutputStream ts_oos = new ObjectOutputStream (gzos);
	    boolean flag = saveTT(ts_oos);
	    ts_oos.close();
	    return flag;
	} finally {
	    ts_fos.close();
	}
    }

    /**
     *
     * Saves Topology_Table onto disk in an ObjectOutputStream
     *
     */
    public boolean saveTT(ObjectOutputStream ts_oos) throws IOException
    {
	// The write order (dist, then pos) must match the read order in loadTT.
	ts_oos.writeObject(dist);
	ts_oos.writeObject(pos);
	ts_oos.flush();
	return true;
    }

    /**
     *
     * Loads Topology_Table from Brite format
     *
     */
    public boolean loadBrite( File loadFile ) throws IOException, 
	NullPointerException, NoSuchElementException
    {
	BufferedReader in = 
	    new BufferedReader(new FileReader(loadFile));
	String prev = "";
	boolean done_init = false;
	String s;
	int line_num = 0;
	int id = 0;
	// The grid is measured anew from this file's positions.
	width = 0;
	height = 0;
	// Reading stops once the first "Nodes:" section and its edge list have been consumed. Any
	// later lines are ignored.
	while ((s = in.readLine()) != null && done_init == false) 
	{
	    // Each count is the token just before its label. For example, "Topology: ( 10 Nodes, 15
	    // Edges )" gives 10 nodes and 15 edges.
	    if ( line_num == 0 ) // for Topology: ( nodes, edges )
	    {
		
		StringTokenizer st = new StringTokenizer(s, " ");
		int token_num = 0;
		while (st.hasMoreTokens())
		{
		    String next = st.nextToken();
		    if ( next.compareTo("Nodes,") == 0 )
			this.nodes = Integer.parseInt (prev);
		    if ( next.compareTo("Edges") == 0 )
			this.edges = Integer.parseInt (prev);
		    prev = next;
		    token_num++;
		}
		// initialize array
		dist = new double[nodes][nodes];
		// Infinity marks "no direct link", so that AllPairShortestPath only ever lowers the
		// entries that a path actually reaches; a node is at distance 0 from itself.
		for (int i = 0; i < nodes; i++)
		    for (int j = 0; j < nodes; j++)
			dist[i][j] = (i == j) ? 0 : Double.POSITIVE_INFINITY;
		pos = new Point[nodes];
	    }
	    else
	    {
		StringTokenizer st = new StringTokenizer(s, " ");
		// get(0) from Topology
		if ( st.hasMoreTokens() && 
		     st.nextToken().compareTo("Nodes:") == 0 )
		{
		    // i is total, id is this_id (the one now attempting 
		    // to acquire)
		    int i = nodes;
		    s = in.readLine();
		    int base_num = 0;
		    while ( i > 0 )
		    {
			st = new StringTokenizer(s, "\t");
			id = Integer.parseInt (st.nextToken());
			// The first node's id becomes the base, and every id is shifted by it to give an array
			// index. For example, ids 1..10 map to 0..9. This only works if the ids are
			// consecutive.
			if ( i == nodes )
			    base_num = id;
			int x = Integer.parseInt (st.nextToken());
			int y = Integer.parseInt (st.nextToken());
			if ( x > width ) width = x;
			if ( y > height ) height = y;
			pos[id - base_num] = new Point (x, y);
			s = in.readLine();
			i--;
		    }
		    
		    // This uses the same 10% rounded-up margin as loadTT.
		    width =  (int)Math.ceil( width*(1+WIDTH_FACTOR) );
		    height =  (int)Math.ceil( height*(1+HEIGHT_FACTOR) );
		    
		    // skip blank lines and the "Edges:" header
		    while ( s.compareTo("") == 0 || 
			    (st = new StringTokenizer(s, " ")).hasMoreTokens() &&
			    st.nextToken().compareTo("Edges:") == 0 )
		    { 
			s = in.readLine();
		    }			

		    // reads Edge (after "Edges:" line)
		    i = edges;
		    while ( i > 0 )
		    {
			// The fields are tab-separated. The 2nd and 3rd are the source and destination ids,
			// and the 5th is the length. The 1st and 4th are read and discarded.
			st = new StringTokenizer(s, "\t");
			String dummy = st.nextToken();
			int src = Integer.parseInt (st.nextToken());
			int dest = Integer.parseInt (st.nextToken());
			dummy = st.nextToken();
			double length = Double.parseDouble (st.nextToken());
			// if bidirectional link.
			dist[src - base_num][dest - base_num] = length;
			dist[dest - base_num][src - base_num] = length;

			s = in.readLine();
			i--;
		    }

		    done_init = true; // no more custom read routines. 
		}
	    }
	    line_num++;
	}
	in.close();
	
	// Shortest paths are computed only after every edge has been read.
	if (AllPairShortestPath() == false)
	    System.out.println ("AllPairShortestPath() failed, weird.");
	return true;
    }

    /**
     *
     * Non-exposed method for calculating all pairs shortest path between
     * nodes.
     *
     * Uses Floyd-Warshall with Matrix, O(|V|^3) time, O(|V|^2) space.
     *
     */
    private boolean AllPairShortestPath()
    {
	// k must be the outermost loop. Each pass allows paths through nodes 0..k. Infinity plus any
	// length stays infinity, so unreachable pairs never shrink.
	for (int k = 0; k < nodes; k++)
	    for (int i = 0; i < nodes; i++)
		for (int j = 0; j < nodes; j++)
		    if ( dist[i][j] > ( dist[i][k] + dist[k][j]) )
		    {
			dist[i][j] = dist[i][k] + dist[k][j];
		    }
	return true;
    }

    /**
     *
     * Sets Round Trip Time between node1 and node2
     *
     */
    public void setRTT( int node1, int node2, double rtt ) 
	throws ArgumentOutOfBoundsException
    {
	// Both indices are validated before either matrix cell is written.
	if ( node1 < 0 || node1 >= nodes || 
	     node2 < 0 || node2 >= nodes )
	{
	    throw new ArgumentOutOfBoundsException(this, 
						   "Error in setRTT, at " +
						   "least one array index" +
						   " >= nodes." );
	}
	// Both directions are written, which keeps the matrix symmetric.
	dist[node1][node2] = rtt;
	// if bidirectional link.
	dist[node2][node1] = rtt;
    }

    /**
     *
     * Gets Round Trip Time between node1 and node2
     *
     */
    public double getRTT( int node1, int node2 ) 
	throws ArgumentOutOfBoundsException
    {
	if ( node1 < 0 || node1 >= nodes || 
	     node2 < 0 || node2 >= nodes )
	{
	    throw new ArgumentOutOfBoundsException(this, 
						   "Error in getRTT, at " +
						   "least one array index" +
						   " >= nodes." );
	}
	return dist[node1][node2];
    }
    
    /**
     *
     * Returns the position at specified index.
     *
     */
    public Point getPosition( int index ) 
	throws ArgumentOutOfBoundsException
    {
	if (index < 0 || index >= nodes)
	{
	    throw new ArgumentOutOfBoundsException(this, 
						   "Error in getPoint, " + 
						   "the array index" +
						   " >= nodes." );
	}
	return pos[index];
    }

    /**
     *
     * Returns true if position is successfully set.
     *
     * Returns false if another node already occupies that position.
     *
     */
    public boolean setPosition( int index, Point point ) 
	throws ArgumentOutOfBoundsException
    {
	// The occupancy check runs before the index check. A position held by another node returns
	// false even for an out-of-range index.
	int i = getIndex (point);
	if ( ( i != Topology_Table.NO_NODE ) && ( i != index ) )
	{
	    return false; // another node already exists there.
	}
	if (index < 0 || index >= nodes)
	{
	    throw new ArgumentOutOfBoundsException(this, 
						   "Error in getPoint, " + 
						   "the array index" +
						   " >= nodes."
						   );
	}
	pos[index] = point;
	return true;
    }

    /**
     *
     * Returns index of a particular position if found, else
     * Topology_Table.NO_NODE is returned.
     *
     */
    public int getIndex( Point p )
    {
	for (int i = 0; i < nodes; i++)
	{
	    // Nodes whose position was never set hold null here and never match.
	    if (p.equals (pos[i]) )
		return i;
	}
	return Topology_Table.NO_NODE;
    }
    
    /**
     *
     * Returns the width of the grid in the Topology_Table
     *
     */
    public int getWidth()
    {
	return width;
    }
    
    /**
     *
     * Returns the height of the grid in the Topology_Table
     *
     */
    public int getHeight()
    {
	return height;
    }

    public int size() { return nodes; }

    
    /**
     *
     * Testing runner
     *
     */
    public static void main(String args[]) throws IOException, 
    ArgumentOutOfBoundsException, ClassNotFoundException
    {
	Topology_Table a;
	a = new Topology_Table();

	// Each topology in the directory is converted, saved, and then read back as a round-trip
	// check.
	File[] files = (new File("c:\\Topofiles")).listFiles();
	for (int i=0; i<files.length; i++)
	{
	    System.out.println("Processing file " + files[i].getName());
	    a.loadBrite(files[i]);
	    a.saveTT(new File("c:\\Topofiles\\" + files[i].getName() + ".TT"));
	    a.loadTT(new File("c:\\Topofiles\\" + files[i].getName() + ".TT"));
	    System.out.println("Processed file " + files[i].getName());
	} 

	a.saveTT(new File("testing10saveTT.txt"));

	a.loadBrite(new File("n50.brite"));
	System.out.println( "dist00, n50brite=" + 
			    Double.toString(a.dist[0][0]) );
	
	a.saveTT(new File("testing50saveTT.txt"));

	a.loadTT(new File("testing10saveTT.txt"));
	System.out.println( "dist00, n10brite=" + 
			    Double.toString(a.dist[0][0]) );

	a.saveTT(new File("testing105010saveTT.txt"));
	

	a.loadTT(new File("testing50saveTT.txt"));
	System.out.println( "dist00, n50brite=" + 
			    Double.toString(a.dist[0][0]) );

	a.saveTT(new File("testing10501050saveTT.txt"));
    }
}
