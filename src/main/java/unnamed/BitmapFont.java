/*
 * Draws text from one image sheet that holds a fixed-width glyph in each row, with the rows
 * stacked vertically. Constructing a font measures the cell size from the sheet and rebuilds the
 * shared static index tables. drawString and drawChar turn each character into a row index and
 * copy that row's region to the target Graphics. ASCII letters and digits get their index by
 * arithmetic, and other characters go through the three lookup maps. The tables are static, so
 * every font instance shares one layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    public int charHeight;
    public int charWidth;
    public Image sheet;

    /**
     * The order of this array is the row order in the sheet: symbol i is drawn from row i. Index
     * 20, the '?' entry, is the fallback glyph for unknown characters.
     */
    public static final char[] symbolChars = {
        '!', '\"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/',
        ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~'
    };

    /**
     * Must stay the same length as upperAccentChars, because initTables walks both arrays with
     * this one's length and pairs them by index.
     */
    public static final char[] lowerAccentChars = {
        '\u00e1', '\u00e0', '\u1ea3', '\u00e3', '\u1ea1', '\u00e2', '\u1ea5', '\u1ea7', '\u1ea9', '\u1eab', '\u1ead',
        '\u0103', '\u1eaf', '\u1eb1', '\u1eb3', '\u1eb5', '\u1eb7', '\u00e9', '\u00e8', '\u1ebb', '\u1ebd', '\u1eb9',
        '\u00ea', '\u1ebf', '\u1ec1', '\u1ec3', '\u1ec5', '\u1ec7', '\u00ed', '\u00ec', '\u1ec9', '\u0129', '\u1ecb',
        '\u00f3', '\u00f2', '\u1ecf', '\u00f5', '\u1ecd', '\u00f4', '\u1ed1', '\u1ed3', '\u1ed5', '\u1ed7', '\u1ed9',
        '\u01a1', '\u1edb', '\u1edd', '\u1edf', '\u1ee1', '\u1ee3', '\u00fa', '\u00f9', '\u1ee7', '\u0169', '\u1ee5',
        '\u01b0', '\u1ee9', '\u1eeb', '\u1eed', '\u1eef', '\u1ef1', '\u00fd', '\u1ef3', '\u1ef7', '\u1ef9', '\u1ef5',
        '\u0111'
    };

    public static final char[] upperAccentChars = {
        '\u00c1', '\u00c0', '\u1ea2', '\u00c3', '\u1ea0', '\u00c2', '\u1ea4', '\u1ea6', '\u1ea8', '\u1eaa', '\u1eac',
        '\u0102', '\u1eae', '\u1eb0', '\u1eb2', '\u1eb4', '\u1eb6', '\u00c9', '\u00c8', '\u1eba', '\u1ebc', '\u1eb8',
        '\u00ca', '\u1ebe', '\u1ec0', '\u1ec2', '\u1ec4', '\u1ec6', '\u00cd', '\u00cc', '\u1ec8', '\u0128', '\u1eca',
        '\u00d3', '\u00d2', '\u1ece', '\u00d5', '\u1ecc', '\u00d4', '\u1ed0', '\u1ed2', '\u1ed4', '\u1ed6', '\u1ed8',
        '\u01a0', '\u1eda', '\u1edc', '\u1ede', '\u1ee0', '\u1ee2', '\u00da', '\u00d9', '\u1ee6', '\u0168', '\u1ee4',
        '\u01af', '\u1ee8', '\u1eea', '\u1eec', '\u1eee', '\u1ef0', '\u00dd', '\u1ef2', '\u1ef6', '\u1ef8', '\u1ef4',
        '\u0110'
    };

    /**
     * initTables replaces these starting values when a font is constructed; with the current
     * arrays they become 32, 135, 42, 161 and 68, in declaration order.
     */
    public static int digitBase = 0;
    public static int lowerBase = 1;
    public static int upperBase = 2;
    public static int lowerAccentBase = 3;
    public static int upperAccentBase = 4;
    public static CharHashMap lowerAccentMap;
    public static CharHashMap upperAccentMap;
    public static CharHashMap symbolMap;

    public BitmapFont(Image sheet, int dummy) {
        this.sheet = sheet;
        // The sheet holds 228 glyph rows: 32 symbols, 10 digits, 26 upper case, 67 upper accented,
        // 26 lower case and 67 lower accented. An image 2280 pixels tall therefore gives 10-pixel
        // cells.
        this.charHeight = this.sheet.getHeight() / 228;
        this.charWidth = this.sheet.getWidth();
        // The cell is one pixel narrower than the sheet, so the image's last column is never
        // copied, and each character advances by the sheet width minus one.
        this.charWidth--;
        initialize();
    }

    // Glyph rows in the sheet: symbols, digits, upper case, upper accented, lower case, lower accented
    private static void initTables() {
        // Each base is the running sum of the row counts before it, so reordering these lines
        // would shift every glyph. Example: upperAccentBase = 42 + 26 = 68.
        digitBase = symbolChars.length;
        upperBase = digitBase + 10;
        upperAccentBase = upperBase + 26;
        lowerBase = upperAccentBase + upperAccentChars.length;
        lowerAccentBase = lowerBase + 26;

        // The draw methods treat a negative result from get as a miss.
        lowerAccentMap = new CharHashMap(97);
        upperAccentMap = new CharHashMap(97);
        symbolMap = new CharHashMap(37);

        // Accented characters map straight to absolute sheet rows; for example, the first lower
        // accented character maps to row 161. symbolMap below stores only the array index, which
        // equals the row because symbols start at row 0.
        for (int i = 0; i < lowerAccentChars.length; i++) {
            lowerAccentMap.put(lowerAccentChars[i], i + lowerAccentBase);
            upperAccentMap.put(upperAccentChars[i], i + upperAccentBase);
        }

        for (int i = 0; i < symbolChars.length; i++) {
            symbolMap.put(symbolChars[i], i);
        }
    }

    private static void initialize() {
        initTables();
    }

    /**
     * x advances by charWidth for every character, spaces included, so the string spans
     * txt.length() * charWidth pixels; y never changes, so there is no wrapping. Example: 'c'
     * resolves to row lowerBase + 2 = 137 and is copied from source y = 137 * charHeight.
     */
    public final void drawString(Graphics g, int x, int y, String txt) {
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);

            if (ch != ' ') {
                int fontIndex = 20;

                if (ch >= 'a' && ch <= 'z') {
                    fontIndex = lowerBase + ch - 'a';
                } else if (ch >= 'A' && ch <= 'Z') {
                    fontIndex = upperBase + ch - 'A';
                } else if (ch >= '0' && ch <= '9') {
                    fontIndex = digitBase + ch - '0';
                } else {
                    // Characters that are not ASCII letters or digits are tried against the lower
                    // accented map, then the upper accented map, then the symbols. Anything else,
                    // including tabs and newlines, draws row 20.
                    fontIndex = lowerAccentMap.get(ch);
                    if (fontIndex < 0) {
                        fontIndex = upperAccentMap.get(ch);
                    }
                    if (fontIndex < 0) {
                        fontIndex = symbolMap.get(ch);
                    }
                    if (fontIndex < 0) {
                        fontIndex = 20;
                    }
                }

                g.drawRegion(sheet, 0, fontIndex * charHeight, charWidth, charHeight, 0, x, y, Graphics.LEFT | Graphics.TOP);
            }
            x += charWidth;
        }
    }

    /**
     * Uses the same lookup as drawString for a single character, but leaves advancing x to the
     * caller; a space draws nothing.
     */
    public final void drawChar(Graphics g, int x, int y, char ch) {
        if (ch == ' ') {
            return;
        }

        int fontIndex = 20;

        if (ch >= 'a' && ch <= 'z') {
            fontIndex = lowerBase + ch - 'a';
        } else if (ch >= 'A' && ch <= 'Z') {
            fontIndex = upperBase + ch - 'A';
        } else if (ch >= '0' && ch <= '9') {
            fontIndex = digitBase + ch - '0';
        } else {
            fontIndex = lowerAccentMap.get(ch);
            if (fontIndex < 0) {
                fontIndex = upperAccentMap.get(ch);
            }
            if (fontIndex < 0) {
                fontIndex = symbolMap.get(ch);
            }
            if (fontIndex < 0) {
                fontIndex = 20;
            }
        }

        g.drawRegion(sheet, 0, fontIndex * charHeight, charWidth, charHeight, 0, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
