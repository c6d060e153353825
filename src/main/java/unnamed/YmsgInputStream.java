/*
 * Reader for YMSG packets: a 20-byte header whose magic must be YMSG, then a body of strings
 * separated by the byte pair 0xC0 0x80. readPacket builds a YmsgMessage from both and returns null
 * at end of stream; readBlock supplies the fixed-size reads each part needs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class YmsgInputStream extends DataInputStream
{
    public YmsgInputStream(InputStream inputstream)
    {
        super(inputstream);
    }

    public final YmsgMessage readPacket()
        throws IOException
    {
        YmsgMessage packet = new YmsgMessage();
        byte b[] = new byte[20];
        // A short header read returns null, since readBlock reports end of stream as a negative
        // count.
        if(readBlock(b) <= 0) {
            return null;
        }
        packet.magic = ""+(char)b[0]+(char)b[1]+(char)b[2]+(char)b[3];
        packet.version = b[5] & 0xff;
        packet.length = ((b[8] & 0xff) << 8) +
                        ((b[9] & 0xff));
        packet.service = ((b[10] & 0xff) << 8) +
                         ((b[11] & 0xff));
        // Summed in int, so status bytes FF FF FF FF give -1, the value InputThread checks.
        packet.status = ((b[12] & 0xff) << 24) +
                        ((b[13] & 0xff) << 16) +
                        ((b[14] & 0xff) << 8) +
                        ((b[15] & 0xff));
        // The mask keeps the session id unsigned, so a top bit of 1 still gives a positive long.
        packet.sessionId = (((b[16] & 0xff) << 24) +
                                 ((b[17] & 0xff) << 16) +
                                 ((b[18] & 0xff) << 8) +
                                 ((b[19] & 0xff))) & 0xFFFFFFFFL;
        if(!packet.magic.equals("YMSG"))
            throw new IOException("Bad YMSG9 header");
        Vector vector = new Vector();
        byte b2[] = new byte[packet.length];
        int leng_readed = readBlock(b2);
        if(leng_readed < 0) {
            return null;
        }
        // values are separated by the byte pair 0xC0 0x80
        int previous_keyvalue = 0;
        // Each value is the text before a separator, and bytes after the last separator form no
        // value: "1" C0 80 "bob" C0 80 gives ["1", "bob"].
        for(int i = 0; i < b2.length - 1; i++)
            if((b2[i] & 0xff) == 192 && (b2[i + 1] & 0xff) == 128)
            {
                vector.addElement(new String(b2, previous_keyvalue, i - previous_keyvalue,"UTF-8"));
                i++;
                previous_keyvalue = i + 1;
            }
        packet.values = new String[vector.size()];
        for(int j = 0; j < vector.size(); j++) {
            packet.values[j] = (String)vector.elementAt(j);
        }
        return packet;
    }

    /* Additional helper methods */
    private int readBlock(final byte[] b)
        throws IOException
    {
        final int toRead = b.length;
        int read = 0;
        int read1 = 0;
        // read may return fewer bytes than asked, so this loops; end of stream yields -(bytes read
        // + 1), which is negative even after zero bytes.
        while (read < toRead) {
            if ((read1 = read(b, read, toRead - read)) < 0) {
                return -(read + 1);
            }
            read += read1;
        }
        return read;
    }

}
