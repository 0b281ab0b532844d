/*
 * Runs screen 39 in two kinds. On a visit (modes 0 and 1) it draws the place, the dog, the clock
 * and coins, plus a five-row menu that leads to other screens. In a competition (modes 2 to 4) it
 * plays a minigame against a target and often a clock. start must run first, since it loads the
 * images and resets the round's fields that update and paint share. state stays -1 while playing;
 * end sets it to 1 for a win or 0 for a loss, and a win pays coins, gives a cup and advances the
 * stored level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen 39: a visit to a place (modes 0 and 1, 1 arriving from a walk) or a competition (2 search, 3 race, 4 show).
public final class GameLevel {
	/**
	 * Per level 0 to 8: whether a show has a clock, the bones a search needs, the race seconds,
	 * and the tricks a show needs.
	 */
	public static boolean[] timedLevels = {false, false, false, true, false, true, false, true, true};
	public static int[] targetScores = {3, 4, 5, 5, 6, 6, 7, 8, 9};
	public static int[] targetTimes = {20, 19, 18, 17, 16, 15, 14, 13, 12};
	public static int[] targetCounts = {3, 4, 5, 5, 6, 7, 8, 9, 10};
	/**
	 * Text ids of the five visit menu rows.
	 */
	private static final int[] entries = {103, 104, 193, 105, 106};
	/**
	 * Alternating presses that finish a race.
	 */
	private static final int STEPS = 30;
	private static final int COOLDOWN = 1200;
	public int state = -1;
	public int location;
	public long lastTime;
	public long startTime;
	private GameCanvas canvas;
	private int mode;
	private int level;
	private int cursor;
	private int tip;
	private Image place;
	private Image dog;
	private Image ground;
	private int limit;
	private long elapsed;
	private int count;
	private int misses;
	private int key;
	private boolean[] bones;
	private boolean[] dug;

	public GameLevel(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * In mode 1, action 4 is applied on arrival. A walk to location 1 or 2 sets tutorial flags 19
	 * and 25 once flags 18 and 24 are set, and finds one collectible. The mode then falls back to
	 * 0.
	 */
	public void start(int location, int mode, int level, int unused) {
		this.location = location;
		this.mode = mode;
		state = -1;
		tip = 0;
		cursor = 0;
		dog = canvas.loadImage("DOG");
		lastTime = startTime = System.currentTimeMillis();
		if (mode < 2) {
			place = canvas.loadImage("PL");
			boolean[] f = canvas.tutorialFlags;
			if (mode == 1) {
				canvas.applyAction(4);
				if (location == 1 || location == 2) {
					if (f[18]) f[19] = true;
					if (f[24]) f[25] = true;
					find();
				}
				// arrived: coming back from the care screen or Continue is a plain visit
				this.mode = canvas.gameMode = 0;
			}
			if (location == 1) f[21] = true;
			if (location == 2) f[22] = true;
			return;
		}
		// the level the training menu offers: canvas.level is not saved, so Continue reads it here too
		this.level = canvas.settings[43 + mode - 2] < 0 ? 0 : canvas.settings[43 + mode - 2];
		ground = canvas.loadImage("SG");
		// Limits in ms: a search gets 40 s and a race targetTimes seconds. A timed show gets 3 s
		// per trick (level 3: 5 tricks, 15000). An untimed show gets 0, meaning no clock.
		limit = mode == 2 ? 40000 : mode == 3 ? targetTimes[this.level] * 1000 : timedLevels[this.level] ? targetCounts[this.level] * 3000 : 0;
		elapsed = 0;
		count = 0;
		misses = 0;
		// A show first asks for trick level % 5. In a race, -1 lets either left or right count as
		// the first step.
		key = mode == 4 ? this.level % 5 : -1;
		bones = new boolean[30];
		dug = new boolean[30];
		// Places targetScores + 2 bones on distinct cells, retrying any cell already taken; that
		// is at most 11 of 30 cells, so the loop ends.
		for (int i = 0; i < targetScores[this.level] + 2; ) {
			int cell = canvas.random(30);
			if (!bones[cell]) {
				bones[cell] = true;
				i++;
			}
		}
		canvas.textBox.setText(canvas.getText(130 + mode - 2), canvas.textMargin, 230, canvas.width - (canvas.textMargin << 1), 66, 8, 0, 1, 0);
	}

	// a walk to the park or the showground finds one thing not found yet
	private void find() {
		// Counts the collectibles not yet collected, then takes the k-th of them at random. With
		// 2, 5 and 9 left and k = 1, left-- compares 1 at index 2 and 0 at index 5, so 5 is found.
		int left = 0;
		for (int i = 0; i < 15; i++) if (!canvas.collected[i]) left++;
		if (left == 0) return;
		left = canvas.random(left);
		for (int i = 0; i < 15; i++) {
			if (!canvas.collected[i] && left-- == 0) {
				canvas.collected[i] = true;
				canvas.playSound(3);
				canvas.showMessage(new StringBuffer().append(GameCanvas.replacePlaceholder(canvas.getText(110), canvas.dogName)).append(canvas.getText(68 + i)).toString());
				return;
			}
		}
	}

	public int getMode() {
		return mode;
	}

	public void update() {
		if (mode > 1) {
			compete();
			return;
		}
		if (location == 0 || location == 3) {
			// a walk to the shop or to training (which the hub offers once training is open) goes in
			canvas.showLoading = true;
			canvas.setScreen(location == 0 ? 22 : 32);
			return;
		}
		// One game minute every 20 frames.
		canvas.clock += 0.05F;
		canvas.updateClock();
		if (canvas.tutorialEnabled) tutorial();
		if (canvas.popupVisible) return;
		// Adding 4 modulo 5 steps up one row, wrapping from the first row to the last.
		if (canvas.keyUp || canvas.keyTwo) cursor = (cursor + 4) % 5;
		if (canvas.keyDown || canvas.keyEight) cursor = (cursor + 1) % 5;
		// Up and down are cleared every frame, so one press moves the cursor once.
		canvas.keyUp = canvas.keyTwo = canvas.keyDown = canvas.keyEight = false;
		if (canvas.keyFire || canvas.keyFive || canvas.keyLeftSoft) {
			canvas.clearKeys();
			canvas.playSound(0);
			// Row 2 opens status, row 0 the care screen and row 1 the map to pick a venue; rows 3
			// and 4 open screens 56 and 34.
			if (cursor == 2) canvas.openStatus();
			else if (cursor == 0) {
				canvas.showLoading = true;
				canvas.setScreen(24);
			} else {
				if (cursor == 1) {
					if (canvas.tutorialFlags[14]) canvas.tutorialFlags[18] = true;
					canvas.choosingVenue = true;
					canvas.selection = location;
				}
				canvas.showLoading = true;
				canvas.setScreen(cursor == 1 ? 35 : cursor == 3 ? 56 : 34);
			}
		}
		if (canvas.keyZero) {
			canvas.clearKeys();
			canvas.choosingVenue = false;
			canvas.showLoading = true;
			// the map opens on the dog's place (the collection leaves its own index in selection)
			canvas.selection = location;
			canvas.setScreen(35);
		}
		if (canvas.keyRightSoft) {
			canvas.clearKeys();
			canvas.openPauseMenu();
		}
	}

	// the tutorial's tips on a visit (design section 3), each once a visit while it applies
	private void tutorial() {
		boolean[] f = canvas.tutorialFlags;
		int t = 0;
		// The else-if chain picks at most one tip a frame, earlier ones first.
		if (location > 3 && f[12] && !f[14]) {
			f[14] = true;
			t = 107;
		} else if (f[32] && !f[36]) {
			f[36] = true;
			canvas.showLevelTip(0, false);
		} else if (location < 3 && !f[23]) t = 108;
		else if (f[24] && !f[25]) t = 109;
		else if (f[25] && f[14] && !f[30]) t = 111;
		else if (f[30] && !f[31]) t = 112;
		// tip, which start resets, keeps a tip whose condition stays true from showing again each
		// frame of the same visit.
		if (t != 0 && t != tip) {
			tip = t;
			canvas.lastTipId = t;
			canvas.showMessage(GameCanvas.replacePlaceholder(canvas.getText(t), canvas.dogName));
		}
	}

	private void compete() {
		// After the round only the result text box updates. OK after a loss goes to screen 40. Any
		// of these keys after a win, or the right soft key after a loss, returns to screen 32 with
		// this minigame selected.
		if (state != -1) {
			canvas.textBox.update();
			if (canvas.keyFire || canvas.keyFive || canvas.keyLeftSoft || canvas.keyRightSoft && state == 0) {
				canvas.playSound(0);
				canvas.showLoading = true;
				if (state == 0 && !canvas.keyRightSoft) canvas.setScreen(40);
				else {
					canvas.selection = mode - 2;
					canvas.setScreen(32);
				}
			}
			return;
		}
		long now = System.currentTimeMillis();
		// Adds the real time since the last frame, counting from the time start set.
		elapsed += now - lastTime;
		lastTime = now;
		if (canvas.keyRightSoft) {
			canvas.clearKeys();
			canvas.openPauseMenu();
			return;
		}
		// One press per frame, by priority up, down, left, right, fire as 0 to 4; all flags are
		// cleared afterwards.
		int pressed = canvas.keyUp || canvas.keyTwo ? 0 : canvas.keyDown || canvas.keyEight ? 1 : canvas.keyLeft || canvas.keyFour ? 2
				: canvas.keyRight || canvas.keySix ? 3 : canvas.keyFire || canvas.keyFive ? 4 : -1;
		canvas.clearKeys();
		if (mode == 2) {
			// search: the cursor wraps through the 6 x 5 field
			if (pressed >= 0 && pressed < 4) cursor = (cursor + new int[] {24, 6, 29, 1}[pressed]) % 30;
			// A cell can be dug only once, and only a bone in it counts.
			if (pressed == 4 && !dug[cursor]) {
				dug[cursor] = true;
				if (bones[cursor]) {
					count++;
					canvas.playSound(3);
				}
			}
			if (count >= targetScores[level]) end(true);
		} else if (mode == 3) {
			// race: left and right in turn
			if ((pressed == 2 || pressed == 3) && pressed != key) {
				key = pressed;
				count++;
			}
			if (count >= STEPS) end(true);
		} else if (pressed != -1) {
			// show: the trick asked, in a set order
			if (pressed == key) {
				count++;
				startTime = now;
				key = (count * 2 + level) % 5;
			} else misses++;
			// The target is checked before the misses, so a won show has at most two misses.
			if (count >= targetCounts[level]) end(true);
			else if (misses >= 3) end(false);
		}
		// The clock can end the round only while it is still being played, so a round won this
		// frame is not also lost.
		if (state == -1 && limit > 0 && elapsed > limit) end(false);
	}

	private void end(boolean won) {
		state = won ? 1 : 0;
		String text = canvas.getText(122);
		if (won) {
			// the cup by time left, or by mistakes where there is no clock
			int grade = limit == 0 ? misses : (limit - elapsed) * 2 >= limit ? 0 : (limit - elapsed) * 4 >= limit ? 1 : 2;
			// That silver at level 0 pays (3 - 1) * 2 * 5 = 20 coins.
			int pay = (3 - grade) * (level + 2) * 5;
			canvas.coins += pay;
			if (grade == 0) canvas.cupsGold++;
			else if (grade == 1) canvas.cupsSilver++;
			else canvas.cupsBronze++;
			canvas.cupsTotal++;
			int next = level + 1;
			// After level 8 the stored level becomes -1, and bit mode - 2 of setting 61 marks the
			// competition as completed.
			if (next > 8) {
				next = -1;
				canvas.settings[61] |= 1 << mode - 2;
			}
			canvas.settings[43 + mode - 2] = next;
			canvas.saveSettings();
			if (mode == 2) canvas.searchCooldown = COOLDOWN;
			else if (mode == 3) canvas.raceCooldown = COOLDOWN;
			else canvas.showCooldown = COOLDOWN;
			// Winning search levels 2 and 5 unlocks levels 3 and 6, which show level tips 1 and 2.
			if (mode == 2 && next > 0 && next % 3 == 0) canvas.showLevelTip(next / 3, false);
			text = GameCanvas.replaceFirst(GameCanvas.replaceFirst(canvas.getText(118), "%1", String.valueOf(pay)), "%2", canvas.getText(119 + grade));
		}
		canvas.playSound(won ? 1 : 2);
		canvas.textBox.setText(text);
	}

	public void paint(Graphics g) {
		int w = canvas.width;
		int h = canvas.height;
		g.setClip(0, 0, w, h);
		g.setColor(0x40602a);
		g.fillRect(0, 0, w, h);
		int dogW = dog.getWidth();
		int dogH = dog.getHeight() / 6;
		if (mode < 2) {
			g.setClip(0, 20, w, 120);
			// PL holds one 120-pixel band per location, shifted up so this location's band lands
			// in the clip.
			g.drawImage(place, 0, 20 - location * 120, 20);
			int x = w - dogW >> 1;
			// The dog sheet stacks six frames; the clip shows frame 0.
			g.setClip(x, 76, dogW, dogH);
			g.drawImage(dog, x, 76, 20);
			g.setClip(0, 0, w, h);
			// The clock counts game minutes, shown as h:mm: 605.3 reads 10:05.
			int minutes = (int) canvas.clock;
			canvas.drawTextLine(g, canvas.getText(59 + location), 4, 5, 0, 8, 0, 0);
			String text = new StringBuffer().append(minutes / 60).append(minutes % 60 < 10 ? ":0" : ":").append(minutes % 60).append("  $").append(canvas.coins).toString();
			canvas.drawTextLine(g, text, -4, 5, 0, 8, 2, w - canvas.measureText(text, 0, false));
			for (int i = 0; i < 5; i++) {
				int y = 146 + i * 30;
				GameCanvas.drawButton(g, canvas.mainButtons, 30, y, w - 60, i == cursor ? 2 : 0, 3);
				text = canvas.getText(entries[i]);
				canvas.drawTextLine(g, text, w - canvas.measureText(text, 1, true) >> 1, y + (canvas.mainButtons.getHeight() / 3 - canvas.bigHeight >> 1), 1, i == cursor ? 4 : 0, 0, 0);
			}
			drawKeys(g, 2, 4);
			if (canvas.minigameSubMenu != null) {
				g.setClip(0, 0, w, h);
				g.drawImage(canvas.minigameSubMenu, w - canvas.minigameSubMenu.getWidth() >> 1, h - canvas.softKeyHeight + (canvas.softKeyHeight - canvas.minigameSubMenu.getHeight() >> 1), 20);
			}
			return;
		}
		if (canvas.background != null) g.drawImage(canvas.background, 0, 0, 20);
		String title = new StringBuffer().append(canvas.getText(84 + mode - 2)).append(" ").append(canvas.getText(90)).append(" ").append(level + 1).toString();
		canvas.drawTextLine(g, title, w - canvas.measureText(title, 1, true) >> 1, 4, 1, 4, 0, 0);
		String info = canvas.getText(126 + mode - 1);
		info = GameCanvas.replaceFirst(info, "%1", String.valueOf(count));
		info = GameCanvas.replaceFirst(info, "%2", String.valueOf(mode == 2 ? targetScores[level] : mode == 3 ? STEPS : targetCounts[level]));
		info = GameCanvas.replaceFirst(info, "%3", String.valueOf(misses));
		if (limit > 0) {
			// Seconds left round up, so 1500 ms left shows 2.
			long left = (limit - elapsed + 999) / 1000;
			info = new StringBuffer().append(info).append("  ").append(GameCanvas.replaceFirst(canvas.getText(126), "%1", String.valueOf(left < 0 ? 0 : left))).toString();
		}
		canvas.drawTextLine(g, info, w - canvas.measureText(info, 0, false) >> 1, 24, 0, 8, 0, 0);
		if (mode == 2) {
			// SG stacks three square tiles: undug, dug empty, and dug with a bone.
			int cell = ground.getHeight() / 3;
			for (int i = 0; i < 30; i++) {
				int x = (w - cell * 6 >> 1) + i % 6 * cell;
				int y = 44 + i / 6 * cell;
				g.setClip(x, y, cell, cell);
				g.drawImage(ground, x, y - cell * (dug[i] ? bones[i] ? 2 : 1 : 0), 20);
				if (i == cursor) {
					g.setColor(0xff0000);
					g.drawRect(x, y, cell - 1, cell - 1);
					int near = 0;
					// Counts undug bones in the 3 x 3 block around the cursor, its own cell
					// included, without wrapping across edges.
					for (int j = 0; j < 30; j++)
						if (bones[j] && !dug[j] && Math.abs(j % 6 - i % 6) < 2 && Math.abs(j / 6 - i / 6) < 2) near++;
					canvas.drawTextLine(g, String.valueOf(near), x + (cell - canvas.measureText(String.valueOf(near), 0, false) >> 1), y + (cell - canvas.smallHeight >> 1), 0, 8, 0, 0);
				}
			}
		} else {
			// The racer moves from x 8 towards the post at w - 20, in proportion to the steps
			// taken.
			int x = mode == 3 ? 8 + count * (w - 32 - dogW) / STEPS : w - dogW >> 1;
			// For 500 ms after a correct trick, shows frame 1 plus the trick just done, whose key
			// was (count * 2 + level - 2) % 5; frames 1 to 5 are the tricks.
			int frame = mode == 4 && count > 0 && System.currentTimeMillis() - startTime < 500 ? 1 + (count * 2 + level - 2 + 5) % 5 : 0;
			g.setClip(x, 120, dogW, dogH);
			g.drawImage(dog, x, 120 - frame * dogH, 20);
			g.setClip(0, 0, w, h);
			if (mode == 3) {
				g.setColor(0xffffff);
				g.fillRect(w - 20, 100, 4, 100);
			} else if (state == -1) {
				String trick = canvas.getText(113 + key);
				canvas.drawTextLine(g, trick, w - canvas.measureText(trick, 1, true) >> 1, 200, 1, 0, 0, 0);
			}
		}
		canvas.textBox.paint(g);
		// While playing, only the menu key shows; after a loss OK and back show, after a win only
		// OK.
		drawKeys(g, state == -1 ? -1 : 2, state == -1 ? 4 : state == 0 ? 0 : -1);
	}

	// the soft key icons of the button strip: 2 OK, 0 back, 4 menu
	private void drawKeys(Graphics g, int left, int right) {
		Image keys = canvas.buttonStrip;
		int keyW = keys.getWidth() >> 1;
		// The strip stacks five icons; each is shown by shifting the strip up by its index inside
		// the clip.
		int keyH = keys.getHeight() / 5;
		int y = canvas.height - keyH;
		if (left != -1) {
			g.setClip(0, y, keyW, keyH);
			g.drawImage(keys, 0, y - keyH * left, 20);
		}
		if (right != -1) {
			g.setClip(canvas.width - keyW, y, keyW, keyH);
			g.drawImage(keys, canvas.width - keyW, y - keyH * right, 20);
		}
	}
}
