/*
 * Runs one tower-defence stage: it loads the stage's wave script, map and prices, then holds the
 * gold, life, wave progress, towers and every object on the field for that stage. prepare() clears
 * the old stage with reset(), reads the stage and game data, and builds the four skills. After
 * that, gogogo() runs once per frame. It draws everything, spawns enemies for the current wave and
 * checks for a win or a loss. Towers are the scene's children, and each tower also has a marker in
 * objs, which is sorted by Y so that depth draws correctly. Button callbacks only store a pending
 * build, sell or super upgrade in a field, and draw() applies it on the next frame. Gold and life
 * are mostly kept in def.protectData form and read back with def.getProtectData.
 */
package velnerel.game.ToyZ_Google;

import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.io.FileInputStream;
import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;
import velnerel.lib.mmr.TDM;
import velnerel.lib.mmr.TDMapData;
import velnerel.lib.mmr.TDPoint;

public class Map extends CtrlScene {

    /**
     * One tower that the stage script builds before play starts, read from text scenes 11 onward.
     * idx is the child index of the empty base to replace and type is the base tower type. levelup
     * is how many upgrades to apply. sType is 0 for no super upgrade, otherwise the super type
     * plus one.
     */
    class ForcedAddTower {
        int idx;
        int levelup;
        int sType;
        int type;

        ForcedAddTower() {
        }
    }

    /**
     * Describes one radial-menu button before it becomes a real CtrlButton. _drawCmdButton fills
     * these on the menu's first frame, and _cmdBtnDrawing animates them and then converts them.
     * type picks the background image and subType the foreground image. notification is the ID
     * later passed to btnNotified. bLock marks a tower not unlocked by mastery, and such a button
     * also hides its price.
     */
    class cmdBtn {
        int gold;
        int idx;
        int notification;
        int subType;
        int type;
        boolean bDisable;
        boolean bLock;

        cmdBtn() {
            bDisable = false;
            bLock = false;
        }
    }

    /**
     * Spawn schedule of one wave. tCreate, nUnitType and nLine are parallel arrays indexed by
     * spawn order, holding at most 100 entries. curWaveUnitCnt says how many entries are filled.
     * The cur* arrays hold the summaries that prepare() derives for the next-wave preview.
     */
    class waveClass {

        int nextWaveDelay;
        int curWaveUsedLine[];
        int curWaveUnitCnt;
        int curWaveUnitType[];
        int curWaveUnitTypeCnt[];
        int tCreate[];
        int nUnitType[];
        int nLine[];

        /**
         * Builds the preview summaries from the spawn list. Types are stored plus one, so a 0 slot
         * means empty. curWaveUnitType lists distinct types in first-seen order, and
         * curWaveUnitTypeCnt counts repeats after the first, which is why makeMonInfoImage adds 1.
         * Example: nUnitType {3,3,5} gives types {4,6} and counts {1,0}, so the preview shows 2 of
         * type 3 and 1 of type 5.
         */
        void prepare() {
            for(int i = 0; i < curWaveUnitCnt; i++) {
                int n = nUnitType[i];
                for(int j = 0; j < curWaveUnitCnt; j++) {
                    if(curWaveUnitType[j] == n + 1) {
                        curWaveUnitTypeCnt[j]++;
                        break;
                    }
                    if(curWaveUnitType[j] == 0) {
                        curWaveUnitType[j] = n + 1;
                        break;
                    }
                }

            }

            // Collects the distinct lanes used by the wave, again stored plus one so that 0 ends
            // the list. searchStartWaveBtn uses this list to place one start marker per lane.
            for(int i = 0; i < curWaveUnitCnt; i++) {
                int n = nLine[i];
                for(int j = 0; j < curWaveUnitCnt; j++) {
                    if(curWaveUsedLine[j] == n + 1)
                        break;
                    if(curWaveUsedLine[j] == 0) {
                        curWaveUsedLine[j] = n + 1;
                        break;
                    }
                }

            }

        }

        /**
         * The summary arrays are sized to WAVE_MAX_UNITCLASS (32) and the spawn arrays to
         * WAVE_MAX_UNITCNT (100). _readStageData writes the spawn entries without a bound check of
         * its own.
         */
        waveClass() {
            nextWaveDelay = 0;
            curWaveUsedLine = new int[32];
            curWaveUnitCnt = 0;
            curWaveUnitType = new int[32];
            curWaveUnitTypeCnt = new int[32];
            tCreate = new int[100];
            nUnitType = new int[100];
            nLine = new int[100];
        }
    }

    /**
     * Index of the next unit to spawn in the current wave. _goNextWave resets it to 0 and
     * manageWave advances it one spawn per call.
     */
    static int nCurCreatingUnit;
    static int nLastUnitCnt;
    static int nTempBuffType;
    /**
     * The tower whose radial menu is open. The menu drawing, attack-range preview and btnNotified
     * all act on it, and a plain erase of the command buttons clears it.
     */
    public static TowerBase tempTower;
    static int nTestCount = 0;
    static int nTestCheck = 0;
    static boolean bEraseBtn = false;
    /**
     * Frame counter for building the radial menu. _drawCmdButton fills cmdBtnList only when the
     * counter is 1, increments it on every frame the animation is still running, and
     * changeTempTowerState sets it back to 0.
     */
    static int nCmdBtnBlock = 0;
    public static boolean bTutorial = false;
    static boolean bEasyMode = false;
    static boolean bChallengeMode = false;
    /**
     * Challenge-mode settings read by index in this class: [0] life, [1] gold, [2] plane-skill
     * charges, [3] score penalty per elapsed second, [4] and [6..8] survival bonuses, [5] score
     * per life. [12] selects the rating entry and [13] divides the total score into block points.
     */
    static int[] nChallengeData = new int[16];
    static int[] nDownRating = new int[4];
    static int nDownArmor = 0;
    static boolean bEndedWave = false;
    public static int nEnemyUnitCount = 0;
    static int nGlobalBuffValue = 0;
    static int nGlobalBuffType = 0;
    /**
     * Length in milliseconds of the global buff bar. globalBuff sets it, and drawGlobalBuff uses
     * it both as the hold time and as the denominator of the shrinking bar.
     */
    static int nBuffTime = 10000;
    static long tGlobalKeepBuff = 0L;
    /**
     * Which radial menu to build for tempTower: 1 is the build menu for an empty base, 2 is
     * upgrade or super upgrade with sell, and 3 is sell with an optional rally-point button. 0
     * means nothing pending.
     */
    public static int nShowCmdBtn = 0;
    public static long tShowCmdBtnTime = 0L;
    static boolean bInputRP = false;
    Skill[] mySkillList;
    int nBuildCompletedSuperTower;
    int nBuildTowerCount;
    int nCurLife;
    int nCurrentWave;
    int nGold;
    int nLife;
    int nMaxLane;
    int nMaxTrapCnt;
    int nStage;
    int nTotalWave;
    int nUpgradeTowerCount;
    int nUsedSkillCount;
    int nWaveClearGold;
    StageData stageData;
    long tChallenge;
    long tGlobalBuffAni;
    public TDMapData mapData = null;
    CtrlScene buttons = new CtrlScene();
    int nHeroTowerCount = 0;
    boolean[] bEnabledSkill = new boolean[4];
    boolean[] bEnabledBaseTower = new boolean[5];
    boolean[] bEnabledSuperTower = new boolean[10];
    int[] nInitTowerPrice = new int[5];
    int[] nSuperTowerPrice = new int[10];
    /**
     * Number of fixed main buttons at the front of buttons; _addMainButtons sets it to 7. Every
     * child at this index or later is a temporary radial-menu button, which is how enableCmdButton
     * and _eraseCmdButton tell the two apart.
     */
    int UI_BNT_COUNT = 0;
    int nBoxCreativeRate = 0;
    int nBoxMonsterHP = 0;
    int nJoJoHP = 0;
    int nTotalMonsterCount = 0;
    int nPlaneSkillCount = 0;
    final int WAVE_MAX_UNITCLASS;
    final int WAVE_MAX_UNITCNT;
    /**
     * One waveClass per wave, rebuilt on every stage load. Its length equals nTotalWave.
     */
    waveClass[] waveArray;
    /**
     * World time at which each wave began. manageWave subtracts it from the current time to decide
     * when each scheduled unit is due.
     */
    long[] tWaveStartingTime;
    long tNextWaveIdle;
    /**
     * Pending wave-start request, consumed at the top of the next manageWave. 1 comes from the
     * idle timer running out and 2 from the player pressing the button; only 2 earns early-call
     * gold in _goNextWave.
     */
    int nGoNextWave;
    boolean bCheckAliveSoldier;
    boolean bLifeRegen;
    /**
     * Number of traps currently on the field. addTrap raises it up to nMaxTrapCnt, and rendering
     * lowers it when a trap finishes.
     */
    int nHasTrap;
    Unit_BoxMon unitBoxMon;
    Image imgMonsterInfo;
    int startWaveBtnCnt;
    int[] xStartWaveBtn;
    int[] yStartWaveBtn;
    boolean bShowGoWaveBtn;
    long tWaveMonsterInfoTime;
    double[] nMapPointDistance;
    int[][][] nMapPoint;
    int nUsedGold;
    int nAcquiredTotalGold;
    public TowerBase towerComplete;
    public TowerBase towerSell;
    public TowerBase towerSuperUpgrade;
    int xScroll;
    int yScroll;
    int nGlobalBuffState;
    int nUseSkill;
    int[] nSkillCoolTime;
    int[] nSkillDamage;
    int nMiniBombCount;
    /**
     * Every object on the field (tower markers, both sides' units, bullets, traps and rally
     * flags), drawn in Y order by rendering. Removal during iteration is done with remove(i--) so
     * that no element is skipped.
     */
    ArrayList<MyObj> objs;
    /**
     * Short-lived effects, drawn after objs in insertion order and never sorted. drawEffects drops
     * each one once its tDisappear time has passed.
     */
    ArrayList<MyObj> effObjs;
    int nCmdIncY;
    int nCmdStartAngle;
    int nCmdBtnLength;
    int nCmdBtnShowTime;
    /**
     * Rows of the upgrade menu, chosen by whether the tower has a rally-point button. Each entry n
     * becomes subType n+7 and notification n+100, except that 1 becomes 110 (sell).
     */
    int[][] cmdArray;
    int[][] cmdArray2;
    /**
     * Offset of a button's price digits, indexed by button type (0 for build buttons, 1 for
     * level-menu buttons). Only those two types ever reach a price lookup.
     */
    int[] xCost;
    int[] yCost;
    int nBtnSpacingAngle;
    ArrayList<cmdBtn> cmdBtnList;
    int xPriorityBtn;
    boolean bEOG;
    int nResultStar;
    int nTotalScore;
    int[] nChallengeScore;
    Unit selectedUnit;
    Unit selectedEnemy;
    int[] nGameSpeed;

    /**
     * Sets the wave limits, empty per-stage state and the constant tables used by the radial
     * menus. Stage data itself is loaded later by prepare.
     */
    public Map() {
        WAVE_MAX_UNITCLASS = 32;
        WAVE_MAX_UNITCNT = 100;
        waveArray = null;
        tWaveStartingTime = null;
        tNextWaveIdle = 0L;
        nGoNextWave = 0;
        bCheckAliveSoldier = false;
        bLifeRegen = false;
        nHasTrap = 0;
        unitBoxMon = null;
        imgMonsterInfo = null;
        startWaveBtnCnt = 0;
        xStartWaveBtn = new int[5];
        yStartWaveBtn = new int[5];
        bShowGoWaveBtn = false;
        tWaveMonsterInfoTime = 0L;
        nMapPointDistance = null;
        nMapPoint = null;
        nUsedGold = 0;
        nAcquiredTotalGold = 0;
        towerComplete = null;
        towerSell = null;
        towerSuperUpgrade = null;
        xScroll = 0;
        yScroll = 0;
        nGlobalBuffState = 0;
        nUseSkill = 0;
        nSkillCoolTime = new int[4];
        nSkillDamage = new int[4];
        nMiniBombCount = 0;
        objs = new ArrayList<>();
        effObjs = new ArrayList<>();
        nCmdIncY = 0;
        nCmdStartAngle = 0;
        nCmdBtnLength = 100;
        nCmdBtnShowTime = 300;
        int cmdTable[][] = {
        		{0, 1},
        		{0, 2, 1}
        };
    	cmdArray = cmdTable;
        int cmdTable2[][] = {
        		{0, 1, 2},
        		{0, 1, 10, 2}
        };
        cmdArray2 = cmdTable2;
        xCost = (new int[] {
            40, 36
        });
        yCost = (new int[] {
            55, 48
        });
        nBtnSpacingAngle = 0;
        cmdBtnList = new ArrayList<>();
        xPriorityBtn = 0;
        bEOG = false;
        nResultStar = 0;
        nTotalScore = 0;
        nChallengeScore = new int[10];
        selectedUnit = null;
        selectedEnemy = null;
        nGameSpeed = (new int[] {
            1, 2, 4
        });
        bClipping = false;
    }

    /**
     * Loads stage nStage from scratch. reset() runs first so nothing from a previous stage
     * remains. Skills are rebuilt only when the stage data could be read, and the return value
     * tells the caller whether the stage is playable.
     */
    boolean prepare(int nStage) {
        reset();
        this.nStage = nStage;
        boolean bResult = readStageData(nStage);
        if(!bResult) {
            bResult = false;
        } else
        {
        	resetSkill();
        	bResult = true;
        }

        return bResult;
    }

    /**
     * Selects the tower's idle animation from its type and level. The archer steps 2 frames per
     * level and moves its two archer figures 16 frames per level, 8 apart. Example: level 2 uses
     * tower frame TOWER_OFFSET+4 and figures 16 and 24. Type 1 steps 4 frames per level, and types
     * 2 and 3 step 3 frames per level.
     */
    void setTowerMotion(TowerBase t) {
        if(t.nType == 0) {
            Tower_Archer _t = (Tower_Archer)t;

            _t.mtTower.setMotion(_t.TOWER_OFFSET + 2 + (_t.nLevel - 1) * 2, 100);
            _t.archerMotion[0].setMotion((_t.nLevel - 1) * 16, _t.nMotionDelay);
            _t.archerMotion[1].setMotion((_t.nLevel - 1) * 16 + 8, _t.nMotionDelay);
        } else
        if(t.nType == 1) {
            t.mtTower.setMotion(t.TOWER_OFFSET + 2 + (t.nLevel - 1) * 4, 100);
        } else
        if(t.nType != 2 && t.nType != 3) {
            if(t.nType >= 10 || t.nType <= 13)
                t.mtTower.setMotion(t.TOWER_OFFSET + 1, 10000);
        } else
            t.mtTower.setMotion(t.TOWER_OFFSET + 2 + (t.nLevel - 1) * 3, 100);
    }

    /**
     * Turns the empty base at child index into a tower of the given type at the base price,
     * without charging gold. addTower2 inserts the new tower at the same index, pushing the old
     * base to index+1, where it is then removed. Tower order in child therefore stays as the
     * script expects.
     */
    TowerBase addTower(int index, int type) {
        TowerBase t = (TowerBase)child.get(index);
        t.nPrice = nInitTowerPrice[type];
        t.nType = type;
        // Drops the old base's draw marker from objs; its removal from child happens two lines
        // below.
        removeTower(t);
        t = addTower2(t.nType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, -1, t.nPrice, index);
        child.remove(index + 1);
        t.setState(TowerBase.TOWER_STATE_IDLE);
        return t;
    }

    /**
     * Adds the upgrade cost to the tower's recorded price before upgrading, so the half-price
     * refund on sale counts every upgrade. Mastery bonuses are applied again after _prepareData
     * has loaded the new level's data.
     */
    void upgradeTower(int index) {
        TowerBase t = (TowerBase)child.get(index);
        t.nPrice += def.getProtectData(t.nNextPrice);
        t.upgrade();
        t._prepareData();
        applyMastery(t, t.nType);
    }

    /**
     * Scripted super upgrade, with no gold charged. Like the button path it raises the level, adds
     * the super price from nSuperTowerPrice[nType*2+type] and replaces the tower in place at the
     * same child index.
     */
    TowerBase superUpgradeTower(int index, int type) {
        TowerBase t = (TowerBase)child.get(index);
        t.nLevel++;
        t.nPrice += nSuperTowerPrice[t.nType * 2 + type];
        t.nSuperType = type;
        // Super tower type = base type * 2 + 10 + choice. Example: base type 3 with choice 1 gives
        // 17, and base type 4 gives 18 or 19.
        int superTowerType = t.nType * 2 + 10 + t.nSuperType;
        TowerBase sTower;
        // For types 18 and 19, upgradeUnits converts the old tower's field units to the new tower
        // before the old one is removed.
        if(superTowerType >= 18 && superTowerType <= 19) {
            sTower = addTower2(superTowerType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice, index);
            upgradeUnits(t, sTower, superTowerType);
            removeTower(t);
            child.remove(index + 1);
        } else
        {
            sTower = addTower2(superTowerType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice, index);
            removeTower(t);
            child.remove(index + 1);
        }
        // Carries the rally direction and target priority over from the replaced tower, so the
        // player's settings survive the upgrade.
        sTower.nRallyPointAngle = t.nRallyPointAngle;
        sTower.nPriorityType = t.nPriorityType;
        sTower.setState(TowerBase.TOWER_STATE_IDLE);
        return sTower;
    }

