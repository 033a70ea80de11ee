/*
 * A Swing component that draws the simulation onto an offscreen image and copies that image to the
 * screen on each paint. Callers give positions in a virtual space of virtual_width by
 * virtual_height units. convX and convY scale these into the area inside a border-pixel margin,
 * and RconvX and RconvY map mouse pixels back. paintComponent must run before any drawing, because
 * it creates the image and its Graphics2D g2. Each draw method checks its coordinates first and
 * throws CoordinatesOutofRangeException before painting anything if one lies outside the open
 * range.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;

/******************************************************
 *                                                    *
 *           Class  simCanvas                         *
 *                                                    *
 ******************************************************/


public class simCanvas extends JComponent implements ImageObserver{


    /************************************************
     * node and packet image repres. constants: width
     * and height
     **********************/

    static final boolean debug = false;

    /**
     * Graphics of the offscreen image. It is null until the first paintComponent, so drawing
     * requires that a paint has already happened.
     */
    private Graphics2D g2;
    // Draw widths:
    static int NODE_WIDTH=16, NODE_HEIGHT = 16;
    /**
     * Packet squares are drawn at this fixed pixel size, whatever the scale.
     */
    static int PACKET_WIDTH=10, PACKET_HEIGHT = 10;
    static int DEFAULT_BORDER = 40;
    static int DEFAULT_VIRTUAL_WIDTH = 800;
    static int DEFAULT_VIRTUAL_HEIGHT = 800;
    /**
     * Label offsets are in virtual units and are added before conversion, so a label sits 20 units
     * right of the node centre and 20 units above it on screen.
     */
    static int DEFAULT_LABEL_X_OFFSET = 20;
    static int DEFAULT_LABEL_Y_OFFSET = -20;

    /**
     * Size of the virtual space. Valid coordinates lie strictly between 0 and these values.
     */
    public int virtual_width = DEFAULT_VIRTUAL_WIDTH;
    public int virtual_height = DEFAULT_VIRTUAL_HEIGHT;
    private Image image;
    static final Color X_ZONE_COLOR = Color.black;
    static final Color Y_ZONE_COLOR = Color.blue;
    static final Color Z_ZONE_COLOR = Color.green;
    static final Color BACKGROUND_COLOR = Color.white;
    static final Color BOUNDARY_LINK_COLOR = Color.blue;
    /**
     * DEFAULT_LINK_COLOR and DEFAULT_NODE_COLOR are the defaults used by drawLink and drawNode.
     */
    static final Color DEFAULT_LINK_COLOR = Color.black;
    static final Color DISCONNECTED_LINK_COLOR = Color.green;
    static final Color TRANSITION_LINK_COLOR = Color.green;
    static final Color DOWN_LINK_COLOR = Color.red;
    static final Color REFERENCE_NODE_COLOR = Color.red;
    static final Color BOUNDARY_NODE_COLOR = Color.blue;
    static final Color DEFAULT_NODE_COLOR = Color.black;
    static final Color DEFAULT_PACKET_COLOR = Color.white;
    static final Color ACK_PACKET_COLOR = Color.yellow;
    static final Color PROBE_PACKET_COLOR = Color.pink;
    static final Color PROBE_ACK_PACKET_COLOR = Color.cyan;
    static final Color BROADCAST_PACKET_COLOR = Color.magenta;
    static final Color FAILURE_PACKET_COLOR = Color.red;
    static final Color BROADCAST_REQ_PACKET_COLOR = Color.green;

    /**
     * Pixel margin between the component edge and the drawing area. clear, the conv methods and
     * the Rconv methods all read it.
     */
    public int border=DEFAULT_BORDER;
    public int x_offset=DEFAULT_LABEL_X_OFFSET;
    public int y_offset=DEFAULT_LABEL_Y_OFFSET;

    /**
     * Thrown by checkX and checkY; it holds the canvas that rejected the coordinates.
     */
    static class CoordinatesOutofRangeException extends Exception {
        // canvas the out-of-range coordinates were given to
        private final simCanvas canvas;

        public CoordinatesOutofRangeException (simCanvas src, String msg1)  {
            super (msg1);
            canvas = src;
        }
    } // CoordinatesOutofRangeException

    /**
     * constructors
     */
    public  simCanvas() {
        this.setToolTipText("Double left-click to select a node, middle-click to kill a node and right-click to add a new node.");
    }
    public  simCanvas(int a, int b) {
        this(a,b,DEFAULT_BORDER);
    }
    public  simCanvas(int a, int b, int c) {
        this.setToolTipText("Double left-click to select a node, middle-click to kill a node and right-click to add a new node.");
        // Only this constructor turns off Swing double buffering. Drawing already goes to the
        // offscreen image.
        this.setDoubleBuffered(false);
        virtual_width=a;
        virtual_height=b;
        border=c;
    }


    protected void paintComponent(Graphics g) {
        // The image is created at the component size of the first paint, and again after a resize,
        // since convX and convY use the current size.
        if (image == null || image.getWidth(this) != getSize().width || image.getHeight(this) != getSize().height) {
            // A new image discards everything drawn so far, and clear restores only the background
            // and frame, so nodes and links must be drawn again after a resize.
            image = createImage(getSize().width, getSize().height);
            g2 = (Graphics2D)image.getGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            clear();
        }
        // Draw calls change only the image, which reaches the screen here on the next paint. Only
        // clear requests a repaint.
        g.drawImage(image, 0, 0, null);
    }

