import java.awt.Point;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
  Routing node that forwards packets by location and zone, keeping a routing table of connections.<BR>
*/
public class GRnode extends node {

  private static final boolean debug = false;
  private static final boolean debug_routing = false;
  private static final boolean debug_closest = false;
  private static final boolean debug_broadcast = false;
  private static final boolean update_msg = false;

  private static final boolean disable_routing_table = false;

  private static final int NONE = 0;
  private static final int FIRST = 1;
  private static final int SECOND = 2;

  static forwardingRequirements none;

  private int seq = 0;
/**
  A NonexistentRouteException is thrown when a routing table does not contain an appropriate entry.
*/
  protected static class NonExistentRouteException extends Exception {
/**
  GRnode into whose routing table the exception was generated.
  @see GRnode
*/
    private final GRnode owner;

/**
  Constructor for NonExistentRouteException.
  @param rnode GRnode into whose routing table the exception was generated.
  @param s String explaining why the exception was thrown.
*/
    public NonExistentRouteException(GRnode rnode, String s) {
      super(s);
      owner = rnode;
    }
  }

/**
  A ForwardingException is thrown by GRnode, when it is unable to perform
  packet delivery to a destination using a specified scheme.
*/
  protected static class ForwardingException extends Exception {
/**
  GRnode into which the exception was generated.
  @see GRnode
*/
    private final GRnode owner;

/**
  Constructor for ForwardingException
  @param rnode GRnode into which the exception was generated.
  @param s String explaining why the exception was generated.
*/
    public ForwardingException(GRnode rnode, String s) {
      super(s);
      owner = rnode;
    }
  }

/**
  Routing table for the node.<BR>
  nodeRep objects are used as keys, connection objects are used as values.
  @see nodeRep
  @see connection
*/
  private HashMap RoutingTable = new HashMap();

/**
  Packets sent by the node that await a reply, keyed by sequence number.
  @see packet
*/
  public HashMap sentPackets = new HashMap();

/**
  Packets received by the node.
  @see packet
*/
  public HashSet receivedPackets = new HashSet();

/**
  Default constructor for GRnode.
*/
  public GRnode() {
    super();
    // Each constructor replaces the shared static none, so every GRnode refers to the requirements
    // object created last.
    none = new forwardingRequirements();
  }

/**
  Constructor for GRnode with a specified IP and specified initial location.
  @param address InetAddress for the node.
  @param point Point representing location coordinates for the node.
  @see InetAddress
  @see Point
*/
  public GRnode(InetAddress address, Point point) {
    super(address, point);
    none = new forwardingRequirements();
  }

/**
  Constructor for GRnode from node representation.
  @param rep nodeRep object representing the node.
  @see nodeRep
*/
  public GRnode(nodeRep rep) {
    super(rep);
    none = new forwardingRequirements();
  }

/**
  Constructor for GRnode from node representation.
  @param nhd nodeRepNhd object representing the node.
  @see nodeRepNhd
*/
  public GRnode(nodeRepNhd nhd) {
    super(nhd);
    none = new forwardingRequirements();
  }

/**
  Constructor for GRnode with a specified IP and an int value passed on to the node constructor.
  @param address InetAddress for the node.
  @param zone int value passed on to the node constructor.
  @see InetAddress
*/
  public GRnode(InetAddress address, int zone) {
    super(address, zone);
    none = new forwardingRequirements();
  }

/**
  Sends a specified packet.  The sequence number is assigned to the packet.
  Unless the packet is a BROADCAST or an ACK, a copy of it is added to sentPackets.
  @param lpacket packet object to send.
  @see sentPackets
  @see processPacket
*/
  public void sendPacket(packet lpacket) {
    // The sequence number is taken before processing and only advanced afterwards, so the copy in
    // sentPackets and any reply keyed by this seq share one number.
    lpacket.seq = seq;
    // ACK and BROADCAST packets expect no reply, so they are never held in sentPackets; every other
    // type stays there until an ACK, PROBE_ACK or FAILURE reply with the same seq removes it.
    if ((lpacket.type != packet.BROADCAST) && (lpacket.type != packet.ACK)) {
      // A clone is stored because forwarding may change the live packet, for example its delivery
      // stage.
      sentPackets.put(new Integer(seq), lpacket.clone());
    }
    processPacket(lpacket);
    seq++;
  }

/**
  Process packet based on its type.<BR>
  BROADCAST_REQ packets addressed to this node are acknowledged and rebroadcast as BROADCAST.<BR>
  BROADCAST packets are recorded and passed on to the neighbours that would route through this node.<BR>
  Other packets addressed to this node are acknowledged or removed from sentPackets according to their type.
  A FAILURE reply for a packet in its first or second delivery stage makes the original packet
  be forwarded again without a delivery stage.<BR>
  Packets not addressed to this node are forwarded, or answered with a delivery failure once their TTL has expired.
  @param lpacket packet that needs to be processed.
  @return true if the packet has been processed successfully, and false otherwise.
  @see forwardPacket
  @see sentPackets
  @see receivedPackets
  @see broadcastRefPacket
  @see broadcastPacket
*/
  private boolean processPacket(packet lpacket) {
    if ((lpacket.type == packet.BROADCAST_REQ) && (isDestination(lpacket))) {
      receivedPackets.add(lpacket);
  /* send acknowledgement */
      sendACK(lpacket, packet.ACK);
  /* rebroadcast reference packet */
      broadcastRefPacket(lpacket);
      return true;
    }
    else if (lpacket.type == packet.BROADCAST) {
      receivedPackets.add(lpacket);
      broadcastPacket(lpacket);
      return true;
    }
    else if (isDestination(lpacket)) {

      if (lpacket.type == packet.DATA) {
        receivedPackets.add(lpacket);
  /* send acknowledgement */
        sendACK(lpacket, packet.ACK);
        return true;
      }
      else if (lpacket.type == packet.ACK) {
  /* remove packet from sending queue */
        sentPackets.remove(new Integer(lpacket.seq));
        receivedPackets.add(lpacket);
        return true;
      }
      else if (lpacket.type == packet.FAILURE) {
        // A failure reported during the first or second delivery stage gets the stored copy
        // forwarded again with no delivery stage, which makes forwardingChoice fall back to the
        // best gradient; the entry stays in sentPackets so a later reply can still clear it.
        if ((lpacket.dstage == FIRST) || (lpacket.dstage == SECOND)) {
          packet p = (packet) sentPackets.get(new Integer(lpacket.seq));
          if (p != null) {
            p.dstage = NONE;
            forwardPacket(p); // alternative forwarding
            return true;
          }
        }
  /* remove packet from sending queue */
        sentPackets.remove(new Integer(lpacket.seq));
        receivedPackets.add(lpacket);
        return true;
      }
      else if (lpacket.type == packet.PROBE) {
  /* reply with a PROBE_ACK */
        sendACK(lpacket, packet.PROBE_ACK);
        return true;
      }
      else if (lpacket.type == packet.PROBE_ACK) {
  /* remove packet from sending queue */
        sentPackets.remove(new Integer(lpacket.seq));
        receivedPackets.add(lpacket);
        return true;
      }
      else {
        System.out.println("Error processing packet - unknown type " + lpacket.type + "!");
        receivedPackets.add(lpacket);
        return false;
      }
    }
    else {
  /* check if the packet TTL has expired */
      if (lpacket.ttl < 0) {
        sendDeliveryFailure(lpacket, packet.TTL_EXPIRED);
        return true;
      }
      else {
  /* forward the packet */
        forwardPacket(lpacket);
        return true;
      }
    }
  }

/**
  Forwards the packet towards its destination.<BR>
  If this node is the destination, the packet is processed here.<BR>
  If the packet is not a FAILURE and the routing table holds a connected route for it, the packet is sent
  over that route; a route that is not connected is removed.<BR>
  Otherwise the forwarding choice is used.  If there is none, a delivery failure (or, for PROBE packets inside
  a triangle, a PROBE_ACK) is sent back.  If the chosen connection is not connected, or the packet
  came in over it while from_enabled is set, the closest alternative node is used instead.
  @param lpacket packet that needs to be forwarded or delivered to itself.
  @return true if packet was successfully forwarded or successfully delivered to itself.
  @see sendDeliveryFailure
  @see forwardingChoice
  @see chooseClosestNode
  @see insertRoute
*/
  private boolean forwardPacket(packet lpacket) {
    if (isDestination(lpacket)) {
      return processPacket(lpacket);
    }

    nodeRepNhd nhd = null;
    connection lc = null;

    if (!disable_routing_table) {
  // check if the node contains a routing entry for this packet
      if ((lpacket.type != packet.FAILURE) && inRoutingTable(lpacket)) {
        try {
          lc = getRoute(lpacket);
          if (lc.status == connection.CONNECTED) {
            lc.addPacketToSendQueue(lpacket);
            return true; // route packet via connection lc
          }
          else {
            removeRoute(lpacket);
          }
        } catch (NonExistentRouteException e) {
          System.err.println("ERROR: cannot find entry in routing table");
        }
      }
    }

    // forwardingChoice may return a plain nodeRep in some branches, and this cast assumes a
    // nodeRepNhd.
    nhd = (nodeRepNhd) forwardingChoice(this, lpacket);
    if (nhd == null) {
      // With no forwarding choice, a destination inside one of this node's triangles is reported
      // as NO_NODE (or with a PROBE_ACK for a PROBE), and any other destination as
      // INVALID_ADDRESS.
      boolean containedInAnyTriangle = false;
      Iterator i = getTriangles(true);
      while ((i.hasNext()) && (!containedInAnyTriangle)) {
        NodeTriangle3D triangle = (NodeTriangle3D) i.next();
        if (triangle.lcontains(lpacket)) containedInAnyTriangle = true;
      }

      if (containedInAnyTriangle) {
  /* send error */
        if (lpacket.type == packet.PROBE) {
          sendACK(lpacket, packet.PROBE_ACK);
        } else {
          sendDeliveryFailure(lpacket, packet.NO_NODE);
        }
      }
      else {
  /* send warning */
        sendDeliveryFailure(lpacket, packet.INVALID_ADDRESS);
      }
      return false;
    }

    lc = getConnection(nhd);
    // A down connection to the chosen neighbour is replaced by the closest alternative around this
    // node, starting with nhd as both neighbours.
    if ((lc != null) && (lc.status != connection.CONNECTED)) {
      nodeRep closestnhd = chooseClosestNode(this, nhd, nhd, lpacket);
      if (closestnhd == null) {
        System.out.println("ERROR: seems like all connections are down!");
        return false;
      }
      lc = getConnection(closestnhd);
      // chooseClosestNode returns only neighbours with a connected connection when started from
      // this node, so lc here is CONNECTED.
      lc.addPacketToSendQueue(lpacket);
      if (!disable_routing_table) insertRoute(lpacket, lc);
      return true;
    }
    else if ((lc != null) && (lpacket.from == lc) && (top.from_enabled)) {
      nodeRep closestnhd = chooseClosestNode(this, nhd, nhd, lpacket);
      if (closestnhd == null) {
        System.out.println("ERROR: seems like all connections are down!");
        return false;
      }
      lc = getConnection(closestnhd);
      lc.addPacketToSendQueue(lpacket);
      if (!disable_routing_table) insertRoute(lpacket, lc); // record the correct node
      return true;
    }
    else if ((lc != null) && (lc.status == connection.CONNECTED)) {
      lc.addPacketToSendQueue(lpacket);
      if (!disable_routing_table) insertRoute(lpacket, lc);
      return true;
    }
    else {
      System.out.println("ERROR: connection not found for the following node: " + nhd.getIP());
      return false;
    }
  }

/**
  Sends a FAILURE reply with the given status back to the source of the packet,
  keeping the packet's delivery stage.
  @param lpacket packet that could not be delivered.
  @param status status of the reply.
*/
  public void sendDeliveryFailure(packet lpacket, int status) {
    packet p = generateAcknowlegement(lpacket);
    p.type = packet.FAILURE;
    p.status = status;
    // The delivery stage is copied so the source can tell, in processPacket, whether the failure
    // happened during staged delivery.
    p.dstage = lpacket.dstage;
    forwardPacket(p);
  }

/**
  Formats and sends an acknowlegement packet of specified type for the packet.<BR>
  The generated acknowlegement packet is sent to the source of the packet lpacket.
  @param lpacket original packet to acknowlege.
  @param p_type type of the acknowlegement packet.
  @see packet
  @see forwardPacket
*/
  private void sendACK(packet lpacket, int p_type) {
    packet ack = generateAcknowlegement(lpacket); // ack contains generated acknowlegement packet for lpacket
    ack.status = packet.SUCCESS;
    ack.type = p_type;
    forwardPacket(ack);
  }

/**
  Broadcasts a reference packet to all its neighbours.  A BROADCAST copy of the packet without a
  delivery stage is queued on every connection.
  @param lpacket original packet.
  @see receivedPackets
  @see connection
*/
  private void broadcastRefPacket(packet lpacket) {
    // Only BROADCAST_REQ reference packets are rebroadcast; the same BROADCAST copy is queued on
    // every connection, whatever its status.
    if (lpacket.type != packet.BROADCAST_REQ) return;
    packet p = (packet) lpacket.clone();
    p.type = packet.BROADCAST;
    p.dstage = NONE;

    receivedPackets.add(lpacket);
    Iterator i = getConnections();
    while (i.hasNext()) {
      connection lac = (connection) i.next();
      lac.addPacketToSendQueue(p);
    }
  }

/**
  Passes a broadcast packet on to every neighbour that is not itself a destination of the packet,
  whose forwarding choice for the packet is this node and whose connection is connected.
  @param lpacket packet that needs to broadcasted.
  @see isDestination
  @see forwardingChoice
*/
  private void broadcastPacket(packet lpacket) {
    if (lpacket.type != packet.BROADCAST) return;
    nodeRep nhd;

    Iterator i = getNodes();
    while (i.hasNext()) {
      node lnode = (node) i.next();
      // A neighbour is passed the broadcast only if its own forwarding choice for the packet is
      // this node, so each neighbour receives it from at most one upstream node along the
      // gradient.
      if (lnode.isDestination(lpacket)) continue;
      connection lc = getConnection(lnode);
      nhd = forwardingChoice(lnode, lpacket);
      if ((nhd != null) && (nhd.equals(this)) && (lc.status == connection.CONNECTED)) {
        lc.addPacketToSendQueue(lpacket);
      }
    }
  }

/**
  Determines the neighbour of lnode to which lnode should forward the packet.<BR>
  First, a neighbour of lnode that is the destination, or that has the destination as a neighbour, is chosen.<BR>
  If lnode is in a different zone than the destination, the neighbour with the minimal coordinate
  along the destination zone's axis is chosen.<BR>
  If the zones are equal but not exactly equal, forwarding requirements are set up for the zone boundaries
  and the best gradient is used.<BR>
  Otherwise the best gradient is used, or the first and second delivery stages, depending on the packet's stage.
  @param lnode node that is going to forward the packet.
  @param lpacket packet to forward.
  @return a best-fit neighbour for the packet according to the forwarding algorithm.
  @see packet
  @see node
*/
  public nodeRep forwardingChoice(node lnode, packet lpacket) {
    // Direct delivery wins: first a neighbour that is the destination, then a neighbour that has
    // the destination as its neighbour.
    nodeRep nhd = lnode.checkNeighbourForPacket(lpacket);
    if (nhd != null) return nhd;

    Iterator i = lnode.getNodes();
    while (i.hasNext()) {
      nhd = (nodeRep) i.next();
      nodeRep inhd = ((nodeRepNhd) nhd).checkNeighbourForPacket(lpacket);
      if (inhd != null) {
        return nhd;
      }
    }

    forwardingRequirements req = new forwardingRequirements();

    zone_ID zone = lnode.getZone();
    // When the zones differ, the neighbour with the minimal coordinate on the destination zone's
    // first axis is used; if that zone is in none of X, Y or Z, the last neighbour seen in the
    // loop above is returned.
    if ((zone != null) && (!zone.equals(lpacket.dest_zone))) {
/* find x/y/z coordinate match up and choose the closest to it */
      if (lpacket.dest_zone.inX()) nhd = lnode.getMinimalNodeX();
      else if (lpacket.dest_zone.inY()) nhd = lnode.getMinimalNodeY();
      else if (lpacket.dest_zone.inZ()) nhd = lnode.getMinimalNodeZ();
      return nhd;
    }

    if (zone != null) {
/* set up forwarding requirements */
      if ((lpacket.dest_zone.inX()) && (zone.inX())) req.requireX();
      else if ((lpacket.dest_zone.inY()) && (zone.inY())) req.requireY();
      else if ((lpacket.dest_zone.inZ()) && (zone.inZ())) req.requireZ();
    }

    // Zones that are equal but not exactly equal mean that one side lies on a zone boundary; axes
    // the destination zone lacks are denied so the packet does not leave towards them.
    if ((zone != null) && (!zone.exactEquals(lpacket.dest_zone))) {
      if (zone.isBoundary()) {
        if (zone.inX() && lpacket.dest_zone.inX()) {
          if (zone.inY() && !lpacket.dest_zone.inY()) req.denyY();
          if (zone.inZ() && !lpacket.dest_zone.inZ()) req.denyZ();
        }
        else if (zone.inY() && lpacket.dest_zone.inY()) {
          if (zone.inX() && !lpacket.dest_zone.inX()) req.denyX();
          if (zone.inZ() && !lpacket.dest_zone.inZ()) req.denyZ();
        }
        else if (zone.inZ() && lpacket.dest_zone.inZ()) {
          if (zone.inX() && !lpacket.dest_zone.inX()) req.denyX();
          if (zone.inY() && !lpacket.dest_zone.inY()) req.denyY();
        }
      }
      else if (lpacket.dest_zone.isBoundary()) {
        if (zone.inX() && lpacket.dest_zone.inX()) {
          if (!zone.inY() && lpacket.dest_zone.inY()) req.denyZ();
          if (!zone.inZ() && lpacket.dest_zone.inZ()) req.denyY();
        }
        else if (zone.inY() && lpacket.dest_zone.inY()) {
          if (!zone.inX() && lpacket.dest_zone.inX()) req.denyZ();
          if (!zone.inZ() && lpacket.dest_zone.inZ()) req.denyX();
        }
        else if (zone.inZ() && lpacket.dest_zone.inZ()) {
          if (!zone.inX() && lpacket.dest_zone.inX()) req.denyY();
          if (!zone.inY() && lpacket.dest_zone.inY()) req.denyX();
        }
      }
      else
        System.err.println("ERROR: Problem with zonal boundaries");

      return getBestGradient(lnode, lpacket, req);
    }
    else {
      nodeRep ret = null;
      // FAILURE replies and forced gradient mode always use the best gradient, whatever their
      // stage.
      if (((lpacket.dstage == NONE) || (lpacket.type == packet.FAILURE)) || (top.force_gradient)) {
        ret = getBestGradient(lnode, lpacket, req);
      }
      else if (lpacket.dstage == FIRST) {
        try {
          ret = deliverFirstStage(lnode, lpacket, req);
        }
        catch (ForwardingException e) {
          System.out.println("ERROR: Error in deliverFirstStage(source, p, req)");
          System.out.println(e);
        }
        // When the first stage finds no neighbour, the packet is moved to the second stage
        // permanently, and the same call tries that stage right away.
        if (ret == null) lpacket.dstage = SECOND;
      }
      if ((lpacket.dstage == SECOND) && !((lpacket.type == packet.FAILURE) || (top.force_gradient))) {
        try {
          ret = deliverSecondStage(lnode, lpacket, req);
        } catch (ForwardingException e) {
          System.out.println("ERROR: Error in deliverSecondStage(source, p, req)");
          System.out.println(e);
        }
      }
      return ret;
    }

  }

/**
  Finds the best node to forward the packet, sorted along the axes selected by sortX, sortY and sortZ.
  @return best node.
  @see packet
  @see location_ID
  @see node
*/
  private nodeRep getBestNode(node lnode, packet lpacket, forwardingRequirements req, int sortX, int sortY, int sortZ) {
    return getBestNode(lnode, lpacket.dest, req, sortX, sortY, sortZ);
  }

