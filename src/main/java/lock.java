public class lock {
    /**
     *	Node holding this lock
     */
    protected node lockID = null;

    /**
     *	 Status of the node in the lock protocol
     */
    protected int status;
    
    /**
     *	 Type of lock
     */
    protected int type;

    /**
     *	 Constant value of the status of a node
     */
    public static final int LOCKED = 0;
    public static final int LOCKING = 1;
    public static final int LOCKREQUESTING = 2;
    
    /**
     *	 Constant value of the type of a lock
     */
    public static final int RC_LOCK = 0;
    public static final int TC_LOCK = 1;

    /**
     * Timer starts when the lock object is created, including through the copy constructor.
     */
    long startTime = System.currentTimeMillis();

    /** 
	The Time Out for the lock
    */ 
    public static final long TIME_OUT = 100;

    public lock(){

    }

    public lock(node lockID, int status, int type){
	this();
	this.lockID = lockID;
	this.status = status;
	this.type = type;
    }

    public lock(lock oldlock){
	this();
	// The copy clones the holder node; a null lockID in oldlock throws here.
	this.lockID = (node)oldlock.getLockID().clone();
	this.status = oldlock.getStatus();
	this.type = oldlock.getType();
    }

    public node getLockID() {
	return lockID;
    }

    /**
     *	Status of this lock
     */
    public int getStatus() {
	return status;
    }

    /**
     *	Type of this lock
     *	@see #RC_LOCK
     *	@see #TC_LOCK
     */
    public int getType() {
	return type;
    }

    /**
     * Check if two locks are the same
     * A null lock, or a lock with a null lockID, is not equal.
     * @see link#equals
     * @see node#equals
     */
    public boolean equals(lock theLock){
	// A null argument is logged and compares unequal, as does a null lockID in the argument.
	if (theLock == null) {
	    System.out.println("node.equals: the coming lock is null");
	    return false;
	}
	if(theLock.getLockID()==null)
	    return false;
	return(theLock.getLockID().equals(lockID));
    }

    /**
     * Set the status of the lock
     * OK, not check status now. Since it is current operation on bus.
     * WARNING:::: The repair buffer should not set status 
     * because it never hold lock.
     * @param status one of the integer constants
     */
    public void setStatus(int status){
	this.status = status;
    }

    /**
     *	Has the timer been exceeded
     */
    public boolean timeOut() {
	// True once more than 100 ms have passed since creation; the timer is never reset.
	if (System.currentTimeMillis() - startTime > TIME_OUT) return true;
	else return false;
    }

}