    public  void clear(){
        // Before the first paint there is no image or g2, so nothing is cleared.
        if (image == null) return;
        g2.setPaint(Color.white);
        g2.fillRect(0, 0, getSize().width, getSize().height);
        g2.setPaint(Color.black);
        g2.setColor(Color.black);
        // The four lines draw a rectangle inset by border on every side.
        int height=image.getHeight(this);
        int width=image.getWidth(this);
        g2.drawLine(border,border,border,height-border);
        g2.drawLine(border,border,width-border,border);
        g2.drawLine(border,height-border,width-border,height-border);
        g2.drawLine(width-border,border,width-border,height-border);
        this.repaint();
    }

    public  void drawNode(int x, int y) throws CoordinatesOutofRangeException{
        drawNode(x,y,simCanvas.DEFAULT_NODE_COLOR,"",Color.black);
    }
    public  void drawNode(int x, int y, Color C) throws CoordinatesOutofRangeException{
        drawNode(x,y,C,"",simCanvas.DEFAULT_NODE_COLOR);
    }
    public  void drawNode(int x, int y, Color C, String lbl) throws CoordinatesOutofRangeException{
        drawNode(x,y,C,lbl,simCanvas.DEFAULT_NODE_COLOR);
    }
    public  void drawNode(int x, int y, Color C, String lbl, Color label_color) throws CoordinatesOutofRangeException{
        checkX(x); checkY(y);
        g2.setPaint(C);
        // The oval is centred on the converted point: with NODE_WIDTH 16, its corner is 8 pixels
        // left of and above the centre.
        g2.fillOval(convX(x)-NODE_WIDTH/2, convY(y)-NODE_HEIGHT/2, NODE_WIDTH, NODE_HEIGHT);
        g2.setPaint(label_color);
        // Only the node centre is range-checked. The label point, x+x_offset and y+y_offset, is
        // converted without a check, so near an edge the label can fall into the border.
        g2.drawString(lbl, convX(x+x_offset), convY(y+y_offset));
    }



    public  void drawPacket(int x, int y, Color C) throws CoordinatesOutofRangeException{
        checkX(x); checkY(y);
        g2.setPaint(C);
        g2.fill3DRect(convX(x)-PACKET_WIDTH/2, convY(y)-PACKET_HEIGHT/2, PACKET_WIDTH, PACKET_HEIGHT, true);
    }


    public  void drawLink(int x1, int y1, int x2, int y2) throws CoordinatesOutofRangeException{
        drawLink(x1,y1,x2,y2,simCanvas.DEFAULT_LINK_COLOR);
    }
    public  void drawLink(int x1, int y1, int x2, int y2, Color C) throws CoordinatesOutofRangeException{
        checkX(x1); checkY(y1); checkX(x2); checkY(y2);
        g2.setPaint(C);
        g2.drawLine(convX(x1), convY(y1), convX(x2), convY(y2));
    }

    public  void eraseNode(int x, int y) throws CoordinatesOutofRangeException{
        // Erasing paints a white node over the old one, which also covers link pixels beneath it.
        // The label passed is empty, so any old label text stays.
        drawNode(x,y,Color.white);
    }
    public  void eraseLink(int x1, int y1, int x2, int y2) throws CoordinatesOutofRangeException{
        drawLink(x1,y1,x2,y2,Color.white);
    }

    /**
     * New dimensions apply from the next conversion or check. Content already in the image is not
     * rescaled.
     */
    public  void setVirtualDimension(int a, int b){
        virtual_width=a;virtual_height=b;
    }

    boolean inRangeX(int x){
        // Open range: both 0 and virtual_width are rejected, so with 800, x may run from 1 to 799.
        if (x>0 && x<virtual_width) return true;
        return false;
    }
    public  boolean inRange(int x, int y){
        if (inRangeX(x) && inRangeY(y)) return true;
        return false;
    }

    void checkX(int x) throws CoordinatesOutofRangeException{
        if (inRangeX(x)) return;
        throw new CoordinatesOutofRangeException(this, "x is out of range!!");
    }
    boolean inRangeY(int y){
        if (y>0 && y<virtual_height) return true;
        return false;
    }
    void checkY(int y) throws CoordinatesOutofRangeException{
        if (inRangeY(y)) return;
        throw new CoordinatesOutofRangeException(this, "y is out of range!!");
    }


    /*
     *  convX and convY convert logical coordinates (i.e. from virtual_width (e.g. 1000) )
     *  to Screen coordinates (i.e. in pixels (e.g. 200))
     */

    public int convX(int x){
        // Scale is (pixel width − 2·border) / virtual_width. With width 480, border 40 and virtual
        // 800, the scale is 400/800 = 0.5, so x = 400 maps to 40 + 200 = 240.
        return (int)(border+x*((float)(this.getSize().width-2*border)/this.virtual_width));
    }
    public int convY(int y){
        // Same mapping on the vertical axis; y grows downward on screen.
        return (int)(border+y*(((float)(this.getSize().height)-2*border)/this.virtual_height));
    }

    /*
     *  Rconv operations convert screen coordinates to virtual_width coordinates
     */

    public int RconvX(int x){
        // Inverse of convX. With width 480, border 40 and virtual 800, pixel 240 gives (200)·2 =
        // 400. Pixels at or left of the border give 0 or less, which inRangeX rejects.
        return (int)((x-border)*((float)this.virtual_width/(this.getSize().width-2*border)));
    }
    public int RconvY(int y){
        // Inverse of convY, with the same truncation toward zero.
        return (int)((y-border)*((float)this.virtual_height/(this.getSize().height-2*border)));
    }

} // simCanvas
