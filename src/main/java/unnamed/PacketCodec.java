/*
 * Converts between DataPacket objects and a byte format made of a 20-byte header followed by a
 * body of key/value strings. decodePacket checks the four-byte tag and reads big-endian header
 * fields. It then splits the body at each two-byte separator and decodes every piece with
 * decodeUtf8. encodePacket writes the same layout and patches the body length into bytes 8 and 9
 * once the body size is known. decodeUtf8 keeps one static StringBuffer that each call clears and
 * reuses.
 */
package unnamed;

public final class PacketCodec {

    public static DataPacket decodePacket(byte[] buffer) {
        try {
            DataPacket result = new DataPacket();

            // A buffer without the tag yields an empty packet rather than null. Null comes back
            // only when an exception occurs, such as a buffer shorter than 20 bytes or shorter
            // than its declared body.
            boolean validHeader = buffer[0] == 'Y' && buffer[1] == 'M' && buffer[2] == 'S' && buffer[3] == 'G';
            if (!validHeader) {
                return result;
            }

            // Header offsets: version at byte 5, body length at 8-9, service at 10-11, status at
            // 12-15 and session id at 16-19, all big-endian; bytes 4, 6 and 7 are ignored.
            result.version = buffer[5];
            result.bodyLength = ((buffer[8] & 0xff) << 8) | (buffer[9] & 0xff);
            result.service = (buffer[11] & 0xff) | ((buffer[10] << 8) & 0xff00);
            result.status = ((buffer[15] & 0xff)
                    | ((buffer[14] << 8) & 0xff00)
                    | ((buffer[13] & 0xff) << 16)
                    | ((buffer[12] & 0xff) << 24));

            result.sessionId[0] = buffer[16];
            result.sessionId[1] = buffer[17];
            result.sessionId[2] = buffer[18];
            result.sessionId[3] = buffer[19];

            if (result.bodyLength > 0) {
                int offset = 20;
                // A trailing zero byte is left out of the parsed range. Example: bodyLength 7 with
                // a zero at buffer[26] gives end = 26.
                int end = offset + ((buffer[offset + result.bodyLength - 1] == 0) ? result.bodyLength - 1 : result.bodyLength);

                // Keys and values are separated by the two-byte marker 0xC0 0x80
                while (offset < end) {
                    NamedValue entry = new NamedValue();
                    entry.key = "";
                    entry.value = "";

                    int keyStart = offset;
                    // The scan stops one byte early because a separator needs two bytes, so it
                    // ends either on a separator or at end - 1.
                    while (offset < end - 1) {
                        if (buffer[offset] == (byte) 0xc0 && buffer[offset + 1] == (byte) 0x80) {
                            break;
                        }
                        offset++;
                    }
                    if (offset != keyStart) {
                        entry.key = decodeUtf8(buffer, keyStart, offset - keyStart);
                    }

                    // A key with no separator after it ends parsing: that entry is discarded and
                    // the entries read so far are returned.
                    if (offset < end - 1 && buffer[offset] == (byte) 0xc0 && buffer[offset + 1] == (byte) 0x80) {
                        offset += 2;
                        int valStart = offset;
                        // len advances in step with offset but is kept separate, so the final byte
                        // can be counted without moving offset.
                        int len = offset;
                        while (offset < end - 1) {
                            if (buffer[offset] == (byte) 0xc0 && buffer[offset + 1] == (byte) 0x80) {
                                break;
                            }
                            offset++;
                            len++;
                        }

                        // Reaching end - 1 means there is no closing separator. The final byte is
                        // then counted into the value and offset stays at end - 1, so the next
                        // pass finds no separator and returns. Otherwise offset skips past the
                        // separator.
                        if (offset == end - 1) {
                            len++;
                        } else {
                            offset += 2;
                        }
                        if (len != valStart) {
                            entry.value = decodeUtf8(buffer, valStart, len - valStart);
                        }
                    } else {
                        return result;
                    }

                    result.entries.addElement(entry);
                }
            }
            return result;
        } catch (java.lang.Exception e) {
            System.out.println("Cannot convert byte array to packet");
            e.printStackTrace();
            return null;
        }
    }

    private static StringBuffer buffer;

