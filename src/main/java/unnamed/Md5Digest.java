/*
 * Bytes enter one at a time through updatePart into the context's 64-byte buffer, and each full
 * block is mixed into the context's four state words by processBlock. digest feeds the padding and
 * bit length through that same updatePart path, so the last blocks are compressed as usual before
 * the state is read out. The constructor hashes its data at once, and reset(data) begins a new
 * message.
 */
package unnamed;

/**
 * MD5 over byte arrays, kept in an Md5State. digest() returns 16 bytes and resets the
 * object for reuse.
 */
public final class Md5Digest {

    private Md5State ctx = new Md5State();

    /**
     * Scratch space that every processBlock call refills, so it carries nothing from one block to
     * the next.
     */
    private int[] words = new int[16];

    /**
     * Four rotation amounts per round, picked as (j / 16) * 4 + j % 4; for step 21 that is 4 + 1 =
     * 5, a shift of 9.
     */
    private static final int[] shifts = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

    private static final int[] sines = new int[64];

    /**
     * -128 is the byte 0x80, the single 1 bit that starts MD5 padding.
     */
    private static final byte[] padStart = { -128 };

    private static final byte[] padFill = { 0 };

    static {
        // The round constants are the integer parts of abs(sin(i + 1)) * 2^32.
        for (int i = 0; i < 64; i++) {
            sines[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    public Md5Digest(byte[] data) {
        update(data);
    }

    public final void reset(byte[] data) {
        ctx.reset();
        update(data);
    }

    public final void update(byte[] data) {
        updatePart(data, 0, data.length);
    }

    public final void updatePart(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // used is byteCount mod 64; writing position 63 fills the block, so at byteCount 127
            // the second block is compressed.
            int used = (int) (ctx.byteCount & 63);
            ctx.buffer[used] = data[i];
            ctx.byteCount++;
            if (used == 63) {
                processBlock();
            }
        }
    }

    public final byte[] digest() {
        // The length is captured before padding, because the padding bytes also raise byteCount.
        long bitCount = ctx.byteCount << 3;
        updatePart(padStart, 0, 1);
        // Zero-fill up to byte 56 of the block, leaving 8 bytes for the length.
        while ((ctx.byteCount & 63) != 56) {
            updatePart(padFill, 0, 1);
        }
        byte[] lengthBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The bit count goes out least significant byte first; 3 bytes of input give 24, then
            // seven zeros.
            lengthBytes[i] = (byte) (bitCount >> (8 * i));
        }
        updatePart(lengthBytes, 0, 8);
        // Each state word is emitted least significant byte first.
        byte[] digestBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            digestBytes[i] = (byte) (ctx.state[i / 4] >> (8 * (i % 4)));
        }
        ctx.reset();
        return digestBytes;
    }

    public static String hexDigest(byte[] data) {
        StringBuffer hex = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // >> 4 extends the sign, and the mask keeps only the high nibble, so the byte -1 gives
            // 'f'.
            hex.append("0123456789abcdef".charAt(data[i] >> 4 & 0x0F));
            hex.append("0123456789abcdef".charAt(data[i] & 0x0F));
        }
        return hex.toString();
    }

    private void processBlock() {
        // The block's bytes are packed little-endian into 16 words.
        for (int i = 0; i < 16; i++) {
            words[i] = (ctx.buffer[i * 4] & 0xFF) | (ctx.buffer[i * 4 + 1] & 0xFF) << 8
                    | (ctx.buffer[i * 4 + 2] & 0xFF) << 16 | (ctx.buffer[i * 4 + 3] & 0xFF) << 24;
        }
        int a = ctx.state[0];
        int b = ctx.state[1];
        int c = ctx.state[2];
        int d = ctx.state[3];
        for (int j = 0; j < 64; j++) {
            int f;
            int index;
            if (j < 16) {
                f = (b & c) | (~b & d);
                index = j;
            } else if (j < 32) {
                f = (d & b) | (~d & c);
                // Round two takes words 1, 6, 11 and so on; step 16 gives 81 % 16 = 1.
                index = (5 * j + 1) % 16;
            } else if (j < 48) {
                f = b ^ c ^ d;
                index = (3 * j + 5) % 16;
            } else {
                f = c ^ (b | ~d);
                index = (7 * j) % 16;
            }
            int sum = a + f + sines[j] + words[index];
            int shift = shifts[(j / 16) * 4 + j % 4];
            a = d;
            d = c;
            c = b;
            // The subtraction binds first, so this is a left rotation of sum by shift bits.
            b = b + (sum << shift | sum >>> 32 - shift);
        }
        // Adding to the saved state chains this block onto the blocks before it.
        ctx.state[0] += a;
        ctx.state[1] += b;
        ctx.state[2] += c;
        ctx.state[3] += d;
    }
}
