package unnamed;

/** One packet of the chat protocol as YmsgInputStream reads it. */
public final class YmsgMessage {
    public String magic;
    public int version;
    public int length;
    public int service;
    public int status;
    public long sessionId;
    /** keys and values in turn */
    public String[] values;
}
