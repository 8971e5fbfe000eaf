package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Modal message box widget for displaying text with word wrapping.
 * Supports centered options (e.g., OK, Yes/No).
 * Displays as an overlay on top of the previous screen.
 */
public final class MessageBox extends Widget implements ActionListener {
    
    // --- UI Components ---
    /**
     * Previously active screen (to restore after close).
     */
    private Drawable previousScreen;

    
    // --- Rendering & Layout ---
    /**
     * Font used to render text.
     */
    private BitmapFont font;

    
    // --- Data ---
    /**
     * Vector of wrapped text lines.
     */
    private Vector lines;

    /**
     * Message text to display.
     */
    private String text;
    
    /**
     * MessageBox configuration flags:
     * Bit 0 (1) - Horizontally centered
     * Bit 1 (2) - Vertically centered
     */
    private int flags;
    
    /**
     * Callback notified when an option is selected.
     */
    private ActionListener listener;
    
    /**
     * Currently selected option index.
     */
    private int selectedIndex;
    
    /**
     * Option labels (e.g., OK, Yes, No).
     */
    private String[] options;
    /**
     * Flags per option.
     */
    private int[] optionFlags;

    /**
     * Creates a message box with the provided parent, controller, and font.
     */
    public MessageBox(Widget parent, ChatController controller, BitmapFont font) {
        super();
        
        this.font = font;
        lines = new Vector();
        // Both centering bits are set by default, so a box laid out before show is called is
        // centered on both axes.
        flags = 1 | 2;
        // Packs alpha, red, green and blue into one int; all four at 0xff give 0xFFFFFFFF.
        backgroundColor = 0xff << 24 | 0xff << 16 | 0xff << 8 | 0xff;
    }
    
    /**
     * Shows the message box with text, options, and flags.
     * Option set 0 shows a single OK option, option set 1 shows Yes/No.
     */
    public final void show(String text, ActionListener l, int widgetWidth, int options,
            int flags) {
        backgroundColor = UiConstants.activeLayout;
        
        this.listener = l;
        this.text = text;
        // Old lines are cleared here because wrapText only appends to the vector.
        lines.removeAllElements();
        this.width = (short) widgetWidth;
        // Leaves a one-pixel border on each side; a width of 120 leaves 118 pixels for text.
        innerWidth = (short) (width - 2);
        // Halves the free space to center the box; a screen of 176 and a width of 120 give a left
        // of 28.
        left = (short) ((UiConstants.screenWidth - width) >> 1);
        this.flags = flags;
        selectedIndex = 0;
        if(options == 0) {
            this.options = new String[1];
            this.optionFlags = new int[1];
            this.options[0] = UiConstants.okLabel;
            this.optionFlags[0] = 256;
        } else if(options == 1) {
            this.options = new String[2];
            this.options[0] = UiConstants.yesLabel;
            this.options[1] = UiConstants.noLabel;
            this.optionFlags = new int[2];
            this.options[0] = UiConstants.yesLabel;
            this.options[1] = UiConstants.noLabel;
        }
        // Wrapping depends on innerWidth being set above, since a chunk is capped at innerWidth /
        // charWidth characters.
        wrapText();
        // The current screen is saved before it is replaced, so draw can paint it underneath and
        // key handling can restore it.
        previousScreen = ChatController.screen;
        ChatController.screen = this;
    }
    
    /**
     * Draws the underlying screen first, then the message box overlay.
     */
    public final void draw(Graphics g) {
        // First paint old screen, then dialog
        previousScreen.draw(g);
        super.draw(g);
    }
    
    /**
     * Draws message content and the selectable option line.
     */
    public final void paintContent(Graphics g) {
        super.paintContent(g);
        
        
        drawLines(g);
        
        g.setColor(UiConstants.primaryColor);
        
        int x;
        int y;
        String buf = null;
        
        if(options.length > 1) {
            // With two options the second label comes first, so Yes/No prints as "No  Yes".
            buf = options[1] + "  " + options[0];
        } else {
            buf = options[0];
        }
        
        // Draw the separator
        x = innerLeft + ((innerWidth - font.charWidth * buf.length()) >> 1);
        // The option line sits one character height plus 2 pixels above the bottom, inside the
        // space that wrapText reserves.
        y = innerTop + innerHeight - font.charHeight - 2;
        
        g.drawLine(innerLeft, y, innerLeft + innerWidth, y);
        ((BitmapFont) font).drawString(g, x, y,
                buf);
    }
    
