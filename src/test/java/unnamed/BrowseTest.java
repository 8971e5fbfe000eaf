/*
 * Logs alice in with bob online, then walks through the contact list's view keys, the search on
 * key 9 and a nick's info screen. Visible rows are read through the visibleEntries field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 6: the contact list's views, search by id or nickname, and a nick's info. */
public class BrowseTest {

    @Test
    public void viewsSearchAndNickInfo() throws Exception {
        Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Phone.login("alice", "alice123");
        Phone.waitFor("bob online", () -> LoginTest.entry("bob").status == 0);
        ItemMenu list = ChatController.contactListScreen;

        // Key 7 lists the groups as rows. DOWN and FIRE open the second group, and LEFT then gives
        // the first group's members with the selection back at 0.
        Phone.press('7');
        assertEquals("[Bạn bè, Công việc]", visible().toString());
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("[dave]", names());
        Phone.press(Phone.LEFT);
        assertEquals(0, list.selectedIndex);
        assertEquals("[bob, carol, ghost]", names());
        Phone.press('1');
        // online buddies first
        assertEquals("[bob, carol, dave, ghost]", names());
        Phone.press('3');
        assertEquals("[]", names());

        // The rows change only some time after typing, so the test waits until "av" leaves dave
        // alone.
        Phone.press('9');
        Phone.type("av");
        Phone.waitFor("the search", () -> "[dave]".equals(names()));
        Phone.press(Phone.DOWN);
        // The first menu item on the selected row opens the info screen, whose title is the
        // nickname and whose body is the id.
        Phone.menu(1);
        TextScreen info = (TextScreen) ChatController.screen;
        assertEquals("Dave Võ", Phone.field(info, "title"));
        assertEquals("dave", Phone.field(info, "body"));
        bob.logout();
    }

    static Vector visible() throws Exception {
        return (Vector) Phone.field(ChatController.contactListScreen, "visibleEntries");
    }

    /**
     * Gives the names as a Vector's toString, such as "[bob, carol]". Reflection failures become
     * an AssertionError, so the method can be called inside waitFor lambdas.
     */
    static String names() {
        try {
            Vector names = new Vector();
            for (Object entry : visible()) {
                names.addElement(((ContactEntry) entry).name);
            }
            return names.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
