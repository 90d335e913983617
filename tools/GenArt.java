/*
 * Builds every placeholder asset the app loads and writes it into the project tree. Each non-empty
 * PACKS entry is parsed with one regex, its shapes are drawn by draw, turned into PNG bytes by
 * png, gaps are filled with small squares, and the lot is packed by msr into a file named from the
 * gStrMSR entry at the same index. Then nine tutorial JPEGs are drawn, then each MOTIONS line
 * becomes a binary .mmr frame list plus a .msr of its part images. Last come 38 sine-tone WAV
 * files and a public.xml that pins their resource ids. Every binary integer goes through le, least
 * significant byte first.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Writes the plain placeholder art, motions and sounds (run from the project root:
 * {@code java tools/GenArt.java}). Each picture is one solid shape, some with a word on it.
 */
public class GenArt {
	/**
	 * Root of every image and motion path; the sounds and public.xml are written outside it, under
	 * src/main/res.
	 */
	static final String EN = "src/main/assets/en/";

	/**
	 * Image packs by PNGList.gStrMSR index ("" = never read): "count entries…", each entry
	 * "first[-last]:WxH:kind[colour][:word]". Kinds: B background, P panel, b button, g disabled,
	 * y selected, o label, c circle, r rectangle, a see-through circle, n digit strip (WxH = one
	 * digit). Colour: a hue number (ending in + steps per index of a range) or #rrggbb. In a word,
	 * _ is a space and # the place in the range from 1; | separates words, one ending @x is centred
	 * at x. Unlisted indices are small squares.
	 */
	static final String[] PACKS = {
		"2 0:900x600:B:TITLE 1:420x140:o:TITLE",
		"27 0-2:24x6:r500 3:30x30:c#40C0F0 4:30x30:c#D03030 5:90x10:r#303030 6:90x10:r#40C040 9-10:60x60:a#80C0FF"
			+ " 11-12:20x20:c#F0F040 13-14:40x40:c560 15-18:120x110:o:CARD 20:230x82:o:BUFF 22:230x82:g:BUFF 25-26:240x300:r",
		"",
		"20 0:70x40:c#606060 1:430x50:P 2:94x80:b 3:40x40:c#40C040:> 4:40x40:c#F0A020:II 5:40x40:c:1x 6:40x40:c:2x"
			+ " 11:18x29:n#F0D020 18:18x29:n#F06060 19:18x28:n#80C0FF 12:520x400:P 13:60x60:c#F08020:GO 14:60x30:a#000000"
			+ " 15:40x40:c#4080F0:i 16:120x40:b 17:40x30:b:V",
		"28 0:70x70:c#505050 1:50x50:c#505050 10:50x50:c#505050 2-6:40x40:c500+:T# 7:40x40:c#40C040:UP"
			+ " 8:40x40:c#E0C020:SELL 9:40x40:c#4080F0:FLAG 11-20:40x40:c510+:S# 21:40x40:g:LOCK"
			+ " 22:100x40:y:FIRST 23:100x40:y:LAST 24:100x40:b#3A5A9A:FIRST 25:100x40:b#3A5A9A:LAST 27:12x19:n#F0D020",
		"19 1:104x90:b700:NUKE 2:104x90:g:NUKE 3:104x90:b701:ICE 4:104x90:g:ICE 5:104x90:b702:BANG 6:104x90:g:BANG"
			+ " 7:104x90:P 8:104x90:b:NEXT 9:104x90:g:NEXT 11:104x90:g:LOCK 12:19x30:n#FFFFFF 13:104x90:P"
			+ " 14:104x90:b703:PLANE 15:23x29:n#FFFFFF 16:18x29:n#F0D020 17:104x90:y:NUKE 18:104x90:y:ICE",
		"104 0:340x60:P 2:16x27:n#FFFFFF 3:20x27:o:x 4-29:27x34:c600+ 101-103:27x34:c697+",
		"45 0:60x24:y:CRIT 2:12x16:n#FFFFFF 43:18x23:n#F0D020 44:15x20:n#F06060 3:10x10:c570 4:14x14:c571"
			+ " 5:30x8:r572 6-10:40x40:c573 11-15:40x40:c574 16-20:40x40:c575 24-27:40x40:c576 32-33:40x40:c577"
			+ " 38-42:40x40:c578",
		"34 0:900x600:B:AREAS 1:80x40:b:CLOSE 2:70x70:b:BACK 3:50x80:b:< 4:50x80:b:> 5:160x60:b:START 6:500x380:P"
			+ " 8:107x37:o:POINTS 9:24x36:n#F0D020 10:40x40:c#F06060 32:40x40:c#F0D020 13:120x60:b:MASTERY"
			+ " 15:300x50:o:AREA 16:300x50:o:STAGE 17:270x240:P 18:60x60:g:LOCK 26:270x240:a#FFFFFF"
			+ " 27:70x40:y:CLEAR 28:70x40:y:ALL 29:220x70:b:EASY 30:220x70:b:NORMAL 33:400x400:P",
		"",
		"18 0:192x68:b#3A5A9A:BASICS 1:192x68:y:BASICS 2:192x68:b#3A5A9A:SKILLS 3:192x68:y:SKILLS 4:192x68:b#3A5A9A:ARCHER 5:192x68:y:ARCHER"
			+ " 6:192x68:b#3A5A9A:BOMBER 7:192x68:y:BOMBER 8:192x68:b#3A5A9A:CRYSTAL 9:192x68:y:CRYSTAL 10:192x68:b#3A5A9A:FIRE 11:192x68:y:FIRE"
			+ " 16:192x68:b#3A5A9A:HERO 17:192x68:y:HERO 12:900x600:B 13:240x60:b:LEVEL_UP 14:355x300:P"
			+ " 15:120x60:b:RESET",
		"16 0:500x360:P 1:80x80:c#F06060 2:80x80:c#F0D020 3:130x60:b:RETRY 4:130x60:b:MENU 5:130x60:b:CONTINUE"
			+ " 6:120x36:o:POINTS 7:300x60:o:GAME_OVER 8:25x25:n#FFFFFF 9-11:80x80:a#FFFF80 12:300x60:o:RESULT"
			+ " 14:21x30:n#FFFFFF 15:300x60:o:CLEAR",
		"17 0:560x400:P 1:120x50:b:OK 2-6:120x140:o500+:TOWER_# 7-16:120x140:o510+:SUPER_#",
		"16 0:500x400:P 12:400x90:o:TITLE 1:260x60:b:PLAY 2:260x60:b:AWARDS 4:260x60:b:MORE 8:500x450:P:OPTIONS"
			+ " 13:300x20:r#40C040 14:300x20:r#303030 7:40x40:c#F0D020:BGM 6:300x20:r#40C040 5:300x20:r#303030"
			+ " 15:40x40:c#F0D020:FX 9:90x50:b:CLOSE 10:200x60:b:RESET",
		"",
		"3 0:900x600:B:LOADING 1:428x40:P 2:412x21:r#40C040",
		"8 0:760x100:o:ACHIEVED 2:760x100:o:ACHIEVED 1:108x102:P 4:36x36:c#40C040:OK 6:108x102:a#FFFF80"
			+ " 7:900x600:B:ACHIEVEMENTS",
		"25 0-24:94x94:c800+:#",
		"33 0:120x70:b:STORE 4:900x600:B:STORE 7:24x36:n#F0D020 11:100x40:r 13:190x120:o850:1000_POINTS"
			+ " 14:190x120:o851:5000_POINTS 15:190x120:o852:10000_POINTS 16:190x120:o853:5_SKILLS"
			+ " 17:190x120:o854:18_SKILLS 18:190x120:o855:30_SKILLS 19:190x120:o856:6_CONTINUES"
			+ " 20:190x120:o857:21_CONTINUES 21:190x120:o858:36_CONTINUES 12:190x80:o859:MEGA_PACK 22:600x500:P"
			+ " 26:80x40:b:USE 27:110x48:o:SKILLS 28:110x48:o:CONTINUES 29:110x48:o:POINTS 32:400x56:o:MEGA_PACK"
			+ " 30:31x46:n#D06000",
		"",
		"45 2:80x40:b:CLOSE 3-7:130x120:o500+:T# 8-17:130x120:o510+:S# 18-44:100x72:c600+:M#",
		"27 0-26:120x140:c600+:M#",
		"6 4:900x600:B:GIFT 5:400x60:o:ENTER_YOUR_CODE 2:300x60:o:GIFT_CODE",
		"",
		"9 0-4:300x60:o880+:BUFF_# 5-8:80x50:o:BOX",
		"10 0:900x600:B:THE_END 1:400x30:o:COPYRIGHT 2:900x80:r#202020 3-9:500x40:o:CREDIT_#",
		"32 2:160x60:b:RANKING 3:160x60:b:START 4:50x50:b:- 5:50x50:b:+ 8:25x32:n#FFFFFF 9:100x40:o 10:500x360:P"
			+ " 11:16x20:n#FFFFFF 14:900x600:B:RANKING 15:400x60:o:CREATE_ID 29:400x60:o:ADD_FRIEND 17:600x380:P"
			+ " 21:900x600:B:CREATE_ID 22-25:100x40:o:LV# 26:150x50:b:ALL 27:150x50:b:FRIENDS 28:150x50:b:ADD"
			+ " 31:150x50:b:RANK",
		"12 0-4:30x20:c#F08020 5-11:30x20:c#F05010",
		"25 0-11:200x12:r#40E0F0 8:40x40:c#80F0FF 15-24:16x16:c#40E0F0",
		"3 0:700x400:P 1:120x118:c#D03030:OK 2:120x60:b:NEXT",
		"109 0-105:120x110:o900+:# 106:28x28:c#606060 107:28x28:c#F0D020 108:124x114:a#FFFF80",
		"6 0:400x60:o:MONSTERS 1:400x60:o:TOWERS 2:130x50:y:TOWERS 3:130x50:b#3A5A9A:MONSTERS 4:130x50:b#3A5A9A:TOWERS"
			+ " 5:130x50:y:MONSTERS",
		"4 0:300x50:o:NEW_UNLOCK 1:300x50:o:TOWER 2:300x50:o:MONSTER 3:120x50:b:OK",
		"22 0:90x90:c:TROPHY 1:90x90:c:RANK 2:90x90:c:SHARE 3:90x90:c:RATE 4:120x50:b:VIDEO 5:120x50:g:VIDEO"
			+ " 6:220x60:b:SIGN_IN 7:260x60:b:CHALLENGE 8:80x40:y:NEW 9:540x40:o:SKILL_ITEMS@150|CONTINUES@405"
			+ " 12-21:190x120:o850+:ITEM_#",
	};

