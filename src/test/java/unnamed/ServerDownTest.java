package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: with no server to reach, the alert, then the login form again. */
public class ServerDownTest {

    @Test
    public void unreachableServerIsReported() throws Exception {
        Phone.submit("alice", "alice123");
        assertEquals("Không thể kết nối được với máy chủ yahoo!", Phone.alert());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the login form", () -> ChatController.screen == ChatController.loginScreen);
    }
}
