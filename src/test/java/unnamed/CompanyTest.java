/*
 * Plays the company's action menu at place 3. Talking hands out city missions, and the album
 * trades dream points for popularity. A tour picks a city on the map and plays a concert, and the
 * concert's result dialog brings the player back to the company. The row constants index the menu
 * that choose opens. tourToBeijing is shared with the pause and ending tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompanyTest {
	/**
	 * Action-menu rows at the company, counted from 0 as choose counts them.
	 */
	static final int TALK = 3, TOUR = 4, ALBUM = 5, CLOTHES = 6;

	final Handset phone = Handset.PHONE;

	/** Starts a tour from the company and picks Beijing on the map. */
	static void tourToBeijing(Handset phone, MainCanvas game) {
		phone.choose(TOUR);
		phone.closeDialog(game);
		assertTrue(game.concertMode);
		assertEquals(8, game.screenState);
		// City 0 is Beijing, whose popularity the concerts change.
		phone.run(() -> game.cityIndex = 0);
		phone.press(Handset.FIRE);
	}

	/** Waits out the concert's countdown, to its result dialog. */
	void concert(MainCanvas game) {
		// During the concert the player stands at place 6; the result comes as a dialog on the
		// map.
		assertEquals(6, game.location);
		phone.until(() -> game.screenState == 2 && game.dialogOpen);
	}

	@Test
	public void talkGivesTheNextCitysMissionOnlyOnceTheCurrentCityIsWon() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		phone.choose(TALK);
		// The first talk starts mission 1.
		assertEquals(1, game.cityProgress);
		phone.closeDialog(game);
		phone.choose(TALK);
		assertEquals("~报告出来了,~北京市场比较偏爱~歌艺好的歌手.~", game.dialogText);
		// Later talks repeat the city report and stay on mission 1 while city 0 is below 93.
		assertEquals(1, game.cityProgress);
		phone.closeDialog(game);
		// At 93, city 0 is won, so the next talk moves to mission 2.
		phone.run(() -> game.cityPopularity[0] = 93);
		phone.choose(TALK);
		assertEquals(2, game.cityProgress);
	}

	@Test
	public void albumNeedsMoreThan79DreamCostsEightyAndRaisesCitiesBelow78ByTwo() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// 79 is one short: the album is refused and no points are spent.
		phone.run(() -> game.dreamStat = 79);
		phone.choose(ALBUM);
		assertEquals("~我们没有足够的梦想~值来发行专辑,~你还要赚取更多的~梦想值.~", game.dialogText);
		phone.closeDialog(game);
		assertEquals(79, game.dreamStat);
		phone.run(() -> {
			game.dreamStat = 85;
			game.cityPopularity[0] = 78;
			game.cityPopularity[1] = 77;
		});
		// With 85 points the album shows at place 8 and costs 80 (85 − 80 = 5). It adds 2 to each
		// city below 78: 77 → 79, 55 → 57, 40 → 42, 60 → 62, 64 → 66, while 78 stays.
		phone.choose(ALBUM);
		assertEquals(8, game.location);
		phone.closeDialog(game);
		assertEquals(5, game.dreamStat);
		assertEquals(3, game.location);
		assertArrayEquals(new byte[] {78, 79, 57, 42, 62, 66, 42, 42}, game.cityPopularity);
	}

	@Test
	public void tourNeedsMoreThan59DreamRefusesACityAboveItsStatsAndOtherwisePlaysTheConcert() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// 59 refuses the tour before the map opens.
		phone.run(() -> game.dreamStat = 59);
		phone.choose(TOUR);
		assertEquals("~我们没有足够的梦想~值来组织巡演,~梦想水晶里面还要~更多的梦想值.~", game.dialogText);
		phone.closeDialog(game);
		assertFalse(game.concertMode);
		// 70 opens the map, but Beijing refuses the starting singing stat; place, mode and points
		// stay as they were.
		phone.run(() -> game.dreamStat = 70);
		tourToBeijing(phone, game);
		assertEquals("~能力值不够！~~", game.dialogText);
		assertEquals(3, game.location);
		assertFalse(game.concertMode);
		assertEquals(70, game.dreamStat);
		phone.closeDialog(game);
		// Singing 41 is enough. The concert raises Beijing from 60 to 69 and costs 60 of the 70
		// points. 69 wins nothing, so there is no banner.
		phone.run(() -> game.singingStat = 41);
		tourToBeijing(phone, game);
		concert(game);
		assertEquals(69, game.cityPopularity[0]);
		assertEquals(10, game.dreamStat);
		assertFalse(game.bannerShown);
		phone.closeDialog(game);
		assertEquals(3, game.location);
		assertFalse(game.concertMode);
	}

	@Test
	public void concertAbove92WinsTheCityAndFrom91PopularityIsPinnedAtAHundred() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// From 85 the same +9 gives 94, which is above 92, so the city is won with the banner and
		// the mission dialog.
		phone.run(() -> {
			game.dreamStat = 100;
			game.singingStat = 41;
			game.cityPopularity[0] = 85;
		});
		tourToBeijing(phone, game);
		concert(game);
		assertEquals(94, game.cityPopularity[0]);
		assertTrue(game.bannerShown);
		assertTrue(game.dialogText.contains("北京的任务完成了"));
		phone.closeDialog(game);
		// From 91 the result ends at 100, and 100 − 60 leaves 40 dream points.
		phone.run(() -> {
			game.dreamStat = 100;
			game.cityPopularity[0] = 91;
		});
		tourToBeijing(phone, game);
		concert(game);
		assertEquals(100, game.cityPopularity[0]);
		assertEquals(40, game.dreamStat);
	}

	@Test
	public void changingClothesMakesTheWandererWhoseBarSongEasesStressAndRaisesDreamAndBack() {
		MainCanvas game = phone.newGame();
		phone.goTo(game, 3);
		// Changing clothes sets stage 1.
		phone.choose(CLOTHES);
		assertEquals(1, game.stage);
		phone.closeDialog(game);
		// The place changes as soon as the row is picked: the first row leads to place 4, and the
		// first row there leads to the bar, place 2.
		phone.choose(1);
		phone.press(Handset.FIRE);
		assertEquals(4, game.location);
		phone.choose(1);
		phone.press(Handset.FIRE);
		assertEquals(2, game.location);
		phone.closeDialog(game);
		// The bar song takes 10 stress and gives 10 dream: 30 → 20 and 50 → 60.
		phone.run(() -> game.stressStat = 30);
		phone.choose(3);
		assertEquals("~咆哮......~.......~压力降低了10点~梦想提高了10点.~", game.dialogText);
		assertEquals(20, game.stressStat);
		assertEquals(60, game.dreamStat);
		phone.closeDialog(game);
		// Near the limits, both end at the bounds, 10 → 0 and 90 → 100, with a different text.
		phone.run(() -> {
			game.stressStat = 10;
			game.dreamStat = 90;
		});
		phone.choose(3);
		assertEquals("~咆哮......~.......~压力全无.~梦想到顶点了.~", game.dialogText);
		assertEquals(0, game.stressStat);
		assertEquals(100, game.dreamStat);
		phone.closeDialog(game);
		// Back to place 4, then its second row to the company. Row 3 there, in stage 1, sets stage
		// 3.
		phone.choose(1);
		phone.press(Handset.FIRE);
		phone.choose(1);
		phone.press(Handset.DOWN, Handset.FIRE);
		assertEquals(3, game.location);
		phone.choose(3);
		assertEquals(3, game.stage);
	}
}
