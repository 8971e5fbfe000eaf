/*
 * Holds one incoming or outgoing message: its header fields plus an ordered list of key/value
 * entries.
 */
package unnamed;

public final class DataPacket {
    public int status;
    public byte version;
    public int bodyLength;
    public int service;
    public java.util.Vector entries;
    public byte[] sessionId;

    public DataPacket() {
        sessionId = new byte[4];
        entries = new java.util.Vector();
    }

    /**
     * Appends without checking for an existing key, so the same key can occur several times.
     */
    public final void addEntry(String key, String value) {
        unnamed.NamedValue entry = new unnamed.NamedValue(key, value);
        entries.addElement(entry);
    }

    /**
     * Searches in order and returns the first match's value, or an empty string when nothing
     * matches, so callers cannot tell a missing key from an empty value.
     */
    public final String getValue(String key) {
        for (int i = 0; i < entries.size(); i++) {
            unnamed.NamedValue entry = (unnamed.NamedValue) entries.elementAt(i);
            if (entry.key.compareTo(key) == 0) {
                return entry.value;
            }
        }
        return "";
    }
}
