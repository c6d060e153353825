/*
 * STAND-IN for the servers Yahu talks to (not part of the MIDlet): the chat network (the YMSG protocol of
 * unnamed.ChatClient) and the Yahu service (the hello frame of unnamed.YmsgConnection), which cannot be had.
 * It serves for real from what clients send: accounts, passwords and contact groups come from a data file,
 * presence, messages, offline messages, conferences and contact changes live in memory while it runs.
 *
 *   java stubs/YahuServer.java [port] [accountsFile]      (defaults: 5050, stubs/accounts.txt; on 127.0.0.1)
 *
 * A connection whose first byte is 10 is the Yahu hello (magic 10, service, 32-bit length, client id); it is
 * answered by one notice frame (service 2) and closed. A connection starting with 'Y' speaks YMSG: a 20-byte
 * header ("YMSG", version, vendor, 16-bit body length, 16-bit service, 32-bit status, 32-bit session id) and a
 * body of key/value strings, each ended by 0xC0 0x80. Services and keys are those ChatClient documents.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class YahuServer {
    static final int INVISIBLE = 12, OFFLINE_MESSAGE = 5;
    static final Object LOCK = new Object();
    /** id -> password */
    static final Map<String, String> passwords = new HashMap<>();
    /** id -> group -> contacts */
    static final Map<String, Map<String, List<String>>> rosters = new HashMap<>();
    static final Map<String, Client> online = new HashMap<>();
    /** id -> stored messages {from, text, time} */
    static final Map<String, List<String[]>> offline = new HashMap<>();
    /** room -> members in it */
    static final Map<String, Set<String>> conferences = new HashMap<>();
    /** room + "/" + invitee -> the members the invitation named */
    static final Map<String, Set<String>> invited = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/accounts.txt"))) {
            String[] t = line.trim().split("\\s+");
            if (t.length < 2 || t[0].startsWith("#")) continue;
            passwords.put(t[0].toLowerCase(), t[1]);
            Map<String, List<String>> groups = new LinkedHashMap<>();
            for (int i = 2; i < t.length; i++) {
                String[] g = t[i].split("=", 2);
                groups.put(g[0], new ArrayList<>(g.length > 1 ? Arrays.asList(g[1].split(",")) : List.of()));
            }
            rosters.put(t[0].toLowerCase(), groups);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Yahu stand-in server on 127.0.0.1:" + port + ", accounts " + passwords.keySet());
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            int first = in.read();
            if (first == 10) hello(in, socket.getOutputStream());
            else if (first == 'Y') new Client(socket, in).run();
        } catch (IOException e) {
            System.out.println("connection ended: " + e);
        }
    }

    /** The Yahu service: a notice for the login screen (payload XOR AboutInfo.keyBytes, all zero: plain). */
    static void hello(DataInputStream in, OutputStream out) throws IOException {
        byte service = in.readByte();
        byte[] id = new byte[in.readInt()];
        in.readFully(id);
        System.out.println("hello: service " + service + ", client " + new String(id, StandardCharsets.UTF_8));
        byte[] text = ("Welcome to Yahu, " + new String(id, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        DataOutputStream o = new DataOutputStream(out);
        o.writeByte(10);
        o.writeByte(2);
        o.writeInt(text.length);
        o.write(text);
        o.flush();
    }

    /** One logged-in (or logging-in) chat client. */
    static class Client {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final int session = new Random().nextInt(0x7fffffff);
        String id, seed;
        String status = "0", message = "", away = "0";

        Client(Socket socket, DataInputStream in) throws IOException {
            this.socket = socket;
            this.in = in;
            this.out = socket.getOutputStream();
        }

        void run() throws IOException {
            byte[] header = new byte[20];
            header[0] = 'Y';
            try {
                while (true) {
                    in.readFully(header, 1, 19);
                    byte[] body = new byte[((header[8] & 0xff) << 8) | (header[9] & 0xff)];
                    in.readFully(body);
                    int service = ((header[10] & 0xff) << 8) | (header[11] & 0xff);
                    int status = ((header[12] & 0xff) << 24) | ((header[13] & 0xff) << 16) | ((header[14] & 0xff) << 8) | (header[15] & 0xff);
                    synchronized (LOCK) {
                        if (!handle(service, status, parse(body))) return;
                    }
                    if (in.read() != 'Y') return;
                }
            } finally {
                synchronized (LOCK) {
                    logoff();
                }
            }
        }

        static List<String> parse(byte[] b) {
            List<String> kv = new ArrayList<>();
            for (int i = 0, start = 0; i + 1 < b.length; i++) {
                if ((b[i] & 0xff) == 0xC0 && (b[i + 1] & 0xff) == 0x80) {
                    kv.add(new String(b, start, i - start, StandardCharsets.UTF_8));
                    start = ++i + 1;
                }
            }
            return kv;
        }

        static String get(List<String> kv, String key) {
            for (int i = 0; i + 1 < kv.size(); i += 2) if (kv.get(i).equals(key)) return kv.get(i + 1);
            return "";
        }

        static List<String> all(List<String> kv, String key) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i + 1 < kv.size(); i += 2) if (kv.get(i).equals(key)) values.add(kv.get(i + 1));
            return values;
        }

        /** @return false to close the connection */
        boolean handle(int service, int headerStatus, List<String> kv) {
            System.out.println((id == null ? "?" : id) + " -> service " + service + " status " + headerStatus + " " + kv);
            if (id == null && service != 87 && service != 84) return false;
            String room = get(kv, "57");
            switch (service) {
                case 87 -> { // AUTH: the challenge
                    seed = Long.toHexString(new Random().nextLong());
                    send(87, 0, "1", get(kv, "1"), "94", seed, "13", "1");
                }
                case 84 -> { // AUTHRESP: check the answer, then roster, presence and stored messages
                    String user = get(kv, "0").toLowerCase(), password = passwords.get(user);
                    if (password == null || seed == null) {
                        send(84, -1, "66", "3");
                        return false;
                    }
                    if (!get(kv, "6").equals(Integer.toHexString((seed + password).hashCode()))) {
                        send(84, -1, "66", "13");
                        return false;
                    }
                    Client old = online.get(user);
                    if (old != null) { // logged in elsewhere: the old one is logged off
                        old.send(2, -1);
                        old.close();
                        old.logoff();
                    }
                    id = user;
                    status = headerStatus == INVISIBLE ? "12" : "0";
                    online.put(id, this);
                    login();
                }
                case 198 -> { // status change
                    boolean wasVisible = visible();
                    status = get(kv, "10");
                    message = get(kv, "19");
                    away = get(kv, "47");
                    if (visible()) tellWatchers(wasVisible ? 198 : 1, presence());
                    else if (wasVisible) tellWatchers(2, "7", id);
                }
                case 6 -> { // MESSAGE (and buzz): relayed, or stored for an offline user
                    String to = get(kv, "5").toLowerCase(), text = get(kv, "14");
                    String time = "" + System.currentTimeMillis() / 1000;
                    if (!passwords.containsKey(to)) send(6, -1, "16", "No such user: " + to);
                    else if (online.containsKey(to)) online.get(to).send(6, 1, "4", id, "5", to, "14", text, "15", time, "97", "1");
                    else offline.computeIfAbsent(to, k -> new ArrayList<>()).add(new String[] {id, text, time});
                }
                case 131 -> { // ADDBUDDY (moves add to the new group first)
                    String buddy = get(kv, "7").toLowerCase(), group = get(kv, "65");
                    boolean known = passwords.containsKey(buddy) && !buddy.equals(id);
                    if (known) {
                        List<String> members = rosters.get(id).computeIfAbsent(group, g -> new ArrayList<>());
                        if (!members.contains(buddy)) members.add(buddy);
                    }
                    send(131, 0, "1", id, "7", buddy, "65", group, "66", known ? "0" : "3");
                    Client c = online.get(buddy);
                    if (known && c != null && c.visible()) send(1, 0, c.presence());
                }
                case 132 -> { // REMBUDDY
                    String buddy = get(kv, "7").toLowerCase(), group = get(kv, "65");
                    List<String> members = rosters.get(id).get(group);
                    boolean removed = members != null && members.remove(buddy);
                    send(132, 0, "1", id, "7", buddy, "65", group, "66", removed ? "0" : "2");
                }
                case 24, 28 -> { // CONFINVITE (new room, invitees 52) and CONFADDINVITE (one more, 51)
                    Set<String> members = conferences.computeIfAbsent(room, r -> new LinkedHashSet<>());
                    members.add(id);
                    List<String> invite = new ArrayList<>(List.of("50", id, "57", room, "58", get(kv, "58")));
                    for (String m : members) invite.addAll(List.of("53", m));
                    for (String invitee : all(kv, service == 24 ? "52" : "51")) {
                        Client c = online.get(invitee.toLowerCase());
                        if (c != null && !members.contains(c.id)) {
                            c.send(service, 0, invite.toArray(new String[0]));
                            invited.put(room + "/" + c.id, new HashSet<>(members));
                        }
                    }
                }
                case 25 -> { // CONFLOGON: join
                    Set<String> members = conferences.get(room);
                    if (members != null && members.add(id)) {
                        tellMembers(room, 25, "53", id, "57", room);
                        Set<String> named = invited.remove(room + "/" + id); // the joiner hears of those come since
                        for (String m : members)
                            if (!m.equals(id) && (named == null || !named.contains(m))) send(25, 0, "53", m, "57", room);
                    }
                }
                case 26 -> { // CONFDECLINE
                    invited.remove(room + "/" + id);
                    tellMembers(room, 26, "54", id, "57", room, "14", get(kv, "14"));
                }
                case 27 -> leave(room); // CONFLOGOFF
                case 29 -> { // CONFMSG
                    if (conferences.getOrDefault(room, Set.of()).contains(id))
                        tellMembers(room, 29, "3", id, "57", room, "14", get(kv, "14"), "97", "1");
                }
                case 130, 138 -> { } // keep-alive, ping: reading it was all
                case 2 -> { // LOGOFF
                    return false;
                }
                default -> System.out.println("service " + service + " not served");
            }
            return true;
        }

        void login() {
            StringBuilder list = new StringBuilder();
            rosters.get(id).forEach((group, members) -> list.append(group).append(':').append(String.join(",", members)).append('\n'));
            send(85, 0, "1", id, "87", list.toString(), "88", "");
            List<String> logon = new ArrayList<>(List.of("0", id, "1", id));
            for (String buddy : contacts(id)) {
                Client c = online.get(buddy);
                if (c != null && c.visible()) logon.addAll(Arrays.asList(c.presence()));
            }
            send(1, 0, logon.toArray(new String[0]));
            List<String[]> stored = offline.remove(id);
            if (stored != null) for (String[] m : stored) send(6, OFFLINE_MESSAGE, "4", m[0], "5", id, "14", m[1], "15", m[2], "97", "1");
            if (visible()) tellWatchers(1, presence());
        }

        /** Ends the session: leaves conferences, tells the watchers. */
        void logoff() {
            if (id == null || online.get(id) != this) return;
            online.remove(id);
            for (String room : new ArrayList<>(conferences.keySet())) leave(room);
            if (visible()) tellWatchers(2, "7", id);
        }

        void leave(String room) {
            Set<String> members = conferences.get(room);
            if (members == null || !members.remove(id)) return;
            tellMembers(room, 27, "56", id, "57", room);
            if (members.isEmpty()) conferences.remove(room);
        }

        boolean visible() {
            return !status.equals("" + INVISIBLE);
        }

        String[] presence() {
            return new String[] {"7", id, "10", status, "19", message, "47", away};
        }

        static Set<String> contacts(String user) {
            Set<String> all = new LinkedHashSet<>();
            rosters.get(user).values().forEach(all::addAll);
            return all;
        }

        /** Sends to every online user who has this one in a group. */
        void tellWatchers(int service, String... kv) {
            for (Client c : online.values()) if (c != this && contacts(c.id).contains(id)) c.send(service, 0, kv);
        }

        void tellMembers(String room, int service, String... kv) {
            for (String m : conferences.getOrDefault(room, Set.of())) {
                Client c = online.get(m);
                if (c != null && c != this) c.send(service, 0, kv);
            }
        }

        synchronized void send(int service, long status, String... kv) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (String s : kv) {
                    body.write(s.getBytes(StandardCharsets.UTF_8));
                    body.write(0xC0);
                    body.write(0x80);
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(frame);
                o.writeBytes("YMSG");
                o.writeShort(16);
                o.writeShort(0);
                o.writeShort(body.size());
                o.writeShort(service);
                o.writeInt((int) status);
                o.writeInt(session);
                body.writeTo(o);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
