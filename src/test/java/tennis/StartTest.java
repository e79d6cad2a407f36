/*
 * Checks that the game starts on its title screen with text drawn and demo mode set, and that '0'
 * closes the title.
 */
package tennis;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {
  @Test
  public void startsOnTheTitleScreenThatZeroLeaves() {
    waitFor("the title's text", () -> whitePixels(10, 50, 100, 55) > 0);
    assertTrue(game.titleShown && gameIsIn("showTitle"));
    assertTrue("the demo stays in force", game.demoMode);
    press(KEY_0, "the title screen to close", () -> !game.titleShown);
  }
}
