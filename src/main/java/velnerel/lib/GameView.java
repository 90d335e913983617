/*
 * Hosts the game on a SurfaceView. It maps the real screen onto a fixed logical resolution (ASW x
 * ASH, 900 x 600 by default), renders into an off-screen back buffer, and copies that buffer to
 * the surface from a worker thread about every 30 ms. Touch and key input is converted to logical
 * coordinates and passed to overridable hooks such as onPressed and keyPressed, while OnDraw is
 * the hook the render loop calls to fill the back buffer. OnPause stops and joins the render
 * thread and OnResume starts a new one, so the two must alternate. Most UI and ad requests are
 * only queued as message codes on the static mHandler, which must be assigned before any of them
 * is called.
 */
package velnerel.lib;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import java.util.Locale;

import velnerel.game.ToyZ_Google.Ctrl;
import velnerel.game.ToyZ_Google.FakeEditText;
import velnerel.game.ToyZ_Google.Misc;
import velnerel.game.ToyZ_Google.PNGList;
import velnerel.game.ToyZ_Google.WorldTimer;
import velnerel.lib.mmr.MMR;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/** Handle to the application context, used to e.g. fetch Drawables. */
	public static Context mContext;
	/**
	 * OnPause sets this from WorldTimer.bStart: 0 when the timer was running and was stopped
	 * there, so OnResume restarts the timer only in that case.
	 */
	int nSaveGameState; // 1이면 포즈가 유지중 0이면 포즈가 유지가 아닌 상태

	/** The thread that actually draws the animation */
	public WorkerThread mThread;

	/** 백버퍼 때에 캔버스 */
	public Bitmap mBackBuffer;
	/**
	 * Wraps mBackBuffer and is replaced whenever setMetrics sees a new screen size, so a reference
	 * kept from before a resize still draws into the old buffer.
	 */
	public static Graphics mGameCanvas;
	public static FakeEditText editText = null;
	
	/**
	 * Logical resolution used by all game coordinates; setMetrics stretches it to the real screen.
	 */
	public static int ASW = 900;	//기본값
	public static int ASH = 600;	//기본값
	public static int HANFONT_WIDTH = 11;
	public static int ENGFONT_WIDTH = 6;
	/**
	 * Screen-to-logical factors, equal to ASW / w and ASH / h. Touch coordinates are multiplied
	 * by these.
	 */
	public static float rX = 1f;
	public static float rY = 1f;
	/**
	 * Logical-to-screen factors, the inverses of rX and rY; a screen 1800 pixels wide gives scaleX
	 * = 1800 / 900 = 2.
	 */
	public static float scaleX = 1;
	public static float scaleY = 1;
	/**
	 * While true, the render loop skips OnDraw and keeps posting the last back buffer unchanged.
	 */
	public static boolean bRunLock = false;
	
	// 각종 핸들러들
	public static SurfaceHolder mSurfaceHolder;
	public static Handler mHandler;
	public static KeyguardManager km = null;

	// 사운드, 문장, 전국 변수
	public RMS rms;			// resource management system.
	public PNGList png;		// png image management system.
	public MSR msr;
	public TextFile txt;	// text file management system.
	public Misc misc;
	public SoundMgr sound;	
	public MMR mmr = new MMR();

	public float nZoom = 1.0f;
	public float _nZoom = 1.0f;

	/**
	 * Logical screen center, set by setMetrics to 450, 300 with the default resolution.
	 */
	public static int cx, cy; 
	
	public Rect orgRect = null;
	public Rect actRect = null;
		
	public static boolean isKoeanLanguage()
	{
		return (Locale.getDefault().getLanguage().compareTo("ko") == 0);
	}
	
	public static boolean isJapaneseLanguage()
	{
		return (Locale.getDefault().getLanguage().compareTo("ja") == 0);
	}

	/**
	 * The context is stored before init because init fetches the keyguard and window services
	 * through mContext.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		png = new PNGList();
		msr = new MSR();
		txt = new TextFile();
		misc = new Misc();
		sound = new SoundMgr();

		mContext = context;
		
		init();
	}
	
	/**
	 * Returns the text "not Found" instead of throwing when the package manager cannot find this
	 * app's own package.
	 */
	public static String getVersionName() {
		PackageInfo pi;
		String rlt = "not Found";
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return rlt;
		}
		
		rlt = pi.versionName;
		return rlt;
	}
	
	/**
	 * Same lookup as getVersionName, but returns the integer versionCode as a decimal string.
	 */
	public static String getVersionCode() {
		PackageInfo pi;
		String rlt = "not Found";
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return rlt;
		}
		
		rlt = Integer.toString(pi.versionCode);
		return rlt;
	}
	
	public static boolean isInstalledPackage(String strPackageName){
		try {
			mContext.getPackageManager().getPackageInfo(strPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static boolean isHVGA()
	{
		return ASW <= 900;
	}
	
	public static boolean isWSVGA()
	{
		return ASW == 1024;
	}
	
	public static ArmActivity g_ArmActivity;
	
	/**
	 * Takes the display size once at construction; later size changes come in through
	 * onSizeChanged and surfaceChanged.
	 */
	public void init() {
		mSurfaceHolder = getHolder();
		
		km = (KeyguardManager) mContext.getSystemService (Context.KEYGUARD_SERVICE);
		
		// 화면사이즈를 구한다.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
	    setMetrics(disp.getWidth(), disp.getHeight());
		
		mSurfaceHolder.addCallback(this);		//이 View와 SurfaceHolder를 연결
	}
	
	/**
	 * The longer side always becomes the width, so the buffer is landscape whatever the device
	 * orientation. Example: a 480 x 800 display gives w = 800 and h = 480, so scaleX is about
	 * 0.889 and rX = 1.125, and a touch at screen x 400 becomes logical x 450, which is cx.
	 */
	public void setMetrics(int tw, int th)
	{
		int w, h;
		
		if(th > tw){
			w = th;
			h = tw;
		}else{
			w = tw;
			h = th;
		}
		
		// Everything is rebuilt only when the size really differs, so a repeated call, or a
		// rotation of the same screen, keeps the current buffer and its contents.
		if(actRect == null || actRect.width() != w || actRect.height() != h){
			actRect = new Rect(0, 0, w, h);
			orgRect = new Rect(0, 0, ASW, ASH);
			// RGB_565 has no alpha channel; the buffer starts black because of the drawRGB call
			// below.
			mBackBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);	//백버퍼 설정
			mGameCanvas = new Graphics(mBackBuffer);	//팩터리 캔버스 설정
			mGameCanvas.drawRGB(0, 0, 0);
			
			scaleX = (float) w / ASW;
			scaleY = (float) h / ASH;
			mGameCanvas.scale2Screen(scaleX, scaleY);
			// Font metrics are read after scale2Screen, so they match the current scale.
			HANFONT_WIDTH = mGameCanvas.HANFONT_WIDTH;
			ENGFONT_WIDTH = mGameCanvas.ENGFONT_WIDTH;
			FNT_HEIGHT = mGameCanvas.FNT_HEIGHT;
			
			rX = ASW / (float) w;
			rY = ASH / (float) h;
			cx = ASW / 2;	
			cy = ASH / 2;
		}
	}
	
	public static int FNT_HEIGHT;
	
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {    	
        if (w != oldw || h != oldh) {
       		setMetrics(w, h);
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// setSurfaceSize ignores the new size and resets the dirty rectangle to the whole of
		// actRect, so the next frame repaints the full surface.
		if (mThread != null) {
			mThread.setSurfaceSize(width, height);
		}
		
		this.setFocusable(true); // make sure we get key events
		
		if(ArmActivity.bShowKeyboard){
			ArmActivity.bShowKeyboard = false;
		}
	}
	/**
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.setFocusable(true); // make sure we get key events
	}

	/**
	 * Callback invoked when the Surface has been destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void OnRestart() {
	}
	
	public void OnStart() {
	}
	
	/**
	 * Order matters: sound is paused, the loop flag is cleared, and the caller then blocks in
	 * join, retrying on interruption, until the thread has ended. Only then is mThread set to null
	 * so OnResume can build a new thread, because a finished Thread cannot be started again.
	 */
	public void OnPause() {
		sound.pauseSound(true);
		if(mThread != null) mThread.m_bRun = false;
		boolean retry = true;
		while (retry){
			try {
				if(mThread != null)	mThread.join();
				retry = false;
			} catch(InterruptedException e) {}
		}
		
		mThread = null;
		
		nSaveGameState = WorldTimer.bStart?0:1;
		
		if(nSaveGameState == 0)
		{
			WorldTimer.stop();
		}
		
	}

	public void OnResume() {
		// While the keyguard restricts input nothing is started, so another OnResume call is
		// needed after unlock. The null check keeps a second call from starting a second render
		// thread.
		if(!km.inKeyguardRestrictedInputMode())
		{
			if(mThread == null){
				mThread = new WorkerThread();
				mThread.m_bRun = true;
				mThread.start();
				sound.pauseSound(false);
				
				if(nSaveGameState == 0)
					WorldTimer.start();
				}
		}
	}
	
	public void OnStop() {
	}
	
	public void OnDestroy() {
		sound.release();
	}

	/*==================================================================*/
	// OnDraw
	/*==================================================================*/
	public void OnDraw(Graphics g) {
	}
	
	/**
	 * Vibrates for tMili milliseconds.
	 */
	public void doVibration(int tMili){
		// Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        v.vibrate(tMili);
	}

	/**
	 * Codes for mHandler messages; the object sent with each one depends on the code, such as
	 * message text, a StoreProxy, or a product id string.
	 */
	public static final int MSG_TEXT = 0;
	public static final int MSG_PURCHASE = 1;
	public static final int MSG_PAYACTIVITY = 2;
	
	public static final int MSG_FTDIALOG = 102;
	public static final int MSG_QDIALOG = 101;
	public static final int MSG_EXITGAME = 103;
	
	public static final int MSG_OPENBANNER = 400;
	public static final int MSG_OPENBANNER2 = 402;
	public static final int MSG_CLOSEBANNER = 401;
	
	public static final int MSG_CHARTBOOST = 2007;
	
//METAPS
	public static final int MSG_METAPS_NOTI = 50;
//----METAPS END

	// Google Market
	public static final int MSG_GOOGLE_DOWNLOAD = 9;
	public static final int MSG_GOOGLE_SEARCH = 8;

	public static final int MSG_GOOGLE_DOWNLOAD_SKAS = 5;
//----Google Market END
	public static final int MSG_INPMODE = 300;
	
	
	/**
	 * Message.obtain takes a message from the pool and sends it to mHandler, whose looper thread
	 * performs the work, so these methods can be called from the render thread.
	 */
	public static void showBriefMsg(CharSequence szMsg)	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_TEXT, szMsg));
	}

	public static final int MSG_SHOW_SHARE = 213;
	public static void showShare()	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_SHOW_SHARE, null));
	}

	public static final int MSG_SHOW_ADMOB_BANNER = 207;
	public static void showInsertAdMobBanner()	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_SHOW_ADMOB_BANNER, null));
	}
	
	public static final int MSG_HIDE_ADMOB_BANNER = 208;
	public static void hideInsertAdMobBanner()	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_HIDE_ADMOB_BANNER, null));
	}

	public static final int MSG_LOAD_INSERT_BANNER = 209;
	public static void InsertAdLoadBanner(){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_LOAD_INSERT_BANNER, null));
	}
	//----ADMOB END
	
	//----TICKET START

	//----TICKET SHOW	
	public static final int MSG_TICKET_SHOW = 203;
	public static void showTicketBanner()	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_TICKET_SHOW, null));
	}

	//----TICKET HIDE
	public static final int MSG_TICKET_HIDE = 204;
	public static void hideTicketBanner()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_TICKET_HIDE, null));
	}

	//----SHOPADFULL HIDE
	public static final int MSG_SHOPADFULL_HIDE = 211;
	public static void hideShopAdFullMobBanner()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_SHOPADFULL_HIDE, null));
	}
	//----ChartboostVideo
	public static final int MSG_CHARTBOOSTVIDEO_SHOW = 984;
	public static void showChartboostVideo()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_CHARTBOOSTVIDEO_SHOW, null));
	}

	//----SHOPADFULL BANNER SHOW	
	public static final int MSG_SHOPADFULL_BANNER_SHOW = 210;
	public static void showShopAdFullMobBanner()	//이 메소드만 호출할 것. MsgHandler사용
	{
		mHandler.sendMessage(Message.obtain(mHandler,MSG_SHOPADFULL_BANNER_SHOW, null));
	}

	//----TICKET END
	
	public static final int MSG_AIRPUSH_USE = 403;
	public static void ExitBannerHide()	//이 메소드만 호출할 것. MsgHandler사용 
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_AIRPUSH_USE, null));
	}

	public static final int MSG_MOBVISTA_USE = 212;
	public static void SetVideoAdFullShow(){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_MOBVISTA_USE, null));
	}

	public void showPurchaseDialog(StoreProxy purchase)
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_PURCHASE, purchase));
	}
	
	public void showBanner()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_OPENBANNER, null));
	}
	public void showBanner2()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_OPENBANNER2, null));
	}
	public void hideBanner()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_CLOSEBANNER, null));
	}
	
	public void chartboostShow()
	{
		mHandler.sendMessage(Message.obtain(mHandler, MSG_CHARTBOOST, ""));
	}

	public void goMetapsOfferWall(){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_METAPS_NOTI, ""));
	}
	
	public void goSKAFSearch(){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_PAYACTIVITY, ""));
	}
	
	public void goSKAFDownload(String strPID){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_GOOGLE_DOWNLOAD_SKAS, strPID));
	}

	public void goGoogleSearch(){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_GOOGLE_SEARCH, ""));
	}
	
	public void goGoogleDownload(String strPID){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_GOOGLE_DOWNLOAD, strPID));
	}
	
	public void showEdit(String strInit){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_INPMODE, strInit));
	}
	
	public void showEditNull(String strInit){
		// Sends the same kind of payload as showEdit but under a separate code, MSG_INPMODE plus
		// an offset, so the handler can tell the two requests apart.
		mHandler.sendMessage(Message.obtain(mHandler, MSG_INPMODE + 8450, strInit));
	}
	
	public static final int MSG_CALL_PHONE = 100;
	
	public void callPhone(String strPhoneNumber){
		mHandler.sendMessage(Message.obtain(mHandler, MSG_CALL_PHONE, strPhoneNumber));
	}
	
	public void ftDialog(String szMsg) {
		mHandler.sendMessage(Message.obtain(mHandler,MSG_FTDIALOG, szMsg));
	}

	public void QDialog(String szMsg) {
		mHandler.sendMessage(Message.obtain(mHandler,MSG_QDIALOG, szMsg));
	}

	public void exitGameDialog() {
		mHandler.sendMessage(Message.obtain(mHandler,MSG_EXITGAME, null));
	}
	
	public static final int MSG_DESTROY = 1000;
	
	public static void destroyGame() {
		mHandler.sendMessage(Message.obtain(mHandler,MSG_DESTROY, null));
	}

	/**
	 * Calls the Tapjoy instance directly instead of going through mHandler.
	 */
	public static void tapJoyShowOffers()
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	public static void tapJoyShowFullScreenAd()
	{
		// The full-screen ad is shown only once its response arrives; a failed request is ignored.
		TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier() {
			
			@Override
			public void getFullScreenAdResponseFailed(int error) {
			}
			
			@Override
			public void getFullScreenAdResponse() {
				TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
			}
		});
	}
	
	/**
	 * Area locked on the surface each frame; it stays empty until ResetWindow or SetWindow sets
	 * it.
	 */
	Rect rcDirty = new Rect();  
	public void ResetWindow(){
		// Requires actRect, which init creates through setMetrics.
		rcDirty.set(actRect);
	}
	
	/**
	 * Takes logical coordinates. For example, with scaleX = scaleY = 2, SetWindow(100, 50, 200, 100)
	 * gives the rectangle (200, 100)-(600, 300).
	 */
	public void SetWindow(int l, int t, int w, int h){		
		rcDirty.set((int)(l * scaleX), (int)(t * scaleY), (int)((l+w) * scaleX), (int)((t+h) * scaleY));			
	}
	
	/**
	 * Uptime in milliseconds at the start of the previous frame; at 0 the first frame computes a
	 * large dt and does not sleep.
	 */
	public long m_LastTime = 0;		//최종 렌더 시간

	/**
	 * Render loop, which runs until m_bRun is cleared by OnPause.
	 */
	class WorkerThread extends Thread {
		public boolean m_bRun = true;
		public WorkerThread() {
			
		}

		public void setSurfaceSize(int width, int height) {
			ResetWindow();
		}
		
		@Override
		public void run() {
			// Starting false makes the first pass post the existing back buffer before OnDraw
			// fills a new one.
			bFlushed = false;
			try{
				while(m_bRun){
					Canvas c = null;
					final long SPFrame = 30;	//한장을 그리는 규정 시간
					long ct = 0;
					long dt = SystemClock.uptimeMillis() - m_LastTime;
					// Sleeps out the rest of a 30 ms frame. Example: if 10 ms have passed since
					// the last frame, ct = min(30, 20) = 20 and it sleeps 20 ms; once 30 ms or
					// more have passed, ct is zero or below and it does not sleep.
					ct = Math.min(SPFrame, SPFrame - dt);
					
					if(ct > 0)
						sleep(ct);
					
					m_LastTime = SystemClock.uptimeMillis();
					
					/***********************************************
					* 실제 화면에 드로우 하는 구간
					***********************************************/
					
					synchronized(mSurfaceHolder){
					
						// A new frame is drawn only after the previous one reached the surface, so
						// mBackBuffer is never overwritten before it has been shown at least once.
						if(bFlushed && !bRunLock){
							mGameCanvas.reset(); // 캔버스를 초기화 
							OnDraw(mGameCanvas); // 그리기 구현
							
							bFlushed = false;	 //backbuffer전달 완료
						}
						
						try{
							// lockCanvas can return null while the surface is unavailable;
							// bFlushed then stays as it was and the thread yields.
							c = mSurfaceHolder.lockCanvas(rcDirty); // 갱신할 영역을 불러온다
							if(c != null){
								bFlushed = true;

								c.drawBitmap(mBackBuffer, 0, 0, null); //준비된 백버퍼 전달
								// The achievement overlay is drawn onto the surface canvas after
								// the frame is copied, not into mBackBuffer, so it is redrawn on
								// every pass.
								Ctrl.theCommon.showAchievement(c);
							}else{
								yield();	//다른 스레드에 양보한다
							}
						} finally {
							// do this in a finally so that if an exception is thrown
							// during the above, we don't leave the Surface in an
							// inconsistent state
							if (c != null) {
								mSurfaceHolder.unlockCanvasAndPost(c);
							}
						}
					}
				}
			}
			catch(Exception e){
				// An InterruptedException from sleep also lands here and ends the loop.
				e.printStackTrace();
			}
		}
	}
	
	float zoomDistance;
	
	/**
	 * Needs at least two pointers. Both are converted to logical coordinates and truncated to ints
	 * before the distance is measured.
	 */
	float calcDistance(MotionEvent e2)
	{
		float x = (e2.getX(0) * rX);
		float y = (e2.getY(0) * rY);
		float nx = (e2.getX(1) * rX);
		float ny = (e2.getY(1) * rY);
		
		return MathExt.getLengthF((int)x, (int)y, (int)nx, (int)ny);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	
    	// fKeyBlock counts presses not yet released; while any press is held, further presses are
    	// consumed without reaching keyPressed.
    	if(fKeyBlock > 0){
    		return true;
    	}
    	fKeyBlock ++;
    	
        return keyPressed(keyCode);
    }
     
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    	// Repeats bypass fKeyBlock and always report the event as handled.
    	keyRepeated(keyCode);
        return true;
    }
     
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
    	// Clamped at 0 so a release without a matching press cannot drive later presses into a
    	// negative count.
    	fKeyBlock --;
    	
    	if(fKeyBlock < 0){
    		fKeyBlock = 0;
    	}
    	
    	keyReleased(keyCode);
    	return true;
    }
     
    public boolean keyPressed(int nKey) {
        return false;
    }
     
    public void keyReleased(int nKey) {
    }
     
    public void keyRepeated(int nKey) {
    }

    public void setArmActivity(ArmActivity pActivity) {
    	g_ArmActivity = pActivity;
    }
    
    /**
     * Shared by keys and touches, so a held key also blocks touch presses and the other way round.
     */
    public int fKeyBlock = 0;
    
    /**
     * Returns true while blocked by another held press; otherwise it counts this press and returns
     * false.
     */
    public boolean onPressed(int px, int py){
    	
    	if(fKeyBlock > 0){
    		return true;
    	}
    	fKeyBlock ++;
    	
    	return false;
    }
    
    public boolean onDragged(int px, int py){
		return false;
    }
    
    public boolean onReleased(int px, int py){
    	
    	fKeyBlock --;
    	
    	if(fKeyBlock < 0){
    		fKeyBlock = 0;
    	}
    	
    	return false;
    }
	
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
		// Only the first pointer is used, scaled from screen pixels to logical coordinates through
		// rX and rY.
		int x =(int)(event.getX() * rX);
		int y =(int)(event.getY() * rY);
		
		// getAction carries pointer-index bits for secondary pointers, so their down and up events
		// match none of these cases and are ignored.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			onPressed(x, y);
			break;
			
		case MotionEvent.ACTION_UP:
			onReleased(x, y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			onDragged(x, y);
			break;
		}
		// Always returns true so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Static and shared between the render thread and the rest of the game; set once a frame is
	 * posted and cleared once OnDraw has filled the buffer.
	 */
	public static boolean bFlushed = false;
}
