/*
 * Runs a screen-based game on top of GameCore. The integer field screen decides what setScreen
 * loads, what update does with the key flags on each tick, and what paint draws. Setting
 * showLoading makes a screen change pass through screen 51, so the real loading happens a few
 * ticks later. Screen 0 carries out startup one step at a time, loading fonts, localized strings,
 * colours, images, music and sound effects. Shared helpers draw bitmap-font text, lay out, scroll
 * and draw a vertical button menu, and tile sprite-sheet cells. Pet progress lives in fields that
 * saveState and loadState map to numbered slots of the inherited settings array, and applyAction
 * and updateClock change the pet's stats.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * width, height, settings, rotated, screenReady, the key flags and the loaders used below
 * (loadImage, openResource, loadMusic, loadSound, clearKeys, saveSettings, exitApp) are not
 * declared here, so they come from GameCore.
 */
public final class GameCanvas extends GameCore {
	/**
	 * Id of the current screen. Most changes go through setScreen, which also loads that screen's
	 * resources. openPauseMenu, showDialog and some returns assign it directly, so the resources
	 * already loaded stay in place.
	 */
	public int screen;
	/**
	 * Set by setScreen whenever it enters 22, 32, 33, 35 or 39. It is saved to slot 13, and
	 * Continue and a new game both enter play through it.
	 */
	private int resumeScreen;
	/**
	 * The screen that openPauseMenu replaced with 47; the right soft key on 47 returns to it.
	 */
	private int pausedScreen;
	/**
	 * Reset by setScreen and counted in update whenever the screen logic runs. paint draws nothing
	 * for the first three frames after a change, except on screen 39.
	 */
	public int frameCount;
	private boolean soundOn;
	/**
	 * Mode 1 lets playMusic start the menu track and mode 2 lets playSound play effects; either
	 * only has an effect while soundOn is true. The mode is stored in slot 3.
	 */
	private int soundMode;
	/**
	 * Index into musicTracks of the looping track, or -1 when no music plays.
	 */
	private int playingMusic;
	private MidiPlayer[] musicTracks;
	private SoundEffect[] soundEffects;
	/**
	 * The screen that loading screen 51 opens once four ticks have passed.
	 */
	private int nextScreen;
	/**
	 * One-shot request read by the next setScreen call, which clears it, keeps the target in
	 * nextScreen and shows screen 51 instead.
	 */
	public boolean showLoading;
	/**
	 * Bitmap fonts. For each byte code, the widths, X and Y arrays give the glyph's advance and
	 * its position inside the font image. The cell width, space width and line height come from
	 * the FS and FB resources read in loadFonts. The Alt images are used for the styles that
	 * drawTextLine maps to them.
	 */
	private Image smallFont;
	private Image smallFontAlt;
	private byte[] smallWidths;
	private short[] smallX;
	private byte smallCellWidth;
	private short[] bigX;
	private byte bigCellWidth;
	private byte smallSpaceWidth;
	public byte smallHeight;
	private short[] smallY;
	private Image bigFont;
	private Image bigFontAlt;
	private byte[] bigWidths;
	private short[] bigY;
	private byte bigSpaceWidth;
	public byte bigHeight;
	/**
	 * Holds 257 localized strings, read in order from the T_ resource of the current language and
	 * indexed by getText.
	 */
	private String[] texts;
	/**
	 * Holds four names per language: entry id<<2 labels the language in menus, and id<<2 plus one
	 * is the title of screen 7.
	 */
	private String[] languageNames;
	private int language;
	private int previousLanguage;
	/**
	 * Indexed by language id; a null entry marks a language that can't be chosen. Startup nulls
	 * entries missing from the language-list property and always clears index 4. The strings also
	 * form the property names for buy labels and links.
	 */
	private static String[] locales = {"en-GB", "fr-FR", "de-DE", "es-ES", null, "it-IT", null};
	private ResourceReader textReader;
	public Image background;
	private Image logo;
	private int backgroundColor;
	private int softBarColor;
	private int softTextColor;
	/**
	 * Counts update calls and stays frozen while pause screen 47 is open. setScreen resets it,
	 * except when entering 39 or 47 without the loading screen.
	 */
	public int ticks;
	/**
	 * Startup step counter on screen 0; it runs from 0 up past 12.
	 */
	private int loadStep;
	/**
	 * Set to one fifth of the SHSK strip height, because the strip stacks five key images.
	 */
	public int softKeyHeight;
	public int menuMargin;
	public int textMargin;
	private String leftLabel;
	private String rightLabel;
	private String centerLabel;
	private boolean softKeysVisible;
	/**
	 * Runs parallel to the current menu entries and holds the id each entry stands for, read when
	 * an entry is confirmed. It has 16 slots, and each new menu only overwrites as many as it has
	 * entries.
	 */
	private int[] menuIds;
	/**
	 * Holds a menu id when a screen is left. After selectMenuId runs, it holds the index of that
	 * id's entry, which setupMenu takes as the first selection.
	 */
	private int lastMenu;
	public TextBox textBox;
	/**
	 * Text ids behind the current soft-key labels, with -1 meaning none. showPopup copies them
	 * into the saved fields so that closing the popup can restore them.
	 */
	private int leftKeyText;
	private int rightKeyText;
	private int centerKeyText;
	private boolean softBarFilled;
	private int savedLeftKeyText;
	private int savedRightKeyText;
	private int savedCenterKeyText;
	private boolean savedSoftBarFilled;
	/**
	 * Screens that the dialog on screen 50 opens for its left and right keys; 100 makes that key
	 * do nothing. dialogReload decides whether the right key goes through setScreen or just
	 * switches screen back.
	 */
	private int dialogLeftScreen;
	private int dialogRightScreen;
	private boolean dialogReload;
	/**
	 * True when buy screen 58 was opened from the main menu. It changes the right key label, which
	 * setup keyword isBuyAvailable looks for, and where screen 58 leads afterwards.
	 */
	public boolean buyFromMenu;
	private boolean softBarBackground;
	public GameLevel gameLevel;
	private String defaultName;
	public MIDlet midlet;
	public int titleY;
	private Image alertIcon;
	/**
	 * Built on the first update in rotated mode and dropped once rotation ends; while it exists,
	 * paint shows nothing else.
	 */
	private TextBox rotateMessage;
	/**
	 * One flag per showLevelTip kind, set when that tip first shows and saved in slots 37 to 39.
	 */
	public boolean[] flags = new boolean[3];
	private int petType;
	public String dogName;
	/**
	 * Minutes into the day; updateClock resets it to 0 once it reaches 1440 and shifts every
	 * timestamp field at the same time.
	 */
	public float clock;
	/**
	 * applyAction caps it at 100 and updateClock keeps it at 0 or above.
	 */
	public int hitPoints;
	int fitness;
	private int tricks;
	private int lastFeedTime;
	public int life;
	private int lastPlayTime;
	private int lastWashTime;
	private int lastWalkTime;
	private int lastSleepTime;
	/**
	 * Clock value of the last meal. It is -1 after sleeping or on a new game, and updateClock
	 * leaves it unchanged when the day wraps.
	 */
	public int mealTime;
	private int lastPetTime;
	private int lastTrainTime;
	private int lastLessonTime;
	int energy;
	private int health;
	public int obedience;
	private int mood;
	private int lastDecayTime;
	private int attention;
	private int lastMoodTime;
	private int neglectCount;
	private int careCount;
	public int lastCheckTime;
	/**
	 * Ten owned-item flags, stored as the bits of slot 67; the training screen checks them to
	 * unlock modes.
	 */
	public boolean[] items = new boolean[10];
	public byte[] visitTimer = new byte[10];
	/**
	 * 96 progress flags, packed 32 per slot into slots 63, 64 and 65.
	 */
	public boolean[] tutorialFlags = new boolean[96];
	public boolean[] bonusFlags = new boolean[3];
	public boolean tutorialEnabled = true;
	public int tutorialTime;
	protected Image mainButtons;
	public Image smallButtons;
	private ShopScreen shopScreen;
	public PetScreen petScreen;
	/**
	 * The screen that was showing when setScreen(24) was requested. A call made from loading
	 * screen 51 doesn't overwrite it, so the real origin survives the loading step.
	 */
	public int returnScreen;
	/**
	 * 17 flags, stored as the bits of slot 70.
	 */
	public boolean[] awards = new boolean[17];
	public int lastTipId;
	public int coins;
	public Image shopGrid;
	public Image buttonStrip;
	public Image subMenuFrame;
	private Image arrowImage;
	public Image minigameSubMenu;
	public Image dialogIcons;
	private Image starImage;
	private Image subMenuIcons;
	private Image selectionFrame;
	private Image selectionFrameActive;
	/**
	 * True while hub 35 is used to pick a new location for the running level rather than to open
	 * an activity.
	 */
	public boolean choosingVenue;
	/**
	 * Ticks left to show the pressed frame of the left and right arrows. A key press sets it to 5
	 * and each update counts it down.
	 */
	private int arrowBlinkTick;
	private int rightArrowTick;
	/**
	 * 0 when idle. Confirming a hub cell sets it to 1, update counts it up and carries out the
	 * cell once it passes 5, and paint draws the active selection frame in the meantime.
	 */
	private int selectDelay;
	public int cupsGold;
	public int cupsSilver;
	public int cupsBronze;
	public int cupsTotal;
	public Image[] stepImages;
	private TextBox popupBox;
	private TextBox popupTitle;
	/**
	 * Screen to open when the popup is confirmed. showPopup sets it to 101, which update treats as
	 * staying on the current screen.
	 */
	private int popupTarget;
	/**
	 * Cell of the ACTIONS sheet drawn in the popup, or -1 for a popup with text only.
	 */
	private int popupIcon;
	public boolean popupVisible;
	private Image actionIcons;
	public int location;
	public int gameMode;
	private int level;
	public Image collectionImage;
	/**
	 * Fifteen collection flags stored as the bits of slot 66; screen 56 shows only the entries
	 * that are set.
	 */
	public boolean[] collected = new boolean[15];
	/**
	 * Phase of training screen 32: 0 menu, 1 intro text, 2 goal text ready to start, 3 finished
	 * notice, 4 locked or cooling-down notice.
	 */
	private int trainingState;
	public boolean[] eventFlags = new boolean[14];
	public short eventCounter;
	public boolean eventActive;
	public int bonusTimer;
	/**
	 * These counters gate training modes 2, 3 and 4 and drop by one per update. While a counter is
	 * above 0, its mode shows text 91 instead of starting.
	 */
	public int searchCooldown;
	public int raceCooldown;
	public int showCooldown;
	private int statusTicks;
	/**
	 * List state of the status overlay: visibleRows (at most 3 rows of 55 pixels), firstRow of the
	 * scroll window, and statusSelection from 0 to 2.
	 */
	private int visibleRows;
	private int firstRow;
	private int statusSelection;
	/**
	 * openStatus counts owned items here and reads the level from slot 43, counting -1 as 9. The
	 * overlay bars show these out of 10 and out of 9.
	 */
	private byte itemCount;
	private byte progressLevel;
	private boolean statusVisible;
	private boolean hintVisible;
	private TextBox hintBox;
	/**
	 * Set at startup unless the demo property holds the expected value; it switches the buy
	 * wording and the exit flow.
	 */
	public boolean demoMode;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int visibleItems;
	/**
	 * Selected entry of the current menu. It is also the selected cell on screens 34, 35 and 56.
	 */
	public int selection;
	private int savedSelection;
	/**
	 * Index of the top visible menu entry; updateMenu keeps selection between firstVisible and
	 * firstVisible + visibleItems - 1.
	 */
	private int firstVisible;
	private int itemsY;
	private int itemHeight;
	/**
	 * setupMenu sets it to 1, and every user passes it where letter spacing is expected, so menu
	 * text has one pixel between glyphs.
	 */
	private int menuFont;
	private int menuSelectedStyle;
	private int menuStyle;
	private int itemSpacing;
	private int menuAlign;
	private int fontHeight;
	/**
	 * Unclipped pixel widths of the entries, used to decide between scrolling and an ellipsis,
	 * plus the precomputed left x of each centred label.
	 */
	private int[] itemWidths;
	private int[] itemX;
	private String[] menuItems;
	private int scrollDelay;
	private int scrollStart;
	private int scrollStep;
	/**
	 * Negative pixel shift of the selected long entry. updateMenu moves it by scrollStep and turns
	 * around at 0 and at the overflow width.
	 */
	private int scrollOffset;
	/**
	 * Pixels per tick that a long entry scrolls.
	 */
	private int scrollSpeed = 2;
	/**
	 * Ticks to wait before scrolling starts and again at each turn.
	 */
	private int scrollPause = 50;
	private int menuLayout;

	/**
	 * Runs before the first update. It creates the four text boxes, clears event state and enters
	 * screen 0, whose update performs the startup steps. setMidlet must have been called before
	 * those steps read application properties.
	 */
	public final void init() {
		frameCount = 0;
		playingMusic = -1;
		textBox = new TextBox(this);
		popupBox = new TextBox(this);
		popupTitle = new TextBox(this);
		hintBox = new TextBox(this);
		lastTipId = -1;
		for (int i = 0; i < eventFlags.length; i++) eventFlags[i] = false;
		eventCounter = 0;
		eventActive = false;
		statusVisible = false;
		hintVisible = false;
		setScreen(0);
	}

	public final void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Returns the text of the buy entry. A non-empty per-locale label property wins, cut to 16
	 * characters and upper-cased. Otherwise text 253 is split at its '*' (code 42): demo mode uses
	 * the part after it and the full game the part before it.
	 */
	private String getBuyLabel() {
		String label;
		if ((label = midlet.getAppProperty(new StringBuffer().append("C2M-Label-").append(locales[language]).toString())) != null
				&& label.length() != 0) {
			if (label.indexOf("\\u") != -1) {
				// table of 24-bit entries: low 16 bits source char, high bits replacement
				ResourceReader reader;
				// The first byte of CH gives the entry count, and each entry takes three bytes,
				// low byte first.
				int[] charMap = new int[(reader = openResource("CH")).readByte()];
				for (int i = 0; i < charMap.length; i++) {
					int low = reader.data[reader.position++] & 0xff;
					int mid = reader.data[reader.position++] & 0xff;
					int high = reader.data[reader.position++] & 0xff;
					charMap[i] = high << 16 | mid << 8 | low;
				}
				StringBuffer buffer = new StringBuffer(label);
				int pos = 0;
				char[] hex = new char[4];
				// The scan stops before the last character, because each step reads the character
				// after the backslash.
				do {
					if (buffer.charAt(pos++) == '\\' && buffer.charAt(pos) == 'u') {
						buffer.getChars(pos + 1, pos + 5, hex, 0);
						int c = Character.toUpperCase((char) Integer.parseInt(new String(hex), 16));
						for (int i = 0; i < charMap.length; i++) {
							if (c == (charMap[i] & 0xffff)) {
								c = charMap[i] >>> 16;
								break;
							}
						}
						buffer.setCharAt(pos - 1, (char) c);
						buffer.delete(pos, pos + 5);
					}
				} while (pos < buffer.length() - 1);
				label = buffer.toString();
			}
			return (label.length() > 16 ? label.substring(0, 16) : label).toUpperCase();
		}
		String text;
		int separator = (text = getText(253)).indexOf(42);
		return text.substring(demoMode ? separator + 1 : 0, demoMode ? text.length() : separator);
	}