    /**
     * Tower factory that inserts at child index idx instead of appending, keeping each tower at
     * the same child index as the base it replaces. An unknown type returns null and changes
     * nothing. Types below 10 start at level 1. Each tower gets a marker in objs with Y = cy + 30
     * so that it sorts among the units for drawing.
     */
    TowerBase addTower2(int nType, int x, int y, int ra, int xR, int yR, int superType, int price, int idx) {
        TowerBase t = null;
        switch(nType) {
        default:
            break;

        case 0:
            t = new Tower_Archer(this);
            break;

        case 1:
            t = new Tower_Bomber(this);
            break;

        case 2:
            t = new Tower_Crystal(this);
            break;

        case 3:
            t = new Tower_Fire(this);
            break;

        case 4:
            t = new Tower_Hero(this);
            // Counts hero towers. enableCmdButton and the build menu disable the hero button while
            // this is above 0, which limits a map to one hero tower.
            nHeroTowerCount++;
            break;

        case 10:
        case 11:
        case 12:
        case 13:
            t = new Tower_SuperGrade(this);
            break;

        case 14:
            t = new Tower_Super_Crystal1(this);
            break;

        case 15:
            t = new Tower_Super_Crystal2(this);
            break;

        case 16:
            t = new Tower_SuperFire1(this);
            break;

        case 17:
            t = new Tower_SuperFire2(this);
            break;

        case 18:
            t = new Tower_SuperHeroD(this);
            break;

        case 19:
            t = new Tower_SuperHeroH(this);
            break;
        }
        if(t != null) {
            if(nType < 10)
                t.nLevel = 1;
            // Any superType other than -1 marks a super tower. Its nSuperType becomes nType - 10
            // and is recorded in the completed-super bitmask for the achievement check that
            // follows.
            if(superType != -1) {
                t.nSuperType = nType - 10;
                buildCompletSuperTower(t);
                if(countSuperTower() >= 8)
                    theCommon.insertAchievement(23, true);
            }
            t.nPrice = price;
            t.prepare(x, y, 100, 100, ra, xR, yR, nType);
            insertChild(t, idx);
            MyObj o = new MyObj();
            // The marker for the tower itself; rendering draws the tower through o.pTower when it
            // reaches this marker in sorted order.
            o.set(0, t.cy + 30, MyObj.OBJ_TOWER, 0, 0);
            o.pTower = t;
            _addObj(o);
            applyMastery(t, nType);
        }
        return t;
    }

    /**
     * Builds the seven fixed buttons in child order. Children 0 and 1 are at the top right and
     * notify 1 (speed) and 0 (pause). Children 2 to 4 are the skill buttons and notify 3 to 5.
     * Child 5 starts the next wave (notify 6) and child 6 is the plane skill (notify 7). Other
     * code reaches these buttons by child index, so this order must not change.
     */
    void _addMainButtons() {
        Image img = png.prepareImages(3, 2);
        img.bRetain = true;
        // Counting i down makes child 0 the left of the two top buttons, since its x is ASW -
        // (w+2)*2.
        for(int i = 1; i >= 0; i--) {
            CtrlButton btn = new CtrlButton(GameView.ASW - ((int)img.getWidth() + 2) * (i + 1), 0, img);
            btn.setNotify(new CtrlNotify(this, i));
            btn.move(GameView.ASW, 5, 1000);
            buttons.addChild(btn);
        }

        // Three skill buttons, each 106 px wide, placed from the right edge. They start disabled,
        // and _drawMainCmdBtn re-evaluates them every frame.
        for(int i = 2; i >= 0; i--) {
            img = png.prepareImages(5, (2 - i) * 2 + 1);
            img.bRetain = true;
            CtrlButton btn = new CtrlButton(GameView.ASW - (i + 1) * 106, GameView.ASH - ((int)img.getHeight() + 2), img);
            Image imgFG = png.prepareImages(5, (2 - i) * 2 + 1);
            imgFG.bRetain = true;
            btn.setFGImage(imgFG);
            Image imgD = png.prepareImages(5, (2 - i) * 2 + 2);
            imgD.bRetain = true;
            btn.setDisabledFGImage(imgD);
            btn.setNotify(new CtrlNotify(this, 2 - i + 3));
            btn.move(GameView.ASW, GameView.ASH - ((int)img.getHeight() + 2), 1000);
            btn.bDisable = true;
            buttons.addChild(btn);
        }

        // Next-wave button, child 5. It starts disabled and is enabled only while bShowGoWaveBtn
        // is set.
        img = png.prepareImages(5, 7);
        img.bRetain = true;
        CtrlButton btn = new CtrlButton(0, (GameView.ASH - ((int)img.getHeight() + 2)) + 10, img);
        btn.setNotify(new CtrlNotify(this, 6));
        Image imgFG = png.prepareImages(5, 8);
        imgFG.bRetain = true;
        btn.setFGImage(imgFG);
        Image imgD = png.prepareImages(5, 9);
        imgD.bRetain = true;
        btn.setDisabledFGImage(imgD);
        btn.move(-(int)img.getWidth(), GameView.ASH - ((int)img.getHeight() + 2), 500);
        btn.bDisable = true;
        buttons.addChild(btn);

        // Plane-skill button, child 6. Its disabled image is the same as its normal image.
        img = png.prepareImages(5, 13);
        img.bRetain = true;
        CtrlButton btn1 = new CtrlButton((GameView.ASW - 470) + 18, GameView.ASH - (int)img.getHeight() + 8, img);
        btn1.setNotify(new CtrlNotify(this, 7));
        imgFG = png.prepareImages(5, 14);
        imgFG.bRetain = true;
        btn1.setFGImage(imgFG);
        btn1.setDisabledFGImage(img);
        btn1.setFGTwoImage(true);
        btn1.move(GameView.ASW, GameView.ASH - ((int)img.getHeight() + 2), 1000);
        btn1.bDisable = true;
        buttons.addChild(btn1);
        buttons.bClipping = false;
        UI_BNT_COUNT = 7;
    }

    /**
     * Parses the stage's wave script. Scene 0 gives the wave count, gold, life, lane count and
     * clear gold. Scene 1 gives the box-monster settings. Each wave i lists one spawn per scene,
     * starting at scene (i+1)*100. The method then loads the map, places an empty base on each
     * tower point and applies the scripted towers. nLoadingPercent moves from 10 to 40 with short
     * sleeps along the way.
     */
    void _readStageData() {
        theText.setText(stageData.getWaveData(), false);
        theText.readScene(0);
        nTotalWave = theText.getIntArg(0);
        // Challenge mode takes gold, life and plane charges from nChallengeData instead of the
        // script. It skips scene 1, apart from the lane count read from scene 0.
        if(bChallengeMode) {
            nGold = nChallengeData[1];
            nCurLife = nChallengeData[0];
            nLife = nCurLife;
            nPlaneSkillCount = nChallengeData[2];
            nMaxLane = theText.getIntArg(3);
            nWaveClearGold = 0;
            nBoxCreativeRate = 0;
            nBoxMonsterHP = 10;
            nJoJoHP = 10;
            // The decoded value k in nChallengeData[12] picks the rating from nChallengeData[k +
            // 8]. Example: k = 1 reads index 9. A value of 0 or less keeps the rating at 100.
            if(nChallengeData[12] > 0)
                nDownRating[0] = def.getProtectData(nChallengeData[(def.getProtectData(nChallengeData[12]) + 9) - 1]);
            else
                nDownRating[0] = 100;
        } else {
            // Gold and life are stored in protected form, and later reads go through
            // def.getProtectData.
            nGold = def.protectData(theText.getIntArg(1));
            nCurLife = def.protectData(theText.getIntArg(2));
            nLife = nCurLife;
            nMaxLane = theText.getIntArg(3);
            nWaveClearGold = theText.getIntArg(4);
            theText.readScene(1);
            nBoxCreativeRate = theText.getIntArg(0);
            nBoxMonsterHP = theText.getIntArg(1);
            nJoJoHP = theText.getIntArg(2);
            // Easy mode reads four rating values from scene 2 into nDownRating.
            if(bEasyMode) {
                theText.readScene(2);
                for(int i = 0; i < 4; i++)
                    nDownRating[i] = theText.getIntArg(i);

            }
        }

        // Each progress step sleeps theCommon.nLoadingSleep ms. An interrupted sleep is ignored
        // and loading continues.
        theCommon.nLoadingPercent = 10;
        try {
            Thread.sleep(theCommon.nLoadingSleep);
        }
        catch(Exception e) { }

        if(waveArray != null) {
            for(int i = 0; i < waveArray.length; i++)
                waveArray[i] = null;

            waveArray = null;
        }
        if(tWaveStartingTime != null)
            tWaveStartingTime = null;
        tWaveStartingTime = new long[nTotalWave];
        waveArray = new waveClass[nTotalWave];
        nTotalMonsterCount = 0;
        int i = 0;
        int j;
        // Wave i reads scenes (i+1)*100 + j until one has a create time of 0. Example: wave 0
        // reads scenes 100, 101, … and wave 1 reads 200, 201, ….
        for(; i < nTotalWave; i++) {
            waveArray[i] = new waveClass();
            j = 0;
            do {
                theText.readScene((i + 1) * 100 + j);
                int createTime = theText.getIntArg(0);
                if(createTime == 0)
                    break;
                waveArray[i].tCreate[j] = createTime;
                // The unit type is drawn at random between scene arguments 1 and 2, so the wave
                // mix can differ from run to run.
                waveArray[i].nUnitType[j] = theApp.getRand(theText.getIntArg(1), theText.getIntArg(2));
                waveArray[i].nLine[j] = theText.getIntArg(3);
                j++;
                nTotalMonsterCount++;
            } while(true);
            // The delay before the next wave comes from argument 2 of the terminating scene, the
            // one whose create time is 0. By this point j equals the number of spawns read.
            waveArray[i].nextWaveDelay = theText.getIntArg(2);
            waveArray[i].curWaveUnitCnt = j;
            waveArray[i].prepare();
            // Reports 20 percent once, when the loop reaches the middle wave.
            if(i == nTotalWave / 2) {
                theCommon.nLoadingPercent = 20;
                try {
                    Thread.sleep(theCommon.nLoadingSleep);
                }
                catch(Exception e) { }
            }
        }

        theCommon.nLoadingPercent = 30;
        try {
            Thread.sleep(theCommon.nLoadingSleep);
        }
        catch(Exception e) { }
        try {
            if(mapData != null) {
                mapData.delete();
                mapData = null;
            }
            // Each tower point in the loaded map gets an empty base (type -1) with its rally-point
            // value. Child indices therefore follow the map's tower-point order, and the scripted
            // towers refer to bases by that index.
            TDM tdm = new TDM();
            mapData = tdm.load(stageData.getMapData());
            for(int i1 = 0; i1 < mapData.twList.size(); i1++) {
                TDPoint pt = mapData.twList.get(i1);
                addTowerBase(pt.x, pt.y, mapData.nRPArray[i1], 0, 0);
            }

        }
        catch(Exception e) { }
        // Scene 10 gives the number of scripted towers, and scene 11 + k describes tower k. All
        // descriptions are read first, before any tower is built.
        if(theText.readScene(10)) {
            int cnt = theText.getIntArg(0);
            if(cnt > 0) {
                ForcedAddTower fat[] = new ForcedAddTower[cnt];
                int k = 0;
                for(; k < cnt; k++) {
                    fat[k] = new ForcedAddTower();
                    theText.readScene(k + 11);
                    fat[k].idx = theText.getIntArg(0);
                    fat[k].type = theText.getIntArg(1);
                    fat[k].levelup = theText.getIntArg(2);
                    fat[k].sType = theText.getIntArg(3);
                }

                k = 0;
                do {
                    if(k >= cnt)
                        break;
                    // The order matters: addTower builds on the base, upgradeTower repeats levelup
                    // times, the optional super upgrade replaces the tower in place, and the
                    // animation is set last on whichever object is now at that index.
                    TowerBase t = addTower(fat[k].idx, fat[k].type);
                    j = 0;
                    do {
                        if(j >= fat[k].levelup)
                            break;
                        upgradeTower(fat[k].idx);
                        j++;
                    } while(true);
                    if(fat[k].sType > 0)
                        t = superUpgradeTower(fat[k].idx, fat[k].sType - 1);
                    setTowerMotion(t);
                    k++;
                } while(true);
            }
        }
        theCommon.nLoadingPercent = 40;
        try {
            Thread.sleep(theCommon.nLoadingSleep);
        }
        catch(Exception e) { }
    }

    /**
     * Releases the previous StageData, then prepares the new one. It returns false without reading
     * anything if the stage files cannot be prepared.
     */
    boolean readStageData(int nStage) {
        boolean bResult = true;
        if(stageData != null) {
            stageData.release();
        }
        stageData = null;
        stageData = new StageData();
        if(!stageData.prepareingGameData(nStage)) {
            bResult = false;
        } else
        {
            // _readStageData must come first: it sets base gold and life, and initGameData then
            // adds the mastery bonuses on top. Running them in the reverse order would overwrite
            // the bonuses.
            _readStageData();
            initGameData();
            bResult = true;
        }        
        return bResult;
    }

    /**
     * Loads game text idx from the app's private file "<idx>.mtx", decrypting it in place before
     * handing it to theText. Any exception falls back to theText.read(1, idx). bDownloadData is
     * fixed to false here, so that fallback is the path taken.
     */
    public boolean readGameData(int idx) {
        boolean bDownloadData = false;
        boolean bResult = true;
        try {
            ContextWrapper cw = new ContextWrapper(GameView.mContext);
			FileInputStream is = cw.openFileInput(String.valueOf(idx) + ".mtx");
			byte[] by = new byte[is.available()];
			is.read(by);
			is.close();

            def.DecryptBuffer(by, 0, by.length);
            theText.setText(by);
        }
        catch(Exception e) {
            if(!bDownloadData)
                bResult = theText.read(1, idx);
            else
                bResult = false;
        }
        return bResult;
    }

    /**
     * Loads the tower and super-tower prices, skill cooldowns and damage, and which towers and
     * skills the player's masteries unlock, then adds the mastery bonuses to starting gold and
     * life. Mastery 30 is a percentage discount on every price.
     */
    void initGameData() {
        readGameData(1000);
        int nR = theCommon.findMasteryID(30).getAuctualEffValue();
        int i = 0;
        for(; i < 5; i++) {
            theText.readScene((i + 1) * 1000);
            nInitTowerPrice[i] = theText.getIntArg(0);
            // The discount rounds down through integer division. Example: price 205 with 10
            // percent gives 205 - 20 = 185.
            if(nR > 0)
                nInitTowerPrice[i] -= (nInitTowerPrice[i] * nR) / 100;
            for(int j = 0; j < 2; j++) {
                int idx = i * 2 + j;
                theText.readScene(idx + 6000);
                nSuperTowerPrice[idx] = theText.getIntArg(0);
                if(nR > 0)
                    nSuperTowerPrice[idx] -= (nSuperTowerPrice[idx] * nR) / 100;
            }

        }

        // Scene 200 holds the four cooldowns in seconds (arguments 0 to 3), converted to
        // milliseconds, followed by the four damage values. Only skills 0 to 2 get a mastery
        // cooldown cut, from masteries 1030 to 1032.
        theText.readScene(200);
        int nLen = nSkillCoolTime.length;
        for(i = 0; i < nLen; i++) {
            nSkillCoolTime[i] = theText.getIntArg(i) * 1000;
            nSkillCoolTime[i] -= i >= 3 ? 0 : theCommon.findMasteryID(i + 1030).getAuctualEffValue();
            nSkillDamage[i] = theText.getIntArg(nLen + i);
            if(i == 0) {
                nSkillDamage[i] += theCommon.findMasteryID(1040).getAuctualEffValue();
                nMiniBombCount = theCommon.findMasteryID(1050).getAuctualEffValue();
            } else
            if(i == 2)
                nSkillDamage[i] += theCommon.findMasteryID(1022).getAuctualEffValue();
        }

        // Skills 0 to 2 unlock when masteries 1010 to 1012 have a level. Skill 3 instead depends
        // on having charges left. The tutorial unlocks every skill and tower.
        for(i = 0; i < 3; i++) {
            bEnabledSkill[i] = theCommon.findMasteryID(i + 1010).getLevel() > 0;
            if(bTutorial)
                bEnabledSkill[i] = true;
        }

        if(bChallengeMode)
            bEnabledSkill[3] = def.getProtectData(nPlaneSkillCount) > 0;
        else
            bEnabledSkill[3] = def.getProtectData(theCommon.nItemSkill) > 0;
        for(i = 0; i < 5; i++) {
            // Base tower i unlocks with mastery i*1000 + 2010, that is 2010, 3010, …, 6010.
            bEnabledBaseTower[i] = theCommon.findMasteryID(i * 1000 + 2000 + 10).getLevel() > 0;
            if(bTutorial)
                bEnabledBaseTower[i] = true;
        }

        for(i = 0; i < 10; i++) {
            // Super tower i pairs with base tower i/2: mastery (i/2)*1000 + 2050 + i%2. Example: i
            // = 3 gives mastery 3051.
            bEnabledSuperTower[i] = theCommon.findMasteryID((i / 2) * 1000 + 2050 + i % 2).getLevel() > 0;
            if(bTutorial)
                bEnabledSuperTower[i] = true;
        }

        // The bonuses are added in protected form, the same form in which _readStageData stored
        // the base values. Life then starts full.
        nGold += def.protectData(theCommon.findMasteryID(10).getAuctualEffValue());
        nLife += def.protectData(theCommon.findMasteryID(11).getAuctualEffValue());
        nCurLife = nLife;
    }

    /**
     * Per-frame order: draw first, then spawn and advance waves, then check for a win or a loss.
     */
    void gogogo(Graphics g) {
        draw(g);
        manageWave();
        endOfGame();
    }

    /**
     * Advances the wave schedule. Create times are in tenths of a second: a tCreate of 25 spawns
     * the unit 2500 ms after the wave starts. At most one unit spawns per call, so two units due
     * at the same moment appear on consecutive frames. Nothing runs while nCurrentWave is -1, that
     * is before the first wave.
     */
    void manageWave() {
        // A queued start request is handled first, so a button press takes effect on this same
        // frame.
        if(nGoNextWave > 0) {
            _goNextWave(nGoNextWave == 2);
            nGoNextWave = 0;
        }
        if(nCurrentWave >= 0 && nTotalWave >= nCurrentWave + 1) {
            waveClass wc = waveArray[nCurrentWave];
            // Units are still due in this wave. Each call checks only the next one, in schedule
            // order.
            if(wc.curWaveUnitCnt > nCurCreatingUnit) {
                int nT = (int)(WorldTimer.getTime() - tWaveStartingTime[nCurrentWave]);
                if(nT > wc.tCreate[nCurCreatingUnit] * 100) {
                    addUnit(wc.nUnitType[nCurCreatingUnit], wc.nLine[nCurCreatingUnit], null, false);
                    nCurCreatingUnit++;
                    if(nCurCreatingUnit == wc.curWaveUnitCnt) {
                        nLastUnitCnt = nCurCreatingUnit;
                    }
                }
            } else
            if(nCurrentWave + 1 < nTotalWave) {
                // On the first idle frame the code shows the lane markers and starts the countdown
                // of nextWaveDelay tenths of a second. When the countdown ends, the next wave is
                // queued automatically (request 1).
                if(!bShowGoWaveBtn) {
                    searchStartWaveBtn();
                    tNextWaveIdle = WorldTimer.getTime() + wc.nextWaveDelay * 100;
                } else
                if(tNextWaveIdle < WorldTimer.getTime())
                    nGoNextWave = 1;
            } else {
                bEndedWave = true;
            }
        }
    }

