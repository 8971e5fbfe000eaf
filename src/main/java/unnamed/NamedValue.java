/*
 * Holds a mutable key string and value string; the empty constructor leaves both null.
 */
package unnamed;

/**
 * Simple key/value pair.
 */
public final class NamedValue {
    public String key;
    public String value;

    public NamedValue() {
    }

    public NamedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
