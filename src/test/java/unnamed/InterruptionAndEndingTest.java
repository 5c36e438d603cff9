/*
 * Checks what happens when another screen takes the display and the canvas comes back, and how the
 * game ends. The interrupt helper shows a Form in place of the canvas, waits for the pause menu
 * (state 5), then shows the canvas again. Each test then picks a pause-menu entry and checks what
 * resumes or what is saved. The last test wins all eight cities and talks at the company to reach
 * the ending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import src.GameMidlet;

public class InterruptionAndEndingTest {
	final Handset phone = Handset.PHONE;

	/** Another screen takes the display, as a call does, and the game's canvas comes back. */
	static void interrupt(Handset phone, MainCanvas game) {
		phone.run(() -> GameMidlet.display.setCurrent(new Form("call")));
		phone.until(() -> game.screenState == 5);
		phone.run(() -> GameMidlet.display.setCurrent(game));
	}

	@Test
	public void hidingTheGameMidWalkOpensThePauseMenuUndoesTheWalkAndContinueResumesTheMap() {
		MainCanvas game = phone.newGame();
		phone.choose(1);
		phone.press(Handset.FIRE);
		// Route 0 heads straight for place 10; the interrupt comes while the walk runs.
		phone.run(() -> game.walkRoute = 0);
		interrupt(phone, game);
		// The walk is undone: not moving, back at 4, walk offset 0. Continue (FIRE) leaves the
		// player there.
		assertFalse(game.moving);
		assertEquals(4, game.location);
		assertEquals(0, game.walkX);
		phone.press(Handset.FIRE);
		assertEquals(2, game.screenState);
		assertEquals(4, game.location);
	}

	@Test
	public void hidingTheGameDuringAConcertResumesTheConcert() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		phone.run(() -> {
			game.dreamStat = 70;
			game.singingStat = 41;
		});
		CompanyTest.tourToBeijing(phone, game);
		// The concert's countdown is running. The interrupt clears it, and continue returns to the
		// map screen, where the concert still ends at 60 + 9 = 69.
		assertTrue(game.waitCounter > 0);
		interrupt(phone, game);
		assertEquals(0, game.waitCounter);
		phone.press(Handset.FIRE);
		assertEquals(8, game.screenState);
		phone.until(() -> game.screenState == 2 && game.dialogOpen);
		assertEquals(69, game.cityPopularity[0]);
	}

	@Test
	public void backFromThePauseMenuOpenedOnTheRankingResumesItAndSavingThereStoresThePlace() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// Query opens the city map from the company, and FIRE shows the ranking, which is what
		// gets interrupted.
		phone.choose(2);
		phone.closeDialog(game);
		phone.press(Handset.FIRE);
		interrupt(phone, game);
		// Back from the pause menu returns to the ranking, not into a concert.
		phone.press(Handset.RIGHT_SOFT);
		assertEquals(8, game.screenState);
		assertTrue(game.rankingShown);
		assertFalse(game.resumeConcert);
		interrupt(phone, game);
		// Pause row 1 saves. Restart keeps the record stores, and continue (main-menu entry 1)
		// loads place 3.
		phone.press(Handset.DOWN, Handset.FIRE);
		MainCanvas again = phone.menu(phone.restart());
		phone.press(Handset.RIGHT, Handset.FIRE);
		phone.until(() -> again.screenState == 2);
		assertEquals(3, again.location);
	}

	@Test
	public void talkOnceAllEightCitiesAreWonShowsTheEndingAndLeftSoftKeyReturnsToTheMenu() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		phone.run(() -> {
			// Seven won cities and one at 92 leave the talk on the map. At 93 all eight are won,
			// talk opens the ending (state 9), and its left soft key goes to the main menu.
			game.cityProgress = 8;
			for (int i = 0; i < 8; i++) {
				game.cityPopularity[i] = 93;
			}
			game.cityPopularity[7] = 92;
		});
		phone.choose(3);
		assertEquals(2, game.screenState);
		phone.closeDialog(game);
		phone.run(() -> game.cityPopularity[7] = 93);
		phone.choose(3);
		assertEquals(9, game.screenState);
		phone.press(Handset.LEFT_SOFT);
		assertEquals(6, game.screenState);
		assertTrue(game.menuOpen);
	}
}
