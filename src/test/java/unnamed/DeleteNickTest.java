package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import ystub.Ymsg;

/** Job 10: delete a nick: gone from the list and from the server's list. */
public class DeleteNickTest {

    @Test
    public void deleteNick() throws Exception {
        ystub.YahooStub stub = Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Phone.login("alice", "alice123");
        // an invitation answered No first: the alert box's next OK is still an OK
        bob.send(new Ymsg(24, "1", "bob", "50", "bob", "57", "bob-1", "58", "vao day", "52", "alice"));
        assertEquals("vao day", Phone.alert());
        Phone.press(Phone.DOWN, Phone.FIRE);
        bob.await(26, "54", "alice");
        Phone.press('1', Phone.DOWN);
        assertEquals("carol", ((ContactEntry) BrowseTest.visible().elementAt(1)).name);

        Phone.menu(5);
        assertEquals("Bạn có chắc chắn xóa", Phone.alert());
        Phone.press(Phone.FIRE);
        Phone.waitFor("carol gone", () -> BrowseTest.names().equals("[bob, dave, ghost]"));
        assertEquals(3, ChatController.contactListScreen.entries.size());
        Phone.waitFor("carol gone from the server", () -> !stub.accounts.get("alice").hasBuddy("carol"));
        assertFalse(stub.accounts.get("alice").hasBuddy("carol"));
    }
}
