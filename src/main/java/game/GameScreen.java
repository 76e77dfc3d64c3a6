/*
 * Runs four mini-games with their menus, tutorials, music and a saved high-score table, all from
 * one full-screen canvas. The constructor calls init and then starts a thread. That thread's run
 * loop stamps frameStartTime, repaints and counts frames until screen_id is 4, then calls cleanUp
 * and destroys the midlet. Each paint both draws and advances state: screen_id selects the splash,
 * the menu (updateMenu, by menuScreen) or a game (updateGameScreen, by gameState and currentGame).
 * Key callbacks only write KeyBoardAnim; animateKeys ages it once per frame, and game code
 * consumes a press by writing -1. Images live in shared iPicts slots that are loaded when null and
 * nulled to free memory, and scores move through a 142-byte record via LoadRecordStore and
 * SaveRecordStore.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

class GameScreen extends GameCanvas implements Runnable {

  public static final byte ON = 1;
  public static final byte OFF = 0;

  // ball sprite size and offsets for each of the 9 ball frames
  private static final int[] BALL_SIZE = {
          17, 15, 13, 12, 10, 9, 8, 6, 5};
  /**
   * Adding a frame's BALL_SIZE and these offsets to the ball's top-left gives its far edge, and
   * using half the size gives its centre, as moveBall, checkBallHit and confirmAim do. Frame 0,
   * the 17 px ball, is used lowest on screen, and frame 8, the 5 px ball, highest.
   */
  private static final int[] BALL_OFFSET_X = {
          0, 1, 2, 3, 4, 4, 4, 5, 5};
  private static final int[] BALL_OFFSET_Y = {
          0, 1, 2, 3, 3, 4, 4, 5, 5};
  /**
   * Top-left corner of each of the nine hole sprites. updateForest maps number key 1 to hole 0
   * through key 9 to hole 8, so the three rows of holes follow keypad order.
   */
  private static final int[][] HOLE_POS;
  private static final int[] OBSTACLE_WIDTH;
  /**
   * checkObstacles treats a jumping runner as clear once its x passes obstacleX plus this length
   * for the obstacle type. scrollObstacles instead uses OBSTACLE_WIDTH to decide when the sprite
   * has left the screen. For type 1 at x 200, a jump clears at x 266.
   */
  private static final int[] OBSTACLE_LENGTH = {32, 65, 56};
  /**
   * Offsets of the two carried plates from the waiter, indexed first by waiterFrame (0 to 7) and
   * then by hand. drawRestaurant adds them to WAITER_POS plus 7 px in x, so the plates move round
   * the waiter as it turns.
   */
  private static final int[][][] PLATE_OFFSET;
  /**
   * Screen positions for waiterPosition 0 to 10. Entries 0 to 4 form one column, 5 to 7 are three
   * spots at x 91 and 8 to 10 are three spots at x 115, each level with column entry 1, 2 or 3.
   * updateRestaurant moves sideways by adding 4 or 7 to a column index and back by subtracting it.
   */
  private static final int[][] WAITER_POS;
  /**
   * Top-left of the five targets. checkBallHit also uses their x values as the left edges of five
   * hit lanes, with the last lane ending at x 178.
   */
  private static final int[][] PLAYER_POS;
  /**
   * Bounds of the hit rows by ball-centre y: row 1 spans 160 to 176, row 3 spans 189 to 197 and
   * row 4 spans 198 to 223. The first value only bounds row 1 from above.
   */
  private static final int[] ROW_BORDERS;

  /**
   * The six menu flags starting here are set at the end of each updateMenu frame from KeyBoardAnim
   * and read by the next frame's page. At most one of them is true at a time.
   */
  boolean backPressed;
  /**
   * Index 0 to 8 into the BALL_ tables and the ball sheet; moveBall derives it from the ball's
   * height on screen.
   */
  byte ballFrame;
  boolean penaltyOver;
  /**
   * Counts consecutive left/right alternations in the race; on the eleventh, updateRace raises the
   * player's step to 2.
   */
  byte runCombo;
  /**
   * Cursor for whichever list is on screen. Each page wraps it at its own bounds. It is also
   * reused as the game index on the score page and as the letter index during name entry.
   */
  byte menuIndex;
  boolean downPressed;
  /**
   * Set by hideNotify and cleared by showNotify. While it is set, paint returns at once, so
   * nothing advances.
   */
  boolean isPaused;
  /**
   * Held in byte 141 of the record. A value of 0 after a fresh store makes init write the default
   * tables.
   */
  byte recordsInitialized;
  /**
   * 0 is the prompt before a game, 1 the tutorial, 2 the countdown and play, 3 the pause menu and
   * 4 the result screen.
   */
  byte gameState;
  /**
   * Value 0 to 3, taken from the game-selection cursor. It picks the draw and update methods, the
   * digit sheet in drawNumber, the image slots to load and the play music slot, currentGame + 2.
   */
  byte currentGame;
  /**
   * Page within a game's tutorial. Text pages advance on fire; scripted steps advance themselves
   * from the tutorial update methods.
   */
  byte tutorialStep;
  boolean languageChanged;
  /**
   * 0 means music plays and 1 means silent. Menus show text 13 plus this value, and it is saved in
   * byte 140.
   */
  byte soundSetting;
  /**
   * Tracks whether musicSlot is playing; every stop and play keeps it in step.
   */
  boolean musicPlaying;
  /**
   * Direction flag for the gauge that moves in shotPhase 0 and, reused, in shotPhase 2.
   * confirmPower clears it so the third gauge starts moving right.
   */
  boolean aimReturning;
  /**
   * Direction flag of the power gauge in shotPhase 1; confirmAim resets it.
   */
  boolean powerReturning;
  /**
   * Holds the last result of updatePatience.
   */
  boolean timeUp;
  byte digitPressed;
  /**
   * KeyBoardAnim slot of the last run key in the race: 4 after a left press, 5 after a right
   * press. A press only moves the runner when it differs from this value and comes within 1 s of
   * the last one.
   */
  byte lastRunKey;
  boolean leftPressed;
  // run() loops on its own thread until this is 4; volatile makes each frame read it, and what
  // repaint reads after it, anew, so the loop neither spins on a stale value nor misses the stop.
  volatile byte screen_id;
  /**
   * Menu page drawn by updateMenu: 0 main list, 1 and 5 game selection, 2 score tables, 3 options,
   * 4 a text page, 6 name entry, 7 language choice.
   */
  byte menuScreen;
  /**
   * Slot of the current or last music. It is 0 in menus, 1 during tutorials and currentGame + 2
   * during play. hideNotify, showNotify and both sound toggles reuse it.
   */
  byte musicSlot;
  /**
   * Targets still alive in the shooting game; damagePlayer ends the game when this drops to 1.
   */
  byte playersLeft;
  boolean firePressed;
  byte pauseIndex;
  /**
   * 0 aim gauge, 1 power gauge, 2 third gauge, 3 ball in flight. Fire moves the phase from 0 up to
   * 3, and resetShot returns it to 0.
   */
  byte shotPhase;
  /**
   * Frame in the waiter sheets. Frames 0 to 7 are facings while waiterDirection is 0 to 3, and
   * frames 0 to 2 are the fall while it is 4.
   */
  byte waiterFrame;
  /**
   * Facing 0 to 3, resting on frames 2, 0, 4 and 6 respectively, or 4 while falling. turnWaiter
   * steps it toward waiterTarget one frame per call.
   */
  byte waiterDirection;
  byte waiterTarget;
  /**
   * Index into WAITER_POS. Position 0 is where fire triggers a fall that refills patience, 4 is
   * where plates are picked up, and 5 to 10 are where plates 1 to 6 are delivered.
   */
  byte waiterPosition;
  boolean rightPressed;
  /**
   * Points in the restaurant and forest games, compared with the score tables on the result
   * screen.
   */
  byte score;
  /**
   * Seconds before play, counting from 3 down to 0. While it is above 0, updateGameScreen shows
   * frame countdown - 1 of the countdown sheet instead of updating the game.
   */
  byte countdown;
  /**
   * Width in pixels of the drawn patience bar, from 0 to 85. It grows by 1 each 400 ms, so it
   * fills in about 34 s, and at 85 the waiter falls.
   */
  byte patienceBar;
  /**
   * Seconds left before updateForest spawns an extra chicken; spawnChicken sets it to 1 or 2.
   */
  byte chickenDelay;
  boolean upPressed;
  /**
   * Finish line x. It starts at 5000 and drops 2 px per scrolled frame plus 120 on each world
   * shift; the race ends when a runner's x + 35 reaches it.
   */
  int finishX;
  /**
   * Background offset from 0 down to -240, wrapped back to 0, so the two copies drawn side by side
   * always fill the screen.
   */
  int scrollX;
  /**
   * Ball position and both ball speeds are in 1/16 px. Drawing and collision code shift them right
   * by 4, so resetShot's 1776 and 4400 are pixels 111 and 275.
   */
  int ballX;
  int ballY;
  /**
   * Frame 0 to 4 of the animated figure on the language page, advanced every other frame.
   */
  int flagFrame;
  /**
   * Frame 0 to 8 of the menu cursor; the right-hand cursor draws frame cursorFrame + 9.
   */
  int cursorFrame;
  int idleCounter;
  /**
   * Two-pass flag for screen 1. The first paint redraws the intro image, and the next one swaps in
   * the menu assets.
   */
  int introStep;
  int frameCount;
  /**
   * Seconds. It counts up from 0 in the race and the shooting game and down from 180 in the other
   * two, and drawTime draws it.
   */
  int timer;
  /**
   * Power gauge reading, the bar position plus 5, which confirmPower maps to shotHeight.
   */
  int powerY;
  int ballSpeedX;
  /**
   * Aim marker x, from 63 to 165; its y stays at the 307 set in resetShot.
   */
  int aimX;
  int aimY;
  /**
   * Power marker x, fixed at 225 by confirmAim; powerBarY moves from 176 to 278.
   */
  int powerX;
  int powerBarY;
  /**
   * Third-gauge marker x, from 10 to 76, converted into shotStrength; effectY stays at 281.
   */
  int effectX;
  int effectY;
  /**
   * Holds -2 while checkBallHit still looks for a hit, and -1 once the ball crossed its row
   * without meeting a live target. Otherwise it holds the hit target 0 to 4, which damagePlayer
   * punishes when the ball leaves the field.
   */
  int targetPlayer;
  /**
   * Row 0 to 4 picked by confirmPower (-1 before that). It decides where checkBallHit tests, how
   * moveBall shrinks the ball and how much damagePlayer deals.
   */
  int shotHeight;
  /**
   * Value from 66 down to 0, taken from the third gauge; damagePlayer scales damage by
   * shotStrength / 66.
   */
  int shotStrength;
  int ballSpeedY;
  /**
   * Race result from getWinner: -1 while racing, otherwise the leading lane. Lane 1 is the player,
   * so 1 means a win.
   */
  int winner;
  /**
   * Start of the splash sequence; paint shows each splash image for 2 s measured from it.
   */
  long introStart;
  /**
   * Stamp for chickenDelay's one-second ticks.
   */
  long chickenTime;
  /**
   * Time of the last forest miss; penaltyOver turns true again 1.5 s after it.
   */
  long missTime;
  long frameStartTime;
  /**
   * Time of the last run key. Presses more than 1 s apart reset runCombo and the player's step.
   */
  long lastRunTime;
  /**
   * Stamp for the one-second timer tick used by all four games.
   */
  long secondTime;
  /**
   * Stamp for the pre-play countdown; patienceTime below stamps the patience bar's 400 ms ticks.
   */
  long countdownTime;
  long patienceTime;
  /**
   * Text renderer built from /level/trad.txt when the menu first opens and rebuilt after a
   * language change. All text is drawn by id through it, so menu and tutorial drawing only happens
   * after screen 1.
   */
  MultiOutPut mFont = null;
  GameMidlet midlet;
  /**
   * Shared source for every random choice, created in init.
   */
  Random rand;
  /**
   * Language code before the last choice on the language page; it is compared with the choice so
   * an unchanged pick skips the font rebuild.
   */
  String previousLanguage;
  Sound sound;
  /**
   * The four score tables hold five entries each, with index 0 the weakest kept and index 4 the
   * best. Each name array holds three font frames per entry, entry b at 3b to 3b + 2.
   */
  int[] scoreForest;
  byte[] nameForest;
  /**
   * Per lane, frame count within a jump, from 0 up to about 60.
   */
  byte[] jumpFrame;
  /**
   * Per lane, frame 0 to 4 of the run cycle.
   */
  byte[] runnerFrame;
  /**
   * When each lane's runner stumbled; updateRace lets it run again 1 s later.
   */
  long[] stumbleTime;
  int[] bestTimes;
  byte[] bestNames;
  /**
   * Per lane. For the player it is the step per valid key alternation (1 or 2); for opponents it
   * is px per frame relative to the scrolling world, and it can be -2. animateRunners also uses it
   * to pace the leg frames.
   */
  int[] runnerSpeed;
  /**
   * Per lane: 0 running, 1 stumbled, 2 jumping. Lane 1 is the player.
   */
  byte[] runnerState;
  /**
   * Per lane runner x; x + 35 is treated as the runner's front edge.
   */
  int[] runnerX;
  /**
   * Per hole, seconds a chicken stays visible; chickenHideTime holds the seconds before it
   * appears. Each counts down against its own stamp in updateChickens.
   */
  byte[] chickenShowTime;
  long[] chickenShowStamp;
  /**
   * 66 image slots. Slots 0 to 11, 12 to 22, 23 to 36 and 37 to 53 belong to games 0 to 3; slots
   * 54 to 65 hold splash, menu, font, score, name-entry and language images.
   */
  Image2[] iPicts;
  boolean[] chickenVisible;
  /**
   * Per lane, set once the current obstacle has been cleared or has caused a stumble, so it acts
   * only once. It is reset when scrollObstacles gives the lane a new obstacle.
   */
  boolean[] obstaclePassed;
  /**
   * Per hole, set when a visible chicken is hit. updateForest keeps it set for six frames while
   * drawForest overlays the hit sprite.
   */
  boolean[] chickenHit;
  /**
   * Per target, set by checkBallHit and cleared by damagePlayer when the returning ball leaves.
   * drawFoot shows the hit sprite meanwhile.
   */
  boolean[] playerHit;
  /**
   * Set by row 1 and row 3 hits, and cleared 5 s later by animateStun.
   */
  boolean[] playerStunned;
  boolean[] playerAlive;
  /**
   * Per-key state. A press sets 1, and animateKeys counts it up to 20 while held. A release writes
   * -1, then -2, then 0 over two frames. Any value above 0 means pressed. Game code writes -1 to
   * consume a press, so a held key acts once until the next keyPressed.
   */
  byte[] KeyBoardAnim;
  byte[] chickenHideTime;
  long[] chickenHideStamp;
  /**
   * Per counter spot, seconds before a new plate appears; plateTime stamps each tick.
   */
  byte[] plateDelay;
  long[] plateTime;
  byte[] obstacleType;
  int[] obstacleX;
  /**
   * Frames the hit sprite has shown so far, per hole.
   */
  byte[] hitFrames;
  int[] timesFoot;
  byte[] nameFoot;
  /**
   * Plate numbers in the waiter's two hands, 0 for an empty hand.
   */
  byte[] carriedPlates;
  /**
   * Plate numbers 1 to 6 waiting at the two counter spots, 0 for none.
   */
  byte[] readyPlates;
  int[] scoreRest;
  byte[] nameRest;
  /**
   * Per target, the stun overlay frame; stunTime holds when the stun began.
   */
  byte[] stunFrame;
  long[] stunTime;
  /**
   * The three font frames being edited on the name-entry screen.
   */
  byte[] nameLetters;
  byte[] playerFrame;
  /**
   * Starts at 100; a target dies at 0 or below.
   */
  int[] playerHealth;

  static {
    OBSTACLE_WIDTH = new int[]{52, 78, 56};
    WAITER_POS = new int[][]{{91, 24}, {100, 60}, {100, 146}, {100, 238}, {103, 264}, {91, 60}, {91, 146},
            {91, 237}, {115, 60}, {115, 146}, {115, 237}};
    PLATE_OFFSET = new int[][][]{
            {{-6, 29}, {-6, -1}},
            {{-10, 20}, {16, -5}},
            {{-9, 6}, {23, 6}},
            {{1, -3}, {27, 22}},
            {{15, -1}, {15, 29}},
            {{27, 5}, {2, 30}},
            {{23, 24}, {-6, 24}},
            {{18, 31}, {-7, 6}}
    };
    HOLE_POS = new int[][]{
            {44, 26}, {99, 45}, {176, 24}, {5, 114}, {81, 154},
            {156, 109}, {5, 207}, {91, 220}, {157, 214}
    };
    PLAYER_POS = new int[][]{{62, 162}, {85, 167}, {110, 163}, {133, 161}, {160, 163}};
    ROW_BORDERS = new int[]{
            159, 176, 188, 197, 223
    };
  }

  /**
   * super(false) keeps key events flowing to keyPressed and keyReleased. The arrays are sized for
   * five table entries, three lanes, two plate spots, nine holes and five targets. init runs
   * before the thread starts, so the first frame finds sounds, image slots and records ready.
   */
  public GameScreen(GameMidlet aMidlet) {
    super(false);
    frameStartTime = 0L;
    rand = null;
    previousLanguage = "no";
    bestTimes = new int[5];
    scoreRest = new int[5];
    scoreForest = new int[5];
    timesFoot = new int[5];
    bestNames = new byte[15];
    nameRest = new byte[15];
    nameForest = new byte[15];
    nameFoot = new byte[15];
    nameLetters = new byte[3];
    obstacleX = new int[3];
    obstacleType = new byte[3];
    runnerState = new byte[3];
    runnerX = new int[3];
    stumbleTime = new long[3];
    runnerSpeed = new int[3];
    runnerFrame = new byte[3];
    jumpFrame = new byte[3];
    obstaclePassed = new boolean[3];
    plateTime = new long[2];
    plateDelay = new byte[2];
    carriedPlates = new byte[2];
    readyPlates = new byte[2];
    chickenVisible = new boolean[9];
    chickenHit = new boolean[9];
    hitFrames = new byte[9];
    chickenHideStamp = new long[9];
    chickenHideTime = new byte[9];
    chickenShowStamp = new long[9];
    chickenShowTime = new byte[9];
    playerHit = new boolean[5];
    playerStunned = new boolean[5];
    stunTime = new long[5];
    playerAlive = new boolean[5];
    playerFrame = new byte[5];
    stunFrame = new byte[5];
    playerHealth = new int[5];
    screen_id = 0;

    setFullScreenMode(true);

    midlet = aMidlet;

    init();

    new Thread(this).start();
  }

  /**
   * Used to turn rand.nextInt() into a value for % n when picking random indices and durations.
   */
  int abs(int value) {
    if (value >= 0) {
      return value;
    }
    return -value;
  }

  /**
   * Schedules one hidden hole to appear. It draws random holes until it finds one that is not
   * visible, gives it a hide count of 1 to 4 s and a show count of 2 to 4 s, then restarts the 1
   * to 2 s delay after which updateForest spawns another. The hole stays hidden until
   * updateChickens counts its hide time down.
   */
  void spawnChicken() {
    byte b;
    for (b = (byte) (abs(rand.nextInt()) % 9); chickenVisible[b]; b = (byte) (abs(rand.nextInt()) % 9)) {}
    chickenHideTime[b] = (byte) (abs(rand.nextInt()) % 4 + 1);
    chickenHideStamp[b] = System.currentTimeMillis();
    chickenShowTime[b] = (byte) (abs(rand.nextInt()) % 3 + 2);
    chickenShowStamp[b] = System.currentTimeMillis();
    chickenDelay = (byte) (abs(rand.nextInt()) % 2 + 1);
    chickenTime = System.currentTimeMillis();
  }

  /**
   * Returns the shooting game to the aim phase, with the ball at pixel 111, 275 and targetPlayer
   * -2 so checkBallHit runs again on the next shot. ballFrame 1 is the frame confirmAim then uses
   * to find the ball centre.
   */
  void resetShot() {
    shotPhase = 0;
    aimX = 63;
    aimY = 307;
    aimReturning = false;
    targetPlayer = -2;
    shotHeight = -1;
    ballX = 1776;
    ballY = 4400;
    ballFrame = 1;
  }

  /**
   * Draws a white outline with an orange fill inset by 1 px, then centres text id text inside it
   * using its character count. For a 50 px button and a 4-character text at 8 px per character,
   * the text starts at x + 8.
   */
  void drawButton(Graphics g, int x, int y, int width, int height, int text) {
    g.setClip(0, 0, 240, 320);
    g.setColor(255, 255, 255);
    g.drawRect(x, y, width, height);
    g.setColor(246, 162, 12);
    g.fillRect(x + 1, y + 1, width - 2, height - 2);
    mFont.drawText(g, x - 1 + (width - mFont.textLength(text) * mFont.charWidth) / 2,
            y + 2 + (height - mFont.charHeight) / 2, text, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the background, then for each hole the chicken if visible and the hit sprite on top if
   * hit, then the bottom panel with remaining time and score.
   */
  void drawForest(Graphics g) {
    g.setClip(0, 0, 240, 320);
    iPicts[23].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
    for (byte b = 0; b < 9; b++) {
      if (chickenVisible[b]) {
        g.setClip(0, 0, 240, 320);
        iPicts[24 + b].draw(g, HOLE_POS[b][0], HOLE_POS[b][1], Graphics.TOP | Graphics.LEFT);
      }
      if (chickenHit[b]) {
        g.setClip(0, 0, 240, 320);
        iPicts[35].draw(g, HOLE_POS[b][0], HOLE_POS[b][1], Graphics.TOP | Graphics.LEFT);
      }
    }
    g.setClip(0, 0, 240, 320);
    iPicts[33].draw(g, 0, 0, Graphics.LEFT | Graphics.BOTTOM);
    drawTime(g, timer, 175, 295);
    drawNumber(g, score, 68, 295);
  }

  void drawRace(Graphics g) {
    g.setClip(0, 0, 240, 320);

    // Two background copies 240 px apart, offset by scrollX between 0 and -240, cover the whole
    // screen at any scroll position.
    for (byte i = 0; i < 2; i++) {
      iPicts[0].draw(g, scrollX + (240 * i), 0, Graphics.TOP | Graphics.LEFT);
    }

    // Lane c's obstacle sits 85 px below that lane's runner row at y 98 * c.
    for (byte c = 0; c < 3; c++) {
      iPicts[7 + obstacleType[c]].draw(g, obstacleX[c], 85 + 98 * c, Graphics.TOP | Graphics.LEFT);
    }

    // The finish image, and its shadow 58 px to the right, are drawn only once they reach the
    // screen.
    if (finishX <= 240) {
      iPicts[5].draw(g, finishX, 0, Graphics.LEFT | Graphics.HCENTER);
    }

    if ((finishX + 58) <= 240) {
      iPicts[6].draw(g, finishX + 58, 0, Graphics.LEFT | Graphics.HCENTER);
    }

    // Lanes 0 and 2 share one pair of sheets and lane 1 uses the other. A stumbled runner shows
    // frame 1 of the jump sheet. A jumping runner rises 1.5 px per jumpFrame over the first 30
    // frames (43 px at frame 29), then comes back down from 45 px over the next 30.
    for (byte i = 0; i < 3; i++) {
      if (runnerState[i] == 0) {
        iPicts[1 + (i % 2)].drawFrame(g, runnerX[i], 98 * i, runnerFrame[i], Graphics.TOP | Graphics.LEFT);
      } else if (runnerState[i] == 1) {
        iPicts[3 + (i % 2)].drawFrame(g, runnerX[i], 98 * i, 1, Graphics.TOP | Graphics.LEFT);
      } else if (runnerState[i] == 2) {
        if (jumpFrame[i] < 30) {
          iPicts[3 + (i % 2)].drawFrame(g, runnerX[i],
                  98 * i - ((jumpFrame[i] % 30) * 3) / 2, 0, Graphics.TOP | Graphics.LEFT);
        } else {
          iPicts[3 + (i % 2)].drawFrame(g, runnerX[i],
                  98 * i - (30 - (jumpFrame[i] % 30)) * 3 / 2, 0, Graphics.TOP | Graphics.LEFT);
        }
      }
    }

    drawTime(g, timer, 5, 10);
  }

  void drawGame(Graphics g) {
    switch (currentGame) {
      case 0:
        drawRace(g);
        break;
      case 1:
        drawRestaurant(g);
        break;
      case 2:
        drawForest(g);
        break;
      case 3:
        drawFoot(g);
        break;
      default:
        break;
    }
  }

  /**
   * Draws value as one to three digits from the current game's digit sheet, using frame d for
   * digit d. Glyph steps are 9, 10, 10 and 15 px in games 1, 2, 0 and 3, so 47 in game 2 becomes
   * frame 4 at x and frame 7 at x + 10. Leading zeros are not drawn, and nothing is drawn for any
   * other game.
   */
  void drawNumber(Graphics g, int value, int x, int y) {
    if (value / 100 > 0) {
      if (currentGame == 1) {
        iPicts[21].drawFrame(g, x, y, value / 100, Graphics.TOP | Graphics.LEFT);
        iPicts[21].drawFrame(g, x + 9, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[21].drawFrame(g, x + 18, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 2) {
        iPicts[34].drawFrame(g, x, y, value / 100, Graphics.TOP | Graphics.LEFT);
        iPicts[34].drawFrame(g, x + 10, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[34].drawFrame(g, x + 20, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 0) {
        iPicts[10].drawFrame(g, x, y, value / 100, Graphics.TOP | Graphics.LEFT);
        iPicts[10].drawFrame(g, x + 10, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[10].drawFrame(g, x + 20, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 3) {
        iPicts[51].drawFrame(g, x, y, value / 100, Graphics.TOP | Graphics.LEFT);
        iPicts[51].drawFrame(g, x + 15, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[51].drawFrame(g, x + 30, y, value % 10, Graphics.TOP | Graphics.LEFT);
      }
    } else if (value / 10 > 0) {
      if (currentGame == 1) {
        iPicts[21].drawFrame(g, x, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[21].drawFrame(g, x + 9, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 2) {
        iPicts[34].drawFrame(g, x, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[34].drawFrame(g, x + 10, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 0) {
        iPicts[10].drawFrame(g, x, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[10].drawFrame(g, x + 10, y, value % 10, Graphics.TOP | Graphics.LEFT);
      } else if (currentGame == 3) {
        iPicts[51].drawFrame(g, x, y, value % 100 / 10, Graphics.TOP | Graphics.LEFT);
        iPicts[51].drawFrame(g, x + 15, y, value % 10, Graphics.TOP | Graphics.LEFT);
      }
    } else if (currentGame == 1) {
      iPicts[21].drawFrame(g, x, y, value, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 2) {
      iPicts[34].drawFrame(g, x, y, value, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 0) {
      iPicts[10].drawFrame(g, x, y, value, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 3) {
      iPicts[51].drawFrame(g, x, y, value, Graphics.TOP | Graphics.LEFT);
    }
  }

  // draws a time as minutes, separator and two-digit seconds
  void drawTime(Graphics g, int time, int x, int y) {
    // Frame 10 of each digit sheet is the separator. For 125 s in game 0 this draws 2, the
    // separator at x + 10, then 0 and 5 at x + 20 and x + 30, reading 2:05.
    drawNumber(g, time / 60, x, y);
    if (currentGame == 1) {
      iPicts[21].drawFrame(g, x + 4, y, 10, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 2) {
      iPicts[34].drawFrame(g, x + 10, y, 10, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 0) {
      iPicts[10].drawFrame(g, x + 10, y, 10, Graphics.TOP | Graphics.LEFT);
    } else if (currentGame == 3) {
      iPicts[51].drawFrame(g, x + 15, y, 10, Graphics.TOP | Graphics.LEFT);
    }
    int seconds = time % 60;
    if (seconds >= 10) {
      if (currentGame == 1) {
        drawNumber(g, seconds, x + 10, y);
      } else if (currentGame != 2 && currentGame != 0) {
        if (currentGame == 3) {
          drawNumber(g, seconds, x + 30, y);
        }
      } else {
        drawNumber(g, seconds, x + 20, y);
      }
    } else if (currentGame == 1) {
      drawNumber(g, 0, x + 10, y);
      drawNumber(g, seconds, x + 18, y);
    } else if (currentGame != 2 && currentGame != 0) {
      if (currentGame == 3) {
        drawNumber(g, 0, x + 30, y);
        drawNumber(g, seconds, x + 45, y);
      }
    } else {
      drawNumber(g, 0, x + 20, y);
      drawNumber(g, seconds, x + 30, y);
    }
  }

  /**
   * Draws a white rectangle with an orange panel inset by 10 px on each side; the tutorial pages
   * use it as their text panel.
   */
  void blitWhiteBackground(Graphics g, int ix, int iy, int iWidth, int iHeight) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.fillRect(ix, iy, iWidth, iHeight);
    g.setColor(0xF6A20C);
    g.fillRect(ix + 10, iy + 10, iWidth - 20, iHeight - 20);
  }

  /**
   * Outlines a w by h box in black and fills incy px of it in red from the left, one px inside the
   * outline.
   */
  void blitRedBar(Graphics g, int ix, int iy, int w, int h, int incy) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0x000000);
    g.drawRect(ix, iy, w, h);
    g.setColor(0xC80000);
    g.fillRect(ix + 1, iy + 1, incy, h - 1);
  }

  /**
   * Same digit layout as drawNumber, but from the large font sheet in slot 57 with 15 px steps,
   * where digit d is frame 52 + d. The score and result screens use it for times.
   */
  void drawFontNumber(Graphics g, int value, int ix, int iy) {
    if (((value / 100) > 0)) {
      iPicts[57].drawFrame(g, ix, iy, (value / 100) + 52, Graphics.TOP | Graphics.LEFT);
      iPicts[57].drawFrame(g, ix + 15, iy, ((value % 100) / 10) + 52, Graphics.TOP | Graphics.LEFT);
      iPicts[57].drawFrame(g, ix + 30, iy, (value % 10) + 52, Graphics.TOP | Graphics.LEFT);
    } else if (((value / 10) > 0)) {
      iPicts[57].drawFrame(g, ix, iy, ((value % 100) / 10) + 52, Graphics.TOP | Graphics.LEFT);
      iPicts[57].drawFrame(g, ix + 15, iy, (value % 10) + 52, Graphics.TOP | Graphics.LEFT);
    } else {
      iPicts[57].drawFrame(g, ix, iy, value + 52, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Draws the minutes, frame 66 as the separator at ix + 15, then two-digit seconds. 75 s gives 1,
   * the separator, then 1 and 5 at ix + 30 and ix + 45.
   */
  void drawFontTime(Graphics g, int time, int ix, int iy) {
    drawFontNumber(g, time / 60, ix, iy);
    iPicts[57].drawFrame(g, ix + 15, iy, 66, Graphics.TOP | Graphics.LEFT);
    int seconds = time % 60;

    if (seconds >= 10) {
      drawFontNumber(g, seconds, ix + 30, iy);
    } else {
      drawFontNumber(g, 0, ix + 30, iy);
      drawFontNumber(g, seconds, ix + 45, iy);
    }
  }

  /**
   * Draws the field, then each live target: the normal sprite with a stun overlay 8 px above, or
   * the hit sprite while playerHit is set. It then draws the ball from its 1/16 px position and
   * finally the gauges. Each shot phase adds one gauge, and all of them vanish once the ball is in
   * flight.
   */
  void drawFoot(Graphics g) {
    g.setClip(0, 0, 240, 320);
    iPicts[37].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
    for (byte b = 0; b < 5; b++) {
      if (playerAlive[b]) {
        if (!playerHit[b]) {
          iPicts[43 + b].drawFrame(g, PLAYER_POS[b][0], PLAYER_POS[b][1], playerFrame[b], Graphics.TOP | Graphics.LEFT);
          g.setClip(0, 0, 240, 320);
          if (playerStunned[b]) {
            iPicts[49].drawFrame(g, PLAYER_POS[b][0], PLAYER_POS[b][1] - 8, stunFrame[b], Graphics.TOP | Graphics.LEFT);
          }
        } else {
          g.setClip(0, 0, 240, 320);
          iPicts[48].draw(g, PLAYER_POS[b][0] - 5, PLAYER_POS[b][1] - 3, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    g.setClip(0, 0, 240, 320);
    iPicts[50].drawFrame(g, ballX >> 4, ballY >> 4, ballFrame, Graphics.TOP | Graphics.LEFT);
    if (shotPhase < 3) {
      g.setClip(0, 0, 240, 320);
      iPicts[39].draw(g, 65, 292, Graphics.TOP | Graphics.LEFT);
      iPicts[42].draw(g, aimX, aimY, Graphics.TOP | Graphics.LEFT);
      if (shotPhase > 0) {
        iPicts[40].draw(g, 209, 178, Graphics.TOP | Graphics.LEFT);
        iPicts[41].draw(g, powerX, powerBarY, Graphics.TOP | Graphics.LEFT);
      }
      if (shotPhase > 1) {
        iPicts[38].draw(g, 11, 250, Graphics.TOP | Graphics.LEFT);
        iPicts[42].draw(g, effectX, effectY, Graphics.TOP | Graphics.LEFT);
      }
    }
    g.setClip(0, 0, 240, 320);
    iPicts[52].draw(g, 0, 0, Graphics.TOP | Graphics.RIGHT);
    drawTime(g, timer, 170, 3);
  }

  void drawRestaurant(Graphics g) {
    g.setClip(0, 0, 240, 320);
    iPicts[12].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
    iPicts[13].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
    iPicts[19].draw(g, 143, 6, Graphics.TOP | Graphics.LEFT);
    iPicts[20].draw(g, 218, 33, Graphics.TOP | Graphics.LEFT);
    drawTime(g, timer, 213, 10);
    drawNumber(g, score, 221, 37);
    for (byte b = 0; b < 2; b++) {
      if (readyPlates[b] != 0) {
        g.setClip(0, 0, 240, 320);
        iPicts[16].draw(g, 146 + b * 28, 6, Graphics.TOP | Graphics.LEFT);
        iPicts[21].drawFrame(g, 163 + b * 28, 10, readyPlates[b], Graphics.TOP | Graphics.LEFT);
      }
    }
    // The patience bar is drawn through a clip patienceBar px wide, so it grows from nothing at 0
    // to the full 85 px.
    g.setClip(1, 10, patienceBar, 9);
    iPicts[14].draw(g, 1, 10, Graphics.TOP | Graphics.LEFT);
    // The side panels switch between frames b + 1 and b + 11 of their sheet on even and odd frames
    // to animate.
    for (byte b = 0; b < 3; b++) {
      if (frameCount % 2 == 0) {
        iPicts[15].drawFrame(g, 1, 62 + 88 * b, b + 1, Graphics.TOP | Graphics.LEFT);
      } else {
        iPicts[15].drawFrame(g, 1, 62 + 88 * b, b + 11, Graphics.TOP | Graphics.LEFT);
      }
    }
    for (byte b = 3; b < 6; b++) {
      if (frameCount % 2 == 0) {
        iPicts[15].drawFrame(g, -1, 62 + 88 * (b - 3), b + 1, Graphics.TOP | Graphics.RIGHT);
      } else {
        iPicts[15].drawFrame(g, -1, 62 + 88 * (b - 3), b + 11, Graphics.TOP | Graphics.RIGHT);
      }
    }
    g.setClip(0, 0, 240, 320);
    for (byte b = 0; b < 2; b++) {
      if (readyPlates[b] != 0) {
        iPicts[16].draw(g, 117 + b * 27, 0, Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    // Directions 0 to 3 draw the walking sheet, with any carried plates placed by PLATE_OFFSET.
    // Direction 4 draws the fall sheet, without plates.
    if (waiterDirection != 4) {
      iPicts[17].drawFrame(g, WAITER_POS[waiterPosition][0], WAITER_POS[waiterPosition][1],
              waiterFrame, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, 240, 320);
      for (byte b = 0; b < 2; b++) {
        if (carriedPlates[b] != 0) {
          iPicts[16].draw(g, WAITER_POS[waiterPosition][0] + 7 + PLATE_OFFSET[waiterFrame][b][0],
                  WAITER_POS[waiterPosition][1] + PLATE_OFFSET[waiterFrame][b][1], Graphics.TOP | Graphics.LEFT);
        }
      }
      return;
    }
    iPicts[18].drawFrame(g, WAITER_POS[waiterPosition][0] + 7, WAITER_POS[waiterPosition][1],
            waiterFrame, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Releases every image slot, the font and the sound player before the midlet is destroyed,
   * stopping the music first if it was playing.
   */
  void cleanUp() {
    for (byte b = 0; b < 66; b++) {
      if (iPicts[b] != null) {
        iPicts[b] = null;
      }
    }
    mFont = null;
    if (soundSetting == 0 && musicPlaying) {
      musicPlaying = false;
      sound.stopSound(musicSlot);
    }
    sound.releaseAll();
    sound = null;
    System.gc();
  }

  /**
   * Nulls only the slots that loadGameImages fills for currentGame and requests collection, so
   * menu images already loaded stay. Callers then load whatever the next screen needs.
   */
  void unloadGameImages() {
    switch (currentGame) {
      case 0:
        if (iPicts[0] != null) {
          iPicts[0] = null;
        }
        if (iPicts[1] != null) {
          iPicts[1] = null;
        }
        if (iPicts[2] != null) {
          iPicts[2] = null;
        }
        if (iPicts[3] != null) {
          iPicts[3] = null;
        }
        if (iPicts[4] != null) {
          iPicts[4] = null;
        }
        if (iPicts[5] != null) {
          iPicts[5] = null;
        }
        if (iPicts[6] != null) {
          iPicts[6] = null;
        }
        if (iPicts[7] != null) {
          iPicts[7] = null;
        }
        if (iPicts[8] != null) {
          iPicts[8] = null;
        }
        if (iPicts[9] != null) {
          iPicts[9] = null;
        }
        if (iPicts[10] != null) {
          iPicts[10] = null;
        }
        if (iPicts[11] != null) {
          iPicts[11] = null;
        }
        break;
      case 1:
        if (iPicts[12] != null) {
          iPicts[12] = null;
        }
        if (iPicts[13] != null) {
          iPicts[13] = null;
        }
        if (iPicts[14] != null) {
          iPicts[14] = null;
        }
        if (iPicts[15] != null) {
          iPicts[15] = null;
        }
        if (iPicts[16] != null) {
          iPicts[16] = null;
        }
        if (iPicts[17] != null) {
          iPicts[17] = null;
        }
        if (iPicts[18] != null) {
          iPicts[18] = null;
        }
        if (iPicts[19] != null) {
          iPicts[19] = null;
        }
        if (iPicts[21] != null) {
          iPicts[21] = null;
        }
        if (iPicts[20] != null) {
          iPicts[20] = null;
        }
        if (iPicts[22] != null) {
          iPicts[22] = null;
        }
        break;
      case 2:
        if (iPicts[23] != null) {
          iPicts[23] = null;
        }
        if (iPicts[24] != null) {
          iPicts[24] = null;
        }
        if (iPicts[25] != null) {
          iPicts[25] = null;
        }
        if (iPicts[26] != null) {
          iPicts[26] = null;
        }
        if (iPicts[27] != null) {
          iPicts[27] = null;
        }
        if (iPicts[28] != null) {
          iPicts[28] = null;
        }
        if (iPicts[29] != null) {
          iPicts[29] = null;
        }
        if (iPicts[30] != null) {
          iPicts[30] = null;
        }
        if (iPicts[31] != null) {
          iPicts[31] = null;
        }
        if (iPicts[32] != null) {
          iPicts[32] = null;
        }
        if (iPicts[33] != null) {
          iPicts[33] = null;
        }
        if (iPicts[34] != null) {
          iPicts[34] = null;
        }
        if (iPicts[35] != null) {
          iPicts[35] = null;
        }
        if (iPicts[36] != null) {
          iPicts[36] = null;
        }
        break;
      case 3:
        if (iPicts[37] != null) {
          iPicts[37] = null;
        }
        if (iPicts[38] != null) {
          iPicts[38] = null;
        }
        if (iPicts[39] != null) {
          iPicts[39] = null;
        }
        if (iPicts[40] != null) {
          iPicts[40] = null;
        }
        if (iPicts[41] != null) {
          iPicts[41] = null;
        }
        if (iPicts[42] != null) {
          iPicts[42] = null;
        }
        if (iPicts[43] != null) {
          iPicts[43] = null;
        }
        if (iPicts[44] != null) {
          iPicts[44] = null;
        }
        if (iPicts[45] != null) {
          iPicts[45] = null;
        }
        if (iPicts[46] != null) {
          iPicts[46] = null;
        }
        if (iPicts[47] != null) {
          iPicts[47] = null;
        }
        if (iPicts[48] != null) {
          iPicts[48] = null;
        }
        if (iPicts[49] != null) {
          iPicts[49] = null;
        }
        if (iPicts[50] != null) {
          iPicts[50] = null;
        }
        if (iPicts[51] != null) {
          iPicts[51] = null;
        }
        if (iPicts[52] != null) {
          iPicts[52] = null;
        }
        if (iPicts[53] != null) {
          iPicts[53] = null;
        }
        break;
      default:
        break;
    }
    System.gc();
  }

  /**
   * Returns the hand holding the plate for a serving spot. Position 5 matches plate 1 and position
   * 10 matches plate 6, so position - 4 is the plate number; the result is -1 when neither hand
   * has it.
   */
  int findCarriedPlate(byte position) {
    for (int i = 0; i < 2; i++) {
      if (carriedPlates[i] == position - 4) {
        return i;
      }
    }
    return -1;
  }

  // returns -1 while the race runs, otherwise the index of the leading runner
  int getWinner() {
    // i holds a lane plus 2 so the loop can compare runnerX[i - 2]. Until some front edge (x + 35)
    // reaches finishX, i stays 1 and the result is -1. After that the lane with the largest x
    // wins, with earlier lanes winning ties: with x 300, 310 and 305, lane 1 wins.
    int i = 1;
    if (runnerX[0] + 35 >= finishX || runnerX[2] + 35 >= finishX || runnerX[1] + 35 >= finishX) {
      i = 2;
      for (byte b = 1; b < 3; b++) {
        if (runnerX[i - 2] < runnerX[b]) {
          i = b + 2;
        } else if (runnerX[i - 2] < runnerX[b]) {
          i += b + 2;
        }
      }
    }
    return i - 2;
  }

  /**
   * Returns the first counter spot with a plate waiting, or -1.
   */
  int findReadyPlate() {
    for (int i = 0; i < 2; i++) {
      if (readyPlates[i] != 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the first empty hand, or -1 when both hold plates.
   */
  int findFreeHand() {
    for (int i = 0; i < 2; i++) {
      if (carriedPlates[i] == 0) {
        return i;
      }
    }
    return -1;
  }

  protected void hideNotify() {
    // The music stops but musicPlaying stays set, so showNotify can resume the same musicSlot.
    if (soundSetting == 0 && sound != null) {
      sound.stopSound(musicSlot);
    }

    // While isPaused is set, paint returns at once. Since all game logic runs inside paint, timers
    // and positions stop advancing.
    isPaused = true;

    System.gc();
  }

  /**
   * Creates the sound player and loads the music, sets defaults, then loads saved records, which
   * may replace soundSetting and recordsInitialized from the stored bytes. The defaults are set
   * before LoadRecordStore so that stored values win.
   */
  void init() {
    sound = new Sound(this);
    LoadSounds();
    musicPlaying = false;
    soundSetting = 0;
    rand = new Random();
    KeyBoardAnim = new byte[19];
    iPicts = new Image2[66];
    nameLetters = new byte[3];
    tutorialStep = 0;
    cursorFrame = 0;
    idleCounter = 0;
    introStart = System.currentTimeMillis();
    LoadRecordStore();
    if (recordsInitialized == 0) {
      // Fresh tables get times of 180 s and scores from 1 to 5, entry 4 being the best, so they
      // show 5 down to 1. They are saved at once, so later loads see recordsInitialized as 1.
      for (byte b = 0; b < 5; b++) {
        bestTimes[b] = 180;
        scoreRest[b] = b + 1;
        scoreForest[b] = b + 1;
        timesFoot[b] = 180;
      }
      recordsInitialized = 1;
      SaveRecordStore();
      return;
    }
  }

  /**
   * Resets one game's state before play or a tutorial; each case restarts its one-second timer and
   * the three-second countdown.
   */
  void initGame(byte game) {
    switch (game) {
      case 0:
        timer = 0;
        secondTime = System.currentTimeMillis();
        scrollX = 0;
        finishX = 5000;
        runCombo = 0;
        winner = -1;
        for (byte b1 = 0; b1 < 3; b1++) {
          // Each lane starts with a random obstacle 240 to 479 px ahead and its runner at x 5.
          obstacleType[b1] = (byte) (abs(rand.nextInt()) % 3);
          obstacleX[b1] = 240 + abs(rand.nextInt()) % 240;
          runnerState[b1] = 0;
          runnerX[b1] = 5;
          runnerSpeed[b1] = 0;
          runnerFrame[b1] = 0;
          jumpFrame[b1] = 0;
          obstaclePassed[b1] = false;
        }
        countdownTime = System.currentTimeMillis();
        countdown = 3;
        break;
      case 1:
        waiterPosition = 2;
        waiterFrame = 6;
        waiterDirection = 3;
        waiterTarget = 3;
        patienceTime = System.currentTimeMillis();
        patienceBar = 0;
        timeUp = false;
        secondTime = System.currentTimeMillis();
        timer = 180;
        score = 0;
        // The second counter's first plate arrives 5 to 9 s in, after the first counter's 0 to 4
        // s.
        plateDelay[0] = (byte) (abs(rand.nextInt()) % 5);
        plateDelay[1] = (byte) (abs(rand.nextInt()) % 5 + 5);
        for (byte b1 = 0; b1 < 2; b1++) {
          carriedPlates[b1] = 0;
          readyPlates[b1] = 0;
          plateTime[b1] = System.currentTimeMillis();
        }
        countdownTime = System.currentTimeMillis();
        countdown = 3;
        break;
      case 2:
        score = 0;
        secondTime = System.currentTimeMillis();
        timer = 180;
        // spawnChicken runs before the reset loop. The loop clears visibility and restamps the
        // hide timers, but leaves the chosen hole's hide count in place.
        spawnChicken();
        missTime = 0L;
        penaltyOver = true;
        for (byte b1 = 0; b1 < 9; b1++) {
          chickenVisible[b1] = false;
          hitFrames[b1] = 0;
          chickenHit[b1] = false;
          chickenHideStamp[b1] = System.currentTimeMillis();
        }
        countdownTime = System.currentTimeMillis();
        countdown = 3;
        break;
      case 3:
        secondTime = System.currentTimeMillis();
        timer = 0;
        playersLeft = 5;
        for (byte b1 = 0; b1 < 5; b1++) {
          playerAlive[b1] = true;
          playerHit[b1] = false;
          playerStunned[b1] = false;
          playerFrame[b1] = 0;
          stunFrame[b1] = 0;
          stunTime[b1] = System.currentTimeMillis();
          playerHealth[b1] = 100;
        }
        countdownTime = System.currentTimeMillis();
        countdown = 3;
        resetShot();
        break;
      default:
        break;
    }
  }

  void LoadSounds() {
    // The slot is the last argument. con3 goes to slot 4 and con4 to slot 3, so with musicSlot =
    // currentGame + 2 the restaurant plays con4 and the forest plays con3.
    sound.load("/sound/capourtoi.mid", true, true, 0);
    sound.load("/sound/con1.mid", true, true, 1);
    sound.load("/sound/con2.mid", true, true, 2);
    sound.load("/sound/con3.mid", true, true, 4);
    sound.load("/sound/con4.mid", true, true, 3);
    sound.load("/sound/con5.mid", true, true, 5);
  }

  /**
   * Maps key codes to KeyBoardAnim slots: star and -6 to slot 0, pound and -7 to slot 1, -1 to -4
   * to slots 2 to 5, -5 to slot 18, and digits 0 to 9 to slots 6 to 15. The game reads slot 2 with
   * key 2 as up, slot 3 with key 8 as down, slot 4 with key 4 as left, slot 5 with key 6 as right,
   * slots 0, 11 and 18 as fire, and slot 1 as back.
   */
  protected void keyPressed(int keyCode) {
    switch (keyCode) {
      case -7:
        KeyBoardAnim[1] = 1;
        break;
      case -6:
        KeyBoardAnim[0] = 1;
        break;
      case -5:
        KeyBoardAnim[18] = 1;
        break;
      case -4:
        KeyBoardAnim[5] = 1;
        break;
      case -3:
        KeyBoardAnim[4] = 1;
        break;
      case -2:
        KeyBoardAnim[3] = 1;
        break;
      case -1:
        KeyBoardAnim[2] = 1;
        break;
      case KEY_POUND:
        KeyBoardAnim[1] = 1;
        break;
      case KEY_STAR:
        KeyBoardAnim[0] = 1;
        break;
      case KEY_NUM0:
        KeyBoardAnim[6] = 1;
        break;
      case KEY_NUM1:
        KeyBoardAnim[7] = 1;
        break;
      case KEY_NUM2:
        KeyBoardAnim[8] = 1;
        break;
      case KEY_NUM3:
        KeyBoardAnim[9] = 1;
        break;
      case KEY_NUM4:
        KeyBoardAnim[10] = 1;
        break;
      case KEY_NUM5:
        KeyBoardAnim[11] = 1;
        break;
      case KEY_NUM6:
        KeyBoardAnim[12] = 1;
        break;
      case KEY_NUM7:
        KeyBoardAnim[13] = 1;
        break;
      case KEY_NUM8:
        KeyBoardAnim[14] = 1;
        break;
      case KEY_NUM9:
        KeyBoardAnim[15] = 1;
        break;
      default:
        break;
    }
  }

  /**
   * Mirrors keyPressed with -1, starting the release sequence that animateKeys completes.
   */
  protected void keyReleased(int keyCode) {
    switch (keyCode) {
      case -7:
        KeyBoardAnim[1] = -1;
        break;
      case -6:
        KeyBoardAnim[0] = -1;
        break;
      case -5:
        KeyBoardAnim[18] = -1;
        break;
      case -4:
        KeyBoardAnim[5] = -1;
        break;
      case -3:
        KeyBoardAnim[4] = -1;
        break;
      case -2:
        KeyBoardAnim[3] = -1;
        break;
      case -1:
        KeyBoardAnim[2] = -1;
        break;
      case KEY_POUND:
        KeyBoardAnim[1] = -1;
        break;
      case KEY_STAR:
        KeyBoardAnim[0] = -1;
        break;
      case KEY_NUM0:
        KeyBoardAnim[6] = -1;
        break;
      case KEY_NUM1:
        KeyBoardAnim[7] = -1;
        break;
      case KEY_NUM2:
        KeyBoardAnim[8] = -1;
        break;
      case KEY_NUM3:
        KeyBoardAnim[9] = -1;
        break;
      case KEY_NUM4:
        KeyBoardAnim[10] = -1;
        break;
      case KEY_NUM5:
        KeyBoardAnim[11] = -1;
        break;
      case KEY_NUM6:
        KeyBoardAnim[12] = -1;
        break;
      case KEY_NUM7:
        KeyBoardAnim[13] = -1;
        break;
      case KEY_NUM8:
        KeyBoardAnim[14] = -1;
        break;
      case KEY_NUM9:
        KeyBoardAnim[15] = -1;
        break;
      default:
        break;
    }
  }

  void animateKeys() {
    byte b = 0;

    // The count stops at 20, so a long hold keeps a positive value without overflowing the byte.
    for (b = 0; b < 19; b++) {
      if ((KeyBoardAnim[b] > 0) && (KeyBoardAnim[b] < 20)) {
        KeyBoardAnim[b]++;
      } else if (KeyBoardAnim[b] == -1) {
        KeyBoardAnim[b] = -2;
      } else if (KeyBoardAnim[b] == -2) {
        KeyBoardAnim[b] = 0;
      }
    }

    // Slots 7 to 15 are keys 1 to 9. digitPressed takes the digit of a key during its first two
    // held frames.
    for (b = 7; b <= 15; b++) {
      if ((KeyBoardAnim[b] > 0) && (KeyBoardAnim[b] < 3)) {
        digitPressed = (byte) (b - 6);
      }
    }
  }

  /**
   * Layout of the 142 bytes: four-digit entries at 0, 35, 70 and 105, each table followed by 15
   * name bytes at 20, 55, 90 and 125, then soundSetting at 140 and recordsInitialized at 141. Any
   * exception is swallowed, and the fields keep their current values.
   */
  void LoadRecordStore() {
    try {
      byte[] _rec = new byte[142];

      // Passing true creates the store when it is absent.
      RecordStore record = RecordStore.openRecordStore("LesConardsRecord", true);

      if (record.getNumRecords() > 0) {
        // Record ID 1 is the first record added to a store, which the else branch creates on first
        // run.
        record.getRecord(1, _rec, 0);

        // each score is stored as four decimal digits
        for (byte mB = 0; mB < 5; mB++) {
          int iScore = 0;

          // Digits 0, 1, 8 and 0 rebuild 180.
          iScore = _rec[0 + mB * 4] * 1000;
          iScore += _rec[0 + mB * 4 + 1] * 100;
          iScore += _rec[0 + mB * 4 + 2] * 10;
          iScore += _rec[0 + mB * 4 + 3];
          bestTimes[mB] = iScore;
          iScore = _rec[35 + mB * 4] * 1000;
          iScore += _rec[35 + mB * 4 + 1] * 100;
          iScore += _rec[35 + mB * 4 + 2] * 10;
          iScore += _rec[35 + mB * 4 + 3];
          scoreRest[mB] = iScore;
          iScore = _rec[70 + mB * 4] * 1000;
          iScore += _rec[70 + mB * 4 + 1] * 100;
          iScore += _rec[70 + mB * 4 + 2] * 10;
          iScore += _rec[70 + mB * 4 + 3];
          scoreForest[mB] = iScore;
          iScore = _rec[105 + mB * 4] * 1000;
          iScore += _rec[105 + mB * 4 + 1] * 100;
          iScore += _rec[105 + mB * 4 + 2] * 10;
          iScore += _rec[105 + mB * 4 + 3];
          timesFoot[mB] = iScore;
        }

        for (byte i = 0; i < 15; i++) {
          bestNames[i] = _rec[20 + i];
          nameRest[i] = _rec[55 + i];
          nameForest[i] = _rec[90 + i];
          nameFoot[i] = _rec[125 + i];
        }

        soundSetting = _rec[140];
        recordsInitialized = _rec[141];

        // Writes the same bytes back unchanged.
        record.setRecord(1, _rec, 0, 142);
      } else {
        // A zeroed record is added so that SaveRecordStore, which opens without creating and only
        // writes when a record exists, can later overwrite record 1. The zero in byte 141 makes
        // init write the default tables.
        record.addRecord(_rec, 0, 142);
      }

      record.closeRecordStore();
    } catch (Exception e) {
    }

    System.gc();
  }

  /**
   * Loads the sheets for currentGame into its slot range, skipping slots already filled, so
   * resuming from pause reloads only what was unloaded. Each game gets its own copy of the
   * countdown sheet, in slots 11, 22, 36 and 53.
   */
  void loadGameImages() {
    switch (currentGame) {
      case 0:
        if (iPicts[0] == null) {
          iPicts[0] = new Image2("/gfx/bite_BG.png", 1, 1, true);
        }
        if (iPicts[1] == null) {
          iPicts[1] = new Image2("/gfx/bite_02.png", 5, 1, true);
        }
        if (iPicts[2] == null) {
          iPicts[2] = new Image2("/gfx/bite_01.png", 5, 1, true);
        }
        if (iPicts[3] == null) {
          iPicts[3] = new Image2("/gfx/bite_04.png", 2, 1, true);
        }
        if (iPicts[4] == null) {
          iPicts[4] = new Image2("/gfx/bite_03.png", 2, 1, true);
        }
        if (iPicts[5] == null) {
          iPicts[5] = new Image2("/gfx/bite_BG_end.png", 1, 1, true);
        }
        if (iPicts[6] == null) {
          iPicts[6] = new Image2("/gfx/bite_BG_end_shadow.png", 1, 1, true);
        }
        if (iPicts[7] == null) {
          iPicts[7] = new Image2("/gfx/bite_obstacle_01.png", 1, 1, true);
        }
        if (iPicts[8] == null) {
          iPicts[8] = new Image2("/gfx/bite_obstacle_02.png", 1, 1, true);
        }
        if (iPicts[9] == null) {
          iPicts[9] = new Image2("/gfx/bite_obstacle_03.png", 1, 1, true);
        }
        if (iPicts[10] == null) {
          iPicts[10] = new Image2("/gfx/forest_interface_02.png", 11, 1, true);
        }
        if (iPicts[11] == null) {
          iPicts[11] = new Image2("/gfx/decompte.png", 3, 1, true);
        }
        break;
      case 1:
        if (iPicts[12] == null) {
          iPicts[12] = new Image2("/gfx/restau_bg.png", 1, 1, true);
        }
        if (iPicts[13] == null) {
          iPicts[13] = new Image2("/gfx/restau_interface_a.png", 1, 1, true);
        }
        if (iPicts[14] == null) {
          iPicts[14] = new Image2("/gfx/restau_interface_b.png", 1, 1, true);
        }
        if (iPicts[15] == null) {
          iPicts[15] = new Image2("/gfx/restau_interface_c.png", 10, 2, true);
        }
        if (iPicts[16] == null) {
          iPicts[16] = new Image2("/gfx/restau_player_plate.png", 1, 1, true);
        }
        if (iPicts[17] == null) {
          iPicts[17] = new Image2("/gfx/restau_player.png", 4, 2, true);
        }
        if (iPicts[18] == null) {
          iPicts[18] = new Image2("/gfx/restau_playerb.png", 3, 1, true);
        }
        if (iPicts[19] == null) {
          iPicts[19] = new Image2("/gfx/restau_interface_d.png", 1, 1, true);
        }
        if (iPicts[21] == null) {
          iPicts[21] = new Image2("/gfx/restau_interface_e.png", 11, 1, true);
        }
        if (iPicts[20] == null) {
          iPicts[20] = new Image2("/gfx/restau_interface_f.png", 1, 1, true);
        }
        if (iPicts[22] == null) {
          iPicts[22] = new Image2("/gfx/decompte.png", 3, 1, true);
        }
        break;
      case 2:
        if (iPicts[23] == null) {
          iPicts[23] = new Image2("/gfx/forest_bg.png", 1, 1, true);
        }
        if (iPicts[24] == null) {
          iPicts[24] = new Image2("/gfx/poulet_01.png", 1, 1, true);
        }
        if (iPicts[25] == null) {
          iPicts[25] = new Image2("/gfx/poulet_02.png", 1, 1, true);
        }
        if (iPicts[26] == null) {
          iPicts[26] = new Image2("/gfx/poulet_03.png", 1, 1, true);
        }
        if (iPicts[27] == null) {
          iPicts[27] = new Image2("/gfx/poulet_04.png", 1, 1, true);
        }
        if (iPicts[28] == null) {
          iPicts[28] = new Image2("/gfx/poulet_05.png", 1, 1, true);
        }
        if (iPicts[29] == null) {
          iPicts[29] = new Image2("/gfx/poulet_06.png", 1, 1, true);
        }
        if (iPicts[30] == null) {
          iPicts[30] = new Image2("/gfx/poulet_07.png", 1, 1, true);
        }
        if (iPicts[31] == null) {
          iPicts[31] = new Image2("/gfx/poulet_08.png", 1, 1, true);
        }
        if (iPicts[32] == null) {
          iPicts[32] = new Image2("/gfx/poulet_09.png", 1, 1, true);
        }
        if (iPicts[33] == null) {
          iPicts[33] = new Image2("/gfx/forest_interface_04.png", 1, 1, true);
        }
        if (iPicts[34] == null) {
          iPicts[34] = new Image2("/gfx/forest_interface_02.png", 11, 1, true);
        }
        if (iPicts[35] == null) {
          iPicts[35] = new Image2("/gfx/forest_pan.png", 1, 1, true);
        }
        if (iPicts[36] == null) {
          iPicts[36] = new Image2("/gfx/decompte.png", 3, 1, true);
        }
        break;
      case 3:
        if (iPicts[37] == null) {
          iPicts[37] = new Image2("/gfx/foot_bg.png", 1, 1, true);
        }
        if (iPicts[38] == null) {
          iPicts[38] = new Image2("/gfx/foot_interface_01.png", 1, 1, true);
        }
        if (iPicts[39] == null) {
          iPicts[39] = new Image2("/gfx/foot_interface_02.png", 1, 1, true);
        }
        if (iPicts[40] == null) {
          iPicts[40] = new Image2("/gfx/foot_interface_05.png", 1, 1, true);
        }
        if (iPicts[41] == null) {
          iPicts[41] = new Image2("/gfx/foot_interface_04.png", 1, 1, true);
        }
        if (iPicts[42] == null) {
          iPicts[42] = new Image2("/gfx/foot_interface_03.png", 1, 1, true);
        }
        if (iPicts[43] == null) {
          iPicts[43] = new Image2("/gfx/foot_perso01.png", 3, 1, true);
        }
        if (iPicts[44] == null) {
          iPicts[44] = new Image2("/gfx/foot_perso02.png", 3, 1, true);
        }
        if (iPicts[45] == null) {
          iPicts[45] = new Image2("/gfx/foot_perso03.png", 3, 1, true);
        }
        if (iPicts[46] == null) {
          iPicts[46] = new Image2("/gfx/foot_perso04.png", 3, 1, true);
        }
        if (iPicts[47] == null) {
          iPicts[47] = new Image2("/gfx/foot_perso05.png", 3, 1, true);
        }
        if (iPicts[48] == null) {
          iPicts[48] = new Image2("/gfx/foot_hit.png", 1, 1, true);
        }
        if (iPicts[49] == null) {
          iPicts[49] = new Image2("/gfx/foot_sonne.png", 3, 1, true);
        }
        if (iPicts[50] == null) {
          iPicts[50] = new Image2("/gfx/foot_ballon.png", 9, 1, true);
        }
        if (iPicts[51] == null) {
          iPicts[51] = new Image2("/gfx/foot_interface_chrono2.png", 11, 1, true);
        }
        if (iPicts[52] == null) {
          iPicts[52] = new Image2("/gfx/foot_interface_chrono1.png", 1, 1, true);
        }
        if (iPicts[53] == null) {
          iPicts[53] = new Image2("/gfx/decompte.png", 3, 1, true);
        }
        break;
      default:
        break;
    }
  }

  int max(int first, int second) {
    if (first > second) {
      return first;
    }
    return second;
  }

  /**
   * Draws and advances one frame for the current screen_id, then pads the frame to 10 ms.
   */
  public void paint(Graphics g) {
    if (isPaused) {
      return;
    }
    switch (screen_id) {
      case 0:
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        if (iPicts[54] == null) {
          iPicts[54] = new Image2("/gfx/mediaplazza.png", 1, 1, true);
        }
        if (iPicts[64] == null) {
          iPicts[64] = new Image2("/gfx/jb.png", 1, 1, true);
        }
        if (iPicts[56] == null) {
          iPicts[56] = new Image2("/gfx/introscreen.png", 1, 1, true);
        }
        // Screen 0 shows three splash images for 2 s each, timed from introStart. After 6 s it
        // draws the intro image once more and moves to screen 1.
        if (System.currentTimeMillis() - introStart < 2000L) {
          iPicts[54].draw(g, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
          break;
        }
        if (System.currentTimeMillis() - introStart < 4000L) {
          iPicts[64].draw(g, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
          break;
        }
        if (System.currentTimeMillis() - introStart < 6000L) {
          iPicts[56].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
          break;
        }
        iPicts[56].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        screen_id = 1;
        introStep = 0;
        break;
      case 1:
        // Screen 1 takes two frames. The first redraws the intro image; the second frees the
        // splash images, loads the menu background, the cursor and the font, and opens the main
        // menu.
        if (introStep == 0) {
          iPicts[56].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
          introStep = 1;
          break;
        }
        introStep = 0;
        if (iPicts[56] != null) {
          iPicts[56] = null;
        }
        if (iPicts[54] != null) {
          iPicts[54] = null;
        }
        if (iPicts[64] != null) {
          iPicts[64] = null;
        }
        System.gc();
        if (iPicts[55] == null) {
          iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
        }
        if (iPicts[58] == null) {
          iPicts[58] = new Image2("/gfx/bite_curseur_02.png", 9, 2, true);
        }
        mFont = new MultiOutPut(240, 320, 0, -3, "/level/trad.txt");
        screen_id = 2;
        menuScreen = 0;
        break;
      case 2:
        updateMenu(g);
        break;
      case 3:
        updateGameScreen(g);
        break;
      default:
        break;
    }
    // keep at least 10 ms per frame
    if (System.currentTimeMillis() - frameStartTime < 10L) {
      try {
        // frameStartTime is stamped by run() just before repaint, so a frame that took 4 ms sleeps
        // 6 ms more.
        Thread.sleep(10L - (System.currentTimeMillis() - frameStartTime));
      } catch (Exception e) {
      }
    }
  }

  /**
   * Clears cursors, tutorial progress and animation counters. Callers run it before initGame, so a
   * restarted tutorial begins at step 0.
   */
  void resetMenuState() {
    digitPressed = 0;
    menuIndex = 0;
    pauseIndex = 0;
    tutorialStep = 0;
    cursorFrame = 0;
    idleCounter = 0;
    introStart = System.currentTimeMillis();
  }

  /**
   * Marks all four direction slots and keys 2, 4, 6 and 8 as released, so a held direction stops
   * acting until it is pressed again.
   */
  void releaseDirectionKeys() {
    KeyBoardAnim[2] = -1;
    KeyBoardAnim[3] = -1;
    KeyBoardAnim[4] = -1;
    KeyBoardAnim[5] = -1;
    KeyBoardAnim[8] = -1;
    KeyBoardAnim[14] = -1;
    KeyBoardAnim[10] = -1;
    KeyBoardAnim[12] = -1;
  }

  /**
   * frameCount counts frames; animations use its parity and remainders.
   */
  public void run() {
    // serviceRepaints blocks until paint has run, so each frame's drawing and logic finish before
    // the next stamp.
    while (screen_id != 4) {
      frameStartTime = System.currentTimeMillis();
      repaint();
      serviceRepaints();
      frameCount++;
    }

    cleanUp();
    System.gc();
    midlet.destroyApp(false);
  }

  /**
   * Writes all tables, names and both flags in the layout LoadRecordStore reads. The store is
   * opened without create, nothing is written unless a record already exists, and exceptions are
   * swallowed.
   */
  void SaveRecordStore() {
    byte[] data = new byte[142];
    try {
      RecordStore store = RecordStore.openRecordStore("LesConardsRecord", false);
      if (store.getNumRecords() > 0) {
        for (byte b = 0; b < 5; b++) {
          // Splits each value into four decimal digits: 180 gives 0, 1, 8 and 0.
          byte thousands = (byte) (bestTimes[b] / 1000);
          byte hundreds = (byte) ((bestTimes[b] - 1000 * thousands) / 100);
          byte tens = (byte) ((bestTimes[b] - 1000 * thousands - 100 * hundreds) / 10);
          byte units = (byte) (bestTimes[b] % 10);
          data[b * 4] = thousands;
          data[b * 4 + 1] = hundreds;
          data[b * 4 + 2] = tens;
          data[b * 4 + 3] = units;
        }
        for (byte b = 0; b < 15; b++) {
          data[20 + b] = bestNames[b];
        }
        for (byte b = 0; b < 5; b++) {
          byte thousands = (byte) (scoreRest[b] / 1000);
          byte hundreds = (byte) ((scoreRest[b] - 1000 * thousands) / 100);
          byte tens = (byte) ((scoreRest[b] - 1000 * thousands - 100 * hundreds) / 10);
          byte units = (byte) (scoreRest[b] % 10);
          data[b * 4 + 35] = thousands;
          data[b * 4 + 36] = hundreds;
          data[b * 4 + 37] = tens;
          data[b * 4 + 38] = units;
        }
        for (byte b = 0; b < 15; b++) {
          data[55 + b] = nameRest[b];
        }
        for (byte b = 0; b < 5; b++) {
          byte thousands = (byte) (scoreForest[b] / 1000);
          byte hundreds = (byte) ((scoreForest[b] - 1000 * thousands) / 100);
          byte tens = (byte) ((scoreForest[b] - 1000 * thousands - 100 * hundreds) / 10);
          byte units = (byte) (scoreForest[b] % 10);
          data[b * 4 + 70] = thousands;
          data[b * 4 + 71] = hundreds;
          data[b * 4 + 72] = tens;
          data[b * 4 + 73] = units;
        }
        for (byte b = 0; b < 15; b++) {
          data[90 + b] = nameForest[b];
        }
        for (byte b = 0; b < 5; b++) {
          byte thousands = (byte) (timesFoot[b] / 1000);
          byte hundreds = (byte) ((timesFoot[b] - 1000 * thousands) / 100);
          byte tens = (byte) ((timesFoot[b] - 1000 * thousands - 100 * hundreds) / 10);
          byte units = (byte) (timesFoot[b] % 10);
          data[b * 4 + 105] = thousands;
          data[b * 4 + 106] = hundreds;
          data[b * 4 + 107] = tens;
          data[b * 4 + 108] = units;
        }
        for (byte b = 0; b < 15; b++) {
          data[125 + b] = nameFoot[b];
        }
        data[140] = soundSetting;
        data[141] = recordsInitialized;
        store.setRecord(1, data, 0, 142);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
    System.gc();
  }

  /**
   * Resumes the music slot stopped by hideNotify when music is enabled, then lets paint run again.
   */
  protected void showNotify() {
    if (isPaused && soundSetting == 0) {
      sound.playSound(musicSlot);
    }

    isPaused = false;

    System.gc();
  }

  int square(int value) {
    return value * value;
  }

  /**
   * For each hole, a hidden hole with hide time left loses one unit per second and appears at 0,
   * and a visible one loses show time and hides at 0. A hole whose hide count is already 0 stays
   * hidden until spawnChicken sets a new count. With hide 2 and show 3, a chicken appears about 2
   * s after spawning and stays about 3 s.
   */
  void updateChickens() {
    for (byte b = 0; b < 9; b++) {
      if (!chickenVisible[b]) {
        if (System.currentTimeMillis() - chickenHideStamp[b] >= 1000L && chickenHideTime[b] > 0) {
          chickenHideTime[b]--;
          chickenHideStamp[b] = System.currentTimeMillis();
          if (chickenHideTime[b] == 0) {
            chickenVisible[b] = true;
          }
        }
      } else if (System.currentTimeMillis() - chickenShowStamp[b] >= 1000L && chickenShowTime[b] > 0) {
        chickenShowTime[b]--;
        chickenShowStamp[b] = System.currentTimeMillis();
        if (chickenShowTime[b] == 0) {
          chickenVisible[b] = false;
        }
      }
    }
  }

  // handles a number key in the forest game: hit the chicken or lose all visible ones
  private boolean pressForestKey(int key, int hole) {
    if (KeyBoardAnim[key] > 0) {
      KeyBoardAnim[key] = -1;
      // A key on an empty hole clears every chicken, spawns a new one and starts a 1.5 s penalty
      // tracked by missTime and penaltyOver.
      if (!chickenVisible[hole]) {
        for (byte b = 0; b < 9; b++) {
          chickenVisible[b] = false;
        }
        spawnChicken();
        missTime = System.currentTimeMillis();
        penaltyOver = false;
        return true;
      }
      // A hit only flags the hole; updateForest scores it after the hit animation.
      chickenHit[hole] = true;
      return true;
    }
    return false;
  }

  /**
   * Runs one forest frame: the countdown from 180 s, the hit animations, the extra-spawn delay,
   * the miss penalty, the hole timers and at most one number key.
   */
  void updateForest() {
    if (System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
      timer--;
      secondTime = System.currentTimeMillis();
      // At 0 the game moves to the result screen, with its own sheets freed and the menu
      // background loaded.
      if (timer == 0) {
        gameState = 4;
        unloadGameImages();
        if (iPicts[55] == null) {
          iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
        }
      }
    }
    // A hit hole shows its hit sprite for six frames, then clears, scores a point and spawns the
    // next chicken.
    for (byte b = 0; b < 9; b++) {
      if (chickenHit[b]) {
        hitFrames[b]++;
        if (hitFrames[b] > 5) {
          hitFrames[b] = 0;
          chickenHit[b] = false;
          chickenVisible[b] = false;
          spawnChicken();
          score++;
        }
      }
    }
    if (System.currentTimeMillis() - chickenTime >= 1000L && chickenDelay > 0) {
      chickenDelay--;
      chickenTime = System.currentTimeMillis();
      if (chickenDelay == 0) {
        spawnChicken();
      }
    }
    if (System.currentTimeMillis() - missTime >= 1500L && !penaltyOver) {
      penaltyOver = true;
    }
    updateChickens();
    // Keys 1 to 9 sit in slots 7 to 15 and map to holes 0 to 8. The loop stops at the first
    // pressed key, so one key acts per frame.
    for (int key = 7; key <= 15; key++) {
      if (pressForestKey(key, key - 7)) {
        return;
      }
    }
  }

  /**
   * Scripted demonstration driven by the countdown: at 179 s hole 5 appears and at 178 it is hit,
   * then hole 8 goes the same way, and at 175 the tutorial moves on. Hits score as in play, but no
   * new chickens spawn.
   */
  void updateForestTutorial() {
    if (System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
      timer--;
      secondTime = System.currentTimeMillis();
      if (timer == 179) {
        chickenVisible[5] = true;
      } else if (timer == 178) {
        chickenHit[5] = true;
      } else if (timer == 177) {
        chickenVisible[8] = true;
      } else if (timer == 176) {
        chickenHit[8] = true;
      } else if (timer == 175) {
        tutorialStep++;
      }
    }
    for (byte b = 0; b < 9; b++) {
      if (chickenHit[b]) {
        hitFrames[b]++;
        if (hitFrames[b] > 5) {
          hitFrames[b] = 0;
          chickenHit[b] = false;
          chickenVisible[b] = false;
          score++;
        }
      }
    }
    if (System.currentTimeMillis() - missTime >= 1500L && !penaltyOver) {
      penaltyOver = true;
    }
    updateChickens();
  }

  /**
   * Each lane's obstacle is resolved once, until obstaclePassed is set. A jumping runner past the
   * obstacle's end clears it, while a running runner whose front edge at x + 35 reaches it
   * stumbles and gets a stamp for the one-second recovery.
   */
  void checkObstacles() {
    for (byte b = 0; b < 3; b++) {
      if (runnerX[b] > obstacleX[b] + OBSTACLE_LENGTH[obstacleType[b]] && runnerState[b] == 2 && !obstaclePassed[b]) {
        obstaclePassed[b] = true;
      } else if (runnerX[b] + 35 >= obstacleX[b] && runnerState[b] == 0 && !obstaclePassed[b]) {
        obstaclePassed[b] = true;
        runnerState[b] = 1;
        stumbleTime[b] = System.currentTimeMillis();
      }
    }
  }

  /**
   * Steps each lane's 5-frame run cycle: every other frame at speed 0 or 1, every frame at speed
   * 2, and not at all at negative speeds.
   */
  void animateRunners() {
    for (byte b = 0; b < 3; b++) {
      switch (runnerSpeed[b]) {
        case 0:
        case 1:
          if (frameCount % 2 == 0) {
            runnerFrame[b]++;
          }
          if (runnerFrame[b] == 5) {
            runnerFrame[b] = 0;
          }
          break;
        case 2:
          runnerFrame[b]++;
          if (runnerFrame[b] == 5) {
            runnerFrame[b] = 0;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Runs one race frame. The world scrolls unless the player is stumbling, opponents then move
   * relative to it, obstacles are checked and the winner is taken, all before state timers and
   * input.
   */
  void updateRace() {
    if (System.currentTimeMillis() - secondTime >= 1000L) {
      timer++;
      secondTime = System.currentTimeMillis();
    }
    // While the player stumbles, the background, finish line and obstacles stop, which is how a
    // stumble costs ground.
    if (runnerState[1] != 1) {
      scrollX -= 2;
      finishX -= 2;
      if (scrollX < -240) {
        scrollX = 0;
      }
      scrollObstacles();
    }
    moveOpponents();
    animateRunners();
    checkObstacles();
    winner = getWinner();
    if (winner != -1) {
      gameState = 4;
      unloadGameImages();
      if (iPicts[55] == null) {
        iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
      }
      if (iPicts[57] == null) {
        iPicts[57] = new Image2("/gfx/RegularFont0.png", 13, 6, true);
      }
    }
    // A stumble lasts 1 s, and a jump ends once jumpFrame passes 60, about 61 frames.
    for (byte b = 0; b < 3; b++) {
      if (runnerState[b] == 1 && System.currentTimeMillis() - stumbleTime[b] >= 1000L) {
        runnerState[b] = 0;
      } else if (runnerState[b] == 2 && jumpFrame[b]++ == 60) {
        runnerState[b] = 0;
      }
    }
    // More than 1 s without a run key drops the combo and the step back to 1.
    if (System.currentTimeMillis() - lastRunTime >= 1000L && runnerState[1] == 0) {
      runCombo = 0;
      runnerSpeed[1] = 1;
    }
    // the player runs by alternating left and right
    if (KeyBoardAnim[10] <= 0 && KeyBoardAnim[4] <= 0 || runnerState[1] != 0) {
      if (KeyBoardAnim[12] <= 0 && KeyBoardAnim[5] <= 0 || runnerState[1] != 0) {
        // Up (slot 2 or key 2) starts a jump, but only while the player is running.
        if ((KeyBoardAnim[8] > 0 || KeyBoardAnim[2] > 0) && runnerState[1] == 0) {
          KeyBoardAnim[8] = -1;
          KeyBoardAnim[2] = -1;
          runnerState[1] = 2;
          jumpFrame[1] = 0;
        }
      } else {
        KeyBoardAnim[12] = -1;
        KeyBoardAnim[5] = -1;
        // A right press counts only after a left press within 1 s. If the player is at x 120 or
        // beyond, every runner, obstacle and the finish shift back 120 px instead of the player
        // moving, which keeps the player on screen. The eleventh straight alternation raises the
        // step to 2.
        if (lastRunKey == 4 && System.currentTimeMillis() - lastRunTime < 1000L) {
          if (runnerX[1] >= 120) {
            for (byte b = 0; b < 3; b++) {
              runnerX[b] -= 120;
              obstacleX[b] -= 120;
            }
            finishX -= 120;
          } else {
            runnerX[1] += runnerSpeed[1];
          }
          if (runCombo++ == 10) {
            runnerSpeed[1] = 2;
          }
        } else {
          runCombo = 0;
          runnerSpeed[1] = 1;
        }
        lastRunTime = System.currentTimeMillis();
        lastRunKey = 5;
      }
    } else {
      KeyBoardAnim[10] = -1;
      KeyBoardAnim[4] = -1;
      // Mirror of the right-press branch: a left press counts only after a right press within 1 s,
      // and otherwise the combo and step reset.
      if (lastRunKey == 5 && System.currentTimeMillis() - lastRunTime < 1000L) {
        if (runnerX[1] >= 120) {
          for (byte b = 0; b < 3; b++) {
            runnerX[b] -= 120;
            obstacleX[b] -= 120;
          }
          finishX -= 120;
        } else {
          runnerX[1] += runnerSpeed[1];
        }
        if (runCombo++ == 10) {
          runnerSpeed[1] = 2;
        }
      } else {
        runCombo = 0;
        runnerSpeed[1] = 1;
      }
      lastRunTime = System.currentTimeMillis();
      lastRunKey = 4;
    }
  }

  /**
   * Runs the race without input for the tutorial's scripted steps. Step 2 only scrolls until
   * finishX falls to 4900 (50 frames at 2 px), step 4 moves the player by itself until 4700, and
   * step 7 adds obstacles and automatic jumps until 4200. Each step bumps tutorialStep at its
   * finishX mark.
   */
  void updateRaceTutorial(byte step) {
    if (System.currentTimeMillis() - secondTime >= 1000L) {
      timer++;
      secondTime = System.currentTimeMillis();
    }
    if (runnerState[1] != 1) {
      scrollX -= 2;
      finishX -= 2;
      if (scrollX < -240) {
        scrollX = 0;
      }
      // Obstacles only move from step 4 on.
      if (step > 3) {
        scrollObstacles();
      }
    }
    moveOpponents();
    animateRunners();
    checkObstacles();
    if (step == 2) {
      if (finishX <= 4900) {
        tutorialStep++;
      }
    } else if (step == 4) {
      if (runnerX[1] >= 120) {
        for (byte b1 = 0; b1 < 3; b1++) {
          runnerX[b1] -= 120;
          obstacleX[b1] -= 120;
        }
        finishX -= 120;
      } else {
        runnerX[1] += runnerSpeed[1];
      }
      if (frameCount % 3 == 0) {
        runCombo++;
      }
      if (runCombo == 10) {
        runnerSpeed[1] = 2;
      }
      if (finishX <= 4700) {
        tutorialStep++;
      }
    } else if (step == 7) {
      // The player jumps by itself when within 10 px of the lane-1 obstacle.
      if (runnerState[1] == 0 && obstacleX[1] - (runnerX[1] + 35) < 10 && !obstaclePassed[1]) {
        runnerState[1] = 2;
        jumpFrame[1] = 0;
        runnerX[1] += runnerSpeed[1];
      }
      if (finishX <= 4200) {
        tutorialStep++;
      }
    }
    for (byte b1 = 0; b1 < 3; b1++) {
      if (runnerState[b1] == 1 && System.currentTimeMillis() - stumbleTime[b1] >= 1000L) {
        runnerState[b1] = 0;
      } else if (runnerState[b1] == 2 && jumpFrame[b1]++ == 60) {
        runnerState[b1] = 0;
      }
    }
    if (System.currentTimeMillis() - lastRunTime >= 1000L && runnerState[1] == 0) {
      runCombo = 0;
      runnerSpeed[1] = 1;
    }
  }

  /**
   * Moves lanes 0 and 2. Speeds are relative to the scrolling world, which stops while the player
   * stumbles, so each choice rises by one when runnerState[1] is 1. A running opponent within 10
   * px of its unpassed obstacle jumps with a 1 in 9 chance per frame; otherwise it picks speed 1
   * with a 2 in 11 chance, else 0. A stumbled opponent drifts back at -2 while the world scrolls.
   */
  void moveOpponents() {
    for (byte b = 0; b < 2; b++) {
      if (runnerState[b * 2] == 0) {
        if (obstacleX[b * 2] - (runnerX[b * 2] + 35) < 10 && !obstaclePassed[b * 2]) {
          switch (abs(rand.nextInt()) % 9) {
            case 0:
              runnerState[b * 2] = 2;
              jumpFrame[b * 2] = 0;
              if (runnerState[1] != 0 && runnerState[1] != 2) {
                if (runnerState[1] == 1) {
                  runnerSpeed[b * 2] = 1;
                }
                break;
              }
              runnerSpeed[b * 2] = 0;
              break;
            default:
              break;
          }
        }
        if (runnerState[b * 2] == 0) {
          switch (abs(rand.nextInt()) % 11) {
            case 0:
            case 1:
              if (runnerState[1] == 0) {
                runnerSpeed[b * 2] = 1;
                break;
              }
              if (runnerState[1] == 1) {
                runnerSpeed[b * 2] = 2;
              }
              break;
            default:
              if (runnerState[1] == 0) {
                runnerSpeed[b * 2] = 0;
                break;
              }
              if (runnerState[1] == 1) {
                runnerSpeed[b * 2] = 1;
              }
              break;
          }
        }
      } else if (runnerState[b * 2] == 1 && runnerState[1] != 1) {
        runnerSpeed[b * 2] = -2;
      } else if (runnerState[b * 2] == 1 && runnerState[1] == 1) {
        runnerSpeed[b * 2] = 0;
      } else if (runnerState[b * 2] == 2) {
        if (runnerState[1] != 0 && runnerState[1] != 2) {
          if (runnerState[1] == 1) {
            runnerSpeed[b * 2] = 1;
          }
        } else {
          runnerSpeed[b * 2] = 0;
        }
      }
      runnerX[b * 2] += runnerSpeed[b * 2];
    }
  }

  /**
   * Moves every obstacle 2 px left, in step with the background.
   */
  void scrollObstacles() {
    for (byte b = 0; b < 3; b++) {
      obstacleX[b] -= 2;
      // Once the right edge is off the left side, the lane gets a new random obstacle 240 to 479 px
      // ahead and it counts as not passed.
      if (obstacleX[b] + OBSTACLE_WIDTH[obstacleType[b]] < 0) {
        obstacleType[b] = (byte) (abs(rand.nextInt()) % 3);
        obstacleX[b] = 240 + abs(rand.nextInt()) % 240;
        obstaclePassed[b] = false;
      }
    }
  }

  /**
   * Draws lines consecutive text ids starting at firstText, 20 px apart on the tutorial panel,
   * with button 27 at the bottom left. Callers pass top = 160 - 10 * lines so the block centres on
   * y 160: 9 lines start at 70 and 6 lines at 100.
   */
  private void drawTextPage(Graphics g, int lines, int top, int firstText) {
    blitWhiteBackground(g, 20, 30, 200, 260);
    for (byte b = 0; b < lines; b++) {
      mFont.drawText(g, 0, top + b * 20, b + firstText, Graphics.TOP | Graphics.VCENTER);
    }
    drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(27) + 2, mFont.lineHeight, 27);
  }

  /**
   * Last tutorial page: three texts from id 74 and two buttons, 25 at the left and 26 at the
   * right. updateGameScreen replays the tutorial on fire and calls finishTutorial on slot 1.
   */
  private void drawTutorialEnd(Graphics g) {
    blitWhiteBackground(g, 20, 30, 200, 260);
    for (byte b = 0; b < 3; b++) {
      mFont.drawText(g, 0, 130 + b * 20, b + 74, Graphics.TOP | Graphics.VCENTER);
    }
    drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(25) + 2, mFont.lineHeight, 25);
    drawButton(g, 240 - (mFont.charWidth * mFont.textLength(26) + 2), 320 - (mFont.lineHeight + 2),
            mFont.charWidth * mFont.textLength(26), mFont.lineHeight, 26);
  }

  // back key on the last tutorial page: return to the menu or start the game
  private void finishTutorial() {
    KeyBoardAnim[1] = -1;
    // With menuScreen 1, the player returns to the game-selection list, which screen_id 2 redraws
    // from the reloaded images. Stopping the music lets updateMenu start the menu track.
    if (menuScreen == 1) {
      unloadGameImages();
      if (iPicts[55] == null) {
        iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
      }
      if (iPicts[58] == null) {
        iPicts[58] = new Image2("/gfx/bite_curseur_02.png", 9, 2, true);
      }
      if (iPicts[59] == null) {
        iPicts[59] = new Image2("/gfx/icone_jeux.png", 4, 1, true);
      }
      menuIndex = 0;
      screen_id = 2;
      if (soundSetting == 0 && musicPlaying) {
        musicPlaying = false;
        sound.stopSound(musicSlot);
      }
    } else {
      // Otherwise play starts: the tutorial track stops and the game's own track, slot currentGame
      // + 2, starts.
      initGame(currentGame);
      gameState = 2;
      if (soundSetting == 0 && musicPlaying) {
        musicPlaying = false;
        sound.stopSound(musicSlot);
      }
      if (soundSetting == 0 && !musicPlaying) {
        musicPlaying = true;
        musicSlot = (byte) (currentGame + 2);
        sound.playSound(musicSlot);
      }
    }
  }

  /**
   * True while slot 0, key 5 or slot 18 is held.
   */
  private boolean fireKeyDown() {
    return !(KeyBoardAnim[0] <= 0 && KeyBoardAnim[11] <= 0 && KeyBoardAnim[18] <= 0);
  }

  private void releaseFireKeys() {
    KeyBoardAnim[0] = -1;
    KeyBoardAnim[11] = -1;
    KeyBoardAnim[18] = -1;
  }

  /**
   * Opens the name-entry page with all three letters set to frame 26 and the cursor on the first.
   * The game images were already freed when the result screen began.
   */
  private void loadNameEntryImages() {
    if (iPicts[57] == null) {
      iPicts[57] = new Image2("/gfx/RegularFont0.png", 13, 6, true);
    }
    if (iPicts[60] == null) {
      iPicts[60] = new Image2("/gfx/foot_interface_04.png", 1, 1, true);
    }
    if (iPicts[61] == null) {
      iPicts[61] = new Image2("/gfx/foot_interface_04b.png", 1, 1, true);
    }
    if (iPicts[62] == null) {
      iPicts[62] = new Image2("/gfx/foot_interface_03.png", 1, 1, true);
    }
    if (iPicts[63] == null) {
      iPicts[63] = new Image2("/gfx/foot_interface_03b.png", 1, 1, true);
    }
    menuIndex = 0;
    for (byte b = 0; b < 3; b++) {
      nameLetters[b] = 26;
    }
    screen_id = 2;
    menuScreen = 6;
  }

  /**
   * Ages the keys, then runs the current gameState for currentGame.
   */
  void updateGameScreen(Graphics g) {
    animateKeys();
    switch (gameState) {
      case 0:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (byte b = 0; b < 3; b++) {
          mFont.drawText(g, 0, 140 + b * 20, b + 28, Graphics.TOP | Graphics.VCENTER);
        }
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(25) + 2, mFont.lineHeight, 25);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(26) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(26), mFont.lineHeight, 26);
        // Arriving from menuScreen 1 fakes a fire press, so that route always enters the tutorial.
        if (menuScreen == 1) {
          KeyBoardAnim[0] = 1;
        }
        // On this prompt, slot 1 skips straight to play with the game's music, while fire opens
        // the tutorial with music slot 1. Both free the menu background before loading the game
        // sheets.
        if (!fireKeyDown()) {
          if (KeyBoardAnim[1] > 0) {
            KeyBoardAnim[1] = -1;
            if (iPicts[55] != null) {
              iPicts[55] = null;
            }
            System.gc();
            resetMenuState();
            loadGameImages();
            initGame(currentGame);
            gameState = 2;
            if (soundSetting == 0 && musicPlaying) {
              musicPlaying = false;
              sound.stopSound(musicSlot);
            }
            if (soundSetting == 0 && !musicPlaying) {
              musicPlaying = true;
              musicSlot = (byte) (currentGame + 2);
              sound.playSound(musicSlot);
            }
          }
          break;
        }
        releaseFireKeys();
        if (iPicts[55] != null) {
          iPicts[55] = null;
        }
        System.gc();
        resetMenuState();
        loadGameImages();
        initGame(currentGame);
        gameState = 1;
        if (soundSetting == 0 && musicPlaying) {
          musicPlaying = false;
          sound.stopSound(musicSlot);
        }
        if (soundSetting == 0 && !musicPlaying) {
          musicPlaying = true;
          musicSlot = 1;
          sound.playSound(musicSlot);
        }
        break;
      case 1:
        drawGame(g);
        switch (currentGame) {
          case 0:
            switch (tutorialStep) {
              case 0:
                drawTextPage(g, 9, 70, 31);
                break;
              case 1:
                drawTextPage(g, 6, 100, 40);
                break;
              case 2:
                updateRaceTutorial(tutorialStep);
                break;
              case 3:
                drawTextPage(g, 8, 80, 46);
                break;
              case 4:
                updateRaceTutorial(tutorialStep);
                break;
              case 5:
                drawTextPage(g, 7, 90, 54);
                break;
              case 6:
                drawTextPage(g, 7, 90, 61);
                break;
              case 7:
                updateRaceTutorial(tutorialStep);
                break;
              case 8:
                drawTextPage(g, 6, 100, 68);
                break;
              case 9:
                drawTutorialEnd(g);
                break;
              default:
                break;
            }
            if (!fireKeyDown()) {
              if (KeyBoardAnim[1] > 0 && tutorialStep == 9) {
                finishTutorial();
              }
              break;
            }
            releaseFireKeys();
            // Fire turns pages only on text steps; steps 2, 4 and 7 advance from
            // updateRaceTutorial. Going past the last page resets tutorialStep to 0 through
            // resetMenuState, so the tutorial starts over.
            if (tutorialStep != 2 && tutorialStep != 4 && tutorialStep != 7) {
              tutorialStep++;
            }
            if (tutorialStep == 10) {
              resetMenuState();
              initGame(currentGame);
            }
            break;
          case 1:
            switch (tutorialStep) {
              case 0:
                drawTextPage(g, 7, 90, 77);
                break;
              case 1:
                drawTextPage(g, 7, 90, 84);
                break;
              case 2:
                drawTextPage(g, 6, 100, 91);
                break;
              case 3:
                drawTextPage(g, 6, 100, 97);
                break;
              case 4:
                drawTextPage(g, 7, 90, 103);
                break;
              case 5:
                updateRestaurantTutorial(tutorialStep);
                break;
              case 6:
                drawTextPage(g, 11, 50, 110);
                break;
              case 7:
                updateRestaurantTutorial(tutorialStep);
                break;
              case 8:
                drawTextPage(g, 10, 60, 121);
                break;
              case 9:
                updateRestaurantTutorial(tutorialStep);
                break;
              case 10:
                drawTextPage(g, 5, 110, 131);
                break;
              case 11:
                drawTutorialEnd(g);
                break;
              default:
                break;
            }
            if (!fireKeyDown()) {
              if (KeyBoardAnim[1] > 0 && tutorialStep == 11) {
                finishTutorial();
              }
              break;
            }
            releaseFireKeys();
            // Steps 5, 7 and 9 advance from updateRestaurantTutorial, and passing step 11 restarts
            // the tutorial.
            if (tutorialStep != 5 && tutorialStep != 7 && tutorialStep != 9) {
              tutorialStep++;
            }
            if (tutorialStep == 12) {
              resetMenuState();
              initGame(currentGame);
            }
            break;
          case 2:
            switch (tutorialStep) {
              case 0:
                drawTextPage(g, 6, 100, 136);
                break;
              case 1:
                drawTextPage(g, 7, 90, 142);
                break;
              case 2:
                drawTextPage(g, 7, 90, 149);
                break;
              case 3:
                drawTextPage(g, 6, 100, 156);
                break;
              case 4:
                updateForestTutorial();
                break;
              case 5:
                drawTextPage(g, 8, 80, 162);
                break;
              case 6:
                drawTutorialEnd(g);
                break;
              default:
                break;
            }
            if (!fireKeyDown()) {
              if (KeyBoardAnim[1] > 0 && tutorialStep == 6) {
                finishTutorial();
              }
              break;
            }
            releaseFireKeys();
            // Step 4 advances from updateForestTutorial's script.
            if (tutorialStep != 4) {
              tutorialStep++;
            }
            if (tutorialStep == 7) {
              resetMenuState();
              initGame(currentGame);
            }
            break;
          case 3:
            switch (tutorialStep) {
              case 0:
                drawTextPage(g, 9, 70, 170);
                break;
              case 1:
                drawTextPage(g, 8, 80, 179);
                break;
              case 2:
                drawTextPage(g, 8, 80, 187);
                break;
              case 3:
                updateFootTutorial(tutorialStep);
                break;
              case 4:
                drawTextPage(g, 7, 90, 195);
                break;
              case 5:
                updateFootTutorial(tutorialStep);
                break;
              case 6:
                drawTextPage(g, 7, 90, 202);
                break;
              case 7:
                updateFootTutorial(tutorialStep);
                break;
              case 8:
                drawTextPage(g, 8, 80, 209);
                break;
              case 9:
                updateFootTutorial(tutorialStep);
                break;
              case 10:
                drawTextPage(g, 6, 100, 217);
                break;
              case 11:
                drawTextPage(g, 6, 100, 223);
                break;
              case 12:
                drawTutorialEnd(g);
                break;
              default:
                break;
            }
            if (!fireKeyDown()) {
              if (KeyBoardAnim[1] > 0 && tutorialStep == 12) {
                finishTutorial();
              }
              break;
            }
            releaseFireKeys();
            // Steps 3, 5, 7 and 9 advance from updateFootTutorial's clock.
            if (tutorialStep != 3 && tutorialStep != 5 && tutorialStep != 7 && tutorialStep != 9) {
              tutorialStep++;
            }
            if (tutorialStep == 13) {
              resetMenuState();
              initGame(currentGame);
            }
            break;
          default:
            break;
        }
        break;
      case 2:
        drawGame(g);
        switch (currentGame) {
          case 0:
            // The countdown drops once a second. Frame countdown - 1 of the 3-frame sheet is
            // shown, frame 2 for a count of 3, until play starts at 0.
            if (System.currentTimeMillis() - countdownTime >= 1000L && countdown > 0) {
              countdown--;
              countdownTime = System.currentTimeMillis();
            }
            if (countdown == 0) {
              updateRace();
              break;
            }
            iPicts[11].drawFrame(g, 0, 0, countdown - 1, Graphics.HCENTER | Graphics.VCENTER);
            break;
          case 1:
            if (System.currentTimeMillis() - countdownTime >= 1000L && countdown > 0) {
              countdown--;
              countdownTime = System.currentTimeMillis();
            }
            if (countdown == 0) {
              updateRestaurant();
              break;
            }
            iPicts[22].drawFrame(g, 0, 0, countdown - 1, Graphics.HCENTER | Graphics.VCENTER);
            break;
          case 2:
            if (System.currentTimeMillis() - countdownTime >= 1000L && countdown > 0) {
              countdown--;
              countdownTime = System.currentTimeMillis();
            }
            if (countdown == 0) {
              updateForest();
              break;
            }
            iPicts[36].drawFrame(g, 0, 0, countdown - 1, Graphics.HCENTER | Graphics.VCENTER);
            break;
          case 3:
            if (System.currentTimeMillis() - countdownTime >= 1000L && countdown > 0) {
              countdown--;
              countdownTime = System.currentTimeMillis();
            }
            if (countdown == 0) {
              updateFoot();
              break;
            }
            iPicts[53].drawFrame(g, 0, 0, countdown - 1, Graphics.HCENTER | Graphics.VCENTER);
            break;
          default:
            break;
        }
        // Slot 1 pauses: the game images are freed, and the menu background and cursor are loaded
        // for the pause menu.
        if (KeyBoardAnim[1] > 0) {
          KeyBoardAnim[1] = -1;
          gameState = 3;
          unloadGameImages();
          if (iPicts[55] == null) {
            iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
          }
          if (iPicts[58] == null) {
            iPicts[58] = new Image2("/gfx/bite_curseur_02.png", 9, 2, true);
          }
        }
        break;
      case 3:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Three pause entries 30 px apart, texts 11 and 12 and the sound text 13 plus
        // soundSetting, with the cursor pair beside the selected one.
        for (int i = 0; i < 3; i++) {
          if (i != 2) {
            if (pauseIndex == i) {
              mFont.drawText(g, 0, 140 + pauseIndex * 30, 11 + pauseIndex, Graphics.TOP | Graphics.VCENTER);
            } else {
              mFont.drawText(g, 0, 140 + i * 30, 11 + i, Graphics.TOP | Graphics.VCENTER);
            }
          } else if (pauseIndex == i) {
            mFont.drawText(g, 0, 140 + pauseIndex * 30, 13 + soundSetting, Graphics.TOP | Graphics.VCENTER);
          } else {
            mFont.drawText(g, 0, 140 + i * 30, 13 + soundSetting, Graphics.TOP | Graphics.VCENTER);
          }
        }
        iPicts[58].drawFrame(g, 120 - mFont.textLength(pauseIndex + 11) * mFont.charWidth / 2 - 33,
                140 + 30 * pauseIndex, cursorFrame, Graphics.TOP | Graphics.LEFT);
        iPicts[58].drawFrame(g, 120 + mFont.textLength(pauseIndex + 11) * mFont.charWidth / 2 + 5,
                140 + 30 * pauseIndex, cursorFrame + 9, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        cursorFrame++;
        if (cursorFrame == 9) {
          cursorFrame = 0;
        }
        if (KeyBoardAnim[2] <= 0 && KeyBoardAnim[8] <= 0) {
          if (KeyBoardAnim[3] > 0 || KeyBoardAnim[14] > 0) {
            pauseIndex++;
            if (pauseIndex > 2) {
              pauseIndex = 0;
            }
            KeyBoardAnim[3] = -1;
            KeyBoardAnim[14] = -1;
          }
        } else {
          pauseIndex--;
          if (pauseIndex < 0) {
            pauseIndex = 2;
          }
          KeyBoardAnim[2] = -1;
          KeyBoardAnim[8] = -1;
        }
        // Fire resumes by reloading the game sheets, quits to menu page 4, or toggles music.
        switch (pauseIndex) {
          case 0:
            if (!fireKeyDown()) {
              break;
            }
            if (iPicts[55] != null) {
              iPicts[55] = null;
            }
            if (iPicts[58] != null) {
              iPicts[58] = null;
            }
            System.gc();
            loadGameImages();
            gameState = 2;
            releaseFireKeys();
            break;
          case 1:
            if (!fireKeyDown()) {
              break;
            }
            if (soundSetting == 0 && musicPlaying) {
              musicPlaying = false;
              sound.stopSound(musicSlot);
            }
            screen_id = 2;
            menuScreen = 4;
            menuIndex = 0;
            releaseFireKeys();
            break;
          case 2:
            if (!fireKeyDown()) {
              break;
            }
            // Turning sound off stops the current slot; turning it on restarts the same slot,
            // which still holds the game's track.
            if (soundSetting == 0) {
              if (soundSetting == 0 && musicPlaying) {
                musicPlaying = false;
                sound.stopSound(musicSlot);
              }
              soundSetting = 1;
            } else {
              soundSetting = 0;
              if (soundSetting == 0 && !musicPlaying) {
                musicPlaying = true;
                sound.playSound(musicSlot);
              }
            }
            releaseFireKeys();
            break;
          default:
            break;
        }
        break;
      case 4:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        switch (currentGame) {
          case 0:
            // Lane 1 finishing first is a win, and the time then blinks by showing on 3 of every 6
            // frames. Only a win can enter the table, and only with a time below entry 0, the
            // slowest one kept.
            if (winner == 1) {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 140 + b * 20, b + 234, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 30, 190, 238, Graphics.TOP | Graphics.LEFT);
              if (frameCount % 6 < 3) {
                drawFontTime(g, timer, 150, 190);
              }
              if (!fireKeyDown()) {
                break;
              }
              releaseFireKeys();
              if (timer < bestTimes[0]) {
                loadNameEntryImages();
                break;
              }
              // A win that does not qualify goes to text page 4 of the menu.
              screen_id = 2;
              menuScreen = 4;
              break;
            }
            for (byte b = 0; b < 2; b++) {
              mFont.drawText(g, 0, 120 + b * 20, b + 236, Graphics.TOP | Graphics.VCENTER);
            }
            for (byte b = 0; b < 2; b++) {
              mFont.drawText(g, 0, 180 + b * 20, b + 239, Graphics.TOP | Graphics.VCENTER);
            }
            if (!fireKeyDown()) {
              break;
            }
            releaseFireKeys();
            screen_id = 2;
            menuScreen = 4;
            break;
          case 1:
            // More than 25 points shows the winning texts. Either way, the score enters the table
            // if it beats entry 0.
            if (score > 25) {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 140 + b * 20, b + 234, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 30, 190, 238, Graphics.TOP | Graphics.LEFT);
              mFont.drawNumber(g, 200, 190, score, Graphics.TOP | Graphics.LEFT);
            } else {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 120 + b * 20, b + 236, Graphics.TOP | Graphics.VCENTER);
              }
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 160 + b * 20, b + 239, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 40, 220, 238, Graphics.TOP | Graphics.LEFT);
              if (frameCount % 6 < 3) {
                mFont.drawNumber(g, 170, 220, score, Graphics.TOP | Graphics.LEFT);
              }
            }
            if (!fireKeyDown()) {
              break;
            }
            releaseFireKeys();
            if (score > scoreRest[0]) {
              loadNameEntryImages();
              break;
            }
            screen_id = 2;
            menuScreen = 4;
            break;
          case 2:
            if (score > 25) {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 140 + b * 20, b + 234, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 30, 190, 238, Graphics.TOP | Graphics.LEFT);
              mFont.drawNumber(g, 200, 190, score, Graphics.TOP | Graphics.LEFT);
            } else {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 120 + b * 20, b + 236, Graphics.TOP | Graphics.VCENTER);
              }
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 160 + b * 20, b + 239, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 40, 220, 238, Graphics.TOP | Graphics.LEFT);
              if (frameCount % 6 < 3) {
                mFont.drawNumber(g, 170, 220, score, Graphics.TOP | Graphics.LEFT);
              }
            }
            if (!fireKeyDown()) {
              break;
            }
            releaseFireKeys();
            if (score > scoreForest[0]) {
              loadNameEntryImages();
              break;
            }
            screen_id = 2;
            menuScreen = 4;
            break;
          case 3:
            // A time under 180 s means all but one target fell before time ran out, which counts
            // as a win here.
            if (timer < 180) {
              for (byte b = 0; b < 2; b++) {
                mFont.drawText(g, 0, 140 + b * 20, b + 234, Graphics.TOP | Graphics.VCENTER);
              }
              mFont.drawText(g, 30, 190, 238, Graphics.TOP | Graphics.LEFT);
              if (frameCount % 6 < 3) {
                drawFontTime(g, timer, 150, 190);
              }
              if (!fireKeyDown()) {
                break;
              }
              releaseFireKeys();
              if (timer < timesFoot[0]) {
                loadNameEntryImages();
                break;
              }
              screen_id = 2;
              menuScreen = 4;
              break;
            }
            for (byte b = 0; b < 2; b++) {
              mFont.drawText(g, 0, 120 + b * 20, b + 236, Graphics.TOP | Graphics.VCENTER);
            }
            for (byte b = 0; b < 2; b++) {
              mFont.drawText(g, 0, 180 + b * 20, b + 239, Graphics.TOP | Graphics.VCENTER);
            }
            if (!fireKeyDown()) {
              break;
            }
            releaseFireKeys();
            screen_id = 2;
            menuScreen = 4;
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws and handles the current menu page using flags set at the end of the previous frame, then
   * recomputes those flags. Menu music starts whenever music is enabled and nothing is playing.
   */
  void updateMenu(Graphics g) {
    animateKeys();
    if (soundSetting == 0 && !musicPlaying) {
      musicPlaying = true;
      musicSlot = 0;
      sound.playSound(musicSlot);
    }
    switch (menuScreen) {
      case 0:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 6; i++) {
          mFont.drawText(g, 0, 100 + i * 30, i, Graphics.TOP | Graphics.VCENTER);
        }
        // The cursor pair sits 33 px left of and 5 px right of the centred text, whose width is
        // its character count times charWidth.
        iPicts[58].drawFrame(g, 120 - mFont.textLength(menuIndex) * mFont.charWidth / 2 - 33, 100 + 30 * menuIndex,
                cursorFrame, Graphics.TOP | Graphics.LEFT);
        iPicts[58].drawFrame(g, 120 + mFont.textLength(menuIndex) * mFont.charWidth / 2 + 5, 100 + 30 * menuIndex,
                cursorFrame + 9, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        // Entries 0 and 1 open game selection as page 5 or 1, 2 opens the score tables, 3 the
        // options and 4 text page 4. Entry 5 ends the run loop by setting screen_id to 4.
        switch (menuIndex) {
          case 0:
            if (firePressed) {
              if (iPicts[59] == null) {
                iPicts[59] = new Image2("/gfx/icone_jeux.png", 4, 1, true);
              }
              menuScreen = 5;
              menuIndex = 0;
            }
            break;
          case 1:
            if (firePressed) {
              if (iPicts[59] == null) {
                iPicts[59] = new Image2("/gfx/icone_jeux.png", 4, 1, true);
              }
              menuScreen = 1;
              menuIndex = 0;
            }
            break;
          case 2:
            if (firePressed) {
              if (iPicts[57] == null) {
                iPicts[57] = new Image2("/gfx/RegularFont0.png", 13, 6, true);
              }
              if (iPicts[59] == null) {
                iPicts[59] = new Image2("/gfx/icone_jeux.png", 4, 1, true);
              }
              if (iPicts[60] == null) {
                iPicts[60] = new Image2("/gfx/foot_interface_04.png", 1, 1, true);
              }
              if (iPicts[61] == null) {
                iPicts[61] = new Image2("/gfx/foot_interface_04b.png", 1, 1, true);
              }
              menuIndex = 0;
              menuScreen = 2;
            }
            break;
          case 3:
            if (firePressed) {
              menuIndex = 0;
              menuScreen = 3;
            }
            break;
          case 4:
            if (firePressed) {
              if (iPicts[58] != null) {
                iPicts[58] = null;
              }
              System.gc();
              menuScreen = 4;
            }
            break;
          case 5:
            if (firePressed) {
              screen_id = 4;
            }
            break;
          default:
            break;
        }
        if (upPressed) {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 5;
          }
          break;
        }
        if (downPressed) {
          menuIndex++;
          if (menuIndex > 5) {
            menuIndex = 0;
          }
        }
        break;
      case 1:
      case 5:
        // game selection; screen 5 shows the tutorial first, screen 1 starts the game directly
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(9) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(9), mFont.lineHeight, 9);
        // Four games 51 px apart, each with name text 229 + b and its icon.
        for (byte b = 0; b < 4; b++) {
          mFont.drawText(g, 0, 98 + 51 * b, 229 + b, Graphics.TOP | Graphics.VCENTER);
          iPicts[59].drawFrame(g, 130, 117 + 51 * b, b, Graphics.TOP | Graphics.LEFT);
        }
        iPicts[58].drawFrame(g, 80, 125 + 51 * menuIndex, cursorFrame, Graphics.TOP | Graphics.LEFT);
        if (upPressed) {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 3;
          }
          break;
        }
        if (downPressed) {
          menuIndex++;
          if (menuIndex > 3) {
            menuIndex = 0;
          }
          break;
        }
        // Fire frees the icon and cursor sheets and starts game screen 3 at the prompt state for
        // the highlighted game.
        if (firePressed) {
          if (iPicts[59] != null) {
            iPicts[59] = null;
          }
          if (iPicts[58] != null) {
            iPicts[58] = null;
          }
          screen_id = 3;
          gameState = 0;
          currentGame = menuIndex;
          introStep = 0;
          menuIndex = 0;
          break;
        }
        if (backPressed) {
          if (iPicts[59] != null) {
            iPicts[59] = null;
          }
          System.gc();
          menuScreen = 0;
          menuIndex = 0;
        }
        break;
      case 2:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        iPicts[60].draw(g, 10, 130, Graphics.LEFT | Graphics.TOP);
        iPicts[61].draw(g, -10, 130, Graphics.RIGHT | Graphics.TOP);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(9) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(9), mFont.lineHeight, 9);
        // Shows the table of the game chosen by menuIndex. Rows are drawn upward from y 282, so
        // entry 4, the best, sits at the top at y 162.
        mFont.drawText(g, 0, 100, 229 + menuIndex, Graphics.TOP | Graphics.VCENTER);
        iPicts[59].drawFrame(g, 0, 120, menuIndex, Graphics.TOP | Graphics.VCENTER);
        switch (menuIndex) {
          case 0:
            for (byte b = 0; b < 5; b++) {
              drawFontTime(g, bestTimes[b], 140, 282 - 30 * b);
            }
            for (byte b = 0; b < 5; b++) {
              iPicts[57].drawFrame(g, 40, 282 - 30 * b, bestNames[b * 3]);
              iPicts[57].drawFrame(g, 55, 282 - 30 * b, bestNames[b * 3 + 1]);
              iPicts[57].drawFrame(g, 70, 282 - 30 * b, bestNames[b * 3 + 2]);
            }
            break;
          case 1:
            for (byte b = 0; b < 5; b++) {
              mFont.drawNumber(g, 140, 282 - 30 * b, scoreRest[b], Graphics.TOP | Graphics.LEFT);
            }
            for (byte b = 0; b < 5; b++) {
              iPicts[57].drawFrame(g, 40, 282 - 30 * b, nameRest[b * 3]);
              iPicts[57].drawFrame(g, 55, 282 - 30 * b, nameRest[b * 3 + 1]);
              iPicts[57].drawFrame(g, 70, 282 - 30 * b, nameRest[b * 3 + 2]);
            }
            break;
          case 2:
            for (byte b = 0; b < 5; b++) {
              mFont.drawNumber(g, 140, 282 - 30 * b, scoreForest[b], Graphics.TOP | Graphics.LEFT);
            }
            for (byte b = 0; b < 5; b++) {
              iPicts[57].drawFrame(g, 40, 282 - 30 * b, nameForest[b * 3]);
              iPicts[57].drawFrame(g, 55, 282 - 30 * b, nameForest[b * 3 + 1]);
              iPicts[57].drawFrame(g, 70, 282 - 30 * b, nameForest[b * 3 + 2]);
            }
            break;
          case 3:
            for (byte b = 0; b < 5; b++) {
              drawFontTime(g, timesFoot[b], 140, 282 - 30 * b);
            }
            for (byte b = 0; b < 5; b++) {
              iPicts[57].drawFrame(g, 40, 282 - 30 * b, nameFoot[b * 3]);
              iPicts[57].drawFrame(g, 55, 282 - 30 * b, nameFoot[b * 3 + 1]);
              iPicts[57].drawFrame(g, 70, 282 - 30 * b, nameFoot[b * 3 + 2]);
            }
            break;
          default:
            break;
        }
        // Left and right cycle through the four tables. Back frees the table images and reloads
        // the cursor for the main menu.
        if (leftPressed) {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 3;
          }
          break;
        }
        if (rightPressed) {
          menuIndex++;
          if (menuIndex > 3) {
            menuIndex = 0;
          }
          break;
        }
        if (backPressed) {
          if (iPicts[57] != null) {
            iPicts[57] = null;
          }
          if (iPicts[60] != null) {
            iPicts[60] = null;
          }
          if (iPicts[61] != null) {
            iPicts[61] = null;
          }
          if (iPicts[59] != null) {
            iPicts[59] = null;
          }
          System.gc();
          if (iPicts[58] == null) {
            iPicts[58] = new Image2("/gfx/bite_curseur_02.png", 9, 2, true);
          }
          menuIndex = 0;
          menuScreen = 0;
        }
        break;
      case 3:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(9) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(9), mFont.lineHeight, 9);
        // Two option rows, sound and language; the bottom-left button shows text 15 on the sound
        // row and text 8 on the language row.
        if (menuIndex == 0) {
          mFont.drawText(g, 0, 150, 13 + soundSetting, Graphics.TOP | Graphics.VCENTER);
          mFont.drawText(g, 0, 180, 16, Graphics.TOP | Graphics.VCENTER);
          drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(15) + 2, mFont.lineHeight, 15);
        } else {
          mFont.drawText(g, 0, 150, 13 + soundSetting, Graphics.TOP | Graphics.VCENTER);
          mFont.drawText(g, 0, 180, 16, Graphics.TOP | Graphics.VCENTER);
          drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        }
        iPicts[58].drawFrame(g, 120 - mFont.textLength(13) * mFont.charWidth / 2 - 33, 150 + 30 * menuIndex,
                cursorFrame, Graphics.TOP | Graphics.LEFT);
        iPicts[58].drawFrame(g, 120 + mFont.textLength(13) * mFont.charWidth / 2 + 5, 150 + 30 * menuIndex,
                cursorFrame + 9, Graphics.TOP | Graphics.LEFT);
        // Up or down flips menuIndex between 0 and 1 via 1 - menuIndex. Fire on row 0 toggles
        // music; on row 1 it opens the language page, loading the flag sheet and the animated
        // figure sheet into slot 1.
        if (!upPressed && !downPressed) {
          if (firePressed) {
            if (menuIndex == 0) {
              if (soundSetting == 0) {
                if (soundSetting == 0 && musicPlaying) {
                  musicPlaying = false;
                  sound.stopSound(musicSlot);
                }
                soundSetting = 1;
                break;
              }
              soundSetting = 0;
              if (soundSetting == 0 && !musicPlaying) {
                musicPlaying = true;
                sound.playSound(musicSlot);
              }
              break;
            }
            menuScreen = 7;
            if (iPicts[65] == null) {
              iPicts[65] = new Image2("/gfx/flags_02.png", 2, 6, true);
            }
            if (iPicts[1] == null) {
              iPicts[1] = new Image2("/gfx/bite_02.png", 5, 1, true);
            }
            flagFrame = 0;
            menuIndex = 0;
            break;
          }
          if (backPressed) {
            menuScreen = 0;
            menuIndex = 0;
          }
          break;
        }
        menuIndex = (byte) (1 - menuIndex);
        break;
      case 4:
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(9) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(9), mFont.lineHeight, 9);
        // Text page of six lines, ids 17 to 22. Back restores the cursor that was freed when this
        // page opened.
        for (byte b = 0; b < 6; b++) {
          mFont.drawText(g, 0, 100 + 30 * b, 17 + b, Graphics.TOP | Graphics.VCENTER);
        }
        if (backPressed) {
          if (iPicts[58] == null) {
            iPicts[58] = new Image2("/gfx/bite_curseur_02.png", 9, 2, true);
          }
          menuScreen = 0;
          menuIndex = 0;
        }
        break;
      case 6:
        // high score name entry
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        iPicts[60].draw(g, 10, 203, Graphics.TOP | Graphics.LEFT);
        iPicts[61].draw(g, -10, 203, Graphics.TOP | Graphics.RIGHT);
        iPicts[62].draw(g, 82 + 30 * menuIndex, 184, Graphics.TOP | Graphics.LEFT);
        iPicts[63].draw(g, 82 + 30 * menuIndex, 225, Graphics.TOP | Graphics.LEFT);
        mFont.drawText(g, 0, 150, 233, Graphics.TOP | Graphics.VCENTER);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        // The letter under the cursor blinks, drawn on 3 of every 6 frames.
        for (byte b = 0; b < 3; b++) {
          if (menuIndex == b) {
            if (frameCount % 6 < 3) {
              iPicts[57].drawFrame(g, 80 + 30 * b, 200, nameLetters[b]);
            }
          } else {
            iPicts[57].drawFrame(g, 80 + 30 * b, 200, nameLetters[b]);
          }
        }
        // Down and up walk the letter through frames 0 to 51 and 76, skipping 52 to 75 in both
        // directions and wrapping at the ends. Left and right move between the three letters, and
        // fire saves only when no direction is held.
        if (KeyBoardAnim[14] <= 0 && KeyBoardAnim[3] <= 0) {
          if (KeyBoardAnim[8] <= 0 && KeyBoardAnim[2] <= 0) {
            if (KeyBoardAnim[10] <= 0 && KeyBoardAnim[4] <= 0) {
              if (KeyBoardAnim[12] <= 0 && KeyBoardAnim[5] <= 0) {
                if (firePressed) {
                  // rank ends as the highest entry the result beats. Entries below it shift down
                  // one place, dropping entry 0, and the new result goes in at rank. Scores 1, 2,
                  // 3, 4, 5 with a new 4 give rank 2 and become 2, 3, 4, 4, 5.
                  byte rank = 0;
                  switch (currentGame) {
                    case 0:
                      for (byte b1 = 0; b1 < 5; b1++) {
                        if (timer < bestTimes[b1]) {
                          rank = b1;
                        }
                      }
                      if (rank > 0) {
                        for (byte b1 = 0; b1 < rank; b1++) {
                          bestTimes[b1] = bestTimes[b1 + 1];
                          bestNames[b1 * 3] = bestNames[b1 * 3 + 3];
                          bestNames[b1 * 3 + 1] = bestNames[b1 * 3 + 4];
                          bestNames[b1 * 3 + 2] = bestNames[b1 * 3 + 5];
                        }
                      }
                      bestTimes[rank] = timer;
                      bestNames[rank * 3] = nameLetters[0];
                      bestNames[rank * 3 + 1] = nameLetters[1];
                      bestNames[rank * 3 + 2] = nameLetters[2];
                      break;
                    case 1:
                      for (byte b1 = 0; b1 < 5; b1++) {
                        if (score > scoreRest[b1]) {
                          rank = b1;
                        }
                      }
                      if (rank > 0) {
                        for (byte b1 = 0; b1 < rank; b1++) {
                          scoreRest[b1] = scoreRest[b1 + 1];
                          nameRest[b1 * 3] = nameRest[b1 * 3 + 3];
                          nameRest[b1 * 3 + 1] = nameRest[b1 * 3 + 4];
                          nameRest[b1 * 3 + 2] = nameRest[b1 * 3 + 5];
                        }
                      }
                      scoreRest[rank] = score;
                      nameRest[rank * 3] = nameLetters[0];
                      nameRest[rank * 3 + 1] = nameLetters[1];
                      nameRest[rank * 3 + 2] = nameLetters[2];
                      break;
                    case 2:
                      for (byte b1 = 0; b1 < 5; b1++) {
                        if (score > scoreForest[b1]) {
                          rank = b1;
                        }
                      }
                      if (rank > 0) {
                        for (byte b1 = 0; b1 < rank; b1++) {
                          scoreForest[b1] = scoreForest[b1 + 1];
                          nameForest[b1 * 3] = nameForest[b1 * 3 + 3];
                          nameForest[b1 * 3 + 1] = nameForest[b1 * 3 + 4];
                          nameForest[b1 * 3 + 2] = nameForest[b1 * 3 + 5];
                        }
                      }
                      scoreForest[rank] = score;
                      nameForest[rank * 3] = nameLetters[0];
                      nameForest[rank * 3 + 1] = nameLetters[1];
                      nameForest[rank * 3 + 2] = nameLetters[2];
                      break;
                    case 3:
                      for (byte b1 = 0; b1 < 5; b1++) {
                        if (timer < timesFoot[b1]) {
                          rank = b1;
                        }
                      }
                      if (rank > 0) {
                        for (byte b1 = 0; b1 < rank; b1++) {
                          timesFoot[b1] = timesFoot[b1 + 1];
                          nameFoot[b1 * 3] = nameFoot[b1 * 3 + 3];
                          nameFoot[b1 * 3 + 1] = nameFoot[b1 * 3 + 4];
                          nameFoot[b1 * 3 + 2] = nameFoot[b1 * 3 + 5];
                        }
                      }
                      timesFoot[rank] = timer;
                      nameFoot[rank * 3] = nameLetters[0];
                      nameFoot[rank * 3 + 1] = nameLetters[1];
                      nameFoot[rank * 3 + 2] = nameLetters[2];
                      break;
                    default:
                      break;
                  }
                  if (iPicts[62] != null) {
                    iPicts[62] = null;
                  }
                  if (iPicts[63] != null) {
                    iPicts[63] = null;
                  }
                  System.gc();
                  if (iPicts[59] == null) {
                    iPicts[59] = new Image2("/gfx/icone_jeux.png", 4, 1, true);
                  }
                  // menuIndex becomes currentGame, so the score page shows the table just written
                  // before the record is saved.
                  menuIndex = currentGame;
                  menuScreen = 2;
                  SaveRecordStore();
                }
                break;
              }
              KeyBoardAnim[12] = -1;
              KeyBoardAnim[5] = -1;
              menuIndex++;
              if (menuIndex > 2) {
                menuIndex = 0;
              }
              break;
            }
            KeyBoardAnim[10] = -1;
            KeyBoardAnim[4] = -1;
            menuIndex--;
            if (menuIndex < 0) {
              menuIndex = 2;
            }
            break;
          }
          KeyBoardAnim[8] = -1;
          KeyBoardAnim[2] = -1;
          nameLetters[menuIndex]--;
          if (nameLetters[menuIndex] < 0) {
            nameLetters[menuIndex] = 76;
            break;
          }
          if (nameLetters[menuIndex] == 75) {
            nameLetters[menuIndex] = 51;
          }
          break;
        }
        KeyBoardAnim[14] = -1;
        KeyBoardAnim[3] = -1;
        nameLetters[menuIndex]++;
        if (nameLetters[menuIndex] == 52) {
          nameLetters[menuIndex] = 76;
          break;
        }
        if (nameLetters[menuIndex] > 76) {
          nameLetters[menuIndex] = 0;
        }
        break;
      case 7:
        // language selection
        g.setClip(0, 0, 240, 320);
        iPicts[55].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Six flag rows; the highlighted row draws frame menuIndex * 2 and the others draw frame 1
        // + b * 2.
        for (byte b = 0; b < 6; b++) {
          if (b != menuIndex) {
            iPicts[65].drawFrame(g, 20, 90 + 30 * b, 1 + b * 2, Graphics.TOP | Graphics.LEFT);
          } else {
            iPicts[65].drawFrame(g, 20, 90 + 30 * menuIndex, menuIndex * 2, Graphics.TOP | Graphics.LEFT);
          }
        }
        iPicts[1].drawFrame(g, -50, 140, flagFrame, Graphics.RIGHT | Graphics.TOP);
        drawButton(g, 2, 320 - (mFont.lineHeight + 2), mFont.charWidth * mFont.textLength(8) + 2, mFont.lineHeight, 8);
        drawButton(g, 240 - (mFont.charWidth * mFont.textLength(9) + 2), 320 - (mFont.lineHeight + 2),
                mFont.charWidth * mFont.textLength(9), mFont.lineHeight, 9);
        if (frameCount % 2 == 0) {
          flagFrame++;
          if (flagFrame > 4) {
            flagFrame = 0;
          }
        }
        if (upPressed) {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 5;
          }
        } else if (downPressed) {
          menuIndex++;
          if (menuIndex > 5) {
            menuIndex = 0;
          }
        }
        if (backPressed) {
          menuIndex = 0;
          menuScreen = 3;
          if (iPicts[65] != null) {
            iPicts[65] = null;
          }
          System.gc();
        }
        // Fire sets one of six language codes. A change rebuilds the text renderer so every text
        // id reads the new language, then the page closes and its sheets are freed.
        if (firePressed) {
          previousLanguage = GameMidlet.language;
          switch (menuIndex) {
            case 0:
              if (!previousLanguage.equals("fr")) {
                GameMidlet.language = "fr";
                languageChanged = true;
              }
              break;
            case 1:
              if (!previousLanguage.equals("de")) {
                GameMidlet.language = "de";
                languageChanged = true;
              }
              break;
            case 2:
              if (!previousLanguage.equals("en")) {
                GameMidlet.language = "en";
                languageChanged = true;
              }
              break;
            case 3:
              if (!previousLanguage.equals("es")) {
                GameMidlet.language = "es";
                languageChanged = true;
              }
              break;
            case 4:
              if (!previousLanguage.equals("it")) {
                GameMidlet.language = "it";
                languageChanged = true;
              }
              break;
            case 5:
              if (!previousLanguage.equals("pt")) {
                GameMidlet.language = "pt";
                languageChanged = true;
              }
              break;
            default:
              break;
          }
          if (languageChanged) {
            mFont = null;
            System.gc();
            mFont = new MultiOutPut(240, 320, 0, -3, "/level/trad.txt");
          }
          menuIndex = 0;
          menuScreen = 0;
          if (iPicts[65] != null) {
            iPicts[65] = null;
          }
          if (iPicts[1] != null) {
            iPicts[1] = null;
          }
          System.gc();
        }
        break;
      default:
        break;
    }
    // Sets the input flags for the next frame. Only the first held group in the order up, down,
    // left, right, fire, back is taken and consumed, so at most one flag is true.
    cursorFrame++;
    if (cursorFrame == 9) {
      cursorFrame = 0;
    }
    firePressed = false;
    backPressed = false;
    upPressed = false;
    downPressed = false;
    leftPressed = false;
    rightPressed = false;
    if (KeyBoardAnim[2] <= 0 && KeyBoardAnim[8] <= 0) {
      if (KeyBoardAnim[3] <= 0 && KeyBoardAnim[14] <= 0) {
        if (KeyBoardAnim[4] <= 0 && KeyBoardAnim[10] <= 0) {
          if (KeyBoardAnim[5] <= 0 && KeyBoardAnim[12] <= 0) {
            if (!fireKeyDown()) {
              if (KeyBoardAnim[1] > 0) {
                KeyBoardAnim[1] = -1;
                backPressed = true;
              }
            } else {
              releaseFireKeys();
              firePressed = true;
            }
          } else {
            KeyBoardAnim[5] = -1;
            KeyBoardAnim[12] = -1;
            rightPressed = true;
          }
        } else {
          KeyBoardAnim[4] = -1;
          KeyBoardAnim[10] = -1;
          leftPressed = true;
        }
      } else {
        KeyBoardAnim[3] = -1;
        KeyBoardAnim[14] = -1;
        downPressed = true;
      }
    } else {
      KeyBoardAnim[2] = -1;
      KeyBoardAnim[8] = -1;
      upPressed = true;
    }
  }

  /**
   * Moves the ball one step, tests for a hit until one is decided, picks the sprite frame from the
   * ball's height, and ends the shot once the ball leaves the field.
   */
  void moveBall() {
    if (targetPlayer == -2) {
      checkBallHit(shotHeight);
    }
    ballX += ballSpeedX;
    ballY += ballSpeedY;
    // the ball frame shrinks as it travels away
    if (ballY >> 4 >= 280 - (4 - shotHeight) * 20) {
      // The bands are 35 px apart and move down by (4 - shotHeight) * 20 px. For row 4 this branch
      // needs y 280 or more, but for row 0 only 200, so the ball stays larger for longer on lower
      // rows.
      ballFrame = 0;
    } else if (ballY >> 4 >= 245 - (4 - shotHeight) * 20) {
      ballFrame = 1;
    } else if (ballY >> 4 >= 210 - (4 - shotHeight) * 20) {
      ballFrame = 2;
    } else if (ballY >> 4 >= 175 - (4 - shotHeight) * 20) {
      ballFrame = 3;
    } else if (ballY >> 4 >= 140 - (4 - shotHeight) * 20) {
      ballFrame = 4;
    } else if (ballY >> 4 >= 105 - (4 - shotHeight) * 20) {
      ballFrame = 5;
    } else if (ballY >> 4 >= 70 - (4 - shotHeight) * 20) {
      ballFrame = 6;
    } else if (ballY >> 4 >= 35 - (4 - shotHeight) * 20) {
      ballFrame = 7;
    } else {
      ballFrame = 8;
    }
    // The shot ends once the ball is wholly left of x 0, right of 240, above y 153 or below 320.
    // damagePlayer then acts only if a target was hit, and resetShot starts the next aim.
    if ((ballX >> 4) + BALL_SIZE[ballFrame] + BALL_OFFSET_X[ballFrame] < 0 || ballX >> 4 > 240
            || (ballY >> 4) + BALL_SIZE[ballFrame] + BALL_OFFSET_Y[ballFrame] < 153 || ballY >> 4 > 320) {
      damagePlayer(targetPlayer);
      resetShot();
    }
  }

  void checkBallHit(int row) {
    // shotHeight is the row. The ball centre must lie above ROW_BORDERS[row - 1] and at or below
    // ROW_BORDERS[row]; for row 2 that is y 177 to 188. Row 0 never hits.
    if (row > 0 && (ballY >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_Y[ballFrame] <= ROW_BORDERS[row]
            && (ballY >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_Y[ballFrame] > ROW_BORDERS[row - 1]) {
      // The centre x picks a lane from the targets' left edges: below 62 is a miss, 62 to 84 is
      // target 0, and so on up to target 4 below 178. A dead target in its lane counts as a miss,
      // which also stops further checks for this shot because targetPlayer leaves -2.
      if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < PLAYER_POS[0][0]) {
        targetPlayer = -1;
      } else if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < PLAYER_POS[1][0]) {
        if (playerAlive[0]) {
          targetPlayer = 0;
        } else {
          targetPlayer = -1;
        }
      } else if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < PLAYER_POS[2][0]) {
        if (playerAlive[1]) {
          targetPlayer = 1;
        } else {
          targetPlayer = -1;
        }
      } else if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < PLAYER_POS[3][0]) {
        if (playerAlive[2]) {
          targetPlayer = 2;
        } else {
          targetPlayer = -1;
        }
      } else if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < PLAYER_POS[4][0]) {
        if (playerAlive[3]) {
          targetPlayer = 3;
        } else {
          targetPlayer = -1;
        }
      } else if ((ballX >> 4) + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame] < 178) {
        if (playerAlive[4]) {
          targetPlayer = 4;
        } else {
          targetPlayer = -1;
        }
      } else {
        targetPlayer = -1;
      }
      // A hit sends the ball back down, so it leaves by the bottom edge, where moveBall applies
      // the damage.
      if (targetPlayer != -1) {
        ballSpeedY = -ballSpeedY;
        playerHit[targetPlayer] = true;
      }
    }
  }

  /**
   * Moves the active gauge 3 px per frame between its limits, bouncing at each end: aim from 63 to
   * 165, power from 176 to 278, and the third gauge from 10 to 76. One sweep of the aim takes 34
   * frames.
   */
  void moveGauges() {
    switch (shotPhase) {
      case 0:
        if (!aimReturning) {
          aimX += 3;
          if (aimX >= 165) {
            aimReturning = true;
            aimX = 165;
          }
          break;
        }
        aimX -= 3;
        if (aimX <= 63) {
          aimReturning = false;
          aimX = 63;
        }
        break;
      case 1:
        if (!powerReturning) {
          powerBarY += 3;
          if (powerBarY >= 278) {
            powerReturning = true;
            powerBarY = 278;
          }
          break;
        }
        powerBarY -= 3;
        if (powerBarY <= 176) {
          powerReturning = false;
          powerBarY = 176;
        }
        break;
      case 2:
        if (!aimReturning) {
          effectX += 3;
          if (effectX >= 76) {
            aimReturning = true;
            effectX = 76;
          }
          break;
        }
        effectX -= 3;
        if (effectX <= 10) {
          aimReturning = false;
          effectX = 10;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Fixes the ball's velocity from the aim marker. Shift binds looser than + and -, so both speeds
   * are a difference shifted left by 2, in 1/16 px. At frame 1 the ball centre is 119, 283, so
   * aimX 63 gives an x speed of (68 - 119) * 4 = -204, and the y speed is (283 - 298) * 4 = -60,
   * 3.75 px up per frame.
   */
  private void confirmAim() {
    shotPhase++;
    ballSpeedX = aimX + 5 - (111 + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_X[ballFrame]) << 2;
    ballSpeedY = 275 + BALL_SIZE[ballFrame] / 2 + BALL_OFFSET_Y[ballFrame] - 298 << 2;
    powerX = 225;
    powerBarY = 176;
    powerReturning = false;
  }

  /**
   * Maps the power reading to a row. Below 207 is row 0, which checkBallHit never hits; 219, 239
   * and 250 bound rows 1 to 3, and the rest is row 4. A bar at 230 reads 235, row 2. It then
   * starts the third gauge from x 10.
   */
  private void confirmPower() {
    shotPhase++;
    powerY = powerBarY + 5;
    if (powerY < 207) {
      shotHeight = 0;
    } else if (powerY < 219) {
      shotHeight = 1;
    } else if (powerY < 239) {
      shotHeight = 2;
    } else if (powerY < 250) {
      shotHeight = 3;
    } else {
      shotHeight = 4;
    }
    effectX = 10;
    effectY = 281;
    aimReturning = false;
  }

  /**
   * Counts play time up to 180 s and ends the game there. It then moves the gauge, flies the ball
   * in phase 3, animates the targets and lets fire lock the current gauge.
   */
  void updateFoot() {
    if (System.currentTimeMillis() - secondTime >= 1000L && timer < 180) {
      timer++;
      secondTime = System.currentTimeMillis();
      if (timer == 180) {
        gameState = 4;
        unloadGameImages();
        if (iPicts[55] == null) {
          iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
        }
        if (iPicts[57] == null) {
          iPicts[57] = new Image2("/gfx/RegularFont0.png", 13, 6, true);
        }
      }
    }
    moveGauges();
    if (shotPhase == 3) {
      moveBall();
    }
    animatePlayers();
    // Fire locks the gauge of the current phase; while the ball is in flight the press is consumed
    // without effect.
    if (KeyBoardAnim[0] > 0 || KeyBoardAnim[18] > 0 || KeyBoardAnim[11] > 0) {
      KeyBoardAnim[0] = -1;
      KeyBoardAnim[18] = -1;
      KeyBoardAnim[11] = -1;
      switch (shotPhase) {
        case 0:
          confirmAim();
          break;
        case 1:
          confirmPower();
          break;
        case 2:
          shotPhase++;
          // effectX 10 gives strength 66, 76 gives 0 and 43 gives 33.
          shotStrength = 66 - (effectX - 10);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Replays a shot on a clock: at 5 s it locks the aim, at 10 s the power and at 15 s the third
   * gauge, advancing the tutorial 2 s after each. Step 3 only waits 2 s.
   */
  void updateFootTutorial(byte step) {
    if (System.currentTimeMillis() - secondTime >= 1000L && timer < 180) {
      timer++;
      secondTime = System.currentTimeMillis();
      if (step == 3) {
        if (timer == 2) {
          tutorialStep++;
        }
      } else if (step == 5) {
        if (timer == 5) {
          confirmAim();
        } else if (timer == 7) {
          tutorialStep++;
        }
      } else if (step == 7) {
        if (timer == 10) {
          confirmPower();
        } else if (timer == 12) {
          tutorialStep++;
        }
      } else if (step == 9) {
        if (timer == 15) {
          shotPhase++;
          shotStrength = 66 - (effectX - 10);
        } else if (timer == 17) {
          tutorialStep++;
        }
      }
    }
    moveGauges();
    if (shotPhase == 3) {
      moveBall();
    }
    animatePlayers();
  }

  /**
   * Applies a hit when the ball leaves. Rows 1 and 3 deal 50 * strength / 66 and stun for 5 s; row
   * 2 deals 25 and row 4 deals 20 on the same scale. Full strength on row 1 costs 50, and strength
   * 33 on row 2 costs 12. Negative values (no hit) do nothing, and when only one target is left
   * the game moves to the result screen.
   */
  void damagePlayer(int player) {
    if (player >= 0) {
      playerHit[player] = false;
      if (shotHeight != 1 && shotHeight != 3) {
        if (shotHeight == 2) {
          playerHealth[player] -= 25 * shotStrength / 66;
          playerStunned[player] = false;
        } else if (shotHeight == 4) {
          playerHealth[player] -= 20 * shotStrength / 66;
          playerStunned[player] = false;
        }
      } else {
        playerHealth[player] -= 50 * shotStrength / 66;
        playerStunned[player] = true;
        stunTime[player] = System.currentTimeMillis();
      }
      if (playerHealth[player] <= 0) {
        playerAlive[player] = false;
        playersLeft--;
        if (playersLeft == 1) {
          gameState = 4;
          unloadGameImages();
          if (iPicts[55] == null) {
            iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
          }
          if (iPicts[57] == null) {
            iPicts[57] = new Image2("/gfx/RegularFont0.png", 13, 6, true);
          }
        }
      }
    }
  }

  /**
   * Advances the 3-frame stun overlay when frameCount divides by a fresh random 2 to 4, giving
   * uneven timing, and ends the stun 5 s after stunTime.
   */
  void animateStun(byte player) {
    if (frameCount % (abs(rand.nextInt()) % 3 + 2) == 0) {
      stunFrame[player]++;
      if (stunFrame[player] > 2) {
        stunFrame[player] = 0;
      }
    }
    if (System.currentTimeMillis() - stunTime[player] >= 5000L) {
      playerStunned[player] = false;
    }
  }

  /**
   * Runs an idle 3-frame cycle for each unstunned target with the same random timing; stunned
   * targets animate their stun instead.
   */
  void animatePlayers() {
    for (byte b = 0; b < 5; b++) {
      if (!playerStunned[b]) {
        if (frameCount % (abs(rand.nextInt()) % 3 + 2) == 0) {
          playerFrame[b]++;
          if (playerFrame[b] > 2) {
            playerFrame[b] = 0;
          }
        }
      } else {
        animateStun(b);
      }
    }
  }

  /**
   * For each counter spot with no plate, counts plateDelay down once a second. At 0 it places a
   * plate numbered 1 to 6, and that number decides the serving spot. A delay of 0 places the plate
   * on the same frame.
   */
  void updatePlates() {
    for (byte b = 0; b < 2; b++) {
      if (readyPlates[b] == 0) {
        if (System.currentTimeMillis() - plateTime[b] >= 1000L && plateDelay[b] > 0) {
          plateDelay[b]--;
          plateTime[b] = System.currentTimeMillis();
        }
        if (plateDelay[b] == 0) {
          readyPlates[b] = (byte) (abs(rand.nextInt()) % 6 + 1);
        }
      }
    }
  }

  void updateRestaurant() {
    if (System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
      timer--;
      secondTime = System.currentTimeMillis();
      if (timer == 0) {
        gameState = 4;
        unloadGameImages();
        if (iPicts[55] == null) {
          iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
        }
      }
    }
    updatePlates();
    // When patience runs out, the waiter first snaps from a side spot back to its column index,
    // then starts the fall. After the fall, turnWaiter ends the game unless the waiter is at
    // position 0.
    if ((timeUp = updatePatience()) && waiterDirection != 4) {
      if (waiterPosition != 5 && waiterPosition != 6 && waiterPosition != 7) {
        if (waiterPosition == 8 || waiterPosition == 9 || waiterPosition == 10) {
          waiterPosition -= 7;
        }
      } else {
        waiterPosition -= 4;
      }
      waiterDirection = 4;
      waiterFrame = 0;
    }
    if (waiterDirection != waiterTarget) {
      turnWaiter();
    }
    // While the waiter falls, all direction and fire handling is skipped without consuming the
    // keys. Otherwise the checks run in the order up, down, left, right, then fire.
    if (KeyBoardAnim[8] <= 0 && KeyBoardAnim[2] <= 0 || waiterDirection == 4) {
      if (KeyBoardAnim[14] <= 0 && KeyBoardAnim[3] <= 0 || waiterDirection == 4) {
        if (KeyBoardAnim[10] <= 0 && KeyBoardAnim[4] <= 0 || waiterDirection == 4) {
          if (KeyBoardAnim[12] <= 0 && KeyBoardAnim[5] <= 0 || waiterDirection == 4) {
            if ((KeyBoardAnim[0] > 0 || KeyBoardAnim[18] > 0 || KeyBoardAnim[11] > 0) && waiterDirection != 4) {
              KeyBoardAnim[0] = -1;
              KeyBoardAnim[18] = -1;
              KeyBoardAnim[11] = -1;
              // Fire at position 0 starts a fall that refills patience because it ends at position
              // 0. At 4 it moves a waiting plate into a free hand and restarts that spot's delay
              // at 0 to 4 s. At 5 to 10 it delivers the matching plate for a point.
              if (waiterPosition == 0) {
                waiterDirection = 4;
                waiterFrame = 0;
              } else if (waiterPosition == 4) {
                int plateIndex = findReadyPlate();
                int handIndex = findFreeHand();
                if (plateIndex != -1 && handIndex != -1) {
                  carriedPlates[handIndex] = readyPlates[plateIndex];
                  readyPlates[plateIndex] = 0;
                  plateTime[plateIndex] = System.currentTimeMillis();
                  plateDelay[plateIndex] = (byte) (abs(rand.nextInt()) % 5);
                }
              } else if (waiterPosition >= 5 && waiterPosition <= 10) {
                int carriedIndex = findCarriedPlate(waiterPosition);
                if (carriedIndex != -1) {
                  carriedPlates[carriedIndex] = 0;
                  score++;
                }
              }
            }
          } else {
            KeyBoardAnim[12] = -1;
            KeyBoardAnim[5] = -1;
            // Right works from column spots 1 to 3 or the spots 5 to 7, landing on 8 to 10 in the
            // same row; position 0 and position 4 cannot move sideways.
            if (waiterPosition != 0 && waiterPosition != 4) {
              if (waiterPosition == 5 || waiterPosition == 6 || waiterPosition == 7) {
                waiterPosition -= 4;
              }
              if (waiterPosition != 8 && waiterPosition != 9 && waiterPosition != 10) {
                waiterPosition += 7;
              }
              waiterTarget = 2;
            }
          }
        } else {
          KeyBoardAnim[10] = -1;
          KeyBoardAnim[4] = -1;
          // Left is the mirror: from 1 to 3 or 8 to 10 it lands on 5 to 7.
          if (waiterPosition != 0 && waiterPosition != 4) {
            if (waiterPosition == 8 || waiterPosition == 9 || waiterPosition == 10) {
              waiterPosition -= 7;
            }
            if (waiterPosition != 5 && waiterPosition != 6 && waiterPosition != 7) {
              waiterPosition += 4;
            }
            waiterTarget = 1;
          }
        }
      } else {
        KeyBoardAnim[14] = -1;
        KeyBoardAnim[3] = -1;
        // Down returns a side spot to its column index and then steps one further, so 6 becomes 2
        // and then 3. It does nothing at 4.
        if (waiterPosition != 4) {
          if (waiterPosition != 5 && waiterPosition != 6 && waiterPosition != 7) {
            if (waiterPosition == 8 || waiterPosition == 9 || waiterPosition == 10) {
              waiterPosition -= 7;
            }
          } else {
            waiterPosition -= 4;
          }
          waiterPosition++;
          waiterTarget = 3;
        }
      }
    } else {
      KeyBoardAnim[8] = -1;
      KeyBoardAnim[2] = -1;
      // Up does the same toward 0, so 9 becomes 2 and then 1.
      if (waiterPosition > 0) {
        if (waiterPosition != 5 && waiterPosition != 6 && waiterPosition != 7) {
          if (waiterPosition == 8 || waiterPosition == 9 || waiterPosition == 10) {
            waiterPosition -= 7;
          }
        } else {
          waiterPosition -= 4;
        }
        waiterPosition--;
        waiterTarget = 0;
      }
    }
  }

  /**
   * Scripts the waiter by the countdown. In step 5 it walks down twice while plate 3 appears. In
   * step 7 it picks the plate up, walks up, steps to spot 7 and serves. In step 9 it walks back to
   * 0 and falls. Patience and turning run as in play.
   */
  void updateRestaurantTutorial(byte step) {
    if (step == 5) {
      if (System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
        timer--;
        secondTime = System.currentTimeMillis();
        if (timer != 177 && timer != 176) {
          if (timer == 175) {
            tutorialStep++;
          }
        } else {
          waiterPosition++;
          waiterTarget = 3;
          if (timer == 177) {
            readyPlates[0] = 3;
          }
        }
      }
    } else if (step == 7) {
      if (System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
        timer--;
        secondTime = System.currentTimeMillis();
        if (timer == 174) {
          int plateIndex = findReadyPlate();
          int handIndex = findFreeHand();
          if (plateIndex != -1 && handIndex != -1) {
            carriedPlates[handIndex] = readyPlates[plateIndex];
            readyPlates[plateIndex] = 0;
            plateTime[plateIndex] = System.currentTimeMillis();
            plateDelay[plateIndex] = (byte) (abs(rand.nextInt()) % 5);
          }
        } else if (timer == 173) {
          waiterPosition--;
          waiterTarget = 0;
        } else if (timer == 172) {
          waiterPosition += 4;
          waiterTarget = 1;
        } else if (timer == 171) {
          carriedPlates[0] = 0;
          score++;
        } else if (timer == 170) {
          tutorialStep++;
        }
      }
    } else if (step == 9 && System.currentTimeMillis() - secondTime >= 1000L && timer > 0) {
      timer--;
      secondTime = System.currentTimeMillis();
      if (timer != 169 && timer != 168 && timer != 167) {
        if (timer == 166) {
          waiterDirection = 4;
          waiterFrame = 0;
        } else if (timer == 165) {
          tutorialStep++;
        }
      } else {
        if (timer == 169) {
          waiterPosition -= 4;
        }
        waiterPosition--;
        waiterTarget = 0;
      }
    }
    if ((timeUp = updatePatience()) && waiterDirection != 4) {
      if (waiterPosition != 5 && waiterPosition != 6 && waiterPosition != 7) {
        if (waiterPosition == 8 || waiterPosition == 9 || waiterPosition == 10) {
          waiterPosition -= 7;
        }
      } else {
        waiterPosition -= 4;
      }
      waiterDirection = 4;
      waiterFrame = 0;
    }
    if (waiterDirection != waiterTarget) {
      turnWaiter();
    }
  }

  // steps the waiter animation toward the target direction; state 4 is the fall
  void turnWaiter() {
    switch (waiterDirection) {
      // Facings rest on frames 2, 0, 4 and 6 for directions 0 to 3. Each call moves one frame,
      // wrapping between 7 and 0, so turning from direction 0 to 3 passes frames 3, 4, 5 and 6.
      case 0:
        if (waiterTarget == 3) {
          waiterFrame++;
          if (waiterFrame == 6) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 1) {
          waiterFrame--;
          if (waiterFrame == 0) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 2) {
          waiterFrame++;
          if (waiterFrame == 4) {
            waiterDirection = waiterTarget;
          }
        }
        break;
      case 1:
        if (waiterTarget == 0) {
          waiterFrame++;
          if (waiterFrame == 2) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 2) {
          waiterFrame++;
          if (waiterFrame == 4) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 3) {
          waiterFrame--;
          if (waiterFrame < 0) {
            waiterFrame = 7;
          }
          if (waiterFrame == 6) {
            waiterDirection = waiterTarget;
          }
        }
        break;
      case 2:
        if (waiterTarget == 0) {
          waiterFrame--;
          if (waiterFrame == 2) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 1) {
          waiterFrame--;
          if (waiterFrame == 0) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 3) {
          waiterFrame++;
          if (waiterFrame == 6) {
            waiterDirection = waiterTarget;
          }
        }
        break;
      case 3:
        if (waiterTarget == 0) {
          waiterFrame--;
          if (waiterFrame == 2) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 1) {
          waiterFrame++;
          if (waiterFrame > 7) {
            waiterFrame = 0;
          }
          if (waiterFrame == 0) {
            waiterDirection = waiterTarget;
          }
          break;
        }
        if (waiterTarget == 2) {
          waiterFrame--;
          if (waiterFrame == 4) {
            waiterDirection = waiterTarget;
          }
        }
        break;
      case 4:
        // The fall advances one frame every tenth frame. After frame 2 the waiter stands facing
        // direction 0 with patience reset, and the game ends unless the fall happened at position
        // 0.
        if (frameCount % 10 == 0) {
          waiterFrame++;
        }
        if (waiterFrame > 2) {
          waiterFrame = 2;
          waiterDirection = 0;
          waiterTarget = 0;
          patienceTime = System.currentTimeMillis();
          patienceBar = 0;
          if (waiterPosition != 0) {
            gameState = 4;
            unloadGameImages();
            if (iPicts[55] == null) {
              iPicts[55] = new Image2("/gfx/menuscreen.png", 1, 1, true);
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Grows patienceBar by 1 each 400 ms up to 85 and reports whether it is full; turnWaiter resets
   * it after a fall.
   */
  boolean updatePatience() {
    if (System.currentTimeMillis() - patienceTime >= 400L && patienceBar < 85) {
      patienceBar++;
      patienceTime = System.currentTimeMillis();
    }
    if (patienceBar == 85) {
      return true;
    }
    return false;
  }
}
