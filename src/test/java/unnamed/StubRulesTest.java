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
        Phone.stub();
    }

    /** Logs in with the program's Hasher answers; gives the server's answer to the login packet. */
    static Ymsg loginWith(String id, String password) throws Exception {
        Socket socket = new Socket("scs.msg.yahoo.com", 5050);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        new Ymsg(87, "1", id).write(socket.getOutputStream());
        String[] answers = Hasher.hashCredentials(password, Ymsg.read(in).get("94"));
        new Ymsg(84, "0", id, "6", answers[0], "96", answers[1]).write(socket.getOutputStream());
        return Ymsg.read(in);
    }

    @Test
    public void hashCredentialsAreAcceptedAndWrongPasswordRefused() throws Exception {
        assertEquals(85, loginWith("carol", "carol123").service);
        assertEquals(84, loginWith("carol", "carol12").service);
        assertEquals(84, loginWith("nobody", "carol123").service);
    }

    @Test
    public void encoderReadsTheNicknameList() throws Exception {
        Ymsg cookies = loginWith("dave", "dave123");
        String y = cookies.all("59").get(0).substring(2).split(";")[0];
        String t = cookies.all("59").get(1).substring(2).split(";")[0];
        Encoder encoder = new Encoder(y, t);
        assertEquals("Alice Trần", encoder.translate("ALICE"));
        assertEquals("bob", encoder.translate("bob"));
        assertEquals("alice", new Encoder("x", "y").translate("alice"));
    }

    @Test
    public void sessionReadsBuddyListAndStatus() throws Exception {
        Ymsg cookies = loginWith("alice", "alice123");
        ChatSession session = new ChatSession(null);
        session.roster = new AccountInfo();
        session.onReceive(bytes(cookies), 0);
        session.onReceive(bytes(new Ymsg(241, "65", "Friends", "7", "bob", "7", "carol", "65", "Work", "7", "dave")), 0);
        assertContact(session, "bob", "Bob Lê", "Friends");
        assertContact(session, "carol", "Carol Phạm", "Friends");
        assertContact(session, "dave", "Dave Võ", "Work");

        session.onReceive(bytes(new Ymsg(240, "7", "bob", "10", "2", "13", "1", "7", "carol", "10", "99", "19", "Học bài", "13", "1")), 0);
        assertEquals(true, contact(session, "bob").verified);
        assertEquals("Busy!", contact(session, "bob").avatarUrl);
        assertEquals("Học bài", contact(session, "carol").avatarUrl);
        session.onReceive(bytes(new Ymsg(240, "7", "bob")), 0);
        assertEquals(false, contact(session, "bob").verified);
        assertEquals("", contact(session, "bob").avatarUrl);
    }

    static byte[] bytes(Ymsg packet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.write(out);
        return out.toByteArray();
    }

    /** The contact as the contact list takes it: the first record of that name. */
    static Profile contact(ChatSession session, String name) {
        for (Object o : session.roster.contacts) {
            if (((Profile) o).name.equals(name)) {
                return (Profile) o;
            }
        }
        throw new AssertionError(name + " is not in the roster");
    }

    static void assertContact(ChatSession session, String name, String nick, String group) {
        Profile contact = contact(session, name);
        assertEquals(nick, contact.note);
        assertEquals(group, contact.host);
        assertEquals(1515563606, contact.level);
    }
}
