/*
 * Checks the suite's first start: three splashes of 2 s each, then the main menu with its art,
 * text, cursor and music, and the default tables written to the record store. The timing is
 * measured from introStart, and the record's bytes are read directly to check the layout of the
 * default tables.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The first start of the suite, splash and all. */
public class StartTest {

  @Test
  public void splashesThenMainMenuWithMusicAndFreshTables() throws Exception {
    GameScreen s = Phone.start();
    // The colour at the screen's centre for each splash, in the order they appear.
    int[] splashes = {0x3060A0, 0x406030, 0x803040};
    long[] seenAt = new long[3];
    for (int i = 0; i < 3; i++) {
      int colour = splashes[i];
      Phone.waitFor("splash " + i, () -> Phone.pixel(120, 160) == colour, 9000);
      seenAt[i] = System.currentTimeMillis() - s.introStart;
    }
    Phone.waitFor("the main menu", () -> s.screen_id == 2, 9000);
    assertTrue("each splash shows for 2 s: " + Arrays.toString(seenAt), seenAt[0] < 2000 && seenAt[1] >= 2000
        && seenAt[1] < 4000 && seenAt[2] >= 4000 && System.currentTimeMillis() - s.introStart >= 6000);
    assertNull("splash pictures are freed", s.iPicts[54]);
    assertEquals(0, s.menuScreen);
    assertEquals(241, s.mFont.stringCount);
    Phone.waitFor("menu art, text and cursor", () -> Phone.pixel(120, 20) == 0xCFE3F2
        && Phone.pixel(70, 105) == 0xD04010 && Phone.ink(0, 100 + 30 * 5, 240, 16) > 20);
    Phone.waitFor("menu music", () -> Phone.musicOn(0));

    RecordStore store = RecordStore.openRecordStore("LesConardsRecord", false);
    byte[] record = store.getRecord(1);
    store.closeRecordStore();
    // The default race time is 180, stored as 0, 1, 8, 0 in bytes 16 to 19, the last of the five
    // times.
    assertArrayEquals("race times 3:00", new byte[] {0, 1, 8, 0}, Arrays.copyOfRange(record, 16, 20));
    // The restaurant table starts at byte 35, and its entries 0 and 4 hold 1 and 5.
    assertArrayEquals("restaurant scores 1 to 5 from entry 0, 5 on top", new byte[] {0, 0, 0, 1, 0, 0, 0, 5},
        new byte[] {record[35], record[36], record[37], record[38], record[51], record[52], record[53], record[54]});
    assertEquals("forest entry 0", 1, record[73]);
    assertEquals("forest entry 4", 5, record[89]);
    assertEquals("foot time 3:00", 8, record[107]);
    // Byte 141, the last of the 142, marks that the tables have been written.
    assertEquals("tables written", 1, record[141]);
  }
}
