import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*****************************************************************************************************/
/** MIDI Player Class.                                                                               */
/** Handles all MIDI/Music features.                                                                 */
/*****************************************************************************************************/

public final class MidiPlayer {

	private Player player;
	private GameCore midlet;
  /**
   * This holds the raw MIDI bytes. Each play call builds a new Player from them.
   */
  ResourceReader data;
	private int loopCount = 1;


	/*****************************************************************************************************************/
	/** Creates a new MIDI player from the name of the desired MIDI file.			                                */
	/*****************************************************************************************************************/
  protected MidiPlayer(GameCore _midlet, String file) {
    this.midlet = _midlet;

    // Load the data from the resource.
    data = midlet.openResource(file);
  }

  // The level is always set to 40.
  private void applyVolume(int vol) {
    if (player != null) {
      VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
      if (vc != null) {
        // setLevel takes 0..100, so 40 is a fixed level just under half volume.
        vc.setLevel(40);
      }
    }
  }

  /*****************************************************************************************************************/
  /** Plays the MIDI file that is assigned to this MidiPlayer.
    * @param numberTimes the number of times that the music should loop.
    */
  /*****************************************************************************************************************/
  public final void playLooped(int numberTimes) {
    try {
      // The count is kept so play() can reuse it later. The Player API treats -1 as looping
      // forever.
      loopCount = numberTimes;

      // Stop and release memory of previously playing music.
      if (midlet.currentMusic != null) {
        // This stops whichever player is current, even this one, so a new Player is never started
        // on top of an old one.
        midlet.currentMusic.release();
      }

      // Only the first data.length bytes are passed, because the reader's length is what counts.
      player = Manager.createPlayer(new ByteArrayInputStream(data.data, 0, data.length), "audio/midi");
      // realize must come before setLoopCount, and prefetch before start, in the Player state
      // order.
      player.realize();
        player.setLoopCount(loopCount);
        player.prefetch();
      player.start();

      // Store the currently playing music.
      midlet.currentMusic = this;

      // The volume control is reached only after start, so the level is set after playback has
      // begun.
      applyVolume(40);
    }
    catch (Exception e) {}
  }

  /*****************************************************************************************************************/
  /** Plays the MIDI file that is assigned to this MidiPlayer.                                        */
  /*****************************************************************************************************************/
  public final void play() {
    try {
      // Unlike playLooped, this does not release the previous music, and it reuses the last
      // loopCount (1, a single play, if playLooped was never called).
      // This instance's own earlier Player is closed first, so it stops and frees its resources.
      if (player != null) player.close();
      player = Manager.createPlayer(new ByteArrayInputStream(data.data, 0, data.length), "audio/midi");
      player.realize();
        player.setLoopCount(loopCount);
        player.prefetch();
      player.start();

      // Store the currently playing music.
      midlet.currentMusic = this;

      applyVolume(40);
    }
    catch (Exception e) {}

  }

  /*****************************************************************************************************************/
  /** Stops the MIDI file from playing.                                                               */
  /*****************************************************************************************************************/
  public final void stop() {
    try {
      // player is set to null after closing, so a second stop or release has nothing to stop.
      if (player == null) return;
      player.stop();
      player.close();
      player = null;
      midlet.currentMusic = null;
    }
    catch (MediaException e) {}
  }

  /*****************************************************************************************************************/
  /** Stops the MIDI file from playing and clears the currently playing music.                        */
  /*****************************************************************************************************************/
  public final void release() {
    try {
      if (player == null) return;
      player.stop();
      player.close();

      // No music is currently playing.
      midlet.currentMusic = null;
      player = null;
    }
    catch (MediaException e) {}
  }

}
