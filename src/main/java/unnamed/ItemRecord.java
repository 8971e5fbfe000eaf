package unnamed;

/**
 * Named item with an id/type and enabled flag.
 */
public final class ItemRecord {
    /**
     * Human-readable item name.
     */
    public String name;

    /**
     * Numeric id/type assigned to the item.
     */
    public short id;

    /**
     * Whether the item is enabled for use.
     */
    public boolean enabled;

    /**
     * Creates an item wrapper and enables it by default.
     */
    public ItemRecord( String name, short id ) {
        this.name = name;
        this.id = id;
        // New items start enabled; callers clear the flag to disable one.
        this.enabled = true;
    }
}
