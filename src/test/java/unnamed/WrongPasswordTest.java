package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: a wrong password gives the alert, then the login form again. */
public class WrongPasswordTest {

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Phone.stub();
        Phone.submit("alice", "bob123");
        assertEquals("Bạn đã nhập sai username hoặc password!", Phone.alert());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the login form", () -> ChatController.screen == ChatController.loginScreen);
    }
}
