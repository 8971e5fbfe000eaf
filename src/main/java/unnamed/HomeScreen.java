/*
 * Fills the screen with a background colour and scrolls an image sideways in a 10-pixel strip one
 * third of the way down, advanced by setScroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen implements Drawable {
    
    private int offset = 0;

    private Image image = ImageLoader.load(9);

    private int imageX;

    /**
     * This initializer reads image, so it must stay after the field that loads it.
     */
    private int imageWidth = image.getWidth();

    public HomeScreen(BitmapFont font) {
        this.imageX = (UiConstants.screenWidth - imageWidth) >> 1;
    }

    public final void draw(Graphics g) {
        g.setColor(UiConstants.activeLayout);
        g.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        g.setClip(this.imageX, UiConstants.screenHeight / 3, imageWidth, 10);
        g.drawImage(image, imageX + offset, UiConstants.screenHeight / 3, Graphics.TOP | Graphics.LEFT);
        // A second copy one image width to the left fills the gap that the first leaves as offset
        // grows.
        g.drawImage(image, imageX + offset - image.getWidth(), UiConstants.screenHeight / 3, Graphics.TOP | Graphics.LEFT);
    }

    public final void setScroll(int scroll) {
        // The argument is ignored: each call moves 5 pixels and wraps to 0 past the image width.
        offset += 5;
        if (offset > image.getWidth()) {
            offset = 0;
        }
    }

    public final void handleKey(char key) {
    }

}
