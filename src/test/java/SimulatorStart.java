import java.awt.Frame;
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

	static void stop(simWin win) {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
