import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked list that compares elements by reference in most lookups; insertBetween and the
 * circular merge compare with equals.
 */
public class InsertionList implements Serializable {
	linkNode first;
	linkNode last;
	int size=0;
	protected String lock=new String("lock"); //For thread protection, one per list

	/**
	 * Stops after size elements rather than at a null link, so it also terminates on a ring of
	 * nodes.
	 */
	private class ILInterator implements java.util.Iterator {

		int given=0;
		linkNode cur=first;

		public boolean hasNext() {
			if(given < size)
				return true;
			else
				return false;
		}

		public Object next() throws NoSuchElementException {
			if(given==size)
				throw new NoSuchElementException();
			linkNode tmp=cur;
			given++;
			if(cur!=null) {
				cur = cur.next;
				return tmp.element;
			}
			System.err.println("ERROR: Null link element in InsertionList");
			return null;
		}

		public void remove() throws UnsupportedOperationException, IllegalStateException {
			throw new UnsupportedOperationException();
		}
	}

	class linkNode implements Serializable{
		public linkNode(Object element) {this.element = element;}
		public Object element;
		public linkNode prev;
		public linkNode next;
	}

	public InsertionList(){}
	public InsertionList(Object element) {init(element);}

	//remove all elements.
	public void removeAllElements(){
		linkNode n,c = null;
		// The head, tail and size are reset under the lock; the detached nodes are unlinked
		// afterwards without it.
		synchronized(lock){
			if(first==null)
				return;
			c = first;
			first= null;
			last = null;
			size = 0;
		}
		// Stops before the final node, so that node keeps its element and links.
		while(c.next!=null){
			n = c;
			c = c.next;
			n.element = null;
			n.prev = null;
			n.next = null;
			n=null;
		}
	}

	//for compatibility with Java's List
	public void clear(){
		removeAllElements();
	}

	//return an iterator over the collection
	public Iterator iterator() {
		return new ILInterator();
	}

	void init(Object element) {
		synchronized(lock){
			first = new linkNode(element);
			last = first;
			size = 1;
		}
	}

	//reverses the elements in the list.
	public void reverseList() {
		if(first==null || first.next==null)
			return;
		linkNode n,f,l;
		n = null;
		f = null;
		synchronized(lock){
			// Builds a reversed chain of new nodes; the old nodes are left to the collector and
			// size is unchanged.
			for(l=first;l!=null;l=l.next){
				if(n==null){
					n = new linkNode(l.element);
					f = n;
				}else{
					n.prev = new linkNode(l.element);
					n.prev.next = n;
					n = n.prev;
				}
			}
			//n is now the new head, f the new tail
			last = f;
			first = n;
		}
	}

	/**
	 * Replaces the first node containing element e with newElement
	 * Returns true if node was replaced,else returns false
	 */
	public boolean replace(Object e,Object newElement) {
		linkNode n;
		if(first==null)
			return false;
		synchronized(lock){
			//Check the first node
			if(first.element == e) {
				first.element = newElement;
				return true;
			}
			n = first;
			do {
				if(n.next == null) {
					return false;
				}
				else
					n = n.next;
				if(n.element == e) {
					n.element = newElement;
					return true;
				}
			} while(true);
		}
	}

	/**
	 * Right now, we just call add last !!
	 */
	public void add(Object o){
		addLast(o);
	}

	/**
	 * Adds the specified element to the first of the list
	 */
	public void addFirst(Object element) {
		linkNode n = new linkNode(element);
		synchronized(lock){
			if(first==null){
				// init sets first, last and size together, which is why the empty case skips the
				// linking below.
				init(element);
				return;
			}
			n.next = first;
			first.prev = n;
			first = n;
			size++;
		}
	}

	/**
	 * Adds the specified element to the end of the list
	 */
	public void addLast(Object element) {
		linkNode n = new linkNode(element);
		synchronized(lock){
			if(first==null) {
				init(element);
				return;
			}
			n.prev = last;
			last.next = n;
			last = n;
			size++;
		}
	}

	/**
	 * Inserts the specified element into the location after another element,
	 * (Both will remain in the list).
	 * Returns true if the insertion succeeds.
	 */
	public boolean insertAfter(Object newElement, Object existingElement) {
		linkNode n, c;
		if(this.first==null)
			return false;
		n = new linkNode(newElement);
		synchronized(lock){
			c = first;
			if(c.element  == existingElement) {
				// Moving last before relinking keeps the tail correct when appending after the
				// current tail.
				if(last==c) last = n;
				if(c.next!=null) {
					c.next.prev = n;
					n.next = c.next;
				}
				c.next = n;
				n.prev = c;
				size++;
				return true;
			}
			do {
				if(c.next == null)
					return false;
				else
					c = c.next;

				if(c.element == existingElement) {
					//found it.. so insert
					if(last==c) last = n;
					if(c.next!=null) {
						c.next.prev = n;
						n.next = c.next;
					}
					c.next = n;
					n.prev = c;
					size++;
					return true;
				}
			} while(true);
		}
	}

