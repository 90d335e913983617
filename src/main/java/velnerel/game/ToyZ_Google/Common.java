/*
 * Drives the game's screens as a per-frame state machine: paint dispatches on nGameState to one
 * handler per screen, and each handler steps its own nScene counter. In most handlers scene 0
 * builds a focused control, scene 1 draws it, and other scene values are requests from that
 * control or answers to question dialogs (read from theApp.nParam); these lead to callState and
 * returnState. Alongside this, the class keeps player progress in theRMS records: statistics,
 * protected item counts, login-stamp dates, per-stage bit masks, mastery cards, new-tower flags
 * and challenge settings. Stage loading runs on a background thread (run), which raises
 * nLoadingPercent and ends by setting nLoadResult for gameMain to poll. Touches reach the focused
 * control only in scene 1, or at any time during the tutorial pages.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.IntroVelnerel;
import velnerel.lib.MathExt;
import velnerel.lib.RMS;
import velnerel.lib.TextFile;
import velnerel.lib.defkey;
import velnerel.lib.mmr.TDMapData;

/**
 * Also serves as the loader thread's Runnable: run prepares the stage chosen by nCurrentArea and
 * nCurrentStage.
 */
public class Common extends MainBase implements Runnable {

	/**
	 * Gift-code request, created on demand in gameGift scene 10 and polled every frame in scene
	 * 100. It is dropped to null once a result, an error or a timeout has been handled.
	 */
	NetGift giftNet;
	int nAccumulateGold;
	int nBuildTowerTotalCount;
	int nCurrentTuto;
	int nItemContinue;
	int nItemSkill;
	int nKilledFlyMon;
	/**
	 * One bit per monster type, set by killMonster from the type masked to its low five bits;
	 * countKilledMonster counts the distinct types.
	 */
	int nKilledMonster;
	int nKilledTotalCount;
	int nKilledWorkMon;
	int nMissOutMonTotalCount;
	long nTime;
	int nUpgradeTotalCount;
	int nUsedSkillTotalCount;
	/**
	 * Persisted with the other statistics and compared against 3000 for achievement 15 in
	 * gameResult.
	 */
	int nWaveFastCallGold;
	NetCreateID netCreateID;
	String strItemName;
	long tIntro;
	long tTutorialProgress;
	/**
	 * Wall-clock deadline shared by the ID-registration and gift waits, set 30 seconds after the
	 * request. Once it has passed, the waiting scene forces the request's fState to -1.
	 */
	long timeout;
	NetUpdate updateFile;

	/**
	 * Block points held in memory in the form returned by def.protectData. Grants are added
	 * through protectData, saveGameData writes getProtectData of it, and loadGameData converts it
	 * back with protectData.
	 */
	int nBlockPoint = 0;

	boolean bTutorialCheck = false;

	/**
	 * Challenge settings per area, indexed 0 to 6 like def.strChallengeInfo; each array gives one
	 * int field of that area's record.
	 */
	int[] nCommonCurLife = new int[7];
	int[] nCommonCurGold = new int[7];
	int[] nCommonCurPlane = new int[7];
	int[] nCommonCurLV = new int[7];

	/**
	 * One queued achievement banner: idx is the achievement, py the animation step that
	 * showAchievement advances, and img the banner pre-rendered by insertAchievement.
	 */
	class _achievement {
		int idx;
		int py;
		Image img;
	}

	/**
	 * Set once getStampOutput has granted a stamp, so later calls return false; loadGameData
	 * clears it each time data is loaded.
	 */
	boolean bStampOutput = false;

	/**
	 * FIFO of banners. Only the head is animated, so banners appear one after another.
	 */
	ArrayList<_achievement> achievementList = new ArrayList<_achievement>();

	/**
	 * Uptime deadline in milliseconds that ends a splash screen, three seconds after it starts.
	 */
	long nTimeSeq = 0;

	IntroVelnerel im = new IntroVelnerel();

	final String[] AD_PID = { "AD_PID_PLACEHOLDER_0", "AD_PID_PLACEHOLDER_1" };

	/**
	 * Reset to 0 whenever the main menu is built; onPressed tests it against 3 while the main menu
	 * is showing.
	 */
	int nShowBannerState = 0;
	/**
	 * Wall-clock time at which the banner may appear, set theApp.getRand(1, 5) seconds after the
	 * main menu is built.
	 */
	long tShowBanner = 0;
	int nBannerType = 0;
	int nNotice = 0;
	Image imgBanner = null;
	/**
	 * True while the option screen is open over a running stage. In that case option stops
	 * WorldTimer while drawing and goes back to GAME_MAIN with the map focused, and gameMain then
	 * turns the flag into the pause dialog.
	 */
	boolean bPlayingStage = false;
	int ENABLE_MAP = 0;

	// *********************************************************************
	// * Life Cycle
	// *********************************************************************

	public Common() {

	}

	/**
	 * Decides whether today earns a daily login stamp by comparing today with the stored nPrev
	 * date. A gap of one day advances nStampDay, wrapping from 7 back to 1; a gap of two or more
	 * restarts at 1; the same day or an earlier stored date grants nothing. On a grant it stores
	 * today and the login minute but does not save. A fresh save seeded with yesterday and
	 * nStampDay 0, for example, gives a gap of 1 and stamp day 1.
	 */
	boolean getStampOutput() {
		Calendar rightNow = Calendar.getInstance();
		boolean bOutput = false;
		if (!bStampOutput) {
			// Calendar.MONTH is zero-based, so one is added here and taken off again inside
			// GetDifferenceOfDate.
			if (GetDifferenceOfDate(rightNow.get(Calendar.YEAR),
					rightNow.get(Calendar.MONTH) + 1,
					rightNow.get(Calendar.DATE), nPrevYear, nPrevMonth,
					nPrevDay) > 1) {
				nStampDay = 1;
				nPrevYear = rightNow.get(Calendar.YEAR);
				nPrevMonth = rightNow.get(Calendar.MONTH) + 1;
				nPrevDay = rightNow.get(Calendar.DATE);
				nSaveLoginTime = System.currentTimeMillis() / 1000 / 60;

				bStampOutput = true;
				bOutput = true;

			} else if (GetDifferenceOfDate(rightNow.get(Calendar.YEAR),
					rightNow.get(Calendar.MONTH) + 1,
					rightNow.get(Calendar.DATE), nPrevYear, nPrevMonth,
					nPrevDay) == 1) {
				nStampDay += 1;

				if (nStampDay > 7) {
					nStampDay = 1;
				}

				nPrevYear = rightNow.get(Calendar.YEAR);
				nPrevMonth = rightNow.get(Calendar.MONTH) + 1;
				nPrevDay = rightNow.get(Calendar.DATE);
				nSaveLoginTime = System.currentTimeMillis() / 1000 / 60;
				bStampOutput = true;
				bOutput = true;

			} else {
				bOutput = false;
			}
		}
		return bOutput;
	}

	// *********************************************************************
	// * static Functions
	// *********************************************************************
	public static int GetDifferenceOfDate(int nYear1, int nMonth1, int nDate1,
			int nYear2, int nMonth2, int nDate2) {
		int nDiffOfYear = 0;
		int nDiffOfDay = 0;
		int nTotalDate1 = 0;
		int nTotalDate2 = 0;
		Calendar cal = Calendar.getInstance();

		if (nYear1 > nYear2) {
			for (int i = nYear2; i < nYear1; i++) {
				// With the lenient Calendar, month 12 and day 0 roll over to the last day of
				// December of year i, so DAY_OF_YEAR gives that year's length, 365 or 366.
				cal.set(i, 12, 0);
				nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
			}
			nTotalDate1 += nDiffOfYear;
		} else if (nYear1 < nYear2) {
			for (int i = nYear1; i < nYear2; i++) {
				cal.set(i, 12, 0);
				nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
			}
			nTotalDate2 += nDiffOfYear;
		}
		cal.set(nYear1, nMonth1 - 1, nDate1);
		nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
		nTotalDate1 += nDiffOfDay;

		cal.set(nYear2, nMonth2 - 1, nDate2);
		nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
		nTotalDate2 += nDiffOfDay;

		return nTotalDate1 - nTotalDate2;
	}

	// *********************************************************************
	// * Game Data ReadWrite Functions
	// *********************************************************************

	// 다운로드 여부
	boolean LoadDownLoadInfo() {
		boolean bResult = false;

		// Only the record's presence matters; nothing is read from it.
		if (theRMS.open(def.strDownLoadInfo, false)) {
			theRMS.close();
			bResult = true;
		}
		return bResult;

	}

	// 다운로드를 하였음을 기록하기
	boolean SaveDownLoadInfo() {
		boolean bResult = true;

		// Opening for writing and closing at once leaves an empty record, which is the marker
		// LoadDownLoadInfo checks for.
		if (theRMS.open(def.strDownLoadInfo, true)) {
			theRMS.close();
		} else {
			bResult = false;
		}
		return bResult;

	}

	/**
	 * Restores statistics, protected item counts, achievements and the login-stamp state from the
	 * game-data record, loading the mastery cards first. The read order must match saveGameData
	 * field for field. Without a record it installs starting values and returns false.
	 */
	boolean loadGameData() {
		boolean bResult = true;
		loadMastery();
		if (theRMS.open(def.strGameData, false)) {
			nMissOutMonTotalCount = theRMS.readInt();
			nAccumulateGold = theRMS.readInt();
			nKilledMonster = theRMS.readInt();
			nKilledTotalCount = theRMS.readInt();
			nKilledFlyMon = theRMS.readInt();
			nKilledWorkMon = theRMS.readInt();
			nBuildTowerTotalCount = theRMS.readInt();
			nUsedSkillTotalCount = theRMS.readInt();
			nUpgradeTotalCount = theRMS.readInt();
			nWaveFastCallGold = theRMS.readInt();
			// These three are stored unprotected and converted back into the protected form used
			// in memory.
			nItemContinue = def.protectData(theRMS.readInt());
			nItemSkill = def.protectData(theRMS.readInt());
			nBlockPoint = def.protectData(theRMS.readInt());
			nAchievement = theRMS.readInt();
			nPrevYear = theRMS.readInt();
			nPrevMonth = theRMS.readInt();
			nPrevDay = theRMS.readInt();
			nStampDay = theRMS.readInt();
			nSaveLoginTime = theRMS.readLong();
			bStampOutput = false;
			theRMS.close();
		} else {
			nBlockPoint = 0;
			// New players start with 3 skill items and 2 continue items.
			nItemSkill = def.protectData(3);
			nItemContinue = def.protectData(2);
			nAchievement = 0;
			nWaveFastCallGold = 0;
			nUpgradeTotalCount = 0;
			nUsedSkillTotalCount = 0;
			nBuildTowerTotalCount = 0;
			nKilledWorkMon = 0;
			nKilledFlyMon = 0;
			nKilledTotalCount = 0;
			nKilledMonster = 0;
			nAccumulateGold = 0;
			nMissOutMonTotalCount = 0;
			// The previous login is seeded as yesterday with stamp day 0, so the first
			// getStampOutput sees a one-day gap and grants day 1. The login minute is set an hour
			// back.
			Calendar rightNow = Calendar.getInstance();
			rightNow.add(Calendar.DATE, -1);
			nPrevYear = rightNow.get(Calendar.YEAR);
			nPrevMonth = rightNow.get(Calendar.MONTH) + 1;
			nPrevDay = rightNow.get(Calendar.DATE);
			nSaveLoginTime = System.currentTimeMillis() / 1000 / 60;
			nSaveLoginTime -= 60;
			nStampDay = 0;
			bStampOutput = false;

			bResult = false;
		}
		return bResult;
	}

	/**
	 * Loads the four challenge settings of area nIndex; a missing record zeroes them and returns
	 * false.
	 */
	boolean loadChallengeData(final int nIndex) {
		boolean bResult = false;
		if (theRMS.open(def.strChallengeInfo[nIndex], false)) {
			nCommonCurLife[nIndex] = theRMS.readInt();
			nCommonCurGold[nIndex] = theRMS.readInt();
			nCommonCurPlane[nIndex] = theRMS.readInt();
			nCommonCurLV[nIndex] = theRMS.readInt();
			theRMS.close();
			bResult = true;
		} else {
			nCommonCurLife[nIndex] = 0;
			nCommonCurGold[nIndex] = 0;
			nCommonCurPlane[nIndex] = 0;
			nCommonCurLV[nIndex] = 0;
		}

		return bResult;
	}

