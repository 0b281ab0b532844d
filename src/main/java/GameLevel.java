import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen 39: a visit to a place (modes 0 and 1, 1 arriving from a walk) or a competition (2 search, 3 race, 4 show).
public final class GameLevel {
	public static boolean[] timedLevels = new boolean[9];
	public static int[] targetScores = new int[9];
	public static int[] targetTimes = new int[9];
	public static int[] targetCounts = new int[9];
	private static final int[] entries = {103, 104, 193, 105, 106};
	public int state = -1;
	public int location;
	public long lastTime;
	public long startTime;
	private GameCanvas canvas;
	private int mode;
	private int cursor;
	private int tip;
	private Image place;
	private Image dog;

	public GameLevel(GameCanvas canvas) {
		this.canvas = canvas;
	}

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
		}
	}

	// a walk to the park or the showground finds one thing not found yet
	private void find() {
		int left = 0;
		for (int i = 0; i < 15; i++) if (!canvas.collected[i]) left++;
		if (left == 0) return;
		left = canvas.random(left);
		for (int i = 0; i < 15; i++) {
			if (!canvas.collected[i] && left-- == 0) {
				canvas.collected[i] = true;
				canvas.playSound(3);
				canvas.showMessage(new StringBuffer().append(GameCanvas.replacePlaceholder(canvas.getText(110), canvas.cdKey)).append(canvas.getText(68 + i)).toString());
				return;
			}
		}
	}

	public int getMode() {
		return mode;
	}

	public void update() {
		if (location == 0 || location == 3) {
			// a walk to the shop or to training (which the hub offers once training is open) goes in
			canvas.showLoading = true;
			canvas.setScreen(location == 0 ? 22 : 32);
			return;
		}
		canvas.clock += 0.05F;
		canvas.updateClock();
		if (canvas.tutorialEnabled) tutorial();
		if (canvas.popupVisible) return;
		if (canvas.keyUp || canvas.keyTwo) cursor = (cursor + 4) % 5;
		if (canvas.keyDown || canvas.keyEight) cursor = (cursor + 1) % 5;
		canvas.keyUp = canvas.keyTwo = canvas.keyDown = canvas.keyEight = false;
		if (canvas.keyFire || canvas.keyFive || canvas.keyLeftSoft) {
			canvas.clearKeys();
			canvas.playSound(0);
			if (cursor == 2) canvas.openStatus();
			else if (cursor == 0) {
				canvas.showLoading = true;
				canvas.setScreen(24);
			} else {
				if (cursor == 1) {
					if (canvas.tutorialFlags[14]) canvas.tutorialFlags[18] = true;
					canvas.choosingVenue = true;
				}
				canvas.showLoading = true;
				canvas.setScreen(cursor == 1 ? 35 : cursor == 3 ? 56 : 34);
			}
		}
		if (canvas.keyZero) {
			canvas.clearKeys();
			canvas.choosingVenue = false;
			canvas.showLoading = true;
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
		if (t != 0 && t != tip) {
			tip = t;
			canvas.lastTipId = t;
			canvas.showMessage(GameCanvas.replacePlaceholder(canvas.getText(t), canvas.cdKey));
		}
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
			g.drawImage(place, 0, 20 - location * 120, 20);
			int x = w - dogW >> 1;
			g.setClip(x, 76, dogW, dogH);
			g.drawImage(dog, x, 76, 20);
			g.setClip(0, 0, w, h);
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
		}
	}

	// the soft key icons of the button strip: 2 OK, 0 back, 4 menu
	private void drawKeys(Graphics g, int left, int right) {
		Image keys = canvas.partyBackground;
		int keyW = keys.getWidth() >> 1;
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