  /**
   * First stage: among neighbours that meet req, picks the one that gets closest to the
   * destination on one axis (Y for X zones, Z for Y zones, X otherwise), and only if it is
   * strictly closer than lnode itself.
   */
  private nodeRep deliverFirstStage(node lnode, packet lpacket, forwardingRequirements req) throws ForwardingException {
    // Both delivery stages require lnode to be in the destination zone, and throw otherwise.
    if (!lpacket.dest_zone.equals(lnode.getZone()))
      throw new ForwardingException(this,
        "Current node " + lnode.getZone() + ":" + lnode.getLocation() + " is not in the same zone as packet destination " + lpacket.dest_zone + ":" + lpacket.dest + "!!");

    if (lnode.size() == 0) return null;

    Iterator i = lnode.getNodes();
    nodeRep p = null;
    location_ID currentNode = lnode.getLocation();
    while (i.hasNext()) {
      nodeRep neighbour_node = (nodeRep) i.next();
      location_ID next = neighbour_node.getLocation();
      if (req.satisfy(neighbour_node)) {
        if (p == neighbour_node) continue;
        if ((lnode.getZone().inX()) && (lpacket.dest_zone.inX()) && (abs_less(next.getY() - lpacket.dest.getY(), currentNode.getY() - lpacket.dest.getY()))) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getY() - lpacket.dest.getY(), p.getLocation().getY() - lpacket.dest.getY())) {
            p = neighbour_node;
          }
        }
        else if ((lnode.getZone().inY()) && (lpacket.dest_zone.inY()) && (abs_less(next.getZ() - lpacket.dest.getZ(), currentNode.getZ() - lpacket.dest.getZ()))) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getZ() - lpacket.dest.getZ(), p.getLocation().getZ() - lpacket.dest.getZ())) {
            p = neighbour_node;
          }
        }
        else if (abs_less(next.getX() - lpacket.dest.getX(), currentNode.getX() - lpacket.dest.getX())) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getX() - lpacket.dest.getX(), p.getLocation().getX() - lpacket.dest.getX())) {
             p = neighbour_node;
          }
        }
      }
    }

    return p;
  }

  /**
   * Second stage: picks the neighbour that gets closest on a second axis (Z for X zones, X for Y
   * zones, Y otherwise) while staying on the destination's side of lnode on the first axis.
   */
  private nodeRep deliverSecondStage(node lnode, packet lpacket, forwardingRequirements req) throws ForwardingException {
    if (!lpacket.dest_zone.equals(lnode.getZone()))
      throw new ForwardingException(this,
        "Current node " + lnode.getZone() + ":" + lnode.getLocation() + " is not in the same zone as packet destination " + lpacket.dest_zone + ":" + lpacket.dest + "!!");

    if (lnode.size() == 0) return null;

    Iterator i = lnode.getNodes();
    nodeRep p = null;
    location_ID currentNode = lnode.getLocation();
    while (i.hasNext()) {
      nodeRep neighbour_node = (nodeRep) i.next();
      location_ID next = neighbour_node.getLocation();
      if (req.satisfy(neighbour_node)) {
        if (p == neighbour_node) continue;
        if ((lnode.getZone().inX()) && (lpacket.dest_zone.inX()) && (abs_less(next.getZ() - lpacket.dest.getZ(), currentNode.getZ() - lpacket.dest.getZ())) &&
            (((lpacket.dest.getY() <= currentNode.getY()) && (next.getY() <= currentNode.getY())) || ((lpacket.dest.getY() >= currentNode.getY()) && (next.getY() >= currentNode.getY())))) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getZ() - lpacket.dest.getZ(), p.getLocation().getZ() - lpacket.dest.getZ())) {
            p = neighbour_node;
          }
        }
        else if ((lnode.getZone().inY()) && (lpacket.dest_zone.inY()) && (abs_less(next.getX() - lpacket.dest.getX(), currentNode.getX() - lpacket.dest.getX())) &&
                (((lpacket.dest.getZ() <= currentNode.getZ()) && (next.getZ() <= currentNode.getZ())) || ((lpacket.dest.getZ() >= currentNode.getZ()) && (next.getZ() >= currentNode.getZ())))) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getX() - lpacket.dest.getX(), p.getLocation().getX() - lpacket.dest.getX())) {
            p = neighbour_node;
          }
        }
        else if ((abs_less(next.getY() - lpacket.dest.getY(), currentNode.getY() - lpacket.dest.getY())) &&
                 (((lpacket.dest.getX() <= currentNode.getX()) && (next.getX() <= currentNode.getX())) || ((lpacket.dest.getX() >= currentNode.getX()) && (next.getX() >= currentNode.getX())))) {
          if (p == null) { p = neighbour_node; }
          else if (abs_less(next.getY() - lpacket.dest.getY(), p.getLocation().getY() - lpacket.dest.getY())) {
            p = neighbour_node;
          }
        }
      }
    }

    return p;
  }

  private boolean abs_less(int a, int b) {
    // Compares absolute values by squaring, for example -3 against 2 gives 9 < 4, which is false;
    // the ints may overflow for coordinates beyond about 46340.
    return ((a*a) < (b*b));
  }

  /**
   * Starts from the first neighbour meeting req and switches to any later one that meets req and
   * is a better route than the current choice, so the result can depend on iteration order.
   */
  private nodeRep getBestGradient(node lnode, packet lpacket, forwardingRequirements req) {
    if (lnode.size() == 0) return null;


    Iterator it = lnode.getNodes();
    nodeRep ret = null;
    while (it.hasNext()) {
      nodeRep inhd = (nodeRep) it.next();
      if (req.satisfy(inhd)) { ret = inhd; break; }
    }
    if (ret == null) System.out.println("Current node " + lnode.getZone() + ":" + lnode.getLocation() + " cannot satisfy forwarding requirements for " + lpacket.dest_zone + ":" + lpacket.dest + "!!");

    Iterator i = lnode.getNodes();
    if (ret != null) {
      while (i.hasNext()) {
        nodeRep p = (nodeRep) i.next();
        if (((nodeRepNhd) p).isBetterRoute(lnode, ret, lpacket)) {
          if (req.satisfy(p)) ret = p;
        }
      }
      return ret;
    }
    else {
      System.err.println("ERROR - " + lnode.getZone() + ":" + lnode.getLocation() + " should be in the zone of the packet!!!");
      return null;
    }
  }


  /**
   * Only the first sortN flag that equals 1 is used; if none is 1, no neighbour is ever chosen and
   * null is returned.
   */
  private nodeRep getBestNode(node lnode, location_ID lid, forwardingRequirements req, int sortX, int sortY, int sortZ) {
    if (lnode.size() == 0) return null;

    location_ID currentNode = lnode.getLocation();

    zone_ID currentZone = lnode.getZone();

    Iterator i = lnode.getNodes();
    nodeRep p = null;
    while (i.hasNext()) {
      nodeRep neighbour_node = (nodeRep) i.next();
      location_ID next = neighbour_node.getLocation();
      if ((next != null) && (req.satisfy(neighbour_node))) {
        if (sortX == 1) {
          if (p == null) { p = neighbour_node; }
          else if (p != null) {
            // Replaces p when the neighbour lies on the same side of lid as p and closer to it,
            // for example lid 5, p at 9, next at 7.
            if (((lid.getX() <= next.getX()) && (lid.getX() < p.getLocation().getX()) && (next.getX() < p.getLocation().getX())) || ((lid.getX() >= next.getX()) && (lid.getX() > p.getLocation().getX()) && (next.getX() > p.getLocation().getX()))) {
              p = neighbour_node;
            }
          }
        }
        else if (sortY == 1) {
          if (p == null) { p = neighbour_node; }
          else if (p != null) {
            if (((lid.getY() <= next.getY()) && (lid.getY() < p.getLocation().getY()) && (next.getY() < p.getLocation().getY())) || ((lid.getY() >= next.getY()) && (lid.getY() > p.getLocation().getY()) && (next.getY() > p.getLocation().getY()))) {
              p = neighbour_node;
            }
          }
        }
        else if (sortZ == 1) {
          if (p == null) { p = neighbour_node; }
          else if (p != null) {
            if (((lid.getZ() <= next.getZ()) && (lid.getZ() < p.getLocation().getZ()) && (next.getZ() < p.getLocation().getZ())) || ((lid.getZ() >= next.getZ()) && (lid.getZ() > p.getLocation().getZ()) && (next.getZ() > p.getLocation().getZ()))) {
              p = neighbour_node;
            }
          }
        }
      }
    }

    return p;

  }

