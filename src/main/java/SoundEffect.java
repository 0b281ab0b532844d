import com.nokia.mid.sound.Sound;

public final class SoundEffect {
  private Sound sound;
  private GameCore midlet;
  private byte[] data;


  protected SoundEffect(GameCore _midlet, String filename) {
    this.midlet = _midlet;

    // Load the data from the resource.
    ResourceReader reader = midlet.openResource(filename);
    if (reader==null)
        return;
    
    // The Sound is created only when the resource loaded, so sound stays null otherwise; isMissing
    // reports that case.
    this.data = reader.data;

    // Create the sound effect.
    sound = new Sound(data, 5);
  }

  public final boolean isMissing() {
    if (sound == null) {
      return true;
    }
    return false;
  }

  // Always plays once, whatever is passed.
  public final void play(int numTimes) {
    // Stop the previously playing sound.
    if (midlet.currentSound != null) {
      // Only one effect plays at a time. The previous one is stopped before this one starts.
      midlet.currentSound.stop();
    }

    // When isMissing is true, sound is null here and this throws.
    sound.play(1);

    // Store the currently playing sound.
    midlet.currentSound = this;
  }

  public final void stop() {
    sound.stop();
    midlet.currentSound = null;
  }

} // EOF
