/*
 * Plays real matches: playNow leaves the title and menu, playUntil serves for player 0 while
 * polling a condition, and cpuAtGamePoint seeds the score so that one CPU point decides the
 * outcome. Tests write game fields from the test thread while the game thread keeps running.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class MatchTest extends GameHarness {
  /** Chooses play now in the menu, and waits until player 0 is ready to serve. */
  void playNow() {
    toMenu();
    tap(KEY_0, "the match", () -> !game.inMenu && (game.players[0] != null)
        && (game.players[0].state == 6));
  }

  /** Plays on, player 0 serving by holding '7' whenever the serve is his, until done. */
  void playUntil(String awaited, BooleanSupplier done) {
    // The poll also acts: when the serve is player 0's, it holds '7' until hasBall shows he has
    // struck the ball. Points run in real time, hence the 120 seconds.
    waitFor(awaited, 120000, () -> {
      if ((game.servingPlayer == 0) && game.serveReady && !game.pointEnded
          && (game.players[0].state == 6)) {
        press(KEY_7, "the serve", () -> game.players[0].hasBall);
      }
      return done.getAsBoolean();
    });
  }

  /** Seeds the score before the deciding point: the CPU at 40-15, with these sets and games. */
  void cpuAtGamePoint(int setsWon, int gamesWon) {
    game.players[1].setsWon = setsWon;
    game.players[1].gamesWon = gamesWon;
    // Points 1 and 3 read 15 and 40, so one CPU point wins the game.
    game.players[0].points = 1;
    game.players[1].points = 3;
  }

  @Test
  public void playNowStartsAMatchWherePlayer0ServesAPoint() {
    playNow();
    press(KEY_7, "the serve", () -> game.players[0].hasBall);
    assertTrue("the power meter rose", game.maxPower > 1);
    playUntil("a point", () -> game.players[0].points + game.players[1].points > 0);
    // '1' makes player 0 walk (state 2); once the key is let go, he should stand idle (state 1).
    press(KEY_1, "a step", () -> game.players[0].state == 2);
    waitFor("player 0 to stand again", 3000, () -> game.players[0].state == 1);
  }

  @Test
  public void poundInAMatchGoesBackToTheMenuAndPlayNowStartsANewOne() {
    playNow();
    Player first = game.players[0];
    tap(KEY_POUND, "the menu", () -> game.inMenu && gameIsIn("runMenu"));
    assertNotNull("the menu's art is back", game.sprites[4]);
    tap(KEY_0, "a new match", () -> !game.inMenu && (game.players[0] != first)
        && (game.players[0].state == 6) && (game.sprites[11] != null));
  }

  @Test
  public void theCpuWinningTheMatchBringsBackTheMenu() {
    playNow();
    cpuAtGamePoint(2, 5);
    playUntil("the menu", () -> game.inMenu);
    sleep(500);
    assertTrue(gameThread.isAlive() && gameIsIn("runMenu"));
  }

  @Test
  public void theDemoEndsAfterTwoGamesInAll() {
    playNow();
    // One game is already won, so the next one makes two in all, which is expected to set
    // demoPending.
    cpuAtGamePoint(0, 1);
    playUntil("the second game", () -> game.demoPending);
    waitFor("\"demo version\"", () -> game.demoTimer > 0);
    playUntil("the MIDlet to end", this::ended);
  }

  @Test
  public void theViewFollowsPlayer0SidewaysWithoutAJump() {
    playNow();
    game.courtSide = 0; // player 0 serves from the left half, as on odd points
    game.players[0].posX = -1000;
    waitFor("the view at x -1000", () -> game.offsetX == 10);
    int[] last = {10};
    int[] largestStep = {0};
    // From offset 10 at x -1000, holding '5' walks player 0 to -4000, where the offset should
    // reach 38. Each poll records the offset's change since the last poll, and that change must
    // stay within 3.
    press(KEY_5, "player 0 at the left end", () -> {
      largestStep[0] = Math.max(largestStep[0], Math.abs(game.offsetX - last[0]));
      last[0] = game.offsetX;
      return game.players[0].posX == -4000;
    });
    assertEquals(38, game.offsetX);
    assertTrue("a step of " + largestStep[0], largestStep[0] <= 3);
  }

  @Test
  public void theGameWonBannerNamesTheWinnerInItsMiddle() throws InterruptedException {
    // Stopping the loop leaves the back buffer to this thread. White in both 64-pixel halves of
    // rows 70 to 84 shows that the text crosses x 64.
    stopGame();
    game.players[0] = new Player();
    game.players[1] = new Player();
    game.gameWon = true;
    game.lastGameWinner = 0;
    game.canDraw = true;
    game.clearScreen();
    game.drawScoreBanner("gamewon");
    assertTrue(whitePixels(0, 70, 64, 15) > 0);
    assertTrue(whitePixels(64, 70, 64, 15) > 0);
  }
}
