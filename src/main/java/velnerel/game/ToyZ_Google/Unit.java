/*
 * Implements a unit that walks a lane of map points, takes damage and carries timed status
 * effects. preparePath builds an offset copy of the lane with cumulative segment lengths and sets
 * currentMap, which prepareData needs before it loads stats from the scene text. findPath first
 * runs releaseState to expire effects and apply damage ticks, then places the unit by distance
 * travelled: nSavedLength plus nCurSpeed times elapsed unit time. Speed-changing effects rebase
 * that formula by copying nCurLength into nSavedLength and resetting nStartTime. stop, gogo and
 * getTime share tStopTime and tKeepTime so that paused time is left out, and damaged and _damaged
 * apply buffs, armor, criticals and shield before marking the unit as dying.
 */
package velnerel.game.ToyZ_Google;

import java.util.ArrayList;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.TextFile;
import velnerel.lib.mmr.Motion;
import velnerel.lib.mmr.TDPoint;

public class Unit
  extends MyObj
{
  /**
   * Attack types are read as bit flags in _damaged: bit 0 applies natural armor and bit 1 magic
   * resistance, while ATK_TYPE_CRYSTAL, though it has both bits, takes its own branch and skips
   * both.
   */
  static final int ATK_TYPE_FIXED = 0;
  static final int ATK_TYPE_NATURAL = 1;
  static final int ATK_TYPE_BOMB = 2;
  static final int ATK_TYPE_CRYSTAL = 3;
  /**
   * State codes are ordered: checks such as nState <= UNIT_FIGHT mean an active unit, and values
   * from UNIT_DYING up stop positioning and health-bar drawing.
   */
  public static final int UNIT_MOVE = 0;
  public static final int UNIT_MOVE2 = 1;
  public static final int UNIT_SHOOT = 2;
  public static final int UNIT_USE_SK = 3;
  public static final int UNIT_FIGHT = 4;
  public static final int UNIT_SP_ACTION = 5;
  public static final int UNIT_READY = 6;
  public static final int UNIT_DROP = 7;
  public static final int UNIT_APPEAR = 8;
  public static final int UNIT_DYING = 9;
  public static final int UNIT_DEAD = 10;
  public static final int UNIT_GOAL = 11;
  int nChoicedLine;
  int nCurHealth;
  int nAttackDamageMin;
  int nAttackDamageMax;
  int nCriticalRating;
  public int UUID;
  public int UID;
  int motionIndex;
  int nHealth;
  int nSpeed;
  /**
   * Speed in map units per second; findPath multiplies it by elapsed milliseconds and divides by
   * 1000.
   */
  int nCurSpeed;
  int nSightRange;
  int nCurAngle;
  /**
   * Distance travelled along the lane, recomputed by findPath and copied into nSavedLength
   * whenever speed changes.
   */
  public double nCurLength;
  int killUnitCount;
  int nAttackType;
  int nNaturalArmor;
  int nMagicResistance;
  int nCost;
  int nUnitType;
  int nTempUnitType;
  int nMove;
  int nSpecialization;
  float nVelocity;
  /**
   * Cumulative lane lengths: entry i is the distance from the first point to point i+1, so the
   * last entry equals nMaxLength.
   */
  double[] nMapDistance;
  double nMaxLength;
  /**
   * Unit-clock time (getTime) from which new distance is measured; reset together with
   * nSavedLength at each speed change.
   */
  long nStartTime;
  Map currentMap;
  boolean bCrestalFinish;
  boolean bCrestalStart;
  TowerBase CristalTower;
  TowerBase parentTower;
  Unit parentUnit;
  Unit atkTargetedUnit;
  MyObj pCristalIceEffect;
  int nAvoidRate;
  /**
   * Size in tenths, applied by SetScale; 10 keeps the 20 by 20 default.
   */
  public int nScaleSize;
  int nMotionDelay;
  int nAtkFrame;
  int nChildUnitCnt;
  public boolean bCrystalDemage;
  boolean bCrystalFind;
  int nAliveWaveCount;
  /**
   * Lane points for this unit, already shifted by the random offset chosen in preparePath.
   */
  int[][] nMapPoint;
  int[] _nCurPoint;
  int nMoveAngle;
  int nMoveLength;
  public boolean bSelected;
  boolean bBeatingFlag;
  boolean bLeft;
  boolean bEnabledSkill;
  int nOldState;
  int nSkillDelay;
  long tSkillReload;
  int nSkillValue;
  FreezeEff freezeEff;
  boolean bStop;
  long tStopTime;
  /**
   * Total paused time accumulated by getTime and gogo; subtracting it from world time gives the
   * unit clock.
   */
  long tKeepTime;
  long tMoveStartTime;
  public boolean bFreeze;
  long tFreezeTime;
  public boolean bStun;
  long tStunTime;
  double nSavedLength2;
  public boolean bFast;
  long tFastDuration;
  long targetingTime;
  /**
   * Distance already covered before nStartTime; findPath adds newly travelled distance to it.
   */
  double nSavedLength;
  public boolean bSlow;
  long tSlowDuration;
  public int nSlowType;
  public boolean bFireEffect;
  long tFireEffectDmgTick;
  long tFireEffectDuration;
  int nAddCristalDmg;
  public boolean bCristal;
  long tCristalDmgTick;
  long tCristalDuration;
  int nAddBurnDmg;
  public boolean bBurn;
  long tBurnDmgTick;
  long tBurnDuration;
  int nAddPoisonDmg;
  public boolean bPoison;
  long tPoisonDmgTick;
  long tPoisonDuration;
  public int nShieldArmor;
  int nPrevSpeed;
  int nPrevNaturalArmor;
  int nPrevMagicResistance;
  int nSavedSpeed;
  int nSavedSpeed2;
  int nGoalDamage;
  long tDisappear;
  /**
   * Incremented by each constructor call to give that unit its UUID.
   */
  public static int UNIQUEID = 0;
  
  public Unit()
  {
    this.currentMap = null;
    this.bCrestalFinish = true;
    this.bCrestalStart = false;
    this.CristalTower = null;
    this.parentTower = null;
    this.parentUnit = null;
    this.atkTargetedUnit = null;
    this.pCristalIceEffect = null;
    this.nAvoidRate = 0;this.nScaleSize = 10;this.nMotionDelay = 50;this.nAtkFrame = 0;this.nChildUnitCnt = 0;this.bCrystalDemage = false;this.bCrystalFind = false;this.nAliveWaveCount = 0;this.killUnitCount = 0;this.nAttackType = 0;this.nMapPoint = null;this._nCurPoint = new int[2];this.nCurAngle = 0;this.bSelected = false;this.bBeatingFlag = false;this.bLeft = false;this.bEnabledSkill = false;this.nOldState = 0;this.tSkillReload = 0L;this.freezeEff = null;this.bStop = false;this.tStopTime = 0L;this.tKeepTime = 0L;this.bFreeze = false;this.bStun = false;this.nSavedLength2 = 0.0D;
    
    this.bFast = false;
    this.nSavedLength = 0.0D;
    // The 20 by 20 size set here is the base that SetScale multiplies later.
    this.bSlow = false;this.nSlowType = 0;this.bFireEffect = false;this.nAddCristalDmg = 0;this.bCristal = false;this.nAddBurnDmg = 0;this.bBurn = false;this.nAddPoisonDmg = 0;this.bPoison = false;this.nShieldArmor = 0;this.UUID = (++UNIQUEID);this.UID = 100;this.UNIT_WIDTH = 20;this.UNIT_HEIGHT = 20;this.nSpeed = 100;
    this.bCrestalFinish = true;
    this.bCrystalFind = false;
  }
  
  public void SetScale()
  {
    // Example: nScaleSize 15 gives a factor of 1.5, so a 20-wide unit becomes 30; the factor
    // multiplies the current size, so each further call compounds it.
    float nTemp = this.nScaleSize * 0.1F;
    
    this.UNIT_WIDTH = ((int)(this.UNIT_WIDTH * nTemp));
    this.UNIT_HEIGHT = ((int)(this.UNIT_HEIGHT * nTemp));
  }
  
  public void setCristalTower(TowerBase pTower)
  {
    this.CristalTower = pTower;
  }
  
  public void InitCristalTower()
  {
    this.CristalTower = null;
  }
  
  public TowerBase getcristalTower()
  {
    return this.CristalTower;
  }
  
  void preparePath(Map map, int nLine, Unit pUnit)
  {
    this.currentMap = map;
    this.nChoicedLine = nLine;
    
    // The lane needs at least two points: cnt is the segment count, and nMapDistance[cnt - 1] is
    // read below.
    ArrayList<TDPoint> ptList = map.mapData.ptList[this.nChoicedLine];
    int nSize = ptList.size();
    int cnt = nSize - 1;
    
    this.nMapPoint = new int[nSize][2];
    this.nMapDistance = new double[cnt];
    // Without a source unit, one random polar offset is applied to every lane point, giving a
    // shifted copy of the lane at a distance of 10 plus getRand(0, 20).
    if (pUnit == null)
    {
      int nA = Ctrl.theApp.getRand(0, 360);
      int nR = Ctrl.theApp.getRand(0, 20) + 10;
      for (int i = 0; i < nSize; i++)
      {
        this.nMapPoint[i][0] = (ptList.get(i).x + (int)(MathExt.cos(nA) * nR));
        this.nMapPoint[i][1] = (ptList.get(i).y + (int)(MathExt.sin(nA) * nR));
      }
    }
    else
    {
      // With a source unit, its offset points are copied so both follow the same path; pUnit must
      // have at least as many points as this lane.
      for (int i = 0; i < nSize; i++)
      {
        this.nMapPoint[i][0] = pUnit.nMapPoint[i][0];
        this.nMapPoint[i][1] = pUnit.nMapPoint[i][1];
      }
    }
    // Each entry first receives its segment length and then adds the previous total. Example:
    // points (0,0), (30,40), (30,100) give segment lengths 50 and 60, so nMapDistance is [50, 110]
    // and nMaxLength is 110.
    for (int i = 0; i < cnt; i++)
    {
      double d = MathExt.getLength(this.nMapPoint[i][0], this.nMapPoint[i][1], this.nMapPoint[(i + 1)][0], this.nMapPoint[(i + 1)][1]);
      this.nMapDistance[i] += d;
      if (i > 0) {
        this.nMapDistance[i] += this.nMapDistance[(i - 1)];
      }
    }
    this.nMaxLength = this.nMapDistance[(cnt - 1)];
    this.x = this.nMapPoint[0][0];
    this.y = this.nMapPoint[0][1];
    this.nCurLength = 0.0D;
    // Starting the clock here makes findPath measure travel from the first point.
    this.nStartTime = getTime();
    this.nState = UNIT_MOVE;
  }
  
  /**
   * Copies only identity, state, move start point, position and kill count to dest; its stats and
   * path are left unchanged.
   */
  void copy(Unit dest)
  {
    dest.UID = this.UID;
    dest.nState = this.nState;
    dest._nCurPoint[0] = this._nCurPoint[0];
    dest._nCurPoint[1] = this._nCurPoint[1];
    dest.x = this.x;
    dest.X = this.X;
    dest.y = this.y;
    dest.Y = this.Y;
    
    dest.killUnitCount = this.killUnitCount;
  }
  
  /**
   * Replaces pMotion with a new Motion built from the resource at motionIndex and links it back to
   * this unit; any exception is swallowed, so pMotion can be left null or partly set up.
   */
  void loadMotion()
  {
    try
    {
      if (this.pMotion != null) {
        this.pMotion = null;
      }
      this.pMotion = new Motion();
      this.pMotion.initData(Ctrl.theMMR.load(this.motionIndex));
      this.pMotion.setMotion(0, this.nMotionDelay);
      this.pMotion.pUnit = this;
    }
    catch (Exception e) {}
  }
  
  void prepareData(int nType)
  {
    // Requires currentMap, so preparePath must run first.
    TextFile txt = Ctrl.theText;
    
    this.currentMap.readGameData(1000);
    txt.readScene(nType);
    
    // Scene arguments 0 to 13 fill the stats in this fixed order; health and speed also set their
    // current values.
    this.nMotionDelay = txt.getIntArg(0);
    this.nHealth = (this.nCurHealth = txt.getIntArg(1));
    this.nSpeed = (this.nCurSpeed = txt.getIntArg(2));
    this.nAttackDamageMin = txt.getIntArg(3);
    this.nAttackDamageMax = txt.getIntArg(4);
    this.nSightRange = txt.getIntArg(5);
    this.nNaturalArmor = txt.getIntArg(6);
    this.nMagicResistance = txt.getIntArg(7);
    this.nCost = txt.getIntArg(8);
    this.nCriticalRating = txt.getIntArg(9);
    this.nScaleSize = txt.getIntArg(10);
    this.nGoalDamage = txt.getIntArg(11);
    this.nSkillDelay = txt.getIntArg(12);
    this.nSkillValue = txt.getIntArg(13);
    if ((Map.bTutorial) && (nType == 23)) {
      this.nGoalDamage = 100;
    }
    // Easy mode scales the stats of types below 100 by the percentages in Map.nDownRating.
    // Example: health 200 at rating 70 becomes 140, and damage is kept at least 1 for the minimum
    // and 2 for the maximum.
    if ((Map.bEasyMode) && (nType < 100))
    {
      int HP = Map.nDownRating[0];
      
      this.nHealth = (this.nHealth * HP / 100);
      this.nCurHealth = this.nHealth;
      
      int nR = Map.nDownRating[1];
      
      this.nAttackDamageMin = (this.nAttackDamageMin * nR / 100);
      if (this.nAttackDamageMin <= 0) {
        this.nAttackDamageMin = 1;
      }
      this.nAttackDamageMax = (this.nAttackDamageMax * nR / 100);
      if (this
        .nAttackDamageMax <= 1) {
        this.nAttackDamageMax = 2;
      }
      this.nNaturalArmor = (this.nNaturalArmor * Map.nDownRating[2] / 100);
      

      this.nMagicResistance = (this.nMagicResistance * Map.nDownRating[3] / 100);
    }
    else if ((Map.bChallengeMode) && (nType < 100))
    {
      this.nHealth = (this.nHealth * Map.nDownRating[0] / 100);
      this.nCurHealth = this.nHealth;
    }
    // Scaling runs only after the scene has set nScaleSize.
    SetScale();
  }
  
  void applyMastery() {}
  
  /**
   * Time in milliseconds to cover the whole lane at current speed. Example: length 110 at speed
   * 100 gives 1100 ms.
   */
  double calcMaxTime()
  {
    return this.nMaxLength / (this.nCurSpeed / 1000.0D);
  }
  
  /**
   * Predicts the position flowTime after targetingTime without changing state, writes it into pos
   * and returns true; it returns false once the unit is past the lane end or dying, or when the
   * prediction runs beyond the last segment.
   */
  boolean calcPosition(long flowTime, int[] pos)
  {
    if ((this.nMaxLength > this.nCurLength) && (this.nState < UNIT_DYING))
    {
      long tFlow = flowTime;
      // While stopped, the prediction does not move ahead, and the current pause span is
      // subtracted from the elapsed time.
      if (this.bStop) {
        tFlow = 0L;
      }
      long tTarget = this.targetingTime + tFlow;
      long nStartTime = this.nStartTime;
      long tStop = 0L;
      if (this.bStop) {
        tStop = WorldTimer.getTime() - this.tStopTime;
      }
      tFlow = tTarget - (nStartTime + tStop);
      
      double _nCurL = this.nSavedLength + this.nCurSpeed * tFlow / 1000L;
      

      // Finds the first segment whose cumulative end reaches the predicted distance, then
      // interpolates within it the same way findPath does.
      int i = 0;
      for (i = 0; i < this.nMapDistance.length; i++) {
        if (_nCurL <= this.nMapDistance[i]) {
          break;
        }
      }
      if (i < this.nMapDistance.length)
      {
        double x = 0.0D;
        double y = 0.0D;
        double nMax = this.nMapDistance[i];
        if (i > 0) {
          nMax -= this.nMapDistance[(i - 1)];
        }
        double nL = _nCurL;
        if (i > 0) {
          nL -= this.nMapDistance[(i - 1)];
        }
        x = this.nMapPoint[(i + 1)][0] - this.nMapPoint[i][0];
        y = this.nMapPoint[(i + 1)][1] - this.nMapPoint[i][1];
        
        pos[0] = ((int)(this.nMapPoint[i][0] + x * nL / nMax));
        pos[1] = ((int)(this.nMapPoint[i][1] + y * nL / nMax));
        return true;
      }
    }
    else if ((this.nState >= UNIT_DYING) && (this.nState < UNIT_GOAL)) {}
    return false;
  }
  
  void releaseState()
  {
    // Freeze, stun, crystal, poison, fire and burn expire by world time, while slow and fast
    // compare with the unit clock they were set from.
    long tCur = getTime();
    long tWorld = WorldTimer.getTime();
    if ((this.bFreeze) && (this.tFreezeTime < tWorld))
    {
      unfreeze();
      // Thawing immediately starts a slow whose duration is the sum of two mastery effect values;
      // slow ignores it if that sum is zero or less.
      slow(Ctrl.theApp.theCommon
        .findMasteryID(1041).getAuctualEffValue() + 
        Ctrl.theApp.theCommon.findMasteryID(1051)
        .getAuctualEffValue(), 0);
    }
    if ((this.bStun) && (this.tStunTime < tWorld)) {
      offStun();
    }
    if (((this.bSlow) && (this.tSlowDuration < tCur)) || ((this.bFast) && (this.tFastDuration < tCur))) {
      restoreSpeed();
    }
    if (this.bCristal)
    {
      // Crystal and fire effects only advance their 500 ms tick here; this method applies no
      // damage for them.
      if (this.tCristalDmgTick < tWorld) {
        this.tCristalDmgTick = (tWorld + 500L);
      }
      if (this.tCristalDuration < tWorld) {
        neutralizeCristal();
      }
    }
    if (this.bPoison)
    {
      // Poison deals 10 plus its extra damage as fixed-type damage every 500 ms, but only while
      // the unit is active.
      if (this.tPoisonDmgTick < tWorld)
      {
        this.tPoisonDmgTick = (tWorld + 500L);
        if (this.nState <= UNIT_FIGHT) {
          _damaged(ATK_TYPE_FIXED, 10 + this.nAddPoisonDmg, false);
        }
      }
      if (this.tPoisonDuration < tWorld) {
        neutralize();
      }
    }
    if (this.bFireEffect)
    {
      if (this.tFireEffectDmgTick < tWorld) {
        this.tFireEffectDmgTick = (tWorld + 500L);
      }
      if (this.tFireEffectDuration < tWorld) {
        neutralizeFireEffect();
      }
    }
    if (this.bBurn)
    {
      if (this.tBurnDmgTick < tWorld)
      {
        // Burn ticks deal only nAddBurnDmg, without the base 10 that poison adds.
        this.tBurnDmgTick = (tWorld + 500L);
        if (this.nState <= UNIT_FIGHT) {
          _damaged(ATK_TYPE_FIXED, this.nAddBurnDmg, false);
        }
      }
      if (this.tBurnDuration < tWorld) {
        neutralizeburn();
      }
    }
  }
  
  void findPath()
  {
    releaseState();
    // Does nothing while the path is unset, the unit is stopped or past the end, or it is not in
    // UNIT_MOVE; expired effects are still released first.
    if ((this.nMapPoint == null) || (this.bStop) || (this.nMaxLength < this.nCurLength) || (this.nState != UNIT_MOVE)) {
      return;
    }
    // Example: nSavedLength 20, speed 100 and 500 ms elapsed give 70; with nMapDistance [50, 110]
    // the second segment is chosen, nL is 20 of nMax 60, so the unit sits one third of the way
    // along it.
    long nD = getTime() - this.nStartTime;
    this.nCurLength = 
    

      (this.nSavedLength + this.nCurSpeed * nD / 1000L);
    

    int i = 0;
    for (i = 0; i < this.nMapDistance.length; i++) {
      if (this.nCurLength <= this.nMapDistance[i]) {
        break;
      }
    }
    if (i < this.nMapDistance.length)
    {
      double _x = 0.0D;
      double _y = 0.0D;
      double nMax = this.nMapDistance[i];
      if (i > 0) {
        nMax -= this.nMapDistance[(i - 1)];
      }
      double nL = this.nCurLength;
      if (i > 0) {
        nL -= this.nMapDistance[(i - 1)];
      }
      _x = this.nMapPoint[(i + 1)][0] - this.nMapPoint[i][0];
      _y = this.nMapPoint[(i + 1)][1] - this.nMapPoint[i][1];
      
      this.x = ((int)(this.nMapPoint[i][0] + _x * nL / nMax));
      this.y = ((int)(this.nMapPoint[i][1] + _y * nL / nMax));
      // The facing angle follows the direction of the current segment.
      this.nCurAngle = ((int)MathExt.getAngle(this.nMapPoint[i][0], this.nMapPoint[i][1], this.nMapPoint[(i + 1)][0], this.nMapPoint[(i + 1)][1]));
    }
    else
    {
      // Running past the last cumulative distance marks arrival.
      this.nState = UNIT_GOAL;
    }
  }
  
  void attack() {}
  
  @Override
  void draw(Graphics g) {}
  
  /**
   * Returns true only when the skill is enabled, the unit is not frozen and its reload time has
   * passed; it then schedules the next reload and switches to UNIT_USE_SK, keeping the previous
   * state in nOldState.
   */
  boolean availableSkill()
  {
    boolean bAvailable = this.bEnabledSkill;
    if ((bAvailable) && (!this.bFreeze) && 
      (this.tSkillReload < WorldTimer.getTime()))
    {
      int nD = Ctrl.theApp.getRand(-2, 2);
      // The delay varies by getRand(-2, 2) seconds; for example, nSkillDelay 10 with -1 gives 9000
      // ms.
      this.tSkillReload = (WorldTimer.getTime() + (this.nSkillDelay + nD) * 1000);
      this.nOldState = this.nState;
      this.nState = UNIT_USE_SK;
      bAvailable = true;
    }
    else
    {
      bAvailable = false;
    }
    return bAvailable;
  }
  
  void useSkill() {}
  
  /**
   * Starts a directed move: any mutual fight link is broken and the former target resumes through
   * gogo before the new start point, angle, length and state are stored with a world-time start.
   */
  void go2(int sx, int sy, int angle, int length, int state)
  {
    if (this.atkTargetedUnit != null)
    {
      this.atkTargetedUnit.atkTargetedUnit = null;
      this.atkTargetedUnit.gogo();
    }
    this.atkTargetedUnit = null;
    
    this._nCurPoint[0] = sx;
    this._nCurPoint[1] = sy;
    this.nMoveAngle = angle;
    this.nMoveLength = length;
    this.nState = state;
    this.tMoveStartTime = WorldTimer.getTime();
  }
  
  public boolean calcCritical()
  {
    // Critical when the roll does not exceed nCriticalRating.
    return Ctrl.theApp.getRand(0, 100) <= this.nCriticalRating;
  }
  
  /**
   * Rolls raw damage between the attacker's minimum and maximum and a critical from the attacker's
   * rating, then applies both through _damaged with the attacker's attack type.
   */
  public boolean damaged(Unit attacker)
  {
    int nD = Ctrl.theApp.getRand(attacker.nAttackDamageMin, attacker.nAttackDamageMax);
    boolean bCri = attacker.calcCritical();
    // The achievement check uses the raw roll, before buffs, armor or the critical double.
    if ((attacker.UID >= 1000) && 
      (nD >= 500)) {
      Ctrl.theCommon.insertAchievement(16, true);
    }
    return _damaged(attacker.nAttackType, nD, bCri);
  }
  
  public boolean _damaged(int nAtkType, int nD, boolean bCri)
  {
    return _damaged(nAtkType, nD, bCri, false);
  }
  
  /**
   * Returns true only on the hit that drops health to zero; a unit already at zero or below
   * ignores further damage and returns false.
   */
  public boolean _damaged(int nAtkType, int nD1, boolean bCri, boolean bFixedDmg)
  {
    if (this.nCurHealth <= 0) {
      return false;
    }
    int nD = nD1;
    


    // Global buff 1 raises and buff 9 lowers damage by a percentage, only for unit types 100 to
    // 999. Example: value 20 turns 50 into 60 or 40.
    if (Map.nGlobalBuffType > 0)
    {
      switch (Map.nGlobalBuffType)
      {
      case 1: 
        if ((this.nUnitType >= 100) && (this.nUnitType < 1000)) {
          nD += Map.nGlobalBuffValue * nD / 100;
        }
        break;
      case 9: 
        if ((this.nUnitType >= 100) && (this.nUnitType < 1000)) {
          nD -= Map.nGlobalBuffValue * nD / 100;
        }
        break;
      }
    }
    // UID 1002 is treated as Unit_Hero: a roll below nAvoidRate cancels the damage, otherwise a
    // boss reduction percentage applies.
    if (this.UID == 1002)
    {
      Unit_Hero u = (Unit_Hero)this;
      if (Ctrl.theApp.getRnd(100) < this.nAvoidRate) {
        nD = 0;
      } else if (u.nDecreaseDmgByBoss > 0) {
        nD -= u.nDecreaseDmgByBoss * nD / 100;
      }
    }
    // Fixed damage skips every armor step; Cristal uses this for its initial hit.
    if (!bFixedDmg)
    {
      int nDown = 0;
      // Map.nDownArmor lowers armor values for unit types from 100 up, never below zero.
      if ((Map.nDownArmor > 0) && (this.nUnitType >= 100)) {
        nDown = Map.nDownArmor;
      }
      // A crystal attack ends any current crystal slowdown and skips armor.
      if (nAtkType == ATK_TYPE_CRYSTAL)
      {
        restorecrystalDemage();
      }
      else
      {
        // Each armor step keeps at least 1 damage. Example: 30 damage against natural armor 8 with
        // nDown 3 subtracts 5, leaving 25.
        if ((nAtkType & 0x1) != 0)
        {
          int nN = this.nNaturalArmor;
          if (nDown > 0)
          {
            nN -= nDown;
            if (nN < 0) {
              nN = 0;
            }
          }
          nD -= nN;
          if (nD <= 0) {
            nD = 1;
          }
        }
        if ((nAtkType & 0x2) != 0)
        {
          int nN = this.nMagicResistance;
          if (nDown > 0)
          {
            nN -= nDown;
            if (nN < 0) {
              nN = 0;
            }
          }
          nD -= nN;
          if (nD <= 0) {
            nD = 1;
          }
        }
        // For UID 1000 to 1002, natural armor is subtracted again after any type-based step.
        if ((this.UID == 1002) || (this.UID == 1000) || (this.UID == 1001))
        {
          int nN = this.nNaturalArmor;
          if (nDown > 0)
          {
            nN -= nDown;
            if (nN < 0) {
              nN = 0;
            }
          }
          nD -= nN;
          if (nD <= 0) {
            nD = 1;
          }
        }
      }
    }
    // The critical double applies after armor, so 25 becomes 50.
    if (bCri) {
      nD *= 2;
    }
    // A short-lived effect object shows the amount near the unit, with sub-type 4 for a critical;
    // it is created before the shield step, so it shows damage before absorption.
    MyObj o = new MyObj();
    o.nReservedValue[0] = nD;
    o.nSubType = (bCri ? 4 : 0);
    
    o._set(this.x - 10 + Ctrl.theApp.getRand(0, 20), this.y - this.UNIT_HEIGHT, OBJ_EFFECT, 600);
    

    this.currentMap._addEffObj(o);
    int nNewDmg = nD;
    // The shield absorbs damage first; only the overflow reaches health
    if (this.nShieldArmor > 0)
    {
      // Example: shield 10 against 25 damage ends at 0 and lets 15 through; shield 30 absorbs all
      // 25 and keeps 5.
      this.nShieldArmor -= nNewDmg;
      nNewDmg = 0;
      if (this.nShieldArmor < 0)
      {
        nNewDmg = Math.abs(this.nShieldArmor);
        this.nShieldArmor = 0;
      }
    }
    this.nCurHealth -= nNewDmg;
    boolean bKilled = false;
    if (this.nCurHealth <= 0)
    {
      // A dying unit releases an active freeze effect by unlinking it and setting its state to 2.
      if ((this.bFreeze) && (this.freezeEff != null) && 
        (this.freezeEff.nState == 1))
      {
        this.freezeEff.unit = null;
        this.bFreeze = false;
        this.freezeEff.nState = 2;
      }
      // For objects other than OBJ_UNIT, gold is awarded only if the unit was still active;
      // OBJ_UNIT objects instead reset the reload delay of parentTower, which must be set.
      if (this.nObjType != OBJ_UNIT)
      {
        if (this.nState <= UNIT_FIGHT)
        {
          this.currentMap.addGold(this.nCost, 1, this.x, this.y - this.UNIT_HEIGHT);
          if (this.nUnitType == 777)
          {
            Unit_BoxMon ub = (Unit_BoxMon)this;
            Map.nTempBuffType = ub.nBoxType;
            ub.bDeBuff = false;
          }
          // When the wave has ended, one enemy remains and creation has reached the last count,
          // WorldTimer.nSlow is set to 4, except for unit type 121.
          if ((Map.bEndedWave) && (Map.nEnemyUnitCount == 1) && 
            (Map.nCurCreatingUnit == Map.nLastUnitCnt) && 
            (this.nUnitType != 121)) {
            WorldTimer.nSlow = 4;
          }
        }
      }
      else
      {
        this.parentTower.tReloadDelay = WorldTimer.getTime();
      }
      this.nCurHealth = 0;
      this.nState = UNIT_DYING;
      

      // The body stays for 5000 ms, cut to 2000 ms when nSlow is 4.
      this.tDisappear = (WorldTimer.getTime() + 5000L);
      if (WorldTimer.nSlow == 4) {
        this.tDisappear -= 3000L;
      }
      bKilled = true;
    }
    return bKilled;
  }
  
  boolean isFly()
  {
    // Any type from 200 up counts as flying.
    return this.nUnitType >= 200;
  }
  
  void setTargetedTime()
  {
    this.targetingTime = getTime();
  }
  
  /**
   * Unit clock: world time minus all paused time. While stopped, the open pause span is folded
   * into tKeepTime and the stop mark moves to now, so repeated calls never count it twice and the
   * value stays fixed. Example: stopped at 8000 with no earlier pause, a call at 10000 returns
   * 8000, and another at 10500 still returns 8000.
   */
  long getTime()
  {
    if (this.bStop)
    {
      this.tKeepTime += WorldTimer.getTime() - this.tStopTime;
      this.tStopTime = WorldTimer.getTime();
    }
    return WorldTimer.getTime() - this.tKeepTime;
  }
  
  void stop()
  {
    // A second call keeps the original pause start.
    if (!this.bStop)
    {
      this.tStopTime = WorldTimer.getTime();
      this.bStop = true;
    }
  }
  
  void gogo()
  {
    // Folds the pause into tKeepTime but resumes only when neither freeze nor stun holds;
    // otherwise a new pause span starts now, so the unit stays stopped until both end.
    if (this.bStop)
    {
      this.tKeepTime += WorldTimer.getTime() - this.tStopTime;
      if ((!this.bFreeze) && (!this.bStun)) {
        this.bStop = false;
      } else {
        this.tStopTime = WorldTimer.getTime();
      }
    }
  }
  
  /**
   * Sets the saved distance relative to another unit's progress; nStartTime is not reset, so the
   * next findPath adds travel for the time since the existing start.
   */
  void modifyLength(Unit srcUnit, long nInc)
  {
    this.nSavedLength = (srcUnit.nCurLength + nInc);
  }
  
  /**
   * Applies only to active units that are not already frozen, and pMotion must be loaded;
   * releaseState ends the freeze once world time passes now plus t.
   */
  void freeze(int t)
  {
    if ((!this.bFreeze) && (this.nState <= UNIT_FIGHT))
    {
      this.pMotion.bWaiting = true;
      this.bFreeze = true;
      this.tFreezeTime = (WorldTimer.getTime() + t);
      stop();
    }
  }
  
  void unfreeze()
  {
    if (this.bFreeze)
    {
      this.bFreeze = false;
      this.pMotion.bWaiting = false;
      // Movement resumes only in UNIT_MOVE, and gogo still keeps the unit stopped while it is
      // stunned.
      if (this.nState == UNIT_MOVE) {
        gogo();
      }
      if ((this.pCristalIceEffect != null) && (this.pCristalIceEffect.nObjType == OBJ_FREEZE))
      {
        this.bCrystalFind = false;
        this.pCristalIceEffect = null;
      }
    }
  }
  
  /**
   * Uses the same gate as freeze; offStun later resumes movement only in UNIT_MOVE.
   */
  void stun(int t)
  {
    if ((!this.bStun) && (this.nState <= UNIT_FIGHT))
    {
      stop();
      this.pMotion.bWaiting = true;
      this.bStun = true;
      this.tStunTime = (WorldTimer.getTime() + t);
    }
  }
  
  void offStun()
  {
    if (this.bStun)
    {
      this.bStun = false;
      if (this.nState == UNIT_MOVE) {
        gogo();
      }
      this.pMotion.bWaiting = false;
    }
  }
  
  /**
   * Doubles current speed for tDuration of unit-clock time, capped at twice nSpeed; a repeat call
   * only extends the duration. Example: nSpeed 100 slowed to 50 becomes 100, while an unslowed 100
   * becomes 200.
   */
  void fast(int tDuration)
  {
    if ((tDuration <= 0) || (this.nState > UNIT_FIGHT)) {
      return;
    }
    if (this.bFast)
    {
      // Copying nCurLength and restarting nStartTime rebases the distance formula, so the speed
      // change affects only travel from now on.
      this.nSavedLength = this.nCurLength;
      this.nStartTime = getTime();
      
      this.tFastDuration = (this.nStartTime + tDuration);
    }
    else
    {
      this.bFast = true;
      this.nSavedLength = this.nCurLength;
      this.nSavedSpeed2 = this.nCurSpeed;
      this.nCurSpeed *= 2;
      if (this.nCurSpeed > this.nSpeed * 2) {
        this.nCurSpeed = (this.nSpeed * 2);
      }
      this.nStartTime = getTime();
      this.tFastDuration = (this.nStartTime + tDuration);
    }
  }
  
  /**
   * Heals a percentage of max health, at least 1 and never above max, and only in states up to
   * UNIT_READY. Example: max 250 at rate 3 heals 7.
   */
  void recoveryHP(int rate)
  {
    if (this.nState > UNIT_READY) {
      return;
    }
    int nH = this.nHealth * rate / 100;
    if (nH < 1) {
      nH = 1;
    }
    this.nCurHealth += nH;
    if (this.nCurHealth > this.nHealth) {
      this.nCurHealth = this.nHealth;
    }
  }
  
  /**
   * Halves current speed with a floor of 1; a repeat call updates type and extends duration
   * without halving again. Example: speed 3 becomes 1.
   */
  void slow(int tDuration, int type)
  {
    if ((tDuration <= 0) || (this.nState > UNIT_FIGHT)) {
      return;
    }
    if (this.bSlow)
    {
      this.nSlowType = type;
      this.nSavedLength = this.nCurLength;
      this.nStartTime = getTime();
      
      this.tSlowDuration = (this.nStartTime + tDuration);
    }
    else
    {
      this.bSlow = true;
      this.nSlowType = type;
      this.nSavedLength = this.nCurLength;
      this.nSavedSpeed = this.nCurSpeed;
      this.nCurSpeed /= 2;
      if (this.nCurSpeed <= 0) {
        this.nCurSpeed = 1;
      }
      this.nStartTime = getTime();
      this.tSlowDuration = (this.nStartTime + tDuration);
    }
  }
  
  /**
   * Reverts the speed, armor and resistance saved by the two-argument crystalDemage; the restored
   * speed also becomes the base kept by an active slow or fast, and nSpeed itself.
   */
  void restorecrystalDemage()
  {
    if (!this.bCrystalDemage) {
      return;
    }
    this.bCrystalDemage = false;
    this.bCrystalFind = false;
    this.nSavedLength = this.nCurLength;
    this.nStartTime = getTime();
    
    this.nCurSpeed = this.nPrevSpeed;
    this.nNaturalArmor = this.nPrevNaturalArmor;
    this.nMagicResistance = this.nPrevMagicResistance;
    if (this.bSlow) {
      this.nSavedSpeed = this.nCurSpeed;
    } else if (this.bFast) {
      this.nSavedSpeed2 = this.nCurSpeed;
    }
    this.nSpeed = this.nCurSpeed;
  }
  
  /**
   * Works like restorecrystalDemage but reverts speed only, matching the one-argument
   * crystalDemage that Cristal applies.
   */
  void rerestorecrystalBasicDemage()
  {
    if (!this.bCrystalDemage) {
      return;
    }
    this.bCrystalDemage = false;
    this.bCrystalFind = false;
    this.nSavedLength = this.nCurLength;
    this.nStartTime = getTime();
    
    this.nCurSpeed = this.nPrevSpeed;
    if (this.bSlow) {
      this.nSavedSpeed = this.nCurSpeed;
    } else if (this.bFast) {
      this.nSavedSpeed2 = this.nCurSpeed;
    }
    this.nSpeed = this.nCurSpeed;
  }
  
  /**
   * Lowers speed once until restored, saving the old value in nPrevSpeed. Unit types 120, 121,
   * 122, 223, 124 and 125 take a tenth of the cut, so 50 becomes 5; speed stays at least 1 and is
   * also written to nSpeed.
   */
  void crystalDemage(int nSpeedDown)
  {
    if (this.bCrystalDemage) {
      return;
    }
    this.bCrystalDemage = true;
    
    this.nSavedLength = this.nCurLength;
    this.nStartTime = getTime();
    this.nPrevSpeed = this.nCurSpeed;
    if ((this.nUnitType == 120) || (this.nUnitType == 121) || (this.nUnitType == 122) || (this.nUnitType == 223) || (this.nUnitType == 124) || (this.nUnitType == 125)) {
      this.nCurSpeed -= (int)(nSpeedDown * 0.1D);
    } else {
      this.nCurSpeed -= nSpeedDown;
    }
    if (this.nCurSpeed <= 1) {
      this.nCurSpeed = 1;
    }
    if (this.bSlow) {
      this.nSavedSpeed = this.nCurSpeed;
    } else if (this.bFast) {
      this.nSavedSpeed2 = this.nCurSpeed;
    }
    this.nSpeed = this.nCurSpeed;
  }
  
  /**
   * Also lowers natural armor and magic resistance by nArmorDown, keeping each at least 1 and
   * saving the old values for restorecrystalDemage.
   */
  void crystalDemage(int nSpeedDown, int nArmorDown)
  {
    if (this.bCrystalDemage) {
      return;
    }
    this.bCrystalDemage = true;
    
    this.nSavedLength = this.nCurLength;
    this.nStartTime = getTime();
    this.nPrevSpeed = this.nCurSpeed;
    if ((this.nUnitType == 120) || (this.nUnitType == 121) || (this.nUnitType == 122) || (this.nUnitType == 223) || (this.nUnitType == 124) || (this.nUnitType == 125)) {
      this.nCurSpeed -= (int)(nSpeedDown * 0.1D);
    } else {
      this.nCurSpeed -= nSpeedDown;
    }
    if (this.nCurSpeed <= 1) {
      this.nCurSpeed = 1;
    }
    this.nPrevNaturalArmor = this.nNaturalArmor;
    this.nNaturalArmor -= nArmorDown;
    if (this.nNaturalArmor <= 0) {
      this.nNaturalArmor = 1;
    }
    this.nPrevMagicResistance = this.nMagicResistance;
    this.nMagicResistance -= nArmorDown;
    if (this.nMagicResistance <= 0) {
      this.nMagicResistance = 1;
    }
    if (this.bSlow) {
      this.nSavedSpeed = this.nCurSpeed;
    } else if (this.bFast) {
      this.nSavedSpeed2 = this.nCurSpeed;
    }
    this.nSpeed = this.nCurSpeed;
  }
  
  /**
   * Ends slow and fast together and rebases the distance formula.
   */
  void restoreSpeed()
  {
    if ((!this.bSlow) && (!this.bFast)) {
      return;
    }
    if (this.bSlow) {
      this.bSlow = false;
    }
    if (this.bFast) {
      this.bFast = false;
    }
    this.nSavedLength = this.nCurLength;
    this.nStartTime = getTime();
    // Both flags are already false here, so speed returns to nSpeed, which crystalDemage may have
    // lowered.
    if (this.bSlow) {
      this.nCurSpeed = this.nSavedSpeed;
    } else if (this.bFast) {
      this.nCurSpeed = this.nSavedSpeed2;
    } else {
      this.nCurSpeed = this.nSpeed;
    }
  }
  
  /**
   * Sets timing only; releaseState advances its tick and expires it without dealing damage.
   */
  void FireEffect(int tDuration)
  {
    if ((!this.bFireEffect) && (this.nState <= UNIT_FIGHT))
    {
      this.bFireEffect = true;
      this.tFireEffectDmgTick = WorldTimer.getTime();
      this.tFireEffectDuration = (this.tFireEffectDmgTick + tDuration);
    }
  }
  
  void neutralizeFireEffect()
  {
    if (this.bFireEffect) {
      this.bFireEffect = false;
    }
  }
  
  /**
   * Starts once per active unit: it stores the extra damage, applies the one-argument speed cut
   * and deals that damage at once as fixed damage, which skips armor.
   */
  void Cristal(int tDuration, int nDownSpeed, int addDmg)
  {
    if ((!this.bCristal) && (this.nState <= UNIT_FIGHT))
    {
      this.nAddCristalDmg = addDmg;
      
      this.bCristal = true;
      this.tCristalDmgTick = WorldTimer.getTime();
      this.tCristalDuration = (this.tCristalDmgTick + tDuration);
      crystalDemage(nDownSpeed);
      
      _damaged(ATK_TYPE_FIXED, this.nAddCristalDmg, false, true);
    }
  }
  
  /**
   * Ends the crystal state and undoes only its speed cut.
   */
  void neutralizeCristal()
  {
    if (this.bCristal)
    {
      this.bCristal = false;
      rerestorecrystalBasicDemage();
    }
  }
  
  /**
   * Damage is dealt later by releaseState every 500 ms until tDuration passes; a burn that is
   * already running is not refreshed.
   */
  void burn(int tDuration, int addDmg)
  {
    if ((!this.bBurn) && (this.nState <= UNIT_FIGHT))
    {
      this.nAddBurnDmg = addDmg;
      
      this.bBurn = true;
      this.tBurnDmgTick = WorldTimer.getTime();
      this.tBurnDuration = (this.tBurnDmgTick + tDuration);
    }
  }
  
  void neutralizeburn()
  {
    if (this.bBurn) {
      this.bBurn = false;
    }
  }
  
  /**
   * Each tick applied by releaseState deals 10 plus addDmg; a poison that is already running is
   * not refreshed.
   */
  void poison(int tDuration, int addDmg)
  {
    if ((!this.bPoison) && (this.nState <= UNIT_FIGHT))
    {
      this.nAddPoisonDmg = addDmg;
      
      this.bPoison = true;
      this.tPoisonDmgTick = WorldTimer.getTime();
      this.tPoisonDuration = (this.tPoisonDmgTick + tDuration);
    }
  }
  
  void neutralize()
  {
    if (this.bPoison) {
      this.bPoison = false;
    }
  }
  
  /**
   * Replaces any remaining shield rather than adding to it.
   */
  void shield(int armor)
  {
    this.nShieldArmor = armor;
  }
  
  /**
   * Maps code 0 to slow, 1 to stun, 2 to poison with no extra damage and 3 to a 10-point shield;
   * other codes do nothing.
   */
  void changeState(int n, int duration, int type)
  {
    switch (n)
    {
    case 0: 
      slow(duration, type);
      break;
    case 1: 
      stun(duration);
      break;
    case 2: 
      poison(duration, 0);
      break;
    case 3: 
      shield(10);
      break;
    }
  }
  
  /**
   * Uses strict bounds on a box centred on x, y. Example: width 20 at x 100 accepts px from 91 to
   * 109.
   */
  boolean inRect(int px, int py)
  {
    int _x = this.x - this.UNIT_WIDTH / 2;
    int _y = this.y - this.UNIT_HEIGHT / 2;
    return (px > _x) && (px < _x + this.UNIT_WIDTH) && (py > _y) && (py < _y + this.UNIT_HEIGHT);
  }
  
  /**
   * Bar width is UNIT_WIDTH minus 10 but at least 20, drawn 10 above the unit's top offset; the
   * fill is proportional to health, so 50 of 200 on a 20-wide bar fills 5.
   */
  void _drawHealthBar(Graphics g, int clr)
  {
    if (this.nState >= UNIT_DYING) {
      return;
    }
    int hw = this.UNIT_WIDTH - 10;
    if (hw < 20) {
      hw = 20;
    }
    int sx = this.x - hw / 2;int sy = this.y - this.UNIT_HEIGHT - 10;int hh = 4;
    // Zero max health skips drawing and avoids the division below.
    if (this.nHealth == 0) {
      return;
    }
    g._fillRoundRect(sx - 1, sy - 1, hw + 2, 6, 2, 0);
    try
    {
      g._fillRoundRect(sx, sy, this.nCurHealth * hw / this.nHealth, hh, 2, clr);
    }
    catch (ArithmeticException e) {}
  }
  
  void drawHealthBar(Graphics g)
  {
    // Draws the bar with a fixed fill colour.
    _drawHealthBar(g, 16711680);
  }
}
