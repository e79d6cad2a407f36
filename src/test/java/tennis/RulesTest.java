/*
 * Checks scoring and line calls without playing a match: each test writes the fields a situation
 * needs, calls updateScore, judgeBall or updateBall, and reads back score text, flags, counts and
 * serve stage. Player 0 hits towards positive y and the CPU towards negative y.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The scoring and line-call rules, called on the game while its thread waits on the title. */
public class RulesTest extends GameHarness {
  Player p0;
  Player p1;

  @Before
  public void freshPlayers() {
    p0 = game.players[0] = new Player();
    p1 = game.players[1] = new Player();
    game.ball = new Ball(63);
    game.ballShadow = new Ball(64);
  }

  /**
   * updateScore fills scoreText and may settle a game, so counts read back afterwards can already
   * be reset.
   */
  String score(int points0, int points1) {
    p0.points = points0;
    p1.points = points1;
    game.updateScore();
    return p0.scoreText + "-" + p1.scoreText;
  }

  void games(int games0, int games1) {
    p0.gamesWon = games0;
    p1.gamesWon = games1;
    game.gameWon = game.setWon = false;
  }

  @Test
  public void pointsDeuceAdvantageAndAGameByTwo() {
    // Points 0 to 3 read 0, 15, 30 and 40; level scores from 3 on read 40-40, and one point ahead
    // reads adv.
    assertEquals("0-0", score(0, 0));
    assertEquals("15-0", score(1, 0));
    assertEquals("30-15", score(2, 1));
    assertEquals("40-30", score(3, 2));
    assertEquals("40-40", score(3, 3));
    assertEquals("adv-40", score(4, 3));
    assertEquals("40-40", score(4, 4));
    assertEquals("40-adv", score(4, 5));
    assertFalse(game.gameWon);
    // At 4-6 player 1 is two ahead: he takes the game, both counts reset and he serves. A score of
    // 4-2 then gives player 0 a game and the serve.
    score(4, 6);
    assertTrue(game.gameWon);
    assertEquals(1, p1.gamesWon);
    assertEquals(0, p0.points + p1.points);
    assertEquals("the serve changes after a game", 1, game.servingPlayer);
    score(4, 2);
    assertEquals(1, p0.gamesWon);
    assertEquals(0, game.servingPlayer);
  }

  @Test
  public void aSetAtSixWithTwoGamesLeadOrAtSevenFive() {
    // 5-4 plus a game is 6-4, a set. From 5-5, one game gives 6-5, which is no set, and another
    // gives 7-5.
    games(5, 4);
    score(4, 0);
    assertTrue(game.setWon);
    assertEquals(1, p0.setsWon);
    assertEquals(0, p0.gamesWon + p1.gamesWon);
    games(5, 5);
    score(0, 4);
    assertFalse("6-5 is no set", game.setWon);
    score(0, 4);
    assertTrue(game.setWon);
    assertEquals(1, p1.setsWon);
  }

  @Test
  public void aTiebreakAtSixAllToSevenByTwoWinsTheSet() {
    // Player 1 levels at 6-6, which starts the tiebreak. Its points show as plain numbers, and 8-6
    // is the first two-point lead.
    games(6, 5);
    score(0, 4);
    assertTrue(game.tiebreak);
    games(6, 6);
    assertEquals("6-6", score(6, 6));
    assertEquals("7-6", score(7, 6));
    assertFalse(game.gameWon);
    score(8, 6);
    assertTrue("a won tiebreak wins the set 7-6", game.setWon);
    assertEquals(1, p0.setsWon);
    assertFalse(game.tiebreak);
    assertEquals("both players start the next game at 0", 0, p0.points + p1.points);
  }

  @Test
  public void theMatchAtThreeSetsIsCountedOnce() {
    p0.setsWon = 2;
    games(5, 0);
    score(4, 0);
    assertTrue(game.matchWon);
    assertEquals(1, p0.matches);
    // Further updates must not count the match again, and the sets return to 0.
    for (int frame = 0; frame < 5; frame++) {
      game.updateScore();
    }
    assertEquals(1, p0.matches);
    assertEquals(0, p0.setsWon + p1.setsWon);
  }

