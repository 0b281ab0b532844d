import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
	@Test
	public void startsThroughLogosLanguageAndSoundToTheMainMenu() throws Exception {
		Phone phone = Phone.fresh();
		phone.until(5, 200);
		assertEquals(5, phone.game.screen);
		phone.toMainMenu(false);
		assertEquals(10, phone.game.screen);
	}

	@Test
	public void newGameStartsAtHomeAndKeyZeroOpensTheMap() throws Exception {
		Phone phone = Phone.fresh().toMainMenu(false).newGame();
		assertEquals(39, phone.game.screen);
		assertEquals(4, phone.game.gameLevel.location);
		phone.press(javax.microedition.lcdui.Canvas.KEY_NUM0).until(35, 20).tick(5);
		assertEquals(35, phone.game.screen);
		assertEquals(true, phone.game.popupVisible);
	}
}
