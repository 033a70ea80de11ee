/*
 * Holds a zone position as three higher-level axis flags plus three integer sub-levels, and offers
 * tests on them. Some predicates classify a single zone (central, sub-boundary, boundary), while
 * equals, exactEquals and subEquals compare two zones at different strictness. No method changes
 * the fields after construction.
 */
import java.io.Serializable;

public class zone_ID implements Serializable{
    
    private boolean x,y,z; //higher zoning
    /**
     * A sub-level of 0 means the zone is not in that sub-axis. Only the exact value 1 counts for
     * isSubBoundary.
     */
    private int sub_x,sub_y,sub_z; //lower zoning (within higher zoning)
    
    public static final int IN=2;
    public static final int BOUNDARY=1;
    public static final int OUT=0;
    
    public zone_ID(String s){
    }
    
    public zone_ID(boolean in_x, boolean in_y, boolean in_z, int level1, int level2, int level3){
	x=in_x;
	y=in_y;
	z=in_z;
	sub_x=level1;
	sub_y=level2;
	sub_z=level3;
    }
    
    public boolean inX(){
	return x;
    }
    
    public boolean inY(){
	return y;
    }
    
    public boolean inZ(){
	return z;
    }
    
    public int insubX(){
	return sub_x;
    }
    
    public int insubY(){
	return sub_y;
    }
    
    public int insubZ(){
	return sub_z;
    }
    
    public boolean isCentral(){
	return ((sub_x==0) && (sub_y==0) && (sub_z==0) ? true : false);
    }

    public boolean isSubBoundary(){
	return ((sub_x==1) || (sub_y==1) || (sub_z==1) ? true : false);
    }
    
    public boolean isBoundary(){
	return ((x && y) || (y && z) || (z && x) ? true : false);
    }
    
    /**
     * Writes the set flags, a slash, then the non-zero sub axes, or "-" when all sub-levels are 0.
     * For example, x and y set with sub-levels 0, 2, 0 gives XY/Y.
     */
    public String toString(){
	String s = new String("");
	if((x) && (y) && (z))
	    s = s+"XYZ";
	else if ((x) && (y))
	    s = s + "XY";
	else if ((y) && (z))
	    s = s + "YZ";
	else if ((x) && (z))
	    s = s + "XZ";
	else if (x)
	    s = s+"X";
	else if (y)
	    s = s+"Y";
	else
	    s = s+"Z";
	
	s = s + "/";
	
	if((sub_x!=0) && (sub_y!=0) && (sub_z!=0))
	    s = s+"XYZ";
	else if ((sub_x!=0) && (sub_y!=0))
	    s = s + "XY";
	else if ((sub_y !=0) && (sub_z!=0))
	    s = s + "YZ";
	else if ((sub_x!=0) && (sub_z!=0))
	    s = s + "XZ";
	else if (sub_x!=0)
	    s = s+"X";
	else if (sub_y!=0)
	    s = s+"Y";
	else if (sub_z!=0)
	    s=s+"Z";
	else
	    s= s+"-";
	
	return s;
    }

    /**
     * This takes a zone_ID, so it overloads rather than overrides Object.equals. It returns true
     * at the first of three per-axis checks that passes; each check needs that flag on both zones
     * plus a condition on the other flags. For example, an X zone matches an XY zone because it
     * has no y flag.
     */
    public boolean equals(zone_ID zone){
	if(zone== null){
	    System.out.println("zone_ID.equals: zone is null");
	    return false;
	}
	if ((x && zone.inX()) && (!y || zone.inZ() || z || !zone.inY()))
	    return true;
	if ((y && zone.inY()) && (!z || zone.inX() || !x || zone.inZ()))
	    return true;
	if ((z && zone.inZ()) && (!x || zone.inY() || !y || zone.inX()))
	    return true;
	return false;
    }
    
    public boolean exactEquals(zone_ID zone){
	boolean eq_x, eq_y, eq_z;
	eq_x = ( ((x) && (zone.inX())) || ((!x) && (!zone.inX())) );
	eq_y = ( ((y) && (zone.inY())) || ((!y) && (!zone.inY())) );
	eq_z = ( ((z) && (zone.inZ())) || ((!z) && (!zone.inZ())) );
	return (eq_x && eq_y && eq_z);
    }
    
    public boolean subEquals(zone_ID zone){
	// Only zero versus non-zero matters here, so sub-levels 1 and 2 on the same axis match. Zones
	// whose sub-levels are all 0 never match.
	if ((sub_x!=0) && (zone.insubX()!=0))
	    return true;
	if ((sub_y!=0) && (zone.insubY()!=0))
	    return true;
	if ((sub_z!=0) && (zone.insubZ()!=0))
	    return true;
	return false;
    }
    
}
