/*
 * Starts the MIDlet and waits for the splash to reach its last step, 80, with its image loaded,
 * then checks that a key opens the main menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashRunsToItsEndAndAKeyOpensTheMainMenu() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.start();
		phone.until(() -> game.subState == 80 && game.splashImage != null);
		phone.press('5');
		phone.until(() -> game.screenState == 6);
		assertTrue(game.menuOpen);
	}
}
