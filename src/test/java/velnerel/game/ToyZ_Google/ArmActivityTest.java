/*
 * Robolectric tests that launch the game through its activity and check the launcher's jobs. The
 * intro draws and then rests at the title while no one is signed in, and the sign-in button leads
 * to the menu. A purchase ends unpaid unless IabHelper is set to pay; a paid one removes the ads
 * and is logged. BACK finishes the activity.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import google.billing.util.IabHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's jobs, through ArmActivity as the program joins it, with the server stand-in. */
public class ArmActivityTest extends LaunchedGame {

	/**
	 * Samples every tenth pixel in both directions and counts any non-black colour as drawn,
	 * ignoring alpha.
	 */
	static boolean drawn(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y += 10)
			for (int x = 0; x < b.getWidth(); x += 10)
				if ((b.getPixel(x, y) & 0xFFFFFF) != 0) return true;
		return false;
	}

	@Test
	public void launchDrawsTheIntroThenWaitsAtTheTitle() {
		host = new Host();
		host.waitMs(1500);
		assertEquals(def.COMMON_FRONT1, host.state());
		assertTrue("intro logo drawn", drawn(host.screen()));
		assertTrue(host.waitState(def.COMMON_TITLE, 30000));
		host.waitMs(1500);
		assertEquals("not signed in: the title waits", def.COMMON_TITLE, host.state());
	}

	@Test
	public void signInButtonLeadsToTheMenu() {
		launchToTitle().tap(450, 460);
		assertTrue(host.waitState(def.COMMON_MAINMENU, 5000));
		assertTrue(var_.bGoogleLoginCheck);
	}

	@Test
	public void purchaseEndsUnpaid() {
		launchToTitle();
		TD.g_GameView.doPurchase(0);
		host.waitMs(200);
		assertEquals(2, TD.nPurchase);
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertTrue("ads stay on", var_.IsAdShow());
	}

	@Test
	public void paidPurchaseGrantsAndIsLogged() throws Exception {
		launchToTitle();
		IabHelper.setNextPurchasePaid(true);
		TD.g_GameView.doPurchase(0);
		host.waitMs(200);
		assertEquals(1, TD.nPurchase);
		assertFalse("the first three items remove the ads", var_.IsAdShow());
		List<?> log = (List<?>) Host.server.getClass().getField("purchases").get(Host.server);
		// Polls the log for up to 100 x 50 ms, about 5 s, because the purchase record arrives
		// after the call returns.
		for (int i = 0; i < 100 && log.isEmpty(); i++) host.waitMs(50);
		assertTrue(log.toString(), log.toString().contains("toyz_google_001"));
	}

	@Test
	public void backExits() {
		launchToTitle().key(KeyEvent.KEYCODE_BACK);
		// isFinishing shows that BACK reached the default handling, which finishes the activity.
		assertTrue(host.activity.isFinishing());
	}
}
