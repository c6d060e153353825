/*
 * Socket client for a small framed protocol: connect opens a socket and its data streams, and
 * sendPacket writes one framed packet, then blocks reading one framed reply whose decoded text
 * goes to the listener or the login and session screens by service code. connect must run before
 * sendPacket, whose output stream serves as both lock and channel. An I/O failure on either side
 * clears the connected flag before rethrowing; disconnect closes everything and drops the
 * references.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.dalvivia.LoginScreen;
import com.dalvivia.MessageSender;
import com.dalvivia.Session;

public final class YmsgConnection
{
    private String host;
    private int port;
    private MessageSender listener;
    private boolean connected = false;
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private static byte[] header = new byte[102];
    
    public YmsgConnection(String host, int port, MessageSender listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public final void connect() throws IOException
    {
        socket = (SocketConnection)Connector.open("socket://"+host+":"+port);
        
        // open DataInputStream to read from the server
        input = new DataInputStream(socket
                .openInputStream());
        
        // open DataOutputStream to write to the server
        output = new DataOutputStream(socket
                .openOutputStream());
        
        connected = true;
    }

    /**
     * The whole write-then-read round trip holds the output lock, so concurrent callers cannot
     * interleave requests or take each other's replies.
     */
    public final void sendPacket(Packet packet) throws IOException
    {
        System.out.println("SendPacket: [" + packet.service + "; " +
                packet.length + "]");
        synchronized (output)
        {
            // A null payload skips the write, making the call a pure read of the next reply.
            if (packet.payload != null)
            {
                // 6-byte header: magic, service, 32-bit length
                byte[] header = new byte[6];
                header[0]=10;
                header[1]=packet.service;
                // The header length comes from packet.length, not from the payload array, so the
                // caller must keep the two consistent.
                header[2]=(byte)(packet.length >>> 24);
                header[3]=(byte)(packet.length >> 16);
                header[4]=(byte)(packet.length >> 8);
                header[5]=(byte)packet.length;
                
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // Header and payload are assembled first so they go out in a single write.
                bo.write(header);
                bo.write(packet.payload);
        
                try {
                    output.write(bo.toByteArray());
                    output.flush();
                 }
                 catch(IOException e) {
                     connected = false;
                     throw e;
                 }
            }
            
            try
            {
                Packet res = new Packet();
                byte[] headerpar = new byte[6];
                input.readFully(headerpar);
                byte res_magic = headerpar[0];
                byte res_service = headerpar[1];
                // Each byte is masked because Java bytes are signed: 0x80 in headerpar[3] shifts
                // to 0xFF800000, and the mask keeps only 0x00800000.
                int res_length = (headerpar[2] << 24) & 0xFF000000 |
                    (headerpar[3] << 16) & 0xFF0000 |
                    (headerpar[4] << 8) & 0xFF00 |
                    headerpar[5] & 0xFF;
                // Counted before the magic check, so a rejected reply still adds its declared
                // length.
                NetworkStats.byteCount += res_length;
                System.out.println("[magic = " + res_magic
                       + "; len = " + res_length
                       + "; service = " + res_service
                       + "]" );
                // A reply without magic 10 is dropped before its body is read.
                if(res_magic != 10)
                    return;
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                if(res_length>0)
                {
                    // Read byte by byte with a yield between reads; -1 means the peer closed
                    // mid-body, raised as EOFException so the IOException handler marks the link
                    // down.
                    for(int i=0;i<res_length;i++){
                        Thread.yield();
                        int c = input.read();
                        if (c < 0)
                            throw new EOFException();
                        bo.write(c);
                    }
                }
                res.service = res_service;
                res.length = res_length;
                res.payload = bo.toByteArray();
                
                byte[] payload = res.payload;
                try {
                    // If decoding fails, the raw bytes are used as the text.
                    payload = PayloadCodec.decode(payload);
                } catch(Exception e)
                { e.printStackTrace(); }
                String parpay = "";
                try {
                    parpay = new String(payload, "UTF-8");
                } catch(Exception e)
                { e.printStackTrace(); }
                System.out.println("process: [" + res.service + ";" + parpay + "]");
                switch (res.service) {
                    case 0:
                        listener.sendMessage(parpay);
                        break;
                        
                    case 1:
                        // Service 1 hands the text to the session handler, then disconnects via
                        // the login screen.
                        Session.instance.handler.handleMessage(parpay);
                        LoginScreen.instance.disconnect();
                        break;
                        
                    case 2:
                        LoginScreen.instance.showMessage(parpay);
                        break;
                    default:
                        break;
                }
              }
              catch(IOException e) {
                  connected = false;
                  throw e;
              }
              catch(Exception e) {
                  e.printStackTrace();
              }
            }
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Each close has its own try so one failure cannot skip the rest; nulling the fields lets a
     * later connect start from fresh streams.
     */
    public final void disconnect() {
        this.connected = false;
        try {
            if (this.socket!= null)
                this.socket.close();
        } catch(Exception e) { }
        try {
            if (this.input!= null)
                this.input.close();
        } catch(Exception e) { }
        try {
            if (this.output!= null)
                this.output.close();
        } catch(Exception e) { }
        
        this.socket = null;
        this.input = null;
        this.output = null;
    } 
    
}