    /**
     * Sets every skill's last-use time 500 seconds in the past, so each skill with a shorter
     * cooldown is ready as soon as the first wave begins.
     */
    void resetSkillCooltime() {
        for(int i = 0; i < 4; i++)
        	mySkillList[i].tSavedCoolTime = WorldTimer.getTime() - 500000L;

    }

    /**
     * Stages whose number ends in 5 play track 2 and all others play track 7. The other track is
     * stopped first, so only one plays at a time.
     */
    void playBGSnd() {
        if(theCommon.nCurrentStage % 10 == 5) {
            theSound.stopSound(7);
            theSound.playSound(2, true, 1000);
        } else {
            theSound.stopSound(2);
            theSound.playSound(7, true, 1000);
        }
    }

    /**
     * Starts the next wave. It does nothing unless the start button is showing, and clearing
     * bShowGoWaveBtn first means one button press starts only one wave.
     */
    void _goNextWave(boolean byPlayer) {
        if(bShowGoWaveBtn) {
            bShowGoWaveBtn = false;
            if(nCurrentWave + 1 <= nTotalWave) {
                playBGSnd();
                int nG;
                // First wave: records the challenge start time, makes all skills ready and sets
                // the trap limit to the level of mastery 12 plus the effect of mastery 31.
                if(nCurrentWave == -1) {
                    tChallenge = WorldTimer.getTime();
                    resetSkillCooltime();
                    nMaxTrapCnt = theCommon.findMasteryID(12).getLevel() + theCommon.findMasteryID(31).getAuctualEffValue();
                } else
                if(!bLifeRegen && nCurLife < nLife) {
                    nCurLife += def.protectData(theCommon.findMasteryID(21).getAuctualEffValue());
                    if(nLife < nCurLife)
                        nCurLife = nLife;
                }
                if(byPlayer && nCurrentWave >= 0) {
                    // Calling a wave early pays 1 gold per 500 ms left on the idle timer. Example:
                    // 7000 ms left gives 14 gold, shown next to the next-wave button (child 5).
                    nG = (int)(tNextWaveIdle - WorldTimer.getTime()) / 500;
                    if(nG > 0) {
                        if(!bTutorial)
                            theCommon.nWaveFastCallGold += nG;
                        CtrlButton btn = (CtrlButton)buttons.getChildAt(5);
                        addGold(nG, 0, btn.x + 90, btn.y + 10);
                    }
                    // Makes the next rendering pass count this wave for every soldier still alive;
                    // rendering clears the flag again after one pass.
                    bCheckAliveSoldier = true;
                }
                addTrap();
                addBoxMonster();
                nCurCreatingUnit = 0;
                // The wave index is incremented before its start time is stored, so the first wave
                // writes index 0.
                tWaveStartingTime[++nCurrentWave] = WorldTimer.getTime();
                theSound.playSound(5, false, 0);
            }
        }
    }

    /**
     * Tops traps up to nMaxTrapCnt. Each trap is placed by walking a throwaway wolf along a random
     * lane to a random time of 5000 to 14999 and taking its position then. The wolf itself never
     * enters objs.
     */
    void addTrap() {
        if(nHasTrap < nMaxTrapCnt) {
            for(int i = nHasTrap; i < nMaxTrapCnt; i++) {
                Unit u = new Unit_Wolf();
                u.preparePath(this, theApp.getRnd(nMaxLane), null);
                u.prepareData(0);
                int p[] = new int[2];
                u.setTargetedTime();
                // The position is written into p as {x, y}.
                u.calcPosition(theApp.getRnd(10000) + 5000, p);
                Trap o = new Trap(this);
                o.set(p[0], p[1], MyObj.OBJ_TRAP, 0, 0);
                _addObj(o);
                nHasTrap++;
            }

        }
    }

    /**
     * Can spawn one box monster per wave start. It needs no box monster already alive and no
     * global buff running, and then succeeds with nBoxCreativeRate percent chance. The box drops
     * in from y = -100 onto a random point of a random lane.
     */
    void addBoxMonster() {
        // getRnd(100) below the rate means a rate of 0 never spawns a box and a rate of 100 always
        // does.
        if(unitBoxMon == null && nGlobalBuffType == 0 && theApp.getRnd(100) < nBoxCreativeRate) {
            Unit_BoxMon u = new Unit_BoxMon();
            u.loadMotion();
            u.preparePath(this, theApp.getRnd(nMaxLane), null);
            u.prepareData(90);
            if(nBoxMonsterHP > 0)
                u.nCurHealth = u.nHealth = nBoxMonsterHP;
            int p[] = new int[2];
            u.setTargetedTime();
            u.calcPosition(u._nFlowTime = theApp.getRnd(5000) + 5000, p);
            // UNIT_DROP together with sx/sy/gy and tDrop makes the unit fall from sy to gy.
            u.nState = Unit.UNIT_DROP;
            u.nObjType = MyObj.OBJ_UNIT_E;
            // Type 777 marks the box monster. rendering and _removeEnemyUnit check for it so that
            // a box reaching the goal costs no life and a destroyed box triggers globalBuff
            // instead of a monster kill.
            u.nUnitType = 777;
            u.sx = p[0];
            u.sy = -100;
            u.gy = p[1];
            u.tDrop = WorldTimer.getTime();
            u.stop();
            nEnemyUnitCount++;
            // Random box type from 1 to 11.
            u.nBoxType = Ctrl.theApp.getRnd(11) + 1;
            objs.add(u);
            unitBoxMon = u;
        }
    }

    /**
     * Shows the start-wave button and places one marker per lane the next wave uses. Each marker
     * sits at the third path point of its lane (index 2), and the lane number is stored plus one.
     * The preview image of the next wave's monsters is rebuilt at the same time.
     */
    void searchStartWaveBtn() {
        bShowGoWaveBtn = true;
        int c = nCurrentWave + 1;
        startWaveBtnCnt = 0;
        for(int i = 0; i < waveArray[c].curWaveUsedLine.length; i++) {
            int p = waveArray[c].curWaveUsedLine[i];
            if(p == 0)
                break;
            startWaveBtnCnt++;
            // Lane values are stored plus one, so p - 1 is the lane index into mapData.ptList.
            xStartWaveBtn[i] = mapData.ptList[p - 1].get(2).x;
            yStartWaveBtn[i] = mapData.ptList[p - 1].get(2).y;
        }

        makeMonInfoImage(GameView.mGameCanvas);
    }

    /**
     * Builds the next wave's monster preview in two passes: first the total width, then the
     * drawing. Each entry takes 27 px for the icon, 20 px for the separator and 15 px per digit of
     * its count. Example: a count of 12 needs 27 + 20 + 30 = 77 px.
     */
    void makeMonInfoImage(Graphics g) {
        if(imgMonsterInfo != null)
            imgMonsterInfo = null;
        int _y = 0;
        int nW = 0;
        // The width pass stops at the first empty slot (0), just as the drawing pass does.
        for(int i = 0; i < waveArray[nCurrentWave + 1].curWaveUnitType.length && waveArray[nCurrentWave + 1].curWaveUnitType[i] != 0; i++) {
            nW += 27;
            nW += 20;
            nW += String.valueOf(waveArray[nCurrentWave + 1].curWaveUnitTypeCnt[i] + 1).length() * 15;
        }

        // The image is 34 px tall and exactly as wide as all entries. drawMonsterInfo clips it to
        // 320 px.
        imgMonsterInfo = Image.createImage(nW, 34);
        Graphics imgG = imgMonsterInfo.getGraphics();
        int _x = 0;
        for(int i = 0; i < waveArray[nCurrentWave + 1].curWaveUnitType.length; i++) {
            int n = waveArray[nCurrentWave + 1].curWaveUnitType[i];
            if(n == 0)
                break;
            int cnt = waveArray[nCurrentWave + 1].curWaveUnitTypeCnt[i] + 1;
            // n is the unit type plus one, so the icon index n - 1 + 4 equals type + 4.
            imgG.drawImage(png.prepareImages(6, n - 1 + 4), _x, _y);
            _x += 27;
            imgG.drawImage(png.prepareImages(6, 3), _x, 8);
            _x += 20;
            theMisc._drawNumber(imgG, png.prepareImages(6, 2), _x - 2, 7, 16, 27, cnt, 12, 20);
            _x += String.valueOf(cnt).length() * 15;
        }

    }

    /**
     * Draws a bobbing marker over each start lane while the start button shows. The bounce height
     * comes from the cosine of world time. The shadow scales with the height but never below half
     * size, because yPos2 is held at 10 or more out of 20.
     */
    void drawStartWaveLane(Graphics g) {
        if(bShowGoWaveBtn) {
            // The cosine argument repeats every 180 units of time/10, so the bounce repeats every
            // 1800 ms of world time.
            int yPos = (int)(MathExt.cos(1L + WorldTimer.getTime() / 10L % 180L) * 20.0D);
            Image imgShadow = png.prepareImages(3, 14);
            for(int i = 0; i < startWaveBtnCnt; i++) {             
                int yPos2 = yPos;
                // A negative or small bounce would shrink the shadow to nothing, so its scale
                // floor is 10/20.
                if(yPos2 < 10)
                    yPos2 = 10;
                png.drawGeneralImageScaled(g, imgShadow, xStartWaveBtn[i] - 5, yStartWaveBtn[i], (imgShadow.bmp.getWidth() * yPos2) / 20, (imgShadow.bmp.getHeight() * yPos2) / 20, 3);
                png.drawGeneralImage(g, 3, 13, xStartWaveBtn[i], (yStartWaveBtn[i] - 30) - yPos, 3);
            }
        }
    }

    /**
     * The monster preview panel slides up 60 px during the first second after
     * tWaveMonsterInfoTime. Example: 500 ms in, it stands 30 px above the bottom.
     */
    void drawMonsterInfo(Graphics g) {
        if(bShowGoWaveBtn) {
            long curT = WorldTimer.getTime();
            int yPos = 60;
            long nT = curT - tWaveMonsterInfoTime;
            // Integer math on long values keeps the slide linear, reaching 60 exactly at 1000 ms.
            if(nT < 1000L)
                yPos = (int)((60L * nT) / 1000L);

            int _x = 125;
            int _y = GameView.ASH - yPos;
            g.setAlpha(192);
            png.drawGeneralImage(g, 6, 0, _x, _y - 6);
            g.setAlpha(255);
            g.reserveClip();
            g.setClip(145, _y + 8, 320, 46);
            g.drawImage(imgMonsterInfo, 145, _y + 8);
            g.recoverClip();
            // The tutorial hides the bouncing hint image; the preview panel itself still shows.
            yPos = (int)(MathExt.cos(curT / 5L % 180L) * 10.0D);
            if(!bTutorial)
                png.drawGeneralImage(g, 3, 15, 10, (GameView.ASH - 120) - yPos);
        }
    }

    /**
     * Clears all per-stage state before a new stage loads: animations, the field lists, the
     * temporary buttons, map and wave data, the counters and the skills.
     */
    void reset() {
        theMMR.removeAll();
        // Speed 2 is normal play; btnNotified toggles between 2 and 4.
        WorldTimer.nSpeed = 2;
        nHeroTowerCount = 0;
        nCmdBtnBlock = 0;
        nEnemyUnitCount = 0;
        nUseSkill = 0;
        bShowGoWaveBtn = false;
        nMapPointDistance = null;
        bEndedWave = false;
        Unit_Hero.nHeroKilledUnit = 0;
        removeAllChild();
        objs.clear();
        effObjs.clear();
        buttons.removeAllChild();
        // -1 means no wave has started yet. manageWave does nothing until _goNextWave moves this
        // to 0.
        nCurrentWave = -1;
        tempTower = null;
        bLifeRegen = false;
        nHasTrap = 0;
        nAcquiredTotalGold = 0;
        nUsedGold = 0;
        selectedUnit = null;
        bCheckAliveSoldier = false;
        nGlobalBuffState = 0;
        nGlobalBuffType = 0;
        unitBoxMon = null;
        nDownArmor = 0;
        bEOG = false;
        if(mySkillList != null) {
	        for(int i = 0; i < 4; i++) {
	            mySkillList[i] = null;
	        }

	    }
        mySkillList = null;
        if(mapData != null) {
            mapData.delete();
            mapData = null;
        }
        if(waveArray != null) {
            for(int i = 0; i < waveArray.length; i++)
                waveArray[i] = null;

            waveArray = null;
        }
        if(tWaveStartingTime != null)
            tWaveStartingTime = null;
        nUpgradeTowerCount = 0;
        nUsedSkillCount = 0;
        nBuildTowerCount = 0;
        nBuildCompletedSuperTower = 0;
        bInputRP = false;
        nGoNextWave = 0;
    }

    /**
     * Sets bit nSuperType (masked to 0 to 31) in a bitmask of super types built this stage;
     * tutorial builds are not recorded. Building the same type twice sets the same bit, so each
     * type counts once.
     */
    void buildCompletSuperTower(TowerBase t) {
        if(!bTutorial)
            nBuildCompletedSuperTower |= 1 << (t.nSuperType & 0x1f);
    }

    /**
     * Counts only bits 0 to 7, so of super types 0 to 9 the last two (the hero ones, 18 and 19)
     * never count toward the total of 8.
     */
    int countSuperTower() {
        int cnt = 0;
        for(int i = 0; i < 8; i++)
            if((nBuildCompletedSuperTower & 1 << i) != 0)
                cnt++;

        return cnt;
    }

    /**
     * Adds gold with an optional pop-up effect at (x, y). Effect type 1 also adds the mastery-20
     * bonus and counts toward the gold total used for the challenge score.
     */
    void addGold(int nG, int effectType, int x, int y) {
        // While global buff 10 is active, every gain loses 1. A gain of 1 then becomes 0 and
        // nothing is added.
        if(nGlobalBuffType == 10)
            nG--;
        if(nG > 0) {
            switch(effectType) {
            default:
                break;

            // Effect 1001 and 1002 motions are created through addEffObj; case 1 adds its mastery
            // bonus after its effect is created.
            case 0:
                addEffObj(x, y, MyObj.OBJ_EFFECT, 1001, 100000);
                break;

            // Only these gains count in nAcquiredTotalGold. Refunds and early-call gold use effect
            // type 0 and are left out.
            case 1:
                addEffObj(x, y, MyObj.OBJ_EFFECT, 1002, 100000);
                nG += theCommon.findMasteryID(20).getAuctualEffValue();
                nAcquiredTotalGold += nG;
                break;
            }
            nGold += def.protectData(nG);
            if(def.getProtectData(nGold) >= 3000)
                theCommon.insertAchievement(2, true);
            // Gold changed, so radial buttons that have become affordable are re-checked.
            enableCmdButton();
        }
    }

    /**
     * Looks only at the radial buttons after the fixed ones. It enables a disabled button once its
     * price (nReservedValue[2]) is affordable and its tower is unlocked. It never disables a
     * button that is enabled.
     */
    synchronized void enableCmdButton() {
        if(buttons.child.size() > UI_BNT_COUNT) {
            for(int i = UI_BNT_COUNT; i < buttons.child.size(); i++) {
                CtrlButton btn = (CtrlButton)buttons.child.get(i);
                // Locked buttons store a price of -1, which always passes this test. They stay
                // disabled because their unlock flag below is false.
                if(btn.bDisable && btn.nReservedValue[2] <= def.getProtectData(nGold)) {
                    int type = btn.nReservedValue[1];
                    boolean bEnabled = false;
                    // subType 2 to 6 are the five base towers, with the hero (6) further limited
                    // to one per map. subType 7 (upgrade) checks
                    // bEnabledBaseTower[nReservedValue[3]], which _cmdBtnDrawing sets to 0.
                    // subType 11 and up are super towers at index subType - 11. Any other subType
                    // leaves the button disabled.
                    if(type >= 2 && type <= 6) {
                        bEnabled = bEnabledBaseTower[type - 2];
                        if(type == 6 && nHeroTowerCount > 0)
                            bEnabled = false;
                    } else
                    if(type == 7)
                        bEnabled = bEnabledBaseTower[btn.nReservedValue[3]];
                    else
                    if(type > 10)
                        bEnabled = bEnabledSuperTower[type - 11];
                    // Any other subType reaching this line sets bEnabled false, so the button
                    // keeps its disabled state.
                    btn.bDisable = !bEnabled;
                }
            }

        }
    }

    /**
     * Removes only the first marker in objs that points at t. The tower remains in child, and the
     * caller must remove it there.
     */
    void removeTower(TowerBase t) {
        for(int i = 0; i < objs.size(); i++)
            if(t == objs.get(i).pTower)
            {
                objs.remove(i);
                break;
            }

    }

