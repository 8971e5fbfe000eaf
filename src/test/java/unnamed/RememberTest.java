/*
 * Logs in with remember password and hide nick ticked, and checks that the status form opens on
 * value 12. It then builds a new LoginForm, as at the next start, which must already hold the id,
 * the password and the hide flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: remember password fills the form at the next start; hide nick preselects Invisible. */
public class RememberTest {

    @Test
    public void rememberedAndHidden() throws Exception {
        Phone.stub();
        Phone.behindLicence();
        Phone.fillIn("alice", "alice123");
        // Each DOWN and FIRE pair ticks the next row below the password; the last pair presses OK.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the contact list", () -> ChatController.screen == ChatController.contactListScreen);

        Phone.menu(2);
        StatusForm status = (StatusForm) ChatController.screen;
        assertEquals(12, status.getChoiceValue());

        LoginForm next = new LoginForm(176, 208, ChatController.normalFont, ChatController.normalFont, null);
        assertEquals("alice", ((TextBox) Phone.field(next, "nameInput")).getText());
        assertEquals("alice123", ((TextBox) Phone.field(next, "passwordInput")).getText());
        assertEquals(true, next.hideNick);
    }
}
