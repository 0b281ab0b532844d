/*
 * Stand-in for the phone's Nokia UI sound API, which the host (MicroEmulator) does not provide.
 * Only the members the game calls; it hands the sound bytes to the MIDP media Manager.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
  private final byte[] data;
  private Player player;

  // type 5 is WAV, the only format the game passes.
  public Sound(byte[] data, int type) {
    // The type is ignored and the bytes are always played as WAV, unlike the Nokia class, which
    // also plays tone data.
    this.data = data;
  }

  // Plays the sound loop times; 0 loops until stopped.
  public void play(int loop) {
    stop();
    try {
      player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
      player.setLoopCount(loop == 0 ? -1 : loop);
      player.start();
    }
    catch (Exception e) {
      player = null;
    }
  }

  public void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
}
