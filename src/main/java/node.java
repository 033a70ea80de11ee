/*
 * Implements a peer in an overlay mesh built from measured round-trip times, using the join,
 * boundary, optimization and repair routines below. A joining node probes a nearby peer and tests
 * whether it lies inside one of that peer's neighbour triangles or beyond the mesh boundary. It
 * then opens connections and places the new neighbours in its ordered neighbourhood, along the
 * path connectNetwork, connectNode or connectNearest, then addInside or tryAddOutside and
 * addOutside. All of these share the single pending connection CurCon, plus state and prev_state,
 * which a failed step restores. After each change, updateState drives a state machine that
 * broadcasts replicas, closes boundaries, swaps links or runs repair. When simulation is set,
 * pings, probes, locks and remote requests are answered by the Topology in top; otherwise they
 * return fixed defaults.
 */
import java.awt.Point;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This represents a node in a topology.  A node has an IP address, and position (a Point object).
 * Each node consists of a hash table of connections, and a neighbourhood of other nodes.
 */
public class node extends nodeRepNhd {
    /**
     * Numbered after REPAIR, continuing the sequence of the state constants further down.
     */
    public static final int LOCKED = 6;
    /**
     * Link to the neighbour that disappeared; setLostConnection stores only the first one offered,
     * and repairComplete clears it.
     */
    public connection lostConnection;
    /**
     * The vanished neighbour X, resolved by initRepair from the far end of lostConnection;
     * repair() branches on whether it was a boundary node.
     */
    public node lostNode;

    /**
     * During repair, the nodes on either side of the lost node (N clockwise, M counter-clockwise);
     * repairRC and repairTC move them outward as new edges are made, and repairComplete resets
     * both to null.
     */
    node cwnodeR = null;
    node ccwnodeR = null;
    /**
     * Lock this node holds, either one it is requesting (doBoundaryCheck, repair) or one granted
     * to another node through acceptLock; accept compares it with the requester's lock, and
     * updateState drops it once timeOut() reports expiry.
     */
    lock lk;

    /**
     * Values of boundaryPos set by initBoundaryRepair; boundaryRepair finishes at once for either
     * end position and runs a boundary check only for INSIDE.
     */
    private static final int LEFT_END = 1;
    private static final int RIGHT_END = 2;
    private static final int INSIDE = 3;

    int boundaryPos;
    private final boolean verbose = false;
    private final boolean debug = false;
    private final boolean debug_opt = false;
    private final boolean debug_accept = false;
    private final boolean debug_triangle = false;
    private final boolean debug_boundary = false;
    private final boolean update_msg = false;
    /**
     * approx() treats two values as equal when their squared difference is below this, i.e. when
     * they differ by less than about 0.707; the geometry methods first rescale lengths so the
     * largest is 100, which fixes what that tolerance means.
     */
    private final double APPROXIMATION_LIMIT = 0.5;

    /**
     * Node states; requestConnection and accept turn requests away in TRANSITION or UNSTABLE, and
     * a node in REPAIR only admits requesters that are also in REPAIR.
     */
    public static final int UNCONNECTED = 0;
    public static final int TRANSITION = 1;
    public static final int CONNECTED = 2;
    public static final int STABLE = 3;
    public static final int UNSTABLE = 4;
    public static final int REPAIR = 5;


    /**
     * Thrown when a connection was made but the neighbourhood refused to place the new node;
     * callers undo the connection before throwing.
     */
    static class ConnectionFailureException extends Exception {
        private final node owner;

        public ConnectionFailureException(node owner, String message) {
            super(message);
            this.owner = owner;
        }
    }

    /**
     * Thrown by findNearestLink when the area tests put this node inside the given triangle rather
     * than nearest to one of its edges.
     */
    static class InsideTriangleException extends Exception {
        private final node owner;

        public InsideTriangleException(node owner, String message) {
            super(message);
            this.owner = owner;
        }
    }

    /**
     * Copied into optimization_factor by init(); with 0.0 a link swap is considered whenever the
     * new link would be no longer than the link it replaces.
     */
    public double DEFAULT_OPTIMIZATION_FACTOR = 0.0;
    /**
     * Results of attemptLinkOptimization; updateState keeps a node CONNECTED, and so retries
     * later, if any triangle returns FAILURE.
     */
    public static final int OPTIMIZATION_FAILURE = -1;
    public static final int OPTIMIZATION_NONE = 0;
    public static final int OPTIMIZATION_SUCCESS = 1;

    /**
     * Connection status codes; in the UNCONNECTED state, updateState purges connections left at
     * CONNECTION_NOPE.
     */
    public static final int CONNECTION_ERROR = -2;
    public static final int CONNECTION_FAILURE = -1;
    public static final int CONNECTION_NOPE = 0;
    public static final int CONNECTION_SUCCESS = 1;

    /**
     * attemptLinkOptimization skips triangles whose far vertex already has more neighbours than
     * this.
     */
    public final int DEFAULT_OPTIMAL_SIZE = 6;
    /**
     * Bound on the recursive hops of connectNode; past it, the join falls back to connectNearest.
     */
    public static final int MAXIMUM_SEARCH_DEPTH = 30;
    /**
     * connectNetwork retries while result is false and i++ < 10, so at most 10 retries follow the
     * first attempt, 11 connectNode calls in all.
     */
    public static final int MAXIMUM_ATTEMPTS_TO_JOIN = 10;
    /**
     * Coordinate used by getInfinity for the far point; divided by 1024 it gives 2 for each zone
     * component.
     */
    public static final int DEFAULT_MAX_ADDRESS = 2048;
    /**
     * Hop counter for connectNode, reset to 0 by connectNetwork before each attempt.
     */
    private int search_depth;

    /**
     * The hash table of connections, the key is the node to which there is a connection.
     */
    private HashMap connections;

    /**
     * Current state (one of the constants above); prev_state holds the value a failed join step
     * restores, and requestConnection stores the requester's status there.
     */
    protected int state;
    private int prev_state;
    /**
     * The two boundary links of a boundary node; replacing one on a new boundary neighbour calls
     * incrementBlink, and blinkcount starts at 2 so a third change marks the node UNSTABLE.
     */
    connection blink1;
    connection blink2;
    int blinkcount;
    /**
     * The one connection currently being negotiated; while it points at another peer,
     * startConnection and requestConnection refuse new work, and each finished or failed step sets
     * it back to null.
     */
    connection CurCon;
    protected transient Topology top;
    /**
     * init() sets this to true; it routes pings, probes, locks and remote requests through top.
     */
    private boolean simulation;
    private double optimization_factor;
    private int optimal_size;

    /**
     * Set after a neighbourhood change; the next updateState broadcasts a replica to every
     * neighbour and clears it.
     */
    protected boolean neighbour_update = false;

    /**
     * Run by every constructor except the one copying a nodeRepNhd, so new nodes start UNCONNECTED
     * with an empty connection map and blinkcount 2.
     */
    private void init() {
        connections = new HashMap();
        state = this.UNCONNECTED;
        prev_state = this.UNCONNECTED;
        simulation = true;
        blinkcount = 2;

        optimization_factor = DEFAULT_OPTIMIZATION_FACTOR;
        optimal_size = DEFAULT_OPTIMAL_SIZE;
    }

    public node() {
        super();
        init();
    }

    public node(InetAddress ip, Point p) {
        super(ip);
        init();
        pos = p;
    }

    public node(nodeRep n) {
        super(n);
        init();
    }

    /**
     * Used by clone(), so replicas carry the source's state, boundary links, blink count and
     * CurCon; init() is not run here.
     */
    public node(nodeRepNhd n) {
        super(n);
        if (n instanceof node) {
            this.state = ((node) n).getState();
            this.blink1 = ((node) n).blink1;
            this.blink2 = ((node) n).blink2;
            this.blinkcount = ((node) n).blinkcount;
            this.CurCon = ((node) n).CurCon;
        }
    }

    public node(InetAddress ip, int port) {
        super(ip, port);
        init();
    }

    public node(location_ID l, zone_ID z, Point po) {
        super();
        init();
        this.loc = l;
        this.zone = z;
        this.pos = po;
    }


    /***********************
     * Connect and disconnect methods for a single node
     ***********************/

    /**
     * Disconnect from all neighbours, i.e. other nodes will be notified and my neighbourhood will be cleared.
     */
    public boolean disconnectNetwork() {
        // An unconnected node has nothing to tear down and reports success at once.
        if (state == UNCONNECTED) {
            return true;
        }
        // Each link is told to disconnect before the local neighbourhood and map are cleared;
        // blinkcount returns to 2 as in init().
        Iterator i = getConnections();
        while (i.hasNext()) {
            connection curcon = (connection) i.next();
            curcon.disconnect();
        }
        this.nhd.clear();
        this.connections.clear();
        blinkcount = 2;
        boundary = false;
        state = UNCONNECTED;
        return true;
    }

