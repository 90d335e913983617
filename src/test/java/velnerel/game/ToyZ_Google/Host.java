package velnerel.game.ToyZ_Google;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import velnerel.lib.ArmActivity;
import velnerel.lib.GameView;

/**
 * The host's part for running the game under Robolectric: a display for the SurfaceView
 * (Robolectric's own holder gives no canvas, so the render thread would never draw) and the
 * user's hands. Runs on the test's main thread.
 */
public class Host {
	/** Stands in for the device surface: its canvas draws into a bitmap. */
	static class Screen implements SurfaceHolder {
		/**
		 * The display is a bitmap of GameView.ASW x ASH pixels; whatever the game draws ends up
		 * here, and screen() and shot() read it back.
		 */
		final Bitmap bmp = Bitmap.createBitmap(GameView.ASW, GameView.ASH, Bitmap.Config.ARGB_8888);
		/**
		 * Every lock hands out a new Canvas over the same bitmap, so each frame lands in bmp and
		 * posting it has nothing left to do.
		 */
		public Canvas lockCanvas() { return new Canvas(bmp); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, bmp.getWidth(), bmp.getHeight()); }
		public Surface getSurface() { return null; }
	}

	static Object server;	// GameServer is in the default package: reached by reflection

	/**
	 * Starts the game server stand-in on a free port of this machine (update folder and gift codes
	 * as GameServer takes them, null for none) and points the client at it.
	 */
	public static Object startServer(String updateDir, String giftCodes) throws Exception {
		// Port 0 lets the server pick a free port. The port it took is read back from its public
		// field port.
		server = Class.forName("GameServer").getMethod("start", int.class, String.class, String.class).invoke(null, 0, updateDir, giftCodes);
		System.setProperty("velnerel.server.host", "127.0.0.1");
		// These properties point the client at the server. Host only fills in the host name when
		// it is missing, so set them before any Host is built.
		System.setProperty("velnerel.server.port", "" + server.getClass().getField("port").getInt(server));
		return server;
	}

	/**
	 * Needs startServer to have run first, since server stays null until then.
	 */
	public static void stopServer() throws Exception {
		server.getClass().getMethod("close").invoke(server);
	}

	public final ActivityController<ArmActivity> controller;
	public final ArmActivity activity;
	final Screen screen = new Screen();

	/** Launches ArmActivity as the launcher would; the display must be 900x600 px (see Play). */
	public Host() {
		// With no server started (as under Play), the client still gets the loopback host, and the
		// port property is left as it is.
		if (System.getProperty("velnerel.server.host") == null) System.setProperty("velnerel.server.host", "127.0.0.1");
		// The device's player takes every sound as a clip that plays on for an hour (no playback
		// events for the main looper to run while the render thread starts and stops sounds).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Each launch is a fresh install in a fresh process; the saved flags that var_ mirrors and
		// the static flags an earlier launch's stage or button left start over with it.
		var_.bGoogleLoginCheck = false;
		var_.setAdShow(true);
		Map.bTutorial = Map.bChallengeMode = false;
		CtrlScene.lockedNotification = CtrlScene.selectedButton = null;
		controller = Robolectric.buildActivity(ArmActivity.class).create();
		activity = controller.get();
		// Set after create and before start and resume, so the game draws through the bitmap
		// display rather than Robolectric's holder, which gives no canvas.
		GameView.mSurfaceHolder = screen;
		controller.start().resume().visible().windowFocusChanged(true);
	}

	/**
	 * Lets the game run for ms milliseconds of real time, handling its UI-thread messages
	 * meanwhile; the host clock (SystemClock) follows.
	 */
	public void waitMs(long ms) {
		// The loop body always runs once, so even a wait of 0 sleeps 10 ms and runs the looper
		// once.
		long end = System.currentTimeMillis() + ms;
		do {
			// If interrupted, the wait ends early without handing the time to the looper.
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
			// Advancing the main looper 10 ms per 10 ms slept keeps the UI thread's clock in step
			// with the render thread's real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Game coordinates are divided by the view's ratio; with rX 0.5, game x 450 becomes view x
		// 900.
		MotionEvent e = MotionEvent.obtain(t, t, action, x / GameView.rX, y / GameView.rY, 0);
		activity.findViewById(R.id.game).dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched; it is not used afterwards.
		e.recycle();
	}

	/** A tap at (x, y) in the game's 900x600 coordinates. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The 60 ms pauses give the game time to see the press and the release as separate events.
		waitMs(60);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(60);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten MOVE events, 30 ms apart. Integer steps from 800 to 100 give 730, 660, ... and end
		// exactly on x2 at i = 10.
		for (int i = 1; i <= 10; i++) {
			waitMs(30);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(60);
	}

	public void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(60);
	}

	/** Text typed on the soft keyboard into the field that has the focus. */
	public void type(String text) {
		// The text is appended straight to the field, without key events.
		GameView.editText.append(text);
		waitMs(60);
	}

	public int state() { return Ctrl.theCommon.nGameState; }
	public int scene() { return Ctrl.theCommon.nScene; }

	/** A copy of what the display shows now. */
	public Bitmap screen() {
		// GameView.mSurfaceHolder is the screen set in the constructor. Code that holds the same
		// monitor while drawing is never copied halfway through a frame.
		synchronized (GameView.mSurfaceHolder) {
			return screen.bmp.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public File shot(String name) throws Exception {
		// The path is relative to the working directory; missing folders are created first.
		File f = new File("target/play/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 is ignored.
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Waits up to ms for the game to reach a state, and returns whether it did. */
	public boolean waitState(int state, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (state() != state && System.currentTimeMillis() < end) waitMs(50);
		// This is checked again after the loop, so a state reached right at the deadline still
		// counts, and a wait of 0 checks once.
		return state() == state;
	}

	public void finish() {
		// The check avoids a second finish when the game has already ended itself.
		if (!activity.isFinishing()) activity.finish();
		controller.pause().stop().destroy();
	}
}
