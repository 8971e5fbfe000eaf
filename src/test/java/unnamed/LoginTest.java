/*
 * Logs alice in while bob is online and the server delays the body of its nickname list, then
 * checks that the contact list shows each buddy with the right nickname, group and status. entry,
 * which finds a listed buddy by id, is also called by other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 2: log in; the contact list holds every buddy with its nickname and group, online ones marked. */
public class LoginTest {

    @Test
    public void contactListHoldsEveryBuddy() throws Exception {
        // the nickname list's body comes a while after its headers
        Phone.stub().listPause = 500;
        Buddy bob = Buddy.login("bob", "bob123");
        Phone.login("alice", "alice123");
        // A status of 0 is the value this test waits for before it reads the list.
        Phone.waitFor("bob online", () -> entry("bob").status == 0);

        Vector entries = ChatController.contactListScreen.entries;
        // Four entries: bob, carol, dave and ghost.
        assertEquals(4, entries.size());
        assertEquals("Bob Lê", entry("bob").nickname);
        assertEquals("Bạn bè", entry("bob").group);
        assertEquals("Carol Phạm", entry("carol").nickname);
        assertEquals("Bạn bè", entry("carol").group);
        // carol and dave must both show this same status number, unlike bob's 0.
        assertEquals(1515563606, entry("carol").status);
        assertEquals("Dave Võ", entry("dave").nickname);
        assertEquals("Công việc", entry("dave").group);
        assertEquals(1515563606, entry("dave").status);
        // ghost has no nickname, so the id itself is shown.
        assertEquals("ghost", entry("ghost").nickname);
        bob.logout();
    }

    /**
     * Scans the list in order and returns the first entry whose name matches.
     */
    static ContactEntry entry(String id) {
        Vector entries = ChatController.contactListScreen.entries;
        for (int i = 0; i < entries.size(); i++) {
            ContactEntry entry = (ContactEntry) entries.elementAt(i);
            if (entry.name.equals(id)) {
                return entry;
            }
        }
        // A missing id fails the test with that id in the message, instead of returning null.
        throw new AssertionError(id + " is not listed");
    }
}
