package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import velnerel.lib.RMS;

import org.junit.Before;
import org.junit.Test;

/** The main menu's jobs and the screens behind its MORE dialog, each from a fresh install's menu. */
public class MenuJobsTest extends LaunchedGame {

	/**
	 * Each test starts at the menu of a fresh install, with the day-1 reward taken.
	 */
	@Before
	public void launchToMenu() {
		launchToTitle();
		signInToMenu();
	}

	/** The next activity the game started, waiting for the UI thread to start one. */
	Intent nextStarted() {
		Intent i = null;
		// Polls for up to 60 x 50 ms = 3 s.
		for (int n = 0; n < 60 && i == null; n++) {
			host.waitMs(50);
			i = shadowOf(host.activity).getNextStartedActivity();
		}
		assertNotNull("an activity was started", i);
		return i;
	}

	/** MORE, then the dialog's item at (x, y). */
	void more(int x, int y) {
		host.tap(450, 466);		// MORE: dialog 4
		dialog(4);
		host.tap(x, y);
	}

	@Test
	public void optionsKeepVolumesAndVideoFlagAndResetWipesProgress() {
		assertEquals(50, def.getProtectData(Ctrl.theCommon.nBlockPoint));
		more(268, 246);		// options
		assertTrue(host.waitState(def.COMMON_OPTION, 3000));
		ready();
		// The bar runs 300 px from x 280, so x 340 is (340 - 280) / 300 = 20 %.
		host.drag(430, 230, 340, 230);		// BGM knob to 20 % of the bar (x 280-580)
		// (520 - 280) / 300 = 80 %.
		host.drag(430, 375, 520, 375);		// FX knob to 80 %
		host.waitMs(200);
		assertEquals(20, Ctrl.theSound.nBGM);
		assertEquals(80, Ctrl.theSound.nFX);

		assertFalse(var_.m_bVideoShow);
		host.tap(340, 422);		// video-ad toggle
		for (int i = 0; i < 40 && !var_.m_bVideoShow; i++) host.waitMs(50);
		assertTrue(var_.m_bVideoShow);
		waitFor(() -> {		// the flipped flag reaches its record, read without touching the flag
			RMS ad = new RMS();
			return ad.open("ToyZombieAd", false) && ad.readBool();
		}, 2000);

		ready();
		host.tap(435, 490);		// RESET: dialog 60
		dialog(60);
		host.tap(240, 372);		// Yes
		ready();
		assertEquals("a fresh install's block points", 0, def.getProtectData(Ctrl.theCommon.nBlockPoint));

		host.tap(695, 95);		// CLOSE: saves TZ2.cfg
		assertTrue(host.waitState(def.COMMON_MAINMENU, 3000));
		ready();		// the menu's scene 0 reads TZ.dat through the same RMS
		// With -1 in both, the asserts below can only pass if LoadConfiguration really read
		// TZ2.cfg.
		Ctrl.theSound.nBGM = Ctrl.theSound.nFX = -1;
		assertTrue(Ctrl.theApp.LoadConfiguration());
		assertEquals(20, Ctrl.theSound.nBGM);
		assertEquals(80, Ctrl.theSound.nFX);
	}

	@Test
	public void encyclopediaButtonsSoundAndAnEntryOpensItsInfo() {
		more(438, 246);		// encyclopedia
		assertTrue(host.waitState(def.GAME_ENCYCLOPEDIA, 3000));
		ready();
		CtrlEncyclopedia ency = (CtrlEncyclopedia) Ctrl.theCommon.focusedCtrl;
		Ctrl.theSound.nFX = 0;		// as the FX slider at 0 leaves it
		host.tap(730, 80);		// MONSTERS tab: sound 3
		for (int i = 0; i < 40 && ency.nCategory != 1; i++) host.waitMs(50);
		assertEquals(1, ency.nCategory);
		// When FX is 0 no player is created for the tab's sound.
		assertNull("no player with FX at 0", Ctrl.theSound.mp[3]);

		Ctrl.theSound.nFX = 50;
		host.tap(595, 80);		// TOWERS tab: sound 3
		for (int i = 0; i < 40 && Ctrl.theSound.mp[3] == null; i++) host.waitMs(50);
		MediaPlayer mp = Ctrl.theSound.mp[3];
		assertNotNull(mp);
		assertEquals(0x7F040003, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());

		host.tap(139, 238);		// tower T1
		assertTrue(host.waitState(def.GAME_TOWERINFO, 3000));
		ready();
		CtrlTowerInfo info = (CtrlTowerInfo) Ctrl.theCommon.focusedCtrl;
		assertEquals("the tower popup", 1, info.nType);
		// OK is tapped only after the panel has finished bouncing in.
		waitFor(() -> info.nScene == 2, 5000);		// the panel bounces in
		host.waitMs(100);
		host.tap(610, 480);		// OK
		assertTrue(host.waitState(def.GAME_ENCYCLOPEDIA, 3000));
	}

	@Test
	public void blockPointsSurviveSignOutAndSignIn() {
		assertEquals(50, def.getProtectData(Ctrl.theCommon.nBlockPoint));
		more(270, 390);		// sign out
		assertTrue(host.waitState(def.COMMON_TITLE, 3000));
		host.waitMs(1000);
		Ctrl.theCommon.nBlockPoint = def.protectData(0);		// only TZ.dat keeps them now
		host.tap(450, 460);		// SIGN IN: the menu reads TZ.dat again
		assertTrue(host.waitState(def.COMMON_MAINMENU, 5000));
		ready();
		// The in-memory points were zeroed before sign-in, so these 50 came from TZ.dat.
		assertEquals(50, def.getProtectData(Ctrl.theCommon.nBlockPoint));
	}

	@Test
	public void versionShareRateAndVideoAd() {
		more(268, 318);		// version: dialog 5
		dialog(5);
		assertEquals("version 1.0", Ctrl.theApp.strRData[0]);
		host.tap(690, 145);		// close
		ready();

		host.tap(85, 495);		// SHARE
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=velnerel.game.ToyZ_Google", send.getStringExtra(Intent.EXTRA_TEXT));

		ready();
		host.tap(185, 495);		// RATE
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=velnerel.game.ToyZ_Google", view.getDataString());

		ready();
		host.tap(860, 540);		// NEW: the video-ad stand-in has nothing to show
		dialog(1000);
		host.tap(238, 336);		// OK
		ready();
	}
}
