package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import com.dalvivia.LoginScreen;

/**
 * Client of the chat protocol (YMSG): login, roster with groups, presence,
 * messages and buzzes, conferences, contact changes, keep-alive, logout.
 * Packets come in through InputThread, which calls one handleServiceN per
 * service; packets go out through SendTask. Events go to the application
 * through ReportSender. Keys: 1 own id, 4 sender, 5 recipient, 7 contact,
 * 10 status, 14 text, 19 custom status, 47 away, 57 conference room,
 * 65 group, 66 result code.
 */
public final class ChatClient {
    /** states (getState) */
    static final int OFFLINE = 0, CONNECTING = 1, ONLINE = 2;
    /** wire status codes: away with a message, invisible; packet status of offline messages */
    private static final int CUSTOM = 99, INVISIBLE = 12, OFFLINE_MESSAGE = 5;
    /**
     * The last client made. getState falls back to it when given null.
     */
    private static ChatClient current;

    private YmsgSocket connection;
    private InputThread input;
    private PeriodicRefresher refresher;
    private long sessionId;
    private int state;
    /** set when the connection ends while logged in */
    boolean lost;
    /**
     * Holds the user id for an unknown user, or else the result code as an Integer. Any non-null
     * value ends the login wait.
     */
    private Object refusal;
    private String user, password;
    private int status;
    private String statusMessage;
    private final Vector groups = new Vector();
    private final Hashtable contacts = new Hashtable();
    private final Hashtable conferences = new Hashtable();

    public ChatClient() {
        current = this;
    }

    /**
     * Connects, authenticates and waits until roster and presence arrived.
     * @throws ProtocolException 0 when refused (reported first), 6 on timeout
     */
    public void login(String user, String password) throws IOException, ProtocolException {
        this.user = user.toLowerCase();
        this.password = password;
        refusal = null;
        // Everything from a previous login is cleared, so one ChatClient can log in again.
        lost = false;
        sessionId = 0;
        groups.removeAllElements();
        contacts.clear();
        conferences.clear();
        connection = new YmsgSocket(LoginScreen.serverHost(), NetworkStats.port);
        state = CONNECTING;
        // Set before the first send, so onInputClosed recognises this thread as the current
        // reader.
        input = new InputThread(this);
        send(87, 0, new String[0]); // asks for the challenge
        // Waits at most 30 seconds for LOGON, a refusal, or the end of the connection.
        long end = System.currentTimeMillis() + 30000;
        synchronized (this) {
            while (state == CONNECTING && refusal == null && System.currentTimeMillis() < end) {
                try {
                    // The + 1 keeps the argument above 0, since wait(0) would wait with no limit.
                    wait(end - System.currentTimeMillis() + 1);
                } catch (InterruptedException e) {
                }
            }
        }
        // The password is kept only while the challenge may still arrive.
        this.password = null;
        if (state == ONLINE) {
            return;
        }
        // Read before close, because close always sets OFFLINE.
        boolean closed = state == OFFLINE;
        close();
        // A refusal is checked before a closed connection. It is reported to the application
        // first, then thrown as ProtocolException 0.
        if (refusal != null) {
            ChatMessage msg = new ChatMessage(this);
            msg.setError(refusal);
            new ReportSender(this).send(msg, ReportSender.REFUSED);
            throw new ProtocolException(0);
        }
        if (closed) {
            throw new IOException("connection closed during login");
        }
        // If the client is still CONNECTING at the deadline, the login timed out with code 6.
        throw new ProtocolException(6);
    }

    public void logout() {
        if (state != OFFLINE) {
            // The logoff packet is written straight to the socket, not through a SendTask, before
            // close shuts it. A failure is ignored and close still runs.
            try {
                RecordWriter w = new RecordWriter();
                w.writePair("1", user);
                connection.send(w, 2, 0, getToken(this));
            } catch (Exception e) {
            }
        }
        close();
    }

    public boolean isLoggedIn() {
        return state == ONLINE;
    }

    public void sendMessage(String to, String text) {
        send(6, 0, new String[] {"5", to, "14", text, "97", "1"});
    }

    public void sendBuzz(String to) {
        // A buzz is a message whose text is <ding>, which handleService6 reads back as BUZZ.
        sendMessage(to, "<ding>");
    }