/**
  Chooses an alternative neighbour of startnode, looking counterclockwise from nhd2 and clockwise from nhd1.<BR>
  The neighbour with the better route is preferred; if startnode is this node, only neighbours with a connected
  connection are chosen.  If neither side gives a choice, the search continues recursively from the two
  neighbours found.
  @param startnode node from which the search starts.
  @param nhd2 node from which the counterclockwise neighbour is taken.
  @param nhd1 node from which the clockwise neighbour is taken.
  @param lpacket packet to be sent.
  @return chosen node, or null if there is none.
  @see nodeRepNhd
  @see packet
*/
  public nodeRep chooseClosestNode(nodeRepNhd startnode, nodeRep nhd2, nodeRep nhd1, packet lpacket) {
    // Alternatives around this node must have a connected connection; for any other start node,
    // the first candidate found is accepted.
    final boolean same_node = startnode.equals(this);
    final nodeRep leftNode = startnode.getNodeCCW(nhd2);
    final nodeRep rightNode = startnode.getNodeCW(nhd1);

    if ((leftNode == null) && (rightNode == null)) return null;

    // The search stops once the two sweeps have crossed, since every neighbour has then been
    // tried.
    if (((leftNode != null) && (leftNode.equals(nhd1))) ||
        ((rightNode != null) && (rightNode.equals(nhd2)))) {
      return null;
    }

    // Both sweeps met on the same neighbour; around this node it is taken only over a connected
    // connection.
    if ((leftNode != null) && (rightNode != null) && (leftNode.equals(rightNode))) {
      if (same_node) {
        connection ameet = getConnection(leftNode);
        if ((ameet == null) || (ameet.status != connection.CONNECTED)) return null;
      }
      return leftNode;
    }

    if (same_node) {
      if ((leftNode instanceof nodeRepNhd) && (rightNode != null) && (((nodeRepNhd) leftNode).isBetterRoute(startnode, rightNode, lpacket))) {
        if (leftNode != null) {
          connection aleft = getConnection(leftNode);
          if ((aleft != null) && (aleft.status == connection.CONNECTED)) {
            return leftNode;
          }
        }
        if (rightNode != null) {
          connection aright = getConnection(rightNode);
          if ((aright != null) && (aright.status == connection.CONNECTED)) {
            return rightNode;
          }
        }
      }
      else {
        if (rightNode != null) {
          connection aright = getConnection(rightNode);
          if ((aright != null) && (aright.status == connection.CONNECTED)) {
            return rightNode;
          }
        }
        if (leftNode != null) {
          connection aleft = getConnection(leftNode);
          if ((aleft != null) && (aleft.status == connection.CONNECTED)) {
            return leftNode;
          }
        }
      }
    }
    else {
      if (leftNode instanceof nodeRepNhd) {
        if ((rightNode != null) && (((nodeRepNhd) leftNode).isBetterRoute(startnode, rightNode, lpacket))) {
          if (leftNode != null) {
            return leftNode;
          }
          if (rightNode != null) {
            return rightNode;
          }
        }
      }
      if (rightNode != null) {
        return rightNode;
      }
      if (leftNode != null) {
        return leftNode;
      }
    }

    // Neither candidate was acceptable, so the search widens one step on each side from the two
    // candidates.
    if ((leftNode == null) || (rightNode == null)) return null;

    return chooseClosestNode(startnode, leftNode, rightNode, lpacket); // recursively search
  }