  /** A serve by the given player that lands at x, y, with that player's serve stage. */
  void serve(int server, int stage, int courtSide, int x, int y) {
    ballAt(server, stage, courtSide, x, y);
    game.judgeBall();
  }

  /** The ball at x, y, on the ground, last hit by the given player who serves with that stage. */
  void ballAt(int server, int stage, int courtSide, int x, int y) {
    // hasBall marks the last hitter, inPlay marks a serve in flight (the rally helper clears it),
    // and landed false means no bounce yet.
    game.servingPlayer = server;
    game.courtSide = courtSide;
    game.players[server].rallyStage = stage;
    game.players[server].hasBall = true;
    game.players[1 - server].hasBall = false;
    game.inPlay = true;
    game.pointEnded = false;
    game.ball.landed = false;
    game.ball.posX = x;
    game.ball.posY = y;
    game.ball.height = 0;
  }

  @Test
  public void aServeFaultGivesASecondServeAndADoubleFaultThePoint() {
    // Player 0's serve at y 3000 is in. At 8000 a first serve is a fault, moving the stage from 1
    // to 2 with no point; at stage 2 it is a double fault, giving stage 3 and a point to player 1.
    serve(0, 1, 0, 1000, 3000);
    assertFalse("in the service box", game.pointEnded);
    serve(0, 1, 0, 1000, 8000);
    assertTrue(game.pointEnded);
    assertEquals(2, p0.rallyStage);
    assertEquals(0, p1.points);
    serve(0, 2, 0, 1000, 8000);
    assertEquals(3, p0.rallyStage);
    assertEquals(1, p1.points);
  }

  @Test
  public void theCpusServiceBoxIsAsDeepOnBothSides() {
    // The CPU's serve at y -6200 is in from both court sides, and at -6600 it is a fault.
    serve(1, 1, 0, -1000, -6200);
    assertFalse(game.pointEnded);
    serve(1, 1, 1, 1000, -6200);
    assertFalse(game.pointEnded);
    serve(1, 1, 0, -1000, -6600);
    assertTrue(game.pointEnded);
    assertEquals(2, p1.rallyStage);
  }

  /** A serve by the given player, with that stage, that meets the net. */
  void serveIntoTheNet(int server, int stage) {
    // The ball starts 100 short of y 0 on the server's side at height 500, and one update with a
    // speed of 300 carries it across.
    int side = (server == 0) ? -1 : 1;
    ballAt(server, stage, 0, 0, 100 * side);
    game.ball.height = 500;
    game.ball.velY = -300 * side;
    game.ball.velZ = 0;
    game.updateBall();
  }

  @Test
  public void aServeIntoTheNetIsAFaultForBothPlayers() {
    serveIntoTheNet(0, 1);
    assertTrue(game.pointEnded);
    assertEquals(2, p0.rallyStage);
    serveIntoTheNet(0, 2);
    assertEquals(1, p1.points);
    serveIntoTheNet(1, 1);
    assertEquals(2, p1.rallyStage);
    assertEquals("no point on a first serve", 0, p0.points);
    serveIntoTheNet(1, 2);
    assertEquals(1, p0.points);
    assertEquals(3, p1.rallyStage);
  }

  /** A rally ball hit by the given player that bounces at x, y. */
  void bounce(int hitter, boolean bouncedBefore, int x, int y) {
    ballAt(hitter, 1, 0, x, y);
    game.inPlay = false;
    game.ball.landed = bouncedBefore;
    game.judgeBall();
  }

  @Test
  public void outsAndSecondBouncesLoseThePoint() {
    // A bounce long at y 13200 and one wide at x 3800 each give player 1 a point. Player 1's ball
    // at y 2000 lands on his own half, which gives player 0 a point. A second bounce on player 0's
    // half gives player 1 his third point.
    bounce(0, false, 0, 5000);
    assertFalse("in the court", game.pointEnded);
    bounce(0, false, 0, 13200);
    assertTrue(game.pointEnded);
    assertEquals("long", 1, p1.points);
    bounce(0, false, 3800, 5000);
    assertEquals("wide", 2, p1.points);
    bounce(1, false, 0, 2000);
    assertEquals("on the hitter's own side", 1, p0.points);
    bounce(1, true, 0, -5000);
    assertEquals("a second bounce on the other side", 3, p1.points);
  }
}
