import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A list of items in tabs, one tab per tier: the shop's base.
public abstract class BaseScreen {
  // Space between two rows of the list.
  private static final int ROW_GAP = 8;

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

  // The tier's base id: its items' ids start there, and it is the text id of the tab title.
  protected int allocateIds(int base) {
    return base;
  }

  // Keeps the cursor inside the list and the scroll offset around the cursor's row.
  protected void refreshSelection() {
    // An empty tab ends with cursor 0 and scroll 0: the cursor first becomes -1, then is raised to
    // 0.
    final int length = itemGroups[tabIndex].length;
    if (cursor >= length) { cursor = length - 1; }
    if (cursor < 0) { cursor = 0; }
    if (visibleRows > 0) {
      // This keeps the last page full. A list shorter than visibleRows gives a negative offset
      // here, which the final check resets to 0.
      if (scrollOffset > length - visibleRows) { scrollOffset = length - visibleRows; }
      if (scrollOffset < cursor - visibleRows + 1) { scrollOffset = cursor - visibleRows + 1; }
    }
    // These run last, so the cursor's own row wins over the page limits above.
    if (scrollOffset > cursor) { scrollOffset = cursor; }
    if (scrollOffset < 0) { scrollOffset = 0; }
  }

  // Draws the visible rows of the current tab; with no Graphics it only counts them.
  protected void drawSlot(Graphics g, int x, int y, int w, int h) {
    final int rowHeight = canvas.mainButtons.getHeight() / 3;
    // n rows take n row heights plus n - 1 gaps, hence the added gap. For example, h 100 with rows
    // of 20: 108 / 28 = 3 rows.
    visibleRows = (h + ROW_GAP) / (rowHeight + ROW_GAP);
    // A call with no Graphics only sets visibleRows, which refreshSelection needs before anything
    // is drawn.
    if (g == null) {
      return;
    }

    final MenuItem[] list = itemGroups[tabIndex];
    for (int i = scrollOffset; i < list.length && i < scrollOffset + visibleRows; i++) {
      final int rowY = y + (i - scrollOffset) * (rowHeight + ROW_GAP);
      final int textY = rowY + ((rowHeight - canvas.bigHeight) >> 1);
      // Frame 2 of the three stacked button frames marks the cursor's row; every other row uses
      // frame 0.
      GameCanvas.drawButton(g, canvas.mainButtons, x, rowY, w, i == cursor ? 2 : 0, 3);

      // The cursor's row in the alternate colour, as in the menus.
      canvas.drawTextLine(g, list[i].name, x + canvas.menuMargin, textY, 1, i == cursor ? 4 : 0, 0, 0);

      // Owned items say so, picked ones have a star.
      final String mark = list[i].locked ? canvas.getText(51) : (list[i].selected ? "*" : "");
      // The mark is right-aligned: its measured width is taken off the row's right margin.
      canvas.drawTextLine(g, mark, x + w - canvas.menuMargin - canvas.measureText(mark, 1, true), textY, 1, 0, 0, 0);
    }
  }
}
