/*
 * Scrollable menu of named items, drawn inside a Widget frame, with a ProgressBar that tracks the
 * first visible row. addItem grows the list and the bar's range. paintContent draws the visible
 * slice with the selected row highlighted. handleKey moves a wrapping selection, keeps it in view,
 * and reports each pick to the listener as the item's id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionList extends Widget {
    private BitmapFont font;
    private Vector items = new Vector();
    public int selected;
    private ActionListener listener;
    private ProgressBar scrollBar;
    /**
     * The row height comes from the shared small font, while the constructor counts the visible
     * rows with the font passed in.
     */
    private int rowHeight = ChatController.smallFont.charHeight;

    public OptionList(Widget parent, ActionListener listener, BitmapFont font, short left, short top, short width, short height) {
        this.font = font;
        // Clamps the box so its bottom edge never passes the screen height.
        if (top + height > UiConstants.screenHeight) {
            height = (short) (UiConstants.screenHeight - top);
        }
        // trim the height so that it holds whole rows
        short adjustedHeight = (short) (height - (height - 2) % (rowHeight + 2));
        // With rowHeight 10, a height of 55 gives 53 % 12 = 5, so 50. That holds four rows of 12
        // plus a 2-pixel border.
        setPosition(left, top);
        setSize(width, adjustedHeight);
        selected = 0;
        this.listener = listener;
        scrollBar = new ProgressBar(this, (byte) 1);
        scrollBar.setPosition((short) (innerLeft + innerWidth - 5), innerTop);
        scrollBar.setSize((short) 5, innerHeight);
        // Progress is the number of rows that fit, and handleKey uses it as the size of the
        // visible window.
        scrollBar.setProgress(innerHeight / (this.font.charHeight + 2));
        scrollBar.setValue(0);
        fillBackground = true;
    }

    public final ItemRecord addItem(String name, short id) {
        ItemRecord item = new ItemRecord(name, id);
        items.addElement(item);
        // The range follows the item count, so the bar can scroll across every item.
        scrollBar.setRange(items.size());
        return item;
    }

    public final void paintContent(Graphics graphics) {
        graphics.setClip(innerLeft, innerTop, innerWidth - 1, innerHeight);
        // The scroll bar is drawn only when the rows overflow, and its 5-pixel strip is then
        // clipped out of the row area.
        if (items.size() * (rowHeight + 2) > innerHeight) {
            scrollBar.draw(graphics);
            graphics.setClip(innerLeft, innerTop, innerWidth - 5 - 1, innerHeight);
        }
        // value is the index of the first visible item, and the selected row's y is measured from
        // it.
        int value = scrollBar.value;
        int highlightY;
        int clipY = highlightY = innerTop + (selected - value) * (rowHeight + 2) + 1;
        graphics.setClip(innerLeft, clipY - 1, innerWidth, rowHeight + 3);
        // Tiles the logo image across the selected row, vertically centered, as its background.
        int imageY = clipY + (rowHeight + 2 - UiConstants.logoImage.getHeight() >> 1);
        for (int offsetX = 0; offsetX < innerWidth; offsetX += UiConstants.logoImage.getWidth()) {
            graphics.drawImage(UiConstants.logoImage, innerLeft + offsetX, imageY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(UiConstants.activeTheme);
        graphics.drawRect(innerLeft, highlightY, innerWidth, rowHeight + 1);
        graphics.setClip(innerLeft, innerTop, innerWidth, innerHeight);
        int textY = innerTop + 1;
        for (int index = value; index < items.size(); index++) {
            ItemRecord item;
            // Disabled items are drawn in the white font, and handleKey ignores picks on them.
            if ((item = (ItemRecord) items.elementAt(index)).enabled) {
                font.drawString(graphics, innerLeft + 1, textY, item.name);
            } else {
                ChatController.whiteFont.drawString(graphics, innerLeft + 1, textY, item.name);
            }
            textY += rowHeight + 2;
        }
    }

    /**
     * The value is ignored, since the list scrolls only through handleKey.
     */
    public final void setScroll(int scroll) {
    }

    public final void handleKey(char key) {
        int previous = selected;
        // '\ufffe' moves the selection down, '\uffff' moves it up, both wrapping around
        if (key == '\ufffe') {
            if (selected < items.size() - 1) selected++;
            else selected = 0;
        } else if (key == '\uffff') {
            if (selected > 0) selected--;
            else selected = items.size() - 1;
        } else if (key != '\n' && key != '\u00ff') {
            // 'a' reports event 256 whatever is selected. Any other key does nothing.
            if (key == 'a' && listener != null) {
                listener.handleEvent(this, 256);
            }
        } else {
            ItemRecord item;
            if (listener != null && (item = (ItemRecord) items.elementAt(selected)).enabled) {
                listener.handleEvent(this, item.id);
            }
        }
        // keep the selected row inside the visible window
        if (selected != previous) {
            // With progress 4 and value 0, moving to row 4 calls moveBy(4 - 0 - 4 + 1) = 1,
            // bringing rows 1 to 4 into view. Wrapping to row 0 calls moveBy(0 - value).
            if (selected >= scrollBar.value + scrollBar.progress) {
                scrollBar.moveBy(selected - scrollBar.value - scrollBar.progress + 1);
            } else if (selected < scrollBar.value) {
                scrollBar.moveBy(selected - scrollBar.value);
            }
        }
    }
}