    /** Sends a text of the Yahu service, "recipient message", as a message. */
    public void send(String raw) {
        int i = raw.indexOf(' ');
        // Nothing is sent unless a space follows a non-empty recipient.
        if (i > 0) {
            sendMessage(raw.substring(0, i), raw.substring(i + 1));
        }
    }

    /**
     * @param status 0 available, 2 busy, 4 invisible
     * @param customMessage shown to the contacts, or null
     */
    public void setStatus(int status, String customMessage) {
        // Kept while offline too, so handleService87 logs in invisibly when status is 4.
        this.status = status;
        statusMessage = customMessage != null && customMessage.length() > 0 ? customMessage : null;
        if (state == ONLINE) {
            // Invisible wins over a message, and a message makes the wire status 99. Key 47 is 1
            // only for busy.
            String code = "" + (status == 4 ? INVISIBLE : statusMessage != null ? CUSTOM : status);
            send(198, 0, new String[] {"10", code, "19", statusMessage, "47", status == 2 ? "1" : "0"});
        }
    }

    public EntryGroup[] getAllGroups() {
        // Returns a snapshot array, so callers can loop over it while packets change the groups.
        EntryGroup[] all = new EntryGroup[groups.size()];
        groups.copyInto(all);
        return all;
    }

    public Contact getContact(String id) {
        return (Contact) contacts.get(id);
    }

    /** Asks the server to drop the contact from every group; the answers (132) update the roster. */
    public void removeContact(String id) {
        // Nothing changes locally here. Each group keeps the contact until its 132 answer arrives.
        for (int i = 0; i < groups.size(); i++) {
            EntryGroup g = (EntryGroup) groups.elementAt(i);
            if (indexOf(g, id) >= 0) {
                send(132, 0, new String[] {"7", id, "65", g.getName()});
            }
        }
    }

    public void moveContact(String id, String fromGroup, String toGroup) {
        // The add goes out before the remove. When the answers arrive in that order, drop still
        // finds the contact in the new group and keeps it in contacts.
        send(131, 0, new String[] {"7", id, "65", toGroup});
        send(132, 0, new String[] {"7", id, "65", fromGroup});
    }

    /** Opens a conference room and invites the users to it. */
    public Conference createConference(String[] users, String message) {
        // The room name is the own id, "-" and the current time in milliseconds.
        Conference c = conference(user + "-" + System.currentTimeMillis());
        // Six slots hold the 50, 57 and 58 pairs, plus one 52 pair per invited user. For example,
        // two users need 10 slots.
        String[] pairs = new String[6 + 2 * users.length];
        pairs[0] = "50";
        pairs[1] = user;
        pairs[2] = "57";
        pairs[3] = c.getName();
        pairs[4] = "58";
        pairs[5] = message;
        for (int i = 0; i < users.length; i++) {
            pairs[6 + 2 * i] = "52";
            pairs[7 + 2 * i] = users[i];
        }
        send(24, 0, pairs);
        return c;
    }

    public void invite(Conference c, String user, String message) {
        send(28, 0, new String[] {"51", user, "57", c.getName(), "58", message});
    }

    public void join(Conference c) {
        send(25, 0, new String[] {"57", c.getName()});
    }

    public void decline(Conference c, String message) {
        send(26, 0, new String[] {"57", c.getName(), "14", message});
        // Forgotten locally at once, without waiting for a server answer.
        conferences.remove(c.getName());
    }

    public void leave(Conference c) {
        send(27, 0, new String[] {"57", c.getName()});
        conferences.remove(c.getName());
    }

    public void sendMessage(Conference c, String text) {
        send(29, 0, new String[] {"57", c.getName(), "14", text, "97", "1"});
    }

    /** Starts the keep-alive of the logged-in client. */
    public void startKeepAlive() {
        new UpdateThread(this).start();
    }

    /** Keep-alive. */
    public void refresh() {
        send(130, 0, new String[0]);
    }

    // ---- accessors of the threads

    static YmsgSocket getConnection(ChatClient c) {
        return c.connection;
    }

    static Object getToken(ChatClient c) {
        return new Long(c.sessionId);
    }

    static void setSessionId(ChatClient c, long id) {
        c.sessionId = id;
    }

