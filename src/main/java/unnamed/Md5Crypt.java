/*
 * Builds a "$1$salt$hash" string from a password and a salt. It starts from one MD5 over the
 * password, the marker and the salt, extended with bytes of a second digest and a byte sequence
 * driven by the length's bits. The result is then rehashed 1000 times, mixing in the password, the
 * salt and the previous digest. The final 16 bytes are packed, three at a time in fixed groups,
 * into 22 characters of the crypt alphabet.
 */
package unnamed;

// MD5-based crypt using the "$1$" scheme
public final class Md5Crypt {
    public static final byte[] ALPHABET = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".getBytes();

    /**
     * Emits count characters, low six bits first. Value 65 with count 2 gives ALPHABET[1] twice.
     */
    private static void appendBase64(StringBuffer buffer, int value, int count) {
        while (--count >= 0) {
            buffer.append((char) Md5Crypt.ALPHABET[value & 0x3F]);
            value >>= 6;
        }
    }

    public static String crypt(String password, String salt) {
        byte[] passwordBytes = password.getBytes();
        byte[] saltBytes = salt.getBytes();
        Md5Digest ctx = new Md5Digest(passwordBytes);
        ctx.update("$1$".getBytes());
        ctx.update(saltBytes);
        Md5Digest altCtx = new Md5Digest(passwordBytes);
        altCtx.update(saltBytes);
        altCtx.update(passwordBytes);
        byte[] altDigest = altCtx.digest();

        // Feeds as many bytes of the alternate digest as the password is long, 16 at a time. A
        // 20-byte password adds 16 bytes, then 4.
        for (int remaining = passwordBytes.length; remaining > 0; remaining -= 16) {
            ctx.updatePart(altDigest, 0, remaining > 16 ? 16 : remaining);
        }

        byte[] zeros = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // Adds one byte per bit of the length, lowest bit first. A set bit adds a zero byte and a
        // clear bit adds the first password byte, so length 5 (binary 101) adds zero, password
        // byte, zero. An empty password adds nothing.
        for (int bits = passwordBytes.length; bits != 0; bits >>>= 1) {
            if ((bits & 1) == 1) {
                ctx.updatePart(zeros, 0, 1);
            } else {
                ctx.updatePart(passwordBytes, 0, 1);
            }
        }

        StringBuffer out = new StringBuffer();
        out.append("$1$");
        out.append(new String(saltBytes));
        out.append('$');
        byte[] digest = ctx.digest();
        Md5Digest loopCtx = new Md5Digest(passwordBytes);

        // Each round starts from the password on odd rounds and from the digest on even ones, and
        // ends with the other. The salt is skipped when the round is a multiple of 3, and the
        // password when it is a multiple of 7.
        for (int round = 0; round < 1000; round++) {
            if ((round & 1) != 0) {
                loopCtx.reset(passwordBytes);
            } else {
                loopCtx.reset(digest);
            }

            if (round % 3 != 0) {
                loopCtx.update(saltBytes);
            }

            if (round % 7 != 0) {
                loopCtx.update(passwordBytes);
            }

            if ((round & 1) != 0) {
                loopCtx.update(digest);
            } else {
                loopCtx.update(passwordBytes);
            }

            digest = loopCtx.digest();
        }

        int[] masked = new int[]{digest[0] & 0xFF, digest[1] & 0xFF, digest[2] & 0xFF, digest[3] & 0xFF, digest[4] & 0xFF, digest[5] & 0xFF, digest[6] & 0xFF, digest[7] & 0xFF, digest[8] & 0xFF, digest[9] & 0xFF, digest[10] & 0xFF, digest[11] & 0xFF, digest[12] & 0xFF, digest[13] & 0xFF, digest[14] & 0xFF, digest[15] & 0xFF};
        // Each group takes three bytes that are six apart. The last group uses byte 11 alone for
        // two characters, giving 5 × 4 + 2 = 22 characters.
        appendBase64(out, masked[0] << 16 | masked[6] << 8 | masked[12], 4);
        appendBase64(out, masked[1] << 16 | masked[7] << 8 | masked[13], 4);
        appendBase64(out, masked[2] << 16 | masked[8] << 8 | masked[14], 4);
        appendBase64(out, masked[3] << 16 | masked[9] << 8 | masked[15], 4);
        appendBase64(out, masked[4] << 16 | masked[10] << 8 | masked[5], 4);
        appendBase64(out, masked[11], 2);
        return out.toString();
    }
}
