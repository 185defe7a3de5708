/*
 * Turns a page of tag markup held in a char array into a FormContainer of UiWidget items, with
 * style rules, form URLs and root commands attached. parse sets up one shared cursor (source,
 * position, length) and loops over tokens from nextToken, sending text to parseTextItem and
 * opening tags to parseTag, which dispatches on the first letters of the tag name to one handler
 * per tag. Handlers read attributes with the shared scanners (readTagKind, skipToValue,
 * readAttributeValue, skipAttribute, readText), build a widget in currentItem and hand it to
 * addItem. A handler that meets a tag it does not own moves position back to its '<' so an outer
 * loop reads it again. Style tables from a style block pick a StyleRule for tags parsed after it;
 * inside a form the handlers grow postUrl, and inside a section addItem writes to pendingCard.
 */
package unnamed;

import java.util.Hashtable;


public final class MarkupPageParser {
    /**
     * Receives every item added while no section is being collected, and holds the page title,
     * timer value, visibility flag and commands set by the card, timer, event and address tags.
     */
    private FormContainer rootCard;
    /**
     * Container for a section's items; parseSection sets it for the length of the section body and
     * sets it back to null once it has become the section widget's subForm.
     */
    private FormContainer pendingCard;
    /**
     * The cursor over the page: parse sets source and length, and position is only ever moved back
     * in rewindToTagStart. Reads past the end give -1 through currentChar and peekChar instead of
     * an exception.
     */
    private char[] source;
    private int position;
    private int length;
    // 1 = opening tag, 2 = closing tag, 3 = text, 4 = skipped markup, 5 = end of input
    private int state = 4;
    /**
     * The widget most recently built. addItem adds exactly this object, and the anchor handlers
     * reuse the image widget that parseImage leaves here.
     */
    private UiWidget currentItem;
    private boolean readStyles;
    /**
     * Used as the action of a form or go task that names none. baseHost and basePath come from
     * UrlUtil.splitUrl and are passed to every UrlUtil.resolveUrl call; they keep their earlier
     * values when splitUrl returns null.
     */
    private String baseUrl;
    private String baseHost;
    private String basePath;
    /**
     * Set by parseStyleSheet. Index 0 is looked up by tag name ("a", "h4"), index 1 by id and
     * index 2 by class; the handlers let a class rule replace the tag rule and an id rule replace
     * both.
     */
    private Hashtable[] styleTables;
    /**
     * True right after a line break has been added, and addItem clears it. closeBlock(false)
     * checks it so that consecutive block tags give one break, not several.
     */
    private boolean atLineStart = true;
    /**
     * Non-null only from the form tag's attributes to the end of parseForm. parseInput,
     * parseTextArea and parseSelect append one "name=..." pair per field, using '&' as separator
     * except right after '?' or '|'.
     */
    private String postUrl;
    /**
     * The last submit button created inside the current form; parseForm replaces its title with
     * the finished postUrl, so the title also carries fields declared after the button.
     */
    private UiWidget submitButton;
    /**
     * Routes addItem to pendingCard instead of rootCard; parseSection clears it before the section
     * widget itself is added.
     */
    private boolean collectingPending;

    public MarkupPageParser() {
    }

    /**
     * Parses the whole source into a new root container and returns null only for a null source.
     * readStyles is read only by the style block, which is turned into style tables only when
     * it is true.
     */
    public final FormContainer parse(char[] source, String baseUrl, boolean readStyles) {
        if (source == null) {
            return null;
        }
        this.source = source;
        this.length = this.source.length;
        this.baseUrl = baseUrl;
        // splitUrl gives the host at index 0 and the path at index 1, the pair handed to every
        // later resolveUrl call.
        String[] parts = UrlUtil.splitUrl(baseUrl);
        if (parts != null) {
            this.baseHost = parts[0];
            this.basePath = parts[1];
        }
        this.readStyles = readStyles;
        // A new root for each call; its theme id comes from the application instance.
        this.rootCard = new FormContainer(Application.instance.themeId);
        // Characters before the first '<' are skipped here, so leading text never becomes an item.
        this.skipUntil('<');
        // At top level closing tags are consumed by nextToken(true) and ignored, and state 4 never
        // reaches this loop because nextToken keeps looping past skipped markup.
        while (this.state != 5) {
            this.nextToken(true);
            if (this.state == 3) {
                this.parseTextItem();
                continue;
            }
            if (this.state != 1) continue;
            this.parseTag();
        }
        // trimItems runs once, after the whole source has been consumed.
        this.rootCard.trimItems();
        return this.rootCard;
    }

    /**
     * Appends currentItem to the container chosen by collectingPending and records that the
     * current line now has content.
     */
    private void addItem() {
        // Returns with no effect when there is no widget to add.
        if (this.currentItem == null || this.pendingCard == null && this.rootCard == null) {
            return;
        }
        this.atLineStart = false;
        if (this.collectingPending) {
            this.pendingCard.addItem(this.currentItem);
        } else {
            this.rootCard.addItem(this.currentItem);
        }
    }

