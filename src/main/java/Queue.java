/**
 * <p>
 *   A last-in-first-out queue implementation that allows peeking at
 *   the top item. Popping or peeking an empty queue throws a
 *   QueueEmptyException.
 * </p>
 */
public class Queue
extends InsertionList {

	public Queue() {
		super();
	}

	public Queue(final Object firstItemToPush) {
		super(firstItemToPush);
	}

	/**
	 * Pushing at the head and popping from it gives last-in-first-out order.
	 */
	public void push(final Object element) {
		addFirst(element);
	}

	public Object pop()
	throws QueueEmptyException {
		linkNode result;

		synchronized(lock) {
			if(size == 0) {
				throw new QueueEmptyException(this,"Attempt made to pop an empty queue!!");
			} else {
				result = first;
				// last is not cleared here, so after popping the only element last still refers to
				// the popped node.
				first = first.next;
				--size;
			}
		}

		// The element is read outside the lock from the already detached node.
		return result.element;
	}

	public Object peek()
	throws QueueEmptyException {
		linkNode result;

		synchronized(lock) {
			if(size == 0) {
				throw new QueueEmptyException(this,"Attempt made to pop an empty queue!!");
			} else {
				result = first;
			}
		}

		return result.element;
	}

	public static class QueueEmptyException
	extends Exception {

		private final Queue owner;

		public QueueEmptyException(Queue owner, String message) {
			super(message);
			this.owner = owner;
		}

	}

}
