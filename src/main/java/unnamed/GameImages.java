/*
 * Loads every image the game draws into one lazily created object, then hands out single images
 * and arrays through getters. The constructor runs loadAll. loadAll reads each file with
 * loadImage, cuts sprite sheets into fixed-size frames, builds a mirrored double-size menu
 * background and three composites, and raises the public static loadStage from 10 to 100.
 * loadImage reads a ".bf" resource under /icons, drops a 12-byte header, checks the remaining
 * length against resourceIndex, and keeps the last decoded image so repeated slicing of one sheet
 * decodes it once. Getters return the internal arrays themselves, so every caller shares the same
 * array objects.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages {
	/**
	 * Stream opened by the latest loadImage call; kept as a field so the finally block there can
	 * close it.
	 */
	private InputStream ins = null;
	/**
	 * One-entry cache: the last decoded image, paired with tempImgName, so a loop that asks for
	 * the same sheet on every pass decodes it only on the first pass.
	 */
	private Image tempImage = null;
	private String tempImgName = "";
	/**
	 * Each array length fixes how many files or frames loadAll reads, e.g. gameLogos of length 3
	 * loads gamelogo_0 through gamelogo_2.
	 */
	private Image[] gameBackgrounds = new Image[1];
	private Image[] gameLogos = new Image[3];
	private Image[] helpIcons = new Image[6];
	private Image[] schedulePoints = new Image[6];
	private Image[] boomIcons = new Image[5];
	private Image[] lookTips = new Image[4];
	private Image[] boomTips = new Image[4];
	private Image[] boomLights = new Image[3];
	private Image[] boomWords = new Image[3];
	private Image[] goodWords = new Image[2];
	private Image[] coolWords = new Image[2];
	private Image[] halos = new Image[3];
	private Image[] colorCursors = new Image[5];
	private Image[] sizeCursors = new Image[4];
	private Image[] scoreImages = new Image[2];
	private Image[] gems = new Image[7];
	private Image[] buttons = new Image[3];
	private Image[] pauseWords = new Image[8];
	private Image[] menuBackgrounds = new Image[5];
	private Image[] menuWords = new Image[9];
	private Image[] hsaImages = new Image[3];
	private Image[] soundIcons = new Image[4];
	private Image[] antiqueComposites = new Image[3];
	private Image[] ppImages = new Image[3];
	private Image[] numberImages = new Image[5];
	private Image scheduleImage;
	private Image scheduleUpImage;
	private Image scheduleBgImage;
	private Image layerImage;
	private Image boomImage;
	private Image scoreImage;
	private Image passLayerImage;
	private Image gameOverImage;
	private Image pauseBgImage;
	private Image menuSelectedBg;
	private Image doubledMenuSelectedBg;
	private Image teacherImage;
	private Image teacherSideImage;
	private Image passLayerNumImage;
	/**
	 * Two sheets, l_0 and l_1, each cut by loadAll into four 152x42 horizontal strips.
	 */
	private Image[][] lImages = new Image[2][4];
	private Image[] antiqueImages = new Image[9];
	private Image[] antiqueBgImages = new Image[3];
	private Image[] passAllLayers = new Image[1];
	/**
	 * Progress value written by loadAll in steps of 10 up to 100; public and static so other code
	 * can read it.
	 */
	public static int loadStage = 0;
	private static GameImages instance;
	
	/**
	 * Pairs of entries: an even index holds a file name and the next odd index holds the expected
	 * payload length in bytes as a decimal string. loadImage scans in steps of two and compares
	 * String.valueOf(length) with that string. A name not listed here makes loadImage return null.
	 */
	private static String[] resourceIndex = new String[] {
	"boom.png",				"497",
	"antique_0.png",	"2264",
	"antique_1.png",	"1992",
	"antique_2.png",	"1711",
	"antique_3.png",	"2072",
	"antique_4.png",	"2032",
	"antique_5.png",	"1770",
	"antique_6.png",	"2110",
	"antique_7.png",	"1711",
	"antique_8.png",	"2134",
	"antiquebg_0.png","25247",
	"antiquebg_1.png","592",
	"antiquebg_2.png","2508",
	"boomLight.png",	"210",
	"booms.png",			"2662",
	"boomtip.png",			"178",
	"boomWord_0.png",	"4453",
	"boomWord_1.png",	"5251",
	"boomWord_2.png",	"3373",
	"buttons.png",	"2729",
	"coolWord_0.png",	"2802",
	"coolWord_1.png",	"3159",
	"curColor.png",	"3564",
	"curSize.png",	"1506",
	"dllogo.png",			"2187",
	"gamebg_0.png",		"33009",
	"gamelogo_0.png",	"11745",
	"gamelogo_1.png",	"12443",
	"gamelogo_2.png", "8974",
	"gameover.png",			"2410",
	"gem.png",			"9957",
	"gembws.png",			"2463",
	"gemImages1.png",		"2594",
	"goodWord_0.png",	"3061",
	"goodWord_1.png",	"3130",
	"halo_0.png",			"293",
	"halo_1.png",			"1860",
	"halo_2.png",			"3912",
	"help.png",					"21263",
	"hsa_0.png",				"496",
	"hsa_1.png",				"472",
	"hsa_2.png",				"446",
	"hylogo.png",				"6408",
	"l_0.png",				"2311",
	"l_1.png",				"2066",
	"layer.png",		"1095",
	"loadingWord.png",		"604",
	"looktip.png",	"178",
	"menubg_0.png",		"26203",
	"menubg_1.png",	"15426",
	"menubg_2.png",	"1923",
	"menubg_3.png",	"4761",
	"menubg_4.png",	"723",
	"menuselectedbg.png",		"5953",
	"menuword.png",	"7642",
	"num_0.png",				"2566",
	"num_1.png",				"863",
	"num_2.png",				"443",
	"num_3.png",				"295",
	"num_4.png",				"1276",
	"passalllayer_0.png",		"7346",
	"passalllayer_1.png",		"7346",
	"passalllayer_2.png",				"10986",
	"passlayer.png",			"7265",
	"passlayerNum.png",	"2655",
	"pausebg.png",				"8645",
	"pauseWord.png",		"3731",
	"pp_0.png",				"758",
	"pp_1.png",				"929",
	"pp_2.png",				"636",
	"schedule.png",			"718",
	"scheduleBg.png",		"2631",
	"scheduleUp.png",		"8703",
	"schPoint.png",	"4643",
	"score.png",				"1341",
	"score_0.png",			"1232",
	"score_1.png",			"1246",
	"sound_0.png",				"4755",
	"sound_1.png",				"1149",
	"sound_2.png",				"1139",
	"soundset.png",				"6010",
	"taskbar.png",			"4224",
	"teacher.png",				"5382",
	"teacherside.png",		"215",
	"timeBoom.png",			"2438",};
	
	/**
	 * All loading happens here, so the first getInstance call does not return until loadStage has
	 * reached 100.
	 */
	private GameImages() {
		loadAll();
	}
	
	/**
	 * The first call creates and fully loads the object; later calls return that same object
	 * without loading again.
	 */
	public static GameImages getInstance() {
		if (instance == null) {
			instance = new GameImages();
		}
		return instance;
	}
	
	/**
	 * Order matters: menuSelectedBg and its doubled copy, antiqueImages and hsaImages must all be
	 * loaded before the composite loop near the end, which draws from them.
	 */
	private void loadAll() {
		loadStage = 10;
		scheduleImage = loadImage("schedule.png");
		scheduleUpImage = loadImage("scheduleUp.png");
		scheduleBgImage = loadImage("scheduleBg.png");
		layerImage = loadImage("layer.png");
		boomImage = loadImage("boom.png");
		scoreImage = loadImage("score.png");
		passLayerImage = loadImage("passlayer.png");
		gameOverImage = loadImage("gameover.png");
		pauseBgImage = loadImage("pausebg.png");
		teacherImage = loadImage("teacher.png");
		teacherSideImage = loadImage("teacherside.png");
		passLayerNumImage = loadImage("passlayerNum.png");
		loadStage = 20;
		menuSelectedBg = loadImage("menuselectedbg.png");
		// Build a double-size background from four mirrored copies of the quarter image
		doubledMenuSelectedBg = Image.createImage(menuSelectedBg.getWidth() << 1, menuSelectedBg.getHeight() << 1);
		// If loadImage returned null for the menu background, getWidth above already threw and
		// construction fails.
		Graphics g = doubledMenuSelectedBg.getGraphics();
		// Example with a 60x40 quarter: the canvas is 120x80. A horizontal flip goes at (0,0), the
		// plain copy at (60,0), a 180-degree turn at (0,40), and a vertical flip at (60,40). The
		// result is symmetric left-right and top-bottom.
		g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_MIRROR, 0, 0, 0);
		g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_NONE, menuSelectedBg.getWidth(), 0, 0);
		g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_ROT180, 0, menuSelectedBg.getHeight(), 0);
		g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_MIRROR_ROT180, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), 0);
		for (int i=0; i<ppImages.length; i++) {
			ppImages[i] = loadImage("pp_" + i + ".png");
		}
		for (int i=0; i<soundIcons.length; i++) {
			// Vertical slicing: frame i is the 94x33 region starting at y=i*33. Frame 3 ends at
			// y=132, so the sheet must be at least that tall or createImage throws
			// IllegalArgumentException. Later passes reuse the cached sheet.
			soundIcons[i] = Image.createImage(loadImage("soundset.png"), 0, i * 33, 94, 33, 0);
		}
		for (int i=0; i<menuWords.length; i++) {
			// Nine 78x22 frames stacked vertically, so menuword needs a height of at least 198.
			menuWords[i] = Image.createImage(loadImage("menuword.png"), 0, i * 22, 78, 22, 0);
		}
		loadStage = 30;
		for (int i=0; i<pauseWords.length; i++) {
			pauseWords[i] = Image.createImage(loadImage("pauseWord.png"), 0, i * 18, 61, 18, 0);
		}
		for (int i=0; i<buttons.length; i++) {
			buttons[i] = Image.createImage(loadImage("buttons.png"), 0, i * 36, 72, 36, 0);
		}
		for (int i=0; i<gems.length; i++) {
			// Horizontal slicing: gem i starts at x=i*24, so seven 24x24 gems need a sheet at
			// least 168 wide.
			gems[i] = Image.createImage(loadImage("gembws.png"), i * 24, 0, 24, 24, 0);
		}
		for (int i=0; i<colorCursors.length; i++) {
			colorCursors[i] = Image.createImage(loadImage("curColor.png"), i * 30, 0, 30, 30, 0);
		}
		for (int i=0; i<sizeCursors.length; i++) {
			sizeCursors[i] = Image.createImage(loadImage("curSize.png"), i * 30, 0, 30, 30, 0);
		}
		loadStage = 40;
		for (int i=0; i<boomLights.length; i++) {
			boomLights[i] = Image.createImage(loadImage("boomLight.png"), i * 12, 0, 12, 12, 0);
		}
		for (int i=0; i<lookTips.length; i++) {
			lookTips[i] = Image.createImage(loadImage("looktip.png"), i * 20, 0, 20, 20, 0);
		}
		for (int i=0; i<boomTips.length; i++) {
			boomTips[i] = Image.createImage(loadImage("boomtip.png"), i * 20, 0, 20, 20, 0);
		}
		for (int i=0; i<boomIcons.length; i++) {
			boomIcons[i] = Image.createImage(loadImage("booms.png"), i * 45, 0, 45, 45, 0);
		}
		loadStage = 50;
		for (int i=0; i<schedulePoints.length; i++) {
			// schPoint and help are each cut into 40x40 frames laid side by side; six frames need
			// a width of 240.
			schedulePoints[i] = Image.createImage(loadImage("schPoint.png"), i * 40, 0, 40, 40, 0);
		}
		for (int i=0; i<helpIcons.length; i++) {
			helpIcons[i] = Image.createImage(loadImage("help.png"), i * 40, 0, 40, 40, 0);
		}
		loadStage = 60;
		for (int i=0; i<goodWords.length; i++) {
			goodWords[i] = loadImage("goodWord_" + i + ".png");
		}
		for (int i=0; i<coolWords.length; i++) {
			coolWords[i] = loadImage("coolWord_" + i + ".png");
		}
		for (int i=0; i<boomWords.length; i++) {
			boomWords[i] = loadImage("boomWord_" + i + ".png");
		}
		for (int i=0; i<halos.length; i++) {
			halos[i] = loadImage("halo_" + i + ".png");
		}
		for (int i=0; i<numberImages.length; i++) {
			numberImages[i] = loadImage("num_" + i + ".png");
		}
		for (int i=0; i<gameBackgrounds.length; i++) {
			gameBackgrounds[i] = loadImage("gamebg_" + i + ".png");
		}
		for (int i=0; i<gameLogos.length; i++) {
			gameLogos[i] = loadImage("gamelogo_" + i + ".png");
		}
		for (int i=0; i<scoreImages.length; i++) {
			scoreImages[i] = loadImage("score_" + i + ".png");
		}
		loadStage = 70;
		for (int i=0; i<menuBackgrounds.length; i++) {
			menuBackgrounds[i] = loadImage("menubg_" + i + ".png");
		}
		for (int i=0; i<hsaImages.length; i++) {
			hsaImages[i] = loadImage("hsa_" + i + ".png");
		}
		for (int i=0; i<antiqueImages.length; i++) {
			antiqueImages[i] = loadImage("antique_" + i + ".png");
		}
		for (int i=0; i<antiqueBgImages.length; i++) {
			antiqueBgImages[i] = loadImage("antiquebg_" + i + ".png");
		}
		for (int i=0; i<passAllLayers.length; i++) {
			passAllLayers[i] = loadImage("passalllayer_" + i + ".png");
		}
		loadStage = 80;
		// Each pass i draws the doubled background, antiqueImages[i+5] at (29,21) and hsaImages[i]
		// at (80,29) onto a fresh image the size of the doubled background.
		for (int i=0; i<antiqueComposites.length; i++) {
			Graphics gg;
			switch (i) {
			case 0:
				Image a0 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
				gg = a0.getGraphics();
				gg.drawImage(doubledMenuSelectedBg, 0, 0, 0);
				gg.drawImage(antiqueImages[5], 29, 21, 0);
				gg.drawImage(hsaImages[0], 80, 29, 0);
				antiqueComposites[i] = a0;
				break;
			case 1:
				Image a1 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
				gg = a1.getGraphics();
				gg.drawImage(doubledMenuSelectedBg, 0, 0, 0);
				gg.drawImage(antiqueImages[6], 29, 21, 0);
				gg.drawImage(hsaImages[1], 80, 29, 0);
				antiqueComposites[i] = a1;
				break;
			case 2:
				Image a2 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
				gg = a2.getGraphics();
				gg.drawImage(doubledMenuSelectedBg, 0, 0, 0);
				gg.drawImage(antiqueImages[7], 29, 21, 0);
				gg.drawImage(hsaImages[2], 80, 29, 0);
				antiqueComposites[i] = a2;
				break;
			}
			// Set inside the loop, so it is written again on every pass but stays 90.
			loadStage = 90;
		}
		for (int i=0; i<lImages.length; i++) {
			for (int j=0; j<lImages[i].length; j++) {
				// Strip j of l_i starts at y=j*42; four strips need a height of at least 168. The
				// sheet is decoded once per i, because the cache serves the inner passes.
				lImages[i][j] = Image.createImage(loadImage("l_" + i + ".png"), 0, j * 42, 152, 42, 0);
			}
		}
		loadStage = 100;
		// Asks the VM to reclaim the temporary sheets that were only kept long enough for slicing.
		System.gc();
	}
	
	/**
	 * Loads an image from "/icons/&lt;name&gt;.bf", skipping a 12-byte header and
	 * checking the remaining size against resourceIndex. The last loaded image is cached.
	 * @param name image file name as listed in resourceIndex
	 * @return the image, or null if it is unknown, has the wrong size or fails to load
	 */
	private Image loadImage(String name) {
		// A hit needs the exact same name as the last request. The stored name is trimmed, but the
		// comparison uses the name as passed.
		if (tempImgName.equals(name)) {
			// After a failed load tempImage is null, so asking for the same name again retries the
			// read instead of returning null from the cache.
			if (tempImage != null) {
				return tempImage;
			}
		} else {
			// On a miss the old cached image is released and gc is requested before the next
			// decode, so two large images need not be held at once.
			tempImgName = name.trim();
			tempImage = null;
			System.gc();
		}
		int realSize;
		byte[] tmp;
		ByteArrayInputStream stream = null;
		// Text before the first dot, so "boom.png" is read from "/icons/boom.bf". This runs
		// outside the try, so a name without a dot throws StringIndexOutOfBoundsException to the
		// caller.
		String strNoExt = name.substring(0, name.indexOf("."));
		try {		//try用来检查错误，有错误的执行catch，finish运行结束后的工作。
			for (int i=0; i<resourceIndex.length; i+=2) {
				if (resourceIndex[i].equals(name.trim())){
					// getResourceAsStream returns null for a missing resource; the read below then
					// throws and the catch returns null.
					ins = getClass().getResourceAsStream("/icons/" + strNoExt + ".bf");
					ByteArrayOutputStream all = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// The whole resource is copied into memory in 1 KB chunks so its total length
					// is known before decoding.
					for (int n = ins.read(buffer); n != -1; n = ins.read(buffer)) {
						all.write(buffer, 0, n);
					}
					// Example: a 509-byte boom.bf gives 497, which matches its entry, so the image
					// is decoded.
					realSize = all.size() - 12;
					// A length mismatch returns null and leaves tempImage null, so the cache keeps
					// nothing for this name.
					if (String.valueOf(realSize).equals(resourceIndex[i+1])) {
						tmp = all.toByteArray();
						// Exposes only the bytes after the 12-byte header to the decoder, without
						// building a second array.
						stream = new ByteArrayInputStream(tmp, 12, realSize);
						tempImage = Image.createImage(stream);
						return tempImage;
					}else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Pic.java createImage " + name + " : " + e.getMessage());
			return null;
		} finally {
			// The finally block runs on every exit, including the early returns inside the loop,
			// so both streams are closed after a success too.
			try {
				if (stream != null) {
					stream.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the name matches no even entry of resourceIndex.
		return null;
	}
	
	/**
	 * Each getter returns the stored reference, so changing an element of a returned array changes
	 * what every other caller sees.
	 */
	public final Image[] getGameBackgrounds() {
		return gameBackgrounds;
	}
	
	public final Image[] getBoardImages() {
		return gameLogos;
	}
	
	public final Image[] getItemEffectImages() {
		return helpIcons;
	}
	
	public final Image getScheduleImage() {
		return scheduleImage;
	}
	
	public final Image getScheduleBgImage() {
		return scheduleBgImage;
	}
	
	public final Image getLayerImage() {
		return layerImage;
	}
	
	public final Image[] getSchedulePoints() {
		return schedulePoints;
	}
	
	public final Image[] getBombImages() {
		return boomIcons;
	}
	
	public final Image[] getNumberImages() {
		return numberImages;
	}
	
	public final Image[] getLookTips() {
		return lookTips;
	}
	
	public final Image[] getBoomTips() {
		return boomTips;
	}
	
	public final Image[] getBoomLights() {
		return boomLights;
	}
	
	/**
	 * Returns the single boom.png image; the three halo_ images come from getFlashImages.
	 */
	public final Image getHaloImage() {
		return boomImage;
	}
	
	public final Image[] getBoomWords() {
		return boomWords;
	}
	
	public final Image[] getFlashImages() {
		return halos;
	}
	
	public final Image[] getColorCursors() {
		return colorCursors;
	}
	
	public final Image[] getSizeCursors() {
		return sizeCursors;
	}
	
	public final Image getScoreImage() {
		return scoreImage;
	}
	
	public final Image[] getScoreImages() {
		return scoreImages;
	}
	
	public final Image[] getWaveImages() {
		return goodWords;
	}
	
	public final Image[] getChainImages() {
		return coolWords;
	}
	
	public final Image[] getGems() {
		return gems;
	}
	
	public final Image getPassLayerImage() {
		return passLayerImage;
	}
	
	public final Image[] getButtons() {
		return buttons;
	}
	
	/**
	 * Returns the image loaded from gameover.png.
	 */
	public final Image getBoardFrame() {
		return gameOverImage;
	}
	
	public final Image getPauseMenuImage() {
		return pauseBgImage;
	}
	
	public final Image[] getPauseMenuItems() {
		return pauseWords;
	}
	
	public final Image[] getMenuBackgrounds() {
		return menuBackgrounds;
	}
	
	public final Image[] getMenuWords() {
		return menuWords;
	}
	
	public final Image[] getSoundIcons() {
		return soundIcons;
	}
	
	public final Image[] getAntiqueComposites() {
		return antiqueComposites;
	}
	
	public final Image[] getAntiqueImages() {
		return antiqueImages;
	}
	
	public final Image[] getAntiqueBgImages() {
		return antiqueBgImages;
	}
	
	public final Image getTeacherImage() {
		return teacherImage;
	}
	
	public final Image getTeacherSideImage() {
		return teacherSideImage;
	}
	
	public final Image[] getPassAllLayers() {
		return passAllLayers;
	}
	
	public final Image getPassLayerNumImage() {
		return passLayerNumImage;
	}
	
	/**
	 * Always returns null, whatever was loaded.
	 */
	public final Image getNullImage() {
		return null;
	}
	
	public final Image getScheduleUpImage() {
		return scheduleUpImage;
	}
	
	public final Image[] getPpImages() {
		return ppImages;
	}
	
	/**
	 * Element [i][j] is strip j of sheet l_i, with i in 0..1 and j in 0..3.
	 */
	public final Image[][] getSpecialImages() {
		return lImages;
	}
}
