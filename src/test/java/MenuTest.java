/*
 * Covers the game from power-on to the main menu and the menus themselves: the logos, the language
 * and sound questions, options, help, about, buy, exit, new game and continue, dog naming, and
 * rotation. Phone.fresh deletes every record store and reloads the shipped descriptor.
 * Phone.restart builds a new MIDlet that keeps the saved records, so a fresh phone followed by a
 * restart checks what the game saves. Screens are followed through game.screen with until and its
 * frame limits. Reflection reaches private fields and Displayable's command list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
	@Test
	public void loadsThroughTheLogosToTheLanguageQuestion() throws Exception {
		Phone phone = Phone.fresh();
		// A new GameCanvas is on screen 0 before the first frame has run.
		assertEquals(0, phone.game.screen);
		// Up to 200 frames are allowed for the logos to reach screen 5, then up to 400 more to
		// reach the language question.
		phone.until(5, 200);
		assertEquals(5, phone.game.screen);
		phone.until(7, 400);
		assertEquals("two languages in the descriptor", 7, phone.game.screen);
	}

	@Test
	public void frenchChosenAtFirstStartReloadsTheTextsAndIsSaved() throws Exception {
		// DOWN moves to the second language, French. getText(17) then returns the French text,
		// which shows the text tables were reloaded.
		Phone phone = Phone.fresh().until(7, 400).press(Phone.DOWN).press(Phone.FIRE).until(41, 20);
		assertEquals("NOUVELLE PARTIE", phone.game.getText(17));
		// A restart keeps the saved language, so the start goes straight to screen 41 without
		// asking.
		phone = Phone.restart().until(41, 400);
		assertEquals("no question at the next start", 41, phone.game.screen);
		assertEquals("NOUVELLE PARTIE", phone.game.getText(17));
	}

	@Test
	public void languageFromOptionsReloadsTheTexts() throws Exception {
		// Options is main menu entry 1 (screen 16), and its entry 1 opens the same language
		// question, screen 7.
		Phone phone = Phone.fresh().toMainMenu(false).pick(1).until(16, 20).pick(1).until(7, 20);
		phone.press(Phone.DOWN).press(Phone.FIRE).until(16, 20);
		assertEquals("NOUVELLE PARTIE", phone.game.getText(17));
		phone.press(Phone.SOFT_RIGHT).until(10, 20);
		assertEquals(10, phone.game.screen);
	}

	@Test
	public void soundQuestionDecidesTheMusicThenTitleAndMainMenu() throws Exception {
		// toMainMenu(false) presses DOWN at the sound question, which leaves currentMusic null.
		Phone phone = Phone.fresh().toMainMenu(false);
		assertNull(phone.game.currentMusic);
		// FIRE on the default answer turns sound on, so the title already plays music.
		phone = Phone.fresh().until(7, 400).press(Phone.FIRE).until(41, 20).press(Phone.FIRE).until(42, 20);
		assertNotNull("music on the title", phone.game.currentMusic);
		phone.until(10, 200);
		assertEquals("the title times out to the main menu", 10, phone.game.screen);
	}

	@Test
	public void optionsCycleTheSoundSaveItAndRestartTheMusic() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(true).pick(1).until(16, 20);
		// From the sound-on start, one pick of entry 0 moves settings[3] to 2. Two more picks
		// cycle it back to 1, so there are three modes in the cycle. A fourth pick leaves 2, which
		// the restart must keep.
		phone.pick(0);
		assertEquals("effects", 2, phone.game.settings[3]);
		assertNull("music stopped", phone.game.currentMusic);
		phone.pick(0).pick(0);
		assertEquals("off, then music again", 1, phone.game.settings[3]);
		assertNotNull("music plays again after it was stopped", phone.game.currentMusic);
		phone.pick(0);
		phone = Phone.restart().until(41, 400);
		assertEquals("the sound mode is kept", 2, phone.game.settings[3]);
	}

	@Test
	public void playingTheSameMusicAgainClosesItsFirstPlayerAndStoppingTwiceIsHarmless() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false);
		MidiPlayer music = phone.game.loadMusic("MWIN");
		// The private player field is read by reflection so the test can compare Player instances
		// across the two play calls.
		Field player = MidiPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		music.play();
		Player first = (Player) player.get(music);
		music.play();
		// A second play on the same MidiPlayer must close the Player the first play opened and
		// start a new one.
		assertEquals("the first player is closed", Player.CLOSED, first.getState());
		assertEquals(Player.STARTED, ((Player) player.get(music)).getState());
		music.stop();
		music.stop();
		// The two stop calls must not throw, and release then clears the game's currentMusic.
		music.release();
		assertNull(phone.game.currentMusic);
	}

	@Test
	public void helpHasFourPagesAndTheBuyTextOnlyWhenBuyingIsOffered() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).pick(2).until(17, 20);
		for (int page = 0; page < 4; page++) {
			// Help is main menu entry 2 (screen 17), and page n shows screen 43 + n.
			phone.pick(page).until(43 + page, 20);
			assertEquals(43 + page, phone.game.screen);
			// The last page is left open so its text can be checked below.
			if (page < 3) phone.press(Phone.SOFT_RIGHT).until(17, 20);
		}
		assertTrue(phone.shown("textBox").indexOf("BUY FULL GAME") != -1);
		// Removing C2M-BuySetup from the descriptor removes the buy text from the fourth page,
		// along with its <B> markup.
		Phone.descriptor("C2M-BuySetup", null);
		phone.press(Phone.SOFT_RIGHT).until(17, 20).pick(3).until(46, 20);
		assertEquals(-1, phone.shown("textBox").indexOf("BUY FULL GAME"));
		assertEquals(-1, phone.shown("textBox").indexOf("<B>"));
	}

	@Test
	public void aboutShowsNameVersionAndVendorFromTheDescriptor() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).pick(3).until(18, 20);
		String about = phone.shown("textBox");
		// Name, version and vendor are all read from the descriptor loaded by Phone.fresh.
		assertTrue(about, about.startsWith("DOG CARE VERSION 1.0.0"));
		assertTrue(about, about.endsWith("A GAME BY NORTHWIND GAMES"));
		phone.press(Phone.SOFT_RIGHT).until(10, 20);
		assertEquals(10, phone.game.screen);
	}

	@Test
	public void buyHandsTheUrlToThePhoneOrShowsTheError() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).pick(4).until(58, 20);
		// SOFT_LEFT on screen 58 asks the platform to open the URL for English. The emulator
		// records it, and the game then ends itself.
		phone.press(Phone.SOFT_LEFT).tick(2);
		assertEquals("http://localhost:8080/buy/en", Phone.requestedUrl);
		assertTrue(Phone.ended);
		phone = Phone.fresh().toMainMenu(false).pick(4).until(58, 20);
		// With refuseRequests set, platformRequest throws. The game must then show error text 252
		// on screen 50 and stay open until SOFT_RIGHT.
		Phone.refuseRequests = true;
		phone.press(Phone.SOFT_LEFT).tick(2);
		assertEquals(50, phone.game.screen);
		assertEquals(phone.game.getText(252), phone.shown("textBox"));
		assertFalse(Phone.ended);
		phone.press(Phone.SOFT_RIGHT).tick(10);
		assertTrue(Phone.ended);
	}

	@Test
	public void withoutBuySetupTheMainMenuHasNoBuyEntry() throws Exception {
		Phone phone = Phone.fresh();
		// The URL property is removed before the main menu is built, so the buy entry is gone and
		// entry 4 leads to the exit dialog instead.
		Phone.descriptor("C2M-URL-en-GB", null);
		phone.toMainMenu(false).pick(4).until(50, 20);
		assertEquals("the fifth entry is Exit", 50, phone.game.screen);
	}

	@Test
	public void exitGoesThroughTheDialogTheDemoScreenAndTheCreditsToTheEnd() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).pick(5).until(50, 20);
		// SOFT_RIGHT answers no and returns to screen 10. SOFT_LEFT confirms and leads to screen
		// 58, then screen 57, and the game ends about 60 frames later.
		phone.press(Phone.SOFT_RIGHT).tick(2);
		assertEquals("NO stays", 10, phone.game.screen);
		phone.pick(5).until(50, 20).press(Phone.SOFT_LEFT).until(58, 20);
		assertEquals("the demo screen", 58, phone.game.screen);
		phone.until(57, 300);
		assertEquals("the credits", 57, phone.game.screen);
		assertFalse(Phone.ended);
		phone.tick(60);
		assertTrue(Phone.ended);
	}

	@Test
	public void newGameAsksBeforeOverwritingAndContinueRestores() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).newGame();
		assertEquals(4, phone.game.gameLevel.location);
		assertEquals(100, phone.game.coins);
		phone.game.coins = 70;
		// onExit saves, and the coins changed to 70 let the test tell a restored save from a new
		// game.
		phone.game.onExit();
		// Once a save exists, New game first asks with text 23 on screen 50.
		phone = Phone.restart().toMainMenu(false).pick(0).until(11, 20).pick(0).until(50, 20);
		assertEquals(phone.game.getText(23), phone.shown("textBox"));
		// SOFT_RIGHT declines, and pick(1) continues the saved game with its 70 coins.
		phone.press(Phone.SOFT_RIGHT).tick(2).pick(1).until(39, 20);
		assertEquals("Continue", 70, phone.game.coins);
		// Goes to screen 35, then pause (SOFT_RIGHT), pick(2) and SOFT_LEFT, which quits with a
		// save made on screen 35.
		phone.press(Canvas.KEY_NUM0).until(35, 20).dismiss().press(Phone.SOFT_RIGHT).pick(2).until(50, 20).press(Phone.SOFT_LEFT).until(10, 20);
		phone = Phone.restart().toMainMenu(false).pick(0).until(11, 20).pick(1).until(35, 20);
		assertEquals("resumes on the screen it was saved on", 35, phone.game.screen);
	}

	@Test
	public void newDogNameEntryAndBreed() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).pick(0).until(11, 20).pick(0).until(12, 20);
		// The name screen starts with a name already offered, kept here to check that a refused
		// entry leaves it unchanged.
		String offered = phone.game.dogName;
		NameInputBox box = openNameBox(phone);
		// An empty name is refused with popup text 237.
		box.setString("");
		command(box, Command.OK);
		assertEquals(phone.game.getText(237), phone.shown("popupBox"));
		assertEquals(offered, phone.game.dogName);
		phone.dismiss();
		box = openNameBox(phone);
		// "ab-1" is stored as AB1, upper-cased with the '-' dropped, and popup text 238 reports
		// the change.
		box.setString("ab-1");
		command(box, Command.OK);
		assertEquals("AB1", phone.game.dogName);
		assertEquals(phone.game.getText(238), phone.shown("popupBox"));
		phone.dismiss();
		box = openNameBox(phone);
		box.setString("Rex");
		command(box, Command.CANCEL);
		assertEquals("Cancel keeps the name", "AB1", phone.game.dogName);
		// current() waits up to a second for the display to change, so this also checks that
		// Cancel hands the screen back to the game.
		assertTrue(phone.current() == phone.game);
		// Selecting the second breed and starting gives energy 40 and location 4.
		phone.pick(1).press(Phone.SOFT_LEFT).until(39, 20);
		assertEquals("the second breed's energy", 40, phone.game.energy);
		assertEquals(4, phone.game.location);
	}

	@Test
	public void rotationShowsTheTurnMessageUntilUpright() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false);
		// A landscape size makes the game ignore FIRE, so it stays on screen 10 until it is
		// upright again.
		phone.game.sizeChanged(320, 240);
		phone.press(Phone.FIRE).tick(5);
		assertEquals("the game waits", 10, phone.game.screen);
		phone.game.sizeChanged(240, 320);
		phone.press(Phone.FIRE).until(11, 20);
		assertEquals(11, phone.game.screen);
	}

	/**
	 * On the name screen, entry 0 opens the name box, and current() waits until the display shows
	 * it.
	 */
	private static NameInputBox openNameBox(Phone phone) throws Exception {
		phone.pick(0);
		return (NameInputBox) phone.current();
	}

	// the box's own command of this type, as its soft key gives it
	private static void command(NameInputBox box, int type) throws Exception {
		// getCommands is not public, so it is reached by reflection.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		java.util.Vector list = (java.util.Vector) commands.invoke(box);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			// Every command of the given type is fired with the box as its source, as its soft key
			// would fire it.
			if (command.getCommandType() == type) box.commandAction(command, box);
		}
	}
}
