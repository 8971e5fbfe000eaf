/*
 * A one-line text field drawn with a BitmapFont that takes phone keypad input by multi-tap.
 * handleKey applies backspace, delete and cursor moves at once. For keypad keys it holds a pending
 * character that repeated presses cycle through. setScroll adds elapsed ticks and commits that
 * character once commitDelay passes, and a different key commits it at once. commitKey inserts the
 * character through VietnameseTelex or directly, runs auto-replacement before a space and passes
 * the text to listener.setFilter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBox implements Drawable {

    public boolean bordered = true;

    private Graphics graphics;

    public StringBuffer text;

    public short originX;

    public short originY;

    private short width = 50;

    private short height = 15;

    /**
     * Set when the position or size changes; draw then recomputes the inner bounds from the border
     * setting.
     */
    private boolean dirty = true;

    public int cursor = 0;

    /**
     * Cursor x relative to innerX, set by drawText, so drawText must run before drawCursor in each
     * draw.
     */
    private int textOffset;

    private int lineY;

    private BitmapFont font;

    private int cursorBlinkTicks = 0;

    private short innerX;

    private short innerY;

    private short innerWidth;

    private short innerHeight;

    private int scrollPos = 0;

    public int borderColor = 0;

    public boolean active = false;

    public boolean passwordMode = false;

    public boolean telex = true;

    public boolean autoReplace = true;

    public Vector replacements;

    public int fillColor;

    public ItemMenu listener;

    private int commitDelay = 500;

    private int charSetOffset = 0;

    /**
     * Three sets of 12 entries, chosen by setInputMode through charSetOffset 0, 12 or 24: lower
     * case, upper case and digits only. Within a set, keys 1 to 9 map to 0 to 8, * to 9, 0 to 10
     * and # to 11.
     */
    private static final String[] keyTable = { ".,?!1_-@'<>", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "*+", " 0", "#", ".,?!1_-@'<>", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", "*+", " 0", "#", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };

    /**
     * Ticks since the last multi-tap press, or -1 when nothing is pending.
     */
    private int multiTapTimer = -1;

    private char lastKey;

    private char pendingKey = '\0';

    private String pendingChars = "";

    private int pendingIndex;

    private char pendingChar;

    public TextBox(BitmapFont font) {
        this.text = new StringBuffer();
        this.font = font;
        this.height = (short) (font.charHeight + 1);
        // setColor uses only the low 24 bits, so this is white.
        this.fillColor = 0xFFFFFFFF;
        this.borderColor = UiConstants.primaryColor;
    }

    public final void setInputMode(int mode) {
        commitDelay = 500;
        if (mode == 0) {
            charSetOffset = 0;
        } else if (mode == 1) {
            charSetOffset = keyTable.length / 3;
        } else if (mode == 2) {
            // With a delay of 0, the pending digit is committed by the next setScroll that adds
            // any positive ticks.
            commitDelay = 0;
            charSetOffset = keyTable.length * 2 / 3;
        }
    }

    public final void setText(String text) {
        this.text.delete(0, this.text.length());
        this.text.append(text);
        this.cursor = text.length();
        adjustScroll();
        this.dirty = true;
    }

    public final void setPosition(int x, int y) {
        this.originX = (short) x;
        this.originY = (short) y;
        this.dirty = true;
    }

    public final String getText() {
        return this.text.toString();
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            this.width = (short) width;
            this.innerWidth = (short) (this.width - 2);
            this.dirty = true;
        }
    }

    public final void setHeight(int height) {
        if (this.height != height) {
            this.height = (short) height;
            this.dirty = true;
        }
    }

    public final void draw(Graphics graphics) {
        this.graphics = graphics;
        if (this.dirty) {
            computeInnerBounds();
        }
        // The extra pixel in each direction is needed because drawRect covers width + 1 by height
        // + 1 pixels.
        graphics.setClip(this.originX, this.originY, this.width + 1, this.height + 1);
        if (this.bordered) {
            drawBorder();
        }
        drawText(this.text);
        // While a multi-tap character is pending, it is drawn at the cursor position, so the
        // cursor line is left out.
        if (pendingChars.length() == 0) {
            graphics.setClip(this.originX, this.originY, this.width + 1, this.height + 1);
            drawCursor();
        }
    }

    public final synchronized void handleKey(char key) {
        if (!active || key == 'a') {
            return;
        }
        // backspace
        if (key == 8) {
            if (cursor <= 0 || cursor > text.length()) {
                return;
            }
            cursor--;
            text.deleteCharAt(cursor);
            // When the deleted character was the first one shown, the window moves back one so a
            // character still shows before the cursor.
            if (cursor == scrollPos && scrollPos > 0) {
                scrollPos--;
            }
            pendingChars = "";
            adjustScroll();
            if (this.listener != null) {
                this.listener.setFilter(text.toString());
            }
            return;
        }
        // delete
        if (key == 127) {
            if (cursor >= text.length()) {
                return;
            }
            text.deleteCharAt(cursor);
            adjustScroll();
            pendingChars = "";
            if (this.listener != null) {
                this.listener.setFilter(text.toString());
            }
            return;
        }
        // cursor left
        if (key == 65533) {
            if (cursor <= 0) {
                return;
            }
            cursor--;
            // A value above 300 makes the cursor visible at once instead of waiting out the hidden
            // phase of the blink.
            cursorBlinkTicks = 301;
            adjustScroll();
            return;
        }
        // cursor right
        if (key == 65532) {
            if (cursor >= text.length()) {
                return;
            }
            cursor++;
            cursorBlinkTicks = 301;
            adjustScroll();
            return;
        }
        // multi-tap input: repeated presses of the same key cycle through its characters
        if (key >= 30 && key < 128) {
            lastKey = key;
            int index = 0;
            // Keys other than 1 to 9, *, 0 and # fall through to index 0.
            if ((key >= '1') && (key <= '9')) {
                index = key - '1';
            }
            if (key == '*') {
                index = 9;
            } else if (key == '0') {
                index = 10;
            } else if (key == '#') {
                index = 11;
            }
            // A different key commits the previous pending character before a new cycle starts; in
            // mode 0, pressing 2, 2, 3 shows a, then b, then commits b and shows d.
            if (lastKey != pendingKey && pendingKey != '\0') {
                commitKey();
                pendingKey = '\0';
                pendingIndex = 0;
            }
            pendingChars = keyTable[index + charSetOffset];
            if (lastKey == pendingKey || pendingKey == '\0') {
                multiTapTimer = 0;
                if (pendingKey != '\0') {
                    pendingIndex++;
                }
                // The modulo wraps the cycle, so a fifth press of 2 in mode 0 shows a again.
                pendingIndex = pendingIndex % pendingChars.length();
                pendingChar = pendingChars.charAt(pendingIndex);
                pendingKey = lastKey;
            }
            return;
        }
    }

    public final void setCursor(int newCursor) {
        this.cursor = newCursor;
        adjustScroll();
    }

    private void adjustScroll() {
        // The window holds innerWidth / charWidth columns. With 48 pixels and 6-pixel characters
        // that is 8, so cursor 10 with scrollPos 0 moves scrollPos to 2, plus one more when a
        // partial column remains. innerWidth is 0 until setWidth or a draw sets it.
        if (cursor - scrollPos > innerWidth / font.charWidth) {
            scrollPos += cursor - scrollPos - innerWidth / font.charWidth;
            if (innerWidth % font.charWidth > 0) {
                scrollPos++;
            }
        } else if (cursor - scrollPos < 0 && scrollPos >= 0) {
            // Moving left of the window sets scrollPos to the cursor itself.
            scrollPos -= scrollPos - cursor;
        }
    }

    /**
     * True when the text just before pos equals pattern; false when fewer than pattern.length()
     * characters precede pos.
     */
    private boolean matchesAt(String pattern, int pos) {
        int patLen = pattern.length();
        if (patLen > pos) {
            return false;
        }
        for (int i = 0; i < patLen; i++) {
            if (pattern.charAt(i) != text.charAt(pos - patLen + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each rule is a two-string array holding a pattern and its replacement, and only the first
     * rule that matches before the cursor is applied. This runs before the space is inserted, so
     * rule {"u", "you"} turns "see u" into "see you" and the space follows.
     */
    private void applyReplacements() {
        if (autoReplace && replacements != null) {
            for (int i = 0; i < replacements.size(); i++) {
                String[] rule = (String[]) replacements.elementAt(i);
                String pattern = rule[0];
                if (matchesAt(pattern, cursor)) {
                    cursor -= pattern.length();
                    text.delete(cursor, cursor + pattern.length());
                    text.insert(cursor, rule[1]);
                    cursor += rule[1].length();
                    adjustScroll();
                    return;
                }
            }
        }
    }

    private void commitKey() {
        pendingChars = "";
        if (autoReplace && pendingChar == ' ') {
            applyReplacements();
        }
        if (telex) {
            // With empty text the character goes at 0 whatever the cursor holds; the cursor
            // advances only when addTelexChar returns false.
            int pos = text.length() > 0 ? cursor : 0;
            if (!VietnameseTelex.addTelexChar(text, pos, pendingChar)) {
                cursor++;
                adjustScroll();
            }
        } else {
            text.insert(cursor++, pendingChar);
            adjustScroll();
        }
        pendingKey = lastKey;
        multiTapTimer = -1;
        pendingIndex = 0;
        pendingKey = 0;
        if (this.listener != null) {
            this.listener.setFilter(text.toString());
        }
    }

    public final void setScroll(int scroll) {
        // The blink counter and the multi-tap timer advance by the same ticks, but the timer runs
        // only while a character is pending.
        cursorBlinkTicks += scroll;
        if (multiTapTimer >= 0) {
            multiTapTimer += scroll;
        }
        if (multiTapTimer > commitDelay) {
            commitKey();
        }
        // An inactive box drops any pending character without committing it.
        if (!active) {
            pendingKey = '\0';
            pendingChars = "";
        }
    }

    private void drawCursor() {
        if (!active) {
            return;
        }
        // Blink cycle: hidden while the counter is 0 to 300, shown from 301 to 1000, then reset to
        // 0.
        if (cursorBlinkTicks > 1000) {
            cursorBlinkTicks = 0;
            return;
        }
        if (cursorBlinkTicks > 300) {
            graphics.setColor(0);
            graphics.drawLine(innerX + textOffset, innerY + lineY, innerX + textOffset, innerY + lineY + font.charHeight);
        }
    }

    private void drawBorder() {
        graphics.setColor(fillColor);
        graphics.fillRect(originX, originY, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(originX, originY, width, height);
    }

    private void computeInnerBounds() {
        innerX = originX;
        innerY = originY;
        innerWidth = width;
        innerHeight = height;
        if (bordered) {
            innerX++;
            innerY++;
            innerWidth -= 2;
            innerHeight -= 2;
        }
        dirty = false;
    }

    private void drawText(StringBuffer str) {
        int x = innerX + 1;
        int y = innerY;
        int length = str.length();
        textOffset = (cursor - scrollPos) * font.charWidth;
        lineY = 0;
        // The loop runs up to length inclusive, so a pending character at the end of the text is
        // still drawn. Every character from the cursor onward shifts one cell to the right.
        if (pendingChars.length() > 0) {
            // draw the pending multi-tap character at the cursor position
            for (int i = scrollPos; i <= length; i++) {
                char ch;
                if (i == cursor) {
                    ch = pendingChars.charAt(pendingIndex);
                    font.drawChar(graphics, x, y, ch);
                    x += font.charWidth;
                    if (x >= innerX + innerWidth) {
                        return;
                    }
                }
                if (i == length) {
                    return;
                }
                // Password mode masks committed characters only; the pending one is shown as
                // typed.
                if (passwordMode) {
                    ch = '*';
                } else {
                    ch = str.charAt(i);
                }
                font.drawChar(graphics, x, y, ch);
                x += font.charWidth;
                if (x >= innerX + innerWidth) {
                    return;
                }
            }
            return;
        }
        int end;
        end = length;
        for (int i = scrollPos; i < end; i++) {
            char ch;
            if (passwordMode) {
                ch = '*';
            } else {
                ch = str.charAt(i);
            }
            font.drawChar(graphics, x, y, ch);
            x += font.charWidth;
            // Stops once a drawn character reaches the inner right edge; the clip trims whatever
            // lies past the box.
            if (x >= innerX + innerWidth) {
                return;
            }
        }
    }
}
