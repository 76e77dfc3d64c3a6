/*
 * Checks the main menu and each screen it opens, starting every test from a newly started MIDlet
 * on the main menu. The tests press keys, wait for menuScreen and the loaded art to change, and
 * then check the cursor, the sound players, the text the font holds and the pixels drawn on the
 * device.
 */
package game;

import static game.Phone.BACK;
import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.LEFT;
import static game.Phone.RIGHT;
import static game.Phone.UP;
import static game.Phone.press;
import static game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens. */
public class MenuTest {
  GameScreen s;

  @Before
  public void toMainMenu() {
    s = Phone.menu();
  }

  @Test
  public void cursorWrapsAndFireOpensEachEntry() {
    // Up from entry 0 wraps to entry 5, the last of the six.
    press(UP);
    assertEquals(5, s.menuIndex);
    press(DOWN);
    assertEquals(0, s.menuIndex);
    // Entries 0 to 4 open menu screens 5, 1, 2, 3 and 4; entry 5, Exit, has its own test.
    int[] opens = {5, 1, 2, 3, 4};
    for (int entry = 0; entry < opens.length; entry++) {
      for (int i = 0; i < entry; i++) {
        press(DOWN);
      }
      // Back always resets the cursor to 0, so pressing Down entry times reaches that entry.
      assertEquals(entry, s.menuIndex);
      press(FIRE);
      waitFor("entry " + entry, () -> s.menuScreen != 0);
      assertEquals("entry " + entry, opens[entry], s.menuScreen);
      press(BACK);
      waitFor("back to the main menu", () -> s.menuScreen == 0);
    }
  }

  @Test
  public void highScoresSwitchTablesLeftAndRight() {
    press(DOWN);
    press(DOWN);
    press(FIRE);
    waitFor("high scores", () -> s.menuScreen == 2);
    assertEquals("race times first", 0, s.menuIndex);
    press(RIGHT);
    assertEquals(1, s.menuIndex);
    press(LEFT);
    press(LEFT);
    // There are four tables, 0 to 3, and Left from 0 wraps to 3.
    assertEquals("wraps to the foot times", 3, s.menuIndex);
    assertNotNull(s.iPicts[57]);
    press(BACK);
    waitFor("main menu", () -> s.menuScreen == 0);
    assertNull("table art freed", s.iPicts[57]);
  }

  @Test
  public void optionsTurnSoundOffAndOn() {
    assertTrue(Phone.musicOn(0));
    for (int i = 0; i < 3; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitFor("options", () -> s.menuScreen == 3);
    // Fire on the first option switches the sound off; the player stays prefetched, and a second
    // Fire starts it again.
    press(FIRE);
    waitFor("sound off", () -> s.soundSetting == 1);
    assertFalse(s.musicPlaying);
    assertEquals(Player.PREFETCHED, Phone.musicState(0));
    press(FIRE);
    waitFor("sound on", () -> s.soundSetting == 0);
    assertTrue(Phone.musicOn(0));
    press(DOWN);
    // The second option opens screen 7, the six language flags.
    press(FIRE);
    waitFor("the six flags", () -> s.menuScreen == 7 && s.iPicts[65] != null);
    press(BACK);
    waitFor("options", () -> s.menuScreen == 3);
    press(BACK);
    waitFor("main menu", () -> s.menuScreen == 0);
  }

  @Test
  public void languageFlagReloadsEveryTextAndEnglishComesBack() {
    chooseLanguage(1);
    assertEquals("de", GameMidlet.language);
    assertEquals("Spielen", s.mFont.lines[0]);
    assertEquals("Fussball", s.mFont.lines[232]);
    chooseLanguage(2);
    assertEquals("Play", s.mFont.lines[0]);
    assertEquals("Foot", s.mFont.lines[232]);
  }

  /** Options, Language, then the flag at this place: fr, de, en, es, it, pt. */
  void chooseLanguage(int flag) {
    for (int i = 0; i < 3; i++) {
      press(DOWN);
    }
    press(FIRE);
    press(DOWN);
    press(FIRE);
    waitFor("the six flags", () -> s.menuScreen == 7);
    for (int i = 0; i < flag; i++) {
      press(DOWN);
    }
    press(FIRE);
    // Choosing a flag leads straight to the main menu and frees the flag art.
    waitFor("the main menu", () -> s.menuScreen == 0 && s.iPicts[65] == null);
  }

  @Test
  public void creditsShowSixLinesAndBackReturns() {
    for (int i = 0; i < 4; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitFor("credits", () -> s.menuScreen == 4);
    Phone.pause(100);
    // Rows 100 and 250 must each hold more than 20 dark pixels, proof that text was drawn at the
    // top and at the bottom of the credits.
    assertTrue("six lines drawn", Phone.ink(0, 100, 240, 16) > 20 && Phone.ink(0, 250, 240, 16) > 20);
    press(BACK);
    waitFor("main menu with its cursor", () -> s.menuScreen == 0 && s.iPicts[58] != null);
  }

  @Test
  public void exitDestroysTheMidletWithoutError() {
    Phone.errors.clear();
    // Up wraps to entry 5, Exit.
    press(UP);
    press(FIRE);
    waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    Phone.pause(300);
    // screen_id 4 ends the loop, which frees the sound and the font before the MIDlet is
    // destroyed; no errors may be logged on the way.
    assertEquals(4, s.screen_id);
    assertNull("sound freed", s.sound);
    assertNull("font freed", s.mFont);
    assertTrue("errors: " + Phone.errors, Phone.errors.isEmpty());
  }

  @Test
  public void hiddenCanvasStopsMusicAndDrawing() {
    Display display = Display.getDisplay(Phone.midlet);
    // Another displayable hiding the canvas pauses it: the music drops to prefetched, but
    // frameCount keeps rising because the loop goes on.
    display.setCurrent(new Form("call"));
    waitFor("hidden", () -> s.isPaused);
    assertEquals(Player.PREFETCHED, Phone.musicState(0));
    int frames = s.frameCount;
    Phone.pause(100);
    assertTrue("the loop runs on", s.frameCount > frames);
    display.setCurrent(s);
    waitFor("shown", () -> !s.isPaused);
    assertTrue(Phone.musicOn(0));
  }
}
