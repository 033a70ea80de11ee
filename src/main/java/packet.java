/*
 * Represents one message passed between simulated nodes: its kind, sequence number, source and
 * destination (as location, zone, IP address and port), a free data payload, a status code, a hop
 * budget and a routing-stage marker. The constructor fills only the addressing and identity
 * fields, and since every field is public, callers set the rest directly. toString and
 * toStringShort render the same fields for logs; the long form adds a header line and the time.
 * clone builds a copy through the constructor.
 */
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/***************************************************
 *                                                 *
 *            Class packet                         *
 *                                                 *
 ***************************************************
 * User-defined class for representing packets
 * exchanged by nodes.
 * packet has a data field for storing any
 * data that might be required.
 *
 ***********************/

public class packet {
    /**
     * Status codes for a FAILURE packet. They are distinct bits, but toString tests them with ==,
     * so a combined value prints as "(unknown reason)".
     */
    public static final int SUCCESS = 0x01;
    public static final int NO_NODE = 0x02;
    public static final int INVALID_ADDRESS = 0x04;
    public static final int TTL_EXPIRED = 0x08;

    /**
     * Packet kinds held in type. They are distinct bit values, but each is tested by equality, so
     * a combined value prints as UNKNOWN.
     */
    public static final int DATA = 0x01, ACK = 0x02;
    public static final int PROBE = 0x04;
    public static final int PROBE_ACK = 0x08;
    public static final int BROADCAST_REQ = 0x10;
    public static final int BROADCAST = 0x80;
    public static final int FAILURE = 0x100;
    /**
     * Starting hop budget for ttl, which clone also falls back to.
     */
    public static final int DEFAULT_TTL = 128;
    /**
     * Routing-stage values for dstage, which starts at PRIMARY.
     */
    public static final int PURE_GRADIENT = 0, PRIMARY = 1, SECONDARY = 2;
    public location_ID source, dest;
    public zone_ID source_zone, dest_zone;
    public InetAddress source_IP, dest_IP;
    public int source_p, dest_p;
    public int type = DATA;
    public int seq = 0;
    public Object data;
    public int status;
    public int ttl = DEFAULT_TTL;
    public Date date;
    public int dstage = PRIMARY;
    public connection from = null;
    /**
     * Accumulated path value, printed by both string forms and carried over by clone.
     */
    public double path = 0.0;



    // constructor

    public packet(int t, int s, location_ID src, zone_ID src_z,
                  InetAddress src_addr, int src_p,
                  location_ID dst, zone_ID dst_z,
                  InetAddress dst_addr, int dst_p, Date timestamp) {
        // Only these fields come from arguments. data, status, ttl, dstage, from and path keep
        // their defaults (null, 0, DEFAULT_TTL, PRIMARY, null, 0.0), and a status of 0 matches no
        // code, so a FAILURE with no status set prints "(unknown reason)".
        type = t;
        seq = s;
        source = src;
        source_zone = src_z;
        source_IP = src_addr;
        source_p = src_p;
        dest = dst;
        dest_zone = dst_z;
        dest_IP = dst_addr;
        dest_p = dst_p;
        date = timestamp;
    }

    // conversion to printable string

    public String toString() {
        String output = "Packet no.";
        output += seq + ":\n";
        output += "Type:";
        if (type == DATA) output += " DATA";
        else if (type == ACK) output += " ACK";
        else if (type == PROBE) output += " PROBE";
        else if (type == PROBE_ACK) output += " PROBE_ACK";
        else if (type == BROADCAST_REQ) output += " BROADCAST_REQ";
        else if (type == BROADCAST) output += " BROADCAST";
        else if (type == FAILURE) {
            // Unlike the other kinds, no space precedes FAILURE, so the line reads "Type:FAILURE
            // ".
            output += "FAILURE ";
            if (status == NO_NODE) output += "(Non-Existent Node) ";
            else if (status == INVALID_ADDRESS) output += "(Invalid address) ";
            else if (status == TTL_EXPIRED) output += "(TTL expiry) ";
            else output += "(unknown reason) ";
        }
        else output += " UNKNOWN";
        output += "\n"; 
        // For a BROADCAST, dest is shown as the point the broadcast spreads from, not as a target.
        if (type != BROADCAST)
            output += "Packet " + seq + " from " + source_zone + ":" + source +
            " to " + dest_zone + ":" + dest;
        else output += "Packet " + seq + " from " + source_zone + ":" + source +
            " broadcasting from " + dest_zone + ":" + dest;
        if (dstage == PURE_GRADIENT) output += " - PURE GRADIENT";
        else if (dstage == PRIMARY) output += " - PRIMARY";
        else if (dstage == SECONDARY) output += " - SECONDARY";
        // Only the time of day is printed, e.g. 14:05:09; the date part is dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        output += " Time: "+formatter.format(date).toString();
        output += " Path: "+Double.toString(path);
        output += " TTL: "+Integer.toString(ttl);
        return output;
    }

    /**
     * Builds the same one-line summary as the second line of toString, without the sequence header
     * or timestamp, so date is never read here.
     */
    public String toStringShort() {
        String output = "";
        if (type == DATA) output += "DATA ";
        else if (type == ACK) output += "ACK ";
        else if (type == PROBE) output += "PROBE ";
        else if (type == PROBE_ACK) output += "PROBE_ACK ";
        else if (type == BROADCAST_REQ) output += "BROADCAST_REQ ";
        else if (type == BROADCAST) output += "BROADCAST ";
        else if (type == FAILURE) {
            output += "FAILURE ";
            if (status == NO_NODE) output += "(Non-Existent Node) ";
            else if (status == INVALID_ADDRESS) output += "(Invalid address) ";
            else if (status == TTL_EXPIRED) output += "(TTL expiry) ";
            else output += "(unknown reason) ";
        }
        else output += "UNKNOWN ";
        if (type != BROADCAST)
            output += "Packet " + seq + " from " + source_zone + ":" + source +
            " to " + dest_zone + ":" + dest;
        else output += "Packet " + seq + " from " + source_zone + ":" + source +
            " broadcasting from " + dest_zone + ":" + dest;
        if (dstage == PURE_GRADIENT) output += " - PURE GRADIENT";
        else if (dstage == PRIMARY) output += " - PRIMARY";
        else if (dstage == SECONDARY) output += " - SECONDARY";
        output += " Path: "+Double.toString(path);
        output += " TTL: "+Integer.toString(ttl);
        return output;
    }

    /**
     * Returns a new packet with the same type, seq, addressing, date, status, path and the same
     * data object. ttl, dstage and from are neither passed nor set, so they return to DEFAULT_TTL,
     * PRIMARY and null.
     */
    public Object clone() {
        packet result = new packet(this.type, this.seq, this.source, this.source_zone,
                                   this.source_IP, this.source_p, this.dest, this.dest_zone,
                                   this.dest_IP, this.dest_p, this.date);
        result.data = data;
        result.status = status;
        result.path = path;
        return result;
    }
}
