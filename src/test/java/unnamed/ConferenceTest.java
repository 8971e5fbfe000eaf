package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ystub.Ymsg;

/** Job 11: a conference from the contact list menu; invitees join or decline, messages reach the members. */
public class ConferenceTest {

    @Test
    public void conference() throws Exception {
        Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Buddy carol = Buddy.login("carol", "carol123");
        Phone.login("alice", "alice123");
        Phone.waitFor("bob and carol online", () -> LoginTest.entry("bob").status == 0 && LoginTest.entry("carol").status == 0);
        ChatWindow chat = ChatController.chatScreen;

        // tick bob and carol, then the pick menu's OK
        Phone.menu(3);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.menu(1);
        Phone.waitFor("the room", () -> ChatController.screen == chat);
        String room = chat.current.name;
        assertTrue(chat.current.conference);
        Ymsg invitation = bob.await(24, "57", room);
        assertEquals("alice", invitation.get("50"));
        assertTrue(invitation.all("52").contains("carol"));
        carol.await(24, "57", room);

        bob.send(new Ymsg(25, "1", "bob", "57", room, "3", "alice"));
        carol.send(new Ymsg(26, "1", "carol", "57", room, "14", "ban roi", "3", "alice"));
        assertEquals("carol:ban roi", Phone.alert());
        Phone.press(Phone.FIRE);

        Phone.type("chao");
        Phone.press(Phone.FIRE);
        Ymsg message = bob.await(29, "57", room);
        assertEquals("alice", message.get("3"));
        assertEquals("chao", message.get("14"));
        bob.send(new Ymsg(29, "1", "bob", "57", room, "14", "hi", "53", "alice"));
        Phone.waitFor("bob's message in the room", () -> chat.current.lines.size() == 2);
        assertEquals("bob" + "hi", ((ChatLine) chat.current.lines.elementAt(1)).text);

        // closing the room leaves it
        Phone.menu(5);
        bob.await(27, "56", "alice");

        // a second conference in the same run is a room of its own
        Phone.menu(3);
        Phone.press(Phone.FIRE);
        Phone.menu(1);
        Phone.waitFor("the second room", () -> ChatController.screen == chat && !room.equals(chat.current.name));
        bob.await(24, "57", chat.current.name);

        // invited by bob: Yes joins and opens the room
        bob.send(new Ymsg(24, "1", "bob", "50", "bob", "57", "bob-1", "58", "vao day", "52", "alice"));
        assertEquals("vao day", Phone.alert());
        Phone.press(Phone.FIRE);
        Phone.waitFor("bob's room", () -> chat.current != null && "bob-1".equals(chat.current.name) && ChatController.screen == chat);
        bob.await(25, "53", "alice");
    }
}