    // Dispatches on the first letters of the tag name.
    private void parseTag() {
        // Position rests on the first letter of the tag name. Each case either hands the tag to a
        // handler and returns, or breaks to the fallback at the end, which discards the rest of
        // the tag through its '>'.
        switch (this.currentChar()) {
            // For 'a' the name is exactly "a" when the next character is not a lowercase letter;
            // otherwise the "anchor" test further down applies.
            case 97: {
                ++this.position;
                if (this.isTagBoundary()) {
                    int kind;
                    // A self-closed anchor, or one at end of input, yields nothing.
                    if ((kind = this.readTagKind()) < 0) {
                        return;
                    }
                    String id = null;
                    String styleClass = null;
                    String dest = null;
                    boolean wrappedButton = false;
                    // Attributes are told apart by their first letters: 'i' or "name" give the id,
                    // 'c' the class, 'h' the resolved target and the three-letter match below the
                    // wrapped-button flag; all others are skipped.
                    if (kind > 0) {
                        while (this.currentChar() != -1) {
                            if (this.currentChar() == 62) {
                                ++this.position;
                                break;
                            }
                            // A '/' here ends a self-closed tag: the '/', any whitespace and one
                            // more character are stepped over, and no widget is made.
                            if (this.currentChar() == 47) {
                                ++this.position;
                                this.skipWhitespace();
                                ++this.position;
                                return;
                            }
                            if (this.currentChar() == 105) {
                                id = this.readAttributeValue();
                                continue;
                            }
                            if (this.currentChar() == 110 && this.peekChar(1) == 97 && this.peekChar(2) == 109 && this.peekChar(3) == 101) {
                                id = this.readAttributeValue();
                                continue;
                            }
                            if (this.currentChar() == 99) {
                                styleClass = this.readAttributeValue();
                                continue;
                            }
                            if (this.currentChar() == 104) {
                                dest = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                                continue;
                            }
                            if (this.currentChar() == 109 && this.peekChar(1) == 105 && this.peekChar(2) == 120) {
                                wrappedButton = "true".equals(this.readAttributeValue());
                                continue;
                            }
                            this.skipAttribute();
                        }
                    }
                    // Later matches overwrite earlier ones, giving id over class over tag.
                    // Example: with rules for "a", class "c" and id "x", an anchor carrying class
                    // c and id x gets the id rule.
                    StyleRule rule = null;
                    if (this.styleTables != null) {
                        if (this.styleTables[0] != null && this.styleTables[0].get("a") != null) {
                            rule = (StyleRule) this.styleTables[0].get("a");
                        }
                        if (styleClass != null && this.styleTables[2] != null && this.styleTables[2].get(styleClass) != null) {
                            rule = (StyleRule) this.styleTables[2].get(styleClass);
                        }
                        if (id != null && this.styleTables[1] != null && this.styleTables[1].get(id) != null) {
                            rule = (StyleRule) this.styleTables[1].get(id);
                        }
                    }
                    // Consumes tokens up to the anchor text, but a closing tag ends the anchor. Only
                    // the first text run becomes the label. An image tag makes the image itself
                    // the link. Any other tag is left for the outer loop, and then the anchor
                    // yields nothing.
                    do {
                        if (this.state == 5) {
                            return;
                        }
                        this.nextToken(true);
                        if (this.state == 3) {
                            String text;
                            // The label is the first text run up to '<', whitespace dropped by
                            // readText; an empty run ends the anchor with no widget.
                            if ((text = this.readText('<', false)) != null && text.length() > 0) {
                                this.currentItem = new UiWidget(dest, null, null, BrowserCanvas.widgetHost);
                                if (wrappedButton) {
                                    if (id != null) {
                                        this.currentItem.name = id;
                                    }
                                    this.currentItem.initWrappedButton(text, rule);
                                } else {
                                    if (id != null) {
                                        this.currentItem.name = id;
                                    }
                                    this.currentItem.initButton(text, rule);
                                }
                                this.addItem();
                                return;
                            }
                            return;
                        }
                        if (this.state == 1) {
                            if (this.currentChar() == 105 && this.peekChar(1) == 109 && this.peekChar(2) == 103) {
                                // parseImage has already added the image widget and left it in
                                // currentItem, so initImageLink turns that same item into the link
                                // instead of adding a second one.
                                this.parseImage();
                                this.currentItem.initImageLink(dest, rule);
                                return;
                            }
                            // Any other opening tag ends the anchor and is left for the outer loop
                            // to read again.
                            this.rewindToTagStart('<');
                            return;
                        }
                    } while (this.state != 2);
                    return;
                }
                // "anchor" tags take their target from a child task tag rather than an attribute,
                // so the tag's own attributes are discarded.
                if (this.currentChar() == 110 && this.peekChar(1) == 99 && this.peekChar(2) == 104 && this.peekChar(3) == 111 && this.peekChar(4) == 114) {
                    this.skipRestOfTag();
                    String id = null;
                    String text = "";
                    String action = null;
                    boolean isImage = false;
                    // nextToken(false) leaves a closing tag on its name so the loop can tell the
                    // anchor's own close from inner ones.
                    while (this.state != 5) {
                        this.nextToken(false);
                        if (this.state == 3) {
                            // Text runs are joined with no separator, each already stripped of
                            // whitespace by readText.
                            text = text + this.readText('<', false);
                            continue;
                        }
                        if (this.state == 1) {
                            // Only the first image tag is taken; a later one falls to the checks
                            // below.
                            if (!isImage && this.currentChar() == 105 && this.peekChar(1) == 109 && this.peekChar(2) == 103) {
                                this.parseImage();
                                isImage = true;
                                continue;
                            }
                            if (this.currentChar() == 47) {
                                ++this.position;
                                this.skipWhitespace();
                                ++this.position;
                                return;
                            }
                            if (this.currentChar() == 105 && this.peekChar(1) == 100) {
                                id = this.readAttributeValue();
                                continue;
                            }
                            // Child tags starting with 'g', 'r', 'n', or 'p' with 'v' as fourth
                            // letter are task tags; parseAction builds the target from them and
                            // from any parameter tags they hold. A later task tag replaces an
                            // earlier target.
                            if (this.currentChar() == 103 || this.currentChar() == 114 || this.currentChar() == 112 && this.peekChar(3) == 118
                                    || this.currentChar() == 110) {
                                action = this.parseAction();
                                continue;
                            }
                            // Any other opening tag ends the anchor and is left for the outer
                            // loop.
                            this.rewindToTagStart('<');
                        } else {
                            if (this.state != 2) {
                                continue;
                            }
                            // Closing tags not starting with "an" are consumed and ignored; the
                            // anchor's own close is consumed too and ends the loop.
                            if (this.currentChar() != 97 || this.peekChar(1) != 110) {
                                this.skipTagEnd();
                                continue;
                            }
                            this.skipTagEnd();
                        }
                        break;
                    }
                    // With an image the collected text is dropped and the action becomes the
                    // image's link.
                    if (isImage) {
                        this.currentItem.initImageLink(action, null);
                        return;
                    }
                    // Without text or image the anchor adds nothing, although its action was read.
                    if (text != null && !text.equals("")) {
                        this.currentItem = new UiWidget(action, null, null, BrowserCanvas.widgetHost);
                        if (id != null) {
                            this.currentItem.name = id;
                        }
                        this.currentItem.initButton(text, null);
                        this.addItem();
                    }
                    return;
                }
                break;
            }
            case 98: {
                ++this.position;
                // Only "br" exactly; "b" alone or longer names starting "br" fall to the fallback.
                if (this.currentChar() == 114) {
                    ++this.position;
                    if (this.isTagBoundary()) {
                        this.parseLineBreak();
                        return;
                    }
                }
                break;
            }
            case 99: {
                // Position is not moved here, so parseCard's readTagKind steps over the whole
                // name.
                if (this.peekChar(1) == 97 && this.peekChar(2) == 114 && this.peekChar(3) == 100) {
                    this.parseCard();
                    return;
                }
                break;
            }
            case 100: {
                ++this.position;
                // Tags starting "div" only end the current line; the break then discards their
                // attributes, and their content is parsed as usual.
                if (this.currentChar() == 105 && this.peekChar(1) == 118) {
                    this.closeBlock(false);
                    break;
                }
                // After the four matched letters and one more character, the next letter selects
                // an address field ('i'), a search field ('s') or hiding the root ('n'); any other
                // letter falls to the fallback.
                if (this.currentChar() == 97 && this.peekChar(1) == 116 && this.peekChar(2) == 111 && this.peekChar(3) == 117) {
                    this.position += 5;
                    if (this.currentChar() == 105) {
                        this.skipUntil('>');
                        ++this.position;
                        SpriteImage img = null;
                        // If building the icon throws, img stays null and the field is still
                        // added.
                        try {
                            img = new SpriteImage("/input.png");
                        } catch (Exception e) {
                            // shown without an icon
                        }
                        this.currentItem = new UiWidget("input", null, null, BrowserCanvas.widgetHost);
                        this.currentItem.initEditField(img, null, "Click to enter the URL", null);
                        // Width is 300 times the width of one fixed wide character in the browser
                        // font.
                        this.currentItem.setPreferredSize(300 * BrowserCanvas.font.charWidth('\u6b63'), -1);
                        this.addItem();
                        return;
                    }
                    if (this.currentChar() == 115) {
                        this.skipUntil('>');
                        ++this.position;
                        SpriteImage img = null;
                        try {
                            img = new SpriteImage("/search.png");
                        } catch (Exception e) {
                            // shown without an icon
                        }
                        this.currentItem = new UiWidget("search", null, null, BrowserCanvas.widgetHost);
                        this.currentItem.initEditField(img, null, "Click to enter your search content", null);
                        this.currentItem.setPreferredSize(300 * BrowserCanvas.font.charWidth('\u6b63'), -1);
                        this.addItem();
                        return;
                    }
                    if (this.currentChar() == 110) {
                        this.rootCard.visible = false;
                        this.skipUntil('>');
                        ++this.position;
                        return;
                    }
                    break;
                }
                // "do" exactly, using the same boundary test as "a".
                if (this.currentChar() == 111) {
                    ++this.position;
                    if (this.isTagBoundary()) {
                        this.parseDo();
                        return;
                    }
                }
                break;
            }
            case 102: {
                ++this.position;
                // Any name starting "form" goes to parseForm.
                if (this.currentChar() == 111 && this.peekChar(1) == 114 && this.peekChar(2) == 109) {
                    this.parseForm();
                    return;
                }
                break;
            }
            case 104: {
                ++this.position;
                // Only "h4" is handled here; other 'h' tags fall to the fallback.
                if (this.currentChar() == 52) {
                    this.parseHeading();
                    return;
                }
                break;
            }
            case 105: {
                ++this.position;
                if (this.currentChar() == 109 && this.peekChar(1) == 103) {
                    this.parseImage();
                    return;
                }
                if (this.currentChar() == 110 && this.peekChar(1) == 112 && this.peekChar(2) == 117 && this.peekChar(3) == 116) {
                    this.parseInput();
                    return;
                }
                break;
            }
            case 111: {
                // Position is not moved, so the handler's readTagKind skips the whole name.
                if (this.peekChar(1) == 110 && this.peekChar(2) == 101 && this.peekChar(3) == 118 && this.peekChar(4) == 101 && this.peekChar(5) == 110 && this.peekChar(6) == 116) {
                    this.parseOnEvent();
                    return;
                }
                break;
            }
            case 112: {
                ++this.position;
                // "p" ends a block: its attributes are discarded first, then closeBlock(false)
                // adds a break only if the line already has content.
                if (this.isTagBoundary()) {
                    this.skipUntil('>');
                    ++this.position;
                    this.closeBlock(false);
                    return;
                }
                break;
            }
            case 115: {
                ++this.position;
                if (this.currentChar() == 116 && this.peekChar(1) == 121 && this.peekChar(2) == 108 && this.peekChar(3) == 101) {
                    this.parseStyleSheet();
                    System.gc();
                    return;
                }
                if (this.currentChar() == 101 && this.peekChar(1) == 108 && this.peekChar(2) == 101 && this.peekChar(3) == 99 && this.peekChar(4) == 116) {
                    this.parseSelect();
                    return;
                }
                scriptBlock: {
                    // Script bodies are never parsed: the loop steps to each '<', passes
                    // whitespace after it and stops at the first one followed by '/', then
                    // consumes that tag through '>'. At end of input it drops to the checks below,
                    // which fail, and then to the fallback.
                    if (this.currentChar() == 99 && this.peekChar(1) == 114 && this.peekChar(2) == 105 && this.peekChar(3) == 112 && this.peekChar(4) == 116) {
                        // script content is skipped up to the first closing tag
                        do {
                            this.skipUntil('<');
                            if (this.currentChar() == -1) {
                                break scriptBlock;
                            }
                            ++this.position;
                            this.skipWhitespace();
                        } while (this.currentChar() != 47);
                        this.skipUntil('>');
                        ++this.position;
                        return;
                    }
                }
                // "spread" yields a text block and "span" plain text, both styled by their id rule
                // only.
                if (this.currentChar() == 112 && this.peekChar(1) == 114 && this.peekChar(2) == 101 && this.peekChar(3) == 97 && this.peekChar(4) == 100) {
                    this.parseSpread();
                    return;
                }
                if (this.currentChar() == 112 && this.peekChar(1) == 97 && this.peekChar(2) == 110) {
                    this.parseSpan();
                    return;
                }
                break;
            }
            case 116: {
                ++this.position;
                // "table" is treated as a line break. Other 't' tags, such as row and cell tags,
                // fall to the fallback, so their contents still reach the caller's loop.
                if (this.currentChar() == 105 && this.peekChar(1) == 116 && this.peekChar(2) == 108 && this.peekChar(3) == 101) {
                    this.parseTitle();
                    return;
                }
                if (this.currentChar() == 97 && this.peekChar(1) == 98 && this.peekChar(2) == 108 && this.peekChar(3) == 101) {
                    this.parseLineBreak();
                    return;
                }
                if (this.currentChar() == 105 && this.peekChar(1) == 109 && this.peekChar(2) == 101 && this.peekChar(3) == 114) {
                    this.parseTimer();
                    return;
                }
                break;
            }
            case 120: {
                ++this.position;
                // "x" exactly opens a section.
                if (this.isTagBoundary()) {
                    this.parseSection();
                    return;
                }
                break;
            }
            default:
                break;
        }
        // Fallback: only the tag itself is discarded through '>'; whatever lies between it and its
        // closing tag is still read by the caller's loop.
        this.skipUntil('>');
        ++this.position;
    }

