package game;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/**
 * Runs the MIDlet suite in MicroEmulator's headless device, in this JVM, and plays it by pressing
 * keys on the GameScreen as the emulator does.
 */
final class Phone {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int BACK = -7;

  /** Messages that MicroEmulator logged as errors. */
  static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
  static GameMidlet midlet;
  static GameScreen screen;

  private Phone() {
  }

  /** Starts the suite once per JVM, or starts the MIDlet anew; the splash is showing. */
  static GameScreen start() {
    if (midlet == null) {
      Logger.addAppender(event -> {
        if (event.getLevel() == LoggingEvent.ERROR) {
          errors.add(event.getMessage());
        }
      });
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
          "game.GameMidlet"});
    } else {
      if (MIDletBridge.getCurrentMIDlet() == midlet) {
        // Exit, as the main menu's entry 5 ends the loop.
        screen.screen_id = 4;
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
      }
      GameMidlet ended = midlet;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
          && MIDletBridge.getCurrentMIDlet() != ended);
    }
    midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
    screen = midlet.screen;
    return screen;
  }

  /** A fresh start, the splash cut short, on the main menu. The record store stays. */
  static GameScreen menu() {
    start();
    screen.introStart -= 6000;
    waitFor("the main menu", () -> screen.screen_id == 2 && screen.menuScreen == 0
        && screen.musicPlaying == (screen.soundSetting == 0));
    return screen;
  }

  /** From the main menu: Play, the game, then back at the prompt; returns when the countdown ends. */
  static GameScreen play(int game) {
    menu();
    press(FIRE);
    for (int i = 0; i < game; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitFor("the prompt", () -> screen.screen_id == 3 && screen.gameState == 0 && screen.currentGame == game);
    press(BACK);
    waitFor("the countdown", () -> screen.gameState == 2 && screen.countdown == 0, 6000);
    return screen;
  }

  static void press(int key) {
    screen.keyPressed(key);
    pause(80);
    screen.keyReleased(key);
    pause(80);
  }

  /** Stops the frames (paint returns at once while isPaused), runs the change, and goes on. */
  static void frozen(Runnable change) {
    screen.isPaused = true;
    pause(60);
    change.run();
    screen.isPaused = false;
  }

  static int musicState(int slot) {
    return screen.sound.players[slot].getState();
  }

  static boolean musicOn(int slot) {
    return screen.musicPlaying && screen.musicSlot == slot && musicState(slot) == Player.STARTED;
  }

  /** The colour of one pixel of the phone's screen, white while nothing is drawn. */
  static int pixel(int x, int y) {
    int[] rgb = {-1};
    MutableImage image = ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    if (image != null) {
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
    }
    return rgb[0] & 0xFFFFFF;
  }

  /** Dark font pixels inside a box. */
  static int ink(int x, int y, int w, int h) {
    int n = 0;
    for (int i = x; i < x + w; i++) {
      for (int j = y; j < y + h; j++) {
        if ((pixel(i, j) & 0xFF) < 0x60) {
          n++;
        }
      }
    }
    return n;
  }

  static void waitFor(String what, BooleanSupplier condition) {
    waitFor(what, condition, 5000);
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      pause(10);
    }
    // lets the frame that made the change run to its end
    pause(30);
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