    /**
     * Decodes 1-, 2-, 3- and 4-byte UTF-8 sequences by their lead-byte pattern. The 0xF0 test must
     * come first because such a byte also matches the 0xE0 and 0xC0 masks. A lead byte without
     * enough bytes left before end is appended as a single char. Example: 0xC3 0xA1 gives (3 << 6)
     * | 0x21 = 0xE1.
     */
    public static String decodeUtf8(byte[] source, int offset, int length) {
        int end = offset + length;

        if (buffer == null) {
            buffer = new StringBuffer(1024);
        }
        buffer.setLength(0);

        for (int i = offset; i < end; i++) {
            if (((char) source[i] & 0xf0) == 0xf0 && (i < end - 3)) {
                buffer.append((char) (((source[i] & 0x7) << 18)
                        | ((source[i + 1] & 0x3f) << 12)
                        | ((source[i + 2] & 0x3f) << 6)
                        | (source[i + 3] & 0x3f)));
                i += 3;
            } else if (((char) source[i] & 0xe0) == 0xe0 && (i < end - 2)) {
                buffer.append((char) (((char) (source[i] & 0xf) << 12) | ((char) (source[i + 1] & 0x3f) << 6) | (source[i + 2] & 0x3f)));
                i += 2;
            } else if (((char) source[i] & 0xc0) == 0xc0 && (i < end - 1)) {
                buffer.append((char) (((char) (source[i] & 0x1f) << 6) | (source[i + 1] & 0x3f)));
                i++;
            } else {
                buffer.append((char) source[i]);
            }
        }

        return buffer.toString();
    }

    /**
     * Builds the four status bytes of the header; any status not listed leaves all four bytes
     * zero.
     */
    private static byte[] statusBytes(int status) {
        byte[] header = new byte[4];
        header[0] = 0;
        header[1] = 0;
        header[2] = 0;

        switch (status) {
            case 0:
                header[3] = 0;
                break;
            case 1:
                header[3] = 1;
                break;
            case 12:
                header[3] = 12;
                break;
            case 22:
                header[3] = 22;
                break;
            case 1515563605:
                header[0] = 'Z';
                header[1] = 'U';
                header[2] = (byte) 0xAA;
                header[3] = 'U';
                break;
            case 1515563606:
                header[0] = 'Z';
                header[1] = 'U';
                header[2] = (byte) 0xAA;
                header[3] = 'V';
                break;
        }
        return header;
    }

    public static byte[] encodePacket(DataPacket packet) {
        try {
            // This local byte stream is separate from the static StringBuffer named buffer that
            // decodeUtf8 uses.
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream stream = new java.io.DataOutputStream(buffer);

            stream.writeByte('Y');
            stream.writeByte('M');
            stream.writeByte('S');
            stream.writeByte('G');
            stream.writeByte(0);
            stream.writeByte(packet.version);
            stream.writeByte(0);
            stream.writeByte(0);

            // The entry count is written here only to reserve bytes 8 and 9; they are overwritten
            // with the body size below.
            int dataOffset = packet.entries.size();
            stream.writeChar(dataOffset);
            stream.writeByte(0);
            // Only the low byte of service is written, and byte 10 is always zero.
            stream.writeByte(packet.service);

            stream.write(statusBytes(packet.status));
            // decodePacket expects the body to start at byte 20, which holds only while sessionId
            // is four bytes long.
            stream.write(packet.sessionId);
            stream.flush();

            int start = buffer.size();
            // Every entry, the last one included, ends with a separator, which decodePacket
            // consumes. Example: a single entry "a"/"b" gives a six-byte body, so bytes 8 and 9
            // become 0 and 6.
            for (int i = 0; i < dataOffset; i++) {
                NamedValue entry = (NamedValue) packet.entries.elementAt(i);
                stream.write(entry.key.getBytes("UTF-8"));
                stream.writeByte(0xc0);
                stream.writeByte(0x80);
                stream.write(entry.value.getBytes("UTF-8"));
                stream.writeByte(0xc0);
                stream.writeByte(0x80);
            }

            stream.flush();
            // Bytes 8 and 9 receive the body size, overwriting the entry count written above
            int size = buffer.size() - start;
            byte[] data = buffer.toByteArray();
            data[8] = (byte) (size / 256);
            data[9] = (byte) (size & 0xff);
            return data;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
