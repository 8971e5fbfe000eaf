/*
 * Logs in as alice on the stub and adds the nick emma from the contact list menu. Her group is
 * chosen on the contact list itself, lent to the form. The test then checks that the list gets
 * back its own listener and editable state, and that emma is in the group both locally and on the
 * stub. Adding zoe, who has no account, must show the refusal alert and add no row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: add a nick with a group picked from the borrowed group list; an id with no account is refused. */
public class AddNickTest {

    @Test
    public void addNick() throws Exception {
        ystub.YahooStub stub = Phone.stub();
        Phone.login("alice", "alice123");
        ItemMenu list = ChatController.contactListScreen;
        MenuListener owner = list.listener;

        Phone.menu(4);
        Phone.type("emma");
        // the group list, read-only, lent to the form
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(list, ChatController.screen);
        // While lent, the list is expected to report selectedIndex -2.
        assertEquals(-2, list.selectedIndex);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(owner, list.listener);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the contact list", () -> ChatController.screen == list);
        assertFalse(list.readOnly);
        assertEquals("Công việc", LoginTest.entry("emma").group);
        Phone.waitFor("emma on the server", () -> stub.accounts.get("alice").groups.get("Công việc").contains("emma"));

        Phone.menu(4);
        Phone.type("zoe");
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("zoe tu choi: no such Yahoo! ID", Phone.alert());
        assertTrue(BrowseTest.names().indexOf("zoe") < 0);
        for (Object entry : list.entries) {
            assertFalse(((ContactEntry) entry).name.equals("zoe"));
        }
    }
}
