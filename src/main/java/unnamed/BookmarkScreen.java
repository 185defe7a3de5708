package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the history and bookmark lists and shows them, the system settings form or a message form
 * in a MenuPanel. Mode 1 is bookmarks, 2 history, 5 settings and 6 the message form.
 */
public final class BookmarkScreen extends Widget {
  private static Font font;
  public static int colorAccent;
  public static int colorPanel;
  public static int colorPanelEdge;
  public static int colorText;
  public static int colorTextAlt;
  public static int colorTextDim;
  public static int colorHint;
  public static int colorCaption;
  public static int colorCaptionText;
  public static int colorTitle;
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
  private int mode;
  private MenuItem2[] historyItems;
  private MenuItem2[] bookmarkItems;
  private boolean shown;
  private boolean active;
  private MenuPanel list;
  private SpriteImage historyIcon;
  private SpriteImage bookmarkIcon;
  private boolean pendingRedraw;
  private int pendingAction;

  static
  {
    font = GraphicsUtil.boldFont;
    colorAccent = 14084086;
    colorPanel = 6063285;
    colorPanelEdge = 5273253;
    colorText = 17780;
    colorTextAlt = 17780;
    colorTextDim = 17780;
    colorHint = 17780;
    colorCaption = 16777215;
    colorCaptionText = 16777215;
    colorTitle = 2662108;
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

  public final void init()
  {
    super.request = new ReadState();

    // A failed icon load is ignored and leaves that icon null.
    try
    {
      historyIcon = new SpriteImage("/PMarkOrHistory.png");
      bookmarkIcon = new SpriteImage("/PMarkOrHistory.png");
    }
    catch (Exception localException)
    {
    }
  }

  public final boolean takeSoftKeysChange()
  {
    // One-shot: a pending redraw is reported once and then cleared.
    if (pendingRedraw)
    {
      pendingRedraw = false;
      return true;
    }

    return false;
  }

  public final Object getSoftKeys()
  {
    MessageLabel[] arrayOfLabel2 = new MessageLabel[2];

    // While the panel shows its options, the left key is blank and the right one cancels.
    if ((list != null) && (list.optionsShown))
    {
      arrayOfLabel2[0] = new MessageLabel(0, 0);
      arrayOfLabel2[0].setText("");
      arrayOfLabel2[1] = new MessageLabel(4, 20);
      arrayOfLabel2[1].setText("Cancel");
      return arrayOfLabel2;
    }

    switch (mode)
    {
    case 5:
      arrayOfLabel2[0] = new MessageLabel(4, 17);
      arrayOfLabel2[0].setText("OK");
      break;
    case 6:
      arrayOfLabel2[0] = new MessageLabel(0, 0);
      arrayOfLabel2[0].setText("");
      break;
    default:
      arrayOfLabel2[0] = new MessageLabel(2, 2);
      arrayOfLabel2[0].setText("Menu");
    }

    arrayOfLabel2[1] = new MessageLabel(4, 1);

    if (mode == 5)
    {
      arrayOfLabel2[1].setText("Cancel");
    }
    else
    {
      arrayOfLabel2[1].setText("Close");
    }

    return arrayOfLabel2;
  }

  public final int takeLayoutChange()
  {
    // One-shot: the pending action is handed out once, after which 0 is reported.
    if (pendingAction == 0)
    {
      return 0;
    }

    int i = pendingAction;
    pendingAction = 0;
    return i;
  }

  public final MenuItem[] getMenuCommands()
  {
    MenuItem[] arrayOfCommand = null;
    boolean flag;

    if (mode == 1)
    {
      // Moving needs at least two bookmarks, while the other commands only need the list to exist.
      flag = (bookmarkItems == null) || (bookmarkItems.length < 2);
      arrayOfCommand = new MenuItem[5];
      // Command codes 16, 14, 15, 10 and 12 are the flags handleRequest acts on.
      arrayOfCommand[0] = CommandFactory.createItem("Edit", 4, 16, false, bookmarkItems == null);
      arrayOfCommand[1] = CommandFactory.createItem("\u4e0a\u79fb", 4, 14, false, flag);
      arrayOfCommand[2] = CommandFactory.createItem("\u4e0b\u79fb", 4, 15, false, flag);
      arrayOfCommand[3] = CommandFactory.createItem("Remove", 4, 10, false, bookmarkItems == null);
      arrayOfCommand[4] = CommandFactory.createItem("Delete all", 4, 12, false, bookmarkItems == null);
    }
    else if (mode == 2)
    {
      flag = historyItems == null;
      // Codes 11 and 13 clear one history entry or all of them. Other modes return null.
      arrayOfCommand = new MenuItem[2];
      arrayOfCommand[0] = CommandFactory.createItem("Remove", 4, 11, false, flag);
      arrayOfCommand[1] = CommandFactory.createItem("Delete all", 4, 13, false, flag);
    }

    return arrayOfCommand;
  }

  private void showAddResult(boolean paramBoolean1, boolean paramBoolean2)
  {
    // Nothing is shown unless the add came from the user.
    if (!paramBoolean2)
    {
      return;
    }

    MessageLabel[] arrayOfLabel2 = new MessageLabel[2];
    arrayOfLabel2[0] = new MessageLabel(0, 0);
    arrayOfLabel2[0].setText("");
    arrayOfLabel2[1] = new MessageLabel(3, 1);
    arrayOfLabel2[1].setText("Close");
    ErrorTextPanel[] arrayOfTextElement = new ErrorTextPanel[1];
    arrayOfTextElement[0] = new ErrorTextPanel();
    String str;

    if (paramBoolean1)
    {
      str = "Has been added to the list of bookmarks!";
    }
    else
    {
      str = "Bookmark the list has reached the limit, please delete the section and then add a bookmark!";
    }

    arrayOfTextElement[0].showText(str, MessageScreen.defaultStyle);
    // Kind 3 alerts are not consumed by this screen's handleRequest, which takes only kind 4.
    super.request.payload = new Object[] { arrayOfLabel2, "Tips", arrayOfTextElement };
    super.request.target = 3;
    super.request.command = 2;
    super.request.status = 100;
  }

  public final boolean handleRequest(ReadState paramAlertManager)
  {
    // Only kind 4 alerts aimed at position 100 are consumed here. The flags value picks the action
    // and matches the command codes handed out in getMenuCommands and open. Every consumed alert
    // is reset before true is returned.
    if ((paramAlertManager.status == 100) && (paramAlertManager.target == 4))
    {
      // Flags 0 carries no action and is only consumed.
      if (paramAlertManager.command == 0)
      {
        paramAlertManager.reset();
        return true;
      }
      MenuItem2 localMenuItem;
      if (paramAlertManager.command == 1)
      {
        close();
        state = 2;
      }
      else
      {
        if (paramAlertManager.command == 2)
        {
          state = 1;
          open(1, 2, paramAlertManager.payload);
        }
        else if (paramAlertManager.command == 3)
        {
          state = 1;
          open(2, 1, paramAlertManager.payload);
        }
        else if (paramAlertManager.command == 4)
        {
          state = 1;
          open(5, 1, paramAlertManager.payload);
        }
        else if (paramAlertManager.command == 7)
        {
          state = 1;
          open(6, -1, paramAlertManager.payload);
        }
        else if (paramAlertManager.command == 8)
        {
          // Element 0 becomes the entry value and element 1 its shown text.
          String[] arrayOfString = (String[])paramAlertManager.payload;
          addBookmark(arrayOfString[0], arrayOfString[1], true);
        }
        else if (paramAlertManager.command == 9)
        {
          String[] arrayOfString = (String[])paramAlertManager.payload;
          addHistory(arrayOfString[0], arrayOfString[1]);
        }
        else if (paramAlertManager.command == 10)
        {
          clearBookmarks(false);
        }
        else if (paramAlertManager.command == 11)
        {
          clearHistory(false);
        }
        else if (paramAlertManager.command == 12)
        {
          clearBookmarks(true);
        }
        else if (paramAlertManager.command == 13)
        {
          clearHistory(true);
        }
        else if (paramAlertManager.command == 14)
        {
          list.moveItem(true);
        }
        else if (paramAlertManager.command == 15)
        {
          list.moveItem(false);
        }
        else if (paramAlertManager.command == 16)
        {
          // A rename sets the same worker flag as every other bookmark change.
          if (ContentTypeChecker.promptInput("Please enter a new name", list.items[list.selectedIndex].getText(), 20, 0))
          {
            list.items[list.selectedIndex].setValue(ContentTypeChecker.inputText);
            list.items[list.selectedIndex].setFont(font);
            MenuScreen.pendingWorkers[6] = true;
          }
        }
        else if (paramAlertManager.command == 17)
        {
          String str2;
          // The indexes read here must match the rows built for mode 5 in open. Values sit at 2,
          // 4, 6, 9, 11, 13, 16, 18 and 20, with headers and labels between them.
          localMenuItem = (MenuItem2)list.items[2];
          if (localMenuItem.value.equals("B"))
          {
            Application.instance.fontSize = 1;
          }
          else if (localMenuItem.value.equals("M"))
          {
            Application.instance.fontSize = 2;
          }
          else if (localMenuItem.value.equals("S"))
          {
            Application.instance.fontSize = 3;
          }

          BrowserCanvas.markFontDirty();
          localMenuItem = (MenuItem2)list.items[4];
          Application.instance.receivePictures = localMenuItem.value.equals("Y");
          localMenuItem = (MenuItem2)list.items[6];
          Application.instance.effectsOn = localMenuItem.value.equals("Y");
          localMenuItem = (MenuItem2)list.items[9];
          // The form holds kilobytes and the setting is kept in bytes, so "64" becomes 64 << 10 =
          // 65536.
          Application.instance.musicBufferBytes = Integer.parseInt(localMenuItem.value) << 10;
          localMenuItem = (MenuItem2)list.items[11];
          Application.instance.musicDownloads = localMenuItem.value.equals("Y");
          localMenuItem = (MenuItem2)list.items[13];
          Application.instance.musicCompression = localMenuItem.value.equals("Y");
          localMenuItem = (MenuItem2)list.items[16];
          Application.instance.timeoutContinue = localMenuItem.value.equals("Y");
          str2 = ((MenuItem2)list.items[18]).value;
          Application.instance.cachedPages = Integer.parseInt(str2);
          localMenuItem = (MenuItem2)list.items[20];
          Application.instance.sendBulkId = localMenuItem.value.equals("Y");
          close();
          Application.instance.settingsChanged = true;
          MenuScreen.pendingWorkers[1] = true;
          state = 2;
        }
        else if (paramAlertManager.command == 19)
        {
          // Reads the number and message rows of the mode 6 form.
          String str2 = list.items[1].getText();
          String str3 = list.items[3].getText();
          ContentTypeChecker.saveEntry(str2, str3, false);
        }
        else if (paramAlertManager.command == 20)
        {
          list.closeOptions();
        }
      }

      paramAlertManager.reset();
      return true;
    }

    return false;
  }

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

  public final void restoreEntries(boolean paramBoolean, String paramString)
  {
    // Null or blank input adds nothing.
    if ((paramString == null) || (paramString.trim().equals("")))
    {
      return;
    }

    String str1 = paramString;

    // Each entry has the form label}key], with a backslash before each backslash, "}" and "]"
    // in either part
    while (str1.length() > 0)
    {
      // Each pass cuts off one entry: the text before "}" is the label and the text up to "]" is
      // the value.
      int j = cut(str1, ']');
      int k = cut(str1, '}');
      String str2 = unescape(str1.substring(0, k));
      String str3 = unescape(str1.substring(k + 1, j));

      // Restored bookmarks still go through the limit of 20 but never show an alert.
      if (paramBoolean)
      {
        addHistory(str3, str2);
      }
      else
      {
        addBookmark(str3, str2, false);
      }

      str1 = str1.substring(j + 1);
    }
  }

  public final String serializeEntries(boolean paramBoolean)
  {
    MenuItem2[] arrayOfMenuItem2 = null;

    if (paramBoolean)
    {
      arrayOfMenuItem2 = historyItems;
    }
    else
    {
      arrayOfMenuItem2 = bookmarkItems;
    }

    // A list that was never filled, or was cleared, serializes to an empty string.
    if (arrayOfMenuItem2 == null)
    {
      return "";
    }

    StringBuffer localStringBuffer = new StringBuffer();

    // Oldest entry first, so restoring in order rebuilds the same list
    for (int i = arrayOfMenuItem2.length - 1; i >= 0; --i)
    {
      localStringBuffer.append(escape(arrayOfMenuItem2[i].getText()));
      localStringBuffer.append("}");
      localStringBuffer.append(escape(arrayOfMenuItem2[i].value));
      localStringBuffer.append("]");
    }

    return localStringBuffer.toString();
  }

  /** Puts a backslash before each backslash, "}" and "]", so the text keeps them through a restore. */
  private static String escape(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramString.length(); ++i)
    {
      char c = paramString.charAt(i);
      if ((c == '\\') || (c == '}') || (c == ']'))
      {
        localStringBuffer.append('\\');
      }
      localStringBuffer.append(c);
    }
    return localStringBuffer.toString();
  }

