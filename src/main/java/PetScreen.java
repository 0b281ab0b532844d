import javax.microedition.lcdui.Graphics;

// TODO(shop and care issues): the care screen (24) and the owner's belongings.
public final class PetScreen {
  private GameCanvas canvas;

  public PetScreen(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public void enter() {
  }

  public void release() {
  }

  public void update() {
  }

  public void paint(Graphics g) {
  }

  public boolean hasItem(int type, int tier) {
    return type < 10 && canvas.items[type];
  }

  public boolean canEquip(MenuItem item, int tier) {
    return hasItem(item.type, tier);
  }

  public void addItem(MenuItem item, int tier) {
    if (item.type < 10) canvas.items[item.type] = true;
  }
}
