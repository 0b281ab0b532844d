// One entry of the shop catalogue "SH".
public final class MenuItem {
  public int id;
  public String name;
  public short rank;
  public short price;
  /**
   * Types below 10 are kept in canvas.items, the others as bits of setting 68.
   */
  public byte type;
  public byte extra;
  public boolean selected;
  public boolean locked;
}
