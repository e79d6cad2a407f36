package tennis;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it creates the game canvas once (its constructor starts the game
 * thread) and shows it.
 */
public class MIDlet1 extends MIDlet {
  TennisGame game;

  protected void startApp() {
    // startApp runs again after each resume; the null check keeps one game and one game thread.
    if (game == null) {
      game = new TennisGame(this);
    }
    Display.getDisplay(this).setCurrent(game);
  }


  protected void pauseApp() {
  }


  protected void destroyApp(boolean unconditional) {
    if (game != null) {
      game.exiting = true; // ends the game loop
    }
  }
}