/**
  Finds the connected neighbour with the minimal X coordinate, with ties broken by IP.
  @return neighbour with the minimal X coordinate, or null if there are no neighbours.
  @see location_ID
  @see nodeRep
*/
  public nodeRep getMinimalNodeX() {
    if (nhd.size() == 0) return null;

    Iterator i = nhd.iterator();
    nodeRep a = null;
    // The first neighbour seeds the minimum even if its connection is down or its location is
    // null; a neighbour with a location replaces a seed that has none.
    if (i.hasNext()) a = (nodeRep) i.next();

    while (i.hasNext()) {
      nodeRep b = (nodeRep) i.next();
      location_ID bip = b.getLocation();

      if ((bip != null) && (a.getLocation() != null)) {
        connection ab = getConnection(b);

        // && binds tighter than ||, so a tie on X needs an earlier IP, while a smaller X alone
        // also passes; either way the new neighbour's connection must be connected.
        if (((bip.getX() < a.getLocation().getX()) || (bip.getX() == a.getLocation().getX()) && (before(b.getIP(), a.getIP()))) && (ab.status == connection.CONNECTED)) {
          a = b;
        }
      }
      else if ((bip != null) && (a.getLocation() == null)) {
        a = b;
      }
    }
    return a;
  }

/**
  Finds the connected neighbour with the minimal Y coordinate, with ties broken by IP.
  @return neighbour with the minimal Y coordinate, or null if there are no neighbours.
  @see location_ID
  @see nodeRep
*/
  public nodeRep getMinimalNodeY() {
    if (nhd.size() == 0) return null;


    Iterator i = nhd.iterator();
    nodeRep a = null;
    if (i.hasNext()) a = (nodeRep) i.next();

    while (i.hasNext()) {
      nodeRep b = (nodeRep) i.next();
      location_ID bip = b.getLocation();

      if ((bip != null) && (a.getLocation() != null)) {
        connection ab = getConnection(b);

        if (((bip.getY() < a.getLocation().getY()) || (bip.getY() == a.getLocation().getY()) && (before(b.getIP(), a.getIP()))) && (ab.status == connection.CONNECTED)) {
          a = b;
        }
      }
      else if ((bip != null) && (a.getLocation() == null)) {
        a = b;
      }
    }
    return a;
  }

