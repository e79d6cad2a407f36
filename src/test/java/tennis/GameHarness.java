package tennis;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator in-process, headless, and presses its keys. */
public abstract class GameHarness {
  /**
   * Keypad codes equal the characters' code points ('0' is 48, '#' is 35), as MIDP defines; the
   * negative values are joystick codes.
   */
  static final int KEY_0 = 48, KEY_1 = 49, KEY_4 = 52, KEY_5 = 53, KEY_7 = 55, KEY_9 = 57;
  static final int KEY_POUND = 35, JOY_UP = -1, JOY_DOWN = -2;

  MIDlet1 midlet;
  TennisGame game;
  Thread gameThread;

  @Before
  public void startMidlet() {
    // A MIDlet from an earlier test can still be current, so the wait is for a different instance.
    Object before = MIDletBridge.getCurrentMIDlet();
    Thread host = new Thread(() -> Headless.main(
        new String[] {"--appclassloader", "system", "tennis.MIDlet1"}));
    // A daemon, so a host that never returns does not keep the JVM alive after the tests.
    host.setDaemon(true);
    host.start();
    waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != before
        && MIDletBridge.getCurrentMIDlet() instanceof MIDlet1
        && ((MIDlet1) MIDletBridge.getCurrentMIDlet()).game != null);
    midlet = (MIDlet1) MIDletBridge.getCurrentMIDlet();
    game = midlet.game;
    gameThread = game.gameThread;
    // Key presses go through the display access, which exists only once the MIDlet is shown.
    waitFor("the title screen", () -> gameIsIn("showTitle")
        && (MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null));
  }

  /** Ends the game loop, on the title, in the menu or in a match, and waits for its thread. */
  @After
  public void stopGame() throws InterruptedException {
    game.exiting = true;
    // Clearing these flags too lets the title and menu loops end, not only the match loop.
    game.titleShown = false;
    game.inMenu = false;
    // The join is bounded, so a thread that does not stop only delays the next test by 5 s.
    gameThread.join(5000);
  }

  /**
   * Holds the key until the game has done what is awaited, a little longer, then lets it go and
   * waits until the game has seen that, so that the next key is not pressed during its wait.
   */
  void press(int keyCode, String awaited, BooleanSupplier done) {
    DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    display.keyPressed(keyCode);
    try {
      waitFor(awaited, done);
      sleep(150);
    } finally {
      display.keyReleased(keyCode);
    }
    // The game stays in waitForKeysUp until every key is up; a key pressed before it leaves would
    // be swallowed.
    waitFor("the key to be let go", () -> !gameIsIn("waitForKeysUp"));
  }

  /** Presses for longer than the longest frame and lets go, then waits until the game has done it. */
  void tap(int keyCode, String awaited, BooleanSupplier done) {
    long pressed = System.currentTimeMillis();
    press(keyCode, "a frame", () -> System.currentTimeMillis() - pressed > 250);
    waitFor(awaited, done);
  }

  /** Leaves the title screen for the menu with '5', which the menu itself ignores. */
  void toMenu() {
    press(KEY_5, "the title screen to close", () -> !game.titleShown);
    sleep(300);
    assertTrue(game.inMenu);
  }

  /** Whether the game thread is running the named method of TennisGame. */
  boolean gameIsIn(String method) {
    // A method anywhere up the stack counts, not only the one running at the top.
    for (StackTraceElement frame : gameThread.getStackTrace()) {
      if (frame.getMethodName().equals(method)) {
        return true;
      }
    }
    return false;
  }

  /** Counts the white pixels that the game drew in a part of its view. */
  int whitePixels(int x, int y, int width, int height) {
    int[] rgb = new int[width * height];
    game.backBuffer.getRGB(rgb, 0, width, x, y, width, height);
    int white = 0;
    for (int pixel : rgb) {
      // Alpha is masked off, so only the colour decides.
      if ((pixel & 0xffffff) == 0xffffff) {
        white++;
      }
    }
    return white;
  }

  boolean ended() {
    return !(MIDletBridge.getCurrentMIDlet() instanceof MIDlet1);
  }

  static void waitFor(String awaited, BooleanSupplier done) {
    waitFor(awaited, 20000, done);
  }

  static void waitFor(String awaited, long millis, BooleanSupplier done) {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean()) {
      // Fails with the awaited text instead of hanging the test run.
      assertTrue("timed out waiting for " + awaited, System.currentTimeMillis() < end);
      sleep(5);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Wrapped unchecked so that the lambdas and helpers need no throws clause.
      throw new RuntimeException(e);
    }
  }
}
