package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 10: delete a nick: gone from the list and from the server's list. */
public class DeleteNickTest {

    @Test
    public void deleteNick() throws Exception {
        ystub.YahooStub stub = Phone.stub();
        Phone.login("alice", "alice123");
        Phone.press('1', Phone.DOWN);
        assertEquals("carol", ((WordEntry) BrowseTest.visible().elementAt(1)).word);

        Phone.menu(5);
        assertEquals("Bạn có chắc chắn xóa", Phone.alert());
        Phone.press(Phone.FIRE);
        Phone.waitFor("carol gone", () -> BrowseTest.words().equals("[bob, dave, ghost]"));
        assertEquals(3, ChatController.contactListScreen.entries.size());
        Phone.waitFor("carol gone from the server", () -> !stub.accounts.get("alice").hasBuddy("carol"));
        assertFalse(stub.accounts.get("alice").hasBuddy("carol"));
    }
}
