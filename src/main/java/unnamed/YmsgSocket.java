package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The socket of the chat protocol: packets are read by YmsgInputStream and
 * written in the same 20-byte "YMSG" frame (magic, version, vendor, body
 * length, service, status, session id) followed by the RecordWriter body.
 */
final class YmsgSocket {
    private final SocketConnection socket;
    private final YmsgInputStream input;
    private final OutputStream output;

    YmsgSocket(String host, int port) throws IOException {
        socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        input = new YmsgInputStream(socket.openInputStream());
        output = socket.openOutputStream();
    }

    final YmsgMessage readPacket() throws IOException {
        return input.readPacket();
    }

    /** @param token the session id (a Long) */
    final synchronized void send(RecordWriter body, int service, long status, Object token)
            throws IOException {
        byte[] b = body.toByteArray();
        long id = ((Long) token).longValue();
        byte[] header = {'Y', 'M', 'S', 'G', 0, 16, 0, 0,
            (byte) (b.length >> 8), (byte) b.length, (byte) (service >> 8), (byte) service,
            (byte) (status >> 24), (byte) (status >> 16), (byte) (status >> 8), (byte) status,
            (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
        output.write(header);
        output.write(b);
        output.flush();
    }

    final void close() {
        try {
            input.close();
            output.close();
            socket.close();
        } catch (IOException e) {
        }
    }
}
