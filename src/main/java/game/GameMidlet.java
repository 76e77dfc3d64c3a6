package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it shows the one GameScreen, whose thread runs the whole game and calls destroyApp
 * when the player picks Exit.
 */
public class GameMidlet extends MIDlet {

  /**
   * Section of /level/trad.txt that MultiOutPut loads: fr, de, en, es, it or pt.
   */
  public static String language = "en";

  GameScreen screen;

  protected void startApp() {
    if (screen == null) {
      screen = new GameScreen(this);
    }
    Display.getDisplay(this).setCurrent(screen);
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }
}
