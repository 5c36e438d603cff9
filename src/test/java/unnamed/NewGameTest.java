/*
 * Follows a new game from the main menu. FIRE is held rather than pressed, so the loading screen
 * (state 10) can be seen before the key is released. After that, up to 200 pages of the opening
 * story give 13 distinct texts and end on the street map at place 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGameLoadsThenTheOpeningStoryPagesThroughItsThirteenDialogsToTheStreetMap() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.startToMenu();
		phone.hold(Handset.FIRE);
		Handset.await(() -> game.screenState == 10);
		phone.release(Handset.FIRE);
		phone.until(() -> game.screenState == 1);
		Set<String> dialogs = new HashSet<>();
		for (int i = 0; i < 200 && game.screenState == 1; i++) {
			phone.press(Handset.FIRE);
			dialogs.add(game.dialogText);
		}
		assertEquals(13, dialogs.size());
		assertEquals(2, game.screenState);
		assertEquals(4, game.location);
	}
}
