/*
 * Opens the login form's menu, picks About, and checks that the alert text names the version and
 * the author. Phone.field reads the alert's text, and the test then confirms that OK returns to
 * the login form.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the login menu's About shows the version and the author; OK goes back. */
public class AboutTest {

    @Test
    public void aboutShowsVersionAndAuthor() throws Exception {
        Phone.behindLicence();
        // The test expects the second menu entry to be About.
        Phone.press(Phone.MENU, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the about alert", () -> ChatController.screen == ChatController.alertScreen);
        String text = (String) Phone.field(ChatController.alertScreen, "text");
        assertTrue(text, text.indexOf("Vi-Chat version 1.2.5") >= 0 && text.indexOf("Trần Hoàng Phương") >= 0);
        // FIRE dismisses the alert.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the login form", () -> ChatController.screen == ChatController.loginScreen);
        assertSame(ChatController.loginScreen, ChatController.screen);
    }
}
