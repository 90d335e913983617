package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.ToyZ_Google.NetCreateID;
import velnerel.game.ToyZ_Google.NetGift;
import velnerel.game.ToyZ_Google.NetRanking;
import velnerel.game.ToyZ_Google.NetUpdate;
import velnerel.game.ToyZ_Google.Host;
import velnerel.game.ToyZ_Google.def;

/**
 * Each network job, through the game's own classes, against the stand-in game server
 * (stubs/server/GameServer.java, a test source root) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	Application app;
	Object server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GameView.mContext = app;
		Network.WifiMgr = null;
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// The update folder holds list.txt and news.txt; old.txt is listed but absent, so the
		// server sends no data chunks for it, only the empty end-of-file frame.
		File dir = Files.createTempDirectory("update").toFile();
		Files.write(new File(dir, "list.txt").toPath(), "news.txt/2\r\nold.txt/0\r\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "news.txt").toPath(), "fresh".getBytes(StandardCharsets.UTF_8));
		// The gift spec uses the server's CODE:type:amount form, so GIFT1 is type 1 with amount 5.
		server = Host.startServer(dir.getPath(), "GIFT1:1:5");
		def.PROTECTION_DATA = 1001;	// the protectData key
	}

	@After
	public void tearDown() throws Exception {
		// the properties stay on 127.0.0.1: a later stray request is refused, never sent elsewhere
		Host.stopServer();
	}

	@Test
	public void updateFetchesListedFiles() throws Exception {
		NetUpdate n = new NetUpdate();
		n.doNetwork();
		// await does not fail on its own; if ten seconds pass, the assertEquals below reports the
		// state the job was left in.
		await(() -> n.fState == Network.STATE_END_OF_DATA || n.fState == Network.STATE_ERROR);
		assertEquals(Network.STATE_END_OF_DATA, n.fState);
		// The fetched file is expected in the application's files directory under the name it has
		// in list.txt.
		assertEquals("fresh", new String(Files.readAllBytes(new File(app.getFilesDir(), "news.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(app.getFilesDir(), "old.txt").exists());
		assertEquals("88Light", def.encryptKey);	// the data key is left as it was
	}

	@Test
	public void createIdTakesEachIdOnce() throws Exception {
		assertEquals(1, createId("tester"));
		assertEquals(-1, createId("tester"));
	}

	@Test
	public void giftCodeGrantsOnce() throws Exception {
		NetGift g = gift("GIFT1");
		// nResult 5 is the amount in the gift spec, and the 1 from getResult equals its type.
		assertEquals(5, field(g, "nResult"));
		assertEquals(1, g.getResult());
		// A second use gets the server's "already", expected as -1; an unknown code gets
		// "nothing", expected as -2.
		assertEquals(-1, field(gift("GIFT1"), "nResult"));
		assertEquals(-2, field(gift("NOPE"), "nResult"));
	}

	@Test
	public void rankingListsScoreAndFriends() throws Exception {
		createId("me");
		createId("pal");
		// Only "me" has a score, so the two rows are the caller's own row plus the one scored
		// entry, also "me"; "pal" has no score and is not listed.
		Object[] rows = (Object[]) field(rank("me", 0, null, 1234), "pRankData");
		assertEquals(2, rows.length);
		assertEquals("me", field(rows[0], "id"));
		// Rank and score come back stored through protectData, so getProtectData is needed to
		// compare them as plain numbers.
		assertEquals(1, def.getProtectData((Integer) field(rows[0], "nRank")));
		assertEquals(1234, def.getProtectData((Integer) field(rows[0], "maxScore")));
		// With type 2 the first request answers "OK" and the repeat answers "AlreadyFriend".
		assertEquals("OK", field(rank("me", 2, "pal", 0), "strResult"));
		assertEquals("AlreadyFriend", field(rank("me", 2, "pal", 0), "strResult"));
		// Type 1 returns the caller's row followed by one row per friend, so "pal" is in the
		// second row.
		rows = (Object[]) field(rank("me", 1, null, 0), "pRankData");
		assertEquals(2, rows.length);
		assertEquals("pal", field(rows[1], "id"));
		assertEquals("OK", field(rank("me", 3, "pal", 0), "strResult"));
		// After type 3 only the caller's own row is left.
		assertEquals(1, ((Object[]) field(rank("me", 1, null, 0), "pRankData")).length);
	}

	@Test
	public void purchaseLogIsRecorded() throws Exception {
		PurchaseLog p = new PurchaseLog();
		p.link(-1);
		await(() -> p.fState == PurchaseLog.STATE_END_OF_DATA || p.fState == PurchaseLog.STATE_ERROR);
		assertEquals(PurchaseLog.STATE_END_OF_DATA, p.fState);
		// The server keeps the body of each charge-record frame, in arrival order.
		assertEquals(Collections.singletonList("RECORD0@ToyZombie_Google@illegal"), field(server, "purchases"));
	}

	/** Text fields are euc-kr both ways; a lead byte cut off by the field's end is left out. */
	@Test
	public void stringFieldsAreEucKr() {
		Network net = new Network();
		// 0xB0 is a lead byte with no trail byte left inside the 2-byte field, so only "A" is
		// decoded.
		assertEquals("A", net.getSafeString(new byte[] {0x41, (byte) 0xB0}, 0, 2));
		byte[] field = new byte[10];
		// In euc-kr each of the two Hangul characters takes two bytes, so the 10-byte field has
		// room for both.
		net.makeString(field, 0, 10, "가나");
		assertEquals("가나", net.getSafeString(field, 0, 10));
	}

	/** A payload whose read fails ends the update as failed, not as a finished file. */
	@Test
	public void aFailedPayloadReadFailsTheUpdate() throws Exception {
		NetUpdate n = new NetUpdate();
		n.dis = new DataInputStream(new InputStream() {
			// Four-byte header: command, key, then the payload length in little-endian order (low
			// byte first), here 5.
			final byte[] head = {1, 0, 5, 0};		// command 1, key 0, 5 bytes
			int i;
			@Override
			public int read() throws IOException {
				if (i < head.length) return head[i++];
				throw new IOException("connection reset");
			}
			@Override
			public int available() {
				// available() claims the full 5 bytes, so the reader goes on to the payload read,
				// which throws.
				return 5;
			}
		});
		assertEquals(0, n._Read());
		assertEquals(Network.STATE_ERROR, n.fState);
	}

	int createId(String id) throws Exception {
		NetCreateID n = new NetCreateID();
		n.strID = id;
		n.doNetwork();
		await(() -> n.fState == Network.STATE_END_OF_DATA || n.fState == Network.STATE_ERROR);
		assertEquals(Network.STATE_END_OF_DATA, n.fState);
		return (Integer) field(n, "nResult");
	}

	NetGift gift(String code) throws Exception {
		NetGift n = new NetGift();
		n.setCode(code);
		n.doNetwork();
		await(() -> n.fState == Network.STATE_END_OF_DATA || n.fState == Network.STATE_ERROR);
		assertEquals(Network.STATE_END_OF_DATA, n.fState);
		return n;
	}

	NetRanking rank(String id, int type, String friend, int score) throws Exception {
		NetRanking n = new NetRanking();
		// prepare is private and takes a RANKDATA type that is reached by name, so it is invoked
		// through reflection with a null RANKDATA.
		Method prepare = NetRanking.class.getDeclaredMethod("prepare", String.class,
				Class.forName("velnerel.game.ToyZ_Google.RANKDATA"), int.class, int.class);
		prepare.setAccessible(true);
		prepare.invoke(n, id, null, type, 0);
		// The score is stored through protectData, the same form the ranking reply is checked in.
		setField(field(n, "rData"), "maxScore", def.protectData(score));
		if (friend != null) setField(n, "strFriend", friend);
		n.doNetwork();
		await(() -> n.fState == Network.STATE_END_OF_DATA || n.fState == Network.STATE_ERROR);
		assertEquals(Network.STATE_END_OF_DATA, n.fState);
		return n;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms, for at most ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
