/*
 * Walks the main menu's six wrapping entries and the screens they open. Sound toggles with FIRE,
 * help scrolls, about opens, and the right soft key returns to the menu. Help's down arrow is
 * checked by painting into a Sketch, which records each line drawn as "x1,y1-x2,y2" and each row's
 * text by y.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import src.GameMidlet;

public class MainMenuTest {
	/**
	 * The help screen's down arrow, as Sketch records it.
	 */
	static final String DOWN_ARROW = "56,113-59,123";

	final Handset phone = Handset.PHONE;

	@Test
	public void entriesWrapSoundTogglesHelpScrollsAboutOpensAndBackReturns() {
		MainCanvas game = phone.startToMenu();
		phone.press(Handset.LEFT);
		assertEquals(5, game.mainMenuIndex);
		phone.press(Handset.RIGHT);
		assertEquals(0, game.mainMenuIndex);

		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.FIRE);
		assertFalse(game.menuOpen);
		assertTrue(GameMidlet.soundOn);
		phone.press(Handset.FIRE);
		assertFalse(GameMidlet.soundOn);
		phone.press(Handset.RIGHT_SOFT);
		assertTrue(game.menuOpen);
		assertEquals(0, game.mainMenuIndex);

		// Eleven DOWN presses stop at offset 10, the last scroll step, and eleven UP presses stop
		// at 0.
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.FIRE);
		assertEquals(3, game.cursor);
		for (int i = 0; i < 11; i++) {
			phone.press(Handset.DOWN);
		}
		assertEquals(10, game.scrollOffset);
		for (int i = 0; i < 11; i++) {
			phone.press(Handset.UP);
		}
		assertEquals(0, game.scrollOffset);
		phone.press(Handset.RIGHT_SOFT);
		assertTrue(game.menuOpen);

		// Two LEFT presses from entry 0 wrap to entry 4, about.
		phone.press(Handset.LEFT, Handset.LEFT, Handset.FIRE);
		assertEquals(4, game.cursor);
		assertFalse(game.menuOpen);
		phone.press(Handset.RIGHT_SOFT);
		assertTrue(game.menuOpen);
		assertEquals(6, game.screenState);
	}

	@Test
	public void helpShowsTheDownArrowWhileALineIsStillHidden() {
		MainCanvas game = phone.startToMenu();
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.FIRE);
		Sketch atNine = new Sketch();
		Sketch atTen = new Sketch();
		// Both paints run on the event thread between the game's own paints, so the set offsets
		// hold during each paint.
		phone.run(() -> {
			game.scrollOffset = 9;
			game.paint(atNine);
			game.scrollOffset = 10;
			game.paint(atTen);
		});
		assertTrue(atNine.lines.contains(DOWN_ARROW));
		assertFalse(atNine.rows.containsValue("@games.example"));
		assertFalse(atTen.lines.contains(DOWN_ARROW));
		assertTrue(atTen.rows.containsValue("@games.example"));
	}

	@Test
	public void helpOpenedFromThePauseMenuReturnsToIt() {
		MainCanvas game = phone.newGame();
		// Help opened from the pause menu's row 2 returns to the pause menu with that row
		// selected.
		phone.press(Handset.LEFT_SOFT, Handset.DOWN, Handset.DOWN, Handset.FIRE);
		assertEquals(6, game.screenState);
		assertEquals(3, game.cursor);
		phone.press(Handset.RIGHT_SOFT);
		assertEquals(5, game.screenState);
		assertEquals(2, game.cursor);
	}
}
