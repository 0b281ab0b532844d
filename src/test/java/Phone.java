import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Test helper: MicroEmulator's headless 240x320 phone, with the app descriptor, hosting the game's MIDlet.
public class Phone {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	static String requestedUrl;
	static boolean refuseRequests;
	private static boolean started;

	public GameMidlet midlet;
	public GameCanvas game;
	private Image screen = Image.createImage(240, 320);

	// a phone with no saved data
	public static Phone fresh() throws Exception {
		host();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
		return new Phone();
	}

	// the game started again on the same phone: what it saved is kept
	public static Phone restart() {
		return new Phone();
	}

	private Phone() {
		requestedUrl = null;
		midlet = new GameMidlet();
		game = midlet.canvas;
	}

	private static synchronized void host() throws Exception {
		if (started) return;
		started = true;
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent display = new NoUiDisplayComponent();
			private InputMethod input = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) {
				if (refuseRequests) throw new RuntimeException("no browser");
				requestedUrl = url;
				return false;
			}
		};
		Common common = new Common(context) {
			{
				jad.read(new FileInputStream("src/main/jad/MANIFEST.MF"));
			}
		};
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
				new DeviceEntry("Resizable device", null, "org/microemu/device/resizable/device.xml", true, false), J2SEDevice.class);
	}

	// runs the game loop n frames, painting each ready frame
	public Phone tick(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
			if (game.screenReady) game.paint(screen.getGraphics());
		}
		return this;
	}

	public Phone press(int keyCode) {
		game.keyPressed(keyCode);
		return tick(1);
	}

	// runs until the screen is the one wanted, at most n frames
	public Phone until(int wanted, int n) {
		for (int i = 0; i < n && game.screen != wanted; i++) tick(1);
		return this;
	}

	// from a fresh start through logos, the language (English), the sound question and the title
	public Phone toMainMenu(boolean sound) {
		until(7, 400).press(FIRE).until(41, 20);
		if (!sound) press(DOWN);
		return press(FIRE).until(42, 20).press(FIRE).until(10, 20);
	}

	// from the main menu: Play, New game, and start with the offered name and breed
	public Phone newGame() {
		press(FIRE).until(11, 20).press(FIRE).until(12, 20);
		return press(SOFT_LEFT).until(39, 20);
	}

	// closes the popups showing
	public Phone dismiss() {
		for (int i = 0; i < 10 && game.popupVisible; i++) press(FIRE);
		return this;
	}

	// the words the screen's text box and the popup hold now, their lines joined by spaces
	public String shown() throws Exception {
		StringBuffer all = new StringBuffer();
		java.lang.reflect.Field lines = TextBox.class.getDeclaredField("lines");
		java.lang.reflect.Field popup = GameCanvas.class.getDeclaredField("popupBox");
		lines.setAccessible(true);
		popup.setAccessible(true);
		for (Object box : new Object[] {game.textBox, popup.get(game)})
			for (String line : (String[]) lines.get(box)) all.append(line).append(' ');
		return all.toString();
	}
}
