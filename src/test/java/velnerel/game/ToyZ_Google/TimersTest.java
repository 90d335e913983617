package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The clocks that towers' shots and the battle's game time run on. */
public class TimersTest {

	@Test
	public void aPausedTimerReportsItsFrozenTimeInUnitsAndAResetUnpausesIt() {
		Timer t = new Timer(1000);
		// 5 frames of 1000 ms: 5 seconds, or 50 units of 100 ms.
		t.setFrame(5);
		t.pause();
		assertEquals("seconds", 5, t.getSecond());
		assertEquals("tenths", 50, t.getSecond(100));
		t.resetTimer(1000);
		assertEquals(0, t.getFrame());
	}

	/** Slowed to a quarter, game time still flows when it is asked for every millisecond or faster. */
	@Test
	public void slowedGameTimeKeepsWhatEachCallIsTooShortToAdd() {
		WorldTimer.initialize();
		// A quarter speed, so 400 ms of real time should give about 100 ms of game time. The 80
		// threshold leaves 20 ms of slack.
		WorldTimer.nSlow = 4;
		WorldTimer.start();
		// The busy loop asks many times per millisecond, so each call on its own adds less than 1
		// ms of game time.
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) WorldTimer.getTime();
		long t = WorldTimer.getTime();
		WorldTimer.stop();
		// Reset again so the changed statics do not carry into later tests.
		WorldTimer.initialize();
		assertTrue("about 100 ms of game time, was " + t, t >= 80);
	}
}
