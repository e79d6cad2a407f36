/*
 * Drives the menu with its keys: '4' or down moves the selection a row down, '1' or up a row up,
 * wrapping over rows 0 to 3. '0' acts on the selected row.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameHarness {
  void moveTo(int key, int row) {
    press(key, "menu row " + row, () -> game.menuSelection == row);
  }

  @Test
  public void upAndDownMoveTheSelectionAndWrap() {
    toMenu();
    // The walk goes 1, 2, 3, then down wraps 3 to 0; '1' wraps 0 back to 3, and up steps down to
    // 0.
    moveTo(KEY_4, 1);
    moveTo(JOY_DOWN, 2);
    moveTo(KEY_4, 3);
    moveTo(JOY_DOWN, 0);
    moveTo(KEY_1, 3);
    moveTo(JOY_UP, 2);
    moveTo(KEY_1, 1);
    moveTo(JOY_UP, 0);
    assertTrue(game.inMenu);
  }

  @Test
  public void zeroCyclesTheCourtAndTheDifficulty() {
    toMenu();
    moveTo(KEY_4, 1);
    // Row 1 cycles three courts and row 2 three difficulties, each ending back at 0.
    for (int court : new int[] {1, 2, 0}) {
      tap(KEY_0, "court " + court, () -> game.courtIndex == court);
    }
    moveTo(KEY_4, 2);
    for (int level : new int[] {1, 2, 0}) {
      tap(KEY_0, "difficulty " + level, () -> game.difficulty == level);
    }
    assertEquals(0, game.courtIndex);
  }

  @Test
  public void zeroOnKeysShowsTheControlsUntilAKeyIsPressed() {
    toMenu();
    moveTo(KEY_1, 3);
    tap(KEY_0, "the controls screen", () -> gameIsIn("showControls"));
    sleep(500);
    assertTrue(gameIsIn("showControls"));
    // A key that comes before the screen's own waitForKeysUp has scanned its slot is taken by that
    // wait, as a phone user's would be; the user then presses again.
    for (int tries = 0; (tries < 10) && gameIsIn("showControls"); tries++) {
      tap(KEY_9, "a press", () -> true);
    }
    waitFor("the menu again", () -> !gameIsIn("showControls") && gameIsIn("runMenu"));
    assertTrue(game.inMenu);
  }

  @Test
  public void poundInTheMenuEndsTheMidlet() {
    toMenu();
    // ended() is true once the emulator's current MIDlet is no longer a MIDlet1.
    tap(KEY_POUND, "the MIDlet to end", this::ended);
    assertTrue(game.exiting);
  }
}