/**
  Finds the connected neighbour with the minimal Z coordinate, with ties broken by IP.
  @return neighbour with the minimal Z coordinate, or null if there are no neighbours.
  @see location_ID
  @see nodeRep
*/
  public nodeRep getMinimalNodeZ() {
    if (nhd.size() == 0) return null;


    Iterator i = nhd.iterator();
    nodeRep a = null;
    if (i.hasNext()) a = (nodeRep) i.next();

    while (i.hasNext()) {
      nodeRep b = (nodeRep) i.next();
      location_ID bip = b.getLocation();

      if ((bip != null) && (a.getLocation() != null)) {
        connection ab = getConnection(b);

        if (((bip.getZ() < a.getLocation().getZ()) || (bip.getZ() == a.getLocation().getZ()) && (before(b.getIP(), a.getIP()))) && (ab.status == connection.CONNECTED)) {
          a = b;
        }
      }
      else if ((bip != null) && (a.getLocation() == null)) {
        a = b;
      }
    }
    return a;
  }



/**
  Invokes disconnectNetwork from the super class and clears the routing table if it succeeded.
  @see node
*/
  public boolean disconnectNetwork() {
    boolean condition = super.disconnectNetwork();
    if (condition) {
      RoutingTable.clear();
    }
    return condition;
  }

