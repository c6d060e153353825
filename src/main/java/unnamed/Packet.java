package unnamed;

/** One frame of the Yahu service (YmsgConnection): service, length, payload. */
public final class Packet {
    public byte service;
    public int length;
    public byte[] payload;

    public Packet() {
    }

    public Packet(byte service, byte[] payload) {
        this.service = service;
        this.payload = payload;
        this.length = payload.length;
    }
}
