/*
 * Flame projectile launched from a tower in one of 12 fixed directions. In state 1, draw pins the
 * sprite once at one speed step from the origin along defAngle[angleIndex]. It advances the frame
 * over flowTime and damages the target once, when the frame index first exceeds 0. When tGoalTime
 * passes it switches to state 2, clears the tower's bullet flag, plays a sound and applies a fire
 * effect to a target not yet dying. From then on draw returns immediately.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

class Fire extends Bullet {
	public Fire(Map map, int _sx, int _sy, int ms, Unit tUnit, int nTargetingAngle) {
		super(map, _sx, _sy, ms, tUnit);
		
		defAngle			 = new int[]{270, 312, 340, 0, 20, 70, 90, 132, 160, 180, 200, 240};
		bCheck				= false;
		m_nAddXpos			= 0;
		m_nAddYpos			= 0;
		
		//세팅할 각도를 받아서 넘김
		this.angleIndex		= nTargetingAngle;
		// nTargetingAngle indexes defAngle, so it must be 0..11.
		bCheck					= false;
		bAttck					= false;
	}
	
	int nBoomMotionIndex	= 0;
	double v				= 1;
	int nAddDmg				= 0;
	int nMaxFrame			= 5;
	int nAttackRange		= 0;
	boolean bAttck			= false;
	int[] defAngle			= new int[]{270, 312, 340, 0, 20, 70, 90, 132, 160, 180, 200, 240};	//미사일 포지션 0-11까지
	boolean bCheck			= false;
	int m_nAddXpos			= 0;
	int m_nAddYpos			= 0;
	int angleIndex			= 0;
	

	void prepare(TowerBase tower, int nL, int nD) {
		super.prepare(tower, nD);
		nAttackRange	= tower.nAttackRange;
		pTower			= tower;
		// The launch sound plays only if the base prepare left the bullet in its flying state 1.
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
				// nT is forced to 1 so the offset is one speed step. For example, angleIndex 3 is
				// angle 0, giving sx = x + speed and sy = y.
				sx = (int)(x + MathExt.cos(defAngle[angleIndex]) * nT*speed) + m_nAddXpos;
				sy = (int)(y + MathExt.sin(defAngle[angleIndex]) * nT*speed) + m_nAddYpos; 
				
				//한번만 좌표찍어서 고정시킴
				bCheck	= true;
			}
			
			
			if (nState == 2)	this.arcHeight = 0;

			if (nState != 2) {
				// Each frame lasts flowTime/nMaxFrame, so with a flowTime of 500, frames are 100
				// ms and nT=250 shows frame 2. Past flowTime it holds frame 4.
				int n = (nT > flowTime) ? nMaxFrame - 1	: (int) (nT / (flowTime / nMaxFrame));
				
				//타격판정
				if (n>0 && !bAttck) {
					// bAttck makes the damage and hit effect happen only once per bullet.
					bAttck = true;
					if(targetUnit.nState < Unit.UNIT_DYING){
						targetUnit._damaged(2, nDamage, bCritical);
						addHitEff(tx, ty, OBJ_EFFECT, 12, 200);	
					}
				}
				
				Ctrl.png.drawGeneralImageRot(g, 27, n	//상태 프레임 값
					, sx, sy
					, defAngle[angleIndex]
					, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			
			if (nState == 2) {
				pTower.bBlllet = false;
				// isHitting resets Map.nDownArmor only while the target is still below UNIT_DYING.
				isHitting(20, 2, false);
				Ctrl.theSound.playSound(4, false, 20);
				if(targetUnit.nState < Unit.UNIT_DYING){
					targetUnit.FireEffect(500);		//불효과
				}
			}

		}
	}

	/**
	 * Returns true and ends the bullet only for a target not yet dying; bHide also zeroes
	 * tDisappear.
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