    /**
     * Returns the next word chunk from the text at the given position.
     */
    private String nextChunk(String text, int pos) {
        // Returns "" at the end of the text and a single space when pos is on a space. Otherwise
        // it returns up to innerWidth / charWidth non-space characters, so a word longer than a
        // line is split.
        int endPos = text.length();
        String result;
        char c;
        
        if(pos >= endPos)
            return "";
        else {
            if(text.charAt(pos) == ' ')
                return " ";
            
            result = "";
            
            for(int i = 0;
                            ((pos + i) < endPos) &&
                            (((c = text.charAt(pos + i)) != ' ')) &&
                            i < (innerWidth / (font.charWidth));
                            ++i) {
                result += c;
            }
            
            return result;
        }
    }
    
    /**
     * Wraps the source text into lines and computes layout size.
     *  */
    private void wrapText() {
        int len = text.length();
        int done = 0;
        String str = "";
        String word = "";
        // Line capacity in characters, which assumes a fixed-width font; 118 / 6 gives 19.
        int maxChars = (innerWidth / (font.charWidth));
        
        int lineLen = 0;
        
        do {
            word = nextChunk(text, done);
            // When the next chunk would overflow, the current line is flushed first and the chunk
            // starts a new line.
            if((lineLen + word.length()) > maxChars) {
                lineLen = 0;
                // trim drops the space chunk that ended the flushed line.
                lines.addElement(str.trim());
                str = "";
            }
            str += word;
            done += word.length();
            lineLen += word.length();
        } while(done < len);
        
        // The final partial line is added without trimming.
        if(str.length() > 0)
            lines.addElement(str);
        
        // One character height per wrapped line; 3 lines at 8 pixels give 24.
        innerHeight = (short) (lines.size() * font.charHeight);
        
        // separator + padding
        innerHeight += 5 + font.charHeight;
        // The outer height adds the one-pixel border above and below.
        height = (short) (innerHeight + 2);
        
        // Recalculate left/top given flags.
        if((flags & 1) != 0) {
            left = (short) ((UiConstants.screenWidth - width) >> 1);
        }
        if((flags & 2) != 0) {
            top = (short) ((UiConstants.screenHeight - height) >> 1);
        }
        
        top = (short) ((UiConstants.screenHeight - height) >> 1);
        // The inner origin is offset by the border, so it must follow the final left and top.
        innerLeft = (short) (left + 1);
        innerTop = (short) (top + 1);
    }
    
    /**
     * Draws each wrapped line, centering it within the content width.
     */
    private void drawLines(Graphics g) {
        int y = innerTop;
        
        for(int i = 0; i < lines.size(); i++) {
            String str = (String) lines.elementAt(i);
            
            ((BitmapFont) font).drawString(g, innerLeft + ((innerWidth - str.length() * (font.charWidth)) >> 1),
                    y, str);
            y += font.charHeight;
        }
    }
    
    /**
     * Message box does not support scrolling.
     */
    public final void setScroll(int amount) {
    }
    
    /**
     * Handles option navigation and selection events.
     */
    public final void handleKey(char key) {
        // Enter restores the previous screen before the listener is notified. Option 0 reports 257
        // and any other option reports 258.
        if(key == '\n') {
            ChatController.screen = previousScreen;
            if(listener != null) {
                
                if(selectedIndex == 0)
                    listener.handleEvent(this, 257);
                else
                    listener.handleEvent(this, 258);
            }
        }
        // 'a' cancels: it reports 258, the same code as a non-first option, when a listener is
        // set.
        if(key == 'a') {
            if(listener != null) {
                listener.handleEvent(this, 258);
            }
            ChatController.screen = previousScreen;
            return;
        }
        // Selection wraps: up from the first option selects the last, and down from the last
        // selects the first.
        if(key == '\uffff') {
            if(selectedIndex > 0) {
                --selectedIndex;
            } else {
                selectedIndex = options.length - 1;
            }
            return;
        }
        if(key == '\ufffe') {
            if(selectedIndex < (options.length - 1)) {
                ++selectedIndex;
            } else {
                selectedIndex = 0;
            }
            return;
        }
    }
    
    /**
     * Command callback that closes the message box.
     */
    public final void handleEvent(Object src, int cmd) {
        // Any command closes the box, whatever cmd is.
        ChatController.screen = previousScreen;
    }
}
