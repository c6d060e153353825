/*
 * Routes each event of a ChatClient, by its code, to the login screen, the session or the
 * session's event dispatcher. An ERROR is first turned into a LOST after the client is told its
 * input has closed. A LOST reaches the login screen only while the client's lost flag is set, so a
 * lost connection is reported once.
 */
package unnamed;

import com.dalvivia.EventDispatcher;
import com.dalvivia.LoginScreen;
import com.dalvivia.Session;

/** Hands the events of a ChatClient to the application. */
public final class ReportSender {
    /** event codes of send() */
    static final int ROSTER = 0, LOST = 2, REFUSED = 3, MESSAGE = 6, BUZZ = 7, OFFLINE = 8,
            CONF_INVITE = 24, CONF_JOIN = 25, CONF_DECLINE = 26, CONF_LEAVE = 27,
            CONF_MESSAGE = 29, ERROR = 3842;

    private final ChatClient client;

    public ReportSender(ChatClient client) {
        this.client = client;
    }

    public final void send(ChatMessage msg, int code) {
        try {
            if (code == ERROR) { // the input thread ended on an error
                System.out.println(msg.getMessage());
                // The client is told its input ended, and the event then goes on as a lost
                // connection.
                ChatClient.onInputClosed(client);
                code = LOST;
            }
            // Only codes above REFUSED use the dispatcher, so for ROSTER, LOST and REFUSED it
            // stays null and is never dereferenced.
            EventDispatcher events = code > REFUSED ? Session.instance.getDispatcher() : null;
            switch (code) {
            case ROSTER: Session.instance.onRosterChanged(); break;
            case LOST: // only when the connection was lost while logged in
                if (client.lost) {
                    // Clearing the flag makes a second LOST, for example from a later ERROR, do
                    // nothing.
                    client.lost = false;
                    msg.setCloseReason(2);
                    LoginScreen.instance.onConnectionClosed(msg);
                }
                break;
            case REFUSED: LoginScreen.instance.onConnectionClosed(msg); break;
            case MESSAGE: events.onIncomingMessage(msg); break;
            case BUZZ: events.onBuzzReceived(msg); break;
            case OFFLINE: events.onOfflineMessage(msg); break;
            case CONF_INVITE: Session.instance.onConferenceInvite((ConferenceMessage) msg); break;
            case CONF_JOIN: events.onLogonReceived((ConferenceMessage) msg); break;
            case CONF_DECLINE: events.onInviteDeclinedReceived((ConferenceMessage) msg); break;
            case CONF_LEAVE: events.onLogoffReceived((ConferenceMessage) msg); break;
            case CONF_MESSAGE: events.onConferenceMessageReceived((ConferenceMessage) msg); break;
            }
        } catch (Exception e) { // a failing screen must not end the input thread
            e.printStackTrace();
        }
    }
}
