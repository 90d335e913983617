package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game's data through its own readers: dialog scenes and the stages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class GameDataTest {
	Host host;

	@BeforeClass
	public static void startServer() throws Exception {
		Host.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		Host.stopServer();
	}

	@Before
	public void launchToMenu() {
		host = new Host();
		assertTrue(host.waitState(5, 30000));
		host.waitMs(1000);
		host.tap(450, 460);		// sign in
		host.waitMs(1500);
		host.tap(450, 410);		// OK on the day-1 reward board
		host.waitMs(1500);
		assertEquals(6, host.state());
	}

	@After
	public void close() {
		host.finish();
	}

	@Test
	public void moreDialogItemsGiveTheChoicesTheMenuExpects() {
		host.tap(450, 466);		// MORE: dialog 4
		host.waitMs(1000);
		host.tap(270, 246);		// item 0: options
		assertTrue(host.waitState(10, 3000));
		host.tap(695, 95);		// close
		assertTrue(host.waitState(6, 3000));
		host.waitMs(500);
		host.tap(450, 466);
		host.waitMs(1000);
		host.tap(270, 390);		// item 4: sign out
		assertTrue(host.waitState(5, 3000));
	}
}
