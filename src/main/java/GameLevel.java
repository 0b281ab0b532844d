import javax.microedition.lcdui.Graphics;

// TODO(visits and competitions issues): screen 39.
public final class GameLevel {
	public static boolean[] timedLevels = new boolean[9];
	public static int[] targetScores = new int[9];
	public static int[] targetTimes = new int[9];
	public static int[] targetCounts = new int[9];
	public int state = -1;
	public int location;
	public long lastTime;
	public long startTime;
	private GameCanvas canvas;
	private int mode;

	public GameLevel(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void start(int location, int mode, int level, int unused) {
		this.location = location;
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void update() {
		if (canvas.keyZero) {
			canvas.clearKeys();
			canvas.choosingVenue = false;
			canvas.showLoading = true;
			canvas.setScreen(35);
		}
	}

	public void paint(Graphics g) {
	}
}
