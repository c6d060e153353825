/*
 * Serializes key-value pairs into one growing byte buffer. Each string is written as UTF-8 bytes
 * followed by a two-byte terminator, key then value, and toByteArray returns everything written so
 * far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/** Ghi thông tin record dưới dạng các tập key-value UTF-8 */
final class RecordWriter {

    private ByteArrayOutputStream buffer =
        new ByteArrayOutputStream(1024);
    private final static int[] TERMINATOR = {192, 128};

    private void writeString(String data)
    {
        // Even when encoding fails, the terminator is still written, so readers keep the key/value
        // alternation.
        try {
            buffer.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        buffer.write(TERMINATOR[0]);
        buffer.write(TERMINATOR[1]);
    }

    final void writePair(String key, String value)
    {
        writeString(key);
        writeString(value);
    }

    final synchronized byte[] toByteArray()
    {
        return buffer.toByteArray();
    }
}
