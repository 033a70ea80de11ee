import java.awt.Frame;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

/**
 * Starts the simulator through simWin.main and hands back its main window.
 */
class SimulatorStart {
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

	/** Presses a mouse button on the canvas at a point of the simulation's own coordinates. */
	static void press(simWin win, int x, int y, int button, int clicks) {
		MouseEvent e = new MouseEvent(win.can, MouseEvent.MOUSE_PRESSED, 0, 0, win.can.convX(x) + 1,
				win.can.convY(y) + 1, clicks, false, button);
		win.canvasMousePressed(e);
	}

	static void stop(simWin win) {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
