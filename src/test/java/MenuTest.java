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
}