	public Object getAfter(Object element) {
		linkNode n;
		if(this.first==null)
			return null;
		synchronized(lock){
			n = first;
			if(n.element == element){
				if(n.next != null)
					return n.next.element;
				else return null;
			}
			do {
				if(n.next == null)
					return null;
				else
					n = n.next;
				if(n.element == element) {
					if(n.next != null)
						return n.next.element;
					else return null;
				}
			} while(true);
		}
	}

	/**
	 * Inserts the specified element into the location before another element,
	 * (Both will remain in the list).
	 * Returns true if the insertion succeeds.
	 */
	public boolean insertBefore(Object newElement , Object existingElement) {
		linkNode n, c;
		if(this.first==null)
			return false;
		n = new linkNode(newElement);
		synchronized(lock){
			c = first;

			//Check the first node
			if(c.element  == existingElement) {
				// New head gets no prev, so its back link stays null.
				c.prev = n;	n.next = c;
				first = n;	size++;
				return true;
			}
			do {
				if(c.next == null)
					return false;
				else c = c.next;
				if(c.element == existingElement) {
					//found it.. so insert
					if(c.prev!=null) {
						c.prev.next = n;
						n.prev = c.prev;
						}
					c.prev = n;
					n.next = c;

					size++;
					return true;
				}
			} while(true);
		}
	}

	/**
	 * Reads the list without taking the lock, unlike the other lookups.
	 */
	public Object getBefore(Object element) {
		linkNode n;
		n = first;
		if(this.first==null)
			return null;

		//Check the first node
		if(n.element  == element) {
			return null;
		}
		do {
			if(n.next == null)
				return null;
			else
				n = n.next;
			if(n.element == element) {
				//found it.. so return
				if(n.prev!=null)
					return n.prev.element;
				else return null;
			}
		} while(true);
	}

	public boolean contains(Object o) {
		linkNode n;
		if(this.first==null)
			return false;
		synchronized(lock){
			//Look through all elements and look for
			//element o
			n = first;
			//Check the first node
			if(n.element  == o)
				return true;
			else {
				do {
					if(n.next == null)
						return false;
					else n = n.next;
					if(n.element == o)
						return true;
				} while(true);
			}
		}
	}

	/**
	 * Removes the specified element if found in the list.
	 * Returns the element if found, otherwise returns null;
	 */
	public Object remove(Object element) {
		linkNode n;
		if(this.first==null)
			return null;
		synchronized(lock){
			n = first;
			//Check the first node
			if(n.element  == element) {
				// The new head's prev still points at the removed node, and last is not updated
				// when the list had one element.
				first = this.first.next; //should equal n.next
				size--;
				return element;
			}
			do {
				if(n.next == null)
					return null;
				else
					n = n.next;
				if(n.element == element) {
					//found it.. so delete
					if(n==last && n.prev!=null) last = n.prev;
					if(n.prev!=null)
						n.prev.next=n.next;
					if(n.next!=null)
						n.next.prev=n.prev;
					size--;
					return element;
				}
			} while(true);
		}
	}

	/**
	 * Returns true if this list is empty
	 */
	public boolean isEmpty() {
		if(first==null)
			return true;
		return false;
	}

	/**
	 * Returns the size of the list
	 */
	public int size(){
		return size;
	}

	/**
	 * Inserts the specified element into the location between two other elements,
	 * (Both will remain in the list).
	 * Returns true if the insertion succeeds.
	 */
	public boolean insertBetween(Object newElement , Object e1, Object e2) {
		linkNode n;
		if(size() < 2)
			return false;
		synchronized(lock) {
			// The actual insertion is done by insertAfter with the stored element that equals e1.
			n = first;
			//First check to see if e1,e2 occur at the start of the list
			if(n.element.equals(e1) && n.next != null && n.next.element.equals(e2))
				return insertAfter(newElement,n.element);
			//Look through all elements for element e1
			do {
				if(n.next == null)
					return false;
				else
					n = n.next;

				//found it.. now can insert; else look at later occurrences of e1
				if(n.element.equals(e1) && n.next != null && n.next.element.equals(e2))
					return insertAfter(newElement,n.element);
			} while(true);
		}
	}

	public String toString() {
		String result = "Insertion List with " + size() + " elements:\n";
		Iterator iter = this.iterator();
		while(iter.hasNext()) {
			Object object = iter.next();
			result+=object.toString()+"\n";
		}
		return result;
	}
}