	/**
	 * Motions, by MMR.mmrName index: "idx name sets anchor WxH colour [fromSet:WxH colour]…"; every set
	 * has 8 frames of one part. Anchor: t tower (box, feet at the point), f unit (oval, feet), u on
	 * top of a tower, c centred oval, e centred see-through oval, i see-through oval, feet.
	 */
	static final String[] MOTIONS = {
		"0 towers 40 t 64x72 500 17:60x76 504 27:68x70 501", "1 archer 48 u 18x24 520",
		"2 bomb 4 c 60x60 530 1:16x16 501", "4 hero 7 f 36x56 524", "5 wolf 5 f 35x36 600",
		"6 sheep 5 f 36x50 601", "7 pumpkin 5 f 36x40 602", "8 bat 5 f 42x36 604", "9 bat2 5 f 40x40 605",
		"10 minimon 5 f 40x40 603", "11 archermon 6 f 36x50 606", "12 mBossSummoner 6 f 48x64 607",
		"13 summonedmon 6 f 40x50 699", "14 golem 6 f 70x80 620",
		"15 superTower 43 t 70x84 510 14:70x84 511 28:70x84 512 39:70x84 513", "16 bomb2 2 c 24x24 531 1:90x90 532",
		"17 nuclear 4 c 70x70 700", "18 freeze 1 e 140x140 701", "19 cymbals 1 e 140x140 702",
		"20 unit_freeze 2 i 44x50 705", "22 superHero_D 8 f 46x86 518", "23 superHero_H 8 f 46x76 519",
		"24 addGold 2 c 20x20 #F0D020", "27 gangsi 5 f 34x46 608", "28 slime 5 f 34x48 609",
		"29 goblin 5 f 36x40 610", "30 ghost 5 f 40x52 611", "31 skeleton 5 f 36x44 612",
		"32 ice_wolf 5 f 36x38 613", "33 bogle 5 f 36x38 614", "34 pathogenic 5 f 36x60 615",
		"35 mosquito 5 f 40x30 616", "36 trap 3 c 40x24 540", "38 lastBoss 12 f 70x90 621 6:30x40 698",
		"39 mBossSuccubus 6 f 70x84 622", "40 mBossBatMaster 5 f 80x96 623", "41 bat_egg 2 f 24x30 541",
		"42 mBossPumpkin 6 f 76x96 624", "43 mBossDragon 9 f 90x100 625", "44 superSkill 3 c 100x60 703",
		"45 box 13 f 46x50 690", "46 dropMon1 7 f 45x80 618", "47 dropMon2 7 f 34x44 619",
		"48 pumpkin2 5 f 40x50 617", "50 Tower_Fire2 17 c 40x40 550", "51 crystalfire 6 c 24x24 551",
		"52 superherotower 6 t 70x84 518 3:70x84 519", "53 towers2 41 t 64x72 503 31:64x72 502",
		"54 superTower2 18 t 70x84 516 10:70x84 517 13:70x84 514 16:70x84 515",
	};

