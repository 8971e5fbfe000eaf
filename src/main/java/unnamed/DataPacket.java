package unnamed;

import java.util.Vector;

public final class DataPacket {
    public int status;
    public byte version;
    public int bodyLength;
    public int service;
    public Vector entries;
    public byte[] sessionId;

    public DataPacket() {
        sessionId = new byte[4];
        entries = new Vector();
    }

    public final void addEntry(String key, String value) {
        NamedValue entry = new NamedValue(key, value);
        entries.addElement(entry);
    }

    public final String getValue(String key) {
        for (int i = 0; i < entries.size(); i++) {
            NamedValue entry = (NamedValue) entries.elementAt(i);
            if (entry.key.compareTo(key) == 0) {
                return entry.value;
            }
        }
        return "";
    }
}
