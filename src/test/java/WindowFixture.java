import org.junit.After;
import org.junit.Before;

/** Starts the simulator before each test and closes its windows after it. */
abstract class WindowFixture {
	protected simWin win;
	protected sim sm;

	@Before
	public void startSimulator() throws Exception {
		win = SimulatorStart.start();
		sm = win.getSim();
	}

	@After
	public void closeWindows() {
		// Disposing every frame also closes any dialogs the test opened.
		SimulatorStart.stop();
	}
}
