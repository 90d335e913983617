package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import velnerel.lib.RMS;

/** The game's data through its own readers: dialog scenes and the stages. */
public class GameDataTest extends LaunchedGame {

	/**
	 * Every test starts signed in at the main menu.
	 */
	@Before
	public void launchToMenu() {
		launchToTitle();
		signInToMenu();
	}

	@Test
	public void moreDialogItemsGiveTheChoicesTheMenuExpects() {
		host.tap(450, 466);		// MORE: dialog 4
		host.waitMs(1000);
		host.tap(270, 246);		// item 0: options
		assertTrue(host.waitState(def.COMMON_OPTION, 3000));
		host.waitMs(1000);
		host.tap(695, 95);		// close
		assertTrue(host.waitState(def.COMMON_MAINMENU, 3000));
		host.waitMs(500);
		host.tap(450, 466);
		host.waitMs(1000);
		host.tap(270, 390);		// item 4: sign out
		assertTrue(host.waitState(def.COMMON_TITLE, 3000));
	}

	@Test
	public void firstStageLoadsAndItsWavesSpawn() {
		host.tap(450, 250);		// PLAY: area select
		host.waitMs(1500);
		host.tap(155, 300);		// area 1
		host.waitMs(1000);
		host.tap(585, 490);		// START: stage select
		host.waitMs(1500);
		host.tap(170, 210);		// stage 1
		host.waitMs(1000);
		host.tap(450, 356);		// NORMAL: loading
		assertTrue(host.waitState(def.GAME_MAIN, 3000));
		// Polls up to 1200 times, 50 ms apart (60 s).
		for (int i = 0; i < 1200 && host.scene() != 77777; i++) host.waitMs(50);
		assertEquals("the tutorial pages follow the loading", 77777, host.scene());
		Map map = Ctrl.theCommon.map;
		assertEquals(3, map.nTotalWave);
		CtrlTutorial tutorial = (CtrlTutorial) Ctrl.theCommon.focusedCtrl;
		// At most 30 taps. After each one the test waits until lockedNotification clears before
		// tapping again.
		for (int i = 0; i < 30 && tutorial.nTutoImgIndex < 8; i++) {
			host.tap(805, 310);		// NEXT, once its bounce is over
			waitFor(() -> CtrlScene.lockedNotification == null, 3000);
		}
		host.tap(100, 550);		// last page: play
		waitFor(() -> RMS.isExist(def.strTutorial), 3000);		// saved as seen
		assertTrue(host.waitState(def.GAME_NEWTOWER, 5000));		// the new-tower popup
		waitFor(() -> ((CtrlTowerInfo) Ctrl.theCommon.focusedCtrl).nScene == 2, 3000);
		host.tap(610, 480);		// OK
		// Polls up to 300 times, 50 ms apart (15 s).
		for (int i = 0; i < 300 && map.nTotalMonsterCount == 0; i++) host.waitMs(50);
		assertTrue("enemies of wave 1 spawn", map.nTotalMonsterCount > 0);
	}
}
