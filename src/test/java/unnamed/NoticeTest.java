package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: a message to an id with no account brings the server's notice in an alert. */
public class NoticeTest {

    @Test
    public void serverNoticeIsShown() throws Exception {
        Phone.stub();
        Phone.login("alice", "alice123");
        Phone.press('1', Phone.UP, Phone.FIRE);
        Phone.waitFor("the chat with ghost", () -> ChatController.screen == ChatController.chatScreen);
        assertEquals("ghost", ChatController.chatScreen.current.name);
        Phone.type("alo");
        Phone.press(Phone.FIRE);
        assertEquals("ghost is not a Yahoo! ID.", Phone.alert());
    }
}
