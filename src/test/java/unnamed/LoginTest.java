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
        Phone.waitFor("bob online", () -> entry("bob").index == 0);

        Vector entries = ChatController.contactListScreen.entries;
        assertEquals(4, entries.size());
        assertEquals("Bob Lê", entry("bob").pronunciation);
        assertEquals("Bạn bè", entry("bob").example);
        assertEquals("Carol Phạm", entry("carol").pronunciation);
        assertEquals("Bạn bè", entry("carol").example);
        assertEquals(1515563606, entry("carol").index);
        assertEquals("Dave Võ", entry("dave").pronunciation);
        assertEquals("Công việc", entry("dave").example);
        assertEquals(1515563606, entry("dave").index);
        assertEquals("ghost", entry("ghost").pronunciation);
        bob.logout();
    }

    static WordEntry entry(String id) {
        Vector entries = ChatController.contactListScreen.entries;
        for (int i = 0; i < entries.size(); i++) {
            WordEntry entry = (WordEntry) entries.elementAt(i);
            if (entry.word.equals(id)) {
                return entry;
            }
        }
        throw new AssertionError(id + " is not listed");
    }
}
