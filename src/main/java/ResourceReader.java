import java.io.InputStream;

public final class ResourceReader {

  public byte[] data;
  int position;
  int length;

  protected ResourceReader(ResourceReader r) {
    // The copy starts at position 0 and shares the same data array, so both readers see the same
    // bytes but keep separate read positions.
    this.position = 0;
    this.length = r.length;
    this.data = r.data;
  }

  // Creates a new ResourceReader and reads a resource into memory ready for reading.
  protected ResourceReader(String res, int offset, int size) {
    // Start reading this data at the beginning.
    this.position = 0;
    this.length = size;

    try {
      // The resource name gets a leading slash and a ".vth" suffix, so "SH" opens "/SH.vth".
      InputStream stream = getClass().getResourceAsStream("/" + res + ".vth");

      // Skip to offset; skip may pass fewer bytes than asked, so it is called until it passes none.
      for (long left = offset, n; left > 0 && (n = stream.skip(left)) > 0; left -= n) ;

      // A size of zero means the length is stored as a 3-byte little-endian prefix at the offset.
      // For example, bytes 0x10 0x02 0x00 give 0x000210 = 528.
      if (size == 0) {
        // Read the first 3 bytes from the resource for the size of the resource.
        // Length of item (3 bytes).
        int low = stream.read() & 0xFF;
        int mid = stream.read() & 0xFF;
        int high = stream.read() & 0xFF;
        // Length is little endian.
        this.length = (high << 16) | (mid << 8) | low;
      }

      this.data = new byte[this.length];
      for (int i = 0; i < this.length; i++) {
        // A read past the end of the stream returns -1, which is stored as 0xFF instead of ending
        // the loop.
        this.data[i] = (byte)stream.read();
      }
      stream.close();
    }
    catch (Exception e) {}
  }


  // Reads a byte (8-bits) from the data.
  public final byte readByte() {
    return data[position++];
  }


  // Reads a short (16-bits) from the data.
  public final short readShort() {
    // Low byte first.
    return (short)(((data[position++] & 0xff)) | ((data[position++] & 0xff) << 8));
  }


  // Reads an int (32-bits) from the data, low byte first.
  public final int readInt() {
    int a = (data[position++] & 0xff);
    int b = (data[position++] & 0xff);
    int c = (data[position++] & 0xff);
    int d = (data[position++] & 0xff);
    return (d << 24) | (c << 16) | (b << 8) | a;
  }


  // Reads a zero-terminated string whose bytes are stored inverted.
  public final String readString() {
    String str = "";

    int c = 0;
    do {
      // A zero byte ends the string. Every other byte b stands for the character 255 - b, so 0xBE
      // reads as 'A' (65).
      c = (data[position++] & 0xFF);
      if (c != 0) {
        c = (255 - (c & 0xFF));
        str = str + (char)c;
      }
    } while (c != 0);

    return str;
  }

}
