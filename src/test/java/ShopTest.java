/*
 * Exercises the shop, screen 22, in a new game with the tutorial running: its tabs, the cursor and
 * scrolling, picking items into a running total, buying with a confirmation, what the tutorial
 * holds back, and which purchases survive a quit or a new game. shop() reaches the shop from the
 * map. key() presses and then gives each key two more frames. The ShopScreen and its private
 * fields are read by reflection. Coins start at 100, and buying the food and the leash together
 * costs 42, which leaves 58.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
	// a new game, the map's tips closed, the shop picked: the tutorial's stripped shop
	private static Phone shop() throws Exception {
		Phone p = Phone.fresh().toMainMenu(false).newGame();
		// The first tips appear some frames apart, hence the ticks between the two dismiss calls.
		p.press(Canvas.KEY_NUM0).until(35, 40).tick(5).dismiss().tick(3).dismiss();
		// the map opens on home (4): up twice to the shop
		return p.press(Phone.UP).press(Phone.UP).press(Phone.FIRE).until(22, 40).tick(5).dismiss().tick(3);
	}

	private static Phone key(Phone p, int code, int times) {
		// The two extra frames let the shop react before the next key.
		for (int i = 0; i < times; i++) p.press(code).tick(2);
		return p;
	}

	private static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static ShopScreen screen(Phone p) throws Exception {
		return (ShopScreen) field(p.game, GameCanvas.class, "shopScreen");
	}

	// from the middle tab: the first food, then the leash, bought
	private static Phone buyFoodAndLeash(Phone p) {
		// FIRE picks the first food on the middle tab. LEFT moves to the equipment tab and FIRE
		// picks the leash. The two SOFT_LEFT presses buy and confirm.
		key(p, Phone.FIRE, 1);
		key(p, Phone.LEFT, 1);
		key(p, Phone.FIRE, 1);
		return key(key(p, Phone.SOFT_LEFT, 1), Phone.SOFT_LEFT, 1).dismiss();
	}

	@Test
	public void theTutorialShopOpensOnTheMiddleTabStrippedAndTabsWrap() throws Exception {
		Phone p = shop();
		ShopScreen s = screen(p);
		assertEquals(22, p.game.screen);
		assertEquals(125, p.game.lastTipId);
		assertEquals(1, s.tabIndex);
		// The stripped shop offers eight middle-tab items with no type 3, a single type-4 item on
		// tab 0, and nothing on tab 2.
		assertEquals(8, s.itemGroups[1].length);
		for (int i = 0; i < 8; i++) assertTrue(s.itemGroups[1][i].type != 3);
		assertEquals(1, s.itemGroups[0].length);
		assertEquals(4, s.itemGroups[0][0].type);
		assertEquals(0, s.itemGroups[2].length);
		// Tabs wrap both ways: from 1, LEFT goes to 0 and then to 2, and RIGHT from 2 goes back to
		// 0.
		key(p, Phone.LEFT, 1);
		assertEquals(0, s.tabIndex);
		key(p, Phone.LEFT, 1);
		assertEquals(2, s.tabIndex);
		key(p, Phone.RIGHT, 1);
		assertEquals(0, s.tabIndex);
		// groupOffsets holds the text ids of the tab names.
		assertEquals("EQUIPMENT", p.game.getText(s.groupOffsets[0]));
	}

	@Test
	public void upAndDownWrapAndScrollAndAnEmptyTabStaysStill() throws Exception {
		Phone p = shop();
		ShopScreen s = screen(p);
		// With 7 visible rows for 8 items, moving the cursor to 7 scrolls by one row. DOWN on the
		// last row wraps to 0 and scrolls back, and UP on row 0 wraps to 7.
		assertEquals(7, s.visibleRows);
		key(p, Phone.DOWN, 7);
		assertEquals(7, s.cursor);
		assertEquals(1, s.scrollOffset);
		key(p, Phone.DOWN, 1);
		assertEquals(0, s.cursor);
		assertEquals(0, s.scrollOffset);
		key(p, Phone.UP, 1);
		assertEquals(7, s.cursor);
		assertEquals(1, s.scrollOffset);
		key(p, Phone.UP, 7);
		assertEquals(0, s.cursor);
		assertEquals(0, s.scrollOffset);
		// Tab 2 is empty: UP, DOWN and FIRE leave the cursor and scroll at 0 and do not leave the
		// shop.
		key(p, Phone.RIGHT, 1);
		key(key(key(p, Phone.UP, 1), Phone.DOWN, 1), Phone.FIRE, 1);
		assertEquals(0, s.cursor);
		assertEquals(0, s.scrollOffset);
		assertEquals(22, p.game.screen);
	}

	@Test
	public void pickingFollowsTheTotalAndBuyingAsksFirst() throws Exception {
		Phone p = shop();
		ShopScreen s = screen(p);
		// Buying with nothing picked shows text 57, and the second SOFT_LEFT closes it.
		key(p, Phone.SOFT_LEFT, 1);
		assertEquals(p.game.getText(57), p.shown(p.game.textBox));
		key(p, Phone.SOFT_LEFT, 1);
		// the first pick must be food, a leash or a collar: the vitamins are refused once
		key(p, Phone.UP, 2);
		// From row 0, UP twice wraps to row 6. The refused pick leaves the total at 0 and opens a
		// popup.
		key(p, Phone.FIRE, 1);
		assertEquals(0, field(s, ShopScreen.class, "total"));
		p.dismiss();
		// FIRE and DOWN eight times picks every item and brings the cursor back to row 0, for a
		// total of 133.
		for (int i = 0; i < 8; i++) key(key(p, Phone.FIRE, 1), Phone.DOWN, 1);
		assertEquals(133, field(s, ShopScreen.class, "total"));
		key(p, Phone.SOFT_LEFT, 1);
		// With 133 picked against 100 coins, text 56 is shown instead of a confirmation.
		assertEquals(p.game.getText(56), p.shown(p.game.textBox));
		key(p, Phone.SOFT_LEFT, 1);
		// Another eight FIRE presses unpick everything. Row 2 alone then gives a total of 7.
		for (int i = 0; i < 8; i++) key(key(p, Phone.FIRE, 1), Phone.DOWN, 1);
		key(key(p, Phone.DOWN, 2), Phone.FIRE, 1);
		assertEquals(7, field(s, ShopScreen.class, "total"));
		key(p, Phone.LEFT, 1);
		key(p, Phone.FIRE, 1);
		key(p, Phone.SOFT_LEFT, 1);
		// Adding the leash makes two items for 42, so the leash costs 42 - 7 = 35.
		assertEquals("BUY 2 ITEMS FOR $42?", p.shown(p.game.textBox));
		// SOFT_RIGHT declines, and nothing is charged.
		key(p, Phone.SOFT_RIGHT, 1);
		assertEquals(100, p.game.coins);
		key(key(p, Phone.SOFT_LEFT, 1), Phone.SOFT_LEFT, 1);
		// Buying and confirming charges 100 - 42 = 58.
		assertEquals(58, p.game.coins);
		assertEquals(5, p.game.hitPoints);
		assertTrue(p.game.items[2] && p.game.items[4]);
		// The bought leash stays selected and locked, while the food row returns to unselected and
		// unlocked.
		assertTrue(s.itemGroups[0][0].selected && s.itemGroups[0][0].locked);
		assertTrue(!s.itemGroups[1][0].selected && !s.itemGroups[1][0].locked);
		assertEquals(143, p.game.lastTipId);
		p.dismiss();
		// FIRE on the locked leash adds nothing, so the total stays at 0.
		key(p, Phone.FIRE, 1);
		assertEquals(0, field(s, ShopScreen.class, "total"));
	}

	@Test
	public void theTutorialHoldsTheExitUntilFoodAndLeashAndPauseContinuesTheShop() throws Exception {
		Phone p = shop();
		key(p, Phone.FIRE, 1);
		// Buying the food alone raises a tutorial popup, and KEY_NUM0 below cannot leave the shop.
		key(p, Phone.SOFT_LEFT, 1);
		assertEquals(true, p.game.popupVisible);
		p.dismiss();
		key(p, Canvas.KEY_NUM0, 1).tick(10);
		assertEquals(22, p.game.screen);
		assertEquals(true, p.game.popupVisible);
		p.dismiss();
		// SOFT_RIGHT opens the pause menu (47). FIRE returns to the shop with the 7 still picked.
		key(p, Phone.SOFT_RIGHT, 1);
		assertEquals(47, p.game.screen);
		key(p, Phone.FIRE, 1);
		assertEquals(22, p.game.screen);
		assertEquals(7, field(screen(p), ShopScreen.class, "total"));
		// Unpicks the food, so that buyFoodAndLeash picks it again from nothing.
		key(p, Phone.FIRE, 1);
		buyFoodAndLeash(p);
		key(p, Canvas.KEY_NUM0, 1).until(35, 40);
		assertEquals(35, p.game.screen);
		// Leaving with both bought returns to the map and sets tutorial flag 12.
		assertTrue(p.game.tutorialFlags[12]);
	}

	@Test
	public void boughtEquipmentIsLockedAgainAfterARestart() throws Exception {
		Phone p = buyFoodAndLeash(shop());
		key(p, Phone.SOFT_RIGHT, 1);
		// Pause, DOWN twice to quit, confirm, then SOFT_LEFT saves and returns to screen 10.
		key(key(p, Phone.DOWN, 2), Phone.FIRE, 1).press(Phone.SOFT_LEFT).until(10, 40);
		// The restart skips the saved language question. DOWN answers the sound question, and
		// Continue resumes in the shop where the game was saved.
		p = Phone.restart().until(41, 400).press(Phone.DOWN).press(Phone.FIRE).until(42, 20).press(Phone.FIRE).until(10, 20);
		p.press(Phone.FIRE).until(11, 20).press(Phone.DOWN).press(Phone.FIRE).until(22, 40).tick(5);
		ShopScreen s = screen(p);
		assertEquals(22, p.game.screen);
		assertEquals(58, p.game.coins);
		// Equipment stays owned and locked after the restart, and the food does not.
		assertTrue(s.itemGroups[0][0].selected && s.itemGroups[0][0].locked);
		assertTrue(!s.itemGroups[1][0].locked);
	}

	@Test
	public void afterTheFirstCareTheFullShopSellsTheTrainingItemsAndHoldsTheExitForTreats() throws Exception {
		Phone p = buyFoodAndLeash(shop());
		key(p, Canvas.KEY_NUM0, 1).until(35, 40).tick(5).dismiss();
		// the first visit home and the first care action, done elsewhere
		p.game.tutorialFlags[14] = p.game.tutorialFlags[30] = true;
		p.press(Phone.FIRE).until(22, 40).tick(5);
		// With tutorial flags 14 and 30 set, the shop opens on tip 134 and the full stock.
		assertEquals(134, p.game.lastTipId);
		p.dismiss();
		ShopScreen s = screen(p);
		int sold = 0;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < s.itemGroups[i].length; j++) sold |= 1 << s.itemGroups[i][j].type;
		// Bits 0 to 8 and bit 20 of the mask require item types 0 to 8 and 20 to be for sale.
		assertEquals(0x1001ff, sold & 0x1001ff);
		// KEY_NUM0 cannot leave before the treats are bought.
		key(p, Canvas.KEY_NUM0, 1);
		assertEquals(22, p.game.screen);
		p.dismiss();
		// Row 2 costs 2, which takes the coins from 58 to 56.
		key(key(key(p, Phone.DOWN, 2), Phone.FIRE, 1), Phone.SOFT_LEFT, 2);
		assertEquals(56, p.game.coins);
		key(p, Canvas.KEY_NUM0, 1).until(35, 40);
		assertEquals(35, p.game.screen);
	}

	@Test
	public void aBoughtStopwatchIsOwnedAfterQuitAndContinueAndNotInANewGame() throws Exception {
		Phone p = buyFoodAndLeash(shop());
		key(p, Canvas.KEY_NUM0, 1).until(35, 40).tick(5).dismiss();
		p.game.tutorialFlags[14] = p.game.tutorialFlags[30] = true;
		p.press(Phone.FIRE).until(22, 40).tick(5).dismiss();
		// Row 4 of the equipment tab holds type 20. Buying it takes the coins from 58 to 2, so it
		// costs 56.
		key(key(key(p, Phone.LEFT, 1), Phone.DOWN, 4), Phone.FIRE, 1);
		assertEquals(20, screen(p).itemGroups[0][4].type);
		key(p, Phone.SOFT_LEFT, 2);
		assertEquals(2, p.game.coins);
		// Quits with a save, then continues on the same phone back into the shop.
		key(key(key(p, Phone.SOFT_RIGHT, 1), Phone.DOWN, 2), Phone.FIRE, 1).press(Phone.SOFT_LEFT).until(10, 40);
		p.press(Phone.FIRE).until(11, 20).press(Phone.DOWN).press(Phone.FIRE).until(22, 40).tick(5);
		ShopScreen s = screen(p);
		assertTrue(s.itemGroups[0][4].selected && s.itemGroups[0][4].locked);
		assertTrue(p.game.petScreen.hasItem(20, 0));
		key(key(key(p, Phone.SOFT_RIGHT, 1), Phone.DOWN, 2), Phone.FIRE, 1).press(Phone.SOFT_LEFT).until(10, 40);
		// A new game over the save goes through the overwrite dialog and the name screen with
		// SOFT_LEFT, and it owns no stopwatch.
		p.press(Phone.FIRE).until(11, 20).press(Phone.FIRE).press(Phone.SOFT_LEFT).until(12, 20).press(Phone.SOFT_LEFT).until(39, 20);
		assertEquals(39, p.game.screen);
		assertTrue(!p.game.petScreen.hasItem(20, 0));
	}
}