    /** The input thread ended: the connection is closed. */
    static void onInputClosed(ChatClient c) {
        if (Thread.currentThread() == c.input) {
            // Only the current input thread closes the client, so an old thread from a previous
            // login ends quietly. lost is set only if the session was online.
            c.lost |= c.state == ONLINE;
            c.close();
        }
    }

    /** Starts (or stops) the keep-alive thread. */
    static void setRunning(ChatClient c, boolean on) {
        if (c.refresher != null) {
            // The old refresher is only flagged to stop. At most one refresher is referenced at a
            // time.
            c.refresher.stopRequested = true;
        }
        c.refresher = on ? new PeriodicRefresher(c) : null;
    }

    static void refresh(ChatClient c) {
        c.refresh();
    }

    /** @return the state of the client, of the last one made when null */
    static int getState(ChatClient c) {
        c = c != null ? c : current;
        return c == null ? OFFLINE : c.state;
    }

    /** A packet with the error status: logged (key 16 is the server's error text). */
    static void logError(ChatClient c, YmsgMessage m, Object unused) {
        System.out.println(new ServiceError(c, value(m, "16"), m.service));
    }

    // ---- services

    /** LOGON: contacts came online; the first one completes the login. */
    void handleService1(YmsgMessage m) {
        // Presence is applied before the waiting login is woken.
        presence(m, true);
        if (state == CONNECTING) {
            synchronized (this) {
                // Set under the lock login waits on, so its loop sees ONLINE after notifyAll.
                state = ONLINE;
                notifyAll();
            }
        }
    }

    /** LOGOFF: contacts went offline; without a contact we are logged off. */
    void handleService2(YmsgMessage m) {
        // A LOGOFF without key 7 concerns this account itself.
        if (value(m, "7") != null) {
            presence(m, false);
        } else {
            lost = state == ONLINE;
            close();
        }
    }

    /** ISAWAY: a contact's status changed. */
    void handleService3(YmsgMessage m) {
        presence(m, true);
    }

    /** ISBACK: a contact is available again. */
    void handleService4(YmsgMessage m) {
        presence(m, true);
    }

    /** MESSAGE: a message, a buzz ("&lt;ding&gt;") or a message stored while offline. */
    void handleService6(YmsgMessage m) {
        String text = value(m, "14");
        ChatMessage msg = new ChatMessage(this, value(m, "5"), value(m, "4"), text, value(m, "15"));
        // The offline check comes first, so a stored <ding> is reported as an offline message, not
        // as a buzz.
        report(msg, m.status == OFFLINE_MESSAGE ? ReportSender.OFFLINE
                : "<ding>".equals(text) ? ReportSender.BUZZ : ReportSender.MESSAGE);
    }

    /** USERSTAT: status of contacts. */
    void handleService10(YmsgMessage m) {
        presence(m, true);
    }

    /** NEWMAIL: count of new mails (key 9); the application shows no mail. */
    void handleService11(YmsgMessage m) {
        System.out.println("new mail: " + value(m, "9"));
    }

    /** CONFINVITE: an invitation (50 inviter, 58 topic, 53 members already in). */
    void handleService24(YmsgMessage m) {
        Conference c = conference(value(m, "57"));
        for (int i = 0; i + 1 < m.values.length; i += 2) {
            // Key 53 repeats once per member, and the own id is skipped.
            if (m.values[i].equals("53") && !m.values[i + 1].equals(user)) {
                c.addMember(member(m.values[i + 1]));
            }
        }
        report(new ConferenceMessage(c, value(m, "50"), value(m, "58")), ReportSender.CONF_INVITE);
    }

    /** CONFLOGON: 53 joined the conference. */
    void handleService25(YmsgMessage m) {
        Conference c = conference(value(m, "57"));
        c.addMember(member(value(m, "53")));
        report(new ConferenceMessage(c, value(m, "53"), null), ReportSender.CONF_JOIN);
    }

    /** CONFDECLINE: 54 declined the invitation, with text 14. */
    void handleService26(YmsgMessage m) {
        Conference c = conference(value(m, "57"));
        report(new ConferenceMessage(c, value(m, "54"), value(m, "14")), ReportSender.CONF_DECLINE);
    }

    /** CONFLOGOFF: 56 left the conference. */
    void handleService27(YmsgMessage m) {
        Conference c = conference(value(m, "57"));
        c.removeMember(value(m, "56"));
        report(new ConferenceMessage(c, value(m, "56"), null), ReportSender.CONF_LEAVE);
    }

