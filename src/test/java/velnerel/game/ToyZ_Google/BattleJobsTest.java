package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import velnerel.lib.GameView;

/**
 * Battle, results, achievements and the ending, played on stages through ArmActivity. Stage 1-1
 * starts with 200 gold and 15 life; an archer costs 70, its upgrades 90 and 130 (txtStage/1000).
 */
public class BattleJobsTest extends LaunchedGame {

	/**
	 * Instead of LaunchedGame's: the server stand-in's first-run update also serves a short stage
	 * 7-6 (65.msr), one wolf on a short lane, in place of its twelve generated waves.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("update").toFile();
		Files.write(new File(dir, "list.txt").toPath(), "65.msr/1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "65.msr").toPath(), shortLastStage());
		// Runs once for the class, before any test launches the game.
		Host.startServer(dir.getPath(), null);
	}

	@Test
	public void towersAreBoughtUpgradedAndSoldForGold() {
		toMenu();
		toArea(0);
		Map map = play(0, 201);		// stage 1-1, NORMAL
		assertEquals(200, def.getProtectData(map.nGold));
		build(200, 220);
		TowerBase t = idleTower(200, 220);
		assertEquals(0, t.nType);
		// 200 - 70 for the archer = 130.
		assertEquals(130, def.getProtectData(map.nGold));
		assertEquals(90, def.getProtectData(t.nNextPrice));
		command(200, 220, 100);		// upgrade
		t = idleTower(200, 220);
		assertEquals(2, t.nLevel);
		// 130 - 90 for the first upgrade = 40, which is less than the 130 the next upgrade costs.
		assertEquals(40, def.getProtectData(map.nGold));
		command(200, 220, 100);		// upgrade for 130: refused
		// The test waits for the menu to close, so the next command's tap finds a base and not a
		// closing menu.
		waitFor(() -> button(110) == null, 3000);		// the menu closed
		assertEquals(2, idleTower(200, 220).nLevel);
		assertEquals(40, def.getProtectData(map.nGold));
		command(200, 220, 110);		// sell: half of 70 + 90 back
		waitFor(() -> towerAt(200, 220) != null && towerAt(200, 220).nType == -1, 3000);
		assertEquals(TowerBase.TOWER_STATE_PREPARE, towerAt(200, 220).nState);
		// 40 + (70 + 90) / 2 = 120.
		assertEquals(120, def.getProtectData(map.nGold));
	}

	@Test
	public void aWonStageGivesItsStarsAndOpensTheNext() {
		toMenu();
		toArea(0);
		Map map = play(0, 201);		// stage 1-1, NORMAL
		build(200, 220);
		build(320, 220);
		tapButton(6);		// GO
		int[][] more = {{440, 220}, {310, 380}, {430, 380}, {70, 220}};
		int built = 0;
		long end = System.currentTimeMillis() + 30000;
		while (!Map.bEndedWave && System.currentTimeMillis() < end) {
			// 70 is an archer's price. built only advances when a tower is actually ordered.
			if (built < more.length && def.getProtectData(map.nGold) >= 70) build(more[built][0], more[built++][1]);
			if (map.bShowGoWaveBtn && button(6) != null) tapButton(6);		// NEXT wave early
			host.waitMs(100);
		}
		tapButton(7);		// all spawned: a PLANE hits every enemy on the field
		assertTrue("won", host.waitState(def.GAME_CLEAR, 20000));
		int stars = map.nResultStar;
		tapButton(11);		// stage select
		CtrlSelectStage select = focused(CtrlSelectStage.class);
		assertFalse("stage 1-2 open", select.bLocked[1]);
		CtrlButton first = button(0);
		assertTrue(stars > 0);
		// nReservedValue[1..4] holds one flag per star. For example, 2 stars give 1, 1, 0, 0.
		for (int k = 1; k <= 4; k++) assertEquals("star " + k, k <= stars ? 1 : 0, first.nReservedValue[k]);
	}

	@Test
	public void aLostStageEndsTheGameUnlocksTryAgainAndAContinueRefillsLife() {
		toMenu();
		Common c = Ctrl.theCommon;
		c.openStage(5);		// stage 1-6 (13 wolves in its first wave) open
		int points = def.getProtectData(c.nBlockPoint), items = def.getProtectData(c.nItemContinue);		// a new player's 2
		toArea(0);
		Map map = play(5, 201);		// stage 1-6, NORMAL, no towers
		tapButton(6);		// GO
		waitFor(() -> walkers(map).size() >= 2, 15000);
		// The hit points are read, hit and checked under one lock, so no frame's attacks or moves
		// fall between those steps.
		synchronized (GameView.mSurfaceHolder) {		// between two frames
			List<Unit> wolves = walkers(map);
			int[] hp = wolves.stream().mapToInt(u -> u.nCurHealth).toArray();
			map.hitRange(Unit.ATK_TYPE_FIXED, 0, 0, 5000, 1, 1, true, false);		// 1 and a ground bonus of 1
			map.hitRange2(Unit.ATK_TYPE_FIXED, 0, 0, 5000, 1, 1, true, false);
			// Each call deals 1 plus a ground bonus of 1, so two calls take 4 points.
			for (int i = 0; i < hp.length; i++) assertEquals("wolf " + i, hp[i] - 4, wolves.get(i).nCurHealth);
			Unit u = wolves.get(0);
			BigBomb bomb = new BigBomb(map, 0, 0, 1000, u);		// a super tower's bomb, landing 80 px from u
			bomb.nIncRange = 40;		// the range mastery: radius 70 + 20
			bomb.nDamage = 90;
			// The bomb lands 80 px left of u, inside the 90 px radius.
			bomb.sx = u.x - 80;
			bomb.sy = u.y;
			int health = u.nCurHealth;
			bomb.isHitting(0, 0, false);
			assertTrue("within the bomb's range", u.nCurHealth < health);
			u.stun(1000);
			u.offStun();
			assertFalse("walks on once the stun is over", u.bStop);
		}
		long end = System.currentTimeMillis() + 15000;
		// The loop ends once wave 1 is reached, the game leaves GAME_MAIN, or 15 s pass.
		while (host.state() == def.GAME_MAIN && map.nCurrentWave < 1 && System.currentTimeMillis() < end) {
			if (map.bShowGoWaveBtn && button(6) != null) tapButton(6);		// NEXT wave early
			host.waitMs(100);
		}
		assertTrue("GAME OVER", host.waitState(def.GAME_FAIL, 30000));
		focused(CtrlFailedGame.class);
		int wave = map.nCurrentWave;
		assertTrue("Try Again", c.isAchieve(1));
		assertEquals(points + 10, def.getProtectData(c.nBlockPoint));
		TD.g_ArmActivity.GP_Achievement();		// the games service's list, as the menu's TROPHY shows it
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
		String list = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(list, list.contains("Achievement 1"));
		tapButton(22);		// continue: dialog 40
		answer(1);		// Yes
		waitFor(() -> host.state() == def.GAME_MAIN && host.scene() == 1, 3000);
		assertEquals("life refilled", def.getProtectData(map.nLife), def.getProtectData(map.nCurLife));
		assertEquals("the lost wave again", wave, map.nCurrentWave);
		assertEquals("one item used", items - 1, def.getProtectData(c.nItemContinue));
	}

	@Test
	public void clearingTheLastStageShowsTheEndingThenTheStageSelect() {
		toMenu();
		Common c = Ctrl.theCommon;
		c.loadStageState(55);		// stage 6-6 cleared, 7-6 open, as their results save them
		c.setStageInfo(1);
		c.saveStageState(55);
		c.openStage(65);
		toArea(6);
		play(5, 201);		// stage 7-6
		tapButton(6);		// GO
		assertTrue("won", host.waitState(def.GAME_CLEAR, 15000));
		tapButton(11);		// stage select: the ending
		assertTrue("the ending", host.waitState(def.GAME_ENDING, 3000));
		host.waitMs(300);
		// Taps are ignored while the credits run.
		host.tap(450, 300);		// before the credits end: nothing
		host.waitMs(300);
		assertEquals(def.GAME_ENDING, host.state());
		((CtrlEnding) c.focusedCtrl).tAni -= 35000;		// the credits' 35 s pass
		host.waitMs(200);
		host.tap(450, 300);
		assertTrue("back at the stage select", host.waitState(def.GAME_SELECT_STAGE, 3000));
	}

	/** Launched and signed in at the menu, the slideshow tutorial seen (saved as its last page saves it). */
	void toMenu() {
		launchToTitle();
		signInToMenu();
		tutorialSeen();
	}

