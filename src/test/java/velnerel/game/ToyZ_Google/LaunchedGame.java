package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertTrue;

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
}