    /** CONFADDINVITE: an invitation to a conference already going on. */
    void handleService28(YmsgMessage m) {
        // Carries the same keys as an invitation.
        handleService24(m);
    }

    /** CONFMSG: 3 said 14 in the conference. */
    void handleService29(YmsgMessage m) {
        Conference c = conference(value(m, "57"));
        report(new ConferenceMessage(c, value(m, "3"), value(m, "14")), ReportSender.CONF_MESSAGE);
    }

    /** NOTIFY: typing notices; the application shows none. */
    void handleService75(YmsgMessage m) {
    }

    /** AUTHRESP: the login is refused, 66 = 3 unknown user, else wrong password. */
    void handleService84(YmsgMessage m) {
        String code = value(m, "66");
        synchronized (this) {
            // Any code other than 3 becomes its number, or -1 when it is missing or not numeric.
            refusal = "3".equals(code) ? (Object) user : new Integer(number(code));
            notifyAll();
        }
    }

    /** LIST: the roster, key 87 as lines "group:id,id". */
    void handleService85(YmsgMessage m) {
        for (int i = 0; i + 1 < m.values.length; i += 2) {
            if (m.values[i].equals("87")) {
                String list = m.values[i + 1];
                // Lines are split on newlines and ids on commas. For example, "Friends:a,b" adds a
                // and b to Friends.
                for (int start = 0, end; start < list.length(); start = end + 1) {
                    end = list.indexOf('\n', start);
                    end = end < 0 ? list.length() : end;
                    String line = list.substring(start, end);
                    int colon = line.indexOf(':');
                    // A line without a colon, or one starting with a colon, adds nothing.
                    for (int s = colon + 1, e; colon > 0 && s < line.length(); s = e + 1) {
                        e = line.indexOf(',', s);
                        e = e < 0 ? line.length() : e;
                        addContact(line.substring(0, colon), line.substring(s, e));
                    }
                }
            }
        }
        report(null, ReportSender.ROSTER);
    }

    /** AUTH: the challenge 94; answered with a hash of challenge and password. */
    void handleService87(YmsgMessage m) {
        String response = Integer.toHexString((value(m, "94") + password).hashCode());
        // Logs in invisibly when status 4 was set before login.
        send(84, status == 4 ? INVISIBLE : 0, new String[] {"0", user, "6", response});
    }

    /** ADDBUDDY: answer to adding contact 7 to group 65 (66 = 0 done). */
    void handleService131(YmsgMessage m) {
        if ("0".equals(value(m, "66"))) {
            addContact(value(m, "65"), value(m, "7"));
            report(null, ReportSender.ROSTER);
        }
    }

    /** REMBUDDY: answer to removing contact 7 from group 65. */
    void handleService132(YmsgMessage m) {
        if ("0".equals(value(m, "66"))) {
            drop(value(m, "7"), value(m, "65"));
            report(null, ReportSender.ROSTER);
        }
    }

    /** IGNORECONTACT: contact 7 is ignored (13 = 1) and leaves the roster. */
    void handleService133(YmsgMessage m) {
        if ("1".equals(value(m, "13")) && "0".equals(value(m, "66"))) {
            drop(value(m, "7"), null);
            report(null, ReportSender.ROSTER);
        }
    }

    /** Y6 STATUS UPDATE: a contact's status changed. */
    void handleService198(YmsgMessage m) {
        presence(m, true);
    }

    /** Y7 AUTHORIZATION: 4 asks to add us (no 13): accepted, the application has no prompt. */
    void handleService214(YmsgMessage m) {
        if (value(m, "13") == null) {
            // Accepts every request at once with 13 = 1. A packet that already carries 13 is left
            // alone.
            send(214, 0, new String[] {"5", value(m, "4"), "13", "1"});
        }
    }

    /** Y8 STATUS: statuses of contacts. */
    void handleService240(YmsgMessage m) {
        presence(m, true);
    }

    /** Y8 LIST: the roster as group (65) and contacts (7) in turn. */
    void handleService241(YmsgMessage m) {
        String group = null;
        for (int i = 0; i + 1 < m.values.length; i += 2) {
            // Each 7 goes to the last 65 before it. Contacts that come before any group are
            // skipped.
            if (m.values[i].equals("65")) {
                group = m.values[i + 1];
            } else if (m.values[i].equals("7") && group != null) {
                addContact(group, m.values[i + 1]);
            }
        }
        report(null, ReportSender.ROSTER);
    }

