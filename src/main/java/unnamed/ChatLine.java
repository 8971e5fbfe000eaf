package unnamed;

/**
 * A line of a conversation. It starts with the sender's name, prefixLength characters long:
 * positive for the other party, negative for the user's own messages, 0 for a line that goes on.
 */
public final class ChatLine {
    public String text;
    public byte prefixLength;

    public ChatLine(String text, byte prefixLength) {
        this.text = text;
        this.prefixLength = prefixLength;
    }
}