	/**
	 * Writes the same four ints in the order loadChallengeData reads them; nothing is written if
	 * the record cannot be opened.
	 */
	void saveChallengeData(final int nIndex) {
		if (theRMS.open(def.strChallengeInfo[nIndex], true)) {
			theRMS.writeInt(nCommonCurLife[nIndex]);
			theRMS.writeInt(nCommonCurGold[nIndex]);
			theRMS.writeInt(nCommonCurPlane[nIndex]);
			theRMS.writeInt(nCommonCurLV[nIndex]);
			theRMS.close();
		}

	}

	/**
	 * Writes every persisted field in the exact order loadGameData reads them, converting
	 * protected values with getProtectData first.
	 */
	void saveGameData() {
		if (theRMS.open(def.strGameData, true)) {
			theRMS.writeInt(nMissOutMonTotalCount);
			theRMS.writeInt(nAccumulateGold);
			theRMS.writeInt(nKilledMonster);
			theRMS.writeInt(nKilledTotalCount);
			theRMS.writeInt(nKilledFlyMon);
			theRMS.writeInt(nKilledWorkMon);
			theRMS.writeInt(nBuildTowerTotalCount);
			theRMS.writeInt(nUsedSkillTotalCount);
			theRMS.writeInt(nUpgradeTotalCount);
			theRMS.writeInt(nWaveFastCallGold);
			theRMS.writeInt(def.getProtectData(nItemContinue));
			theRMS.writeInt(def.getProtectData(nItemSkill));
			theRMS.writeInt(def.getProtectData(nBlockPoint));
			theRMS.writeInt(nAchievement);
			theRMS.writeInt(nPrevYear);
			theRMS.writeInt(nPrevMonth);
			theRMS.writeInt(nPrevDay);
			theRMS.writeInt(this.nStampDay);
			theRMS.writeLong(nSaveLoginTime);
			theRMS.close();
		}
	}

	// *********************************************************************
	// * Achievement Data ReadWrite Functions
	// *********************************************************************
	void killMonster(Unit u) {
		// Types share bits modulo 32, so type 35 sets the same bit as type 3.
		nKilledMonster |= (1 << (u.nTempUnitType & 31));
		nKilledTotalCount++;
		// Besides the total, each kill counts in exactly one of the flying and ground counters.
		if (u.isFly())
			nKilledFlyMon++;
		else
			nKilledWorkMon++;
	}

	/**
	 * Counts the set bits of nKilledMonster, so the result is the number of distinct type bits, 0
	 * to 32; gameResult grants achievement 7 at 20.
	 */
	int countKilledMonster() {
		int cnt = 0;

		for (int i = 0; i < 32; i++)
			if ((nKilledMonster & (1 << i)) != 0)
				cnt++;

		return cnt;
	}

	/**
	 * Unlocks achievement idx once, and does nothing in tutorial or challenge play or when its bit
	 * is already set. It adds the achievement's block-point reward from the first argument of its
	 * text scene, renders a banner image, sets the bit, queues the banner for showAchievement and
	 * reports the unlock to the activity. gameResult passes bSave false for each check and saves
	 * once at the end.
	 */
	void insertAchievement(int idx, boolean bSave) {
		if (Map.bTutorial || Map.bChallengeMode)
			return;
		if (isAchieve(idx))
			return;

		_achievement ach = new _achievement();

		ach.idx = idx;
		ach.py = 0;

		TextFile txt = new TextFile();

		// Text section (0, 3) has one scene per achievement: argument 0 is the reward and the next
		// line is its name.
		txt.read(0, 3);
		txt.readScene(idx);
		nBlockPoint += def.protectData(txt.getIntArg(0));

		String text = txt.readNextLine();

		text = "[" + text + "] " + GameView.mContext.getString(R.string.strAchieve);

		// The bitmap is sized in device pixels, while scale2Screen lets drawing use the game's
		// logical coordinates.
		ach.img = Image.createImage((int) (GameView.ASW * GameView.scaleX),
				200);
		Graphics imgG = ach.img.getGraphics();
		
		imgG.scale2Screen(GameView.scaleX, GameView.scaleY);
		int nP = 0;
		// Non-Korean layouts move the icon and text 120 units left and use a different background
		// frame.
		if (!GameView.isKoeanLanguage()) {
			nP = 120;
		}
		png.drawGeneralImage(imgG, 16, nP == 0 ? 2 : 0, GameView.cx, 50, 3);

		png.drawGeneralImage(imgG, 17, idx, GameView.cx - 245 - nP, 50, 6);

		imgG.setFontColor(16776960, -2);
		imgG.drawString(text, GameView.cx - 135 - nP, 50.0F, 6);

		setAchievement(idx);

		achievementList.add(ach);

		// The banner and the bit stay in memory only until saveGameData runs, either here or later
		// from the caller.
		if (bSave)
			saveGameData();
		TD.g_ArmActivity.GP_AchievementUnLock(idx);
	}

	// *********************************************************************
	// * animate and paint
	// *********************************************************************

	public void paint(Graphics g) {
		OnNextFrame();

		switch (nGameState) {
		case def.COMMON_FRONT1:
			front1(g);
			break;
		case def.COMMON_FRONT2:
			front2(g);
			break;
		case def.COMMON_TITLE:
			title(g);
			break;
		case def.COMMON_MAINMENU:
			mainMenu(g);
			break;
		case def.COMMON_INTRO:
		case def.COMMON_INTRO2:
			intro(g);
			break;
		case def.COMMON_OPTION:
			option(g);
			break;
		case def.COMMON_USIMERROR:
			usimError(g);
			break;
		case def.GAME_SELECT_AREA:
			gameSelectArea(g);
			break;
		case def.GAME_SELECT_STAGE:
			gameSelectStage(g);
			break;
		case def.GAME_MAIN:
			gameMain(g);
			break;
		case def.GAME_CLEAR:
		case def.GAME_FAIL:
			gameResult(g);
			break;
		case def.GAME_NEWTOWER:
			gameNewTower(g);
			break;
		case def.GAME_MASTERY_STORE:
			gameMastery(g);
			break;
		case def.GAME_ACHIEVEMENT:
			gameAchievement(g);
			break;
		case def.GAME_GIFT:
			gameGift(g);
			break;
		case def.GAME_TUTORIAL:
			gameMain(g);
			break;
		case def.GAME_ITEMSTORE:
			gameItemStroe(g);
			break;
		case def.GAME_INTRO:
			gameIntro(g);
			break;
		case def.GAME_ENDING:
			gameEnding(g);
			break;
		case def.GAME_ENCYCLOPEDIA:
			gameEncyclopedia(g);
			break;
		case def.GAME_CHALLENGE_MODE:
			gameChallengeMode(g);
			break;
		case def.GAME_ADD_FRIEND:
			gameAddFriend(g);
			break;
		case def.GAME_CREATE_ID:
			gameCreateID(g);
			break;
		case def.GAME_RANKING:
			gameRanking(g);
			break;
		case def.GAME_TOWERINFO:
			gameTowerInfo(g);
			break;
		case def.GAME_UPDATE:
			gameUpdate(g);
			break;
		}
	}

	/**
	 * Animates the head banner by 5 units of py per call. While py is up to 100 it slides in from
	 * 100 above the top, it stays at the top until py 500, slides back out between 500 and 600,
	 * and is then freed and dequeued. At py 520, for example, it is drawn at y -20.
	 */
	public void showAchievement(Canvas c) {
		if (achievementList.size() > 0) {
			_achievement a = achievementList.get(0);

			a.py += 5;

			if (a.py < 500) {
				int _py = a.py <= 100 ? a.py : 100;
				c.drawBitmap(a.img.bmp, 0, (float) _py - 100,
						GameView.mGameCanvas.copy_paint);
			} else if (a.py < 600) {
				int _py = 100 - (a.py - 500);
				c.drawBitmap(a.img.bmp, 0, (float) _py - 100,
						GameView.mGameCanvas.copy_paint);
			} else {
				if (a.img != null) {
					a.img.free();
					a.img = null;
				}
				achievementList.remove(0);
			}
		}
	}

	// *********************************************************************
	// * main functions
	// *********************************************************************

	void usimError(Graphics g) {
		switch (nScene) {
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, GameView.ASW, GameView.ASH);
			nScene = 1;

			theApp.LoadQuestion(70);
			break;
		case 1:
			nScene = 10;
			if (theApp.nParam == 0) {
				GameView.destroyGame();
			} else {
				// 리셋
				gameDataAllReset();

				theApp.setDefault();
				theApp.SaveConfiguration();
				
				theApp.setDefaultProtectionData();
				theApp.SaveProtectionData();
				theCommon.nGameState = def.COMMON_FRONT1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * First splash: scene 0 starts the sound, a 3-second deadline and the intro animation, then
	 * falls into scene 1 in the same frame to draw it. Afterwards Korean builds go to the second
	 * splash; other builds go to the title when the download marker exists and to GAME_UPDATE when
	 * it does not.
	 */
	void front1(Graphics g) {
		switch (nScene) {
		case 0:
			theSound.playSound(6, false, 0);
			nTimeSeq = SystemClock.uptimeMillis() + 3000;

			int screenW = (int) (GameView.ASW / GameView.scaleX);
			int screenH = (int) (GameView.ASH / GameView.scaleY);
			im.setBounds(0, 0, GameView.ASW, GameView.ASH);
			im.reset();

			nScene = 1;
		case 1:
			im.draw(g);

			if (nTimeSeq < SystemClock.uptimeMillis())
				nScene++;
			break;
		default:
			png.releaseAllImage();
			theSound.stopAllSounds();
			g.setFontSize(defkey.FONT_SIZE);

			if (LoadDownLoadInfo()) {
				nGameState = GameView.isKoeanLanguage() ? def.COMMON_FRONT2
						: def.COMMON_TITLE;
			} else {
				nGameState = GameView.isKoeanLanguage() ? def.COMMON_FRONT2
						: def.GAME_UPDATE;
			}

			break;
		}
	}

	/**
	 * Second splash: draws the two logos once on a cleared screen, then scene 1 only waits, so
	 * that frame stays for 3 seconds. After that it goes to the title or to the update, like
	 * front1.
	 */
	public void front2(Graphics g) {
		switch (nScene) {
		case 0:
			g.clear(16777215);

			nScene++;
			nTimeSeq = SystemClock.uptimeMillis() + 3000;

			png.drawGeneralImage(g, 1, 25, GameView.cx - 122, GameView.cy, 3);
			png.drawGeneralImage(g, 1, 26, GameView.cx + 122, GameView.cy, 3);
			break;
		case 1:
			if (nTimeSeq < SystemClock.uptimeMillis())
				nScene++;
			break;
		default:
			if (LoadDownLoadInfo()) {
				nGameState = def.COMMON_TITLE;
			} else {
				nGameState = def.GAME_UPDATE;
			}
			break;
		}
	}

	/**
	 * COMMON_INTRO leads into the tutorial; COMMON_INTRO2, set when the tutorial ends, returns to
	 * the previous state.
	 */
	public void intro(Graphics g) {
		if (nGameState == def.COMMON_INTRO)
			nGameState = def.GAME_TUTORIAL;
		else
			returnState();
	}

	/**
	 * Shows CtrlTitle in scene 1; scene 2 releases images and moves on to the main menu.
	 * onReleased never advances nScene in this state, so scene 2 comes only from an explicit
	 * assignment.
	 */
	void title(Graphics g) {
		final int cx = GameView.cx;
		final int cy = GameView.cy - 45;

		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlTitle());
			
			nScene++;
			break;
		case 1:
			focusedCtrl.draw(g);

			break;
		case 2:
			png.releaseAllImage();
			unfocusingCtrl();
			nGameState = def.COMMON_MAINMENU;
			break;
		
		case 899: {
			Log.d("devTest", "title login touch!");
			nScene = 1 ;
		}
			break;
		}
	}
	
	/**
	 * Frees the banner if one is loaded; repeated calls do nothing.
	 */
	void releaseBannerImage() {
		if(imgBanner!=null) {
			imgBanner.free();
			imgBanner = null;
		}
	}

	String[] banner_name;

	String[] velnerel_app_id;

	void loadBannerImage() {
	}

