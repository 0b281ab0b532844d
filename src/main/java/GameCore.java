/*
 * Base canvas for the game. A thread calls the subclass's update about every 50 ms and repaints
 * once screenReady is set. Key presses become boolean flags that stay set until clearKeys or the
 * code reading them resets them. Resources load as plain images, as PNGs with a swapped palette,
 * or as half-transparent copies. Settings and two eight-place high score tables share one record
 * store record, which the constructor loads and saveSettings writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCore extends Canvas implements Runnable {
	public int width;
	public int height;
	public boolean rotated;
	public boolean screenReady;
	/**
	 * Saved as the first 71 ints of the record, in index order.
	 */
	public int[] settings = new int[71];
	public boolean keyUp;
	public boolean keyDown;
	public boolean keyLeft;
	public boolean keyRight;
	public boolean keyFire;
	public boolean keyTwo;
	public boolean keyFour;
	public boolean keyFive;
	public boolean keySix;
	public boolean keyEight;
	public boolean keyZero;
	public boolean keyLeftSoft;
	public boolean keyRightSoft;
	public SoundEffect currentSound;
	public MidiPlayer currentMusic;
	/**
	 * Two tables of eight places each; a null name marks an empty place.
	 */
	private int[][] highScores = new int[2][8];
	private String[][] highNames = new String[2][8];
	private Random generator = new Random();
	private Thread loop;

	protected GameCore() {
		setFullScreenMode(true);
		sizeChanged(getWidth(), getHeight());
		loadSettings();
	}

	public abstract void update();

	public abstract void onHide();

	public abstract void onExit();

	// starts the loop: about 20 updates and repaints a second
	public final void start() {
		// A second call while the loop runs starts no second thread.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public void run() {
		// Ends once exitApp clears loop, after the frame in progress.
		while (loop == Thread.currentThread()) {
			long begin = System.currentTimeMillis();
			update();
			if (screenReady) {
				repaint();
				serviceRepaints();
			}
			// Sleeps for what is left of a 50 ms frame, but at least 5 ms: an update taking 12 ms
			// leaves 38 ms, and one taking 60 ms still sleeps 5 ms.
			long wait = 50 - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException ex) {
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		width = w;
		height = h;
		rotated = w > h;
	}

	protected void hideNotify() {
		onHide();
	}

	protected void keyPressed(int keyCode) {
		// Digit and soft keys return before the game action mapping, so pressing 2 sets keyTwo and
		// never keyUp; -6 and -7 are taken as the left and right soft keys.
		switch (keyCode) {
			case KEY_NUM0: keyZero = true; return;
			case KEY_NUM2: keyTwo = true; return;
			case KEY_NUM4: keyFour = true; return;
			case KEY_NUM5: keyFive = true; return;
			case KEY_NUM6: keySix = true; return;
			case KEY_NUM8: keyEight = true; return;
			case -6: keyLeftSoft = true; return;
			case -7: keyRightSoft = true; return;
		}
		switch (getGameAction(keyCode)) {
			case UP: keyUp = true; break;
			case DOWN: keyDown = true; break;
			case LEFT: keyLeft = true; break;
			case RIGHT: keyRight = true; break;
			case FIRE: keyFire = true; break;
		}
	}

	public final void clearKeys() {
		keyUp = keyDown = keyLeft = keyRight = keyFire = false;
		keyTwo = keyFour = keyFive = keySix = keyEight = keyZero = false;
		keyLeftSoft = keyRightSoft = false;
	}

	public final void exitApp() {
		loop = null;
		onExit();
		((GameCanvas) this).midlet.notifyDestroyed();
	}

	public final int random(int n) {
		return generator.nextInt(n);
	}

	// reads /NAME.vth; null when the resource is missing
	public final ResourceReader openResource(String name) {
		ResourceReader reader = new ResourceReader(name, 0, 0);
		return reader.data == null ? null : reader;
	}

	public final Image loadImage(String name) {
		ResourceReader reader = openResource(name);
		return Image.createImage(reader.data, 0, reader.length);
	}

	// the PNG of name with its PLTE chunk replaced by the colours of the resource palette
	public final Image loadImage(String name, String palette) {
		byte[] png = openResource(name).data;
		ResourceReader colours = openResource(palette);
		// Chunks start after the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte
		// type, its data and a 4-byte CRC, so the next one starts size + 12 bytes on.
		int pos = 8;
		int size;
		while ((size = readInt(png, pos)) >= 0 && !(png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E'))
			pos += size + 12;
		// The old PLTE data is replaced by the palette resource's bytes, so the length changes by
		// their difference. The copies keep everything up to the chunk type, insert the new data,
		// then append the rest from the old CRC on; that CRC is rewritten below.
		byte[] result = new byte[png.length - size + colours.length];
		System.arraycopy(png, 0, result, 0, pos + 8);
		System.arraycopy(colours.data, 0, result, pos + 8, colours.length);
		System.arraycopy(png, pos + size + 8, result, pos + 8 + colours.length, png.length - pos - size - 8);
		writeInt(result, pos, colours.length);
		// The CRC-32 that PNG requires, over the chunk type and the new data, started at all ones
		// and complemented at the end.
		int crc = -1;
		for (int i = pos + 4; i < pos + 8 + colours.length; i++) {
			crc ^= result[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
		}
		writeInt(result, pos + 8 + colours.length, ~crc);
		return Image.createImage(result, 0, result.length);
	}

	// the image of name at half opacity
	public final Image loadMaskedImage(String name) {
		Image image = loadImage(name);
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// Keeps each pixel's colour and sets its alpha to 0x80.
		for (int i = 0; i < pixels.length; i++) pixels[i] = (pixels[i] & 0xffffff) | 0x80000000;
		return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
	}

	public final MidiPlayer loadMusic(String name) {
		return new MidiPlayer(this, name);
	}

	public final SoundEffect loadSound(String name, int channel) {
		return new SoundEffect(this, name);
	}

	// keeps each table sorted, highest first
	public final void addHighScore(int score, String name, int table) {
		// Walks up from below the last place while the place above is empty or holds a lower
		// score. With 90, 70, 50 and five empty places, a 60 stops at place 2, and a tie goes
		// below the existing score.
		int place = 8;
		while (place > 0 && (highNames[table][place - 1] == null || highScores[table][place - 1] < score)) place--;
		// Place 8 means all eight places hold scores at least as high, so the score is not
		// entered.
		if (place == 8) return;
		// Shifts the lower entries down one place, dropping the eighth.
		for (int i = 7; i > place; i--) {
			highScores[table][i] = highScores[table][i - 1];
			highNames[table][i] = highNames[table][i - 1];
		}
		highScores[table][place] = score;
		highNames[table][place] = name;
		saveSettings();
	}

	public final void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record layout: the 71 settings, then for each table eight pairs of score and UTF
			// name, with null names written as empty strings. loadSettings reads the same order.
			for (int i = 0; i < settings.length; i++) out.writeInt(settings[i]);
			for (int table = 0; table < 2; table++)
				for (int i = 0; i < 8; i++) {
					out.writeInt(highScores[table][i]);
					out.writeUTF(highNames[table][i] == null ? "" : highNames[table][i]);
				}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("settings", true);
			// The first record added to a new store gets id 1, which later saves overwrite.
			if (store.getNumRecords() == 0) store.addRecord(record, 0, record.length);
			else store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	private void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("settings", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < settings.length; i++) settings[i] = in.readInt();
				for (int table = 0; table < 2; table++)
					for (int i = 0; i < 8; i++) {
						highScores[table][i] = in.readInt();
						highNames[table][i] = in.readUTF();
						// Empty names become null again, so addHighScore still treats those places
						// as empty.
						if (highNames[table][i].length() == 0) highNames[table][i] = null;
					}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Big-endian, as PNG stores chunk lengths.
	 */
	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
	}

	private static void writeInt(byte[] data, int pos, int value) {
		for (int i = 0; i < 4; i++) data[pos + i] = (byte) (value >> (24 - (i << 3)));
	}
}
