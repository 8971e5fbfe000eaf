/*
 * Full-screen status picker with eight radio rows, the last of which holds a free-text box, and an
 * OK button below them. handleKey moves a cursor over nine positions. Enter either records the row
 * under the cursor as choice or, on OK, sends event 256 to the listener, and 'a' sends 259.
 * Callers then read the result through getChoiceValue and getText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusForm extends Widget {
    private BitmapFont font;
    private Image offIcon;
    private Image onIcon;
    /**
     * Positions 0 to 7 are the rows and 8 is the OK button.
     */
    private byte cursor;
    /**
     * The row last picked with Enter, which starts at 0.
     */
    public byte choice;
    private TextBox textInput;
    private ActionListener listener;
    private String title;
    /**
     * Maps each row index to the value that getChoiceValue returns. Row 7, the custom text row,
     * yields 99.
     */
    private int[] choiceValues = new int[]{0, 2, 9, 5, 4, 6, 12, 99};

    public StatusForm(Widget parent, BitmapFont font, ActionListener listener) {
        this.listener = listener;
        this.font = font;
        this.offIcon = ImageLoader.load(6);
        this.onIcon = ImageLoader.load(7);
        this.textInput = new TextBox(font);
        // The text box's position is set in draw, each time row 7 is painted.
        this.textInput.setWidth(150);
        this.title = "Trạng thái";
    }

    public final void draw(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        graphics.setColor(UiConstants.primaryColor);
        graphics.drawRect(0, 0, UiConstants.screenWidth - 1, UiConstants.screenHeight - 1);
        graphics.setClip(1, 1, UiConstants.screenWidth - 2, UiConstants.headerHeight);
        // Tiles the header background image across the full width inside the header clip.
        for (int tileX = 0; tileX < UiConstants.screenWidth - 2; tileX += TextBar.background.getWidth()) {
            graphics.drawImage(TextBar.background, 1 + tileX, 2, Graphics.TOP | Graphics.LEFT);
        }
        // The title is centered on the screen width, offset by the widget's left edge.
        int titleX = this.left + (UiConstants.screenWidth - this.title.length() * ChatController.smallFont.charWidth) / 2;
        ChatController.smallFont.drawString(graphics, titleX, this.top + 1, this.title);
        graphics.drawLine(0, UiConstants.headerHeight, UiConstants.screenWidth, UiConstants.headerHeight);
        graphics.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        int rowY = UiConstants.headerHeight + 5;
        // rows 0..6 are fixed statuses, row 7 holds the custom text input
        for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
            // The "on" icon marks the chosen row, and the offset centers the icon against the
            // small font's line height.
            graphics.drawImage(choice == rowIndex ? this.onIcon : this.offIcon, 17, rowY + 1 + (ChatController.smallFont.charHeight - 15 >> 1), Graphics.TOP | Graphics.LEFT);
            if (rowIndex == 7) {
                this.textInput.setPosition(32, rowY);
                this.textInput.draw(graphics);
                graphics.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
            } else {
                this.font.drawString(graphics, 32, rowY, UiConstants.statusNames[rowIndex]);
            }
            if (rowIndex == this.cursor) {
                graphics.setColor(16744448);
                if (rowIndex == 7) {
                    // The custom row's highlight is a fixed 168 pixels wide, which covers the
                    // 150-pixel text box.
                    graphics.drawRect(15, rowY - 1, 168, ChatController.smallFont.charHeight + 3);
                } else {
                    // A fixed row's highlight spans the icon and the label: label length times
                    // charWidth, plus 17.
                    graphics.drawRect(15, rowY - 1, UiConstants.statusNames[rowIndex].length() * this.font.charWidth + 17, ChatController.smallFont.charHeight);
                }
            }
            // Rows are stacked one small-font line apart, so the OK button's y depends on that
            // font's height.
            rowY += ChatController.smallFont.charHeight;
        }
        // The OK highlight and its text sit 9 to 10 pixels below the last row.
        if (this.cursor == 8) {
            graphics.setColor(16744448);
            graphics.drawRect(59, rowY + 9, this.font.charWidth * 2 + 6, ChatController.smallFont.charHeight + 3);
        }
        this.font.drawString(graphics, 60, rowY + 10, "OK");
    }

    public final void setScroll(int scroll) {
        this.textInput.setScroll(scroll);
    }

    public final int getChoiceValue() {
        return this.choiceValues[this.choice];
    }

    public final String getText() {
        return this.textInput.getText();
    }

    public final void handleKey(char key) {
        // Up and down wrap over 0 to 8, and only row 7 makes the text box active.
        if (key == '\uffff') {
            if (this.cursor > 0) {
                this.cursor--;
            } else {
                this.cursor = 8;
            }
            this.textInput.active = this.cursor == 7;
            return;
        }
        if (key == '\ufffe') {
            if (this.cursor < 8) {
                this.cursor++;
            } else {
                this.cursor = 0;
            }
            this.textInput.active = this.cursor == 7;
            return;
        }
        if (key == '\n') {
            // Enter on OK reports 256 only when a listener exists. Otherwise Enter records the
            // cursor position as choice.
            if (this.cursor == 8 && this.listener != null) {
                this.listener.handleEvent(this, 256);
                return;
            }
            // Picking row 7 selects the custom status, whose text is read later through getText.
            this.choice = this.cursor;
            return;
        }
        if (key == 'a') {
            if (this.listener != null) {
                this.listener.handleEvent(this, 259);
            }
        } else {
            // All other keys go to the text box whatever the cursor, but it is active only while
            // the cursor is on row 7.
            this.textInput.handleKey(key);
        }
    }
}
