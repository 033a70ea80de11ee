/*
 * Checks the text of packets for each type, stage and failure status, and checks clone. It also
 * checks the ordering operations of InsertionList, CircularInsertionList and Queue on strings.
 * Copies made with new String show that elements and anchors are matched by equals rather than by
 * identity.
 */
import static org.junit.Assert.*;

import java.util.Date;
import java.util.Iterator;
import org.junit.Test;

/** Packet printing by type and status, and the order rules of the list classes. */
public class PacketAndListRulesTest {
	/**
	 * Builds a packet of the given type, number 3, from (0,1024,1024) to (682,682,682). Both IPs
	 * are null and both ports are 2000.
	 */
	private static packet packet(int type) {
		return new packet(type, 3, new location_ID(0, 1024, 1024), new zone_ID(true, false, false, 0, 1, 1), null, 2000,
				new location_ID(682, 682, 682), new zone_ID(true, true, true, 0, 0, 0), null, 2000, new Date(0));
	}

	@Test
	public void packetsPrintTheirTypeStageAndPath() {
		// The short form gives type, number, source and destination as zone:location, the default
		// PRIMARY stage, path 0.0 and TTL 128.
		assertEquals("DATA Packet 3 from X/YZ:(0,1024,1024) to XYZ/-:(682,682,682) - PRIMARY Path: 0.0 TTL: 128",
				packet(packet.DATA).toStringShort());
		assertTrue(packet(packet.PROBE_ACK).toStringShort().startsWith("PROBE_ACK Packet 3"));
		assertTrue(packet(packet.BROADCAST).toStringShort().contains(" broadcasting from XYZ/-:(682,682,682)"));
		// Two type bits ORed together have no name, so the packet prints as UNKNOWN.
		assertTrue(packet(packet.DATA | packet.ACK).toStringShort().startsWith("UNKNOWN "));
		packet p = packet(packet.ACK);
		p.dstage = packet.PURE_GRADIENT;
		// The long form puts the number and the type on their own lines and spells the stage PURE
		// GRADIENT.
		assertTrue(p.toString().startsWith("Packet no.3:\nType: ACK\nPacket 3 from"));
		assertTrue(p.toString().contains(" - PURE GRADIENT Time: "));
	}

	@Test
	public void failurePacketsPrintTheirReason() {
		packet p = packet(packet.FAILURE);
		// FAILURE prints its reason taken from status. Two reasons ORed together print as an
		// unknown reason.
		p.status = packet.TTL_EXPIRED;
		assertTrue(p.toStringShort().startsWith("FAILURE (TTL expiry) Packet"));
		p.status = packet.NO_NODE;
		assertTrue(p.toString().contains("Type:FAILURE (Non-Existent Node) \n"));
		p.status = packet.NO_NODE | packet.INVALID_ADDRESS;
		assertTrue(p.toStringShort().startsWith("FAILURE (unknown reason) "));
		// The clone copies status, and its ttl still equals DEFAULT_TTL.
		packet copy = (packet) p.clone();
		assertEquals(p.status, copy.status);
		assertEquals(packet.DEFAULT_TTL, copy.ttl);
	}

	/**
	 * Concatenates the elements in iteration order, so single-letter strings spell out the list
	 * order.
	 */
	private static String order(InsertionList list) {
		StringBuilder s = new StringBuilder();
		for (Iterator it = list.iterator(); it.hasNext();)
			s.append(it.next());
		return s.toString();
	}

	@Test
	public void insertionListKeepsInsertionOrder() {
		InsertionList list = new InsertionList();
		// On an empty list, inserting after a missing element fails and getAfter returns null.
		assertFalse(list.insertAfter("b", "a"));
		assertNull(list.getAfter("a"));
		list.add("a");
		list.add("c");
		assertTrue(list.insertAfter("b", "a"));
		// Inserting before the head makes the new element the head. A missing anchor is refused.
		assertTrue(list.insertBefore("0", "a"));
		assertFalse(list.insertBefore("x", "missing"));
		// The anchors must be adjacent and in this order. b and c are, so bc goes between them. In
		// 0,a,b,bc,c the elements a and c are not, so that insert is refused.
		assertTrue(list.insertBetween("bc", "b", "c"));
		assertFalse(list.insertBetween("x", "a", "c"));
		assertEquals("0abbcc", order(list));
		// Anchors are matched by equals, so a fresh String "0" still finds the head.
		assertTrue(list.insertBetween("-", new String("0"), "a"));
		assertEquals("0-abbcc", order(list));
		list.remove("-");
		// Five elements are left. getBefore returns the element just before "bc", and remove
		// returns the element it removed.
		assertEquals(5, list.size());
		assertEquals("b", list.getBefore("bc"));
		assertEquals("a", list.remove("a"));
		assertEquals("0bbcc", order(list));
		// 0,b,bc,c reversed gives c,bc,b,0, which prints as "cbcb0".
		list.reverseList();
		assertEquals("cbcb0", order(list));
		list.clear();
		assertTrue(list.isEmpty());
		list.add("a");
		list.add("b");
		list.add(new String("a"));
		list.add("c");
		// With a duplicate a, the insert goes beside the a that directly precedes c, giving
		// a,b,a,x,c.
		assertTrue(list.insertBetween("x", "a", "c"));
		assertEquals("abaxc", order(list));
	}

	@Test
	public void circularListWrapsAround() {
		CircularInsertionList list = new CircularInsertionList("a");
		list.add("b");
		list.add("c");
		// Until setCircular(true), the last element has no clockwise neighbour. Once it is
		// circular, last and first are neighbours in both directions.
		assertNull(list.getClockwise("c"));
		list.setCircular(true);
		assertEquals("a", list.getClockwise("c"));
		assertEquals("c", list.getCounterClockwise("a"));
		// On the ring, c and a count as adjacent, so d goes at the end after c.
		assertTrue(list.insertBetween("d", "c", "a"));
		assertEquals("abcd", order(list));
		// A one-element list refuses an insert between the element and itself.
		assertFalse(new CircularInsertionList("a").insertBetween("x", "a", "a"));
	}

	@Test
	public void circularListMergeKeepsTheRingOrLeavesTheListAsItWas() {
		CircularInsertionList list = new CircularInsertionList("a");
		list.add("b");
		list.add("c");
		// The refused call leaves the list open: c still has no clockwise neighbour.
		assertFalse(list.setFirstLast("b", "c"));
		assertNull(list.getClockwise("c"));
		list.setCircular(true);
		// On the ring, setting the current first and last succeeds and keeps the list circular.
		assertTrue(list.setFirstLast("a", "c"));
		assertTrue(list.isCircular());
		assertEquals("a", list.getClockwise("c"));
	}

	@Test
	public void queueIsLastInFirstOutAndRefusesWhenEmpty() throws Exception {
		// pop and peek on an empty Queue throw QueueEmptyException. Pushed items come back last
		// in, first out.
		Queue q = new Queue();
		try {
			q.pop();
			fail();
		} catch (Queue.QueueEmptyException e) {
		}
		q.push("1");
		q.push("2");
		assertEquals("2", q.peek());
		assertEquals("2", q.pop());
		assertEquals("1", q.pop());
		assertTrue(q.isEmpty());
		try {
			q.peek();
			fail();
		} catch (Queue.QueueEmptyException e) {
		}
	}
}
