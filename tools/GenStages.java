/*
 * Generates every stage file for seven areas: six stages each plus one challenge stage per area.
 * The lane map depends on the stage index, not the area, and odd areas mirror it left to right.
 * write copies and mirrors the lanes, then builds the chunks in order: tdm makes the binary map,
 * waves makes the spawn script that enc scrambles, and lanesImg draws the background and the lane
 * mask. Normal stages add a thumbnail, and stage 0 of an area also adds the area button and the
 * encrypted area text. All chunks are packed with little-endian offsets in the same layout as the
 * art containers.
 */
import java.awt.*;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the stage files src/main/assets/en/txtStage/<area*10+stage>.msr and the challenge
 * stages <(area+1)*10000>.msr. Run from the project root: java tools/GenStages.java
 * Chunks: 0 TDM map, 1 encrypted wave text, 2 background, 3 lane mask, 4 thumbnail,
 * 5 area button and 6 encrypted area text (stage 0 of an area only).
 */
public class GenStages {
	/**
	 * FileOutputStream does not create this folder, so it must already exist.
	 */
	static final String OUT = "src/main/assets/en/txtStage/";

	// Lanes as x,y lists on the 900x600 screen, entering on the left; odd areas are mirrored.
	static final int[][][] MAPS = {
		{{-40,140, 20,140, 90,140, 720,140, 720,300, 180,300, 180,460, 940,460}},
		{{-40,300, 20,300, 90,300, 240,300, 240,140, 480,140, 480,460, 720,460, 720,220, 940,220}},
		{{-40,140, 20,140, 90,140, 420,140, 420,300, 940,300}, {-40,460, 20,460, 90,460, 420,460, 420,300, 940,300}},
		{{-40,140, 20,140, 90,140, 580,140, 580,300, 940,300}, {-40,460, 20,460, 90,460, 260,460, 260,300, 940,300}},
		{{-40,140, 20,140, 90,140, 300,140, 300,460, 620,460, 620,220, 940,220},
		 {-40,300, 20,300, 90,300, 300,300, 300,460, 620,460, 620,220, 940,220}},
		{{-40,140, 20,140, 90,140, 480,140, 480,300, 940,300}, {-40,300, 20,300, 90,300, 940,300},
		 {-40,460, 20,460, 90,460, 480,460, 480,300, 940,300}},
	};
	/**
	 * NAME, INFO, BOSS_NAME, GROUND, PATH, POOL and BOSS are all indexed by area, 0 to 6.
	 */
	static final String[] NAME = {"Meadow", "Forest", "Graveyard", "Snowfield", "Desert", "Swamp", "Castle"};
	static final String[] INFO = {
		"Wolves and sheep roam the fields. Bats come at dusk.",
		"Archer monsters and slimes hide among the trees.",
		"Goblins, ghosts and skeletons rise from the graves.",
		"Ice wolves and mosquitoes cross the frozen plain.",
		"Plague beasts and giant pumpkins march on the sand.",
		"Monsters drop from the sky over the swamp.",
		"Every monster guards the castle of the last boss."};
	static final String[] BOSS_NAME = {"Summoner", "Golem", "Succubus", "Bat Master", "Pumpkin King", "Dragon", "Dark Lord"};
	static final int[] GROUND = {0x5A9A3C, 0x2F6B3A, 0x5C5470, 0xDCE6EE, 0xD9B86A, 0x4F5E2A, 0x4A2A2A};
	static final int[] PATH = {0xC8A86A, 0xA88B5A, 0x9A8F80, 0x8AA0B5, 0x9A6A3A, 0x7A6A4A, 0xB0603A};
	// Enemy types per area, weakest first; a wave draws from the first k of them.
	static final int[][] POOL = {{0,1,3,2,4}, {0,1,5,6,8,9}, {3,6,8,10,11,12,9}, {10,12,13,14,16,5},
		{11,13,15,17,14,16}, {14,15,17,18,19,16}, {17,18,19,15,16,12,13}};
	/**
	 * Enemy type spawned at the end of the last wave of stage index 5, and of each challenge
	 * stage.
	 */
	static final int[] BOSS = {7, 20, 22, 23, 24, 25, 21};

	/**
	 * File numbers: area 2, stage 3 is 23, and the area 2 challenge is 30000. The challenge passes
	 * s=5 and map 5, so it gets that stage's lanes and the boss.
	 */
	public static void main(String[] a) throws Exception {
		for (int area = 0; area < 7; area++) {
			for (int s = 0; s < 6; s++)
				write(area * 10 + s, area, s, MAPS[s], false);
			write((area + 1) * 10000, area, 5, MAPS[5], true);
		}
	}

