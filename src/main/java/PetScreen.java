import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The care screen (24), and the owner's belongings, which the shop adds to.
public final class PetScreen {
  private GameCanvas canvas;

  // Belongings of types 10 and up; types 0 to 9 are kept in canvas.items, which the game saves.
  private Vector owned = new Vector();

  public PetScreen(GameCanvas _canvas) {
    this.canvas = _canvas;
  }

  public final void enter() {
  }

  public final void release() {
  }

  public final void update() {
  }

  public final void paint(Graphics g) {
  }

  public final boolean hasItem(int type, int tier) {
    if (type < 10) {
      return canvas.items[type];
    }
    for (int i = 0; i < owned.size(); i++) {
      if (((MenuItem)owned.elementAt(i)).type == type) {
        return true;
      }
    }
    return false;
  }

  // Is this item owned already? The shop then shows it selected and locked.
  public final boolean canEquip(MenuItem item, int tier) {
    if (item.type < 10) {
      return canvas.items[item.type];
    }
    for (int i = 0; i < owned.size(); i++) {
      if (((MenuItem)owned.elementAt(i)).id == item.id) {
        return true;
      }
    }
    return false;
  }

  public final void addItem(MenuItem item, int tier) {
    if (item.type < 10) {
      canvas.items[item.type] = true;
    }
    else {
      owned.addElement(item);
    }
  }
}
