import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// TODO(shop issue): the tabbed list screen ShopScreen builds on.
public abstract class BaseScreen {
  protected GameCanvas canvas;
  protected Image arrowImage;
  protected Image scrollImage;
  protected int sliceHeight;
  protected MenuItem[][] itemGroups;
  protected int[] groupOffsets;
  protected int leftFlash;
  protected int rightFlash;
  protected int upFlash;
  protected int downFlash;
  protected int tabIndex;
  protected int cursor;
  protected int scrollOffset;
  protected int visibleRows;

  protected int allocateIds(int base) {
    return base;
  }

  protected void refreshSelection() {
  }

  protected void drawSlot(Graphics g, int x, int y, int w, int h) {
  }
}
