/*
 * Tests the server rules that the emulator tests depend on: Hasher's answers to the login
 * challenge, NicknameList lookup with the login's cookies, ChatSession's parsing of buddy lists
 * and statuses, and how the server routes conferences. loginWith runs the raw login exchange and
 * also supplies the cookie packets for the two tests after it. bytes serialises a Ymsg for
 * onReceive, and contact and assertContact read the session's roster.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import ystub.Ymsg;

/** The stub-facing rules the jobs rest on: the login answer, the nickname list, buddy list and status parsing. */
public class StubRulesTest {

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once for the class, so every test shares one server.
        Phone.stub();
    }

    /** Logs in with the program's Hasher answers; gives the server's answer to the login packet. */
    static Ymsg loginWith(String id, String password) throws Exception {
        Socket socket = new Socket("scs.msg.yahoo.com", 5050);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // A 87 carrying the id asks for the challenge, and the reply's key 94 holds it.
        new Ymsg(87, "1", id).write(socket.getOutputStream());
        String[] answers = Hasher.hashCredentials(password, Ymsg.read(in).get("94"));
        // The two computed answers go out as keys 6 and 96 of the 84 login packet.
        new Ymsg(84, "0", id, "6", answers[0], "96", answers[1]).write(socket.getOutputStream());
        // The next packet is the server's verdict: 85 when the login is accepted, 84 when it is
        // refused.
        return Ymsg.read(in);
    }

    @Test
    public void hashCredentialsAreAcceptedAndWrongPasswordRefused() throws Exception {
        assertEquals(85, loginWith("carol", "carol123").service);
        // A password one character short and an unknown id are both refused with 84.
        assertEquals(84, loginWith("carol", "carol12").service);
        assertEquals(84, loginWith("nobody", "carol123").service);
    }

    @Test
    public void nicknameListIsReadOverHttp() throws Exception {
        Ymsg cookies = loginWith("dave", "dave123");
        // Each 59 value has a two-character prefix and then the cookie up to ';'. For example,
        // "Y=abc;x" gives "abc".
        String y = cookies.all("59").get(0).substring(2).split(";")[0];
        String t = cookies.all("59").get(1).substring(2).split(";")[0];
        NicknameList nicknames = new NicknameList(y, t);
        // "ALICE" finds alice's nickname, so the lookup ignores case. An id with no nickname, or a
        // table read with bad cookies, gives the id back unchanged.
        assertEquals("Alice Trần", nicknames.translate("ALICE"));
        assertEquals("bob", nicknames.translate("bob"));
        assertEquals("alice", new NicknameList("x", "y").translate("alice"));
    }

    @Test
    public void sessionReadsBuddyListAndStatus() throws Exception {
        Ymsg cookies = loginWith("alice", "alice123");
        ChatSession session = new ChatSession(null);
        session.roster = new AccountInfo();
        // The login reply goes in first so that the nickname table exists before the 241 list,
        // which lets the contacts get their nicknames.
        session.onReceive(bytes(cookies), 0);
        session.onReceive(bytes(new Ymsg(241, "65", "Friends", "7", "bob", "7", "carol", "65", "Work", "7", "dave")), 0);
        assertContact(session, "bob", "Bob Lê", "Friends");
        assertContact(session, "carol", "Carol Phạm", "Friends");
        assertContact(session, "dave", "Dave Võ", "Work");

        // Each 7 starts one buddy's record, followed by that buddy's 13, 10 and 19. A 10 of 2
        // gives the fixed text "Busy!", while 99 takes its text from the 19.
        session.onReceive(bytes(new Ymsg(240, "7", "bob", "13", "1", "10", "2", "7", "carol", "13", "1", "10", "99", "19", "Học bài")), 0);
        assertEquals(true, contact(session, "bob").verified);
        assertEquals("Busy!", contact(session, "bob").awayMessage);
        assertEquals("Học bài", contact(session, "carol").awayMessage);
        // A 240 holding only the id marks bob as no longer verified and clears his away message.
        session.onReceive(bytes(new Ymsg(240, "7", "bob")), 0);
        assertEquals(false, contact(session, "bob").verified);
        assertEquals("", contact(session, "bob").awayMessage);
    }

    @Test
    public void conferenceRoutesToTheRoomsMembers() throws Exception {
        Buddy alice = Buddy.login("alice", "alice123");
        Buddy bob = Buddy.login("bob", "bob123");
        Buddy carol = Buddy.login("carol", "carol123");
        Buddy dave = Buddy.login("dave", "dave123");
        alice.send(new Ymsg(24, "1", "alice", "50", "alice", "57", "r", "58", "come", "52", "bob", "52", "carol"));
        // Each invitee's 52 list holds the other members, inviter included, but never the invitee.
        assertEquals("[alice, carol]", bob.await(24, "57", "r").all("52").toString());
        assertEquals("[alice, bob]", carol.await(24, "57", "r").all("52").toString());

        bob.send(new Ymsg(25, "1", "bob", "57", "r", "3", "alice"));
        assertEquals("bob", alice.await(25, "57", "r").get("53"));
        carol.send(new Ymsg(26, "1", "carol", "57", "r", "14", "no", "3", "alice"));
        // A decline (26) reaches the inviter and also reaches bob, who has already joined.
        assertEquals("carol", alice.await(26, "57", "r").get("54"));
        assertEquals("carol", bob.await(26, "57", "r").get("54"));

        alice.send(new Ymsg(28, "1", "alice", "57", "r", "51", "dave", "58", "come too", "52", "bob"));
        // A 28 adds dave later; his list leaves out carol, who declined.
        assertEquals("[alice, bob]", dave.await(28, "57", "r").all("52").toString());
        dave.send(new Ymsg(25, "1", "dave", "57", "r", "3", "alice"));
        bob.await(25, "53", "dave");

        // a message reaches the other joined members only
        bob.send(new Ymsg(29, "1", "bob", "57", "r", "14", "hi", "53", "alice"));
        assertEquals("bob", alice.await(29, "57", "r").get("3"));
        assertEquals("hi", dave.await(29, "57", "r").get("14"));
        alice.send(new Ymsg(27, "1", "alice", "57", "r", "3", "bob"));
        assertEquals("alice", bob.await(27, "57", "r").get("56"));
        // a closed socket leaves the room as a 27 does
        dave.logout();
        // Dave's socket closing sends bob the same 27, with 56 naming dave.
        assertEquals("dave", bob.await(27, "57", "r").get("56"));
        carol.send(new Ymsg(29, "1", "carol", "57", "r", "14", "me too"));
        bob.send(new Ymsg(29, "1", "bob", "57", "r", "14", "bye"));
        // Gives any stray 29 time to arrive; poll gives null when nothing came. Alice has left and
        // carol never joined, so neither one may get these messages.
        Thread.sleep(500);
        assertEquals(null, alice.poll(29));
        assertEquals(null, carol.poll(29));
        for (Buddy b : new Buddy[] { alice, bob, carol }) {
            b.logout();
        }
    }

    static byte[] bytes(Ymsg packet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.write(out);
        return out.toByteArray();
    }

    /** The contact as the contact list takes it: the first record of that name. */
    static Profile contact(ChatSession session, String name) {
        // Returns the first record with the name, so a duplicate name resolves to the earliest
        // record.
        for (Object o : session.roster.contacts) {
            if (((Profile) o).name.equals(name)) {
                return (Profile) o;
            }
        }
        throw new AssertionError(name + " is not in the roster");
    }

    static void assertContact(ChatSession session, String name, String nick, String group) {
        Profile contact = contact(session, name);
        assertEquals(nick, contact.nickname);
        assertEquals(group, contact.group);
        // Every listed contact is expected to have this same level number.
        assertEquals(1515563606, contact.level);
    }
}