/**
  Invokes acceptDisconnect from the super class and, if it succeeded, removes all routing entries
  that use the connection.
  @param lconnection disconnected link.
  @return true if the operation has completed successfully.
  @see node
  @see connection
*/
  public boolean acceptDisconnect(connection lconnection) {
    boolean condition = super.acceptDisconnect(lconnection);
    if (condition) {
      removeRoutes(lconnection);
    }
    return condition;
  }

/**
  Updates the node state and processes the incoming packets from all connections.
  @see processPacket
  @see getIncomingPackets
*/
  public void updateState() {
    super.updateState();
    Iterator i = getIncomingPackets();
    while (i.hasNext()) {
        processPacket((packet) i.next());
    }

  }

/**
  Returns true if any of the connections for this node have any incoming packets.<BR>
  @see connection
*/
  public boolean hasIncomingPackets() {
    HashSet packetSet = new HashSet();
    Iterator j = getConnections();
    while (j.hasNext()) {
      connection lc = (connection) j.next();
      if (lc.hasIncomingPackets()) return true;
    }
    return false;
  }

/**
  Returns true if any of the connections for this node have any outgoing packets.<BR>
  @see connection
*/
  public boolean hasOutgoingPackets() {
    Iterator j = getConnections();
    while (j.hasNext()) {
      connection lc = (connection) j.next();
      if (lc.hasOutgoingPackets()) return true;
    }
    return false;
  }

