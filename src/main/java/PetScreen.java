import javax.microedition.lcdui.Graphics;

// The care screen (24), and the owner's belongings, which the shop adds to.
public final class PetScreen {
  private GameCanvas canvas;

  public PetScreen(GameCanvas _canvas) {
    this.canvas = _canvas;
  }

  // The care actions of GameCanvas.applyAction, in list order, and their icons in ACTIONS (2 x 4).
  private static final int[] CARE = {0, 1, 2, 3, 6, 7, 8, 9, 10, 11};
  private static final int[] ICONS = {0, 1, 2, 3, 6, 7, 2, 2, 2, 6};

  // The row under the cursor (the last row opens the status overlay), and the first row shown.
  private int cursor;
  private int first;

  public final void enter() {
    cursor = 0;
    first = 0;
  }

  // Nothing to free: the screen draws with the canvas's images.
  public final void release() {
  }

  public final void update() {
    canvas.setSoftKeys(3, 5, -1, false);

    // Game time passes: one minute every five frames.
    canvas.clock += 0.2F;
    canvas.updateClock();

    int rows = rowCount();
    if (canvas.keyUp) {
      canvas.keyUp = false;
      // Up and down wrap across all CARE.length + 1 rows.
      cursor = cursor == 0 ? CARE.length : cursor - 1;
    }
    else if (canvas.keyDown) {
      canvas.keyDown = false;
      cursor = cursor == CARE.length ? 0 : cursor + 1;
    }
    // first moves just enough to keep the cursor's row shown.
    if (cursor < first) {
      first = cursor;
    }
    else if (cursor >= first + rows) {
      first = cursor - rows + 1;
    }

    if (canvas.keyFire | canvas.keyFive | canvas.keyLeftSoft) {
      canvas.playSound(0);
      canvas.clearKeys();
      if (cursor == CARE.length) {
        canvas.openStatus();
      }
      // Feeding needs food from the shop.
      else if (CARE[cursor] == 0 && !hasItem(2, 1)) {
        canvas.showMessage(canvas.getText(235));
      }
      else {
        canvas.applyAction(CARE[cursor]);
        // Titles 215 + row and texts 225 + row follow the list rows, not the action numbers.
        String text = GameCanvas.replacePlaceholder(canvas.getText(225 + cursor), canvas.dogName);
        // The first care after the first visit home opens the whole shop.
        if (canvas.tutorialEnabled && canvas.tutorialFlags[14] && !canvas.tutorialFlags[30]) {
          canvas.tutorialFlags[30] = true;
          canvas.lastTipId = 236;
          text = new StringBuffer().append(text).append("\\N\\N").append(canvas.getText(236)).toString();
        }
        canvas.showPopup(canvas.getText(215 + cursor), text, 101, ICONS[cursor]);
      }
    }
    else if (canvas.keyRightSoft) {
      canvas.playSound(0);
      canvas.showLoading = true;
      canvas.setScreen(canvas.returnScreen);
    }
  }

  public final void paint(Graphics g) {
    canvas.drawScreen(g, canvas.getText(214), false);
    // The 1 pixel gap must match rowCount, or scrolling and drawing disagree.
    int rowHeight = canvas.mainButtons.getHeight() / 3 + 1;
    // <= includes the status row.
    for (int row = first; row <= CARE.length && row < first + rowCount(); row++) {
      int y = canvas.titleY + (row - first) * rowHeight;
      GameCanvas.drawButton(g, canvas.mainButtons, canvas.menuMargin, y, canvas.width - (canvas.menuMargin << 1), row == cursor ? 1 : 0, 3);
      String label = canvas.getText(row < CARE.length ? 215 + row : 193);
      canvas.drawTextLine(g, label, (canvas.width - canvas.measureText(label, 0, false)) >> 1, y + ((rowHeight - canvas.smallHeight) >> 1), 0, row == cursor ? 12 : 8, 0, 0);
    }
  }

  // The rows that fit between the title and the soft keys.
  private int rowCount() {
    return (canvas.height - canvas.titleY - canvas.softKeyHeight) / (canvas.mainButtons.getHeight() / 3 + 1);
  }

  // Belongings of types 0 to 9 are kept in canvas.items, those of types 10 and up as bits of
  // setting 68; the game saves both.
  public final boolean hasItem(int type, int tier) {
    if (type < 10) {
      return canvas.items[type];
    }
    // This is 1 << (type - 10); types 10 to 41 fit in the int.
    return (canvas.settings[68] & 1 << type - 10) != 0;
  }

  // Is this item owned already? The shop then shows it selected and locked.
  public final boolean canEquip(MenuItem item, int tier) {
    return hasItem(item.type, tier);
  }

  public final void addItem(MenuItem item, int tier) {
    if (item.type < 10) {
      canvas.items[item.type] = true;
    }
    else {
      canvas.settings[68] |= 1 << item.type - 10;
    }
  }
}
