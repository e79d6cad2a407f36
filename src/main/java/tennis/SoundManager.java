package tennis;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays the tune named by its id (resource /id.mid) in a loop through MMAPI. It is created
 * stopped; where the device has no audio, the game goes on silently and isPlaying() stays false.
 */
public class SoundManager {
  private final TennisGame game;
  private final String tuneId;
  private javax.microedition.media.Player player;

  public SoundManager(TennisGame game, String tuneId) {
    this.game = game;
    this.tuneId = tuneId;
  }


  public boolean isPlaying() {
    // A player that was never opened counts as not playing.
    return (player != null)
        && (player.getState() == javax.microedition.media.Player.STARTED);
  }


  public void start() {
    try {
      // The player is opened only once; later calls restart the same player instead of opening the
      // tune again.
      if (player == null) {
        // The path is absolute from the resource root: tune id "x" reads /x.mid.
        InputStream tune = game.getClass().getResourceAsStream("/" + tuneId + ".mid");
        javax.microedition.media.Player opened = Manager.createPlayer(tune, "audio/midi");
        // A player the host could not open (no audio line) is never left UNREALIZED.
        if ((opened == null)
            || (opened.getState() != javax.microedition.media.Player.UNREALIZED)) {
          return;
        }
        // -1 loops the tune until stop().
        opened.setLoopCount(-1);
        player = opened;
      }
      player.start();
    } catch (Exception e) { // IOException, MediaException: no sound
      System.out.println(e.toString());
    }
  }


  /**
   * Does nothing when no player was opened, before start() or on a device without audio.
   */
  public void stop() {
    if (player != null) {
      try {
        player.stop();
      } catch (MediaException e) {
        System.out.println(e.toString());
      }
    }
  }
}
