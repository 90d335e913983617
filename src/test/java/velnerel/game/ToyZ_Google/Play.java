package velnerel.game.ToyZ_Google;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game as the launcher would, on a script of steps read from the
 * file named by -Dplay=FILE, one step a line:
 *   wait MS | tap X Y | drag X1 Y1 X2 Y2 | key CODE | type TEXT | shot NAME
 * Coordinates are the game's 900x600 ones. Each shot writes target/play/NAME.png and prints
 * the screen state. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		// No server is started here, so the client gets the loopback host and whatever port
		// property is set.
		Host host = new Host();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			// The limit of 2 keeps type's text whole: "type hello world" types "hello world".
			String[] a = line.trim().split("\\s+", 2);
			// A blank line yields an empty command and no arguments.
			String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
			switch (a[0]) {
			case "wait": host.waitMs(Long.parseLong(n[0])); break;
			case "tap": host.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
			case "drag": host.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
			case "key": host.key(Integer.parseInt(n[0])); break;
			case "type": host.type(a[1]); break;
			case "shot":
				System.out.println("shot " + host.shot(n[0]) + ": state " + host.state() + ", scene " + host.scene()
					+ (host.activity.isFinishing() ? ", finished" : ""));
				break;
			// Blank lines and unknown commands are skipped.
			default: break;
			}
		}
		// This is reached only if every line ran; a bad number throws first.
		host.finish();
	}
}
