/*
 * Shows a paged ranking table, driven by a per-frame state machine held in nRankScene. draw()
 * starts a NetRanking request and polls its fState each frame until it reaches 3 or 30 seconds
 * pass, then keeps pRankData and moves to the display state 100. States below 100 hide the page
 * buttons, draw a progress popup and ignore touches. States 20 and 30 add or delete a friend, and
 * 1000/1001 ask for confirmation before a delete. rankData[0] is the player's own row, and the
 * rows from index 1 on are shown ten per page.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;

public class CtrlRanking extends CtrlScene
{
	long		nT;
	NetRanking	net = null;
	long		timeout;

	int	nRankScene = 0;

	String		strFName = "";

	int			nPage = 0;	/**< 현재 페이지 */
	RANKDATA[]	rankData;


	class _point
	{
		int px, py, pw, ph;
	}
	/**
	 * Tap rectangles for the ten visible rows, built in state 10 and used by onReleased only when
	 * nRankType is 1.
	 */
	_point[]	pp = new _point[10];
	/**
	 * Index into rankData of the tapped row, set by onReleased before state 1000 reads it in
	 * states 1000 and 30.
	 */
	int		nSelect = -1;


	/**
	 * Children are added in a fixed order, so getChildAt(0) and getChildAt(1) are the previous and
	 * next page buttons that btnState and draw toggle. IDs 10 to 50 match cases in
	 * procNotification, and 999 reaches its default branch.
	 */
	void prepare()
	{
		removeAllChild();

		CtrlButton pBtn;
		pBtn = new CtrlButton(25, GameView.cy, png.prepareImages(26, 4));
		pBtn.setNotify(new CtrlNotify(this, 10));
		addChild(pBtn);

		pBtn = new CtrlButton(GameView.ASW - 25-27, GameView.cy, png.prepareImages(26, 5));
		pBtn.setNotify(new CtrlNotify(this, 20));
		addChild(pBtn);

		pBtn = new CtrlButton(5, 15, png.prepareImages(26, 26));
		pBtn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		pBtn.setNotify(new CtrlNotify(this, 30));
		addChild(pBtn);

		CtrlButton btnEntire = new CtrlButton(pBtn.x+pBtn.w+7, 15, png.prepareImages(26, 27));
		btnEntire.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btnEntire.setNotify(new CtrlNotify(this, 40));
		addChild(btnEntire);

		pBtn = new CtrlButton(btnEntire.x+btnEntire.w+250, 15, png.prepareImages(26, 28));
		pBtn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		pBtn.setNotify(new CtrlNotify(this, 50));
		addChild(pBtn);

		pBtn = new CtrlButton(GameView.ASW-106, 10, png.prepareImages(8, 2));
		pBtn.setNotify(new CtrlNotify(this, 999));
		pBtn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(pBtn);

		bClipping = false;

		if(theCommon.nRankType==1)
			nRankScene = 10;
	}

	public void draw(Graphics g)
	{
		// A pending friend name is consumed once, being cleared to "", and jumps to the add-friend
		// request whatever the current state is.
		if(theApp.theCommon.addFriendName.length()>0)
		{
			strFName = theApp.theCommon.addFriendName;
			theApp.theCommon.addFriendName = "";
			nRankScene = 20;
		}
		png.drawGeneralImage(g, 26, 14, 0, 0);

		long nT = System.currentTimeMillis();
		switch(nRankScene)
		{
		case	0:	// 사용자 랭크 조사
			net = new NetRanking();
			net.prepare(theCommon.NetID, theCommon.map.getLocalScore(), 0, theCommon.nCurrentArea);
			net.doNetwork();
			nRankScene = 1;
			nPage = 0;
			timeout = System.currentTimeMillis() + 30000;
			break;
		case	1:
			// A timeout forces fState to -1, so it takes the same path as a network error:
			// disconnect, then question 999.
			if(nT>timeout) net.fState=-1;
			switch(net.fState)
			{
			case	-1:
				{
					net.disconnect();
					net = null;

					theApp.LoadQuestion(999);
					theCommon.nScene = 999;
				}
				break;
			case	3:
				nRankScene = 100;
				// Any result other than "NoUser" is treated as valid ranking data; "NoUser"
				// deletes the local record stored under def.strChllengeUID.
				if(net.strResult.compareTo("NoUser")!=0)
				{
					if(rankData!=null)
						rankData=null;
					rankData = net.pRankData;
					btnState();
				}
				else
				{//사용자 없음
					//save file delete
					RMS.delete(def.strChllengeUID);
					theApp.LoadQuestion(130);
					theCommon.nScene = 998;
				}
				net.disconnect();
				net = null;
				break;
			}
			break;

		case	10:	// 국가 랭크 조사
			net = new NetRanking();
			net.prepare(theCommon.NetID, null, 1, theCommon.nCurrentArea);
			net.doNetwork();
			nRankScene = 11;
			timeout = System.currentTimeMillis() + 30000;
			// Rows are 36 pixels apart; for example, row 2 gets py = cy - 134 + 72.
			for(int	i=0; i<10; i++)
			{
				if(pp[i]==null)
					pp[i] = new _point();
				pp[i].px = GameView.cx - 340 - 45;
				pp[i].py = GameView.cy - 129 - 5 + i*36;
				pp[i].pw = 770;
				pp[i].ph = 35;
			}
			nPage = 0;
			break;
		case	11:
			if(nT>timeout) net.fState=-1;
			switch(net.fState)
			{
			case	-1:
				{
					net.disconnect();
					net = null;

					theApp.LoadQuestion(999);
					theCommon.nScene = 999;
				}
				break;
			case	3:
				if(rankData!=null)
					rankData=null;
				rankData = net.pRankData;
				nRankScene = 100;
				net.disconnect();
				net = null;
				btnState();
				break;
			}
			break;

		case	20:	// 친구 추가
			net = new NetRanking();
			net.prepare(theCommon.NetID, null, 2, theCommon.nCurrentArea);
			net.strFriend = strFName;
			net.doNetwork();
			nRankScene = 21;
			timeout = System.currentTimeMillis() + 30000;
			break;
		case	21:
			if(nT>timeout) net.fState=-1;
			switch(net.fState)
			{
			case	-1:
				{
					net.disconnect();
					net = null;

					theApp.LoadQuestion(999);
					// Unlike the other failure branches, a failed add-friend request sends the
					// scene to 0 rather than 999.
					theCommon.nScene = 0;
				}
				break;
			case	3:
				{
					if(net.strResult.compareTo("UID_ERROR")==0)
					{
						// id가 잘못되었을대 110번 항목
						theApp.LoadQuestion(110);
					}
					else if(net.strResult.compareTo("AlreadyFriend")==0)
					{
						// 친구로 등록이 되어 있을대 111번 항목
						theApp.strRData[0] = net.strFriend;
						theApp.LoadQuestion(111);
					}
					else if(net.strResult.compareTo("OK")==0)
					{
						// 성공적으로 등록이 되었을대 112번 항목
						theApp.strRData[0] = net.strFriend;
						theApp.LoadQuestion(112);
					}
					else if(net.strResult.compareTo("UnregisteredFriend")==0)
					{
						// 등록되지 않은 유저를 친구로 지정하려 할때 113번 항목
						theApp.strRData[0] = net.strFriend;
						theApp.LoadQuestion(113);
					}
					else
					{
						theApp.LoadQuestion(999);
					}
					if(rankData!=null)
						rankData=null;
					// Re-queries the active ranking type, since rankData has just been dropped.
					nRankScene = theCommon.nRankType==0 ? 0 : 10;
					net.disconnect();
					net = null;
				}
				break;
			}
			break;

		case	30:	// 친구 삭제
			net = new NetRanking();
			net.prepare(theCommon.NetID, null, 3, theCommon.nCurrentArea);
			net.strFriend = rankData[nSelect].id;
			net.doNetwork();
			nRankScene = 31;
			timeout = System.currentTimeMillis() + 30000;
			nPage = 0;
			break;
		case	31:
			if(nT>timeout) net.fState=-1;
			switch(net.fState)
			{
			case	-1:
				{
					net.disconnect();
					net = null;

					theApp.LoadQuestion(999);
					theCommon.nScene = 999;
				}
				break;
			case	3:
				if(net.strResult.compareTo("OK")==0)
				{
					theApp.strRData[0] = net.strFriend;
					theApp.LoadQuestion(132);	// 132번 항목
				}
				else
					theApp.LoadQuestion(999);	// 오류 메시지 -> 999번 항목

				nRankScene = 10;
				net.disconnect();
				net = null;
				break;
			}
			break;

		case	1000:	// 친구 삭제 물어보기
			// Tapping your own row asks nothing and returns to the table.
			if(rankData[nSelect].id.compareTo(theCommon.NetID)==0)	//자신에 대한 삭제는 무시한다
			{
				nRankScene = 100;
				break;
			}
			theApp.strRData[0] = rankData[nSelect].id;
			theApp.LoadQuestion(131);	// 131번 항목

			// 문제를 띄우고 답변을 기다린다 답변이 1이면 친구 삭제를 실지로 
			nRankScene++;
			break;
		case	1001:	// 예/아니오 답변 확인
			// nParam holds the answer to question 131, where 1 means yes; returning early leaves
			// state 30 for the next frame.
			if(theApp.nParam==1)//예
			{
				nRankScene = 30;
				return;
			}
			nRankScene = 100;
			break;
		}

		// Every state below 100 is a loading or transition state, so the table, the buttons and
		// notifications are skipped.
		if(nRankScene<100)
		{
			getChildAt(0).bVisible = false;
			getChildAt(1).bVisible = false;

			theMisc._drawPopupFrame0(g, 100);

			g.setFontFgColor(0xffffff);
			if(nRankScene==21)
				g.drawString("add friend...", GameView.cx, GameView.cy-20, 3);
			else if(nRankScene==31)
				g.drawString("delete friend...", GameView.cx, GameView.cy-20, 3);
			else
				g.drawString("Receive rank data...", GameView.cx, GameView.cy-20, 3);

			g.setColor(0);
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, 240, 30);

			g.setColor(0xff0000);
			// The red bar's width cycles every second; at nT%1000 = 500 it is 120 of 240 pixels.
			g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, (int)(nT%1000)*240/1000, 30);
			return;
		}
		
		_drawUserRank(g, GameView.cx - 340, GameView.cy - 139);

		super.draw(g);
		procNotification();
	}
	/**
	 * Acts only with more than 11 entries, that is, more than ten besides your own row; otherwise
	 * the buttons keep the hidden state set while loading. nTotalPage is the last zero-based page:
	 * length 21 gives 20/10 = 2, and the remainder 0 lowers it to 1.
	 */
	void btnState()
	{
		if(rankData.length > 11) // 10명 이상인 경우
		{
			int	nTotalPage;
			getChildAt(0).bVisible = nPage>0;

			nTotalPage = (rankData.length-1)/10;
			if((rankData.length-1)%10==0) --nTotalPage;

			getChildAt(1).bVisible = nPage<nTotalPage;
		}
	}

	void _drawUserRank(Graphics g, int dx, int dy)
	{//rankData[0]에는 자신의 정보가 있다
		if(rankData==null)
			return;

		g.setFontColor(0xffffff, -2);
		// 멤버의 혼란을 방지하기 위하여 rankData[0]는 자기자신이다

		int	i, j;
		// j starts at nPage*10+1 to skip your own row, and stops after ten rows or at the end of
		// the array.
		for(i=0, j=nPage*10+1; i<10 && rankData.length>j; i++, j++)
			_drawRow(g, rankData[j], dx, dy + i*35);

		// 자기 자신
		dy += 360+12;
		// A rank of zero or less shows the strExist text instead of your own row.
		if(rankData[0].nRank<=0)
		{
			g.drawString(GameView.mContext.getString(R.string.strExist), GameView.cx, dy-5, 17);
			return;
		}
		
		_drawRow(g, rankData[0], dx, dy-5);
		return;
	}
	void _drawRow(Graphics g, RANKDATA r, int dx, int dy)
	{
		g.drawString(String.valueOf(def.getProtectData(r.nRank)), dx-20, dy, 17);

		int strW = (int)g.getStringPixelLength(r.id);
		// An id wider than 200 pixels scrolls left inside a 206-pixel clip over a 3-second cycle,
		// shifting from 0 up to about 1.2 times its width.
		if(strW>200)
		{
			g.reserveClip();
			g.setClip(dx+137-103, dy-50, 206, 100);
			int tx = dx+122+78;
			g.drawString(r.id, tx - (System.currentTimeMillis()%3000)*strW/2500, dy);
			g.recoverClip();
		}
		else
			g.drawString(r.id, dx+137, dy, 17);
		g.drawString(String.valueOf(def.getProtectData(r.wave)), dx+295, dy, 17);
		g.drawString(String.valueOf(def.getProtectData(r.life)), dx+405, dy, 17);
		g.drawString(String.valueOf(def.getProtectData(r.time)), dx+510, dy, 17);
		g.drawString(String.valueOf(def.getProtectData(r.maxScore)), dx+650, dy, 17);
	}

	public boolean onPressed(int px, int py)
	{
		if(nRankScene<100)
			return false;

		return super.onPressed(px, py);
	}
	boolean _inRect(int px, int py, int x, int y, int w, int h)
	{
		return	px>=x && px<x+w && py>=y && py<y+h;
	}

	public boolean	onReleased(int px, int py)
	{
		if(nRankScene<100)
			return false;

		// Rows can be tapped only in the national ranking, and only rows that hold data count; for
		// example, page 1, row 3 gives nSel 14.
		if(theCommon.nRankType==1) // 국가 랭크 일때
		{
			for(int	i=0; i<10; i++)
			{
				if(_inRect(px, py, pp[i].px, pp[i].py, pp[i].pw, pp[i].ph))
				{
					int	nSel = nPage*10 + i+1;
					if(rankData.length>nSel)
					{
						nSelect = nSel;
						nRankScene = 1000;
						return true;
					}
				}
			}
		}

		return super.onReleased(px, py);
	}

	/**
	 * Runs after each displayed frame; resetting nNotificationID to -1 makes each notification
	 * take effect once.
	 */
	public void procNotification()
	{
		if(nNotificationID!=-1)
		{
			switch (nNotificationID)
			{
			case 10:	// prePage
				--nPage;
				btnState();
				break;
			case 20:	// nextPage
				++nPage;
				btnState();
				break;
			case 30:	// user
				// A re-query happens only when the ranking type actually changes.
				if(theCommon.nRankType!=0)
				{
					theCommon.nRankType = 0;
					nRankScene = 0;
				}
				break;
			case 40:	// server
				if(theCommon.nRankType!=1)
				{
					theCommon.nRankType = 1;
					nRankScene = 10;
				}
				break;
			case 50:	// 친구추가
				theCommon.nScene = 100;
				break;
			default:
				theCommon.nScene = nNotificationID;
				break;
			}
			nNotificationID = -1;
		}
	}
}