	/**
	 * Steps run in a fixed order: packs, tutorial pages, motions, sounds. Any parse or I/O error
	 * stops the run, and the files already written stay on disk.
	 */
	public static void main(String[] a) throws Exception {
		// Set before the first AWT call so fonts and Graphics2D work on a machine with no display.
		System.setProperty("java.awt.headless", "true");
		// Groups: 1 first index, 2 optional last index, 3 width, 4 height, 5 kind letter, 6 colour
		// (#rrggbb or a hue number with optional +), 7 word. For "3:40x40:c#40C040:>", group 6 is
		// #40C040 and group 7 is ">". For "5:40x40:c:1x", group 6 is null and the word is "1x".
		Pattern ent = Pattern.compile("(\\d+)(?:-(\\d+))?:(\\d+)x(\\d+):(\\w)(#\\w{6}|\\d+\\+?)?(?::(\\S+))?");
		for (int p = 0; p < PACKS.length; p++) {
			// An empty entry writes no file for that index.
			if (PACKS[p].isEmpty()) continue;
			String[] t = PACKS[p].split(" ", 2);
			// The array is sized by the leading count, so an entry index at or above it throws
			// ArrayIndexOutOfBoundsException.
			byte[][] img = new byte[Integer.parseInt(t[0])][];
			Matcher m = ent.matcher(t[1]);
			// Entries are matched left to right; a later entry for the same index replaces the
			// earlier image.
			while (m.find()) {
				// A single index gives a range of one, i0 == i1.
				int i0 = Integer.parseInt(m.group(1)), i1 = m.group(2) == null ? i0 : Integer.parseInt(m.group(2));
				// With no colour, the hue defaults to p*7+i0 with a trailing +, so it still steps
				// along a range. Example: "2:94x80:b" in pack 3 gets hue 21.
				String c = m.group(6) == null ? (p * 7 + i0) + "+" : m.group(6), w = m.group(7);
				for (int i = i0; i <= i1; i++) {
					// A "+" hue adds the place in the range. Example: "2-6:40x40:c500+:T#" gives
					// index 4 hue 502.
					Object col = c.startsWith("#") ? (Object) new Color(Integer.parseInt(c.substring(1), 16))
							: (Integer) (Integer.parseInt(c.replace("+", "")) + (c.endsWith("+") ? i - i0 : 0));
					// Underscores become spaces and # becomes the place counted from 1. So index 4
					// of the range above reads "T3", and "0-24:…:#" labels its icons 1 to 25.
					img[i] = png(draw(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), m.group(5).charAt(0), col,
							w == null ? null : w.replace('_', ' ').replace("#", "" + (i - i0 + 1))));
				}
			}
			// Any index no entry named gets a 16x16 rectangle, so the container always holds
			// exactly the declared count.
			for (int i = 0; i < img.length; i++)
				if (img[i] == null) img[i] = png(draw(16, 16, 'r', p * 7 + i, null));
			// PACKS and gStrMSR are parallel arrays; index p picks the file name.
			msr(EN + gStrMSR[p] + ".msr", img);
		}
		// Each tutorial page is copied into an RGB image because JPEG stores no alpha channel,
		// while draw returns ARGB.
		for (int i = 0; i < 9; i++) {
			BufferedImage b = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = b.createGraphics();
			// Hues 40 to 48, one per page, with a "TUTORIAL n/9" caption.
			g.drawImage(draw(900, 600, 'B', 40 + i, "TUTORIAL " + (i + 1) + "/9"), 0, 0, null);
			// Only the last page gets a TAP button, placed at the bottom-left (0,500).
			if (i == 8) g.drawImage(draw(200, 100, 'b', 41, "TAP"), 0, 500, null);
			// createDirectories does nothing when the folder already exists, so repeating it
			// inside the loop is harmless.
			Files.createDirectories(Paths.get(EN + "imgTuto"));
			ImageIO.write(b, "jpg", new File(EN + "imgTuto/" + i + ".jpg"));
		}
		Files.createDirectories(Paths.get(EN + "mmr"));
		for (String s : MOTIONS) {
			// Tokens: name at 1, set count at 2, anchor letter at 3, then size/colour pairs from 4
			// on.
			String[] t = s.split(" ");
			int sets = Integer.parseInt(t[2]);
			char an = t[3].charAt(0);
			java.util.List<byte[]> img = new ArrayList<>();
			int[] first = new int[t.length / 2], w = new int[first.length], h = new int[first.length];
			// Part n reads a size token and the colour token after it. A size of "17:60x76" means
			// the part is used from set 17 on; a bare "64x72" means from set 0.
			for (int k = 4, n = 0; k < t.length; k += 2, n++) {
				String[] f = t[k].split(":");
				first[n] = f.length > 1 ? Integer.parseInt(f[0]) : 0;
				String[] d = f[f.length - 1].split("x");
				w[n] = Integer.parseInt(d[0]);
				h[n] = Integer.parseInt(d[1]);
				Object col = t[k + 1].startsWith("#") ? (Object) new Color(Integer.parseInt(t[k + 1].substring(1), 16))
						: (Integer) Integer.parseInt(t[k + 1]);
				// Anchors t and u draw a rounded box ('o'), e and i a see-through oval ('a'), and
				// the rest (c, f) a solid oval.
				img.add(png(draw(w[n], h[n], "tu".indexOf(an) >= 0 ? 'o' : "ei".indexOf(an) >= 0 ? 'a' : 'c', col, null)));
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// write(int) keeps only the low byte, so a set count must stay under 256; the largest
			// here is 48.
			o.write(sets);
			for (int st = 0; st < sets; st++) {
				int n = 0;
				while (n + 1 < img.size() && first[n + 1] <= st) n++;
				// Every set has exactly 8 frames.
				o.write(8);
				for (int f = 0; f < 8; f++) {
					// x in the high 16 bits, y in the low; the shape bobs 2 px on odd frames.
					int x = -w[n] / 2, y = "ce".indexOf(an) >= 0 ? -h[n] / 2 : an == 'u' ? -h[n] - 64 : -h[n];
					y -= (f & 1) * 2;
					// Each frame record is the byte 1, the image number n+1 in two bytes, then the
					// packed offset in four.
					o.write(1);
					le(o, n + 1, 2);
					// Masking y to 16 bits keeps a negative y from filling the x half. Example:
					// x=-18, y=-56 packs to 0xFFEEFFC8.
					le(o, (x << 16) | (y & 0xFFFF), 4);
				}
			}
			// The .mmr and its .msr share the motion name, so the frame list and its images sit
			// side by side.
			Files.write(Paths.get(EN + "mmr/" + t[1] + ".mmr"), o.toByteArray());
			msr(EN + "mmr/" + t[1] + ".msr", img.toArray(new byte[0][]));
		}
		// Sounds: RID order = name order; 2, 7 and 15 loop and last a second.
		String raw = "src/main/res/raw/";
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		Files.createDirectories(Paths.get(raw));
		// At 8000 samples a second, tones 2, 7 and 15 last one second (8000 samples) and the rest
		// 0.2 s. Pitch rises 30 Hz per index, from 220 Hz for snd00 to 1330 Hz for snd37.
		for (int i = 0; i < 38; i++) {
			int n = (i == 2 || i == 7 || i == 15 ? 8000 : 1600), hz = 220 + i * 30;
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// The RIFF size is 36 header bytes after it plus the data bytes.
			o.write("RIFF".getBytes()); le(o, 36 + n * 2, 4); o.write("WAVEfmt ".getBytes());
			// fmt chunk: 16 bytes long, PCM, mono, 8000 Hz, 16000 bytes a second (8000 × 2),
			// 2-byte blocks, 16 bits per sample.
			le(o, 16, 4); le(o, 1, 2); le(o, 1, 2); le(o, 8000, 4); le(o, 16000, 4); le(o, 2, 2); le(o, 16, 2);
			o.write("data".getBytes()); le(o, n * 2, 4);
			// Peak 6000, with a linear fade over the first and last 200 samples (25 ms) to avoid
			// clicks. le writes the low 16 bits, so negative samples come out as two's complement.
			for (int k = 0; k < n; k++)
				le(o, (int) (6000 * Math.sin(2 * Math.PI * hz * k / 8000) * Math.min(1, Math.min(k, n - k) / 200.0)), 2);
			String name = String.format("snd%02d", i);
			Files.write(Paths.get(raw + name + ".wav"), o.toByteArray());
			// Fixed ids keep the resource order equal to the name order. Example: snd05 gets
			// 0x7f040005.
			pub.append(String.format("    <public type=\"raw\" name=\"%s\" id=\"0x%08x\"/>\n", name, 0x7f040000 + i));
		}
		// Rewrites public.xml entirely, so it lists the sounds and nothing else.
		Files.write(Paths.get("src/main/res/values/public.xml"), (pub + "</resources>\n").getBytes());
	}

