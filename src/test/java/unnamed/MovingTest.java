/*
 * Walks from the street, place 4, through the action menu's walk row, and sets the route once the
 * walk has begun. Route 0 goes straight to the chosen place; route 2 meets a fan on the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest {
	final Handset phone = Handset.PHONE;

	/** Picks the row of 人物移动 and sets the walk's route. */
	void walk(MainCanvas game, int row, int route) {
		phone.choose(1);
		for (int i = 0; i < row; i++) {
			phone.press(Handset.DOWN);
		}
		phone.press(Handset.FIRE);
		assertTrue(game.moving);
		phone.run(() -> game.walkRoute = route);
	}

	@Test
	public void walkFromTheStreetArrivesAtEachPlaceWithItsBackgroundAndGreeting() {
		MainCanvas game = phone.newGame();
		// Rows 0 to 3 lead to places 10, 1, 9 and 3. The company, place 3, opens no greeting.
		int[] places = {10, 1, 9, 3};
		String[] greetings = {
			"~迪克！~你最近歌艺有所~进步，~但还要努力啊~",
			"~欢迎您!~常来这里锻炼对您的~体能提升有帮助!~",
			"~最近您的睡眠好像~不太正常啊,~我们这里的美容保~养服务是最好的~",
			null
		};
		for (int row = 0; row < 4; row++) {
			walk(game, row, 0);
			phone.until(() -> !game.moving);
			assertEquals(places[row], game.location);
			assertNotNull(game.backgroundImage);
			assertEquals(greetings[row] != null, game.dialogOpen);
			if (greetings[row] != null) {
				assertEquals(greetings[row], game.dialogText);
			}
			phone.closeDialog(game);
			// Goes back to place 4 so that each walk starts from the same place.
			phone.goTo(game, 4);
		}
	}

	@Test
	public void fanMetOnTheWayGivesTheDreamAndTemperamentBonus() {
		MainCanvas game = phone.newGame();
		walk(game, 0, 2);
		phone.until(() -> game.screenState == 1);
		// Pages through the fan's story, at most 50 presses, until the map is back. Then dream is
		// 50 + 10, temperament 10 + 5, the walk still ends at 10, and the fan flag is cleared.
		for (int i = 0; i < 50 && game.screenState == 1; i++) {
			phone.press(Handset.FIRE);
		}
		assertEquals(2, game.screenState);
		assertEquals("~梦想提升10点，~气质提升5点。~", game.dialogText);
		assertEquals(60, game.dreamStat);
		assertEquals(15, game.temperamentStat);
		assertEquals(10, game.location);
		assertFalse(game.metFan);
	}
}
