package unnamed;

/**
 * Linked list node holding a character and a count.
 */
public final class CharNode {
    public CharNode next;
    public char character;
    public int count;

    public CharNode( char ch, int count ) {
        this.character = ch;
        this.count = count;
        // A new node is a list tail until a caller links it.
        this.next = null;
    }
}