	/**
	 * Container names indexed like PACKS.
	 */
	static final String[] gStrMSR = {"imgTitle", "imgGame", "imgGameBG", "imgUI", "imgCmdUI", "imgSkillUI",
		"imgMonInfo", "imgEffect", "imgArea", "imgCmdUI2", "imgMastery", "imgResult", "imgTowerInfo", "imgMenu",
		"imgIntro", "imgLoading", "imgAchieve", "imgAchieveIcons", "imgItemShop", "imgIntro2", "imgEncyclopedia",
		"imgMonsters", "imgGift", "imgBanner", "imgBuffText", "imgEnding", "imgChallenge", "Tower_Fire",
		"crystalfire", "Login", "imgMasteryIcon", "imgEncyclopedaText", "imgTowerInfoText", "imgNew"};

	/** One shape of kind k filling w×h; col is a Color or a hue number; the word is centred on it. */
	static BufferedImage draw(int w, int h, char k, Object col, String word) {
		// A digit strip widens to ten cells and always prints 0 to 9; any word passed in is
		// ignored.
		if (k == 'n') { w *= 10; word = "0123456789"; }
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Multiplying by 0.618034 and keeping the fraction spreads neighbouring hue numbers around
		// the wheel. Example: 1 gives 0.618 and 2 gives 0.236. A Color argument leaves hue at 0,
		// and it is not used.
		float hue = col instanceof Integer ? ((Integer) col * 0.618034f) % 1 : 0;
		// Kinds with no case below (r, n, g, y) use this saturation and brightness; g and y then
		// take fixed colours anyway.
		float[] sb = {.6f, .7f};
		switch (k) {
			case 'B': sb = new float[] {.5f, .25f}; break;
			case 'P': sb = new float[] {.4f, .35f}; break;
			case 'b': sb = new float[] {.65f, .6f}; break;
			case 'o': sb = new float[] {.5f, .45f}; break;
			case 'c': sb = new float[] {.7f, .85f}; break;
			case 'a': sb = new float[] {.3f, 1f}; break;
		}
		// Disabled (g) and selected (y) shapes always use fixed grey and gold, whatever colour was
		// given.
		Color c = k == 'g' ? new Color(0x707070) : k == 'y' ? new Color(0xF0C020)
				: col instanceof Color ? (Color) col : Color.getHSBColor(hue, sb[0], sb[1]);
		// Alpha 110 of 255 makes the shape see-through.
		if (k == 'a') c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 110);
		g.setColor(c);
		// Corners round by min(24, h/2), with h/2 in integer division; a 40 px high button gets
		// radius 20.
		Shape s = "ca".indexOf(k) >= 0 ? new Ellipse2D.Float(0, 0, w, h)
				: "rBn".indexOf(k) >= 0 ? new Rectangle(w, h)
				: new RoundRectangle2D.Float(0, 0, w, h, Math.min(24, h / 2), Math.min(24, h / 2));
		// A digit strip is digits only, on a transparent background.
		if (k != 'n') g.fill(s);
		if (word != null) {
			// Luminance weights 0.3/0.6/0.1; text is black above 140 and white otherwise, except
			// on strips, disabled shapes and backgrounds.
			int lum = (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) / 10;
			g.setColor(k == 'n' ? c : k == 'g' ? new Color(0xB0B0B0) : k == 'B' ? c.brighter().brighter()
					: lum > 140 ? Color.BLACK : Color.WHITE);
			// A digit must fit one cell; a word must fit the width less 6 px of margin.
			int cell = k == 'n' ? w / 10 : w - 6;
			// Digits start at the full height; words start at 60% of the height, capped at 60 px
			// on backgrounds and 28 px elsewhere.
			float sz = k == 'n' ? h : Math.min(h * 0.6f, k == 'B' ? 60 : 28);
			Font f;
			// The size drops by one before each try, so a 420x140 label tries 27 first. The loop
			// stops once the text fits or the size reaches 6, and a text still too wide at 6
			// overflows.
			do f = new Font("DejaVu Sans", Font.BOLD, 1).deriveFont(sz -= 1);
			while (sz > 6 && g.getFontMetrics(f).stringWidth(k == 'n' ? "0" : word) > cell);
			g.setFont(f);
			FontMetrics fm = g.getFontMetrics();
			// The baseline puts the font's line height in the middle of the shape.
			int y = (h - fm.getHeight()) / 2 + fm.getAscent();
			if (k == 'n')
				for (int d = 0; d < 10; d++) g.drawString("" + d, d * cell + (cell - fm.stringWidth("" + d)) / 2, y);
			else for (String part : word.split("\\|")) {
				// A part ending "@x" is centred on x. Example: "SKILL ITEMS@150" centres at 150
				// px. Other parts are centred on the whole width.
				int at = part.lastIndexOf('@');
				if (at < 0) g.drawString(part, (w - fm.stringWidth(part)) / 2, y);
				else g.drawString(part.substring(0, at), Integer.parseInt(part.substring(at + 1))
						- fm.stringWidth(part.substring(0, at)) / 2, y);
			}
		}
		// Releases the graphics context; the image stays usable.
		g.dispose();
		return b;
	}

	/**
	 * Encodes the whole image as PNG bytes in memory.
	 */
	static byte[] png(BufferedImage b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	/** lib/MSR.java layout: int32 N, N+1 absolute offsets (the first is 8+4N, the last the length), chunks. */
	static void msr(String file, byte[][] chunks) throws IOException {
		// Builds the whole container in memory before writing, so a failed chunk leaves no partial
		// file.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		le(o, chunks.length, 4);
		// The header is 4 bytes of count plus N+1 offsets, 8+4N in all. Example: two chunks of 100
		// and 50 bytes give offsets 16, 116 and 166.
		int off = 8 + 4 * chunks.length;
		le(o, off, 4);
		// Each further offset is where the running chunk ends, so the last equals the file length.
		for (byte[] c : chunks) le(o, off += c.length, 4);
		for (byte[] c : chunks) o.write(c);
		// Creates the folder first, because Files.write does not.
		Files.createDirectories(Paths.get(file).getParent());
		Files.write(Paths.get(file), o.toByteArray());
	}

	/**
	 * Writes the low n bytes of v, least significant first. Example: le(o, 0x1234, 2) writes 0x34
	 * then 0x12.
	 */
	static void le(OutputStream o, int v, int n) throws IOException {
		for (int i = 0; i < n; i++) o.write(v >> (8 * i));
	}
}
