package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Progress past the first stages: mastery cards, and the challenge with its ranking. */
public class ProgressJobsTest extends LaunchedGame {

	static int blockPoints() {
		return def.getProtectData(Ctrl.theCommon.nBlockPoint);
	}

	/** Taps a card until the screen has it selected with LEVEL UP shown (a tap while the list settles is lost). */
	void card(int x, int y, int uid) {
		Common c = Ctrl.theCommon;
		CtrlMastery m = (CtrlMastery) c.focusedCtrl;
		// The LEVEL UP button is the last fixed child. The selected card's index is
		// nMasteryPosition[category] + nSelected - FIXED_BTN_CNT, so nSelected FIXED_BTN_CNT + 2
		// in a category starting at 0 selects card 2.
		tapUntil(x, y, () -> m.child.get(m.FIXED_BTN_CNT - 1).bVisible
				&& c.masteryCard[c.nMasteryPosition[m.nCategory] + m.nSelected - m.FIXED_BTN_CNT].getUID() == uid);
		ready();
	}

	@Test
	public void masteryCardsAreLearnedRefusedAndReset() {
		launchToTitle();
		signInToMenu();		// day 1: 50 block points
		Common c = Ctrl.theCommon;
		host.tap(450, 250);		// PLAY: area select
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		host.tap(830, 555);		// MASTERY (ID 1001)
		assertTrue(host.waitState(def.GAME_MASTERY_STORE, 3000));
		ready();
		card(290, 150, 10);		// card 10 (basics, 20 points at level 0)
		host.tap(770, 558);		// LEVEL UP
		waitFor(() -> c.findMasteryID(10).getLevel() == 1, 2000);
		// 50 - 20 = 30.
		assertEquals(30, blockPoints());
		ready();
		// At level 1 the card costs 40, and only 30 are held.
		host.tap(770, 558);		// LEVEL UP again: 40 points needed
		dialog(22);		// not enough block points
		host.tap(235, 318);		// OK
		ready();
		card(435, 400, 22);		// card 22, which needs card 12 first
		host.tap(770, 558);
		dialog(23);		// prerequisite missing
		assertEquals("the card to learn first", "Traps", Ctrl.theApp.strRData[0]);
		assertEquals(0, c.findMasteryID(22).getLevel());
		assertEquals(30, blockPoints());
		host.tap(235, 318);		// OK
		ready();
		host.tap(747, 45);		// RESET: dialog 24
		dialog(24);
		host.tap(240, 390);		// Yes: dialog 25
		dialog(25);
		// 30 + 90 % of 20 = 30 + 18 = 48.
		assertEquals("90% of the 20 spent comes back", 48, blockPoints());
		assertEquals(0, c.findMasteryID(10).getLevel());
		assertEquals("the starting cards stay", 1, c.findMasteryID(2010).getLevel());
		host.tap(235, 318);		// OK
		ready();
		card(290, 150, 10);		// card 10 once more
		host.tap(770, 558);
		waitFor(() -> c.findMasteryID(10).getLevel() == 1, 2000);
		ready();
		host.tap(844, 45);		// BACK: area select
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		host.tap(845, 45);		// BACK: the menu reloads the saves
		assertTrue(host.waitState(def.COMMON_MAINMENU, 3000));
		ready();
		assertEquals("the learned card is saved", 1, c.findMasteryID(10).getLevel());
		// 48 - 20 for learning card 10 again = 28.
		assertEquals(28, blockPoints());
	}

