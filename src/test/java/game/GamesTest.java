/*
 * Drives the running MIDlet through the game choice, the four games, the pause menu and name
 * entry, using Phone's key presses and its frozen windows to edit fields between frames. Each test
 * starts at the main menu through Phone.menu or just after a game's countdown through Phone.play,
 * then forces an outcome by moving runners, obstacles, timers or gauges so the end arrives
 * quickly. Results are read from GameScreen fields that the game thread changes on its own, so
 * every check that follows a press or an edit waits for it with waitFor instead of reading it at
 * once.
 */
package game;

import static game.Phone.BACK;
import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.LEFT;
import static game.Phone.RIGHT;
import static game.Phone.UP;
import static game.Phone.frozen;
import static game.Phone.press;
import static game.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

/** Choosing a game, the four games, pause and name entry. */
public class GamesTest {
  /**
   * The key code of the phone's 5 key, which equals the character code; the foot game's shot reads
   * it.
   */
  static final int KEY_5 = '5';

  @Test
  public void gameChoiceThenPromptLeadsToTutorialOrCountdown() {
    // Entry 0 opens menu screen 5, the game choice; the wait on iPicts[59] makes sure its art is
    // loaded before any key lands.
    GameScreen s = Phone.menu();
    press(FIRE);
    waitFor("game choice", () -> s.menuScreen == 5 && s.iPicts[59] != null);
    press(DOWN);
    assertEquals(1, s.menuIndex);
    // Back leaves the cursor at entry 0 of the main menu, so the Fire, Down, Fire that follows
    // picks game 1.
    press(BACK);
    waitFor("main menu", () -> s.menuScreen == 0);
    press(FIRE);
    press(DOWN);
    press(FIRE);
    waitFor("the prompt", () -> s.screen_id == 3 && s.gameState == 0 && s.currentGame == 1);
    // Fire at the prompt opens the tutorial, with music slot 1.
    press(FIRE);
    waitFor("the tutorial", () -> s.gameState == 1 && Phone.musicOn(1));

    GameScreen t = Phone.menu();
    press(FIRE);
    press(FIRE);
    waitFor("the prompt", () -> t.screen_id == 3 && t.gameState == 0);
    // Back at the prompt skips the tutorial, so the countdown starts at 3 with the game's music in
    // slot 2.
    press(BACK);
    waitFor("the countdown", () -> t.gameState == 2 && t.countdown == 3 && Phone.musicOn(2));
    long start = System.currentTimeMillis();
    waitFor("countdown art", () -> Phone.pixel(120, 160) == 0xFFD400);
    waitFor("2", () -> t.countdown == 2);
    waitFor("0", () -> t.countdown == 0, 4000);
    // Going from 3 to 0 takes at least 2.5 s, so each step of the countdown lasts about a second;
    // the 4 s wait leaves room for this.
    assertTrue(System.currentTimeMillis() - start >= 2500);
  }

  @Test
  public void raceRunsJumpsTripsAndWinsIntoNameEntry() {
    GameScreen s = Phone.play(0);
    // Sends every obstacle 5000 px away so that none can trip the runner while he runs.
    frozen(() -> Arrays.fill(s.obstacleX, 5000));
    int startX = s.runnerX[1];
    // Runner 1 is the player; seven Left, Right pairs must both move him and raise runnerSpeed[1]
    // to 2.
    for (int i = 0; i < 7; i++) {
      press(LEFT);
      press(RIGHT);
    }
    assertTrue("runs", s.runnerX[1] > startX + 10);
    assertEquals("faster after a combo", 2, s.runnerSpeed[1]);
    // keyPressed is called directly so that Up stays held until the jump shows.
    s.keyPressed(UP);
    waitFor("a jump", () -> s.runnerState[1] == 2, 1000);
    s.keyReleased(UP);
    waitFor("landing", () -> s.runnerState[1] == 0, 2000);
    // An obstacle 40 px ahead of the player trips him, and he stays down for at least 0.9 s.
    frozen(() -> s.obstacleX[1] = s.runnerX[1] + 40);
    waitFor("a trip", () -> s.runnerState[1] == 1, 1000);
    long tripped = System.currentTimeMillis();
    waitFor("back on his feet", () -> s.runnerState[1] == 0, 2000);
    assertTrue(System.currentTimeMillis() - tripped >= 900);
    winRace(s);
    assertEquals("the player won", 1, s.winner);
    press(FIRE);
    waitFor("name entry", () -> s.screen_id == 2 && s.menuScreen == 6);
  }

