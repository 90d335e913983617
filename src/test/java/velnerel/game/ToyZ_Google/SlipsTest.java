/*
 * Checks four jobs of the launched game, each starting at the title a fresh install reaches before
 * every test: the day-1 login reward and the menu after it, the item named by the purchase dialog,
 * the stored best score, and the volume keys. The login, store and volume tests work through Host
 * taps and keys, while the score test calls Map directly.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import google.billing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;

/** Jobs that rested on values under two names and on parts nothing handed on. */
public class SlipsTest extends LaunchedGame {

	@Before
	public void launch() {
		// This sets host, which the inherited close() needs after each test.
		launchToTitle();
	}

	@Test
	public void loginRewardIsGrantedAndTheMenuFollows() {
		signInToMenu();
		assertEquals(50, def.getProtectData(Ctrl.theCommon.nBlockPoint));
		assertEquals(def.COMMON_MAINMENU, host.state());
	}

	@Test
	public void theBoughtDialogNamesTheItem() {
		signInToMenu();
		host.tap(780, 385);		// STORE
		assertTrue(host.waitState(def.GAME_ITEMSTORE, 3000));
		host.waitMs(1500);
		host.tap(115, 250);		// item 0: dialog 50
		host.waitMs(1500);
		// Marked before Yes is tapped, so the purchase counts as paid.
		IabHelper.setNextPurchasePaid(true);
		host.tap(240, 386);		// yes
		host.waitMs(1500);
		assertEquals(1, TD.nPurchase);
		assertEquals("dialog 51's %s0%", "1000 Block Points", Ctrl.theApp.strRData[0]);
	}

	@Test
	public void aLowerScoreKeepsTheStoredBest() {
		Map map = Ctrl.theCommon.map;
		map.nTotalScore = def.protectData(1000);
		// 1000 then 500: the lower score leaves the stored best at 1000, and 1500 later replaces
		// it.
		map.saveScore(60);
		map.nTotalScore = def.protectData(500);
		map.saveScore(50);
		assertEquals(def.protectData(1000), map.getLocalScore().maxScore);
		map.nTotalScore = def.protectData(1500);
		map.saveScore(40);
		assertEquals(def.protectData(1500), map.getLocalScore().maxScore);
	}

	@Test
	public void volumeKeysChangeTheVolume() {
		int volume = Ctrl.theSound.nVolume;
		// Down from any level above 0 and up from 0, so the volume must change either way.
		host.key(volume > 0 ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_VOLUME_UP);
		assertNotEquals(volume, Ctrl.theSound.nVolume);
	}
}
