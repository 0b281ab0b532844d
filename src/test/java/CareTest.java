/*
 * Drives a fresh game through the Phone helper to the care screen. Checks what each care action
 * does to hitPoints, obedience and fitness, that feeding needs food, and that happiness falls as
 * game hours pass. Also checks that the status overlay and its hints stop the clock and that back
 * returns to the visit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareTest {
	// a new game at home (39), then the care screen
	private static Phone care() throws Exception {
		// the visit's first entry
		return Phone.fresh().toMainMenu(false).newGame().press(Phone.FIRE).until(24, 20).tick(3);
	}

	// the status overlay's private flags
	private static boolean shows(Phone phone, String flag) throws Exception {
		// Reads the private fields by reflection, so a renamed field makes the test fail with an
		// exception.
		Field field = GameCanvas.class.getDeclaredField(flag);
		field.setAccessible(true);
		return field.getBoolean(phone.game);
	}

	@Test
	public void eachActionChangesWhatApplyActionSaysAndShowsItsPopup() throws Exception {
		Phone phone = care();
		GameCanvas game = phone.game;
		assertEquals(24, game.screen);
		// rows 1 to 9: toilet, play, wash, stroke, sleep, train, lesson, trick, attention
		int[][] change = { { 2, 1, 0 }, { 2, 2, 0 }, { 3, -2, 0 }, { 2, 2, 0 }, { 4, 4, 0 }, { 0, 1, 3 }, { 0, 0, 6 }, { 0, 0, 0 },
				{ 0, 0, 0 } };
		for (int row = 0; row < change.length; row++) {
			int happy = game.hitPoints, obedience = game.obedience, fitness = game.fitness;
			phone.press(Phone.DOWN).press(Phone.FIRE);
			assertTrue(game.popupVisible);
			assertEquals(happy + change[row][0], game.hitPoints);
			assertEquals(obedience + change[row][1], game.obedience);
			assertEquals(fitness + change[row][2], game.fitness);
			phone.dismiss();
		}
		// tutorial flag 30 waits for the first visit home (14)
		assertFalse(game.tutorialFlags[30]);
		// After the loop the cursor sits on row 9, attention. With flag 14 set, that care sets
		// flag 30, and the popup still has to be dismissed on screen 24.
		game.tutorialFlags[14] = true;
		phone.press(Phone.SOFT_LEFT);
		assertTrue(game.tutorialFlags[30]);
		assertEquals(24, phone.dismiss().game.screen);
	}

	@Test
	public void feedingNeedsFood() throws Exception {
		Phone phone = care();
		GameCanvas game = phone.game;
		phone.press(Phone.FIRE);
		assertTrue(game.popupVisible);
		// Without food only the message shows: hitPoints stays 0 and mealTime stays -1.
		assertEquals(0, game.hitPoints);
		assertEquals(-1, game.mealTime);
		phone.dismiss();
		// food as the shop hands it over
		game.items[2] = true;
		phone.press(Phone.FIRE);
		assertEquals(2, game.hitPoints);
		assertEquals((int) game.clock, game.mealTime);
	}

	@Test
	public void neglectLowersHappinessAsHoursPass() throws Exception {
		Phone phone = care();
		GameCanvas game = phone.game;
		phone.press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.FIRE).dismiss(); // wash
		int happy = game.hitPoints;
		float start = game.clock;
		// At 0.2 game minutes a frame, 1300 ticks are 260 minutes.
		phone.tick(1300); // over four game hours without play
		assertTrue(game.clock - start > 240);
		assertEquals(happy - 2, game.hitPoints);
	}

	@Test
	public void statusOverlayShowsAHintForEachBarAndKeyZeroClosesIt() throws Exception {
		Phone phone = care();
		// UP from row 0 wraps to the last row, which opens the status overlay.
		phone.press(Phone.UP).press(Phone.FIRE);
		assertTrue(shows(phone, "statusVisible"));
		float clock = phone.game.clock;
		for (int bar = 0; bar < 3; bar++) {
			phone.press(Phone.FIRE);
			assertTrue(shows(phone, "hintVisible"));
			phone.press(Phone.SOFT_RIGHT).press(Phone.DOWN);
			assertFalse(shows(phone, "hintVisible"));
		}
		// The clock stands still while the overlay is open, and runs again once KEY_NUM0 closes
		// it.
		assertEquals(clock, phone.game.clock, 0);
		phone.press(Canvas.KEY_NUM0).tick(2);
		assertFalse(shows(phone, "statusVisible"));
		assertEquals(24, phone.game.screen);
		assertTrue(phone.game.clock > clock);
	}

	@Test
	public void backReturnsToTheVisit() throws Exception {
		Phone phone = care();
		phone.press(Phone.SOFT_RIGHT).until(39, 20);
		assertEquals(39, phone.game.screen);
	}
}