    // ---- helpers

    /** Presence of each contact 7 with its status 10, message 19 and away flag 47. */
    private void presence(YmsgMessage m, boolean online) {
        Contact c = null;
        for (int i = 0; i + 1 < m.values.length; i += 2) {
            String key = m.values[i], v = m.values[i + 1];
            if (key.equals("7")) {
                // An unknown contact is skipped, along with every key up to the next 7.
                c = getContact(v);
                if (c != null) {
                    c.online = online;
                    // Reset to available with no text, so keys missing from this packet keep no
                    // old values.
                    c.statusCode = 0;
                    c.status = null;
                }
            } else if (c == null) {
                continue;
            } else if (key.equals("10")) {
                int s = number(v);
                // Invisible (12) counts as offline.
                c.online = online && s != INVISIBLE;
                // Codes 0 and 99 count as available, and every other code as busy.
                c.statusCode = s == 0 || s == CUSTOM ? 0 : 2;
            } else if (key.equals("19")) {
                c.status = v.length() > 0 ? v : null;
            } else if (key.equals("47") && !v.equals("0")) {
                c.statusCode = 2;
            }
        }
        report(null, ReportSender.ROSTER);
    }

    private void addContact(String group, String id) {
        EntryGroup g = null;
        // Searched by name. A new name appends a group at the end.
        for (int i = 0; i < groups.size() && g == null; i++) {
            g = (EntryGroup) groups.elementAt(i);
            g = g.getName().equals(group) ? g : null;
        }
        if (g == null) {
            g = new EntryGroup(group);
            groups.addElement(g);
        }
        // One Contact per id, shared by every group that lists it.
        if (getContact(id) == null) {
            contacts.put(id, new Contact(id));
        }
        if (indexOf(g, id) < 0) {
            g.addEntry(getContact(id));
        }
    }

    /** Removes the contact from the group (from all when null) and from the roster when in none. */
    private void drop(String id, String group) {
        boolean kept = false;
        for (int i = 0; i < groups.size(); i++) {
            EntryGroup g = (EntryGroup) groups.elementAt(i);
            int at = indexOf(g, id);
            // A null group matches every group.
            if (at >= 0 && (group == null || group.equals(g.getName()))) {
                g.removeEntryAt(at);
            } else {
                kept |= at >= 0;
            }
        }
        if (!kept) {
            // A contact left in no group is dropped from contacts too.
            contacts.remove(id);
        }
    }

    private static int indexOf(EntryGroup g, String id) {
        Vector entries = g.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (((Contact) entries.elementAt(i)).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private Conference conference(String name) {
        Conference c = (Conference) conferences.get(name);
        if (c == null) {
            c = new Conference(name);
            conferences.put(name, c);
        }
        return c;
    }

    private Contact member(String id) {
        Contact c = getContact(id);
        // A member missing from the roster gets a new Contact, which is not stored.
        return c != null ? c : new Contact(id);
    }

    /** @return the first value of the key, or null */
    private static String value(YmsgMessage m, String key) {
        // Values alternate key and value, and an odd last element is ignored.
        for (int i = 0; i + 1 < m.values.length; i += 2) {
            if (m.values[i].equals(key)) {
                return m.values[i + 1];
            }
        }
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            // Returns -1 for null or non-numeric text.
            return -1;
        }
    }

    private void report(ChatMessage msg, int code) {
        new ReportSender(this).send(msg, code);
    }

    /** Sends own id (key 1) and the pairs (key, value, ...) in a SendTask. */
    private void send(int service, long status, String[] pairs) {
        RecordWriter w = new RecordWriter();
        w.writePair("1", user);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A null value is sent as an empty string.
            w.writePair(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        new SendTask(this, w, service, status).start();
    }

    private void close() {
        // The keep-alive stops first, then the state becomes OFFLINE, then the input thread and
        // socket close. notifyAll wakes a login that is still waiting.
        setRunning(this, false);
        state = OFFLINE;
        if (input != null) {
            // This is only a flag, which the thread checks on its own.
            input.stopped = true;
        }
        if (connection != null) {
            connection.close();
        }
        synchronized (this) {
            notifyAll();
        }
    }
}
