/*
 * Checks a visit at a place (screen 39) and what opens from it: walks to other places through the
 * map, care, status, the collection, trophies and pause. It also runs the whole tutorial from a
 * new game to training. home() starts at home with the tutorial off. pick() and cell() choose
 * entries by counting presses, and walk() chains them: the walk entry, the map, a cell, then back
 * to a visit there. found() counts the first 15 collected flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class VisitTest {
	// a new game at home; the tutorial, which tutorialRunsFromTheMapToTraining covers, is turned off
	private static Phone home() throws Exception {
		Phone p = Phone.fresh().toMainMenu(false).newGame();
		p.game.tutorialEnabled = false;
		return p;
	}

	// the visit's entry n down from the one selected (0 care, 1 walk, 2 status, 3 collection, 4 trophies)
	private static Phone pick(Phone p, int n) {
		// Counts down from the entry already selected, so the numbers above hold only when that is
		// entry 0.
		for (int i = 0; i < n; i++) p.press(Phone.DOWN);
		return p.press(Phone.FIRE).tick(6);
	}

	// the hub's cell, chosen with fire
	private static Phone cell(Phone p, int cell) {
		// Only RIGHT is pressed, at most six times. If selection never matches, FIRE chooses
		// whatever cell is selected.
		for (int i = 0; i < 6 && p.game.selection != cell; i++) p.press(Phone.RIGHT);
		return p.press(Phone.FIRE).tick(12);
	}

	private static Phone walk(Phone p, int place) {
		return cell(pick(p, 1).until(35, 20).dismiss(), place).until(39, 20);
	}

	private static int found(Phone p) {
		int n = 0;
		for (int i = 0; i < 15; i++) if (p.game.collected[i]) n++;
		return n;
	}

	@Test
	public void aWalkAsksForThePlaceAndFindsSomethingThere() throws Exception {
		Phone p = home();
		float clock = p.game.clock;
		p.tick(40);
		// The clock advances during a plain visit.
		assertTrue(p.game.clock > clock);
		pick(p, 1).until(35, 20);
		// The walk entry opens the map to choose a place, with a popup showing.
		assertTrue(p.game.choosingVenue && p.game.popupVisible);
		// Cell 5 is refused with text 175 for a walk, and cell 1 then starts it.
		cell(p.dismiss(), 5);
		assertTrue(p.shown().contains(p.game.getText(175)));
		cell(p.dismiss(), 1).until(39, 20);
		assertEquals(1, p.game.gameLevel.location);
		// Walking to place 1 ends with hitPoints 2 and one find, announced by a popup.
		assertEquals(2, p.game.hitPoints);
		assertEquals(1, found(p));
		assertTrue(p.game.popupVisible);
	}

	@Test
	public void theCareScreenOpensAndItsReturnIsAPlainVisit() throws Exception {
		Phone p = walk(home(), 2).dismiss();
		pick(p, 0).until(24, 20);
		assertEquals(24, p.game.screen);
		// Care remembers screen 39 as its return. Coming back gives a plain visit: the same place,
		// no new find and no popup.
		assertEquals(39, p.game.returnScreen);
		p.tick(3).press(Phone.SOFT_RIGHT).until(39, 20).tick(2);
		assertEquals(2, p.game.gameLevel.location);
		assertEquals(1, found(p));
		assertEquals(false, p.game.popupVisible);
	}

	@Test
	public void theCollectionBrowsesTheFindsAndReturnsToThePlace() throws Exception {
		Phone p = walk(walk(home(), 1).dismiss(), 2).dismiss();
		pick(p, 3).until(56, 20);
		int first = p.game.selection;
		p.press(Phone.RIGHT);
		// RIGHT moves to a different collected item and LEFT goes back to the first.
		assertTrue(p.game.collected[p.game.selection] && p.game.selection != first);
		p.press(Phone.LEFT);
		assertEquals(first, p.game.selection);
		p.press(Phone.SOFT_RIGHT);
		assertEquals(39, p.game.screen);
		p.press(Canvas.KEY_NUM0).until(35, 20);
		// From the visit, the map opens with the place walked to last, 2, selected.
		assertEquals(2, p.game.selection);
	}

	@Test
	public void theTrophiesReturnToTheMap() throws Exception {
		Phone p = pick(home(), 4).until(34, 20);
		p.press(Phone.LEFT);
		// LEFT from the first trophy wraps to 8.
		assertEquals(8, p.game.selection);
		p.press(Phone.SOFT_RIGHT).until(35, 20);
		assertEquals(35, p.game.screen);
	}

	@Test
	public void theStatusStopsTheVisitUntilZeroClosesIt() throws Exception {
		Phone p = pick(home(), 2);
		float clock = p.game.clock;
		p.tick(20);
		// While the status overlay is open the clock stands still. KEY_NUM0 closes it and the
		// clock runs again.
		assertEquals(clock, p.game.clock, 0);
		p.press(Canvas.KEY_NUM0).tick(2);
		assertEquals(39, p.game.screen);
		assertTrue(p.game.clock > clock);
	}

	@Test
	public void pauseContinuesTurnsSoundAndQuitsWithASave() throws Exception {
		Phone p = home().tick(40).press(Phone.SOFT_RIGHT);
		assertEquals(47, p.game.screen);
		p.press(Phone.FIRE);
		assertEquals(39, p.game.screen);
		// this time from the status overlay
		pick(p, 2).press(Phone.SOFT_RIGHT).press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
		assertEquals(2, p.game.settings[3]);
		// Quitting saves the clock as a whole number in settings[11].
		p.press(Phone.DOWN).press(Phone.FIRE).press(Phone.SOFT_LEFT).until(10, 20);
		assertEquals(10, p.game.screen);
		assertEquals((int) p.game.clock, p.game.settings[11]);
		p.press(Phone.FIRE).until(11, 20);
		assertEquals("the main menu answers, the overlay is gone", 11, p.game.screen);
	}

	@Test
	public void continueResumesAtTheSavedPlaceWithTheSavedStats() throws Exception {
		Phone p = walk(home(), 1).dismiss();
		// Pause, then DOWN twice to quit, FIRE and SOFT_LEFT saves the game at place 1.
		p.press(Phone.SOFT_RIGHT).press(Phone.DOWN).press(Phone.DOWN).press(Phone.FIRE).press(Phone.SOFT_LEFT);
		float clock = p.game.clock;
		p = Phone.restart();
		// Set on the new canvas before its first frame.
		p.game.tutorialEnabled = false;
		p.until(41, 400).press(Phone.DOWN).press(Phone.FIRE).until(42, 20).press(Phone.FIRE).until(10, 20);
		p.press(Phone.FIRE).until(11, 20).press(Phone.DOWN).press(Phone.FIRE).until(39, 20).tick(2);
		assertEquals(1, p.game.gameLevel.location);
		assertEquals(0, p.game.gameLevel.getMode());
		// The clock may differ from the saved one by up to 1, since the save holds it as a whole
		// number.
		assertEquals(clock, p.game.clock, 1);
		assertEquals(2, p.game.hitPoints);
		assertEquals(1, found(p));
		assertEquals(false, p.game.popupVisible);
	}

	@Test
	public void tutorialRunsFromANewGameToTraining() throws Exception {
		// Tutorial flags 8 and 9 are set after the first step to the map.
		Phone p = Phone.fresh().toMainMenu(false).newGame().press(Canvas.KEY_NUM0).until(35, 20).tick(1).dismiss();
		boolean[] f = p.game.tutorialFlags;
		assertTrue(f[8] && f[9]);
		// the shop first: food and a leash
		cell(p, 0).until(22, 20).tick(5).dismiss().tick(3);
		// The same keys as ShopTest's food and leash purchase.
		keys(p, new int[] {Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT}).dismiss();
		keys(p, new int[] {Canvas.KEY_NUM0}).until(35, 20).tick(1);
		assertTrue(f[12]);
		// Cell 1 shows text 144 and stays on the map. The walk home uses cell 4.
		cell(p, 1);
		assertTrue(p.shown().contains(p.game.getText(144)));
		cell(p.dismiss(), 4).until(39, 20).tick(1);
		assertTrue(f[14] && p.game.popupVisible);
		// the first care: feeding
		pick(p.dismiss(), 0).until(24, 20).tick(3).press(Phone.FIRE);
		assertTrue(f[30]);
		p.dismiss().press(Phone.SOFT_RIGHT).until(39, 20).tick(1).dismiss();
		pick(p, 1).until(35, 20);
		assertTrue(f[18]);
		cell(p.dismiss(), 0);
		assertTrue(p.shown().contains(p.game.getText(159)));
		cell(p.dismiss(), 1).until(39, 20).dismiss();
		assertTrue(f[19] && f[21]);
		// Closes the status overlay through pause and returns with KEY_NUM0, which sets flags 23
		// and 24.
		pick(p, 2).press(Phone.SOFT_RIGHT).tick(1).press(Phone.SOFT_RIGHT).press(Canvas.KEY_NUM0).tick(1);
		assertTrue(f[23] && f[24] && p.game.popupVisible);
		cell(pick(p.dismiss().press(Phone.UP), 0).until(35, 20).dismiss(), 2).until(39, 20).dismiss();
		assertTrue(f[22] && f[25]);
		// the whole shop now, which holds the exit until the treats are bought
		p.press(Canvas.KEY_NUM0).until(35, 20).dismiss();
		cell(p, 0).until(22, 20).tick(5);
		assertTrue(f[31]);
		// With the full shop open, row 2 is bought and owning items[3] sets flag 32.
		keys(p.dismiss(), new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT, Canvas.KEY_NUM0}).until(35, 20);
		assertTrue(f[32] && p.game.items[3]);
		cell(p, 5).until(39, 20).tick(1);
		assertTrue(f[36] && p.game.popupVisible);
		p.dismiss().press(Canvas.KEY_NUM0).until(35, 20).tick(2);
		assertTrue(f[37] && p.shown().contains(p.game.getText(137)));
		// The training cell 3 finally leads to screen 32.
		cell(p.dismiss(), 3).until(32, 20);
		assertEquals(32, p.game.screen);
	}

	// keys as a player presses them, a few frames apart
	private static Phone keys(Phone p, int[] codes) {
		// Two frames between keys let popups and screens react.
		for (int i = 0; i < codes.length; i++) p.press(codes[i]).tick(2);
		return p;
	}
}