	/**
	 * True only when two things hold. First, the buy-setup property contains "exit" (on screen 57,
	 * or on 58 when not opened from the menu) or "menu" (everywhere else). Second, the link
	 * property for the current locale is non-empty.
	 */
	private boolean isBuyAvailable() {
		String setup;
		if ((setup = midlet.getAppProperty("C2M-BuySetup")) != null
				&& setup.indexOf(screen == 58 && !buyFromMenu || screen == 57 ? "exit" : "menu") != -1) {
			String url;
			if ((url = midlet.getAppProperty(new StringBuffer().append("C2M-URL-").append(locales[language]).toString())) != null
					&& url.length() != 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Sets the bottom bar from text ids, with -1 meaning an empty label; with all three at -1 the
	 * bar stays hidden. filled decides whether paint first fills the bar with softBarColor.
	 */
	public final void setSoftKeys(int left, int right, int center, boolean filled) {
		softBarBackground = filled;
		softKeysVisible = false;
		leftKeyText = left;
		rightKeyText = right;
		centerKeyText = center;
		softBarFilled = softBarBackground;
		if (center == -1) {
			if (left != -1 || right != -1) {
				centerLabel = "";
				softKeysVisible = true;
				if (left == -1) leftLabel = "";
				else leftLabel = getText(left);
				if (right == -1) {
					rightLabel = "";
					return;
				}
				rightLabel = getText(right);
				return;
			}
		}
		else {
			centerLabel = getText(center);
			if (left == -1) leftLabel = "";
			else leftLabel = getText(left);
			if (right == -1) rightLabel = "";
			else rightLabel = getText(right);
			softKeysVisible = true;
		}
	}

	/**
	 * Shows a modal text panel over the current screen until fire, 5 or the left key closes it;
	 * update then restores the soft keys saved here. Because popupTarget is fixed at 101, the left
	 * key shows text 3 and no screen change follows. With an icon, the title box sits three
	 * margins down, an icon row a quarter of the ACTIONS height plus 2 follows, and the body
	 * starts below it. For example, textMargin 13, smallHeight 10 and a 200-pixel sheet put the
	 * body at 39 + 52 + 30 = 121.
	 */
	public final void showPopup(String title, String text, int type, int icon) {
		savedLeftKeyText = leftKeyText;
		savedRightKeyText = rightKeyText;
		savedCenterKeyText = centerKeyText;
		savedSoftBarFilled = softBarFilled;
		popupTarget = 101;
		if (popupTarget != 101) {
			leftLabel = getText(1);
			rightLabel = getText(2);
		}
		else {
			leftLabel = getText(3);
			rightLabel = "";
		}
		centerLabel = "";
		softKeysVisible = true;
		softBarBackground = false;
		popupIcon = icon;
		if (icon != -1) {
			actionIcons = loadImage("ACTIONS");
			int iconHeight = actionIcons.getHeight() / 4 + 2;
			popupTitle.setText(title, textMargin, (textMargin << 1) + textMargin, width - (textMargin << 1), textMargin + (smallHeight << 1), 8, 0, 1, 1);
			popupBox.setText(text, textMargin, (textMargin << 1) + textMargin + iconHeight + (smallHeight << 1) + smallHeight, width - (textMargin << 1),
					height - ((textMargin << 1) + textMargin) - softKeyHeight - iconHeight - (smallHeight << 1) - smallHeight, 8, 0, 1, 0);
		}
		else popupBox.setText(text, textMargin, textMargin, width - (textMargin << 1), height - textMargin - softKeyHeight, 8, 0, 1, 0);
		popupVisible = true;
	}

	/**
	 * A text-only popup with no title; type 101 keeps the current screen.
	 */
	public final void showMessage(String text) {
		showPopup("", text, 101, -1);
	}

	/**
	 * Switches to dialog screen 50 without setScreen, so the current images and menu stay as they
	 * are. The labels change only if at least one is non-empty, and the text box keeps a tenth of
	 * the width free on each side. leftScreen and rightScreen are where the keys lead; 100
	 * disables a key.
	 */
	private void showDialog(String text, String left, String right, int leftScreen, int rightScreen, boolean reload) {
		if (left != "" || right != "") {
			leftLabel = left;
			rightLabel = right;
			centerLabel = "";
			softKeysVisible = true;
		}
		textBox.setText(text, width / 10, textMargin, width - width / 5, height - textMargin - softKeyHeight, 16, 0, 1, 0);
		ticks = 0;
		dialogReload = reload;
		dialogLeftScreen = leftScreen;
		dialogRightScreen = rightScreen;
		screen = 50;
	}

	/**
	 * For each font, reads the space width, line height and cell width, then (code, width) byte
	 * pairs up to a -1 byte. Glyphs fill the image column by column, one row per glyph. When the
	 * rows reach the image height, the next glyph starts a new column. For example, height 10 in a
	 * 30-pixel image puts the first three glyphs at y 0, 10 and 20 of column 0, and the fourth at
	 * y 0 of column cellWidth.
	 */
	private void loadFonts() {
		smallFont = loadImage("FS1");
		smallFontAlt = loadImage("FS1", "FS2");
		ResourceReader reader = openResource("FS");
		smallSpaceWidth = reader.readByte();
		smallHeight = reader.readByte();
		smallWidths = new byte[256];
		int x = 0;
		smallCellWidth = reader.readByte();
		smallX = new short[256];
		smallY = new short[256];
		for (int i = 0; i < smallWidths.length; i++) smallWidths[i] = 0;
		int ch = 0;
		int y = 0;
		byte value;
		// glyphs are stacked in columns of the font image
		while (ch != -1 && (value = reader.readByte()) != -1) {
			ch = value & 0xff;
			smallWidths[ch] = reader.readByte();
			smallY[ch] = (short) y;
			y += smallHeight;
			smallX[ch] = (short) x;
			if (y >= smallFont.getHeight()) {
				y = 0;
				x += smallCellWidth;
			}
		}
		// The space gets its configured width and a Y of 8000, so the image drawn for it lands
		// outside the clip and only its advance counts.
		smallWidths[32] = smallSpaceWidth;
		smallY[32] = 8000;
		bigFont = loadImage("FB1");
		bigFontAlt = loadImage("FB1", "FB2");
		ResourceReader bigReader = openResource("FB");
		bigSpaceWidth = bigReader.readByte();
		bigHeight = bigReader.readByte();
		bigWidths = new byte[256];
		bigY = new short[256];
		bigCellWidth = bigReader.readByte();
		bigX = new short[256];
		int bigColumn = 0;
		for (int i = 0; i < bigWidths.length; i++) bigWidths[i] = 0;
		int bigCh = 0;
		int bigRow = 0;
		byte bigValue;
		while (bigCh != -1 && (bigValue = bigReader.readByte()) != -1) {
			bigCh = bigValue & 0xff;
			bigWidths[bigCh] = bigReader.readByte();
			bigY[bigCh] = (short) bigRow;
			bigRow += bigHeight;
			bigX[bigCh] = (short) bigColumn;
			if (bigRow >= bigFont.getHeight()) {
				bigRow = 0;
				bigColumn += bigCellWidth;
			}
		}
		bigWidths[32] = bigSpaceWidth;
		bigY[32] = 8000;
	}

	/**
	 * When first is true, also reads the 28 language names. The whole string table of the current
	 * language is then read into texts. Language ids 0, 1, 2, 3 and 5 map to the T_EN, T_FR, T_DE,
	 * T_ES and T_IT resources.
	 */
	private void loadTexts(boolean first) {
		if (first) {
			texts = new String[257];
			languageNames = new String[28];
			ResourceReader reader = openResource("L");
			for (int i = 0; i < languageNames.length; i++) languageNames[i] = reader.readString();
		}
		else textReader = null;
		if (language == 0) textReader = openResource("T_EN");
		if (language == 1) textReader = openResource("T_FR");
		if (language == 2) textReader = openResource("T_DE");
		if (language == 3) textReader = openResource("T_ES");
		if (language == 5) textReader = openResource("T_IT");
		for (int i = 0; i < texts.length; i++) texts[i] = textReader.readString();
	}

	/**
	 * Ids run from 0 to 256 and are valid only after loadTexts has filled the table.
	 */
	public final String getText(int id) {
		return texts[id];
	}

	/**
	 * Draws one line in a bitmap font. Styles above 4 use the small font (12 and 20 its second
	 * image); 4 and below use the big font (style 0 its first image). Each glyph is shown by
	 * clipping to a cell-width by line-height box at the pen position and drawing the whole font
	 * image shifted by the glyph's offsets; anchor 20 is TOP|LEFT. The clip stays set on return.
	 */
	public final void drawTextLine(Graphics graphics, String text, int x, int y, int spacing, int style, int align, int alignWidth) {
		Image font = smallFont;
		byte lineHeight = smallHeight;
		byte[] widths = smallWidths;
		short[] offsetsY = smallY;
		int length;
		if ((length = text.length()) <= 0) return;
		byte cellWidth = smallCellWidth;
		short[] offsetsX = smallX;
		if (style > 4) {
			if (style == 12 || style == 20) font = smallFontAlt;
		}
		else {
			lineHeight = bigHeight;
			widths = bigWidths;
			offsetsY = bigY;
			if (style == 0) font = bigFont;
			else font = bigFontAlt;
			cellWidth = bigCellWidth;
			offsetsX = bigX;
		}
		// positions are kept in 20.12 fixed point
		int step = spacing << 12;
		// Align 1 adds half of alignWidth and align 2 all of it, so callers pass the free space.
		// Align 3 spreads alignWidth over the gaps: 30 spare pixels over 4 characters add
		// (30<<12)/3, or 10 pixels, to each step.
		if (align == 1) x += alignWidth >> 1;
		else if (align == 2) x += alignWidth;
		else if (align == 3 && length > 1 && (step += (alignWidth << 12) / (length - 1)) < 0) step = 0;
		int pos = x << 12;
		for (int i = 0; i < length; i++) {
			// Only the low byte of each char indexes the tables.
			int ch = text.charAt(i) & 0xff;
			int charX = pos >> 12;
			graphics.setClip(charX, y, cellWidth, lineHeight);
			graphics.drawImage(font, charX - offsetsX[ch], y - offsetsY[ch], 20);
			pos += (widths[ch] << 12) + step;
		}
	}

	/**
	 * Splits text into lines no wider than maxWidth, and at each two-character \N sequence. A
	 * break is found only on reaching the next space after the width has passed the limit (or at
	 * the last character); the scan then returns to the previous space. A single word longer than
	 * maxWidth therefore stays on one line. The first pass only counts lines to size the array;
	 * the second repeats the same decisions and builds the strings. For example, "AAA BBB CCC"
	 * with 5-pixel glyphs, spacing 0 and limit 30 gives AAA, BBB and CCC.
	 */
	public final String[] wrapText(String text, int maxWidth, int style, int spacing) {
		byte[] widths = smallWidths;
		// Styles below 8 are measured with the big font's widths.
		if (style < 8) {
			widths = bigWidths;
		}
		int length = text.length();
		int lineWidth = 0;
		int lastSpace = -1;
		int widthAtSpace = 0;
		int lineCount = 0;
		int lineBreak = 0;
		// first pass counts the lines
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			byte charWidth = widths[ch & 0xff];
			if (ch == ' ') {
				// A second space reached with the line already too wide moves i back to the
				// previous space; the loop's i++ then resumes just after it on a new line.
				if (lastSpace != -1) {
					if (lineWidth > maxWidth) {
						lineBreak = 1;
						i = lastSpace;
						lineWidth = widthAtSpace;
						lastSpace = -1;
					}
					else {
						lastSpace = i;
						widthAtSpace = lineWidth;
					}
				}
				else {
					lastSpace = i;
					widthAtSpace = lineWidth;
				}
			}
			else if (i == length - 1) {
				// At the last character, the line breaks at the previous space if this glyph would
				// push it past the limit.
				if (lastSpace != -1 && lineWidth + charWidth > maxWidth) {
					lineBreak = 1;
					i = lastSpace;
					lineWidth = widthAtSpace;
					lastSpace = -1;
				}
			}
			else if (ch == '\\' && i < length - 1 && text.charAt(i + 1) == 'N') {
				// A \N forces a break and skips the N. If the line was already too wide, the
				// earlier space is used first, and the \N is met again on the next line.
				if (lineWidth > maxWidth && lastSpace != -1) {
					lineBreak = 1;
					i = lastSpace;
					lineWidth = widthAtSpace;
					lastSpace = -1;
				}
				else {
					lineBreak = 1;
					i++;
					lastSpace = -1;
				}
			}
			int next;
			// Every break, and the last character, closes a line, and the width then restarts from
			// the spacing alone.
			if (lineBreak == 0 && i != length - 1) {
				next = lineWidth + charWidth;
			}
			else {
				lineCount++;
				next = 0;
				lineBreak = 0;
			}
			lineWidth = next + spacing;
		}
		String[] lines = new String[lineCount];
		int currentWidth = 0;
		int lineStart = 0;
		int nextStart = 0;
		int space = -1;
		int spaceWidth = 0;
		int lineIndex = 0;
		String line = "";
		int breakLine = 0;
		// second pass builds the lines
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			byte charWidth = widths[ch & 0xff];
			if (ch == ' ') {
				if (space != -1) {
					if (currentWidth > maxWidth) {
						breakLine = 1;
						// end is the index before the space, so the line keeps everything from
						// lineStart up to the space; characters appended after the space are
						// scanned again for the next line.
						int end = space - 1;
						nextStart = space + 1;
						i = space;
						currentWidth = spaceWidth;
						space = -1;
						line = line.substring(0, end - lineStart + 1);
					}
					else {
						space = i;
						spaceWidth = currentWidth;
					}
				}
				else {
					space = i;
					spaceWidth = currentWidth;
				}
			}
			else if (i == length - 1) {
				if (space != -1 && currentWidth + charWidth > maxWidth) {
					breakLine = 1;
					int end = space - 1;
					nextStart = space + 1;
					i = space;
					currentWidth = spaceWidth;
					space = -1;
					line = line.substring(0, end - lineStart + 1);
				}
			}
			else if (ch == '\\' && i < length - 1 && text.charAt(i + 1) == 'N') {
				if (currentWidth > maxWidth && space != -1) {
					breakLine = 1;
					int end = space - 1;
					nextStart = space + 1;
					i = space;
					currentWidth = spaceWidth;
					space = -1;
					line = line.substring(0, end - lineStart + 1);
				}
				else {
					breakLine = 1;
					// After \N, the next line starts two characters on, past the backslash and the
					// N.
					nextStart = i + 2;
					i++;
					space = -1;
				}
			}
			int next;
			if (breakLine == 0 && i != length - 1) {
				line = new StringBuffer().append(line).append(ch).toString();
				next = currentWidth + charWidth;
			}
			else {
				// The last character is appended only when the line ends because the text ends,
				// not when it ends because of a break.
				if (breakLine == 0) {
					line = new StringBuffer().append(line).append(ch).toString();
				}
				lines[lineIndex] = line;
				lineIndex++;
				next = 0;
				breakLine = 0;
				lineStart = nextStart;
				line = "";
			}
			currentWidth = next + spacing;
		}
		return lines;
	}

	/**
	 * Pixel width of text: the glyph widths plus spacing between neighbours. For example, "AB"
	 * with widths 6 and 7 and spacing 1 gives 14; an empty string gives -spacing.
	 */
	public final int measureText(String text, int spacing, boolean big) {
		int length;
		int total = ((length = text.length()) - 1) * spacing;
		if (big)
			for (int i = 0; i < length; i++)
				total += bigWidths[text.charAt(i) & 0xff];
		else
			for (int i = 0; i < length; i++)
				total += smallWidths[text.charAt(i) & 0xff];
		return total;
	}

	/**
	 * Returns the part of text that fits in maxWidth once the line is shifted by offset.
	 * Characters whose start is still left of 0 are dropped, then characters are kept until the
	 * next one would overrun. For example, with offset -12, 5-pixel glyphs and spacing 1,
	 * characters 0 and 1 are dropped and the result starts at character 2.
	 */
	public final String clipText(String text, int offset, int spacing, int style, int maxWidth) {
		byte[] widths = smallWidths;
		int length;
		if ((length = text.length()) <= 0)
			return "";
		String result = "";
		if (style <= 4)
			widths = bigWidths;
		for (int i = 0; i < length; i++) {
			char ch;
			int charWidth = widths[(ch = text.charAt(i)) & 0xff] + spacing;
			if (offset >= 0) {
				if ((maxWidth -= charWidth) < 0)
					return result;
				result = new StringBuffer().append(result).append(ch).toString();
			}
			offset += charWidth;
		}
		return result;
	}

	/**
	 * Companion to clipText: returns the x, relative to the item, where the first kept character
	 * starts, so the clipped text drawn there keeps its letters in place. With offset -13 and
	 * 6-pixel steps it returns 5, at character 3; empty text or nothing visible gives 0.
	 */
	public final int findClipIndex(String text, int offset, int spacing, int style) {
		byte[] widths = smallWidths;
		int length;
		if ((length = text.length()) <= 0)
			return 0;
		if (style <= 4)
			widths = bigWidths;
		for (int i = 0; i < length; i++) {
			int charWidth = widths[text.charAt(i) & 0xff] + spacing;
			if (offset >= 0)
				return offset;
			offset += charWidth;
		}
		return 0;
	}

	/**
	 * Leaves the current screen and prepares newScreen. Images from the last screen are dropped,
	 * key flags are cleared and the soft keys emptied. Then either loading screen 51 is shown
	 * (when showLoading is set) or the branch for newScreen loads its images, text boxes and menu.
	 * screenReady stays false while this runs.
	 */
	public final void setScreen(int newScreen) {
		frameCount = 0;
		if ((newScreen == 24) && (screen != 51))
			returnScreen = screen;
		screenReady = false;
		screen = newScreen;
		if ((screen == 39) || (screen == 35) || (screen == 22) || (screen == 32)
				|| (screen == 33))
			resumeScreen = screen;
		// Each screen's images are released before the next ones load, with gc run twice around a
		// 100 ms sleep.
		background = null;
		alertIcon = null;
		logo = null;
		subMenuFrame = null;
		arrowImage = null;
		minigameSubMenu = null;
		starImage = null;
		subMenuIcons = null;
		selectionFrame = null;
		selectionFrameActive = null;
		stepImages = null;
		if (petScreen != null)
			petScreen.release();
		popupVisible = false;
		clearKeys();
		System.gc();
		try {
			Thread.sleep(100L);
		} catch (Exception ex) {
		}
		System.gc();
		if (((screen != 47) && (screen != 39)) || (showLoading))
			ticks = 0;
		loadStep = 0;
		setSoftKeys(-1, -1, -1, false);
		// This first call only records the target and stops. Screen 51 draws the bar with text 8,
		// and after four ticks update calls setScreen again with showLoading now false, which does
		// the loading.
		if (showLoading) {
			showLoading = false;
			nextScreen = screen;
			screen = 51;
			setSoftKeys(-1, -1, 8, true);
			screenReady = true;
			return;
		}
		// Collection viewer. It starts on the first collected entry and shows its text, 68 +
		// index, or text 83 when nothing is collected. The text is pushed below a fifth of the SI
		// sheet plus four big lines.
		if (screen == 56) {
			collectionImage = loadImage("SI");
			arrowImage = loadImage("SHAR");
			selection = -1;
			String text = getText(83);
			for (int i = 0; i < collected.length; i++)
				if (collected[i]) {
					selection = i;
					text = getText(68 + selection);
					break;
				}
			if (selection == -1)
				textBox.setText(text, textMargin, textMargin, width - (textMargin << 1), height - textMargin
						- softKeyHeight, 8, 0, 1, 0);
			else {
				int offset = collectionImage.getHeight() / 5 + (bigHeight << 2);
				textBox.setText(text, textMargin, textMargin + offset, width - (textMargin << 1), height - textMargin - softKeyHeight - offset,
						8, 0, 1, 0);
			}
			setSoftKeys(-1, 5, -1, false);
			arrowBlinkTick = 0;
			rightArrowTick = 0;
		} else if (screen == 34) {
			// Nine-icon picker; update wraps the selection within 0 to 8.
			dialogIcons = loadImage("TI");
			arrowImage = loadImage("SHAR");
			selection = 0;
			setSoftKeys(-1, 5, -1, false);
			arrowBlinkTick = 0;
			rightArrowTick = 0;
		} else if (screen == 35) {
			// Activity hub. Loads the header, grid and alert images, marks tutorial flag 0, and in
			// venue-picking mode says so with text 176.
			background = loadImage("B");
			subMenuFrame = loadImage("SHB");
			arrowImage = loadImage("SHAR");
			minigameSubMenu = loadImage("DL");
			starImage = loadImage("MB");
			subMenuIcons = loadImage("MIF");
			selectionFrame = loadImage("MSF");
			selectionFrameActive = loadImage("MSF2");
			alertIcon = loadMaskedImage("AB");
			selectDelay = 0;
			arrowBlinkTick = 0;
			rightArrowTick = 0;
			if (!tutorialFlags[0] && tutorialEnabled) tutorialFlags[0] = true;
			if (choosingVenue) showMessage(getText(176));
			playMusic(0);
		} else if (screen == 24) {
			background = loadImage("B");
			petScreen.enter();
		} else if (screen == 22) {
			background = loadImage("B");
			shopScreen = new ShopScreen(this);
			shopScreen.initialize(false);
		} else if (screen == 39) {
			// One GameLevel is created on first use and reused afterwards, and modes 2 to 4 draw
			// over background B. Anything thrown by start is caught and ignored.
			if (minigameSubMenu == null) minigameSubMenu = loadImage("DL");
			System.out.println("wchodze onset game");
			if (gameLevel == null) gameLevel = new GameLevel(this);
			if ((gameMode == 2) || (gameMode == 3) || (gameMode == 4))
				background = loadImage("B");
			System.gc();
			try {
				gameLevel.start(location, gameMode, level, 0);
			} catch (Throwable ex) {
			}
		} else if (screen == 40) setScreen(39);
		else if (screen == 0) {
			background = loadImage("L1");
			titleY = 20;
		}
		else if (screen == 7) {
			// Language menu. With fewer than two languages available, it picks the highest
			// available index, saves it in slots 1 and 2, loads its texts and moves to 41 without
			// asking. Otherwise each entry names an available language (names 0, 4, 8, 12, 20)
			// with its id in menuIds, and the current language starts selected.
			int count = 0;
			if (locales[0] != null)
				count++;
			if (locales[1] != null)
				count++;
			if (locales[2] != null)
				count++;
			if (locales[3] != null)
				count++;
			if (locales[5] != null)
				count++;
			if (count < 2) {
				language = 0;
				for (int i = 0; i < locales.length; i++)
					if (locales[i] != null)
						language = i;
				previousLanguage = language;
				settings[1] = 1;
				settings[2] = language;
				saveSettings();
				loadTexts(false);
				setScreen(41);
				return;
			}
			String[] entries = new String[count];
			int index = 0;
			if (locales[0] != null) {
				this.menuIds[0] = 0;
				index++;
				entries[0] = this.languageNames[0];
			}
			if (locales[1] != null) {
				this.menuIds[index] = 1;
				entries[(index++)] = this.languageNames[4];
			}
			if (locales[2] != null) {
				this.menuIds[index] = 2;
				entries[(index++)] = this.languageNames[8];
			}
			if (locales[3] != null) {
				this.menuIds[index] = 3;
				entries[(index++)] = this.languageNames[12];
			}
			if (locales[5] != null) {
				this.menuIds[index] = 5;
				entries[index] = this.languageNames[20];
			}
			selectMenuId(language);
			setupMenu(menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight - (softKeyHeight >> 2), entries, 0, 1, 0, 4, 1, lastMenu, 1);
			// The back key appears only when a language was already chosen earlier.
			setSoftKeys(3, previousLanguage != -1 ? 5 : -1, -1, false);

		}
		else if (screen == 4) background = loadImage("L1");
		else if (screen == 5) background = loadImage("L2");
		else if (screen == 6) background = loadImage("L3");
		else if (screen == 41) {
			// Sound question. soundMode defaults to 1 in slot 3. The entries show texts 1 and 2
			// with ids 1 and 2, and update turns sound on only for id 1. Text 0 is placed above
			// the menu.
			if (settings[3] == 0) {
				soundMode = 1;
				settings[3] = soundMode;
			}
			else soundMode = settings[3];
			String[] entries = new String[2];
			entries[0] = getText(1);
			menuIds[0] = 1;
			entries[1] = getText(2);
			menuIds[1] = 2;
			setupMenu(menuMargin, 0, width - (menuMargin << 1), height, entries, 0, 1, 0, 4, 1, 0, 1);
			textBox.setText(getText(0), 0, -(bigHeight << 2), width, height, 16, 0, 1, 0);
			setSoftKeys(3, -1, -1, false);
		}
		else if (screen == 42) {
			background = loadImage("T1");
			playMusic(0);
		} else if (screen == 10) {
			// Main menu: four fixed entries with ids 11, 16, 17 and 18, a buy entry (59) only when
			// isBuyAvailable, and a last entry with id 49. index tracks how many entries are
			// built, so the last entry lands right after the optional one. Entries start two small
			// lines below the logo, and lastMenu picks the highlighted entry.
			background = loadImage("B");
			logo = loadImage("L1");
			playMusic(0);
			int count = 0;
			count++;
			count++;
			count++;
			count++;
			boolean buy;
			if (buy = isBuyAvailable())
				count++;
			count++;
			String[] entries = new String[count];
			int index = 0;
			entries[0] = getText(21);
			index++;
			menuIds[0] = 11;
			entries[1] = getText(9);
			index++;
			menuIds[1] = 16;
			entries[2] = getText(15);
			index++;
			menuIds[2] = 17;
			entries[3] = getText(16);
			index++;
			menuIds[3] = 18;
			if (buy) {
				entries[4] = getBuyLabel();
				index++;
				menuIds[4] = 59;
			}
			entries[index] = getText(4);
			this.menuIds[index] = 49;
			textBox.setText(getText(25), 0, 0, width, height, 16, 0, 1, 0);
			selectMenuId(lastMenu);
			int top = logo.getHeight() + (smallHeight << 1);
			setupMenu(menuMargin, top, width - (menuMargin << 1), height - top - softKeyHeight, entries, 0, 1, 0, 4, 1, lastMenu, 1);
			setSoftKeys(3, -1, -1, false);
		} else if (screen == 11) {
			// Game-start menu. The second entry, for the saved game, appears only when slot 8 is
			// 1, which loadState sets once a game has been created.
			background = loadImage("B");
			logo = loadImage("L1");
			boolean hasSave = settings[8] == 1;
			String[] entries = new String[hasSave ? 2 : 1];
			entries[0] = getText(17);
			this.menuIds[0] = 0;
			if (hasSave) {
				entries[1] = getText(18);
				this.menuIds[1] = 1;
			}
			int top = logo.getHeight() + (smallHeight << 1);
			setupMenu(menuMargin, top, width - (menuMargin << 1), height - top - softKeyHeight, entries, 0, 1, 0, 4, 1, 0, 1);
			setSoftKeys(3, 5, -1, false);
		} else if (screen == 12) {
			// New-pet setup: a random name from texts 209 upward and pet type 0, shown as text 207
			// + petType. Slot 8 is cleared so the loadState run on confirm starts a fresh game.
			// Item spacing 15 leaves room for the captions paint draws above each entry.
			background = loadImage("B");
			logo = loadImage("L1");
			String[] entries = new String[2];
			dogName = getText(random(4) + 209);
			entries[0] = dogName;
			this.menuIds[0] = 0;
			petType = 0;
			entries[1] = getText(207 + petType);
			this.menuIds[1] = 1;
			settings[8] = 0;
			int top = logo.getHeight() + (smallHeight << 2);
			setupMenu(menuMargin, top, width - (menuMargin << 1), height - top - softKeyHeight, entries, 15, 1, 0, 4, 1, 0, 1);
			setSoftKeys(3, 5, -1, false);
		} else if (screen == 32) {
			// Training menu. Entry ids 2, 3 and 4 become gameMode when chosen, and the previous
			// selection is kept.
			background = loadImage("B");
			String[] entries = new String[3];
			entries[0] = getText(84);
			this.menuIds[0] = 2;
			entries[1] = getText(85);
			this.menuIds[1] = 3;
			entries[2] = getText(86);
			this.menuIds[2] = 4;
			setupMenu(menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, entries, 0, 1, 0, 4, 1, selection, 1);
			trainingState = 0;
			setSoftKeys(3, 20, -1, false);
		} else if (screen == 16) {
			// Options: a sound entry (id 41) showing text 11, 12 or 14 for music, effects or off,
			// plus a language entry (id 7) only when more than one language is available.
			int count = 0;
			count++;
			int languages = 0;
			for (int i = 0; i < locales.length; i++)
				if (locales[i] != null)
					languages++;
			if (languages > 1)
				count++;
			String[] entries = new String[count];
			entries[0] = new StringBuffer().append(getText(10)).append(": ")
					.append(getText(soundOn ? soundMode == 1 ? 11 : 12 : 14)).toString();
			menuIds[0] = 41;
			if (languages > 1) {
				entries[1] = languageNames[language << 2];
				this.menuIds[1] = 7;
			}
			selectMenuId(lastMenu);
			setupMenu(menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, entries, 0, 1, 0, 4, 1, lastMenu, 1);

			setSoftKeys(3, 5, -1, false);
		} else if (screen == 18) {
			// About text, built from the standard MIDlet-Name, MIDlet-Version and MIDlet-Vendor
			// properties. \N is the break sequence that wrapText splits on, and the vendor fills
			// the <V> in text 22.
			String text = new StringBuffer().append(midlet.getAppProperty("MIDlet-Name").toUpperCase()).append("\\N").append(getText(36)).append(" ").append(midlet.getAppProperty("MIDlet-Version").toUpperCase()).append("\\N\\N").toString();
			String text2 = new StringBuffer().append(text)
					.append(replaceFirst(getText(22), "<V>", midlet.getAppProperty("MIDlet-Vendor").toUpperCase())).toString();

			setSoftKeys(-1, 5, -1, false);
			textBox.setText(text2, menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, 16, 0, 1, 0);
		}
		else if (screen == 17) {
			// Help menu: four entries from texts 26, 28, 30 and 32, whose ids 43 to 46 are the
			// page screens.
			String[] entries = new String[4];
			for (int i = 0; i < 4; i++) {
				entries[i] = getText(26 + (i << 1));
				menuIds[i] = (i + 43);
			}
			selectMenuId(lastMenu);
			setupMenu(menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, entries, 0, 1, 0, 4, 1, lastMenu, 1);
			setSoftKeys(3, 5, -1, false);
		}
		else if ((screen >= 43) && (screen <= 46)) {
			// Help pages show text 27 + 2·(screen − 43), with image sets for pages 43 and 45. Page
			// 46 fills <B> with the buy label and <V> with the matching half of text 254. When
			// buying isn't offered, it cuts the whole \N\N<B>\N<V> block.
			if (screen == 43) {
				stepImages = new Image[3];
				stepImages[0] = loadImage("GUIH");
				stepImages[1] = loadImage("GUIP");
				stepImages[2] = loadImage("RED");
			} else if (screen == 45) {
				stepImages = new Image[3];
				stepImages[0] = loadImage("GUIP");
				stepImages[1] = loadImage("TA");
				stepImages[2] = loadImage("DT");
			}

			setSoftKeys(-1, 5, -1, false);
			String str = getText(27 + (screen - 43 << 1));
			if (screen == 46) {
				if (isBuyAvailable()) {
					String source;
					int separator = (source = getText(254)).indexOf(42);
					String buyText = source.substring(demoMode ? separator + 1 : 0, demoMode ? source.length() : separator);
					str = replaceFirst(replaceFirst(str, "<B>", getBuyLabel()), "<V>", buyText);
				} else {
					str = replaceFirst(str, "\\N\\N<B>\\N<V>", "");
				}
			}
			textBox.setText(str, menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, 16,
					0, 1, 0);
		}
		else if (screen == 59) {
			// Opens the per-locale buy link with platformRequest and then exits. If the request
			// throws, a dialog with text 252 leaves only the right key, which goes to 49 and
			// exits.
			try {
				midlet.platformRequest(midlet
						.getAppProperty(new StringBuffer().append("C2M-URL-").append(locales[language]).toString()));
				exitApp();
			} catch (Throwable ex) {
				showDialog(getText(252), "", getText(4), 100, 49, true);
			}
		} else if (screen == 58) {
			// Buy offer. Text 255 holds a head up to '*', a buy part between '*' and '#', and a
			// no-buy part after '#'. For example, "H*B#N" shows "HB" when buying is offered and
			// "HN" when it isn't.
			background = loadImage("B");
			logo = loadImage("L1");
			String text;
			int star = (text = getText(255)).indexOf(42);
			int hash = text.indexOf(35);
			boolean buy = isBuyAvailable();
			String message = new StringBuffer().append(text.substring(0, star))
					.append(text.substring((buy ? star : hash) + 1, buy ? hash : text.length())).toString();

			textBox.setText(message, menuMargin, smallHeight + logo.getHeight(), width - (menuMargin << 1), height - softKeyHeight - smallHeight - logo.getHeight(), 16, 0, 1, 0);

			// The left key gets text 250 only when buying works; the right key gets text 5 when
			// opened from the menu and text 4 otherwise.
			setSoftKeys(buy ? 250 : -1, buyFromMenu ? 5 : 4, -1, false);
			stopMusic();
		} else if (screen == 57) {
			// Exit splash with the logo and a fixed two-line credit. Outside demo mode, when
			// buying is available, the left label becomes the buy label.
			logo = loadImage("L2");

			textBox.setText(
					"c 2009 NORTHWIND GAMES, INC\\NWWW.NORTHWIND.EXAMPLE", 1, logo
							.getHeight() + 1,
					width - 2,
					height - logo.getHeight() - (softKeyHeight >> 1) - 2, 8, 0, 1, 0);
			softKeysVisible = false;
			if ((!demoMode) && (isBuyAvailable())) {
				setSoftKeys(-1, 4, -1, false);
				leftLabel = getBuyLabel();
			}
			stopMusic();
		} else if (screen == 49) exitApp();
		screenReady = true;
	}

	private void stopMusic() {
		if (playingMusic != -1) {
			musicTracks[playingMusic].stop();
			playingMusic = -1;
		}
	}

	/**
	 * Starts track 0 whatever track is passed, looping, and only while sound is on in music mode.
	 * If track 0 is already playing nothing happens, so repeated calls on each screen change don't
	 * restart it.
	 */
	private void playMusic(int track) {
		if (0 == playingMusic) return;
		stopMusic();
		if ((playingMusic == -1) && (soundMode == 1) && (soundOn)) {
			musicTracks[0].playLooped(-1);
			playingMusic = 0;
		}
	}

	/**
	 * On a play screen (level 39 in state -1, shop 22, pet 24 or hub 35) the pause menu opens. In
	 * rotated mode its layout is computed with width and height exchanged, and both are exchanged
	 * again afterwards.
	 */
	public final void onPause() {
		clearKeys();
		if (((screen == 39) && (gameLevel.state == -1)) || (screen == 22)
				|| (screen == 24) || (screen == 35)) {
			if (rotated) {
				int swap = width;
				width = height;
				height = swap;
			}
			openPauseMenu();
			if (rotated) {
				int swap = width;
				width = height;
				height = swap;
			}
		}
	}

	/**
	 * On the same play screens as onPause, music stops and progress is written to the slots and
	 * saved; onExit does the same.
	 */
	public final void onHide() {
		if (((screen == 39) && (gameLevel.state == -1)) || (screen == 22)
				|| (screen == 24) || (screen == 35))
			stopMusic();
		if (((screen == 39) && (gameLevel.state == -1)) || (screen == 22)
				|| (screen == 24) || (screen == 35)) {
			saveState();
			saveSettings();
		}
	}

	public final void onExit() {
		if (((screen == 39) && (gameLevel.state == -1)) || (screen == 22)
				|| (screen == 24) || (screen == 35))
			stopMusic();
		if (((screen == 39) && (gameLevel.state == -1)) || (screen == 22)
				|| (screen == 24) || (screen == 35)) {
			saveState();
			saveSettings();
		}
	}

	/**
	 * Effects play only in mode 2; the index must be 0 to 5.
	 */
	public final void playSound(int index) {
		if ((soundOn) && (soundMode == 2)) {
			soundEffects[index].play(1);
		}
	}

	public final void setSetting(int index, int value) {
		settings[index] = value;
	}

	public final int getSetting(int index) {
		return settings[index];
	}

	/**
	 * Copies pet progress into numbered slots of settings; saveSettings is called separately
	 * afterwards. Flag arrays become bit masks, with flag i at bit i − 32k of slot 63 + k;
	 * tutorial flag 40, for example, is bit 8 of slot 64. The name takes slots 46 to 55, one char
	 * each padded with 0, and the clock is truncated to whole minutes.
	 */
	private void saveState() {
		if (gameLevel != null) {
			setSetting(12, gameLevel.getMode());
			setSetting(14, gameLevel.location);
		}
		else {
			setSetting(12, gameMode);
			setSetting(14, location);
		}

		setSetting(13, resumeScreen);
		setSetting(11, (int) clock);
		setSetting(15, coins);
		setSetting(16, hitPoints);
		setSetting(17, fitness);
		setSetting(18, tricks);
		setSetting(19, lastFeedTime);
		setSetting(20, lastPlayTime);
		setSetting(21, lastWashTime);
		setSetting(22, lastWalkTime);
		setSetting(23, lastPetTime);
		setSetting(24, lastSleepTime);
		setSetting(25, lastTrainTime);
		setSetting(26, lastLessonTime);
		setSetting(28, energy);
		setSetting(29, health);
		setSetting(30, mood);
		setSetting(31, lastDecayTime);
		setSetting(33, attention);
		setSetting(32, lastMoodTime);
		setSetting(34, neglectCount);
		setSetting(35, careCount);
		setSetting(36, lastCheckTime);
		setSetting(37, flags[0] ? 1 : 0);
		setSetting(38, flags[1] ? 1 : 0);
		setSetting(39, flags[2] ? 1 : 0);
		setSetting(40, mealTime);
		setSetting(41, life);
		setSetting(56, cupsGold);
		setSetting(57, cupsSilver);
		setSetting(58, cupsBronze);
		setSetting(59, cupsTotal);
		setSetting(42, obedience);
		setSetting(69, lastTipId);

		// flag arrays are packed into 32-bit settings
		int bits = 0;
		for (int i = 0; i < 32; i++) bits |= (tutorialFlags[i] ? 1 : 0) << i;
		setSetting(63, bits);
		bits = 0;
		for (int i = 32; i < 64; i++) bits |= (tutorialFlags[i] ? 1 : 0) << i - 32;
		setSetting(64, bits);
		bits = 0;
		for (int i = 64; i < 96; i++) bits |= (tutorialFlags[i] ? 1 : 0) << i - 64;
		setSetting(65, bits);
		bits = 0;
		for (int i = 0; i < 10; i++) bits |= (items[i] ? 1 : 0) << i;
		setSetting(67, bits);
		bits = 0;
		for (int i = 0; i < awards.length; i++) bits |= (awards[i] ? 1 : 0) << i;
		setSetting(70, bits);
		if (dogName != null) {
			for (int i = 0; i < 10; i++) if (i < dogName.length()) setSetting(i + 46, dogName.charAt(i));
			else setSetting(i + 46, 0);
		}

		bits = 0;
		for (int i = 0; i < 15; i++) bits |= (collected[i] ? 1 : 0) << i;
		setSetting(66, bits);
	}

	/**
	 * A slot 8 value of 0 means there is no game yet. Slot 8 is then set to 1, and the pet starts
	 * at clock 600 with every timestamp set there, 100 coins, obedience 50, and cleared flags and
	 * training slots. Otherwise each field is read back from the slots saveState uses. Both paths
	 * then reload the collection bits from slot 66 and clear visitTimer.
	 */
	public final void loadState() {
		if (getSetting(8) == 0) {
			setSetting(8, 1);
			gameMode = 0;
			location = 4;
			resumeScreen = 39;
			clock = 600.0F;
			lastFeedTime = (int) clock;
			lastPlayTime = (int) clock;
			lastWashTime = (int) clock;
			lastWalkTime = (int) clock;
			lastPetTime = (int) clock;
			lastSleepTime = (int) clock;
			lastTrainTime = (int) clock;
			lastLessonTime = (int) clock;
			lastDecayTime = (int) clock;
			lastMoodTime = (int) clock;
			lastCheckTime = (int) clock;
			mealTime = -1;
			life = (int) clock;
			cupsGold = 0;
			cupsSilver = 0;
			cupsBronze = 0;
			cupsTotal = 0;
			coins = 100;
			hitPoints = 0;
			fitness = 0;
			tricks = 0;
			obedience = 50;
			// One row per pet type. Health, energy and mood start at columns 0, 1 and 2 times 20;
			// type 1, {3, 2, 3}, gives health 60, energy 40 and mood 60.
			int[][] startStats = { { 2, 3, 2 }, { 3, 2, 3 },
					{ 3, 3, 2 }, { 4, 3, 2 }, { 2, 3, 3 }, { 2, 4, 2 },
					{ 3, 2, 3 }, { 4, 2, 3 }, { 3, 4, 3 }, { 2, 3, 4 } };

			energy = (startStats[petType][1] * 20);
			health = (startStats[petType][0] * 20);
			mood = (startStats[petType][2] * 20);
			attention = 0;
			neglectCount = 0;
			careCount = 0;
			flags[0] = false;
			flags[1] = false;
			flags[2] = false;
			// Slots 43 to 45 are the training levels read as settings[43 + selection]; slot 60
			// holds the intro-seen bits and slot 61 the finished bits of the training screen.
			setSetting(45, 0);
			setSetting(43, 0);
			setSetting(44, 0);
			setSetting(60, 0);
			setSetting(61, 0);
			setSetting(68, 0);
			for (int i = 0; i < tutorialFlags.length; i++) tutorialFlags[i] = false;
			for (int i = 0; i < awards.length; i++) awards[i] = false;
			for (int i = 0; i < items.length; i++) items[i] = false;
			lastTipId = -1;
			searchCooldown = 0;
			raceCooldown = 0;
			showCooldown = 0;
		} else {
			gameMode = getSetting(12);
			location = getSetting(14);
			resumeScreen = getSetting(13);
			clock = getSetting(11);
			coins = getSetting(15);
			hitPoints = getSetting(16);
			fitness = getSetting(17);
			tricks = getSetting(18);
			lastFeedTime = getSetting(19);
			lastPlayTime = getSetting(20);
			lastWashTime = getSetting(21);
			lastWalkTime = getSetting(22);
			lastPetTime = getSetting(23);
			lastSleepTime = getSetting(24);
			lastTrainTime = getSetting(25);
			lastLessonTime = getSetting(26);
			energy = getSetting(28);
			health = getSetting(29);
			mood = getSetting(30);
			lastDecayTime = getSetting(31);
			attention = getSetting(33);
			lastMoodTime = getSetting(32);
			neglectCount = getSetting(34);
			careCount = getSetting(35);
			lastCheckTime = getSetting(36);
			flags[0] = (getSetting(37) == 1);
			flags[1] = (getSetting(38) == 1);
			flags[2] = (getSetting(39) == 1);
			mealTime = getSetting(40);
			life = getSetting(41);
			obedience = getSetting(42);
			cupsGold = getSetting(56);
			cupsSilver = getSetting(57);
			cupsBronze = getSetting(58);
			cupsTotal = getSetting(59);
			lastTipId = getSetting(69);
			int bits = getSetting(67);
			for (int i = 0; i < 10; i++) items[i] = ((bits & 1 << i) != 0);
			bits = getSetting(70);
			for (int i = 0; i < awards.length; i++) awards[i] = ((bits & 1 << i) != 0);
			bits = getSetting(63);
			int i;
			for (i = 0; i < 32; i++) tutorialFlags[i] = ((bits & 1 << i) != 0);
			bits = getSetting(64);
			for (; i < 64; i++) tutorialFlags[i] = ((bits & 1 << i - 32) != 0);
			bits = getSetting(65);
			for (; i < 96; i++) tutorialFlags[i] = ((bits & 1 << i - 64) != 0);
			String str = "";
			for (i = 0; i < 10; i++) {
				int ch;
				// Zero slots are skipped, so a name shorter than ten characters comes back without
				// padding.
				if ((ch = getSetting(i + 46)) != 0) str = new StringBuffer().append(str).append((char) ch).toString();
			}
			dogName = str;
		}
		int bits = getSetting(66);
		for (int i = 0; i < 15; i++) collected[i] = ((bits & 1 << i) != 0);
		for (int i = 0; i < visitTimer.length; i++) visitTimer[i] = 0;
	}

	/**
	 * Replaces only the first occurrence of from and returns source unchanged when from is absent.
	 * For example, ("LEVEL %1", "%1", "3") gives "LEVEL 3".
	 */
	protected static String replaceFirst(String source, String from, String to) {
		int index;
		if ((index = source.indexOf(from)) != -1) {
			String str = source.substring(0, index);
			str = new StringBuffer().append(str).append(to).toString();
			int rest;
			if ((rest = index + from.length()) < source.length()) str = new StringBuffer().append(str).append(source.substring(rest)).toString();
			return str;
		}
		return source;
	}

	/**
	 * Shows pause screen 47 in place of the current screen without setScreen, so the game's images
	 * stay loaded. It saves the screen and selection for resuming and builds three entries: resume
	 * (40), sound (41) and save-and-quit (10).
	 */
	public final void openPauseMenu() {
		pausedScreen = screen;
		savedSelection = selection;
		String[] entries = new String[3];
		entries[0] = getText(7);
		menuIds[0] = 40;
		entries[1] = new StringBuffer().append(getText(10)).append(": ").append(getText(soundOn ? (soundMode == 1 ? 11 : 12)
				: 14)).toString();
		menuIds[1] = 41;
		entries[2] = getText(34);
		menuIds[2] = 10;
		setupMenu(menuMargin, titleY, width - (menuMargin << 1), height - titleY - softKeyHeight, entries, 0, 1, 0, 4,
				1, 0, 1);
		setSoftKeys(3, 5, -1, false);
		screen = 47;
	}

	/**
	 * One game tick. The cooldowns count down first. Input then goes to the hint box, then to the
	 * status overlay. Only when neither is up (or on the pause screen) does it reach the rotation
	 * message, the popup and the current screen's own branch.
	 */
	public final void update() {
		if (screen != 47) ticks += 1;
		if (searchCooldown > 0) searchCooldown -= 1;
		if (raceCooldown > 0) raceCooldown -= 1;
		if (showCooldown > 0) showCooldown -= 1;
		// While a hint is showing, only the right soft key is read, and it closes the hint.
		if (hintVisible) {
			if (keyRightSoft) {
				playSound(0);
				hintVisible = false;
				clearKeys();
			}
		} else if (statusVisible && (screen != 47)) {
			// Two tutorial hints chain once on locations 1 and 2: text 148 after flag 21 or 22,
			// then text 149 once 148 has been seen. Each one sets hintVisible, so the second waits
			// until the first is closed.
			if ((tutorialEnabled)
					&& ((tutorialFlags[21]) || (tutorialFlags[22]))
					&& ((gameLevel.location == 1) || (gameLevel.location == 2))
					&& (!tutorialFlags[23]) && (!hintVisible)) {
				hintBox.setText(getText(148), textMargin, textMargin, width - (textMargin << 1),
						height - textMargin - softKeyHeight, 8, 0, 1, 1);
				lastTipId = 148;
				hintVisible = true;
				tutorialFlags[23] = true;
			}
			if ((tutorialEnabled) && (tutorialFlags[23])
					&& ((gameLevel.location == 1) || (gameLevel.location == 2))
					&& (!tutorialFlags[24]) && (!hintVisible)) {
				lastTipId = 149;
				hintBox.setText(getText(149), textMargin, textMargin, width - (textMargin << 1),
						height - textMargin - softKeyHeight, 8, 0, 1, 1);
				hintVisible = true;
				tutorialFlags[24] = true;
			}
			// Down and up move statusSelection between 0 and 2 and slide the row window. Fire
			// opens help text 197 + row, 0 closes the overlay and stamps tutorialTime, and the
			// right key opens the pause menu.
			if ((keyDown) || (keyEight)) {
				keyEight = false;
				keyDown = false;
				if (statusSelection < 2) statusSelection += 1;
				if (statusSelection >= visibleRows + firstRow) firstRow += 1;
			} else if ((keyUp) || (keyTwo)) {
				keyTwo = false;
				keyUp = false;
				if (statusSelection > 0) statusSelection -= 1;
				if (statusSelection < firstRow) firstRow -= 1;
			} else if ((keyFire) || (keyFive)) {
				keyFive = false;
				keyFire = false;
				switch (statusSelection) {
					case 0:
					case 1:
					case 2:
						hintBox.setText(getText(197 + statusSelection), textMargin, textMargin, width - (textMargin << 1),
								height - textMargin - softKeyHeight, 8, 0, 1, 1);
						hintVisible = true;
						break;
					default:
						break;
				}
			} else if (keyZero) {
				keyZero = false;
				statusVisible = false;
				tutorialTime = (int) clock;
			} else if (keyRightSoft) {
				keyRightSoft = false;
				openPauseMenu();
			}
		}
		if ((!statusVisible) && (!hintVisible) || (screen == 47)) {
			// Rotated mode shows a message built once from the seven SSC strings. It keeps those
			// whose locale is still available, joins them with \N and cuts the trailing \N. The
			// first tick builds it and later ticks only update it; no other logic runs until
			// rotation ends.
			if ((rotated) && (screen > 0)) {
				if (rotateMessage == null) {
					rotateMessage = new TextBox(this);
					String str = "";
					ResourceReader reader = openResource("SSC");
					for (int i = 0; i < 7; i++) {
						String line = reader.readString();
						if (locales[i] != null) str = new StringBuffer().append(str).append(line).append("\\N").toString();
					}
					rotateMessage.setText(str.substring(0, str.length() - 2),
							0, 0, width, height, 8, 0, 1, 0);
					return;
				}
				rotateMessage.update();
				return;
			}
			if (rotateMessage != null) rotateMessage = null;
			// Fire, 5 or the left key closes the popup and restores the soft keys saved by
			// showPopup. On the level screen, the level's two time fields are also reset to the
			// current time.
			if ((popupVisible) && (screen != 47) && (screen != 50)) {
				popupBox.update();
				if (keyFive | keyFire | keyLeftSoft) {
					playSound(0);
					clearKeys();
					popupVisible = false;
					actionIcons = null;
					clearKeys();
					setSoftKeys(savedLeftKeyText, savedRightKeyText, savedCenterKeyText, savedSoftBarFilled);
					if (screen == 39) {
						gameLevel.lastTime = System.currentTimeMillis();
						gameLevel.startTime = System.currentTimeMillis();
					}
					if (popupTarget != 101) setScreen(popupTarget);
				} else if ((keyRightSoft) && (popupTarget != 101)) {
					playSound(0);
					keyRightSoft = false;
					popupVisible = false;
					actionIcons = null;
					clearKeys();
					setSoftKeys(leftKeyText, rightKeyText, centerKeyText, softBarFilled);
				}
			}
			// Per-screen logic runs only when no popup is showing, except on 47 and 50, where
			// paint never draws popups.
			if ((!popupVisible) || (screen == 47) || (screen == 50)) {
				if (screen == 56) {
					textBox.update();
					if (arrowBlinkTick > 0) arrowBlinkTick -= 1;
					if (rightArrowTick > 0) rightArrowTick -= 1;
					// Left and right step to the previous or next collected entry, wrapping within
					// 0 to 14. selection is not -1 only when something is collected, so the loops
					// always end.
					if (selection != -1) {
						if (keyLeft) {
							keyLeft = false;
							arrowBlinkTick = 5;
							do {
								selection -= 1;
								if (selection < 0) selection = 14;
							}
							while (!collected[selection]);
							textBox.setText(getText(68 + selection));
						}
						if (keyRight) {
							keyRight = false;
							rightArrowTick = 5;
							do {
								selection += 1;
								if (selection >= 15) selection = 0;
							} while (!collected[selection]);
							textBox.setText(getText(68 + selection));
						}
					}
					// Leaving sets screen 39 directly, so the running level stays as it was.
					if (keyRightSoft) {
						playSound(0);
						clearKeys();
						collectionImage = null;
						arrowImage = null;
						setSoftKeys(-1, -1, -1, false);
						screen = 39;
					}
				}
				else if (screen == 34) {
					if (arrowBlinkTick > 0) arrowBlinkTick -= 1;
					if (rightArrowTick > 0) rightArrowTick -= 1;
					// Left and right wrap the selection within 0 to 8, and the right soft key
					// returns to the hub through the loading screen.
					if (keyLeft) {
						keyLeft = false;
						arrowBlinkTick = 5;
						selection -= 1;
						if (selection < 0) selection = 8;
					}
					if (keyRight) {
						keyRight = false;
						rightArrowTick = 5;
						selection += 1;
						if (selection >= 9) selection = 0;
					}
					if (keyRightSoft) {
						playSound(0);
						choosingVenue = false;
						showLoading = true;
						setScreen(35);
					}
				}
				else if (screen == 35) {
					// Tutorial messages come in a fixed order: texts 123, 124 (with the dog name)
					// and 137. Each requires that no popup is showing, so at most one opens per
					// tick.
					if ((!tutorialFlags[8]) && (tutorialFlags[0]) && (tutorialEnabled) && (!popupVisible)) {
						showMessage(getText(123));
						lastTipId = 123;
						tutorialFlags[8] = true;
					}
					if ((!tutorialFlags[9]) && (tutorialFlags[8]) && (tutorialEnabled) && (!popupVisible)) {
						showMessage(replacePlaceholder(getText(124), dogName));
						lastTipId = 124;
						tutorialFlags[9] = true;
					}
					if ((tutorialEnabled) && (tutorialFlags[36]) && (!tutorialFlags[37]) && (!popupVisible)) {
						tutorialFlags[37] = true;
						showMessage(getText(137));
						lastTipId = 137;
						tutorialTime = (int) clock;
					}
					if (arrowBlinkTick > 0) arrowBlinkTick -= 1;
					if (rightArrowTick > 0) rightArrowTick -= 1;
					// Once selectDelay passes 5, the chosen cell is carried out.
					if (selectDelay > 0) {
						if (selectDelay++ > 5) {
							selectDelay = 0;
							// Venue mode needs a location other than the level's current one, with
							// 4 and 5 counted as the same place; the same place shows text 175.
							// Tutorial steps can refuse with text 159 or 160. Otherwise level mode
							// 1 starts at that location.
							if (choosingVenue) {
								if ((gameLevel.location != selection) && ((gameLevel.location != 4) || (selection != 5)) && ((gameLevel.location != 5) || (selection != 4))) {
									if ((tutorialFlags[18]) && (!tutorialFlags[19]) && (tutorialEnabled) && (selection != 1) && (selection != 2)) {
										if (!popupVisible)
											showMessage(getText(159));
									} else if ((tutorialEnabled) && (tutorialFlags[24]) && (!tutorialFlags[25]) && (selection != 1) && (selection != 2)) {
										if (!popupVisible)
											showMessage(getText(160));
									} else {
										choosingVenue = false;
										location = selection;
										gameMode = 1;
										showLoading = true;
										setScreen(39);
									}
								}
								else showMessage(getText(175));
								playSound(0);
							} else {
								// Cells: 0 opens the shop (22), 1, 2, 4 and 5 start a level in
								// mode 0 at that location, and 3 opens the training menu (32).
								switch (selection) {
									case 0:
										playSound(0);
										showLoading = true;
										setScreen(22);
										break;
									case 1:
									case 2:
									case 4:
									case 5:
										playSound(0);
										gameMode = 0;
										location = selection;
										showLoading = true;
										setScreen(39);
										break;
									case 3:
										playSound(0);
										showLoading = true;
										selection = 0;
										setScreen(32);
										break;
									default:
										break;
								}
							}
						}
					}
					else {
						// The six cells form three rows of two. Left and right step by 1 and up
						// and down by 2, all wrapping; for example, going up from cell 1 gives −1,
						// which becomes 5.
						if (keyLeft) {
							keyLeft = false;
							arrowBlinkTick = 5;
							selection -= 1;
							if (selection < 0) selection = 5;
						} else if (keyRight) {
							keyRight = false;
							rightArrowTick = 5;
							selection += 1;
							if (selection >= 6) selection = 0;
						} else if (keyDown) {
							keyDown = false;
							selection += 2;
							if (selection >= 6) selection %= 6;
						} else if (keyUp) {
							keyUp = false;
							selection -= 2;
							if (selection < 0) selection = (6 + selection);
						}
						// Confirming checks the tutorial first. While flag 12 is set without 14,
						// only cell 4 is accepted; while 9 is set without 10, only cell 0. While
						// 24 is set without 25, cells other than 1 and 2 get text 160, and before
						// flag 37, cell 3 gets text 202. An accepted cell starts selectDelay.
						if ((keyLeftSoft) | (keyFire) | (keyFive)) {
							playSound(0);
							clearKeys();
							if ((!tutorialFlags[14]) && (tutorialFlags[12]) && (tutorialEnabled)) {
								if (selection != 4) {
									if (!popupVisible)
										showMessage(getText(144));
								} else selectDelay += 1;
							} else if ((!tutorialFlags[10]) && (tutorialFlags[9]) && (tutorialEnabled)) {
								if (selection != 0) {
									if (!popupVisible)
										showMessage(getText(141));
								} else selectDelay += 1;
							} else if ((tutorialEnabled) && (tutorialFlags[24]) && (!tutorialFlags[25]) && (selection != 1) && (selection != 2)) {
								if (!popupVisible)
									showMessage(getText(160));
							} else if ((tutorialEnabled) && (!tutorialFlags[37])
									&& (selection == 3)) {
								if (!popupVisible)
									showMessage(getText(202));
							} else selectDelay += 1;
						}

						if (keyRightSoft) {
							playSound(0);
							clearKeys();
							openPauseMenu();
						}
					}
				} else if (screen == 24) {
					petScreen.update();
				} else if (screen == 22) {
					shopScreen.update();
				} else if (screen == 39) {
					if (gameLevel != null) gameLevel.update();
				}
				else if (screen == 47) {
					updateMenu();

					// Entry 10 saves and asks with text 24: its left key goes to 10 and its right
					// key back to 47. Entry 40 resumes by setting the right soft key flag.
					if ((keyLeftSoft) || (keyFire) || (keyFive)) {
						clearKeys();
						playSound(0);
						switch (this.menuIds[selection]) {
							case 10:
								saveState();
								saveSettings();
								statusVisible = false;

								showDialog(getText(24), getText(1), getText(2), 10, 47, false);
								break;
							case 40:
								keyRightSoft = true;
								break;

							// Sound cycles off → music (1) → effects (2) → off. Only soundMode
							// goes to slot 3, so turning sound off leaves 2 stored.
							case 41: {
								if (!soundOn) {
									soundOn = true;
									soundMode = 1;
									playMusic(0);
								}
								else if (soundMode == 1) {
									stopMusic();
									soundMode = 2;
								}
								else soundOn = false;

								settings[3] = soundMode;
								saveSettings();
								String str = new StringBuffer().append(
										getText(10)).append(
										": ").append(
										getText(soundOn ? (soundMode == 1 ? 11
												: 12)
												: 14)).toString();
								setMenuItem(selection, str);
								break;
							}
							default:
								break;
						}
					}
					// On resume, screen 32 is rebuilt by setScreen, because its menu uses the same
					// fields the pause menu overwrote. Other screens are restored directly with
					// the saved selection, the music restarts and the level's time fields are
					// reset.
					if (keyRightSoft) {
						playSound(0);
						if (pausedScreen == 32) {
							setScreen(32);
							selection = savedSelection;
						} else {
							keyRightSoft = false;
							screen = pausedScreen;
							selection = savedSelection;
							playMusic(0);
							if (screen == 39) {
								gameLevel.lastTime = System.currentTimeMillis();
								gameLevel.startTime = System.currentTimeMillis();
							}
							if (popupVisible) setSoftKeys(3, -1, -1, false);
							else setSoftKeys(-1, -1, -1, false);
						}
					}
				}
				else if (screen == 0) {
					// Startup takes one step each time ticks passes the delay: 2 ticks, or 60 at
					// step 11. Steps 0 to 8 read properties and load fonts, texts, colours,
					// images, music and effects. Steps 9 to 11 only wait while paint widens the L1
					// image, and step 12 goes to screen 5.
					int delay = 2;
					if (loadStep == 11) delay = 60;
					if (ticks > delay) {
						ticks = 0;
						if (loadStep == 0) {
							try {
								// demoMode is false only when the demo property equals the fixed
								// unlock string; if reading it throws, demoMode stays false.
								String str = midlet.getAppProperty("C2M-Demo");
								demoMode = (str == null) || (str.compareTo("DEMO_UNLOCK_CODE") != 0);
							} catch (Throwable ex) {
							}
							String text;
							// A non-empty language-list property removes every locale it doesn't
							// name; index 0 also survives when en-US is listed.
							if (((text = midlet.getAppProperty("C2M-LangList")) != null) && (text.length() != 0)) for (int i = 0; i < locales.length; i++)
								if ((locales[i] != null) && (text.indexOf(locales[i]) == -1) && ((i > 0) || (text.indexOf("en-US") == -1)))
									locales[i] = null;
							// Without a buy link for en-GB, index 0 is renamed en-US, so property
							// lookups use that key.
							if ((locales[0] != null) && (((text = midlet.getAppProperty(new StringBuffer().append(
									"C2M-URL-").append(locales[0]).toString())) == null) || (text.length() == 0)))
								locales[0] = "en-US";
							locales[4] = null;

							// A slot 1 value of 0 means no language has been chosen yet, so the
							// first available one is used; otherwise slot 2 holds the choice.
							if (settings[1] == 0) {
								language = 0;

								if (locales[language] == null) {
									language = 0;

									while ((language < locales.length) && (locales[language] == null))
										language += 1;
								}
							}
							else language = settings[2];
							lastMenu = 0;

							// defaultName becomes A followed by four underscores.
							defaultName = "A";
							for (int i = 1; i < 5; i++) defaultName = new StringBuffer().append(defaultName).append("_").toString();

							// Slot 7 records that both high-score tables have been seeded with
							// eight default entries.
							if (settings[7] == 0) {
								settings[7] = 1;

								for (int table = 0; table < 2; table++) {
									addHighScore(10000, "REX  ", table);
									addHighScore(9000, "BUDDY", table);
									addHighScore(8000, "MAX  ", table);
									addHighScore(7000, "ROCKY", table);
									addHighScore(6000, "BELLA", table);
									addHighScore(5000, "DAISY", table);
									addHighScore(4000, "LUCKY",
											table);
									addHighScore(3000, "SPOT ", table);
								}
							}
							saveSettings();
						}

						if (loadStep == 1) loadFonts();
						if (loadStep == 2) loadTexts(true);
						if (loadStep == 3) {
							menuIds = new int[16];
							// Colour resource C: background, soft-bar and soft-text colours,
							// followed by three more ints that are read and ignored.
							ResourceReader reader = openResource("C");
							backgroundColor = reader.readInt();
							softBarColor = reader.readInt();
							softTextColor = reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							setSoftKeys(-1, -1, -1, true);
						}
						if (loadStep == 4) {
							mainButtons = loadImage("BUT");
							smallButtons = loadImage("PB");
							shopGrid = loadImage("SHF");
							buttonStrip = loadImage("SHSK");
							petScreen = new PetScreen(this);
							softKeyHeight = (buttonStrip.getHeight() / 5);
							menuMargin = 8;
							textMargin = 13;
						}
						if (loadStep == 5) {
							// Four tracks load, though playMusic only ever starts index 0.
							musicTracks = new MidiPlayer[4];
							musicTracks[0] = loadMusic("MMENU");
							musicTracks[1] = loadMusic("MWIN");
							musicTracks[2] = loadMusic("MLOSE");
							musicTracks[3] = loadMusic("MINGAME");
						}

						if (loadStep == 6) {
							// The six effects load across steps 6 to 8, two per step.
							soundEffects = new SoundEffect[6];
							soundEffects[0] = loadSound("SBUTTON", 0);
							soundEffects[1] = loadSound("PJINGLE", 0);
						}

						if (loadStep == 7) {
							soundEffects[2] = loadSound("NJINGLE", 0);
							soundEffects[3] = loadSound("BARK1", 0);
						}

						if (loadStep == 8) {
							soundEffects[4] = loadSound("BARK2", 0);
							soundEffects[5] = loadSound("SCRATCH", 0);
						}

						if (loadStep == 12) setScreen(5);

						loadStep += 1;
					}
				} else if (screen == 7) {
					updateMenu();
					// Confirming takes the language id from menuIds, stores it in slots 1 and 2,
					// and reloads the texts. The first choice continues to 41; a later one returns
					// to options with lastMenu 7, so the language entry stays highlighted.
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						playSound(0);
						clearKeys();
						showLoading = true;
						language = this.menuIds[selection];
						settings[1] = 1;
						settings[2] = language;
						saveSettings();
						showLoading = true;
						if (previousLanguage == -1) {
							previousLanguage = language;
							loadTexts(false);
							setScreen(41);
						} else {
							previousLanguage = language;
							loadTexts(false);
							lastMenu = 7;
							setScreen(16);
						}

					}
					// Back is allowed only once a language exists, and it restores that language.
					if (keyRightSoft) {
						keyRightSoft = false;
						if (previousLanguage != -1) {
							playSound(0);
							language = previousLanguage;
							lastMenu = 7;
							setScreen(16);
						}
					}
				}
				else if (screen == 4) {
					// Splashes 4, 5 and 6 each stay for 100 ticks or until fire or 5. After 6, the
					// language menu follows if no language was chosen; otherwise the texts load
					// and 41 follows.
					if ((ticks > 100) || (keyFive) || (keyFire))
						setScreen(5);
				}
				else if (screen == 5) {
					if ((ticks > 100) || (keyFive) || (keyFire))
						setScreen(6);
				}
				else if (screen == 6) {
					if ((ticks > 100) || (keyFive) || (keyFire)) {
						if (settings[1] == 0) {
							previousLanguage = -1;
							setScreen(7);
							return;
						}
						language = settings[2];
						loadTexts(false);
						setScreen(41);
					}

				}
				else if (screen == 41) {
					updateMenu();
					textBox.update();
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						clearKeys();
						// soundOn becomes true only for the entry with id 1.
						soundOn = (this.menuIds[selection] == 1);
						showLoading = true;
						setScreen(42);
					}
				}
				else if (screen == 42) {
					if ((keyFive) || (keyFire) || (ticks > 100)) setScreen(10);

				}
				else if (screen == 51)
				{
					if (ticks > 4) setScreen(nextScreen);
				}
				else if (screen == 10) {
					updateMenu();
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						keyFive = false;
						keyFire = false;
						keyLeftSoft = false;
						playSound(0);
						// Ids 11, 16, 17 and 18 are screens opened through loading. Id 49 saves
						// and asks with text 25: confirming goes to 58 in demo mode or 57
						// otherwise, and cancelling returns here. Id 59 opens the buy offer in
						// demo mode; otherwise it asks with text 251 before going to link screen
						// 59.
						switch (this.menuIds[selection]) {
							case 11:
							case 16:
							case 17:
							case 18:
								showLoading = true;
								setScreen(this.menuIds[selection]);
								break;
							case 49:
								saveState();
								saveSettings();
								buyFromMenu = false;
								showDialog(getText(25), getText(1), getText(2),
										demoMode ? 58 : 57,
										screen, false);
								break;
							case 59:
								if (demoMode) {
									showLoading = true;
									buyFromMenu = true;
									setScreen(58);
									break;
								}
								showDialog(getText(251), getText(1),
										getText(2), 59, 10,
										false);
								break;
							default:
								break;
						}

					}

				}
				else if (screen == 11) {
					updateMenu();
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						clearKeys();
						playSound(0);
						switch (this.menuIds[selection]) {
							// New game: when a saved game exists, text 23 asks for confirmation
							// before going to 12.
							case 0:
								showLoading = true;
								choosingVenue = false;
								selection = 0;
								if (getSetting(8) == 1) {
									showDialog(getText(23), getText(3),
											getText(5), 12, screen,
											false);
									break;
								}
								setScreen(12);
								break;
							// Continue: loadState reads the slots, a fresh PetScreen replaces the
							// old one, and resumeScreen is entered.
							case 1:
								showLoading = true;
								choosingVenue = false;
								loadState();
								petScreen.release();
								petScreen = null;
								petScreen = new PetScreen(this);
								setScreen(resumeScreen);
								selection = 0;

								break;
							default:
								break;
						}
					}

					if (keyRightSoft) {
						playSound(0);
						clearKeys();
						showLoading = true;
						setScreen(10);
					}

				} else if (screen == 12) {
					updateMenu();
					if (((keyFire) || (keyFive))) {
						clearKeys();
						playSound(0);
						switch (this.menuIds[selection]) {
							case 0: {
								// Display.setCurrent shows a NameInputBox in place of this canvas.
								NameInputBox prompt = new NameInputBox(this, getText(205), "", 10, 0);
								Display.getDisplay(midlet).setCurrent(prompt);
								break;
							}
							case 1:
								// The pet type toggles between 0 and 1.
								petType += 1;
								if (petType > 1) petType = 0;
								setMenuItem(selection, getText(207 + petType));
								break;
							default:
								break;
						}
					}
					if (keyRightSoft) {
						playSound(0);
						clearKeys();
						showLoading = true;
						setScreen(11);
					}
					else if (keyLeftSoft) {
						// The left key creates the pet. setScreen(12) cleared slot 8, so loadState
						// takes the new-game branch. saveState then stores the pet with the chosen
						// name, and resumeScreen, now 39, opens.
						playSound(0);
						clearKeys();
						showLoading = true;
						choosingVenue = false;
						selection = 0;
						loadState();
						saveState();
						saveSettings();
						petScreen.release();
						petScreen = null;
						petScreen = new PetScreen(this);
						setScreen(resumeScreen);
					}
				}
				else if (screen == 32) {
					// Phases 0, 1 and 3 accept a choice; phases 2 and 4 only show text.
					if ((trainingState != 2) && (trainingState != 4)) {
						if (trainingState == 0) updateMenu();
						else textBox.update();
						if (((keyFire) || (keyFive) || (keyLeftSoft))) {
							clearKeys();
							playSound(0);

							// The stored level for the entry and gameMode (the entry id, 2, 3 or
							// 4) are read first; a level below 0 counts as 0 for the checks.
							level = settings[43 + selection];
							gameMode = this.menuIds[selection];
							boolean locked = false;
							boolean coolingDown = false;
							if (gameMode == 2) {
								// Mode 2 needs all three items of the level's group of three;
								// level 4, for example, is group 1 and needs items 3, 4 and 5.
								// Mode 3 needs items 2 and 4, and mode 4 needs item 5 plus a
								// pet-screen item chosen through timedLevels.
								int group = (level < 0 ? 0 : level) / 3;
								for (int i = group * 3; i <= 2 + group * 3; i++)
									if (!items[i]) {
										locked = true;
										break;
									}
								coolingDown = searchCooldown > 0;
							} else if (gameMode == 3) {
								locked = !(items[4] && items[2]);
								coolingDown = raceCooldown > 0;
							} else if (gameMode == 4) {
								locked = !(items[5] && petScreen.hasItem(GameLevel.timedLevels[level < 0 ? 0 : level] ? 20 : 0, 0));
								coolingDown = showCooldown > 0;
							}
							// Bit selection of slot 60 records that the intro text 98 + selection
							// has been shown.
							boolean introSeen = (settings[60] & 1 << selection) != 0;

							if (locked) {
								String description = new StringBuffer().append(getText(84 + selection)).append("\\N\\N").append(getText(92 + selection)).toString();

								int top = titleY + smallHeight;
								textBox.setText(description, textMargin, top, width - (textMargin << 1), height - top - softKeyHeight, 8, 0, 1, 0);

								trainingState = 4;

								setSoftKeys(-1, 5, -1, false);
							} else if (coolingDown) {
								String description = new StringBuffer().append(getText(84 + selection)).append("\\N\\N").append(getText(91)).toString();

								int top = titleY + smallHeight;
								textBox.setText(description, textMargin, top, width - (textMargin << 1), height - top - softKeyHeight, 8, 0, 1, 0);

								trainingState = 4;

								setSoftKeys(-1, 5, -1, false);
							} else if ((trainingState == 0) && (!introSeen)) {
								String description = new StringBuffer().append(getText(84 + selection)).append("\\N\\N").append(getText(98 + selection)).toString();

								int top = titleY + smallHeight;
								textBox.setText(description, textMargin, top, width - (textMargin << 1), height - top - softKeyHeight, 8, 0, 1, 0);

								trainingState = 1;
								settings[60] = settings[60] | 1 << selection;
								saveSettings();
								setSoftKeys(3, 5, -1, false);
							} else {
								// Every training mode is played at location 2.
								location = 2;

								boolean finished;
								if (trainingState == 0) {
									// A mode counts as finished when bit gameMode − 2 of slot 61
									// is set and the level is -1; this is only checked from the
									// menu phase.
									finished = ((settings[61] & 1 << gameMode - 2) != 0) && (level == -1);
								} else finished = false;
								String description;
								if (finished) {
									description = new StringBuffer().append(getText(84 + selection)).append("\\N\\N").append(getText(89)).toString();
									trainingState = 3;
								} else {
									// Otherwise a level of -1 becomes 0 and is saved before the
									// goal text is shown.
									if (level == -1) {
										level = 0;
										settings[43 + selection] = level;
										saveSettings();
									}
									description = new StringBuffer().append(getText(84 + selection)).append("\\N").append(getText(90)).append(" ").append(level + 1).append("\\N\\N").toString();

									String goal = getText(95 + selection);

									// %1 takes the level's target from GameLevel's table for the
									// mode, and mode 4 also fills %2 with text 101 or 102.
									if (gameMode == 2)
										goal = replaceFirst(goal, "%1", new StringBuffer().append("").append(GameLevel.targetScores[level]).toString());

									else if (gameMode == 3)
										goal = replaceFirst(goal, "%1", new StringBuffer().append("").append(GameLevel.targetTimes[level]).toString());

									else if (gameMode == 4) {
										goal = replaceFirst(replaceFirst(goal, "%1", new StringBuffer().append("").append(GameLevel.targetCounts[level]).toString()),
												"%2", getText(GameLevel.timedLevels[level] ? 102 : 101));
									}

									description = new StringBuffer().append(description).append(goal).toString();

									trainingState = 2;
								}

								int top = titleY + smallHeight;
								textBox.setText(description, textMargin, top, width - (textMargin << 1), height - top - softKeyHeight, 8, 0, 1, 0);
								setSoftKeys(3, 5, -1, false);
							}
						}

						if (keyRightSoft) {
							clearKeys();
							playSound(0);
							if (trainingState == 0) openPauseMenu();
							else {
								trainingState = 0;
								setSoftKeys(3, 20, -1, false);
							}
						}

						// Key 0 goes back to the hub with the training cell, 3, selected.
						if ((trainingState == 0) && (keyZero)) {
							clearKeys();
							playSound(0);
							selection = 3;
							choosingVenue = false;
							showLoading = true;
							setScreen(35);
						}
					} else {
						textBox.update();
						// Phase 2 starts the level through the loading screen; the right key in
						// either phase returns to the menu.
						if ((trainingState == 2) && ((keyFire) || (keyFive) || (keyLeftSoft))) {
							playSound(0);
							showLoading = true;
							setScreen(39);
						}
						if (keyRightSoft) {
							clearKeys();
							playSound(0);
							trainingState = 0;
							setSoftKeys(3, 20, -1, false);
						}
					}
				}
				else if (screen == 16) {
					updateMenu();
					if (keyRightSoft) {
						playSound(0);
						showLoading = true;
						lastMenu = 16;
						setScreen(10);
					}
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						keyFive = false;
						keyFire = false;
						keyLeftSoft = false;
						playSound(0);
						switch (this.menuIds[selection]) {
							case 7:
								showLoading = true;
								setScreen(7);
								break;
							case 41: {
								if (!soundOn) {
									soundOn = true;
									soundMode = 1;
									playMusic(0);
								}
								else if (soundMode == 1) {
									stopMusic();
									soundMode = 2;
								}
								else soundOn = false;
								settings[3] = soundMode;
								saveSettings();
								String str = new StringBuffer().append(
										getText(10)).append(
										": ").append(
										getText(soundOn ? (soundMode == 1 ? 11
												: 12)
												: 14)).toString();
								setMenuItem(selection, str);
								break;
							}
							default:
								break;
						}
					}
				}
				else if (screen == 18) {
					textBox.update();
					if (keyRightSoft) {
						playSound(0);
						showLoading = true;
						lastMenu = screen;
						loadFonts();
						setScreen(10);
					}
				}
				else if (screen == 17) {
					// Confirm is read before updateMenu, so it acts on the entry selected during
					// the previous tick.
					if (((keyLeftSoft) || (keyFire) || (keyFive))) {
						clearKeys();
						playSound(0);
						showLoading = true;
						setScreen(this.menuIds[selection]);
					}
					updateMenu();
					if (keyRightSoft) {
						playSound(0);
						showLoading = true;
						lastMenu = screen;
						setScreen(10);
					}
				}
				else if ((screen >= 43) && (screen <= 46)) {
					textBox.update();
					if (keyRightSoft) {
						playSound(0);
						showLoading = true;
						// lastMenu takes the page's screen id, which setScreen(17) turns into the
						// index of that page's entry.
						lastMenu = screen;
						setScreen(17);
					}
				}
				else if (screen == 58) {
					textBox.update();
					// When opened at exit, the offer moves on to 57 by itself after 250 ticks.
					// When opened from the menu, it waits for the right key and returns to 10.
					if ((keyRightSoft) | ((!buyFromMenu) && (ticks > 250))) {
						showLoading = true;
						lastMenu = 59;
						setScreen(buyFromMenu ? 10 : 57);
					}
					else if (keyLeftSoft) {
						clearKeys();
						if (isBuyAvailable())
							setScreen(59);
					}

				}
				else if (screen == 57) {
					textBox.update();
					// In demo mode the keys are ignored for the first 50 ticks, and the app exits
					// at tick 51. Otherwise the right key exits when buying is available, or the
					// app exits after 125 ticks. The left key opens the link screen when buying is
					// available.
					if ((!demoMode) || (ticks > 50)) {
						if (((keyRightSoft) && (isBuyAvailable()))
								|| (ticks > (demoMode ? 50 : 125))) {
							stopMusic();
							exitApp();
						} else if (keyLeftSoft) {
							clearKeys();
							if (isBuyAvailable())
								setScreen(59);
						}
					}
				}
				else if (screen == 50) {
					// A target of 100 disables the key. The right key either reloads its target
					// or, when dialogReload is false, restores the soft keys and switches screen
					// back without loading.
					if ((keyRightSoft) && (dialogRightScreen != 100)) {
						playSound(0);
						if (dialogReload) {
							showLoading = true;
							setScreen(dialogRightScreen);
							return;
						}
						keyRightSoft = false;
						setSoftKeys(leftKeyText, rightKeyText, centerKeyText, softBarFilled);
						screen = dialogRightScreen;

					}
					else if ((keyLeftSoft) && (dialogLeftScreen != 100)) {
						playSound(0);
						showLoading = true;
						setScreen(dialogLeftScreen);
					}

				}

			}
			frameCount += 1;
		}
	}

	public final void drawScreenText(Graphics graphics, String str) {
		drawScreen(graphics, str, true);
	}

	/**
	 * Clears to backgroundColor, repeats the background across the width and centres the logo one
	 * small line from the top. The title is centred in style 4 just above titleY and moves down by
	 * the logo's height when the logo is shown. In Java, width - w >> 1 groups as (width - w) >>
	 * 1, which is half the free width.
	 */
	public final void drawScreen(Graphics graphics, String title, boolean withLogo) {
		graphics.setClip(0, 0, width, height);
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, width, height);
		if (background != null) {
			int x = 0;
			int tileWidth = background.getWidth();
			do {
				graphics.drawImage(background, x, 0, 20);
			} while ((x += tileWidth) < width);

		}

		if ((withLogo) && (logo != null))
			graphics.drawImage(logo, width
					- logo.getWidth() >> 1, smallHeight, 20);

		// An empty title draws nothing more.
		if (title == "") return;
		int y = titleY - bigHeight - 1;
		if ((withLogo) && (logo != null))
			y += smallHeight + logo.getHeight();

		drawTextLine(graphics, title, width - measureText(title, 1, true) >> 1, y, 1, 4, 0, 0);
	}

	/**
	 * Repeats sprite cell (column, row) of image from x towards limit, with the last copy clipped
	 * to the space left. For example, 8-pixel cells from 10 to limit 30 draw at 10 and 18, plus a
	 * 4-pixel piece at 26.
	 */
	public static final void tileHorizontal(Graphics graphics, Image image, int x, int y, int tileWidth, int tileHeight, int limit, int column, int row) {
		while (x + tileWidth < limit) {
			graphics.setClip(x, y, tileWidth, tileHeight);
			graphics.drawImage(image, x - tileWidth * column, y - tileHeight * row, 20);
			x += tileWidth;
		}
		graphics.setClip(x, y, limit - x, tileHeight);
		graphics.drawImage(image, x - tileWidth * column, y - tileHeight * row, 20);
	}

	/**
	 * Vertical counterpart of tileHorizontal: copies run down from y, and the last one is clipped
	 * at limit.
	 */
	public static final void tileVertical(Graphics graphics, Image image, int x, int y, int tileWidth, int tileHeight, int limit, int column, int row) {
		while (y + tileHeight < limit) {
			graphics.setClip(x, y, tileWidth, tileHeight);
			graphics.drawImage(image, x - tileWidth * column, y - tileHeight * row, 20);
			y += tileHeight;
		}
		graphics.setClip(x, y, tileWidth, limit - y);
		graphics.drawImage(image, x - tileWidth * column, y - tileHeight * row, 20);
	}

	/**
	 * Fills the rectangle with copies of image, clipped to the rectangle; the clip stays set
	 * afterwards.
	 */
	private static void tileArea(Graphics graphics, int x, int y, int w, int h, Image image) {
		graphics.setClip(x, y, w, h);
		int right = w + x;
		int bottom = h + y;
		for (; y < bottom; y += image.getHeight()) {
			for (int i = x; i < right; i += image.getWidth())
				graphics.drawImage(image, i, y, 20);
		}
	}

	/**
	 * A button is a bar filled to its full width.
	 */
	public static final void drawButton(Graphics graphics, Image image, int x, int y, int w, int frame, int frames) {
		drawBar(graphics, image, x, y, w, w, frame, frames);
	}

	/**
	 * Draws a horizontal bar using frame `frame` of an image whose frames are stacked in `frames`
	 * rows. The left half of the image is the left cap, the slice at five tenths of the width
	 * tiles the middle, and the image's last W/2 − W/10 pixels form the right cap. The right cap
	 * is drawn only when fillWidth doesn't cut the bar short. For example, with W 40 and a full
	 * width of 100: a fill of 100 tiles from x+20 to x+86 and adds the cap; 50 stops at x+46
	 * without the cap; 10 shows only 10 pixels of the left cap.
	 */
	private static void drawBar(Graphics graphics, Image image, int x, int y, int fullWidth, int fillWidth, int frame, int frames) {
		int capWidth = image.getWidth() / 2;
		int frameHeight = image.getHeight() / frames;
		int left = x;
		if (x + capWidth > x + fillWidth)
			graphics.setClip(x, y, fillWidth, frameHeight);
		else
			graphics.setClip(x, y, capWidth, frameHeight);
		graphics.drawImage(image, x, y - frame * frameHeight, 20);
		int middle = x + capWidth;
		int tile = image.getWidth() / 10;
		int end;
		if ((end = left + fullWidth - tile - image.getWidth() / 4) > left + fillWidth - tile && (end = left + fillWidth - tile) < middle)
			end = middle;
		tileHorizontal(graphics, image, middle, y, tile, frameHeight, end, 5, frame);
		if (end == left + fullWidth - tile - image.getWidth() / 4) {
			int rightCap = image.getWidth() / 2 - tile;
			if (left + fillWidth < end + rightCap)
				graphics.setClip(end, y, left + fillWidth + image.getWidth() / 10 - end, frameHeight);
			else
				graphics.setClip(end, y, rightCap, frameHeight);
			graphics.drawImage(image, end - image.getWidth() + rightCap, y - frame * frameHeight, 20);
		}
	}

	// draws a frame from a 3x3 grid of image cells
	public static void drawFrame(Graphics graphics, Image image, int x, int y, int w, int h) {
		// Nine-patch drawing from a 3×3 cell grid. The four corners are drawn once by clipping and
		// shifting the image, the top and bottom edges tile their middle cells, and the side edges
		// tile the middle-row cells.
		int cellWidth = image.getWidth() / 3;
		int cellHeight = image.getHeight() / 3;
		int left = x;
		int top = y;
		graphics.setClip(x, y, cellWidth, cellHeight);
		graphics.drawImage(image, x, y, 20);
		int middleX = x + cellWidth;
		int right = left + w - cellWidth;
		tileHorizontal(graphics, image, middleX, y, cellWidth, cellHeight, right, 1, 0);
		graphics.setClip(right, y, cellWidth, cellHeight);
		graphics.drawImage(image, right - (cellWidth << 1), y, 20);
		int bottom = top + h - cellHeight;
		graphics.setClip(left, bottom, cellWidth, cellHeight);
		graphics.drawImage(image, left, bottom - (cellHeight << 1), 20);
		tileHorizontal(graphics, image, left + cellWidth, bottom, cellWidth, cellHeight, right, 1, 2);
		graphics.setClip(right, bottom, cellWidth, cellHeight);
		graphics.drawImage(image, right - (cellWidth << 1), bottom - (cellHeight << 1), 20);
		tileVertical(graphics, image, left, top + cellHeight, cellWidth, cellHeight, bottom, 0, 1);
		tileVertical(graphics, image, right, top + cellHeight, cellWidth, cellHeight, bottom, 2, 1);
	}

	/**
	 * Draws the current screen, then the soft-key bar, then drawOverlay's hint or status panel on
	 * top. Nothing is drawn for the first three frames after setScreen, except on screen 39 or
	 * while the rotation message exists, which then replaces everything else.
	 */
	public final void paint(Graphics graphics) {
		if ((frameCount < 3) && (screen != 39) && (rotateMessage == null)) return;
		graphics.setClip(0, 0, width, height);
		if (rotateMessage != null) {
			graphics.setColor(0);
			graphics.setClip(0, 0, width, height);
			graphics.fillRect(0, 0, width, height);
			rotateMessage.paint(graphics);
			return;
		}
		// The popup clears the screen, frames the area above the soft keys with the SHF
		// nine-patch, then draws the title, icon and body.
		if ((popupVisible) && (screen != 47) && (screen != 50)) {
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, width, height);
			drawFrame(graphics, shopGrid, 0, 0, width, height - softKeyHeight);
			if (popupIcon != -1) {
				popupTitle.paint(graphics);
				int iconWidth = actionIcons.getWidth() / 2;
				int iconHeight = actionIcons.getHeight() / 4;
				int iconX = width - iconWidth >> 1;
				int iconY = popupTitle.getHeight(true) + 2 + (smallHeight << 1);
				graphics.setClip(iconX, iconY, iconWidth, iconHeight);
				// ACTIONS is a sheet of 2 columns and 4 rows; icon 5, for example, is column 1,
				// row 2.
				graphics.drawImage(actionIcons, iconX - popupIcon % 2 * iconWidth, iconY - popupIcon / 2 * iconHeight, 20);
			}
			popupBox.paint(graphics);
		} else if (screen == 56) {
			drawScreen(graphics, "", true);
			drawFrame(graphics, shopGrid, 0, 0, width, height - softKeyHeight);

			// Shows "n/15", then centres cell selection of the SI sheet (3 columns, 5 rows); entry
			// 7, for example, is column 1, row 2.
			if (selection != -1) {
				int cellWidth = collectionImage.getWidth() / 3;
				int cellHeight = collectionImage.getHeight() / 5;
				int top = textMargin + (bigHeight << 1);
				String str = new StringBuffer().append(selection + 1).append("/").append(15).toString();

				drawTextLine(graphics, str, width - measureText(str, 1, true) >> 1, top, 1, 0, 0, 0);

				int imageY = top + (textBox.getHeight(true) - softKeyHeight - cellHeight >> 1);
				int imageX = width - cellWidth >> 1;

				graphics.setClip(imageX, imageY, cellWidth, cellHeight);
				graphics.drawImage(collectionImage, imageX - selection % 3 * cellWidth, imageY - selection / 3 * cellHeight, 20);

				int count = 0;
				for (int i = 0; i < collected.length; i++) if (collected[i]) count++;
				// The arrows show only when more than one entry is collected. The SHAR sheet has
				// two columns, normal and pressed, and its first two rows hold the left and right
				// arrows; the pressed column shows while the matching tick counter runs.
				if (count > 1) {
					int arrowY = imageY + (cellHeight - (arrowImage.getHeight() >> 2) >> 1);
					int arrowWidth = arrowImage.getWidth() >> 1;
					int arrowHeight = arrowImage.getHeight() >> 2;
					int leftX = imageX - arrowWidth >> 1;
					graphics.setClip(leftX, arrowY, arrowWidth, arrowHeight);
					graphics.drawImage(arrowImage, leftX - (arrowBlinkTick > 0 ? arrowWidth : 0), arrowY, 20);
					int rightX = width - leftX - arrowWidth;
					graphics.setClip(rightX, arrowY, arrowWidth, arrowHeight);
					graphics.drawImage(arrowImage, rightX - (rightArrowTick > 0 ? arrowWidth : 0), arrowY - arrowHeight, 20);
				}
			}

			textBox.paint(graphics);
		} else if (screen == 34) {
			drawScreen(graphics, "", true);

			int rowHeight = dialogIcons.getHeight() / 3;
			int panelHeight = (shopGrid.getHeight() / 3 << 1) + rowHeight;
			int panelY = height - softKeyHeight - panelHeight;

			drawFrame(graphics, shopGrid, 0, panelY, width, panelHeight);

			int arrowWidth = arrowImage.getWidth() >> 1;
			int arrowHeight = arrowImage.getHeight() >> 2;
			int edge;
			int leftX = edge = shopGrid.getWidth() / 3 >> 1;
			int arrowY = panelY + (panelHeight - arrowHeight >> 1);

			graphics.setClip(leftX, arrowY, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, leftX - (arrowBlinkTick > 0 ? arrowWidth : 0), arrowY, 20);

			int rightX = width - arrowWidth - leftX;

			graphics.setClip(rightX, arrowY, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, rightX - (rightArrowTick > 0 ? arrowWidth : 0), arrowY - arrowHeight, 20);

			int margin = edge + arrowWidth;
			int iconWidth = dialogIcons.getWidth() / 3;
			int iconHeight = dialogIcons.getHeight() / 3;
			int iconY = height - softKeyHeight - panelHeight + (panelHeight - iconHeight >> 1);
			int gap = (width - (margin << 1) - iconWidth * 3) / 4;
			int iconX = margin + gap;
			int first;
			for (int i = first = selection / 3 * 3; i < first + 3; i++) {
				graphics.setClip(iconX, iconY, iconWidth, iconHeight);
				if (i != selection || (ticks & 7) >= 4) {
					graphics.drawImage(dialogIcons, iconX - iconWidth * (i % 3), iconY - iconHeight * (i / 3), 20);
				}
				iconX += gap + iconWidth;
			}
		} else if (screen == 35) {
			drawScreen(graphics, "", true);

			int arrowWidth = arrowImage.getWidth() >> 1;
			int arrowHeight = arrowImage.getHeight() >> 2;
			int headerHeight = subMenuFrame.getHeight() >> 1;
			int arrowY = headerHeight - arrowHeight >> 1;

			graphics.setClip(2, arrowY, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, 2 - (arrowBlinkTick > 0 ? arrowWidth : 0), arrowY, 20);

			int rightArrowX = width - arrowWidth - 2;

			graphics.setClip(rightArrowX, arrowY, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, rightArrowX - (rightArrowTick > 0 ? arrowWidth : 0), arrowY - arrowHeight, 20);

			int barRight = width - 2 - arrowWidth;
			int barLeft = arrowWidth + 2;
			int capWidth = subMenuFrame.getWidth() / 3;
			int barHeight = subMenuFrame.getHeight() >> 1;

			graphics.setClip(barLeft, 0, capWidth, barHeight);
			graphics.drawImage(subMenuFrame, barLeft, 0, 20);
			int capX = barRight - capWidth;
			int middleX = barLeft + capWidth;

			tileHorizontal(graphics, subMenuFrame, middleX, 0, capWidth, barHeight, capX, 1, 0);
			graphics.setClip(capX, 0, capWidth, barHeight);
			graphics.drawImage(subMenuFrame, capX - (capWidth << 1), 0, 20);
			tileHorizontal(graphics, subMenuFrame, middleX, 0, capWidth, barHeight, capX, 1, 0);

			String str = getText(59 + selection);

			drawTextLine(graphics, str, width - measureText(str, 0, false) >> 1, barHeight - smallHeight >> 1, 0, 8, 0, 0);

			int panelY = barHeight + 2;
			int panelWidth = width - 4;
			int panelHeight = height - buttonStrip.getHeight() / 5 - 2 - panelY;
			drawFrame(graphics, shopGrid, 0, panelY, panelWidth, panelHeight);

			int insetX = (shopGrid.getWidth() / 3 >> 1) + 2;
			int innerY = panelY + ((shopGrid.getHeight() / 3 >> 1) + 2);
			int innerX = insetX;
			int innerWidth = panelWidth - (insetX << 1);
			int innerHeight = panelHeight - (shopGrid.getHeight() / 3 + 4);

			graphics.setClip(0, 0, width, height);
			graphics.setColor(15000284);
			graphics.fillRect(innerX, innerY, innerWidth, innerHeight);

			int cellWidth;
			// The two columns share innerWidth − 26 and the three rows share innerHeight − 52; an
			// inner area of 200 by 250 pixels, for example, gives cells 87 wide and 66 high.
			int halfWidth = cellWidth = innerWidth - 26 >> 1;
			int cellHeight = (innerHeight - 52) / 3;
			int iconWidth = starImage.getWidth() / 6;
			int iconHeight = starImage.getHeight();

			// six cells in a 2x3 grid, the last row holds a wide cell
			for (int i = 0; i < 6; i++) {
				int cellX = innerX + ((i & 1) == 1 ? cellWidth + 26 : 0);
				int cellY = innerY + (i >> 1) * (cellHeight + 26);
				// Row three is one framed box as wide as the panel. Cell 4 draws it, then cells 4
				// and 5 both use half-width positions for their icon and selection frame, so they
				// sit in its left and right halves.
				if (i >= 4) cellWidth = innerWidth;
				if (i <= 4) {
					graphics.setClip(0, 0, width, height);
					graphics.setColor(16777215);
					graphics.fillRect(cellX, cellY, cellWidth, cellHeight);
					drawFrame(graphics, subMenuIcons, cellX, cellY, cellWidth, cellHeight);
				}
				int frameX = cellX;
				int frameY = cellY;
				int iconY = cellY + (cellHeight - iconHeight >> 1);
				int iconX;
				if (i < 4) iconX = cellX + (cellWidth - iconWidth >> 1);
				else {
					cellWidth = halfWidth;
					iconX = frameX + (cellWidth - iconWidth >> 1);
				}
				if (i == selection) drawFrame(graphics, selectDelay > 0 ? selectionFrameActive : selectionFrame, frameX + 2, frameY + 2, cellWidth - 4, cellHeight - 4);
				graphics.setClip(iconX, iconY, iconWidth, iconHeight);
				graphics.drawImage(starImage, iconX - i * iconWidth, iconY, 20);
				boolean alert = false;
				// The alert overlay marks cells that the tutorial checks in update currently steer
				// away from. For example, while flag 9 is set without 10, every cell except 0 is
				// marked.
				if (i == 0) {
					if (!tutorialFlags[14] && tutorialFlags[12] && tutorialEnabled) alert = true;
					if (tutorialEnabled && tutorialFlags[24] && !tutorialFlags[25]) alert = true;
					if (tutorialFlags[18] && !tutorialFlags[19] && tutorialEnabled) alert = true;
				} else if (i == 1) {
					if (!tutorialFlags[14] && tutorialFlags[12] && tutorialEnabled) alert = true;
					if (!tutorialFlags[10] && tutorialFlags[9] && tutorialEnabled) alert = true;
				} else if (i == 2) {
					if (!tutorialFlags[14] && tutorialFlags[12] && tutorialEnabled) alert = true;
					if (!tutorialFlags[10] && tutorialFlags[9] && tutorialEnabled) alert = true;
				} else if (i == 3) {
					if (!tutorialFlags[14] && tutorialFlags[12] && tutorialEnabled) alert = true;
					if (!tutorialFlags[10] && tutorialFlags[9] && tutorialEnabled) alert = true;
					if (tutorialEnabled && tutorialFlags[24] && !tutorialFlags[25]) alert = true;
					if (tutorialFlags[18] && !tutorialFlags[19] && tutorialEnabled) alert = true;
					if (tutorialEnabled && !tutorialFlags[37]) alert = true;
				} else if (i == 4) {
					if (!tutorialFlags[10] && tutorialFlags[9] && tutorialEnabled) alert = true;
					if (tutorialEnabled && tutorialFlags[24] && !tutorialFlags[25]) alert = true;
					if (tutorialFlags[18] && !tutorialFlags[19] && tutorialEnabled) alert = true;
				} else if (i == 5) {
					if (!tutorialFlags[14] && tutorialFlags[12] && tutorialEnabled) alert = true;
					if (!tutorialFlags[10] && tutorialFlags[9] && tutorialEnabled) alert = true;
					if (tutorialEnabled && tutorialFlags[24] && !tutorialFlags[25]) alert = true;
					if (tutorialFlags[18] && !tutorialFlags[19] && tutorialEnabled) alert = true;
				}
				if (alert) tileArea(graphics, iconX, iconY, iconWidth, iconHeight, alertIcon);
			}
			// White dashes and stripes fill the 26-pixel gaps between cells, and their counts
			// follow the cell sizes; each row gap, for example, holds (halfWidth − 9)/10 dashes.
			graphics.setClip(0, 0, width, height);
			graphics.setColor(16777215);
			for (int i = 0; i < 2; i++) {
				int lineX = innerX + halfWidth + (i == 0 ? -9 : 26);
				int dashX = i == 0 ? innerX : lineX + 9;
				for (int j = 0; j < 2; j++) {
					int rowBottom;
					int dashY = (rowBottom = innerY + cellHeight + j * (cellHeight + 26)) + 12;
					int rowDashes = (halfWidth - 9) / 10;
					for (int k = 0; k < rowDashes; k++) graphics.fillRect(dashX + 5 + k * 10, dashY, 5, 2);
					for (int k = 0; k < 6; k++) graphics.fillRect(lineX, rowBottom + 2 + (k << 2), 9, 2);
				}
			}
			int upperDashes = (cellHeight - 9) / 10;
			int centerX = innerX + halfWidth + 12;
			for (int i = 0; i < upperDashes; i++) {
				graphics.fillRect(centerX, innerY + 5 + i * 10, 2, 5);
			}
			int lowerDashes = (cellHeight - 18) / 10;
			int lowerY = innerY + cellHeight + 26 + 9;
			for (int i = 0; i < lowerDashes; i++) {
				graphics.fillRect(centerX, lowerY + 5 + i * 10, 2, 5);
			}
			for (int i = 0; i < 3; i++) {
				int stripeX = innerX + halfWidth;
				int stripeY = innerY + cellHeight + (i == 0 ? -9 : 26 + (i == 1 ? 0 : cellHeight - 9));
				for (int j = 0; j < 6; j++) graphics.fillRect(stripeX + 2 + (j << 2), stripeY, 2, 9);
			}

			// The soft keys come from the SHSK strip: row 2 on the left and row 4 on the right.
			int keyWidth = buttonStrip.getWidth() >> 1;
			int keyHeight = buttonStrip.getHeight() / 5;
			int keyY = height - keyHeight;
			graphics.setClip(0, keyY, keyWidth, keyHeight);
			graphics.drawImage(buttonStrip, 0, keyY - (keyHeight << 1), 20);
			int keyX = width - keyWidth;
			graphics.setClip(keyX, keyY, keyWidth, keyHeight);
			graphics.drawImage(buttonStrip, keyX, keyY - (keyHeight << 2), 20);
			if (minigameSubMenu != null) {
				graphics.setClip(0, 0, width, height);
				graphics.drawImage(minigameSubMenu, (keyWidth << 1) + (width - keyWidth * 3 - minigameSubMenu.getWidth() >> 1),
						keyY + (height - keyY - minigameSubMenu.getHeight() >> 1), 20);
			}
		}
		else if (screen == 24) {
			petScreen.paint(graphics);
		}
		else if (screen == 22) {
			shopScreen.render(graphics);
		}
		else if (screen == 39) {
			gameLevel.paint(graphics);
		}
		else if (screen == 47) {
			String title = getText(6);
			drawScreen(graphics, title, true);
			drawMenu(graphics, 0);
		}
		else if (screen == 0) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, width, height);
			int step;
			// Startup bar: the L1 image is revealed from the left by (loadStep + 1)/12 of its
			// width, capped at the whole width; step 5, for example, shows half.
			if ((step = loadStep + 1) > 12) step = 12;
			int visibleWidth = background.getWidth() * step / 12;
			int x = width - background.getWidth() >> 1;
			graphics.setClip(x, 0, visibleWidth, height);
			graphics.drawImage(background, x, height - background.getHeight() >> 1, 20);
		}
		else if (screen == 7) {
			// The title is the second name stored for the highlighted language.
			String str = languageNames[(menuIds[selection] << 2) + 1];
			drawScreen(graphics, str, true);
			drawMenu(graphics, 0);
		}
		else if ((screen == 4) || (screen == 5) || (screen == 6)) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(background, width - background.getWidth() >> 1, height - background.getHeight() >> 1, 20);
		}
		else if (screen == 41) {
			drawScreen(graphics, "", false);
			drawMenu(graphics, 0);
			textBox.paint(graphics);
		}
		else if (screen == 42) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(background, 0, 0, 20);
		}
		else if ((screen == 10) || (screen == 11)) {
			String title = "";
			drawScreen(graphics, title, true);
			drawMenu(graphics, 0);
			if ((screen == 10) && (demoMode)) drawTextLine(graphics, getText(249), width - measureText(getText(249), 1, true) >> 1, height - softKeyHeight + (softKeyHeight - bigHeight >> 1), 1, 0, 0, 0);
		}
		else if (screen == 12) {
			// Captions 206 and 213 sit one small line above each entry, and drawMenu pushes its
			// arrows out by the same amount.
			String title = getText(204);
			drawScreen(graphics, title, true);
			String[] labels = new String[2];
			labels[0] = getText(206);
			labels[1] = getText(213);
			for (int i = 0; i < visibleItems; i++) {
				int labelY = itemsY + i * itemHeight - smallHeight;
				int index = firstVisible + i;
				drawTextLine(graphics, labels[index], width - measureText(labels[index], 0, false) >> 1, labelY, 0, 8, 0, 0);
			}

			drawMenu(graphics, smallHeight);
		}
		else if (screen == 32) {
			// Training: in the menu phase, a 0-key hint from strip row 3 appears at x = keyWidth;
			// the other phases show textBox inside a frame.
			drawScreen(graphics, getText(87), false);
			if (trainingState != 0) {
				int top = titleY + smallHeight;
				drawFrame(graphics, shopGrid, 0, top, width, height - top - softKeyHeight);

				textBox.paint(graphics);
			}
			else {
				drawMenu(graphics, 0);

				int keyWidth = buttonStrip.getWidth() >> 1;
				int keyHeight = buttonStrip.getHeight() / 5;
				int keyY = height - keyHeight;
				int keyX = keyWidth;

				graphics.setClip(keyX, keyY, keyWidth, keyHeight);
				graphics.drawImage(buttonStrip, keyX, keyY - keyHeight * 3, 20);
				drawTextLine(graphics, "0", keyX + (keyWidth * 3 >> 2), keyY + (keyHeight * 3 >> 2) - 2, 0, 8, 0, 0);
			}
		}
		else if (screen == 18) {
			String title = getText(16);
			drawScreen(graphics, title, true);
			textBox.paint(graphics);
		}
		else if (screen == 17) {
			String title = getText(15);
			drawScreen(graphics, title, true);
			drawMenu(graphics, 0);
		}
		else if ((screen >= 43) && (screen <= 46)) {
			String title = getText(15);
			drawScreen(graphics, title, true);
			textBox.paint(graphics);
		}
		else if (screen == 57) {
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, width, height);

			graphics.drawImage(logo, width - logo.getWidth() >> 1, textBox.getHeight(true) - logo.getHeight() >> 1, 20);
			textBox.paint(graphics);
		}
		else if ((screen == 50) || (screen == 58)) {
			String title = "";
			drawScreen(graphics, title, true);
			textBox.paint(graphics);
		}
		else if (screen == 16) {
			String title = getText(9);
			drawScreen(graphics, title, true);
			drawMenu(graphics, 0);
		}
		else if (screen == 51) graphics.setClip(0, height - softKeyHeight, width, softKeyHeight);
		// The bar is filled only when its background flag is set. Left labels equal to text 3 or 1
		// are shown as strip row 2; right labels equal to text 5 or 2 as row 0, and text 20 as row
		// 4. Other labels are drawn as text, with the right one right-aligned by passing the free
		// width with align 2. The centre label uses the small font within the bottom 16 pixels.
		if (softKeysVisible) {
			if (softBarBackground) {
				graphics.setClip(0, 0, width, height);
				graphics.setColor(softBarColor);
				graphics.fillRect(0, height - 16, width, softKeyHeight);
				graphics.setColor(softTextColor);
			}
			int labelY = height - bigHeight - 4;
			int textInset = 4;
			if (leftLabel != "") {
				int icon = -1;
				if (leftLabel.equals(getText(3)) || leftLabel.equals(getText(1))) icon = 2;
				if (icon != -1) {
					int keyWidth = buttonStrip.getWidth() >> 1;
					int keyHeight = buttonStrip.getHeight() / 5;
					textInset = 0;
					labelY = height - keyHeight;
					graphics.setClip(0, labelY, keyWidth, keyHeight);
					graphics.drawImage(buttonStrip, 0, labelY - (keyHeight << 1), 20);
				}
				else drawTextLine(graphics, leftLabel, 4, labelY, 1, 0, 0, 0);
			}
			if (rightLabel != "") {
				int icon = -1;
				if (rightLabel.equals(getText(5)) || rightLabel.equals(getText(2))) icon = 0;
				if (rightLabel.equals(getText(20))) icon = 4;
				if (icon != -1) {
					int keyWidth = buttonStrip.getWidth() >> 1;
					int keyHeight = buttonStrip.getHeight() / 5;
					int keyX = width - keyWidth;
					int keyY = height - keyHeight;
					graphics.setClip(keyX, keyY, keyWidth, keyHeight);
					graphics.drawImage(buttonStrip, keyX, keyY - keyHeight * icon, 20);
				}
				else drawTextLine(graphics, rightLabel, -textInset, labelY, 1, 0, 2, width - measureText(rightLabel, 1, true));
			}
			if (centerLabel != "") {
				int centerY = height - 16 + (16 - smallHeight >> 1);
				drawTextLine(graphics, centerLabel, width - measureText(centerLabel, 0, false) >> 1, centerY, 0, 8, 0, 0);
			}
		}
		drawOverlay(graphics);
	}

	/**
	 * Shows tip kind 0 to 2 in a popup: text 178 + kind, text 182, then three texts from 183 +
	 * 3·kind joined by ", " and ended with ".", then text 192. Without repeat it shows only once
	 * per kind, adds text 181 in front, and sets the flag and lastTipId. If a popup is already up,
	 * nothing happens and the flag stays clear.
	 */
	public final void showLevelTip(int kind, boolean repeat) {
		if ((flags[kind]) && (!repeat)) return;
		if (!popupVisible) {
			if (!repeat) {
				flags[kind] = true;
				if (kind == 0) lastTipId = 248;
				else lastTipId = 246;
			}
			String str = new String();
			if (kind == 0) {
				for (int i = 0; i < 3; i++) {
					str = new StringBuffer().append(str).append(getText(i + 183)).append(i == 2 ? "." : ", ").toString();
				}
			}
			else if (kind == 1) {
				for (int i = 0; i < 3; i++) {
					str = new StringBuffer().append(str).append(getText(i + 186)).append(i == 2 ? "." : ", ").toString();
				}
			}
			else if (kind == 2) {
				for (int i = 0; i < 3; i++) {
					str = new StringBuffer().append(str).append(getText(i + 189)).append(i == 2 ? "." : ", ").toString();
				}
			}
			if (!repeat) {
				showMessage(new StringBuffer().append(getText(181)).append(getText(kind + 178)).append(getText(182)).append(str).append("\\N\\N")
						.append(getText(192)).toString());
				return;
			}
			showMessage(new StringBuffer().append(getText(kind + 178)).append(getText(182)).append(str).append("\\N\\N").append(getText(192))
					.toString());
		}
	}

	/**
	 * Computes menu geometry from mainButtons, whose three stacked frames set the row height. Text
	 * starts half a button width in, and each row is one frame high plus the spacing. As many rows
	 * are shown as fit after reserving two font lines for the arrows; if that reserve costs only
	 * one row, all rows are shown instead. For example, with height 200, font 12 and rows of 40,
	 * (200 − 24)/40 = 4, but 5 entries give 200/40 = 5, so all five show. The block is centred
	 * vertically, and each label's x is precomputed, clipped with "..." when too wide.
	 */
	private void setupMenu(int x, int y, int w, int h, String[] entries, int spacing, int font, int style, int selectedStyle, int align, int initialSelection, int layout) {
		int capWidth = mainButtons.getWidth() / 2;
		this.menuX = (x + capWidth);
		this.menuY = y;
		this.menuWidth = (w - capWidth - capWidth / 2);
		this.menuHeight = h;
		this.menuFont = 1;
		this.menuStyle = 0;
		this.menuSelectedStyle = 4;
		this.itemSpacing = spacing;
		this.menuItems = entries;
		this.menuAlign = 1;
		this.itemX = null;
		this.itemWidths = null;
		this.menuLayout = 1;
		if (this.menuLayout == 0) {
			this.menuX += measureText("< ", this.menuFont, this.menuStyle <= 4);
			this.menuWidth = (this.menuWidth - measureText("< ", this.menuFont, this.menuStyle <= 4) - measureText(" >", this.menuFont, this.menuStyle <= 4));
		}
		this.fontHeight = bigHeight;
		this.itemHeight = (mainButtons.getHeight() / 3 + this.itemSpacing);
		this.scrollStart = 0;
		this.scrollStep = this.scrollSpeed;
		this.scrollOffset = 0;
		this.scrollDelay = 0;
		this.selection = initialSelection;
		this.visibleItems = 0;
		this.firstVisible = 0;

		this.itemX = new int[this.menuItems.length];
		this.itemWidths = new int[this.menuItems.length];

		this.visibleItems = (this.menuHeight - (this.fontHeight << 1));
		this.visibleItems /= this.itemHeight;
		this.visibleItems = (this.visibleItems >= this.menuItems.length ? this.menuItems.length : this.visibleItems);

		if ((this.visibleItems + 1 == this.menuItems.length) && (this.menuHeight / this.itemHeight == this.menuItems.length)) {
			this.visibleItems = this.menuItems.length;
		}
		this.itemsY = (this.menuY + (this.menuHeight - this.visibleItems * this.itemHeight + this.itemSpacing >> 1));
		if (this.menuLayout == 0) {
			this.itemsY = (this.menuY + (this.menuHeight - this.itemHeight >> 1));
		}
		for (int i = 0; i < this.menuItems.length; i++)
		{
			String text = this.menuItems[i];
			int ellipsis = measureText("...", this.menuFont, this.menuStyle <= 4);

			this.itemWidths[i] = measureText(text, this.menuFont, true);
			if (this.itemWidths[i] >= this.menuWidth) {
				text = new StringBuffer().append(clipText(text, 0, this.menuFont, this.menuStyle, this.menuWidth - ellipsis)).append("...").toString();
			}
			if (this.menuAlign == 1)
			{
				this.itemX[i] = (this.menuX + (this.menuWidth - measureText(text, this.menuFont, true) >> 1));
			} else if (this.menuAlign == 2)
			{
				this.itemX[i] = (this.menuX + this.menuWidth - measureText(text, this.menuFont, true));
			}
			else
				this.itemX[i] = this.menuX;
		}
		// An initial selection past the last entry becomes 0. One beyond the first page becomes
		// the top row, pulled back so the window doesn't run past the end.
		if (this.selection >= this.menuItems.length) {
			this.selection = 0;
		}
		if (this.selection >= this.visibleItems)
		{
			this.firstVisible = this.selection;
			if (this.firstVisible + this.visibleItems >= this.menuItems.length) this.firstVisible = (this.menuItems.length - this.visibleItems);
		}
	}

	/**
	 * Replaces one label and recomputes its width and x the same way setupMenu does.
	 */
	public final void setMenuItem(int index, String text) {
		if (index > this.menuItems.length)
			return;
		this.menuItems[index] = text;
		int ellipsis = measureText("...", this.menuFont, this.menuStyle <= 4);
		this.itemWidths[index] = measureText(text, this.menuFont, this.menuStyle < 8);
		if (this.itemWidths[index] >= this.menuWidth)
		{
			text = new StringBuffer().append(clipText(text, 0, this.menuFont, this.menuStyle, this.menuWidth - ellipsis)).append("...").toString();
		}
		if (this.menuAlign == 1)
		{
			this.itemX[index] = (this.menuX + (this.menuWidth - measureText(text, this.menuFont, this.menuStyle < 8) >> 1));
			return;
		}
		if (this.menuAlign == 2)
		{
			this.itemX[index] = (this.menuX + this.menuWidth - measureText(text, this.menuFont, this.menuStyle < 8));
			return;
		}
		this.itemX[index] = this.menuX;
	}

	/**
	 * Moves the selection on up or down (or keys 2 and 8), sliding firstVisible to keep it in
	 * view, with wrapping. For example, with 5 entries and 3 visible, going up from 0 selects 4
	 * with the window at 2. Each move restarts the scroll of a long entry.
	 */
	private void updateMenu()
	{
		if (this.menuLayout == 0) {
			if ((this.keyLeft) || (this.keyFour))
			{
				this.keyLeft = false;
				this.keyFour = false;
				this.selection -= 1;
				this.scrollDelay = 0;
				this.scrollOffset = 0;
				this.scrollStep = this.scrollSpeed;
				if (this.selection < 0) this.selection = (this.menuItems.length - 1);
			}
			else if ((this.keyRight) || (this.keySix))
			{
				this.keyRight = false;
				this.keySix = false;
				this.selection += 1;
				this.scrollDelay = 0;
				this.scrollOffset = 0;
				this.scrollStep = this.scrollSpeed;
				if (this.selection >= this.menuItems.length) this.selection = 0;
			}
		}
		else {
			if ((this.keyUp) || (this.keyTwo))
			{
				this.keyUp = false;
				this.keyTwo = false;
				this.selection -= 1;
				this.scrollDelay = 0;
				this.scrollOffset = 0;
				this.scrollStep = this.scrollSpeed;
				if (this.selection < this.firstVisible) this.firstVisible -= 1;
				if (this.selection < 0)
				{
					this.selection = (this.menuItems.length - 1);
					this.firstVisible = (this.menuItems.length - this.visibleItems);
				}
				if (this.selection < this.firstVisible) { this.selection = this.firstVisible; }
			}
			else if ((this.keyDown) || (this.keyEight))
			{
				this.keyDown = false;
				this.keyEight = false;
				this.selection += 1;
				this.scrollDelay = 0;
				this.scrollOffset = 0;
				this.scrollStep = this.scrollSpeed;
				if (this.selection - this.firstVisible >= this.visibleItems) this.firstVisible += 1;
				if (this.selection >= this.menuItems.length)
				{
					this.selection = 0;
					this.firstVisible = 0;
				}
				if (this.selection >= this.firstVisible + this.visibleItems) { this.selection = (this.firstVisible + this.visibleItems - 1);
				}
			}
		}
		// long entries scroll back and forth after a pause
		if ((this.itemWidths[this.selection] > this.menuWidth) && (this.scrollDelay++ > this.scrollPause))
		{
			// For example, a 130-pixel entry in a 100-pixel menu waits about 50 ticks, slides left
			// 2 pixels per tick until past −30, then waits again and slides back until past 0.
			this.scrollOffset -= this.scrollStep;
			if (((this.scrollStep > 0) && (this.scrollOffset < -(this.itemWidths[this.selection] - this.menuWidth))) || ((this.scrollStep < 0) && (this.scrollOffset > 0)))
			{
				this.scrollStep = (-this.scrollStep);
				this.scrollDelay = 0;
			}
		}
	}

	/**
	 * Draws each visible entry on a button, in frame 2 when selected and frame 0 otherwise. The
	 * selected long entry is drawn scrolled and other long entries end in "...". The "{" and "}"
	 * glyphs mark more entries above or below; they blink, showing four ticks of eight, and
	 * arrowOffset moves them outward.
	 */
	private void drawMenu(Graphics graphics, int arrowOffset)
	{
		if (this.menuLayout == 0) {
			String text = this.menuItems[this.selection];
			int clipIndex = 0;
			int textY = this.itemsY;
			if (this.itemWidths[this.selection] > this.menuWidth) {
				clipIndex = findClipIndex(text, this.scrollOffset, this.menuFont, this.menuStyle);

				text = clipText(this.menuItems[this.selection], this.scrollOffset, this.menuFont, this.menuStyle, this.menuWidth);
			}

			drawTextLine(graphics, text, this.itemX[this.selection] + clipIndex, textY, this.menuFont, this.menuSelectedStyle, 0, 0);
			if (((ticks & 7) > 3) && (this.selection != 0)) drawTextLine(graphics, "<", this.menuX - measureText("< ", this.menuFont, this.menuStyle <= 4), this.itemsY, 0, this.menuStyle, 0, 0);
			if (((ticks & 7) > 3) && (this.menuItems.length - 1 > this.selection)) {
				drawTextLine(graphics, ">", this.menuX + this.menuWidth + measureText(" ", this.menuFont, this.menuStyle <= 4), this.itemsY, 0, this.menuStyle, 0, 0);
				return;
			}
		}
		else
		{
			for (int i = 0; i < this.visibleItems; i++) {
				int index = this.firstVisible + i;
				int rowY = this.itemsY + i * this.itemHeight;
				String text = this.menuItems[index];

				int capWidth = mainButtons.getWidth() / 2;
				int buttonHeight = mainButtons.getHeight() / 3;

				drawButton(graphics, mainButtons, this.menuX - capWidth, rowY, capWidth + this.menuWidth + capWidth / 2, index == this.selection ? 2 : 0, 3);

				int textY = rowY + (buttonHeight - this.fontHeight >> 1);
				int clipIndex = 0;
				if (this.itemWidths[index] > this.menuWidth) {
					if (index == this.selection)
					{
						clipIndex = findClipIndex(text, this.scrollOffset, this.menuFont, this.menuStyle);

						text = clipText(this.menuItems[index], this.scrollOffset, this.menuFont, this.menuStyle, this.menuWidth);
					}
					else
					{
						text = new StringBuffer().append(clipText(text, 0, this.menuFont, this.menuStyle, this.menuWidth - measureText("...", this.menuFont, this.menuStyle <= 4))).append("...")
								.toString();
					}
				}

				if (index == this.selection) drawTextLine(graphics, text, this.itemX[index] + clipIndex, textY, this.menuFont, this.menuSelectedStyle, 0, 0);
				else
					drawTextLine(graphics, text, this.itemX[index], textY, this.menuFont, this.menuStyle, 0, 0);
			}
			if ((this.firstVisible > 0) && ((ticks & 7) > 3)) { drawTextLine(graphics, "{", this.menuX + (this.menuWidth - measureText("{", this.menuFont, this.menuStyle <= 4) >> 1), this.itemsY - this.fontHeight - arrowOffset, 0, this.menuStyle, 0, 0); }
			if ((this.firstVisible + this.visibleItems < this.menuItems.length) && ((ticks & 7) > 3)) { drawTextLine(graphics, "}", this.menuX + (this.menuWidth - measureText("}", this.menuFont, this.menuStyle <= 4) >> 1), this.itemsY + this.visibleItems * this.itemHeight - this.itemSpacing + arrowOffset, 0, this.menuStyle, 0, 0); }
		}
	}

	// stores the index of the entry with the given id in lastMenu
	private void selectMenuId(int id) {
		// Searches all 16 slots, including ones left over from earlier menus; setupMenu resets a
		// selection past the entry count to 0.
		for (int i = 0; i < this.menuIds.length; i++) {
			if (this.menuIds[i] == id) {
				this.lastMenu = i;
				return;
			}
		}
		this.lastMenu = 0;
	}

	/**
	 * Opens the status overlay with as many 55-pixel rows as fit in height − 50, at most 3; height
	 * 160, for example, gives 2. It counts owned items and takes the level from slot 43, counting
	 * −1 as 9.
	 */
	public final void openStatus()
	{
		this.statusTicks = 0;
		this.visibleRows = ((this.height - 50) / 55);
		if (this.visibleRows > 3) this.visibleRows = 3;
		this.firstRow = 0;
		this.statusVisible = true;
		this.itemCount = 0;
		for (int i = 0; i < this.items.length; i++) if (this.items[i]) this.itemCount++;
		this.progressLevel = 0;

		if (getSetting(43) == -1) {
			this.progressLevel = 9;
			return;
		}
		this.progressLevel = ((byte) getSetting(43));
	}

	/**
	 * Draws the hint panel with the right-key icon or, when no hint is up and the screen isn't the
	 * pause screen, the status overlay.
	 */
	private void drawOverlay(Graphics graphics)
	{
		if (this.hintVisible) {
			graphics.setColor(this.backgroundColor);
			graphics.setClip(0, 0, this.width, this.height);
			graphics.fillRect(0, 0, this.width, this.height);
			drawFrame(graphics, this.shopGrid, 0, 0, this.width, this.height - this.softKeyHeight);
			this.hintBox.paint(graphics);

			int keyWidth = this.buttonStrip.getWidth() >> 1;
			int keyHeight = this.buttonStrip.getHeight() / 5;
			int keyX = this.width - keyWidth;
			int keyY = this.height - keyHeight;
			graphics.setClip(keyX, keyY, keyWidth, keyHeight);
			graphics.drawImage(this.buttonStrip, keyX, keyY, 20);
			return;
		}
		if ((this.statusVisible) && (this.screen != 47)) {
			graphics.setClip(0, 0, this.width, this.height);
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, this.width, this.height);
			int centerX = this.width >> 1;
			String title = getText(193);
			drawTextLine(graphics, title, centerX - (measureText(title, 0, false) >> 1), 10, 0, 8, 0, 0);
			int top = 10 + (this.smallHeight << 1);
			if ((this.statusSelection > 0) && (this.visibleRows < 3)) {
				drawTextLine(graphics, "{", centerX - (measureText("{", 1, true) >> 1), top, 1, 2, 0, 0);
			}
			int rowWidth = this.width - (this.menuMargin << 1);
			int listY;
			// Rows start below the title and move up 55 pixels for each hidden row, so row r sits
			// at rowsY + 55·r.
			int rowsY = (listY = top + (this.bigHeight + this.smallHeight - this.firstRow * 55)) + 2;
			for (int row = this.firstRow; row < this.visibleRows + this.firstRow; row++) {
				drawButton(graphics, this.mainButtons, centerX - (rowWidth >> 1), rowsY + row * 55, rowWidth, this.statusSelection == row ? 1 : 0, 3);
				if (row < 3) {
					String label = getText(row + 194);
					drawTextLine(graphics, label, centerX - (measureText(label, 0, false) >> 1) + 12, rowsY + row * 55 - (this.smallHeight >> 1), 0, 8, 0, 0);
					graphics.setClip(0, 0, this.width, this.height);
					drawButton(graphics, this.smallButtons, centerX - (rowWidth >> 2), rowsY + row * 55 + 20, rowWidth - (rowWidth >> 2) - (rowWidth >> 3), 0, 2);
					float fill;
					if (row == 0) {
						// Each row's bar fills in proportion: row 0 shows hitPoints out of 100,
						// row 1 owned items out of 10 and row 2 the level out of 9. For example,
						// rowWidth 160 makes the bar 100 pixels, so 45 points fill 45, 4 items
						// fill 40 and level 3 fills 33.
						fill = (rowWidth - (rowWidth >> 2) - (rowWidth >> 3)) / 100.0F * this.hitPoints;
					} else if (row == 1) {
						fill = (float) (rowWidth - (rowWidth >> 2) - (rowWidth >> 3)) / this.items.length * this.itemCount;
					} else if (row == 2) {
						fill = (rowWidth - (rowWidth >> 2) - (rowWidth >> 3)) / 9.0F * this.progressLevel;
					} else {
						fill = rowWidth - (rowWidth >> 2) - (rowWidth >> 3);
					}
					drawBar(graphics, this.smallButtons, centerX - (rowWidth >> 2), rowsY + row * 55 + 20, rowWidth - (rowWidth >> 2) - (rowWidth >> 3), (int) fill, 1, 2);
				} else {
					String label = row == 4 ? null : getText(4);
					drawTextLine(graphics, label, centerX - (measureText(label, 0, false) >> 1) + 12, rowsY + row * 55 - (this.smallHeight >> 1) + 25, 0, 8, 0, 0);
				}
			}
			int bottomY = rowsY + 55 * (this.visibleRows + this.firstRow);
			if ((this.statusSelection < 2) && (this.visibleRows < 3)) {
				drawTextLine(graphics, "}", centerX - (measureText("}", 1, true) >> 1), bottomY, 1, 2, 0, 0);
			}
			// Key icons: strip row 0 with a "0" caption at x = keyWidth, and row 4 at the right
			// edge.
			int keyWidth = this.buttonStrip.getWidth() >> 1;
			int keyHeight = this.buttonStrip.getHeight() / 5;
			int keyY = this.height - keyHeight;
			int keyX = keyWidth;
			graphics.setClip(keyX, keyY, keyWidth, keyHeight);
			graphics.drawImage(this.buttonStrip, keyX, keyY, 20);
			drawTextLine(graphics, "0", keyX + (keyWidth * 3 >> 2), keyY + (keyHeight * 3 >> 2) - 2, 0, 8, 0, 0);
			int rightX = this.width - keyWidth;
			graphics.setClip(rightX, keyY, keyWidth, keyHeight);
			graphics.drawImage(this.buttonStrip, rightX, keyY - (keyHeight << 2), 20);
		}
	}

	/**
	 * Applies care action 0 to 11. Most actions raise hitPoints and careCount and stamp their
	 * timestamp with the clock; 8 and 9 raise fitness, 10 raises tricks and 11 raises attention.
	 * Obedience goes up for most actions, down for 3 and 5, and to 0 for 4. The results are
	 * clamped: hitPoints and fitness to 100, tricks to 27, and obedience to 0–100.
	 */
	public final void applyAction(int action)
	{
		if (action == 0) {
			this.hitPoints += 2;
			this.lastFeedTime = ((int) this.clock);
			this.life = ((int) this.clock);
			this.mealTime = ((int) this.clock);
			this.careCount += 1;
			this.obedience += 1;
		} else if (action == 1) {
			this.hitPoints += 2;
			// Action 1 lowers life by 60 minutes instead of stamping it with the clock.
			this.life -= 60;
			this.careCount += 1;
			this.obedience += 1;
		} else if (action == 2) {
			this.hitPoints += 2;
			this.lastPlayTime = ((int) this.clock);
			this.careCount += 1;
			this.obedience += 2;
		} else if (action == 3) {
			this.lastWashTime = ((int) this.clock);
			this.hitPoints += 3;
			this.careCount += 1;
			this.obedience -= 2;
		} else if (action == 4) {
			this.lastWalkTime = ((int) this.clock);
			this.hitPoints += 2;
			this.careCount += 1;
			this.obedience = 0;
		} else if (action == 5) {
			this.lastWalkTime = ((int) this.clock);
			this.hitPoints += 2;
			this.careCount += 1;
			this.obedience -= 10;
		} else if (action == 6) {
			this.lastPetTime = ((int) this.clock);
			this.hitPoints += 2;
			this.obedience += 2;
		} else if (action == 7) {
			this.lastSleepTime = ((int) this.clock);
			this.mealTime = -1;
			this.careCount += 1;
			this.hitPoints += 4;
			this.obedience += 4;
		}

		if (action == 8) {
			this.lastTrainTime = ((int) this.clock);
			this.fitness += 3;
			this.obedience += 1;
		}
		if (action == 9) {
			this.lastLessonTime = ((int) this.clock);
			this.fitness += 6;
		}
		if (action == 10) {
			this.tricks += 1;
		}
		if (action == 11) {
			this.attention += 1;
		}
		if (this.hitPoints > 100) this.hitPoints = 100;
		if (this.fitness > 100) {
			this.fitness = 100;
		}
		if (this.tricks > 27) this.tricks = 27;
		if (this.obedience > 100) this.obedience = 100;
		if (this.obedience < 0) {
			this.obedience = 0;
		}
	}

	/**
	 * Replaces every "%S" with value; for example, "HI %S!" with REX gives "HI REX!". Pairs are
	 * read up to the second-last character, and the last character is added only if no "%S" used
	 * it up. Empty text gives "".
	 */
	public static String replacePlaceholder(String text, String value)
	{
		char[] placeholder = { '%', 'S' };
		String full = "";
		int i;
		for (i = 0; i < text.length() - 1; i++) {
			char[] pair = new char[2];
			pair[0] = text.charAt(i);
			pair[1] = text.charAt(i + 1);

			if ((pair[0] == placeholder[0]) && (pair[1] == placeholder[1]))
			{
				full = new StringBuffer().append(full).append(value).toString();
				i++;
			}
			else full = new StringBuffer().append(full).append(pair[0]).toString();
		}
		if (i < text.length())
			full = new StringBuffer().append(full).append(text.charAt(text.length() - 1)).toString();
		return full;
	}

	/**
	 * Doesn't advance the clock itself; it wraps the day and applies the stat rules to the clock's
	 * current value.
	 */
	public final void updateClock()
	{
		// the clock counts minutes; at midnight all timestamps shift back one day
		if (this.clock >= 1440.0F)
		{
			this.clock = 0.0F;
			// Each timestamp t becomes t − 1440, keeping its distance to the reset clock;
			// lastFeedTime 1400, for example, becomes −40, 40 minutes before 0.
			this.lastFeedTime = (-(1440 - this.lastFeedTime));
			this.lastPlayTime = (-(1440 - this.lastPlayTime));
			this.lastWashTime = (-(1440 - this.lastWashTime));
			this.lastTrainTime = (-(1440 - this.lastTrainTime));
			this.lastLessonTime = (-(1440 - this.lastLessonTime));
			this.lastCheckTime = (-(1440 - this.lastCheckTime));
			this.tutorialTime = (-(1440 - this.tutorialTime));
			if (this.mealTime != -1) this.mealTime = (-(1440 - this.mealTime));
			if (this.lastWalkTime > 0) this.lastWalkTime = (-(1440 - this.lastWalkTime));
			else {
				this.lastWalkTime -= 1440;
			}
			if (this.life > 0) this.life = (-(1440 - this.life));
			else {
				this.life -= 1440;
			}
			this.lastSleepTime = (-(1440 - this.lastSleepTime));
			this.lastPetTime = (-(1440 - this.lastPetTime));
			this.lastDecayTime = (-(1440 - this.lastDecayTime));
			this.lastMoodTime = (-(1440 - this.lastMoodTime));
		}
		// The rules run only on even minutes. Each care timestamp older than its limit costs hit
		// points (and usually counts as neglect), then restarts from now, so the penalty repeats
		// every period. For example, fed at 600 with the clock at 1081 gives 481/60, more than 8
		// hours.
		if ((int) this.clock % 2 == 0)
		{
			if (Math.abs(this.clock - this.lastFeedTime) / 60.0F > 8.0F) {
				this.hitPoints -= 4;
				this.lastFeedTime = ((int) this.clock);
				this.neglectCount += 1;
			}
			if (Math.abs(this.clock - this.lastPlayTime) / 60.0F > 4.0F) {
				this.hitPoints -= 2;
				this.lastPlayTime = ((int) this.clock);
				this.neglectCount += 1;
			}
			if (Math.abs(this.clock - this.lastWashTime) / 60.0F > 12.0F) {
				this.hitPoints -= 2;
				this.lastWashTime = ((int) this.clock);
				this.neglectCount += 1;
			}
			if (Math.abs(this.clock - this.lastWalkTime) / 60.0F > 40.0F) {
				this.hitPoints -= 2;
				this.lastWalkTime = ((int) this.clock);
				this.neglectCount += 1;
			}

			if (Math.abs(this.clock - this.lastSleepTime) / 60.0F > 6.0F) {
				this.hitPoints -= 2;
				this.lastSleepTime = ((int) this.clock);
				this.neglectCount += 1;
			}
			if (Math.abs(this.clock - this.lastPetTime) / 60.0F > 8.0F) {
				this.hitPoints -= 2;
				this.lastPetTime = ((int) this.clock);
			}
			if (Math.abs(this.clock - this.lastTrainTime) / 60.0F > 4.0F) {
				this.fitness -= 3;
				this.lastTrainTime = ((int) this.clock);
			}
			if (Math.abs(this.clock - this.lastLessonTime) / 60.0F > 8.0F) {
				this.fitness -= 6;
				this.lastLessonTime = ((int) this.clock);
			}
			// Every 2 hours, energy and health move by 1: down when attention is below 8, up
			// otherwise, and attention then restarts. Landing on a multiple of 25 jumps 12
			// further: 51 falls to 50 and then 38, while 49 rises to 50 and then 63.
			if (Math.abs(this.clock - this.lastDecayTime) / 60.0F > 2.0F) {
				if (this.attention < 8) {
					this.energy -= 1;
					this.health -= 1;
					if (this.energy % 25 == 0)
						this.energy = this.energy - 25 + 13;
					if (this.health % 25 == 0)
						this.health = this.health - 25 + 13;
				} else {
					this.energy += 1;
					this.health += 1;
					if (this.energy % 25 == 0)
						this.energy += 13;
					if (this.health % 25 == 0)
						this.health += 13;
				}
				this.lastDecayTime = ((int) this.clock);
				this.attention = 0;
			}

			if (Math.abs(this.clock - this.lastMoodTime) / 60.0F > 4.0F) {
				// Every 4 hours, the integer shares of neglect and care decide the mood. Counts of
				// 1 and 3 give 100/4 = 25, so shares of 25 and 75 raise mood; 1 and 2 give 33 and
				// 66, which lower it; no events at all give 0 and 0, which also lower it. Both
				// counters then restart, and the same 25-step jump applies.
				int neglectShare = 100 / (this.neglectCount + this.careCount == 0 ? 1 : this.neglectCount + this.careCount) * this.neglectCount;
				int careShare = 100 / (this.neglectCount + this.careCount == 0 ? 1 : this.neglectCount + this.careCount) * this.careCount;

				this.lastMoodTime = ((int) this.clock);
				this.neglectCount = 0;
				this.careCount = 0;
				if ((neglectShare <= 25) && (careShare >= 75)) {
					this.mood += 1;
					if (this.mood % 25 == 0) this.mood += 13;
				}
				else {
					this.mood -= 1;
					if (this.mood % 25 == 0) this.mood = this.mood - 25 + 13;
				}
			}
			// Clamps the stats: hitPoints and fitness to at least 0, energy to 0–125, and health
			// and mood to 0–100.
			if (this.hitPoints < 0) this.hitPoints = 0;
			if (this.fitness < 0) this.fitness = 0;
			if (this.energy < 0) this.energy = 0;
			if (this.energy > 125) this.energy = 125;
			if (this.health < 0) this.health = 0;
			if (this.health > 100) this.health = 100;
			if (this.mood < 0) this.mood = 0;
			if (this.mood > 100) this.mood = 100;
		}
	}
}
