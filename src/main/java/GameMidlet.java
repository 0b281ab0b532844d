/*
 * Creates the canvas, links it to this MIDlet and initialises it; starting shows it and starts its
 * loop, while pause and destroy pass to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
	public GameCanvas canvas;

	public GameMidlet() {
		canvas = new GameCanvas();
		canvas.setMidlet(this);
		canvas.init();
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		canvas.onPause();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.onExit();
	}
}
