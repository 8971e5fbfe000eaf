package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable screen with a TextBar header and wrapped text/image content.
 * Scrolling assumes 15 pixels per step.
 */
public final class ScrollableTextScreen extends TextBar {
    
    // --- Parent / Previous Screen ---
    /**
     * Previous screen to return to when BACK is pressed.
     */
    private Drawable previousScreen;

    
    // --- Scrolling & Layout ---
    /**
     * Scrollbar used to page long content.
     */
    private ProgressBar scrollBar;
    
    // --- Data ---
    /**
     * Optional image displayed above text content.
     */
    private Image image;
    /**
     * Wrapped text lines shown in the content region.
     */
    private Vector lines;

    /**
     * Display text for the screen.
     */
    private String text4;

    /**
     * Creates the screen with a top text bar and scroll bar.
     */
    public ScrollableTextScreen(Widget parent) {
        super(parent);
        
        this.setText(UiConstants.nickInfoLabel);
        
        lines = new Vector();
        
        // A scroll step is 15 pixels, so progress is the number of steps that fit in the content
        // area; a height of 150 gives 10.
        scrollBar = new ProgressBar(this, (byte) 1);
        scrollBar.setPosition((short) (innerLeft + innerWidth - 5),
                (short) (innerTop + 1));
        scrollBar.setSize((short) 5, (short) (innerHeight - 1));
        scrollBar.setProgress(innerHeight / 15);
        scrollBar.setRange(0);
        scrollBar.setValue(0);
        setText("--->><<---");
    }
    
    /**
     * Sets the text/image content and computes scroll range.
     *  */
    public final void setContent(String text, Image image) {
        // The range and value are reset before wrapping so a stale position from earlier content
        // is discarded.
        scrollBar.setRange(0);
        scrollBar.setValue(0);
        
        this.text4 = text;
        
        this.image = image;
        wrapText();
        
        int h = 0;
        
        if(this.image != null) {
            h = this.image.getHeight();
        }
        
        // Total content height is the image height plus one font height per line.
        h += lines.size() * (ChatController.normalFont.charHeight);
        
        // The range counts the steps beyond one visible page; 300 pixels with a progress of 10
        // gives 20 - 10 = 10.
        scrollBar.setRange(h / 15 - scrollBar.progress);
        // Saves the current screen so goBack can restore it.
        previousScreen = ChatController.screen;
        ChatController.screen = this;
    }
    
    /**
     * Restores the previous screen as the active UI.
     */
    private void goBack() {
        ChatController.screen = previousScreen;
    }
    
    /**
     * Paints the scrollable content and scroll bar.
     */
    public final void paintContent(Graphics g) {
        scrollBar.draw(g);
        
        g.setClip(innerLeft, innerTop, innerWidth, innerHeight);
        g.setColor(UiConstants.primaryColor);
        g.drawLine(0, innerTop, width, innerTop);
        
        // The narrower clip keeps text out of the 5-pixel scroll bar column.
        g.setClip(innerLeft, innerTop, innerWidth - 5, innerHeight);
        
        // Converts the scroll position to a pixel offset at 15 pixels per step.
        int y2 = scrollBar.value * 15;
        int y = innerTop + 5;
        
        int start = 0;
        
        if(image != null) {
            if(y2 < y + image.getHeight()) {
                g.drawImage(image,
                        innerLeft + ((innerWidth - image.getWidth()) >> 1),
                        y - y2, Graphics.TOP | Graphics.LEFT);
                y += image.getHeight() - y2;
            } else {
                // Past the image, the offset becomes a starting line index at 15 pixels per line,
                // clamped at 0.
                start = (y2 - image.getHeight()) / 15;
                if(start < 0)
                    start = 0;
            }
        } else {
            start = y2 / 15;
        }
        
        // Drawing stops after the last line or once y reaches the bottom of the content area.
        for(int i = start, x = innerLeft + 5;
                        i < lines.size() && (y < innerTop + innerHeight);
                        i++, y += (ChatController.normalFont.charHeight)) {
            ChatController.normalFont.drawString(
                    g, x, y, (String) lines.elementAt(i));
        }
    }
    
    /**
     * Handles scrolling and back navigation.
     */
    public final void handleKey(char key) {

        if(key == 'a') {
            goBack();
        } else if(key == '\uffff') {
            if(scrollBar.value > 0) {
                scrollBar.moveBy(-1);
            }
        } else if(key == '\ufffe') {
            // Scrolling down stops at scrollBar.remaining.
            if(scrollBar.value < scrollBar.remaining) {
                scrollBar.moveBy(1);
            }
        }
    }
    
    /**
     * Returns the next wrapped word chunk for layout.
     */
    private String nextWord(String text, int pos) {
        int len = text.length();
        String word;
        char c;
        if(pos >= len)
            return "";
        else {
            if(text.charAt(pos) == ' ')
                return " ";
            
            word = "";
            
            // Chunks are capped at (innerWidth - 10) / charWidth characters, 10 pixels narrower
            // than the content, so long words are split.
            for(int i = 0, maxChars = (innerWidth - 10) /
                            (ChatController.normalFont.charWidth); ((pos + i) <
                            len && ((c = text.charAt(pos + i)) != ' ')) &&
                            i < maxChars; ++i) {
                word += c;
            }
            
            return word;
        }
    }
    
    /**
     * Wraps content text into lines sized to the widget width.
     */
    private void wrapText() {
        // split the text into lines that fit the content width
        lines.removeAllElements();
        
        int len = text4.length();
        int done = 0;
        String str = "";
        String word = "";
        int maxChars = (innerWidth - 10) /
                        (ChatController.normalFont.charWidth);
        int width = 0;
        
        do {
            word = nextWord(text4, done);

            // A chunk that would overflow starts a new line, and the flushed line is trimmed to
            // drop its trailing space.
            if((width + word.length()) > maxChars) {
                width = 0;
                lines.addElement(str.trim());

                str = "";
            }
            
            str += word;
            done += word.length();
            width += word.length();
            
        } while(done < len);
        
        if(str.length() > 0)
            lines.addElement(str);
    }
}
