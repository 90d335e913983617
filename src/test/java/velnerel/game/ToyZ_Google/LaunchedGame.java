package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Tests that launch the game as the launcher would, with the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public abstract class LaunchedGame {
	Host host;

	@BeforeClass
	public static void startServer() throws Exception {
		Host.startServer(null, null);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		Host.stopServer();
	}

	@After
	public void close() {
		host.finish();
	}

	/** Launches and waits at the title, the intro and the first-run update behind. */
	Host launchToTitle() {
		host = new Host();
		assertTrue(host.waitState(5, 30000));
		host.waitMs(1000);
		return host;
	}

	/** Signs in on the title and takes the day-1 reward board: the main menu follows. */
	void signInToMenu() {
		host.tap(450, 460);
		assertTrue(host.waitState(6, 5000));
		host.waitMs(1500);
		host.tap(450, 410);
		host.waitMs(1500);
	}

	/** Marks the slideshow tutorial seen, as its last page saves it. */
	static void tutorialSeen() {
		Ctrl.theRMS.open("TZ.tto", true);
		Ctrl.theRMS.writeBool(true);
		Ctrl.theRMS.close();
	}

	/** Waits up to ms for a condition, and fails naming the screen it waited on otherwise. */
	void waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				if (done.getAsBoolean()) return;
			} catch (RuntimeException e) {
				// the render thread changed a list meanwhile: not yet
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out in state " + host.state() + ", scene " + host.scene());
			host.waitMs(20);
		}
	}

	/** Taps (x, y) until a condition holds, three times at most: a tap while the screen settles is lost. */
	void tapUntil(int x, int y, BooleanSupplier done) {
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			host.tap(x, y);
			for (int n = 0; n < 40 && !done.getAsBoolean(); n++) host.waitMs(50);
		}
	}

	/** Waits until the screen takes taps: no dialog, no button bouncing, scene 1 drawn since the last frame. */
	void ready() {
		waitFor(() -> Ctrl.theApp.nGameState == 0 && CtrlScene.lockedNotification == null
				&& host.scene() == 1 && Ctrl.theCommon.nLastScene == 1, 5000);
		host.waitMs(200);
	}

	/** Waits until dialog id shows its items. */
	void dialog(int id) {
		waitFor(() -> Ctrl.theApp.nGameState == 1 && Ctrl.theApp.nQScene == id && Ctrl.theApp.nScene == 1
				&& Ctrl.theApp.focusedCtrl.child.stream().anyMatch(b -> b.bVisible), 10000);
		host.waitMs(200);
	}
}
