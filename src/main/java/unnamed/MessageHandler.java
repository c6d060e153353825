package unnamed;

import java.util.Hashtable;

/** Handles one kind of server message given as key/value data. */
public interface MessageHandler {
    void handleMessage(String messageType, Hashtable data);
}
