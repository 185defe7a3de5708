/*
 * Models one form element (text, text block, button, line break, edit field, text field, image,
 * image link, choice, form button, heading, frame or divider row) as a type code, a style and an
 * array of DisplayItems. An init method picks the type, a lazily created shared default style and
 * the padding, then fills the items. layout sizes the widget against the full width and the room
 * left on the current row, and may wrap text or put a type-6000 item in front. placeAt turns those
 * sizes into coordinates, and paint draws from them, so the calls are expected in that order after
 * every change of content or width. The last digit of type selects the layout strategy, the full
 * type selects the paint branch, and mode holds selection state as decimal digits.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiWidget {

    /**
     * Set once by the constructor. paint draws backgrounds and borders only while it is non-null,
     * and its patternImage holds the gradient tile shared by form buttons; copyStyle clears that
     * tile.
     */
    private WidgetHost host;

    /**
     * Three-digit code set by the init methods. layout switches on its last digit (1 text rows, 2
     * single block, 3 side by side), while paint and resetStyle switch on the whole value.
     */
    public int type;

    /**
     *  Zustand als Dezimalstellen: Einer = ausgewaehlt, Zehner und Hunderter = weitere Zustaende.
     */

    int mode;

    /**
     * Horizontal padding on each side: every size calculation adds padX << 1, so width is always
     * contentWidth plus twice this value.
     */
    int padX;

    /**
     * Vertical padding on each side, added twice to contentHeight to give height and counted in
     * the spacing between wrapped text rows.
     */
    int padY;

    /**
     * Horizontal space between neighbouring items in side-by-side layouts; of the init methods
     * only initWithDivider sets it to a non-zero value (4).
     */
    private int gap;

    /**
     * Outer box of the widget: placeAt writes left and top, and layout or setPreferredSize writes
     * width and height.
     */
    int left;

    int top;

    int width;

    int height;

    /**
     * Content box inside the padding; placeAt derives contentLeft and contentTop from left and top
     * plus padX and padY.
     */
    private int contentLeft;

    private int contentTop;

    /**
     * Also used as a preset: a non-zero value here before layout is kept by the edit-field and
     * block layouts instead of being measured.
     */
    private int contentWidth;

    private int contentHeight;

    /**
     * Reset at the start of every paint and set to true only when the widget passed the visibility
     * checks and has items.
     */
    boolean drawn;

    /**
     * init methods create this array at its final length and fill it front to back through
     * addItem; layout and setIcon may replace it with a new array.
     */
    DisplayItem[] items;

    FormContainer subForm;

    /**
     * Either 0 or 1; set by initFrame, initWithDivider and setCollapsed, and copied into the frame
     * of the first type-4000 item.
     */
    int expandState;

    /**
     * Either one of the shared static styles or a caller's StyleRule whose negative colours were
     * filled in place from the matching shared style.
     */
    private StyleRule style;

    /**
     * The shared styles below are created on first use by the matching init method and are later
     * the source for resetStyle; widgets that fall back to one share the same object.
     */
    public static StyleRule defaultStyle;

    public static StyleRule buttonStyle;

    public static StyleRule editStyle;

    public static StyleRule formButtonStyle;

    public static StyleRule imageStyle;

    public static StyleRule choiceStyle;

    public static StyleRule headingStyle;

    public static StyleRule frameStyle;

    /**
     * Loaded once from the "/div.png" resource by initWithDivider; if loading fails it stays null
     * and the next call tries again.
     */
    private static Image dividerImage;

    public String name;

    /**
     * initImageLink overwrites this with the link destination.
     */
    public String title;

    public String fieldValue;

    public String subtitle;

    /**
     * Reported by getImageSrc until setIcon marks the widget as loaded.
     */
    private String imageSrc;

    /**
     * Set once an icon is set; getImageSrc returns null from then on.
     */
    private boolean loaded;

    protected int extent;

    /**
     * Result of the last layout(int, int, Font), kept by FormContainer for placing the rows.
     */
    int layoutResult;

    /**
     *
     * Setzt die Einerstelle des Zustands.
     * @param len neuer Wert der Einerstelle
     */

    final void setModeDigit(int len)
    {
        // Clears the ones digit first. For mode -1 the remainder is -1, so subtracting it gives 0
        // before the new digit is applied.
        if (mode % 10 != 0)
            mode -= mode % 10;


        // Only buttons (111 and 272) keep their tens and hundreds digits; every other type gets
        // mode replaced by the new digit alone. Example: a button with mode 110 and len 1 becomes
        // 111, while an edit field with mode 110 becomes 1.
        if (type != 111 && type != 272)
            mode = len % 10;
        else
            mode += len % 10;
    }

    /**
     *
     * Setzt die Zehnerstelle des Zustands auf 1.
     */

    final void markActivated(int len)
    {
        // Removes any existing tens digit before adding 10, so the digit ends at exactly 1.
        // Example: mode 121 becomes 101 and then 111.
        if (mode / 10 % 10 != 0)
            mode -= (mode / 10 % 10) * 10;

        mode += 10;
    }

    /**
     *
     * Prueft, ob die Hunderterstelle des Zustands 1 ist.
     * @return
     */

    public final boolean isPressed()
    {
        // Only values 100 to 199 count; 1111 gives 11 and is not pressed.
        if (mode / 100 == 1)
            return true;

        return false;
    }

    /**
     *
     * Konstruktor zur Initialisierung von Parametern, die spaeter verwendet werden.
     * @param title
     * @param subtitle
     */

    public UiWidget(String title, String subtitle, String imageSrc, WidgetHost host)
    {
        // Only the texts and host are stored here; the widget has no type, style or items until
        // one of the init methods runs.
        this.title = title;
        this.subtitle = subtitle;
        this.imageSrc = imageSrc;

        // A new object has no host yet, so this test always passes and the given host is stored.
        if (this.host == null)
            this.host = host;
    }

    /**
     *
     * Einzeiliger Text
     * @param text Anzeigetext
     * @param style Stil des Items
     */

    public final void initText(String text, StyleRule style)
    {
        // The style is resolved first so that a caller's StyleRule gets its unset colours filled
        // from the shared default before being kept.
        applyStyle(style);

        // mode -1 has no ones digit of 1, so paint always uses the normal text colour instead of
        // focusTextColor for this row.
        mode = -1;
        type = 101;
        // One slot, filled by appendText; layout may later split it into one item per wrapped
        // line.
        items = new DisplayItem[1];
        appendText(text);
    }

    /**
     *
     * Verwenden, um umbrochene Texte darzustellen.
     * @param str Der Anzeigetext
     * @param style Der Stil
     */

    public final void initTextBlock(String str, StyleRule style)
    {
        applyStyle(style);

        mode = -1;
        // Type 262 uses the single-block layout, and layout also sets its preferred width from the
        // room left on the row.
        type = 262;
        items = new DisplayItem[1];
        DisplayItem disp = new DisplayItem();
        disp.setWrappedText(str);
        addItem(disp);
    }

    /**
     * Only color and backColor are filled from the shared default; a negative value counts as
     * unset. The caller's object is changed in place and then kept.
     */
    private void applyStyle(StyleRule style) {
        // The shared default is built on first use, so every style passed later is completed from
        // the same object.
        if (defaultStyle == null) {
            defaultStyle = new StyleRule();
            defaultStyle.color = 0x0;
        }

        if (style == null) {
            this.style = defaultStyle;
            return;
        }

        style.color = style.color < 0 ? defaultStyle.color: style.color;
        style.backColor = style.backColor < 0 ? defaultStyle.backColor: style.backColor;
        this.style = style;
    }

    /**
     *
     * Leere Zeile
     */

    public final void initEmpty()
    {
        // No style is assigned; layout gives this type zero width and height and paint has no
        // branch for it, so it only takes part in the row bookkeeping.
        mode = -1;
        type = 131;
        items = new DisplayItem[1];
        // An empty string still creates a text item so items[0] is never null for this type.
        appendText("");
    }

    /**
     *
     * Ein Button - Standardtyp.
     * @param str Anzeigetext des Buttons
     * @param style Stil
     */

    public final void initButton(String str, StyleRule style)
    {
        // Buttons resolve their style before the bold test, so a caller's bold value outside 0 and
        // 1 has already been turned into 0.
        applyButtonStyle(style);
        // initButton leaves mode at its current value, 0 for a new widget; setModeDigit then adds
        // digits onto it because the type is 111.
        this.type = 111;

        // Without bold the padding stays as it was, 0 for a new widget.
        if (this.style.bold == 1)
            setPaddingAndGap(2, 0, 0);

        items = new DisplayItem[1];
        appendText(str);
    }

    /**
     *
     * Ein Button, der mehrzeilig dargestellt wird.
     * @param text
     * @param style
     */

    public final void initWrappedButton(String text, StyleRule style) {
        // mode is reset to 0 so that the digit arithmetic in setModeDigit and paint starts from a
        // clean state.
        mode = 0;
        applyButtonStyle(style);
        // Type 272 is laid out as a single block like a text block, yet painted and state-managed
        // like a button.
        this.type = 272;

        if (this.style.bold == 1)
            setPaddingAndGap(2, 0, 0);

        items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        item.setWrappedText(text);
        addItem(item);
    }

    /**
     * bold is forced to 0 unless it is 0 or 1.
     */
    private void applyButtonStyle(StyleRule style) {
        // Built on first use; backColor -1 means no background is filled for an unselected button.
        if (buttonStyle == null) {
            buttonStyle = new StyleRule();
            buttonStyle.color = 0x100FE;
            buttonStyle.focusTextColor = 0xFFFFFF;
            buttonStyle.accentColor = 0x820081;
            buttonStyle.selectColor = 0x100FE;
            buttonStyle.backColor = -1;
            buttonStyle.font = null;
        }

        if (style == null) {
            this.style = buttonStyle;
            return;
        }

        // Each colour the caller left negative is taken from the shared button style, and the
        // caller's object is changed in place.
        style.color = style.color < 0 ? buttonStyle.color : style.color;
        style.focusTextColor = style.focusTextColor < 0 ? buttonStyle.focusTextColor : style.focusTextColor;
        style.accentColor = style.accentColor < 0 ? buttonStyle.accentColor : style.accentColor;
        style.selectColor = style.selectColor < 0 ? buttonStyle.selectColor : style.selectColor;
        style.bold = style.bold == 0 || style.bold == 1 ? style.bold : 0;
        style.backColor = style.backColor < 0 ? buttonStyle.backColor : style.backColor;
        this.style = style;
    }

    public final void initLineBreak()
    {
        // No style or padding is set; layout treats this type as zero width with the height of its
        // single type-6000 item and returns 1.
        type = 121;
        items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        // The item gets its type directly instead of text, so layout measures it with -1, -1 like
        // the row-start items built in layout.
        item.type = 6000;
        addItem(item);
    }

    /**
     *
     * Ein Eingabefeld.
     * @param icon Icon fuer das Eingabefeld; falls null, nur Text.
     * @param data wird nicht verwendet
     * @param str Defaulttext
     * @param style wird nicht verwendet
     */

    public final void initEditField(SpriteImage icon, byte[] data, String str, StyleRule style)
    {
        // With a null argument the shared edit style is always used.
        applyEditStyle(null);
        // Type 323 uses the side-by-side layout, so an icon and the default text sit next to each
        // other.
        this.type = 323;

        // Three pixels left and right, two above and below, for every edit field.
        setPaddingAndGap(3, 2, 0);
        if (icon != null) {
            // Two slots: the icon component first, then the text added by appendText below;
            // without an icon the text takes the only slot.
            items = new DisplayItem[2];
            appendIconText(icon, null);
        } else
            items = new DisplayItem[1];

        appendText(str);
    }

    /**
     *
     * Ein mehrzeiliges Textfeld.
     */

    public final void initTextField(String text, StyleRule style) {
        applyEditStyle(null);
        // Type 232 uses the block layout; if no preferred size was set, layout gives it the inner
        // width and one font line of height.
        this.type = 232;

        setPaddingAndGap(3, 2, 0);
        items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        item.setWrappedText(text);
        addItem(item);
    }

    /**
     * Fills color, focusTextColor, backColor and selectColor from the shared edit style when
     * negative; a null argument takes the shared object itself.
     */
    private void applyEditStyle(StyleRule style) {
        if (editStyle == null) {
            editStyle = new StyleRule();
            editStyle.color = 0x0;
            editStyle.focusTextColor = 0xFFFFFF;
            editStyle.backColor = 0xFFFFFF;
            editStyle.selectColor = 0x58B0F3;
        }

        if (style == null) {
            this.style = editStyle;
            return;
        }

        style.color = style.color < 0 ? editStyle.color : style.color;
        style.focusTextColor = style.focusTextColor < 0 ? editStyle.focusTextColor : style.focusTextColor;
        style.backColor = style.backColor < 0 ? editStyle.backColor : style.backColor;
        style.selectColor = style.selectColor < 0 ? editStyle.selectColor : style.selectColor;
        this.style = style;
    }

    /**
     *
     * Ein Bild: bis setIcon zeigt es den Alt-Text; Icon und Stil werden nicht verwendet.
     * @param icon wird nicht verwendet
     * @param str Text
     * @param style wird nicht verwendet
     */

    public final void initImage(SpriteImage icon, String str, StyleRule style)
    {
        // Icon and style are ignored; the row uses the shared image style and a text-only
        // component.
        applyImageStyle(null);

        // Type 202 uses the block layout, and paint draws only the items for it, with no
        // background.
        this.type = 202;
        // mode -1 keeps the ones digit away from 1; the 202 paint branch does not look at
        // selection.
        mode = -1;
        items = new DisplayItem[1];
        appendIconText(null, str);
    }

    /**
     *
     * Macht das zuvor gebaute Bild zum Link; das Ziel wird als Titel gespeichert.
     * @param dest
     * @param style
     */

    public final void initImageLink(String dest, StyleRule style)
    {
        // Keeps the items set before: the parser calls this on the image it has just built.
        applyImageStyle(style);
        // Two pixels of padding on every side leave room for the two nested rounded borders paint
        // draws for links.
        this.setPaddingAndGap(2, 2, 0);
        this.title = dest;
        // mode 0 lets setModeDigit set the ones digit, and the 212 paint branch switches colours
        // when that digit is 1.
        mode = 0;
        // Switching from 202 to 212 keeps the block layout (last digit 2) but enables the link
        // branch in paint and resetStyle.
        type = 212;
    }

    /**
     * Fills color, focusTextColor and selectColor from the shared image style when negative;
     * backColor is kept as given.
     */
    private void applyImageStyle(StyleRule style) {
        if (imageStyle == null) {
            imageStyle = new StyleRule();
            imageStyle.color = 0x0;
            imageStyle.focusTextColor = 0x0;
            imageStyle.selectColor = 0x100FE;
        }

        if (style == null) {
            this.style = imageStyle;
            return;
        }

        style.color = style.color < 0 ? imageStyle.color : style.color;
        style.focusTextColor = style.focusTextColor < 0 ? imageStyle.focusTextColor : style.focusTextColor;
        style.selectColor = style.selectColor < 0 ? imageStyle.selectColor : style.selectColor;
        this.style = style;
    }

    /**
     *
     * Eine Auswahl (select): zeigt die gewaehlte Option mit einem
     * Pfeil zum Aufklappen.
     * @param str Text
     */

    public final void initChoice(String str, StyleRule style)
    {
        // The passed style is ignored; choices always use the shared choice style.
        if (choiceStyle == null) {
            // Built once and shared by all choices; its colours are the only ones any choice uses.
            choiceStyle = new StyleRule();
            choiceStyle.color = 0xB6B7B7;
            choiceStyle.focusTextColor = 0xFFFFFF;
            choiceStyle.backColor = 0xDFEEFE;
            choiceStyle.selectColor = 0x578CE0;
        }

        this.style = choiceStyle;

        // Type 252 uses the block layout, and setPreferredSize adds 30 pixels of width to it for
        // the arrow area.
        type = 252;
        setPaddingAndGap(3, 1, 0);
        items = new DisplayItem[1];
        appendText(str);
    }

    /**
     *
     * Ein Formular-Button (submit oder do).
     * @param str Text
     * @param style Stil
     */

    public final void initFormButton(String str, StyleRule style)
    {
        // The passed style is ignored; form buttons always use the shared form button style.
        if (formButtonStyle == null) {
            // Built once and shared by all form buttons; backColor is also the end colour of the
            // gradient tile paint caches on the host.
            formButtonStyle = new StyleRule();
            formButtonStyle.color = 0x4F85;
            formButtonStyle.focusTextColor = 0xFFFFFF;
            formButtonStyle.backColor = 0xC5D7E4;
            formButtonStyle.selectColor = 0x567A9;
            formButtonStyle.accentColor = 0xC7DBF4;
        }

        this.style = formButtonStyle;

        // Type 242 uses the block layout; placeAt centres its label and paint moves it by one
        // pixel while selected.
        type = 242;
        setPaddingAndGap(3, 2, 0);
        items = new DisplayItem[1];
        appendText(str);
    }

    /**
     *
     * Eine Ueberschrift (h4).
     * @param str Anzeigetext
     * @param style Stil
     */

    public final void initHeading(String str, StyleRule style)
    {
        if (headingStyle == null) {
            // Built on first use with bold 0, so a heading without its own style gets one pixel of
            // horizontal padding.
            headingStyle = new StyleRule();
            headingStyle.color = 0x21E50;
            headingStyle.backColor = 0xC7DDF2;
            headingStyle.bold = 0;
        }

        if (style == null)
            this.style = headingStyle;
        else {
            // The caller's object is completed in place from the shared heading style, and bold is
            // forced to 0 unless it is 0 or 1.
            style.color = style.color < 0 ? headingStyle.color : style.color;
            style.focusTextColor = style.focusTextColor < 0 ? headingStyle.focusTextColor : style.focusTextColor;
            style.backColor = style.backColor < 0 ? headingStyle.backColor : style.backColor;
            style.bold = style.bold == 0 || style.bold == 1 ? style.bold : 0;
            this.style = style;
        }

        // Type 303 uses the block layout and is painted with a full background fill and bold text
        // when bold is 1.
        type = 303;
        mode = -1;

        // Bold rows get two pixels of horizontal padding, others one.
        if (this.style.bold == 1)
            setPaddingAndGap(2, 1, 0);
        else
            setPaddingAndGap(1, 1, 0);

        items = new DisplayItem[1];
        // The slot is filled directly instead of through addItem; with a fresh one-slot array both
        // give the same result.
        items[0] = new DisplayItem();
        items[0].setWrappedText(str);
    }

    /**
     *
     * Erzeugt eine leere Komponente im Rahmen-Stil; Icon, Text und Stil werden nicht verwendet.
     * @param icon wird nicht verwendet
     * @param text wird nicht verwendet
     * @param style wird nicht verwendet
     */

    public final void initFrame(SpriteImage icon, String text, StyleRule style) {
        // Icon, text and style are ignored; the only item is an empty DisplayItem, and
        // layoutSideBySide gives it zero height while its text is null.
        applyFrameStyle(null);
        // Type 333 uses the side-by-side layout, which collapses to zero height while the last
        // item has no text.
        this.type = 333;

        // expandState starts at 1 without calling setCollapsed.
        this.expandState = 1;
        this.items = new DisplayItem[1];
        this.items[0] = new DisplayItem();
    }

    /**
     *
     * Text mit vorangestelltem Trennbild aus "/div.png", soweit vorhanden.
     * @param image wird nicht verwendet
     * @param text
     * @param style
     */

    public final void initWithDivider(Image image, String text, StyleRule style)
    {
        applyFrameStyle(style);
        // Type 313 uses the side-by-side layout, placing the divider image and the text next to
        // each other with a 4-pixel gap.
        type = 313;
        // expandState comes from accentColor, which applyFrameStyle limits to 0 or 1; the shared
        // frame style has 0.
        expandState = (this.style.accentColor == 0) || (this.style.accentColor == 1) ? this.style.accentColor : 0;
        // One pixel left and right, two above and below, and a 4-pixel gap between divider and
        // text.
        setPaddingAndGap(1, 2, 4);

        // Any exception while loading is swallowed so the row is still built, only without the
        // divider image.
        try {
            if (dividerImage == null) {
                dividerImage = Image.createImage("/div.png");
            }
        } catch (Exception e) {
            dividerImage = null;
        }

        if (dividerImage != null) {
            items = new DisplayItem[2];
            DisplayItem dispImg = new DisplayItem();
            // The first argument is 0 or 1, taken from expandState in the same way setCollapsed
            // sets the frame.
            dispImg.setImage(expandState == 0 ? 0 : 1, dividerImage, 2);
            items[0] = dispImg;
        } else
            items = new DisplayItem[1];

        // appendText fills the next free slot: slot 1 after the divider, or slot 0 when the image
        // could not be loaded.
        appendText(text);
        // setCollapsed(expandState == 0) keeps expandState and copies it into the divider's frame.
        setCollapsed(expandState == 0);
    }

    /**
     *
     * @param collapsed
     */

    final void setCollapsed(boolean collapsed) {
        // Only the first item of type 4000 is updated; without one only expandState changes.
        if (collapsed)
            expandState = 0;
        else
            expandState = 1;

        // A widget whose items are not yet built cannot be collapsed, since the loop reads
        // items.length.
        for (int i = 0; i < items.length; i++)
            if (items[i].type == 4000) {
                items[i].frame = expandState == 0 ? 0 : 1;
                return;
            }
    }

    /**
     * Fills color, focusTextColor, backColor and selectColor from the shared frame style and
     * limits accentColor to 0 or 1, because initWithDivider reads that value as the expand state.
     */
    private void applyFrameStyle(StyleRule style) {
        if (frameStyle == null) {
            frameStyle = new StyleRule();
            frameStyle.color = 0x204E;
            frameStyle.focusTextColor = 0xFFFFFF;
            frameStyle.backColor = 0xE7E3E7;
            frameStyle.selectColor = 0x333333;
            frameStyle.accentColor = 0;
        }

        if (style == null) {
            this.style = frameStyle;
            return;
        }

        style.color = style.color < 0 ? frameStyle.color : style.color;
        style.focusTextColor = style.focusTextColor < 0 ? frameStyle.focusTextColor : style.focusTextColor;
        style.backColor = style.backColor < 0 ? frameStyle.backColor : style.backColor;
        style.selectColor = style.selectColor < 0 ? frameStyle.selectColor : style.selectColor;
        style.accentColor = style.accentColor == 0 || style.accentColor == 1 ? style.accentColor : 0;
        this.style = style;
    }

    /**
     *
     * Ersetzt den Inhalt durch ein Icon; ein vorhandener Text bleibt erhalten.
     * @param icon Das Icon
     */

    public final void setIcon(SpriteImage icon)
    {
        // A null icon leaves content, geometry and the loaded flag unchanged.
        if (icon == null)
            return;

        // All geometry is cleared because the old sizes belong to the replaced content; layout and
        // placeAt must run again before the widget is painted.
        left = 0;
        top = 0;
        width = 0;
        height = 0;
        contentLeft = 0;
        contentTop = 0;
        contentWidth = 0;
        contentHeight = 0;
        DisplayItem[] oldArray;
        String label = null;

        // Only the first item of type 1000 counts as the label; later ones are dropped with the
        // old array.
        for (int i = 0; i < items.length; i++)
            if (items[i].type == 1000) {
                label = items[i].text;
                break;
            }

        // The new array is exactly large enough: the icon alone, or the icon followed by the
        // label.
        if (label == null)
            oldArray = new DisplayItem[1];
        else
            oldArray = new DisplayItem[2];

        DisplayItem disp = new DisplayItem();
        // The icon component gets an empty string as its text.
        disp.setComponent(icon, "");
        oldArray[0] = disp;
        items = oldArray;
        // From now on getImageSrc returns null.
        loaded = true;

        // Without a label there is nothing more to append.
        if (oldArray.length == 1)
            return;

        appendText(label);
    }

    /**
     *
     * @param text
     */

    public final void setText(String text) {
        // A null text, or a widget without items, leaves everything unchanged.
        if (text == null || items == null)
            return;

        // Only the first item of type 1000 or 2000 is updated; sizes are not recomputed, so layout
        // must run again if the text length changed.
        for (int i = 0; i < items.length; i++)
            if (items[i].type == 1000 || items[i].type == 2000) {
                items[i].text = text;
                return;
            }
    }

    /**
     *
     * Erzeugt ein Textelement und haengt es an.
     * @param text Text
     */

    private void appendText(String text)
    {
        // addItem drops the new item without error when the array is already full.
        DisplayItem txt = new DisplayItem();
        txt.setText(text);
        addItem(txt);
    }

    /**
     *
     * Erzeugt ein Element mit Icon und Text und haengt es an.
     * @param icon Symbol
     * @param text Text
     */

    private void appendIconText(SpriteImage icon, String text)
    {
        // Used with a null text for edit-field icons and with a null icon for image alt texts.
        DisplayItem txt = new DisplayItem();
        txt.setComponent(icon, text);
        addItem(txt);
    }

    /**
     *
     * Setzt die Farben des Stils auf die Vorgaben des Typs zurueck.
     */

    public final void resetStyle() {
        // Types without a case here (121, 131, 202 and 262) keep their style unchanged.
        switch (type) {
            case 101: {
                // A text row whose style is the shared default itself is left alone by copyStyle.
                copyStyle(defaultStyle);
                break;
            }

            case 111:
            case 272: {
                copyStyle(buttonStyle);
                break;
            }

            case 232:
            case 323: {
                copyStyle(editStyle);
                break;
            }

            case 242: {
                copyStyle(formButtonStyle);
                break;
            }

            case 212: {
                copyStyle(imageStyle);
                break;
            }

            case 252: {
                copyStyle(choiceStyle);
                break;
            }

            case 303: {
                copyStyle(headingStyle);
                break;
            }

            case 313:
            case 333: {
                copyStyle(frameStyle);
                break;
            }
        }
    }

    /**
     *
     * @param style
     */

    private void copyStyle(StyleRule style) {
        // Nothing is copied when the widget already uses the given shared style. Otherwise the
        // colours are written into the current style object, which changes every widget holding
        // that object; bold and font are not copied.
        if (this.style == style)
            return;

        // All five colours are overwritten, including ones the caller had set explicitly.
        this.style.color = style.color;
        this.style.focusTextColor = style.focusTextColor;
        this.style.accentColor = style.accentColor;
        this.style.backColor = style.backColor;
        this.style.selectColor = style.selectColor;

        // The cached form button gradient was built from the old backColor, so it is dropped and
        // rebuilt on the next paint.
        if (host != null)
            host.patternImage = null;
    }

    /**
     *
     * Liefert die Bildquelle, solange kein Icon gesetzt wurde.
     * @return
     */

    public final String getImageSrc()
    {
        // Both conditions are needed: no source given, or an icon already set, each return null.
        if (imageSrc != null && !loaded)
            return imageSrc;

        return null;
    }

    /**
     *
     * Setzt das Element in die erste freie Stelle, sofern die letzte Stelle frei ist.
     * @param item
     */

    private void addItem(DisplayItem item)
    {
        // Items are stored front to back, so a filled last slot means the array is full and the
        // new item is dropped; an array that was never created also drops it.
        if (items == null || items[items.length - 1] != null)
            return;

        // Example: for [icon, null] the text goes into slot 1.
        for (int i = 0; i < items.length; i++)
            if (items[i] == null) {
                items[i] = item;
                return;
            }
    }

    /**
     *
     * @param padX
     * @param padY
     * @param gap
     */

    private void setPaddingAndGap(int padX, int padY, int gap)
    {
        // Only stores the values; sizes already computed keep the old padding until the next
        // layout or setPreferredSize.
        this.padX = padX;
        this.padY = padY;
        this.gap = gap;
    }

    /**
     *
     * Beim Typ 252 werden 30 Pixel zur Inhaltsbreite addiert.
     * @param w
     * @param h
     */

    public final void setPreferredSize(int w, int h)
    {
        // Non-positive sizes leave that dimension unchanged. Choices add 30 pixels; example: w 50
        // with padX 3 gives contentWidth 80 and width 86.
        if (w > 0) {
            contentWidth = type == 252 ? w + 30 : w;
            width = contentWidth + (padX << 1);
        }

        // Example for the height: h 10 with padY 2 gives contentHeight 10 and height 14.
        if (h > 0) {
            contentHeight = h;
            height = contentHeight + (padY << 1);
        }
    }

    public final void setFont(Font font)
    {
        // A widget without items is skipped.
        if (items == null)
            return;

        // Only the items are re-measured, each with the widget's current width as both arguments;
        // the widget's own sizes stay as they were.
        for (int i = 0; i < items.length; i++)
            items[i].layout(width, width, font);
    }

    /**
     *
     * @param what
     * @return
     */

    final int getPartHeight(int what)
    {
        // what selects the part: -1 the first row, 0 the rows in between, 1 the last row. Block
        // and side-by-side types (last digit 2 or 3) report their whole height for the first and
        // last parts.
        if (items == null)
            return 0;

        switch(what) {
            case -1: {
                // A leading type-6000 item counts as the first row by itself.
                if (items[0].type == 6000)
                    return items[0].height + (padY << 1);

                if (type % 10 == 3 || type % 10 == 2)
                    return height;

                return items[0].height + (padY << 1);
            }

            case 0: {
                int yOffset = 0;

                // Example for a text row: height 40, padY 1, first and last item 12 high gives
                // yOffset 14 and a middle part of 40 - 14 - 12 - 2 = 12.
                if (items[0].type != 6000)
                    yOffset = items[0].height + (padY << 1);
                else
                    yOffset = -0x0002;

                if (type % 10 == 2 || type % 10 == 3)
                    return -yOffset;

                return (height - yOffset - items[items.length - 1].height - (padY << 1));
            }

            case 1: {
                if (type % 10 == 2 || type % 10 == 3)
                    return height;

                // placeAt uses this value to push the last row of a two-item widget down to the
                // row limit.
                return items[items.length - 1].height + (padY << 1);
            }
        }

        return 0;
    }

    /**
     *
     * Berechnet die Groesse des Elements.
     * @param width
     * @param height
     * @param font
     * @return -1 bei ungueltigen Massen
     */

    protected final int layout(int width, int height, Font font)
    {
        // A widget that was never initialised has no items and cannot be laid out.
        if(this.items == null)
            return -1;
        
        // A type-6000 item left in front by an earlier layout is removed first, so repeated
        // layouts start from the content alone and add a new one only when needed.
        if (this.items.length > 1) {
            if (this.items[0].type == 6000) {
                int offset = 1;
                DisplayItem[] shrink = new DisplayItem[this.items.length - 1];
                System.arraycopy(this.items, offset, shrink, 0, shrink.length);
                this.items = null;
                this.items = shrink;
            }
        }

        // The last digit of the type picks the layout: 1 text rows, 2 a single block, 3 items side
        // by side. The second argument is the room left on the current row and must not exceed the
        // width. Results: 0 fits on the current row, 2 starts on a new row behind a type-6000
        // item, 3 spans several rows, 1 for initLineBreak widgets, -1 for invalid sizes.
        switch(this.type % 10) {
            case 1: {
                DisplayItem[] oldArray = null;
                int lines = 0;
                DisplayItem progItem = null;

                // Empty rows take no space and always report that they fit.
                if (type == 131) {
                    this.width = 0;
                    this.height = 0;
                    return 0;
                }

                if (this.type == 121) {
                    // The line-break item is measured with -1, -1 and the widget itself gets no
                    // width.
                    items[0].layout(-1, -1, font);
                    this.width = 0;
                    this.contentHeight = items[0].height;
                    this.height = this.contentHeight + (padY << 1);

                    return 1;
                }

                if(width <= 0)
                    return -1;

                // The room left on the row must not exceed the full width; otherwise the call
                // fails with -1.
                if(height <= width) {
                    // The width of one reference glyph serves as the smallest room worth starting
                    // text in.
                    int lineWidth = font.charWidth('\u6b63');

                    // If the room minus the padding is less than one glyph, the text starts on a
                    // new row: a type-6000 item is prepared, lines is set to 2 and the full width
                    // becomes the room.
                    if (height - (padX << 1) < lineWidth) {
                        lines = 2;
                        progItem = new DisplayItem();
                        progItem.type = 6000;
                        progItem.layout(-1, -1, font);
                        height = width;
                    }

                    oldArray = items;
                    // width becomes the inner width for following lines, while the room on the
                    // current row loses one padding.
                    width -= (padX << 1);
                    height -= padX;

                    // Text wrapped by an earlier layout is rejoined into one string, skipping
                    // type-6000 items, so it can be wrapped again for the new width. Example:
                    // items "Hello " and "world" become one item "Hello world".
                    if (oldArray.length > 1) {
                        StringBuffer buf = new StringBuffer();

                        for(int i = 0; i < oldArray.length; i++) {
                            if (oldArray[i].type != 6000)
                                buf.append(oldArray[i].text);
                        }

                        items = new DisplayItem[1];
                        items[0] = new DisplayItem();
                        items[0].setText(buf.toString());
                        oldArray = items;
                    }

                    // The text is wrapped only when it is wider than the room; wrapText receives
                    // both the room on this row and the inner width.
                    if (font.stringWidth(oldArray[0].text) > height) {
                        String[] lns = GraphicsUtil.wrapText(oldArray[0].text, font, height, width);
                        oldArray = new DisplayItem[lns.length];

                        for(int n = 0; n < oldArray.length; n++) {
                            oldArray[n] = new DisplayItem();
                            oldArray[n].setText(lns[n]);
                        }
                    }

                    // Every row item is measured on its own with -1, -1.
                    for (int i = 0;i < oldArray.length;i++) {
                        oldArray[i].layout(-1, -1, font);
                    }

                    items = oldArray;

                    // Several rows without a row break give result 3. When a row break was
                    // prepared it is put in front of the rows, whatever their number, and the
                    // result stays 2; a single row that fits keeps 0.
                    if (items.length > 1 && lines != 2)
                        lines = 3;
                    else if (progItem != null) {
                        int offset = 0;
                        DisplayItem[] temp = new DisplayItem[offset + items.length + 1];
                        temp[offset] = progItem;
                        System.arraycopy(items, 0, temp, offset + 1, items.length);
                        items = temp;
                    }

                    // Rows are separated by 2 pixels plus both vertical paddings, matching the row
                    // spacing placeAt uses.
                    int spacing = (2 << 0x0000) + (padY << 1);

                    // A prepended type-6000 item is skipped when summing the content size.
                    int index = lines == 2 ? 1 : 0;

                    contentWidth = contentHeight = 0;

                    for(int i = index; i < items.length; i++) {
                        // The first row contributes its own width; as soon as a second row exists
                        // the content takes the full inner width.
                        contentWidth = contentWidth == 0 ? items[i].width : width;
                        contentHeight += (items[i].height + spacing);
                    }

                    // The spacing after the last row is removed. Example: two rows 12 high with
                    // padY 1 give spacing 4, contentHeight 12 + 4 + 12 = 28 and height 30.
                    contentHeight -= spacing;
                    this.width = contentWidth + (padX << 1);
                    this.height = contentHeight + (padY << 1);
                    return lines;
                }

                return -1;
            }

            case 2: {
                if(width <= 0)
                    return -1;

                if(height <= width) {
                    int lineWidth = font.charWidth('\u6b63');

                    // Text blocks and wrapped buttons take the room on the row as preferred width,
                    // or the full width when that room is under two glyphs; the -1 leaves the
                    // height untouched, and choices would get the 30 extra pixels here.
                    if(this.type == 262 || this.type == 272)
                        setPreferredSize(height < (lineWidth << 1) ? width: height, -1);

                    // The last item is measured against the preset content width, or the inner
                    // width when none is set or the item has type 5000.
                    this.items[items.length - 1].layout(this.contentWidth != 0 && items[items.length - 1].type != 5000 ? this.contentWidth : width - (this.padX << 1), -1, font);

                    // A text field without a preset size takes the inner width and one font line
                    // of height, or the height already set.
                    if (type == 232 && contentWidth <= 0)
                        setPreferredSize(width - (padX << 1), contentHeight <= 0 ? font.getHeight(): contentHeight);

                    // Items other than types 5000 and 2000 get a content width of at least two
                    // glyphs.
                    if(items[items.length - 1].type != 5000 && this.items[items.length - 1].type != 2000)
                        this.contentWidth = this.contentWidth < lineWidth * 2 ? lineWidth * 2: this.contentWidth;

                    // The item's height wins for type-5000 items, text blocks, wrapped buttons,
                    // and for any other type except 232 whose preset height is smaller; text
                    // fields keep their preset height.
                    if (items[items.length - 1].type == 5000 || type == 262 || type == 272
                        || (type != 232 && contentHeight < items[items.length - 1].height))
                        contentHeight = items[items.length - 1].height;

                    this.height = this.contentHeight + (this.padY << 1);

                    // The item's width wins in the same cases, or whenever it is wider than the
                    // preset content width.
                    if(items[items.length - 1].type == 5000 || type == 262 || type == 272
                        || contentWidth < items[items.length - 1].width)
                        this.contentWidth = items[items.length - 1].width;

                    // The content never grows past the inner width of the full row.
                    this.contentWidth = this.contentWidth > width - (padX << 1) ? width - (padX << 1): contentWidth;
                    this.width = this.contentWidth + (this.padX << 1);

                    // Example: room 40, padX 3 and content width 50 gives 34 < 50, so the block
                    // moves to a new row.
                    if(height - (this.padX << 1) >= this.contentWidth)
                        return 0;
                    else {
                        // The new array keeps only the last item behind a fresh type-6000 item;
                        // earlier items are dropped.
                        DisplayItem[] oldArray = new DisplayItem[2];
                        oldArray[0] = new DisplayItem();
                        oldArray[0].type = 6000;
                        oldArray[0].layout(-1, -1, font);
                        oldArray[1] = this.items[items.length - 1];
                        this.items = null;
                        this.items = oldArray;
                        return 2;
                    }
                }
                else
                    return -1;
            }

            case 3: {
                return layoutSideBySide(width, height, font);
            }

            default: {
                return -1;
            }
        }
    }

    /**
     *
     * Layout fuer Elemente, deren Teile nebeneinander liegen.
     * @param perimeter verfuegbare Breite
     * @param width Breite, bis zu der kein Umbruch noetig ist
     * @param font
     * @return
     */

    private int layoutSideBySide(int perimeter, int width, Font font)
    {
        // perimeter is the full width and width the room left on the current row; a non-positive
        // width or missing items fail with -1.
        if(perimeter <= 0 || this.items == null)
            return -1;

        contentHeight = 0;
        boolean measured = false;

        // An edit field whose content width was preset keeps it instead of being measured.
        if (type == 323 && this.contentWidth != 0)
            measured = true;

        contentWidth = measured ? contentWidth: perimeter - (padX << 1);

        for(int i = 0; i < this.items.length; i++) {
            // Each item is measured against the same content width, and the content height becomes
            // the tallest item.
            this.items[i].layout(this.contentWidth, -1, font);
            contentHeight = (this.contentHeight < this.items[i].height)
            ? this.items[i].height: this.contentHeight;
        }

        // An unmeasured edit field sums the item widths plus the gap after each, with text items
        // counted as at least two glyphs and then without a gap. Example: icon 10 wide, text 5
        // wide, glyph 12, gap 0 gives 10 + 24 = 34.
        if (type == 323 && !measured) {
            this.contentWidth = 0;
            int lineWidth = font.charWidth('\u6b63');

            for (int i = 0; i < items.length; i++) {
                this.contentWidth += (items[i].type == 1000 && items[i].width < lineWidth * 2
                    ? lineWidth * 2: items[i].width + gap);
            }

            // The gap after the last item is taken off again.
            contentWidth -= gap;
        }

        // Example: perimeter 100 and padX 3 limit the content to 94 pixels.
        contentWidth = contentWidth >= perimeter - (padX << 1)
            ? perimeter - (padX << 1): contentWidth;

        this.width = contentWidth + (padX << 1);
        // With no parameter of that name, this assigns the widget's own height.
        height = contentHeight + (padY << 1);

        if(type == 333 && items[items.length - 1].text == null) {
            contentHeight = 0;
            height = 0;
        }

        // Compares against the room on the current row; the type-6000 item is put in front only
        // once, so calling this again on a widget that already starts with one just returns 2.
        if(width >= this.width)
            return 0;
        else {
            if (items[0].type != 6000) {
                DisplayItem progItem = new DisplayItem();
                progItem.type = 6000;
                progItem.layout(-1, -1, font);

                DisplayItem[] oldArray = new DisplayItem[items.length + 1];
                oldArray[0] = progItem;
                System.arraycopy(items, 0, oldArray, 1, items.length);
                items = oldArray;
            }

            return 2;
        }
    }

    /**
     *
     * Liefert x (1), y (2), Breite (3) bzw. Hoehe (4) des Elements oder einer Zeile.
     * @param type 1 bis 4
     * @param index Index der Zeile
     * @return Der Wert; 0, falls der Index zu gross ist.
     */

    protected final int getMetric(int type, int index)
    {
        // An index past the last item gives 0.
        if(this.items != null && index > items.length - 1)
            return 0;

        switch(type) {
            case 1: {
                // Only text rows with several items report per-row values; single items, blocks
                // and side-by-side widgets report the whole box for any index. Example: for the
                // third row of a wrapped text, the x is items[2].x - padX.
                if(this.type % 10 != 3 && items.length != 1 && this.type % 10 != 2) {
                    return index == 0 ? left: items[index].x - padX;
                }

                return left;
            }

            case 2: {
                if(this.type % 10 == 3 || items.length == 1 || this.type % 10 == 2)
                    return this.top;

                return index == 0 ? this.top: items[index].y - padY;
            }

            case 3: {
                if(this.type % 10 == 3 || items.length == 1 || this.type % 10 == 2)
                    return width;

                return items[index].width + (padX << 1);
            }

            case 4: {
                if(this.type % 10 == 3 || items.length == 1 || this.type % 10 == 2)
                    return height;

                return items[index].height + (padY << 1);
            }
        }

        return 0;
    }

    /**
     *
     * @param space
     * @param left
     * @param top
     * @param limit
     */

    protected final void placeAt(int space, int left, int top, int limit)
    {
        // left and top place the first part on the current row, space is the left edge used after
        // a row break, and limit is the row height the last part is aligned against.
        this.left = left;
        this.top = top;
        this.contentLeft = this.left + padX;
        this.contentTop = this.top + padY;

        if(this.items == null)
            return;

        // The first item starts at the content origin; the branches below may move it and the
        // other items.
        this.items[0].x = this.contentLeft;
        this.items[0].y = this.contentTop;

        // Line breaks and empty widgets need only the first item's position.
        if(this.type == 121 || this.type == 131)
            return;

        // An empty frame only moves below its type-6000 item, if it has one.
        if((this.type == 333 && items[this.items.length - 1].text == null)) {
            if (items[0].type == 6000)
                this.top = (contentTop + this.items[0].height + padY + (2 << 0000));

            return;
        }

        // A widget that starts with a type-6000 item moves to the left edge of the next row, below
        // that item plus padY and 2 pixels.
        if(this.items[0].type == 6000) {
            this.left = space;
            this.top = (this.contentTop + this.items[0].height + padY + (2 << 0000));

            // With exactly the row-break item and one content item, the content is pushed down by
            // limit minus its own part height.
            if(this.items.length == 2 && items[items.length - 1].type != 5000) {
                this.top += limit - getPartHeight(1);
            }

            this.contentLeft = this.left + padX;
            this.contentTop = this.top + padY;
        }
        else if(type == 272 || type == 262 || items[items.length - 1].type == 5000) {
            this.items[this.items.length - 1].y = top + this.height
                    - limit + padY;
            this.top = top + this.height - limit;
            this.contentTop = this.top + padY;
        }

        // A form button label narrower than the content is centred in the whole box; the -1 pairs
        // with the one-pixel shift in paint while selected.
        if(this.type == 242 && items[items.length - 1].width < this.contentWidth) {
            this.items[items.length - 1].x = this.left
                + ((this.width - items[items.length - 1].width) / 2) - 1;
            this.items[items.length - 1].y = this.top
                + ((this.height - items[items.length - 1].height) / 2) - 1;

            return;
        }

        if(this.type % 10 == 3) {
            // Edit fields start at their content left; other side-by-side widgets start at the
            // left edge used after a row break plus padding.
            int lastX = this.type == 323 ? this.contentLeft : space + padX;

            if(this.items[0].type != 6000) {
                this.items[0].x = lastX;
                // Each item is centred vertically in the content height, and x advances by its
                // width plus the gap. Example: gap 4, divider 8 wide at x 13 puts the text at 25.
                this.items[0].y = this.contentTop + ((this.contentHeight - items[0].height) / 2);
                lastX += items[0].width + gap;
            }

            for(int i = 1; i < this.items.length; i++) {
                this.items[i].x = lastX;
                lastX += items[i].width + gap;
                this.items[i].y = this.contentTop + ((this.contentHeight - items[i].height) / 2);
            }

            return;
        }

        // Rows after the first start at the left edge used after a row break, each 2 pixels plus
        // both paddings below the previous row.
        for(int i = 1; i < this.items.length; i++) {
            this.items[i].x = space + padX;
            this.items[i].y = items[i - 1].y + items[i - 1].height
                + (2 << 0x0000) + (padY << 1);

            // The last row is pushed down to the row limit, except in text fields and for
            // type-5000 items.
            if(i == items.length - 1 && type != 232 && items[items.length - 1].type != 5000)
                this.items[i].y += limit - (padY << 1) - this.items[i].height;
        }
    }

    /**
     *
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     */

    protected final void paint(Graphics g, int x, int y, int width, int height)
    {
        // x, y, width and height are the visible area.
        drawn = false;

        // Widgets entirely left or right of the visible area are skipped.
        if(this.left >= x + width || this.left + this.width <= x)
            return;

        // The vertical test uses the box when the last item ends inside it; when wrapped rows
        // reach past the box, the last item's bottom decides whether anything is visible.
        if(this.top < y + height
                && items[items.length - 1].y + items[items.length - 1].height <= this.top + this.height) {
            if(this.top + this.height <= y)
                return;
        }
        else if(this.top >= y + height || items[items.length - 1].y + items[items.length - 1].height <= y)
            return;

        if(this.items == null)
            return;

        drawn = true;
        
        switch(this.type) {
            case 101:
            case 262: {
                // Backgrounds are drawn only with a host, a positive size and a non-negative
                // backColor.
                if(this.host != null) {
                    int fill = this.style.backColor;

                    if(this.width > 0 && this.height > 0) {
                        if(fill > -1) {
                            g.setColor(fill);
                            int rowPadding = (this.padY << 1) + 2;

                            // A single row, or one row behind a type-6000 item, is filled as one
                            // rectangle.
                            if (items.length == 1 || items.length == 2 && items[0].type == 6000)
                                g.fillRect(this.left, this.top, this.width, this.height);
                            else {
                                // Otherwise the first row and the last row are filled separately,
                                // since they may start at different x positions.
                                g.fillRect(
                                    this.left, this.top, items[0].width + (this.padX << 1), items[0].height + rowPadding);
                                g.fillRect(
                                    items[items.length - 1].x,
                                    items[items.length - 2].y + items[items.length - 2].height + padY + 2,
                                    items[items.length - 1].width + (padX << 1),
                                    items[items.length - 1].y + items[items.length - 1].height + padY
                                    - (items[items.length - 2].y + items[items.length - 2].height + padY + 2));
                            }

                            // With three or more rows the middle rows get one rectangle, and a
                            // 2-pixel strip closes the gap above the last row.
                            if(items.length > 2 && items[0].type != 6000) {
                                g.fillRect(items[1].x - padX, items[0].y + items[0].height + padY + 2,
                                    items[1].width + (padX << 1),
                                    this.height - (items[0].height + rowPadding
                                    + items[items.length - 1].height + rowPadding));
                                g.fillRect(items[items.length - 1].x,
                                    items[items.length - 2].y + items[items.length - 2].height + padY,
                                    items[items.length - 1].width,
                                    2);
                            }
                        }

                        SpriteImage icon = null;

                        if (icon != null) {
                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipWidth = g.getClipWidth();
                            int clipHeight = g.getClipHeight();
                            g.clipRect(this.left, this.top, this.width, this.height);
                            icon.draw(g, this.left + this.width - icon.getWidth(), this.top + this.height - icon.getHeight());
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }

                // Selected rows use focusTextColor; paintAt is given the visible area so items can
                // skip off-screen parts.
                int color = mode % 10 == 1 ? style.focusTextColor: style.color;

                // nur der sichtbare Bereich wird gezeichnet
                for(int i = 0; i < this.items.length; i++)
                    this.items[i].paintAt(g, x, y, width, height, color, false);

                break;
            }

            case 303: {
                if(this.host != null) {
                    int fill = this.style.backColor;

                    if(this.width > 0 && this.height > 0) {
                        if(fill > -1) {
                            g.setColor(fill);
                            g.fillRect(left, top, this.width, this.height);
                        }

                        SpriteImage icon = null;

                        if (icon != null) {
                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipWidth = g.getClipWidth();
                            int clipHeight = g.getClipHeight();
                            g.clipRect(left + 1, top + 1, this.width - 2, this.height - 2);
                            icon.draw(g, this.left + this.width - icon.getWidth(), this.top + this.height - icon.getHeight());
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }

                paintItems(g, style.color, style.bold == 1);
                break;
            }

            case 111:
            case 272: {
                // Each item gets its own rounded box, extended by the padding on every side; with
                // no host the loop does not run.
                for(int i = 0; i < items.length && host != null; i++) {
                    // Selected and pressed gives a fixed colour, selected alone selectColor,
                    // otherwise backColor, which the shared button style leaves at -1 so nothing
                    // is drawn.
                    int fill = mode % 10 == 1 ? mode / 100 == 1
                        ? 0x12E5F8
                        : style.selectColor
                        : style.backColor;
                    // Corner radius in pixels for the button boxes.
                    int cornerRadius = 0x0000002;
                    int bx = items[i].x - padX;
                    int by = items[i].y - padY;
                    int bw = items[i].width + (padX << 1);
                    int bh = items[i].height + (padY << 1);

                    if (bw > 0 && bh > 0) {
                        if (fill > -1) {
                            g.setColor(fill);
                            GraphicsUtil.drawBorder(g, bx, by, bw, bh, cornerRadius);
                        }

                        SpriteImage icon = null;

                        if (icon != null) {
                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipWidth = g.getClipWidth();
                            int clipHeight = g.getClipHeight();
                            g.clipRect(bx + 1, by + 1, bw - 2, bh - 2);
                            icon.draw(g, bx + bw - icon.getWidth(), by + bh - icon.getHeight());
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }

                // Text colour by digit: ones digit 1 gives focusTextColor, mode 10 to 19 accentColor,
                // 100 to 199 the fixed pressed colour, anything else color. Example: 111 uses
                // focusTextColor, 110 the pressed colour, 10 accentColor.
                int color = mode % 10 == 1
                        ? style.focusTextColor
                        : mode / 10 == 1 ? style.accentColor
                        : mode / 100 == 1 ? 0x12E5F8 : style.color;
                paintItems(g, color, style.bold == 1);
                break;
            }

            case 252: {
                // Choices only look at the ones digit of mode.
                boolean selected = mode % 10 == 1;

                if(this.host != null) {
                    int fill = selected ? style.selectColor : style.backColor;

                    if(this.width > 0 && this.height > 0) {
                        if(fill > -1) {
                            g.setColor(fill);
                            g.fillRect(left, top, this.width, this.height);
                        }

                        // Two frames are drawn with fixed colours: an inner one 1 pixel in, and an
                        // outer one at the edge whose colour depends on selection.
                        g.setColor(7829367);
                        g.drawRect(left + 1, top + 1, this.width - 2, this.height - 2);
                        int color2 = 11974583;
                        g.setColor(selected ? color2 : 8366282);
                        g.drawRect(left, top, this.width - 1, this.height - 1);
                        // The arrow is drawn 7 pixels from the right edge and centred vertically.
                        GraphicsUtil.drawTriangle(g, 1,
                                left + this.width - 1 - 2 - 4,
                                top + ((this.height - 4) >> 1) + 4,
                                color2, 4
                        );

                        // When selected, a divider frame stops short of the arrow, an 11-pixel
                        // strip is filled behind it, and the arrow is drawn again in colour 0 on
                        // top.
                        if (selected) {
                            g.drawRect(left, top, this.width - 7 - 4 - 1, this.height - 1);

                            int leftX = left + this.width - 1 - 11;
                            g.setColor(11852793);
                            g.fillRect(leftX, top + 1, 11, this.height - 2);
                            GraphicsUtil.drawTriangle(g, 1,
                                left + this.width - 1 - 2 - 4,
                                top + ((this.height - 4) >> 1) + 4,
                                0, 4
                            );
                        }
                    }
                }

                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // The text is clipped 12 pixels short of the content's right edge so it does not
                // run under the arrow strip; the clip is restored afterwards.
                g.clipRect(contentLeft, contentTop, contentWidth - 12, contentHeight);

                paintItems(g, selected
                        ? style.focusTextColor
                        : style.color, false);

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                break;
            }

            case 232:
            case 323: {
                boolean selected = mode % 10 == 1;

                if(host != null) {
                    int fill = selected ? style.selectColor : style.backColor;

                    if(this.width > 0 && this.height > 0) {
                        if (fill > -1) {
                            g.setColor(fill);
                            g.fillRect(left, top, this.width, this.height);
                        }

                        // A fixed-colour 1-pixel frame surrounds edit fields in every state.
                        g.setColor(10329246);
                        g.drawRect(left, top, this.width - 1, this.height - 1);
                    }
                }

                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // Text is clipped to the content box so long input cannot draw into the padding or
                // the frame.
                g.clipRect(contentLeft, contentTop, contentWidth, contentHeight);
                paintItems(g, selected
                        ? style.focusTextColor
                        : style.color, false);

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                break;
            }

            case 202: {
                paintItems(g,
                    style.color, false);
                break;
            }

            case 212: {
                boolean selected = mode % 10 == 1;

                // The link's items are drawn first and the borders after them, on top.
                paintItems(g, selected
                        ? style.focusTextColor
                        : style.color, false);

                if(host == null)
                    return;

                // No border is drawn when the chosen fill is negative or the box is empty.
                int fill = selected
                        ? style.selectColor
                        : style.backColor;
                int bX = left;
                int bY = top;
                int w = this.width;
                int h = this.height;

                if(w <= 0 || h <= 0 || fill < 0)
                    return;

                g.setColor(fill);
                // Two nested rounded borders one pixel apart make a 2-pixel highlight.
                GraphicsUtil.drawBorder(g, bX, bY, w, h, 3);
                GraphicsUtil.drawBorder(g, bX + 1, bY + 1, w - 2, h - 2, 3);
                return;
            }

            case 313:
            case 333: {
                boolean selected = mode % 10 == 1;

                if (host != null) {
                    int fill = selected
                        ? style.selectColor : style.backColor;

                    if (this.width > 0 && this.height > 0) {
                        if (fill > -1) {
                            g.setColor(fill);
                            // Frames draw a rounded border with radius 2 in the fill colour.
                            GraphicsUtil.drawBorder(g, left, top, this.width, this.height, 2);
                        }

                        SpriteImage icon = null;

                        if (icon != null) {
                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipWidth = g.getClipWidth();
                            int clipHeight = g.getClipHeight();
                            g.clipRect(left + 1, top + 1, this.width - 2, this.height - 2);
                            icon.draw(g, this.left + this.width - icon.getWidth(), this.top + this.height - icon.getHeight());
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }

                paintItems(g,
                    selected ? style.focusTextColor : style.color, false);
                break;
            }

            case 242: {
                boolean selected = mode % 10 == 1;

                if(host != null) {
                    if(this.width > 0 && this.height > 0) {
                        // A white inner area comes first; the selected colour or the gradient tile
                        // then covers it 2 pixels in from the edge.
                        g.setColor(0xFFFFFF);
                        g.fillRect(left + 1, top + 1, this.width - 2, this.height - 2);

                        if (selected) {
                            g.setColor(style.selectColor);
                            g.fillRect(left + 2, top + 2, this.width - 4, this.height - 4);
                        } else {
                            // Verlaufsmuster wird einmal erzeugt und beim WidgetHost zwischengespeichert
                            if (host.patternImage == null) {
                                // The tile is 8 pixels wide and as tall as the box inside the 2
                                // pixel border; the gradient runs 3 pixels past each end so the
                                // tile holds only its middle part. Being shared, it keeps the
                                // height of the button that built it for all form buttons of
                                // this host.
                                int gradientHeight = this.height - 4;
                                // The tile is created without a pixel check, so the button must
                                // already have a positive height larger than 4.
                                Image image = Image.createImage(8, gradientHeight);
                                GraphicsUtil.fillGradient(image.getGraphics(), 0, -3, 8,
                                        gradientHeight + 6, 0xFFFFFF, style.backColor, true);
                                host.patternImage = image;
                            }

                            // The cached tile is repeated across the inner area whatever the
                            // height of the current button.
                            GraphicsUtil.tileImage(g, left + 2, top + 2, this.width - 4, this.height - 4, host.patternImage);
                        }

                        // The outer rounded border is drawn last in the text colour so it sits on
                        // top of the fill.
                        g.setColor(style.color);
                        GraphicsUtil.drawBorder(g, left, top, this.width, this.height, 3);
                    }
                }

                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // The label is clipped to the content box, including its shifted position while
                // selected.
                g.clipRect(contentLeft, contentTop, contentWidth, contentHeight);

                // The label is moved by one pixel while selected and put back afterwards, so the
                // layout position stays unchanged.
                int lastY = items[items.length - 1].y;
                int lastX = items[items.length - 1].x;

                if (selected) {
                    items[items.length - 1].y = lastY + 1;
                    items[items.length - 1].x = lastX + 1;
                }

                paintItems(g, selected
                        ? style.focusTextColor
                        : style.color, false);

                items[items.length - 1].x = lastX;
                items[items.length - 1].y = lastY;
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                break;
            }
        }
    }

    /**
     *
     * @param g
     * @param color
     * @param flag
     */

    private void paintItems(Graphics g, int color, boolean flag)
    {
        // flag carries bold for headings and buttons and is false elsewhere.
        for(int i = 0; i < this.items.length; i++) {
            // Each item draws itself at the position placeAt gave it.
            this.items[i].paint(g, color, flag);
        }
    }
}