	/**
	 * Scene 0 reloads progress, then shows exactly one of three things: a pending reward notice,
	 * the daily login reward control, or the menu itself with music and banner timing. Other scene
	 * values are requests from the menu control or answers to its questions. Each either frees the
	 * banner, images and control and opens another state, or performs an action and goes back to
	 * scene 1.
	 */
	void mainMenu(Graphics g) {
		switch (nScene) {
		case 0: {
			png.releaseAllImage();
			theMMR.removeAll();

			loadGameData();
			loadTowerInfo();
			
			// A pending reward is credited, saved and announced with question 977. nScene stays 0,
			// so on the next frame scene 0 runs again with nReward now 0 and goes on to the stamp
			// check or the menu.
			if (theApp.nReward > 0) {
				theApp.nRData[0] = theApp.nReward;
				nBlockPoint += def.protectData((int) theApp.nReward);
				theApp.nReward = 0;
				theApp.SaveConfiguration();
				saveGameData();	
				theApp.LoadQuestion(977);
			} 
			else if (getStampOutput()) {
				focusingCtrl(new CtrlLoginReward());
				nScene++;
			} else {
				theSound.playSound(15, true, 0);
				focusingCtrl(new CtrlMainMenu());
				nShowBannerState = 0;
				tShowBanner = System.currentTimeMillis()
						+ theApp.getRand(1, 5) * 1000;

				loadBannerImage();
				nScene++;
				if (var_.IsAdShow())
					TD.g_GameView.showBanner();

			}
		}
			break;
		// Scene 2, set by onReleased when a release is not consumed, is folded back into scene 1.
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		// Scene 10 waits one frame before scene 11 leaves for area selection.
		case 10: {
			nScene = 11;
		}
			break;

		// Scenes 11 and 20 both open area selection; m_bChallenge tells gameSelectArea whether to
		// go on to challenge mode.
		case 11:
			releaseBannerImage();
			TD.g_GameView.hideBanner();
			png.releaseAllImage();
			unfocusingCtrl();
			var_.m_bChallenge = false;
			callState(def.GAME_SELECT_AREA);
			break;

		case 20: {
			releaseBannerImage();
			TD.g_GameView.hideBanner();
			png.releaseAllImage();
			unfocusingCtrl();
			var_.m_bChallenge = true;
			callState(def.GAME_SELECT_AREA);
		}
			break;
		case 30:

			releaseBannerImage();
			TD.g_GameView.hideBanner();
			png.releaseAllImage();
			unfocusingCtrl();
			callState(def.GAME_ACHIEVEMENT);

			break;
		case 40:
			theApp.LoadQuestion(4);
			nScene++;
			break;

		// Answer to menu question 4: 0 opens options, 1 the encyclopedia, 2 the version notice, 3
		// the gift screen, and 4 signs out and returns to the title.
		case 41:
			switch (theApp.nParam) {
			case 0:
				releaseBannerImage();
				TD.g_GameView.hideBanner();
				png.releaseAllImage();
				unfocusingCtrl();
				callState(def.COMMON_OPTION);
				break;
			case 1:
				releaseBannerImage();
				TD.g_GameView.hideBanner();
				png.releaseAllImage();
				unfocusingCtrl();
				callState(def.GAME_ENCYCLOPEDIA);
				break;
			case 2:
				
				theApp.strRData[0] = "version " + GameView.getVersionName();
				theApp.LoadQuestion(5);
				return;
			case 3:
				releaseBannerImage();
				png.releaseAllImage();
				unfocusingCtrl();
				TD.g_GameView.hideBanner();
				callState(def.GAME_GIFT);
				break;
			case 4:

				// The stored login flag is cleared and saved before signing out; then the title
				// screen is called.
				var_.bGoogleLoginCheck = false;
				var_.saveGoogleLoginCheck();
				
				TD.g_ArmActivity.GooglePlusLogout();		
				releaseBannerImage();
				png.releaseAllImage();
				unfocusingCtrl();
				TD.g_GameView.hideBanner();
				callState(def.COMMON_TITLE);
				
				
				break;
			}
			nScene = 1;
			
			break;
		case 110:
			releaseBannerImage();
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			callState(def.GAME_ITEMSTORE);
			break;
		case 120:
			releaseBannerImage();
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			
			callState(def.GAME_GIFT);
			break;

		case 210:
			nScene = 1;
			TD.g_ArmActivity.GP_Achievement();
			break;
		case 220:
			nScene = 1;
			TD.g_ArmActivity.GP_ReaderBoardTotal();
			break;
		case 230: {
			GameView.showShare();
			nScene = 1;
		}
			break;

		case 240: {
			TD.g_GameView.goGoogleDownload("velnerel.game.ToyZ_Google");
			nScene = 1;
		}
			break;

		case 500: {
			TD.g_GameView.goGoogleDownload(velnerel_app_id[nBannerType]);
			nScene = 1;
		}
			break;

		// Applies the login reward for nStampDay once the reward control closes. Days 1, 2, 5 and
		// 6 give 50, 100, 300 and 500 block points, day 3 one continue, day 4 one skill item, and
		// day 7 two of each; any other value gives nothing. The menu is rebuilt first and the
		// result is saved.
		case 510: {
			releaseBannerImage();
			TD.g_GameView.hideBanner();
			png.releaseAllImage();
			unfocusingCtrl();

			theSound.playSound(15, true, 0);
			focusingCtrl(new CtrlMainMenu());
			nShowBannerState = 0;
			tShowBanner = System.currentTimeMillis()
					+  theApp.getRand(1, 5) * 1000;
			loadBannerImage();

			switch (nStampDay) {
			case 1:
				nBlockPoint += def.protectData(50);
				break;
			case 2:
				nBlockPoint += def.protectData(100);
				break;
			case 3:
				nItemContinue += def.protectData(1);
				break;
			case 4:
				nItemSkill += def.protectData(1);
				break;
			case 5:
				nBlockPoint += def.protectData(300);
				break;
			case 6:
				nBlockPoint += def.protectData(500);
				break;
			case 7:
				nItemContinue += def.protectData(2);
				nItemSkill += def.protectData(2);
				break;
			}
			saveGameData();
			nScene = 1;

		}
			break;

		case 1060: {
			nScene = 1;
		}
			break;

		case 1070: {
			nScene = 1;

			// Alternates between two full-screen ad calls on successive requests, using
			// def.bToggleVideoAd.
			if (def.bToggleVideoAd) {
				def.bToggleVideoAd = false;
				GameView.showChartboostVideo();
			} else {
				def.bToggleVideoAd = true;
				GameView.showShopAdFullMobBanner();
			}
		}
			break;

		case 1071: {
			Log.d("devTest", "case 1071 call!");
			theApp.LoadQuestion(1000);
			nScene++;
		}
			break;

		case 1072: {
			Log.d("devTest", "case 1072 theApp.nParam = "
					+ theApp.nParam);
			if (theApp.nParam == 0) {
				nScene = 1;
			}
		}

			break;

		case 1081: {
			Log.d("devTest", "case 1081 call!");
			theApp.LoadQuestion(1001);
			nScene++;
		}
			break;

		case 1082: {
			Log.d("devTest", "case 1082 theApp.nParam = "
					+ theApp.nParam);
			// Answer 1 records the video choice and saves it. When m_bFirstVideoInit is set it
			// shows the full ad and returns without resetting nScene.
			switch (theApp.nParam) {
			case 1:{

				var_.m_bVideoShow = true;
				
				var_.saveVideoAd();
				
				if(var_.m_bFirstVideoInit) {
					var_.m_bNowVideoShow = false;
					GameView.showShopAdFullMobBanner();
					return;
				}else {
					var_.bShopFullAdShow = true;
					var_.m_bNowVideoShow = true;
					GameView.SetVideoAdFullShow();
				}
			}
				break;			
			default:
				break;
			}

			nScene = 1;
		}
			break;

		case 1091: {
			Log.d("devTest", "case 1091 call!");
			theApp.LoadQuestion(1002);
			nScene++;
		}
			break;

		case 1092: {
			Log.d("devTest", "case 1092 theApp.nParam = "
					+ theApp.nParam);
			// Answer 0 grants 25 block points and saves; any other answer leaves nScene at 1092.
			if (theApp.nParam == 0) {
				nBlockPoint += def.protectData(25);
				saveGameData();
				nScene = 1;
			}
		}
			break;

		default:
			break;

		}
	}

	// *********************************************************************
	// * Game Common functions
	// *********************************************************************

	void gameDataAllReset() {
		int a = 0;
		// walks the stage files area by area and stops at the first missing one
		for (int i = 0; i < 6; ++i) {
			String s = (a * 10 + i) + ".stg";
			if (!RMS.isExist(s))
				break;
			RMS.delete(s);

			if (i == 5) {
				a++;
				i = -1;
			}

		}
		RMS.delete(def.strTutorial);
		RMS.delete(def.strGameData);
		RMS.delete(def.strMastery);
		RMS.delete(def.strTowerInfo);

		for (int i = 0; i < 7; i++) {
			RMS.delete(def.strChallengeInfo[i]);
		}

		// Writes a fresh 0.stg with stage 0 marked open.
		openStage(0);

		loadTowerInfo();
		loadGameData();
	}

	/**
	 * While opened over a running stage it stops WorldTimer every frame. Scene 999 saves the
	 * configuration and either resumes GAME_MAIN with the map focused or returns to the calling
	 * state.
	 */
	void option(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlOption());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			if (bPlayingStage)
				WorldTimer.stop();
			focusedCtrl.draw(g);
			break;

		case 899: {
			nScene = 1;
			Log.d("devTest","option 899 case!!");
		}
			break;
			
		// Asks question 60 to confirm a full reset; answer 1 wipes progress and reloads.
		case 900: {
			theApp.LoadQuestion(60);
			nScene = 901;
		}
			break;
		case 901: {
			if (theApp.nParam == 1) {
				gameDataAllReset();

				loadTowerInfo();
				loadGameData();
			}
			nScene = 1;
		}
			break;

		case 999:
			theApp.SaveConfiguration();

