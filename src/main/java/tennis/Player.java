package tennis;

/**
 * One tennis player: court position, animation, serve and score state.
 */
public class Player {
  public int state;                 // 1 idle, 2 walk, 3 serve, 4 forehand, 5 backhand, 6 serve start
  public int posX;
  public int posY;                  // world position
  public int prevPosX;
  public int prevPosY;
  public int height;
  public int screenX;
  public int screenY;               // projected position
  public int frame;                 // sprite slot
  public int frameTimer;
  public int frameDelay;
  public int spinSteps;
  public boolean facingRight;
  public boolean swung;
  public boolean hasBall;
  public boolean serving;
  public int rallyStage;            // 1 first serve, 2 second serve, 3 serve pair over
  public int faultCount;
  public int points;
  /**
   * Shown form of points, set by the game's updateScore, such as "15", "40" or "adv".
   */
  public String scoreText;
  public int gamesWon;
  public int setsWon;
  /**
   * Rises once for each match won, however often updateScore runs afterwards.
   */
  public int matches;
  public boolean matchOver;
  public String zone;               // court quarter for the CPU's shot choice
}
