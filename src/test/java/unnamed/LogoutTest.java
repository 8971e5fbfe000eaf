package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: log out, and buddies see it offline; then the login menu's Exit ends the MIDlet. */
public class LogoutTest {

    @Test
    public void logoutThenExit() throws Exception {
        Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Phone.login("alice", "alice123");
        bob.await(240, "7", "alice");

        Phone.menu(7);
        Phone.waitFor("the login form", () -> ChatController.screen == ChatController.loginScreen);
        bob.await(240, "10", null);

        Phone.menu(3);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(MainCanvas.midlet) == null);
        bob.logout();
    }
}