/**
  Returns true if either incoming or outgoing connections have at least one packet.<BR>
  @see hasIncomingPackets
  @see hasOutgoingPackets
*/
  public boolean hasPackets() {
    return hasIncomingPackets() || hasOutgoingPackets();
  }

/**
  Returns the first outgoing packet of any connection, or else the first incoming packet of any connection,
  or null if there is none.
  @see connection
  @see Queue.QueueEmptyException
*/
  public packet getPacket() {
    Iterator j = getConnections();
    try {
      while (j.hasNext()) {
        connection lc = (connection) j.next();
        if (lc.hasOutgoingPackets()) return (packet) lc.out_queue.peek();
      }
      j = getConnections();
      while (j.hasNext()) {
        connection lc = (connection) j.next();
        if (lc.hasIncomingPackets()) return (packet) lc.in_queue.peek();
      }
    } catch (Queue.QueueEmptyException e) {
        System.out.println(e);
    }
    return null;
  }

/**
  Takes the incoming packets from all connections.<BR>
  <UL>
  <LI> A packet that arrives over the connection its route points to is passed on to the
       counterclockwise connection, if there is one, and is not returned.
  <LI> A route for a packet arriving over a DOWN connection is removed.
  <LI> A route back over the incoming connection is recorded if none exists.
  </UL>
  The path of each packet is increased by the round trip time and its TTL is decreased.
  @return iterator over the packets that remain to be processed.
  @see insertRoute
  @see getConnectionCCW
  @see connection
*/
  private Iterator getIncomingPackets() {
    HashSet packetSet = new HashSet();

    Iterator incomingC = getConnections();

    while (incomingC.hasNext()) {
      connection lc = (connection) incomingC.next();
      double rtt = getRTT(lc.getNode2());

      while (lc.hasIncomingPackets()) {

        boolean send = true;
        packet p = lc.getPacket();
        // Recording the arrival connection lets forwardPacket spot a packet that would be sent
        // straight back the way it came.
        p.from = lc;

        try {
          // A packet arriving over the very connection its route points to is queued on the
          // counterclockwise connection instead and is not processed here; this is also where the
          // route is moved to that connection.
          if (getRoute(p) == lc) {
  /* packet came back over its own route, pass it on to the next connection */
            connection lac = getConnectionCCW(lc);
            if (lac != null) {
              lac.addPacketToSendQueue(p);
              insertRoute(p, lac);
              send = false;
            }
          }
          else if (lc.status == connection.DOWN) {
            removeRoute(p);
          }
        } catch (NonExistentRouteException e) {}

        // BROADCAST packets record a route to their destination, and every other type records one
        // back to its source unless the source already has an entry.
        if ((p.type == packet.BROADCAST) && (!inRoutingTable(p))) {
          insertRoute(new nodeRep(p.dest, p.dest_zone), lc);
        }
        else if (!inRoutingTable(new nodeRep(p.source, p.source_zone))) {
          insertRoute(new nodeRep(p.source, p.source_zone), lc);
        }
        // Each hop adds the round trip time of the arrival connection to the path, and decreases
        // the TTL once; processPacket answers with a delivery failure once the TTL goes below
        // zero.
        p.path += rtt;
        p.ttl--;
        if (send) {
          packetSet.add(p);
        }
      }
    }

    return packetSet.iterator();
  }

/**
  Updates a node by invoking updateNode from the super class.
  @param lnode node which needs to be updated.
  @see node
*/
  protected void updateNode(node lnode, boolean newNode, boolean sendR) {
    super.updateNode(lnode, newNode, sendR);
  }


/**
  Clears all routing table entries for the node.
*/
  public void clearRoutingTable() {
    RoutingTable.clear();
  }

/**
  Checks if there is a nodeRep object in the routing table that is a destination of packet p.
  BROADCAST packets are never in the routing table.
  @param p packet that needs to be checked.
  @return true if some entry exists in the routing table, otherwise false.
  @see nodeRep
  @see packet
*/
  public boolean inRoutingTable(packet p) {
    // BROADCAST packets are never reported as routed, so they are never sent over a cached route
    // and never get an entry from insertRoute.
    if (p.type == packet.BROADCAST) return false;

    Iterator i = RoutingTable.keySet().iterator();
    nodeRep a = null;
    while (i.hasNext()) {
      a = (nodeRep) i.next();
      if (a.isDestination(p)) return true;
    }
    return false;
  }

/**
  Checks if there is a routing table entry with the location and zone of nodeRep nhd.
  @param nhd nodeRep that needs to be checked for.
  @return true if some entry exists in the routing table, otherwise false.
  @see nodeRep
*/
  public boolean inRoutingTable(nodeRep nhd) {
    Iterator i = RoutingTable.keySet().iterator();
    nodeRep a = null;
    while (i.hasNext()) {
      a = (nodeRep) i.next();
      // Entries match by location and zone only, so two entries with different IPs at the same
      // place count as the same entry.
      if (a.getLocation().equals(nhd.getLocation()) && a.getZone().equals(nhd.getZone())) return true;
    }
    return false;
  }

/**
  Prints the routing table in a String for this node.<BR>
  Each row of the table is composed of the location of the entry and the location of the node at the other
  end of its connection.
  @return string representation of the routing table.
*/
  public String printRoutingTable() {
    String s = "Routing table for node " + loc.toString() + "\n";

    Iterator i = RoutingTable.keySet().iterator();
    nodeRep p;
    while (i.hasNext()) {
      p = (nodeRep) i.next();
      s = s + p.getLocation().toString() + " - " + ((connection) RoutingTable.get(p)).getNode2().getLocation().toString() + "\n";
    }
    return s;
  }

