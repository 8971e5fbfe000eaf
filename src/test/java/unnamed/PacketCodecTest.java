/*
 * Encodes a DataPacket with PacketCodec and decodes it again, checking the header fields, repeated
 * keys, entry order and non-ASCII values. The last test feeds ChatSession.onReceive raw bytes
 * written by ystub's Ymsg, so the input does not come from the codec being tested, and checks that
 * the buddy list becomes Profiles in the roster.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import ystub.Ymsg;

/** YMSG packets as the session writes and reads them. */
public class PacketCodecTest {

    @Test
    public void packetWithSeveralEntriesRoundTrips() {
        DataPacket dp = new DataPacket();
        dp.version = 15;
        dp.service = 241;
        dp.status = 12;
        dp.sessionId = new byte[] { 1, 2, 3, 4 };
        dp.addEntry("65", "Bạn bè");
        dp.addEntry("7", "alice");
        // The same key appears twice, and both entries must come back in their original order.
        dp.addEntry("7", "bob");
        dp.addEntry("14", "xin chào :-)");
        byte[] bytes = PacketCodec.encodePacket(dp);

        // Bytes 8 and 9 hold the body length, high byte first, after a 20-byte header. The 0xFF
        // masks stop bytes above 127 from going negative; for example, a 300-byte body is stored
        // as 0x01 0x2C.
        assertEquals(bytes.length - 20, (bytes[8] & 0xFF) << 8 | bytes[9] & 0xFF);
        DataPacket back = PacketCodec.decodePacket(bytes);
        assertEquals(15, back.version);
        assertEquals(241, back.service);
        assertEquals(12, back.status);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.sessionId);
        assertEquals(4, back.entries.size());
        String[][] expected = { { "65", "Bạn bè" }, { "7", "alice" }, { "7", "bob" }, { "14", "xin chào :-)" } };
        for (int i = 0; i < expected.length; i++) {
            NamedValue entry = (NamedValue) back.entries.elementAt(i);
            assertEquals(expected[i][0], entry.key);
            assertEquals(expected[i][1], entry.value);
        }
        // When a key repeats, getValue gives the value of the first entry with that key.
        assertEquals("alice", back.getValue("7"));
    }

    @Test
    public void shortPacketKeepsItsLastValue() {
        // A body shorter than the header: the buddy-offline notice, 240 with 7=<id> alone.
        DataPacket dp = new DataPacket();
        // version, status and sessionId keep their defaults, and only the body matters here.
        dp.service = 240;
        dp.addEntry("7", "bob");
        DataPacket back = PacketCodec.decodePacket(PacketCodec.encodePacket(dp));
        assertEquals(1, back.entries.size());
        // The one entry comes back whole; the body is shorter than the header.
        assertEquals("bob", back.getValue("7"));
    }

    @Test
    public void buddyListGivesEachBuddyOnceWithItsOwnFlags() throws Exception {
        // The session has no connection, and its roster is set up by hand so that onReceive has
        // somewhere to put contacts.
        ChatSession session = new ChatSession(null);
        session.roster = new AccountInfo();
        // the login's 85 builds the nickname table (no list service here: ids stay as they are)
        session.onReceive(packet(85, "59", "Y=y;", "59", "T=t;"), 0);
        // Each 65 sets the group for the 7 entries after it, so carol keeps "Bạn bè" and dave gets
        // "Công việc". Only bob is followed by a 241 entry, and only bob is expected to be online.
        session.onReceive(packet(241, "65", "Bạn bè", "7", "bob", "241", "0", "7", "carol", "65", "Công việc", "7", "dave"), 0);
        String[] names = { "bob", "carol", "dave" };
        String[] groups = { "Bạn bè", "Bạn bè", "Công việc" };
        assertEquals(3, session.roster.contacts.size());
        for (int i = 0; i < names.length; i++) {
            Profile buddy = (Profile) session.roster.contacts.elementAt(i);
            assertEquals(names[i], buddy.name);
            assertEquals(groups[i], buddy.group);
            assertEquals(i == 0, buddy.online);
        }
    }

    /**
     * Writes the packet with ystub's Ymsg, so its bytes are what the server would send.
     */
    private static byte[] packet(int service, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Ymsg(service, entries).write(bytes);
        return bytes.toByteArray();
    }
}