  /** The opponents fall back and the finish comes up under the player. */
  static void winRace(GameScreen s) {
    // Both opponents go back to x 0 and the finish is put 36 px ahead of runner 1, so he crosses
    // first; gameState 4 is the end of a game.
    frozen(() -> {
      s.runnerX[0] = 0;
      s.runnerX[2] = 0;
      s.finishX = s.runnerX[1] + 36;
    });
    waitFor("the finish", () -> s.gameState == 4);
  }

  @Test
  public void restaurantServesAPlateThenPatienceRunsOut() {
    GameScreen s = Phone.play(1);
    assertTrue(Phone.musicOn(3));
    // The waiter starts at position 2, and two Downs take him to 4, the counter.
    assertEquals(2, s.waiterPosition);
    press(DOWN);
    press(DOWN);
    assertEquals("at the counter", 4, s.waiterPosition);
    waitFor("a plate", () -> s.readyPlates[0] != 0, 6000);
    // readyPlates[0] holds the table number the plate is for.
    int table = s.readyPlates[0];
    press(FIRE);
    waitFor("the plate in hand", () -> s.carriedPlates[0] == table);
    // (table - 1) % 3 + 1 is the table's row, from 1 to 3; for table 5 it is 4 % 3 + 1 = 2, so Up
    // is pressed for rows 3 and 2.
    for (int row = 3; row >= (table - 1) % 3 + 1; row--) {
      press(UP);
    }
    // Tables 1 to 3 are on the left and 4 to 6 on the right, and the position beside a table is
    // table + 4, so table 5 gives 9.
    press(table <= 3 ? LEFT : RIGHT);
    assertEquals("beside table " + table, table + 4, s.waiterPosition);
    press(FIRE);
    waitFor("served", () -> s.score == 1 && s.carriedPlates[0] == 0);
    // A patience bar of 84 runs out within 3 s, and the fall that follows ends the game.
    frozen(() -> s.patienceBar = 84);
    waitFor("the fall ends the game", () -> s.gameState == 4, 3000);
    press(FIRE);
    waitFor("credits, 1 beats no entry", () -> s.screen_id == 2 && s.menuScreen == 4);
  }

  @Test
  public void forestHitsScoreAMissScaresThemAllAndTimeEnds() {
    GameScreen s = Phone.play(2);
    assertTrue(Phone.musicOn(4));
    for (int hit = 1; hit <= 2; hit++) {
      waitFor("a chicken", () -> visibleHole(s) >= 0, 8000);
      // Keys 1 to 9 hit holes 0 to 8, so '1' + hole hits the chicken that was found.
      press('1' + visibleHole(s));
      int score = hit;
      waitFor("the hit to score", () -> s.score == score);
    }
    int empty = 0;
    // a hidden hole with no chicken on its way
    while (s.chickenVisible[empty] || s.chickenHideTime[empty] > 0) {
      empty++;
    }
    // Hitting an empty hole is a miss: penaltyOver goes false and every chicken hides.
    press('1' + empty);
    waitFor("the miss", () -> !s.penaltyOver);
    assertEquals("all gone", -1, visibleHole(s));
    // A timer of 1 runs out on the next tick and ends the game.
    frozen(() -> s.timer = 1);
    waitFor("time up", () -> s.gameState == 4, 3000);
    press(FIRE);
    waitFor("name entry, 2 beats the worst entry", () -> s.screen_id == 2 && s.menuScreen == 6);
  }

  /**
   * Returns the lowest visible hole from 0 to 8, or -1 when all are hidden.
   */
  static int visibleHole(GameScreen s) {
    for (int hole = 0; hole < 9; hole++) {
      if (s.chickenVisible[hole]) {
        return hole;
      }
    }
    return -1;
  }

