/*
 * Checks the rules that the games and menus follow, calling GameScreen's own methods inside
 * Phone.frozen windows so that no frame runs between a change and its check. It covers the record
 * store's byte layout, letter wrapping and rank insertion in name entry, the foot game's hits by
 * row and column, the waiter's moves and serving, the restaurant rest, a lost race, and the
 * loading of the translation file's sections.
 */
package game;

import static game.Phone.FIRE;
import static game.Phone.UP;
import static game.Phone.DOWN;
import static game.Phone.frozen;
import static game.Phone.press;
import static game.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the games and menus rest on, on a running suite whose frames are stopped where a test
 * steps them itself.
 */
public class RulesTest {

  @Test
  public void recordKeepsFourDigitValuesAndNames() {
    GameScreen s = Phone.menu();
    // Save and load run in one frozen window, so the values checked come only from the stored
    // record.
    frozen(() -> {
      s.bestTimes = new int[] {1234, 9, 180, 999, 5};
      s.scoreForest = new int[] {1, 20, 300, 4000, 9999};
      s.nameFoot[14] = 76;
      s.SaveRecordStore();
      s.bestTimes = new int[5];
      s.scoreForest = new int[5];
      s.nameFoot[14] = 0;
      s.LoadRecordStore();
    });
    assertArrayEquals(new int[] {1234, 9, 180, 999, 5}, s.bestTimes);
    assertArrayEquals(new int[] {1, 20, 300, 4000, 9999}, s.scoreForest);
    assertEquals(76, s.nameFoot[14]);
    byte[] record = record();
    // Each value takes four bytes, one decimal digit per byte with the highest first, so 1234 is
    // stored as 1, 2, 3, 4 in bytes 0 to 3, and forest entry 4 (9999) in bytes 86 to 89.
    assertEquals(142, record.length);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(record, 0, 4));
    assertArrayEquals(new byte[] {9, 9, 9, 9}, Arrays.copyOfRange(record, 86, 90));
  }

  static byte[] record() {
    try {
      // Reads record 1 of the game's record store as raw bytes, with no parsing, and turns any
      // failure into a test failure.
      RecordStore store = RecordStore.openRecordStore("LesConardsRecord", false);
      byte[] record = store.getRecord(1);
      store.closeRecordStore();
      return record;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void nameEntryLettersWrapAndRankInsertionKeepsTheOrder() {
    GameScreen s = Phone.play(1);
    frozen(() -> {
      // A score of 4 against the table 1 to 5 qualifies, and a timer of 1 ends the game on the
      // next tick.
      s.score = 4;
      s.scoreRest = new int[] {1, 2, 3, 4, 5};
      s.timer = 1;
    });
    waitFor("time up", () -> s.gameState == 4, 3000);
    press(FIRE);
    waitFor("name entry", () -> s.menuScreen == 6);
    // Letter 51 is Z and 76 is blank: Down goes from Z to blank to 0 (a), and Up goes back the
    // same way.
    frozen(() -> s.nameLetters[0] = 51);
    press(DOWN);
    assertEquals("Z to blank", 76, s.nameLetters[0]);
    press(DOWN);
    assertEquals("blank to a", 0, s.nameLetters[0]);
    press(UP);
    press(UP);
    assertEquals("a to blank to Z", 51, s.nameLetters[0]);
    press(FIRE);
    waitFor("the restaurant table", () -> s.menuScreen == 2 && s.menuIndex == 1);
    // The lowest score drops and the 4 goes in below the old 4, at entry 2, whose name starts at
    // nameRest[2 * 3] = nameRest[6].
    assertArrayEquals("1 drops, 4 goes in order", new int[] {2, 3, 4, 4, 5}, s.scoreRest);
    assertEquals(51, s.nameRest[6]);

    GameScreen r = Phone.play(0);
    frozen(() -> {
      // Race times are best when low and ascend toward index 4, so a time of about 155 goes
      // between 160 and 150 and 180 drops; the timer keeps running, so r.timer is read after the
      // race.
      r.bestTimes = new int[] {180, 170, 160, 150, 140};
      r.timer = 155;
    });
    GamesTest.winRace(r);
    press(FIRE);
    waitFor("name entry", () -> r.menuScreen == 6);
    press(FIRE);
    waitFor("the race table", () -> r.menuScreen == 2 && r.menuIndex == 0);
    assertArrayEquals(new int[] {170, 160, r.timer, 150, 140}, r.bestTimes);
  }

  @Test
  public void ballHurtsByRowOnlyInALivePlayersColumn() {
    GameScreen s = Phone.play(3);
    // The ball's centre y at each row's bottom, and the health each row costs: rows 1 and 3 cost
    // 50 and stun, row 2 costs 25, row 4 costs 20, and row 0 costs nothing.
    int[] rowBottom = {159, 176, 188, 197, 223};
    int[] lost = {0, 50, 25, 50, 20};
    frozen(() -> {
      for (int row = 0; row <= 4; row++) {
        s.initGame((byte) 3);
        shoot(s, 120, rowBottom[row], row, 66);
        assertEquals("row " + row, 100 - lost[row], s.playerHealth[2]);
        assertEquals("row " + row + " stuns", row == 1 || row == 3, s.playerStunned[2]);
      }
      s.initGame((byte) 3);
      // Strength 33 is half of 66, so a row 1 hit costs 25 instead of 50.
      shoot(s, 120, 176, 1, 33);
      assertEquals("half strength", 75, s.playerHealth[2]);
      shoot(s, 120, 177, 1, 66);
      assertEquals("above the row misses", 75, s.playerHealth[2]);
      // x 61 misses, while x 62 is already inside player 0's column.
      shoot(s, 61, 176, 1, 66);
      assertEquals("left of the players misses", -1, s.targetPlayer);
      shoot(s, 62, 176, 1, 66);
      assertEquals("player 0's column", 50, s.playerHealth[0]);
      shoot(s, 62, 176, 1, 66);
      assertFalse("knocked out", s.playerAlive[0]);
      assertEquals(4, s.playersLeft);
      shoot(s, 62, 176, 1, 66);
      assertEquals("an empty column misses", -1, s.targetPlayer);
    });
  }

  /** A ball of frame 1 whose centre is at (x, y), checked against its row and then gone. */
  static void shoot(GameScreen s, int x, int y, int row, int strength) {
    s.resetShot();
    s.shotHeight = row;
    s.shotStrength = strength;
    // Ball coordinates have four fraction bits and mark the top left corner of a 16 px ball, so a
    // centre at 120 becomes (120 - 8) << 4 = 1792.
    s.ballX = (x - 8) << 4;
    s.ballY = (y - 8) << 4;
    s.checkBallHit(row);
    s.damagePlayer(s.targetPlayer);
  }

  @Test
  public void waiterMovesAlongTheAislesAndServesTheRightTable() {
    GameScreen s = Phone.play(1);
    frozen(() -> {
      s.initGame((byte) 1);
      // A long plate delay keeps new plates from appearing while the test places its own.
      s.plateDelay[0] = s.plateDelay[1] = 100;
      // Key slots 2 and 3 move the waiter up and down, and 4 and 5 move him sideways; from 2 he
      // goes to 6, 9, 1 and 0, stays at 0, goes down to 4, and stays at 4 through another Down and
      // a slot 4 press.
      int[] keys = {4, 5, 2, 2, 2, 3, 3, 3, 3, 3, 4};
      int[] at = {6, 9, 1, 0, 0, 1, 2, 3, 4, 4, 4};
      for (int i = 0; i < keys.length; i++) {
        assertEquals("move " + i, at[i], key(s, keys[i]));
      }
      for (byte plate : new byte[] {5, 2, 6}) {
        s.readyPlates[0] = plate;
        key(s, 0);
        // a taken plate gives its slot a new wait of 0 to 4 s
        s.plateDelay[0] = 100;
      }
      // The waiter can carry only two plates, so the third stays on the counter.
      assertArrayEquals("two hands", new byte[] {5, 2}, s.carriedPlates);
      assertEquals("left on the counter", 6, s.readyPlates[0]);
      key(s, 2);
      // Position 10 is beside table 6; the waiter carries no plate for it, so the score does not
      // change.
      assertEquals(10, key(s, 5));
      key(s, 0);
      assertEquals("no plate for table 6", 0, s.score);
      key(s, 2);
      assertEquals(9, key(s, 5));
      key(s, 0);
      // Serving table 5 empties the first hand and leaves the plate for table 2 in the second.
      assertEquals("table 5 served", 1, s.score);
      assertArrayEquals(new byte[] {0, 2}, s.carriedPlates);
    });
  }

  /**
   * Marks the key slot as pressed and runs one restaurant update, then returns where the waiter
   * stands.
   */
  static int key(GameScreen s, int slot) {
    s.KeyBoardAnim[slot] = 1;
    s.updateRestaurant();
    return s.waiterPosition;
  }

  @Test
  public void restAtTheTopRefillsPatienceWithoutEndingTheGame() {
    GameScreen s = Phone.play(1);
    press(UP);
    press(UP);
    assertEquals(0, s.waiterPosition);
    // Fire at position 0, the top, starts a rest (waiterDirection 4) that brings the patience bar
    // down from 60 to below 10 without ending the game.
    frozen(() -> s.patienceBar = 60);
    press(FIRE);
    waitFor("the rest", () -> s.waiterDirection == 4);
    waitFor("up again", () -> s.waiterDirection != 4, 3000);
    assertTrue(s.patienceBar < 10);
    assertEquals(2, s.gameState);
  }

  @Test
  public void raceLostGoesToTheCredits() {
    GameScreen s = Phone.play(0);
    frozen(() -> {
      // Runner 0 starts 95 px ahead of the player and only 36 px from the finish, so he wins and
      // the race leads to the credits.
      s.runnerX[0] = 100;
      s.runnerX[1] = 5;
      s.finishX = 136;
    });
    waitFor("the finish", () -> s.gameState == 4);
    assertEquals(0, s.winner);
    press(FIRE);
    waitFor("credits", () -> s.screen_id == 2 && s.menuScreen == 4);
  }

  @Test(timeout = 30000)
  public void everySectionLoads241LinesThatFit() {
    Phone.menu();
    for (String language : new String[] {"fr", "de", "en", "es", "it", "pt"}) {
      GameMidlet.language = language;
      MultiOutPut font = new MultiOutPut(240, 320, 0, -3, "/level/trad.txt");
      assertEquals(language, 241, font.stringCount);
      for (int id = 0; id < 241; id++) {
        int room = id >= 31 && id <= 228 ? 180 : 240;
        assertTrue(language + " " + id + ": " + font.lines[id], font.lineWidths[id] <= room);
      }
    }
    GameMidlet.language = "en";
  }

  @Test(timeout = 30000)
  public void theEndOfTheFileEndsTheSearchAndTheLastSection() {
    Phone.menu();
    GameMidlet.language = "xx";
    // A section name that is not in the file yields no lines at all.
    assertEquals("no such section", 0, new MultiOutPut(240, 320, 0, -3, "/level/trad.txt").stringCount);
    GameMidlet.language = "pt";
    // The pt section of /unclosed.txt has no header after it, so reading stops at the end of the
    // file and keeps its two lines.
    MultiOutPut font = new MultiOutPut(240, 320, 0, -3, "/unclosed.txt");
    GameMidlet.language = "en";
    assertEquals("no header after the last section", 2, font.stringCount);
    assertEquals("Adeus", font.lines[1]);
  }
}
