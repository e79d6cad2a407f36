/*
 * Runs a tennis match on a MIDP canvas, on its own thread started by the constructor: players[0]
 * is moved by the keys on the negative-y half, and players[1] is moved by code on the positive-y
 * half. run sets up a back buffer capped at 128x160 and loads the menu art. Each pass of its loop
 * then runs the menu while inMenu is set, reads input, moves the opponent, steps and draws the
 * ball, animates both players, judges bounces, updates the score, and finally copies the buffer to
 * the screen and paces the frame. Court positions are integers, with x across the net, y along the
 * court and a separate height, and every draw turns them into pixels through project, which writes
 * its result into the shared projected array. Key callbacks on the event thread write keysDown and
 * the game thread polls it. Rally state such as inPlay, pointEnded, servingPlayer, courtSide and
 * each player's rallyStage is shared by the input, judging and scoring methods, so they depend on
 * the fixed order of calls in run.
 */
package tennis;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves both as the display, through paint and the key callbacks, and as the Runnable whose run
 * method holds the game loop; the two threads share keysDown, canDraw and the back buffer.
 */
public class TennisGame extends Canvas implements Runnable {
  /**
   * Read by showTitle, whose loop ends with demoMode set back to true once this is set.
   */
  boolean quit = false;                     // Quit gioco 0/1
  /**
   * Together with demoMode, this keeps the title screen up; while both are set, handleInput checks
   * only keys 0 and 5 and returns.
   */
  boolean titleShown = true;   // show title screen
  long lastFrameTime;                             // frame timer
  /**
   * Milliseconds carried between calls of limitFrameRate; positive means frames ran fast and must
   * wait, negative means they ran late and drawing is skipped.
   */
  int frameDebt;                                      // frame timing correction counter
  boolean repaintPending = false;                    // repaint flag
  SoundManager audio;
  /**
   * Cleared by refreshAudio when audio is already playing; while set, the title screen shows, the
   * menu blinks a label, and a match is cut off after two games in total.
   */
  boolean demoMode = true;                                 // active demo
  /**
   * Set by updateScore once two games have been played in demo mode; drawScoreBanner then counts
   * demoTimer up to 50 and sets exiting.
   */
  boolean demoPending = false;                             // demo game limit reached
  int demoTimer = 0;                                  // demo expiration
  int defaultDelay = 0;
  int bannerOffset = 0;                                            // context offset x
  int menuOffsetX = 0;                                             // menu option x-pos
  /**
   * Highlighted menu row, kept in 0..3 by wrapping: 0 play now, 1 court, 2 difficulty, 3 keys.
   */
  int menuSelection = 0;                                            // menu sel offset
  /**
   * Set to screenHeight / 6, which is 26 pixels on the capped 160-pixel screen; it spaces the menu
   * rows and the cursor sprite.
   */
  int lineHeight = 0;                                                     // menu line-height
  int bannerTick = 0;                                              // animation counter
  boolean matchWon = false;
  boolean setWon = false;
  /**
   * Consecutive frames the ball has lain on the ground while the point is live; checkFault replays
   * the serve past 10.
   */
  int faultTimer = 0;                                              // serve counter
  /**
   * Highest ball.power seen; drawPowerMeter draws this many bars, and run clears it whenever
   * inPlay is false.
   */
  int maxPower = 0;                                                // max power mem
  /**
   * True from startPoint until the serve key is first acted on, so a held key starts only one
   * serve per point; while true, animatePlayer also keeps player 0 inside its service half.
   */
  boolean serveReady = true;                                       // service req
  /**
   * Frames the computer has been waiting to serve; autoServe fires the serve when this reaches 60.
   */
  int hitTimer = 0;                                                // timer
  int pauseTicks = 0;                                              // pause
  int cameraHeight = 4;
  /**
   * While false, each loadSprite call redraws the loading screen; loadGameSprites and
   * loadResources set it.
   */
  boolean loaded = false;                                          // loading-set
  /**
   * Set by checkSetWin at six games all and cleared when a side reaches seven games; while set,
   * updateScore counts points as plain numbers.
   */
  public boolean tiebreak = false;
  public int setsPlayed = 0;                                           // set num
  /**
   * Extra frames added to the 40-frame pause after a point; updateScore sets it to 10 on every
   * call.
   */
  public int breakLength = 0;                                          // breaktime
  /**
   * Holds 0 or 1, written when a game is won and read by drawScoreBanner to pick which name
   * showWinner prints.
   */
  public int lastGameWinner = 0; // player game win
  /**
   * Holds 0..2 and is cycled from the menu; it picks menu sprite 4 + courtIndex and the court fill
   * colour in run, and it changes the opponent's step size in moveOpponent.
   */
  public int courtIndex = 0;                                           // background
  /**
   * Holds 0..2 and is cycled from the menu; it raises the computer's serve power, makes the first
   * variant of each computer shot more likely in chooseShot, and widens its chase area in
   * moveOpponent.
   */
  public int difficulty = 0; // cpu ai
  /**
   * Set by updateScore when a game ends and held through the pause until updatePoint starts the
   * next point; it selects the game banner.
   */
  boolean gameWon = false;                                             // side win
  int spare = 0;
  /**
   * Banner x position; it is reset to screenWidth before each pause and eased left by
   * drawScoreBanner.
   */
  int bannerX;                 // banner animation x
  int bannerTarget;            // banner animation target x
  /**
   * One of the labels s1a..s4b, set by chooseShotStyle from where both players stand and read by
   * chooseShot.
   */
  public String shotStyle;     // chosen shot strategy
  /**
   * Random value drawn by applySpin for the computer's return; while it is 0 a new value may be
   * drawn, and checkBallHit zeroes it once player 0 has hit.
   */
  int swing = 0;                                              // stroke/swing mem
  /**
   * True only for a frame in which updateBall pulled the ball back inside ±6000 across or ±14000
   * along the court.
   */
  public boolean ballClamped = false;                             // ball flag
  /**
   * Flipped by updateScore on every game won outside the tiebreak, and by animatePlayer when a
   * tiebreak faultCount reaches 3.
   */
  public int servingPlayer = 0; // current server
  /**
   * Service half in use; startPoint sets it to 1 when the points total is even and to 0 when it is
   * odd, and both the server's start x and judgeBall's service box depend on it.
   */
  public int courtSide; // court side 0/1
  /**
   * Winner of the last point; drawScoreBanner blinks that player's sprite.
   */
  public int lastScorer; // last point winner side
  /**
   * Set by endRally and cleared by startPoint; while set, judgeBall does nothing, handleInput
   * skips serving, and updatePoint counts the pause.
   */
  boolean pointEnded = false; // rally end
  /**
   * Frame-skip switch set by limitFrameRate: when false, drawSprite, drawText, drawLine and
   * clearScreen draw nothing, paint skips the copy, and flushScreen skips the repaint.
   */
  public boolean canDraw; // draw enabled
  /**
   * Landing point from simulateBall in court units; drawAimMarker overwrites both values with
   * screen pixels when it draws the marker.
   */
  public int bounceX; // predicted bounce x
  public int bounceY;                                          // predicted bounce y
  /**
   * True from startPoint through the serve; judgeBall clears it once a player swings or the ball
   * lands, and from then on the rally rules apply. endRally also clears it.
   */
  boolean inPlay = false;                                          // serve phase
  /**
   * Sideways spin built by applySpin; checkBallHit turns it into ball.velX.
   */
  public int spin = 0;                                              // ball spin
  public Random random = new Random();  // random stream
  public int cameraX;
  public int cameraY;
  public int cameraZ;                             // camera
  public int scaleX;
  public int scaleY;
  public int projDistance;                       // projection
  public int viewWidth;
  public int viewHeight;                                           // projection view
  /**
   * Shared output of project, with index 0 as screen x and index 1 as screen y; every call
   * overwrites it, so callers copy the pair before projecting again.
   */
  public int[] projected = new int[2];                   // projected x/y
  private final MIDlet1 midlet;
  public boolean exiting = false;                            // quit
  /**
   * All drawing goes through graphics into backBuffer, which is screenWidth by screenHeight; paint
   * copies it to the canvas at marginX, marginY.
   */
  public Graphics graphics;                                       // graphic context
  public Image backBuffer;                                    // off-screen buffer
  /**
   * Started by the constructor, so run begins as soon as the canvas is built.
   */
  public Thread gameThread = new Thread(this); // main game thread
  /**
   * Frames since the point ended; updatePoint starts the next point at 40 + breakLength, and
   * checkBallHit ignores hits unless this is 0.
   */
  public int pointDelay = 0;                                    //  delay
  /**
   * Loop counter shared by clearKeys, anyKeyPressed and waitForKeysUp, each of which sets it to 0
   * before scanning.
   */
  public int keyIndex = 0;                                       //  index
  public int frameSpeed = 1;
  /**
   * Canvas size capped by initScreen at 128 by 160; all layout and projection use these values
   * rather than the canvas size.
   */
  public int screenWidth;
  public int screenHeight;                                        // screen width/height
  /**
   * Scroll added to every court drawing; run recomputes it each frame from player 0's x and the
   * ball's y.
   */
  public int offsetX = 0;
  public int offsetY = 0;                                        // camera x/y offset
  public volatile boolean[] keysDown = new boolean[80]; // key input, re-read on every pass of a wait
  /**
   * Sprite slots: 3 net, 4..6 courts, 10 loading image, 11..17 and 20..30 player 0 frames, 31..37
   * and 40..50 the same frames for player 1 (20 higher), 60..66 effects, 68 menu splash. A failed
   * load leaves a slot as it was.
   */
  public Image[] sprites = new Image[70];                // gfx array
  /**
   * Created in loadResources; index 0 starts on the negative-y half and index 1 on the positive-y
   * half.
   */
  public Player[] players = new Player[2];                    // player record
  /**
   * Created with sprite 63 in loadResources; posX and posY are its ground position, and height
   * rises by velZ / 100 each frame.
   */
  public Ball ball;
  /**
   * Kept at the ball's ground position with height 0; judgeBall treats ball.height equal to this
   * height as ground contact.
   */
  public Ball ballShadow;                                    // ball shadow
  int marginX = 0;
  /**
   * Half the space left over when the canvas is larger than 128x160, so the back buffer is
   * centred; a 240x320 canvas gives 56 and 80.
   */
  int marginY = 0;                                              // center-x,y
  /**
   * Makes the first paint black out the whole canvas, including the margins the back buffer never
   * covers.
   */
  boolean firstPaint = true;                                        // paint mode
  public int cursorY = 0;                                          // menu option y-pos
  /**
   * Keeps the menu loop running; handleInput clears it on play now and sets it again on back to
   * menu.
   */
  boolean inMenu = true;                                             // menu-set
  Runtime runtime;
  /**
   * Nine court line segments in screen pixels, computed once by initCourtLines; drawLine adds the
   * current scroll when they are drawn.
   */
  public int[] courtLineX1 = new int[9];
  public int[] courtLineY1 = new int[9];                    // court line pts
  public int[] courtLineX2 = new int[9];
  public int[] courtLineY2 = new int[9];                    // court line pts



  /**
   * Starts the music if audio.isPlaying() reports false, and resets the frame clock so
   * limitFrameRate measures from the moment audio starts. If audio is already playing, demo mode
   * is switched off instead.
   */
  public void refreshAudio() {
        if (!audio.isPlaying()) {
            audio.start();
            resetFrameTimer(); // frame timer
        } else {
            demoMode = false; // full version
        }
    }


