/*
 * Drives battles with the handset's keys and checks their numbers. The battle screen gets a
 * generator whose no-argument draw is fixed, so enemy HP, damage and reward come out the same on
 * every run. The first test reaches a battle as play does, by walking a route that meets an enemy.
 * The others enter a battle directly through the battle helper. Each test starts from newGame,
 * which ends the running MIDlet and empties the in-memory record stores, because all tests share
 * one handset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class BattleTest {
	/** A battle whose every draw is the same: enemy HP 69, hits of 9, strikes back for 7, reward a badge. */
	static Random fixed(int value) {
		return new Random() {
			public int nextInt() {
				return value;
			}
		};
	}

	@Test
	public void enemyMetOnAWalkIsFoughtToVictoryAndTheMapComesBackWithTheReward() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		game.battleScreen.random = fixed(6);
		// Opens the action menu, goes down to the walk row and picks its first destination, place
		// 10. The route is set once the walk has begun, and route 1 meets the enemy.
		phone.press('3', Handset.DOWN, Handset.FIRE, Handset.FIRE);
		phone.run(() -> game.walkRoute = 1);
		phone.until(() -> game.dialogOpen);
		// The encounter has set stage 2; the win at the end moves it to 3.
		assertEquals(2, game.stage);
		phone.press(Handset.FIRE, Handset.FIRE);
		// Two pages of the encounter dialog lead into the battle screen, state 4.
		phone.until(() -> game.screenState == 4);
		BattleScreen battle = game.battleScreen;
		assertEquals(69, battle.enemyHp);
		// Attacks until victory. Each turn waits for the player's menu (state 0) or victory (state
		// 6), then presses FIRE on the attack entry, which the cursor is back on at every turn.
		while (battle.state != 6) {
			phone.until(() -> battle.state == 0 || battle.state == 6);
			if (battle.state == 0) {
				assertEquals(0, battle.cursor);
				phone.press(Handset.FIRE);
				// Waits for the turn to leave state 0, so that the same turn is not handled twice.
				phone.until(() -> battle.state != 0);
			}
		}
		// Hits of 9 need eight attacks on 69 HP, and the enemy's 7 lands after the first seven of
		// them: 100 − 49 = 51.
		assertEquals(100 - 7 * 7, battle.playerHp);
		assertEquals(1, battle.badgeCount);
		// The win adds 27 dream points to the starting 50.
		assertEquals(50 + 27, game.dreamStat);
		phone.press(Handset.FIRE);
		phone.until(() -> game.screenState == 2);
		// Closing the victory dialog returns to the map at stage 3 and at place 10, where the walk
		// was going.
		assertEquals(3, game.stage);
		assertEquals(10, game.location);
	}

	/** Enters a battle from the map, as closing the encounter dialog does. */
	static BattleScreen battle(Handset phone, MainCanvas game) {
		// Runs on the event thread between paints, so no paint sees screen state 4 before enter()
		// has run.
		phone.run(() -> {
			game.battleScreen.random = fixed(6);
			game.battleScreen.enter();
			game.screenState = 4;
		});
		return game.battleScreen;
	}

	@Test
	public void dreamStrikeCostsThreeDreamPointsAndDealsTwenty() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		BattleScreen battle = battle(phone, game);
		// RIGHT moves the cursor from attack to dream strike: dream 50 − 3 = 47, enemy HP 69 − 20
		// = 49.
		phone.press(Handset.RIGHT, Handset.FIRE);
		phone.until(() -> battle.state == 1);
		assertEquals(47, game.dreamStat);
		assertEquals(69 - 20, battle.enemyHp);
	}

	@Test
	public void cursorSkipsDreamStrikeBelowThreeDreamPointsAndIgnoresKeysPressedBeforeTheBattle() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		// LEFT is pressed on the map before the battle starts, and two frames later the cursor is
		// still on 0.
		phone.press(Handset.LEFT);
		BattleScreen battle = battle(phone, game);
		phone.frames(2);
		assertEquals(0, battle.cursor);
		phone.run(() -> game.dreamStat = 2);
		// Below three dream points, RIGHT jumps from 0 over entry 1 to entry 2, and LEFT jumps
		// from 2 back to 0.
		phone.press(Handset.RIGHT);
		assertEquals(2, battle.cursor);
		phone.press(Handset.LEFT);
		assertEquals(0, battle.cursor);
		// The four entries wrap: LEFT from 0 gives 3, and RIGHT from 3 gives 0.
		phone.press(Handset.LEFT);
		assertEquals(3, battle.cursor);
		phone.press(Handset.RIGHT);
		assertEquals(0, battle.cursor);
		phone.run(() -> game.dreamStat = 3);
		phone.press(Handset.RIGHT);
		assertEquals(1, battle.cursor);
	}

	@Test
	public void potionHealsToAtMostAHundredBadgeAddsDreamAndNoneLeftKeepsTheMenu() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		BattleScreen battle = battle(phone, game);
		phone.run(() -> {
			battle.playerHp = 80;
			battle.potionCount = 1;
			battle.badgeCount = 1;
			game.dreamStat = 90;
		});
		// Entry 2 opens the item list, state 2. FIRE uses the first item, the potion: 80 HP ends
		// at 100 and the list closes to state 0.
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.FIRE);
		assertEquals(2, battle.state);
		phone.press(Handset.FIRE);
		assertEquals(100, battle.playerHp);
		assertEquals(0, battle.potionCount);
		assertEquals(0, battle.state);
		// The second item, the badge, takes dream from 90 to 100. These presses rely on the cursor
		// being back on 0 after each item.
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.FIRE, Handset.DOWN, Handset.FIRE);
		assertEquals(100, game.dreamStat);
		assertEquals(0, battle.badgeCount);
		// With no potion left, FIRE keeps the item list open, and the right soft key closes it.
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.FIRE, Handset.FIRE);
		assertEquals(2, battle.state);
		phone.press(Handset.RIGHT_SOFT);
		assertEquals(0, battle.state);
	}

	@Test
	public void runningAwayReturnsToTheMap() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		battle(phone, game);
		phone.run(() -> game.stage = 2);
		// LEFT wraps the cursor from 0 to 3, the run entry; running moves the stage from the 2 set
		// above to 3.
		phone.press(Handset.LEFT, Handset.FIRE);
		assertEquals(2, game.screenState);
		assertEquals(3, game.stage);
	}

	@Test
	public void defeatCostsTenDreamPointsStoppingAtZeroAndReturnsToTheMap() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		BattleScreen battle = battle(phone, game);
		// With 1 HP, the enemy's reply to the attack defeats the player, state 3. Dream goes 5 −
		// 10 and stops at 0.
		phone.run(() -> {
			battle.playerHp = 1;
			game.dreamStat = 5;
		});
		phone.press(Handset.FIRE);
		phone.until(() -> battle.state == 3);
		assertEquals(0, game.dreamStat);
		phone.press(Handset.FIRE);
		assertEquals(2, game.screenState);
	}

	@Test
	public void victoryDreamGainStopsAtAHundredAfterAnAttackAndAfterADreamStrike() {
		Handset phone = Handset.PHONE;
		MainCanvas game = phone.newGame();
		BattleScreen battle = battle(phone, game);
		phone.run(() -> {
			// One hit of 9 ends the battle; 80 + 27 = 107 is held at 100.
			battle.enemyHp = 9;
			game.dreamStat = 80;
		});
		phone.press(Handset.FIRE);
		phone.until(() -> battle.state == 6);
		assertEquals(100, game.dreamStat);
		// Enters a battle again. The dream strike costs 3 (100 → 97) and its 20 damage ends the
		// 20-HP enemy; 97 + 27 is held at 100.
		battle(phone, game);
		phone.run(() -> battle.enemyHp = 20);
		phone.press(Handset.RIGHT, Handset.FIRE);
		phone.until(() -> battle.state == 6);
		assertEquals(100, game.dreamStat);
	}
}
