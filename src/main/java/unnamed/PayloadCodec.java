package unnamed;

/** Decodes the Yahu-server payload: XOR with AboutInfo.keyBytes (an all-zero key leaves it as it is). */
public final class PayloadCodec {
    public static byte[] decode(byte[] data) {
        byte[] key = AboutInfo.keyBytes;
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return data;
    }
}
