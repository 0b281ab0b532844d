/*
 * Plays the game's three training competitions on the headless Phone and checks what each result
 * leaves in the GameCanvas: the level state, coins, cups, progress settings and cooldowns. Each
 * test builds a new game with chosen items and reaches screen 32 through training. It then enters
 * a competition with enter and plays it with key presses from dig, run or the test itself.
 * gameLevel.state stays -1 while a level runs, and the tests read 1 after a win and 0 after a
 * loss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CompetitionTest {
	// a new game in the training menu; the tutorial (VisitTest) is off, the items (ShopTest buys them) are given
	private static Phone training(int... items) throws Exception {
		Phone p = Phone.fresh().toMainMenu(false).newGame();
		// The tutorial is switched off before any key is pressed, so no tutorial popup takes the
		// first key presses.
		p.game.tutorialEnabled = false;
		// Items are granted directly rather than bought, so a test can open any competition whose
		// needs it lists.
		for (int i : items) p.game.items[i] = true;
		p.press(Canvas.KEY_NUM0).until(35, 20);
		// RIGHT is pressed at most six times and stops once selection is 3; FIRE then chooses that
		// cell.
		for (int i = 0; i < 6 && p.game.selection != 3; i++) p.press(Phone.RIGHT);
		// The twelve frames let the choice take effect before up to 20 more frames are spent
		// waiting for screen 32.
		return p.press(Phone.FIRE).tick(12).until(32, 20);
	}

	// from the training menu, through the intro and the level text, into the competition
	private static Phone enter(Phone p) {
		// The intro appears only on the first entry, so this takes up to three FIRE presses with
		// up to 10 frames each, and stops as soon as screen 39 is reached.
		for (int i = 0; i < 3 && p.game.screen != 39; i++) p.press(Phone.FIRE).until(39, 10);
		// The extra frame lets the level set itself up before the caller reads gameLevel.
		return p.tick(1);
	}

	// digs the whole field of the search
	private static Phone dig(Phone p) {
		// Digs and steps right in turn, for at most 30 rounds, and stops as soon as state leaves
		// -1, won or lost.
		for (int i = 0; i < 30 && p.game.gameLevel.state == -1; i++) p.press(Phone.FIRE).press(Phone.RIGHT);
		return p;
	}

	private static Phone run(Phone p) {
		// Alternates LEFT and RIGHT for 30 presses in all, and does not stop when the level ends.
		for (int i = 0; i < 15; i++) p.press(Phone.LEFT).press(Phone.RIGHT);
		return p;
	}

	@Test
	public void eachIsLockedThenShowsItsIntroOnceThenItsLevel() throws Exception {
		Phone p = training();
		// needs[i] holds the item indices that open competition i. They are granted only after the
		// first FIRE, so that press must show the locked text 92+i.
		int[][] needs = {{0, 1, 2}, {2, 4}, {0, 5}};
		for (int i = 0; i < 3; i++) {
			p.press(Phone.FIRE);
			assertTrue(p.shown().contains(p.game.getText(92 + i)));
			for (int item : needs[i]) p.game.items[item] = true;
			// SOFT_RIGHT closes the locked message, and FIRE tries again with the items now owned,
			// so intro text 98+i is expected.
			p.press(Phone.SOFT_RIGHT).press(Phone.FIRE);
			assertTrue(p.shown().contains(p.game.getText(98 + i)));
			p.press(Phone.FIRE);
			assertTrue(p.shown().contains(p.game.getText(90) + " 1"));
			p.press(Phone.SOFT_RIGHT).press(Phone.FIRE);
			// On a second entry the intro is skipped and the level text is shown straight away.
			assertTrue(!p.shown().contains(p.game.getText(98 + i)) && p.shown().contains(p.game.getText(90) + " 1"));
			// Goes back and moves down to the next competition for the next round.
			p.press(Phone.SOFT_RIGHT).press(Phone.DOWN);
		}
	}

	@Test
	public void aSearchWinPaysMovesTheLevelOnAndCoolsDown() throws Exception {
		// Items 0, 1 and 2 are needs[0], the first competition's requirements.
		Phone p = dig(enter(training(0, 1, 2)));
		assertEquals(1, p.game.gameLevel.state);
		// A new game starts with 100 coins, so any higher total means the win paid out.
		assertTrue(p.game.coins > 100);
		assertEquals(1, p.game.cupsTotal);
		assertEquals(1, p.game.cupsGold + p.game.cupsSilver + p.game.cupsBronze);
		assertEquals(1, p.game.settings[43]); // the status overlay's training bar reads it
		// Returns to screen 32 and enters again. While the cooldown runs, FIRE shows text 91
		// instead of the level.
		p.press(Phone.FIRE).until(32, 20).press(Phone.FIRE);
		assertTrue(p.shown().contains(p.game.getText(91)));
		// After exactly searchCooldown frames the competition opens again, now on level 2.
		p.press(Phone.SOFT_RIGHT).tick(p.game.searchCooldown).press(Phone.FIRE);
		assertTrue(p.shown().contains(p.game.getText(90) + " 2"));
	}

	@Test
	public void aWinIntoANewGroupOfSearchLevelsNamesItsItems() throws Exception {
		Phone p = training(0, 1, 2);
		p.game.settings[43] = 2; // levels 1 and 2 are won as in aSearchWinPaysMovesTheLevelOnAndCoolsDown
		dig(enter(p));
		// One win moves settings[43] from 2 to 3. This crosses into a new group, so flags[1] is
		// set and a popup names the items.
		assertEquals(3, p.game.settings[43]);
		assertTrue(p.game.flags[1] && p.game.popupVisible);
	}

	@Test
	public void afterTheNinthSearchLevelTheNextTryStartsAtLevelOne() throws Exception {
		Phone p = training(0, 1, 2, 3, 4, 5, 6, 7, 8);
		p.game.settings[43] = 8; // levels 1 to 8 are won as in aSearchWinPaysMovesTheLevelOnAndCoolsDown
		dig(enter(p)).dismiss();
		// A win from 8 sets settings[43] to -1 and sets bit 0 of settings[61].
		assertEquals(-1, p.game.settings[43]);
		assertEquals(1, p.game.settings[61] & 1);
		p.press(Phone.FIRE).until(32, 20).tick(p.game.searchCooldown).press(Phone.FIRE);
		// After the cooldown the next try shows text 89 first, and FIRE then starts level 1.
		assertTrue(p.shown().contains(p.game.getText(89)));
		p.press(Phone.FIRE);
		assertTrue(p.shown().contains(p.game.getText(90) + " 1"));
	}

	@Test
	public void aLostRaceOffersARetryOrTheTrainingMenu() throws Exception {
		// DOWN selects the second competition, whose needs are items 2 and 4.
		Phone p = enter(training(2, 4).press(Phone.DOWN));
		for (int i = 0; i < 2; i++) {
			assertEquals(-1, p.game.gameLevel.state);
			p.game.gameLevel.lastTime -= 21000; // stands for a slow run of 21 seconds
			// One frame lets update measure the 21 seconds and end the race.
			p.tick(1);
			assertEquals(0, p.game.gameLevel.state);
			// A loss pays nothing, so the coins stay at the starting 100.
			assertEquals(100, p.game.coins);
			// The first loss takes FIRE to retry on screen 39. The second takes SOFT_RIGHT back to
			// screen 32.
			p.press(i == 0 ? Phone.FIRE : Phone.SOFT_RIGHT).until(i == 0 ? 39 : 32, 20).tick(1);
		}
		assertEquals(32, p.game.screen);
		assertEquals(0, p.game.settings[44]);
	}

	@Test
	public void theShowIsLostOnThreeWrongTricksAndWonOnTheAskedOnes() throws Exception {
		// Two DOWN presses select the third competition, whose needs are items 0 and 5.
		Phone p = enter(training(0, 5).press(Phone.DOWN).press(Phone.DOWN));
		// Three presses of the same key, which the test name counts as wrong tricks, end the show
		// as a loss.
		p.press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN);
		assertEquals(0, p.game.gameLevel.state);
		p.press(Phone.FIRE).until(39, 20).tick(1);
		int[] keys = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE};
		// i * 2 % 5 gives 0, 2 and 4, so the keys are UP, LEFT and FIRE, which the test name
		// counts as the asked tricks.
		for (int i = 0; i < 3; i++) p.press(keys[i * 2 % 5]);
		assertEquals(1, p.game.gameLevel.state);
		assertEquals(1, p.game.settings[45]);
		assertEquals(1, p.game.cupsGold);
		assertTrue(p.game.showCooldown > 0);
	}

	@Test
	public void timeInThePauseMenuDoesNotCount() throws Exception {
		// SOFT_RIGHT right after entering opens the pause menu, screen 47.
		Phone p = enter(training(2, 4).press(Phone.DOWN)).press(Phone.SOFT_RIGHT);
		assertEquals(47, p.game.screen);
		p.game.gameLevel.lastTime -= 60000; // a minute in the pause menu
		// FIRE resumes. The run then wins even though lastTime is a minute behind, because paused
		// time is left out.
		p.press(Phone.FIRE);
		run(p);
		assertEquals(1, p.game.gameLevel.state);
		assertEquals(1, p.game.cupsGold);
		assertEquals(1, p.game.settings[44]);
		assertTrue(p.game.raceCooldown > 0);
	}
}
