package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ystub.Ymsg;

/** Job 8: a status picked or typed in the status form reaches a buddy, and a buddy's shows in the list. */
public class StatusTest {

    @Test
    public void statusReachesBuddyAndBack() throws Exception {
        Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Phone.login("alice", "alice123");

        // Busy is the second row; OK is below the text row
        Phone.menu(2);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
        bob.await(240, "10", "2");
        Phone.waitFor("the contact list", () -> ChatController.screen == ChatController.contactListScreen);

        // the form keeps its cursor on OK; the text row is just above it
        Phone.menu(2);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.type("di hoc");
        Phone.press(Phone.DOWN, Phone.FIRE);
        Ymsg custom = bob.await(240, "10", "99");
        assertEquals("alice", custom.get("7"));
        assertEquals("di hoc", custom.get("19"));

        bob.send(new Ymsg(3, "10", "2"));
        Phone.waitFor("bob busy", () -> LoginTest.entry("bob").status == 2);
        assertEquals("Busy!", LoginTest.entry("bob").message);
        bob.send(new Ymsg(3, "10", "99", "19", "an com"));
        Phone.waitFor("bob's own status", () -> LoginTest.entry("bob").status == 99);
        assertEquals("an com", LoginTest.entry("bob").message);
        bob.logout();
    }
}
