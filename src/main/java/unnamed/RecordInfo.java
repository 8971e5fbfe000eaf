package unnamed;

/**
 * Record metadata: name, size and type.
 */
public final class RecordInfo {
    /**
     * Record name/key identifier.
     */
    public String name;

    /**
     * Record size.
     */
    public int size;

    /**
     * Type marker for the record.
     */
    public byte type;
}
