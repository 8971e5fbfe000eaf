package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Lưu trữ các tùy chỉnh của người dùng
 */
public final class SaveData {

    public String userName = "";
    public String password = "";
    public boolean hideNick = false;
    // data store responsibility
    private RecordStore store;
    private int recordId;
    private byte[] buffer;
    public boolean rememberPassword = false;

    public SaveData() {
        load();
    }

    /**
     * Stores the user name, the password and the two check boxes as the only record.
     */
    public final void save(String userName, String password, boolean rememberPassword, boolean hideNick) {
        int i;
        // Record layout: bytes 0-19 user name, 20-39 password, 40 and 41 the two flags, 42-49
        // unused.
        buffer = new byte[50];
        // ghi username
        for (i = 0; i < userName.length() && i < 19; i++) {
            // At most 19 chars, so the zero terminator always fits in the 20-byte field. Each char
            // keeps only its low 8 bits.
            buffer[i] = (byte) userName.charAt(i);
        }
        buffer[i] = 0;
        // ghi password
        for (i = 0; i < password.length() && i < 19; i++) {
            buffer[20 + i] = (byte) password.charAt(i);
        }
        buffer[20 + i] = 0;
        // các tính năng
        buffer[40] = rememberPassword ? (byte) 1 : (byte) 0;
        buffer[41] = hideNick ? (byte) 1 : (byte) 0;
        try {
            store = RecordStore.openRecordStore(UiConstants.ymsgName, true);
            // Assumes the record just added has the ID one below the next free ID.
            recordId = store.getNextRecordID() - 1;
            // The store keeps a single record: it is added the first time and overwritten after
            // that.
            if (store.getNumRecords() == 0) {
                store.addRecord(buffer, 0, 50);
            } else { // replace the only record
                store.setRecord(recordId, buffer, 0, 50);
            }
            store.closeRecordStore();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the saved settings, if any.
     */
    private void load() {
        try {
            store = RecordStore.openRecordStore(UiConstants.ymsgName, true);
            // Kiểm tra xem đã có dữ liệu chưa
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return; // first call
            }
            // get last data ID
            int i;
            recordId = store.getNextRecordID() - 1;
            // get last data
            buffer = store.getRecord(recordId);
            // đọc username
            userName = "";
            // Reads until the zero terminator or the end of the 20-byte field.
            for (i = 0; i < 20 && buffer[i] != 0; i++) {
                userName += (char) buffer[i];
            }
            // đọc password
            password = "";
            for (i = 20; i < 40 && buffer[i] != 0; i++) {
                password += (char) buffer[i];
            }
            // Only the exact value 1 counts as true.
            rememberPassword = buffer[40] == 1;
            hideNick = buffer[41] == 1;

            store.closeRecordStore();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
