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
	/**
	 * Set by launchToTitle. close() uses it, so every test must launch before it ends.
	 */
	Host host;

	/**
	 * One server serves the whole class, with no update folder and no gift codes.
	 */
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
		// The 30 s cover the intro and the first-run update before the title.
		assertTrue(host.waitState(def.COMMON_TITLE, 30000));
		host.waitMs(1000);
		return host;
	}

	/** Signs in on the title and takes the day-1 reward board: the main menu follows. */
	void signInToMenu() {
		// SIGN IN.
		host.tap(450, 460);
		assertTrue(host.waitState(def.COMMON_MAINMENU, 5000));
		host.waitMs(1500);
		// This closes the day-1 reward board, which grants the 50 block points the tests start
		// from.
		host.tap(450, 410);
		host.waitMs(1500);
	}

	/** Marks the slideshow tutorial seen, as its last page saves it. */
	static void tutorialSeen() {
		Ctrl.theRMS.open(def.strTutorial, true);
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
			// The deadline is checked only after the condition, so a condition met late still
			// passes. The failure names the state and scene.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out in state " + host.state() + ", scene " + host.scene());
			host.waitMs(20);
		}
	}

	/** Taps (x, y) until a condition holds, three times at most: a tap while the screen settles is lost. */
	void tapUntil(int x, int y, BooleanSupplier done) {
		// The condition is tested before each tap, so nothing is tapped once it holds. This never
		// fails on its own; callers check afterwards.
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			host.tap(x, y);
			// Up to 40 x 50 ms = 2 s of waiting after each tap.
			for (int n = 0; n < 40 && !done.getAsBoolean(); n++) host.waitMs(50);
		}
	}

	/** Waits until the screen takes taps: no dialog, no button bouncing, scene 1 drawn since the last frame. */
	void ready() {
		waitFor(() -> Ctrl.theApp.nGameState == def.SYSTEM_COMMON && CtrlScene.lockedNotification == null
				&& host.scene() == 1 && Ctrl.theCommon.nLastScene == 1, 5000);
		// Extra settling time after the screen reports ready.
		host.waitMs(200);
	}

	/** Waits until dialog id shows its items. */
	void dialog(int id) {
		waitFor(() -> Ctrl.theApp.nGameState == def.SYSTEM_QWINDOW && Ctrl.theApp.nQScene == id && Ctrl.theApp.nScene == 1
				&& Ctrl.theApp.focusedCtrl.child.stream().anyMatch(b -> b.bVisible), 10000);
		host.waitMs(200);
	}

	/** From the menu to the stage select of an area (7 areas side by side). */
	void toArea(int area) {
		host.tap(450, 250);		// PLAY
		CtrlSelectArea select = focused(CtrlSelectArea.class);
		CtrlButton b = (CtrlButton) select.child.get(area);
		// Each drag scrolls left until the area's right edge is inside the 900 px screen. A button
		// ending at x 1500 with no scroll needs at least one drag.
		while (b.x + b.w - select.scroll.nScroll > 900) {
			host.drag(800, 300, 100, 300);
			host.waitMs(500);
		}
		// The tap goes to the button's centre, shifted by the current scroll.
		host.tap(b.x + b.w / 2 - select.scroll.nScroll, b.y + b.h / 2);
		tapButton(10001);		// START
		focused(CtrlSelectStage.class);
	}

	/** The button that notifies id on the focused screen or its pop-up, once it stands still. */
	static CtrlButton button(int id) {
		Ctrl scene = Ctrl.theCommon.focusedCtrl;
		// The pop-up is searched before the screen, so a pop-up button wins when both notify the
		// same id.
		Ctrl pop = scene instanceof Map ? ((Map) scene).buttons : scene instanceof CtrlSelectArea ? ((CtrlSelectArea) scene).buttons
			: scene instanceof CtrlSelectStage ? ((CtrlSelectStage) scene).buttons : null;
		try {
			for (Ctrl s : new Ctrl[] {pop, scene})
				for (int i = 0; s != null && i < s.child.size(); i++) {
					Ctrl b = s.child.get(i);
					// Buttons still sliding are skipped, because a tap aimed at them could miss.
					if (b instanceof CtrlButton && b.notification != null && b.notification.btnID == id && !((CtrlButton) b).bMove)
						return (CtrlButton) b;
				}
		} catch (RuntimeException e) {
			// the render thread changed the list: not there yet
		}
		return null;
	}

	/** The screen's control, once the screen has it and takes touches (scene 1). */
	<T> T focused(Class<T> type) {
		waitFor(() -> type.isInstance(Ctrl.theCommon.focusedCtrl) && Ctrl.theCommon.nLastScene == 1, 5000);
		return type.cast(Ctrl.theCommon.focusedCtrl);
	}

	void tapButton(int id) {
		// The button is looked up again after the wait, because the lambda's result is not kept.
		waitFor(() -> button(id) != null, 3000);
		CtrlButton b = button(id);
		host.tap(b.x + b.w / 2, b.y + b.h / 2);
	}
}
