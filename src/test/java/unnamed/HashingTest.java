/*
 * Checks Md5Digest against well-known MD5 values and against the JDK's MessageDigest, and checks
 * Md5Crypt against Apache Commons Codec's Md5Crypt over a few passwords and salts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

/** The digests the login answer and the licence check rest on. */
public class HashingTest {

    @Test
    public void md5DigestGivesKnownValues() {
        // hexDigest turns the 16 digest bytes into 32 lowercase hex characters, so the test
        // compares the strings directly.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Digest.hexDigest(new Md5Digest(new byte[0]).digest()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Digest.hexDigest(new Md5Digest("abc".getBytes()).digest()));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6",
                Md5Digest.hexDigest(new Md5Digest("The quick brown fox jumps over the lazy dog".getBytes()).digest()));
    }

    @Test
    public void md5DigestOverBlocksPartsAndResets() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // i * 7 wraps when cast to byte, so the 1000 bytes take many values instead of a short
            // run.
            data[i] = (byte) (i * 7);
        }
        Md5Digest md5 = new Md5Digest(new byte[0]);
        // 1000 = 18 * 55 + 10, so the last part is 10 bytes; parts of 55 never line up with
        // 64-byte blocks, so bytes must carry over between updates.
        for (int off = 0; off < data.length; off += 55) {
            md5.updatePart(data, off, Math.min(55, data.length - off));
        }
        byte[] expected = MessageDigest.getInstance("MD5").digest(data);
        assertEquals(Md5Digest.hexDigest(expected), Md5Digest.hexDigest(md5.digest()));
        // digest() leaves the object reset, and reset(data) starts it again from data.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Digest.hexDigest(md5.digest()));
        md5.update("x".getBytes());
        // reset throws away the pending "x" and starts again from "abc", giving the digest of
        // "abc" alone.
        md5.reset("abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Digest.hexDigest(md5.digest()));
    }

    @Test
    public void md5CryptMatchesCommonsCodec() {
        String[][] cases = { { "", "abcdefgh" }, { "secret", "x" }, { "a much longer password of forty characters", "2S43d5f" } };
        for (String[] c : cases) {
            // Commons Codec takes the salt with its "$1$" prefix, while Md5Crypt.crypt takes the
            // bare salt, so the whole output strings are compared.
            assertEquals(org.apache.commons.codec.digest.Md5Crypt.md5Crypt(c[0].getBytes(), "$1$" + c[1]),
                    Md5Crypt.crypt(c[0], c[1]));
        }
    }
}
