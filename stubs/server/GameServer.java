/*
 * Plain stand-in for the game server that velnerel.lib.Network talks to (the Net* jobs and
 * lib/PurchaseLog): user ID creation, gift codes, ranking and friends, first-run update files and
 * the purchase log, over the client's own TCP framing. Everything is kept in memory; nothing is
 * fetched from the addresses named inside the requests.
 *
 *   java stubs/server/GameServer.java [port] [updateDir] [giftCodes]
 *
 * port: default 17430 (0 picks a free one); updateDir: folder holding list.txt and the files it
 * names ("-" or absent: empty list); giftCodes: "CODE:type:amount,..." (type 0 block points,
 * 1 skill, 2 continue). Point the client here with -Dvelnerel.server.host=127.0.0.1
 * -Dvelnerel.server.port=<port>.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
	/** Key of def.EncryptBuffer (def.encryptKey). */
	static final byte[] KEY = "88Light".getBytes(StandardCharsets.US_ASCII);
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	static final int[] CRC = new int[256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			CRC[n] = c;
		}
	}

	public int port;
	/** RECORD lines of the purchase log, in arrival order. */
	public final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());
	final File updateDir;
	final Map<String, int[]> gifts = new HashMap<>();	// code -> {type, amount}
	final Set<String> usedGifts = new HashSet<>();
	final Set<String> ids = new HashSet<>();
	final Map<String, Set<String>> friends = new HashMap<>();
	final Map<String, Map<String, int[]>> scores = new HashMap<>();	// area key -> id -> {score, wave, life, time}
	ServerSocket socket;

	GameServer(String updateDir, String giftCodes) {
		this.updateDir = updateDir == null || updateDir.equals("-") ? null : new File(updateDir);
		if (giftCodes != null)
			for (String g : giftCodes.split(",")) {
				String[] f = g.trim().split(":");
				if (f.length == 3) gifts.put(f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
			}
	}

	/** Starts listening on 127.0.0.1 (port 0: any free port, see {@link #port}) and accepts in the background. */
	public static GameServer start(int port, String updateDir, String giftCodes) throws IOException {
		GameServer s = new GameServer(updateDir, giftCodes);
		s.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		s.port = s.socket.getLocalPort();
		Thread t = new Thread(s::acceptLoop, "GameServer");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public void close() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 17430,
				args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("GameServer listening on 127.0.0.1:" + s.port);
		Thread.currentThread().join();
	}

	void acceptLoop() {
		try {
			while (true) {
				Socket c = socket.accept();
				Thread t = new Thread(() -> serve(c));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Reads 16-byte header + payload frames until the client closes. */
	void serve(Socket c) {
		try (Socket s = c) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] h = new byte[16];
			while (true) {
				try {
					in.readFully(h);
				} catch (EOFException e) {
					return;
				}
				byte[] p = new byte[(h[14] & 0xFF) | (h[15] & 0xFF) << 8];
				in.readFully(p);
				int cmd = h[0] & 0xFF;
				byte key = h[1];
				if (cmd == 0x82) {	// charge record: plain body, answered by a bare 0x46 header
					String rec = new String(p, StandardCharsets.UTF_8);
					purchases.add(rec);
					System.out.println("purchase " + rec);
					out.write(new byte[] { 0x46, 0, 0, 0 });
					continue;
				}
				if (cmd == 0x85) decrypt(p);
				else if (cmd != 0x01) return;
				String url = new String(p, EUC_KR);
				if (url.startsWith("bfp://")) {
					for (byte[] chunk : file(url.substring(Math.max(url.lastIndexOf('\\'), url.lastIndexOf('/')) + 1)))
						out.write(frame(key, chunk));
					out.write(frame(key, new byte[0]));	// end of file
				} else {
					out.write(frame(key, reply(url)));
				}
			}
		} catch (IOException e) {
			// connection dropped
		}
	}

	static void decrypt(byte[] b) {
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			j += KEY[i % KEY.length];
			b[i] -= (byte) CRC[j & 0xFF];
		}
	}

	static byte[] frame(byte key, byte[] body) {
		byte[] f = new byte[4 + body.length];
		f[0] = 0x01;
		f[1] = key;
		f[2] = (byte) body.length;
		f[3] = (byte) (body.length >> 8);
		System.arraycopy(body, 0, f, 4, body.length);
		return f;
	}

	/** The named update file in chunks of at most 32767 bytes; none when absent. */
	List<byte[]> file(String name) throws IOException {
		List<byte[]> chunks = new ArrayList<>();
		File f = updateDir == null ? null : new File(updateDir, name);
		if (f == null || !f.isFile()) return chunks;
		byte[] all = Files.readAllBytes(f.toPath());
		for (int i = 0; i < all.length; i += 32767)
			chunks.add(java.util.Arrays.copyOfRange(all, i, Math.min(all.length, i + 32767)));
		return chunks;
	}

	synchronized byte[] reply(String url) {
		Map<String, String> q = new HashMap<>();
		int qm = url.indexOf('?');
		String page = url.substring(url.lastIndexOf('/', qm < 0 ? url.length() : qm) + 1, qm < 0 ? url.length() : qm);
		if (qm >= 0)
			for (String kv : url.substring(qm + 1).split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) q.put(kv.substring(0, e), kv.substring(e + 1));
			}
		String id = unhex(q.get("id")), area = q.getOrDefault("key", "1");
		String r;
		switch (page) {
		case "TD_CreateID.asp": {
			String uid = unhex(q.get("uid"));
			if (uid.isEmpty() || uid.contains(",") || uid.contains("|")) r = "IllegalID?" + uid;
			else r = ids.add(uid) ? "OK" : "AlreadyID";
			break;
		}
		case "ValidateGiftCode.asp": {
			String code = q.getOrDefault("gCode", "");
			int[] g = gifts.get(code);
			if (g == null || g[0] != num(q.get("gKey")) - 20) r = "nothing";
			else r = usedGifts.add(code) ? String.valueOf(g[1]) : "already";
			break;
		}
		case "TD_Rank.asp": {
			if (!ids.contains(id)) { r = "-100|"; break; }
			Map<String, int[]> areaScores = scores.computeIfAbsent(area, k -> new HashMap<>());
			int[] s = { num(q.get("s1")), num(q.get("s2")), num(q.get("s3")), num(q.get("s4")) };
			if (s[0] > 0 && (!areaScores.containsKey(id) || areaScores.get(id)[0] < s[0])) areaScores.put(id, s);
			r = rows(area, id, new ArrayList<>(areaScores.keySet()));
			break;
		}
		case "TD_Rank_Friends.asp":
			r = ids.contains(id) ? rows(area, id, new ArrayList<>(friends.getOrDefault(id, Collections.emptySet()))) : "-100|";
			break;
		case "TD_AddFriend.asp": {
			String f = unhex(q.get("f_id"));
			if (!ids.contains(id)) r = "UID_ERROR";
			else if (!ids.contains(f)) r = "UnregisteredFriend";
			else r = friends.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(f) ? "OK" : "AlreadyFriend";
			break;
		}
		case "TD_DeleteFriend.asp":
			friends.getOrDefault(id, new HashSet<>()).remove(unhex(q.get("f_id")));
			r = "OK";
			break;
		case "Log.asp":
			System.out.println("purchase log " + url);
			r = "";
			break;
		default:
			System.out.println("unknown request " + url);
			r = "";
		}
		return r.getBytes(page.startsWith("TD_Rank") ? StandardCharsets.UTF_8 : EUC_KR);
	}

	/** "count|", the caller's row, then a row per listed id (best 50 scores first); rank 0 = no score. */
	String rows(String area, String me, List<String> list) {
		Map<String, int[]> s = scores.getOrDefault(area, Collections.emptyMap());
		List<String> ranked = new ArrayList<>(s.keySet());
		ranked.sort((a, b) -> s.get(b)[0] - s.get(a)[0]);
		list.sort((a, b) -> (s.containsKey(b) ? s.get(b)[0] : -1) - (s.containsKey(a) ? s.get(a)[0] : -1));
		list = new ArrayList<>(list.subList(0, Math.min(50, list.size())));
		StringBuilder sb = new StringBuilder().append(list.size() + 1).append('|');
		list.add(0, me);
		for (String id : list) {
			int[] v = s.getOrDefault(id, new int[4]);
			sb.append(ranked.indexOf(id) + 1).append(',').append(id);
			for (int x : v) sb.append(',').append(x);
			sb.append('|');
		}
		return sb.toString();
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Inverse of def.HexEncode (upper-case hex of UTF-8 bytes). */
	static String unhex(String h) {
		if (h == null) return "";
		byte[] b = new byte[h.length() / 2];
		try {
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		} catch (NumberFormatException e) {
			return h;
		}
		return new String(b, StandardCharsets.UTF_8);
	}
}
