package unnamed;

/** Strings from stored bytes. */
public final class ByteStrings {
    public static String fromBytes(byte[] bytes) {
        return new String(bytes);
    }
}
