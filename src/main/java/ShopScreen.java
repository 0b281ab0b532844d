import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen {

  private boolean compact = false;

  private int total; // Total price of all items selected.

  // Is a dialog showing, and is it asking to confirm a purchase?
  private boolean inDialog;
  private boolean confirming;

  // Constructor.
  public ShopScreen(GameCanvas _canvas) {
    this.canvas = _canvas;
  }

  public final void initialize(boolean reset) {
    int i = 0;
    int j = 0;

    compact = false;

    arrowImage = canvas.loadImage("SHAR");
    scrollImage = canvas.loadImage("SHS");
    canvas.subMenuFrame = canvas.loadImage("SHB");

    // The button strip image holds 5 frames stacked vertically.
    sliceHeight = canvas.buttonStrip.getHeight() / 5;

    final ResourceReader r = canvas.openResource("SH");
    // Reads the number of item tiers from the primary resource.
    itemGroups = new MenuItem[r.readByte()][];
    groupOffsets = new int[itemGroups.length];
    for (i = 0; i < itemGroups.length; i++) {
      // allocateIds gives each tier a block of ids. The tier's base id is also used as the text id
      // of its tab title.
      groupOffsets[i] = allocateIds(r.readByte());

      // Force the tutorial.
      if (canvas.tutorialEnabled && !canvas.tutorialFlags[30] && i == 1) {
        // Reads the number of items in the secondary resource.
        itemGroups[i] = new MenuItem[r.readByte() - 1];
      }
      else {
        // Reads the number of items in the secondary resource.
        itemGroups[i] = new MenuItem[r.readByte()];
      }
      // Read in the data for each item.
      for (j = 0; j < itemGroups[i].length; j++) {
        itemGroups[i][j] = new MenuItem();

        // Read in data for this MenuItem (order is VERY important here).
        itemGroups[i][j].id = groupOffsets[i] + r.readByte();
        itemGroups[i][j].name = r.readString();
        itemGroups[i][j].rank = r.readByte();
        itemGroups[i][j].price = r.readShort();
        itemGroups[i][j].type = r.readByte();
        itemGroups[i][j].extra = r.readByte();

        boolean equipped = false;
        // Protocol for defaulting the items to be equipped (sets these to be "locked" too!).
        if (i < 3 && canvas.petScreen != null) {
          equipped = canvas.petScreen.canEquip(itemGroups[i][j], i);
        }
        // You can have as many of these as you like.
        if (itemGroups[i][j].type == 3 ||
            itemGroups[i][j].type == 17 ||
            itemGroups[i][j].type == 15 ||
            itemGroups[i][j].type == 14 ||
            itemGroups[i][j].type == 2 ||
            itemGroups[i][j].type == 16 ||
            itemGroups[i][j].type == 9) {
          itemGroups[i][j].selected = false;
          itemGroups[i][j].locked = false;
        }
        else {
          itemGroups[i][j].selected = equipped;
          itemGroups[i][j].locked = equipped;
        }

        if (canvas.tutorialEnabled && !canvas.tutorialFlags[30] && itemGroups[i][j].type == 3) {
          // Remove this item from the shop interface; the next record takes its slot.
          itemGroups[i][j] = null;
          // Stepping j back makes the next record overwrite the removed slot. This depends on the
          // shortened array above leaving room for it.
          j--;
        }
      }

      // During the tutorial, strip the shop down.
      if (!canvas.tutorialFlags[30] && canvas.tutorialEnabled) {
        // Empty every tab except the first two.
        if (i != 1 && i != 0) {
          itemGroups[i] = null;
          itemGroups[i] = new MenuItem[0];
        }

        // Keep only the item of type 4 in the first tab.
        if (i == 0) {
          // If no type-4 item exists, a blank MenuItem fills the single slot.
          MenuItem leash = new MenuItem();
          for (j = 0; j < itemGroups[i].length; j++) {
            if (itemGroups[i][j].type == 4) {
              leash = itemGroups[i][j];
              break;
            }
          }
          itemGroups[i] = null;
          itemGroups[i] = new MenuItem[1];
          itemGroups[i][0] = leash;
        }
      }
    }

    refreshSelection();
    rightFlash = leftFlash = upFlash = downFlash = 0;
    // compact is always false here, so the shop opens on tab 1.
    tabIndex = (compact) ? 3 : 1;
  }


  public final void update() {
    if (!canvas.tutorialFlags[10] && canvas.tutorialFlags[9] && canvas.tutorialEnabled) {
      if (!canvas.popupVisible) {
        canvas.showMessage(canvas.getText(125));
        canvas.lastTipId = 125;
        canvas.tutorialFlags[10] = true;
      }
    }
    else if (canvas.tutorialEnabled && canvas.tutorialFlags[30] && !canvas.tutorialFlags[31] && !canvas.popupVisible) {
      canvas.showMessage(canvas.getText(134));
      canvas.lastTipId = 134;
      canvas.tutorialFlags[31] = true;
    }

    // Input is ignored for the first frames after a state change, so a held key does not act
    // straight away.
    if (canvas.ticks < 2 || canvas.frameCount < 4) {
      return;
    }

    // Reduce the arrow flash time.
    if (leftFlash > 0) { leftFlash--; }
    if (rightFlash > 0) { rightFlash--; }
    if (upFlash > 0) { upFlash--; }
    if (downFlash > 0) { downFlash--; }

    if (!inDialog) {
      if (!compact) {
        // Switch to the previous tab.
        if (canvas.keyLeft) {
          canvas.keyLeft = false;
          // Clearing the timer makes the guard above swallow input again for the next 2 ticks.
          canvas.ticks = 0;
          leftFlash = 5;
          tabIndex--;
          if (tabIndex < 0) {
            // Tabs wrap around the range 0..2. Only three tabs are reachable with the arrows.
            tabIndex = 2;
          }
          cursor = 0;
          scrollOffset = 0;
          refreshSelection();

          canvas.ticks = 0;
          return;
        }
        // Switch to the next tab.
        else if (canvas.keyRight) {
          canvas.keyRight = false;
          canvas.ticks = 0;
          rightFlash = 5;
          tabIndex++;
          if (tabIndex >= 3) {
            tabIndex = 0;
          }
          cursor = 0;
          scrollOffset = 0;
          refreshSelection();

          canvas.ticks = 0;
          return;
        }
      }

      // If the up button is pressed, move up one item.
      if (canvas.keyUp) {
        canvas.keyUp = false;
        upFlash = 5;
        cursor--;
        if (cursor < 0) {
          // Wrap around to the bottom.
          cursor = itemGroups[tabIndex].length - 1;
          // After wrapping to the last item, the view is scrolled so that item sits on the bottom
          // visible row. With 10 items and 4 rows, the offset becomes 7.
          scrollOffset = (cursor - visibleRows) + 1;
        }
        if (cursor < scrollOffset) {
          scrollOffset--;
        }
        refreshSelection();
      }

      // If the down button is pressed, move down one item.
      if (canvas.keyDown) {
        canvas.keyDown = false;
        downFlash = 5;
        cursor++;
        // On an empty tab, the length is 0, so cursor wraps back to 0.
        if (cursor >= itemGroups[tabIndex].length) {
          // Wrap around to the top.
          cursor = 0;
          scrollOffset = 0;
        }
        if (cursor >= (scrollOffset + visibleRows)) {
          scrollOffset++;
        }
        refreshSelection();
      }


      // Select or deselect the item under the cursor.
      if (canvas.keyFire | canvas.keyFive) {
        canvas.playSound(0);
        canvas.clearKeys();

        if (compact) {
          // "Unlock" tab items.
          if (cursor > -1 && cursor < 3) {
            if (canvas.flags[cursor]) {
              canvas.showLevelTip(cursor, true);
            }
          }
        }
        else if (itemGroups[tabIndex].length == 0) {
          // An empty tab has nothing to select.
        }
        // During the tutorial only some items may be picked first.
        else if (!canvas.tutorialFlags[11] && canvas.tutorialFlags[10] &&
                  ((itemGroups[tabIndex][cursor].type != 2) && (itemGroups[tabIndex][cursor].type != 4) && (itemGroups[tabIndex][cursor].type != 5)))   {
          if (!canvas.popupVisible) {
            canvas.showMessage(canvas.getText(142));
            canvas.tutorialFlags[11] = true;
          }
        }
        else if (!itemGroups[tabIndex][cursor].locked) {
          // Toggle the selected item.
          itemGroups[tabIndex][cursor].selected = !itemGroups[tabIndex][cursor].selected;

          // Keep track of the total cost.
          if (itemGroups[tabIndex][cursor].selected) {
            // total counts only unlocked items, so already owned equipment never adds to the
            // price.
            total += itemGroups[tabIndex][cursor].price;
          }
          else {
            total -= itemGroups[tabIndex][cursor].price;
          }
        }
      }

      // Exit the shop and continue the game.
      exitShop:
      if (canvas.keyZero) {
        canvas.playSound(0);
        canvas.clearKeys();

        // During the tutorial, leave only once the required items are owned.
        if (!canvas.tutorialFlags[12] && canvas.tutorialFlags[10] && canvas.tutorialEnabled) {
          if ((canvas.petScreen.hasItem(2, 1) && (canvas.petScreen.hasItem(5, 0) || canvas.petScreen.hasItem(4, 0)))) {
            canvas.tutorialFlags[12] = true;
            canvas.tutorialFlags[11] = true;
          }
          else {
            if (!canvas.popupVisible) {
              canvas.showMessage(canvas.getText(138));
            }
            // Breaking the labelled block skips the screen change, so the shop stays open until
            // the tutorial items are owned.
            break exitShop;
          }
        }
        else if (canvas.tutorialEnabled && (canvas.tutorialFlags[31] && !canvas.tutorialFlags[32])) {
          if (!canvas.petScreen.hasItem(3, 1)) {
            if (!canvas.popupVisible) {
              canvas.showMessage(canvas.getText(152));
            }
            break exitShop;
          }
          else {
            canvas.tutorialFlags[32] = true;
          }
        }

        // Return to home screen.
        canvas.choosingVenue = false;
        canvas.showLoading = true;
        canvas.setScreen(35);
        canvas.selection = 0;
      }

      if (canvas.keyRightSoft) {
        canvas.clearKeys();
        canvas.openPauseMenu();
      }

      if (canvas.keyLeftSoft) {
        String str = "";

        canvas.playSound(0);
        canvas.clearKeys();

        // A purchase is offered only when something is selected and its cost fits in coins,
        // which serves as the cash balance here.
        if (total != 0 && total <= canvas.coins) {
          // During the tutorial the required items have to be selected first.
          if (!canvas.tutorialFlags[12] && canvas.tutorialEnabled && (!hasEquipped(2, 1) || (!hasEquipped(5, 0) && !hasEquipped(4, 0)))) {
            if (!canvas.popupVisible) {
              if (!hasEquipped(2, 1) && (hasEquipped(5, 0) || hasEquipped(4, 0))) {
                canvas.showMessage(canvas.getText(140));
                return;
              }
              else if (hasEquipped(2, 1) && !hasEquipped(5, 0) && !hasEquipped(4, 0)) {
                canvas.showMessage(canvas.getText(139));
                return;
              }
              else {
                canvas.showMessage(canvas.getText(138));
                return;
              }
            }
          }
          else {
            // Display a confirmation message.
            confirming = true;
            inDialog = true;
            int numTimes = 0;

            // The count includes only new picks, using the same selected-and-unlocked test as the
            // purchase loop.
            for (int i = 0; i < groupOffsets.length; i++) {
              for (int j = 0; j < itemGroups[i].length; j++) {
                if (itemGroups[i][j].selected && !itemGroups[i][j].locked) {
                  numTimes++;
                }
              }
            }

            // Get text from array and insert quantity and total.
            str = canvas.getText(55);
            str = GameCanvas.replaceFirst(str, "%1", numTimes + "");
            str = GameCanvas.replaceFirst(str, "%2", "$" + total);

            canvas.setSoftKeys(1, 2, -1, false);
          }
        }
        else {
          // Nothing selected, or not enough cash.
          confirming = false;
          inDialog = true;
          // Text 57 is shown for an empty selection and 56 when there is not enough cash.
          str = canvas.getText(total == 0 ? 57 : 56);
          canvas.setSoftKeys(3, -1, -1, false);
        }

        // Show the message in a text dialog.
        int margin = canvas.shopGrid.getWidth() / 3 >> 1;
        canvas.textBox.setText(str, margin, margin, canvas.width - (margin << 1), (canvas.height - (margin << 1)) - canvas.softKeyHeight, 8, 0, 1, 0);
      }
    }
    else {
      // Update the text dialog.
      canvas.textBox.update();


      if (confirming) {
        if (canvas.keyLeftSoft) {
          canvas.playSound(0);
          canvas.clearKeys();
          inDialog = false;
          confirming = false;

          // Add the selected items to the home screen items list.
          for (int i = 0; i < groupOffsets.length; i++) {
            for (int j = 0; j < itemGroups[i].length; j++) {
              if (itemGroups[i][j].selected && !itemGroups[i][j].locked) {
                // You can have as many of these as you like.
                if (itemGroups[i][j].type == 3 ||
                    itemGroups[i][j].type == 17 ||
                    itemGroups[i][j].type == 15 ||
                    itemGroups[i][j].type == 14 ||
                    itemGroups[i][j].type == 2 ||
                    itemGroups[i][j].type == 16 ||
                    itemGroups[i][j].type == 9) {
                  // Consumables are deselected after purchase, so they can be bought again. Only
                  // the first one of each type is added to the home screen.
                  itemGroups[i][j].selected = false;
                  // Collect the first item you have of any collectible.
                  if (!canvas.petScreen.hasItem(itemGroups[i][j].type, i)) {
                    canvas.petScreen.addItem(itemGroups[i][j], i);
                  }

                  // Bonuses for some collectibles.
                  switch (itemGroups[i][j].type) {
                    case 2:
                      canvas.hitPoints += 5;
                    break;

                    case 3:
                      canvas.energy += 20;
                    break;

                    case 9:
                      canvas.obedience += 5;
                    break;

                    case 14:
                      canvas.fitness += 5;
                    break;
                  }
                }
                else {
                  // Add normal items to the home screen.
                  canvas.petScreen.addItem(itemGroups[i][j], i);

                  // Mark the items are locked, so that they can no longer be altered.
                  itemGroups[i][j].locked = true;
                }
              }
            }
          }

          // Pay for the purchase.
          canvas.coins -= total;
          total = 0;

          if (!canvas.tutorialFlags[13] && canvas.tutorialEnabled && !canvas.popupVisible) {
            canvas.showMessage(canvas.getText(143));
            canvas.lastTipId = 143;
            canvas.tutorialFlags[13] = true;
          }
        }
        if (canvas.keyRightSoft) {
          canvas.playSound(0);
          canvas.clearKeys();
          inDialog = false;
        }
      }
      else if (canvas.keyLeftSoft) {
        // Close the notice.
        canvas.playSound(0);
        canvas.clearKeys();
        inDialog = false;
      }
    }

    // Reset the soft key labels while browsing the shop.
    if (!inDialog && !canvas.popupVisible && canvas.screen == 22) {
      canvas.setSoftKeys(-1, -1, -1, false);
    }
  }


  public final void render(Graphics g) {
    canvas.drawScreen(g, "", false);

    if (!inDialog) {
      final int arrowWidth = arrowImage.getWidth() >> 1;
      final int arrowHeight = arrowImage.getHeight() >> 2;

      final int sideBarHeight = canvas.subMenuFrame.getHeight() >> 1;

      // Heading bar.
      int x = 0;
      int y = (sideBarHeight - arrowHeight) >> 1;

      if (!compact) {
        // Draw the tab arrows, highlighted while their key was just pressed.
        // left.
        x = 2;
        g.setClip(x, y, arrowWidth, arrowHeight);
        // The arrow image is a 2x4 grid. Shifting left by one cell shows the highlighted column.
        g.drawImage(arrowImage, x - (leftFlash > 0 ? arrowWidth : 0), y, Graphics.TOP | Graphics.LEFT);

        // right.
        x = canvas.width - arrowWidth - 2;
        g.setClip(x, y, arrowWidth, arrowHeight);
        g.drawImage(arrowImage, x - (rightFlash > 0 ? arrowWidth : 0), y - arrowHeight, Graphics.TOP | Graphics.LEFT);
      }

      final int rightStopX = canvas.width - 2 - arrowWidth;

      final int leftStopX = arrowWidth + 2;

      // Heading background.
      int w = canvas.subMenuFrame.getWidth() / 3;
      int h = canvas.subMenuFrame.getHeight() >> 1;
      // Start.
      g.setClip(leftStopX, 0, w, h);
      g.drawImage(canvas.subMenuFrame, leftStopX, 0, (Graphics.TOP | Graphics.LEFT));
      int tileEnd = rightStopX - w;
      // Tile up to the ending.
      x = leftStopX + w;
      // The heading is a 3-part strip: start cell, tiled middle, end cell. The dialog image is 3
      // cells wide and 2 high.
      GameCanvas.tileHorizontal(g, canvas.subMenuFrame, x, 0, w, h, tileEnd, 1, 0);
      // End.
      g.setClip(tileEnd, 0, w, h);
      g.drawImage(canvas.subMenuFrame, tileEnd - (w << 1), 0, (Graphics.TOP | Graphics.LEFT));
      GameCanvas.tileHorizontal(g, canvas.subMenuFrame, x, 0, w, h, tileEnd, 1, 0);

      // Tab title, centred in the heading.
      canvas.drawTextLine(g, canvas.getText(groupOffsets[tabIndex]), (canvas.width - canvas.measureText(canvas.getText(groupOffsets[tabIndex]), 1, true)) >> 1, (h - canvas.bigHeight) >> 1, 1, 0, 0, 0);

      // Banner for the selected total and the cash available.
      y = h;
      w = canvas.subMenuFrame.getWidth() / 3;
      // The banner is inset by half a cell in total, a quarter cell on each side.
      final int bannerWidth = canvas.width - (w >> 1);
      final int bannerLeft = (canvas.width - bannerWidth) >> 1;
      // Start.
      x = bannerLeft;
      g.setClip(x, y, w, h);
      g.drawImage(canvas.subMenuFrame, x, y - h, (Graphics.TOP | Graphics.LEFT));
      // Tile up to the middle.
      x = x + w;
      tileEnd = (canvas.width - (w >> 1)) >> 1;
      GameCanvas.tileHorizontal(g, canvas.subMenuFrame, x, y, w >> 1, h, tileEnd, 2, 1);
      // Middle divider.
      g.setClip(tileEnd, y, (w >> 1), h);
      g.drawImage(canvas.subMenuFrame, tileEnd - ((w >> 1) * 3), y - h, (Graphics.TOP | Graphics.LEFT));
      final int middleX = tileEnd + (w >> 1);
      // Tile up to the ending.
      tileEnd = bannerLeft + bannerWidth - canvas.subMenuFrame.getWidth() / 3;
      GameCanvas.tileHorizontal(g, canvas.subMenuFrame, middleX, y, w >> 1, h, tileEnd, 2, 1);
      // End.
      w = canvas.subMenuFrame.getWidth() / 3;
      g.setClip(tileEnd, y, w, h);
      g.drawImage(canvas.subMenuFrame, tileEnd - (w << 1), y - h, (Graphics.TOP | Graphics.LEFT));

      final int indent = w >> 2;
      final int rightTextX = middleX - indent;
      final int leftTextX = bannerLeft + indent;
      final int textWidth = ((canvas.width - indent) >> 1) - leftTextX;
      final int textY = y + ((h - canvas.bigHeight) >> 1);

      // Total of the selected items.
      canvas.drawTextLine(g, "$" + total, leftTextX, textY, 1, 0, 1, textWidth - canvas.measureText("$" + total, 1, true));
      // Cash available.
      canvas.drawTextLine(g, "$" + canvas.coins, rightTextX, textY, 1, 0, 1, textWidth - canvas.measureText("$" + canvas.coins, 1, true));

      // Bottom bar with the price of the item under the cursor.
      final int BUYWIDTH = canvas.buttonStrip.getWidth() >> 1;
      final int priceWidth = canvas.width - (BUYWIDTH * 3) - canvas.menuMargin;
      x = (BUYWIDTH << 1) + (canvas.menuMargin >> 1);
      y = canvas.height - h;
      w = canvas.subMenuFrame.getWidth() / 3;
      // Start.
      g.setClip(x, y, w, h);
      g.drawImage(canvas.subMenuFrame, x, y - h, (Graphics.TOP | Graphics.LEFT));
      tileEnd = canvas.width - BUYWIDTH - (canvas.menuMargin >> 1) - w;
      // Tile up to the ending.
      x = x + w;
      GameCanvas.tileHorizontal(g, canvas.subMenuFrame, x, y, w >> 1, h, tileEnd, 2, 1);
      // End.
      w = canvas.subMenuFrame.getWidth() / 3;
      g.setClip(tileEnd, y, w, h);
      g.drawImage(canvas.subMenuFrame, tileEnd - (w << 1), y - h, (Graphics.TOP | Graphics.LEFT));

      if (itemGroups[tabIndex] != null && itemGroups[tabIndex].length > 0) {
        canvas.drawTextLine(g, "$" + itemGroups[tabIndex][cursor].price, (BUYWIDTH << 1) + (canvas.menuMargin >> 1), y + ((h - canvas.bigHeight) >> 1), 1, 0, 1, priceWidth - canvas.measureText("$" + itemGroups[tabIndex][cursor].price, 1, true));
      }

      // Item list panel.
      final int panelTop = (h << 1) + 2;
      final int panelWidth = canvas.width - 4;
      final int panelHeight = canvas.height - sliceHeight - 2 - panelTop;

      final int listIndent = canvas.shopGrid.getWidth() / 3 >> 1;
      final int listY = panelTop + ((canvas.shopGrid.getHeight() / 3 >> 1) + 2);
      final int listX = listIndent;
      final int listWidth = panelWidth - (listIndent << 1);
      final int listHeight = panelHeight - (canvas.shopGrid.getHeight() / 3 + 4);

      final int SCROLL_WIDTH = arrowImage.getWidth() >> 1;
      final int ARROW_HEIGHT = arrowImage.getHeight() >> 2;

      if (itemGroups[tabIndex] != null && itemGroups[tabIndex].length > 0) {
        // A first pass without graphics, then the list is drawn.
        drawSlot(null, listX, listY, listWidth - SCROLL_WIDTH, listHeight);
        drawSlot(g, listX, listY, listWidth - (visibleRows < itemGroups[tabIndex].length ? SCROLL_WIDTH : 0), listHeight);
      }
      // Draw no items title.
      else {
        canvas.drawTextLine(g, canvas.getText(58), (canvas.width - canvas.measureText(canvas.getText(58), 0, false)) >> 1, (canvas.height >> 1) + canvas.bigHeight, 0, 8, 1, 0);
      }

      GameCanvas.drawFrame(g, canvas.shopGrid, 2, panelTop, panelWidth, panelHeight);

      if (itemGroups[tabIndex] != null && visibleRows < itemGroups[tabIndex].length) {
        // Draw the up arrow.
        x = listX + (listWidth - SCROLL_WIDTH);
        g.setClip(x, listY, SCROLL_WIDTH, ARROW_HEIGHT);
        g.drawImage(arrowImage, x - (upFlash > 0 ? SCROLL_WIDTH : 0), listY - ARROW_HEIGHT * 3, Graphics.TOP | Graphics.LEFT);

        // Draw the down arrow.
        y = listY + (listHeight - ARROW_HEIGHT);
        g.setClip(x, y, SCROLL_WIDTH, ARROW_HEIGHT);
        g.drawImage(arrowImage, x - (downFlash > 0 ? SCROLL_WIDTH : 0), y - (ARROW_HEIGHT << 1), Graphics.TOP | Graphics.LEFT);

        // Draw the scroll bar between the arrows.
        final int barTop = listY + ARROW_HEIGHT;
        x = listX + listWidth - SCROLL_WIDTH + ((SCROLL_WIDTH - (scrollImage.getWidth() >> 2)) >> 1);
        final int barSpan = listHeight - (ARROW_HEIGHT << 1);
        final int barWidth = scrollImage.getWidth() >> 2;
        final int barHeight = scrollImage.getHeight();

        g.setClip(x, barTop, barWidth, barHeight);
        g.drawImage(scrollImage, x, barTop, (Graphics.TOP | Graphics.LEFT));
        y = barTop + barSpan - barHeight;
        GameCanvas.tileVertical(g, scrollImage, x, barTop + barHeight, barWidth, barHeight, y, 1, 0);
        g.setClip(x, y, barWidth, barHeight);
        g.drawImage(scrollImage, x - (barWidth << 1), y, (Graphics.TOP | Graphics.LEFT));

        // Draw the marker for the cursor position.
        y = barTop + cursor * (barSpan - barHeight) / (itemGroups[tabIndex].length - 1);
        g.setClip(x, y, barWidth, barHeight);
        g.drawImage(scrollImage, x - barWidth * 3, y, (Graphics.TOP | Graphics.LEFT));
      }

      // Soft key buttons.
      w = canvas.buttonStrip.getWidth() >> 1;
      h = canvas.buttonStrip.getHeight() / 5;
      y = canvas.height - h;

      g.setClip(0, y, w, h);
      g.drawImage(canvas.buttonStrip, 0, y - h, Graphics.TOP | Graphics.LEFT);

      x = w;
      g.setClip(x, y, w, h);
      g.drawImage(canvas.buttonStrip, x, y - h * 3, Graphics.TOP | Graphics.LEFT);
      // The button strip image uses 2 columns and 5 rows of frames.
      canvas.drawTextLine(g, "0", x + (w * 3 >> 2), y + (h * 3 >> 2) - 2, 0, 8, 0, 0);

      x = canvas.width - w;
      g.setClip(x, y, w, h);
      g.drawImage(canvas.buttonStrip, x, y - (h << 2), Graphics.TOP | Graphics.LEFT);
    }
    else {
      // Dialog over the shop.
      GameCanvas.drawFrame(g, canvas.shopGrid, 0, 0, canvas.width, canvas.height - canvas.softKeyHeight);
      canvas.textBox.paint(g);
    }
  }


  /**
   * slot is compared with item type and pane selects the tier. This checks only the current
   * selection, not items already owned.
   */
  private boolean hasEquipped(int slot, int pane) {
    for (int j = 0; j < itemGroups[pane].length; j++) {
      if (itemGroups[pane][j].type == slot && itemGroups[pane][j].selected) {
        return true;
      }
    }

    return false;
  }

} // EOF
