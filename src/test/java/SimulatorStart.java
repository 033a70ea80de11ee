import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the simulator through simWin.main and drives it as a user would.
 */
class SimulatorStart {
	/** Nine canvas positions: the three reference nodes first, then six inside them. */
	static final int[][] NINE = { { 100, 600 }, { 600, 600 }, { 350, 150 }, { 350, 400 }, { 250, 450 },
			{ 450, 450 }, { 350, 300 }, { 200, 550 }, { 500, 550 } };

	/** Twelve canvas positions: the three reference nodes, then nine; (467,265) is a boundary node. */
	static final int[][] TWELVE = { { 120, 620 }, { 640, 620 }, { 380, 120 }, { 262, 482 }, { 203, 488 },
			{ 467, 265 }, { 411, 296 }, { 362, 527 }, { 292, 498 }, { 352, 300 }, { 262, 352 }, { 369, 526 } };

	/**
	 * Any visible simWin counts, and the last one found wins; with none, found stays null and the
	 * next line throws.
	 */
	static simWin start() throws Exception {
		simWin.main(new String[0]);
		simWin found = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof simWin && f.isVisible())
				found = (simWin) f;
		final simCanvas can = found.can;
		SwingUtilities.invokeAndWait(() -> can.paintImmediately(0, 0, can.getWidth(), can.getHeight()));
		return found;
	}

	/**
	 * Disposes every frame of the JVM, not only the simulator's windows.
	 */
	static void stop() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** Adds the first count of the nine positions and returns their nodes. */
	static node[] addNodes(sim sm, int count) {
		// A count above nine runs past NINE and throws.
		node[] nodes = new node[count];
		for (int i = 0; i < count; i++)
			nodes[i] = sm.addNode(new Point(NINE[i][0], NINE[i][1]));
		return nodes;
	}

	static void rightClick(simWin win, int[]... points) {
		for (int[] p : points)
			press(win, p[0], p[1], MouseEvent.BUTTON3, 1);
	}

	/** Presses a mouse button on the canvas at a point of the simulation's own coordinates. */
	static void press(simWin win, int x, int y, int button, int clicks) {
		win.canvasMousePressed(event(win, MouseEvent.MOUSE_PRESSED, x, y, button, clicks));
	}

	static void press(simWin win, nodeRep n, int button, int clicks) {
		// The cast truncates the node's position toward zero before it is converted to canvas
		// pixels.
		press(win, (int) n.getPos().getX(), (int) n.getPos().getY(), button, clicks);
	}

	static MouseEvent event(simWin win, int id, int x, int y, int button, int clicks) {
		// The point is converted to canvas pixels with convX/convY and then moved one pixel right
		// and down.
		return new MouseEvent(win.can, id, 0, 0, win.can.convX(x) + 1, win.can.convY(y) + 1, clicks, false, button);
	}

	/** The menu item of the main window with the given menu and item text. */
	static JMenuItem item(simWin win, String menu, String text) {
		// The menu text must match exactly, while the item text is trimmed first; the first match
		// wins.
		for (int i = 0; i < win.getJMenuBar().getMenuCount(); i++) {
			JMenu m = win.getJMenuBar().getMenu(i);
			if (m.getText().equals(menu))
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j).getText().trim().equals(text))
						return m.getItem(j);
		}
		// A missing menu or item fails with the path as the message, for example "File > Open".
		throw new IllegalArgumentException(menu + " > " + text);
	}

	static void click(simWin win, String menu, String text) {
		item(win, menu, text).doClick(0);
	}

	/** A private field of a window, read the way a user reads the screen. */
	static Object field(Object owner, String name) throws Exception {
		// Walks up through the superclasses, so a field declared by a parent class is found too;
		// the declaration closest to the owner's class wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static String text(Object owner, String name) throws Exception {
		Object c = field(owner, name);
		// Any field that is not a JLabel is cast to JTextComponent, so another type throws
		// ClassCastException.
		return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText();
	}

	/** The status line of the main window. */
	static String status(simWin win) throws Exception {
		return text(win, "message");
	}

	static String counter(simWin win) throws Exception {
		return text(win, "CurrentNum");
	}
}
