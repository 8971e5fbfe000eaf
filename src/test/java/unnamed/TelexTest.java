package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: Telex typing in a text box, here the login form's id field. */
public class TelexTest {

    @Test
    public void vieetjBecomesViet() throws Exception {
        Phone.behindLicence();
        Phone.type("vieetj");
        TextBox name = (TextBox) Phone.field(ChatController.loginScreen, "nameInput");
        Phone.waitFor("the last letter to be committed", () -> name.getText().length() == 4);
        assertEquals("việt", name.getText());
    }
}