  @Test
  public void footShotsHurtAndKnockOutUntilOneStands() {
    GameScreen s = Phone.play(3);
    assertTrue(Phone.musicOn(5));
    // A full-strength shot at row 1 costs 50 of player 2's 100 health and stuns him.
    shootPlayer2AtRow1(s);
    assertEquals(50, s.playerHealth[2]);
    assertTrue("stunned", s.playerStunned[2]);
    frozen(() -> {
      // Three players are knocked out here, so the second shot at player 2 leaves one standing.
      s.playerAlive[0] = s.playerAlive[1] = s.playerAlive[3] = false;
      s.playersLeft = 2;
    });
    shootPlayer2AtRow1(s);
    assertEquals(false, s.playerAlive[2]);
    waitFor("one left standing ends the match", () -> s.gameState == 4);
    press(FIRE);
    waitFor("name entry for a time under 3:00", () -> s.screen_id == 2 && s.menuScreen == 6);
  }

  /** Three presses of 5, timed as a player would: aim straight ahead, power for row 1, full effect. */
  static void shootPlayer2AtRow1(GameScreen s) {
    shotPress(s, 1, () -> {
      // An aim of 111 points the ball at player 2's column.
      s.aimX = 111;
      s.aimReturning = false;
    });
    shotPress(s, 2, () -> {
      s.powerBarY = 203;
      s.powerReturning = false;
    });
    shotPress(s, 3, () -> {
      s.effectX = 10;
      s.aimReturning = true;
    });
    // shotPhase goes back to 0 once the ball is on its way.
    waitFor("the ball to fly off", () -> s.shotPhase == 0, 3000);
  }

  /** Sets a gauge one frame before the press lands, as the frame moves it 3 px before reading it. */
  static void shotPress(GameScreen s, int phase, Runnable gauge) {
    // The gauge and the key press come in the same frozen window, so no frame moves the gauge
    // between them.
    frozen(() -> {
      gauge.run();
      s.keyPressed(KEY_5);
    });
    waitFor("shot phase " + phase, () -> s.shotPhase == phase);
    // The key is released only after the phase has moved on.
    s.keyReleased(KEY_5);
  }

  @Test
  public void pauseResumesTogglesSoundAndQuits() {
    GameScreen s = Phone.play(0);
    // Back pauses the game (gameState 3) and frees the game's art.
    press(BACK);
    waitFor("pause", () -> s.gameState == 3);
    assertNull("game art freed", s.iPicts[0]);
    // The third pause entry switches the sound; the music is then only prefetched, not freed, so
    // it can start again.
    press(DOWN);
    press(DOWN);
    press(FIRE);
    waitFor("sound off", () -> s.soundSetting == 1);
    assertEquals(Player.PREFETCHED, Phone.musicState(2));
    press(FIRE);
    waitFor("sound on", () -> s.soundSetting == 0 && Phone.musicOn(2));
    // One more Down lands on the entry that resumes the game, which loads the art again.
    press(DOWN);
    press(FIRE);
    waitFor("resumed", () -> s.gameState == 2);
    assertNotNull("game art reloaded", s.iPicts[0]);
    press(BACK);
    waitFor("pause", () -> s.gameState == 3);
    // The second pause entry quits the game to the credits.
    press(DOWN);
    press(FIRE);
    waitFor("credits with menu music", () -> s.screen_id == 2 && s.menuScreen == 4 && Phone.musicOn(0));
  }

  @Test
  public void nameEntryPicksLettersAndSurvivesARestart() {
    GameScreen s = Phone.play(0);
    winRace(s);
    press(FIRE);
    waitFor("name entry", () -> s.menuScreen == 6);
    // Up lowers a letter and Down raises it, and every letter starts at 26; Up turns letter 0 into
    // 25, Right moves to letter 1, Down gives 27, and two Lefts wrap from letter 0 to letter 2.
    press(UP);
    press(RIGHT);
    press(DOWN);
    press(LEFT);
    press(LEFT);
    assertEquals("third letter", 2, s.menuIndex);
    byte[] name = {25, 27, 26};
    assertArrayEquals("z, B, A", name, s.nameLetters);
    int time = s.timer;
    press(FIRE);
    waitFor("the race table", () -> s.menuScreen == 2 && s.menuIndex == 0);
    // The restart reads the record store, so the new time, which is the best, has to be at index
    // 4, the top of the table.
    GameScreen restarted = Phone.menu();
    assertEquals("best at the top", time, restarted.bestTimes[4]);
    assertEquals(180, restarted.bestTimes[3]);
    // Names take three bytes per entry, so entry 4 is bytes 12 to 14.
    assertArrayEquals(name, Arrays.copyOfRange(restarted.bestNames, 12, 15));
  }
}
