import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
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
import org.microemu.util.JadProperties;

// Test helper: MicroEmulator's headless 240x320 phone, with the app descriptor, hosting the game's MIDlet.
public class Phone {
	/**
	 * key codes the tests send to keyPressed; the negative ones stand for soft keys and the
	 * navigation pad
	 */
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	static String requestedUrl;
	static boolean refuseRequests;
	static boolean ended;
	private static Host host;

	public GameMidlet midlet;
	public GameCanvas game;
	/**
	 * off-screen 240x320 image the frames are painted into
	 */
	private Image screen = Image.createImage(240, 320);

	// a phone with no saved data, the descriptor as shipped
	public static Phone fresh() throws Exception {
		host();
		// clear first, so a descriptor() change from an earlier test is not carried over
		host.descriptor().clear();
		host.descriptor().read(new FileInputStream("src/main/jad/MANIFEST.MF"));
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores returns null when there are none
		for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
		return new Phone();
	}

	// the game started again on the same phone: what it saved is kept
	public static Phone restart() {
		return new Phone();
	}

	private Phone() {
		try {
			// a new start loads the classes anew: the language list is as shipped again
			Field list = GameCanvas.class.getDeclaredField("locales");
			list.setAccessible(true);
			list.set(null, new String[] {"en-GB", "fr-FR", "de-DE", "es-ES", null, "it-IT", null});
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		requestedUrl = null;
		// the static flags are reset per phone so one test's request or end does not leak into the
		// next
		refuseRequests = ended = false;
		midlet = new GameMidlet();
		game = midlet.canvas;
		Display.getDisplay(midlet).setCurrent(game);
	}

	private static synchronized void host() throws Exception {
		// the host is built once per JVM; every later phone reuses it and its in-memory record
		// store, which is why restart keeps saves
		if (host != null) return;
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
				// throwing stands for a phone with no browser; false tells the app it need not
				// exit first
				if (refuseRequests) throw new RuntimeException("no browser");
				requestedUrl = url;
				return false;
			}
		};
		host = new Host(context);
		// "--rms memory" keeps the records in memory; the resizable device is set to 240x320
		host.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
				new DeviceEntry("Resizable device", null, "org/microemu/device/resizable/device.xml", true, false), J2SEDevice.class);
	}

	// runs the game loop n frames, painting each ready frame
	public Phone tick(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
			// only a frame the game marks ready is painted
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
		// stops early once the screen is reached; after n frames it gives up without failing,
		// leaving the check to the test's assert
		for (int i = 0; i < n && game.screen != wanted; i++) tick(1);
		return this;
	}

	// moves the menu's highlight to entry index and chooses it with fire
	public Phone pick(int index) {
		// at most 20 downs, so an entry never reached cannot hang the test
		for (int i = 0; i < 20 && game.selection != index; i++) press(DOWN);
		return press(FIRE);
	}

	// from the start through logos, the language (English) if asked, the sound question and the title
	public Phone toMainMenu(boolean sound) {
		// the language question (7) comes only at a first start; later starts go straight to the
		// sound question (41)
		for (int i = 0; i < 400 && game.screen != 7 && game.screen != 41; i++) tick(1);
		if (game.screen == 7) press(FIRE).until(41, 20);
		// down answers the sound question with no music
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

	// the lines a TextBox of the game shows, joined by spaces
	public String shown(TextBox box) throws Exception {
		Field lines = TextBox.class.getDeclaredField("lines");
		lines.setAccessible(true);
		StringBuffer text = new StringBuffer();
		String[] shown = (String[]) lines.get(box);
		for (int i = 0; i < shown.length; i++) text.append(i > 0 ? " " : "").append(shown[i]);
		return text.toString();
	}

	// the screen's text box and the popup
	public String shown() throws Exception {
		return shown(game.textBox) + " " + shown("popupBox");
	}

	public String shown(String textBoxField) throws Exception {
		Field box = GameCanvas.class.getDeclaredField(textBoxField);
		box.setAccessible(true);
		return shown((TextBox) box.get(game));
	}

	// what the phone shows once the display has taken the last change
	public Displayable current() throws InterruptedException {
		Displayable shown = Display.getDisplay(midlet).getCurrent();
		// polls up to 50 times 20 ms for the displayable to differ from the one at the call; after
		// that it returns whatever is current
		for (int i = 0; i < 50 && shown == Display.getDisplay(midlet).getCurrent(); i++) Thread.sleep(20);
		return Display.getDisplay(midlet).getCurrent();
	}

	// changes the app descriptor until the next fresh phone; null removes the property
	public static void descriptor(String name, String value) {
		Attributes attributes = host.descriptor().getMainAttributes();
		// the host's descriptor is changed in place, so the running game sees it
		if (value == null) attributes.remove(new Attributes.Name(name));
		else attributes.putValue(name, value);
	}

	private static class Host extends Common {
		Host(EmulatorContext context) {
			super(context);
		}

		JadProperties descriptor() {
			return jad;
		}

		/**
		 * records the end so tests can assert on it
		 */
		public void notifyDestroyed(MIDletContext midlet) {
			ended = true;
		}
	}
}
