package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * widget: component of an UI screen
 *
 */
public class Widget implements Drawable {

    // outer bounds
    public short left, top, width, height;
    // inner bounds: content area
    // by default it is shrinked by border width from outer
    public short innerLeft, innerTop, innerWidth, innerHeight;

    public boolean fillBackground;
    public int backgroundColor;
    public Image backgroundImage;

    /**
     * number of pixels for border. if 0 or less, the border is disabled
     */
    public byte borderWidth = 1;

    public Widget() {
        backgroundColor = 0x00ffffff;
        fillBackground = true;
    }

    /**
     * position of the widget
     */
    public final void setPosition(short x, short y) {
        left = x;
        top = y;
        updateInnerBounds();
    }

    public final void setSize(short w, short h) {
        width = w;
        height = h;
        updateInnerBounds();
    }

    /**
     * Must run again whenever borderWidth changes; setPosition and setSize call it, but assigning
     * borderWidth directly does not.
     */
    public final void updateInnerBounds() {
        innerLeft = (short) (left + borderWidth);
        innerTop = (short) (top + borderWidth);
        // The border is taken off both sides: width 100 with borderWidth 1 gives innerWidth 98.
        innerWidth = (short) (width - (borderWidth << 1));
        innerHeight = (short) (height - (borderWidth << 1));
    }

    /** draw this control to Graphics */
    public void draw(Graphics canvas) {
        // Background first, so content paints over the fill and the border.
        paintBackground(canvas);
        paintContent(canvas);
    }

    public final void paintBackground(Graphics canvas) {
        // Clip to the outer bounds so image tiles that overhang the right or bottom edge are cut
        // off.
        canvas.setClip(left, top, width, height);
        // fill the background
        if (fillBackground) {
            if (backgroundImage == null) {
                canvas.setColor(backgroundColor);
                canvas.fillRect(left, top, width, height);
            } else {
                // draw repeating image
                int imgw = backgroundImage.getWidth();
                int imgh = backgroundImage.getHeight();
                // Tiles start at the top-left corner; the last row and column may extend past the
                // bounds.
                for (int y = top; y < top + height; y += imgh) {
                    for (int x = left; x < left + width; x += imgw) {
                        canvas.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // draw the border
        if (borderWidth > 0) {
            canvas.setColor(UiConstants.primaryColor);
            // A width-1 by height-1 rectangle covers exactly width by height pixels, so the frame
            // stays inside the outer bounds.
            canvas.drawRect(left, top, width - 1, height - 1);
        }
    }

    public void paintContent(Graphics canvas) {
        // Subclasses draw after this call, so their content is clipped to the inner area.
        canvas.setClip(innerLeft, innerTop, innerWidth, innerHeight);
    }

    public void setScroll(int amount) {
    }

    public void handleKey(char key) {
    }
}