  /** The index of the first paramChar that no backslash escapes, or -1. */
  private static int cut(String paramString, char paramChar)
  {
    for (int i = 0; i < paramString.length(); ++i)
    {
      if (paramString.charAt(i) == '\\')
      {
        ++i;
      }
      else if (paramString.charAt(i) == paramChar)
      {
        return i;
      }
    }
    return -1;
  }

  /** Drops each escaping backslash and keeps the character after it. */
  private static String unescape(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramString.length(); ++i)
    {
      if ((paramString.charAt(i) == '\\') && (i + 1 < paramString.length()))
      {
        ++i;
      }
      localStringBuffer.append(paramString.charAt(i));
    }
    return localStringBuffer.toString();
  }

  private void addHistory(String paramString1, String paramString2)
  {
    historyItems = addEntry(historyItems, paramString1, historyIcon, paramString2, false);
  }

  private void clearHistory(boolean paramBoolean)
  {
    historyItems = removeEntry(historyItems, paramBoolean);
  }

  private void addBookmark(String paramString1, String paramString2, boolean paramBoolean)
  {
    // Bookmarks stop at 20 and refuse new ones, while history drops its oldest entry instead.
    if ((bookmarkItems != null) && (bookmarkItems.length >= 20))
    {
      // The result is shown only when the caller asks for it, so restoring saved entries stays
      // silent.
      showAddResult(false, paramBoolean);
      return;
    }

    bookmarkItems = addEntry(bookmarkItems, paramString1, bookmarkIcon, paramString2, true);
    MenuScreen.pendingWorkers[6] = true;
    showAddResult(true, paramBoolean);
  }

  private void clearBookmarks(boolean paramBoolean)
  {
    bookmarkItems = removeEntry(bookmarkItems, paramBoolean);
    MenuScreen.pendingWorkers[6] = true;
  }

  private static MenuItem2[] addEntry(MenuItem2[] paramArrayOfMenuItem2, String paramString1, SpriteImage paramImageElement, String paramString2, boolean paramBoolean)
  {
    // A null value leaves the list unchanged, and a null shown text falls back to the value.
    if (paramString1 == null)
    {
      return paramArrayOfMenuItem2;
    }

    if (paramString2 == null)
    {
      paramString2 = paramString1;
    }

    // Only bookmarks reject a value already present, so history may hold duplicates.
    if ((paramBoolean) && (paramArrayOfMenuItem2 != null))
    {
      for (int i = 0; i < paramArrayOfMenuItem2.length; ++i)
      {
        if (!(paramString1.equals(paramArrayOfMenuItem2[i].value)))
        {
          continue;
        }

        return paramArrayOfMenuItem2;
      }
    }

    MenuItem2 localMenuItem = new MenuItem2(paramString1, 0);
    localMenuItem.setIconText(paramImageElement, paramString2);

    // The newest entry goes first; a full list drops its oldest entry
    if (paramArrayOfMenuItem2 == null)
    {
      paramArrayOfMenuItem2 = new MenuItem2[1];
    }
    else if (paramArrayOfMenuItem2.length >= 20)
    {
      // This shifts in place. With 20 entries, slots 0 to 18 move to 1 to 19, the oldest entry is
      // dropped and slot 0 is then overwritten. The same array is returned.
      System.arraycopy(paramArrayOfMenuItem2, 0, paramArrayOfMenuItem2, 1, paramArrayOfMenuItem2.length - 1);
    }
    else
    {
      MenuItem2[] arrayOfMenuItem2 = new MenuItem2[paramArrayOfMenuItem2.length + 1];
      System.arraycopy(paramArrayOfMenuItem2, 0, arrayOfMenuItem2, 1, paramArrayOfMenuItem2.length);
      paramArrayOfMenuItem2 = arrayOfMenuItem2;
    }

    paramArrayOfMenuItem2[0] = localMenuItem;
    return paramArrayOfMenuItem2;
  }

  private MenuItem2[] removeEntry(MenuItem2[] paramArrayOfMenuItem2, boolean paramBoolean)
  {
    // Without an open panel nothing is removed.
    if (list == null)
    {
      return paramArrayOfMenuItem2;
    }

    // The panel performs the removal and reports the removed entry's value. Only the first array
    // entry with that value is dropped.
    String str = list.removeItem(paramBoolean);

    // A full clear, or no reported value, leaves no list at all.
    if ((paramBoolean) || (str == null))
    {
      return null;
    }

    for (int i = 0; i < paramArrayOfMenuItem2.length; ++i)
    {
      if (!(paramArrayOfMenuItem2[i].value.equals(str)))
      {
        continue;
      }

      MenuItem2[] arrayOfMenuItem2 = new MenuItem2[paramArrayOfMenuItem2.length - 1];
      System.arraycopy(paramArrayOfMenuItem2, 0, arrayOfMenuItem2, 0, i);
      System.arraycopy(paramArrayOfMenuItem2, i + 1, arrayOfMenuItem2, i, paramArrayOfMenuItem2.length - i - 1);
      paramArrayOfMenuItem2 = arrayOfMenuItem2;
      break;
    }

    return paramArrayOfMenuItem2;
  }

  public final boolean setActive(boolean paramBoolean)
  {
    active = paramBoolean;

    if (list != null)
    {
      // The panel takes the active state as 1 or 0, and this method always reports success.
      list.setMode(paramBoolean ? 1 : 0);
    }

    return true;
  }

  public final boolean isActive()
  {
    return active;
  }

  public final void setEnabled(boolean paramBoolean)
  {
    shown = paramBoolean;
  }

  public final boolean isEnabled()
  {
    return false;
  }

  public final void setSize(int paramInt1, int paramInt2)
  {
    width = paramInt1;
    height = paramInt2;
  }

  public final void setPosition(int paramInt1, int paramInt2)
  {
    // The screen always sits at x 0, and only the y position is taken.
    offsetX = 0;
    offsetY = paramInt2;
    layoutList();
  }

  private void layoutList()
  {
    if (list == null)
    {
      return;
    }

    // The panel takes three quarters of each side and is centred. A 240 by 320 screen gives a 180
    // by 240 panel, offset by 30 and 40.
    int i = 3 * width / 4;
    int j = 3 * height / 4;
    list.setSize(i, j);
    list.setPosition(offsetX + (width - list.width) / 2, offsetY + (height - list.height) / 2);
  }

  private void open(int paramInt1, int paramInt2, Object paramObject)
  {
    pendingRedraw = true;
    // takeLayoutChange reports -1 once after opening and 1 once after closing.
    pendingAction = -1;
    mode = paramInt1;
    // A fresh panel is made on each open and laid out before its rows are set.
    list = new MenuPanel(font);
    layoutList();
    String[] arrayOfString;
    String str1;
    String str2;
    String str3;
    MenuPanel localMenuPanel;
    MenuItem2[] arrayOfMenuItem2;

    switch (paramInt1)
    {
    case 1:
      list.setItems(bookmarkItems, "Bookmarks List", paramInt2, false);
      break;
    case 2:
      // History goes to the panel as a copy, while bookmarks are passed as the same array.
      MenuItem2[] localObject = null;

      if (historyItems != null)
      {
        localObject = new MenuItem2[historyItems.length];
        System.arraycopy(historyItems, 0, localObject, 0, historyItems.length);
      }

      list.setItems(localObject, "History list", paramInt2, false);
      break;
    case 5:
      localMenuPanel = list;
      // Row order here is the layout handleRequest reads back for flags 17, so moving a row means
      // updating both places.
      arrayOfMenuItem2 = new MenuItem2[21];
      arrayOfMenuItem2[0] = new MenuItem2(null);
      arrayOfMenuItem2[0].setLabel("Display Settings", true);
      arrayOfMenuItem2[0].setOffset(3, 1);
      arrayOfMenuItem2[1] = new MenuItem2(null);
      arrayOfMenuItem2[1].setLabel("Page Font", false);

      String str5;
      String str6;

      switch (Application.instance.fontSize)
      {
      case 1:
        str6 = "B";
        str5 = "\u5927";
        break;
      case 2:
        str6 = "M";
        str5 = "\u4e2d";
        break;
      default:
        str6 = "S";
        str5 = "\u5c0f";
      }

      arrayOfMenuItem2[2] = new MenuItem2(str6);
      arrayOfMenuItem2[2].setDisplay(str5);
      arrayOfMenuItem2[2].setSize(width, 0);
      arrayOfMenuItem2[2].options = "B*\u5927*#M*\u4e2d*#S*\u5c0f*#";
      arrayOfMenuItem2[3] = new MenuItem2(null);
      arrayOfMenuItem2[3].setLabel("Receive picture", false);
      arrayOfMenuItem2[4] = new MenuItem2(Application.instance.receivePictures ? "Y" : "N");
      arrayOfMenuItem2[4].setDisplay(Application.instance.receivePictures ? "\u5f00" : "\u5173");
      arrayOfMenuItem2[4].setSize(width, 0);
      arrayOfMenuItem2[4].options = "Y*\u5f00*#N*\u5173*#";
      arrayOfMenuItem2[5] = new MenuItem2(null);
      arrayOfMenuItem2[5].setLabel("Effects", false);
      arrayOfMenuItem2[6] = new MenuItem2(Application.instance.effectsOn ? "Y" : "N");
      arrayOfMenuItem2[6].setDisplay(Application.instance.effectsOn ? "\u5f00" : "\u5173");
      arrayOfMenuItem2[6].setSize(width, 0);
      arrayOfMenuItem2[6].options = "Y*\u5f00*#N*\u5173*#";
      arrayOfMenuItem2[7] = new MenuItem2(null);
      arrayOfMenuItem2[7].setLabel("Music Settings", true);
      arrayOfMenuItem2[7].setOffset(3, 1);
      arrayOfMenuItem2[8] = new MenuItem2(null);
      arrayOfMenuItem2[8].setLabel("Music Buffer", false);
      // Stored in bytes and shown in kilobytes: 65536 becomes "64" and "64K".
      arrayOfMenuItem2[9] = new MenuItem2(new StringBuffer().append(Application.instance.musicBufferBytes / 1024).toString());
      arrayOfMenuItem2[9].setDisplay(new StringBuffer().append(Application.instance.musicBufferBytes / 1024).append("K").toString());
      arrayOfMenuItem2[9].setSize(width, 0);
      arrayOfMenuItem2[9].options = "16*16K*#32*32K*#64*64K*#128*128K*#";
      arrayOfMenuItem2[10] = new MenuItem2(null);
      arrayOfMenuItem2[10].setLabel("Music Downloads section", false);
      arrayOfMenuItem2[11] = new MenuItem2(Application.instance.musicDownloads ? "Y" : "N");
      arrayOfMenuItem2[11].setDisplay(Application.instance.musicDownloads ? "\u5f00" : "\u5173");
      arrayOfMenuItem2[11].setSize(width, 0);
      arrayOfMenuItem2[11].options = "Y*\u5f00*#N*\u5173*#";
      arrayOfMenuItem2[12] = new MenuItem2(null);
      arrayOfMenuItem2[12].setLabel("Music transfer compression", false);
      arrayOfMenuItem2[13] = new MenuItem2(Application.instance.musicCompression ? "Y" : "N");
      arrayOfMenuItem2[13].setDisplay(Application.instance.musicCompression ? "\u5f00" : "\u5173");
      arrayOfMenuItem2[13].setSize(width, 0);
      arrayOfMenuItem2[13].options = "Y*\u5f00*#N*\u5173*#";
      arrayOfMenuItem2[14] = new MenuItem2(null);
      arrayOfMenuItem2[14].setLabel("Network Settings", true);
      arrayOfMenuItem2[14].setOffset(3, 1);
      arrayOfMenuItem2[15] = new MenuItem2(null);
      arrayOfMenuItem2[15].setLabel("Timeout continued with", false);
      arrayOfMenuItem2[16] = new MenuItem2(Application.instance.timeoutContinue ? "Y" : "N");
      arrayOfMenuItem2[16].setDisplay(Application.instance.timeoutContinue ? "\u5f00" : "\u5173");
      arrayOfMenuItem2[16].setSize(width, 0);
      arrayOfMenuItem2[16].options = "Y*\u5f00*#N*\u5173*#";
      arrayOfMenuItem2[17] = new MenuItem2(null);
      arrayOfMenuItem2[17].setLabel("Single-window the number of cached page", false);
      arrayOfMenuItem2[18] = new MenuItem2(new StringBuffer().append(Application.instance.cachedPages).toString());
      arrayOfMenuItem2[18].setDisplay(new StringBuffer().append(Application.instance.cachedPages).toString());
      arrayOfMenuItem2[18].setSize(width, 0);
      arrayOfMenuItem2[18].options = "1*1*#2*2*#3*3*#4*4*#";
      arrayOfMenuItem2[19] = new MenuItem2(null);
      arrayOfMenuItem2[19].setLabel("In the UA to send the bulk of identity", false);
      arrayOfMenuItem2[20] = new MenuItem2(Application.instance.sendBulkId ? "Y" : "N");
      arrayOfMenuItem2[20].setDisplay(Application.instance.sendBulkId ? "\u662f" : "\u5426");
      arrayOfMenuItem2[20].setSize(width, 0);
      arrayOfMenuItem2[20].options = "Y*\u662f*#N*\u5426*#";
      localMenuPanel.setItems(arrayOfMenuItem2, "System Settings", paramInt2, true);
      break;
    case 6:
        str1 = null;
        str2 = null;
        str3 = null;

        if (paramObject != null)
        {
          // The payload holds title, number and message, and any null falls back to the default
          // text below.
          arrayOfString = (String[])paramObject;
          str1 = arrayOfString[0];
          str2 = arrayOfString[1];
          str3 = arrayOfString[2];
        }

        localMenuPanel = list;
        arrayOfMenuItem2 = new MenuItem2[5];
        for (int i = 0; i < arrayOfMenuItem2.length; ++i)
        {
          arrayOfMenuItem2[i] = new MenuItem2("");

          if (i == 0)
          {
            arrayOfMenuItem2[0].setLabel("Mobile", false);
          }
          else if (i == 1)
          {
            arrayOfMenuItem2[1].setSize(width, 0);
            arrayOfMenuItem2[1].setOptions(str2 == null ? "Please enter the number" : str2);
          }
          else if (i == 2)
          {
            arrayOfMenuItem2[2].setSize(width, 0);
            arrayOfMenuItem2[2].setLabel("Content of the message", false);
          }
          else if (i == 3)
          {
            arrayOfMenuItem2[3].setContent(str3 == null ? "Hello, I am using the bulk mobile Internet Assistant: online to read news, online music, popular sites recommended. Recommended that you also used about. Download URL: http://wap.example" : str3);
          }
          else
          {
            if (i != 4)
            {
              continue;
            }

            arrayOfMenuItem2[4].setLabel("Send");
            // Pressing Send goes through openSelected and comes back to handleRequest as kind 4,
            // flags 19.
            arrayOfMenuItem2[i].code = 19;
            arrayOfMenuItem2[i].kind = 4;
          }
        }

        localMenuPanel.setItems(arrayOfMenuItem2, str1 == null ? "Tell a Friend" : str1, paramInt2, false);
    }
  }

  private void close()
  {
    // Drops the panel and its arrow images. Later calls see list as null and do nothing until the
    // next open.
    list.titleTopImage = null;
    list.titleBottomImage = null;
    list = null;
    pendingRedraw = true;
    pendingAction = 1;
  }

  public final void reloadImages()
  {
    int i;
    if (historyItems != null)
    {
      for (i = 0; i < historyItems.length; ++i)
      {
        // Reapplies the current colours to every entry.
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

  public final void paint(Graphics paramGraphics)
  {
    // Nothing is drawn until the screen is shown and a panel is open.
    if ((!shown) || (list == null))
    {
      return;
    }

    list.paintContents(paramGraphics);
  }

  private void openSelected(MenuItem2 paramCommand)
  {
    // The item's kind and code become the alert, so a kind 4 command returns here through
    // handleRequest.
    super.request.target = paramCommand.kind;
    super.request.command = paramCommand.code;
    super.request.status = 100;
  }

  private void requestOpenItem()
  {
    // Kind 8 with flags 7 passes on the selected entry's value, and this screen's handleRequest does
    // not consume kind 8.
    super.request.target = 8;
    super.request.command = 7;
    super.request.payload = ((MenuItem2)list.items[list.selectedIndex]).value;
    super.request.status = 100;
    state = 2;
    pendingAction = 1;
  }

  public final boolean keyPressed(int paramInt)
  {
    if ((list == null) || (!active))
    {
      return false;
    }
    list.handleKey(paramInt);
    return false;
  }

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

    // In the two list modes a choice opens the entry, and in the form modes it runs the selected
    // row's command.
    switch (mode)
    {
    case 1:
    case 2:
      requestOpenItem();
      break;
    default:
      MenuItem2 localMenuItem;

      if ((localMenuItem = list.getSelectedItem()) != null)
      {
        openSelected(localMenuItem);
      }
    }

    return true;
  }

  public final boolean keyRepeated(int paramInt)
  {
    return keyPressed(paramInt);
  }

  public final boolean pointerPressed(int paramInt1, int paramInt2)
  {
    // Touches outside the screen bounds are ignored. Touching an inactive screen sets state 9 and
    // is not consumed.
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

  public final boolean pointerReleased(int paramInt1, int paramInt2)
  {
    // Unlike press and drag, release has no bounds check, so a press that ends outside still
    // completes.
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
      MenuItem2 localMenuItem;

      if ((localMenuItem = list.getSelectedItem()) != null)
      {
        openSelected(localMenuItem);
      }
    }

    return true;
  }

  public final boolean pointerDragged(int paramInt1, int paramInt2)
  {
    if ((!active) || (list == null) || (!GraphicsUtil.containsPoint(paramInt1, paramInt2, offsetX, offsetY, width, height)))
    {
      return false;
    }

    return list.handleDrag(paramInt1, paramInt2);
  }
}
