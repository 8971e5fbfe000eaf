package unnamed;

/**
 * MD5 digest state container.
 */
public final class Md5State {
    /**
     * Buffered input block (64 bytes).
     */
    public byte[] buffer;

    /**
     * Total number of bytes processed so far.
     */
    public long byteCount;

    /**
     * 4-element state for the MD5 algorithm.
     */
    public int[] state;

    /**
     * Creates and initializes the MD5 state.
     */
    public Md5State() {
        buffer = new byte[64];
        byteCount = 0L;
        state = new int[4];
        // These are the MD5 initial chaining values A to D (0x67452301, 0xefcdab89, 0x98badcfe,
        // 0x10325476) stored as signed ints.
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
    }

    /**
     * Resets the digest state for reuse.
     */
    public final void reset() {
        // Restores exactly the constructor state so the instance can be reused.
        int i = 0;
        while (i < 64) {
            buffer[i] = 0;
            i++;
        }
        byteCount = 0L;
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
    }

    /**
     * Copies digest state from another instance.
     */
    public final void copyFrom( Md5State copy ) {
        // Copies into the existing arrays, which keeps this instance's own buffers. The source
        // arrays must not be longer than these.
        System.arraycopy( copy.buffer, 0, buffer, 0, copy.buffer.length );
        System.arraycopy( copy.state, 0, state, 0, copy.state.length );
        byteCount = copy.byteCount;
    }
}
