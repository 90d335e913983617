/*
 * Flame projectile with seven frames drawn from index 5 of image set 27. It fires from one of 12
 * fixed directions, pinned once at one speed step from the origin. The target is damaged once,
 * when the frame index first passes 0. On reaching tGoalTime it switches to state 2, releases the
 * tower's bullet flag, plays a sound and applies a fire effect. When the tower has positive
 * nDockDamage, it also calls burn(6000, nDockDamage) on a target not yet dying.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class Fire1 extends Bullet {
	public Fire1(Map map, int _sx, int _sy, int ms, Unit tUnit, int nTargetingAngle) {
		super(map, _sx, _sy, ms, tUnit);		
		
		defAngle			 = new int[]{270, 312, 340, 0, 20, 70, 90, 132, 160, 180, 200, 240};
		bCheck				= false;
		m_nAddXpos			= 0;
		m_nAddYpos			= 0;
		// The angle index selects from defAngle and must be 0..11.
		this.angleIndex		= nTargetingAngle;
		bCheck					= false;
		bAttck					= false;
	}
	
	int nBoomMotionIndex	= 0;
	double v				= 1;
	int nAddDmg				= 0;
	int nMaxFrame			= 7;
	int nDockDamage			= 0;

	int nAttackRange		= 0;
	boolean bAttck			= false;
	int[] defAngle			= new int[]{270, 312, 340, 0, 20, 70, 90, 132, 160, 180, 200, 240};	//미사일 포지션 0-11까지
	boolean bCheck			= false;
	int m_nAddXpos			= 0;
	int m_nAddYpos			= 0;
	int angleIndex			= 0;
	

	void prepare(TowerBase tower, int nL, int nD) {
		super.prepare(tower, nD);	
		// nDockDamage is copied from the tower at prepare time; zero or less skips the burn on
		// arrival.
		nDockDamage	= tower.nDockDamage;
		nAttackRange	= tower.nAttackRange;
		pTower			= tower;
		if (nState == 1)
			Ctrl.theSound.playSound(36, false, 20);

		nBoomMotionIndex	= 0;
		nAddDmg				= tower.nAddDamage4WalkUnit;
	}

	void draw(Graphics g) {
		if (nState == 2)
			return;

		if (nState == 1) {
			long nT = WorldTimer.getTime() - tFireTime;

			if (WorldTimer.getTime() >= tGoalTime) {
				// 피격당함. 미사일 사라지게
				nState = 2;
				tDisappear = WorldTimer.getTime() + 2000;
				nT = flowTime;
				this.arcHeight = 0;
			}
			
			// 미사일 위치 선정부분 현재는 단순히 위치만 선정하되
			// 몬스터의 중점을 가리키면서 위치를 선정할 수 있도록 해야함
			if(!bCheck){
				nT = 1;
				// With nT fixed at 1, the sprite sits one speed step from (x, y) plus the extra
				// offsets, and does not move afterwards.
				sx = (int)(x + MathExt.cos(defAngle[angleIndex]) * nT*speed) + m_nAddXpos;
				sy = (int)(y + MathExt.sin(defAngle[angleIndex]) * nT*speed) + m_nAddYpos; 
				
				//한번만 좌표찍어서 고정시킴
				bCheck	= true;
			}
			
			
			if (nState == 2)	this.arcHeight = 0;

			if (nState != 2) {
				// With seven frames and a flowTime of 700, each frame lasts 100 ms; past flowTime
				// it holds frame 6.
				int n = (nT > flowTime) ? nMaxFrame - 1	: (int) (nT / (flowTime / nMaxFrame));
				
				//타격판정
				if (n>0 && !bAttck) {
					bAttck = true;
					if(targetUnit.nState < Unit.UNIT_DYING){
						targetUnit._damaged(2, nDamage, bCritical);
						addHitEff(tx, ty, OBJ_EFFECT, 12, 200);	
					}
				}

				// The +5 offset selects frames 5..11 of set 27.
				Ctrl.png.drawGeneralImageRot(g, 27, n+5	//상태 프레임 값
					, sx, sy
					, defAngle[angleIndex]
					, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			if (nState == 2) {
				pTower.bBlllet = false;
				isHitting(20, 2, false);
				Ctrl.theSound.playSound(4, false, 20);
				// The burn and the fire effect each re-check the target state, since either could
				// follow a kill.
				if (nDockDamage > 0)
				{
					if(targetUnit.nState < Unit.UNIT_DYING){
						targetUnit.burn(6000, nDockDamage);
					}
				}
				if(targetUnit.nState < Unit.UNIT_DYING){
					targetUnit.FireEffect(500);		//불효과
				}
			}

		}
	}

	/**
	 * Ends the bullet and resets Map.nDownArmor only while the target is below UNIT_DYING,
	 * returning whether that happened.
	 */
	boolean isHitting(int nType, int atkType, boolean bHide) {
		boolean reply = false;
		if(targetUnit.nState < Unit.UNIT_DYING){

			Map.nDownArmor = 0;
			
			nState = 2;
			if (bHide)
				tDisappear = 0;

			reply = true;
		}
		return reply;
	}
}
