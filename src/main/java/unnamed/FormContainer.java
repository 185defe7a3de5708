package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class FormContainer {
   // rows[i][0..] is an array of item indexes defining the content of row 'i'
   private int[][] rows;

   // items to be drawn
   public UiWidget[] items;
   /**
    * Number of filled slots in items until trimItems.
    */
   private int itemCount;

   // measurements of this container's viewport 
   public int timerState;
   private int paddingX, paddingY;
   private int originX, originY;
   public int width;
   private int viewWidth, viewHeight; // visible portion of the area
   private int contentHeight; // height of the whole thing
   private int lineHeight;
   private int innerX, innerY;
   private int innerWidth, innerHeight;
   /**
    * scrollY is the applied offset (0 or negative); scrollMomentum is the distance still to
    * animate.
    */
   private int scrollY, scrollMomentum; // vertical scroll
   /**
    * pendingCommand is 0 when there is nothing to deliver.
    */
   private int pendingCommand, gap;
   public int[] commandKeys;
   public String[] commandTargets;


   private int[] rowHeights;

   // theme the items' styles were set for
   public int themeId;

   private int cursorRow, cursorCol; //which item is focused
   private int savedRow, savedCol;

   public int timerValue = 0;
   /**
    * Entry-event state for BrowserCanvas: 100 run the onenterforward commands, 200 the
    * onenterbackward ones, 0 done.
    */
   public int entryState;

   // visual context
   public StyleRule background;
   public String title;
   private Font font;

   // other
   public long timerStart;
   private TextListBox optionPopup;
   private Object[] popupState;
   public boolean popupOpen, visible = true;
   boolean debugMarker;
   private boolean changed;
   
   // pointer support 
   private boolean pressed;
   private int pressY, pressedItem;

   public FormContainer(int themeId) {
      this.themeId = themeId;
   }

   /**
    * Vertical padding is fixed at 2, the same value setFont passes to sub forms.
    */
   public final void setSpacing(int x, int y, int gap) {
      paddingX = x;
      paddingY = 2;
      this.gap = gap;
   }
   
   /**
    * A height of 0 or less keeps the previous height; width is always updated, e.g. 240 with
    * paddingX 4 gives innerWidth 232.
    */
   public final void setViewSize(int w, int h) {
      viewWidth = w;
      innerWidth = viewWidth - paddingX*2;
     
      if(h > 0) {
         viewHeight = h;
         innerHeight = viewHeight - paddingY*2;
      }
   }

   public final Font getFont() {
      return font;
   }

   public final void setFont(Font f) {
      if(items == null || f == null)
         return;

      font = f;
      lineHeight = font.getHeight();

      // init basic layout variables
      if(viewWidth > 0 && viewHeight > 0) {
         contentHeight = 0;
         int currentLine = 0, currentCol = 0;

         // Remember the cursor and drop focus from the current item before the table is rebuilt.
         // The saved position is clamped and restored once the new rows exist.
         if(rows != null) {
            savedRow = cursorRow;
            savedCol = cursorCol;
            items[rows[cursorRow][cursorCol]].setModeDigit(0);
         }
         // Start with 5 rows of 5 slots each. The -1 in rows[0][0] lets the check after the loop
         // tell that no focusable item was placed.
         rows = new int[5][5];
         rows[0][0] = -1;
         rowHeights = new int[1];

         cursorRow = 0;
         cursorCol = 0;

         int freeHeight = 0, remainingWidth = innerWidth, h = 0;
         for(int x = 0; x < items.length; x++) {
            items[x].layoutResult = items[x].layout(innerWidth, remainingWidth, font);
            switch(items[x].layoutResult) {
            case 0: // FLOAT
               currentCol = addToRow(x, currentLine, currentCol);

               // Types 262 and 272 use up the rest of the row. Other items take width plus gap,
               // e.g. 200 - (50 + 4) = 146 left.
               if(items[x].type != 262 && items[x].type != 272)
                  remainingWidth -= items[x].width + gap;
               else
                  remainingWidth -= remainingWidth;

               freeHeight = freeHeight < items[x].height ? items[x].height : freeHeight;
               break;

            case 1: // NEWROW
               currentLine = startNewRow(currentLine, currentCol);

               currentCol = 0;
   
               // if the previous item had some height (rendered with borders at least)
               // take it into account for height of the new row
               if(x > 0 && items[x-1].height != 0)
                  freeHeight = freeHeight < items[x].height ? items[x].height : freeHeight;
   
               // Every finished row adds its height plus a 2 px margin to the content height.
               setRowHeight(freeHeight, h++);
               contentHeight += freeHeight + 2;
               freeHeight = 0;
   
               remainingWidth = innerWidth;
               break;

            // Case 3 closes the current row with this item and, falling through to case 2, adds
            // the same item index again as column 0 of the new row. A wrapping item therefore sits
            // in two rows, so rows[i][last] == rows[i+1][0]; moveFocus, handleKey, atBottom and
            // pressAt all test for this to treat the two halves as one item.
            case 3: // addToRow and NEWANDFLOAT
               currentCol = addToRow(x, currentLine, currentCol);
              
               // The row this item closes is at least as tall as its first part.
               freeHeight = freeHeight < items[x].getPartHeight(-1) ? items[x].getPartHeight(-1) : freeHeight;
               // fall through
            case 2: // NEWANDFLOAT     
               // add a row
               currentLine = startNewRow(currentLine, currentCol);
   
               setRowHeight(freeHeight, h++);        
               contentHeight += freeHeight + items[x].getPartHeight(0);

               // float the current item on the new row
               currentCol = addToRow(x, currentLine, 0);

               // The width left on the new row is what remains after the wrapping item's last part
               // and a gap.
               remainingWidth = innerWidth - items[x].getMetric(3, items[x].items.length-1) - gap;
               freeHeight = items[x].getPartHeight(1);
               break;
            }

            // Sub forms are laid out with the same padding, view size and font. An expanded one
            // (expandState > 0) adds its own height plus padding.
            if(items[x].subForm != null) {
               items[x].subForm.setSpacing(paddingX, 2, gap);
               items[x].subForm.setViewSize(viewWidth, viewHeight);
               items[x].subForm.setFont(font);

               if(items[x].expandState > 0) {
                  contentHeight += items[x].subForm.contentHeight + (items[x].subForm.paddingY << 1);
               }
            }
         }
         // The last row has no break after it, so its height is added here.
         contentHeight += freeHeight;
         setRowHeight(freeHeight, h);

         // When no item was placed, rows becomes null. All focus, key and pointer code then treats
         // the form as having nothing to focus.
         if(currentCol == 0 && currentLine == 0 || rows[0][0] == -1) {
            rows = null;
         } else {
            // Trim the last row to its exact item count. Navigation uses rows[i].length - 1 as the
            // last column, so spare capacity here would point focus at item 0.
            if(currentCol < rows[currentLine].length && currentCol > 0) {
               int[] row = new int[currentCol];
               System.arraycopy(rows[currentLine], 0, row, 0, row.length);
               rows[currentLine] = row;
            }

            // drop the trailing rows that hold no items
            int k = currentLine;
            // A freshly allocated row is all zeros, so a row is kept only if its first entry is
            // positive, or it is row 0 holding item 0. Everything after the last such row is cut
            // off.
            for(int h2 = k; h2 >= 0; h2--, k--) {
               if(rows[k][0] > 0 || k == 0 && rows[k][0] == 0) {
                  int[][] aux = new int[h2+1][];
                  System.arraycopy(rows, 0, aux, 0, aux.length);
                  rows = aux;
                  break;
               }
            }

            // Clamp the saved cursor to the new table. For example, a saved row 7 with only 4 rows
            // left becomes row 3, and the column is then clamped to that row's length.
            savedRow = savedRow > rows.length - 1 ? rows.length - 1 : savedRow;
            savedCol = savedCol > rows[savedRow].length - 1 ? rows[savedRow].length - 1 : savedCol;
            cursorRow = savedRow;
            cursorCol = savedCol;
         }
      }

      if(!activateCurrent(0) || rows == null)
         return;

      if(themeId != 1)
        applyTheme(themeId); // now safe to re-format
   }

   public final void applyTheme(int themeId) {
      if (items == null)
         return;

      this.themeId = themeId;

      for(int x=0; x<items.length; x++) {
         items[x].resetStyle();
         if(items[x].subForm != null) {
            items[x].subForm.applyTheme(themeId);
            if(items[x].height == 0) {
               // sub forms without a fixed height use the shared frame style
               items[x].subForm.background = UiWidget.frameStyle;
            }
         } 
      }
   }

   public final void setOrigin(int originX, int originY) {
      if (items == null)
         return;

      this.originX = originX;
      this.originY = originY;

      layoutItems(originX, originY);
  }

   public final int getContentHeight() {
      return contentHeight;
   }

   public final int getScrollPosition() {
      return scrollY+scrollMomentum;
   }

   /**
    * scrollY is kept in [innerHeight - contentHeight, 0]; content 500 and inner 200 give -300 to
    * 0.
    */
   public final void scrollBy(int y /* signed */) {
      scrollY += y;

      if(scrollY > 0) {
         scrollY = 0;
      } else if(scrollY + contentHeight < innerHeight) {
         scrollY = innerHeight - contentHeight;
      }
   }

   public final UiWidget getFocusedItem() {
      if(rows == null)
         return null;

      // the focus may be inside an expanded sub form
      if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState == 2)
         return items[rows[cursorRow][cursorCol]].subForm.getFocusedItem();

      return items[rows[cursorRow][cursorCol]];
   }

   public final boolean activateCurrent(int mode) {
      if(items == null)
         return false;

      if(rows == null)
         return false;

      // A type 333 item is always put in the focused sub-form state when activated.
      if(items[rows[cursorRow][cursorCol]].type == 333)
         items[rows[cursorRow][cursorCol]].expandState = 2;

      if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState == 2)
         return items[rows[cursorRow][cursorCol]].subForm.activateCurrent(mode);

      if(mode != 1)
         items[rows[cursorRow][cursorCol]].setModeDigit(0);
      else
         items[rows[cursorRow][cursorCol]].setModeDigit(1);
      return true;
   }

   /**
    * Reads and clears, so each command is delivered once.
    */
   public final int takePendingCommand() {
      int command = pendingCommand;
      pendingCommand = 0;
      return command;
   }

   private int addToRow(int index, int line, int col) {
      // Item 0 may only take rows[0][0]. Keeping index 0 out of every later slot means a 0 in slot
      // 0 of any other row can only be an unused entry, which the trailing-row trim in setFont
      // depends on.
      if(index == 0 && (line > 0 || col > 0)) {
         return col;
      }

      // an item that starts out as non-focusable is never added to a row
      if(items[index].mode == -1)
         return col;

      if(col == rows[line].length) {
         int[] h = rows[line];
         rows[line] = new int[h.length+5];
         System.arraycopy(h, 0, rows[line], 0, h.length);
      }

      rows[line][col] = index;

      return col + 1;
   }

   private void setRowHeight(int height, int index) {
      if(index > rowHeights.length-1) {
         int[] aux = new int[rowHeights.length+1];
         System.arraycopy(rowHeights, 0, aux, 0, rowHeights.length);
         rowHeights = aux;
      }

      rowHeights[index] = height;
   }

   // this method synchronizes the current line count with the capacity in the row arrays
   private int startNewRow(int currentLine, int currentCol) {
      if(currentCol == 0)
         return currentLine;

      // free up the occupied chunk if it is not what i'm using
      if(currentCol < rows[currentLine].length) {
         int[] row = new int[currentCol];
         System.arraycopy(rows[currentLine], 0, row, 0, row.length);
         rows[currentLine] = row;
      }

      if(currentLine+1 == rows.length) {
         int[][] aux = new int[rows.length+1][];

         System.arraycopy(rows, 0, aux, 0, rows.length);

         aux[currentLine+1] = new int[5];
         rows = aux;
      }
      return currentLine+1;
   }

   private void layoutItems(int originX, int originY) {
      if(contentHeight == 0 || rowHeights == null)
         return;

      // position the first item
      this.originX = originX;
      this.originY = originY;

      innerX = this.originX+paddingX;
      innerY = this.originY+paddingY;

      int y = innerY+scrollY, x = innerX; // these are the new coordinates where the item should be displayed
      int j, h; // j indexes rowHeights[], h is the current row height

      // scrollY is 0 or negative, so rows shift upward as the form scrolls.
      j = 0; h = rowHeights[j++];

      // TOP + LEFT      
      y = y + h - items[0].getPartHeight(-1);

      // A multi-part item on a row-breaking layout uses the next recorded row height.
      if(items[0].items.length > 1 && (items[0].layoutResult == 2 || items[0].layoutResult == 3 || items[0].layoutResult == 1)) {
         h = rowHeights[j++];
      }

      items[0].placeAt(x, x, y, h);

      if(items[0].subForm != null) {
         // Place the sub form's content just below its item, with a 2 px margin.
         items[0].subForm.scrollY = items[0].top + items[0].height + 2 - innerY; 
                                      // +2 for the margin at top and bottom
         items[0].subForm.setViewSize(viewWidth, viewHeight);
         items[0].subForm.setOrigin(this.originX, this.originY);
      }

      for(int itemIndex = 1; itemIndex<items.length; itemIndex++) {
         // The next item continues where the previous item's last part ends, plus the gap.
         x = items[itemIndex-1].getMetric(1, items[itemIndex-1].items.length-1) + 
             items[itemIndex-1].getMetric(3, items[itemIndex-1].items.length-1);
       
         y = items[itemIndex-1].getMetric(2, items[itemIndex-1].items.length-1) + 
             (items[itemIndex-1].type == 272 || 
                 items[itemIndex-1].type == 262 || 
                 items[itemIndex-1].items[items[itemIndex-1].items.length-1].type == 5000 ? h :
                 items[itemIndex-1].getMetric(4, items[itemIndex-1].items.length-1) );

         x += gap;

         // After a type 121 item, x returns to the left edge and y advances by the next row height
         // plus the 2 px margin.
         if(items[itemIndex-1].type == 121) {
            x = innerX;
            h = rowHeights[j++];
            y += h + 2;
         } else  if(items[itemIndex-1].subForm != null && items[itemIndex-1].expandState > 0) {
               // sub form shown expanded
               y += items[itemIndex-1].subForm.contentHeight + (items[itemIndex-1].subForm.paddingY << 1);
         }

         y = y - items[itemIndex].getPartHeight(-1);

         // Keep j inside rowHeights when there are more breaks than recorded heights.
         if(j > rowHeights.length - 1)
            j--;
         
         if(items[itemIndex].items.length > 1 && 
            (items[itemIndex].layoutResult == 2 || items[itemIndex].layoutResult == 3 || items[itemIndex].layoutResult == 1)) {
            h = rowHeights[j++];
         }

         items[itemIndex].placeAt(innerX, x, y, h);

         if(j > rowHeights.length - 1)
            j--;

         if(items[itemIndex].subForm != null) {

            items[itemIndex].subForm.scrollY = items[itemIndex].top + items[itemIndex].height + 2 - innerY; // 2 is the margin
            items[itemIndex].subForm.setViewSize(viewWidth, viewHeight);
            items[itemIndex].subForm.setOrigin(this.originX, this.originY);
         }
      } 
   }

   public final void paint(Graphics g) {
      int px = g.getClipX(), py = g.getClipY(), pw = g.getClipWidth(), ph = g.getClipHeight(); 
      g.setClip(originX, originY, viewWidth, viewHeight);
      if(background!=null) {
         g.setColor(background.color);
         // The background covers the whole scrolled content plus its top and bottom padding.
         g.clipRect(originX, originY+scrollY, viewWidth, contentHeight+(paddingY<<1));
         g.fillRect(originX, originY+scrollY, viewWidth, contentHeight+(paddingY<<1));
      }

      if(items == null) {
         g.setClip(px, py, pw, ph);
         return;
      }

      if(font != null)
         g.setFont(font);

      g.setClip(innerX, innerY, innerWidth, innerHeight);
      
      // Each paint moves part of the pending momentum into scrollY and re-lays out, so a scroll
      // animates over several frames. getScrollPosition already reports the final target.
      if(scrollMomentum != 0) {
        int value = GraphicsUtil.smoothValue(scrollMomentum, 6);
        scrollMomentum -= value;
        scrollY += value;
        layoutItems(originX, originY);
      }

      for(int x=0; x<items.length; x++) {
         items[x].paint(g, innerX, innerY, innerWidth, innerHeight);
         if(items[x].subForm != null && items[x].expandState > 0)
            items[x].subForm.paint(g);
      }

      // The popup is painted last so it lies above the items.
      if (popupOpen) {
         optionPopup.paint(g);
      }

      g.setClip(px, py, pw, ph);
      if(debugMarker) {
         // draw a magenta pixel at the bottom-left corner
         g.setColor(0xff00ff);
         g.fillRect(innerX+1, innerY+innerHeight-2, 1, 1);
      }
   }

   private boolean moveFocus(boolean down, boolean internalFirst) {
      if(rows == null) 
         return false;

      int i = cursorRow, j = cursorCol;
      // check for elements at the same row. If a sub form is focused, I never reach into 
      // a row different than the row with the sub form

      if(down) {
         // If the cursor is on the last item and that item continues on the next row, start the
         // search from its continuation.
         if(i < rows.length - 1 && j == rows[i].length-1 && rows[i][j] == rows[i+1][0]) {
            // there are items in the next row that are fron the current form
            i++; j = 0;
         }
      } else {
         if(j == 0 && i > 0 && rows[i][0] == rows[i-1][rows[i-1].length-1]) {
           i--; j = rows[i].length - 1;           
         }
      }

      boolean doNotTry = false;
      if(tryFocusItem(i, j, down)) {
         return true;
      } else if(!down && items[rows[i][j]].subForm != null && 
                        items[rows[i][j]].expandState == 2 && 
                        items[rows[i][j]].type == 313) {
         // When moving up into an expanded sub form that refused focus, the first loop pass stays
         // on this row without retrying that item.
         internalFirst = true;
         doNotTry = true;
      }

      // the item didn't gain focus. Start checking the whole row by row
      while((internalFirst || (!down && i > 0) || down && i < rows.length - 1)) {
         if(internalFirst)
            internalFirst = false; // make sure I know i need to switch to [down ? + : -] next time
         else i = down ? i+1 : i-1;

         if(!down && !doNotTry && tryFocusItem(i, 0, down)) /* try internal first */
            return true;

         // The check adds scrollMomentum so it uses positions after the pending scroll, with half
         // a line of tolerance. A row wholly above the visible top is skipped when moving down and
         // ends the search when moving up.
         if(items[rows[i][0]].top + scrollMomentum + items[rows[i][0]].height < innerY + lineHeight/2) {
            // the row top is not visible on the current scroll/view position
            if(tryFocusItem(i, 0, down))
               return true;

            if(down)
               continue;

            break;
         }
    
         // A row whose last item starts below the visible bottom is skipped when moving up and
         // ends the search when moving down. Scrolling is left to handleKey.
         if(items[rows[i][rows[i].length-1]].top + scrollMomentum > innerY + innerHeight - lineHeight/2) {
            // the row bottom is not visible on the current scroll/view position
            if(!down)
               continue;

            break;
         } else {
            // keep in the same column. If the next row does not have that item, then use the last
            // item of that row
            j = j > rows[i].length - 1 ? rows[i].length - 1 : j;
            if(items[rows[i][j]].type != 333) {
               blurFocused();
               items[rows[i][j]].setModeDigit(1);
               cursorRow = i;
               cursorCol = j;
            } else {
               if(!tryFocusItem(i, j, down))
                  continue;
            }
            return true;
         }
      }
      return false;
   }

   private boolean tryFocusItem(int i, int j, boolean down) {
      // try to focus internally an object was just reached
      if(items[rows[i][j]].subForm != null && 
         items[rows[i][j]].subForm.rows != null && // do not allow empty objects
         items[rows[i][j]].expandState != 0) { 

         // When moving up, a collapsed sub form whose own mode ends in 1 is refused. Any other
         // collapsed one gets its cursor placed on its last row, so entry from below starts at its
         // bottom.
         if(!down && items[rows[i][j]].expandState == 1 && items[rows[i][j]].mode%10 == 1) {
            // do NOT accept a collapased item that was focused in the first place
            return false;
         } else if(!down && items[rows[i][j]].expandState == 1) {
            // collapsed item that was previously NOT focused: all its items must be un-focused
            items[rows[i][j]].subForm.cursorRow = items[rows[i][j]].subForm.rows.length - 1;
            items[rows[i][j]].subForm.cursorCol = 0;
         }

         // Lend the parent's pending momentum to the sub form so its visibility checks in
         // moveFocus use the positions after scrolling finishes. It is reset to 0 whichever way
         // the attempt ends.
         items[rows[i][j]].subForm.scrollMomentum = scrollMomentum;
         // this will make items[rows[i][j]].subForm.moveFocus() know that it will 
         // have to check against the real/current position of its elements
         
         if(items[rows[i][j]].subForm.moveFocus(down, items[rows[i][j]].expandState == 1)) {
            items[rows[i][j]].subForm.scrollMomentum = 0;
            blurFocused();
            cursorRow = i;
            cursorCol = j;
            // expandState 2 marks the sub form as holding focus. getFocusedItem, handleKey,
            // handleKeyAction and pointer release then forward into it.
            items[rows[i][j]].expandState = 2;
            items[rows[i][j]].subForm.activateCurrent(1);
            return true;
         } else {
            items[rows[i][j]].subForm.scrollMomentum = 0;
         }
      }
      return false;
   }

   // removes the focus from the current item, including an expanded sub form
   private void blurFocused() {
      items[rows[cursorRow][cursorCol]].setModeDigit(0);
      if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState == 2) {
         items[rows[cursorRow][cursorCol]].subForm.activateCurrent(0);
         // Losing focus moves expandState from 2 back to 1, so the sub form stays expanded but no longer
         // receives keys.
         items[rows[cursorRow][cursorCol]].expandState = 1;
      }
   }

   private boolean focusEdge(boolean top) {
      if(rows == null) 
         return false;

      int i = 0, col = cursorCol;
      i = top ? 0 : rows.length - 1;
      col = col > rows[i].length - 1 ? rows[i].length - 1 : col;

      boolean handled = false;
      // A sub form at the bottom is always entered; at the top only a type 333 one is.
      if((!top || items[rows[i][col]].type == 333) &&
         items[rows[i][col]].subForm != null && items[rows[i][col]].expandState != 0) {
         handled = items[rows[i][col]].subForm.focusEdge(top);
      }

      blurFocused();
      if(handled) {
         items[rows[i][col]].expandState = 2;
         items[rows[i][col]].subForm.activateCurrent(1);
      } else {
         items[rows[i][col]].setModeDigit(1);
      }

      cursorRow = i;
      cursorCol = col;
      return true;
   }

   public final boolean handleKey(int keyCode) {
      if (popupOpen) {
         return optionPopup.keyPressed(keyCode);
      }

      int absHeight = contentHeight < 0 ? -contentHeight : contentHeight;
      boolean handled = false;
      int i = cursorRow, j = cursorCol, temp = 0;     
   
      if(rows != null)
         temp = rows[cursorRow][cursorCol];

      switch(keyCode) {
      case -2: // DOWN
         // At the end of the content with no further focus target, the key is recorded as command
         // -2 for the owner to collect through takePendingCommand.
         if(scrollY + absHeight <= innerHeight && atBottom()) {
            pendingCommand = -2;
            return true;
         }

         // When focus cannot move, scroll by two lines. With lineHeight 14 that is 2*(14+2) = 32
         // px, or whatever is left to the end.
         if (!moveFocus(true, false) /* next row */ && absHeight > innerHeight) {
            if (absHeight + scrollY + scrollMomentum - 2*(lineHeight+2) >= innerHeight) {
               // advance two more lines
               scrollMomentum -= 2*(lineHeight+2);
            } else if (absHeight > innerHeight) {
              // advance until the end
               scrollMomentum = -(absHeight + scrollY - innerHeight);
            }
         }
         return true;

      case -1: // UP
         if (scrollY == 0 && atTop()) {
            // form top, and no more form next callback to handle
            pendingCommand = -1;
            return true;
         }
         
         if (!moveFocus(false, false) /* previous row */ && (absHeight > innerHeight || scrollY < 0)) {
            if(scrollY + scrollMomentum + 2*(lineHeight+2) <= 0) {
               scrollMomentum += 2*(lineHeight+2);
            } else { // just bring it back to 0
               scrollMomentum = -scrollY;
            }
         }
         return true;

      case -3: // LEFT
         if (rows == null)   
            return true;

         if(items[temp].subForm != null && items[temp].expandState == 2) {
            // re-direct to sub form
            return items[temp].subForm.handleKey(keyCode);               
         }

         if(j > 0) {
            cursorCol--;
            handled = true;
         } else if(i > 0 && rows[i][0] == rows[i-1][rows[i-1].length-1]) {
            i--; j = rows[i].length > 1 ? rows[i].length - 2 : 0;
            // Focus moves only onto items already drawn; otherwise the key changes nothing.
            if(items[rows[i][j]].drawn) {
               // if the item at this position has not been loaded, it will not be displayed yet
               cursorCol = j; cursorRow = i;
               handled = true;
            }
         }
         break;

      case -4: // RIGHT
         if (rows == null) 
            return true;

         if(items[temp].subForm != null && items[temp].expandState == 2) {
            // re-direct to sub form
            return items[temp].subForm.handleKey(keyCode);               
         }

         if(j < rows[i].length-1) {
            cursorCol++;
            handled = true;
         } else if(i < rows.length -1 && rows[i][j] == rows[i+1][0]) {
            // Column 0 of the next row is the continuation of the current wrapping item, so focus
            // goes to column 1.
            i++; j = rows[i].length > 1 ? 1 : 0;
            if(items[rows[i][j]].drawn) {
               // if the item at this position has not been loaded, it will not be displayed yet
               cursorCol = j;
               cursorRow = i;
               handled = true;
            }   
         }
         break;

      case Canvas.KEY_NUM7:
         // Page down by innerHeight - lineHeight, keeping one line of overlap. With 200 and 16
         // that is 184 px, capped at the end of the content.
         if (absHeight > innerHeight && absHeight + scrollY + scrollMomentum + lineHeight - 2*innerHeight >= 0) {
            scrollMomentum -= innerHeight - lineHeight;
         } else if(absHeight > innerHeight) {
            scrollMomentum -= (absHeight + scrollY + scrollMomentum - innerHeight);
         }
         // Momentum is still 0 only when nothing could be scrolled, so the last row is focused
         // instead.
         if(scrollMomentum == 0)
            focusEdge(false);
         else
            moveFocus(true, false);
         return true; // this container handled the key

      case Canvas.KEY_NUM1:
         if (scrollY + scrollMomentum - lineHeight + innerHeight <= 0) {
            scrollMomentum += innerHeight - lineHeight;
         } else if(absHeight > innerHeight || scrollY < 0) {
            scrollMomentum += -scrollY - scrollMomentum;
         }
         if(scrollMomentum == 0)
            focusEdge(true);
         else
            moveFocus(false, false);
         return true; // this container handled the key

      case Canvas.KEY_NUM9:
         // Leaves scrollY + scrollMomentum equal to innerHeight - absHeight, which is the very end
         // of the content.
         if (absHeight > innerHeight) {
            scrollMomentum -= (scrollY + absHeight - innerHeight) + scrollMomentum;
         }
         focusEdge(false);

         return true;

      case Canvas.KEY_NUM3:
         // Leaves scrollY + scrollMomentum at 0, which is the top of the content.
         if(absHeight > innerHeight || scrollY < 0) {
            scrollMomentum -= (scrollY + scrollMomentum);
         }
         focusEdge(true);
         return true; // this container handled the key
      }

      // Only LEFT and RIGHT set handled; the focus marker moves from the old item to the new one.
      if(handled) {
         // remove the selected tag (/ select indication) from the current item
         items[temp].setModeDigit(0);

         // select the item where the cursor has just moved
         items[rows[cursorRow][cursorCol]].setModeDigit(1);
      }
      return true;
   }

    private boolean atTop() {
        if (rows == null)
            return true;
        else if(cursorRow == 0 && items[rows[cursorRow][cursorCol]].type == 333)  // does TOP belong to this sub-form?
            return items[rows[cursorRow][cursorCol]].subForm.atTop();
        else if((cursorRow == 0 || rows[cursorRow][cursorCol] == rows[0][rows[0].length-1]) && items[rows[cursorRow][cursorCol]].expandState != 2)
            return true;
        return false;
    }

    private boolean atBottom() {
        if (rows == null)
            return true;
        else if((cursorRow < rows.length - 1) && (cursorRow + 1 != rows.length - 1 || rows[cursorRow][cursorCol] != rows[cursorRow+1][0]))
            return false;
        else if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState != 0)
            return items[rows[cursorRow][cursorCol]].subForm.atBottom();
        return true;
    }

   public final boolean handleKeyAction(int keyCode) {
      if (popupOpen) {
         if (optionPopup.keyReleased(keyCode)) {
            applyChoice();
         }

         return false;
      }

      if(rows == null) 
         return false;

      // pass the key action to the current item
      if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState == 2 && 
         items[rows[cursorRow][cursorCol]].subForm.handleKeyAction(keyCode)) {
         // Lift the sub form's command up so the top-level owner sees it through
         // takePendingCommand.
         pendingCommand = items[rows[cursorRow][cursorCol]].subForm.takePendingCommand();
         return true;
      }

      switch(keyCode) {
      case -5: // SELECT 
         // SELECT on a drawn item either toggles its sub form or bumps the item's tens digit and
         // queues command -5.
         if(items[rows[cursorRow][cursorCol]].drawn) {
            if(!toggleSubForm(items[rows[cursorRow][cursorCol]])) {
               items[rows[cursorRow][cursorCol]].markActivated(10);
               pendingCommand = -5;
            }
            return true;
         }
         break;

      }
      return false;
   }

   private boolean toggleSubForm(UiWidget item) {
      if(item.subForm == null)
         return false;
  
      // show/hide sub form
      switch(item.expandState) {
      // expandState 0 expands the sub form and 1 collapses it, with contentHeight adjusted by the sub
      // form's height plus top and bottom padding. expandState 2 (focused) changes nothing, but the form
      // is still re-laid out and the method returns true.
      case 0: // (just selected) must show
         item.setCollapsed(false);
         contentHeight += item.subForm.contentHeight + (item.subForm.paddingY << 1);
         break;

      case 1: // (already expanded) must hide
         item.setCollapsed(true);
         contentHeight -= items[rows[cursorRow][cursorCol]].subForm.contentHeight + (item.subForm.paddingY << 1);
         break;
      }

      // If the content now fits, go back to the top.
      if(contentHeight < innerHeight) {
         scrollY = 0;
      }
      setOrigin(originX, originY);
      return true;
   }

   private boolean pressAt(int x, int y) {
      if(items == null || rows == null)
         return false;

      // given the y point, find which line it belongs to
      int line = 0;
      // The line is the first row whose first item ends at or below y; if there is none, it is the
      // last row.
      for(; line<rows.length-1; line++) {
         if(y > items[rows[line][0]].top + items[rows[line][0]].height) // not a candidate row yet
            continue; 

         // if the last item of this row continues on the next row and y lies below
         // the first part of that item, pick the next line
         if(line != rows.length-1 && rows[line][rows[line].length-1] == rows[line+1][0] && 
            y > items[rows[line+1][0]].items[0].y + items[rows[line+1][0]].items[0].height + 2)
            line++;

         break; // we should be on a good line now
      }

      boolean have = false;
      int col;
      for(col=0; col<rows[line].length; col++) {
         if(items[rows[line][col]].top <= y && containsPoint(items[rows[line][col]], x, y)) {
            have = true;
            break;
         }
      }

      // field at coordinates (x,y) should be now in the variables
      if(have) {
         blurFocused();
         cursorRow = line;
         cursorCol = col;
         items[rows[cursorRow][cursorCol]].setModeDigit(1);
         return true;
      }

      // no item was hit: check an expanded sub form of this or the previous line
      line = line == rows.length-1 && y > items[rows[line][0]].top + items[rows[line][0]].height ? line : line - 1;

      // If no item was hit, look at an expanded sub form starting on the previous line, or on the
      // last line when y is below it.
      if(line >= 0 && items[rows[line][0]].subForm != null && items[rows[line][0]].expandState != 0) {
         FormContainer subForm = items[rows[line][0]].subForm;
         // reset subForm's pressedItem
         if(items[rows[line][0]].expandState == 2) {
            // Prime the sub form's pressedItem the same way onPointerPressed does, so its own
            // release check works.
            subForm.pressedItem = subForm.rows[subForm.cursorRow][subForm.cursorCol];
         } else {
            subForm.pressedItem = -1;
         }

         if(subForm.pressAt(x, y)) {
            blurFocused();
            cursorRow = line;
            cursorCol = 0;
            items[rows[cursorRow][cursorCol]].expandState = 2;
            subForm.activateCurrent(1);
            return true;
         }
      }
      return false;
   }

   /**
    * Types outside 100–199 are hit-tested by their whole bounds. Types 100–199 are tested part by
    * part, so the empty areas around a wrapped item do not count.
    */
   private static boolean containsPoint(UiWidget item, int x, int y) {
      if(item==null)
         return false;

      // items outside the 1xx types are checked by their own bounds only
      if(item.type/100 != 1 && GraphicsUtil.containsPoint(x, y, item.left, item.top,  item.width, item.height))
         return true;

      if(item.type/100 != 1)
        return false;

      for(int x2=item.items.length-1; x2>-1; x2--) {
         if(GraphicsUtil.containsPoint(x, y, item.items[x2].x, item.items[x2].y, item.items[x2].width, item.items[x2].height)) {
            return true;
         }
      }
      return false;
   }

   public final boolean onPointerPressed(int x, int y) {
      if (items == null)
        return false;

      if (popupOpen) {
         if (optionPopup.pointerPressed(x, y)) {
            return true;
         } else if (optionPopup.getLastAction() == -5) {
            closePopup();
         }
         return false;
      } 

      if(!GraphicsUtil.containsPoint(x, y, innerX, innerY, innerWidth, innerHeight))
         return false;

      pressed = true;
      pressY = y;

      if(rows == null) {
         pressedItem = -1;
         return false;
      }

      // pressedItem records the item focused before this press, and pressAt may then move focus.
      // Release acts only when the two still match, so a first tap focuses an item and a tap on
      // the already focused item activates it.
      pressedItem = rows[cursorRow][cursorCol];
      return pressAt(x, y);
   }
 
   public final boolean onPointerReleased(int x, int y) {
      if (popupOpen) {
         if (optionPopup.pointerReleased(x, y)) {
            applyChoice();
         }
         return false;
      } 

      if(!pressed)
         return false;

      pressed = false;

      if(!GraphicsUtil.containsPoint(x, y, innerX, innerY, innerWidth, innerHeight))
        return false;
  
      // if we're still on the same item when pointer released, activate its switch/edit
      if(rows == null || pressedItem != rows[cursorRow][cursorCol])
        return false;

      // check for internal hits 
      if(containsPoint(items[rows[cursorRow][cursorCol]], x, y)) {
         if(!toggleSubForm(items[rows[cursorRow][cursorCol]])) {
            items[rows[cursorRow][cursorCol]].markActivated(10);
            pendingCommand = -5;
         }
         return true;
      } else if(items[rows[cursorRow][cursorCol]].subForm != null && items[rows[cursorRow][cursorCol]].expandState == 2) {
         // current item is an in-place edit and we touched outside of its area
         // pass the PointerReleased event to the current item's sub form
         items[rows[cursorRow][cursorCol]].subForm.pressed = true;
         if(items[rows[cursorRow][cursorCol]].subForm.onPointerReleased(x, y)) {
            pendingCommand = items[rows[cursorRow][cursorCol]].subForm.takePendingCommand();
            return true;
         }
      }
      return false;
   }

   public final boolean onPointerDragged(int x, int y) {
      if (popupOpen) {
         return optionPopup.pointerDragged(x, y);
      }  

      if(!pressed || !GraphicsUtil.containsPoint(x, y, innerX, innerY, innerWidth, innerHeight))
         return false;

      // scroll
      if(contentHeight <= innerHeight) // scrolling here is completely irrelevant
         return true;

      scrollY += pressY - y;
      if(y > pressY && contentHeight + scrollY < innerHeight) {
         scrollY = innerHeight - contentHeight;
      } else if(y < pressY && scrollY > 0) {
         scrollY = 0;
      }
      layoutItems(originX, originY);
      pressY = y;
      return true;
   }
   
   public final boolean selectItem(String anchor) { 
      if(items == null || anchor == null)
         return false;

      int x = 0;
      boolean foundAnchor = false;
      
      // check if anchor exists and if it does, get the index where item is stored
      for(; x < items.length; x++) {
         if(anchor.equals(items[x].name)) {
            foundAnchor = true;
            break;
         }
      }

      if(!foundAnchor)
         return false;

      // scroll to the anchored item (now at position at 'x')
      scrollMomentum += innerY - items[x].top;

      // Keep the target scroll within [innerHeight - contentHeight, 0].
      if(scrollMomentum < 0 && contentHeight + scrollMomentum + scrollY < innerHeight) { 
         // can't scroll beyond the content area
         scrollMomentum = innerHeight - contentHeight - scrollY;
      } else if(scrollMomentum > 0 && scrollMomentum + scrollY > 0) { // can't scroll beyond top
         scrollMomentum -= scrollMomentum + scrollY;
      }
         
      // focus the anchored item (now at position at 'x')
      if(rows == null)
         return true;

      int i = 0;
      int col = 0;
      boolean found = false;

      for(; i < rows.length - 1; i++) {
         // The anchored item is in the first row whose last index is at least x, else in the
         // last row.
         if(rows[i][rows[i].length-1] >= x)
            break;
      }

      for(; col < rows[i].length; col++) {
         if(rows[i][col] >= x) {
            found = true;
            break;
         }
      }

      // (i, col) now have the cursor location of the anchored item

      blurFocused();

      // Focus the anchored item if its top lands inside the view after scrolling. If it does not,
      // focus the item just before it. If the index is beyond every row, focus the last item.
      if(found && items[rows[i][col]].top + scrollMomentum < originY + viewHeight) { // visible by default
         cursorRow = i;
         cursorCol = col;
      } else if(!found) {
         cursorRow = rows.length-1;
         cursorCol = rows[cursorRow].length-1;
      } else { // out of view so far => on scroll area => focus the item NOT at 'x', but before it
         if(col > 0) {
            cursorCol = col - 1;
            cursorRow = i;
         } else {
            cursorRow = i > 0 ? i - 1 : 0;
            cursorCol = rows[cursorRow].length-1;
         }
      } 

      // Sets mode directly, replacing all its digits.
      items[rows[cursorRow][cursorCol]].mode = 1;
      return true;
   }

   public final void addItem(UiWidget item) {
      if(items == null)
         items = new UiWidget[50];
      else if(itemCount >= items.length) {
         // Capacity grows 50 slots at a time.
         UiWidget[] aux = new UiWidget[items.length + 50];
         System.arraycopy(items, 0, aux, 0, items.length);
         items = null;
         items = aux;
      }

      items[itemCount++] = item;
   }

   public final void trimItems() {
      if(items == null)
         return;

      if(itemCount < items.length) {
         UiWidget[] aux = new UiWidget[itemCount];
         System.arraycopy(items, 0, aux, 0, itemCount);
         items = null;
         items = aux;
      }

      // itemCount returns to 0 here. Layout and lookups run over items.length and assume no null
      // slots, so trimming must happen before setFont.
      itemCount=0;
   }

   public final void addCommand(int command, String title) {
      if(command == 0 || title == null)
         return;
      else {
         // commandKeys[i] and commandTargets[i] describe the same command; both arrays always grow
         // together by one.
         if(commandKeys != null) {
            int[] key = new int[commandKeys.length + 1];
            System.arraycopy(commandKeys, 0, key, 0, commandKeys.length);
            commandKeys = null;
            commandKeys = key;

            String[] label = new String[commandTargets.length + 1];
            System.arraycopy(commandTargets, 0, label, 0, commandTargets.length);
            commandTargets = null;
            commandTargets = label;
         } else {
            commandKeys = new int[1];
            commandTargets = new String[1];
         }
         commandKeys[commandKeys.length-1] = command;
         commandTargets[commandTargets.length-1] = title;
      }
   }

   public final String getItemValue(String name) {
      if(items == null || name == null || name.equals(""))
         return "";

      for(int q=0; q<items.length; q++) {
         // Only types 252, 232 and 323 are searched; a null fieldValue is stored and returned as
         // "".
         if(items[q] != null && (items[q].type == 252 || items[q].type == 232 || items[q].type == 323)) {
            if(items[q].title != null && items[q].title.equals(name)) {
               if(items[q].fieldValue == null)
                  items[q].fieldValue = "";

               return items[q].fieldValue;
            }
         }
      }
      return "";
   }

   public final void setItemValue(String itemName, String param) {
      if(itemName == null || itemName.equals(""))
         return;

      if(param == null)
         param = "";

      // Every item with a matching title is updated, not just the first.
      for(int q=0; q<items.length; q++) {
         if(items[q].title == null)
            continue;

         if(items[q].title.equals(itemName)) 
            items[q].fieldValue = param;
      }
   }

   public final void clearItemFlags() {
      if (items == null)
         return;

      for (int i = 0; i < items.length; i++) {
         UiWidget nibble = items[i];
         // Keeps only the last two digits of mode, e.g. 1231 becomes 31.
         nibble.mode %= 100;
      }
   }

        private void applyChoice() {
            Object[] state = popupState;
            UiWidget item = (UiWidget) state[0];
            String[] labels = (String[]) state[1];
            String[] titles = (String[]) state[2];
            String[] destinations = (String[]) state[3];
            item.setText(labels[optionPopup.selectedIndex]);
            item.setFont(font);
            item.fieldValue = titles[optionPopup.selectedIndex];
            // The literal text "null" means the option has no destination.
            if (!destinations[optionPopup.selectedIndex].equals("null")) {
                ReadState dest = Application.instance.screens.browserCanvas.request;
                dest.command = 7;
                dest.payload = destinations[optionPopup.selectedIndex];
                dest.status = 100;
                dest.target = 8;
            }
            closePopup();
        }

   /**
    * Returns true once per change made by openChoice or closePopup.
    */
   public final boolean consumeDirty() {
      if (!changed) {
         return false;
      }
      changed = false;
      return true;
   }

   public final void closePopup() {
      if (!popupOpen) {
         return;
      }
      popupState = null;
      optionPopup = null;
      popupOpen = false;
      changed = true;
   }

   public final int getViewHeight(boolean premature) { return viewHeight; }

   public final void runTextInput(UiWidget item) {
      if (item.subtitle == null) {
         return;
      }

      boolean secret = item.subtitle.equals("password");
      int value = 0;
      if (secret) {
         value = TextField.PASSWORD;
      }   

      // Text input is limited to 50 characters; input here, or in runPlainInput (512), is kept
      // only when the check succeeds.
      if (!ContentTypeChecker.check("Input", item.fieldValue, 50, value))
         return;

      item.fieldValue = ContentTypeChecker.result;
      // A password value is shown masked, e.g. "abc" as "***", while fieldValue keeps the real
      // text.
      if (item.fieldValue == null || value == 0) {
         item.setText(item.fieldValue);
      } else {
         char[] c = new char[item.fieldValue.length()];
         for (int i = 0; i < c.length; i++) {
            c[i] = '*';
         }
         item.setText(new String(c));
      }
      item.setFont(font);
   }

   public final void runPlainInput(UiWidget item) {
      if (!ContentTypeChecker.check("Input", item.fieldValue, 512, TextField.ANY)) {
         return;
      }
      item.fieldValue = ContentTypeChecker.result;
      item.setText(item.fieldValue);
      item.setFont(font);
   }

   public final void openChoice(UiWidget item) {
      String s = item.subtitle;
      int options = 0;
      String[] labels, titles, referencedFile;
      String option, label, title, refFile;
      int starPos, hashPos;

      // count the options, each one ends with '#'
      for (int counter = 0; counter < s.length(); counter++) {
         if (s.charAt(counter) == '#') {
            options++;
         }
      }

      labels = new String[options];
      titles = new String[options];
      referencedFile = new String[options];

      // Every option must hold three '*' before its '#'; otherwise indexOf returns -1 and
      // substring throws.
      for(int x = 0; x < options; x++) {
         hashPos = s.indexOf('#');
         option = s.substring(0, hashPos+1);
         s = s.substring(hashPos+1);

         // each option reads title*label*reference*...#
         starPos = option.indexOf('*');
         title = option.substring(0, starPos);
         option = option.substring(starPos+1);
         titles[x] = title;

         // get content (option becomes the rest of the string)
         starPos = option.indexOf('*');
         label = option.substring(0, starPos);
         option = option.substring(starPos + 1);
         labels[x] = label;

         // get link reference file
         starPos = option.indexOf('*');
         refFile = option.substring(0, starPos);
         referencedFile[x] = refFile;
      } 

      optionPopup = new TextListBox(font);
      optionPopup.setItems(labels, titles, BrowserCanvas.optionBackgroundColor, BrowserCanvas.optionBorderColor,
         BrowserCanvas.optionSelectedColor, BrowserCanvas.optionTextColor, BrowserCanvas.optionFocusColor);
      optionPopup.setMinWidth(item.width);
      int contentHeight = optionPopup.getContentHeight();
      int awayFromBottom = innerY+innerHeight - item.top - item.height;
      // The list opens above the item only when it does not fit below and there is more room
      // above.
      if (awayFromBottom < contentHeight && awayFromBottom < (item.top - innerY)) {
         // not enough room below the item: open the list above it
         optionPopup.layoutItems(item.top - innerY);
         // If the list is wider than the view, it starts at innerX. Otherwise it is shifted left
         // when it would overflow the right edge: left 150, width 120, view 240 at origin 0 gives
         // 150 + (240 - 270) = 120.
         optionPopup.setPosition(
            optionPopup.getContentWidth(true) > viewWidth ? innerX : item.left + optionPopup.getContentWidth(true) > viewWidth ? item.left + (originX+viewWidth-(item.left+optionPopup.getContentWidth(true))) : item.left, item.top, 2);
      } else {
         optionPopup.layoutItems(awayFromBottom);
         optionPopup.setPosition(
            optionPopup.getContentWidth(true) > viewWidth ? innerX : item.left + optionPopup.getContentWidth(true) > viewWidth ? item.left + (originX+viewWidth-(item.left+optionPopup.getContentWidth(true))) : item.left,item.top+item.height, 1);
      }
      optionPopup.setMode(1);
     
      // applyChoice reads this array in this order: item, labels, titles, destinations.
      popupState = new Object[] { item, labels, titles, referencedFile };
      popupOpen = true;
      changed = true;
   }
}
