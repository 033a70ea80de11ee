/**
 * A doubly linked list whose first and last elements can be treated as neighbours, so clockwise
 * and counter-clockwise steps wrap around.
 */
public class CircularInsertionList extends InsertionList {
	static private final boolean debug = false;
	static private final boolean debug_circular = false;
	private boolean circular = false;

	public CircularInsertionList(){}
	public CircularInsertionList(Object element) {init(element);}

	public boolean insertCW(Object c, Object b) {
		return insertAfter(c,b);
	}
	public boolean insertCCW(Object c, Object b) {
		return insertBefore(c,b);
	}

	/*marks this list 'circular' i.e. first and last are 'connected' */
	public void setCircular(boolean isCircular){
		circular = isCircular;
	}

	public boolean isCircular(){
		return circular;
	}

	public Object getClockwise(Object b){
		return getAfter(b);
	}
	public Object getCounterClockwise(Object b){
		return getBefore(b);
	}

	//over-ridden methods from super
	public Object getAfter(Object b) {
		if(!circular)
			return super.getAfter(b);
		else{
			//if there is only one element, or b is not last return super
			if(first==last || (last.element != b))
				return super.getAfter(b);
			else
				return first.element;
		}
	}
	public Object getBefore(Object b) {
		if(!circular)
			return super.getBefore(b);
		else{
			//if there is only one element, or b is not first return super
			if(first==last || (first.element != b))
				return super.getBefore(b);
			else
				return last.element;
		}
	}

	/**
	 * Inserts the specified element c between two elements b and a,
	 * where a 'follows' b. E.g. calling
	 * insertBetween( new Address, Address 1, Address 2) will insert
	 * the new address between Address 1 and Address 2.
	 * In a circular list, if b is the last element and a the first,
	 * the new element is added to the end.
	 */
	public boolean insertBetween(Object c, Object b, Object a) {
		// Checked before the circular case, so a list of fewer than two elements always refuses
		// the insertion.
		if(this.size() < 2)
			return false;
		if(!circular)
			return super.insertBetween(c,b,a);
		//b is not 'last' or a is not 'first' -> let super handle it
		else if((first == last) || (last.element != b) ||(first.element != a)) {
			return super.insertBetween(c,b,a);
		}
		else{
			//Else add to the end
			add(c);
			return true;
		}
	}

	//merged multilists
	public boolean setFirstLast(Object aFirst, Object aLast) {
		// Walks from first looking for aLast by equals; a null link before that point ends the
		// walk with false.
		linkNode n,f;
		f = first;
		n = f;
		if(first==null)
			return false;
		do {
			if(n == null)
				return false;
			if(n.element.equals(aLast)) {
				//found the last node!
				if(n.next==null && first.element.equals(aFirst))
					n.next = first;
				//Check to see if n.next is = to Roots first, if so
				if(n.next!=null && n.next.element.equals(aFirst)) {
					//return true and fix links; the list stays circular
					first = n.next;
					last = n;
					setCircular(true);
					return true;
				}
				//else return false, no way to merge these lists for now
				else {
					return false;
				}
			}
			else
				//next node...
				n = n.next;
		} while(n != f);
		return false;
	}

	/**
	 * Returns the internal node object, not the stored element.
	 */
	public Object getFirst(){
		return first;
	}
	public Object getLast(){
		return last;
	}
}
