/*
 * Parses style-sheet text held in a char array into three Hashtables that map selector names to
 * StyleRule objects, sorted by the selector's first character. Each parse call resets the cursor
 * and the tables, then loops: skipWhitespace and peek pick a branch, readName takes the selector,
 * and parseBlock reads declarations up to the closing brace. All helpers share pos and length as
 * one cursor, and peek returns -1 past the end, which every loop treats as a stop. A selector seen
 * twice keeps only the rule from its later block.
 */
package unnamed;

import java.util.Hashtable;

final class ConfigParser {

	// [0] element selectors, [1] '#' selectors, [2] '.' selectors
	private Hashtable[] sections;
	private char[] text;
	/**
	 * Cursor into text shared by every helper; each one reads from it and advances it, so the
	 * order of calls decides what is consumed.
	 */
	private int pos;
	private int length;
	private String sourceName;
	private String sourceTag;
	/**
	 * Branch code chosen per selector; skipWhitespace also sets it to 3 at the end of input, but
	 * parse reassigns it from peek before reading it.
	 */
	private int state;

	/**
	 * Returns the three tables, empty for empty or all-whitespace input. New tables are made on
	 * every call, so this parser never changes a result it returned earlier.
	 */
	final Hashtable[] parse(char[] content, String source, String tag) {
		sourceName = source;
		sourceTag = tag;
		text = content;
		pos = 0;
		length = text.length;
		sections = new Hashtable[3];
		sections[0] = new Hashtable();
		sections[1] = new Hashtable();
		sections[2] = new Hashtable();
		String selector;
		while (true) {
			skipWhitespace();
			switch (peek()) {
			case -1:
				state = 3;
				break;
			case 35:
				state = 1;
				break;
			case 46:
				state = 2;
				break;
			case 47:
				state = 4;
				break;
			default:
				state = 0;
			}
			switch (state) {
			case 3:
				return sections;
			case 1:
				pos += 1;
				skipWhitespace();
				selector = readName();
				if (selector != null) {
					skipWhitespace();
					// steps over the '{' after the name
					pos += 1;
					skipWhitespace();
					sections[1].put(selector, parseBlock());
				}
				break;
			case 2:
				pos += 1;
				skipWhitespace();
				selector = readName();
				if (selector != null) {
					skipWhitespace();
					pos += 1;
					skipWhitespace();
					sections[2].put(selector, parseBlock());
				}
				break;
			case 4:
				// A '/' is taken as the start of a block comment; skipComment steps over the
				// second character itself.
				pos += 1;
				skipComment();
				break;
			case 0:
				skipWhitespace();
				selector = readName();
				if (selector != null) {
					// A name followed by '.' or ',' is not stored: its whole block, up to the '}',
					// is skipped.
					if (peek() == 46 || peek() == 44) {
						skipUntil(125);
						pos += 1;
					} else if (peek() == 32) {
						skipWhitespace();
						// Only a space followed by '{' makes a rule; any other text after the
						// space has its block skipped.
						if (peek() == 123) {
							pos += 1;
							skipWhitespace();
							sections[0].put(selector, parseBlock());
						} else {
							skipUntil(125);
							pos += 1;
						}
					} else {
						// Otherwise the character that ended the name, normally '{', is stepped
						// over before the block is read.
						pos += 1;
						skipWhitespace();
						sections[0].put(selector, parseBlock());
					}
				}
			}
		}

	}

	private void skipComment() {
		pos += 1;
		while (peek() != -1) {
			skipUntil(42);
			if (peek() == 42) {
				pos += 1;
				if (peek() == 47) {
					pos += 1;
					break;
				}
			}
		}
	}

