package unnamed;

/**
 * Pairs a display label with a byte value.
 */
public final class Choice {
    public String label;
    public byte value;

    public Choice(String label, byte value) {
        this.label = label;
        this.value = value;
    }
}
