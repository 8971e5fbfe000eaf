/*
 * Computes a 20-byte hash in the SHA-1 layout. Bytes are packed big-endian into 16 words, and each
 * full 64-byte block goes through an 80-step compression. digest pads with one 0x80 byte, then
 * zeros, then the 64-bit bit count, and writes out the five state words. digest also resets the
 * object, so the same instance can hash a new message straight after.
 */
package unnamed;

public final class Sha1Digest {

    private int[] state = new int[5];

    private int[] words = new int[80];

    /**
     * Bytes taken into the current 64-byte block, 0 to 63 between calls.
     */
    private int bufferOffset;

    /**
     * Counts input bits; digest reads it before padding, so the padding bytes added afterwards do
     * not change the encoded length.
     */
    public long bitCount;

    private static final byte[] padStart = { -128 };

    private static final byte[] padFill = { 0 };

    public Sha1Digest() {
        initState();
        clearWords();
    }

    public final void reset() {
        this.bitCount = 0L;
        this.bufferOffset = 0;
        initState();
        clearWords();
    }

    public final void update(byte[] data) {
        processBytes(data, 0, data.length);
    }

    private void processBytes(byte[] data, int offset, int length) {
        for (int i = offset; i < length; i++) {
            // Four shifts by 8 push out whatever the previous block left in this word, so words 0
            // to 15 need no clearing between blocks.
            this.words[this.bufferOffset / 4] <<= 8;
            this.words[this.bufferOffset / 4] |= (data[i] & 0xff);
            this.bufferOffset++;
            if (this.bufferOffset % 64 == 0) {
                processBlock();
                this.bufferOffset = 0;
            }
            this.bitCount += 8L;
        }
    }

    public final byte[] digest() {
        byte[] bitCountBytes = new byte[8];
        bitCountBytes[0] = (byte) (this.bitCount >> 56 & 0xFF);
        bitCountBytes[1] = (byte) (this.bitCount >> 48 & 0xFF);
        bitCountBytes[2] = (byte) (this.bitCount >> 40 & 0xFF);
        bitCountBytes[3] = (byte) (this.bitCount >> 32 & 0xFF);
        bitCountBytes[4] = (byte) (this.bitCount >> 24 & 0xFF);
        bitCountBytes[5] = (byte) (this.bitCount >> 16 & 0xFF);
        bitCountBytes[6] = (byte) (this.bitCount >> 8 & 0xFF);
        bitCountBytes[7] = (byte) (this.bitCount >> 0 & 0xFF);
        processBytes(padStart, 0, 1);
        // Zeros fill the block up to 56 bytes, continuing into a fresh block when the 0x80 byte
        // left no room for the length. The 8 length bytes then complete 64 bytes and reset
        // bufferOffset to 0.
        while (this.bufferOffset != 56) {
            processBytes(padFill, 0, 1);
        }
        processBytes(bitCountBytes, 0, 8);
        byte[] digestBytes = new byte[20];
        for (int i = 0; i < digestBytes.length; i++) {
            // Emits each state word big-endian by taking its top byte and shifting left, which
            // uses up the state before reset.
            digestBytes[i] = (byte) (this.state[i / 4] >> 24);
            this.state[i / 4] <<= 8;
        }
        reset();
        return digestBytes;
    }

    /**
     * Five fixed starting words of the chaining state, restored by every reset.
     */
    private void initState() {
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
        this.state[4] = -1009589776;
    }

    private void clearWords() {
        for (int i = 0; i < this.words.length; i++) {
            this.words[i] = 0;
        }
    }

    private static int rotateLeft(int value, int bits) {
        return value << bits | value >>> 32 - bits;
    }

    private void processBlock() {
        // Expands the 16 message words to 80, each the XOR of four earlier words rotated left by
        // one.
        for (int i = 16; i <= 79; i++) {
            this.words[i] = rotateLeft(this.words[i - 3] ^ this.words[i - 8] ^ this.words[i - 14] ^ this.words[i - 16], 1);
        }
        int rotStart = this.state[0];
        int rotB = this.state[1];
        int rotC = this.state[2];
        int rotD = this.state[3];
        int rotE = this.state[4];
        // Four groups of 20 steps, each with its own mixing function and added constant;
        // afterwards the results are added into the state.
        for (int j = 0; j <= 19; j++) {
            int tempVal = rotateLeft(rotStart, 5) + (rotD ^ rotB & (rotC ^ rotD)) + rotE + this.words[j] + 1518500249;
            rotE = rotD;
            rotD = rotC;
            rotC = rotateLeft(rotB, 30);
            rotB = rotStart;
            rotStart = tempVal;
        }
        for (int j = 20; j <= 39; j++) {
            int tempVal = rotateLeft(rotStart, 5) + (rotB ^ rotC ^ rotD) + rotE + this.words[j] + 1859775393;
            rotE = rotD;
            rotD = rotC;
            rotC = rotateLeft(rotB, 30);
            rotB = rotStart;
            rotStart = tempVal;
        }
        for (int j = 40; j <= 59; j++) {
            int tempVal = rotateLeft(rotStart, 5) + ((rotB & rotC) | (rotD & (rotB | rotC))) + rotE + this.words[j] - 1894007588;
            rotE = rotD;
            rotD = rotC;
            rotC = rotateLeft(rotB, 30);
            rotB = rotStart;
            rotStart = tempVal;
        }
        for (int j = 60; j <= 79; j++) {
            int tempVal = rotateLeft(rotStart, 5) + (rotB ^ rotC ^ rotD) + rotE + this.words[j] - 899497514;
            rotE = rotD;
            rotD = rotC;
            rotC = rotateLeft(rotB, 30);
            rotB = rotStart;
            rotStart = tempVal;
        }
        this.state[0] += rotStart;
        this.state[1] += rotB;
        this.state[2] += rotC;
        this.state[3] += rotD;
        this.state[4] += rotE;
    }
}
