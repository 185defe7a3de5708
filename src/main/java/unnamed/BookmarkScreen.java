/*
 * Shows a centered popup panel that switches between a bookmark list, a history list, a settings
 * form and a share-message form, and turns what is picked in it into requests for other screens.
 * Requests reach handleRequest as kind 4 with status 100, and it opens or closes the panel, edits
 * the two entry arrays, or writes the settings form back to Application.instance. Outgoing
 * requests go into the inherited request object. The entry arrays keep the newest entry at index
 * 0, hold at most 20 entries, and are saved and rebuilt as escaped text by serializeEntries and
 * restoreEntries. open and close set pendingRedraw and pendingAction, which the host reads once
 * each through takeSoftKeysChange and takeLayoutChange.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class BookmarkScreen extends Widget {
  /**
   * The bold font given to each MenuPanel built in open, and set again on a bookmark after it is
   * renamed by command 16.
   */
  private static Font font;
  public static int colorPanelBack;
  public static int colorPanel;
  public static int colorPanelEdge;
  public static int colorTitleUpperTop;
  public static int colorTitleUpperBottom;
  public static int colorTitleLowerTop;
  public static int colorTitleLowerBottom;
  public static int colorCaption;
  public static int colorCaptionText;
  public static int colorFocusBack;
  public static int colorButton;
  public static int colorButtonText;
  public static int colorButtonEdge;
  public static int colorMenuBack;
  public static int colorBlack;
  public static int colorBlackAlt;
  public static int colorWhite;
  public static int colorSelection;
  public static int colorNone;
  public static int colorHighlight;
  public static int colorBorder;
  public static int colorShade;
  public static int colorRule;
  public static int colorLabel;
  public static int colorSubtle;
  public static int colorMuted;
  public static int colorDeep;
  public static int colorMid;
  public static int colorSoft;
  public static int colorWarm;
  public static int colorCool;
  public static int colorPale;
  public static int colorZero;
  public static int colorBright;
  public static int colorDark;
  public static int colorRed;
  public static int colorGreen;
  public static int colorBlue;
  public static int colorFrame;
  private int offsetX;
  private int offsetY;
  private int width;
  private int height;
  /**
   * 1 is bookmarks, 2 is history, 5 is the settings form and 6 is the share form. The mode picks
   * the menu commands, the soft keys and what a selection does in keyReleased and pointerReleased.
   */
  private int mode;
  /**
   * Newest entry first. It may be null, and it is null after a clear-all.
   */
  private PanelItem[] historyItems;
  private PanelItem[] bookmarkItems;
  private boolean shown;
  private boolean active;
  /**
   * The open panel. It is null while the panel is closed, and most handlers return early then.
   */
  private MenuPanel list;
  private SpriteImage historyIcon;
  private SpriteImage bookmarkIcon;
  /**
   * Set by open, close and update. Cleared by takeSoftKeysChange, so each change is reported once.
   */
  private boolean pendingRedraw;
  /**
   * -1 after open, 1 after close or requestOpenItem, and 0 once takeLayoutChange has read it.
   */
  private int pendingAction;

  /**
   * Runs once at class load, so every instance shares these values and the font.
   */
  static
  {
    font = GraphicsUtil.boldFont;
    colorPanelBack = 14084086;
    colorPanel = 6063285;
    colorPanelEdge = 5273253;
    colorTitleUpperTop = 17780;
    colorTitleUpperBottom = 17780;
    colorTitleLowerTop = 17780;
    colorTitleLowerBottom = 17780;
    colorCaption = 16777215;
    colorCaptionText = 16777215;
    colorFocusBack = 2662108;
    colorButton = 8307429;
    colorButtonText = 8307429;
    colorButtonEdge = 8307429;
    colorMenuBack = 413049;
    colorBlack = 0;
    colorBlackAlt = 0;
    colorWhite = 16777215;
    colorSelection = 14479358;
    colorNone = 0;
    colorHighlight = 16777215;
    colorBorder = 8244731;
    colorShade = 12746469;
    colorRule = 8244731;
    colorLabel = 16777215;
    colorSubtle = 8891608;
    colorMuted = 5737696;
    colorDeep = 9423594;
    colorMid = 6001077;
    colorSoft = 14020348;
    colorWarm = 13560310;
    colorCool = 11262706;
    colorPale = 13691640;
    colorZero = 0;
    colorBright = 16777215;
    colorDark = 85123;
    colorRed = 7311296;
    colorGreen = 3881110;
    colorBlue = 413049;
    colorFrame = 16777215;
  }

  /**
   * Needs to run before anything writes super.request, because showAddResult, postCommand and
   * requestOpenItem assign its fields.
   */
  public final void init()
  {
    super.request = new ReadState();

    try
    {
      historyIcon = new SpriteImage("/PMarkOrHistory.png");
      bookmarkIcon = new SpriteImage("/PMarkOrHistory.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns true once for each pendingRedraw that was set, then false until open, close or update
   * sets it again.
   */
  public final boolean takeSoftKeysChange()
  {
    if (pendingRedraw)
    {
      pendingRedraw = false;
      return true;
    }

    return false;
  }

  /**
   * The number pairs (4, 20), (4, 17) and (4, 1) match the kind 4 commands in handleRequest that
   * close the options, apply the settings and close the panel.
   */
  public final Object getSoftKeys()
  {
    MessageLabel[] softKeys = new MessageLabel[2];

    if ((list != null) && (list.optionsShown))
    {
      softKeys[0] = new MessageLabel(0, 0);
      softKeys[0].setText("");
      softKeys[1] = new MessageLabel(4, 20);
      softKeys[1].setText("Cancel");
      return softKeys;
    }

    switch (mode)
    {
    case 5:
      softKeys[0] = new MessageLabel(4, 17);
      softKeys[0].setText("OK");
      break;
    case 6:
      softKeys[0] = new MessageLabel(0, 0);
      softKeys[0].setText("");
      break;
    default:
      softKeys[0] = new MessageLabel(2, 2);
      softKeys[0].setText("Menu");
    }

    softKeys[1] = new MessageLabel(4, 1);

    if (mode == 5)
    {
      softKeys[1].setText("Cancel");
    }
    else
    {
      softKeys[1].setText("Close");
    }

    return softKeys;
  }

  /**
   * Read and clear: returns -1 or 1 once after open or close, and 0 from then on.
   */
  public final int takeLayoutChange()
  {
    if (pendingAction == 0)
    {
      return 0;
    }

    int i = pendingAction;
    pendingAction = 0;
    return i;
  }

  /**
   * Returns null in every mode but 1 and 2. The last argument is true when the entry has nothing
   * to act on. In the bookmark list, the two move entries (14 and 15) also need at least two
   * bookmarks. History codes 11 and 13 do the same jobs as 10 and 12.
   */
  public final MenuItem[] getMenuCommands()
  {
    MenuItem[] commands = null;
    boolean flag;

    if (mode == 1)
    {
      flag = (bookmarkItems == null) || (bookmarkItems.length < 2);
      commands = new MenuItem[5];
      // Command codes 16, 14, 15, 10 and 12 are the command values handleRequest acts on.
      commands[0] = CommandFactory.createItem("Edit", 4, 16, false, bookmarkItems == null);
      commands[1] = CommandFactory.createItem("\u4e0a\u79fb", 4, 14, false, flag);
      commands[2] = CommandFactory.createItem("\u4e0b\u79fb", 4, 15, false, flag);
      commands[3] = CommandFactory.createItem("Remove", 4, 10, false, bookmarkItems == null);
      commands[4] = CommandFactory.createItem("Delete all", 4, 12, false, bookmarkItems == null);
    }
    else if (mode == 2)
    {
      flag = historyItems == null;
      commands = new MenuItem[2];
      commands[0] = CommandFactory.createItem("Remove", 4, 11, false, flag);
      commands[1] = CommandFactory.createItem("Delete all", 4, 13, false, flag);
    }

    return commands;
  }

  /**
   * Only adds made by the user through command 8 produce a notice. Entries rebuilt by
   * restoreEntries pass fromUser as false.
   */
  private void showAddResult(boolean added, boolean fromUser)
  {
    if (!fromUser)
    {
      return;
    }

    MessageLabel[] softKeys = new MessageLabel[2];
    softKeys[0] = new MessageLabel(0, 0);
    softKeys[0].setText("");
    softKeys[1] = new MessageLabel(3, 1);
    softKeys[1].setText("Close");
    ErrorTextPanel[] texts = new ErrorTextPanel[1];
    texts[0] = new ErrorTextPanel();
    String text;

    if (added)
    {
      text = "Has been added to the list of bookmarks!";
    }
    else
    {
      text = "Bookmark the list has reached the limit, please delete the section and then add a bookmark!";
    }

    texts[0].showText(text, MessageScreen.defaultStyle);
    // Kind 3 requests are not consumed by this screen's handleRequest, which takes only kind 4.
    super.request.payload = new Object[] { softKeys, "Tips", texts };
    super.request.target = 3;
    super.request.command = 2;
    super.request.status = 100;
  }

  public final boolean handleRequest(ReadState event)
  {
    // Only kind 4 requests with status 100 are consumed here. The command value picks the action
    // and matches the command codes handed out in getMenuCommands and open. Every consumed request
    // is reset before true is returned.
    if ((event.status == 100) && (event.target == 4))
    {
      // Command 0 carries no action and is only consumed.
      if (event.command == 0)
      {
        event.reset();
        return true;
      }
      PanelItem panelItem;
      if (event.command == 1)
      {
        close();
        state = 2;
      }
      else
      {
        // Commands 2, 3, 4 and 7 open modes 1, 2, 5 and 6. The second argument to open is passed
        // to setItems as its animation type.
        if (event.command == 2)
        {
          state = 1;
          open(1, 2, event.payload);
        }
        else if (event.command == 3)
        {
          state = 1;
          open(2, 1, event.payload);
        }
        else if (event.command == 4)
        {
          state = 1;
          open(5, 1, event.payload);
        }
        else if (event.command == 7)
        {
          state = 1;
          open(6, -1, event.payload);
        }
        else if (event.command == 8)
        {
          // The payload is a String array holding the value and then the text. A bookmark whose
          // value is already stored is not added again.
          String[] entry = (String[])event.payload;
          addBookmark(entry[0], entry[1], true);
        }
        else if (event.command == 9)
        {
          String[] entry = (String[])event.payload;
          addHistory(entry[0], entry[1]);
        }
        else if (event.command == 10)
        {
          // Commands 10 and 11 remove the selected panel row, and 12 and 13 remove every row.
          // removeEntry changes nothing while no panel is open.
          clearBookmarks(false);
        }
        else if (event.command == 11)
        {
          clearHistory(false);
        }
        else if (event.command == 12)
        {
          clearBookmarks(true);
        }
        else if (event.command == 13)
        {
          clearHistory(true);
        }
        else if (event.command == 14)
        {
          list.moveItem(true);
        }
        else if (event.command == 15)
        {
          list.moveItem(false);
        }
        else if (event.command == 16)
        {
          // When the prompt is confirmed, ContentTypeChecker.inputText becomes the selected row's
          // text. Worker flag 6 is raised, as it is for other bookmark changes.
          if (ContentTypeChecker.promptInput("Please enter a new name", list.items[list.selectedIndex].getText(), 20, TextField.ANY))
          {
            list.items[list.selectedIndex].setTextAndRelayout(ContentTypeChecker.inputText);
            list.items[list.selectedIndex].setFont(font);
            MenuScreen.pendingWorkers[6] = true;
          }
        }
        else if (event.command == 17)
        {
          String str2;
          // Reads the rows back by the indexes open uses for mode 5. A font value other than B, M
          // or S leaves fontSize unchanged.
          panelItem = (PanelItem)list.items[2];
          if (panelItem.value.equals("B"))
          {
            Application.instance.fontSize = 1;
          }
          else if (panelItem.value.equals("M"))
          {
            Application.instance.fontSize = 2;
          }
          else if (panelItem.value.equals("S"))
          {
            Application.instance.fontSize = 3;
          }

          BrowserCanvas.markFontDirty();
          panelItem = (PanelItem)list.items[4];
          // Only "Y" gives true, and any other value gives false. The same rule holds for the
          // on/off rows below.
          Application.instance.receivePictures = panelItem.value.equals("Y");
          panelItem = (PanelItem)list.items[6];
          Application.instance.effectsOn = panelItem.value.equals("Y");
          panelItem = (PanelItem)list.items[9];
          // The row holds kilobytes, and the shift by 10 multiplies by 1024, so "64" stores 65536
          // bytes.
          Application.instance.musicBufferBytes = Integer.parseInt(panelItem.value) << 10;
          panelItem = (PanelItem)list.items[11];
          Application.instance.musicDownloads = panelItem.value.equals("Y");
          panelItem = (PanelItem)list.items[13];
          Application.instance.musicCompression = panelItem.value.equals("Y");
          panelItem = (PanelItem)list.items[16];
          Application.instance.timeoutContinue = panelItem.value.equals("Y");
          str2 = ((PanelItem)list.items[18]).value;
          Application.instance.cachedPages = Integer.parseInt(str2);
          panelItem = (PanelItem)list.items[20];
          Application.instance.sendBulkId = panelItem.value.equals("Y");
          // The panel is closed first, then settingsChanged and worker flag 1 are raised so the
          // new values get picked up.
          close();
          Application.instance.settingsChanged = true;
          MenuScreen.pendingWorkers[1] = true;
          state = 2;
        }
        else if (event.command == 19)
        {
          // Rows 1 and 3 of the share form hold the number and the message text that were typed.
          String number = list.items[1].getText();
          String message = list.items[3].getText();
          ContentTypeChecker.saveEntry(number, message, false);
        }
        else if (event.command == 20)
        {
          // Command 20 comes from the Cancel soft key that getSoftKeys shows while the panel's
          // options are open.
          list.closeOptions();
        }
      }

      event.reset();
      return true;
    }

    return false;
  }

  /**
   * Turns a repaint that the panel reports through consumeRepaint into pendingRedraw, so the soft
   * keys get rebuilt.
   */
  public final void update()
  {
    if (list == null)
    {
      return;
    }

    if (list.consumeRepaint())
    {
      pendingRedraw = true;
    }
  }

  public final void onShow()
  {
  }

  /**
   * Reverses serializeEntries. Null or blank data adds nothing. Entries go through addHistory or
   * addBookmark with no notice. Each add puts its entry at index 0 and the data is stored oldest
   * first, so the list ends up in its saved order.
   */
  public final void restoreEntries(boolean history, String data)
  {
    if ((data == null) || (data.trim().equals("")))
    {
      return;
    }

    String rest = data;

    // Each entry has the form label}key], with a backslash before each backslash, "}" and "]"
    // in either part
    while (rest.length() > 0)
    {
      // Example: for A\}B}v1], the ']' search skips the escaped '}' and finds index 7, and the '}'
      // search finds index 4. That gives the text A}B and the value v1, and leaves nothing in
      // rest.
      int j = indexOfUnescaped(rest, ']');
      int k = indexOfUnescaped(rest, '}');
      String text = unescape(rest.substring(0, k));
      String value = unescape(rest.substring(k + 1, j));

      if (history)
      {
        addHistory(value, text);
      }
      else
      {
        addBookmark(value, text, false);
      }

      rest = rest.substring(j + 1);
    }
  }

  /**
   * Returns "" when the chosen list is null. Each entry is written as its escaped text, then "}",
   * then its escaped value, then "]".
   */
  public final String serializeEntries(boolean history)
  {
    PanelItem[] items = null;

    if (history)
    {
      items = historyItems;
    }
    else
    {
      items = bookmarkItems;
    }

    if (items == null)
    {
      return "";
    }

    StringBuffer sb = new StringBuffer();

    // Oldest entry first, so restoring in order rebuilds the same list
    for (int i = items.length - 1; i >= 0; --i)
    {
      sb.append(escape(items[i].getText()));
      sb.append("}");
      sb.append(escape(items[i].value));
      sb.append("]");
    }

    return sb.toString();
  }

  /** Puts a backslash before each backslash, "}" and "]", so the text keeps them through a restore. */
  private static String escape(String text)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); ++i)
    {
      char c = text.charAt(i);
      // For example, a}b is written as a\}b.
      if ((c == '\\') || (c == '}') || (c == ']'))
      {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** The index of the first delimiter that no backslash escapes, or -1. */
  private static int indexOfUnescaped(String text, char delimiter)
  {
    for (int i = 0; i < text.length(); ++i)
    {
      if (text.charAt(i) == '\\')
      {
        // Skipping the character after a backslash means an escaped backslash does not hide a
        // delimiter. In x\\], the scan jumps from index 1 to 2 and finds ']' at index 3.
        ++i;
      }
      else if (text.charAt(i) == delimiter)
      {
        return i;
      }
    }
    return -1;
  }

  /** Drops each escaping backslash and keeps the character after it. */
  private static String unescape(String text)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); ++i)
    {
      // A backslash at the very end has nothing after it to keep, so it is kept as it is.
      if ((text.charAt(i) == '\\') && (i + 1 < text.length()))
      {
        ++i;
      }
      sb.append(text.charAt(i));
    }
    return sb.toString();
  }

  /**
   * History passes unique as false, so the same value can appear more than once.
   */
  private void addHistory(String value, String text)
  {
    historyItems = addEntry(historyItems, value, historyIcon, text, false);
  }

  private void clearHistory(boolean clearAll)
  {
    historyItems = removeEntry(historyItems, clearAll);
  }

  /**
   * At 20 bookmarks the add is refused, and showAddResult reports it. This differs from history,
   * where addEntry drops the oldest entry.
   */
  private void addBookmark(String value, String text, boolean fromUser)
  {
    if ((bookmarkItems != null) && (bookmarkItems.length >= 20))
    {
      showAddResult(false, fromUser);
      return;
    }

    bookmarkItems = addEntry(bookmarkItems, value, bookmarkIcon, text, true);
    MenuScreen.pendingWorkers[6] = true;
    showAddResult(true, fromUser);
  }

  private void clearBookmarks(boolean clearAll)
  {
    bookmarkItems = removeEntry(bookmarkItems, clearAll);
    MenuScreen.pendingWorkers[6] = true;
  }

  /**
   * A null value changes nothing, and a null text falls back to the value. With unique set, an
   * existing equal value returns the array unchanged.
   */
  private static PanelItem[] addEntry(PanelItem[] panelItems, String value, SpriteImage icon, String text, boolean unique)
  {
    if (value == null)
    {
      return panelItems;
    }

    if (text == null)
    {
      text = value;
    }

    if ((unique) && (panelItems != null))
    {
      for (int i = 0; i < panelItems.length; ++i)
      {
        if (!(value.equals(panelItems[i].value)))
        {
          continue;
        }

        return panelItems;
      }
    }

    PanelItem panelItem = new PanelItem(value, 0);
    panelItem.setIconText(icon, text);

    // The newest entry goes first; a full list drops its oldest entry
    if (panelItems == null)
    {
      panelItems = new PanelItem[1];
    }
    else if (panelItems.length >= 20)
    {
      // With 20 entries the same array is reused: each entry moves down one, the entry at index 19
      // is overwritten, and the new one goes in at 0. With 3 entries, a new array of 4 gets the
      // old ones at indexes 1 to 3.
      System.arraycopy(panelItems, 0, panelItems, 1, panelItems.length - 1);
    }
    else
    {
      PanelItem[] grown = new PanelItem[panelItems.length + 1];
      System.arraycopy(panelItems, 0, grown, 1, panelItems.length);
      panelItems = grown;
    }

    panelItems[0] = panelItem;
    return panelItems;
  }

  /**
   * The open panel decides what is removed, and its removeItem returns the value of the removed
   * row. The result is null after a clear-all or when no value comes back. Otherwise only the
   * first stored entry with that value is cut out, which matters when history holds the same value
   * twice.
   */
  private PanelItem[] removeEntry(PanelItem[] panelItems, boolean clearAll)
  {
    if (list == null)
    {
      return panelItems;
    }

    String value = list.removeItem(clearAll);

    if ((clearAll) || (value == null))
    {
      return null;
    }

    for (int i = 0; i < panelItems.length; ++i)
    {
      if (!(panelItems[i].value.equals(value)))
      {
        continue;
      }

      PanelItem[] shrunk = new PanelItem[panelItems.length - 1];
      System.arraycopy(panelItems, 0, shrunk, 0, i);
      System.arraycopy(panelItems, i + 1, shrunk, i, panelItems.length - i - 1);
      panelItems = shrunk;
      break;
    }

    return panelItems;
  }

  /**
   * Also puts the panel in mode 1 or 0, and always returns true.
   */
  public final boolean setActive(boolean flag)
  {
    active = flag;

    if (list != null)
    {
      list.setMode(flag ? 1 : 0);
    }

    return true;
  }

  public final boolean isActive()
  {
    return active;
  }

  /**
   * shown is checked by paint and pointerPressed. isEnabled returns false whatever this sets.
   */
  public final void setEnabled(boolean flag)
  {
    shown = flag;
  }

  public final boolean isEnabled()
  {
    return false;
  }

  /**
   * Only stores the size. The panel is resized at the next setPosition or open, through
   * layoutList.
   */
  public final void setSize(int paramInt1, int paramInt2)
  {
    width = paramInt1;
    height = paramInt2;
  }

  /**
   * The x argument is ignored, so offsetX is always 0.
   */
  public final void setPosition(int paramInt1, int paramInt2)
  {
    offsetX = 0;
    offsetY = paramInt2;
    layoutList();
  }

  /**
   * The panel takes three quarters of each side and is centered. With a width of 240, a height of
   * 320 and offsetY 20, it is 180 by 240 at (30, 60), as long as list.width and list.height take
   * the size just set.
   */
  private void layoutList()
  {
    if (list == null)
    {
      return;
    }

    int i = 3 * width / 4;
    int j = 3 * height / 4;
    list.setSize(i, j);
    list.setPosition(offsetX + (width - list.width) / 2, offsetY + (height - list.height) / 2);
  }

  /**
   * Builds a new panel on each call and puts it in place of any earlier one. Mode 1 passes the
   * bookmark array itself, and mode 2 passes a copy of the history array.
   */
  private void open(int newMode, int animationType, Object payload)
  {
    pendingRedraw = true;
    // takeLayoutChange reports -1 once after opening and 1 once after closing.
    pendingAction = -1;
    mode = newMode;
    list = new MenuPanel(font);
    layoutList();
    String[] values;
    String title;
    String number;
    String message;
    MenuPanel localMenuPanel;
    PanelItem[] formRows;

    switch (newMode)
    {
    case 1:
      list.setItems(bookmarkItems, "Bookmarks List", animationType, false);
      break;
    case 2:
      PanelItem[] copy = null;

      if (historyItems != null)
      {
        copy = new PanelItem[historyItems.length];
        System.arraycopy(historyItems, 0, copy, 0, historyItems.length);
      }

      list.setItems(copy, "History list", animationType, false);
      break;
    case 5:
      localMenuPanel = list;
      // Row order here is the layout handleRequest reads back for command 17, so moving a row means
      // updating both places.
      formRows = new PanelItem[21];
      formRows[0] = new PanelItem(null);
      formRows[0].setLabel("Display Settings", true);
      formRows[0].setPadding(3, 1);
      formRows[1] = new PanelItem(null);
      formRows[1].setLabel("Page Font", false);

      String sizeText;
      String sizeValue;

      // fontSize 1 and 2 map to B and M, and any other value shows S.
      switch (Application.instance.fontSize)
      {
      case 1:
        sizeValue = "B";
        sizeText = "\u5927";
        break;
      case 2:
        sizeValue = "M";
        sizeText = "\u4e2d";
        break;
      default:
        sizeValue = "S";
        sizeText = "\u5c0f";
      }

      formRows[2] = new PanelItem(sizeValue);
      formRows[2].setDisplay(sizeText);
      formRows[2].setSize(width, 0);
      // Each option is written as value*display text*#, as in 16*16K*# for the buffer row.
      formRows[2].options = "B*\u5927*#M*\u4e2d*#S*\u5c0f*#";
      formRows[3] = new PanelItem(null);
      formRows[3].setLabel("Receive picture", false);
      formRows[4] = new PanelItem(Application.instance.receivePictures ? "Y" : "N");
      formRows[4].setDisplay(Application.instance.receivePictures ? "\u5f00" : "\u5173");
      formRows[4].setSize(width, 0);
      formRows[4].options = "Y*\u5f00*#N*\u5173*#";
      formRows[5] = new PanelItem(null);
      formRows[5].setLabel("Effects", false);
      formRows[6] = new PanelItem(Application.instance.effectsOn ? "Y" : "N");
      formRows[6].setDisplay(Application.instance.effectsOn ? "\u5f00" : "\u5173");
      formRows[6].setSize(width, 0);
      formRows[6].options = "Y*\u5f00*#N*\u5173*#";
      formRows[7] = new PanelItem(null);
      formRows[7].setLabel("Music Settings", true);
      formRows[7].setPadding(3, 1);
      formRows[8] = new PanelItem(null);
      formRows[8].setLabel("Music Buffer", false);
      // The buffer is shown in kilobytes: 65536 bytes gives the value "64" and the display text
      // "64K".
      formRows[9] = new PanelItem(new StringBuffer().append(Application.instance.musicBufferBytes / 1024).toString());
      formRows[9].setDisplay(new StringBuffer().append(Application.instance.musicBufferBytes / 1024).append("K").toString());
      formRows[9].setSize(width, 0);
      formRows[9].options = "16*16K*#32*32K*#64*64K*#128*128K*#";
      formRows[10] = new PanelItem(null);
      formRows[10].setLabel("Music Downloads section", false);
      formRows[11] = new PanelItem(Application.instance.musicDownloads ? "Y" : "N");
      formRows[11].setDisplay(Application.instance.musicDownloads ? "\u5f00" : "\u5173");
      formRows[11].setSize(width, 0);
      formRows[11].options = "Y*\u5f00*#N*\u5173*#";
      formRows[12] = new PanelItem(null);
      formRows[12].setLabel("Music transfer compression", false);
      formRows[13] = new PanelItem(Application.instance.musicCompression ? "Y" : "N");
      formRows[13].setDisplay(Application.instance.musicCompression ? "\u5f00" : "\u5173");
      formRows[13].setSize(width, 0);
      formRows[13].options = "Y*\u5f00*#N*\u5173*#";
      formRows[14] = new PanelItem(null);
      formRows[14].setLabel("Network Settings", true);
      formRows[14].setPadding(3, 1);
      formRows[15] = new PanelItem(null);
      formRows[15].setLabel("Timeout continued with", false);
      formRows[16] = new PanelItem(Application.instance.timeoutContinue ? "Y" : "N");
      formRows[16].setDisplay(Application.instance.timeoutContinue ? "\u5f00" : "\u5173");
      formRows[16].setSize(width, 0);
      formRows[16].options = "Y*\u5f00*#N*\u5173*#";
      formRows[17] = new PanelItem(null);
      formRows[17].setLabel("Single-window the number of cached page", false);
      formRows[18] = new PanelItem(new StringBuffer().append(Application.instance.cachedPages).toString());
      formRows[18].setDisplay(new StringBuffer().append(Application.instance.cachedPages).toString());
      formRows[18].setSize(width, 0);
      formRows[18].options = "1*1*#2*2*#3*3*#4*4*#";
      formRows[19] = new PanelItem(null);
      formRows[19].setLabel("In the UA to send the bulk of identity", false);
      formRows[20] = new PanelItem(Application.instance.sendBulkId ? "Y" : "N");
      formRows[20].setDisplay(Application.instance.sendBulkId ? "\u662f" : "\u5426");
      formRows[20].setSize(width, 0);
      formRows[20].options = "Y*\u662f*#N*\u5426*#";
      localMenuPanel.setItems(formRows, "System Settings", animationType, true);
      break;
    case 6:
        // The payload, when present, is a String array of the title, the number and the message.
        // Any part left null falls back to the text shown below.
        title = null;
        number = null;
        message = null;

        if (payload != null)
        {
          values = (String[])payload;
          title = values[0];
          number = values[1];
          message = values[2];
        }

        localMenuPanel = list;
        formRows = new PanelItem[5];
        // Each row starts with an empty value. Only rows 0 to 4 exist, so the continue branch is
        // never reached.
        for (int i = 0; i < formRows.length; ++i)
        {
          formRows[i] = new PanelItem("");

          if (i == 0)
          {
            formRows[0].setLabel("Mobile", false);
          }
          else if (i == 1)
          {
            formRows[1].setSize(width, 0);
            formRows[1].setPhoneNumber(number == null ? "Please enter the number" : number);
          }
          else if (i == 2)
          {
            formRows[2].setSize(width, 0);
            formRows[2].setLabel("Content of the message", false);
          }
          else if (i == 3)
          {
            formRows[3].setMessage(message == null ? "Hello, I am using the bulk mobile Internet Assistant: online to read news, online music, popular sites recommended. Recommended that you also used about. Download URL: http://wap.example" : message);
          }
          else
          {
            if (i != 4)
            {
              continue;
            }

            formRows[4].setButton("Send");
            // Pressing Send goes through postCommand and comes back to handleRequest as kind 4,
            // command 19.
            formRows[i].code = 19;
            formRows[i].kind = 4;
          }
        }

        localMenuPanel.setItems(formRows, title == null ? "Tell a Friend" : title, animationType, false);
    }
  }

  private void close()
  {
    // Drops the panel and its title-row images. Later calls see list as null and do nothing until the
    // next open.
    list.titleTopImage = null;
    list.titleBottomImage = null;
    list = null;
    pendingRedraw = true;
    pendingAction = 1;
  }

  /**
   * Recolors every stored entry, whether or not a panel is open.
   */
  public final void reloadImages()
  {
    int i;
    if (historyItems != null)
    {
      for (i = 0; i < historyItems.length; ++i)
      {
        historyItems[i].setColors(colorBlackAlt, colorWhite);
      }
    }

    if (bookmarkItems != null)
    {
      for (i = 0; i < bookmarkItems.length; ++i)
      {
        bookmarkItems[i].setColors(colorBlackAlt, colorWhite);
      }
    }
  }

  /**
   * Draws only while shown and while a panel is open.
   */
  public final void paint(Graphics paramGraphics)
  {
    if ((!shown) || (list == null))
    {
      return;
    }

    list.paintContents(paramGraphics);
  }

  private void postCommand(PanelItem item)
  {
    // The item's kind and code become the request, so a kind 4 command returns here through
    // handleRequest.
    super.request.target = item.kind;
    super.request.command = item.code;
    super.request.status = 100;
  }

  private void requestOpenItem()
  {
    // Kind 8 with command 7 passes on the selected entry's value, and this screen's handleRequest does
    // not consume kind 8.
    super.request.target = 8;
    super.request.command = 7;
    super.request.payload = ((PanelItem)list.items[list.selectedIndex]).value;
    super.request.status = 100;
    state = 2;
    pendingAction = 1;
  }

  /**
   * Keys reach the panel only while it is open and active. The return value is always false.
   */
  public final boolean keyPressed(int paramInt)
  {
    if ((list == null) || (!active))
    {
      return false;
    }
    list.handleKey(paramInt);
    return false;
  }

  /**
   * A true result from handleCommand means an item was chosen. The lists open the selected entry,
   * and the forms post the selected item's kind and code, such as the Send button's kind 4,
   * command 19.
   */
  public final boolean keyReleased(int paramInt)
  {
    if ((list == null) || (!active))
    {
      return false;
    }

    if (!list.handleCommand(paramInt))
    {
      return false;
    }

    switch (mode)
    {
    case 1:
    case 2:
      requestOpenItem();
      break;
    default:
      PanelItem panelItem;

      if ((panelItem = list.getSelectedItem()) != null)
      {
        postCommand(panelItem);
      }
    }

    return true;
  }

  public final boolean keyRepeated(int paramInt)
  {
    return keyPressed(paramInt);
  }

  /**
   * The hit test uses the whole area set by setPosition and setSize, not just the panel. A press
   * there while inactive sets state 9 and is declined.
   */
  public final boolean pointerPressed(int paramInt1, int paramInt2)
  {
    if ((!shown) || (list == null) || (!GraphicsUtil.containsPoint(paramInt1, paramInt2, offsetX, offsetY, width, height)))
    {
      return false;
    }

    if (!active)
    {
      state = 9;
      return false;
    }

    return list.handlePress(paramInt1, paramInt2);
  }

  /**
   * There is no bounds check here, so a release outside the area still reaches the panel when it
   * is active.
   */
  public final boolean pointerReleased(int paramInt1, int paramInt2)
  {
    if ((!active) || (list == null))
    {
      return false;
    }

    if (!list.handleRelease(paramInt1, paramInt2))
    {
      return false;
    }

    switch (mode)
    {
    case 1:
    case 2:
      requestOpenItem();
      break;
    default:
      PanelItem panelItem;

      if ((panelItem = list.getSelectedItem()) != null)
      {
        postCommand(panelItem);
      }
    }

    return true;
  }

  /**
   * Drags outside the screen's area are dropped.
   */
  public final boolean pointerDragged(int paramInt1, int paramInt2)
  {
    if ((!active) || (list == null) || (!GraphicsUtil.containsPoint(paramInt1, paramInt2, offsetX, offsetY, width, height)))
    {
      return false;
    }

    return list.handleDrag(paramInt1, paramInt2);
  }
}