  /**
   * Must run before anything draws or projects, because it creates the back buffer and sets the
   * screen size that project reads.
   */
  public void initScreen() { // init canvas
	  runtime = Runtime.getRuntime();                               // runtimeobject
    screenWidth = this.getWidth(); // screen = canvas w
    screenHeight = this.getHeight(); // screen = canvas h
    // Caps the working width at 128 and centres it; for example, a 176-pixel-wide canvas gives
    // marginX 24.
    if (screenWidth > 128) {
      marginX = (screenWidth - 128) >> 1;
      screenWidth = 128;
    }
    // The height is capped the same way at 160, with marginY taking half the remainder.
    if (screenHeight > 160) {
      marginY = (screenHeight - 160) >> 1;
      screenHeight = 160;
    }
    defaultDelay = 100;
    bannerX = screenWidth;
    bannerTarget = screenHeight;
    lineHeight = screenHeight / 6;
    // The buffer has the capped size, so game drawing never reaches the margins.
    backBuffer = Image.createImage(screenWidth, screenHeight);
    graphics = backBuffer.getGraphics();
      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_BOLD, Font.SIZE_SMALL));

    graphics.setColor(250, 70, 90);
  }


  /**
   * Loads the menu art: three court images, the effect sprites and the menu splash. It then drops
   * slot 10 and sets loaded, so later loadSprite calls stop redrawing the loading screen.
   */
  public void loadGameSprites() { // core gfx
	  loadSprite(4, "/campi/campo1b.png");                          // court1
    loadSprite(5, "/campi/campo2b.png");                          // court2
    loadSprite(6, "/campi/campo3b.png");                          // court3
    loadSprite(60, "/effect/moro+.png");
    loadSprite(61, "/effect/biond+.png");
    loadSprite(62, "/effect/palla.png");                           // cursor
    loadSprite(66, "/effect/pallafuoco.png");
    loadSprite(68, "/effect/Menu_01.png");                           // splash
    // Slot 10 is drawn only by loadSprite's loading screen, which stops once loaded is set on the
    // next line.
    sprites[10] = null;
    loaded = true;
  }


  /**
   * Frees the courts, slot 10 and the menu splash before the match sprites load, then asks the VM
   * to collect twice.
   */
  public void releaseSprites() { // kill gfx
    sprites[4] = null;
    sprites[5] = null;
    sprites[6] = null;
    sprites[10] = null;
    sprites[68] = null;
    System.gc();
    runtime.gc();
  }


  /**
   * Entered from the menu's play now: it frees the menu art, loads the net, both players' frames
   * and the ball sprites, then builds both players and the ball and starts the first point with
   * player 0 serving.
   */
  public void loadResources() { // load gfx
	showMessage("loading...");
    try {
      // Freeing the menu art first leaves room for the match images, and the gc requests between
      // groups give the collector chances to reclaim memory while loading.
      releaseSprites();
      System.gc();
      runtime.gc();
      loadSprite(3, "/campi/rete.png");                          // net
      loadSprite(11, "/attesa/attesa1.png");                          // idle0
      loadSprite(12, "/attesa/attesa2.png");                          // idle1
      loadSprite(13, "/attesa/attesa3.png");                          // idle2
      loadSprite(14, "/attesa/attesa4.png");                          // idle3
      loadSprite(15, "/attesa/attesa5.png");                          // idle4
      System.gc();
      loadSprite(16, "/cammina/cammina1.png");                          // walk0
      loadSprite(17, "/cammina/cammina2.png");                          // walk1
      loadSprite(20, "/servizio/servizio1.png");                          // serv0
      loadSprite(21, "/servizio/servizio2.png");                          // serv1
      loadSprite(22, "/servizio/servizio3.png");                          // serv2
      loadSprite(23, "/servizio/servizio4.png");                          // serv3
      loadSprite(24, "/dritto/dritto1.png");                          // hit0
      loadSprite(25, "/dritto/dritto2.png");                          // hit1
      loadSprite(26, "/dritto/dritto3.png");                          // hit2
      loadSprite(27, "/dritto/dritto4.png");                          // hit3
      loadSprite(28, "/rovescio/rovescio1.png");                      // backhand0
      loadSprite(29, "/rovescio/rovescio2.png");                      // backhand1
      loadSprite(30, "/rovescio/rovescio3.png");                      // backhand2
      loadSprite(31, "/attesa2/attesa1.png");                          // idle0
      loadSprite(32, "/attesa2/attesa2.png");                          // idle1
      loadSprite(33, "/attesa2/attesa3.png");                          // idle2
      loadSprite(34, "/attesa2/attesa4.png");                          // idle3
      loadSprite(35, "/attesa2/attesa5.png");                          // idle4
      runtime.gc();
      loadSprite(36, "/cammina2/cammina1.png");                          // walk0
      loadSprite(37, "/cammina2/cammina2.png");                          // walk1
      loadSprite(40, "/servizio2/servizio1.png");                          // serv0
      loadSprite(41, "/servizio2/servizio2.png");                          // serv1
      loadSprite(42, "/servizio2/servizio3.png");                          // serv2
      loadSprite(43, "/servizio2/servizio4.png");                          // serv3
      runtime.gc();
      loadSprite(44, "/dritto2/dritto1.png");                          // hit0
      loadSprite(45, "/dritto2/dritto2.png");                          // hit1
      loadSprite(46, "/dritto2/dritto3.png");                          // hit2
      loadSprite(47, "/dritto2/dritto4.png");                          // hit3
      runtime.gc();
      loadSprite(48, "/rovescio2/rovescio1.png");                      // backhand0
      loadSprite(49, "/rovescio2/rovescio2.png");                      // backhand1
      loadSprite(50, "/rovescio2/rovescio3.png");                      // backhand2
      loadSprite(63, "/effect/palla.png");                          // ball
      loadSprite(64, "/effect/ombra.png");     // shadow
      loadSprite(65, "/effect/mirino.png");                           // aim marker
    } catch (Exception e) {
      System.out.println(e.toString());
    }
    try {
      // Player 0 begins near its baseline at y -12000 in idle frame 11; startPoint below moves it
      // to the serving spot anyway.
      players[0] = new Player();
      players[0].state = 1;
      players[0].posX = -2000;
      players[0].posY = -12000;
      project(players[0].posX, 0, players[0].posY); // projection
      players[0].screenX = projected[0];                        // x to screen
      players[0].screenY = projected[1];                        // y to screen
      players[0].frame = 11;
      // A frameTimer and frameDelay of 4 make animatePlayer change frame on every fourth call.
      players[0].frameTimer = 4;
      players[0].frameDelay = 4;
      players[0].spinSteps = 0;
      players[0].facingRight = true;
      players[0].swung = false;
      players[0].hasBall = false;
      players[0].serving = true;
      players[0].rallyStage = 0;
      players[0].gamesWon = 0;
      players[0].setsWon = 0;
      // ecco la palla
      ball = new Ball(63);
      // These position and velocity values are replaced by startPoint below, which puts the ball
      // on the server.
      ball.active = false;
      ball.posX = 0; // x
      ball.posY = 11000;
      project(ball.posX, 0, ball.posY);
      ball.screenX = projected[0];
      ball.screenY = projected[1];// screen posx/y
      ball.velX = 0;
      ball.velY = 800;
      ball.velZ = 4000;
      ball.height = 1500;
      // The shadow is a second Ball drawn with sprite 64.
      ballShadow = new Ball(64);
      ballShadow.posX = ball.posX;
      ballShadow.posY = ball.posY;
      project(ballShadow.posX, 0, ballShadow.posY);
      ballShadow.screenX = projected[0];
      ballShadow.screenY = projected[1];
      // fine della palla
      players[1] = new Player();
      players[1].state = 1;
      players[1].posX = 2000;
      players[1].posY = 12500;
      project(players[1].posX, 0, players[1].posY);
      players[1].screenX = projected[0];
      players[1].screenY = projected[1];
      players[1].frame = 31;
      players[1].frameTimer = 4;
      players[1].frameDelay = 4;
      players[1].spinSteps = 0;
      players[1].facingRight = false;
      players[1].swung = false;
      players[1].hasBall = false;
      players[1].serving = false;
      players[1].rallyStage = 0;
      players[1].gamesWon = 0;
      players[1].setsWon = 0;
      servingPlayer = 0;
      courtSide = 0;
      // startPoint reads both players and the ball, so it runs only after all of them exist.
      startPoint(0);
      loaded = true;
    } catch (NullPointerException e) {
      ;
    }
  }


  /**
   * Puts match options and rally state back to their start values, which include court 0 and
   * difficulty 0, and frees the match sprites so the menu art can be loaded again. The gc request
   * in finally runs even if the nulling throws.
   */
  public void unloadCourtSprites() {
    tiebreak = false;
    courtIndex = 0;
    difficulty = 0;
    setsPlayed = 0;
    gameWon = false;
    ballClamped = false;
    servingPlayer = 0;
    courtSide = 0;
    pointEnded = false;
    inPlay = false;
    spin = 0;
    pointDelay = 0;
    cursorY = 0;
    try {
      sprites[3] = null;
      sprites[11] = null;
      sprites[12] = null;
      sprites[13] = null;
      sprites[14] = null;
      sprites[15] = null;
      sprites[16] = null;
      sprites[17] = null;
      sprites[20] = null;
      sprites[21] = null;
      sprites[22] = null;
      sprites[23] = null;
      sprites[24] = null;
      sprites[25] = null;
      sprites[26] = null;
      sprites[27] = null;
      sprites[28] = null;
      sprites[29] = null;
      sprites[30] = null;
      sprites[31] = null;
      sprites[32] = null;
      sprites[33] = null;
      sprites[34] = null;
      sprites[35] = null;
      sprites[36] = null;
      sprites[37] = null;
      sprites[40] = null;
      sprites[41] = null;
      sprites[42] = null;
      sprites[43] = null;
      sprites[44] = null;
      sprites[45] = null;
      sprites[46] = null;
      sprites[47] = null;
      sprites[48] = null;
      sprites[49] = null;
    } catch (Exception e) {
      return;
    } finally {
      System.gc();
    }
  }


  /**
   * Fills one sprite slot; any exception from createImage is swallowed, so a missing file leaves
   * the slot unchanged and loading carries on.
   */
  public void loadSprite(int index, String filePath) {
    try {
    	try {
      sprites[index] = Image.createImage(filePath);
    	}catch (NullPointerException e) {

    	}
    	
    	
    } catch (Exception e) {
    
    }
    // Until loading is marked done, each call repaints the loading screen as a black fill with
    // slot 10 centred. This needs sprites[10], which is why run loads that slot first.
    if (!loaded) {
      canDraw = true;
      graphics.setColor(0, 0, 0);
      if (canDraw) {
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawSprite(10, (screenWidth - sprites[10].getWidth()) >> 1,
                   (screenHeight - sprites[10].getHeight()) >> 1);
        this.serviceRepaints();
        this.repaint();
        try {
          this.wait(1000);
        } catch (Exception e) {
          ;
        }
      }
    }
  }


  /**
   * Always draws in white whatever r, g and b hold; when center is true, xPos is ignored and the
   * text is centred on the screen.
   */
  public void drawText(String msg, int xPos, int yPos, int r, int g, int b,
                       boolean center) {
      graphics.setColor(255, 255, 255);
    if (!center) {
      if (canDraw) {
        graphics.drawString(msg, xPos, yPos, Graphics.TOP | Graphics.LEFT);
      }
    } else if (center == true) {
      if (canDraw) {
        graphics.drawString(msg, screenWidth >> 1, yPos,
                                    Graphics.TOP | Graphics.HCENTER);

      }
    }
  }


  /**
   * run calls this before the main loop so that no key counts as held at the start.
   */
  public void clearKeys() {
    keyIndex = 0;
    while (keyIndex <= (keysDown.length - 1)) { // reset: key array
      try {
        keysDown[keyIndex] = false;
      } catch (NullPointerException e) {
        ;
      }
      keyIndex++;
    }
  }


  /**
   * Places the sprite's top-left corner at the point given; callers subtract their own offsets to
   * centre or anchor it.
   */
  public void drawSprite(int index, int xPos, int yPos) {
    if (canDraw) {
      graphics.drawImage(sprites[index], xPos, yPos,
                                Graphics.TOP | Graphics.LEFT);
    }
  }


  /**
   * Runs on the event thread after repaint; it only copies the finished back buffer, and skips
   * even that on frames limitFrameRate has marked for skipping.
   */
  protected void paint(Graphics g) {
    if (firstPaint) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      firstPaint = false;
    }
    if (canDraw) { // draw backbuffer
      g.drawImage(backBuffer, marginX, marginY, Graphics.TOP | Graphics.LEFT);
    }
  }


  protected void keyPressed(int keyCode) {
    // keysDown is indexed by the absolute key code; codes of 80 or more are not kept. In
    // handleInput, 48..57 are the keys '0'..'9', 35 is '#', and 1..5 are handled alongside up,
    // down, left, right and fire.
    if (Math.abs(keyCode) < keysDown.length) {
      keysDown[Math.abs(keyCode)] = true;
    }
  }


  /**
   * Replays the serve when the ball rests on the ground while the point is still live. Frames 1 to
   * 10 at height 0 raise faultTimer to 10; the 11th makes it 11, and startPoint runs with power
   * cleared. Any frame off the ground resets the count.
   */
  public void checkFault() {
    
      if ((ball.height == 0) & (pointEnded == false)) {
      faultTimer += 1;
    } else {
      faultTimer = 0;
    }
    
    if(faultTimer > 10) {
        ball.power = 0;
        faultTimer = 0;
        startPoint(servingPlayer);
    }
   
  }


 
  /**
   * Scans all 80 key flags and returns at the first one held.
   */
  public boolean anyKeyPressed() { // input event
	  keyIndex = 0;
    while (keyIndex < keysDown.length) {
      if (keysDown[keyIndex]) {
        return true;
      }
      keyIndex++;
    }
    return false;
  }


  /**
   * Busy-waits on the game thread until every key flag is clear, relying on keyReleased on the
   * event thread to clear them; a key held down keeps the game here. Menu moves call it so one
   * press moves the cursor only once.
   */
  public void waitForKeysUp() { // input event
	  keyIndex = 0;
    // keysDown is volatile, so this spin sees releases written by the event thread.
    while (keyIndex < keysDown.length) {
      while (keysDown[keyIndex]) {
        ;
      }
      keyIndex++;
    }
  }


  /**
   * Mirror of keyPressed: codes whose absolute value is 80 or more are ignored.
   */
  protected void keyReleased(int keyCode) {
    if (Math.abs(keyCode) < keysDown.length) {
      keysDown[Math.abs(keyCode)] = false;
    }
  }


  /**
   * Serves for the computer by faking key 7: after 60 waiting frames it sets keysDown[55] and a
   * power of 3 + 2 × difficulty (3, 5 or 7). handleInput calls it just before its key 7 test, so
   * the fake press is acted on in the same frame.
   */
  public void autoServe() {
    // When player 0 serves, the computer's serving flag is kept off, so the countdown below never
    // starts.
    if (servingPlayer == 0) {
      players[1].serving = false;
    }
    if ((players[1].serving == true) & (serveReady == true)) {
      players[0].swung = false;
    
     hitTimer += 1;
      pointEnded = false;
      if (hitTimer >= 60) {// cpu serves
        keysDown[55] = true;
        ball.power = 3 + (difficulty * 2);
        hitTimer = 0;
      }
    
    }
  }


  /**
   * Polled once per frame by run and by each pass of the menu and title loops, so the same key
   * flags mean cursor moves in the menu and player moves in a match. Each action tests both its
   * number key (48..57) and its alternative code (1..5).
   */
  public void handleInput() { // main user input event handler
    if (titleShown & demoMode) {
          if (keysDown[48] == true) { // register
            titleShown = false;
            audio.stop();
            resetFrameTimer();
        }
      if (keysDown[53] == true) {
        titleShown = false;
      } // exit title
      return;
    }
    // Serving is handled only during a match and while no point is over.
    if (((inMenu == false) & (pointEnded == false))) {
      autoServe();
      if (keysDown[55] == true) { // service
        // serveReady is cleared below, so holding key 7 starts only one serve per point.
        if (serveReady) { // once
          // With no stored power, velZ -20000 makes the ball drop about 212 units on the next
          // updateBall.
          if (ball.power == 0) {
            ball.velZ = -20000;
          }
          // A serve starts only from the idle frames (11..15 for player 0, 31..35 for player 1);
          // the serve animation then strikes the ball at its third frame.
          if ((players[0].serving == true)
              & ((players[0].frame >= 11) & (players[0].frame <= 15))) {
            players[0].state = 3;
            players[0].frame = 20;
          } else if ((players[1].serving == true)
                     & ((players[1].frame >= 31) & (players[1].frame <= 35))) {
            players[1].state = 3;
            players[1].frame = 40;
          }
          inPlay = true;
          serveReady = false;
        }
        // While player 0 serves and holds key 7, power rises by one per frame up to 100;
        // drawPowerMeter shows it, and animatePlayer turns it into speed when the ball is struck.
        if ((inPlay == true) & (servingPlayer == 0)
            & (players[0].hasBall == false)) {
          ball.power += 1;
          if (players[1].serving) {
            ball.power = 3 + (difficulty * 4);
          }
          if (ball.power > 100) {
            ball.power = 100;
          }
        }
      } 
    } 
      // Key 1 moves the menu cursor up with wrap-around, or steps player 0 by +250 in y, toward
      // the net, because player 0's half is negative y.
      if ((keysDown[49] == true) | (keysDown[1] == true)) { // up
      if (inMenu) {
        cursorY = 30 + (lineHeight * (--menuSelection));
        if (menuSelection < 0) {
          menuSelection = 3;
        }
        waitForKeysUp();
      } else if (players[0].state != 6) {
        players[0].prevPosY = players[0].posY;
        players[0].posY += 250;
        players[0].frame = 16;
        players[0].state = 2;
      }
    }
    // Sideways steps are blocked after a hit and during the serve swing, but the walk animation
    // still starts unless the player is waiting to serve (state 6).
    if (((keysDown[53] == true) | (keysDown[3] == true)) & (inMenu == false)) { // left
      if ((players[0].swung == false) & (players[0].state != 3)) { 
        players[0].prevPosX = players[0].posX;
        players[0].posX -= 250;
      }
      if (players[0].state != 6) {
        players[0].frame = 16;
        players[0].state = 2; // walk
      }
    }
    // Key 4 moves the cursor down with wrap-around, or steps player 0 back by 200, which is less
    // than the 250 forward step.
    if (((keysDown[52] == true) | (keysDown[2] == true))) { // down
      if (inMenu) {
        cursorY = 30 + (lineHeight * (++menuSelection));
        if (menuSelection > 3) {
          menuSelection = 0;
        }
        waitForKeysUp();
      } else if (players[0].state != 6) {
        players[0].prevPosY = players[0].posY;
        players[0].posY -= 200;
        players[0].frame = 16;
        players[0].state = 2;
      }
    }
    
    if (((keysDown[54] == true) | (keysDown[4] == true)) & (inMenu == false)) { // right
      if ((players[0].swung == false) & (players[0].state != 3)) {
        players[0].prevPosX = players[0].posX;
        players[0].posX += 200;
      }
      if (players[0].state != 6) {
        players[0].frame = 16;
        players[0].state = 2;
      }
    }
    // In the menu, # quits. During a match it swaps the match sprites for the menu art and runs
    // the menu from inside this call, so the game loop resumes only after the menu is left.
    if ((keysDown[35] == true)) {
      waitForKeysUp(); // exit key
      if (inMenu == true) {
        this.clearScreen();
        inMenu = false;
        exiting = true; midlet.notifyDestroyed();
      } else { // reset->menu
        showMessage("back to menu");
        pointDelay = 40;
        unloadCourtSprites();
        loadGameSprites();
        canDraw = true;
        this.clearScreen();
        inMenu = true;
        runMenu();
      }
    }
    // Key 0 or fire acts on the highlighted row: row 0 leaves the menu and loads the match, rows 1
    // and 2 cycle court and difficulty through 0..2, and row 3 shows the controls. Flag 5 is
    // cleared by hand first, so waitForKeysUp does not block on it.
    if ((keysDown[48] == true) | (keysDown[5] == true)) { // key0 or joypad fire
      keysDown[5] = false;
      waitForKeysUp();
      if (inMenu == true) {
        if (menuSelection == 0) {
          inMenu = false;
          loadResources();
        }
        if (menuSelection == 1) {
          courtIndex++;
          if (courtIndex > 2) {
            courtIndex = 0;
          }
        } 
        if (menuSelection == 2) {
          difficulty++;
          if (difficulty > 2) {
            difficulty = 0;
          }
        } 
        if (menuSelection == 3) {
          this.clearScreen();
          showControls();
        }
      }
    }
  }


  /**
   * Advances the ball one frame in this order: fault check, landing prediction, move, gravity and
   * bounce, net, then walls.
   */
  public void updateBall() {
    checkFault(); // judge server
    // Predicts the landing point from the state before this frame's move and stores it in
    // bounceX/Y, which the CPU uses to chase the ball.
    simulateBall(ball.posX, ball.height, ball.posY, ball.velX, ball.velZ,
                         ball.velY);
    // The previous position lets the net test detect a crossing and put the ball back on its own
    // side.
    ball.prevX = ball.posX;
    ball.prevHeight = ball.height;
    ball.prevY = ball.posY; // old pos
    ball.posX += ball.velX;
    ball.posY += ball.velY; // pos+vel
    // Gravity lowers velZ by 1200 per frame and height changes by velZ / 100; a velZ of 7000 gives
    // +58, then +46, then +34, until it turns negative.
    ball.velZ -= 1200;
    ball.height += (ball.velZ / 100); // grav
    // Below ground, the ball is set to height 0 and bounces with nine tenths of its speed, so velZ
    // -5000 becomes 4500.
    if (ball.height < 0) {
      ball.velZ = -((ball.velZ * 9) / 10);
      ball.height = 0; // bounce
    }
    // posY * prevY is negative only when the ball changed sides of y 0 this frame; if it also did
    // so below height 900, it hit the net.
    if (((ball.height < 900) & ((ball.posY * ball.prevY) < 0))) {
      // The ball is put back on its own side, keeps half its along-court speed and a quarter of
      // its sideways speed, and reverses vertically at two thirds of its speed.
      ball.posX = ball.prevX; // net crossed
      ball.posY = ball.prevY;
      ball.velY = ball.velY >> 1;
      ball.velX = ball.velX >> 2;
      ball.velZ = -((ball.velZ * 2) / 3);
      // During the serve a net ball counts as a fault: the server's rallyStage advances, and when
      // it was already 2 the receiver gets the point and courtSide flips.
      if (inPlay) {
        if ((players[0].hasBall) & (((ball.posY <= 0) | (ball.posY > 11500)))) {
          lastScorer = 1;
          if (players[servingPlayer].rallyStage == 2) {
            players[servingPlayer].rallyStage += 1;
            players[1].points += 1;
            courtSide = 1 - courtSide;
            endRally(1);
          } else {
            players[servingPlayer].rallyStage += 1;
          }
          endRally(1);
        }
        if (players[1].hasBall == true) {
          if (((ball.posY > 0) | (ball.posY < -11500))) {
            lastScorer = 0;
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
              courtSide = 1 - courtSide;
              players[0].points += 1;
              endRally(0);
            } else {
              players[servingPlayer].rallyStage += 1;
            }
            endRally(0);
          } else if ((ball.landed == true) & (ball.height == ballShadow.height)) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
              courtSide = 1 - courtSide;
              players[1].points += 1;
              endRally(1);
            } else {
              players[servingPlayer].rallyStage += 1;
            }
          }
        }
      } else if ((ball.landed == true) & (ball.height == ballShadow.height)) {
        if (players[servingPlayer].rallyStage == 2) {
          players[servingPlayer].rallyStage += 1;
          courtSide = 1 - courtSide;
          players[1].points += 1;
          endRally(1);
        } else {
          players[servingPlayer].rallyStage += 1;
        }
      }
      // A low net hit also sends the ball back the way it came.
      if (ball.height < 700) {
        ball.velY = -ball.velY;
        ball.velX = -ball.velX;
        ball.velZ = -ball.velZ;
      } // bounce
    }
    // The ball is kept within ±6000 across and ±14000 along the court; at a wall both horizontal
    // speeds reverse at half strength and the vertical speed halves.
    ballClamped = false;
    if (ball.posY > 14000) {
      ballClamped = true;
      ball.posY = 14000;
    }
    if (ball.posY < -14000) {
      ballClamped = true;
      ball.posY = -14000;
    } // court
    if (ball.posX > 6000) {
      ballClamped = true;
      ball.posX = 6000;
    }
    if (ball.posX < -6000) {
      ballClamped = true;
      ball.posX = -6000;
    }
    if (ballClamped) {
      ball.velY = -(ball.velY >> 1);
      ball.velX = -(ball.velX >> 1);
      ball.velZ = ball.velZ >> 1;
    }
  }


  // predicts where the ball lands
  public void simulateBall(int xPos, int height, int yPos, int vx, int vz, int vy) {
    // Steps a copy of the ball's motion until its height is 0 or less and stores that point; a
    // ball already at height 0 gives its current point. vz >> 7 divides by 128 rather than
    // updateBall's 100, so the result only approximates the real path. The loop ends because vz
    // falls by 1200 per step.
    while (height > 0) {
      xPos += vx;
      yPos += vy;
      vz -= 1200;
      height += (vz >> 7);
    }
    this.bounceX = xPos;
    this.bounceY = yPos;
  }


  /**
   * Runs for each player every frame from animatePlayer. When the ball is within 1000 along and
   * 800 across the player, below height 2500 and moving toward that player, it picks a stroke,
   * hands the ball to that player and sets the return. No hit counts while pointDelay is above 0.
   */
  public void checkBallHit(int playerIndex) { // called every frame
    if ((players[playerIndex].swung == false) & (pointDelay == 0)) {
      if (((ball.posY <= (players[playerIndex].posY + 1000))
           & (ball.posY >= (players[playerIndex].posY - 1000))
           & (ball.height < 2500))) { // pos bat rng
        if ((ball.posX >= players[playerIndex].posX - 800)
            & (ball.posX <= players[playerIndex].posX + 800)) {
          // For player 0 this reads velY < 0, and for player 1 it reads velY < 2 × velY, which
          // means velY > 0; either way the ball must be heading to that player's end.
          if (ball.velY < (2 * playerIndex * ball.velY)) {
            players[playerIndex].state = chooseStroke(playerIndex); // hit state
            // A forehand or backhand (state 4 or 5) always returns the ball; the default state 1
            // returns it only in the rally, when inPlay is false.
            if ((players[playerIndex].state != 1)
                | (((players[playerIndex].state != 2) & (inPlay == false)))) {
              players[playerIndex].hasBall = true;
              players[1 - playerIndex].hasBall = false;
              players[playerIndex].swung = true;
              players[1 - playerIndex].swung = false;
              spin = 0;
              ball.landed = false;
              players[0].serving = false;
              players[1].serving = false;
              // The incoming speed is reversed first; player 0's keys or the computer's shot
              // choice below then replace it.
              ball.velY = -ball.velY;
              // Player 0's return depends on the held key: key 1 gives a fast, low shot (velY
              // 1250, velZ 450), key 4 a slow, high one (300, 18000), and otherwise a medium shot
              // (800, 7000). The last test always passes here, since key 49 is already known to be
              // up.
              if (players[0].hasBall) {
                if ((keysDown[49] == true) | (keysDown[1] == true))  {
                  // 1 - 2 × playerIndex is +1 for player 0 and -1 for player 1, so the ball always
                  // heads to the other end.
                  ball.velY = 1250 * (1 - (playerIndex * 2));
                  ball.velZ = 450;
                } else if ((keysDown[52] == true) | (keysDown[2] == true))  {
                  ball.velY = 300 * (1 - (playerIndex * 2));
                  ball.velZ = 18000;
                } else if (((keysDown[49] == false) | (keysDown[54] == false))) {
                  ball.velY = 800 * (1 - (playerIndex * 2));
                  ball.velZ = 7000;
                }
              }
              if (players[1].hasBall == true) {
                players[1].spinSteps = 0;
                chooseShotStyle();
                chooseShot();
              }
              // Every return restarts from height 1500 with no sideways speed; spin adds sideways
              // speed below.
              ball.height = 1500;
              ball.velX = 0;
            }
          }
        }
      } else {
        players[playerIndex].swung = false;
      }
    }
    // Once player 0 has hit, the computer may swing again and its swing value is cleared.
    if (players[0].swung == true) {
      players[1].swung = false;
      swing = 0;
    }
    // In the rally only, player 0 adds sideways spin by holding left or right after the hit, and
    // the ball moves opposite to spin × 8; spin 20 gives velX -160.
    if ((inPlay == false) & ((players[0].serving == false) & (players[1].serving == false))) {
      if (((keysDown[53] == true) | (keysDown[3] == true) | (keysDown[54] == true) | (keysDown[4] == true)) & playerIndex == 0) {
        applySpin(0);
        ball.velX = -(spin * 8);
      } else if ((inPlay == false) & (playerIndex == 1)
                 & (players[1].swung == true)) {
        applySpin(1);
        if ((ball.velX > -35) & (ball.velX < 35)) {
          ball.velX = (ball.velX - (spin * 2));
        }
      }
    }
  }


  /**
   * Sets the computer's return from shotStyle, choosing between two variants per style.
   * (random.nextInt() >>> 1) % 4 gives 0..3, and the first variant is taken when that is at most 1
   * + difficulty: half the time at difficulty 0, three times in four at 1, and always at 2. Depth
   * depends on distance from y 11500: standing at 12500 gives velY -800 + (-1000) / 30 = -833, and
   * at 8000 it gives -684.
   */
  public void chooseShot() {
    if (shotStyle == "s1a") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = -10;
      } else {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 0;
      }
    }
    if (shotStyle == "s1b") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 0;
      } else {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 10;
      }
    }
    if (shotStyle == "s2a") { // drive
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -1200 + (11500 - players[1].posY) / 30;
        ball.velZ = 700;
        ball.velX = 0;
      } else {
        ball.velY = -1200 + (11500 - players[1].posY) / 30;
        ball.velZ = 700;
        ball.velX = -10;
      }
    }
    if (shotStyle == "s2b") { // drive
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -1200 + (11500 - players[1].posY) / 30;
        ball.velZ = 700;
        ball.velX = 10;
      } else {
        ball.velY = -1200 + (11500 - players[1].posY) / 30;
        ball.velZ = 700;
        ball.velX = 0;
      }
    }
    if (shotStyle == "s3a") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 0;
      } else {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = -10;
      }
    }
    if (shotStyle == "s3b") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 0;
      } else {
        ball.velY = -800 + (11500 - players[1].posY) / 30;
        ball.velZ = 7000;
        ball.velX = 10;
      }
    }
    // The s4 styles send the ball high (velZ 20000), and their speed grows the nearer the computer
    // stands to the net: at y 8000, velY is -250 - 116 = -366.
    if (shotStyle == "s4a") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -250 - (11500 - players[1].posY) / 30;
        ball.velZ = 20000;
        ball.velX = 0;
      } else {
        ball.velY = -250 - (11500 - players[1].posY) / 30;
        ball.velZ = 20000;
        ball.velX = -10;
      }
    }
    if (shotStyle == "s4b") {
      if (((random.nextInt() >>> 1) % 4) <= (1 + difficulty)) {
        ball.velY = -250 - (11500 - players[1].posY) / 30;
        ball.velZ = 20000;
        ball.velX = 10;
      } else {
        ball.velY = -250 - (11500 - players[1].posY) / 30;
        ball.velZ = 20000;
        ball.velX = 0;
      }
    }
  } 

  /**
   * Sorts both players into zones and picks the computer's shot. Player 0 is in A or B when within
   * 4000 of the net and in C or D when further back, with A and C at x below 0. A computer far
   * back (A1/B1, beyond y 7000) plays s2 against a player near the net and s1 otherwise; closer in
   * (C1/D1) it plays s4 and s3. A position exactly on a boundary, or outside the x ranges, leaves
   * the old zone in place.
   */
  public void chooseShotStyle() {
    if ((players[0].posX < 0) & (players[0].posX > -4000)) { // on left
      if (players[0].posY > -4000) {
        players[0].zone = "A";
      }
      if (players[0].posY < -4000) {
        players[0].zone = "C";
      }
    }
    if ((players[0].posX >= 0) & (players[0].posX < 4000)) { // on right
      if (players[0].posY > -4000) {
        players[0].zone = "B";
      }
      if (players[0].posY < -4000) {
        players[0].zone = "D";
      }
    }
    if ((players[1].posX < 0) & (players[1].posX > -7000)) { // on left
      if (players[1].posY > 7000) {
        players[1].zone = "A1";
      }
      if (players[1].posY < 7000) {
        players[1].zone = "C1";
      }
    }
    if ((players[1].posX >= 0) & (players[1].posX < 7000)) { // on right
      if (players[1].posY > 7000) {
        players[1].zone = "B1";
      }
      if (players[1].posY < 7000) {
        players[1].zone = "D1";
      }
    }
    if ((players[1].zone == "A1") | (players[1].zone == "B1")) {
      if (players[0].zone == "A") {
        shotStyle = "s2a";
      }
      if (players[0].zone == "B") {
        shotStyle = "s2b";
      }
      if (players[0].zone == "C") {
        shotStyle = "s1a";
      }
      if (players[0].zone == "D") {
        shotStyle = "s1b";
      }
    }
    if ((players[1].zone == "C1") | (players[1].zone == "D1")) {
      if (players[0].zone == "A") {
        shotStyle = "s4a";
      }
      if (players[0].zone == "B") {
        shotStyle = "s4b";
      }
      if (players[0].zone == "C") {
        shotStyle = "s3a";
      }
      if (players[0].zone == "D") {
        shotStyle = "s3b";
      }
    }
  }


  /**
   * Builds spin after a hit, before the ball bounces. For player 0 in the rally, up to five frames
   * of holding left add 4 each (to 20) and right subtracts 4 (to -20), and the opposite key is
   * ignored once spin has a sign. The sixth call ends the swing. The computer draws one value per
   * hit: (nextInt() << 1) % 30 is even, in -28..28, and beyond ±10 spin becomes two thirds of it,
   * so 24 gives 16.
   */
  public void applySpin(int playerIndex) {
    if ((ball.landed == false) & (players[playerIndex].swung == true)) {
      if (playerIndex == 0) {
        if ((players[0].hasBall) & (inPlay == false) & (ball.posY < 0)) {
          if (players[0].spinSteps <= 4) {
            players[0].spinSteps++;
            if (((keysDown[53] == true) | (keysDown[3] == true)) & spin >= 0
                & inMenu == false) {
              spin += 4;
            } else if (((keysDown[54] == true) | (keysDown[4] == true))
                       & spin <= 0) {
              spin -= 4;
            }
          } else {
            players[0].swung = false;
            players[1].spinSteps = 5;
          }
        }
      } else if (playerIndex == 1) { // cpu
        if ((players[1].swung) & (inPlay == false) & (swing == 0)
            & (ball.landed == false)) {
          swing = (random.nextInt() << 1) % 30;
          if (((swing > 10) | (swing < -10))) {
            spin = (2 * swing) / 3;
          } else {
            spin = 0;
          }
        } else {
          players[1].swung = false;
          players[0].spinSteps = 0;
        }
      }
    }
  }


  /**
   * Turns a court point into back-buffer pixels; callers pass x, then height, then y along the
   * court. It divides by depth from a camera at height 13500 and z -29250, then scales by three
   * quarters. On the 128x160 screen, the centre of the net at ground level lands at (48, 58), the
   * far baseline centre at y 16, and the near one at y 134.
   */
  public int[] project(int xPos, int yPos, int zPos) { // fake 3d projection
    viewWidth = screenWidth;
    viewHeight = screenHeight;
    scaleX = 695;
    scaleY = 695; 
    projDistance = 9500; // depth scale
    cameraX = 0;
    cameraY = 13500;
    cameraZ = -29250;
    // The first term is 0 on a 128-wide screen; * 3 >> 2 is the three-quarter scale.
    projected[0] = (((screenWidth - 128) >> 1) + (((xPos - cameraX) * scaleX / (zPos - cameraZ + projDistance)) + (viewWidth >> 1)) * 3) >> 2;
    // Height is negated so that higher points appear higher on screen; on a 160-high screen the
    // first term adds 16, and the -250 lifts the whole court.
    projected[1] = ((((screenHeight - 128) >> 1) + ((-((yPos - cameraY) * scaleY / (zPos - cameraZ + projDistance))) + (viewHeight >> 1) - 250) * 3)) >> 2;
    return projected;
  }

 
  /**
   * Moves the ball, then draws shadow, ball and net in depth order: a low ball on the far half is
   * drawn before the net so the net covers it, otherwise the net goes first. The net sprite sits
   * at a fixed spot shifted only by the scroll.
   */
  public void drawBall(int index) {
    // The ball moves only through this call, once per frame, between drawing the two players.
    updateBall(); //ball
    // The shadow's height of 0 is what judgeBall compares the ball's height with to detect ground
    // contact.
    ballShadow.posX = ball.posX;
    ballShadow.posY = ball.posY;
    ballShadow.height = 0;
        project(ballShadow.posX, ballShadow.height, ballShadow.posY);
    ballShadow.screenX = projected[0];
    ballShadow.screenY = projected[1]; // projected screen x/y
    drawSprite(ballShadow.spriteId, ballShadow.screenX + (offsetX) - 3, ballShadow.screenY
                               - 3 + (offsetY));
    project(ball.posX, ball.height, ball.posY);
    ball.screenX = projected[0];
    ball.screenY = projected[1]; // projected screen x/y
    if ((ball.posY >= 0) & (ball.height < 1000)) {
      drawSprite(ball.spriteId, ball.screenX + (offsetX) - 3, ball.screenY
                                 - 5 + (offsetY));
      drawSprite(3, -3 + (offsetX) + (((screenWidth - 165) * 3) >> 2), (5 * 3)
                                 + (offsetY) + ((screenHeight - 102) >> 1));
    } else {
      drawSprite(3, -3 + (offsetX) + (((screenWidth - 165) * 3) >> 2), (5 * 3)
                                 + (offsetY) + ((screenHeight - 102) >> 1));
      drawSprite(ball.spriteId, (ball.screenX) + (offsetX) - 3, ball.screenY
                                 + (offsetY));
    }
  }


  /**
   * Moves the computer only while player 0 owns the ball. While velY is below 300 it steps back
   * 220 per frame. It chases the predicted bounce when that lies in its half inside a box that
   * shrinks by (2 - difficulty) × 150 on each side: at difficulty 0 that is x -2700..3700 and y
   * 0..11200, at 2 it is x -3000..4000 and y 0..11500.
   */
  public void moveOpponent() {
    if (players[0].hasBall) {
      if (ball.velY < 300) {
        players[1].posY -= 220;
      } // step back
      if (((bounceX < 4000 - ((2 - difficulty) * 150)) & (bounceX > -3000 + ((2 - difficulty) * 150)) &
            (bounceY < 11500 - ((2 - difficulty) * 150)) & (bounceY > 0) & (players[1].swung != true))) {
        players[1].frame = 36;
        players[1].state = 2;
        // Steps toward the bounce with a dead zone of 300 across and 100 along; step sizes shift
        // with courtIndex and difficulty, so court 1 at difficulty 2 moves +220 in x but -260 the
        // other way.
        if (players[1].posX < (bounceX - 300)) {
          players[1].posX += 250 - (10 * (courtIndex + difficulty));
        } else if (players[1].posX > bounceX + 300) {
          players[1].posX -= 250 - (10 * (courtIndex - difficulty));
        }
        if (players[1].posY > (bounceY + 100)) {
          players[1].posY -= 250 - (10 * (courtIndex - (difficulty)));
        } else if (players[1].posY < bounceY) {
          players[1].posY += 250 - (10 * (courtIndex + (difficulty)));
        }
      }
    }
  }


  /**
   * Picks the stroke when the ball is within 1500 along the court, either in the serve after it
   * has landed or at any time in the rally. A ball up to 1500 on the lower-x side and below height
   * 1500 gives a backhand (state 5, frame 28 or 48). One up to 1500 on the other side and below
   * 2500 gives a forehand (state 4, frame 24 or 44). Anything else resets to idle (state 1, frame
   * 11 or 31).
   */
  public int chooseStroke(int playerIndex) {

    if (((ball.posY <= (players[playerIndex].posY + 1500)) & (ball.posY >= (
                players[playerIndex].posY - 1500))) &&
        ((inPlay == true) & (ball.landed == true) | (inPlay == false))) {
      if (((ball.posX >= (players[playerIndex].posX - 1500)) &
            (ball.posX < players[playerIndex].posX) &
            (ball.height < 1500))) { // backhand hit
        players[playerIndex].frame = 28 + (playerIndex * 20);
        return 5;
      } else if (((ball.posX <= (players[playerIndex].posX + 1500)) &
                  (ball.posX >= players[playerIndex].posX) &
                  (ball.height < 2500))) { // forehand hit
        players[playerIndex].frame = 24 + (playerIndex * 20);
        return 4;
      }
    }
    players[playerIndex].frame = 11 + (playerIndex * 20);
    return 1; // default stroke
  }


  /**
   * Advances one player's animation by state, runs the hit test, keeps the player within bounds
   * and draws it. Frames are sprite slots, with player 1's 20 higher. A frame changes only when
   * frameTimer is 0; the timer is reloaded to 4 and counted down each call, so frames change on
   * every fourth call. Any exception skips the rest of that player's update for the frame.
   */
  public void animatePlayer(int playerIndex) {
    int base = playerIndex * 20;
    try {
      // Frame base (0 for player 0, 20 for player 1) is not one of that player's slots, so it
      // becomes idle.
      if (players[playerIndex].frame == 0 + base) {
        players[playerIndex].frame = 11 + base;
      }
      if (players[playerIndex].state == 1) { // state1 = idle
        if ((players[playerIndex].frame == 11 + base)
            & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 12 + base;
        } // frame
        else if ((players[playerIndex].frame == 12 + base)
                 & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 13 + base;
        } else if ((players[playerIndex].frame == 13 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 14 + base;
        } else if ((players[playerIndex].frame == 14 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 15 + base;
        } else if ((players[playerIndex].frame == 15 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 11 + base;
        } 
      } else if (players[playerIndex].state == 2) { // state2 = walk
        // Walking cycles frames 16 and 17 while any key at all is held, for either player, and
        // drops back to idle once none is.
        if ((players[playerIndex].frame == 16 + base)
            & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 17 + base;
        } 
        else if ((players[playerIndex].frame == 17 + base)
                 & (players[playerIndex].frameTimer == 0) && anyKeyPressed()) {
          players[playerIndex].frame = 16 + base;
        } 
        else if (((players[playerIndex].frame == 17 + base) &
                    (
                        players[playerIndex].frameTimer == 0)) &&
                    !anyKeyPressed()) {
          players[playerIndex].frame = 11 + base;
          players[playerIndex].state = 1;
        } 
      } else if (players[playerIndex].state == 3) { // state3 = serve
        if ((players[playerIndex].frame == 20 + base)
            & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 21 + base;
        } // frame
        else if ((players[playerIndex].frame == 21 + base)
                 & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 22 + base;
          // The ball is struck at the change to the third serve frame; this is the only place
          // where power becomes serve speed.
          if (inPlay) {
            serveReady = false;
            // Launch height grows with power, so power 5 gives 2535.
            ball.height = 2500 + (ball.power * 7); 
          if (players[0].serving == true) { // player
              // In the tiebreak, each strike at rallyStage 1 adds to the server's faultCount, and
              // at 3 the serve passes to the other player.
              if (tiebreak == true) {
                if (players[servingPlayer].rallyStage == 1) {
                  players[servingPlayer].faultCount++;
                }
                if (players[servingPlayer].faultCount == 3) {
                  servingPlayer = 1 - servingPlayer;
                }
              }
              players[0].hasBall = true;
              players[1].hasBall = false;
              players[0].swung = false;
              players[0].serving = true;
              players[1].serving = false;
              if (inPlay) {
                // Player 0 serves toward positive y faster with more power, so power 20 gives velY
                // 900; the vertical and sideways terms take their sign from courtSide and grow
                // with the server's x and power.
                ball.velY = (800 + (ball.power * 5));
                ball.velZ = ((((2 * courtSide) - 1) * players[playerIndex].posX * 3 / 10) - ((ball.power * 3) / 14) * 1250);
                ball.velX = (120 + (((((2 * courtSide) - 1) * players[playerIndex].posX) / 70) + (ball.power * 11)) * (1 - (2 * courtSide)));
              }
              ball.power = 0;
            } else if (players[1].serving == true) { // cpu
              pointEnded = false;
              if (tiebreak == true) {
                if (players[servingPlayer].rallyStage == 1) {
                  players[servingPlayer].faultCount++;
                }
                if (players[servingPlayer].faultCount == 3) {
                  servingPlayer = 1 - servingPlayer;
                }
              }
              players[1].hasBall = true;
              players[0].hasBall = false;
              players[0].swung = false;
              players[1].serving = true;
              players[0].serving = false;
              // The computer serves toward negative y; power 5 (difficulty 1) gives velY -1075,
              // velZ -6250 and velX -270 × (1 - 2 × courtSide).
              ball.velY = ( -800 - (ball.power * 55));
              ball.velZ = -((ball.power) * 1250);
              ball.velX = -(250 + (ball.power * 4 )) * (1 - (2 * courtSide));
              ball.power = 0;
              // Once the meter's peak is 7 or more, the fake key 7 press from autoServe is
              // cleared.
              if (maxPower >= 7) {
                keysDown[55] = false;
              }
            }
            // Downward serve speed is capped at -22000.
            if (ball.velZ < -22000) {
                ball.velZ = -22000;
            }
          }
        }
        else if (((players[playerIndex].frame == 22 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 23 + base;
        } else if (((players[playerIndex].frame == 23 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 11 + base;
          players[playerIndex].state = 1;
        } 
      } else if (players[playerIndex].state == 4) { // state4 = forehand
        if (((players[playerIndex].frame == 24 + base) & (
                     players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 25 + base;
        }
        else if (((players[playerIndex].frame == 25 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 26 + base;
        }
        else if (((players[playerIndex].frame == 26 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 27 + base;
        }
        else if (((players[playerIndex].frame == 27 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 11 + base;
          players[playerIndex].state = 1;
        } 
      } else if (players[playerIndex].state == 5) { // state5=backhand
        if (((players[playerIndex].frame == 28 + base) & (
                     players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 29 + base;
        }
        else if (((players[playerIndex].frame == 29 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 30 + base;
        }
        else if (((players[playerIndex].frame == 30 + base) &
                    (
                        players[playerIndex].frameTimer == 0))) {
          players[playerIndex].frame = 11 + base;
          players[playerIndex].state = 1;
        } 
      } else if (players[playerIndex].state == 6) { // state6 = start of serve
        // While waiting to serve (state 6), the ball is held on the server, never above height
        // 1000 and kept falling; the idle frames loop until key 7 switches to state 3.
        ball.posY = players[servingPlayer].posY; // ball for serve
        ball.posX = players[servingPlayer].posX;
        if (ball.height > 1000) {
          ball.height = 1000; // throw for serve
          ball.velZ = -10000;
        }
        if ((players[playerIndex].frame == 11 + base)
            & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 12 + base; // equal to state1 = ready
        } else if ((players[playerIndex].frame == 12 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 13 + base;
        } else if ((players[playerIndex].frame == 13 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 14 + base;
        } else if ((players[playerIndex].frame == 14 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 15 + base;
        } else if ((players[playerIndex].frame == 15 + base)
                   & (players[playerIndex].frameTimer == 0)) {
          players[playerIndex].frame = 11 + base;
        } 
      }
      // The hit test runs every frame for both players, whatever their state.
      checkBallHit(playerIndex); // collision
      if (players[playerIndex].frameTimer <= 0) {
          players[playerIndex].frameDelay = 4;  //speed
          players[playerIndex].frameTimer = players[playerIndex].frameDelay;
        }
      players[playerIndex].frameTimer--;
      // Every player stays within x ±5000; before the serve, player 0 is also held in its service
      // half, at x 500..4000 when courtSide is 1 and -4000..-500 when it is 0.
      if (players[playerIndex].posX < -5000) {
        players[playerIndex].posX = -5000;
      }
      if (players[playerIndex].posX > 5000) { // court limit
        players[playerIndex].posX = 5000;
      }
      if (serveReady && (playerIndex == 0)) { // court service player
        if (courtSide == 1) { // right side
          if (players[playerIndex].posX < 500) {
            players[playerIndex].posX = 500;
          }
          if (players[playerIndex].posX > 4000) {
            players[playerIndex].posX = 4000;
          }
        } else { // left side
          if (players[playerIndex].posX > -500) {
            players[playerIndex].posX = -500;
          }
          if (players[playerIndex].posX < -4000) {
            players[playerIndex].posX = -4000;
          }
        }
      }
      // Each player stays on its own half: player 0 between y -13500 and -2000, player 1 between
      // 1000 and 13500.
      if (playerIndex == 0) {
        if (players[playerIndex].posY < -13500) {
          players[playerIndex].posY = -13500;
        }
        if (players[playerIndex].posY > -2000) {
          players[playerIndex].posY = -2000;
        }
      }
      if (playerIndex == 1) {
        if (players[playerIndex].posY > 13500) {
          players[playerIndex].posY = 13500;
        }
        if (players[playerIndex].posY < 1000) {
          players[playerIndex].posY = 1000;
        }
      }
      project(players[playerIndex].posX, players[playerIndex].height,
                      players[playerIndex].posY); // camera 3d
      players[playerIndex].screenX = projected[0];
      players[playerIndex].screenY = projected[1]; // projected screen x/y
      // The sprite's top-left goes 12 left of and 23 above the projected point, plus the scroll.
      drawSprite(players[playerIndex].frame, ( (players[playerIndex].screenX -
                      12) + (offsetX)),
                                 (players[playerIndex].screenY - 23) +
                                 this.offsetY); // screen
    } catch (Exception e) {
      ;
    }
  }


  /**
   * Keeps the MIDlet for exiting and starts run on the game thread, where all setup happens.
   */
  public TennisGame(MIDlet1 midlet) {
      this.midlet = midlet;
      gameThread.start();
  }


  /**
   * Draws one 15×4 bar per unit of the highest power seen, stacked upward 5 pixels apart from the
   * bottom edge. Bar 0 starts at y screenHeight, outside the buffer, so a peak of 20 shows 19
   * bars, with the top one at y 65.
   */
  public void drawPowerMeter() {
    if (ball.power > maxPower) {
      maxPower = ball.power;
    }
    int bar = 0;
    while (bar < maxPower) {
      if (bar * 15 < 255) {
        graphics.setColor(100 + (bar * 15), 200 - (bar * 6), 3);
      } 
      if (canDraw) {
        graphics.fillRect(2,
                                     screenHeight - (bar * 5), 15, 4);
      }
      bar++;
    }
  }


  /**
   * Only stops play and marks the point over; scoring is done by the caller, and the winner
   * argument has no effect.
   */
  public void endRally(int winner) {
    inPlay = false; 
      pointEnded = true; // point over
  }


  /**
   * Sets up a serve for servingPlayer. It clears the sideways and serve keys so a held key does
   * not carry over, resets hit and ownership flags, puts the ball on the server at height 1100
   * falling, and places both players by courtSide. The server enters state 6 and holds the ball
   * until key 7 is pressed.
   */
  public void startPoint(int server) {
	keysDown[53] = false;  
	keysDown[54] = false;  
	keysDown[3] = false;  
	keysDown[4] = false;  
	faultTimer = 0; // reset player key
    // A server starting afresh (stage 0 or 3) goes back to the first serve.
    if ((players[servingPlayer].rallyStage == 3)
        | (players[servingPlayer].rallyStage == 0)) {
      players[servingPlayer].rallyStage = 1;
      courtSide = 1 - courtSide;
    }
    // The points total decides courtSide: even totals (0-0, 15-15, 30-0) serve from side 1, odd
    // ones from side 0. For player 0 that means x 3300 on side 1 and -1500 on side 0.
    if (isEven((players[0].points + players[1].points))) {
      courtSide = 1;
    } else {
      courtSide = 0;
    } 
    pointEnded = false;
    keysDown[55] = false;
    serveReady = true;
    players[servingPlayer].swung = false;
    players[1 - servingPlayer].swung = false;
    players[servingPlayer].hasBall = false;
    players[1 - servingPlayer].hasBall = false;
    players[servingPlayer].spinSteps = 0;
    players[1 - servingPlayer].spinSteps = 0;
    ball.landed = false;
    ball.velZ = -10000; 
    ball.velY = 0;
    ball.velX = 0;
    ball.height = 1100;
    players[servingPlayer].serving = true;
    players[1 - servingPlayer].serving = false;
    inPlay = true;
    players[servingPlayer].frame = 11 + (servingPlayer * 20);
    players[servingPlayer].state = 6; // service
    if (servingPlayer == 0) { // bottom of screen
      players[servingPlayer].posX = -1500 + (courtSide * 4800);
      players[servingPlayer].posY = -12000;
      players[1 - servingPlayer].posX = 1500 - (courtSide * 3800);
      players[1 - servingPlayer].posY = 12500;
      ball.height = 1100; // ready to serve
      ball.posX = players[servingPlayer].posX;
      ball.velZ = -10000;
      ball.posY = players[servingPlayer].posY + 400;
    } else if (servingPlayer == 1) { // top of screen
      // When the computer serves, it stands at x 1500 on side 0 and -1500 on side 1, with player 0
      // opposite.
      players[servingPlayer].posX = 1500 - (courtSide * 3000);
      players[servingPlayer].posY = 11500;
      players[1 - servingPlayer].posX = -1500 + (courtSide * 3000);
      players[1 - servingPlayer].posY = -11500;
      ball.posX = players[servingPlayer].posX;
      players[servingPlayer].posY = 11500;
      ball.height = 1100;
      ball.velZ = -10000; // ready to serve
      ball.posY = players[servingPlayer].posY - 300;
    }
  }


  /**
   * Runs every frame: it recomputes the score and, while a point is over, counts pointDelay and
   * draws the banner for the outcome. At 40 + breakLength frames (50) it clears the flags and
   * starts the next point.
   */
  public void updatePoint() { // check point result
    updateScore();
    if (pointEnded == true) { // point over
      pointDelay++;
      if (!gameWon) {
        // When a second serve is due, the banner says so for the first 40 frames, then shows the
        // score.
        if (((players[servingPlayer].rallyStage == 2) & (pointDelay < 40))) {
          drawScoreBanner(
              "second"); // show fault or show score
        } else {
          drawScoreBanner("punto"); // score
        }
      } else if (gameWon & !setWon) { // gamewon
        drawScoreBanner("gamewon");
        courtSide = 0;
      } else if (setWon & !matchWon) { // setwon
        courtSide = 0;
        drawScoreBanner("setwon");
        players[0].gamesWon = 0;
        players[1].gamesWon = 0;
      } else if (matchWon) {           // matchwon reset
        pointDelay = 40;
        setWon = false;
        setsPlayed = 0;
              courtSide = 0;
              players[0].gamesWon = 0;
        players[1].gamesWon = 0;
        matchWon = false;
      }
      if (pointDelay >= 40 + breakLength) {
        pointDelay = 0;
        gameWon = false;
        setWon = false;
        bannerX = screenWidth;
        bannerTarget = screenHeight;
        inPlay = true;
        pointEnded = false;
        startPoint(lastScorer); // start the point
      }
    }
  }


  /**
   * Draws the pause banner over the middle third of the screen; message selects the content.
   * bannerX eases toward 1 by a fifth of the gap per call: from 128 it goes 103, 83, 67, 54 and
   * on, and stops at 5, where the step rounds to 0.
   */
  public void drawScoreBanner(String message) { // last score
    int midStatus = screenHeight >> 1;
    graphics.setColor(100, 100, 100);
    graphics.fillRect(0, (screenHeight / 3) - 2, screenWidth,
                                 (screenHeight / 3) + 5);
    graphics.setColor(250, 150, 0);
    graphics.fillRect(4, (screenHeight / 3) + 3, screenWidth -
                                 9, (screenHeight / 3) - 5);
    graphics.setColor(255, 0, 0);
    graphics.setFont(Font.getFont(
        Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    
    graphics.setColor(255, 0, 0);
    // bannerTick runs 0..10, so sprites drawn only above 5 are shown on 5 of every 11 frames.
    bannerTick += 1;
    if (bannerTick > 10) {
      bannerTick = 0; // blink counter
    }
    if (message == "punto") {
      bannerTarget = 0;
      bannerTarget += ((1500 - bannerTarget) >> 1);
      drawSprite(66, (bannerX) + (bannerOffset),
                   ((screenHeight - sprites[66].getHeight()) >>
                                 1));
      bannerX += ((1 - bannerX) / 5);
      // The server's score comes first; sprite 60 stands for player 0 and 61 for player 1, placed
      // in the same order, and the last scorer's sprite blinks.
      if (((bannerX < screenWidth) &
            ((players[0].rallyStage != 2) | (players[1].rallyStage != 2)))) {
        if (servingPlayer == 0) {
          drawTextAt(0, 60 + (bannerOffset), midStatus + 1, 
              players[0].scoreText + "  -  " + players[1].scoreText);
          if (lastScorer == 0) {
        	  if (bannerTick > 5) {
              drawSprite(60, 60 + (bannerOffset),
                           midStatus - sprites[60].getHeight());
        	  }
              drawSprite(61, 90 + (bannerOffset),
                           (screenHeight >> 1) - sprites[60].getHeight());
          }
          if (lastScorer == 1) {
            drawSprite(60, 60 + (bannerOffset),
                          midStatus - sprites[60].getHeight());
            if (bannerTick > 5) {
              drawSprite(61, 90 + (bannerOffset),
                               midStatus -  sprites[60].getHeight());
            }
          }
        } else if (servingPlayer == 1) {
          drawTextAt(0, 60 + (bannerOffset), (midStatus + 1), players[1].scoreText +
                                                "  -  " + players[0].scoreText);
          if (lastScorer == 0) {
              drawSprite(61, 60 + (bannerOffset),
                               midStatus - sprites[60].getHeight());
              if (bannerTick > 5) {
                drawSprite(60, 90 + (bannerOffset),
                             midStatus -  sprites[60].getHeight());
              }
          }
          if (lastScorer == 1) {
              if (bannerTick > 5) {
                drawSprite(61, 60 + (bannerOffset),
                          midStatus -  sprites[60].getHeight());
              }
              drawSprite(60, 90 + (bannerOffset),
                               (midStatus) - sprites[60].getHeight());
          }
        }
      }
    }
    if (message == "second") {
      bannerTarget = 0;
      bannerTarget += ((15 - bannerTarget) >> 1);
      drawSprite(66, (bannerX + bannerOffset),
                   ((screenHeight - sprites[66].getHeight()) >>
                                 1));
      bannerX += ((1 - bannerX) / 5);
      if (bannerX < screenWidth) {
        drawTextAt(0, 50 + bannerOffset, 70,
                      "second");
        drawTextAt(0, 50 + bannerOffset, 85,
                     "serve");
      }
    }
    if (message == "gamewon") {
      bannerTarget = 0;
      bannerTarget += ((15 - bannerTarget) >> 1);
      drawSprite(66, (bannerX + bannerOffset),
                   ((screenHeight - sprites[66].getHeight()) >>
                                 1));
      bannerX += ((1 - bannerX) / 5); 
        if (gameWon) {
        if (lastGameWinner == 1) {
          this.showWinner("biondo");
        } else if (lastGameWinner == 0) {
          this.showWinner("moro");
        }
      }
      drawTextAt(0, 10 + (bannerOffset), 20,
                   "games  " + String.valueOf(
                       players[1].gamesWon));
      drawTextAt(0, 45 + (bannerOffset), 90,
                   "games  " + String.valueOf(
                       players[0].gamesWon)); // gamewon
    }
    if (message == "setwon") {
      bannerTarget = 0;
      bannerTarget += ((15 - bannerTarget) >> 1);
      bannerX += ((1 - bannerX) / 5);
        if (gameWon) {
          if (lastGameWinner == 1) {
            this.showWinner("biondo");
          } else if (lastGameWinner == 0) {
            this.showWinner("moro");
          }
        }
      drawTextAt(0, 10 + (bannerOffset), 20,
                    "set  " + String.valueOf(players[1].setsWon));
      drawTextAt(0, 45 + (bannerOffset), 100,
                   "set  " + String.valueOf(players[0].setsWon)); // setwon
    }
    // In demo mode, once two games have been played, 50 banner frames later exiting is set and the
    // main loop ends.
    if (demoMode && demoPending) {
      if (bannerX < 200) {
        showMessage("demo version");
        bannerX += ((1 - bannerX) / 5);
        demoTimer += 1;
      }
      if (demoTimer == 50) {
        demoTimer = 0; // demo time out
        inMenu = true;
        players[0].matchOver = true;
        inMenu = false;
        exiting = true; // exit demo condition
      }
    }
      // Restores white and the small font for the other drawing code.
      graphics.setColor(255,255,255);
    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_BOLD, Font.SIZE_SMALL));
  }
  
  public void showWinner(String msg) { // names the game's winner on the banner
    drawText(msg, 0, (screenHeight >> 1) - 10, 255, 255, 255, true);
  }


  /**
   * Called every frame. Outside a tiebreak, points 0..4 show as 0, 15, 30, 40, 40, and a game is
   * won at 4 points against 2 or fewer, or by a lead of 2 from deuce: 5-3 wins, 4-4 shows 40-40,
   * and 4-3 shows adv. A won game flips servingPlayer and zeroes both points. In a tiebreak,
   * points show as numbers and 7 with a lead of 2 wins.
   */
  public void updateScore() { // game and set result and end match

    if (gameWon) {
      // In demo mode the match is marked for cut-off once two games in total have been played.
      if (demoMode && ((players[0].gamesWon + players[1].gamesWon) == 2)) {
          demoPending = true;
        }
          breakLength = 10;
    } else {
      breakLength = 10;
    }
    if (tiebreak == false) {
      if (players[0].points == 0) {
        players[0].scoreText = "0";
      } else if (players[0].points == 1) {
        players[0].scoreText = "15";
      } else if (players[0].points == 2) {
        players[0].scoreText = "30"; // points
      } else if (players[0].points == 3) {
        players[0].scoreText = "40";
      } else if (players[0].points == 4) {
        players[0].scoreText = "40";
      }
      if (players[1].points == 0) {
        players[1].scoreText = "0";
      } else if (players[1].points == 1) {
        players[1].scoreText = "15";
      } else if (players[1].points == 2) {
        players[1].scoreText = "30";
      } else if (players[1].points == 3) {
        players[1].scoreText = "40";
      } else if (players[1].points == 4) {
        players[1].scoreText = "40";
      }
      // Player 0 on 4 or more needs a two-point lead when the opponent has 3 or more, and wins the
      // game outright otherwise.
      if (players[0].points >= 4) { // adv/games
        if (players[1].points >= 3) {
          if ((players[0].points - players[1].points) == 2) {
                servingPlayer = 1 - servingPlayer;
            players[0].gamesWon += 1;
            lastGameWinner = 0;
            gameWon = true;
            players[0].points = 0;
                  players[1].points = 0;
          } else {
            if (players[0].points > players[1].points) {
              players[0].scoreText = "adv";
              players[1].scoreText =
                  "40";
            }
            if (players[1].points > players[0].points) {
              players[1].scoreText = "adv";
              players[0].scoreText =
                  "40";
            }
            if (players[1].points == players[0].points) {
              players[1].scoreText = "40";
              players[0].scoreText = "40";
            }
          }
        } else if (players[1].points <= 2) {
          servingPlayer = 1 - servingPlayer;
          players[0].gamesWon += 1;
          lastGameWinner = 0;
          gameWon = true;
          players[0].points = 0;
          players[1].points = 0;
        }
      }
      if (players[1].points >= 4) {
        if (players[0].points >= 3) {
          if (((players[1].points - players[0].points) == 2)) {
                servingPlayer = 1 - servingPlayer;
            players[1].gamesWon += 1;
            lastGameWinner = 1;
            gameWon = true;
            players[0].points = 0;
                  players[1].points = 0;
          } else {
            if (players[0].points > players[1].points) {
              players[0].scoreText = "adv";
              players[1].scoreText =
                  "40";
            }
            if (players[1].points > players[0].points) {
              players[1].scoreText = "adv";
              players[0].scoreText =
                  "40";
            }
          }
        } else if (players[0].points <= 2) {
          servingPlayer = 1 - servingPlayer;
          players[1].gamesWon += 1;
          lastGameWinner = 1;
          gameWon = true;
          players[0].points = 0;
          players[1].points = 0;
        }
      }
    } else if (tiebreak == true) { // tiebreak
      // Tiebreak points are not zeroed here; the seventh game wins the set, and checkSetWin then
      // clears them.
      players[0].scoreText = Integer.toString(players[0].points);
      players[1].scoreText = Integer.toString(
          players[1].points);
      if (players[0].points >= 7) {
        if ((players[1].points <= (players[0].points - 2))) {
          players[0].gamesWon += 1;
          lastGameWinner = 0;
          gameWon = true;
        }
      }
      if (players[1].points >= 7) {
        if ((players[0].points <= (players[1].points - 2))) {
          players[1].gamesWon += 1;
          lastGameWinner = 1;
          gameWon = true;
        }
      }
    }
    checkSetWin(); // if a player won a set
  }


  /**
   * Six games against four or fewer wins a set, and so does seven against five; six all starts a
   * tiebreak, and the seventh game in it wins. So 6-4 wins, 6-5 plays on, and 7-5 wins.
   */
  public void checkSetWin() { // check if sb won

    if (((players[0].gamesWon == 6) & (players[1].gamesWon == 6))) {
      tiebreak = true;
    }
    if (((players[0].gamesWon == 6) & (players[1].gamesWon < 5))) {
      players[0].setsWon += 1;
      setWon = true;
    } else if (((players[0].gamesWon == 7) & (players[1].gamesWon == 5))) {
      setWon = true;
      players[0].setsWon += 1;
    }
    if (((players[1].gamesWon == 6) & (players[0].gamesWon < 5))) {
      players[1].setsWon += 1;
      setWon = true;
    } else if (((players[1].gamesWon == 7) & (players[0].gamesWon == 5))) {
      setWon = true;
      players[1].setsWon += 1;
    }
    if ((tiebreak & players[0].gamesWon == 7)) {
      setWon = true;
      players[0].setsWon += 1;
          tiebreak = false;
    }
    if ((tiebreak & players[1].gamesWon == 7)) {
      setWon = true;
      players[1].setsWon += 1;
          tiebreak = false;
    }
    // Games and points are reset for the new set.
    if (setWon == true) {
      players[0].gamesWon = 0;
      players[1].gamesWon = 0;
      players[0].points = 0;
          players[1].points = 0;
    }
    checkMatchWin();
  }


  /**
   * Three sets win a match. For player 0 that adds to matches and clears both set counts, so play
   * carries on into the next match; for player 1 it brings back the menu art and returns to the
   * menu.
   */
  public void checkMatchWin() { // check if sb won
    if (players[0].setsWon == 3) {
      matchWon = true;
      players[0].matches += 1;
      players[0].setsWon = 0; players[1].setsWon = 0; // the next match starts
    }
    if (players[1].setsWon == 3) {
            matchWon = false;
      unloadCourtSprites(); loadGameSprites(); // the menu's art back, as '#' does
      inMenu = true;
      players[0].matchOver = true;
    }
    if (players[0].matches == 3) {
      players[0].matchOver = true;
    }
    if ((players[0].matches == 2) & (players[1].setsWon == 3)) {
      players[1].matchOver = true;
    }
  }


  /**
   * Applies the point rules once per frame, after the ball has moved; ground contact is
   * ball.height equal to the shadow's 0. During the serve (inPlay true) it checks the service box
   * at the first bounce. In the rally it checks which half the ball lands on and whether it
   * bounces out or passes a baseline. Each decision scores, may advance rallyStage and calls
   * endRally, which stops judging until the next point.
   */
  public void judgeBall() {
    if (!pointEnded) {
      // In the rally, the ball must land on the other player's half.
      if (!inPlay) { // rally
        if ((ball.landed == false) & (ball.height == ballShadow.height)) { // first bounce
          ball.landed = true;
          // A first bounce on the hitter's own half loses the point.
          if (players[1].hasBall & ball.posY > 0) {
            players[0].points += 1;
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            lastScorer = 0;
            endRally(0);
          } else if (players[0].hasBall & ball.posY < 0) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            players[1].points += 1;
            lastScorer = 1;
            endRally(1);
          }
        } else if (ball.landed & (ball.height == ballShadow.height)) { // second bounce
          // A second bounce on the hitter's own half also loses; the tests below give the hitter
          // the point when the second bounce is on the receiver's half.
          if (players[1].hasBall & ball.posY > 0) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            players[0].points += 1;
            lastScorer = 0;
            endRally(0);
          } else if (players[0].hasBall & ball.posY < 0) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            players[1].points += 1;
            lastScorer = 1;
            endRally(1);
          }
          if (players[1].hasBall & ball.posY < 0 & !pointEnded) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            } else if (!gameWon) {
              courtSide = 1 - courtSide;
            }
            players[1].points += 1;
            lastScorer = 1;
            endRally(1);
          } else if (players[0].hasBall & ball.posY > 0 & !pointEnded) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            } else if (!gameWon) {
              courtSide = 1 - courtSide;
            }
            players[0].points += 1;
            lastScorer = 0;
            endRally(0);
          }
          // Clearing landed makes the next ground contact count as a first bounce again.
          ball.landed = false;
        }
        // After a bounce, a ball beyond y 13000 or -12500, or beyond x ±3650, is out, and the
        // hitter loses.
        if (((ball.posY > 13000) | (ball.posY < -12500) | (ball.posX < -3650) | (ball.posX > 3650))
            & ball.landed & !pointEnded) { // bounced out
          if (ball.height == ballShadow.height) {
            if (players[0].hasBall) {
              if (players[servingPlayer].rallyStage == 2) {
                players[servingPlayer].rallyStage += 1;
              }
              players[1].points += 1;
              courtSide = 1 - courtSide;
              lastScorer = 1;
              endRally(1);
            } else if (players[1].hasBall & !pointEnded & !inPlay) {
              if (players[servingPlayer].rallyStage == 2) {
                players[servingPlayer].rallyStage = 1;
              }
              lastScorer = 0;
              players[0].points += 1;
              courtSide = 1 - courtSide;
              endRally(0);
            }
          }
        } else if ((ball.landed == false) & ((ball.posY > 13500) | (ball.posY < -13500))
                   & !pointEnded) { // past baseline without bounce
          // A ball that passes y ±13500 without bouncing also loses the point for the hitter.
          ball.landed = false;
          if (players[0].hasBall) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            players[1].points += 1;
            courtSide = 1 - courtSide;
            lastScorer = 1;
            endRally(1);
          } else if (players[1].hasBall) {
            if (players[servingPlayer].rallyStage == 2) {
              players[servingPlayer].rallyStage += 1;
            }
            players[0].points += 1;
            courtSide = 1 - courtSide;
            lastScorer = 0;
            endRally(0);
          }
        }
      } else { // serve
        // The serve phase ends once a player swings or the ball has landed.
        if (players[0].swung | players[1].swung | ball.landed) {
          inPlay = false;
        }
        // While the server is still in the serve motion (state 3 or 6), ground contact is not
        // judged.
        if ((ball.landed == false) & (ball.height == ballShadow.height)
            & !((players[servingPlayer].state == 3) | (players[servingPlayer].state == 6))) { // serve bounce
          ball.landed = true;
          // The box depends on courtSide. With side 0, player 0's serve must land at y 0..6400 and
          // x 0..3450, and the computer's at y -6400..0 and x -3450..0; side 1 swaps the x ranges.
          // A first fault advances rallyStage to the second serve, and a second fault gives the
          // receiver the point.
          if (courtSide == 0) {
            if (players[0].hasBall) {
              if ((ball.posY < 0) | (ball.posY > 6400) | (ball.posX < 0) | (ball.posX > 3450)) { // fault
                if (players[servingPlayer].rallyStage == 2) {
                  players[servingPlayer].rallyStage = 3;
                  courtSide = 1 - courtSide;
                  players[1].points += 1;
                  lastScorer = 1;
                  endRally(0);
                } else {
                  players[servingPlayer].rallyStage += 1;
                  ball.power = 0;
                  lastScorer = 1;
                  endRally(1);
                }
              }
            } else if (players[1].hasBall && ((ball.posY > 0) | (ball.posY < -6400)
                       | (ball.posX < -3450) | (ball.posX > 0))) { // fault
              if (players[servingPlayer].rallyStage == 2) {
                players[servingPlayer].rallyStage = 1;
                courtSide = 1 - courtSide;
                players[0].points += 1;
              } else {
                players[servingPlayer].rallyStage += 1;
              }
              lastScorer = 0;
              endRally(0);
            }
          } else if (courtSide == 1) { // a double fault above turns courtSide, and is not judged again
            if (players[0].hasBall) {
              if ((ball.posY < 0) | (ball.posY > 6400) | (ball.posX > 0) | (ball.posX < -3450)) { // fault
                if (players[servingPlayer].rallyStage == 2) {
                  players[servingPlayer].rallyStage = 3;
                  courtSide = 1 - courtSide;
                  players[1].points += 1;
                } else {
                  players[servingPlayer].rallyStage += 1;
                }
                lastScorer = 1;
                endRally(1);
              }
            } else if (players[1].hasBall && ((ball.posY > 0) | (ball.posY < -6400)
                       | (ball.posX < 0) | (ball.posX > 3450))) { // fault
              if (players[servingPlayer].rallyStage == 2) {
                players[servingPlayer].rallyStage = 1;
                courtSide = 1 - courtSide;
                players[0].points += 1;
              } else {
                players[servingPlayer].rallyStage += 1;
              }
              lastScorer = 0;
              endRally(0);
            }
          }
        } else if (((players[0].hasBall & !players[0].serving) | (players[1].hasBall & !players[1].serving))
                   && ball.landed) {
          ball.landed = false;
          if (players[0].hasBall) {
            inPlay = false;
            players[0].serving = false;
            players[1].serving = false;
            lastScorer = 0;
            endRally(0);
          } else if (players[1].hasBall) {
            inPlay = false;
            players[0].serving = false;
            players[1].serving = false;
            lastScorer = 1;
            endRally(1);
          }
        }
      }
    }
  }


  /**
   * Runs the menu until handleInput clears inMenu, redrawing at a 110 ms pace: splash, court
   * picture, difficulty number, four labels, and the ball cursor beside the highlighted row, whose
   * label sways up to 5 pixels either way.
   */
  public void runMenu() {
	    int swayDir = 1, sway = 0, demoCounter = 0;
	    // Both offsets centre content on the width of sprite 66.
	    bannerOffset = (screenWidth - sprites[66].getWidth()) >> 1;
	    menuOffsetX = (screenWidth - sprites[66].getWidth()) >> 1;
	    if (menuOffsetX < -2000)
	      menuOffsetX = 0;
	    this.clearScreen();
	    while (inMenu) {
	    
	      // While the title is up in demo mode, showTitle blocks here until key 0 or 5 is pressed.
	      if (titleShown & demoMode) {
	        this.showTitle();
	      }
	      this.handleInput();
	      // Play now or # has ended the menu, so drawing is skipped and the match starts at once.
	      if (!inMenu) {
	      return;
	      }
	      if (canDraw & sprites[68] != null)
          this.drawSprite(68, (screenWidth -
                           sprites[68].getWidth()) >> 1, (screenWidth - sprites[68].getHeight())
                  >> 1); // Draw Splash 
  	      drawSprite(4 + courtIndex, 85, 25);
	      drawTextAt(0, 85, 30 + lineHeight, Integer.toString(difficulty + 1));
	      // sway climbs to 5, then falls to -5, and back again.
	      if (swayDir != 0) {
	        sway++;
	      } else if (swayDir == 0) {
	        sway--;
	      }
	      if (sway >= 5 | sway <= -5) {
	        swayDir = (swayDir == 0 ? 1 : 0);
	      }
	      drawSprite(62, 10, 10 + lineHeight * menuSelection);
	      // The demo label shows for 9 passes, then hides for 12.
	      if (demoMode) { 
	        if (++demoCounter < 10) {
	        	drawTextAt(0, screenWidth - 70,
	                    screenHeight - 50, "demo");
	        } else {
	          if (demoCounter > 20) {
	            demoCounter = 0;
	          }
	        }
	      }
	      if (menuSelection == 0) {
	        drawTextAt(0, 20 + menuOffsetX + sway, 10, "play now");
	        drawTextAt(0, 20 + menuOffsetX, 30, "court");
	        drawTextAt(0, 20 + menuOffsetX, 30 + lineHeight, "difficulty");
	        drawTextAt(0, 20 + menuOffsetX, 30 + (lineHeight << 1), "keys");
	      }  else if (menuSelection == 1) {
	        drawTextAt(0, 20 + menuOffsetX, 10, "play now");
	        drawTextAt(0, 20 + menuOffsetX + sway, 30, "court");
	        drawTextAt(0, 20 + menuOffsetX, 30 + lineHeight, "difficulty");
	        drawTextAt(0, 20 + menuOffsetX, 30 + (lineHeight << 1), "keys");
	      }  else if (menuSelection == 2) {
	        drawTextAt(0, 20 + menuOffsetX, 10, "play now");
	        drawTextAt(0, 20 + menuOffsetX, 30, "court");
	        drawTextAt(0, 20 + menuOffsetX + sway, 30 + lineHeight, "difficulty");
	        drawTextAt(0, 20 + menuOffsetX, 30 + (lineHeight << 1), "keys");
	      } else if (menuSelection == 3) {
	        drawTextAt(0, 20 + menuOffsetX, 10, "play now");
	        drawTextAt(0, 20 + menuOffsetX, 30, "court");
	        drawTextAt(0, 20 + menuOffsetX, 30 + lineHeight, "difficulty");
	        drawTextAt(0, 20 + menuOffsetX + sway,
	                      30 + (lineHeight << 1), "keys");
	      }
	      this.flushScreen();
	      this.limitFrameRate(110);
	    }
	  }

  /**
   * While player 0's shot is in flight and the computer has not swung, marks the predicted landing
   * point. It overwrites bounceX and bounceY with screen pixels, so it must follow moveOpponent,
   * which reads them in court units; drawBall's next updateBall restores court values.
   */
  public void drawAimMarker() { // marker at predicted bounce point
    if (( players[0].hasBall & (players[1].swung == false) & pointEnded == false)) {
      this.project(bounceX, 0, bounceY);
      this.bounceX = projected[0];
      this.bounceY = projected[1];
      this.drawSprite(65, bounceX - 5 + (offsetX),
                       bounceY + (offsetY));
    }
  }


  /**
   * Loops at 50 ms per pass until handleInput clears titleShown on key 0 or 5, repainting directly
   * rather than through flushScreen.
   */
  public void showTitle() {


    while (titleShown) {
      handleInput();
      if (quit == true) {
        titleShown = false;
        demoMode = true;
        return;
      }
        graphics.setColor(0,0,0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawText("press 0", 10, 50, 255, 255, 255, false);
      drawText("to register", 10, 70, 255, 255, 255, false);
      drawText("5 to exit", 10, 90, 255, 255, 255, false);
      limitFrameRate(50);
      // flushbackbuffer
      this.repaint();
      this.serviceRepaints();
    }
  }


  /**
   * Body of the game thread. Setup order matters: screen and back buffer first, then slot 10 so
   * loadSprite has a loading image, then the menu art, and the court lines last because they use
   * the screen size. Each loop pass draws a whole frame into the back buffer, then flushes it and
   * paces at 110 ms.
   */
  public void run() {
	  
  
    audio = new SoundManager(this, "001");
    
    this.initScreen();     // init canvas
    
    this.loadSprite(10, "/effect/sfondo.png"); // load background
    
    this.loadGameSprites();  // load game assets
  
    this.clearKeys();       // clear key input array
    
  
  this.clearScreen();     // fillBackground/fillRect
    this.flushScreen();     // flush the backbuffer graphics
    refreshAudio();        // demo mode
    resetFrameTimer();     // frame timer
    initCourtLines();
  
    while (!exiting) {     // main game loop
      if (inMenu) {
        // runMenu blocks until the menu is left.
        runMenu();         // run menu
      }
      // Leaving the menu with exiting set ends the thread at once.
      if (!inMenu & exiting) {
        return;
      }

      // The scroll follows player 0 across the court and the ball along it, at one pixel per 100
      // court units.
      offsetX = -(players[0].posX / 100);
      offsetY = (ball.posY / 100);
      // Example: width 128 gives limitX 38, so the x offset stays within -38..38.
      int limitX = (205 - screenWidth) >> 1;
      if (offsetX > limitX) {
        offsetX = limitX; // maxbg
      }
      if (offsetX < -limitX) {
        offsetX = -limitX;
      }
      int limitY = (156 - screenHeight) >> 1;
      if (offsetY > (limitY)) {
        offsetY = limitY; // maxbg
      }
      if (offsetY < -limitY) {
        offsetY = -limitY;
      }
      // Court colour depends on courtIndex, and the fill also clears the previous frame.
      if (courtIndex == 0) {
        graphics.setColor(212, 80, 48);
      }
      if (courtIndex == 1) {
        graphics.setColor(96, 128, 196);
      }
      if (courtIndex == 2) {
        graphics.setColor(85, 204, 68);
      }              // select court color
      if (canDraw) {
        graphics.fillRect(0, 0, screenWidth,
                                     screenHeight);
      }
      // Lines are drawn before the players and ball, so those appear on top.
      drawCourtLines();
      this.handleInput();  // handle input
      if (exiting) {
    	      return;
              }
      
      moveOpponent();      // move opponent

      this.drawAimMarker();             // draw aim marker
      this.animatePlayer(1);  // animate opponent
      this.drawBall(0);               // draw ball
      this.animatePlayer(0); // animate player
      // Judging follows drawBall, so it sees this frame's ball height and the shadow's height of
      // 0.
      this.judgeBall();       // judge ball

      // updatePoint follows judgeBall, so a point ended this frame starts its pause at once.
      this.updatePoint();     // update score/points
     
      
      	      // The power meter shows only during the serve phase; in the rally its peak is
      	      // cleared.
      	      if (inPlay == true) {
                          drawPowerMeter();
                      } else {
                          maxPower = 0;
                      } 
      
              
            
   

      flushScreen();     // flush screen
      limitFrameRate(110);  // limit frame rate
    }

    exitGame();
  }

  /**
   * Reached when exiting ends the main loop.
   */
  void exitGame() {
      gameThread = null;                         // kill
      midlet.notifyDestroyed();
  }


  public void drawTextAt(int ignoredA, int x, int y, String text) {
    drawText(text, x, y, 255, 255, 255, false);
  }


  /**
   * Restarts frame timing from now and turns drawing back on, so the next limitFrameRate measures
   * from this point.
   */
  public void resetFrameTimer() {
    lastFrameTime = System.currentTimeMillis();
    canDraw = true;
  }


  /**
   * Paces frames to frameMillis by carrying a debt between calls. At 110 ms, a frame that took 30
   * ms adds 80, and the thread busy-waits about 80 ms. One that took 150 ms leaves the debt at
   * -40, so canDraw turns false and the next frame is computed without drawing. If the debt sinks
   * below -8 × frameMillis (-880), it is dropped and drawing resumes.
   */
  public void limitFrameRate(int frameMillis) {
    long now = System.currentTimeMillis();
    long elapsed = now - lastFrameTime;
    frameDebt += (frameMillis - elapsed);
    if (frameDebt > 0) {
      if (canDraw) {
        long waited = 0L;
        while (frameDebt - waited > 0) waited = System.currentTimeMillis() - now;
        // The wait can overshoot by a few milliseconds; the overshoot stays in the debt and
        // shortens the next wait.
        frameDebt -= waited;
      }
      canDraw = true;
    } else {
      canDraw = false;
      if (frameDebt < -(frameMillis << 3)) { // -(frameMillis*8)
        canDraw = true;
        frameDebt = 0;
      }
    }
    lastFrameTime = System.currentTimeMillis();
  }


  /**
   * Asks for the back buffer's screen area to be repainted and waits for paint to finish, except
   * on frames marked for skipping.
   */
  public void flushScreen() {
    if (repaintPending) {
      this.repaint(marginX, marginY, screenWidth, screenHeight); // where paint() puts the back buffer
      this.serviceRepaints();
      repaintPending = false;
    }
    if (!canDraw) {
      return;
    }
    this.repaint(marginX, marginY, screenWidth, screenHeight); // where paint() puts the back buffer
    this.serviceRepaints();
  }


  /**
   * Resets the clip to the whole buffer before blacking it out, so earlier clipping cannot leave
   * parts uncleared.
   */
  public void clearScreen() {
    if (canDraw) {
      graphics.setClip(0,0,screenWidth,screenHeight);
      graphics.setColor(0,0,0);
      graphics.fillRect(0, 0,
                                   screenWidth, screenHeight);
    }
  }

  /**
   * Draws the nine stored segments, each shifted by the current scroll inside drawLine.
   */
  public void drawCourtLines() {
	    int index = 0;

	    while (index < courtLineX1.length) {
	      this.drawLine(courtLineX1[index], courtLineY1[index], courtLineX2[index],
	                    courtLineY2[index]);
	      index++;
	    } 
	  } 
  
  /**
   * Projects the court lines once at start-up: outer sidelines at x ±4600, singles lines at ±3450,
   * baselines at y ±11500, service lines at ±6200, and the centre line between them. They are
   * stored in pixels, which fits project's fixed camera, and move only with the scroll.
   */
  public void initCourtLines() {

	    // court lines
	    project( -4600, 0, 11500); // far baseline
	    courtLineX1[0] = projected[0];
	    courtLineY1[0] = projected[1];
	    project( 4600, 0, 11500);
	    courtLineX2[0] = projected[0];
	    courtLineY2[0] = projected[1];
	    project( -4600, 0, -11500 - 0); // near baseline
	    courtLineX1[1] = projected[0];
	    courtLineY1[1] = projected[1];
	    project( 4600, 0, -11500 - 0);
	    courtLineX2[1] = projected[0];
	    courtLineY2[1] = projected[1];
	    project( 4600, 0, -11500 - 0); // right side line
	    courtLineX1[2] = projected[0];
	    courtLineY1[2] = projected[1];
	    project( 4600, 0, 11500 - 0);
	    courtLineX2[2] = projected[0];
	    courtLineY2[2] = projected[1];
	    project( -4600, 0, -11500 - 0); // left side line
	    courtLineX1[3] = projected[0];
	    courtLineY1[3] = projected[1];
	    project( -4600, 0, 11500 - 0);
	    courtLineX2[3] = projected[0];
	    courtLineY2[3] = projected[1];
	    project( -3450, 0, -11500 +  0); // left singles line
	    courtLineX1[4] = projected[0];
	    courtLineY1[4] = projected[1];
	    project( -3450, 0, 11500 - 0);
	    courtLineX2[4] = projected[0];
	    courtLineY2[4] = projected[1];
	    project( 3450, 0, -11500 + 0); // right singles line
	    courtLineX1[5] = projected[0];
	    courtLineY1[5] = projected[1];
	    project( 3450, 0, 11500 - 0);
	    courtLineX2[5] = projected[0];
	    courtLineY2[5] = projected[1];
	    // Service boxes end at |y| 6200 here, while judgeBall's serve checks use 6400, so the boxes
	    // drawn and the boxes judged differ.
	    project( 0, 0, -6200 - 0); // center service line
	    courtLineX1[6] = projected[0];
	    courtLineY1[6] = projected[1];
	    project( 0, 0, 6200 + 0);
	    courtLineX2[6] = projected[0];
	    courtLineY2[6] = projected[1];
	    project( -3450, 0, -6200 + 0); // near service line
	    courtLineX1[7] = projected[0];
	    courtLineY1[7] = projected[1];
	    project( 3450, 0, -6200 + 0);
	    courtLineX2[7] = projected[0];
	    courtLineY2[7] = projected[1];
	    project( -3450, 0, 6200 + 0); // far service line
	    courtLineX1[8] = projected[0];
	    courtLineY1[8] = projected[1];
	    project( 3450, 0, 6200 + 0);
	    courtLineX2[8] = projected[0];
	    courtLineY2[8] = projected[1];
	  }
  /**
   * Sets white and a solid stroke for each segment, then shifts both ends by the scroll.
   */
  public void drawLine(int x1, int y1, int x2, int y2) {
    if (canDraw) {
      graphics.setColor(255, 255, 255);
      graphics.setStrokeStyle(Graphics.SOLID);
      graphics.drawLine(x1 + (offsetX), y1 + (offsetY),
                                    x2 + (offsetX), y2 + (offsetY));
    }
  } // line drawing


  /**
   * Writes a centred message over a black band in the middle third and asks for a repaint without
   * waiting for it; canDraw is forced on so paint copies the message even on a skipped frame.
   */
  public void showMessage(String message) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, screenHeight / 3,
              screenWidth, (screenHeight / 3) + 5);
    graphics.setColor(255, 255, 255);
    graphics.drawString(message,
                                 (screenWidth / 2), screenHeight / 2,
                                 Graphics.TOP | Graphics.HCENTER);
    canDraw = true;
    this.repaint();
  } // display text


  /**
   * Shows the key list until any key is pressed; the key that opened it was already released
   * through handleInput's waitForKeysUp.
   */
  public void showControls() {
    while (!anyKeyPressed()) {
      waitForKeysUp();
      drawSprite(68, (screenWidth - sprites[68].getWidth()) >> 1,
                   (screenWidth - sprites[68].getHeight()) >> 1);
      drawTextAt(0, 20, 20, "1 - up");
      drawTextAt(0, 20, 30, "4 - down");
      drawTextAt(0, 20, 40, "5 - left");
      drawTextAt(0, 20, 50, "6 - right");
      drawTextAt(0, 20, 60, "7 - service");
      drawTextAt(0, 20, 70, "0 - select");
      drawTextAt(0, 20, 80, "# - back-exit");
      flushScreen();
    }
    clearScreen();
  }


  /**
   * value / 2 * 2 equals value only for even numbers, negatives included: 3 gives 2, so false, and
   * 4 gives 4, so true.
   */
  public boolean isEven(int value) {
    if (((value / 2 * 2 == value) | value == 0)) {
      return true;
    } else {
      return false;
    }
  }


  
  

}
