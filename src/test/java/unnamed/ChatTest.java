package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ystub.Ymsg;

/** Job 7: chat both ways, with the unread mark, BUZZ, emoticons and the chat menu. */
public class ChatTest {

    @Test
    public void chatBothWays() throws Exception {
        Phone.stub();
        Buddy bob = Buddy.login("bob", "bob123");
        Buddy carol = Buddy.login("carol", "carol123");
        Buddy dave = Buddy.login("dave", "dave123");
        Phone.login("alice", "alice123");
        Phone.waitFor("bob online", () -> LoginTest.entry("bob").status == 0);

        // bob is the first row of the list
        Phone.press(Phone.FIRE);
        Phone.waitFor("the chat", () -> ChatController.screen == ChatController.chatScreen);
        ChatWindow chat = ChatController.chatScreen;
        Phone.type("xin chao");
        Phone.press(Phone.FIRE);
        assertEquals("xin chao", bob.await(6, "4", "alice").get("14"));

        bob.send(new Ymsg(6, "1", "bob", "5", "alice", "14", "hi :-)\rok"));
        Phone.waitFor("bob's answer", () -> chat.current.lines.size() == 3);
        // the emoticon is drawn from the sheet: marker 2, then its index
        assertEquals("Bob Lê" + "hi \2\0", ((ChatLine) chat.current.lines.elementAt(1)).text);
        // a line break starts a new line
        assertEquals("ok", ((ChatLine) chat.current.lines.elementAt(2)).text);

        // up to the status bar: the emoticon picker inserts the text of the first emoticon
        Phone.press(Phone.UP, Phone.FIRE, Phone.FIRE);
        assertEquals(":)", ((TextBox) Phone.field(chat, "input")).getText());
        // BUZZ is the next icon
        Phone.press(Phone.UP, Phone.RIGHT, Phone.FIRE);
        assertEquals("<ding>", bob.await(6, "4", "alice").get("14"));

        carol.send(new Ymsg(6, "1", "carol", "5", "alice", "14", "<ding>"));
        Phone.waitFor("carol's room", () -> chat.conversations.size() == 2);
        // unread: marked in the list of chats
        assertTrue(((ChatRoom) chat.conversations.elementAt(1)).unread);
        assertTrue(chat.hasUnread());
        // a word longer than a line is split over the lines
        String word = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        dave.send(new Ymsg(6, "1", "dave", "5", "alice", "14", word));
        Phone.waitFor("dave's lines", () -> chat.conversations.size() == 3
                && ("Dave Võ" + word).equals(text((ChatRoom) chat.conversations.elementAt(2))));
        // menu: next conversation (the menu stays open for another), then close it
        Phone.menu(1);
        assertEquals("carol", chat.current.name);
        assertEquals("Carol Phạm" + "BUZZ!!!", ((ChatLine) chat.current.lines.elementAt(0)).text);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, chat.conversations.size());
        assertEquals("bob", chat.current.name);
        bob.logout();
        carol.logout();
        dave.logout();
    }

    /** The lines of a room, joined. */
    static String text(ChatRoom room) {
        String text = "";
        for (int i = 0; i < room.lines.size(); i++) {
            text += ((ChatLine) room.lines.elementAt(i)).text;
        }
        return text;
    }
}
