/*
 * Checks the popularity query: from the city map, where the cities wrap, into a ranking of the
 * player and three rivals. The ranking helper sets the shown city's popularity, paints into a
 * Sketch and reads the four entry rows, y from 30 up to 76, in screen order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PopularityTest {
	final Handset phone = Handset.PHONE;

	@Test
	public void queryOpensTheMapAndRankingCitiesWrapAndBackReturnsToThePlace() {
		MainCanvas game = phone.newGame();
		// From the street, query shows the city map at place 7, starting on city 5.
		phone.choose(2);
		assertEquals(8, game.screenState);
		assertEquals(7, game.location);
		phone.closeDialog(game);
		assertEquals(5, game.cityIndex);
		// The eight cities wrap: DOWN goes 5 → 6 → 7 → 0, and UP goes from 0 to 7.
		phone.press(Handset.DOWN, Handset.DOWN, Handset.DOWN);
		assertEquals(0, game.cityIndex);
		phone.press(Handset.UP);
		assertEquals(7, game.cityIndex);
		phone.press(Handset.FIRE);
		assertTrue(game.rankingShown);
		// The first right soft key hides the ranking; the second returns to the street.
		phone.press(Handset.RIGHT_SOFT);
		assertFalse(game.rankingShown);
		phone.press(Handset.RIGHT_SOFT);
		assertEquals(2, game.screenState);
		assertEquals(4, game.location);
	}

	/** The four entries of the ranking, top to bottom, with the player's at the given popularity. */
	static List<String> ranking(Handset phone, MainCanvas game, int popularity) {
		Sketch sketch = new Sketch();
		phone.run(() -> {
			game.cityPopularity[game.cityIndex] = (byte) popularity;
			game.paint(sketch);
		});
		// subMap keeps keys from 30 up to but not including 76, and TreeMap orders them top to
		// bottom.
		return new ArrayList<>(sketch.rows.subMap(30, 76).values());
	}

	@Test
	public void rankingListsThePlayerByScoreOnEachSideOfTheRivals() {
		MainCanvas game = phone.newGame();
		phone.choose(2);
		phone.closeDialog(game);
		phone.press(Handset.FIRE);
		// The player is listed above a rival only with a higher score. At a tie (92, 81, 71) the
		// rival stays above.
		assertEquals(Arrays.asList("迪克牛仔----93", "沈坤----92", "雀内帝----81", "狐媚丽----71"), ranking(phone, game, 93));
		assertEquals(Arrays.asList("沈坤----92", "迪克牛仔----92", "雀内帝----81", "狐媚丽----71"), ranking(phone, game, 92));
		assertEquals(Arrays.asList("沈坤----92", "迪克牛仔----82", "雀内帝----81", "狐媚丽----71"), ranking(phone, game, 82));
		assertEquals(Arrays.asList("沈坤----92", "雀内帝----81", "迪克牛仔----81", "狐媚丽----71"), ranking(phone, game, 81));
		assertEquals(Arrays.asList("沈坤----92", "雀内帝----81", "迪克牛仔----72", "狐媚丽----71"), ranking(phone, game, 72));
		assertEquals(Arrays.asList("沈坤----92", "雀内帝----81", "狐媚丽----71", "迪克牛仔----71"), ranking(phone, game, 71));
	}
}