	/**
	 * Fills one StyleRule from the declarations after a '{'. It returns after consuming the
	 * matching '}', or at the end of input. The first letter of each property name picks the
	 * field; unrecognised declarations are skipped.
	 */
	private StyleRule parseBlock() {
		StyleRule rule = new StyleRule();
		int offset;
		while (true) {
			skipWhitespace();
			switch (peek()) {
			case -1:
				return rule;
			case 125:
				pos += 1;
				return rule;
			case 99:
				rule.color = readPropertyValue();
				break;
			case 118:
				rule.accentColor = readPropertyValue();
				break;
			case 102:
				rule.bold = readPropertyValue();
				break;
			case 98:
				// After a fixed count of characters is skipped, the next letter chooses between a
				// colour value and a quoted text value.
				pos += 11;
				if (peek() == 99) {
					rule.backColor = readPropertyValue();
				} else if (peek() == 105) {
					skipPropertyName();
					skipWhitespace();
					pos += 1;
					skipWhitespace();
					pos += 3;
					skipWhitespace();
					pos += 1;
					skipWhitespace();
					pos += 1;
					// Collects characters up to a single quote, a zero character or the end of
					// input. It passes that text, with the source name and tag, to
					// ContentTypeChecker.resolveUrl; the rule is not changed.
					StringBuffer buf = new StringBuffer();
					offset = peek();
					while (offset > 0 && offset != 39) {
						buf.append((char) offset);
						pos += 1;
						offset = peek();
					}
					ContentTypeChecker.resolveUrl(buf.toString(), sourceName, sourceTag);
				}
				break;
			case 115:
				// After a fixed skip, the next letter picks selectColor or focusTextColor. With
				// any other letter nothing is read here, and the loop goes on from the current
				// position.
				pos += 9;
				if (peek() == 98) {
					rule.selectColor = readPropertyValue();
				} else if (peek() == 99) {
					rule.focusTextColor = readPropertyValue();
				}
				break;
			default:
				skipDeclaration();
			}
		}

	}

	/**
	 * Consumes the ';' of an unknown declaration but leaves a '}' for parseBlock to end the block
	 * on.
	 */
	private void skipDeclaration() {
		int ch = peek();
		while (ch != 59 && ch != 125 && ch != -1) {
			pos += 1;
			ch = peek();
		}
		if (ch == 59) {
			pos += 1;
		}
	}

	/**
	 * Skips the property name, steps over the single character after it (normally ':'), and reads
	 * the value.
	 */
	private int readPropertyValue() {
		skipPropertyName();
		skipWhitespace();
		pos += 1;
		skipWhitespace();
		return readColorToken();
	}

	/**
	 * Reads characters from 33 to 126 except '.', ',' and '{', and leaves pos on the character
	 * that stopped it.
	 */
	private String readName() {
		int ch = peek();
		int start = pos;
		while (ch < 127 && ch > 32 && ch != 46 && ch != 44 && ch != 123) {
			pos += 1;
			ch = peek();
		}
		// Returns null for an empty name or at the end of input; the caller looks at what follows.
		if (ch < 0 || this.pos <= start) {
			return null;
		}
		return new String(text, start, this.pos - start);
	}

	private void skipPropertyName() {
		int ch = peek();
		while (ch < 127 && ch > 32 && ch != 58 && ch != 123) {
			pos += 1;
			ch = peek();
		}
	}

	// '#' followed by hex digits gives the parsed value, a value starting with 'b' gives 1, anything else 0
	private int readColorToken() {
		int first = next();
		if (first == 35) {
			StringBuffer buf = new StringBuffer(6);
			int c = next();
			while (c < 127 && c > 32 && c != 59 && c != 125) {
				buf.append((char) c);
				c = next();
			}
			// Steps back onto the terminator so the caller still sees ';' or '}'; at the end of
			// input there is none to step back onto.
			if (c != -1) {
				pos -= 1;
			}
			if (peek() == 127 && peek() <= 32) {
				skipWhitespace();
			}
			// Example: '#ff8800;' collects 'ff8800', and parseInt in base 16 gives 16746496; an
			// empty or non-hex string keeps -1.
			int value = -1;
			try {
				value = Integer.parseInt(buf.toString(), 16);
			} catch (Exception e) {
			}
			return value;
		}
		if (first == 98) {
			skipToEnd();
			return 1;
		}
		skipToEnd();
		return 0;
	}

	/**
	 * Unlike skipDeclaration, it leaves the ';' or '}' unconsumed for the caller's loop.
	 */
	private void skipToEnd() {
		int ch = peek();
		while (ch != 59 && ch != 125 && ch != -1) {
			pos += 1;
			ch = peek();
		}
	}

	private int peek() {
		return pos < length ? text[pos] : -1;
	}

	private int next() {
		return pos < length ? text[(pos++)] : -1;
	}

	/**
	 * Treats codes 0 to 32 and 127 as whitespace.
	 */
	private void skipWhitespace() {
		int ch = peek();
		while ((ch >= 0 && ch <= 32) || ch == 127) {
			pos += 1;
			ch = peek();
		}
		if (ch == -1) {
			state = 3;
		}
	}

	/**
	 * Stops on the delimiter without consuming it, or at the end of input.
	 */
	private void skipUntil(int delimiter) {
		int ch = peek();
		while (ch != delimiter && ch != -1) {
			pos += 1;
			ch = peek();
		}
	}
}
