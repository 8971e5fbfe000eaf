/*
 * Base full-screen widget with a title band: it occupies the whole screen minus a top strip of
 * headerHeight, and draw paints the background, the centred title over an optional tiled image,
 * and then the content, in that order. The font is static, so each constructor replaces it for
 * every TextBar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBar extends Widget {

    public static Image background;
    /**
     * Read when the class loads, so it is null if smallFont is not built yet; every constructor
     * overwrites it.
     */
    public static BitmapFont font = ChatController.smallFont;
    public String text = "";

    public TextBar(Widget parent) {
        this(parent, ChatController.smallFont);
    }

    public TextBar(Widget parent, BitmapFont font) {
        TextBar.font = font;
        setPosition((short) 0, (short) 0);
        super.setSize(UiConstants.screenWidth, UiConstants.screenHeight);
        // headerHeight is read here, so it must be final before construction.
        innerTop += UiConstants.headerHeight;
        innerHeight -= UiConstants.headerHeight;
    }

    @Override
    public void draw(Graphics graphic) {
        paintBackground(graphic);
        paintText(graphic);
        paintContent(graphic);
    }

    public void paintText(Graphics graphic) {
        // The title band starts one header height below top.
        short y = (short) (top + UiConstants.headerHeight);
        graphic.setClip(innerLeft, y, innerWidth, UiConstants.headerHeight);
        if (background != null) {
            // Tiles the image across the band, starting one pixel below its top.
            for (int i = 0; i < width; i += background.getWidth()) {
                for (int j = 0; j < UiConstants.headerHeight; j += background.getHeight()) {
                    graphic.drawImage(background, innerLeft + i, y + j + 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (font != null) {
            // The shift applies to the whole difference; example: innerWidth 249, charWidth 6 and
            // 10 characters give (249 - 60) >> 1 = 94, while text wider than the area gives a
            // negative offset.
            short x = (short) (innerLeft + (innerWidth - font.charWidth * text.length() >> 1));
            y = (short) (y + (UiConstants.headerHeight - font.charHeight >> 1));
            font.drawString(graphic, x, y, text);
        }
    }

    public final void setText(String newText) {
        if (newText.compareTo(text) != 0) {
            text = newText;
        }
    }
    
    public final void clipToBounds(Graphics graphic) {
        graphic.setClip(left, top, width, height);
    }
}
