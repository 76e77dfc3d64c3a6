/*
 * Walks the race tutorial's pages: Fire turns each text page, and the demo pages turn on their
 * own. One test reaches the tutorial from the main menu, where the last page starts over on Fire
 * and Back returns to the menus; the other reaches it from a game's prompt, where Back on the last
 * page starts the countdown.
 */
package game;

import static game.Phone.BACK;
import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.press;
import static game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The race tutorial: text pages 0, 1, 3, 5, 6 and 8, demos 2, 4 and 7, last page 9. */
public class TutorialTest {

  @Test
  public void fromEntryOnePagesTurnDemosPlayLastPageRestartsAndBackLeaves() {
    GameScreen s = Phone.menu();
    // Main menu entry 1 opens the tutorial's own game choice, which goes to the first page with no
    // prompt.
    press(DOWN);
    press(FIRE);
    waitFor("the tutorial's game choice", () -> s.menuScreen == 1);
    press(FIRE);
    waitFor("the first page, no prompt", () -> s.gameState == 1 && s.tutorialStep == 0 && Phone.musicOn(1));
    toLastPage(s);
    press(FIRE);
    waitFor("the first page again", () -> s.tutorialStep == 0);
    toLastPage(s);
    // Back on the last page returns to the menus with the menu music, at the tutorial's game
    // choice.
    press(BACK);
    waitFor("the menus", () -> s.screen_id == 2 && Phone.musicOn(0));
    assertEquals("the tutorial's game choice", 1, s.menuScreen);
  }

  @Test
  public void fromThePromptBackOnTheLastPageStartsTheGame() {
    GameScreen s = Phone.menu();
    press(FIRE);
    press(FIRE);
    waitFor("the prompt", () -> s.screen_id == 3 && s.gameState == 0);
    press(FIRE);
    waitFor("the tutorial", () -> s.gameState == 1);
    toLastPage(s);
    // Reached from the prompt, Back on the last page starts the game's countdown at 3.
    press(BACK);
    waitFor("the game", () -> s.gameState == 2 && s.countdown == 3 && Phone.musicOn(2));
  }

  /** Fire turns the text pages; the demo pages must turn by themselves. */
  static void toLastPage(GameScreen s) {
    while (s.tutorialStep != 9) {
      int page = s.tutorialStep;
      boolean demo = page == 2 || page == 4 || page == 7;
      if (!demo) {
        press(FIRE);
      }
      // A demo can take several seconds, hence the 8 s wait for each page.
      waitFor("page " + page + " to turn", () -> s.tutorialStep == page + 1, 8000);
    }
    Phone.pause(100);
    assertTrue("the last page is drawn", Phone.ink(0, 130, 240, 56) > 40);
  }
}