    /**
     * Calls Init on the tower behind each bullet, crystal or fire object. A tower that owns
     * several such objects gets Init once per object.
     */
    void InitTower() {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if((o.nObjType == MyObj.OBJ_BULLET || o.nObjType == MyObj.OBJ_CRISTAL || o.nObjType == MyObj.OBJ_FIRE) && objs.get(i).pTower != null) {
                TowerBase pT = objs.get(i).pTower;
                if(pT != null) {                	
                    pT.Init();
                }
            }
        }

    }

    void removeAllEffect() {
        effObjs.clear();
    }

    /**
     * Clears the field down to the tower markers. Units go through their removal hooks first, so
     * barrack slots, tower unit counts and the enemy count stay correct.
     */
    void removeAllUnit() {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            switch(o.nObjType) {
            case MyObj.OBJ_TOWER:
                break;

            case MyObj.OBJ_UNIT:
                removeUserUnit((Unit)o);
                // Stepping i back after remove keeps the next element from being skipped.
                objs.remove(i--);
                break;

            case MyObj.OBJ_UNIT_E:
                removeEnemyUnit((Unit)o);
                objs.remove(i--);
                break;

            default:
                objs.remove(i--);
                break;
            }
        }

    }

    /**
     * Rebuilds the four skills in a fixed slot order. Cooldowns, damage, buttons and the charge
     * checks all use these indices (0 nuclear, 1 freeze, 2 cymbals, 3 airplane).
     */
    void resetSkill() {
        if(mySkillList != null) {
            for(int i = 0; i < 4; i++) {
                mySkillList[i] = null;
            }

        }
        mySkillList = null;
        // Slot 3 also receives theApp.
        mySkillList = new Skill[4];
        mySkillList[0] = new SkillNuclear(this);
        mySkillList[1] = new SkillFreeze(this);
        mySkillList[2] = new SkillCymbals(this);
        mySkillList[3] = new SkillAirplane(this, theApp);
    }

    /**
     * Draws the whole frame in layers: background, pending tower changes, attack range, field
     * objects, lane markers, radial menu, HUD, wave preview, the selected unit's sight and skill
     * effects. Only one pending tower change is applied per frame, because each branch ends the
     * loop with break.
     */
    @Override
    public void draw(Graphics g) {
        g.drawImage(stageData.getBGImage(), 0, 0);
        // A release outside any button or a finished action sets bEraseBtn, and the erase happens
        // here, before the menu is drawn again.
        eraseCmdButton();
        // btnNotified stores these three targets instead of changing child itself, so tower
        // replacement happens here, outside input handling.
        if(towerComplete != null || towerSell != null || towerSuperUpgrade != null)
        {
            for(int i = 0; i < child.size(); i++) {
                TowerBase t = (TowerBase)child.get(i);
                if(t == towerComplete) {
                    towerComplete = null;
                    // Unlike addTower2, this overload appends, so a built tower moves to the end
                    // of child and the base is removed at i. The gold was already charged in
                    // btnNotified.
                    TowerBase addT = addTower(t.nType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, -1, t.nPrice);
                    addT.nRallyPointAngle = t.nRallyPointAngle;
                    removeTower(t);
                    // The base is still at i because the new tower was appended after it.
                    child.remove(i);
                    if(++nBuildTowerCount >= 20)
                        theCommon.insertAchievement(3, true);
                    break;
                }
                // Selling restores an empty base with the same rally data. Crystal towers also
                // clear their bullets, and type 15 undoes its crystal effect on enemies. The
                // tower's soldiers are removed, and the hero count drops for hero types.
                if(t == towerSell) {
                    towerSell = null;
                    if(t.nType == 4 || t.nType == 18 || t.nType == 19)
                        nHeroTowerCount--;
                    // The replacement base is appended, so the sold tower's slot is removed at i
                    // right after.
                    addTowerBase(t.cx, t.cy, t.nRallyPointAngle, t.xRallyPoint, t.yRallyPoint);
                    boolean bBasic = true;
                    // Type 15 restores its targets through the non-basic restore path, and all
                    // other crystal types use the basic one.
                    if(t.nType == 15) {
                        bBasic = false;
                    }
                    if(t.nType == 2 || t.nType == 14 || t.nType == 15)
                        t.currentMap.RemoveAllBullet(t, bBasic);
                    if(t.nType == 15)
                        CristalPowerRelease(t);
                    removeUnits(t);
                    removeTower(t);
                    child.remove(i);
                    break;
                }
                // A super upgrade bought through btnNotified, which already charged the gold and
                // set nSuperType.
                if(t != towerSuperUpgrade)
                    continue;
                // The level is raised on the old tower before it is replaced, which is what marks
                // the replacement as beyond level 3.
                towerSuperUpgrade.nLevel++;
                towerSuperUpgrade = null;
                int superTowerType = t.nType * 2 + 10 + t.nSuperType;
                TowerBase sTower;
                // The formula matches superUpgradeTower: base type * 2 + 10 + nSuperType. Hero
                // supers (18 and 19) drop the old tower's units, while crystal supers clear the
                // old tower's crystal bullets.
                if(superTowerType >= 18 && superTowerType <= 19) {
                    sTower = addTower(superTowerType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice);
                    removeUnits(t);
                    removeTower(t);
                } else {
                    sTower = addTower(superTowerType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice);
                    boolean bBasic = true;
                    if(t.nType == 15)
                        bBasic = false;
                    if(t.nType == 2 || t.nType == 14 || t.nType == 15)
                        t.currentMap.RemoveAllBullet(t, bBasic);
                    removeTower(t);
                }
                sTower.nRallyPointAngle = t.nRallyPointAngle;
                sTower.nPriorityType = t.nPriorityType;
                nUpgradeTowerCount++;
                child.remove(i);
                break;
            }

        }
        drawAttackRange(g);
        rendering(g);
        drawStartWaveLane(g);
        drawCmdButton(g);
        drawUI(g);
        drawMonsterInfo(g);
        // Shows the pressed soldier's sight range: a fill at alpha 32, then an opaque outline of
        // the same circle centred on the unit.
        if(selectedUnit != null) {
            g.setAlpha(32);
            g.setColor(65280);
            int px = selectedUnit.x - selectedUnit.nSightRange;
            int py = selectedUnit.y - selectedUnit.nSightRange;
            int sw = selectedUnit.nSightRange * 2;
            int sh = selectedUnit.nSightRange * 2;
            g.fillArc(px, py, sw, sh, 0, 360);
            g.setAlpha(255);
            g.drawArc(px, py, sw, sh, 0, 360);
        }
        drawSkill(g);
    }

    void drawSkill(Graphics g) {
        for(int i = 0; i < mySkillList.length; i++)
            mySkillList[i].draw(g);

    }

    /**
     * Draws the top bar with life, gold and "wave / total". During the first second of world time
     * the bar slides down 22 px. Example: at 500 ms it is drawn 11 px above its final place.
     */
    void drawUI(Graphics g) {
        int yPos = 0;
        long nT = WorldTimer.getTime();
        // Before 1000 ms, yPos = 22 - 22*nT/1000. After that it stays 0 and the bar sits in place.
        if(nT < 1000L)
            yPos = 22 - (int)((22L * nT) / 1000L);
        int _x = GameView.cx - 450;
        int _y = 22 - yPos;
        png.drawGeneralImage(g, 3, 1, _x, _y-22);
        Image imgGoldNum = png.prepareImages(3, 11);
        Image imgLifeNum = png.prepareImages(3, 18);
        Image imgWaveNum = png.prepareImages(3, 19);
        // Life is clamped at 0 so the counter never shows a negative number. endOfGame checks for
        // 0 or less.
        if(nCurLife <= 0)
            nCurLife = 0;
        _y -= 4;
        theMisc._drawNumber(g, imgLifeNum, _x + 70, _y, 18, 29, def.getProtectData(nCurLife), 16, 20);
        theMisc._drawNumber(g, imgGoldNum, _x + 158, _y, 18, 29, def.getProtectData(nGold), 16, 20);
        // Wave numbers are shown from 1, so the -1 before the first wave displays as 0.
        theMisc._drawNumber(g, imgWaveNum, (_x + 406) - 94, _y, 18, 28, nCurrentWave + 1, 16, 24);
        theMisc._drawNumber(g, imgWaveNum, (_x + 420) - 94, _y, 18, 28, nTotalWave, 16, 20);
        _drawMainCmdBtn(g);
        drawGlobalBuff(g);
    }

    /**
     * Animates the active global buff banner. State 0 records the start time. State 1 slides the
     * banner 50 px down over 500 ms and then starts the hold timer. State 2 shows a bar that
     * shrinks as nBuffTime runs out. State 3 slides the banner back up and clears the buff type.
     */
    void drawGlobalBuff(Graphics g) {
        if(nGlobalBuffType > 0) {
            int dx = GameView.cx + 40;
            int dy = -50;
            int nMove = 50;
            int nSize = 230;
            long nT;
            // State 0 draws nothing; it only records the start time and moves on to state 1.
            switch(nGlobalBuffState) {
            case 0:
                tGlobalBuffAni = WorldTimer.getTime();
                nGlobalBuffState++;
                break;

            case 1:
                nT = WorldTimer.getTime() - tGlobalBuffAni;
                if(nT > 500L) {
                    tGlobalKeepBuff = WorldTimer.getTime() + nBuffTime;
                    nGlobalBuffState++;
                    nT = 500L;
                }
                // Slides from dy = -50 to 0. Example: at 250 ms, dy = 250*50/500 - 50 = -25.
                dy = (int)nT * nMove / 500 - 50;
                break;

            case 2:
                dy = nMove - 50;
                break;

            case 3:
                nT = WorldTimer.getTime() - tGlobalBuffAni;
                if(nT > 500L) {
                    nGlobalBuffState = 0;
                    nGlobalBuffType = 0;
                    nT = 500L;
                }
                dy = nMove - (int)nT * nMove / 500 - 50;
                break;
            }
            if(nGlobalBuffState > 0) {
                int nAddXpos = 10;
                if(nTempBuffType < 6)
                    png.drawGeneralImage(g, 1, 22, dx - nAddXpos, dy);
                if(nGlobalBuffState < 2) {
                    if(nTempBuffType < 6)
                        png.drawGeneralImage(g, 1, 20, dx - nAddXpos, dy);
                } else
                if(nGlobalBuffState == 2) {
                    if(nTempBuffType < 6) {
                        g.reserveClip();
                        nT = tGlobalKeepBuff - WorldTimer.getTime();
                        if(nT < 0L) {
                            nT = 0L;
                            tGlobalBuffAni = WorldTimer.getTime();
                            nGlobalBuffState++;
                        }
                        // Bar width in pixels = remaining ms * 230 / nBuffTime. Example: 5000 of
                        // 10000 ms left gives 115. The clip starts at the right-hand part, so the
                        // bar empties from the left.
                        int barS = (int)nT * nSize / nBuffTime;
                        g.setClip((dx - nAddXpos) + (nSize - barS), dy, barS, 82);
                        png.drawGeneralImage(g, 1, 20, dx - nAddXpos, dy);
                        g.recoverClip();
                    }
                }
                if(nTempBuffType < 6)
                    png.drawGeneralImage(g, 24, nTempBuffType - 1, dx - nAddXpos, dy);
            }
        }
    }

    /**
     * Draws the overlays on the fixed buttons and refreshes their enabled state every frame: the
     * speed and pause icons, cooldown fills, lock icons and the armed-skill mark on the skill
     * buttons, the plane skill's timer and charges, and the next-wave countdown.
     */
    void _drawMainCmdBtn(Graphics g) {
        int nCheck = 1;
        if(WorldTimer.nSpeed == 4)
            nCheck = 2;
        // Overlays are drawn only after the buttons finish their slide-in. nCheck picks the
        // fast-speed icon when the speed is 4.
        if(!((CtrlButton)buttons.getChildAt(0)).bMove) {
            if(((CtrlButton)buttons.getChildAt(0)).bHighlight)
                g.setAlpha(128);
            png.drawGeneralImage(g, 3, nCheck + 4, (GameView.ASW - 196) + 46, 40, 3);
            g.setAlpha(255);
            if(((CtrlButton)buttons.getChildAt(1)).bHighlight)
                g.setAlpha(128);
            png.drawGeneralImage(g, 3, (WorldTimer.bStart ? 1 : 0) + 3, (GameView.ASW - 72) + 23, 40, 3);
            g.setAlpha(255);
        }
        CtrlButton btn;
        if(!((CtrlButton)buttons.getChildAt(2)).bMove) {
            // Each skill button's enabled state is recomputed from _canUseSkill every frame.
            for(int i = 0; i < 3; i++) {
                CtrlButton btn1 = (CtrlButton)buttons.getChildAt(i + 2);
                btn1.bDisable = !_canUseSkill(i);
                if(btn1.bDisable) {
                	if(bEnabledSkill[i]) {
                		if(nCurrentWave >= 0) {
                			 if(i == 0) {
	                            int nT = (int)(WorldTimer.getTime() - mySkillList[i].tSavedCoolTime);
	                            if(nT > nSkillCoolTime[i])
	                                nT = nSkillCoolTime[i];
	                            g.reserveClip();
	                            // The cooldown fill grows from the top, at most 65 px. Example:
	                            // halfway through a 20000 ms cooldown gives 10000*65/20000 = 32
	                            // px.
	                            g.setClip(btn1.x, btn1.y + 16, btn1.w, (nT * 65) / nSkillCoolTime[i]);
	                            png.drawGeneralImage(g, 5, 1, btn1.x, btn1.y);
	                            g.recoverClip();
	                        } else
	                        if(i == 1) {
	                            int nT = (int)(WorldTimer.getTime() - mySkillList[i].tSavedCoolTime);
	                            if(nT > nSkillCoolTime[i])
	                                nT = nSkillCoolTime[i];
	                            g.reserveClip();
	                            g.setClip(btn1.x, btn1.y + 16, btn1.w, (nT * 65) / nSkillCoolTime[i]);
	                            png.drawGeneralImage(g, 5, 3, btn1.x, btn1.y);
	                            g.recoverClip();
	                        } else
	                        if(i == 2) {
	                            int nT = (int)(WorldTimer.getTime() - mySkillList[i].tSavedCoolTime);
	                            if(nT > nSkillCoolTime[i])
	                                nT = nSkillCoolTime[i];
	                            g.reserveClip();
	                            g.setClip(btn1.x, btn1.y + 16, btn1.w, (nT * 65) / nSkillCoolTime[i]);
	                            png.drawGeneralImage(g, 5, 5, btn1.x, btn1.y);
	                            g.recoverClip();
	                        }
                		}
                	}else {
                		// An unlocked skill has no entry in bEnabledSkill, so it gets the lock
                		// image instead of a cooldown fill.
                		png.drawGeneralImage(g, 5, 11, btn1.x, btn1.y);
                	}
                } else {
                	if(i == 0) {
                        png.drawGeneralImage(g, 5, 1, btn1.x, btn1.y);
                    } else if(i == 1) {
                        png.drawGeneralImage(g, 5, 3, btn1.x, btn1.y);
                    } else if(i == 2) {
                        png.drawGeneralImage(g, 5, 5, btn1.x, btn1.y);
                    }
                }
                    
                // The armed skill (nUseSkill = index + 1) gets a highlight, but only skills 1 and
                // 2 have a highlight image.
                if(nUseSkill - 1 == i) {
                    if(nUseSkill == 1) {
                        png.drawGeneralImage(g, 5, 17, btn1.x, btn1.y);
                    } else if(nUseSkill == 2) {
                        png.drawGeneralImage(g, 5, 18, btn1.x, btn1.y);
                    }
                }
            }

        } else {
            for(int i = 0; i < 3; i++) {
                btn = (CtrlButton)buttons.getChildAt(i + 2);
                btn.bDisable = !_canUseSkill(i);
                if(btn.bDisable && !bEnabledSkill[i])
                    png.drawGeneralImage(g, 5, 11, btn._x, btn._y);
            }
        }
        // The plane button (child 6) shows its remaining cooldown in whole seconds and its charge
        // count. The charges come from nPlaneSkillCount in challenge mode and from the item count
        // otherwise. The tutorial skips the whole overlay.
        if(!((CtrlButton)buttons.getChildAt(6)).bMove && !bTutorial) {
            btn = (CtrlButton)buttons.getChildAt(6);
            btn.bDisable = !_canUseSkill(3);
            if(btn.bDisable && bEnabledSkill[3] && nCurrentWave >= 0) {
                int nT = (int)(WorldTimer.getTime() - mySkillList[3].tSavedCoolTime);
                if(nT > nSkillCoolTime[3])
                    nT = nSkillCoolTime[3];
                theMisc._drawNumber(g, png.prepareImages(5, 15), (btn.x + 54) + 8, btn.y + 0, 23, 29, (nSkillCoolTime[3] - nT) / 1000, 23, 3);
            }
            // The displayed charges are decoded with getProtectData, the same source that
            // _canUseSkill tests.
            if(bChallengeMode)
                theMisc._drawNumber(g, png.prepareImages(5, 16), ((btn.x + 51) + 63), (btn.y + (btn.h / 2) + 33 ), 18, 29, def.getProtectData(nPlaneSkillCount), 18, 33);
            else
                theMisc._drawNumber(g, png.prepareImages(5, 16), ((btn.x + 51) + 63), (btn.y + (btn.h / 2) + 33), 18, 29, def.getProtectData(theCommon.nItemSkill), 18, 33);

        }
        // The next-wave button is enabled only while the start button is showing.
        CtrlButton btn1 = (CtrlButton)buttons.getChildAt(5);
        btn1.bDisable = !bShowGoWaveBtn;
        if(bShowGoWaveBtn && nCurrentWave >= 0) {
            // Seconds left, rounded up by the + 1. Example: 4200 ms left shows 5.
            int nT = (int)(tNextWaveIdle - WorldTimer.getTime()) / 1000 + 1;
            theMisc.drawNumber(g, png.prepareImages(5, 12), btn1.x + 94 + 8, btn1.y + 68 + 4, 19, 30, nT, 33);
        }
    }

    /**
     * Skill 3 first needs a decoded charge count above 0 and is never usable in the tutorial; its
     * enabled flag is refreshed from the count here. Every skill also needs a wave in progress, an
     * unlocked flag and an elapsed cooldown, meaning its last use is more than nSkillCoolTime ms
     * ago.
     */
    boolean _canUseSkill(int sType) {
        boolean result = false;
        // A short-circuit guard: skills 0 to 2 pass straight through, and skill 3 passes only with
        // charges and outside the tutorial.
        if(sType != 3 || (bChallengeMode ? def.getProtectData(nPlaneSkillCount) > 0 && !bTutorial : def.getProtectData(theCommon.nItemSkill) > 0 && !bTutorial))
        {
            if(sType == 3) {
                if(bChallengeMode)
                    bEnabledSkill[3] = def.getProtectData(nPlaneSkillCount) > 0;
                else
                    bEnabledSkill[3] = def.getProtectData(theCommon.nItemSkill) > 0;
                // The cooldown is cast to long before the subtraction to match the time type. The
                // non-plane branch below makes the same test.
                if(nCurrentWave >= 0 && bEnabledSkill[sType] && mySkillList[sType].tSavedCoolTime < WorldTimer.getTime() - (long)nSkillCoolTime[sType])
                    result = true;
            } else
            if(nCurrentWave >= 0 && bEnabledSkill[sType] && mySkillList[sType].tSavedCoolTime < WorldTimer.getTime() - nSkillCoolTime[sType])
                result = true;
        }
        return result;
    }

    /**
     * Arms a ready skill by setting nUseSkill to index + 1. Skill 2 fires at once at a fixed point
     * below the screen centre; the others wait for onReleased to supply a target.
     */
    void canUseSkill(int sType) {
        if(_canUseSkill(sType)) {
            nUseSkill = sType + 1;
            if(sType == 2)
                useSkill(GameView.cx, GameView.cy + 100);
        }
    }

    /**
     * Fires the armed skill at (px, py) with its configured damage, then disarms it. It counts the
     * use toward the 30-use achievement and asks for the radial menu to close.
     */
    void useSkill(int px, int py) {
        int type = nUseSkill - 1;
        mySkillList[type].fire(px, py, WorldTimer.getTime(), nSkillDamage[type]);
        nUseSkill = 0;
        if(++nUsedSkillCount >= 30)
            theCommon.insertAchievement(4, true);
        bEraseBtn = true;
    }

    /**
     * Removes every field unit belonging to tower t through removeUserUnit, so slots and counts
     * update. i-- keeps the scan from skipping the element after each removal.
     */
    void removeUnits(TowerBase t) {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT) {
                Unit u = (Unit)o;
                if(u.parentTower == t) {
                    removeUserUnit(u);
                    objs.remove(i--);
                }
            }
        }

    }

    /**
     * Replaces each unit of the old tower with a super unit of the new tower at the same position
     * in objs. copy moves the old unit's state onto the new one. The switch covers base types 2
     * and 3: type 2 becomes a soldier variant chosen by whether the new type is 14, and type 3
     * becomes a dealer or healer hero with UID 1001 or 1002.
     */
    void upgradeUnits(TowerBase t, TowerBase sTower, int type) {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT) {
                Unit u = (Unit)o;
                if(u.parentTower == t) {
                    Unit_Soldier _u;
                    switch(t.nType) {
                    case 2:
                        // Type 14 gets the short variant (data 910); any other type gets the long
                        // one (data 920).
                        if(type == 14) {
                            _u = new Unit_SuperSoldierS(sTower, this);
                            _u.prepareData(910);
                        } else {
                            _u = new Unit_SuperSoldierL(sTower, this);
                            _u.prepareData(920);
                        }
                        _u.loadMotion();
                        u.copy(_u);
                        ((Tower_SuperBarrackS)sTower).soldierSlot[u.UID] = 1;
                        // removeUserUnit lowers the old tower's unit count, and the new tower's
                        // count is raised a few lines below, so the totals move across.
                        removeUserUnit(u);
                        objs.remove(i);
                        _u.nObjType = MyObj.OBJ_UNIT;
                        objs.add(i, _u);
                        sTower.nAliveUnit++;
                        break;

                    case 3:
                        Unit_Hero _u2;
                        if(type == 16) {
                            _u2 = new Unit_SuperHeroDealer(sTower, this);
                            _u2.prepareData(960);
                            u.copy(_u2);
                            // The fixed UIDs of 1000 and up keep these heroes out of the
                            // barrack-slot handling in removeUserUnit, which applies only below
                            // 1000.
                            _u2.UID = 1001;
                        } else {
                            _u2 = new Unit_SuperHeroHealer(sTower, this);
                            _u2.prepareData(970);
                            u.copy(_u2);
                            _u2.UID = 1002;
                        }
                        _u2.loadMotion();
                        removeUserUnit(u);
                        objs.remove(i);
                        _u2.nObjType = MyObj.OBJ_UNIT;
                        objs.add(i, _u2);
                        sTower.nAliveUnit++;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Removes every temporary radial button and closes every tower's pop-up menu. A forced erase,
     * used when a new menu is about to be built, keeps tempTower and nCmdBtnBlock. A normal erase
     * also clears the selection.
     */
    void _eraseCmdButton(boolean bForced) {
        if(bEraseBtn || bForced) {
            // Skipping this on a forced erase is what lets _drawCmdButton rebuild a menu for the
            // same tower.
            if(!bForced) {
                tempTower = null;
                nCmdBtnBlock = 0;
            }
            // j-- after each removal empties the tail of the list while keeping the fixed buttons
            // in front.
            for(int j = UI_BNT_COUNT; j < buttons.child.size(); j++)
                buttons.child.remove(j--);
            for(int j = 0; j < child.size(); j++)
                ((TowerBase)child.get(j)).closePopMenu();

            cmdBtnList.clear();
            bEraseBtn = false;
        }
    }

    void eraseCmdButton() {
        _eraseCmdButton(false);
    }

    /**
     * Enemy factory. The final nUnitType is the script type + 100, plus another 100 for flying
     * units. Example: type 4 (bat) becomes 204 and type 18 becomes 118. The unit is placed on lane
     * nSelLine; when bSameLine is set, it follows the parent unit's path.
     */
    Unit addUnit(int _nType, int nSelLine, Unit parentUnit, boolean bSameLine) {
        boolean bFly = false;
        Unit u = null;
        switch(_nType) {
        default:
            break;

        case 0:
            u = new Unit_Wolf();
            break;

        case 1:
            u = new Unit_Sheep();
            break;

        case 2:
            u = new Unit_Pumpkin();
            break;

        case 3:
            u = new Unit_Minimon();
            break;

        case 4:
            u = new Unit_Bat();
            bFly = true;
            break;

        case 5:
            u = new Unit_Bat2();
            bFly = true;
            break;

        case 6:
            u = new Unit_Archermon(this);
            break;

        case 7:
            u = new Unit_Summoner(this);
            break;

        case 8:
            u = new Unit_Gangsi();
            break;

        case 9:
            u = new Unit_Slime();
            break;

        case 10:
            u = new Unit_Goblin();
            break;

        case 11:
            u = new Unit_Ghost();
            break;

        case 12:
            u = new Unit_Skeleton();
            break;

        case 13:
            u = new Unit_IceWolf();
            break;

        case 14:
            u = new Unit_Bogle();
            break;

        case 15:
            u = new Unit_Pathogenic();
            break;

        case 16:
            u = new Unit_Mosquito();
            bFly = true;
            break;

        case 17:
            u = new Unit_Pumpkin2();
            break;

        case 18:
            u = new Unit_DropMon1();
            break;

        case 19:
            u = new Unit_DropMon2();
            break;

        case 20:
            u = new Unit_Golem();
            break;

        case 21:
            u = new Unit_LastBoss(this);
            break;

        case 22:
            u = new Unit_Succubus();
            break;

        case 23:
            u = new Unit_BatMaster(this);
            bFly = true;
            break;

        case 24:
            u = new Unit_PumpkinSanta();
            break;

        case 25:
            u = new Unit_Dragon();
            break;

        case 97:
            u = new Unit_Bat2();
            bFly = true;
            break;

        case 98:
            u = new Unit_LastBossMini(this);
            u.parentUnit = parentUnit;
            break;

        case 99:
            u = new Unit_Summonedmon(this);
            u.parentUnit = parentUnit;
            break;
        }
        // All units made here are enemies, and rendering and the hit tests select them by
        // OBJ_UNIT_E.
        u.nObjType = MyObj.OBJ_UNIT_E;
        u.nTempUnitType = u.nUnitType;
        // nTempUnitType keeps the class's own unit number. Numbers above 30 are remapped with
        // value - 97 + 26. Example: 98 becomes 27.
        if(u.nUnitType > 30)
            u.nTempUnitType = (u.nUnitType - 97) + 26;
        // The overwrite here is why the switch below tests 1xx and 2xx codes rather than the
        // script types.
        u.nUnitType = _nType + 100;
        if(bFly)
            u.nUnitType += 100;
        u.loadMotion();
        u.preparePath(this, nSelLine, bSameLine ? parentUnit : null);
        u.prepareData(_nType);
        int p[];
        // Several of these cases check the final code, not the script type: 118 and 119 are script
        // types 18 and 19, 198 and 199 are 98 and 99, and 121 and 223 are 21 and flying 23.
        switch(u.nUnitType) {
        // Type 118 takes the stage's JoJo health when it is positive, then falls through into the
        // 119 drop-in setup.
        case 118:
            if(nJoJoHP > 0)
                u.nCurHealth = u.nHealth = nJoJoHP;
        // These units are handled as box monsters and drop in at a random point near the middle of
        // their path: half the path's time, moved by up to 7 seconds either way.
        case 119:
            Unit_BoxMon u_box = (Unit_BoxMon)u;
            p = new int[2];
            u.setTargetedTime();
            u.calcPosition(u_box._nFlowTime = (int)((double)u_box.calcMaxTime() / 2D) + theApp.getRand(-7000, 7000),p);
            u_box.nState = Unit.UNIT_DROP;
            u_box.sx = p[0];
            u_box.sy = -100;
            u_box.gy = p[1];
            u_box.tDrop = WorldTimer.getTime();
            u_box.stop();
            break;

        case 198: 
        	// spawn at a random offset from the parent unit
            int n = theApp.getRnd(4) + 1 ;
            // A roll of 1 to 4 gives the offset: 1 → 30, 2 → -30, 3 → 100, 4 → -100.
            if(n > 2)
                if(n % 2 == 0)
                    n =-100;
                else
                    n = 100;
            else
            if(n % 2 == 0)
                n = -30;
            else
                n = 30;
            u.modifyLength(parentUnit, n);
            break;

        // Summoned units start 60 units along the path from their parent.
        case 199: 
            u.modifyLength(parentUnit, 60L);
            break;

        // In the tutorial, script types 21 and 23 get 999999 health.
        case 121:
        case 223:
            if(bTutorial) {
                u.nCurHealth = 999999;
                u.nHealth = 999999;
            }
            break;

        default:
        	break;
        }
        // nEnemyUnitCount must rise for every enemy added, because endOfGame waits for it to fall
        // back to 0.
        objs.add(u);
        nEnemyUnitCount++;
        return u;
    }

    void addUserUnit(Unit u) {
        u.nObjType = MyObj.OBJ_UNIT;
        objs.add(u);
    }

    /**
     * Same factory as addTower2, but it appends the tower to child instead of inserting it at a
     * given index. draw() uses it for towers built or super-upgraded by the player.
     */
    TowerBase addTower(int nType, int x, int y, int ra, int xR, int yR, int superType, int price) {
        TowerBase t = null;
        switch(nType) {
        default:
            break;

        case 0:
            t = new Tower_Archer(this);
            break;

        case 1:
            t = new Tower_Bomber(this);
            break;

        case 2:
            t = new Tower_Crystal(this);
            break;

        case 3:
            t = new Tower_Fire(this);
            break;

        case 4:
            t = new Tower_Hero(this);
            nHeroTowerCount++;
            break;

        case 10:
        case 11:
        case 12:
        case 13:
            t = new Tower_SuperGrade(this);
            break;

        case 14:
            t = new Tower_Super_Crystal1(this);
            break;

        case 15:
            t = new Tower_Super_Crystal2(this);
            break;

        case 16:
            t = new Tower_SuperFire1(this);
            break;

        case 17:
            t = new Tower_SuperFire2(this);
            break;

        case 18:
            t = new Tower_SuperHeroD(this);
            break;

        case 19:
            t = new Tower_SuperHeroH(this);
            break;
        }
        if(t != null) {
            if(nType < 10)
                t.nLevel = 1;
            if(superType != -1) {
                t.nSuperType = nType - 10;
                buildCompletSuperTower(t);
                if(countSuperTower() >= 8)
                    theCommon.insertAchievement(23, true);
            }
            t.nPrice = price;
            t.prepare(x, y, 100, 100, ra, xR, yR, nType);
            // Appending means the replaced tower is still at its old index, which draw() then
            // removes.
            addChild(t);
            MyObj o = new MyObj();
            o.set(0, t.cy + 30, MyObj.OBJ_TOWER, 0, 0);
            o.pTower = t;
            _addObj(o);
            applyMastery(t, nType);
        }
        return t;
    }

    /**
     * Adds the player's mastery bonuses to a new or upgraded tower for its type; the tutorial gets
     * none. Damage, range, crit and slow are added to the current stats, while reload and some
     * special values are replaced. Types 0, 10 and 11 also get the flying-unit bonus (mastery 13),
     * the other listed types the walking-unit bonus (mastery 23), and unlisted types neither.
     */
    void applyMastery(TowerBase t, int type) {
        if(!bTutorial) {
            int nCheckAddDmg = 0;
            switch(type) {
            default:
                break;

            case 0:
                // Each case reads its own block of masteries: 2xxx for type 0 and its supers 10
                // and 11, 3xxx for type 1 and supers 12 and 13, 4xxx for 2, 14 and 15, and 5xxx
                // for 3, 16 and 17.
                t.nReloadEff = theCommon.findMasteryID(2020).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(2021).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(2021).getAuctualEffValue();
                t.nAttackRange += theCommon.findMasteryID(2022).getAuctualEffValue();
                t.nCriticalRating += theCommon.findMasteryID(2030).getAuctualEffValue();
                nCheckAddDmg = 1;
                break;

            case 1:
                t.nAttackDamageMin += theCommon.findMasteryID(3021).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(3021).getAuctualEffValue();
                t.nAttackRange += theCommon.findMasteryID(3022).getAuctualEffValue();
                t.nCriticalRating += theCommon.findMasteryID(3030).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 2:
                t.nReloadEff = theCommon.findMasteryID(4022).getAuctualEffValue();
                t.nSpeedDown += theCommon.findMasteryID(4021).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(4020).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(4020).getAuctualEffValue();
                t.nAttackRange += theCommon.findMasteryID(4030).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 3:
                t.nReloadEff = theCommon.findMasteryID(5021).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(5020).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(5020).getAuctualEffValue();
                t.nAttackRange += theCommon.findMasteryID(5022).getAuctualEffValue();
                t.nCriticalRating += theCommon.findMasteryID(5030).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 10:
                t.nReloadEff = theCommon.findMasteryID(2060).getAuctualEffValue();
                t.nAttackRange += theCommon.findMasteryID(2061).getAuctualEffValue();
                nCheckAddDmg = 1;
                break;

            case 11:
                t.nReloadEff = theCommon.findMasteryID(2062).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(2063).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(2063).getAuctualEffValue();
                nCheckAddDmg = 1;
                break;

            case 12:
                t.nAttackRange += theCommon.findMasteryID(3060).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(3061).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(3061).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 13:
                t.nAttackRange += theCommon.findMasteryID(3062).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(3063).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(3063).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 14:
                t.nAttackRange += theCommon.findMasteryID(4060).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(4061).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(4061).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 15:
                t.nAttackRange += theCommon.findMasteryID(4062).getAuctualEffValue();
                t.nSpeedDown += theCommon.findMasteryID(4063).getAuctualEffValue();
                t.nHeroHealthRegain = theCommon.findMasteryID(4071).getAuctualEffValue();
                t.nHeroHealthRegain += theCommon.findMasteryID(4081).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 16:
                t.nAttackRange += theCommon.findMasteryID(5060).getAuctualEffValue();
                t.nAttackDamageMin += theCommon.findMasteryID(5061).getAuctualEffValue();
                t.nAttackDamageMax += theCommon.findMasteryID(5061).getAuctualEffValue();
                t.nDockDamage = theCommon.findMasteryID(5070).getAuctualEffValue();
                t.nDockDamage += theCommon.findMasteryID(5080).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;

            case 17:
                t.nAttackRange += theCommon.findMasteryID(5062).getAuctualEffValue();
                t.nReloadEff = theCommon.findMasteryID(5063).getAuctualEffValue();
                t.nNaifarmDamage = theCommon.findMasteryID(5071).getAuctualEffValue();
                t.nNaifarmDamage += theCommon.findMasteryID(5081).getAuctualEffValue();
                nCheckAddDmg = 2;
                break;
            }
            // nCheckAddDmg stays 0 for types with no case (4, 18 and 19), so they get neither
            // extra-damage bonus.
            if(nCheckAddDmg == 1)
                t.nAddDamage4FlyUnit = theCommon.findMasteryID(13).getAuctualEffValue();
            else
            if(nCheckAddDmg == 2)
                t.nAddDamage4WalkUnit = theCommon.findMasteryID(23).getAuctualEffValue();
        }
    }

    /**
     * Appends an empty build site (type -1) with its rally data and a draw marker. The build menu
     * opens on it, and it is what a sold tower is turned back into.
     */
    void addTowerBase(int x, int y, int ra, int xR, int yR) {
        TowerBase t = new TowerBase(this);
        t.prepare(x, y, 100, 100, ra, xR, yR, -1);
        addChild(t);
        MyObj o = new MyObj();
        o.set(0, t.cy + 30, MyObj.OBJ_TOWER, 0, 0);
        o.pTower = t;
        _addObj(o);
    }

    /**
     * Same as addTowerBase, but it inserts at a given child index so that existing indices keep
     * their meaning.
     */
    void addTowerBase2(int x, int y, int ra, int xR, int yR, int index) {
        TowerBase t = new TowerBase(this);
        t.prepare(x, y, 100, 100, ra, xR, yR, -1);
        insertChild(t, index);
        MyObj o = new MyObj();
        o.set(0, t.cy + 30, MyObj.OBJ_TOWER, 0, 0);
        o.pTower = t;
        _addObj(o);
    }

    /**
     * Returns true if any crystal bullet in objs already targets o's target unit, and false
     * otherwise, including when no crystal exists.
     */
    boolean _find(CrystalBullet o) {
        boolean bFind = false;
        for(int i = 0; i < objs.size(); i++) {
            MyObj e = objs.get(i);
            if(e.nObjType == MyObj.OBJ_CRISTAL) {
                CrystalBullet bullet = (CrystalBullet)e;
                if(bullet.targetUnit == o.targetUnit)
                    return true;
            }
        }

        return bFind;
    }

    void _addObj(MyObj o) {
        objs.add(o);
    }

    void _addEffObj(MyObj o) {
        effObjs.add(o);
    }

    void addObj(int px, int py, int type, int subType, int aniTime) {
        MyObj obj = new MyObj();
        obj.set(px, py, type, subType, aniTime);
        _addObj(obj);
    }

    /**
     * Creates an effect and stores damage in slot 1. drawEffects reads that slot when an effect of
     * subtype 1000 finishes and applies it as area damage.
     */
    void addEffObj(int px, int py, int type, int subType, int aniTime, int damage) {
        MyObj o = addEffObj(px, py, type, subType, aniTime);
        o.nReservedValue[1] = damage;
    }

    /**
     * Like addEffObj, but it also copies the unit's state, position and size, so effects such as
     * subtype 12 can be drawn scaled around the unit's body.
     */
    MyObj addEffUnitObj(int px, int py, int type, int subType, int aniTime, Unit pUnit) {
        MyObj obj = new MyObj();
        obj.set(px, py, type, subType, aniTime);
        obj.nState = pUnit.nState;
        obj.x = pUnit.x;
        obj.y = pUnit.y;
        obj.UNIT_WIDTH = pUnit.UNIT_WIDTH;
        obj.UNIT_HEIGHT = pUnit.UNIT_HEIGHT;
        _addEffObj(obj);
        try {
            if(subType >= 1000) {
                int mIdx = 0;
                obj.pMotion = new Motion();
                switch(subType) {
                default:
                    break;

                // Subtypes 1000 and up play a motion: 1000 loads motion file 16 with motion index
                // 1, and 1001 and 1002 share file 24. 1002 adds one to its motion index and falls
                // through to 1001. Failures while loading are ignored.
                case 1000: 
                    obj.nReservedValue[0] = 1;
                    mIdx = 16;
                    break;

                // No break: after the increment, 1002 continues into 1001's file choice.
                case 1002: 
                    obj.nReservedValue[0]++;

                case 1001: 
                    mIdx = 24;
                    break;
                }
                obj.pMotion.initData(Ctrl.theMMR.load(mIdx));
            }
        }
        catch(Exception e) { }
        return obj;
    }

    MyObj addEffObj(int px, int py, int type, int subType, int aniTime) {
        MyObj obj = new MyObj();
        obj.set(px, py, type, subType, aniTime);
        _addEffObj(obj);
        try {
            if(subType >= 1000) {
                int mIdx = 0;
                obj.pMotion = new Motion();
                switch(subType) {
                default:
                    break;

                case 1000: 
                    obj.nReservedValue[0] = 1;
                    mIdx = 16;
                    break;

                case 1002: 
                    obj.nReservedValue[0]++;

                case 1001: 
                    mIdx = 24;
                    break;
                }
                obj.pMotion.initData(Ctrl.theMMR.load(mIdx));
            }
        }
        catch(Exception e) { }
        return obj;
    }

    /**
     * Sorts objs by Y so that rendering draws from back to front and nearer objects cover farther
     * ones.
     */
    void sorting() {
        qksort(0, objs.size() - 1);
    }

    /**
     * Recursive Hoare-style quicksort on Y, using the middle element's Y as pivot. i and j close
     * in from both ends and swap out-of-place pairs, then each side recurses.
     */
    private void qksort(int low, int high) {
        int i = low;
        int j = high;
        // The pivot value is read once, so the swaps below cannot change it during this pass.
        int pivot = objs.get(low + (high - low) / 2).Y;
        do {
            while(objs.get(i).Y < pivot) 
                i++;
            while(objs.get(j).Y > pivot) 
                j--;
            // When i and j meet on the same element, swap does nothing, but both indices still
            // move past it, which ends the pass.
            if(i <= j) {
                swap(i, j);
                i++;
                j--;
            }
            if(i > j)
            {
                if(low < j)
                    qksort(low, j);
                if(i < high)
                    qksort(i, high);
                return;
            }
        } while(true);
    }

    /**
     * Swaps two entries by remove and re-insert. Equal-Y entries are left in place, so objects at
     * the same depth are not reordered needlessly.
     */
    void swap(int idx1, int idx2) {
        if(idx1 != idx2) {
            MyObj o = objs.get(idx1);
            MyObj o2 = objs.get(idx2);
            // Each index is removed and re-filled at the same position, so the other entries keep
            // their indices.
            if(o.Y != o2.Y) {
                objs.remove(idx1);
                objs.add(idx1, o2);
                objs.remove(idx2);
                objs.add(idx2, o);
            }
        }
    }

    /**
     * Applies the reward of a destroyed box monster, chosen by nTempBuffType, and restarts the
     * banner animation. Types 1 to 5 change this stage. Types 6 to 11 add to saved player stock
     * and save at once.
     */
    void globalBuff() {
        nGlobalBuffState = 0;
        nGlobalBuffType = nTempBuffType;
        switch(nGlobalBuffType) {
        default:
            break;

        // Buff 1 sets a 30 value for 60 seconds; nGlobalBuffValue is read outside this code.
        case 1:
            nGlobalBuffValue = 30;
            nBuffTime = 60000;
            break;

        // Gold reward of 100 to 500 in steps of 100, shown where the box monster was. unitBoxMon
        // is still set at this point because rendering clears it only after this call.
        case 2:
            nBuffTime = 2000;
            addGold(theApp.getRand(1, 5) * 100, 0, unitBoxMon.x, unitBoxMon.y);
            break;

        // One extra life, added in protected form, so the life count can go above nLife.
        case 3:
            nCurLife += def.protectData(1);
            nBuffTime = 2000;
            break;

        // Both types hit only live enemies (state 4 or lower). Type 4 stuns each one for 20 s.
        // Type 5 deals 20 percent of each one's maximum health as fixed damage. Example: 500
        // health takes 100.
        case 4:
        case 5:
            for(int i = 0; i < objs.size(); i++) {
                MyObj o = objs.get(i);
                if(o.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit u = (Unit)o;
                    if(u.nState <= 4)
                        if(nGlobalBuffType == 4) {
                            nBuffTime = 20000;
                            u.stun(20000);
                        } else
                        if(nGlobalBuffType == 5) {
                            nBuffTime = 2000;
                            u._damaged(Unit.ATK_TYPE_FIXED, (u.nHealth * 20) / 100, false);
                        }
                }
            }

            break;

        // Types 6 to 11 grant persistent items or block points and save the game immediately, so
        // the reward is kept even if the stage is left.
        case 6:
            theCommon.nItemSkill += def.protectData(1);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;

        case 7:
            theCommon.nItemContinue += def.protectData(1);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;

        case 8:
            theCommon.nBlockPoint += def.protectData(5);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;

        case 9:
            theCommon.nBlockPoint += def.protectData(10);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;

        case 10:
            theCommon.nBlockPoint += def.protectData(30);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;

        case 11:
            theCommon.nBlockPoint += def.protectData(50);
            theCommon.saveGameData();
            nBuffTime = 2000;
            break;
        }
    }

    /**
     * Removes every crystal object fired by tower t and undoes its effect on the targets it was
     * still affecting. bBasic chooses which restore routine runs.
     */
    void RemoveAllBullet(TowerBase t, boolean bBasic) {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_CRISTAL) {
                Bullet e = (Bullet)o;
                // Only targets still flagged as crystal-damaged are restored, so an effect is
                // never undone twice.
                if(e.pTower == t && e.targetUnit.bCrystalDemage) {
                    e.targetUnit.bCrystalFind = false;
                    if(bBasic)
                        e.targetUnit.rerestorecrystalBasicDemage();
                    else
                        e.targetUnit.restorecrystalDemage();
                }
                // Removed whether or not the target was restored.
                if(e.pTower == t)
                    objs.remove(i--);
            }
        }

    }

    /**
     * Sorts objs, then handles each object in depth order. It removes finished objects and applies
     * their results (life loss at the goal, kills, buff rewards, trap release), draws the rest,
     * and finally draws the effects on top.
     */
    void rendering(Graphics g) {
        // The sort comes first so that removals during this pass cannot leave the draw order
        // unsorted.
        sorting();
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            switch(o.nObjType) {
            default:
                break;

            case MyObj.OBJ_TOWER:
                o.pTower.draw(g);
                break;

            case MyObj.OBJ_UNIT:
            case MyObj.OBJ_UNIT_E:
                Unit u = (Unit)objs.get(i);
                // An enemy at the goal costs life equal to its goal damage, in protected form. The
                // box monster costs nothing and only frees its slot.
                if(u.nState == Unit.UNIT_GOAL) {
                    removeEnemyUnit(u);
                    if(u.nUnitType != 777) {
                        theCommon.nMissOutMonTotalCount++;
                        // Subtracting the protected value keeps nCurLife in the same form as the
                        // stored life.
                        nCurLife -= def.protectData(u.nGoalDamage);
                        int nP = (nCurLife * 100) / nLife;
                    } else
                    {
                        unitBoxMon = null;
                    }
                    objs.remove(i--);
                    continue;
                }
                // Dead enemies are credited as kills, and a dead box monster applies its buff
                // first. Dead soldiers go through removeUserUnit so that their barrack slot starts
                // regenerating.
                if(u.nState == Unit.UNIT_DEAD) {
                    if(u.nObjType == MyObj.OBJ_UNIT_E) {
                        if(u.nUnitType == 777)
                        {
                            // globalBuff runs while unitBoxMon is still set, because the gold
                            // reward reads its position.
                            globalBuff();
                            unitBoxMon = null;
                        }
                        _removeEnemyUnit(u, true);
                    } else
                    {
                        removeUserUnit(u);
                    }
                    objs.remove(i--);
                    continue;
                }
                // When a wave starts, each soldier (UID below 100) counts one more wave survived.
                // Ten waves unlocks achievement 21.
                if(bCheckAliveSoldier && u.UID < 100 && ++u.nAliveWaveCount >= 10)
                    theCommon.insertAchievement(21, true);
                u.draw(g);
                break;

            // Rally markers fade out as they expire. Alpha = 127 * remaining / nShowTime + 128, so
            // it goes from 255 down to 128. Example: half the time left gives 191.
            case MyObj.OBJ_RP_FLAG:
            case MyObj.OBJ_RP_X:
                if(o.tDisappear < WorldTimer.getTime()) {
                    objs.remove(i--);
                } else {
                    // The multiplication is done before the division, so the fade keeps integer
                    // precision.
                    g.setAlpha(127 * (int)(o.tDisappear - WorldTimer.getTime()) / o.nShowTime + 128);
                    png.drawGeneralImage(g, 1, o.nObjType != MyObj.OBJ_RP_FLAG ? 4 : 3, o.X, o.Y, 33);
                    g.setAlpha(255);
                }
                break;

            case MyObj.OBJ_ARROW:
            case MyObj.OBJ_ARROW_E:
            case MyObj.OBJ_BULLET:
            case MyObj.OBJ_FIRE:
                MyObj o1 = objs.get(i);
                if(o1.nState == 2 && o1.tDisappear < WorldTimer.getTime()) {
                    objs.remove(i--);
                    break;
                }
                o1.draw(g);
                break;

            case MyObj.OBJ_FREEZE:
            case MyObj.OBJ_EGG:
                MyObj o2 = objs.get(i);
                if(o2.nState == 2) {
                    objs.remove(i--);
                    break;
                }
                o2.draw(g);
                break;

            // A trap in state 2 has been used up, so its slot is freed for addTrap.
            case MyObj.OBJ_TRAP:
                MyObj o3 = objs.get(i);
                if(o3.nState == 2) {
                    objs.remove(i--);
                    nHasTrap--;
                    break;
                }
                o3.draw(g);
                break;

            case MyObj.OBJ_CRISTAL:
                MyObj o4 = objs.get(i);
                if(o4.nState == 2 && o4.tDisappear < WorldTimer.getTime()) {
                    objs.remove(i--);
                    break;
                }
                o4.draw(g);
                break;
            }
        }

        // Clears the wave-survival flag after this single pass, so each wave start counts once.
        if(bCheckAliveSoldier)
            bCheckAliveSoldier = false;
        drawEffects(g);
    }

    void drawBabyFace(Graphics g) {
    }

    /**
     * Draws and expires the effect objects. Most animated subtypes pick their frame as elapsed /
     * (nShowTime / frames), with elapsed = nShowTime - (tDisappear - now). Example: subtype 1 with
     * nShowTime 500 at 250 ms elapsed shows frame 250/100 = 2, which is image 8.
     */
    void drawEffects(Graphics g) {
        long nT = WorldTimer.getTime();
        for(int i = 0; i < effObjs.size(); i++) {
            MyObj o = effObjs.get(i);
            switch(o.nObjType) {
            default:
                break;

            // An expired effect is removed before it is drawn, so it never shows a frame past its
            // end.
            case MyObj.OBJ_EFFECT: 
                if(o.tDisappear <= nT) {
                    effObjs.remove(i--);
                    break;
                }
                switch(o.nSubType) {
                // A floating number over 25 steps: it rises one pixel per step, uses large digits
                // until step 15 and fades from step 20. Example: step 24 gives alpha 51.
                case 0:
                    // The long arithmetic keeps the product below overflow before dividing by
                    // nShowTime.
                    int n = (int)(((o.nShowTime - (o.tDisappear - nT)) * 25L) / (long)o.nShowTime);
                    if(n > 20)
                        g.setAlpha(75 - n);
                    if(n < 15)
                        theMisc.drawNumber(g, png.prepareImages(7, 44), o.X, o.Y - n, 15, 20, o.nReservedValue[0], 33);
                    else
                        theMisc.drawNumber(g, png.prepareImages(7, 2), o.X, o.Y - n, 12, 16, o.nReservedValue[0], 33);
                    g.setAlpha(255);
                    break;

                case 4:
                    n = (int)(((o.nShowTime - (o.tDisappear - nT)) * 25L) / (long)o.nShowTime);
                    if(n > 15)
                        g.setAlpha(75 - n);
                    png.drawGeneralImage(g, 7, 0, o.X, (o.Y - 12) - n, 3);
                    theMisc.drawNumber(g, png.prepareImages(7, 43), o.X, o.Y - n, 18, 23, o.nReservedValue[0], 33);
                    g.setAlpha(255);
                    break;

                // Animated effects divide their show time into 5 frames, starting from image 6
                // (subtypes 2 and 3 start from 11 and 16).
                case 1:
                    // Frame index 0 to 4 is drawn from image 6 onward; at the very last moment the
                    // index can reach 5.
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 5);
                    png.drawGeneralImage(g, 7, n + 6, o.X, o.Y, 3);
                    break;

                case 2:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 5);
                    png.drawGeneralImage(g, 7, n + 11, o.X, o.Y, 3);
                    break;

                case 3:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 5);
                    png.drawGeneralImage(g, 7, n + 16, o.X, o.Y, 3);
                    break;

                case 5:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
                    png.drawGeneralImage(g, 7, n + 20, o.X, o.Y, 3);
                    break;

                case 6:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
                    png.drawGeneralImage(g, 7, n + 27, o.X, o.Y, 3);
                    break;

                case 7:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 2);
                    png.drawGeneralImage(g, 7, n + 32, o.X, o.Y, 3);
                    break;

                case 8:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 2);
                    png.drawGeneralImage(g, 1, n + 13, o.X, o.Y, 3);
                    break;

                case 10:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
                    png.drawGeneralImage(g, 7, n + 24, o.X + 28, o.Y, 3);
                    break;

                case 11:
                    n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
                    png.drawGeneralImage(g, 7, n + 34, o.X, o.Y, 3);
                    break;

                // Drawn scaled over the stored unit's body, 10 px wider on each side and 15 px
                // above it, and only while the copied state is below 9.
                case 12:
                    if(o.nState < 9) {
                        n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 5);
                        png.drawGeneralImageScaled(g, 7, n + 38, (o.x - o.UNIT_WIDTH / 2) - 10, (o.y - o.UNIT_HEIGHT) - 15, o.UNIT_WIDTH + 20, o.UNIT_HEIGHT + 15, 20);
                    }
                    break;

                // Subtype 1000 plays half-transparent and falls through to the shared motion code.
                // When its motion ends it deals its stored damage to enemies within 50 px.
                case 1000: 
                    g.setAlpha(128);
                case 1001: 
                case 1002: 
                    o.pMotion.setMotion(o.nReservedValue[0], 10);
                    o.pMotion.draw(g, o.X, o.Y);
                    if(o.pMotion.isEnd()) {
                        // The effect expires on the next pass because tDisappear is set to 0, and
                        // clearing pMotion stops further drawing.
                        if(o.nSubType == 1000)
                            hitRange(Unit.ATK_TYPE_BOMB, o.X, o.Y, 50, o.nReservedValue[1], false);
                        o.tDisappear = 0L;
                        o.pMotion = null;
                    }
                    g.setAlpha(255);
                    break;
                }
                break;
            }
        }

    }

    /**
     * Undoes this tower's crystal effect on every enemy it still holds that is flagged as
     * crystal-damaged; friendly units in the list are skipped.
     */
    void CristalPowerRelease(TowerBase pTower) {
        if(pTower.cristalObjs.size() > 0) {
            for(int i = 0; i < pTower.cristalObjs.size(); i++) {
                MyObj o = pTower.cristalObjs.get(i);
                Unit u = (Unit)o;
                if(o.nObjType == MyObj.OBJ_UNIT_E && u != null && u.bCrystalDemage)
                    u.restorecrystalDemage();
            }

        }
    }

    /**
     * One crystal pulse. It first undoes last pulse's effect on enemies and heals the friendly
     * units from last pulse by nHeroHealthRegain, capped at full health. Then it clears the list
     * and collects again: enemies within r are slowed and armour-reduced, and every friendly unit
     * in state 4 or lower is added whatever its distance.
     */
    void CristalPowerRange(TowerBase pTower, int nAtkType, int sx, int sy, int r, int nSpeedDown, int nArmorDown, int nHeroHealthRegain) {
        if(pTower.cristalObjs.size() > 0) {
            for(int i = 0; i < pTower.cristalObjs.size(); i++) {
                MyObj o = pTower.cristalObjs.get(i);
                Unit u = (Unit)o;
                if(o.nObjType == MyObj.OBJ_UNIT_E && u != null && u.bCrystalDemage)
                    u.restorecrystalDemage();
                if(o.nObjType == MyObj.OBJ_UNIT && u.nState <= 6) {
                    u.nCurHealth += nHeroHealthRegain;
                    if(u.nCurHealth > u.nHealth)
                        u.nCurHealth = u.nHealth;
                }
            }

        }
        // Empties the list before re-collecting, so each unit is held at most once per pulse.
        for(int i = 0; i < pTower.cristalObjs.size(); i++)
            pTower.cristalObjs.remove(i--);

        // Enemies must be alive (state 4 or lower) and within r of (sx, sy) to be affected.
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT_E) {
                Unit u = (Unit)o;
                if(u.nState <= 4) {
                    int len = (int)MathExt.getLength(sx, sy, u.x, u.y);
                    if(len <= r) {
                        u.crystalDemage(nSpeedDown, nArmorDown);
                        pTower.cristalObjs.add(u);
                    }
                }
            } else
            if(o.nObjType == MyObj.OBJ_UNIT) {
                Unit u = (Unit)o;
                if(u.nState <= 4)
                    pTower.cristalObjs.add(u);
            }
        }

    }

    /**
     * Area damage around (sx, sy) that also sets each hit enemy on fire for 500 ms and returns the
     * number of enemies hit. A positive d2 adds damage against ground units only. A negative d2
     * gives a 50 percent chance to slow each hit by |d2| * 2.
     */
    int hitRange2(int nAtkType, int sx, int sy, int r, int d, int d2, boolean bFixed, boolean bCri) {
        int cnt = 0;
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT_E) {
                Unit u = (Unit)o;
                if(u.nState <= 4) {
                    int len = (int)MathExt.getLength(sx, sy, u.x, u.y);
                    if(len <= r) {
                        int nBase = d;
                        if(d2 > 0 && !u.isFly())
                            nBase += d2;
                        // Without bFixed the damage falls off linearly with distance: nD = (r -
                        // len) * base / r. Example: r 50, distance 20, base 100 gives 60, and the
                        // centre takes the full base.
                        int nD;
                        if(bFixed)
                            nD = nBase;
                        else
                            nD = ((r - len) * nBase) / r;
                        u._damaged(nAtkType, nD, bCri, false);
                        if(u.nState < 9)
                            u.FireEffect(500);
                        cnt++;
                        // The slow is tried only on enemies still alive after the damage.
                        if(d2 < 0 && u.nState <= 4 && theApp.getRnd(100) < Math.abs(50))
                            u.slow(Math.abs(d2) * 2, 1);
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Same area damage as hitRange2, without the fire effect, and bFixed is passed on to _damaged.
     */
    int hitRange(int nAtkType, int sx, int sy, int r, int d, int d2, boolean bFixed, boolean bCri) {
        int cnt = 0;
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT_E) {
                Unit u = (Unit)o;
                if(u.nState <= 4) {
                    int len = (int)MathExt.getLength(sx, sy, u.x, u.y);
                    if(len <= r) {
                        int nBase = d;
                        if(d2 > 0 && !u.isFly())
                            nBase += d2;
                        int nD;
                        if(bFixed)
                            nD = nBase;
                        else
                            nD = ((r - len) * nBase) / r;
                        // Unlike hitRange2, this passes bFixed as the last argument of _damaged.
                        u._damaged(nAtkType, nD, bCri, bFixed);
                        cnt++;
                        if(d2 < 0 && u.nState <= 4 && theApp.getRnd(100) < Math.abs(50))
                            u.slow(Math.abs(d2) * 2, 1);
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * The falloff version with no extra or slowing value; used by the subtype-1000 explosion.
     */
    int hitRange(int atkType, int sx, int sy, int r, int d, boolean bCri) {
        return hitRange(atkType, sx, sy, r, d, 0, false, bCri);
    }

    void removeEnemyUnit(Unit u) {
        _removeEnemyUnit(u, false);
    }

    /**
     * Unlinks an enemy that is leaving the field. It always lowers nEnemyUnitCount and clears its
     * selection. When bKill is set, the kill is credited, except for the box monster.
     */
    void _removeEnemyUnit(Unit u, boolean bKill) {
        // Code 107 (script type 7): its summoned units lose their parent link, so they keep
        // existing on their own.
        if(u.nUnitType == 107) {
            for(int i = 0; i < objs.size(); i++) {
                MyObj o = objs.get(i);
                if(o.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit _u = (Unit)o;
                    if(_u.parentUnit == u)
                        _u.parentUnit = null;
                }
            }

        } else
        if(u.nUnitType == 199) {
            if(u.parentUnit != null)
                u.parentUnit.nChildUnitCnt--;
        } else
        if(bKill && u.nUnitType == 121)
            theCommon.insertAchievement(18, true);
        if(selectedEnemy == u)
            selectedEnemy = null;
        u.bSelected = false;
        nEnemyUnitCount--;
        // Box monsters (777) do not count as monster kills.
        if(bKill && u.nUnitType != 777)
            theCommon.killMonster(u);
    }

    /**
     * Unlinks a friendly unit that is leaving. Every code-106 enemy (script type 6) drops its
     * attack target, whichever unit it was aiming at. The enemy this unit was fighting resumes
     * walking. For barrack soldiers (UID below 1000), the slot is freed and its regeneration timer
     * restarted. The owning tower's unit count drops by one.
     */
    void removeUserUnit(Unit u) {
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT_E) {
                Unit _u = (Unit)o;
                // Clears the target of every code-106 enemy, not only the one aimed at u.
                if(_u.nUnitType == 106)
                    _u.atkTargetedUnit = null;
            }
        }

        if(u.atkTargetedUnit != null) {
            u.atkTargetedUnit.gogo();
            u.atkTargetedUnit.atkTargetedUnit = null;
        }
        // UIDs of 1000 and up are the super heroes, which have no barrack slot.
        if(u.UID < 1000) {
            Tower_Barrack tb = (Tower_Barrack)u.parentTower;
            tb.soldierSlot[u.UID] = 0;
            tb.tRegen[u.UID] = WorldTimer.getTime();
        }
        u.parentTower.nAliveUnit--;
    }

    /**
     * Shows the selected tower's range. At levels 1 and 2 it also outlines the next level's range
     * in grey, as a preview of the upgrade.
     */
    void drawAttackRange(Graphics g) {
        if(tempTower != null) {                       
            tempTower.drawAttackRange(g, true);
            if(tempTower.nLevel > 0 && tempTower.nLevel < 3)
                tempTower._drawAttackRange(g, tempTower.nNextAttackRange, 0x404040);
        }
    }

    /**
     * Draws the radial menu, then prices and lock marks on its finished buttons. The tutorial
     * hides the plane button.
     */
    void drawCmdButton(Graphics g) {
        _drawCmdButton(g);
        if(bTutorial)
            ((CtrlButton)buttons.getChildAt(6)).bVisible = false;        
        buttons.draw(g);
        if(tempTower != null) {
            Image imgNum = png.prepareImages(4, 27);
            for(int i = UI_BNT_COUNT; i < buttons.child.size(); i++) {
                CtrlButton ctrl = (CtrlButton)buttons.child.get(i);
                // Priority buttons (subType 9) and locked buttons (price -1) show no price.
                // Type-10 buttons always carry subType 9, so xCost is only ever indexed with 0 or
                // 1. Subtypes 7 to 9 place their digits 4 px further right and 7 px lower.
                if(ctrl.nReservedValue[1] != 9 && ctrl.nReservedValue[2] != -1)
                    if(ctrl.nReservedValue[1] >= 7 && ctrl.nReservedValue[1] < 10)
                        theMisc._drawNumber(g, imgNum, (ctrl.x + xCost[ctrl.nReservedValue[0]]) - 3, (ctrl.y + yCost[ctrl.nReservedValue[0]]) + 11, 12, 19, ctrl.nReservedValue[2], 12, 3);
                    else
                        theMisc._drawNumber(g, imgNum, (ctrl.x + xCost[ctrl.nReservedValue[0]]) - 7, (ctrl.y + yCost[ctrl.nReservedValue[0]]) + 4, 12, 19, ctrl.nReservedValue[2], 12, 3);
                if(ctrl.nReservedValue[4] == 1)
                    png.drawGeneralImage(g, 4, 21, ctrl.x, ctrl.y);

            }

        }
    }

    /**
     * Builds and animates the radial menu for tempTower. On the first frame (nCmdBtnBlock 1) it
     * fills cmdBtnList for the kind of menu in nShowCmdBtn. Each later frame advances the fan
     * animation. When _cmdBtnDrawing reports that the real buttons exist, it re-checks
     * affordability and switches the tower into its input state, which resets the counters.
     */
    void _drawCmdButton(Graphics g) {
        if(tempTower != null) {
            if(nShowCmdBtn == 1) {
                // Build menu: five base towers with subType 2 to 6 and notification 10 to 14. A
                // button is locked when not unlocked by mastery, and disabled when unaffordable or
                // when it is the hero and a hero already exists.
                if(nCmdBtnBlock == 1) {
                    _eraseCmdButton(true);
                    nBtnSpacingAngle = 45;
                    for(int i = 0; i < 5; i++) {
                        cmdBtn _btn = new cmdBtn();
                        _btn.type = 0;
                        _btn.subType = i + 2;
                        _btn.gold = nInitTowerPrice[i];
                        if(!bEnabledBaseTower[i]) {
                            _btn.bDisable = true;
                            _btn.bLock = true;
                        } else
                        if(def.getProtectData(nGold) < _btn.gold || i == 4 && nHeroTowerCount > 0)
                            _btn.bDisable = true;
                        _btn.notification = i + 10;
                        // In the tutorial, the unaffordable fourth tower stays disabled but loses
                        // its lock, and every other button is fully enabled.
                        if(bTutorial)
                            if(i == 3 && _btn.bDisable)
                                _btn.bLock = false;
                            else
                                _btn.bDisable = _btn.bLock = false;
                        cmdBtnList.add(_btn);
                    }

                }
                if(_cmdBtnDrawing(g, nCmdBtnBlock)) {
                    enableCmdButton();
                    changeTempTowerState(TowerBase.TOWER_STATE_INPUT_CMD);
                    return;
                }
            } else
            if(nShowCmdBtn == 2) {
                if(nCmdBtnBlock == 1) {
                    _eraseCmdButton(true);
                    int btnCnt = 2;
                    nBtnSpacingAngle = 45;
                    // Below level 3 the menu is upgrade plus sell, with a rally button in the
                    // middle when the tower has one. Its entries come from cmdArray.
                    if(tempTower.nLevel < 3) {
                        if(tempTower.bRallyPointBtn)
                            btnCnt++;
                        for(int i = 0; i < btnCnt; i++) {
                            // Example with rally: n = 0, 2, 1 gives subtypes 7, 9, 8 and
                            // notifications 100 (upgrade), 102 (rally) and 110 (sell).
                            int n = cmdArray[tempTower.bRallyPointBtn ? 1 : 0][i];
                            cmdBtn _btn = new cmdBtn();
                            // The first and last buttons use background type 1 and any middle
                            // button type 10.
                            _btn.type = i != 0 && i != btnCnt - 1 ? 10 : 1;
                            _btn.subType = n + 7;
                            if(i == 0) {
                                _btn.gold = def.getProtectData(tempTower.nNextPrice);
                                if(def.getProtectData(nGold) < _btn.gold)
                                    _btn.bDisable = true;
                            } else
                            if(i == btnCnt - 1)
                                _btn.gold = tempTower.nPrice / 2;
                            // n is used as the subType before this line, so only the notification
                            // for sell becomes 110.
                            if(n == 1)
                                n = 10;
                            _btn.notification = n + 100;
                            if(bTutorial)
                                _btn.bDisable = _btn.bLock = false;
                            cmdBtnList.add(_btn);

                        }

                    } else {
                        // At level 3 the menu offers the two super upgrades (notifications 200 and
                        // 201, subType nType*2 + 11 + i), an optional rally button (102) and sell
                        // last (110, refunding half the price).
                        btnCnt = 3;
                        if(tempTower.bRallyPointBtn)
                            btnCnt++;
                        nBtnSpacingAngle = 45;
                        for(int i = 0; i < btnCnt; i++) {
                            cmdBtn _btn = new cmdBtn();
                            if(i < 2) {
                                _btn.type = 0;
                                _btn.subType = tempTower.nType * 2 + 11 + i;
                                _btn.gold = nSuperTowerPrice[tempTower.nType * 2 + i];
                                if(!bEnabledSuperTower[_btn.subType - 11]) {
                                    _btn.bDisable = true;
                                    _btn.bLock = true;
                                } else
                                if(def.getProtectData(nGold) < _btn.gold)
                                    _btn.bDisable = true;
                                _btn.notification = i + 200;
                            } else
                            if(i == btnCnt - 1) {
                                _btn.type = 1;
                                _btn.subType = 8;
                                _btn.gold = tempTower.nPrice / 2;
                                _btn.notification = 110;
                            } else {
                                _btn.type = 10;
                                _btn.subType = 9;
                                _btn.notification = 102;
                            }
                            if(bTutorial)
                                _btn.bDisable = _btn.bLock = false;
                            cmdBtnList.add(_btn);
                        }

                    }
                }
                if(_cmdBtnDrawing(g, nCmdBtnBlock)) {
                    enableCmdButton();
                    changeTempTowerState(TowerBase.TOWER_STATE_INPUT_LVUP);
                    return;
                }
            } else
            if(nShowCmdBtn == 3) {
                if(nCmdBtnBlock == 1) {
                    _eraseCmdButton(true);
                    int btnCnt = 1;
                    nBtnSpacingAngle = 45;
                    if(tempTower.bRallyPointBtn)
                        btnCnt++;
                    // Built from the top index down, so with a rally point the list holds rally
                    // (102) first and sell (110) second.
                    for(int i = btnCnt - 1; i >= 0; i--) {
                        cmdBtn _btn = new cmdBtn();
                        _btn.type = i != 1 ? 1 : 10;
                        _btn.subType = i + 8;
                        if(i == 0)
                            _btn.gold = tempTower.nPrice / 2;
                        _btn.notification = i != 0 ? 102 : 110;
                        cmdBtnList.add(_btn);
                    }

                }
                if(_cmdBtnDrawing(g, nCmdBtnBlock)) {
                    enableCmdButton();
                    changeTempTowerState(TowerBase.TOWER_STATE_INPUT_LVUP);
                    return;
                }
            }
            // Advances the frame counter while the fan is still animating.
            nCmdBtnBlock++;
        }
    }

    /**
     * Puts the tower into its input state and clears the pending menu, so _drawCmdButton stops
     * building buttons.
     */
    void changeTempTowerState(int state) {
        if(tempTower != null) {
            tempTower.setState(state);
            nShowCmdBtn = 0;
            nCmdBtnBlock = 0;
        }
    }

    /**
     * Lays the menu buttons on an arc of radius 100 around the tower, then sweeps them into place
     * over nCmdBtnShowTime ms. The first frame fixes the arc's position and adds the two priority
     * buttons. When the time is up it creates the real CtrlButtons, clears cmdBtnList and returns
     * true; before that it only draws previews.
     */
    boolean _cmdBtnDrawing(Graphics g, int drawingCnt) {
        int btnCnt = cmdBtnList.size();
        if(btnCnt > 0) {
            int ta;
            CtrlButton btn;
            int nMax = nCmdBtnShowTime;
            int nLen = 100;
            int nT = (int)(WorldTimer.getTime() - tShowCmdBtnTime);
            int nSize;
            // Build menus (type 0) use 35 px half-width buttons; level menus use 25 px.
            if(cmdBtnList.get(0).type == 0)
                nSize = 35;
            else
                nSize = 25;
            if(drawingCnt == 1) {
                nCmdIncY = 0;
                // If the arc's top would sit above y = 62, the whole fan is moved down by the
                // difference.
                if(tempTower.cy - (nLen + nSize) < 62)
                    nCmdIncY = 62 - (tempTower.cy - (nLen + nSize));
                // The fan is centred on straight right. Example: 3 buttons at 45 degrees spacing
                // start at -45, giving -45, 0 and 45.
                nCmdStartAngle = -((btnCnt - 1) * nBtnSpacingAngle) / 2;
                // rotate the fan of buttons until both ends fit on the screen
                do {
                    // Turns the fan in 10-degree steps until its last button fits inside the right
                    // edge and its first button fits inside the left edge.
                    if(tempTower.cx + (int)((double)nLen * MathExt.cos(nCmdStartAngle + nBtnSpacingAngle * (btnCnt - 1))) + nSize > GameView.ASW) {
                        nCmdStartAngle -= 10;
                        continue;
                    }
                    if(tempTower.cx + (int)((double)nLen * MathExt.cos(nCmdStartAngle)) - nSize >= 0)
                        break;
                    nCmdStartAngle += 10;
                } while(true);
                // Attacking towers get two target-priority buttons (notifications 1000 and 1001).
                // Type 15 and the hero types do not.
                if(tempTower.nLevel > 0 && (tempTower.nType < 4 || tempTower.nType >= 10 && tempTower.nType <= 16) && tempTower.nType != 15) {
                    for(int i = 0; i < 2; i++) {
                        cmdBtn _btn2 = new cmdBtn();
                        _btn2.type = 1000;
                        _btn2.notification = i + 1000;
                        cmdBtnList.add(_btn2);
                    }

                }
            }
            int xTower = tempTower.cx;
            int yTower = tempTower.cy + nCmdIncY;
            Image imgNum = png.prepareImages(4, 27);
            // The sweep angle grows over the show time: start + spacing * count * t / nMax. It
            // uses the count from before the priority buttons were added.
            ta = (nBtnSpacingAngle * btnCnt * nT) / nMax;
            ta += nCmdStartAngle;
            // From here on the count includes the priority buttons, which the preview loop stops
            // at.
            btnCnt = cmdBtnList.size();
            // Once the show time has passed, each entry becomes a real CtrlButton, with its type,
            // subType, price or -1, unlock index 0 and lock flag stored in nReservedValue for
            // enableCmdButton and drawCmdButton.
            if(nT >= nMax) {
                int atkPriorityBtn = 0;
                int bx = 0;
                for(int i = 0; i < btnCnt; i++) {
                    cmdBtn _btn2 = cmdBtnList.get(i);
                    if(_btn2.type == 1000) {
                        if(atkPriorityBtn == 0) {
                            // The two priority buttons sit 100 px apart, 20 px below the tower,
                            // and the pair is moved to stay within the screen width.
                            bx = xTower - 100;
                            if(bx < 0)
                                bx = 0;
                            else
                            if(bx + 200 > GameView.ASW)
                                bx -= (bx + 200) - GameView.ASW;
                        }
                        // The currently selected priority uses the highlighted image; the other is
                        // offset by 2.
                        int imgOff = tempTower.nPriorityType != atkPriorityBtn ? 2 : 0;
                        btn = new CtrlButton(atkPriorityBtn * 100 + bx, yTower + 20, png.prepareImages(4, 22 + atkPriorityBtn + imgOff));
                        btn.setNotify(new CtrlNotify(this, _btn2.notification));
                        btn.nReservedValue[1] = 9;
                        buttons.addChild(btn);
                        atkPriorityBtn++;
                    } else {
                        btn = new CtrlButton((int)((double)nLen * MathExt.cos(nCmdStartAngle + nBtnSpacingAngle * i)) + xTower - nSize, (int)((double)nLen * MathExt.sin(nCmdStartAngle + nBtnSpacingAngle * i)) + yTower - nSize, png.prepareImages(4, _btn2.type));
                        btn.setFGImage(png.prepareImages(4, _btn2.subType));
                        btn.setNotify(new CtrlNotify(this, _btn2.notification));
                        btn.nReservedValue[0] = _btn2.type;
                        btn.nReservedValue[1] = _btn2.subType;
                        // A locked and disabled button stores a price of -1, which hides its price
                        // label.
                        btn.nReservedValue[2] = _btn2.bLock && _btn2.bDisable ? -1 : _btn2.gold;
                        btn.nReservedValue[3] = 0;
                        btn.nReservedValue[4] = _btn2.bLock ? 1 : 0;
                        btn.bDisable = _btn2.bDisable;                       
                        buttons.addChild(btn);                        
                    }
                }

                cmdBtnList.clear();
                return true;
            }
            // Preview frame: each button stays at the sweep angle until the sweep passes its own
            // slot angle, where it stops. The buttons therefore fan out one after another.
            for(int i = 0; i < btnCnt; i++) {
                cmdBtn _btn = cmdBtnList.get(i);
                if(_btn.type == 1000)
                    break;
                int _a = ta;
                // Holds each button at its final angle once the sweep has gone past it.
                if(nCmdStartAngle + nBtnSpacingAngle * i < ta)
                    _a = nCmdStartAngle + nBtnSpacingAngle * i;
                int _x = (int)((double)nLen * MathExt.cos(_a)) + xTower - nSize;
                int _y = (int)((double)nLen * MathExt.sin(_a)) + yTower - nSize;
                // Disabled buttons are tinted with a half-transparent black filter, which is
                // cleared again right after drawing.
                if(_btn.bDisable)
                    g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
                png.drawGeneralImage(g, 4, _btn.type, _x, _y);
                png.drawGeneralImage(g, 4, _btn.subType, _x, _y);                  
                g.copy_paint.setColorFilter(null);
                if(_btn.bLock)
                    png.drawGeneralImage(g, 4, 21, _x, _y);
                // Only types 0 and 1 have an entry in xCost, so only they show a price, and locked
                // buttons show none.
                if(_btn.type < 2 && !_btn.bLock)
                    if(_btn.subType >= 7 && _btn.subType < 10)
                        theMisc._drawNumber(g, imgNum, (xCost[_btn.type] + _x) - 3, (yCost[_btn.type] + _y) + 11, 12, 19, _btn.gold, 12, 3);
                    else
                        theMisc._drawNumber(g, imgNum, (xCost[_btn.type] + _x) - 7, (yCost[_btn.type] + _y) + 4, 12, 19, _btn.gold, 12, 3);
            }
            return false;
        }
        return false;
    }

    /**
     * Decides the end of the stage once. A life of 0 or less is a loss (scene 200). All waves
     * spawned with no enemies left is a win (scene 201) with a star rating. bEOG blocks any later
     * call.
     */
    void endOfGame() {
        if(bEOG)
        	return;
        // A loss is checked first, so running out of life on the last wave counts as a loss.
        if(nCurLife <= 0) {
            theApp.theCommon.nScene = 200;
            calcScore();
        } else
        if(bEndedWave && nEnemyUnitCount == 0) {
            WorldTimer.nSlow = 0;
            float lifeThird = 1;
            nResultStar = 1;
            // Easy mode: full life gives 3 stars, more than half gives 2, otherwise 1.
            if(bEasyMode) {
                if(nCurLife >= nLife)
                    nResultStar = 3;
                else
                if(nCurLife > nLife / 2)
                    nResultStar = 2;
                else
                    nResultStar = 1;
            } else {
                // Normal mode works in thirds of max life, using integer division. Example with 20
                // life: the third is 6, so below 6 gives 1 star, below 12 gives 2, full life gives
                // 4 and anything else 3.
                lifeThird = nLife / 3;
                if(nCurLife < (int)lifeThird)
                    nResultStar = 1;
                else
                if(nCurLife < (int)(2.0F * lifeThird))
                    nResultStar = 2;
                else
                if(nCurLife >= nLife)
                    nResultStar = 4;
                else
                    nResultStar = 3;
            }
            theApp.theCommon.nScene = 201;
            calcScore();
        }
    }

    /**
     * Only challenge mode is scored. The total adds five parts: waves reached minus a time
     * penalty, gold efficiency, remaining life, and two survival bonuses. Part of the total turns
     * into block points, and the best local score is saved. Both outcomes set bEOG.
     */
    void calcScore() {
        if(bChallengeMode) {
            // Time since the first wave started, in whole seconds.
            int elapsedTime = (int)(WorldTimer.getTime() - tChallenge) / 1000;
            nChallengeScore[0] = (nCurrentWave + 1) * 1000 - def.getProtectData(nChallengeData[3]) * elapsedTime;
            if(nChallengeScore[0] < 0)
                nChallengeScore[0] = 0;
            else
                nChallengeScore[0] = def.protectData(nChallengeScore[0]);
            int _usedGold = nUsedGold;
            // Spent gold is treated as at least 100, which also keeps the division from failing
            // when nothing was spent.
            if(_usedGold < def.protectData(100))
                _usedGold = def.protectData(100);
            // Gold efficiency = acquired * 1000 / spent. Example: 500 earned against 250 spent
            // gives 2000.
            nChallengeScore[1] = def.protectData((nAcquiredTotalGold * 1000) / def.getProtectData(_usedGold));
            nChallengeScore[2] = def.getProtectData(nCurLife) * nChallengeData[5];
            // Both survival bonuses count only when life remains.
            nChallengeScore[3] = nCurLife <= 0 ? 0 : nChallengeData[4];
            nChallengeScore[4] = nCurLife <= 0 ? 0 : nChallengeData[6] + nChallengeData[7] + nChallengeData[8];
            nTotalScore = 0;
            for(int i = 0; i < 5; i++)
                nTotalScore += nChallengeScore[i];

            // Block points = total / nChallengeData[13], given only when both are positive.
            if(nTotalScore > 0 && nChallengeData[13] > 0) {
                theCommon.nBlockPoint += def.protectData(nTotalScore / nChallengeData[13]);
                theCommon.saveGameData();
            }
            saveScore(elapsedTime);
        }
        bEOG = true;
    }

    /**
     * Writes the record only when the new total beats the stored best. The four ints are written
     * in the same order that getLocalScore reads them, and the score is also posted to the
     * leaderboard for this area.
     */
    void saveScore(int time) {
        if(getLocalScore().maxScore < nTotalScore && theRMS.open(def.strRanking + theCommon.nCurrentArea, true)) {
            theRMS.writeInt(def.getProtectData(nTotalScore));
            theRMS.writeInt(nCurrentWave + 1);
            theRMS.writeInt(def.getProtectData(nCurLife));
            theRMS.writeInt(time);
            theRMS.close();
            TD.g_ArmActivity.GP_ReaderBoard(theCommon.nCurrentArea, def.getProtectData(nTotalScore));
        }
    }

    /**
     * Reads the best record for the current area. If the record cannot be opened, the fresh
     * RANKDATA is returned as it was created.
     */
    RANKDATA getLocalScore() {
        RANKDATA rData = new RANKDATA();
        if(theRMS.open(def.strRanking + theCommon.nCurrentArea, false)) {
            rData.maxScore = def.protectData(theRMS.readInt());
            rData.wave = def.protectData(theRMS.readInt());
            rData.life = def.protectData(theRMS.readInt());
            rData.time = def.protectData(theRMS.readInt());
            theRMS.close();
        }
        return rData;
    }

    /**
     * Handles a press; every path returns true. While a skill is armed, pressing any skill button
     * disarms it. A press on the armed skill's own button is then consumed, while another skill
     * button goes on to the normal button handling. Otherwise the order is buttons and towers
     * first, then the box monster, then friendly units, then enemies.
     */
    @Override
    public boolean onPressed(int px, int py) {
        // nUseSkill + 1 is the child index of the armed skill's button. Example: skill 0 has
        // nUseSkill 1 and button index 2.
        if(nUseSkill != 0 && nUseSkill < 10) {
            int armedSkillBtn = nUseSkill + 1;
            int i = 2;
            do {
                if(i >= 5)
                    break;
                if(buttons.getChildAt(i).inRect(px, py)) {
                    buttons.nPressed = -1;
                    CtrlScene.selectedButton = null;
                    nUseSkill = 0;
                    break;
                }
                i++;
            } while(true);
            // A press away from the skill buttons keeps the skill armed and is consumed here, so
            // onReleased can use it as the target.
            if(nUseSkill != 0 || i == armedSkillBtn)
                return true;
        }
        // Fixed and radial buttons come first, then the towers (children of the scene).
        if(buttons.onPressed(px, py) || super.onPressed(px, py))
            return true;
        // The box monster takes priority over other units, and selecting it clears the selection
        // of every other enemy.
        if(unitBoxMon != null && unitBoxMon.inRectExt(px, py) && unitBoxMon.nState <= 4) {
            for(int i = 0; i < objs.size(); i++) {
                MyObj o2 = objs.get(i);
                if(o2.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit u2 = (Unit)o2;
                    u2.bSelected = false;
                }
            }

            unitBoxMon.bSelected = true;
            selectedEnemy = unitBoxMon;
            return true;
        }
        // Pressing a living soldier selects it for the sight circle. Pressing a living enemy makes
        // it the only selected enemy.
        for(int i = 0; i < objs.size(); i++) {
            MyObj o = objs.get(i);
            if(o.nObjType == MyObj.OBJ_UNIT) {
                Unit u = (Unit)o;
                if(u.inRect(px, py) && u.nState < 9) {
                    selectedUnit = u;
                    return true;
                }
                continue;
            }
            if(o.nObjType != MyObj.OBJ_UNIT_E)
                continue;
            Unit u = (Unit)o;
            if(!u.inRect(px, py) || u.nState > 4)
                continue;
            for(int j = 0; j < objs.size(); j++) {
                MyObj o2 = objs.get(j);
                if(o2.nObjType == MyObj.OBJ_UNIT_E) {
                    Unit u2 = (Unit)o2;
                    u2.bSelected = false;
                }
            }
            u.bSelected = true;
            selectedEnemy = u;
            return true;
        }

        return true;
    }

    @Override
    public boolean onDragged(int px, int py) {
        return false;
    }

    /**
     * Any release clears the soldier selection. With a skill armed, skills 0 and 1 fire only on
     * pixels of the lane image equal to 0xffff00ff; elsewhere a marker object (type 8) is shown
     * and the skill stays armed. Other armed skills fire wherever released. A release outside
     * every button closes an open menu.
     */
    @Override
    public boolean onReleased(int px, int py) {
        boolean bInterrupt = false;
        selectedUnit = null;
        if(nUseSkill != 0 && nUseSkill < 10) {
            // getPixel reads the lane image at the release point, so skills 0 and 1 can only land
            // on marked lane pixels.
            if(nUseSkill < 3 && stageData.getBGLaneImage().bmp.getPixel(px, py) != 0xffff00ff) {
                addObj(px, py, 8, 0, 1000);
                bInterrupt = true;
            } else {
                useSkill(px, py);
                bInterrupt = true;
            }
        } else
        if(buttons.onReleased(px, py) || super.onReleased(px, py))
            bInterrupt = true;
        else
        if(tempTower != null)
            bEraseBtn = true;
        return bInterrupt;
    }

    /**
     * Handles button notifications. IDs below 10 come from the fixed buttons: 0 pause (ignored in
     * the tutorial), 1 speed toggle, 3 to 5 arm or disarm skills, 6 next wave, 7 plane skill.
     * Higher IDs act on tempTower according to its input state. Building, selling and super
     * upgrades only charge gold and store the tower here; draw() applies them on the next frame.
     */
    @Override
    public void btnNotified(int nBtnID) {
        boolean flag = true;
        // IDs 2, 8 and 9 match no case and fall through to the tower handling.
        if(nBtnID < 10)
            switch(nBtnID) {
            default:
                break;

            case 0:
                if(!bTutorial) {
                    WorldTimer.stop();
                    theApp.theCommon.nScene = 10;
                }
                return;

            // Switches between normal speed 2 and fast speed 4.
            case 1:
                if(WorldTimer.nSpeed == 2)
                    WorldTimer.nSpeed = 4;
                else
                    WorldTimer.nSpeed = 2;
                return;

            case 6:
                nGoNextWave = 2;
                return;

            case 3:
            case 4:
            case 5:
                if(nUseSkill == 0)
                    canUseSkill(nBtnID - 3);
                else
                    nUseSkill = 0;
                return;

            // Fires the plane at a fixed point near the screen centre, then spends one charge. The
            // challenge count or the item stock is reduced by def.PROTECTION_DATA, the skill stays
            // enabled only while the decoded count is above 0, and the game is saved.
            case 7:
                nUseSkill = 4;
                useSkill(GameView.cx - 30, GameView.cy + 40);
                if(bChallengeMode) {
                    nPlaneSkillCount -= def.PROTECTION_DATA;
                    if(def.getProtectData(nPlaneSkillCount) > 0)
                        flag = true;
                    else
                        flag = false;
                    bEnabledSkill[3] = flag;
                } else {
                	theCommon.nItemSkill -= def.PROTECTION_DATA;
                    if(def.getProtectData(theCommon.nItemSkill) > 0)
                        flag = true;
                    else
                        flag = false;
                    bEnabledSkill[3] = flag;
                }
                theCommon.saveGameData();
                return;
            }
        // Radial-menu IDs: 100 upgrade, 102 rally point, 110 sell, 200 and 201 super upgrade, 1000
        // and 1001 target priority, 10 to 14 build.
        if(tempTower != null)
            switch(tempTower.nState) {
            case TowerBase.TOWER_STATE_INPUT_LVUP:
                switch(nBtnID) {
                // Upgrade: charges the next price, adds it to the sale value, upgrades and
                // re-applies mastery. If the gold falls short, the menu closes instead.
                case 100: 
                    if(tempTower.nNextPrice <= nGold) {
                        nUpgradeTowerCount++;
                        int nG = tempTower.nNextPrice;
                        nGold -= nG;
                        nUsedGold += nG;
                        tempTower.nPrice += def.getProtectData(tempTower.nNextPrice);
                        tempTower.upgrade();
                        tempTower._prepareData();
                        applyMastery(tempTower, tempTower.nType);                        
                        tempTower.setState(TowerBase.TOWER_STATE_LEVELUP);
                        if(tempTower.nType == 2)
                            tempTower.CryStalDemageUpdate();
                    } else
                    {
                        bEraseBtn = true;
                    }
                    break;

                case 102: 
                    bInputRP = true;
                    tempTower.setState(TowerBase.TOWER_STATE_INPUT_RP);
                    break;

                // Sells for half the recorded price. draw() replaces the tower with an empty base
                // on the next frame.
                case 110: 
                    addGold(tempTower.nPrice / 2, 0, tempTower.cx, tempTower.cy - 20);
                    towerSell = tempTower;
                    tempTower.bWorking = true;
                    break;

                // Super choice 0 or 1: charges nSuperTowerPrice[nType*2 + choice] in protected
                // form, adds the price to the sale value and stores the choice for draw() to
                // apply.
                case 200: 
                case 201: 
                    if(nSuperTowerPrice[tempTower.nType * 2 + (nBtnID - 200)] <= def.getProtectData(nGold)) {
                        int nG = nSuperTowerPrice[tempTower.nType * 2 + (nBtnID - 200)];
                        int _nG = def.protectData(nG);
                        nGold -= _nG;
                        nUsedGold += _nG;
                        tempTower.nPrice += nG;
                        tempTower.nSuperType = nBtnID - 200;                        
                        towerSuperUpgrade = tempTower;
                        tempTower.bWorking = true;
                    } else
                    {
                        bEraseBtn = true;
                    }
                    break;

                // Sets the target priority from the ID: 0 for 1000 and 1 for 1001.
                case 1000: 
                case 1001: 
                    tempTower.nPriorityType = nBtnID - 1000;
                    break;
                }
                break;

            // Build: ID - 10 is the tower type. The base price is charged and recorded, and draw()
            // swaps the base for the new tower on the next frame.
            case TowerBase.TOWER_STATE_INPUT_CMD:
                int type = nBtnID - 10;
                if(def.getProtectData(nGold) < nInitTowerPrice[type])
                {
                    bEraseBtn = true;
                    break;
                }
                int nG = def.protectData(nInitTowerPrice[type]);
                nGold -= nG;
                nUsedGold += nG;
                tempTower.nPrice = nInitTowerPrice[type];
                tempTower.nType = nBtnID - 10;                
                towerComplete = tempTower;
                tempTower.bWorking = true;
                theSound.playSound(17, false, 100);
                break;
            }
        // Any notification handled while a tower is selected closes its menu on the next frame.
        if(tempTower != null)
            bEraseBtn = true;        
    }
}