	static void write(int n, int area, int s, int[][] lanes, boolean chg) throws Exception {
		int[][] ln = new int[lanes.length][];
		for (int i = 0; i < ln.length; i++) {
			// Cloned so mirroring never alters MAPS, which the next area reuses.
			ln[i] = lanes[i].clone();
			if (area % 2 == 1)
				for (int j = 0; j < ln[i].length; j += 2) ln[i][j] = 900 - ln[i][j];
		}
		List<byte[]> c = new ArrayList<>();
		c.add(tdm(ln));
		c.add(enc(waves(area, s, ln.length, chg)));
		BufferedImage bg = lanesImg(ln, GROUND[area], PATH[area], 70);
		c.add(png(bg));
		// The mask is black with magenta lanes 84 px wide, 14 px wider than the drawn 70 px path.
		c.add(png(lanesImg(ln, 0, 0xFF00FF, 84)));
		if (!chg) {
			// The thumbnail is the background scaled down to 236x130, labelled "area-stage" such
			// as "3-4".
			BufferedImage t = new BufferedImage(236, 130, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(bg, 0, 0, 236, 130, null);
			label(g, (area + 1) + "-" + (s + 1), 118, 78, 48);
			c.add(png(t));
			if (s == 0) {
				t = new BufferedImage(270, 300, BufferedImage.TYPE_INT_RGB);
				g = t.createGraphics();
				g.setColor(new Color(GROUND[area]));
				g.fillRect(0, 0, 270, 300);
				g.setColor(new Color(PATH[area]));
				g.fillRect(0, 190, 270, 50);
				g.setColor(Color.WHITE);
				g.drawRect(2, 2, 265, 295);
				label(g, "AREA " + (area + 1), 135, 110, 40);
				label(g, NAME[area], 135, 160, 26);
				c.add(png(t));
				String txt = "";
				// The same area block is repeated under tags <0>, <1> and <2>.
				for (int k = 0; k < 3; k++)
					txt += "<" + k + ">\nAREA " + (area + 1) + ": " + NAME[area] + "\n" + INFO[area]
						+ "\nBoss: " + BOSS_NAME[area] + "\n";
				c.add(enc(txt));
			}
		}
		// Same layout as the art containers: count, N+1 offsets starting at 8+4N, then the chunks.
		// DataOutputStream.write(byte[]) copies raw bytes, so le's order is kept.
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(OUT + n + ".msr"))) {
			int off = 8 + 4 * c.size();
			o.write(le(c.size()));
			// Each offset is written before adding the chunk length, so the final write gives the
			// file length.
			for (byte[] b : c) { o.write(le(off)); off += b.length; }
			o.write(le(off));
			for (byte[] b : c) o.write(b);
		}
	}

	/**
	 * Scene 0 totalWaves+gold+life+lanes+waveClearGold, 1 box monster, 2 easy ratings, then
	 * rows (w+1)*100+j: time(x100 ms)+minType+maxType+lane, closed by a row with time 0 and the
	 * pause before the next wave.
	 */
	static String waves(int area, int s, int lanes, boolean chg) {
		int[] pool = POOL[area];
		// Example: area 3, stage 2 gives 4+2+1 = 7 waves; challenges always have 15.
		int total = chg ? 15 : (area == 0 && s == 0) ? 3 : 4 + s + area / 2;
		// Starting gold grows with area and stage. Example: area 1, stage 2 gives 280.
		StringBuilder t = new StringBuilder("<0+" + total + "+" + (200 + 40 * area + 20 * s) + "+15+" + lanes
			+ "+20>\n<1+" + (chg ? 0 : 10) + ">\n<2+70+70+100+100>\n");
		for (int w = 0; w < total; w++) {
			// Enemies per wave grow by 3 each wave. The number of pool types in use grows every
			// two steps of s+w and is capped at the pool size. Area 0, stage 0, wave 0 spawns 8
			// enemies, all of pool[0].
			int cnt = 8 + 3 * w + 2 * area + s, k = Math.min(pool.length, 1 + (s + w) / 2);
			// Spawn gap in the script's time units, at least 6; the first spawn is at 10.
			int gap = Math.max(6, 14 - area - w / 3), j = 0, tm = 10;
			for (; j < cnt; j++, tm += gap) {
				// Cycles through the allowed types; min and max type are equal, so each spawn is
				// one fixed type.
				int u = pool[(j * 3 + w) % k];
				// Row ids are (w+1)*100+j, so a wave must stay under 100 rows. The most here is
				// 69, in a challenge's last wave in area 6. Lanes are used round-robin.
				t.append("<" + ((w + 1) * 100 + j) + "+" + tm + "+" + u + "+" + u + "+" + (j % lanes) + ">\n");
			}
			if (w == total - 1 && s == 5)
				t.append("<" + ((w + 1) * 100 + j++) + "+" + (tm + 30) + "+" + BOSS[area] + "+" + BOSS[area] + "+0>\n");
			// The closing row's third field is the pause before the next wave.
			t.append("<" + ((w + 1) * 100 + j) + "+0+0+150>\n");
		}
		return t.toString();
	}

	/** TDM: lanes (+50 offsets), tower spots beside the lanes with a rally angle, goal. */
	static byte[] tdm(int[][] ln) {
		List<int[]> spots = new ArrayList<>();
		for (int[] l : ln)
			for (int i = 0; i + 3 < l.length; i += 2) {
				double dx = l[i + 2] - l[i], dy = l[i + 3] - l[i + 1], len = Math.hypot(dx, dy);
				for (double d = 50; d < len; d += 30)
					for (int side = -1; side <= 1; side += 2) {
						// Candidates lie every 30 px along a segment, starting 50 px in, 80 px to
						// each side along the perpendicular (-dy, dx)/len.
						int x = (int) (l[i] + dx * d / len - side * dy / len * 80);
						int y = (int) (l[i + 1] + dy * d / len + side * dx / len * 80);
						// A spot is kept only while fewer than 14 exist, inside 70..830 ×
						// 130..440, at least 72 px from every lane, and at least 110 px from each
						// earlier spot in x or y. Earlier lanes and segments claim spots first.
						if (spots.size() < 14 && x >= 70 && x <= 830 && y >= 130 && y <= 440 && near(ln, x, y)[0] >= 72
							&& spots.stream().allMatch(p -> Math.max(Math.abs(p[0] - x), Math.abs(p[1] - y)) >= 110))
							spots.add(new int[] {x, y});
					}
			}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// All values are 4-byte little-endian: lane count, then each lane's point count and its
		// coordinates shifted by +50.
		o.writeBytes(le(ln.length));
		for (int[] l : ln) {
			o.writeBytes(le(l.length / 2));
			for (int v : l) o.writeBytes(le(v + 50));
		}
		o.writeBytes(le(spots.size()));
		for (int[] p : spots) {
			double[] q = near(ln, p[0], p[1]);
			// The angle is measured clockwise from straight up toward the nearest lane point. A
			// lane point directly above gives 0, to the right 90, below 180, and to the left -90,
			// stored as 270.
			int ang = (int) Math.round(Math.toDegrees(Math.atan2(q[1] - p[0], -(q[2] - p[1]))));
			o.writeBytes(le(p[0] + 50));
			o.writeBytes(le(p[1] + 50));
			o.writeBytes(le((ang + 360) % 360));
		}
		// The goal is the last point of the first lane, such as (940,460) for map 0 unmirrored.
		int[] g = ln[0];
		o.writeBytes(le(g[g.length - 2]));
		o.writeBytes(le(g[g.length - 1]));
		return o.toByteArray();
	}

	/** Distance from (x,y) to the nearest lane and that nearest point: {dist, px, py}. */
	static double[] near(int[][] ln, int x, int y) {
		// Starts at 1e9, so with no segments that distance comes back unchanged.
		double[] r = {1e9, 0, 0};
		for (int[] l : ln)
			for (int i = 0; i + 3 < l.length; i += 2) {
				double dx = l[i + 2] - l[i], dy = l[i + 3] - l[i + 1];
				// u is the projection onto the segment, clamped to 0..1 so the nearest point never
				// leaves it.
				double u = Math.max(0, Math.min(1, ((x - l[i]) * dx + (y - l[i + 1]) * dy) / (dx * dx + dy * dy)));
				double px = l[i] + u * dx, py = l[i + 1] + u * dy, d = Math.hypot(x - px, y - py);
				if (d < r[0]) r = new double[] {d, px, py};
			}
		return r;
	}

	static BufferedImage lanesImg(int[][] ln, int ground, int path, int width) {
		BufferedImage b = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setColor(new Color(ground));
		g.fillRect(0, 0, 900, 600);
		g.setColor(new Color(path));
		// Square caps and round joins keep corners filled; the same width sets both the drawn path
		// and the mask.
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		for (int[] l : ln) {
			Path2D p = new Path2D.Float();
			p.moveTo(l[0], l[1]);
			for (int i = 2; i < l.length; i += 2) p.lineTo(l[i], l[i + 1]);
			g.draw(p);
		}
		return b;
	}

	static void label(Graphics2D g, String s, int cx, int y, int size) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		int x = cx - g.getFontMetrics().stringWidth(s) / 2;
		g.setColor(Color.BLACK);
		// Nine black copies offset by -1..1 px draw an outline; the white text goes on top.
		for (int d = 0; d < 9; d++) g.drawString(s, x + d % 3 - 1, y + d / 3 - 1);
		g.setColor(Color.WHITE);
		g.drawString(s, x, y);
	}

	static byte[] png(BufferedImage b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	static byte[] le(int v) {
		// Four bytes, least significant first.
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}

	/** def._EncryptBuffer with key "88Light": byte i += low byte of crc_table[(sum of key bytes 0..i) & 0xFF]. */
	static byte[] enc(String s) {
		// The text is scrambled in the freshly encoded array; subtracting the same byte sequence
		// recovers it.
		byte[] b = s.getBytes(StandardCharsets.UTF_8), key = "88Light".getBytes(StandardCharsets.US_ASCII);
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			// j is the running sum of key bytes, cycling through the key.
			j += key[i % key.length];
			int c = j & 0xFF;
			// Eight shift and xor steps with 0xEDB88320 compute the standard CRC-32 table entry
			// for j & 0xFF.
			for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			// Byte addition wraps mod 256.
			b[i] += (byte) c;
		}
		return b;
	}
}
