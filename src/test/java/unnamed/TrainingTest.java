/*
 * Trains at three places through action row 3: singing at 10, the gym at 1 and the parlour at 9.
 * The tests check the gains, the change in stress and the bounds of both. A new game starts these
 * stats and stress at 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingTest {
	final Handset phone = Handset.PHONE;

	@Test
	public void eachPlaceTrainsItsStatsAsItsDialogSaysAndTheStatScreenOpens() {
		MainCanvas game = phone.newGame();
		// Row 0 opens the stat screen (state 3); the right soft key closes it.
		phone.choose(0);
		assertEquals(3, game.screenState);
		phone.press(Handset.RIGHT_SOFT);
		assertEquals(2, game.screenState);

		phone.goTo(game, 10);
		phone.choose(3);
		// Singing 10 + 3 = 13, stress 10 + 8 = 18.
		assertEquals("~歌艺提升了3点。~压力增加了8点.~", game.dialogText);
		assertEquals(13, game.singingStat);
		assertEquals(18, game.stressStat);
		phone.closeDialog(game);

		phone.goTo(game, 1);
		phone.choose(3);
		assertEquals("~体魄提升了5点。~压力增加了6点~", game.dialogText);
		// Body 10 + 5 = 15, stress 18 + 6 = 24.
		assertEquals(15, game.bodyStat);
		assertEquals(24, game.stressStat);
		phone.closeDialog(game);

		phone.goTo(game, 9);
		phone.choose(3);
		assertEquals("~形象提升了4点，~气质提高了2点。~压力降低5点.~", game.dialogText);
		// Image 10 + 4 = 14, temperament 10 + 2 = 12, stress 24 − 5 = 19.
		assertEquals(14, game.imageStat);
		assertEquals(12, game.temperamentStat);
		assertEquals(19, game.stressStat);
	}

	@Test
	public void trainedStatsStopAtAHundred() {
		MainCanvas game = phone.newGame();
		phone.run(() -> {
			// Each starting value is near 100, and each trained stat ends at exactly 100.
			game.singingStat = 97;
			game.bodyStat = 94;
			game.imageStat = 96;
			game.temperamentStat = 98;
		});
		phone.goTo(game, 10);
		phone.choose(3);
		assertEquals(100, game.singingStat);
		phone.closeDialog(game);
		phone.goTo(game, 1);
		phone.choose(3);
		assertEquals(100, game.bodyStat);
		phone.closeDialog(game);
		phone.goTo(game, 9);
		phone.choose(3);
		assertEquals("~形象到了顶点，~气质到了顶点。~压力降低5点.~", game.dialogText);
		assertEquals(100, game.imageStat);
		assertEquals(100, game.temperamentStat);
	}

	@Test
	public void stressOfEightyFiveRefusesSingingAndGymTraining() {
		MainCanvas game = phone.newGame();
		// At 85 stress, both singing and the gym refuse and change nothing.
		phone.run(() -> game.stressStat = 85);
		phone.goTo(game, 10);
		phone.choose(3);
		assertEquals("~压力太大了,~我想是该变成璋仔~和朋友们聚聚了,~就去酒吧吧.~", game.dialogText);
		phone.closeDialog(game);
		phone.goTo(game, 1);
		phone.choose(3);
		assertEquals("~压力太大了,~我想是该变成璋仔~和朋友们聚聚了,~就去酒吧吧.~", game.dialogText);
		assertEquals(10, game.singingStat);
		assertEquals(10, game.bodyStat);
		assertEquals(85, game.stressStat);
	}

	@Test
	public void parlourClearsStressOfFiveOrLess() {
		MainCanvas game = phone.newGame();
		// Stress 5 minus 5 ends at 0, with its own text.
		phone.run(() -> game.stressStat = 5);
		phone.goTo(game, 9);
		phone.choose(3);
		assertEquals("~形象提升了4点，气质提高了2点。~压力全无.~", game.dialogText);
		assertEquals(0, game.stressStat);
	}
}