			unfocusingCtrl();
			if (bPlayingStage) {
				nGameState = def.GAME_MAIN;
				focusingCtrl(map);
			} else
				returnState();
			break;
		}
	}

	/**
	 * Marks area nArea as purchased by storing the RMS.getUUID() bytes, prefixed by their count,
	 * in '<area>.key'. Exceptions are caught and ignored.
	 */
	void savePurchasedArea(final int nArea) {
		if (theRMS.open(nArea + ".key", true)) {
			try {
				byte[] buf = RMS.getUUID().getBytes();
				theRMS.writeInt(buf.length);
				theRMS.writeByteArray(buf);
				theRMS.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * True only when '<area>.key' exists and its stored bytes equal the leading bytes of
	 * RMS.getUUID(); any differing byte gives false. If the current UUID is shorter than the
	 * stored one, the index runs past it, the exception is caught, and the result is false.
	 */
	boolean isPurchased(int nArea) {
		boolean bResult = false;

		if (theRMS.open(nArea + ".key", false)) {
			final int nSize = theRMS.readInt();

			byte[] buf = new byte[nSize];
			theRMS.readByteArray(buf);

			try {
				byte[] cBuf = RMS.getUUID().getBytes();

				for (int i = 0; i < nSize; i++) {
					if (buf[i] != cBuf[i]) {
						theRMS.close();
						return bResult;
					}
				}
				theRMS.close();
				bResult = true;
			} catch (Exception e) {}
		}
		return bResult;
	}

	// *********************************************************************
	// * Game Common functions
	// *********************************************************************

	final int PURCHASE_AREA = 6;

	/**
	 * Area index. Stage ids are nCurrentArea * 10 + nCurrentStage, and the area also selects the
	 * challenge record and the star reward.
	 */
	int nCurrentArea = 0;
	/**
	 * Set after an ID is registered; gameSelectStage scene 0 then goes straight to challenge entry
	 * (scene 400) and clears it.
	 */
	boolean bStartChallengeMode = false;
	/**
	 * Set when the first star of stage 5 is earned; gameSelectStage then offers challenge mode
	 * with question 777.
	 */
	boolean bAutoStartChallengeMode = false;

	int nMaxScore = 0;
	int nRankType = 0;
	/**
	 * Holds nRankType while the add-friend screen is open, so it can be restored on leaving.
	 */
	int nRankLastType = 0;
	String addFriendName = "";

	/**
	 * Scene 10 leaves either for stage selection or, when m_bChallenge is set, for challenge mode.
	 * Challenge mode needs a registered ID in the challenge UID record; without one, question 100
	 * offers registration and scene 500 opens GAME_CREATE_ID on answer 0.
	 */
	void gameSelectArea(Graphics g) {
		switch (nScene) {
		case 0:
			theSound.playSound(15, true, 0);
			focusingCtrl(new CtrlSelectArea());
			bStartChallengeMode = false;
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 10: {
			if(var_.m_bChallenge){
				if (theRMS.open(def.strChllengeUID, false)) {
					NetID = theRMS.readString(32);
				
					theRMS.close();
					// The current screen is darkened and kept in tempBG as the backdrop the
					// challenge screen draws behind its control.
					releaseTempBG();
					png.releaseAllImage();
					theApp.darkenScreen(g, 25);
					tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
					unfocusingCtrl();
					callState(def.GAME_CHALLENGE_MODE);
				
				} else {
					theApp.LoadQuestion(100);
					nScene = 500;
				}
			}else{
			
				png.releaseAllImage();
				unfocusingCtrl();
				callState(def.GAME_SELECT_STAGE);
			}
		}
			break;
		// Answer to the area purchase question: 0 ends the selection animation; 1 records the
		// area, shows question 12 and continues with scene 10.
		case 100:
			switch (theApp.nParam) {
			case 0:
				((CtrlSelectArea) focusedCtrl).nSelectAniState = 3;
				nScene = 1;
				break;
			case 1: {
				savePurchasedArea(nCurrentArea);
				theApp.LoadQuestion(12);
				nScene = 10;
			}
				break;

			}
			break;
		// Polled every frame until TD.nPurchase is 1 or 2: 1 records the purchase, 2 cancels the
		// selection animation.
		case 101:
			if (TD.nPurchase == 1) {
				savePurchasedArea(nCurrentArea);
				theApp.LoadQuestion(12);
				nScene = 10;
			}
			if (TD.nPurchase == 2) {
				((CtrlSelectArea) focusedCtrl).nSelectAniState = 3;
				nScene = 1;
			}
			break;

		case 401:
			theApp.LoadQuestion(13);
			nScene = 1;

			break;
		case 500:
			if(theApp.nParam==0){
				unfocusingCtrl();
				callState(def.GAME_CREATE_ID);
			}
			else{
			Log.d("devTest","CREATE_ID BAKC call!");
			nScene = 1;		
			}
			break;
		case 999:
			unfocusingCtrl();
			returnState();
			break;
		case 1000:
			callState(def.GAME_UPDATE);
			break;
		case 1001:
			png.releaseAllImage();
			unfocusingCtrl();
			callState(def.GAME_MASTERY_STORE);
			break;
		case 5000:
			png.releaseAllImage();
			unfocusingCtrl();
			callState(def.GAME_ITEMSTORE);
			break;

		case 6000:
			if(theApp.nParam==0)
				nScene = 1;
			else 
				nScene = 400;
			
			break;
		}
	}

	/**
	 * Scene 0 draws the control once, then jumps straight to challenge entry if an ID was just
	 * registered, or to the challenge offer after a first star on stage 5; otherwise the control
	 * runs normally. Scene 10 starts the stage in GAME_MAIN.
	 */
	void gameSelectStage(Graphics g) {
		switch (nScene) {
		case 0:
			theSound.playSound(15, true, 0);
			focusingCtrl(new CtrlSelectStage());
			if (bStartChallengeMode) {
				focusedCtrl.draw(g);
				nScene = 400;
				bStartChallengeMode = false;
			} else if (bAutoStartChallengeMode) {
				focusedCtrl.draw(g);
				bAutoStartChallengeMode = false;
				theApp.LoadQuestion(777);
				nScene = 6000;
			} else
				nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 10:
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			png.releaseAllImage();			
			g.resetClip();
			callState(def.GAME_MAIN);
			break;
		case 300:
			theApp.LoadQuestion(30);
			nScene = 1;
			break;
		// The same challenge entry as in gameSelectArea, but it also hides the banner.
		case 400: {
			if (theRMS.open(def.strChllengeUID, false)) {
				NetID = theRMS.readString(32);
			
				theRMS.close();
				releaseTempBG();
				png.releaseAllImage();
				theApp.darkenScreen(g, 25);
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
				unfocusingCtrl();
				TD.g_GameView.hideBanner();
				callState(def.GAME_CHALLENGE_MODE);
			
			} else {
				theApp.LoadQuestion(100);
				nScene = 500;
			}
		}
			break;
		case 401:
			theApp.LoadQuestion(13);
			nScene = 1;
			break;
		case 402:
			theApp.LoadQuestion(71);
			nScene = 1;
			break;
		case 500:
			if(theApp.nParam==0){
				unfocusingCtrl();
				TD.g_GameView.hideBanner();
				callState(def.GAME_CREATE_ID);
			}
			else{
				nScene = 1;				
			}
			break;
		case 999:
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			returnState();
			break;
		case 1001:
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			callState(def.GAME_MASTERY_STORE);
			break;

		case 1100:
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			callState(def.GAME_TUTORIAL);
        	
			break;
		case 5000:
			png.releaseAllImage();
			unfocusingCtrl();
			TD.g_GameView.hideBanner();
			callState(def.GAME_ITEMSTORE);
			break;

		// Answer to question 777: 0 stays on stage selection, and any other answer enters
		// challenge mode.
		case 6000:
			if(theApp.nParam==0)
				nScene = 1;
			else 
				nScene = 400;
			
			break;
		}
	}

	/**
	 * Scene 200 starts a challenge run with the control's choices; scene 100 opens the ranking.
	 */
	void gameChallengeMode(Graphics g) {
		switch (nScene) {
		case 0:

			focusingCtrl(new CtrlChallengeMode());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			if(tempBG!=null)g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);
			break;
		case 100:
			unfocusingCtrl();
			png.releaseAllImage();
			g.resetClip();
			callState(def.GAME_RANKING);
			nRankType = 0;
			break;
		case 200: {
			CtrlChallengeMode ctrl = (CtrlChallengeMode) focusedCtrl;

			// nBonus[3] is the block-point cost of the chosen bonuses. With too few points,
			// question 200 is shown and nothing starts.
			if (ctrl.nBonus[3] > nBlockPoint) {
				theApp.LoadQuestion(200);
				nScene = 1;
				break;
			}
			if (ctrl.nBonus[3] > 0) {
				nBlockPoint -= ctrl.nBonus[3];
				saveGameData();
			}

			// Layout of Map.nChallengeData: 0-2 life, gold and plane; 3-5 settingData[0..2]; 6-8
			// nBonus[0..2]; 9-11 nDifficultLevel; 12 level; 13 settingData[3].
			Map.bChallengeMode = true;
			Map.nChallengeData[0] = ctrl.nCurLife;
			Map.nChallengeData[1] = ctrl.nCurGold;
			Map.nChallengeData[2] = ctrl.nCurPlane;

			for (int i = 0; i < 3; i++)
				Map.nChallengeData[i + 3] = ctrl.settingData[i];
			for (int i = 0; i < 3; i++)
				Map.nChallengeData[i + 6] = ctrl.nBonus[i];
			for (int i = 0; i < 3; i++)
				Map.nChallengeData[i + 9] = ctrl.nDifficultLevel[i];
			Map.nChallengeData[12] = ctrl.nCurLV;
			Map.nChallengeData[13] = ctrl.settingData[3];

			unfocusingCtrl();
			png.releaseAllImage();

			// Stores this area's nCommonCur* values for the next visit.
			saveChallengeData(nCurrentArea);

			g.resetClip();
			callState(def.GAME_MAIN);
		}
			break;
		case 999:
			releaseTempBG();
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Stored as a fixed 32-character field, the width that gameSelectArea and gameSelectStage read
	 * back into NetID.
	 */
	void writeUserID(String id) {
		if (theRMS.open(def.strChllengeUID, true)) {
			theRMS.writeString(id, 32);
			theRMS.close();
		}
	}

	/**
	 * Scene 10 validates the ID, 11 confirms it, 12 sends the request and 100 waits for the reply.
	 * A registered ID is written to the challenge UID record, and scene 777 returns with
	 * bStartChallengeMode set.
	 */
	void gameCreateID(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlCreateUserID());
			((CtrlCreateUserID) focusedCtrl).nType = 0;
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 10:
			theApp.strRData[0] = ((CtrlCreateUserID) focusedCtrl).strInputID;

			// Any space rejects the ID with question 105 and returns to input.
			for (int i = 0; i < theApp.strRData[0].length(); i++)
				if (theApp.strRData[0].charAt(i) == ' ') {
					theApp.LoadQuestion(105);
					nScene = 1;
					return;
				}
			theApp.LoadQuestion(102);
			nScene = 11;
			break;
		case 11:
			nScene = 1;
			if (theApp.nParam == 1)
				nScene = 12;
			break;
		case 12: {
			if (netCreateID == null)
				netCreateID = new NetCreateID();

			netCreateID.strID = ((CtrlCreateUserID) focusedCtrl).strInputID;
			netCreateID.doNetwork();
			timeout = System.currentTimeMillis() + 30000;
			nScene = 100;
		}
			break;
		case 20: {
			theApp.LoadQuestion(101);
			nScene = 1;
		}
			break;
		case 100: {
			final long nT = System.currentTimeMillis();

			theMisc._drawPopupFrame0(g, 100);
			g.setFontFgColor(16777215);

			g.drawString("Registering User...", GameView.cx, GameView.cy - 20, 3);

			g.setColor(0);
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30,240, 30);
			g.setColor(255);
			// The bar only cycles once per second and does not show progress: 500 ms past a whole
			// second it is 240 * 500 / 1000 = 120 wide.
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, 240 * (int)(nT % 1000)/ 1000, 30);
			// Passing the deadline is handled like a network failure.
			if (nT > timeout)
				netCreateID.fState = -1;

			switch (netCreateID.fState) {
			case -1:
				netCreateID.disconnect();
				
				theApp.LoadQuestion(999);
				
				netCreateID = null;
				nScene = 999;
				break;
			case 3:
				// Result codes: 1 means registered; -1, -2 and -3 each show their own message, -2
				// with the server's strReturnParam; anything else shows the generic error and
				// leaves.
				switch (netCreateID.nResult) {
				case -3:
					theApp.LoadQuestion(115);
					nScene = 1;
					netCreateID.disconnect();
					netCreateID = null;
					break;
				case 1:					
					writeUserID(netCreateID.strID);
					theApp.strRData[0] = netCreateID.strID;
					theApp.LoadQuestion(104);
					netCreateID.disconnect();
					netCreateID = null;
					nScene = 777;
					break;
				case -1:
					theApp.LoadQuestion(103);
					nScene = 1;					
					netCreateID.disconnect();
					netCreateID = null;
					break;
				case -2:
					theApp.strRData[0] = netCreateID.strReturnParam;
					theApp.LoadQuestion(106);
					nScene = 1;
					netCreateID.disconnect();
					netCreateID = null;					
					break;		
				default:
					theApp.LoadQuestion(999);
					netCreateID.disconnect();
					netCreateID = null;
					nScene = 999;
					break;
				}
				break;
			}
		}
			break;
		case 777:
			netCreateID = null;
			unfocusingCtrl();
			returnState();
			bStartChallengeMode = true;
			break;

		case 900:
			TD.g_GameView.showEdit("");
			nScene = 1;
			break;

		case 999:
			netCreateID = null;
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Scene 100 opens add-friend. Scene 998 falls through into 999, so returnState runs twice.
	 */
	void gameRanking(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlRanking());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 100:
			unfocusingCtrl();
			callState(def.GAME_ADD_FRIEND);
			break;
		case 998:
			returnState();
		case 999:
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Reuses CtrlCreateUserID with nType 1. A name without spaces is stored in addFriendName and
	 * the screen closes, restoring nRankType.
	 */
	void gameAddFriend(Graphics g) {
		switch (nScene) {
		case 0:
			nRankLastType = nRankType;
			focusingCtrl(new CtrlCreateUserID());
			((CtrlCreateUserID) focusedCtrl).nType = 1;
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			if(tempBG!=null)g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);
			break;
		case 10:
			theApp.strRData[0] = ((CtrlCreateUserID) focusedCtrl).strInputID;

			for (int i = 0; i < theApp.strRData[0].length(); i++)
				if (theApp.strRData[0].charAt(i) == ' ') {
					theApp.LoadQuestion(105);
					nScene = 1;
					return;
				}
			addFriendName = ((CtrlCreateUserID) focusedCtrl).strInputID;
			nScene = 999;
			break;
		case 20:
			theApp.LoadQuestion(114);
			nScene = 1;
			break;
		case 900:
			TD.g_GameView.showEdit("");
			nScene = 1;
			break;

		case 999:
			nRankType = nRankLastType;
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	int nCurMasteryTab = 0;

	/**
	 * Scene 10 shows the level-up cost and 11 pays it; 20 checks unlock conditions before 11;
	 * 30-32 sell an unlock of every card; 900-901 refund all levels.
	 */
	void gameMastery(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlMastery());
			((CtrlMastery) focusedCtrl).prepare(nCurMasteryTab);
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 10:
			theApp.LoadQuestion(20);
			// The cost is kept protected; the question shows the plain amount.
			theApp.nRData[0] = def.getProtectData(((CtrlMastery) focusedCtrl).nLevelupExp);
			nScene = 11;
			break;
		case 11: {
			final CtrlMastery ctrl = (CtrlMastery) focusedCtrl;
			final MasteryCard mc = findMasteryID(ctrl.ctrlSelected.nReservedValue[2]);
			// The cost and nBlockPoint are compared and subtracted in their stored form.
			if (ctrl.nLevelupExp <= nBlockPoint) {
				nBlockPoint -= ctrl.nLevelupExp;

				mc.levelUP();
				ctrl.ctrlSelected.nReservedValue[0]++;
				ctrl.bReadInfo = true;
				ctrl.nReservedValue[3] = 1;

				saveGameData();
				mc.setAppearState(100);

				saveMastery();

				completAllMastery();
				
				// Some card ids also make a tower newly available, and the tower index minus 3 is
				// the newTowerInfo slot: card 3010 maps to 4 and marks slot 1.
				int nUpdateNewTower = -1;
				switch(ctrl.ctrlSelected.nReservedValue[2])
				{
				case 3010: nUpdateNewTower = 4; break;
				case 4010: nUpdateNewTower = 5; break;
				case 5010: nUpdateNewTower = 6; break;
				case 6010: nUpdateNewTower = 7; break;
				case 2050: nUpdateNewTower = 8; break;
				case 2051: nUpdateNewTower = 9; break;
				case 3050: nUpdateNewTower = 10; break;
				case 3051: nUpdateNewTower = 11; break;
				case 4050: nUpdateNewTower = 12; break;
				case 4051: nUpdateNewTower = 13; break;
				case 5050: nUpdateNewTower = 14; break;
				case 5051: nUpdateNewTower = 15; break;
				case 6050: nUpdateNewTower = 16; break;
				case 6051: nUpdateNewTower = 17; break;
				}
				if(nUpdateNewTower >= 0)
					updateNewTower(nUpdateNewTower - 3);				
			} else
				theApp.LoadQuestion(22);
			nScene = 1;
		}
			break;
		case 20: {
			CtrlMastery ctrl = (CtrlMastery) focusedCtrl;

			// A card tied to an uncleared stage reports that stage 1-based (nUnlock 23 shows area
			// 3, stage 4) and offers the unlock purchase through scene 30.
			if (ctrl.nUnlock != -11 && !isClearStage(ctrl.nUnlock)) {
				theApp.nRData[0] = ctrl.nUnlock / 10 + 1;
				theApp.nRData[1] = ctrl.nUnlock % 10 + 1;
				theApp.LoadQuestion(26);
				nScene = 30;
				break;
			}

			// If any prerequisite is nonzero, at least one of them needs a level above 0; with
			// none, the check passes.
			boolean bOK = true;
			for (int i = 0; i < 3; i++) {
				if (ctrl.nPreceidSkill[i] != 0) {
					bOK = false;
					if (findMasteryID(ctrl.nPreceidSkill[i]).getLevel() > 0) {
						bOK = true;
						break;
					}
				}
			}
			if (!bOK) {
				// Card names sit at the card id plus a language offset in text scene 1001: 20000
				// for Japanese, 0 for Korean, 10000 for other languages.
				final int add = GameView.isJapaneseLanguage() ? 20000 : (GameView
						.isKoeanLanguage() ? 0 : 10000);

				map.readGameData(1001);

				String s = "";

				for (int j = 0; j < 3; j++) {
					if (ctrl.nPreceidSkill[j] != 0) {
						if (j != 0)
							s += ",";
						theText.readScene(ctrl.nPreceidSkill[j] + add);
						s += theText.readNextLine();
					}

				}
				theApp.strRData[0] = s;
				theApp.LoadQuestion(23);
				nScene = 1;

				break;
			}

			nScene = 11;
		}
			break;
		case 30:
			if (theApp.nParam == 1) {
				theApp.LoadQuestion(27);
				nScene = 31;
			} else
				nScene = 1;
			break;
		case 31:
			if (theApp.nParam == 1) {
				TD.g_GameView.doPurchase(TD.nPurchasePID = 10);
				nScene = 32;
			} else
				nScene = 1;
			
			break;
		case 32:
			if (TD.nPurchase == 1) {
				CtrlMastery ctrl = (CtrlMastery) focusedCtrl;
				unlockAllMastery();
				ctrl.prepare(ctrl.nCategory);
				nScene = 1;
			}

			if (TD.nPurchase == 2) {
				nScene = 1;
			}

			break;
		case 900:
			theApp.LoadQuestion(24);
			nScene = 901;
			break;
		case 901:
			if (theApp.nParam == 1) {
				map.readGameData(1001);

				int sum = 0;

				for (int i = 0; i < masteryCard.length; i++) {
					theText.readScene(masteryCard[i].getUID());
					for (int j = 0; j < masteryCard[i].getLevel(); j++) {
						// Level j of a card costs its base cost times 2^j. A card with base 100 at
						// level 3 has cost 100 + 200 + 400 = 700, of which 90 percent, 630, is
						// refunded.
						sum += theText.getIntArg(0) * (1 << j);
					}
				}
				setDefaultMastery();
				nBlockPoint += def.protectData(sum * 90 / 100);
				saveGameData();
				theApp.LoadQuestion(25);
				// Scene 0 rebuilds the control from the reset cards.
				nScene = 0;
			} else
				nScene = 1;
			break;

		case 999:
			saveMastery();
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		case 5000:
			saveMastery();
			png.releaseAllImage();
			unfocusingCtrl();
			callState(def.GAME_ITEMSTORE);
			break;
		}
	}

	/**
	 * Scratch bit mask of one stage's record: bits 1 to 4 are earned stars, bit 5 marks the stage
	 * open, and bit 0 or 1 counts as cleared. Every query reloads it from the file, so pending
	 * setStageInfo changes must be saved with saveStageState before another stage is queried.
	 */
	int nStageState = 0;

	void setStageInfo(final int nIndex) {
		nStageState |= (1 << nIndex);
	}

	boolean getStageInfo(final int nIndex) {
		boolean bResult = false;

		if ((nStageState & (1 << nIndex)) != 0) {
			bResult = true;
		}
		return bResult;
	}

	boolean isClearStage(int nStage) {
		loadStageState(nStage);
		return getStageInfo(0) || getStageInfo(1);
	}

	boolean isOpenStage(int nStage) {
		loadStageState(nStage);
		return getStageInfo(5);
	}

	void openStage(int nStage) {
		loadStageState(nStage);
		setStageInfo(5);
		saveStageState(nStage);
	}

	/**
	 * Counts the set bits from sIdx up to bit 4.
	 */
	int countStageStar(int nStage, int sIdx) {
		int cnt = 0;
		loadStageState(nStage);

		for (int i = sIdx; i < 5; i++) {
			if (getStageInfo(i))
				cnt++;
		}
		return cnt;
	}

	/**
	 * A missing file leaves the mask at 0.
	 */
	void loadStageState(final int nStage) {
		nStageState = 0;

		if (theRMS.open(nStage + ".stg", false)) {
			nStageState = theRMS.readInt();
		}
		theRMS.close();
	}

	void saveStageState(final int nStage) {
		
		if (theRMS.open(nStage + ".stg", true)) {
			theRMS.writeInt(nStageState);
			
		}
		theRMS.close();
	}

	int nCurrentStage = 0;

	TDMapData mapData = null;

	/**
	 * Loads the map for stage id nStage. On success it also loads that stage's mask, which
	 * gameResult uses to tell new stars from old ones, focuses the map and locates its start-wave
	 * button.
	 */
	boolean prepareStage(int nStage) {
		boolean bResult = true;
		
		if (!map.prepare(nStage)) {
			bResult = false;
			
		} else {

			loadStageState(nStage);
			focusingCtrl(map);
			map.searchStartWaveBtn();
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Replaces masteryCard with cnt fresh cards; a count of 0 or less keeps the current array.
	 */
	void allocMastery(int cnt) {
		if (cnt > 0) {
			if (masteryCard != null) {
				for (int i = 0; i < masteryCard.length; i++)
					masteryCard[i] = null;
				masteryCard = null;
			}
			masteryCard = new MasteryCard[cnt];

			for (int i = 0; i < masteryCard.length; i++)
				masteryCard[i] = new MasteryCard();

		}
	}

	/**
	 * Reads the card count and the cards from the mastery record, taking maximum level and effect
	 * value from text scene 1001 by card id rather than from the record. Without a record the
	 * default set is built and saved, and false is returned.
	 */
	boolean loadMastery() {
		boolean bResult = true;

		if (theRMS.open(def.strMastery, false)) {
			final int cnt = theRMS.readInt();

			allocMastery(cnt);

			// Called before the card scenes are read, as everywhere card text is read.
			map.readGameData(1001);

			for (int i = 0; i < cnt; i++) {
				masteryCard[i].read(theRMS);

				theText.readScene(masteryCard[i].getUID());

				masteryCard[i].setMaxLevel(theText.getIntArg(1));
				masteryCard[i].setEffValue(theText.getIntArg(2));
			}
			theRMS.close();
		} else {
			setDefaultMastery();
			bResult = false;
		}

		return bResult;
	}

	void saveMastery() {
		if (masteryCard != null) {
			if (theRMS.open(def.strMastery, true)) {
				theRMS.writeInt(masteryCard.length);

				for (int i = 0; i < masteryCard.length; i++)
					masteryCard[i].write(theRMS);
				theRMS.close();
			}
		}
	}

	final int MARGIN_DOWN = 0x10000000;
	final int MARGIN_UP = 0x20000000;

	// entries may carry MARGIN_DOWN / MARGIN_UP in the high bits; the low 16 bits hold the mastery id
	final int defMastery[][][] = {
			{ { 10, 20, 30, 0, 1, 43 }, 
				{ 40, 11, 21, 105, 2, 3 }, 
				{ 12, 22, 31, 4, 5, 6 }, 
				{ 13, 23, 103, 104 } }, 
			
			{ { 10, 20, 30, 40, 50, 7, 8, 9, 10, 11 },
				{ 11, 21, 31, 41, 51, 12, 13, 14, 15, 16 },
				{ 12, 22, 32, 42, 52, 17, 18, 19, 20, 21 } },

			{ 
				{ 0, 0, 0, 0, 0, MARGIN_DOWN | 60, 0, 0, 0, 0, 0, 30 },
				{ 0, MARGIN_DOWN | 21, 0, 0, 50, MARGIN_DOWN | 61, 70, 80, 0, 24, 0, 0, 28, 31, 34, 36 },
				{ 10, 0, 20, 30, 22, 0, 23, 26 },
				{ 0, MARGIN_UP | 22, 0, 0, 51, MARGIN_UP | 62, 71, 81, 0, 25, 0, 0, 29, 32, 35, 37 },
				{ 0, 0, 0, 0, 0, MARGIN_UP | 63, 0, 0, 0, 0, 0, 33 }
			},

			{ 
				{ 0, 0, 0, 0, 0, MARGIN_DOWN | 60, 0, 0, 0, 0, 0, 61 },
				{ 0, MARGIN_DOWN | 20, 0, 0, 50, MARGIN_DOWN | 61, 70, 80, 90, 0, 55, 0, 0, 59, 62, 65, 67, 69 },
				{ 10, 0, 99, 30, 54, 0, 58, 57 },
				{ 0, MARGIN_UP | 21, 0, 0, 51, MARGIN_UP | 62, 71, 81, 91, 0, 56, 0, 0, 60, 63, 66, 68, 70 },
				{ 0, 0, 0, 0, 0, MARGIN_UP | 63, 0, 0, 0, 0, 0, 64 }
			}

	};

	final int[] nMasteryPosition = { 0, 11, 26, 41, 56, 71, 86 };

	MasteryCard masteryCard[] = null;

	/**
	 * Builds the full default card set in two passes, first counting and then creating, so the
	 * array size matches. Categories 0 and 1 use layouts 0 and 1, categories 2 to 5 share layout
	 * 2, and category 6 uses layout 3; only the first half of each row is scanned, and zero
	 * entries are skipped. A card id is category * 1000 plus the low 16 bits, so MARGIN_DOWN | 60
	 * in category 3 becomes 3060. Two starting cards get level 1, and tower slot 0 is marked.
	 */
	void setDefaultMastery() {
		int cnt = 0;

		for(int k=0;k<7;++k){
			int c = k;
			if(c==2||c==3||c==4||c==5)
				c=2;
			else if(c==6)
				c=3;
			for (int i = 0; i < defMastery[c].length; i++) {
				// For a row of six entries such as { 10, 20, 30, 0, 1, 43 }, only 10, 20 and 30
				// are read.
				final int nLen = defMastery[c][i].length / 2;
				for (int j = 0; j < nLen; j++)
					if (defMastery[c][i][j] != 0)
						cnt++;
			}
		}
		allocMastery(cnt);
		map.readGameData(1001);
		cnt = 0;
		
		for(int k=0;k<7;++k){
			int c = k;
			if(c==2||c==3||c==4||c==5)
				c=2;
			else if(c==6)
				c=3;
			
			for (int i = 0; i < defMastery[c].length; i++) {
				final int nLen = defMastery[c][i].length / 2;
			
				for (int j = 0; j < nLen; j++) {
					if (defMastery[c][i][j] != 0) {
						int v = defMastery[c][i][j];
						int uid = k * 1000 + (v & 0xffff);
						theText.readScene(uid);
						masteryCard[cnt++].init(uid, 0,
								theText.getIntArg(1), theText.getIntArg(2));
					}
				}
			}		
		}

		// 기본 아이템 입수.
		MasteryCard mc =findMasteryID(2010); 
		mc.setLevel(1);
		mc.setAppearState(100);
		mc =	findMasteryID(1010); 
		mc.setLevel(1);
		mc.setAppearState(100);
		
		updateNewTower(0);
		
		saveMastery();
	}

	/**
	 * Linear search by id. It returns null when the id is absent or no cards exist, so callers
	 * that dereference the result need the id to be present.
	 */
	MasteryCard findMasteryID(int uid) {
		MasteryCard card = null;

		if (masteryCard == null || masteryCard.length < 1)
			return card;

		for (int i = 0; i < masteryCard.length; i++)
			if (masteryCard[i].getUID() == uid) {
				card = masteryCard[i];
				return card;
			}
		return card;
	}

	/**
	 * Gives appear state 1000 to every card still at level 0, then saves.
	 */
	void unlockAllMastery() {
		for (int i = 0; i < masteryCard.length; i++)
			if (masteryCard[i].getLevel() == 0) {
				masteryCard[i].setAppearState(1000); 
			}

		saveMastery();
	}

	/**
	 * True only when every card has a level above 0; in that case achievement 24 is granted and
	 * saved.
	 */
	boolean completAllMastery() {
		boolean bResult = true;

		for (int i = 0; i < masteryCard.length; i++)
			if (masteryCard[i].getLevel() == 0) {
		
				bResult = false;
				
				return bResult;
			}
		insertAchievement(24, true);
		return bResult;
	}

	/**
	 * Notice state per tower: 0 not available, 1 available but not yet shown, 2 shown.
	 */
	int[] newTowerInfo = new int[16];

	/**
	 * Moves slot idx one step along 0, 1, 2 and saves; a slot at 2 stays there.
	 */
	public void updateNewTower(int idx) {
		if (newTowerInfo[idx] == 0)
			newTowerInfo[idx] = 1;
		else if (newTowerInfo[idx] == 1)
			newTowerInfo[idx] = 2;

		saveTowerInfo();
	}

	public boolean loadTowerInfo() {
		boolean bResult = false;

		if (theRMS.open(def.strTowerInfo, false)) {
			for (int i = 0; i < newTowerInfo.length; i++)
				newTowerInfo[i] = theRMS.readInt();

			theRMS.close();
			bResult = true;
		} else {
			for (int i = 0; i < newTowerInfo.length; i++) {
				newTowerInfo[i] = 0;
			}
		}
		return bResult;
	}

	void saveTowerInfo() {
		if (theRMS.open(def.strTowerInfo, true)) {
			for (int i = 0; i < newTowerInfo.length; i++)
				theRMS.writeInt(newTowerInfo[i]);
			theRMS.close();
		}
	}

	int nShowTower = 0;

	/**
	 * Returns the first slot in state 1, storing it in nShowTower and moving it to 2 so it is
	 * shown only once. With none pending it frees tempBG and returns -1.
	 */
	int checkNewTower() {
		int i = -1;
		for (i = 0; i < newTowerInfo.length; i++)
			if (newTowerInfo[i] == 1) {
				nShowTower = i;
				updateNewTower(i);
				return i;
			}

		i = -1;
		releaseTempBG();

		return i;
	}

	/**
	 * Draws the popup over the screenshot in tempBG. A pending nEncyclopediaPopup is passed as the
	 * control's type and then cleared. Scene 999 sets bShowNewTower, so gameMain scene 10000
	 * checks for further towers instead of loading.
	 */
	void gameNewTower(Graphics g) {

		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlTowerInfo());
			
			
			if(nEncyclopediaPopup>0){
				CtrlTowerInfo ctrl = (CtrlTowerInfo) focusedCtrl;
			
				ctrl.nType = nEncyclopediaPopup;
			
				nEncyclopediaPopup = 0;
			
			}
			
			
			nScene = 1;
			break;
		case 2:
			nScene = 1;
		case 1:
			g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);

			break;
		case 999:
			bShowNewTower = true;
			
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	void gameIntro(Graphics g) {

	}

	void gameEnding(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlEnding());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);

			break;
		case 999:
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	boolean bShowNewTower = false;

	int tIntroAniCnt = 0;

	int nEncyclopediaPopup = 0;

	/**
	 * Scenes 100 and 200 open the tower-info popup with type 1 or 2. The type stays in
	 * nEncyclopediaPopup, so re-entering this screen switches to that category (type minus 1);
	 * scene 999 clears it.
	 */
	void gameEncyclopedia(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlEncyclopedia());
			
		
			if(nEncyclopediaPopup>0){
				CtrlEncyclopedia ctrl = (CtrlEncyclopedia) focusedCtrl;
				ctrl.changeCategory(nEncyclopediaPopup -1);
			}
		
			
			nScene = 1;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 100:
		case 200:
			nEncyclopediaPopup =  nScene ==100 ? 1 : 2;
			png.releaseAllImage();
			unfocusingCtrl();
			callState(def.GAME_TOWERINFO);
			break;
		case 999:
			nEncyclopediaPopup =0;
			png.releaseAllImage();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Scene 0 captures the screen before creating the control, so the encyclopedia stays visible
	 * behind the popup.
	 */
	void gameTowerInfo(Graphics g) {
		
		switch (nScene) {
		case 0: {
			tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
			focusingCtrl(new CtrlTowerInfo());
			
			if(nEncyclopediaPopup>0){
				CtrlTowerInfo ctrl = (CtrlTowerInfo) focusedCtrl;

				ctrl.nType = nEncyclopediaPopup ;
			}
			nScene=1;
		}
			break;
		case 2:
			nScene = 1;
		case 1:
			g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);


			break;
		case 999:
			png.releaseAllImage();
			releaseTempBG();
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	int nTutoImgIndex;
	int nTutoDelay;
	int nTutoTimer;

	int xTuto;
	int yTuto;

	/**
	 * Scene 100 reads step nNextTuto from text section (0, 5): argument 0 is the next step (1000
	 * ends), 1 the picture, 2 a delay, 3 and 4 timer flags for the start and end of the delay, and
	 * 5 to 8 the touch area. Scene 101 plays the map until the delay passes, 102 shows the picture
	 * and waits for keyTutorial, and 103 frees it and replays the accepted touch on the map before
	 * the next step.
	 */
	void gameTutorial(Graphics g) {
		switch (nScene) {
		case 0: {
			theSound.stopAllSounds();
			Map.bTutorial = true;

			prepareStage(99999);
			map._addMainButtons();

			WorldTimer.initialize();
			WorldTimer.start();
			WorldTimer.nSpeed = 2;

			nScene = 100;
			tTutorialProgress = WorldTimer.getTime() + 1000;
			nNextTuto = 0;
		}
			break;
		case 100: {
			theText.read(0, 5);
			theText.readScene(nNextTuto);
			nNextTuto = theText.getIntArg(0);

			// From here on nNextTuto holds the following step's id, so this check and the later
			// checks on 12, 4 and 7 refer to that id.
			if (nNextTuto == 1000) {
				nScene = 999;
				break;
			}
			bTutoKeyInput = false;
			nTutoImgIndex = theText.getIntArg(1);
			nTutoDelay = theText.getIntArg(2);
			changeTutoState(theText.getIntArg(3));
			nTutoTimer = theText.getIntArg(4);

			for (int i = 0; i < 4; i++)
				nTutoInput[i] = theText.getIntArg(i + 5);

			// The start flags are applied first because they decide which clock measures the
			// delay: WorldTimer when key input is set, wall-clock time otherwise.
			if (bTutoKeyInput)
				tTutorialProgress = WorldTimer.getTime();
			else
				tTutorialProgress = System.currentTimeMillis();

			tTutorialProgress += nTutoDelay;

			bFlagExt = false;
			if (nNextTuto == 12)
				Map.bEraseBtn = true;

			nScene = 101;
		}
			break;
		case 101: {
			map.gogogo(g);

			long time;
			if (bTutoKeyInput)
				time = WorldTimer.getTime();
			else
				time = System.currentTimeMillis();

			// For step 7 a single tap at (266, 242) is sent to the map 500 ms before the delay
			// ends.
			if (nNextTuto == 7 && !bFlagExt
					&& (tTutorialProgress - 500) < time) {
				map.onPressed(266, 242);
				map.onReleased(266, 242);
				bFlagExt = true;
			}

			if (tTutorialProgress < time) {
				changeTutoState(nTutoTimer);
				if(nNextTuto==4)
					Map.bEraseBtn = true;
				nScene++;
			}
		}
			break;

		case 102:
			map.gogogo(g);
			drawTutoImg(g);
			break;
		case 103:
			map.gogogo(g);

			if (tempTutoImage != null)
				tempTutoImage.free();

			tempTutoImage = null;

			// The touch accepted in scene 102 reaches the map only now, after the picture is gone.
			if (bTotuTouch) {
				bTotuTouch = false;
				map.onPressed(xTuto, yTuto);
				map.onReleased(xTuto, yTuto);

			}
			nScene = 100;
			break;
		case 200:
			if (tempTutoImage != null)
				tempTutoImage.free();

			tempTutoImage = null;
			changeTutoState(nTutoTimer);
			nScene = 102;
			break;
		// The tutorial record is created only if missing, and the intro state then returns to the
		// caller.
		case 999:
			if (!RMS.isExist(def.strTutorial)) {
				if (theRMS.open(def.strTutorial, true)) {
					theRMS.writeBool(true);
					theRMS.close();
				}
			}
			theSound.stopAllSounds();
			Map.bTutorial = false;
			unfocusingCtrl();
			nGameState = def.COMMON_INTRO2;
			break;
		}

	}

	/**
	 * Applies flag bits in order: 1 stops WorldTimer, 2 starts it, 4 sets key-input mode and 8
	 * clears it. A value of 5 stops the timer and sets key input; 3 stops the timer and then
	 * restarts it.
	 */
	void changeTutoState(final int n) {
		if ((n & 1) != 0)
			WorldTimer.stop();
		if ((n & 2) != 0)
			WorldTimer.start();
		if ((n & 4) != 0)
			bTutoKeyInput = true;
		if ((n & 8) != 0)
			bTutoKeyInput = false;
		
	}

	Image tempTutoImage = null;

	/**
	 * Draws the current step's picture, loaded on first use from imgTuto/<index>.png. The index is
	 * read from theText, so theText must still hold the step's scene. A failed load leaves
	 * tempTutoImage null and is retried on the next frame.
	 */
	void drawTutoImg(Graphics g) {
		nTutoImgIndex = theText.getIntArg(1);

		if (tempTutoImage == null) {
			try {
				tempTutoImage = Image.loadAssetsImg("imgTuto/"
						+ nTutoImgIndex + ".png");
			} catch (Exception e) {}
		}

		g.drawImage(tempTutoImage, 0, 0);
	}

	/**
	 * Half-open rectangle: x and y are inside, x + w and y + h are not.
	 */
	boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	int[] nTutoInput = new int[4];

	boolean bTutoKeyInput = false;

	boolean bFlagExt = false;

	boolean bTotuTouch = false;

	/**
	 * Filters tutorial touches, acting only in scene 102 before a touch is recorded. An input area
	 * of 0 accepts any touch without replaying it. 1000 means a circle centred on inputs 1 and 2
	 * with radius input 3, where the lane-image pixel under the touch must equal -65281; any other
	 * value makes inputs 0 to 3 a rectangle. Every touch is reported as handled.
	 */
	boolean keyTutorial(int px, int py) {
		if (nScene == 102 && !bTotuTouch) {

			if (nTutoInput[0] == 0) {
				nScene++;
				return true;
			}
			boolean bNext = false;

			if (nTutoInput[0] == 1000) {
				// 원
				if (MathExt.getLength(px, py, nTutoInput[1], nTutoInput[2]) < nTutoInput[3]) {
					if (-65281 != map.stageData.getBGLaneImage().bmp.getPixel(
							px, py))
						return true;
					else
						bNext = true;
				}
			} else {
				if (inRect(px, py, nTutoInput[0], nTutoInput[1], nTutoInput[2],
						nTutoInput[3])) {
					bNext = true;
				}
			}

			if (!bNext)
				return true;

			xTuto = px;
			yTuto = py;
			bTotuTouch = true;
			nScene++;
		}
		return true;
	}

	int nNextTuto = 0;

	/**
	 * Scene index in text section (0, 4), and purchase id, of the item being bought.
	 */
	int nBuyItemType = 0;

	int nBuyItem[] = new int[3];

	/**
	 * Scene 100 reads the item's block points, skill items and continue items (arguments 0 to 2)
	 * and its name, then asks question 50. Scene 101 starts the purchase on answer 1. Scene 102
	 * polls it, and on 1 grants the three amounts and saves.
	 */
	void gameItemStroe(Graphics g) {
		switch (nScene) {
		case 0:
			theSound.playSound(15, true, 0);

			focusingCtrl(new CtrlItemStore());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 100: {
			theText.read(0, 4);
			theText.readScene(nBuyItemType);

			for (int i = 0; i < 3; i++)
				nBuyItem[i] = theText.getIntArg(i);

			strItemName = theApp.strRData[1] = theText.readNextLine();
			theApp.LoadQuestion(50);
			nScene++;
		}
			break;
		case 101:
			if (theApp.nParam == 1) {
				TD.g_GameView.doPurchase(TD.nPurchasePID = nBuyItemType);
				nScene = 102;
			} else			
				nScene = 1;
			break;
		case 102:
			if (TD.nPurchase == 1) {

				nBlockPoint += def.protectData(nBuyItem[0]);
				nItemSkill += def.protectData( nBuyItem[1]);
				nItemContinue += def.protectData( nBuyItem[2]);

				theApp.LoadQuestion(51);
				theApp.strRData[0] = strItemName;

				saveGameData();
				nScene = 1;
			}

			if (TD.nPurchase == 2) {
				nScene = 1;
			}

			break;
		case 999:
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Registered challenge ID, read as a 32-character field.
	 */
	String NetID;

	/**
	 * Scene 10 sends the entered code with a 30-second deadline, and scene 100 waits behind a
	 * cycling bar. nResult -2 and -1 show questions 910 and 911. Otherwise getResult picks the
	 * reward kind (0 block points, 1 skill items, 2 continue items) and nResult is the amount; the
	 * data is saved and question 900 plus the kind is shown.
	 */
	public void gameGift(Graphics g) {
		switch (nScene) {
		case 0:			
			focusingCtrl(new CtrlGift());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		
		case 10: {
			if (giftNet == null)
				giftNet = new NetGift();

			giftNet.setCode(((CtrlGift) focusedCtrl).strInput);
			giftNet.doNetwork();
			timeout = System.currentTimeMillis() + 30000;
			nScene = 100;
		}
			break;
			
		case 100: {
			final long nT = System.currentTimeMillis();

			theMisc._drawPopupFrame0(g, 100);
			g.setFontFgColor(16777215);

			g.drawString(GameView.mContext.getString(R.string.strGiftCheck), GameView.cx, GameView.cy - 20, 3);

			g.setColor(0);
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30,240, 30);
			g.setColor(16711680);
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, 240 * (int)(nT % 1000)/ 1000, 30);
			if (nT > timeout)
				giftNet.fState = -1;

			switch (giftNet.fState) {
			case -1:
				giftNet.disconnect();

				theApp.LoadQuestion(999);

				giftNet = null;
				nScene = 999;
				break;
			case 3:
				if(giftNet.nResult==-2)
					theApp.LoadQuestion(910);
				else if(giftNet.nResult==-1)
					theApp.LoadQuestion(911);
				else{
					
					int nR = giftNet.getResult();
					
					switch(nR){
					case 0:
						nBlockPoint += def.protectData(giftNet.nResult);
						break;
					case 1:
						nItemSkill  += def.protectData(giftNet.nResult);
						break;
					case 2:
						nItemContinue += def.protectData(giftNet.nResult);
						break;
					}
					
					saveGameData();
					theApp.nRData[0] = giftNet.nResult;
					theApp.LoadQuestion(900+nR);
					
				}
				giftNet.disconnect();
				giftNet = null;
				nScene = 999;
				break;
			}
		}
			break;
		case 900:
			TD.g_GameView.showEdit("");
			nScene = 1;
			break;		
			
		case 999:
			giftNet = null;
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	// *********************************************************************
	// * Loading thread: reads the map file and resources
	// *********************************************************************

	
	Thread loadThread = new Thread();
	/**
	 * -1 while the loader runs. It ends as 99 on success or 999 when the stage could not be
	 * prepared, and gameMain scene 10001 then uses it as the next scene.
	 */
	int nLoadResult = -1;
	/**
	 * Written by the loading thread and read every frame to size the progress bar.
	 */
	public int nLoadingPercent = 0;
	public int nNowTutorialPage=0;	
	public int nTotalTutorialPage = 9;
	int nLoadingSleep = 500;

	boolean bContinueGame = false;

	Map map = new Map();

	/**
	 * Resets the loading result and progress for the next load, and frees the three loading-screen
	 * images and the banner.
	 */
	void releaseLoadingData() {
		nLoadResult = -1;
		nLoadingPercent = 0;
		for (int i = 0; i < 3; i++)
			png.releaseImage(15, i);

		releaseBannerImage();
	}

	/**
	 * Prepares the stage, then loads resource groups while raising nLoadingPercent from 40 to 100.
	 * A challenge stage id is (area + 1) * 10000 and a normal one area * 10 + stage, so area 2
	 * stage 3 is 23 and the challenge for area 2 is 30000.
	 */
	@Override
	public void run() {
		theSound.stopAllSounds();

		nLoadingPercent = 1;

		boolean bPrepare;
		bPrepare = prepareStage(Map.bChallengeMode ? ((nCurrentArea + 1) * 10000): ( nCurrentArea * 10 + nCurrentStage));

		if (!bPrepare) {
			theApp.LoadQuestion(10);
			nNowTutorialPage = 0;
			nLoadResult = 999;
		} else {
			try{	
				theMMR.load(0);
				nLoadingPercent = 40;
				theMMR.load(53);
				nLoadingPercent = 50;
				theMMR.load(1);
				nLoadingPercent = 60;
				theMMR.load(15);
				nLoadingPercent = 70;
				theMMR.load(54);
				nLoadingPercent = 80;			
				theMMR.load(22);
				nLoadingPercent = 90;			
				theMMR.load(23);
				nLoadingPercent = 100;
			}catch(Exception e){
				e.printStackTrace();
			}		
			nNowTutorialPage = 0;
			nLoadResult = 99;
		}
	}

	/**
	 * The normal path runs scene 0, then 10000 to start the loader thread, then 10001 to draw
	 * progress until nLoadResult is set. Next comes 99, which starts timer and music (or 77777 for
	 * the tutorial on first play), and finally 1 to play. Scenes 10 to 12 are the pause dialog, 50
	 * shows pending new towers, 200 and 201 lead to the result, and 8000 ends the tutorial.
	 */
	void gameMain(Graphics g) {
		// Back from the option screen over a running stage, the map is drawn once and the pause
		// dialog is shown again.
		if (bPlayingStage) {
			if (!Map.bChallengeMode)
				releaseTempBG();
			nScene = 10;
			map.gogogo(g);
			bPlayingStage = false;
		}

		// Set when a continue item is used: rewinds one wave, restores full life, clears units,
		// skills and effects, and resumes with the map focused.
		if (bContinueGame) {
			bContinueGame = false;
			map.bEOG = false;
			map.nCurrentWave--;
			map.nCurLife = map.nLife;
			map.bShowGoWaveBtn = true;
			Map.bEndedWave = false;
			map._goNextWave(false);
			map.removeAllUnit();
			map.resetSkill();
			map.resetSkillCooltime();
			map.removeAllEffect();
			nScene = 1;
			focusedCtrl = null;
			focusingCtrl(map);
		}

		switch (nScene) {
		case 0:
			// Playing area 0 stage 3 makes tower slot 15 available the first time.
			if (!Map.bChallengeMode && newTowerInfo[15] == 0
					&& nCurrentArea == 0 && nCurrentStage == 3)
				this.updateNewTower(15);
			
			GameView.InsertAdLoadBanner();	
			nScene = 10000;
			break;

		case 2:
			nScene = 1;
		case 1:
			map.gogogo(g);
			// Each playing frame checks for an unshown tower. When one is found, the map's buttons
			// are removed, time is stopped and the screen is captured for the popup; slot 15 is
			// shown as 24, in encyclopedia type 2.
			if (!Map.bChallengeMode && this.checkNewTower() >= 0) {
				if (nShowTower == 15) {
					nEncyclopediaPopup = 2;
					nShowTower = 24;
				}
				map.buttons.removeAllChild();
				WorldTimer.stop();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
				callState(def.GAME_NEWTOWER);
			}
			break;
		case 10: {
			theSound.stopAllSounds();
			TextFile txt = new TextFile();
			txt.read(0, 1);
			// A random hint from text section (0, 1), scene theApp.getRand(0, 15), fills the pause
			// question.
			txt.readScene(theApp.getRand(0, 15));
			theApp.strRData[0] = txt.readWholeSceneText();

			theApp.darkenScreen(g, 50);

			theApp.LoadQuestion(0);
			nScene = 11;
		}
			break;
		case 11:
			// Pause answers: 0 resumes; 1 restarts through scene 0, except in challenge mode,
			// where question 6 is asked and the pause dialog shown again; 2 opens options over the
			// stage; 3 quits.
			switch (theApp.nParam) {
			case 0:
				map.playBGSnd();
				nScene = 1;
				WorldTimer.start();
				break;
			case 1:
				if (Map.bChallengeMode) {
					theApp.LoadQuestion(6);
					nScene = 12;
				} else
					nScene = 0;
				break;
			case 2:
				bPlayingStage = true;
				nGameState = def.COMMON_OPTION;
				break;
			case 3:
				map.reset();
				unfocusingCtrl();
				returnState();
				break;
			}
			break;

		case 12: {
			TextFile txt = new TextFile();
			txt.read(0, 1);
			txt.readScene(theApp.getRand(0, 15));
			theApp.strRData[0] = txt.readWholeSceneText();

			theApp.LoadQuestion(0);
			nScene = 11;
		}
			break;

		case 50: {
			// Pending towers are shown before play starts; play begins only when none remain.
			if (!Map.bChallengeMode && this.checkNewTower() >= 0) {
				if (nShowTower == 15) {
					nEncyclopediaPopup = 2;
					nShowTower = 24;
				}
				callState(def.GAME_NEWTOWER);
				break;
			}
			releaseTempBG();
			nScene = 99;
			focusingCtrl(map);
		}
			break;
		case 99:
			WorldTimer.initialize();
			WorldTimer.start();
			map.tWaveMonsterInfoTime = WorldTimer.getTime();
			map._addMainButtons();

			map.playBGSnd();
			nScene = 1;
			break;

		case 200:
		case 201:
			theApp.darkenScreen(g, 25);
			// Scene 200 fails the stage, 201 clears it.
			callState(nScene ==200 ? def.GAME_FAIL : def.GAME_CLEAR);
			break;

		case 999:
			returnState();
			break;
		case 8000:
			if (!RMS.isExist(def.strTutorial)) {
				if (theRMS.open(def.strTutorial, true)) {
					theRMS.writeBool(true);
					theRMS.close();
				}
			}
			theSound.stopAllSounds();
			Map.bTutorial = false;
			unfocusingCtrl();
			bTutorialCheck = false;
			nScene = 99;
			break;
			

		
		case 10000: {
			
			// On return from a new-tower popup the stage is already loaded, so only the tower
			// check runs.
			if(bShowNewTower){
				nScene = 50;
				bShowNewTower = false;
			}else{
				png.releaseAllImage();

				loadThread = new Thread(this);
				loadThread.start();
				nScene++;
				loadBannerImage();
			}
	
		}
			break;
		case 10001: {
			if (nLoadResult!= -1){
				// Without the tutorial record, the first successful load shows the tutorial pages
				// before play.
				if (nLoadResult == 99 && !RMS.isExist(def.strTutorial)) {
					nScene = 77777;// 튜토리얼
					focusingCtrl(new CtrlTutorial());
					releaseLoadingData();
					bTutorialCheck = true;
				} else {
					nScene = nLoadResult;
					releaseLoadingData();
				}
			} else {
				// 출력 화면 하자.

				png.drawGeneralImage(g, 15, 0, 0, 0);
				png.drawGeneralImage(g, 15, 1, 237, 459);
			
				
				g.reserveClip();
				// The clip width follows progress: at 50 percent, 412 * 50 / 100 = 206 pixels of
				// the bar are shown.
				g.setClip(237, 470,  412 * nLoadingPercent/ 100, 21);
				png.drawGeneralImage(g, 15, 2, 245, 470);
				g.recoverClip();
			}
		}
			break;
		case 10002: {
			TD.g_GameView.goGoogleDownload(velnerel_app_id[nBannerType]);
			nScene = 10001;
			}
			break;
		case 77777: {
			focusedCtrl.draw(g);
		}
			break;
		}
	}

	// *********************************************************************
	// * Game Result Functions
	// *********************************************************************

	Image tempBG = null;

	/**
	 * Frees and drops the background snapshot; repeated calls do nothing.
	 */
	void releaseTempBG() {
		if (tempBG != null)
			tempBG.free();
		tempBG = null;
	}

	boolean bClearStage;

	int nPrevDay;
	int nPrevMonth;
	int nPrevYear;
	int nStampDay;

	long nLightTime;
	long nSaveLoginTime;

	int nAddContinueItemCnt = 0;

	int nObtainPoint;
	/**
	 * Block points for each newly earned star, by area; areas past 5 use the last value.
	 */
	int nAreaObtainPoint[] = { 30, 50, 100, 150, 200, 200 };

	/**
	 * In normal play, scene 0 adds the map's statistics, awards stars, points and achievements,
	 * saves the stage, opens the next one and shows the clear or fail control. Later scenes leave,
	 * handle a continue (22-23), or handle its purchase (30, 40). In challenge mode it only shows
	 * the rank result and leaves.
	 */
	public void gameResult(Graphics g) {
		if (!Map.bChallengeMode) {
			switch (nScene) {
			case 0:
				bClearStage = nGameState == def.GAME_CLEAR;
				final int nWaveClearGold = map.nWaveClearGold;

				nAccumulateGold += map.nAcquiredTotalGold;
				nBuildTowerTotalCount += map.nBuildTowerCount;
				nUsedSkillTotalCount += map.nUsedSkillCount;
				nUpgradeTotalCount += map.nUpgradeTowerCount;

				releaseTempBG();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);

				focusingCtrl(bClearStage ? new CtrlClearGame()
						: new CtrlFailedGame());

				nObtainPoint = 0;

				if (bClearStage) {
					insertAchievement(0, false);

					int addBlock;
					int nOffset = 1;

					// Stars are bits 1 to nResultStar of the mask loaded by prepareStage, and only
					// stars not earned before pay. In area 1 a first 4-star clear pays 50 + 50 +
					// 50 + 250, since the last of four stars counts five times, plus acquired gold
					// / 50; 1000 gold adds 20, for 420.
					for (int i = nOffset; i < map.nResultStar + nOffset; i++) {
						if (!getStageInfo(i)) {
							if (nCurrentArea < 6)
								addBlock = nAreaObtainPoint[nCurrentArea];
							else
								addBlock = nAreaObtainPoint[5];

							if (map.nResultStar == 4
									&& i == map.nResultStar + nOffset - 1) {
								nObtainPoint += addBlock * 5;
							} else
								nObtainPoint += addBlock;

							if (i == 1 && nCurrentStage == 5) {
								bAutoStartChallengeMode = true;
							}

							setStageInfo(i);
						}
					}
					nObtainPoint += map.nAcquiredTotalGold / 50;

					final int nCurStage = nCurrentArea * 10 + nCurrentStage;

					// The mask is saved before openStage, which reloads nStageState for another
					// stage.
					saveStageState(nCurStage);

					// Clearing stage 5 opens the first stage of the next area; any other stage
					// opens the one after it.
					if (nCurrentStage == 5)
						openStage((nCurrentArea + 1) * 10);
					else
						openStage(nCurStage + 1);

					focusingCtrl(new CtrlClearGame());

					nBlockPoint += def.protectData(nObtainPoint);
				} else {
					insertAchievement(1, false);

					focusingCtrl(new CtrlFailedGame());
				}

				if (nMissOutMonTotalCount >= 100)
					insertAchievement(5, false);

				if (nAccumulateGold >= 100000)
					insertAchievement(6, false);

				if (countKilledMonster() >= 20)
					insertAchievement(7, false);

				if (nKilledWorkMon >= 1000)
					insertAchievement(8, false);

				if (nKilledFlyMon >= 500)
					insertAchievement(9, false);

				if (nKilledTotalCount >= 10000)
					insertAchievement(10, false);

				if (nBuildTowerTotalCount >= 500)
					insertAchievement(11, false);

				if (nUsedSkillTotalCount >= 500)
					insertAchievement(12, false);

				if (nUpgradeTotalCount >= 1000)
					insertAchievement(13, false);

				// Clearing with exactly 1 life left grants achievement 14.
				if (def.getProtectData( map.nCurLife) == 1 && bClearStage)
					insertAchievement(14, false);

				if (nWaveFastCallGold >= 3000)
					insertAchievement(15, false);

				saveGameData();
				nScene++;
				break;
			case 2:
				nScene = 1;
			case 1:
				g.drawImage(tempBG, 0, 0);
				focusedCtrl.draw(g);

				break;
			// Scenes 10 and 20 return one state, while 11 and 21 return two; a clear of area 6
			// stage 5 through scene 11 then opens the ending.
			case 10:
			case 20:
				map.reset();
				theSound.stopAllSounds();
				releaseTempBG();
				unfocusingCtrl();

				png.releaseAllImage(); 
			
				
				g.resetClip();
				returnState();
				break;
			case 11:
			case 21:
				png.releaseAllImage();
				map.reset();
				theSound.stopAllSounds();
				releaseTempBG();
				unfocusingCtrl();
				returnState();
				returnState();

				System.gc();

				if (bClearStage && nScene == 11 && nCurrentArea == 6
						&& nCurrentStage == 5) {
					callState(def.GAME_ENDING);

				}else{
					Log.d("devTest","END Game!!");
					if(var_.IsAdShow())
						GameView.showInsertAdMobBanner();
				}
				break;

			// With continue items, question 40 asks to use one. Without any, the pack size from
			// text section (0, 4), scene 6, argument 2 is offered for purchase.
			case 22: {
				if (def.getProtectData(nItemContinue) > 0) {
					theApp.LoadQuestion(40);
					nScene++;
				} else {
					theText.read(0, 4);
					theText.readScene(6);
					theApp.nRData[0] = nAddContinueItemCnt = theText
							.getIntArg(2);

					theApp.LoadQuestion(41);
					nScene = 30;
				}
			}
				break;

			// Using a continue deducts def.PROTECTION_DATA from the protected count and sets
			// bContinueGame, so gameMain rewinds the wave after returnState.
			case 23:
				if (theApp.nParam == 1) {
					nItemContinue -= def.PROTECTION_DATA;
					png.releaseAllImage();
					releaseTempBG();
					bContinueGame = true;
					returnState();
					saveGameData();
					map.InitTower();

				} else {
					nScene = 1;
				}
				break;

			case 30:
				if (theApp.nParam == 0) {
					nScene = 1;
				} else {
					TD.g_GameView.doPurchase(TD.nPurchasePID = 6);
					nScene = 40;
				}
				break;

			// Polled until TD.nPurchase is 1 or 2; on 1 the purchased continues are added and
			// saved.
			case 40:
				if (TD.nPurchase == 1) {
					theApp.LoadQuestion(42);
					nItemContinue += def.protectData( nAddContinueItemCnt);
					saveGameData();
					nScene = 1;
				}

				if (TD.nPurchase == 2) {
					nScene = 1;
				}
				break;
			}
		} else {
			switch (nScene) {
			case 0:
				releaseTempBG();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);

				focusingCtrl(new CtrlRankResult());
				nScene++;
				break;
			case 2:
				nScene = 1;
			case 1:
				g.drawImage(tempBG, 0, 0);
				focusedCtrl.draw(g);

				break;
			// Challenge results return three states; scene 20 then opens the ranking.
			case 10:
			case 20:
				png.releaseAllImage();
				map.reset();
				theSound.stopAllSounds();
				releaseTempBG();
				unfocusingCtrl();
				returnState();
				returnState();
				returnState();

				System.gc();

				if (nScene == 20) {
					callState(def.GAME_RANKING);
				}

				break;

			}

		}
	}

	// *********************************************************************
	// * Game Achievement Functions
	// *********************************************************************

	final int MAX_ACHIEVEMENT_CNT = 25;

	/**
	 * Bit mask of unlocked achievements, indices 0 to MAX_ACHIEVEMENT_CNT - 1.
	 */
	int nAchievement = 0;

	void setAchievement(final int nIndex) {
		nAchievement |= (1 << nIndex);
	}

	boolean isAchieve(int nIndex) {
		boolean bResult = false;

		if ((nAchievement & (1 << nIndex)) != 0)
			bResult = true;
		return bResult;
	}

	/**
	 * Counts the set bits among the first MAX_ACHIEVEMENT_CNT achievements.
	 */
	int countAchievement() {
		int n = 0;
		for (int i = 0; i < MAX_ACHIEVEMENT_CNT; i++)
			if (isAchieve(i))
				n++;
		return n;
	}

	public void gameAchievement(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlAchievement());
			nScene++;
			break;
		case 2:
			nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 999:
			unfocusingCtrl();
			returnState();
			break;
		}
	}

	/**
	 * Persisted in record '_ig_' through its own RMS instance rather than theRMS.
	 */
	int isInstalledGame = 0;

	boolean saveInstalledGame() {
		boolean bResult = true;

		RMS rms = new RMS();
		if (rms.open("_ig_", true)) {
			rms.writeInt(isInstalledGame);
			rms.close();
		} else {
			bResult = false;
		}
		return bResult;

	}

	boolean loadInstalledGame() {
		boolean bResult = false;

		RMS rms = new RMS();
		if (rms.open("_ig_", false)) {
			isInstalledGame = rms.readInt();
			rms.close();
			bResult = true;
		} else
			isInstalledGame = 0;

		return bResult;
	}

	// *********************************************************************
	// * Game Update Functions
	// *********************************************************************
	public void gameUpdate(Graphics g) {
		int cx, cy;
		switch (nScene) {
		case 0:
			updateFile = new NetUpdate();
			updateFile.doNetwork();
			nScene = 100;

			TD.g_ArmActivity.StartGoogle();
			break;
		case 100: {
			cx = GameView.cx;
			cy = GameView.cy - 20;
	
			if(updateFile.bReadList &&updateFile.nTotalDownload > 0 ){
				final int nM = updateFile.nTotalDownload;
				final int nC = updateFile.nCurrentDownload;				

				png.drawGeneralImage(g, 15, 0, 0, 0);
				png.drawGeneralImage(g, 15, 1, 237, 459);
				
				// For example, 3 of 12 files gives 25 percent, a 103-pixel bar.
				int nCheckPercent = (int) (((float) nC / nM) * 100);
				
				g.reserveClip();
				g.setClip(237, 470,  412 * nCheckPercent/ 100, 21);
				png.drawGeneralImage(g, 15, 2, 245, 470);
				g.recoverClip();

			}

			switch (updateFile.fState) {
			case -1:
				updateFile.disconnect();

				theApp.LoadQuestion(999);

				nScene = 9999;
				break;
			case 3:
				updateFile.disconnect();

				loadMastery();
				SaveDownLoadInfo();
				nScene = 999;
				break;
			}
		}
			break;
		case 999:
			updateFile = null;
			nGameState = def.COMMON_TITLE;
			break;
		case 9999:
			updateFile = null;
			nGameState = def.COMMON_FRONT1;
			break;
		}
	}

	// *********************************************************************
	// * Game Touch Functions
	// *********************************************************************

	public boolean keyPressed(int nKey) {
		return false;
	}

	@Override
	public boolean onPressed(int px, int py) {
		if (bTutorialCheck) {
			if (focusedCtrl != null) {
				return focusedCtrl.onPressed(px, py);
			}
		} else if (nScene == 1) {
			if (nLastScene != 1)
				return false;
			
			if(nShowBannerState>=3&&nGameState == def.COMMON_MAINMENU){
				// 배너 누를때
			}
			
			if (focusedCtrl != null) {
				return focusedCtrl.onPressed(px, py);
			}

		}
		return false;
	}

	@Override
	public boolean onDragged(int px, int py) {
		if (bTutorialCheck) {
			return true;
		} else {
			if (nScene == 1) {
				if (nLastScene != 1)
					return false;

				if (focusedCtrl != null) {
					return focusedCtrl.onDragged(px, py);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onReleased(int px, int py) {
		if (bTutorialCheck) {
			if (focusedCtrl != null) {
				return focusedCtrl.onReleased(px, py);
			}
		} else if (nScene == 1) {
			if (nLastScene != 1)
				return false;

			// A release the control does not consume moves nScene to 2, which most screen handlers
			// fold back into scene 1 on the next frame. In the title state a release always counts
			// as consumed.
			if ( (focusedCtrl != null && focusedCtrl
					.onReleased(px, py)) ||  nGameState == def.COMMON_TITLE)
				return true;
			nScene++;
			return true;
		}
		return false;
	}

}
