/*
 * Uses the pause menu that the left soft key opens on the map: row 0 continues, row 1 saves, row 3
 * toggles sound and row 4 goes to the main menu. Saving is checked across a restart of the MIDlet,
 * which keeps the in-memory record stores. Continue is checked with no save at all, after start
 * has cleared the stores.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import src.GameMidlet;

public class PauseAndSaveTest {
	final Handset phone = Handset.PHONE;

	@Test
	public void leftSoftKeyOnTheMapOpensThePauseMenuToContinueToggleSoundAndGoBackToTheMenu() {
		MainCanvas game = phone.newGame();
		phone.press(Handset.LEFT_SOFT);
		assertEquals(5, game.screenState);
		phone.press(Handset.FIRE);
		assertEquals(2, game.screenState);
		// Row 3 turns sound off and stays in the pause menu; the next row, 4, goes to the main
		// menu.
		phone.press(Handset.LEFT_SOFT, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.FIRE);
		assertFalse(GameMidlet.soundOn);
		assertEquals(5, game.screenState);
		phone.press(Handset.DOWN, Handset.FIRE);
		assertEquals(6, game.screenState);
		assertTrue(game.menuOpen);
	}

	@Test
	public void newGameAfterLeavingAConcertForTheMenuStartsAfreshWithTheWalkSprite() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// Talking first raises mission progress to 1, which a fresh game must reset to 0.
		phone.choose(3);
		phone.closeDialog(game);
		phone.run(() -> {
			game.dreamStat = 70;
			game.singingStat = 41;
			game.cityPopularity[0] = 85;
		});
		CompanyTest.tourToBeijing(phone, game);
		InterruptionAndEndingTest.interrupt(phone, game);
		// Pause row 4, then a new game from the main menu: popularity returns to its starting
		// values and concert mode is off.
		phone.press(Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.FIRE);
		phone.newGame(game);
		assertArrayEquals(new byte[] {60, 60, 55, 40, 60, 64, 40, 40}, game.cityPopularity);
		assertEquals(0, game.cityProgress);
		assertFalse(game.concertMode);
		assertNotNull(game.qqImage);
	}

	@Test
	public void savedGameIsRestoredByContinueAfterTheGameIsStartedAgain() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		phone.run(() -> {
			// Each stat gets a different value, so a stat restored into the wrong field would fail
			// the check.
			game.stage = 1;
			game.temperamentStat = 21;
			game.dreamStat = 32;
			game.stressStat = 43;
			game.imageStat = 54;
			game.singingStat = 65;
			game.bodyStat = 76;
			game.cityPopularity[3] = 88;
		});
		// Pause row 1 saves and returns to the map.
		phone.press(Handset.LEFT_SOFT, Handset.DOWN, Handset.FIRE);
		assertEquals(2, game.screenState);

		MainCanvas again = phone.menu(phone.restart());
		phone.press(Handset.RIGHT, Handset.FIRE);
		phone.until(() -> again.screenState == 2);
		assertEquals(3, again.location);
		assertEquals(1, again.stage);
		assertArrayEquals(new byte[] {21, 32, 43, 54, 65, 76},
				new byte[] {again.temperamentStat, again.dreamStat, again.stressStat, again.imageStat, again.singingStat, again.bodyStat});
		assertEquals(88, again.cityPopularity[3]);
	}

	@Test
	public void continueWithNoSaveStartsANewGame() {
		MainCanvas game = phone.startToMenu();
		// With the stores emptied by start, main-menu entry 1 (continue) finds no save. It runs a
		// new game's opening story instead: place 4, 50 dream.
		phone.press(Handset.RIGHT, Handset.FIRE);
		phone.until(() -> game.screenState == 1);
		assertEquals(4, game.location);
		assertEquals(50, game.dreamStat);
	}
}
