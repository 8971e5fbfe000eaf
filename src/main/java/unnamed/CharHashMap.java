/*
 * Maps char keys to int counts with chained buckets; put prepends and never replaces, so get
 * returns the newest value, or -1 when absent.
 */
package unnamed;

public final class CharHashMap {

    private CharNode[] buckets;

    public CharHashMap(int length) {
        buckets = new CharNode[length];
    }

    public final void put(char key, int count) {
        // A char is never negative, so the index lies in 0..length-1; a length of 0 throws
        // ArithmeticException here.
        int i = key % buckets.length;
        CharNode node = new CharNode(key, count);
        node.next = buckets[i];
        buckets[i] = node;
    }

    public final int get(char character) {
        int i = character % buckets.length;
        if (buckets[i] != null) {
            for (CharNode entry = buckets[i]; entry != null; entry = entry.next) {
                if (entry.character == character) {
                    return entry.count;
                }
            }
        }
        return -1;
    }
}
