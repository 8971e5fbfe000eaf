/*
 * Contract for screens that paint themselves, take a scroll amount and handle keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void draw(Graphics graphics);

    void setScroll(int scroll);

    void handleKey(char key);
}
