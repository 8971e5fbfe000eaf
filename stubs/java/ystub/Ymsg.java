/*
 * Stand-in for Yahoo's messenger server (stubs/): its own YMSG packet reading and writing, and
 * the login answers it checks. It does not use the program's classes.
 */
package ystub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** One YMSG packet: service, session id and the key/value entries of its body, in order. */
public final class Ymsg {

    private static final byte[] SEPARATOR = { (byte) 0xC0, (byte) 0x80 };

    public int service;
    public int session;
    public final List<String[]> entries = new ArrayList<>();

    public Ymsg(int service, String... keysAndValues) {
        this.service = service;
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            add(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public Ymsg add(String key, String value) {
        entries.add(new String[] { key, value });
        return this;
    }

    /** The first value under key, or null. */
    public String get(String key) {
        for (String[] entry : entries) {
            if (entry[0].equals(key)) {
                return entry[1];
            }
        }
        return null;
    }

    public List<String> all(String key) {
        List<String> values = new ArrayList<>();
        for (String[] entry : entries) {
            if (entry[0].equals(key)) {
                values.add(entry[1]);
            }
        }
        return values;
    }

    /** Reads one packet; null at the end of the stream. */
    public static Ymsg read(DataInputStream in) throws IOException {
        byte[] header = new byte[20];
        try {
            in.readFully(header);
        } catch (java.io.EOFException end) {
            return null;
        }
        if (header[0] != 'Y' || header[1] != 'M' || header[2] != 'S' || header[3] != 'G') {
            throw new IOException("not a YMSG packet");
        }
        byte[] body = new byte[(header[8] & 0xFF) << 8 | header[9] & 0xFF];
        in.readFully(body);
        Ymsg packet = new Ymsg((header[10] & 0xFF) << 8 | header[11] & 0xFF);
        packet.session = (header[16] & 0xFF) << 24 | (header[17] & 0xFF) << 16 | (header[18] & 0xFF) << 8 | header[19] & 0xFF;
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i + 1 < body.length; i++) {
            if (body[i] == SEPARATOR[0] && body[i + 1] == SEPARATOR[1]) {
                parts.add(new String(body, start, i - start, StandardCharsets.UTF_8));
                start = i + 2;
                i++;
            }
        }
        for (int i = 0; i + 1 < parts.size(); i += 2) {
            packet.add(parts.get(i), parts.get(i + 1));
        }
        return packet;
    }

    public void write(OutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] entry : entries) {
            body.write(entry[0].getBytes(StandardCharsets.UTF_8));
            body.write(SEPARATOR);
            body.write(entry[1].getBytes(StandardCharsets.UTF_8));
            body.write(SEPARATOR);
        }
        int length = body.size();
        byte[] header = { 'Y', 'M', 'S', 'G', 0, 15, 0, 0, (byte) (length >> 8), (byte) length, (byte) (service >> 8),
                (byte) service, 0, 0, 0, 0, (byte) (session >> 24), (byte) (session >> 16), (byte) (session >> 8), (byte) session };
        synchronized (out) {
            out.write(header);
            body.writeTo(out);
            out.flush();
        }
    }

    /** The two answers to a login challenge, sent as keys 6 and 96. */
    public static String[] answers(String password, String challenge) {
        String p = y64(md5(password.getBytes(StandardCharsets.UTF_8)));
        String c = y64(md5(md5Crypt(password, "_2S43d5f").getBytes(StandardCharsets.UTF_8)));
        return new String[] { y64(md5((p + challenge).getBytes(StandardCharsets.UTF_8))),
                y64(md5((c + challenge).getBytes(StandardCharsets.UTF_8))) };
    }

    /** Base64 with '.', '_' and '-' in place of '+', '/' and '='. */
    static String y64(byte[] data) {
        return Base64.getEncoder().encodeToString(data).replace('+', '.').replace('/', '_').replace('=', '-');
    }

    static byte[] md5(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The "$1$" md5crypt. commons-codec's Md5Crypt refuses the salt "_2S43d5f" ('_' is not among
     * the salt characters it allows), so the stub computes it on MessageDigest.
     */
    static String md5Crypt(String password, String salt) {
        byte[] pw = password.getBytes(StandardCharsets.UTF_8);
        byte[] sl = salt.getBytes(StandardCharsets.UTF_8);
        byte[] alt = md5(pw, sl, pw);
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        first.write(pw, 0, pw.length);
        first.write('$');
        first.write('1');
        first.write('$');
        first.write(sl, 0, sl.length);
        for (int left = pw.length; left > 0; left -= 16) {
            first.write(alt, 0, Math.min(16, left));
        }
        for (int bits = pw.length; bits != 0; bits >>>= 1) {
            first.write((bits & 1) != 0 ? 0 : pw[0]);
        }
        byte[] result = md5(first.toByteArray());
        for (int round = 0; round < 1000; round++) {
            ByteArrayOutputStream next = new ByteArrayOutputStream();
            next.write((round & 1) != 0 ? pw : result, 0, (round & 1) != 0 ? pw.length : 16);
            if (round % 3 != 0) {
                next.write(sl, 0, sl.length);
            }
            if (round % 7 != 0) {
                next.write(pw, 0, pw.length);
            }
            next.write((round & 1) != 0 ? result : pw, 0, (round & 1) != 0 ? 16 : pw.length);
            result = md5(next.toByteArray());
        }
        String itoa64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int[][] groups = { { 0, 6, 12 }, { 1, 7, 13 }, { 2, 8, 14 }, { 3, 9, 15 }, { 4, 10, 5 } };
        StringBuilder out = new StringBuilder("$1$").append(salt).append('$');
        for (int[] g : groups) {
            int v = (result[g[0]] & 0xFF) << 16 | (result[g[1]] & 0xFF) << 8 | result[g[2]] & 0xFF;
            for (int i = 0; i < 4; i++, v >>= 6) {
                out.append(itoa64.charAt(v & 0x3F));
            }
        }
        int v = result[11] & 0xFF;
        out.append(itoa64.charAt(v & 0x3F)).append(itoa64.charAt(v >> 6 & 0x3F));
        return out.toString();
    }
}