	@Test
	public void challengeIsScoredAndTheRankingListsThePlayer() {
		launchToTitle();
		signInToMenu();		// day 1: 50 block points
		Common c = Ctrl.theCommon;
		// earlier progress, saved as the game saves it: area 1's stage 5 cleared, the tutorial seen
		c.loadStageState(5);
		c.setStageInfo(1);
		c.saveStageState(5);
		tutorialSeen();
		host.tap(450, 322);		// CHALLENGE: area select
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		host.tap(155, 300);		// area 1
		dialog(100);		// an ID is needed first
		host.tap(255, 300);		// Create: S50
		assertTrue(host.waitState(def.GAME_CREATE_ID, 3000));
		ready();
		host.tap(450, 445);		// the ID field
		host.type("tester");
		host.tap(595, 535);		// OK: dialog 102
		dialog(102);
		host.tap(240, 354);		// Yes: sent to the server
		dialog(104);		// ID created
		host.tap(235, 318);		// OK
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		// made from the area select, the ID leaves a normal PLAY its stage select
		host.tap(845, 45);		// BACK: the menu
		assertTrue(host.waitState(def.COMMON_MAINMENU, 3000));
		ready();
		toArea(0);		// PLAY, area 1, START
		ready();
		assertEquals("the stage select, not the challenge settings", def.GAME_SELECT_STAGE, host.state());
		host.tap(845, 45);		// BACK twice, then CHALLENGE
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		host.tap(845, 45);
		assertTrue(host.waitState(def.COMMON_MAINMENU, 3000));
		ready();
		host.tap(450, 322);		// CHALLENGE: area select
		assertTrue(host.waitState(def.GAME_SELECT_AREA, 3000));
		ready();
		host.tap(155, 300);		// area 1: challenge settings
		assertTrue(host.waitState(def.GAME_CHALLENGE_MODE, 3000));
		ready();
		// Each tap takes one life off: 10 taps take 15 down to 5.
		for (int i = 0; i < 10; i++) host.tap(367, 235);		// life - : 15 down to 5
		host.tap(542, 495);		// START: stage 10000
		assertTrue(host.waitState(def.GAME_MAIN, 3000));
		waitFor(() -> host.scene() == 1, 15000);
		Map map = c.map;
		waitFor(() -> map.buttons.child.size() == map.UI_BNT_COUNT
				&& map.buttons.child.stream().noneMatch(b -> ((CtrlButton) b).bMove), 3000);		// the HUD slides in
		host.tap(680, 220);		// a tower spot by the joined lanes
		waitFor(() -> map.buttons.child.size() > map.UI_BNT_COUNT, 3000);		// its menu fans out
		host.tap(580, 220);		// archer, 70 gold
		host.tap(750, 40);		// speed 2x
		host.tap(52, 560);		// NEXT: wave 1
		// 15 waves would take minutes to spawn: five enemies through end it in seconds
		assertTrue("life 0: result", host.waitState(def.GAME_FAIL, 30000));
		// nUsedGold is kept protected and decoded for the comparison.
		assertEquals("one archer built", 70, def.getProtectData(map.nUsedGold));
		waitFor(() -> c.focusedCtrl instanceof CtrlRankResult && ((CtrlRankResult) c.focusedCtrl).nScene == 2, 3000);
		int[] part = new int[5];
		int sum = 0;
		for (int i = 0; i < 5; i++) sum += part[i] = def.getProtectData(map.nChallengeScore[i]);
		int total = def.getProtectData(map.nTotalScore);
		assertEquals("the rank result's total is its parts' sum", sum, total);
		// Gold earned x 1000 / 100 = x 10, so 30 gold earned scores 300.
		assertEquals("gold earned x1000 / gold used (70, counted as 100)", map.nAcquiredTotalGold * 10, part[1]);
		assertEquals("no life left: no life, clear or settings bonus", 0, part[2] + part[3] + part[4]);
		// Integer division: a total of 1234 adds 12, giving 62.
		assertEquals("one block point per 100", 50 + total / 100, blockPoints());
		host.tap(519, 507);		// RANK: the ranking
		assertTrue(host.waitState(def.GAME_RANKING, 5000));
		waitFor(() -> c.focusedCtrl instanceof CtrlRanking && ((CtrlRanking) c.focusedCtrl).nRankScene == 100, 10000);
		RANKDATA[] rows = ((CtrlRanking) c.focusedCtrl).rankData;
		// The same player appears in both the own row and the listing, so the loop checks them
		// alike.
		assertEquals("own row and one listed", 2, rows.length);
		for (RANKDATA r : rows) {
			assertEquals("tester", r.id);
			assertEquals(1, def.getProtectData(r.nRank));
			assertEquals(total, def.getProtectData(r.maxScore));
			assertEquals(0, def.getProtectData(r.life));
		}
		// Rank-result part 0: 1 wave in 30 s gives 1000 - 300 = 700.
		assertEquals("waves x1000 - 10 per second", def.getProtectData(rows[0].wave) * 1000 - 10 * def.getProtectData(rows[0].time), part[0]);
		CtrlRanking ranking = (CtrlRanking) c.focusedCtrl;
		tapButton(40);		// the country list
		waitFor(() -> c.nRankType == 1 && ranking.nRankScene == 100, 10000);
		// Set by hand so the assert at the end proves that the own ranking goes back to page 0.
		ranking.nPage = 1;		// paged forward, as its NEXT does
		// A tap made while the last button is still locked would be lost.
		waitFor(() -> CtrlScene.lockedNotification == null, 3000);		// the button's bounce
		tapButton(30);		// the player's own ranking: from its first page
		waitFor(() -> c.nRankType == 0 && ranking.nRankScene == 100, 10000);
		assertEquals(0, ranking.nPage);
	}
}