/**
  Inserts a routing entry for the destination of packet p, replacing any existing entry.
  BROADCAST packets are not inserted.
  @param p packet which needs to have a corresponding entry.
  @param lac connection used for the route.
  @see nodeRep
  @see connection
*/
  protected void insertRoute(packet p, connection lac) {
    if (p.type == packet.BROADCAST) return;
    if (inRoutingTable(p)) {
      try {
        removeRoute(p);
      } catch (NonExistentRouteException e) {}
    }
    // The key is a new nodeRep built from the packet's destination fields, so removeRoute(packet)
    // finds it again through isDestination.
    RoutingTable.put((new nodeRep(p.dest_IP, p.dest_p, p.dest, p.dest_zone)), lac);
  }

/**
  Inserts a routing entry for nodeRep nhd, replacing any existing entry.
  @param nhd nodeRep which needs to have a corresponding entry.
  @param lac connection used for the route.
  @see nodeRep
  @see connection
*/
  protected void insertRoute(nodeRep nhd, connection lac) {
      if (inRoutingTable(nhd)) {
        try {
          removeRoute(nhd);
        } catch (NonExistentRouteException e) {}
      }
    RoutingTable.put(new nodeRep(nhd), lac);
  }


/**
  Finds a connection corresponding to the entry in the table for a node.
  @param lnode node of the destination.
  @return connection associated with the node.
  @throws NonExistentRouteException if there is no entry for the node.
  @see connection
*/
  public connection getRoute(node lnode) throws NonExistentRouteException {
    Iterator i = RoutingTable.keySet().iterator();
    nodeRep p;
    while (i.hasNext()) {
      p = (nodeRep) i.next();
      if (p.equals(lnode)) {
        return (connection) RoutingTable.get(p);
      }
    }
    throw new NonExistentRouteException(this, "Attempt is made by " + IP + " to retrieve a route to " + lnode.getIP());
  }

/**
  Finds a connection corresponding to the entry in the table for a packet.
  BROADCAST packets are looked up by their source, others by their destination.
  @param p packet of interest.
  @return connection associated with packet.
  @throws NonExistentRouteException if there is no entry for the packet.
  @see connection
*/
  public connection getRoute(packet p) throws NonExistentRouteException {
    Iterator i = RoutingTable.keySet().iterator();
    nodeRep nhd;
    while (i.hasNext()) {
      nhd = (nodeRep) i.next();
      // BROADCAST packets are looked up by their source, while insertRoute(packet) skips them
      // altogether; the routes found here come from insertRoute(nodeRep).
      if (p.type == packet.BROADCAST) {
        if (nhd.isSource(p)) {
          return (connection) RoutingTable.get(nhd);
        }
      }
      else if (nhd.isDestination(p)) {
        return (connection) RoutingTable.get(nhd);
      }
    }
    throw new NonExistentRouteException(this, "Attempt is made by " + IP + " to retrieve a route to " + p.dest_IP);
  }

/**
  Removes the routing entry with the location and zone of nodeRep nhd.
  @param nhd nodeRep whose routing entry is removed.
  @throws NonExistentRouteException if there is no such entry.
  @see nodeRep
*/
  protected void removeRoute(nodeRep nhd) throws NonExistentRouteException {
    Iterator i = RoutingTable.keySet().iterator();
    nodeRep p;
    while (i.hasNext()) {
      p = (nodeRep) i.next();
      if ((p.getLocation().equals(nhd.getLocation())) && (p.getZone().equals(nhd.getZone()))) {
        // Returns right after removing, so the key set is never walked again after the change;
        // only the first matching entry is removed.
        RoutingTable.remove(p);
        return;
      }
    }
    throw new NonExistentRouteException(this, "Attempt is made by " + IP + " to retrieve a route to " + nhd.getIP());
  }

/**
  Removes the routing entry for the destination of packet p.
  @param p packet which has a routing entry.
  @throws NonExistentRouteException if there is no such entry.
  @see nodeRep
  @see packet
*/
  protected void removeRoute(packet p) throws NonExistentRouteException {
    Iterator i = RoutingTable.keySet().iterator();
    nodeRep nhd;
    while (i.hasNext()) {
      nhd = (nodeRep) i.next();
      if (nhd.isDestination(p)) {
        RoutingTable.remove(nhd);
        return;
      }
    }
    throw new NonExistentRouteException(this, "Attempt is made by " + IP + " to retrieve a route to " + p.dest_IP);
  }

/**
  Removes all routes that use the specified connection.
  @param lconnection disconnected link whose routes are removed.
*/
  protected void removeRoutes(connection lconnection) {
    // Matches are gathered first and removed afterwards, because removing while walking the key
    // set would break the iterator.
    HashSet el = new HashSet();

    Iterator i = RoutingTable.keySet().iterator();
    while (i.hasNext()) {
      nodeRep e = (nodeRep) i.next();
      if (lconnection.equals(RoutingTable.get(e))) el.add(e);
    }

    i = el.iterator();
    while (i.hasNext()) {
      RoutingTable.remove(i.next());
    }

  }

  /**
   * Returns the live table, not a copy; changes made by a caller affect routing directly.
   */
  HashMap getRoutingTable() { return RoutingTable; }

/**
  Returns counterclockwise connection from specified connection.
  @param lc connection of interest.
  @return connection to the node counterclockwise of the node at the other end of lc.
  @see connection
*/
  public connection getConnectionCCW(connection lc) {
    return getConnection(getNodeCCW(lc.getNode2()));
  }

/**
  Returns a clockwise connection from specified connection.
  @param lc connection of interest.
  @return connection to the node clockwise of the node at the other end of lc.
  @see connection
*/
  public connection getConnectionCW(connection lc) {
    return getConnection(getNodeCW(lc.getNode2()));
  }

  public void clearPackets() {
    sentPackets.clear();
    receivedPackets.clear();
  }

  public packet generateAcknowlegement(packet lpacket) {
    // The reply is addressed to the source of lpacket and keeps its seq, which is how the sender
    // matches it in sentPackets; callers then set the type and status.
    return new packet(packet.ACK, lpacket.seq, loc, zone, IP, port, lpacket.source, lpacket.source_zone, lpacket.source_IP, lpacket.source_p, new Date());
  }

}
