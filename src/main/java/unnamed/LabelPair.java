package unnamed;

/**
 * Simple label/value pair.
 */
public final class LabelPair {
    /**
     * Both fields start null; callers assign them directly.
     */
    public String label;
    public String value;
}
