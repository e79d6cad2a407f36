package tennis;

/**
 * The ball, or its shadow: world position and speed, and the sprite it is drawn with.
 */
public class Ball {
  public int spriteId;
  public boolean active;
  public boolean landed;
  public int posX;
  public int posY;
  public int height;
  public int prevX;
  public int prevY;
  public int prevHeight;
  public int velX;
  public int velY;
  public int velZ;
  public int power;                 // serve power
  public int screenX;
  public int screenY;

  /**
   * Only the sprite is set; the ball starts inactive and landed false, at the origin, with no
   * speed.
   */
  public Ball(int spriteId) {
    this.spriteId = spriteId;
  }
}