    /**
     * Disconnect from specified host, i.e. notify specified host that connection is closed
     *
     * @param ip   IP address of host to disconnect from
     * @param port Port of host to disconnect from
     */
    public boolean disconnect(InetAddress ip, int port) {
        // Looks the link up by a fresh node with the same address and port, so getConnection's
        // equality on the far end decides the match.
        connection curcon = getConnection(new node(ip, port));

        // The map entry, the neighbour and the topology link are dropped only when the far side
        // confirms the disconnect.
        if (curcon.disconnect()) {
            removeConnection(curcon);
            removeNode(curcon.getNode2());
            if (simulation) {
                top.removeConnection(curcon);
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Connect to specified host
     *
     * @param ip      IP address of host to connect to
     * @param port    Port of host to connect to
     * @param ccwnode The new node is connected counter-clockwise of this node
     * @param cwnode  The new node is connected clockwise of this node
     * @return True if connection succeeds
     */
    public boolean connect(InetAddress ip, int port, node ccwnode, node cwnode) throws
            node.ConnectionFailureException {
        // Opens a link to the peer and inserts it relative to ccwnode or cwnode; it returns false
        // if the peer refuses or the connect fails, and throws after undoing the link if the
        // neighbourhood cannot place it.
        connection curcon = createConnection(new node(ip, port));
        if (simulation) {
            top.addNode(this);
        }
        // A refused request returns before CurCon is touched, so any pending negotiation stays
        // intact.
        if (!curcon.requestConnection()) {
            return false;
        }
        curcon.status = CONNECTION_SUCCESS;
        // Storing the link in CurCon lets the peer's matching accept be recognised as part of this
        // negotiation.
        CurCon = curcon;
        if (simulation) {
            top.addConnection(CurCon);
        }
        if (curcon.connect()) {
            node next = (node) curcon.getNode2();
            next.setRTT(ping(next));
            this.connections.put(next, curcon);
            // With neither anchor given, the peer is simply added; this is the only branch that
            // releases CurCon on success.
            if (ccwnode == null && cwnode == null) {
                nhd.addNode(next);
                CurCon = null; // This connection is completed
            }
            else if (ccwnode == null) { // add node counter-clockwise of cwnode
                // On a boundary node, a peer placed counter-clockwise of cwnode becomes the new
                // blink2, and the old link loses its boundary flag; incrementBlink can turn the
                // node UNSTABLE here.
                if (nhd.addNodeCCW(next, cwnode)) {
                    if (boundary) {
                        incrementBlink();
                        blink2.setBoundaryLink(false);
                        blink2 = curcon;
                        curcon.setBoundaryLink(true);
                        // Pings the node beyond the new neighbour along its own boundary, so that
                        // RTT is cached for later boundary checks.
                        node tmpnode = (node) ((node) curcon.getNode2()).getBlink2().getNode2();
                        ping(tmpnode);
                    }
                }
                else {
                    curcon.disconnect(); //in this case disconnect
                    removeConnection(curcon);
                    if (simulation) {
                        top.removeConnection(curcon);
                    }
                    CurCon = null; // This connection is over!
                    throw new ConnectionFailureException(this, "Failure in connect(IP,node,node) - node=" +
                        next + ", ccwnode=" + ccwnode + ", cwnode=" + cwnode);
                }
            }
            else if (cwnode == null) { // add node clockwise of ccwnode
                // Mirror of the branch above: a peer placed clockwise of ccwnode replaces blink1
                // and the next boundary node along it is pinged.
                if (nhd.addNodeCW(next, ccwnode)) {
                    if (boundary) {
                        incrementBlink();
                        blink1.setBoundaryLink(false);
                        blink1 = curcon;
                        curcon.setBoundaryLink(true);
                        node tmpnode = (node) ((node) curcon.getNode2()).getBlink1().getNode2();
                        ping(tmpnode);
                    }
                }
                else {
                    curcon.disconnect(); //in this case disconnect
                    removeConnection(curcon);
                    if (simulation) {
                        top.removeConnection(curcon);
                    }
                    CurCon = null; // This connection is over!
                    throw new ConnectionFailureException(this, "Failure in connect(IP,node,node) - node=" +
                        next + ", ccwnode=" + ccwnode + ", cwnode=" + cwnode);
                }
            }
            else { // Add nodes in between
                if (!nhd.addNodeBetween(next, cwnode, ccwnode)) {
                    curcon.disconnect(); //in this case disconnect
                    removeConnection(curcon);
                    if (simulation) {
                        top.removeConnection(curcon);
                    }
                    CurCon = null;
                    throw new ConnectionFailureException(this, "Failure in connect(IP,node,node) - node=" +
                        next + ", ccwnode=" + ccwnode + ", cwnode=" + cwnode);
                }
            }
            // Because neighbour_update is raised after updateState returns, the replica broadcast
            // for this change happens on the following updateState call.
            updateState();
            neighbour_update = true; // neighbourhood updated!
            return true;
        }
        else {
            // The failed link never entered the connection map, so only the disconnect and the
            // topology entry need undoing.
            curcon.disconnect();
            if (simulation) {
                top.removeConnection(curcon);
            }
            CurCon = null;
            return false;
        }

    }

    /* in simulation, pings are answered by the topology */
    public double ping(nodeRep rep) {
        // In simulation, pings are answered by the topology.
        return ping(rep.getIP(), rep.getPort());
    }

    /**
     * A host the topology cannot find gets an infinite RTT, which is still cached through
     * insertRTT; outside simulation the result is 0.0 and nothing is cached.
     */
    public double ping(InetAddress ip, int port) {
        if (simulation) {
            double rtt;
            try {
                rtt = top.getRTT(this, ip, port);
            } catch (Topology.HostNotFoundException e) {
                rtt = Double.POSITIVE_INFINITY;
            }
            insertRTT(rtt, ip, port);
            return rtt;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Outside simulation both probe methods return freshly built empty representations.
     */
    public nodeRep probe(InetAddress ip, int port) {
        if (simulation) {
            return top.probe(this, ip, port);
        }
        else {
            return new nodeRep();
        }
    }

    public nodeRepNhd probe2(InetAddress ip, int port) {
        if (simulation) {
            return top.probe2(this, ip, port);
        }
        else {
            return new nodeRepNhd();
        }
    }

    /**
     * The ip and port arguments are not read; in simulation the topology chooses the node nearest
     * to this one, and the result is wrapped as a new node.
     */
    public node findNearestNode(InetAddress ip, int port) throws UnknownHostException {
        if (simulation) {
            return new node(top.findNearestNode(this));
        }
        else {
            return new node();
        }
    }

    /**
     * Each attempt resets search_depth so connectNode gets a full hop budget; only after all
     * attempts fail does connectNearest try the RTT cache filled by the pings made so far.
     */
    public boolean connectNetwork(InetAddress startIP, int port) {
        try {
            node next = findNearestNode(startIP, port);
            int i = 0;
            search_depth = 0;
            boolean result = connectNode(next.getIP(), next.getPort());

            // The short-circuit means i only advances after a failed attempt.
            while ((result == false) && (i++ < MAXIMUM_ATTEMPTS_TO_JOIN)) {
                next = findNearestNode(startIP, port);
                search_depth = 0;
                result = connectNode(next.getIP(), next.getPort());
            }
            if (result) {return true;}
            else {
                return connectNearest();
            }
        } catch (UnknownHostException e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * Reserves CurCon for the peer and moves to TRANSITION, saving the previous state so failed
     * join steps can restore it; while in TRANSITION this node refuses incoming requests.
     */
    public boolean startConnection(InetAddress ip, int port) {
        if (CurCon == null) {
            CurCon = createConnection(new node(ip, port));
        }
        else if (!CurCon.getNode2().equals(new nodeRep(ip, port))) {
            // Only one negotiation at a time is allowed, so a CurCon aimed at a different peer
            // blocks this call.
            System.out.println("Node " + IP + " is busy with connection to " + CurCon.getNode2().getIP() + "!!");
            return false;
        }

        if (simulation) {
            top.addNode(this);
        }
        // A refused request frees CurCon so later attempts can start a new one.
        if (!CurCon.requestConnection()) {
            CurCon = null;
            return false;
        }
        prev_state = state;
        state = TRANSITION;
        CurCon.status = CONNECTION_SUCCESS;
        if (simulation) {
            top.addConnection(CurCon);
        }
        CurCon.getInfo();
        return true;
    }

    /**
     * Tears down only the pending link and leaves state alone; callers restore prev_state
     * themselves.
     */
    public void endCurCon() {
        if (CurCon == null) {
            return;
        }
        connection con = CurCon;
        con.disconnect();
        if (simulation) {
            top.removeConnection(con);
        }
        CurCon = null;
    }

    /**
     * Returns the first of the candidate's triangles that insideTriangle says contains this node,
     * or null; the triangles come from a HashSet, so when several match, which one is returned is
     * arbitrary.
     */
    public NodeTriangle3D getInsideTriangle(node cand) {
        Iterator i = cand.getTriangles(true);
        while (i.hasNext()) {
            NodeTriangle3D insidetri = (NodeTriangle3D) i.next();
            if (insideTriangle(insidetri)) {
                return insidetri;
            }
        }
        return null;
    }

    /**
     * Picks the candidate's triangle whose second vertex has the smallest RTT from here, falling
     * back to a live ping when getRTT throws; since infinity never beats the starting minimum, the
     * result is null when there are no triangles or every RTT is infinite.
     */
    public NodeTriangle3D findNearestTriangle(node n2) {
        NodeTriangle3D output = null;
        double mindist = Double.POSITIVE_INFINITY;
        for (Iterator i = n2.getTriangles(true); i.hasNext(); ) {
            NodeTriangle3D smallesttri = (NodeTriangle3D) i.next();
            nodeRep n3 = smallesttri.getN2();
            double pingdist = Double.POSITIVE_INFINITY;
            try {
                pingdist = getRTT(n3);
            } catch (NullPointerException e) {
                pingdist = ping(n3);
            }

            if (pingdist < mindist) {
                mindist = pingdist;
                output = smallesttri;
            }
        }
        return output;
    }

    /**
     * Joins through the node with the smallest cached RTT; each candidate that refuses is removed
     * from the cache before recursing, so the recursion ends once getSmallestRTT returns null or a
     * candidate accepts.
     */
    public boolean connectNearest() {
        nodeRep nearest = getSmallestRTT();
        if (nearest == null) {
            System.out.println("In node.connectNearest(): Nearest is null!!");
            return false;
        }
        if (!startConnection(nearest.getIP(), nearest.getPort())) { // if the nearest node is not connectable, try next
            // nearest
            removeRTT(nearest); // let's not send out requests to bad contacts multiple times
            return connectNearest();
        }
        node cand = (node) CurCon.getNode2();
        NodeTriangle3D minTri = findNearestTriangle(cand);
        // minTri is null if the candidate has no triangles; the join then ends here.
        if (minTri == null) {
            endCurCon();
            state = prev_state;
            return false;
        }
        // The second vertex is looked up in the candidate's own neighbourhood so its boundary flag
        // reflects the candidate's view.
        node n2 = cand.getNode(minTri.getN2().getIP(), minTri.getN2().getPort());

        // When both are boundary nodes, this node attaches outside the edge between them; the side
        // is left when n2 is the far end of the candidate's blink1.
        if (cand.isBoundary() && n2.isBoundary()) {
            if (n2.equals(cand.getBlink1().getNode2())) {
                return tryAddOutside(cand, n2, true);
            }
            else {
                return tryAddOutside(cand, n2, false);
            }
        }
        else {
            return addInside(minTri);
        }

    }

    public boolean connectNode(InetAddress ip, int port) {
        // Counts hops across the recursive calls made below; connectNetwork resets it per attempt.
        search_depth++;

        if (search_depth > MAXIMUM_SEARCH_DEPTH) {
            return connectNearest(); // Return the nearest node
        }

        // A candidate that cannot be reserved ends this search with false rather than trying
        // another peer.
        if (!startConnection(ip, port)) { // if the node is not connectable, I'm stuck!!
            System.out.println("In connectNode(Node) ..... ");
            System.out.println("startConnection(IP,port) from " + IP + " to " + ip + " failed!!");
            return false;
        }
        node cand = (node) CurCon.getNode2();

        // If this node lies inside one of the candidate's triangles, it joins inside that
        // triangle.
        NodeTriangle3D cftri = getInsideTriangle(cand);
        if (cftri != null) {
            return addInside(cftri);
        }
        else if (cand.isBoundary()) {
            node n1 = (node) cand.getBlink1().getNode2();
            node n2 = (node) cand.getBlink2().getNode2();
            NodeTriangle3D newtri = new NodeTriangle3D(cand, n1, n2, true);

            // The n1–n2 RTT is taken from either side's cache or, failing both, a remote ping
            // request, and is stored on the triangle's first vertex, matching how getTriangles
            // records the opposite edge.
            try {
                newtri.getN1().setRTT(n1.getRTT(n2));
            } catch (NullPointerException e) {
                try {
                    newtri.getN1().setRTT(n2.getRTT(n1));
                } catch (NullPointerException e2) {
                    newtri.getN1().setRTT(requestPing(n1.getIP(), n1.getPort(), n2.getIP(), n2.getPort()));
                }
            }
            link bl1 = new link(cand, n1);
            link bl2 = new link(cand, n2);

            link minLink = null;
            try {
                minLink = findNearestLink(newtri);
            } catch (InsideTriangleException e) {
                endCurCon();
                state = prev_state;
                node next = (node) nextNearest(cand.getIP(), cand.getPort());
                if (next != null) {
                    return connectNode(next.getIP(), next.getPort());
                }
                else {
                    endCurCon();
                    return false;
                }
            }

            // Only the two boundary edges at the candidate lead to an outside join; any other
            // answer, including the edge n1–n2, falls through to the retry below.
            if (minLink.equals(bl1)) {
                return tryAddOutside(cand, n1, true);
            }
            else if (minLink.equals(bl2)) {
                return tryAddOutside(cand, n2, false);
            }
        }
        // Releases the pending link, restores the saved state and recurses through the candidate's
        // next nearest peer.
        endCurCon();
        state = prev_state;
        node next = (node) nextNearest(cand.getIP(), cand.getPort());
        if (next != null) {
            return connectNode(next.getIP(), next.getPort());
        }
        else {
            System.out.println("In node.connectNode(): nextNearest is null!!");
            return false;
        }
    }

    /**
     * Preconditions: CurCon != null, CurCon.getNode2() is inside the ABC
     */
    public boolean addInside(NodeTriangle3D pABC) {

        // CurCon already links to the first corner; links to the other two corners are created
        // here, and each of the three is tagged with the triangle through setCCWNode1, 2 and 3
        // before any connect.
        connection pABC2 = createConnection(new node(pABC.getN2().getIP(), pABC.getN2().getPort()));
        connection pABC3 = createConnection(new node(pABC.getN3().getIP(), pABC.getN3().getPort()));
        CurCon.setCCWNode1(pABC);
        pABC2.setCCWNode2(pABC);
        pABC3.setCCWNode3(pABC);

        // next we make the connections
        if (pABC2.requestConnection() && pABC3.requestConnection()) {
            if (simulation) {
                top.addConnection(pABC2);
                top.addConnection(pABC3);
            }
            // All three connects must succeed; on the first failure the rest are skipped and the
            // else branch tears down all three and takes this node out of the topology.
            if (CurCon.connect() && pABC2.connect() && pABC3.connect()) {
                CurCon.getInfo();
                pABC2.getInfo();
                pABC3.getInfo();
                node cand1 = (node) CurCon.getNode2();
                // Each corner's RTT comes from the cache when getRTT succeeds and from a live ping
                // otherwise.
                try {
                    cand1.setRTT(getRTT(cand1));
                } catch (NullPointerException e) {
                    cand1.setRTT(ping(cand1));
                }
                node cand2 = (node) pABC2.getNode2();
                try {
                    cand2.setRTT(getRTT(cand2));
                } catch (NullPointerException e) {
                    cand2.setRTT(ping(cand2));
                }
                node cand3 = (node) pABC3.getNode2();
                try {
                    cand3.setRTT(getRTT(cand3));
                } catch (NullPointerException e) {
                    cand3.setRTT(ping(cand3));
                }

                // The second and third corners are added in the order that follows the first
                // corner's clockwise view: if cand1 has cand3 clockwise of cand2, cand3 goes in
                // before cand2, so this node's ring has the triangle's orientation.
                nhd.addNode(cand1);
                if (cand1.getNodeCW(cand2) != null && cand1.getNodeCW(cand2).equals(cand3)) {
                    nhd.addNode(cand3);
                    nhd.addNode(cand2);
                }
                else {
                    nhd.addNode(cand2);
                    nhd.addNode(cand3);
                }
                // A node placed inside a triangle is fully surrounded, so its neighbourhood wraps
                // around.
                nhd.setCircular(true); // neighbourhood is circular
                this.connections.put(cand1, CurCon);
                this.connections.put(cand2, pABC2);
                this.connections.put(cand3, pABC3);
                this.loc = pABC.getLocation();
                this.zone = pABC.getZone();

                CurCon.status = CONNECTED;
                if (simulation) {
                    top.addNode(this);
                }

                // prev_state records the TRANSITION state set by startConnection, and updateState
                // then runs the CONNECTED checks, including link optimization.
                CurCon = null;
                prev_state = state;
                state = CONNECTED;
                updateState();
                neighbour_update = true; // this neighbourhood is updated!
                return true;
            }
            else {
                endCurCon();
                pABC2.disconnect();
                pABC3.disconnect();
                state = prev_state;
                if (simulation) {
                    top.removeNode(this);
                }
                return false;
            }
        }
        else {
            endCurCon();
            pABC2.disconnect();
            pABC3.disconnect();
            state = prev_state;
            if (simulation) {
                top.removeNode(this);
            }
            return false;
        }
    }

    /**
     * Preconditions: CurCon != null
     */
    public boolean tryAddOutside(node curnode, node newbound, boolean left) {
        // Proceeds only when both nodes are boundary nodes joined by one of curnode's boundary
        // links; otherwise the search continues through curnode's next nearest peer.
        if ((curnode.isBoundary()) && (newbound.isBoundary()) &&
            ((newbound.equals(curnode.getBlink1().getNode2())) ||
            (newbound.equals(curnode.getBlink2().getNode2())))) {
            connection curcon2 = createConnection(new node(newbound.getIP(), newbound.getPort()));
            // If the second boundary node refuses, both links are dropped, the saved state is
            // restored and this node leaves the topology.
            if (!curcon2.requestConnection()) {
                endCurCon();
                curcon2.disconnect();
                state = prev_state;
                if (simulation) {
                    top.removeNode(this);
                }
                return false;
            }
            curcon2.getInfo();
            // If this node turns out to be inside one of the second node's triangles, the join
            // switches to an inside join with that node as the first corner, replacing CurCon by
            // the new link.
            NodeTriangle3D cftri = getInsideTriangle((node) curcon2.getNode2());
            if (cftri != null) {
                endCurCon();
                CurCon = curcon2;
                top.addConnection(CurCon);
                return addInside(cftri);
            }
            if (simulation) {
                top.addConnection(curcon2);
            }
            // Otherwise this node becomes a new boundary node attached to both ends of the edge.
            return addOutside(curcon2, left);
        }
        else {
            node next = (node) nextNearest(curnode.getIP(), curnode.getPort());
            if (next != null) {
                return connectNode(next.getIP(), next.getPort());
            }
            else {
                return false;
            }
        }
    }

    /**
     * Links this node outside the boundary edge p2–p3, where p2 is CurCon's far end and p3 is
     * curcon2's; each link gets a triangle whose third vertex is a virtual point P (a null
     * vertex), oriented by the side.
     */
    public boolean addOutside(connection curcon2, boolean left) {
        node p2 = (node) CurCon.getNode2();
        node p3 = (node) curcon2.getNode2();
        if (left) { // node(curnode) is added from left. curcon2's direction is ccw
            NodeTriangle3D Pp2p3 = new NodeTriangle3D(p2, new nodeRep(), p3, true);
            Pp2p3.setN2(null); // virtual point P
            CurCon.setCCWNode1(Pp2p3);

            NodeTriangle3D p2p3P = new NodeTriangle3D(p3, p2, new nodeRep(), true);
            p2p3P.setN3(null); // virtual point P
            curcon2.setCCWNode1(p2p3P);
        }
        else { // node(curnode) is added from right. curcon2's direction is cw
            NodeTriangle3D p3Pp2 = new NodeTriangle3D(p3, new nodeRep(), p2, true);
            p3Pp2.setN2(null); // virtual node P
            curcon2.setCCWNode1(p3Pp2);

            NodeTriangle3D Pp2p3 = new NodeTriangle3D(p2, p3, new nodeRep(), true);
            Pp2p3.setN3(null); // virtual node P
            CurCon.setCCWNode1(Pp2p3);
        }

        // Both links must connect; the else branch removes both and this node from the topology.
        if (CurCon.connect() && curcon2.connect()) {
            CurCon.getInfo();
            curcon2.getInfo();
            p2.setRTT(getRTT(p2));
            p3.setRTT(getRTT(p3));

            if (left) { // add node from left
                nhd.addNode(p3);
                nhd.addNode(p2);
                // Pings the next boundary nodes beyond p2 and p3 so their RTTs are cached for
                // later boundary checks.
                node next_ccw = (node) p2.getBlink1().getNode2();
                node next_cw = (node) p3.getBlink2().getNode2();
                ping(next_ccw);
                ping(next_cw);
            }
            else { // add node from right
                nhd.addNode(p2);
                nhd.addNode(p3);
                node next_ccw = (node) p3.getBlink1().getNode2();
                node next_cw = (node) p2.getBlink2().getNode2();
                ping(next_ccw);
                ping(next_cw);
            }

            connections.put(p2, CurCon); // Put connections
            connections.put(p3, curcon2);

            // Next, make an imaginary point and call it location here
            NodeTriangle3D infinity = new NodeTriangle3D(p2, p3, getInfinity(), true);
            loc = infinity.getLocation();
            zone = infinity.getZone();
            CurCon.status = CONNECTED;
            if (simulation) {
                top.addNode(this);
            }
            // boundary link is established
            CurCon.setBoundaryLink(true);
            curcon2.setBoundaryLink(true);

            // Which link becomes blink1 depends on the side, so blink1 and blink2 keep the same
            // orientation along the boundary as on the neighbours.
            if (left) { // new node is the left boundary
                this.blink1 = curcon2;
                this.blink2 = CurCon;
            }
            else { // new node is the right boundary
                this.blink1 = CurCon;
                this.blink2 = curcon2;
            }

            boundary = true; // This node is a boundary node.
            CurCon = null;
            prev_state = state;
            state = CONNECTED;
            updateState();
            neighbour_update = true; // this node is updated!
            return true;
        }
        else {
            endCurCon();
            curcon2.disconnect();
            state = prev_state;
            if (simulation) {
                top.removeNode(this);
            }
            return false;
        }
    }

    /**
     * Runs on the node at the far end of one of its boundary links when that boundary closes over
     * a gap: it links to the given peer and makes that link its new boundary link on the same
     * side.
     */
    public boolean acceptBoundaryClose(connection curcon, InetAddress ip, int port) throws ConnectionFailureException {
        // If the peer is already a neighbour, nothing changes and the call counts as success.
        if (isNeighbour(new nodeRep(ip, port))) {
            return true;
        }

        boolean left;
        // The link is matched by identity against the two boundary links; anything else is
        // refused.
        if (curcon == blink1) {
            left = true;
        }
        else if (curcon == blink2) {
            left = false;
        }
        else {
            System.out.println("Illegal call to Boundary Link Close!!!");
            return false;
        }
        connection curcon_new = createConnection(new node(ip, port));

        if (!curcon_new.requestConnection()) {
            System.out.println("Requestconnection failure to from node " + IP + " to node " +
                curcon_new.getNode2().getIP());
            return false;
        }
        curcon_new.status = CONNECTION_SUCCESS;
        if (simulation) {
            top.addConnection(curcon_new);
        }
        curcon_new.getInfo();
        if (left) {
            // Each side builds a triangle with a virtual point (a null vertex), mirrored between
            // left and right.
            NodeTriangle3D pABC = new NodeTriangle3D(curcon_new.getNode2(), curcon.getNode2(), new nodeRep(), true);
            pABC.setN3(null);
            curcon_new.setCCWNode1(pABC);

        }
        else {
            NodeTriangle3D pABC = new NodeTriangle3D(curcon_new.getNode2(), new nodeRep(), curcon.getNode2(), true);
            pABC.setN2(null);
            curcon_new.setCCWNode1(pABC);
        }

        if (curcon_new.connect()) {
            node next = (node) curcon_new.getNode2();
            next.setRTT(ping(next));
            this.connections.put(next, curcon_new);

            if (left) {
                // The peer is inserted on the far side of the old boundary neighbour; a refusal
                // undoes the link and throws.
                if (!nhd.addNodeCCW(next, curcon.getNode2())) {
                    curcon_new.disconnect(); //in this case disconnect
                    removeConnection(curcon_new);
                    if (simulation) {
                        top.removeConnection(curcon_new);
                    }
                    throw new ConnectionFailureException(this, "Failure in acceptBoundaryClose(node,IP,port) 1");
                }
            }
            else {
                if (!nhd.addNodeCW(next, curcon.getNode2())) {
                    curcon_new.disconnect(); //in this case disconnect
                    removeConnection(curcon_new);
                    if (simulation) {
                        top.removeConnection(curcon_new);
                    }
                    throw new ConnectionFailureException(this, "Failure in acceptBoundaryClose(node,IP,port) 2");
                }
            }
            // incrementBlink runs before the boundary link is swapped; once blinkcount exceeds 2,
            // it marks this boundary node UNSTABLE so a later updateState re-checks the boundary.
            incrementBlink();
            if (left) {
                blink1.setBoundaryLink(false);
                blink1 = curcon_new;
                // Pings the next node along the new neighbour's boundary to cache that RTT.
                node tmp = (node) ((node) curcon_new.getNode2()).getBlink1().getNode2();
                ping(tmp);
            }
            else {
                blink2.setBoundaryLink(false);
                blink2 = curcon_new;
                node tmp = (node) ((node) curcon_new.getNode2()).getBlink2().getNode2();
                ping(tmp);
            }
            curcon_new.setBoundaryLink(true);
            updateState();
            neighbour_update = true; // this neighbourhood is updated!
            return true;
        }
        else {
            curcon_new.disconnect();
            if (simulation) {
                top.removeConnection(curcon_new);
            }
            System.out.println("In acceptBoundaryClose(connection, IP, port) for " + IP);
            System.out.println("Connection failure to node " + curcon_new.getNode2().getIP());
            return false;
        }

    }

    /**
     * Completes the handshake this node agreed to in requestConnection. Nodes in TRANSITION or
     * UNSTABLE turn requests away. A request is allowed only under the same lock ID, if a lock is
     * held. The given ccw/cw nodes have to be current neighbours, once this node has
     * two or more.
     */
    public boolean accept(connection curcon, InetAddress ccwnodeR, int ccwnodeR_port, InetAddress cwnodeR,
                          int cwnodeR_port) {
        // These flags record whether the peer was inserted before cwnodeR or after ccwnodeR, which
        // decides which boundary link it replaces.
        boolean aABC = false;
        boolean aABc = false;

        if (state == TRANSITION || state == UNSTABLE) {
            System.out.println("Connection failure because of unstable node!");
            return false;
        }

        // Only the lock holder, identified by lock ID, can add a neighbour while this node is
        // locked; a requester without a lock is turned away.
        if ((lk != null) &&
            !lk.equals(top.getNode(curcon.getNode2().getIP(), curcon.getNode2().getPort()).lk)) {
            System.out.println("node.accept: locked by others");
            return false;
        }
        // The link must be the very CurCon that requestConnection reserved; a different object is
        // reported and refused.
        if (curcon == CurCon) {
            // With two or more neighbours, at least one anchor must be given and every anchor
            // given must already be a neighbour.
            if (nhd.size() >= 2) {

                if ((ccwnodeR == null) && (cwnodeR == null)) {
                    return false;
                }

                if ((ccwnodeR == null) && !nhd.contains(cwnodeR, cwnodeR_port)) {
                    return false;
                }

                if ((cwnodeR == null) && !nhd.contains(ccwnodeR, ccwnodeR_port)) {
                    return false;
                }

                if ((ccwnodeR != null) && (cwnodeR != null)) {
                    if (!nhd.contains(ccwnodeR, ccwnodeR_port) ||
                        !nhd.contains(cwnodeR, cwnodeR_port)) {
                        return false;
                    }
                }
            }

            // next we update the connection etc.
            if (simulation) {
                curcon.getInfo(); // Update connection info
                node next = (node) curcon.getNode2();
                next.setRTT(ping(next.getIP(), next.getPort()));
                // A node with fewer than two neighbours and no anchors just adds the peer.
                if ((nhd.size() < 2) && (ccwnodeR == null) && (cwnodeR == null)) {
                    if (!nhd.addNode(next)) {
                        System.out.println("Node insertion failure 1!!!");
                        System.out.println("Attempted to insert " + next.getIP() + " into " + IP);
                        return false;
                    }
                }
                else if (ccwnodeR == null) { // ccw node is null, add before cwnode
                    if (!nhd.addNodeCCW(next, cwnodeR, cwnodeR_port)) {
                        System.out.println("Node insertion failure 2!!!");
                        System.out.println("Attempted to insert " + next.getIP() + " before " + cwnodeR + " at " + IP);
                        return false;
                    }
                    aABC = true;

                }
                else if (cwnodeR == null) { // cw node is null, add after ccwnode
                    if (!nhd.addNodeCW(next, ccwnodeR, ccwnodeR_port)) {
                        System.out.println("Node insertion failure 3!!!");
                        System.out.println("Attempted to insert " + next.getIP() + " after " + ccwnodeR + " at " + IP);
                        return false;
                    }
                    aABc = true;
                }
                else if (!nhd.addNodeBetween(next, ccwnodeR, ccwnodeR_port, cwnodeR, cwnodeR_port)) {
                    System.out.println("Node insertion failure 4!!!");
                    System.out.println("Attempted to insert " + next.getIP() + " between " + ccwnodeR + " and " +
                        cwnodeR + " at " + IP);
                    return false;
                }
                curcon.setStatus(CONNECTED);
                this.connections.put(next, curcon);

                // On a boundary node, a peer inserted before cwnodeR replaces blink1, and one
                // inserted after ccwnodeR replaces blink2; incrementBlink can then mark the node
                // UNSTABLE.
                if (boundary && aABC) {
                    CurCon.setBoundaryLink(true);
                    blink1.setBoundaryLink(false);
                    blink1 = CurCon;
                    incrementBlink();
                }
                else if (boundary && aABc) {
                    CurCon.setBoundaryLink(true);
                    blink2.setBoundaryLink(false);
                    blink2 = CurCon;
                    incrementBlink();
                }

                CurCon = null;
            }
            neighbour_update = true; // this neighbourhood is updated!
            return true;
        }
        else {
            System.err.println("Error! Node trying to connect is not CurCon!");
            return false;
        }
    }

    /**
     * Handles a neighbour closing its link: the link is removed locally and in the topology, and
     * the node goes UNSTABLE unless the link was the pending CurCon, in which case state is left
     * as it was.
     */
    public boolean acceptDisconnect(connection existcon) {
        removeConnection(existcon);
        if (simulation) {
            top.removeConnection(existcon);
        }
        prev_state = state;
        if ((CurCon != null) && CurCon.equals(existcon)) {
            CurCon = null;
            state = prev_state;
        }
        else {
            state = UNSTABLE;
        }

        // Only a neighbour that was actually present triggers the broadcast and the update;
        // otherwise the node stays UNSTABLE until the next updateState call.
        if (removeNode(existcon.getNode2())) {
            neighbour_update = true; // neighbourhood is updated!!!
            updateState();
        }
        return true;
    }

    /**
     * Checks if boundary triangle is in edge / outside condition, if so, reparent node.
     *
     * @return True if node is fixed: p2 can be
     *         a) contacted locally, and
     *         b) is inside triangle or
     *         c) is boundary with p2 is either in edge or outside condition
     */

    boolean doBoundaryCheck() {
        // The quick check tests this node against the triangles at the left and right ends of its
        // boundary; if neither settles the case, it locks both boundary neighbours and asks them
        // to close the boundary across this node.
        boolean passed_QC1 = false;
        boolean p2p3inside = false, p3p2inside = false;

        // First, the quick check
        // Check if this node is inside of leftmost boundary triangle!
        node boundary_node1 = (node) blink1.getNode2();
        node boundary_node2 = (node) blink2.getNode2();

        // p2 is the next node beyond boundary_node1 along the boundary, giving the left triangle
        // (boundary_node1, boundary_node2, p2).
        node p2 = (node) boundary_node1.getBlink1().getNode2(); // predecessor p1

        NodeTriangle3D ncandp2p3 = new NodeTriangle3D(new node(boundary_node1), new node(boundary_node2), p2, true);

        // Each of the three edge RTTs comes from boundary_node2's cache, then p2's, and finally a
        // remote ping request; the edge to p2 from boundary_node1 skips the second lookup.
        try {
            ncandp2p3.setRTT23(boundary_node2.getRTT(p2));
        } catch (NullPointerException e) {
            try {
                ncandp2p3.setRTT23(p2.getRTT(boundary_node2));
            } catch (NullPointerException e2) {
                ncandp2p3.setRTT23(requestPing(boundary_node2.getIP(),
                    boundary_node2.getPort(), p2.getIP(), p2.getPort()));
            }
        }
        try {
            ncandp2p3.setRTT12(boundary_node1.getRTT(boundary_node2));
        } catch (NullPointerException e2) {
            try {
                ncandp2p3.setRTT12(boundary_node2.getRTT(boundary_node1));
            } catch (NullPointerException e3) {
                ncandp2p3.setRTT12(requestPing(boundary_node1.getIP(),
                    boundary_node1.getPort(), boundary_node2.getIP(), boundary_node2.getPort()));
            }
        }
        try {
            ncandp2p3.setRTT13(boundary_node1.getRTT(p2));
        } catch (NullPointerException e2) {
            ncandp2p3.setRTT13(requestPing(boundary_node1.getIP(),
                boundary_node1.getPort(), p2.getIP(), p2.getPort()));
        }

        link pdis2p3 = null;
        try {
            // If this node is inside the left triangle, the quick check cannot pass and the right
            // triangle is not tested.
            pdis2p3 = findNearestLink(ncandp2p3);
        } catch (InsideTriangleException e) {
            passed_QC1 = false;
            p2p3inside = true;
        }

        // If the nearest link is the edge between the two boundary neighbours,
        // the edge condition is satisfied.
        link edge1 = new link(boundary_node1, boundary_node2);
        // When the nearest link is the edge between the two boundary neighbours, this node lies
        // outside that edge, so its boundary position holds and it becomes CONNECTED.
        if ((!p2p3inside) && pdis2p3.equals(edge1)) {
            passed_QC1 = true;
            prev_state = state;
            state = CONNECTED;
        }
        // Next, check if this node is inside of RIGHTmost boundary triangle!
        node p3 = (node) boundary_node2.getBlink2().getNode2(); // successor p3
        NodeTriangle3D ncandp3p2 = new NodeTriangle3D(new node(boundary_node2), new node(boundary_node1), p3, true);

        if (!p2p3inside) {
            try {
                ncandp3p2.setRTT13(boundary_node2.getRTT(p3));
            } catch (NullPointerException e) {
                try {
                    ncandp3p2.setRTT13(p3.getRTT(boundary_node2));
                } catch (NullPointerException e2) {
                    ncandp3p2.setRTT13(requestPing(boundary_node2.getIP(),
                        boundary_node2.getPort(), p3.getIP(), p3.getPort()));
                }
            }
            try {
                ncandp3p2.setRTT12(boundary_node1.getRTT(boundary_node2));
            } catch (NullPointerException e2) {
                try {
                    ncandp3p2.setRTT12(boundary_node2.getRTT(boundary_node1));
                } catch (NullPointerException e3) {
                    ncandp3p2.setRTT12(requestPing(boundary_node1.getIP(),
                        boundary_node1.getPort(), boundary_node2.getIP(), boundary_node2.getPort()));
                }
            }
            try {
                ncandp3p2.setRTT23(boundary_node1.getRTT(p3));
            } catch (NullPointerException e2) {
                ncandp3p2.setRTT23(requestPing(boundary_node1.getIP(),
                    boundary_node1.getPort(), p3.getIP(), p3.getPort()));
            }
            try {
                pdis2p3 = findNearestLink(ncandp3p2);
            } catch (InsideTriangleException e) {
                p3p2inside = true;
            }
            // The right triangle passes the node only when the left one did not.
            if ((!passed_QC1) && (!p3p2inside) && pdis2p3.equals(edge1)) {
                prev_state = state;
                state = CONNECTED;
                return true;
            }
        }

        // A left pass stands only if the node was not found inside the right triangle; any other
        // case goes on to the locked boundary close.
        if (!p2p3inside && !p3p2inside && passed_QC1) { //quick check passed.
            return true;
        }

        // -- END OF QUICK CHECK

        lk = new lock(this, lock.LOCKREQUESTING, lock.RC_LOCK);

        boolean locked1 = requestLock(boundary_node1, lk);
        boolean locked2 = requestLock(boundary_node2, lk);

        if (locked1 && locked2) {
            lk.type = lock.TC_LOCK;

            // blink1's far end is asked to link to blink2's far end, and the reverse is tried if
            // that fails; if both fail, the locks are released and the node stays CONNECTED with
            // its boundary unchanged.
            if (!blink1.sendBoundaryClose(blink2.getNode2().getIP(), blink2.getNode2().getPort())) {
                if (!blink2.sendBoundaryClose(blink1.getNode2().getIP(), blink1.getNode2().getPort())) {
                    System.out.println("ERROR!! Boundary cannot close!!");
                    boolean r1 = requestUnlock(boundary_node1, lk);
                    boolean r2 = requestUnlock(boundary_node2, lk);
                    if (!r1) {
                        System.out.println("node.doboundarycheck: requestUnlock n1 fails.");
                    }
                    if (!r2) {
                        System.out.println("node.doboundarycheck: requestUnlock n2 fails.");
                    }
                    lk = null;
                    state = CONNECTED;
                    return false;
                }
            }

            // After a successful close, both locks are released and this node stops being a
            // boundary node: its ring becomes circular and neither link is a boundary link any
            // longer.
            boolean ok1 = requestUnlock(boundary_node1, lk);
            boolean ok2 = requestUnlock(boundary_node2, lk);
            if (!ok1) {
                System.out.println("node.doboundarycheck: requestUnlock n1 fails.");
            }
            if (!ok2) {
                System.out.println("node.doboundarycheck: requestUnlock n2 fails.");
            }
            lk = null;

            // the boundary close was accepted, so the boundary condition is erased
            boundary = false; // boundary updated!
            nhd.setCircular(true);
            blink1.setBoundaryLink(false);
            blink2.setBoundaryLink(false);

            prev_state = state;
            state = CONNECTED;

            if (simulation) {
                top.redrawNode(this);
                top.redrawNode((node) blink1.getNode2());
            } // due to boundary call this node has changed!
            return true;
        }
        else { // try to unlock only the nodes being locked...
            // Only the neighbours that actually granted the lock are asked to release it.
            if (locked1) {
                if (!requestUnlock(boundary_node1, lk)) {
                    System.out.println("node.doboundarycheck: requestLock n1 failed.");
                }
            }
            if (locked2) {
                if (!requestUnlock(boundary_node2, lk)) {
                    System.out.println("node.doboundarycheck: requestLock n2 failed.");
                }
            }
            lk = null;
            return false;
        }
    }

    /**
     * Update this node's state.  Called after connects, accepts and disconnects.
     * Depending on the state this may update neighbours, check the boundary, repair
     * or attempt link optimizations.
     */
    public void updateState() {
        // A pending replica is broadcast first, so neighbours see the latest neighbourhood before
        // any boundary check or optimization uses it.
        if (neighbour_update) {
            updateNeighbours(true, false);
            neighbour_update = false;
        }

        if (lk != null) { // expired locks are dropped
            if (lk.timeOut()) {
                lk = null;
            }

        }

        if (state == UNSTABLE) {
            // An UNSTABLE boundary node for which isNotMaximal() is false just becomes CONNECTED;
            // otherwise doBoundaryCheck must succeed, and on failure the method returns with
            // whatever state that check left.
            if (boundary) { // Check for EDGE or OUTSIDE condition
                if (!isNotMaximal()) {
                    prev_state = state;
                    state = CONNECTED;
                    return;
                }
                else if (!doBoundaryCheck()) {
                    return;
                }
            }
            // An UNSTABLE node that gets this far is CONNECTED if it still has links and
            // UNCONNECTED otherwise; the optimization pass waits for the next call.
            if (connections.size() > 0) { // If there are connections, connected by default...
                prev_state = state;
                state = CONNECTED;
            }
            else {
                prev_state = state;
                state = UNCONNECTED;
            }
        }
        else if (state == REPAIR) {
            // The result of repair() is not used here; only repairComplete moves the node out of
            // REPAIR.
            repair();
        }

        else if (state == UNCONNECTED) { // just a clearning operation...
            // Connections with status CONNECTION_NOPE are removed while iterating over a copy of
            // values(). Any other status moves the node to CONNECTED.
            for (Iterator i = new HashSet(connections.values()).iterator(); i.hasNext(); ) {
                connection curcon2 = (connection) i.next();
                if (curcon2.status == CONNECTION_NOPE) {
                    removeConnection(curcon2);
                    if (simulation) {
                        top.removeConnection(curcon2);
                    }
                }
                else {
                    state = CONNECTED;
                }
            }
        }

        else if (state == CONNECTED) {
            // Each triangle found by getLinkUpdateTriangles gets one optimization attempt; a
            // success schedules a broadcast and any failure keeps the node CONNECTED so it retries
            // on a later call, while a clean pass makes it STABLE.
            Iterator i = getLinkUpdateTriangles();
            boolean updstate = false;
            boolean opt_fail = false;
            while (i.hasNext()) {
                NodeTriangle3D triangle = (NodeTriangle3D) i.next();
                int curRslt = attemptLinkOptimization(triangle);
                if (curRslt == OPTIMIZATION_FAILURE) {
                    opt_fail = true;
                }
                else if (curRslt == OPTIMIZATION_SUCCESS) {
                    updstate = true;
                } // Case OPTIMIZATION_NONE --> do nothing!
            }
            if (updstate) {
                neighbour_update = true;
            }
            updateNeighbours(true, false);
            neighbour_update = false;
            if (opt_fail) {
                return;
            }
            prev_state = state;
            state = STABLE;
        } // end of update with state == CONNECTED

        // Whatever branch ran, a node left without links ends UNCONNECTED, except where a branch
        // returned early.
        if (connections.size() == 0) {
            prev_state = state;
            state = UNCONNECTED;
        }

    } // end of updateState

    /**
     * Every neighbour receives the same replica; sendUpdate's third argument is fixed at false
     * here.
     */
    public void updateNeighbours(boolean replicate, boolean updall) {
        // The replica leaves out neighbours whose connection is DOWN, so those neighbours are not
        // advertised.
        node replica = createReplica();

        Iterator i = getConnections(); // send the update to all neighbours
        while (i.hasNext()) {
            connection curcon2 = (connection) i.next();
            curcon2.sendUpdate(replica, replicate, false);
        }
    } // updateNeighbours

    /**
     * Works on a copy made through the copying constructor, so neighbours behind DOWN links are
     * hidden from the replica while staying in this node's own neighbourhood.
     */
    private node createReplica() {
        node replica = (node) clone();

        Iterator i = getConnections();
        while (i.hasNext()) {
            connection curcon2 = (connection) i.next();
            if (curcon2.status == connection.DOWN) {
                replica.removeNode(curcon2.getNode2());
            }
        }
        return replica;

    }

    /**
     * Applies a neighbour's replica: the cached copy is replaced, but the old RTT is kept unless
     * it was 0.0, because the replica carries the neighbour's own RTT field.
     */
    protected void updateNode(node n, boolean dfs, boolean updall) {
        node cached = getNode(n.getIP(), n.getPort());
        if (cached != null) {
            double old_rtt = cached.getRTT();
            replaceNode(n);
            if (old_rtt != 0.0) {
                n.setRTT(old_rtt);
            }
        }
        // If n is one of this node's boundary neighbours, the node beyond n along the boundary is
        // pinged when its RTT is not yet cached.
        if (boundary) {
            node proxy_boundary = null;

            if ((blink1 != null) && blink1.getNode2().equals(n)) {
                proxy_boundary = (node) n.getBlink1().getNode2();
            }
            else if ((blink2 != null) && blink2.getNode2().equals(n)) {
                proxy_boundary = (node) n.getBlink2().getNode2();
            }
            if ((proxy_boundary != null) && !inRTTCache(proxy_boundary)) {
                ping(proxy_boundary);
            }
        }
        /* since n is a boundary node, the proxy boundary node should be connected
           to this node as well. Ping it -> all three will get pings. */
        if (dfs) {
            updateNeighbours(false, true);
        }
        else if (updall) {
            updateNeighbours(false, false);
        }
    }

    public nodeRep acceptProbe(InetAddress ip, int port) {
        return new nodeRep(this); // doesn't even check if the port is connected...
    }

    public node acceptProbe2(InetAddress ip, int port) {
        return createReplica();
    }

    /**
     * Incoming side of a connection request: it refuses in TRANSITION or UNSTABLE, refuses
     * non-repair requesters while in REPAIR, then reserves CurCon for the requester and stores the
     * requester's status in prev_state.
     */
    public boolean requestConnection(InetAddress ip, int port, int status) {
        if (state == TRANSITION || state == UNSTABLE) {
            System.out.print("Cannot service connection because ");
            if (state == TRANSITION) {
                System.out.println("node " + IP + " is in TRANSITION");
            }
            else {
                System.out.println("node " + IP + " is UNSTABLE");
            }
            return false;
        }
        if (state == REPAIR && status != REPAIR) {
            System.out.println("Cannot service connection because node " + IP + " is in REPAIR, but " + ip +
                " is not in REPAIR");
            return false;
        }

        node cand = new node(ip, port);
        if (CurCon == null) {
            CurCon = createConnection(cand);
        }
        // Connections are atomic: a request is accepted only if CurCon is free or already points to the requester
        else if (!CurCon.getNode2().equals(new nodeRep(ip, port))) {
            System.out.println("In node.requestConnection(Node) ..... ");
            System.out.println("Cannot service incoming request from " + ip);
            System.out.println("Node " + IP + " is busy with connection to " + CurCon.getNode2().getIP() + "!!");
            return false;
        }
        CurCon.setStatus(CONNECTION_SUCCESS);
        prev_state = status;
        if (simulation) {
            top.addConnection(CurCon);
        } // updates simulation GUI
        return true;
    }

    /**
     * Asks the topology for the RTT between two other nodes; outside simulation the answer is 0.0.
     */
    public double requestPing(InetAddress origip, int origport, InetAddress destip, int destport) {
        if (simulation) {
            return top.requestPing(this, origip, origport, destip, destport);
        }
        else {
            return 0.0;
        }
    }

    public boolean requestDisconnection(InetAddress requester, int requester_port, InetAddress neighbour,
                                        int neighbour_port) {
        if (simulation) {
            return top.requestDisconnection(this, requester, requester_port, neighbour, neighbour_port);
        }
        else {
            return true; // assume connection will go through
        }
    }

    /**
     * Answers from the RTT cache when possible and with a live ping otherwise; the origin
     * arguments are not read.
     */
    public double acceptPingRequest(InetAddress origip, int origport, InetAddress destip, int destport) {
        if (inRTTCache(destip, destport)) {
            return getRTT(destip, destport);
        }
        else {
            return ping(destip, destport);
        }
    }

    /**
     * Refuses when the named node is not a neighbour or when isMinimalNeighbour reports it as
     * minimal; otherwise it drops the link through disconnect().
     */
    public boolean acceptDisconnectionRequest(InetAddress requester, int requester_port, InetAddress neighbourIP,
                                              int neighbour_port) {
        if (!isNeighbour(new node(neighbourIP, neighbour_port))) {
            return false; // cannot disconnect if not neighbours
        }
        try {
            if (isMinimalNeighbour(getNode(neighbourIP, neighbour_port))) {
                return false;
            }
        } catch (isNotNeighbourException e) {
            return false;
        }

        return disconnect(neighbourIP, neighbour_port);
    }

    /**
     * Linear scan matching the far end by equality; returns null for a null argument or when no
     * link matches.
     */
    public connection getConnection(nodeRep n) {
        if (n == null) {
            return null;
        }

        for (Iterator i = getConnections(); i.hasNext(); ) {
            connection curcon = (connection) i.next();
            if (n.equals(curcon.getNode2())) {
                return curcon;
            }
        }
        return null;
    }

    /**
     * Matches the stored link by identity and returns right after removing it, so the key-set
     * iterator is never advanced after the map changes.
     */
    public boolean removeConnection(connection curcon) {
        node cand = null;

        for (Iterator i = connections.keySet().iterator(); i.hasNext(); ) {
            cand = (node) i.next();
            if (curcon == connections.get(cand)) {
                connections.remove(cand);
                return true;
            }
        }
        return false;
    }

    // returns an iterator over all connections

    public Iterator getConnections() {
        return connections.values().iterator();
    }

    /**
     * Builds the fan of triangles (this, prev, next) from consecutive neighbours in getNodes()
     * order, plus the closing triangle from the last neighbour back to the first when the node is
     * not on the boundary; for example, neighbours A, B, C give AB, BC and CA for an inner node
     * but only AB and BC on the boundary.
     */
    public Iterator getTriangles(boolean phantom) {
        HashSet output = new HashSet();
        Iterator i = getNodes();
        // With fewer than two neighbours there is no triangle, and an empty iterator is returned.
        if (size() < 2) {
            return output.iterator();
        }
        node prev = (node) i.next();
        node pprev = prev;
        NodeTriangle3D candidate;

        while (i.hasNext()) {
            node next = (node) i.next();
            candidate = new NodeTriangle3D(this, prev, next, phantom);
            // The RTT between the two outer vertices is stored on the triangle's first vertex; it
            // comes from prev's cache or else a remote ping request.
            double pingdist;
            try {
                pingdist = prev.getRTT(next);
            } catch (NullPointerException e) {
                pingdist = requestPing(prev.getIP(), prev.getPort(), next.getIP(), next.getPort());
            }
            candidate.getN1().setRTT(pingdist);
            output.add(candidate);
            prev = next;
        }

        if (!boundary) {
            candidate = new NodeTriangle3D(this, prev, pprev, phantom);
            double pingdist;
            try {
                pingdist = prev.getRTT(pprev);
            } catch (NullPointerException e) {
                pingdist = requestPing(prev.getIP(), prev.getPort(), pprev.getIP(), pprev.getPort());
            }
            candidate.getN1().setRTT(pingdist);

            output.add(candidate);
        }

        return output.iterator();
    }

    /**
     * For each fan triangle (this, p1, p2), the node p3 across edge p1–p2 is found when p1's CCW
     * neighbour of p2 and p2's CW neighbour of p1 agree; triangle (p3, p2, p1) is then returned
     * with cached edge RTTs, so RTT23 is the length of p1–p2.
     */
    public Iterator getLinkUpdateTriangles() { // return a list of triangles to be used in linkUpdate check!!!
        HashSet output = new HashSet();
        Iterator i = getTriangles(false); //the false stops looping
        Object in;
        nodeRep p3;
        nodeRepNhd p3nhd;
        NodeTriangle3D curnt;

        nodeRep p1;
        nodeRep p2;
        nodeRepNhd p2nhd;

        node next = null;
        node pprev = null;
        node prev = null;
        while (i.hasNext()) {
            curnt = (NodeTriangle3D) i.next();
            p1 = curnt.getN2();
            p2 = curnt.getN3();
            p2nhd = (nodeRepNhd) p1;
            p3 = p2nhd.getNodeCCW(p2);
            p3nhd = (nodeRepNhd) p2;
            in = p3nhd.getNodeCW(p1);
            if (p3 != null && in != null) {
                if (p3.equals(in)) {
                    pprev = (node) curnt.getN3();
                    prev = (node) curnt.getN2();
                    // p3 is looked up in p2's neighbourhood so the copy used carries p2's view of
                    // it.
                    next = getNode(pprev.getIP(), pprev.getPort()).getNode(p3.getIP(), p3.getPort());
                    NodeTriangle3D tempTri = new NodeTriangle3D(next, getNode(pprev.getIP(), pprev.getPort()),
                        getNode(prev.getIP(), prev.getPort()), false);
                    tempTri.setRTT12(pprev.getRTT(next));
                    tempTri.setRTT13(prev.getRTT(next));
                    tempTri.setRTT23(pprev.getRTT(prev));

                    output.add(tempTri);
                }
            }
        }
        return output.iterator();
    }

    /**
     * Tries to replace link N2–N3 of the quadrilateral this–N2–N1–N3 with a direct link from this
     * node to N1, asking N2 and N3 to disconnect first.
     */
    public int attemptLinkOptimization(NodeTriangle3D itri) {

        // A far vertex that already has more neighbours than the optimal size is left alone.
        if (((nodeRepNhd) itri.getN1()).size() > getOptimalSize()) {
            return OPTIMIZATION_NONE;
        }

        /* next section is a VERY crude heuristic...*/
        double height = Double.POSITIVE_INFINITY;
        if (inRTTCache(itri.getN1())) {
            height = getRTT(itri.getN1());
        }
        else {
            height = ping(itri.getN1());
        }
        // A negative factor stops the whole JVM with exit status −1.
        if (getOptimizationFactor() < 0) {
            System.err.println("getOptimizationFactor() = " + getOptimizationFactor() + " < 0!!!");
            System.exit(OPTIMIZATION_FAILURE);
        }

        // Proceeds only when this node's RTT to N1 is at most (1 − factor) × the N2–N3 RTT; for
        // example, with factor 0 and an N2–N3 RTT of 40, a height of 35 continues while 45 returns
        // NONE, and with factor 0.25 the threshold becomes 30.
        if (height > (1 - getOptimizationFactor()) * itri.getRTT23()) {
            return OPTIMIZATION_NONE;
        }

        if (!canOptimize(itri)) {
            return OPTIMIZATION_NONE;
        }

        // Copies of N2 and N3 are used for the minimal-neighbour checks, and a swap is refused if
        // either is minimal for the other.
        nodeRepNhd opt_node = new nodeRepNhd((nodeRepNhd) itri.getN2());
        nodeRepNhd opt_subject = new nodeRepNhd((nodeRepNhd) itri.getN3());
        try {

            // no optimization if either node is a minimal neighbour of the other
            if (opt_node.isMinimalNeighbour(opt_subject)) {
                return OPTIMIZATION_NONE;
            }
            if (opt_subject.isMinimalNeighbour(opt_node)) {
                return OPTIMIZATION_NONE;
            }
        } catch (isNotNeighbourException e) {
            System.err.println("Error in node.attemptLinkOptimization:" + e);
            return (OPTIMIZATION_NONE);
        }
        // An optimization needs CurCon; if it is busy with another peer, the result is FAILURE and
        // the swap is retried on a later updateState.
        if (CurCon == null) {
            CurCon = createConnection(new node(itri.getN1().getIP(), itri.getN1().getPort()));
        }
        else if (!CurCon.getNode2().equals(new nodeRep(itri.getN1().getIP(), itri.getN1().getPort()))) {
            return (OPTIMIZATION_FAILURE);
        }

        if (!CurCon.requestConnection()) {
            CurCon = null;
            return (OPTIMIZATION_FAILURE);
        }
        CurCon.status = CONNECTION_SUCCESS;
        if (simulation) {
            top.addConnection(CurCon);
        }
        CurCon.getInfo();

        // Next - a method call that sends a message to p2 and p3
        // requesting a disconnect between the two.
        if (!requestDisconnection(itri.getN2().getIP(), itri.getN2().getPort(), itri.getN3().getIP(),
            itri.getN3().getPort())) {
            endCurCon();
            return (OPTIMIZATION_FAILURE);
        }

        // we come to this point only when p2 and p3 are no longer neighbours.

        CurCon.setCCWNode1(itri);
        if (!CurCon.connect()) {
            endCurCon();
            return (OPTIMIZATION_FAILURE);
        }

        node next = (node) CurCon.getNode2();
        next.setRTT(getRTT(next));

        // N1 is placed clockwise of N3 in this node's ring; the caller's updateState raises
        // neighbour_update for the broadcast.
        this.nhd.addNodeCW(next, itri.getN3());

        this.connections.put(next, CurCon);

        CurCon = null; // This connection is completed...

        return (OPTIMIZATION_SUCCESS);
    }

    /*********************************************************************
     *| Returns true if node Q resides in triangle <N1,N2,N3>
     ***********************************************************************/

    public boolean insideTriangle(NodeTriangle3D tri1) {
        // Treats RTTs as distances: this node is P, the triangle corners are A, B and C, and all
        // six lengths are scaled so the largest is 100 before Heron's formula gives the four
        // areas.
        double a, b, c;
        if (inRTTCache(tri1.getN1())) {
            a = getRTT(tri1.getN1());
        }
        else {
            a = ping(tri1.getN1());
        }

        if (inRTTCache(tri1.getN2())) {
            b = getRTT(tri1.getN2());
        }
        else {
            b = ping(tri1.getN2());
        }

        if (inRTTCache(tri1.getN3())) {
            c = getRTT(tri1.getN3());
        }
        else {
            c = ping(tri1.getN3());
        }
        double ab = tri1.getRTT12();
        double ac = tri1.getRTT13();
        double bc = tri1.getRTT23();

        // The largest of the six distances is scaled to 100 below.
        double max = a;
        if (b > max) {
            max = b;
        }
        if (c > max) {
            max = c;
        }
        if (ab > max) {
            max = ab;
        }
        if (ac > max) {
            max = ac;
        }
        if (bc > max) {
            max = bc;
        }

        double aa = 100.0 * a / max;
        double bb = 100.0 * b / max;
        double cc = 100.0 * c / max;
        double xx = 100.0 * ab / max;
        double yy = 100.0 * ac / max;
        double zz = 100.0 * bc / max;

        double areaABC = area(xx, yy, zz);
        double areaPBC = area(bb, cc, zz);
        double areaPAC = area(aa, cc, yy);
        double areaPAB = area(aa, bb, xx);

        // A flat triangle, a point on an edge, or NaN from lengths that cannot form a triangle all
        // count as not inside.
        if (approx(areaABC, 0.0)) { // degenerate triangle
            return false;
        }
        if (approx(areaPBC, 0.0) || approx(areaPAC, 0.0) || approx(areaPAB, 0.0)) { //on the triangle's edge
            return false;
        }

        // check numbers for (NOT A NUMBER) condition
        if (Double.isNaN(areaABC) || Double.isNaN(areaPBC) || Double.isNaN(areaPAC) || Double.isNaN(areaPAB)) {
            return false;
        }

        // Inside means the three sub-areas add up to the whole, or to less; for example, with
        // corners 60 apart and this node about 34.64 from each, scaling gives edges of 100 and
        // distances of 57.74, ABC ≈ 4330 and each sub-area ≈ 1443, so the sum matches and the
        // result is true.
        if (approx(areaPBC + areaPAC + areaPAB, areaABC) || areaPBC + areaPAC + areaPAB < areaABC) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether swapping B–C for P–A keeps a valid split: areaPAB + areaPAC equals areaABC +
     * areaPBC exactly when P, B, A, C form a convex quadrilateral whose diagonals are PA and BC;
     * unlike insideTriangle, all three distances come from live pings.
     */
    public boolean canOptimize(NodeTriangle3D itri) {

        double a = ping(itri.getN1());

        double b = ping(itri.getN2());

        double c = ping(itri.getN3());

        double ab = itri.getRTT12();

        double ac = itri.getRTT13();

        double bc = itri.getRTT23();

        double max = a;
        if (b > max) {
            max = b;
        }
        if (c > max) {
            max = c;
        }
        if (ab > max) {
            max = ab;
        }
        if (ac > max) {
            max = ac;
        }
        if (bc > max) {
            max = bc;
        }

        double aa = 100.0 * a / max;
        double bb = 100.0 * b / max;
        double cc = 100.0 * c / max;
        double xx = 100.0 * ab / max;
        double yy = 100.0 * ac / max;
        double zz = 100.0 * bc / max;

        double areaPBC = area(bb, cc, zz);
        double areaPAC = area(aa, cc, yy);
        double areaPAB = area(aa, bb, xx);
        double areaABC = area(xx, yy, zz);

        // check numbers for (NOT A NUMBER) condition

        if (Double.isNaN(areaABC) || Double.isNaN(areaPBC) || Double.isNaN(areaPAC) || Double.isNaN(areaPAB)) {
            return false;
        }

        // Example: P(0,0), B(10,0), A(10,10), C(0,10) scale to distances 100, 70.7, 70.7 and edges
        // 70.7, 70.7, 100, so every area is 2500, and 2500 + 2500 equals 2500 + 2500, giving true.
        if (approx(areaPAB + areaPAC, areaABC + areaPBC)) {
            return true;
        }
        return false;
    }

    /**
     * Finds which edge of triangle ABC this node P faces, using the same scaled Heron areas:
     * areanPBC equals 0 inside the triangle and equals the area against the facing edge when P is
     * beyond one edge, while areaPAqC picks out the corner regions.
     */
    public link findNearestLink(NodeTriangle3D itri) throws InsideTriangleException {
        double a = ping(itri.getN1());
        double b = ping(itri.getN2());
        double c = ping(itri.getN3());

        double ab = itri.getRTT12();
        double ac = itri.getRTT13();
        double bc = itri.getRTT23();

        double max = a;
        if (b > max) {
            max = b;
        }
        if (c > max) {
            max = c;
        }
        if (ab > max) {
            max = ab;
        }
        if (ac > max) {
            max = ac;
        }
        if (bc > max) {
            max = bc;
        }

        double aa = 100.0 * a / max;
        double bb = 100.0 * b / max;
        double cc = 100.0 * c / max;
        double xx = 100.0 * ab / max;
        double yy = 100.0 * ac / max;
        double zz = 100.0 * bc / max;

        double areaABC = area(xx, yy, zz);
        double areaPAB = area(aa, bb, xx);
        double areaPAC = area(aa, cc, yy);
        double areaPBC = area(bb, cc, zz);

        double areanPBC = (areaPAB + areaPAC + areaPBC - areaABC) / 2.0;

        // A NaN sub-area means P and that edge's two corners cannot form a triangle, and that edge
        // is returned directly.
        if (Double.isNaN(areaPAB)) {
            return (new link(itri.getN1(), itri.getN2()));
        }
        else if (Double.isNaN(areaPAC)) {
            return (new link(itri.getN1(), itri.getN3()));
        }
        else if (Double.isNaN(areaPBC)) {
            return (new link(itri.getN2(), itri.getN3()));
        }
        else if (Double.isNaN(areaABC) || approx(areaPAB, 0.0) || approx(areaPAC, 0.0) || approx(areaPBC, 0.0)) {
            if (aa > bb && aa > cc) {
                return (new link(itri.getN2(), itri.getN3()));
            }
            else if (bb > aa && bb > cc) {
                return (new link(itri.getN1(), itri.getN3()));
            }
            else if (cc > bb && cc > aa) {
                return (new link(itri.getN1(), itri.getN2()));
            }
        }

        if (approx(areanPBC, 0.0)) {
            throw new InsideTriangleException(this, "This node " + IP + " is inside triangle " + itri + "!");
        }

        // Example: A(10,10), B(10,0), C(0,10) and P at (2,2) scale to areas ABC 2500, PAB 2000,
        // PAC 2000 and PBC 1500, so areanPBC = (2000 + 2000 + 1500 − 2500) / 2 = 1500, which
        // matches PBC and returns the link N2–N3.
        if (approx(areanPBC, areaPAB)) {
            return (new link(itri.getN1(), itri.getN2()));
        }
        else if (approx(areanPBC, areaPAC)) {
            return (new link(itri.getN1(), itri.getN3()));
        }
        else if (approx(areanPBC, areaPBC)) {
            return (new link(itri.getN2(), itri.getN3()));
        }
        // Beyond a corner, the sub-area opposite that corner equals the sum of the other three, so
        // areaPAqC matches it; the corner's nearer edge is then chosen by comparing P's distances
        // to the other two corners.
        double areaPAqC = (areaPAB + areaPAC + areaPBC + areaABC) / 2.0;

        if (approx(areaPAqC, areaPAB)) {

            if (aa < bb) {
                return (new link(itri.getN1(), itri.getN3()));
            }
            else {
                return (new link(itri.getN2(), itri.getN3()));
            }
        }
        else if (approx(areaPAqC, areaPAC)) {
            if (aa < cc) {
                return (new link(itri.getN1(), itri.getN2()));
            }
            else {
                return (new link(itri.getN3(), itri.getN2()));
            }
        }
        else if (approx(areaPAqC, areaPBC)) {
            if (cc < bb) {
                return (new link(itri.getN3(), itri.getN1()));
            }
            else {
                return (new link(itri.getN2(), itri.getN1()));
            }
        }

        // When no exact match is found, the closest of the seven candidate matches by squared
        // difference is taken, with the same outcome as the exact case it stands nearest to.
        double p_sq = areanPBC * areanPBC;
        double pqr_sq = (areanPBC - areaPAB) * (areanPBC - areaPAB);
        double qr_sq = (areanPBC - areaPAC) * (areanPBC - areaPAC);
        double pr_sq = (areanPBC - areaPBC) * (areanPBC - areaPBC);

        double p_ssq = (areaPAqC - areaPAB) * (areaPAqC - areaPAB);
        double qqr_sq = (areaPAqC - areaPAC) * (areaPAqC - areaPAC);
        double pqq_sq = (areaPAqC - areaPBC) * (areaPAqC - areaPBC);

        double min = p_sq;

        if (pqr_sq < min) {
            min = pqr_sq;
        }
        if (qr_sq < min) {
            min = qr_sq;
        }
        if (pr_sq < min) {
            min = pr_sq;
        }

        if (p_ssq < min) {
            min = p_ssq;
        }
        if (qqr_sq < min) {
            min = qqr_sq;
        }
        if (pqq_sq < min) {
            min = pqq_sq;
        }

        if (min == p_sq) { //node inside triangle

            throw new InsideTriangleException(this, "This node " + IP + " is inside triangle " + itri + "!");

        }
        else if (min == pqr_sq) {
            return (new link(itri.getN1(), itri.getN2()));
        }
        else if (min == qr_sq) {
            return (new link(itri.getN1(), itri.getN3()));

        }
        else if (min == pr_sq) {
            return (new link(itri.getN2(), itri.getN3()));

        }
        else if (min == p_ssq) {
            if (aa < bb) {
                return (new link(itri.getN1(), itri.getN3()));
            }
            else {
                return (new link(itri.getN2(), itri.getN3()));
            }
        }
        else if (min == qqr_sq) {
            if (aa < cc) {
                return (new link(itri.getN1(), itri.getN2()));
            }
            else {
                return (new link(itri.getN3(), itri.getN2()));
            }
        }
        else if (min == pqq_sq) {
            if (cc < bb) {
                return (new link(itri.getN3(), itri.getN1()));
            }
            else {
                return (new link(itri.getN2(), itri.getN1()));
            }
        }
        else {
            System.err.println("ERROR IN FindNearestLink!!");
            System.out.println("c1=" + p_sq);
            System.out.println("c2=" + pqr_sq);
            System.out.println("c3=" + qr_sq);
            System.out.println("c4=" + pr_sq);
            System.out.println("c5=" + p_ssq);
            System.out.println("c6=" + qqr_sq);
            System.out.println("c7=" + pqq_sq);
            System.out.println("min=" + min);
            return null;
        }

    }

    /**
     * The tolerance is absolute, not relative, so it only makes sense on the 0–100 scale used by
     * the callers.
     */
    private boolean approx(double a, double b) {
        if (((a - b) * (a - b)) < APPROXIMATION_LIMIT) {
            return (true);
        }
        else {
            return (false);
        }
    }

    /**
     * Heron's formula; lengths that break the triangle inequality give NaN, for example 1, 1, 3
     * gives s = 2.5 and s − c = −0.5.
     */
    private double area(double a, double b, double c) {

        double s = (a + b + c) / 2.0;

        return Math.sqrt(s * (s - a) * (s - b) * (s - c));
    }

    // Accessor methods

    public int getState() {
        return state;
    }

    public void setState(int i) {
        state = i;
    }

    public connection getBlink1() {
        return blink1;
    }

    public connection getBlink2() {
        return blink2;
    }

    /**
     * Setting either boundary link also marks the node as a boundary node.
     */
    public void setBlink1(connection in) {
        blink1 = in;
        boundary = true;
    }

    public void setBlink2(connection in) {
        blink2 = in;
        boundary = true;
    }

    public void setTopology(Topology in) {
        top = in;
    }

    public void setSimulation(boolean s) {
        simulation = s;
    }

    /**
     * In simulation, the value comes from sim rather than this node's own field, so
     * setOptimizationFactor only takes effect outside simulation; getOptimalSize works the same
     * way.
     */
    public double getOptimizationFactor() {
        if (simulation) {
            return sim.optimization_factor;
        }
        else {
            return optimization_factor;
        }
    }

    public void setOptimizationFactor(double factor) {
        optimization_factor = factor;
    }

    public int getOptimalSize() {
        if (simulation) {
            return sim.optimal_size;
        }
        else {
            return optimal_size;
        }
    }

    public void setOptimalSize(int max) {
        optimal_size = max;
    }

    /**
     * Given one of this node's two boundary neighbours, returns the other one if it is itself a
     * boundary node, and null otherwise or when this node is not on the boundary.
     */
    public node getAdjacentBoundaryNode(node a) {
        if (!boundary) {
            return null;
        }
        else {
            node a_left = (node) blink1.getNode2();
            node b_right = (node) blink2.getNode2();
            node adjacent;
            if (a.equals(a_left)) {
                adjacent = b_right;
            }
            else if (a.equals(b_right)) {
                adjacent = a_left;
            }
            else {
                return null;
            }
            if (adjacent.isBoundary()) {
                return adjacent;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Returns the clockwise neighbour of b when b is the far end of blink1, and the
     * counter-clockwise neighbour for any other boundary node b.
     */
    public node getNodeAdjacentBoundary(node b) {
        if (!b.isBoundary()) {
            return null;
        }
        else {
            node a_left = (node) blink1.getNode2();
            node b_right = (node) blink2.getNode2();

            if (b.equals(a_left)) {
                return getNodeCW(b);
            }
            else {
                return getNodeCCW(b);
            }
        }
    }

    public String toString() {
        return toStringShort();
    }

    public String toStringShort() {
        String state1 = "";
        if (state == UNCONNECTED) {
            state1 = "UNCONNECTED ";
        }
        else if (state == TRANSITION) {
            state1 = "TRANSITION ";
        }
        else if (state == CONNECTED) {
            state1 = "CONNECTED ";
        }
        else if (state == STABLE) {
            state1 = "STABLE ";
        }
        else if (state == UNSTABLE) {
            state1 = "UNSTABLE ";
        }
        else if (state == REPAIR) {
            state1 = "REPAIR ";
        }
        if (boundary) {
            state1 += "Boundary ";
        }
        else {
            state1 += "Core ";
        }
        if (isReferenceX()) {
            state1 += "Reference Node X - ";
        }
        else if (isReferenceY()) {
            state1 += "Reference Node Y - ";
        }
        else if (isReferenceZ()) {
            state1 += "Reference Node Z - ";
        }
        else {
            state1 += "Node - ";
        }
        state1 += IP;
        // The default port is left out of the printed address.
        if (port != DEFAULT_PORT_ADDRESS) {
            state1 += ":" + port;
        }
        if (pos != null) {
            state1 += " at (" + (int) pos.getX() + "," + (int) pos.getY() + ")";
        }
        else {
            state1 += " at unknown position";
        }
        if ((loc != null) && (zone != null)) {
            state1 += " and location " + zone + ":" + loc;
        }
        else if (loc != null) {
            state1 += " and location " + loc;
        }
        else {
            state1 += " and unknown position";
        }
        if (nhd.size() == 0) {
            state1 += " and no neighbours.";
        }
        else {
            state1 += " and " + nhd.size() + " neighbours.";
        }
        state1 += " RTT->" + RTT + " ";
        return state1;
    }

    public Object clone() {
        return new node(this);
    }

    /**
     * Each boundary change counts here; for example, a boundary node at the initial count of 2
     * reaches 3 and turns UNSTABLE.
     */
    public void incrementBlink() {
        blinkcount++;
        if (boundary && blinkcount > 2) {
            prev_state = state;
            state = UNSTABLE;
        }
    }

    /**
     * The count never goes below zero.
     */
    public void decrementBlink() {
        blinkcount--;
        if (blinkcount < 0) {
            blinkcount = 0;
        }
    }

    /**
     * In simulation, every new link shares this node's topology so its requests are answered
     * there.
     */
    public connection createConnection(node indest) {
        connection curcon = new connection(this, indest);
        if (simulation) {
            curcon.setTopology(top);
            curcon.setSimulation(true);
        }
        return curcon;
    }

    // Define MAX_VALUE for coordinates
    public node getInfinity() {
        return new node(new location_ID(DEFAULT_MAX_ADDRESS, DEFAULT_MAX_ADDRESS, DEFAULT_MAX_ADDRESS),
            new zone_ID(false, false, false, DEFAULT_MAX_ADDRESS / 1024, DEFAULT_MAX_ADDRESS / 1024,
            DEFAULT_MAX_ADDRESS / 1024),
            new Point(Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    /**
     * Same as above, but only the location components take the given value.
     */
    public node getInfinity(int max_value) {
        return new node(new location_ID(max_value, max_value, max_value),
            new zone_ID(false, false, false, DEFAULT_MAX_ADDRESS / 1024, DEFAULT_MAX_ADDRESS / 1024,
            DEFAULT_MAX_ADDRESS / 1024),
            new Point(Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    /**
     * True when each neighbour other than n that has a location lies strictly above this node in
     * X, so only n can be at or below it; the result is false for a reference-X node and an
     * exception is thrown when n is not a neighbour.
     */
    public boolean onlyNIsMinimalX(nodeRep n) throws isNotNeighbourException {
        boolean result = true;
        if (!isNeighbour(n)) {
            throw new isNotNeighbourException(n.getIP() + "is not a neighbour " + "of " + IP + "!!");
        }
        for (Iterator i = getNodes(); i.hasNext(); ) {
            nodeRep next = (nodeRep) i.next();
            if (!n.equals(next)) {
                if (next.getLocation() != null) {
                    if (loc.getX() >= next.getLocation().getX()) {
                        result = false;
                    }
                }
            }
        }
        if (isReferenceX()) {
            result = false;
        }
        return result;
    }

    public boolean onlyNIsMinimalY(nodeRep n) throws isNotNeighbourException {

        boolean result = true;
        if (!isNeighbour(n)) {
            throw new isNotNeighbourException(n.getIP() + "is not a neighbour " + "of " + IP + "!!");
        }
        for (Iterator i = getNodes(); i.hasNext(); ) {
            nodeRep next = (nodeRep) i.next();
            if (!n.equals(next)) {
                if (next.getLocation() != null) {
                    if (loc.getY() >= next.getLocation().getY()) {
                        result = false;
                    }
                }
            }
        }
        if (isReferenceY()) {
            result = false;
        }
        return result;
    }

    public boolean onlyNIsMinimalZ(nodeRep n) throws isNotNeighbourException {

        boolean result = true;
        if (!isNeighbour(n)) {
            throw new isNotNeighbourException(n.getIP() + "is not a neighbour " + "of " + IP + "!!");
        }
        for (Iterator i = getNodes(); i.hasNext(); ) {
            nodeRep next = (nodeRep) i.next();
            if (!n.equals(next)) {
                if (next.getLocation() != null) {
                    if (loc.getZ() >= next.getLocation().getZ()) {
                        result = false;
                    }
                }
            }
        }
        if (isReferenceZ()) {
            result = false;
        }
        return result;
    }

    /**
     * True when a lies at or below this node on all three axes; a reference flag substitutes for
     * one axis only, since the else-if chain sets at most one, so a node with a null location
     * always yields false.
     */
    public boolean nHasSmallerXYZ(node a) {
        boolean bx = false;
        boolean by = false;
        boolean bz = false;
        if (a.getLocation() != null) {
            if (loc.getX() >= a.getLocation().getX()) {
                bx = true;
            }
            if (loc.getY() >= a.getLocation().getY()) {
                by = true;
            }
            if (loc.getZ() >= a.getLocation().getZ()) {
                bz = true;
            }
        }
        if (isReferenceX()) {
            bx = true;
        }
        else if (isReferenceY()) {
            by = true;
        }
        else if (isReferenceZ()) {
            bz = true;
        }
        return (bx && by && bz);
    }

    /**
     * Single-axis forms of the test above, with the matching reference flag counting as satisfied.
     */
    public boolean nHasSmallerX(node a) {
        boolean bx = false;
        if (a.getLocation() != null) {
            if (loc.getX() >= a.getLocation().getX()) {
                bx = true;
            }
        }
        if (isReferenceX()) {
            bx = true;
        }
        return (bx);
    }

    public boolean nHasSmallerY(node a) {
        boolean by = false;
        if (a.getLocation() != null) {
            if (loc.getY() >= a.getLocation().getY()) {
                by = true;
            }
        }
        if (isReferenceY()) {
            by = true;
        }
        return (by);
    }

    public boolean nHasSmallerZ(node a) {
        boolean bz = false;
        if (a.getLocation() != null) {
            if (loc.getZ() >= a.getLocation().getZ()) {
                bz = true;
            }
        }
        if (isReferenceZ()) {
            bz = true;
        }
        return (bz);
    }

    /**
     * True when, for each of X, Y and Z, some neighbour lies at or below this node or the node is
     * a reference on that axis; for example, at (5,5,5), neighbours (3,9,9) and (9,4,2) cover X
     * with the first and Y and Z with the second.
     */
    public boolean inGoodRoutingCondition() {
        boolean bx = false;
        boolean by = false;
        boolean bz = false;
        Iterator i = getNodes();
        while (i.hasNext()) {
            nodeRep n = (nodeRep) i.next();
            if (n.getLocation() != null) {
                if (!bx) {
                    if (loc.getX() >= n.getLocation().getX()) {
                        bx = true;
                    }
                }
                if (!by) {
                    if (loc.getY() >= n.getLocation().getY()) {
                        by = true;
                    }
                }
                if (!bz) {
                    if (loc.getZ() >= n.getLocation().getZ()) {
                        bz = true;
                    }
                }
            }
            if (bx && by && bz) {
                return true;
            }
        }

        if (isReferenceX()) {
            bx = true;
        }
        if (isReferenceY()) {
            by = true;
        }
        if (isReferenceZ()) {
            bz = true;
        }
        return (bx && by && bz);
    }

    /**
     * Same test with n counted first, whether or not n is a neighbour; repairRCbyCCW and
     * repairRCbyCW use it to judge whether linking to n would fix the routing condition.
     */
    public boolean inGoodRoutingCondition(nodeRep n) {
        boolean bx = false;
        boolean by = false;
        boolean bz = false;

        if (n.getLocation() != null) {
            if (loc.getX() >= n.getLocation().getX()) {
                bx = true;
            }
            if (loc.getY() >= n.getLocation().getY()) {
                by = true;
            }
            if (loc.getZ() >= n.getLocation().getZ()) {
                bz = true;
            }
        }
        if (bx && by && bz) {
            return true;
        }

        Iterator i = getNodes();
        while (i.hasNext()) {
            nodeRep next = (nodeRep) i.next();
            if (next.getLocation() != null) {
                if (!bx) {
                    if (loc.getX() >= next.getLocation().getX()) {
                        bx = true;
                    }
                }
                if (!by) {
                    if (loc.getY() >= next.getLocation().getY()) {
                        by = true;
                    }
                }
                if (!bz) {
                    if (loc.getZ() >= next.getLocation().getZ()) {
                        bz = true;
                    }
                }
            }
            if (bx && by && bz) {
                return true;
            }
        }

        if (isReferenceX()) {
            bx = true;
        }
        if (isReferenceY()) {
            by = true;
        }
        if (isReferenceZ()) {
            bz = true;
        }
        return (bx && by && bz);
    }

    /**
     * Asks the topology to link p1 to p2 on this node's behalf; the repair code passes this node
     * as p1.
     */
    public boolean repair_requestConnection(node p1, node p2) {
        if (simulation) {
            return top.requestConnection(this, p1.getIP(), p1.getPort(), p2.getIP(), p2.getPort());
        }
        else {
            return true;
        }
    }

    /**
     * Accepted only in REPAIR, and an existing neighbour counts as success; after a new link, a
     * peer that neighbours ccwnodeR or cwnodeR takes its place, moving that side of the repair
     * forward.
     */
    public boolean repair_acceptConnectionRequest(node disappeared, InetAddress ip, int port) throws
            ConnectionFailureException {
        if (state != REPAIR) {
            return false;
        }
        if (isNeighbour(new node(ip, port))) {
            return true;
        }
        try {
            if (!repair_acceptConnect(disappeared, ip, port)) {
                return false;
            }
            if (getNode(ip, port).isNeighbour(ccwnodeR)) {
                ccwnodeR = getNode(ip, port);
            }
            if (getNode(ip, port).isNeighbour(cwnodeR)) {
                cwnodeR = getNode(ip, port);
            }
        } catch (ConnectionFailureException e) {
            return false;
        }
        return true;
    }

    /******************************
     * for repair
     ******************************/
    public boolean setLostConnection(connection in) {
        // The first lost link recorded wins; later ones are refused until repairComplete clears
        // it.
        if (lostConnection == null) {
            lostConnection = in;
            return true;
        }
        return false;
    }

    /**
     * Synchronized so only a STABLE node can be moved into another state here; in any other state
     * the call returns false.
     */
    public synchronized boolean setState2(int in) {
        if (state == STABLE) {
            state = in;
            return true;
        }
        return false;
    }

    /**
     * Runs boundary or inside repair depending on the lost node, and reports success only if
     * repairComplete finds both conditions restored.
     */
    public boolean repair() {
        if (lostNode.isBoundary()) { //boundary node repair
            if (!boundaryRepair()) {
                return false;
            }
        }
        else { // insideRepair, i.e. lostNode not boundary node
            if (!insideRepair()) {
                return false;
            }
        }
        if (!repairComplete()) {
            return false;
        }
        return true;
    }

    //===================================================
    // node initialize repair for disappeared
    //===================================================
    /*
        node X disappears, and M,N are X's
        neighbours, M is before N in CCW direction
    */
    public boolean initRepair() {
        // A node not in REPAIR has nothing to start and reports success.
        if (state != REPAIR) {
            return true;
        }

        if (lostConnection == null) {
            return false;
        }

        nodeRep temp = lostConnection.getNode2(); // node X
        lostNode = getNode(temp.getIP(), temp.getPort()); // X

        // M and N are read from the neighbourhood before X is removed from it, and only when both
        // are null, so a repeated call keeps the progress made so far.
        if ((cwnodeR == null) && (ccwnodeR == null)) {
            ccwnodeR = getNodeCCW(lostNode); // M
            cwnodeR = getNodeCW(lostNode); // N
        }

        if (top.getConnection(lostConnection.n1, lostConnection.n2) != null) {
            // remove connection X.M
            top.removeConnection(lostConnection);
        }

        if (top.getNode(lostNode.getIP(), lostNode.getPort()) != null) {
            top.removeNode(lostNode);
        } // remove X
        // Both the local link and the local neighbour entry must still exist; if either is
        // missing, the repair start fails.
        if (getConnection(lostNode) != null) {
            // remove connection M.X or N.X
            removeConnection(lostConnection);
        }
        else {
            return false;
        }

        if (getNode(lostNode.getIP(), lostNode.getPort()) != null) {
            removeNode(lostNode);
        } // remove X from nhd
        else {
            return false;
        }

        if (lostNode.isBoundary()) {
            if (!initBoundaryRepair()) { // at M or N
                return false;
            }
        } // initialize boundary repair

        return true; // initialize MorN inside repair
    }

    public boolean insideRepair() {
        // When X had at most three neighbours, inside repair does nothing further.
        if (lostNode.size() <= 3) {
            return true;
        }

        if (!repairRC()) {
            return false;
        }

        if (!repairTC()) {
            return false;
        }

        return true;
    }

    /**
     * The CCW side is tried first and the CW side only if it fails.
     */
    public boolean repairRC() {
        if (inGoodRoutingCondition()) {
            return true;
        }

        if (repairRCbyCCW()) {
            return true;
        }

        if (repairRCbyCW()) {
            return true;
        }

        return false;
    }

    /**
     * Walks outward on each side: while this node's clockwise view of ccwnodeR differs from
     * ccwnodeR's own counter-clockwise view toward this node, it links to that node under a lock
     * on ccwnodeR and moves ccwnodeR to it, then does the same for cwnodeR.
     */
    public boolean repairTC() {
        if (inGoodTriangleCondition()) {
            return true;
        }

        node a = null;
        node b = null; // counterclockwise nodes
        node c = null;
        node d = null; // clockwise nodes

        a = getNodeCW(ccwnodeR);
        b = (node) requestGetNodeCCW(ccwnodeR, this);

        while (!a.equals(b)) {
            lk = new lock(this, lock.LOCKREQUESTING, lock.RC_LOCK);
            // A refused lock or connection ends the walk with false; the node stays in REPAIR and
            // updateState retries.
            if (!requestLock(ccwnodeR, lk)) {
                lk = null;
                return false;
            }
            else {
                lk.setStatus(CONNECTION_SUCCESS);
                if (repair_requestConnection(this, b)) { // make the edge for ccwnodeR and 'b'. a-ccwnodeR-b-cwnodeR
                    // if the old ccw node has crashed, its lock is released by the lock timeout instead
                    requestUnlock(ccwnodeR, lk);
                    lk = null;
                    ccwnodeR = b;

                }
                else {
                    requestUnlock(ccwnodeR, lk);
                    lk = null;
                    return false;
                }
            }

            a = getNodeCW(ccwnodeR);
            b = (node) requestGetNodeCCW(ccwnodeR, this);
        } // while

        lk = null;

        c = getNodeCCW(cwnodeR);
        d = (node) requestGetNodeCW(cwnodeR, this);

        while (!c.equals(d)) {
            lk = new lock(this, lock.LOCKREQUESTING, lock.RC_LOCK);
            if (!requestLock(cwnodeR, lk)) {
                lk = null;
                return false;
            }
            else {
                if (repair_requestConnection(this, d)) {
                    requestUnlock(cwnodeR, lk);
                    lk = null;
                    cwnodeR = d;

                }
                else {
                    requestUnlock(cwnodeR, lk);
                    lk = null;
                    return false;
                }

            }
            c = getNodeCCW(cwnodeR);
            d = (node) requestGetNodeCW(cwnodeR, this);

        }

        lk = null;
        return true;
    }

    /**
     * The candidate is ccwnodeR's counter-clockwise node; if it is already a neighbour or this
     * node, the side counts as done, and a link is made only if the candidate would fix the
     * routing condition.
     */
    public boolean repairRCbyCCW() {
        node r = RC_getCCW();
        if (r == null) {
            return false;
        }
        if (isNeighbour(r) || equals(r)) {
            return true;
        }

        if (inGoodRoutingCondition()) {
            return true;
        }
        else {
            if (!inGoodRoutingCondition(r)) {
                return false;
            }

            lk = new lock(this, lock.LOCKREQUESTING, lock.RC_LOCK);
            if (requestLock(ccwnodeR, lk)) {
                lk.status = CONNECTION_SUCCESS;
                if (repair_requestConnection(this, r)) {
                    requestUnlock(ccwnodeR, lk);
                    ccwnodeR = r;
                    lk = null;
                    return true;
                }

                else {
                    requestUnlock(ccwnodeR, lk);
                    lk = null;
                    return false;
                }
            }
            else {
                lk = null;
                return false;
            }
        }
    }

    /**
     * Unlike the CCW side, RC_getCW already returns null for a neighbour or for this node, so that
     * case ends in false here.
     */
    public boolean repairRCbyCW() {
        node r = RC_getCW();
        if (r == null) {
            return false;
        }

        if (inGoodRoutingCondition()) {
            return true;
        }
        else {
            if (!inGoodRoutingCondition(r)) {
                return false;
            }
            lk = new lock(this, lock.LOCKREQUESTING, lock.RC_LOCK);
            if (requestLock(cwnodeR, lk)) {
                lk.status = CONNECTION_SUCCESS;
                if (repair_requestConnection(this, r)) {
                    requestUnlock(cwnodeR, lk);
                    cwnodeR = r;
                    lk = null;
                    return true;
                }

                else {
                    requestUnlock(cwnodeR, lk);
                    lk = null;
                    return false;
                }
            }

            else {
                lk = null;
                return false;
            }
        }
    }

    /**
     * The candidate is refused when it is the lost node itself.
     */
    public node RC_getCCW() {
        node r = (node) requestGetNodeCCW(ccwnodeR, this);
        if ((r != null) && !r.equals(lostNode)) {
            return r;
        }
        else {
            return null;
        }
    }

    public node RC_getCW() {
        node r = (node) requestGetNodeCW(cwnodeR, this);
        if ((r != null) && !r.equals(lostNode)) {
            if (isNeighbour(r) || equals(r)) {
                return null;
            }
            else {
                return r;
            }
        }
        return null;
    }

    //************************************************
    // Locking
    // *************************************************

    public boolean requestLock(node n, lock lk) {
        return top.requestLock(this, n, lk);
    }

    /**
     * A lock is granted only when none is held, and is stored as LOCKED with the requester's ID
     * and type, so accept() later admits that requester.
     */
    public boolean acceptLock(node n2, lock lk) {
        if (this.lk == null) {
            this.lk = new lock(lk.getLockID(), lock.LOCKED, lk.getType());
            return true;
        }
        else {
            return false;
        }
    }

    private boolean IPcompare(InetAddress ip1, InetAddress ip2) {
        return (ip1.hashCode() > ip2.hashCode());

    }

    public boolean requestUnlock(node n, lock lk) {
        return top.requestUnlock(this, n, lk);
    }

    /**
     * Releasing succeeds when no lock is held or when the lock matches by equals or by lock ID;
     * otherwise the lock stays.
     */
    public boolean acceptUnlock(node n2, lock lk) {
        if (this.lk == null) {
            return true;
        }

        if (this.lk.equals(lk)) {
            this.lk = null;
            return true;
        }

        else if (this.lk.lockID.equals(lk.lockID)) {
            this.lk = null;
            return true;
        }
        else {
            System.out.println("node.acceptUnlock: locks don't match.");
            return false;
        }
    }

    //=============================
    // boundary repair
    //=============================
    public boolean boundaryRepair() {
        // A node at either end of a boundary needs no closing check; one with a gap in the middle
        // runs doBoundaryCheck.
        if ((boundaryPos == LEFT_END) || (boundaryPos == RIGHT_END)) {
            return true;
        }

        if (doBoundaryCheck()) {
            return true;
        }
        return false;
    }

    // This is initialized by disappearing node's blink.
    public boolean initBoundaryRepair() {
        // If this node was already on the boundary and lost the node at one boundary link, the
        // link toward the node on the other side of the gap becomes the replacement boundary link;
        // otherwise a new gap opens, both sides become boundary links and the ring is reordered
        // and made non-circular.
        if (isBoundary()) {
            if (lostConnection.equals(blink1)) { // left boundary
                getConnection(cwnodeR).setBoundaryLink(true);
                boundaryPos = RIGHT_END;
                blink1 = getConnection(cwnodeR);
                return true;

            }
            else if (lostConnection.equals(blink2)) {
                getConnection(ccwnodeR).setBoundaryLink(true);
                boundaryPos = LEFT_END;
                blink2 = getConnection(ccwnodeR);
                return true;
            }

        }
        getConnection(cwnodeR).setBoundaryLink(true);

        getConnection(ccwnodeR).setBoundaryLink(true);

        blink1 = getConnection(cwnodeR);
        blink2 = getConnection(ccwnodeR);
        boundaryPos = INSIDE;
        reorganizeNhd(cwnodeR, ccwnodeR);
        nhd.setCircular(false);
        return true;
    }

    public boolean reorganizeNhd(node cwnoder, node ccwnoder) {
        return nhd.reorganize(cwnoder, ccwnoder);
    }

    /**
     * Only when both the routing and triangle conditions hold does the node become STABLE, with
     * every repair field and its lock cleared.
     */
    public boolean repairComplete() {
        if (inGoodRoutingCondition() && inGoodTriangleCondition()) {
            state = STABLE;
            lostNode = null;
            lostConnection = null;
            cwnodeR = null;
            ccwnodeR = null;
            lk = null;
            return true;
        }

        return false;
    }

    /**
     * Compares this node's ring with each neighbour's view as reported through the topology: inner
     * links must agree on both sides, boundary links only on the inner side, and a boundary link
     * that is neither blink1 nor blink2 fails the test.
     */
    public boolean inGoodTriangleCondition() {
        Iterator it = getNodes();
        nodeRep n2 = null;
        nodeRep n3 = null;
        while (it.hasNext()) {
            node neighbour = (node) it.next();
            connection con = getConnection(neighbour);
            if (!con.isBoundaryLink()) {
                n2 = getNodeCW(neighbour); // previous node
                n3 = requestGetNodeCCW(neighbour, this);
                nodeRep n4 = getNodeCCW(neighbour);
                nodeRep n5 = requestGetNodeCW(neighbour, this);
                if (!n2.equals(n3) || !n4.equals(n5)) {
                    return false;
                }
            }

            else if (con.equals(blink1)) { // if it is a boundary connection
                n2 = getNodeCW(neighbour);
                n3 = requestGetNodeCCW(neighbour, this);
                if (!n2.equals(n3)) {
                    return false;
                }
            }
            else if (con.equals(blink2)) {
                n2 = getNodeCCW(neighbour); // previous node
                n3 = requestGetNodeCW(neighbour, this);

                if (!n2.equals(n3)) {
                    return false;
                }
            }
            else {
                return false;
            } // else
        } // while

        return true; // good triangle condition

    }

    public nodeRep requestGetNodeCCW(nodeRep n, nodeRep spare) {
        return top.requestGetNodeCCW(n, spare);
    }

    public nodeRep requestGetNodeCW(nodeRep n, nodeRep spare) {
        return top.requestGetNodeCW(n, spare);
    }

    public boolean requestInitRepair(node n) {
        return top.requestInitRepair(n);
    }

    //========================================
    // Connect to Node P for repair
    //=============================================
    public boolean repair_acceptConnect(node disappeared, InetAddress ip, int port) throws
            ConnectionFailureException {
        // The side is chosen by which repair neighbour already knows the requester: right when it
        // neighbours cwnodeR, left when it neighbours ccwnodeR, and the request is refused
        // otherwise.
        boolean mode = false;
        if (cwnodeR.isNeighbour(top.getNode(ip, port))) {
            mode = true; // for right
        }
        else if (ccwnodeR.isNeighbour(top.getNode(ip, port))) {
            mode = false; // for left
        }
        else {
            System.out.println("wrong repair connection!!!");
            return false;
        }

        connection curcon_new = createConnection(new node(ip, port));

        if (!curcon_new.requestConnection()) {
            System.out.println("node.requestInitRepair: Requestconnection failure to from node " + IP + " node " +
                curcon_new.getNode2().getIP());
            return false;
        }
        curcon_new.status = CONNECTION_SUCCESS;
        if (simulation) {
            top.addConnection(curcon_new);
        }
        curcon_new.getInfo();
        // Each side builds a triangle with a virtual point (a null vertex), anchored on the repair
        // neighbour of that side.
        if (mode) {
            NodeTriangle3D pABC = new NodeTriangle3D(curcon_new.getNode2(), cwnodeR, new nodeRep(), true);
            pABC.setN3(null);
            curcon_new.setCCWNode1(pABC);

        }
        else {
            NodeTriangle3D pABC = new NodeTriangle3D(curcon_new.getNode2(), new nodeRep(), ccwnodeR, true);
            pABC.setN2(null);
            curcon_new.setCCWNode1(pABC);
        }

        if (curcon_new.connect()) {
            node next = (node) curcon_new.getNode2();
            next.setRTT(ping(next.getIP(), next.getPort()));
            connections.put(next, curcon_new);

            // The peer goes counter-clockwise of cwnodeR or clockwise of ccwnodeR; a refused
            // placement undoes the link and throws.
            if (mode) {
                if (!nhd.addNodeCCW(next, cwnodeR)) {
                    curcon_new.disconnect();
                    removeConnection(curcon_new);
                    if (simulation) {
                        top.removeConnection(curcon_new);
                    }
                    throw (new node.ConnectionFailureException(this,
                        "Failure in repair_connect()"));
                }
            }
            else {
                if (!nhd.addNodeCW(next, ccwnodeR)) {
                    curcon_new.disconnect();
                    removeConnection(curcon_new);
                    if (simulation) {
                        top.removeConnection(curcon_new);
                    }
                    throw (new node.ConnectionFailureException(this,
                        "Failure in repair_connect()"));
                }
            }
            return true;
        }
        else {
            if (simulation) {
                top.removeConnection(curcon_new);
            }
            System.out.println("Connection failure to node " + curcon_new.getNode2().getIP());
            return false;
        }
    }
}
