/*
 * Downloads a key|value list over HTTP when constructed and answers lookups against it. The
 * constructor calls fetchList, which posts with the t and y cookies, reads the reply up to its end
 * mark, decodes it and hands it to parseList, which fills the parallel keys and values vectors.
 * translate maps a name to its value with a case-insensitive match that folds only ASCII letters,
 * and returns its input when there is no match.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NicknameList {

    private String cookieY;

    private String cookieT;

    private Vector keys;

    private Vector values;

    public NicknameList(String cookieY, String cookieT) {
        this.cookieY = cookieY;
        this.cookieT = cookieT;
        // keys and values are parallel: values[i] belongs to keys[i], so the two must always grow
        // together.
        this.keys = new Vector(200);
        this.values = new Vector(200);
        fetchList();
    }

    private void fetchList() {
        try {
            HttpConnection conn = (HttpConnection) Connector.open("http://service.example/getlist.php");
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Cookie", "t=" + this.cookieT + "; y=" + this.cookieY);
            DataInputStream dis = conn.openDataInputStream();
            ByteArrayOutputStream recvBuf = new ByteArrayOutputStream(10240);
            String decoded = null;
            while (true) {
                byte[] buf;
                // Waits for at least one byte, then takes whatever else is available. It stops at
                // the "-!" end mark or at the end of the stream.
                buf = new byte[dis.available() + 1];
                int len = dis.read(buf);
                if (len > 0) {
                    recvBuf.write(buf, 0, len);
                }
                if (len < 0 || recvBuf.toString().endsWith("-!")) {
                    break;
                }
            }
            // The bytes are decoded only once all have come, so a character split between two
            // reads stays whole.
            decoded = PacketCodec.decodeUtf8(recvBuf.toByteArray(), 0, recvBuf.size());
            // Drops the last three characters, which hold the "-!" mark when the reply ended with
            // it.
            String listStr = decoded.substring(0, decoded.length() - 3);
            parseList(listStr);
            dis.close();
            conn.close();
        } catch (Exception e) {
            // Any exception, such as a reply shorter than three characters reaching the substring
            // above, is only printed; the vectors stay empty or partly filled, and translate then
            // returns its input.
            e.printStackTrace();
        }
    }

    /**
     * Only a to z are folded, by subtracting 32; every other character, accented letters included,
     * must match exactly.
     */
    private static boolean equalsIgnoreCase(String a, String b) {
        if (a.length() != b.length()) {
            return false;
        }
        int len = a.length();
        for (int i = 0; i < len; i++) {
            char ca = a.charAt(i);
            if (ca >= 'a' && ca <= 'z') {
                ca -= 32;
            }
            char cb = b.charAt(i);
            if (cb >= 'a' && cb <= 'z') {
                cb -= 32;
            }
            if (ca != cb) {
                return false;
            }
        }
        return true;
    }

    /**
     * The search is linear and the first matching key wins; a list "bob|Robert|" maps "BOB" to
     * "Robert".
     */
    public final String translate(String text) {
        int size = this.keys.size();
        for (int i = 0; i < size; i++) {
            String key = (String) this.keys.elementAt(i);
            if (equalsIgnoreCase(key, text)) {
                return (String) this.values.elementAt(i);
            }
        }
        return text;
    }

    /**
     * Replaces non-overlapping matches from left to right and resumes after each one, so matches
     * inside the inserted text are not rescanned. The needle must be non-empty for remaining to
     * shrink.
     */
    private static String replaceAll(String haystack, String needle, String replacement) {
        StringBuffer sb = new StringBuffer(haystack.length());
        String remaining = haystack;
        for (int pos = remaining.indexOf(needle); pos != -1; pos = remaining.indexOf(needle)) {
            sb.append(remaining.substring(0, pos)).append(replacement);
            remaining = remaining.substring(pos + needle.length());
        }
        sb.append(remaining);
        return sb.toString();
    }

    // list format: key|value|key|value|...
    private void parseList(String str) {
        int start = 0;
        // Because sep must be above 0, text that starts with a separator ends the loop at once.
        for (int sep = str.indexOf("|"); sep > 0 && start < str.length(); sep = str.indexOf("|", start)) {
            String key = str.substring(start, sep).trim();
            int valStart = sep + 1;
            if (valStart < sep || sep < 0) {
                break;
            }
            if (sep >= str.length()) {
                return;
            }
            int nextSep = str.indexOf("|", valStart);
            if (nextSep < 0) {
                return;
            }
            String val = str.substring(valStart, nextSep).trim();
            // Only the &quot; entity is decoded.
            if (val.indexOf("&quot;") >= 0) {
                val = replaceAll(val, "&quot;", "\"");
            }
            // Pairs with an empty value are skipped, so translate returns those keys unchanged.
            if (key != null && val != null && val.length() > 0) {
                this.keys.addElement(key);
                this.values.addElement(val);
            }
            start = nextSep + 1;
            // Stops when three or fewer characters remain. For "a|x|b|y|" this stores (a,x) and
            // (b,y), and then start 8 reaches the limit of 5.
            if (start >= str.length() - 3) {
                return;
            }
        }
    }
}
