/*
 * Turns a numeric id into an Image from the application's resources, and both named getters go
 * through load.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the numbered images kept as /res/<id>.png.
 */
public final class ImageLoader {

    public static Image load(int id) {
        try {
            return Image.createImage("/res/" + id + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A missing or undecodable image gives null, so callers must check.
            return null;
        }
    }

    public static Image getImage(int id) {
        return load(id);
    }

    public static Image getFontSheet(int id) {
        return load(id);
    }
}