    /**
     * Turns one text run into a plain text widget; position stays on the '<' that ends the run,
     * ready for nextToken. An empty or null run adds nothing.
     */
    private void parseTextItem() {
        String text;
        if ((text = this.readText('<', false)) != null && text.length() > 0) {
            this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
            this.currentItem.initText(text, null);
            this.addItem();
        }
    }

    /**
     * Builds a text-block widget from the text right after the opening tag, styled by the id rule
     * alone. After the text, skipUntil('>') consumes whatever tag comes next, normally the closing
     * one.
     */
    private void parseSpread() {
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        String name = null;
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 62) {
                    ++this.position;
                    break;
                }
                if (this.currentChar() == 47) {
                    ++this.position;
                    this.skipWhitespace();
                    ++this.position;
                    return;
                }
                // Any attribute starting with 'i' is read as the id.
                if (this.currentChar() == 105) {
                    name = this.readAttributeValue();
                    continue;
                }
                this.skipAttribute();
            }
        }
        StyleRule rule = null;
        if (this.styleTables != null && name != null && this.styleTables[1] != null && this.styleTables[1].get(name) != null) {
            rule = (StyleRule) this.styleTables[1].get(name);
        }
        String text;
        if ((text = this.readText('<', false)) != null && text.length() > 0) {
            this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
            if (name != null) {
                this.currentItem.name = name;
            }
            this.currentItem.initTextBlock(text, rule);
            this.addItem();
        }
        this.skipUntil('>');
        ++this.position;
    }

    /**
     * Same steps as parseSpread, except the text becomes a plain text widget through initText.
     */
    private void parseSpan() {
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        String name = null;
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 62) {
                    ++this.position;
                    break;
                }
                if (this.currentChar() == 47) {
                    ++this.position;
                    this.skipWhitespace();
                    ++this.position;
                    return;
                }
                if (this.currentChar() == 105) {
                    name = this.readAttributeValue();
                    continue;
                }
                this.skipAttribute();
            }
        }
        StyleRule rule = null;
        if (this.styleTables != null && name != null && this.styleTables[1] != null && this.styleTables[1].get(name) != null) {
            rule = (StyleRule) this.styleTables[1].get(name);
        }
        String text;
        if ((text = this.readText('<', false)) != null && text.length() > 0) {
            this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
            if (name != null) {
                this.currentItem.name = name;
            }
            this.currentItem.initText(text, rule);
            this.addItem();
        }
        this.skipUntil('>');
        ++this.position;
    }

    /**
     * Sets the root title from the first text run after the tag. Closing tags before it are
     * consumed and passed over; an opening tag ends the search and is rewound for the outer loop.
     * A self-closed title tag sets nothing, and the title's own close is left to the main loop,
     * which ignores it.
     */
    private void parseTitle() {
        if (this.readTagKind() >= 0) {
            do {
                if (this.state == 5) {
                    return;
                }
                this.nextToken(true);
                if (this.state == 3) {
                    this.rootCard.title = this.readText('<', false);
                    return;
                }
            } while (this.state != 1);
            this.rewindToTagStart('<');
        }
    }

    /**
     * Items up to the matching close are collected into a separate container. That container
     * becomes the subForm of a single section widget added to the parent. Sections do not nest:
     * any opening tag starting with 'x' ends the current one and is parsed again by the caller.
     */
    private void parseSection() {
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        // A section always begins after a line break, unless closeBlock finds the line empty.
        this.closeBlock(false);
        String name = null;
        String title = null;
        String cardUrl = null;
        boolean isBackground = false;
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 62) {
                    ++this.position;
                    break;
                }
                // Attributes by first letter: 't' the title, 'i' the id, 's' a resolved URL handed
                // to the widget, and "ba" the background flag.
                if (this.currentChar() == 116) {
                    title = this.readAttributeValue();
                    continue;
                }
                if (this.currentChar() == 105) {
                    name = this.readAttributeValue();
                    continue;
                }
                if (this.currentChar() == 115) {
                    cardUrl = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                    continue;
                }
                if (this.currentChar() == 98 && this.peekChar(1) == 97) {
                    isBackground = "true".equals(this.readAttributeValue());
                    continue;
                }
                this.skipAttribute();
            }
        }
        StyleRule rule = null;
        if (this.styleTables != null) {
            if (name != null && this.styleTables[1] != null && this.styleTables[1].get(name) != null) {
                rule = (StyleRule) this.styleTables[1].get(name);
            }
            // The fallback title is set only inside this block, that is only after a style block
            // has been parsed.
            if (title == null || title.equals("")) {
                title = "Unknown Title";
            }
        }
        // items up to the closing tag go into their own container
        this.pendingCard = new FormContainer(Application.instance.themeId);
        this.collectingPending = true;
        // nextToken(false) keeps closing tags at their names so the loop can find the one that
        // starts with 'x'.
        while (this.state != 5) {
            this.nextToken(false);
            if (this.state == 3) {
                this.parseTextItem();
                continue;
            }
            if (this.state == 1) {
                // Nested tags go through parseTag, so their widgets land in pendingCard through
                // addItem.
                if (this.currentChar() != 120) {
                    this.parseTag();
                    continue;
                }
                // An opening 'x' tag ends this section and is rewound; the caller then parses it
                // as a new section.
                this.rewindToTagStart('<');
            } else {
                if (this.state != 2) {
                    continue;
                }
                // A closing tag starting with 'x' ends the section; all other closes are consumed
                // and ignored.
                this.skipWhitespace();
                if (this.currentChar() != 120) {
                    this.skipUntil('>');
                    ++this.position;
                    continue;
                }
                this.skipUntil('>');
                ++this.position;
            }
            break;
        }
        this.pendingCard.trimItems();
        // Cleared before the addItem below so the section widget goes to the root; still set,
        // addItem would reach pendingCard after it has been set to null.
        this.collectingPending = false;
        this.currentItem = new UiWidget(null, null, cardUrl, BrowserCanvas.widgetHost);
        if (!isBackground) {
            if (name != null) {
                this.currentItem.name = name;
            }
            this.currentItem.initWithDivider(null, title, rule);
        } else {
            if (name != null) {
                this.currentItem.name = name;
            }
            this.currentItem.initFrame(null, null, null);
            // With the flag set, the widget is initialised by initFrame with no title, and the
            // style rule becomes the container's background.
            this.pendingCard.background = rule;
        }
        // The collected container hangs off the widget rather than being merged into the root.
        this.currentItem.subForm = this.pendingCard;
        this.pendingCard = null;
        this.addItem();
    }

    private void parseForm() {
        // Only a form tag with attributes is handled; "<form>" with none, or a self-closed one,
        // returns here and its fields are then parsed with no postUrl.
        if (this.readTagKind() <= 0) {
            return;
        }
        // The form starts on a fresh line when the current one has content.
        this.closeBlock(false);
        String href = null;
        String method = null;
        while (this.currentChar() != -1) {
            if (this.currentChar() == 62) {
                ++this.position;
                break;
            }
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                return;
            }
            // The id is read only to step over it.
            if (this.currentChar() == 105 && this.peekChar(1) == 100) {
                this.readAttributeValue();
                continue;
            }
            // "act..." gives the action and 'm' the method, which is lowercased.
            if (this.currentChar() == 97 && this.peekChar(1) == 99 && this.peekChar(2) == 116) {
                href = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 109) {
                method = this.readAttributeValue().toLowerCase();
                continue;
            }
            this.skipAttribute();
        }
        // A missing action falls back to the page URL and a missing method to "post".
        if (href == null) {
            href = this.baseUrl;
        }
        if (method == null) {
            method = "post";
        }
        // Example: an action resolving to X with method "get" gives "X?". A text field q then
        // appends "q=$(q)" and a hidden lang=en appends "&lang=en", giving "X?q=$(q)&lang=en".
        // With "post" the base is "X*post|", so the first field follows '|'. An action that
        // already holds '?' gets no second one. Methods match by first letter, in any case.
        this.postUrl = UrlUtil.resolveUrl(href, this.baseHost, this.basePath);
        if (method.startsWith("g")) {
            if (this.postUrl.indexOf(63) < 0) {
                this.postUrl = this.postUrl + "?";
            }
        } else if (method.startsWith("p")) {
            this.postUrl = this.postUrl.concat("*post|");
        }
        // Inputs and text areas are handled here; every other tag goes through parseTag, so
        // selects and other nested markup still see postUrl.
        while (this.state != 5) {
            this.nextToken(false);
            if (this.state == 3) {
                this.parseTextItem();
                continue;
            }
            if (this.state == 1) {
                if (this.currentChar() == 105 && this.peekChar(1) == 110 && this.peekChar(2) == 112 && this.peekChar(3) == 117 && this.peekChar(4) == 116) {
                    this.parseInput();
                    continue;
                }
                if (this.currentChar() != 116 || this.peekChar(1) != 101 || this.peekChar(2) != 120 || this.peekChar(3) != 116 || this.peekChar(4) != 97 || this.peekChar(5) != 114
                        || this.peekChar(6) != 101 || this.peekChar(7) != 97) {
                    this.parseTag();
                    continue;
                }
                // parseTextArea stops at the '<' after its content, and the skip below then
                // consumes the next tag, normally the text area's close.
                this.parseTextArea();
            } else {
                // Closing tags other than the form's are consumed by the skip below.
                if (this.state != 2) {
                    continue;
                }
                this.skipWhitespace();
                // The "form" close ends the loop and is consumed through '>'.
                if (this.currentChar() == 102 && this.peekChar(1) == 111 && this.peekChar(2) == 114 && this.peekChar(3) == 109) {
                    this.skipUntil('>');
                    ++this.position;
                    break;
                }
            }
            this.skipUntil('>');
            ++this.position;
        }
        // Done after all fields. Example: action U, method get, a text field q before the submit
        // and a hidden h=1 after it: the button was built with "U?q=$(q)" and its title becomes
        // "U?q=$(q)&h=1".
        if (this.submitButton != null) {
            this.submitButton.title = this.postUrl;
            this.submitButton = null;
        }
        // Clearing postUrl ends form mode, so later inputs become plain edit fields.
        this.postUrl = null;
    }

    /**
     * Outside a form, every accepted input becomes an edit field. Inside one, types starting with
     * 't' or 'p' add a "name=$(name)" placeholder to postUrl. A type starting with 'h' appends
     * "name=value", the value URL-encoded, and adds no widget. A type starting with 's' adds a
     * button bound to the URL so far and records it for parseForm. Other types add a plain edit
     * field and leave the URL unchanged.
     */
    private void parseInput() {
        String id = null;
        String paramName = null;
        // Default width of 50 characters, kept when size is absent or not a number.
        int size = 50;
        String content = null;
        String type = null;
        String src = null;
        // An input with no attributes, or a self-closed one with none, adds nothing.
        if (this.readTagKind() <= 0) {
            return;
        }
        while (this.currentChar() != -1) {
            if (this.currentChar() == 62) {
                ++this.position;
                break;
            }
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                // Unlike most handlers here, a '/' only breaks out, so a self-closed input still
                // gets its widget.
                break;
            }
            if (this.currentChar() == 105 && this.peekChar(1) == 100) {
                id = this.readAttributeValue();
                continue;
            }
            // Attributes by first letters: "id" the widget name, 'v' the value, 'n' the parameter
            // name, "src" a resolved source, "si" the size and "ty" the type.
            if (this.currentChar() == 118) {
                content = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 110) {
                paramName = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 115 && this.peekChar(1) == 114 && this.peekChar(2) == 99) {
                src = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                continue;
            }
            if (this.currentChar() == 115 && this.peekChar(1) == 105) {
                String sizeText;
                if ((sizeText = this.readAttributeValue()) != null) {
                    try {
                        size = Integer.parseInt(sizeText);
                    } catch (Exception e) {
                        // keeps the default width
                    }
                }
                continue;
            }
            if (this.currentChar() == 116 && this.peekChar(1) == 121) {
                // For these listed types the rest of the tag is discarded and the method returns:
                // no widget is made and postUrl is unchanged.
                if (!(type = this.readAttributeValue()).equals("file") && !type.equals("checkbox") && !type.equals("radio")
                        && !type.equals("button") && !type.equals("image") && !type.equals("reset")) {
                    continue;
                }
                this.skipUntil('>');
                ++this.position;
                return;
            }
            this.skipAttribute();
        }
        // Defaults: empty name and value, and type "text".
        if (paramName == null) {
            paramName = "";
        }
        if (content == null) {
            content = "";
        }
        if (type == null) {
            type = "text";
        }
        if (this.postUrl != null) {
            // Types starting 't' or 'p' take the placeholder branches below and then still build
            // an edit field.
            if (!type.startsWith("t") && !type.startsWith("p")) {
                if (type.startsWith("h")) {
                    // A hidden field's value is fixed now, URL-encoded, instead of a placeholder;
                    // with "U?" a hidden k adds "k=" and its encoded value with no '&'.
                    if (!this.postUrl.endsWith("?") && !this.postUrl.endsWith("|")) {
                        this.postUrl = this.postUrl.concat("&").concat(paramName).concat("=").concat(UrlUtil.urlEncode(content));
                        return;
                    }
                    this.postUrl = this.postUrl.concat(paramName).concat("=").concat(UrlUtil.urlEncode(content));
                    return;
                }
                if (type.startsWith("s")) {
                    // The button is bound to the URL as it stands at this point; parseForm later
                    // sets its title to the finished URL.
                    this.currentItem = new UiWidget(this.postUrl, null, null, BrowserCanvas.widgetHost);
                    if (id != null) {
                        this.currentItem.name = id;
                    }
                    this.currentItem.initFormButton(content, null);
                    this.submitButton = this.currentItem;
                    this.addItem();
                    return;
                }
            } else if (!this.postUrl.endsWith("?") && !this.postUrl.endsWith("|")) {
                this.postUrl = this.postUrl.concat("&").concat(paramName).concat("=").concat("$(").concat(paramName).concat(")");
            } else {
                this.postUrl = this.postUrl.concat(paramName).concat("=").concat("$(").concat(paramName).concat(")");
            }
        }
        // The parameter name goes first to the constructor, the type second and src third;
        // fieldValue starts as the value attribute.
        this.currentItem = new UiWidget(paramName, type, src, BrowserCanvas.widgetHost);
        this.currentItem.fieldValue = content;
        if (id != null) {
            this.currentItem.name = id;
        }
        this.currentItem.initEditField(null, null, content, null);
        // Width is size times one wide character's width, so size 20 gives 20 such widths.
        this.currentItem.setPreferredSize(size * BrowserCanvas.font.charWidth('\u6b63'), -1);
        this.addItem();
    }

    /**
     * Adds a text area's placeholder to postUrl and a text field sized by its rows. It is called
     * only from parseForm's loop, which has set postUrl before, so postUrl is not null here.
     */
    private void parseTextArea() {
        if (this.readTagKind() <= 0) {
            return;
        }
        String id = null;
        String paramName = null;
        int cols = 0;
        int rows = 0;
        while (this.currentChar() != -1) {
            if (this.currentChar() == 62) {
                ++this.position;
                break;
            }
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                break;
            }
            if (this.currentChar() == 105 && this.peekChar(1) == 100) {
                id = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 110) {
                paramName = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 99) {
                try {
                    cols = Integer.parseInt(this.readAttributeValue());
                } catch (Exception e) {
                    // keeps the previous value
                }
                if (cols < 2) {
                    cols = 2;
                }
                continue;
            }
            // A rows value that fails to parse keeps the previous one, and anything below 1
            // becomes 1, so rows="0" gives 1.
            if (this.currentChar() == 114) {
                try {
                    rows = Integer.parseInt(this.readAttributeValue());
                } catch (Exception e) {
                    // keeps the previous value
                }
                if (rows < 1) {
                    rows = 1;
                }
                continue;
            }
            this.skipAttribute();
        }
        if (paramName == null) {
            paramName = "";
        }
        String content;
        // The content runs up to the next '<' with whitespace dropped, the same way as text items.
        if ((content = this.readText('<', false)) == null) {
            content = "";
        }
        // Same separator rule as parseInput: '&' unless postUrl ends with '?' or '|'.
        if (!this.postUrl.endsWith("?") && !this.postUrl.endsWith("|")) {
            this.postUrl = this.postUrl.concat("&").concat(paramName).concat("=").concat("$(").concat(paramName).concat(")");
        } else {
            this.postUrl = this.postUrl + paramName + "=" + "$(" + paramName + ")";
        }
        this.currentItem = new UiWidget(paramName, null, null, BrowserCanvas.widgetHost);
        this.currentItem.fieldValue = content;
        if (id != null) {
            this.currentItem.name = id;
        }
        this.currentItem.initTextField(content, null);
        // Height is rows lines of the browser font; with no rows attribute rows stays 0.
        this.currentItem.setPreferredSize(-1, rows * BrowserCanvas.font.getHeight());
        this.addItem();
    }

    /**
     * The tag's own attributes are skipped. When readStyles is false, the block is passed over
     * up to the first closing tag. Otherwise the text is gathered, with each '<' that did not
     * start a closing tag put back. The result is parsed into styleTables, replacing earlier
     * tables. Every run goes through readText, so all whitespace is dropped from the style text.
     * An empty block leaves the tables as they were.
     */
    private void parseStyleSheet() {
        this.skipUntil('>');
        ++this.position;
        this.skipWhitespace();
        // without the flag the style block is only skipped
        if (!this.readStyles) {
            // Each '<' is stepped over, and one followed directly by '/' ends the block through
            // its '>'. Unlike the gathering loop below, whitespace after '<' is not skipped here.
            while (this.currentChar() != -1) {
                this.skipUntil('<');
                ++this.position;
                while (this.currentChar() != -1) {
                    if (this.currentChar() == 47) {
                        this.skipUntil('>');
                        ++this.position;
                        return;
                    }
                    this.skipUntil('<');
                    ++this.position;
                }
            }
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Each pass appends the text before a '<', steps over that '<' and any whitespace, and
        // stops when a '/' follows.
        while (this.currentChar() != -1) {
            String tmp;
            if ((tmp = this.readText('<', false)) == null) {
                tmp = "";
            }
            sb.append(tmp);
            ++this.position;
            this.skipWhitespace();
            if (this.currentChar() == 47) {
                break;
            }
            sb.append('<');
        }
        // Consumes the closing tag's name through its '>'.
        this.skipUntil('>');
        ++this.position;
        char[] cssData = null;
        if (sb.length() > 0) {
            cssData = sb.toString().toCharArray();
        }
        if (cssData == null) {
            return;
        }
        // The result replaces styleTables and is read by the handlers at indexes 0 to 2.
        this.styleTables = new ConfigParser().parse(cssData, this.baseHost, this.basePath);
    }

    /**
     * Builds a heading widget from the first text run after an "h4" tag, styled by the "h4" tag
     * rule, then the class rule, then the id rule, a later match winning. Attribute 'i' is the id,
     * 'c' the class and "sr" a resolved source handed to the widget.
     */
    private void parseHeading() {
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        String name = null;
        String cls = null;
        String dests = null;
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 62) {
                    ++this.position;
                    break;
                }
                if (this.currentChar() == 47) {
                    ++this.position;
                    this.skipWhitespace();
                    ++this.position;
                    return;
                }
                if (this.currentChar() == 105) {
                    name = this.readAttributeValue();
                    continue;
                }
                if (this.currentChar() == 99) {
                    cls = this.readAttributeValue();
                    continue;
                }
                if (this.currentChar() == 115 && this.peekChar(1) == 114) {
                    dests = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                    continue;
                }
                this.skipAttribute();
            }
        }
        StyleRule rule = null;
        if (this.styleTables != null) {
            if (this.styleTables[0] != null && this.styleTables[0].get("h4") != null) {
                rule = (StyleRule) this.styleTables[0].get("h4");
            }
            if (cls != null && this.styleTables[2] != null && this.styleTables[2].get(cls) != null) {
                rule = (StyleRule) this.styleTables[2].get(cls);
            }
            if (name != null && this.styleTables[1] != null && this.styleTables[1].get(name) != null) {
                rule = (StyleRule) this.styleTables[1].get(name);
            }
        }
        // nextToken(true) consumes closing tags, so a close before any text ends the search with
        // nothing added; an opening tag is rewound and also adds nothing.
        while (this.state != 5) {
            this.nextToken(true);
            if (this.state == 3) {
                String text;
                if ((text = this.readText('<', false)) != null && text.length() > 0) {
                    this.currentItem = new UiWidget(null, null, dests, BrowserCanvas.widgetHost);
                    if (name != null) {
                        this.currentItem.name = name;
                    }
                    this.currentItem.initHeading(text, rule);
                    this.addItem();
                    return;
                }
                break;
            }
            if (this.state == 1) {
                this.rewindToTagStart('<');
                return;
            }
            if (this.state == 2) {
                break;
            }
        }
    }

    /**
     * Adds an image widget for an "img" tag, with "id" as its name, "src" resolved and given to
     * the constructor, and "alt" as its text. A tag without attributes adds nothing and leaves
     * currentItem as it was.
     */
    private void parseImage() {
        if (this.readTagKind() <= 0) {
            return;
        }
        String name = null;
        String src = null;
        String alt = null;
        while (this.currentChar() != -1) {
            if (this.currentChar() == 62) {
                ++this.position;
                break;
            }
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                break;
            }
            if (this.currentChar() == 105 && this.peekChar(1) == 100) {
                name = this.readAttributeValue();
                continue;
            }
            if (this.currentChar() == 115 && this.peekChar(1) == 114 && this.peekChar(2) == 99) {
                src = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                continue;
            }
            if (this.currentChar() == 97 && this.peekChar(1) == 108 && this.peekChar(2) == 116) {
                alt = this.readAttributeValue();
                continue;
            }
            this.skipAttribute();
        }
        this.currentItem = new UiWidget(null, null, src, BrowserCanvas.widgetHost);
        if (name != null) {
            this.currentItem.name = name;
        }
        // An empty alt is treated like a missing one.
        if ("".equals(alt)) {
            alt = null;
        }
        this.currentItem.initImage(null, alt, null);
        this.addItem();
    }

    /**
     * Moves to the next token and sets state. Comments, CDATA, declarations and processing
     * instructions (state 4) are skipped, and the loop goes on. On an opening tag (1), position
     * rests on the first name character; on text (3), on the first non-whitespace character. On a
     * closing tag (2), consumeEndTag true consumes it through '>'. False leaves position on its
     * name, so the caller can tell which tag closes.
     */
    private void nextToken(boolean consumeEndTag) {
        do {
            // Whitespace is skipped before every token, so a text token never starts on
            // whitespace.
            this.skipWhitespace();
            switch (this.currentChar()) {
                case -1:
                    this.state = 5;
                    break;
                case 60:
                    ++this.position;
                    this.skipWhitespace();
                    switch (this.currentChar()) {
                        case -1:
                            this.state = 5;
                            break;
                        case 33:
                            ++this.position;
                            switch (this.currentChar()) {
                                case 45: {
                                    // comment, skipped up to "-->"
                                    ++this.position;
                                    ++this.position;
                                    while (this.currentChar() != -1) {
                                        this.skipUntil('-');
                                        int dashes = 0;
                                        while (this.currentChar() == 45) {
                                            ++dashes;
                                            ++this.position;
                                        }
                                        if (dashes >= 2 && this.currentChar() == 62) {
                                            ++this.position;
                                            break;
                                        }
                                    }
                                    this.state = 4;
                                    return;
                                }
                                case 91: {
                                    // CDATA section, skipped up to "]]>"
                                    while (this.currentChar() != -1) {
                                        if (this.currentChar() == 93) {
                                            int brackets = 0;
                                            while (this.currentChar() == 93) {
                                                ++this.position;
                                                ++brackets;
                                            }
                                            if (brackets >= 2 && this.currentChar() == 62) {
                                                ++this.position;
                                                break;
                                            }
                                        }
                                        ++this.position;
                                    }
                                    this.state = 4;
                                    return;
                                }
                                // Any other "<!" markup, such as a doctype, is skipped through its
                                // '>'.
                                default:
                                    this.skipUntil('>');
                                    ++this.position;
                                    this.state = 4;
                                    return;
                            }
                        case 47:
                            ++this.position;
                            this.skipWhitespace();
                            // With consumeEndTag false, state 2 leaves position on the closing
                            // tag's name.
                            if (consumeEndTag) {
                                this.skipTagEnd();
                            }
                            this.state = 2;
                            return;
                        case 63:
                            // A processing instruction runs to its first '?' and then to the next
                            // '>'.
                            ++this.position;
                            this.skipUntil('?');
                            this.skipUntil('>');
                            ++this.position;
                            this.state = 4;
                            return;
                        default:
                            break;
                    }
                    // Anything else after '<' is an opening tag, with position on its name.
                    this.state = 1;
                    break;
                default:
                    // Text: position stays on its first character, which the caller's readText
                    // reads.
                    this.state = 3;
                    break;
            }
        } while (this.state == 4);
    }

    /**
     * Discards the tag and adds a break even at line start, so two "br" tags in a row give two
     * breaks.
     */
    private void parseLineBreak() {
        this.skipRestOfTag();
        this.closeBlock(true);
    }

    // Builds the target of a task tag; internal commands use the datou:// scheme.
    private String parseAction() {
        String action;
        switch (this.currentChar()) {
            case 103: {
                this.skipName();
                this.skipWhitespace();
                boolean selfClosed = false;
                String dests = null;
                String method = null;
                // 'h' gives the resolved target and 'm' the method; a '/' marks a self-closed tag,
                // which can hold no parameters.
                while (this.currentChar() != -1) {
                    if (this.currentChar() == 104) {
                        dests = UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath);
                    } else if (this.currentChar() == 109) {
                        method = this.readAttributeValue().toLowerCase();
                    } else {
                        if (this.currentChar() == 62) {
                            ++this.position;
                            break;
                        }
                        if (this.currentChar() == 47) {
                            selfClosed = true;
                            ++this.position;
                            this.skipWhitespace();
                            ++this.position;
                            break;
                        }
                        this.skipAttribute();
                    }
                    this.skipWhitespace();
                }
                if (dests == null) {
                    dests = this.baseUrl;
                }
                // Only "post" is kept; any other method, or none, becomes "get". Example: a
                // self-closed go tag whose href resolves to U gives "U*get".
                if (method == null || !method.equals("post")) {
                    method = "get";
                }
                // An open tag reads its child parameter tags; with method post and one child
                // postfield a=1 the result is "U*post|a=1".
                action = selfClosed ? dests + "*" + method : dests + "*" + method + this.parseParams();
                break;
            }
            case 110:
                // For 'n' the name, one character, whitespace and one more character are stepped
                // over, covering a "/>" ending; the result is then the default one.
                this.skipName();
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                // falls through
            default:
                action = "datou://no";
                break;
            case 112: {
                this.skipName();
                this.skipWhitespace();
                // Only '/' or '>' is expected after the name, since attributes are not read; one
                // character is stepped over after the optional '/'.
                boolean selfClosed = this.currentChar() == 47;
                if (selfClosed) {
                    ++this.position;
                    this.skipWhitespace();
                }
                ++this.position;
                action = selfClosed ? "datou://prev" : "datou://prev" + this.parseParams();
                break;
            }
            case 114: {
                this.skipName();
                this.skipWhitespace();
                boolean selfClosed = this.currentChar() == 47;
                if (selfClosed) {
                    ++this.position;
                    this.skipWhitespace();
                }
                ++this.position;
                // The child parameters are read past; the refresh takes none of them.
                if (!selfClosed) {
                    this.parseParams();
                }
                action = "datou://refresh";
                break;
            }
        }
        return action;
    }

    /**
     * Reads child parameter tags and stops at the first tag it does not handle, which is left for
     * the caller. A closing tag also ends the list and is consumed. Posted pairs come first after
     * '|', the others after '^', each joined by '&'. Two fields a=1 and b=2 give "|a=1&b=2"; with
     * no fields the result is "". A "setvar" tag adds a '^' pair, while any other tag starting with
     * 's' ends the list.
     */
    private String parseParams() {
        String post = null;
        String get = null;
        while (this.state != 5) {
            this.nextToken(true);
            // Text or a closing tag ends the list; nextToken(true) has already consumed a closing
            // tag, while text is left in place.
            if (this.state != 1) {
                break;
            }
            boolean breaked = false;
            switch (this.currentChar()) {
                case 112:
                    // "postfield" adds a '|' pair.
                    if (this.peekChar(1) == 111 && this.peekChar(2) == 115 && this.peekChar(3) == 116 && this.peekChar(4) == 102 && this.peekChar(5) == 105
                            && this.peekChar(6) == 101 && this.peekChar(7) == 108 && this.peekChar(8) == 100) {
                        if (post == null) {
                            post = "|";
                        }
                        post = post + this.parseParam() + "&";
                    }
                    break;
                case 115:
                    // Any 's' tag other than "setvar" is rewound and ends the list.
                    if (this.peekChar(1) != 101 || this.peekChar(2) != 116 || this.peekChar(3) != 118 || this.peekChar(4) != 97 || this.peekChar(5) != 114) {
                        this.rewindToTagStart('<');
                        breaked = true;
                        break;
                    }
                    if (get == null) {
                        get = "^";
                    }
                    get = get + this.parseParam() + "&";
                    break;
                default:
                    this.rewindToTagStart('<');
                    breaked = true;
                    break;
            }
            if (breaked) {
                break;
            }
        }
        // The posted part drops its trailing '&'; the '^' part keeps it, since BrowserCanvas.navigate
        // takes each '^' pair up to an '&'.
        String postParam = post != null && post.endsWith("&") ? post.substring(0, post.length() - 1) : "";
        String getParam = get != null ? get : "";
        // Example: a postfield a=1 and a setvar v=2 give "|a=1^v=2&".
        return postParam + getParam;
    }

    /**
     * Reads one parameter tag's 'n' and 'v' attributes into "name=value", each defaulting to "",
     * and consumes the tag through its end.
     */
    private String parseParam() {
        this.skipName();
        this.skipWhitespace();
        String name = null;
        String content = null;
        while (this.currentChar() >= 0) {
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                break;
            }
            if (this.currentChar() == 62) {
                ++this.position;
                break;
            }
            if (this.currentChar() == 110) {
                name = this.readAttributeValue();
            } else if (this.currentChar() == 118) {
                content = this.readAttributeValue();
            } else {
                this.skipAttribute();
            }
            this.skipWhitespace();
        }
        if (name == null) {
            name = "";
        }
        if (content == null) {
            content = "";
        }
        // values holding variable references are left unencoded
        if (content.indexOf("$") == -1) {
            content = UrlUtil.urlEncode(content);
        }
        // A value of "$(q)" named x comes back as "x=$(q)", unchanged.
        return name + "=" + content;
    }

    /**
     * Builds a form button from a "do" tag: the label comes from an 'l' attribute (default "OK")
     * and the action from the first task tag inside. A self-closed "do" adds nothing.
     */
    private void parseDo() {
        String label = null;
        String action = null;
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 108) {
                    label = this.readAttributeValue();
                } else {
                    if (this.currentChar() == 47) {
                        ++this.position;
                        this.skipWhitespace();
                        ++this.position;
                        return;
                    }
                    if (this.currentChar() == 62) {
                        ++this.position;
                        break;
                    }
                    this.skipAttribute();
                }
                this.skipWhitespace();
            }
        }
        if (label == null) {
            label = "OK";
        }
        // Closing tags are consumed and passed over; the first text run ends the search with no
        // action, and a non-task opening tag is rewound for the outer loop.
        while (this.state != 5) {
            this.nextToken(true);
            if (this.state == 1) {
                if (this.currentChar() != 103 && (this.currentChar() != 112 || this.peekChar(3) != 118) && this.currentChar() != 114) {
                    this.rewindToTagStart('<');
                } else {
                    action = this.parseAction();
                }
                break;
            }
            if (this.state == 3) {
                break;
            }
        }
        // Without a task tag the button refreshes.
        if (action == null) {
            action = "datou://refresh";
        }
        // The calls on both sides put the button on a line of its own; the second normally adds a
        // break after it, since addItem has just cleared atLineStart.
        this.closeBlock(false);
        this.currentItem = new UiWidget(action, null, null, BrowserCanvas.widgetHost);
        this.currentItem.initFormButton(label, null);
        this.addItem();
        this.closeBlock(false);
    }

    /**
     * Reads a select element into one choice widget: options are collected from child tags,
     * serialized into a string and handed to the widget together with the selected option's value
     * and label.
     */
    private void parseSelect() {
        String[][] opts = null;
        String name = null;
        String value = null;
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 47) {
                    ++this.position;
                    this.skipWhitespace();
                    ++this.position;
                    return;
                }
                if (this.currentChar() == 62) {
                    ++this.position;
                    break;
                }
                if (this.currentChar() == 110) {
                    name = this.readAttributeValue();
                } else if (this.currentChar() == 118) {
                    value = this.readAttributeValue();
                } else if (this.currentChar() != 116 && this.currentChar() == 109) {
                    if (this.readAttributeValue().startsWith("t")) {
                        this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
                        this.currentItem.initText("Big end of Xi'an ", null);
                        this.addItem();
                        return;
                    }
                } else {
                    this.skipAttribute();
                }
                this.skipWhitespace();
            }
        }
        // Options are read until text or a tag that is neither kind of option; closing tags are
        // consumed and passed over on the way.
        while (this.state != 5) {
            this.nextToken(true);
            if (this.state == 1) {
                if (this.currentChar() == 111) {
                    // Position moves from the name's first letter to its fourth, where 'g' marks a
                    // group and 'i' an option.
                    this.position += 3;
                    if (this.currentChar() == 103) {
                        // option group tag, with its attributes
                        this.skipRestOfTag();
                        continue;
                    }
                    if (this.currentChar() == 105) {
                        String optionValue = null;
                        String text = "";
                        String iconSrc = null;
                        String[] option;
                        optionBlock: {
                            int optionKind;
                            if ((optionKind = this.readTagKind()) >= 0) {
                                // 'v' gives the value and 'o' the icon source; a self-closed
                                // option yields no entry.
                                if (optionKind > 0) {
                                    while (this.currentChar() != -1) {
                                        if (this.currentChar() == 118) {
                                            optionValue = this.readAttributeValue();
                                        } else if (this.currentChar() == 111) {
                                            iconSrc = this.readAttributeValue();
                                        } else {
                                            if (this.currentChar() == 47) {
                                                ++this.position;
                                                this.skipWhitespace();
                                                ++this.position;
                                                option = null;
                                                break optionBlock;
                                            }
                                            if (this.currentChar() == 62) {
                                                ++this.position;
                                                break;
                                            }
                                            this.skipAttribute();
                                        }
                                        this.skipWhitespace();
                                    }
                                }
                                // Option text joins all runs up to the next tag; a closing tag is
                                // consumed, an opening one rewound for the select loop.
                                while (this.state != 5) {
                                    this.nextToken(true);
                                    if (this.state == 3) {
                                        text = text + this.readText('<', false);
                                        continue;
                                    }
                                    if (this.state == 1) {
                                        this.rewindToTagStart('<');
                                        break;
                                    }
                                    if (this.state == 2) {
                                        break;
                                    }
                                }
                                if (optionValue == null) {
                                    optionValue = "";
                                }
                                if (text == null) {
                                    text = "";
                                }
                                // Index 2 holds the resolved icon, or null when there is none.
                                if (iconSrc == null) {
                                    option = new String[3];
                                    option[0] = optionValue;
                                    option[1] = text;
                                } else {
                                    option = new String[]{optionValue, text, UrlUtil.resolveUrl(iconSrc, this.baseHost, this.basePath)};
                                }
                            } else {
                                option = null;
                            }
                        }
                        if (option != null) {
                            // The array grows by one per option through a full copy.
                            if (opts == null) {
                                opts = new String[1][];
                                opts[0] = option;
                                continue;
                            }
                            String[][] newOpts = new String[opts.length + 1][];
                            System.arraycopy(opts, 0, newOpts, 0, opts.length);
                            opts = newOpts;
                            newOpts[opts.length - 1] = option;
                        }
                        continue;
                    }
                    this.rewindToTagStart('<');
                } else {
                    this.rewindToTagStart('<');
                }
            } else if (this.state != 3) {
                continue;
            }
            break;
        }
        if (name != null && opts != null) {
            if (value == null) {
                value = "";
            }
            // The first option whose value equals the select's value is chosen, else the first
            // option. Example: values "a" and "b" with value "b" pick index 1; with no value
            // attribute only an option with an empty value can match.
            int selected = -1;
            for (int i = 0; i < opts.length; i++) {
                if (opts[i][0].equals(value)) {
                    selected = i;
                    break;
                }
            }
            if (selected < 0) {
                selected = 0;
            }
            String selectedValue = opts[selected][0];
            String label = opts[selected][1];
            // options are serialized as value*text*icon*# entries ending with "over"
            String dataStr = "";
            for (int i = 0; i < opts.length; i++) {
                dataStr = dataStr + opts[i][0] + "*";
                dataStr = dataStr + opts[i][1] + "*";
                if (opts[i][2] != null) {
                    dataStr = dataStr + opts[i][2] + "*";
                } else {
                    dataStr = dataStr + "null*";
                }
                dataStr = dataStr + "#";
            }
            // Example: options (1, One, no icon) and (2, Two, icon U) give
            // "1*One*null*#2*Two*U*#over".
            dataStr = dataStr + "over";
            // Inside a form the choice is sent like an input's value.
            if (this.postUrl != null) {
                this.postUrl = this.postUrl + (this.postUrl.endsWith("?") || this.postUrl.endsWith("|") ? "" : "&") + name + "=$(" + name + ")";
            }
            // The name goes first to the constructor and the serialized options second; the width
            // fits the selected label.
            this.currentItem = new UiWidget(name, dataStr, null, BrowserCanvas.widgetHost);
            this.currentItem.initChoice(label, null);
            this.currentItem.fieldValue = selectedValue;
            this.currentItem.setPreferredSize(BrowserCanvas.font.stringWidth(label), -1);
            this.addItem();
        }
    }

    /**
     * Stores the value attribute as the root's timerValue; 0 if it does not parse. The tag's body
     * is not handled here.
     */
    private void parseTimer() {
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 118) {
                    try {
                        // A later value attribute overwrites an earlier one.
                        this.rootCard.timerValue = Integer.parseInt(this.readAttributeValue());
                    } catch (Exception ex) {
                        this.rootCard.timerValue = 0;
                    }
                } else {
                    if (this.currentChar() == 62) {
                        ++this.position;
                        return;
                    }
                    if (this.currentChar() == 47) {
                        ++this.position;
                        this.skipWhitespace();
                        ++this.position;
                        return;
                    }
                    this.skipAttribute();
                }
                this.skipWhitespace();
            }
        }
    }

    /**
     * Only the opening tag is handled; the card's content is parsed by the main loop into the
     * root. An id adds an anchor widget named by it, a title replaces the root title, and event
     * attributes add root commands.
     */
    private void parseCard() {
        if (this.readTagKind() <= 0) {
            return;
        }
        while (this.currentChar() != -1) {
            if (this.currentChar() == 105) {
                String code;
                // An empty id adds nothing; a non-empty one adds an empty widget named by it.
                if ((code = this.readAttributeValue()).length() > 0) {
                    this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
                    this.currentItem.name = code;
                    this.currentItem.initEmpty();
                    this.addItem();
                }
            } else if (this.currentChar() == 116) {
                this.rootCard.title = this.readAttributeValue();
            } else if (this.currentChar() == 111) {
                // readAttributeValue later starts in the middle of the name, which works because
                // skipToValue steps over the rest of the name up to '='.
                ++this.position;
                ++this.position;
                if (this.currentChar() == 116) {
                    // Code 10 with the resolved target.
                    this.rootCard.addCommand(10, UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath));
                } else {
                    // Otherwise five more characters are skipped, and the next one selects code 20
                    // or 30.
                    this.position += 5;
                    if (this.currentChar() == 102) {
                        this.rootCard.addCommand(20, UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath));
                    } else if (this.currentChar() == 98) {
                        this.rootCard.addCommand(30, UrlUtil.resolveUrl(this.readAttributeValue(), this.baseHost, this.basePath));
                    } else {
                        this.skipAttribute();
                    }
                }
            } else {
                if (this.currentChar() == 47) {
                    ++this.position;
                    this.skipWhitespace();
                    ++this.position;
                    return;
                }
                if (this.currentChar() == 62) {
                    ++this.position;
                    return;
                }
                this.skipAttribute();
            }
            this.skipWhitespace();
        }
    }

    /**
     * Adds root commands for the task tags inside an event tag, each with the code taken from the
     * tag's type attribute.
     */
    private void parseOnEvent() {
        // 10 = timer, 20 = enter forward, 30 = any other event
        int eval = 0;
        int kind;
        if ((kind = this.readTagKind()) < 0) {
            return;
        }
        if (kind > 0) {
            while (this.currentChar() != -1) {
                if (this.currentChar() == 116) {
                    String eventName;
                    // Only the start of the value is compared; with no 't' attribute the code
                    // stays 0.
                    if ((eventName = this.readAttributeValue()).startsWith("ont")) {
                        eval = 10;
                    } else if (eventName.startsWith("onenterf")) {
                        eval = 20;
                    } else {
                        eval = 30;
                    }
                } else {
                    if (this.currentChar() == 62) {
                        ++this.position;
                        break;
                    }
                    if (this.currentChar() == 47) {
                        ++this.position;
                        this.skipWhitespace();
                        ++this.position;
                        return;
                    }
                    this.skipAttribute();
                }
                this.skipWhitespace();
            }
        }
        // Every task tag in a row adds its own command; a non-task tag is rewound and ends the
        // list, text ends it in place, and closing tags are consumed and passed over.
        while (this.state != 5) {
            this.nextToken(true);
            if (this.state == 1) {
                if (this.currentChar() != 103 && (this.currentChar() != 112 || this.peekChar(3) != 118) && this.currentChar() != 114) {
                    this.rewindToTagStart('<');
                    return;
                }
                this.rootCard.addCommand(eval, this.parseAction());
                continue;
            }
            if (this.state == 3) {
                break;
            }
        }
    }

    /**
     * Discards a tag's name and attributes through its end. Returns true for a self-closed tag or
     * end of input and false when '>' ended it; the '/' branches step over '/', whitespace and one
     * more character.
     */
    private boolean skipRestOfTag() {
        this.skipName();
        this.skipWhitespace();
        if (this.currentChar() == 47) {
            ++this.position;
            this.skipWhitespace();
            ++this.position;
            return true;
        }
        if (this.currentChar() == 62) {
            ++this.position;
            return false;
        }
        while (this.currentChar() != -1) {
            if (this.currentChar() == 47) {
                ++this.position;
                this.skipWhitespace();
                ++this.position;
                return true;
            }
            if (this.currentChar() == 62) {
                ++this.position;
                return false;
            }
            this.skipAttribute();
            this.skipWhitespace();
        }
        return true;
    }

    // -1: end of input or self-closed tag, 0: tag without attributes, 1: attributes follow
    private int readTagKind() {
        // With 0 position is past '>', with 1 it is on the first attribute, and after a
        // self-closed tag it is past its end.
        this.skipName();
        this.skipWhitespace();
        int b;
        if ((b = this.currentChar()) == -1) {
            return -1;
        }
        if (b == 47) {
            ++this.position;
            this.skipWhitespace();
            ++this.position;
            return -1;
        }
        if (b == 62) {
            ++this.position;
            return 0;
        }
        return 1;
    }

    /**
     * Moves position back to the nearest '<' at or before it, so the next nextToken reads the
     * whole tag again. Example: with position on the 'b' of "<b", one step back lands on '<'.
     */
    private void rewindToTagStart(int lookahead) {
        do {
            if (this.currentChar() == 60) {
                return;
            }
            --this.position;
        } while (this.currentChar() >= 0);
    }

    /**
     * Consumes through the next '>', or up to the end of input.
     */
    private void skipTagEnd() {
        this.skipUntil('>');
        ++this.position;
    }

    /**
     * Only quoted values are read. The result is never null; "" stands for a missing or unquoted
     * value. Position ends past the closing quote and any whitespace, or after the name of an
     * attribute without a value.
     */
    private String readAttributeValue() {
        String value = null;
        if (!this.skipToValue()) {
            return "";
        }
        if (this.currentChar() == 34) {
            ++this.position;
            value = this.readText('\"', true);
        } else if (this.currentChar() == 39) {
            ++this.position;
            value = this.readText('\'', true);
        }
        if (value == null) {
            value = "";
        }
        // Steps over the closing quote.
        ++this.position;
        this.skipWhitespace();
        return value;
    }

    /**
     * Control characters up to space, and DEL, count as whitespace; -1 at the end stops the loop.
     */
    private void skipWhitespace() {
        int ch = this.currentChar();
        while (ch >= 0 && ch <= 32 || ch == 127) {
            ++this.position;
            ch = this.currentChar();
        }
    }

    /**
     * Leaves position on the delimiter, not past it, and callers step over it themselves; with no
     * delimiter position ends at length.
     */
    private void skipUntil(int delimiter) {
        int ch = this.currentChar();
        while (ch != delimiter && ch != -1) {
            ++this.position;
            ch = this.currentChar();
        }
    }

    /**
     * Reads up to the delimiter but not over it, decoding entities on the way. Leading whitespace
     * is always skipped, and null means nothing came before the delimiter. When keepSpace is
     * false, every whitespace character is dropped, including those inside the text, so "a b"
     * comes back as "ab". When it is true, inner whitespace is kept, which quoted attribute values
     * rely on.
     */
    private String readText(int delimiter, boolean keepSpace) {
        this.skipWhitespace();
        int length = 0;
        int i = this.position;
        // A raw pre-scan, without decoding, counts the characters before the delimiter to size the
        // buffer.
        while (i < this.length && this.source[i] != delimiter) {
            ++length;
            ++i;
        }
        // After the skip above, null covers both an empty run and one made only of whitespace.
        if (length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer(length > 0 ? length : 32);
        int ch = this.currentChar();
        int lastEntityEnd = -1;
        while (ch != delimiter && ch >= 0) {
            // '&' starts an entity: "&#" decimal, "&#x" hexadecimal, anything else named.
            if (ch == 38) {
                ++this.position;
                int entityType = 0;
                if (this.currentChar() == 35) {
                    ++this.position;
                    entityType = -1;
                    if (this.currentChar() == 120) {
                        ++this.position;
                        entityType = 1;
                    }
                }
                this.decodeEntity(entityType, delimiter, buf);
                // Records where the entity's output ends so the trailing trim cannot remove it.
                lastEntityEnd = buf.length() - 1;
            } else if (!keepSpace && (ch <= 32 || ch == 127)) {
                ++this.position;
            } else {
                buf.append((char) ch);
                ++this.position;
            }
            ch = this.currentChar();
        }
        // trailing whitespace is trimmed, but not what an entity produced
        int len = buf.length() - 1;
        // For example "a&nbsp;" keeps its final space, because that space came from the entity.
        while (len > lastEntityEnd) {
            ch = buf.charAt(len) & 65535;
            if (!(ch <= 32 || ch == 127)) break;
            buf.deleteCharAt(len);
            --len;
        }
        return buf.toString();
    }

    // entityType: -1 decimal, 0 named, 1 hexadecimal
    private void decodeEntity(int entityType, int terminator, StringBuffer buf) {
        int ch;
        int pos = 0;
        // The entity name runs to ';', '=', the caller's delimiter or end of input, and pos counts
        // its length.
        while ((ch = this.currentChar()) >= 0 && ch != terminator && ch != 61 && ch != 59) {
            ++pos;
            ++this.position;
        }
        String prefix = null;
        switch (entityType) {
            case -1:
                prefix = "&#";
                break;
            case 0:
                prefix = "&";
                break;
            case 1:
                prefix = "&#x";
                break;
            default:
                break;
        }
        // An empty name writes back only the prefix, and a following ';' is left for readText, so
        // "&;" stays "&;".
        if (pos < 1) {
            buf.append(prefix);
            return;
        }
        String value = new String(this.source, this.position - pos, pos);
        // Without ';' the raw text is written back, so "&amp" before '<' stays "&amp".
        if (this.currentChar() != 59) {
            buf.append(prefix);
            buf.append(value);
            return;
        }
        ++this.position;
        if (entityType != 0) {
            try {
                // Example: "&#65;" and "&#x41;" both give the character with code 65; a value that
                // does not parse is written back with its ';'.
                buf.append((char) (entityType > 0 ? Integer.parseInt(value, 16) : Integer.parseInt(value)));
                return;
            } catch (Exception ex) {
                buf.append(prefix);
                buf.append(value);
                buf.append(";");
                return;
            }
        }
        // Named entities match by prefix only: "&amp;" gives '&', "&apos;" a single quote, and any
        // name starting with 'n' a space.
        if (value.startsWith("am")) {
            buf.append("&");
            return;
        }
        if (value.startsWith("ap")) {
            buf.append("'");
            return;
        }
        if (value.startsWith("n")) {
            buf.append(" ");
            return;
        }
        if (value.startsWith("q")) {
            buf.append("\"");
            return;
        }
        if (value.startsWith("g")) {
            buf.append(">");
            return;
        }
        if (value.startsWith("l")) {
            buf.append("<");
            return;
        }
        // Unknown names are written back without their ';', so "&foo;" becomes "&foo".
        buf.append(prefix);
        buf.append(value);
    }

    /**
     * Stops at whitespace, '/', '>', end of input and any character from DEL up, so a name ends at
     * its first non-ASCII character.
     */
    private void skipName() {
        int ch = this.currentChar();
        while (ch < 127 && ch > 32 && ch != 47 && ch != 62) {
            ++this.position;
            ch = this.currentChar();
        }
    }

    /**
     * Characters widen to ints from 0 to 65535, so -1 can only mean the end.
     */
    private int currentChar() {
        if (this.position < this.length) {
            return this.source[this.position];
        }
        return -1;
    }

    /**
     * Looks ahead without moving; every multi-letter name test uses it with offsets from the
     * current letter.
     */
    private int peekChar(int offset) {
        if (this.position + offset < this.length) {
            return this.source[this.position + offset];
        }
        return -1;
    }

    /**
     * True when the current character is not 'a' to 'z', so "a>" or "a " end the name while "ab"
     * does not; a digit also counts, so "a1" is taken as "a".
     */
    private boolean isTagBoundary() {
        return this.currentChar() < 97 || this.currentChar() > 122;
    }

    /**
     * Skips one attribute with its value. A quoted value ends at the matching quote, an unquoted
     * one at whitespace or the tag's '>'; an attribute without a value ends at its name.
     */
    private void skipAttribute() {
        if (!this.skipToValue()) {
            return;
        }
        int delimiter = 32;
        if (this.currentChar() == 34) {
            delimiter = 34;
        } else if (this.currentChar() == 39) {
            delimiter = 39;
        }
        if (delimiter == 32) {
            // An unquoted value stops at whitespace or '>', leaving the '>' for the caller's loop.
            while (this.currentChar() > 32 && this.currentChar() != 62) {
                ++this.position;
            }
        } else {
            // A quoted value: the opening quote, the text and the closing quote are stepped over.
            ++this.position;
            this.skipUntil(delimiter);
            ++this.position;
        }
        this.skipWhitespace();
    }

    /**
     * Steps over an attribute's name and its '='. Returns false for an attribute without a value,
     * with position on what follows the name, so a scan never runs past the tag's '>'.
     */
    private boolean skipToValue() {
        int ch = this.currentChar();
        // The name scan stops at whitespace, '=' or '>'.
        while (ch > 32 && ch != 61 && ch != 62) {
            ++this.position;
            ch = this.currentChar();
        }
        this.skipWhitespace();
        if (this.currentChar() != 61) {
            return false;
        }
        ++this.position;
        this.skipWhitespace();
        return true;
    }

    /**
     * Adds a line-break widget through addItem, so inside a section it goes to pendingCard. force
     * skips both checks; otherwise nothing is added at line start, when the root has no items, or
     * when its only item has type 131.
     */
    private void closeBlock(boolean force) {
        if (!force) {
            if (this.atLineStart) {
                return;
            }
            if (this.rootCard.items == null || this.rootCard.items != null && this.rootCard.items.length == 1 && this.rootCard.items[0] != null && this.rootCard.items[0].type == 131) {
                return;
            }
        }
        this.currentItem = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
        this.currentItem.initLineBreak();
        this.addItem();
        // Set after addItem, which clears the flag, so the line counts as empty after the break.
        this.atLineStart = true;
    }
}