	/**
	 * Picks a stage and a difficulty (200 easy, 201 normal), past the new-tower popup, and plays it at
	 * double speed (towers build in 4 s).
	 */
	Map play(int stage, int difficulty) {
		tapButton(stage);
		tapButton(difficulty);
		assertTrue(host.waitState(def.GAME_MAIN, 3000));
		assertTrue(host.waitState(def.GAME_NEWTOWER, 10000));
		tapButton(999);		// OK on the new-tower popup
		waitFor(() -> button(6) != null, 5000);
		tapButton(1);		// speed x2
		return Ctrl.theCommon.map;
	}

	void build(int x, int y) {
		command(x, y, 10);		// an empty base: the build menu, archer
	}

	/** Taps the base at (x, y) until its menu shows button id (a tap in a closing menu is lost), then the button. */
	void command(int x, int y, int id) {
		tapUntil(x, y, () -> button(id) != null);
		tapButton(id);
	}

	/** Picks an item of the dialog on screen. */
	void answer(int item) {
		waitFor(() -> item(item) != null, 3000);
		CtrlButton b = item(item);
		host.tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	static CtrlButton item(int item) {
		Ctrl box = Ctrl.theApp.focusedCtrl;
		try {
			// The state and scene are checked on every pass, so the search stops as soon as the
			// dialog is gone. w > 0 skips buttons that are not laid out yet.
			for (int i = 0; Ctrl.theApp.nGameState == def.SYSTEM_QWINDOW && Ctrl.theApp.nScene == 1 && i < box.child.size(); i++)
				if (box.child.get(i).CTRL_ID == item && box.child.get(i).w > 0) return (CtrlButton) box.child.get(i);
		} catch (RuntimeException e) {
			// not there yet
		}
		return null;
	}

	/** The living enemies walking on the ground. */
	static List<Unit> walkers(Map map) {
		List<Unit> list = new ArrayList<>();
		for (int i = 0; i < map.objs.size(); i++) {
			MyObj o = map.objs.get(i);
			// Only enemies with more than 4 points are taken, so each keeps at least 1 after the 4
			// points of fixed damage the test deals.
			if (o.nObjType == MyObj.OBJ_UNIT_E && ((Unit) o).nState == Unit.UNIT_MOVE && !((Unit) o).isFly() && ((Unit) o).nCurHealth > 4) list.add((Unit) o);
		}
		return list;
	}

	static TowerBase towerAt(int x, int y) {
		Map map = Ctrl.theCommon.map;
		try {
			for (int i = 0; i < map.child.size(); i++) {
				// A child that is not a TowerBase throws ClassCastException, which is caught below
				// and returns null.
				TowerBase t = (TowerBase) map.child.get(i);
				if (t.cx == x && t.cy == y) return t;
			}
		} catch (RuntimeException e) {
			// changed meanwhile
		}
		return null;
	}

	/** The built tower at (x, y) once it takes commands again. */
	TowerBase idleTower(int x, int y) {
		waitFor(() -> towerAt(x, y) != null && towerAt(x, y).nState == TowerBase.TOWER_STATE_IDLE, 5000);
		return towerAt(x, y);
	}

	/**
	 * Stage 7-6's own file with its map and waves replaced (tools/GenStages.java has the format):
	 * one lane along the right part of the middle road, one wave of one wolf.
	 */
	static byte[] shortLastStage() throws Exception {
		// Header layout: an int count n at byte 0, then n + 1 offsets from byte 4. Chunk i spans
		// offset i to offset i + 1.
		ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get("src/main/assets/en/txtStage/65.msr"))).order(ByteOrder.LITTLE_ENDIAN);
		int n = in.getInt(0);
		byte[][] chunk = new byte[n][];
		for (int i = 0; i < n; i++) {
			chunk[i] = new byte[in.getInt(8 + 4 * i) - in.getInt(4 + 4 * i)];
			in.position(in.getInt(4 + 4 * i));
			in.get(chunk[i]);
		}
		// lanes, points (+50), spots (+50, rally angle), goal
		int[] map = {1, 4, 650, 350, 700, 350, 750, 350, 990, 350, 1, 600, 250, 180, 940, 300};
		ByteBuffer tdm = ByteBuffer.allocate(map.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : map) tdm.putInt(v);
		chunk[0] = tdm.array();
		chunk[1] = "<0+1+200+15+1+20>\n<1+0>\n<2+100+100+100+100>\n<100+1+0+0+0>\n<101+0+0+150>\n".getBytes(StandardCharsets.UTF_8);
		// The text is encoded in place with def.EncryptBuffer before it is stored.
		def.EncryptBuffer(chunk[1], 0, chunk[1].length);
		ByteBuffer head = ByteBuffer.allocate(8 + 4 * n).order(ByteOrder.LITTLE_ENDIAN).putInt(n);
		// The header is 8 + 4n bytes. For example, n = 2 puts the first chunk at byte 16.
		int off = 8 + 4 * n;
		for (byte[] b : chunk) {
			head.putInt(off);
			off += b.length;
		}
		// The closing offset is the end of the last chunk, so a reader can size that chunk too.
		head.putInt(off);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array());
		for (byte[] b : chunk) out.write(b);
		return out.toByteArray();
	}
}
