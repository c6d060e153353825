package com.dalvivia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The other chat client of a test: speaks the YMSG frames of the stand-in server on the wire */
public final class Peer implements AutoCloseable {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	public final String user;
	private int session;

	/** one received packet: service, status and the key/value strings */
	public static final class Packet {
		public int service, status;
		public List<String> kv = new ArrayList<String>();

		public String get(String key) {
			for (int i = 0; i + 1 < kv.size(); i += 2) {
				if (kv.get(i).equals(key)) return kv.get(i + 1);
			}
			return null;
		}

		public String toString() {
			return service + "/" + status + " " + kv;
		}
	}

	/** connects and logs in with the password, with status 0 (available) or 12 (invisible) */
	public Peer(String user, String password, int status) throws IOException {
		this.user = user;
		socket = new Socket("127.0.0.1", MidletHarness.PORT);
		// A read blocks for at most 10 s; expect then fails and await returns null.
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		send(87, 0, "1", user);
		String seed = expect(87).get("94");
		// The password goes out as the hex of String.hashCode of seed plus password; a negative
		// hash gives eight hex digits.
		send(84, status, "0", user, "6", Integer.toHexString((seed + password).hashCode()), "1", user);
	}

	/**
	 * Synchronized so frames from two threads do not interleave on the socket.
	 */
	public synchronized void send(int service, int status, String... kv) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String s : kv) {
			body.write(s.getBytes(StandardCharsets.UTF_8));
			// Each string ends with the bytes C0 80, the last one too.
			body.write(0xC0);
			body.write(0x80);
		}
		out.writeBytes("YMSG");
		// The header is 20 bytes: "YMSG", two shorts, the body length, the service, the status and
		// the session.
		out.writeShort(16);
		out.writeShort(0);
		out.writeShort(body.size());
		out.writeShort(service);
		out.writeInt(status);
		// The session echoes the last one read from the server.
		out.writeInt(session);
		body.writeTo(out);
		out.flush();
	}

	public void message(String to, String text) throws IOException {
		send(6, 0, "1", user, "5", to, "14", text, "97", "1");
	}

	public Packet read() throws IOException {
		byte[] h = new byte[20];
		in.readFully(h);
		Packet p = new Packet();
		// Big-endian fields: bytes 8-9 length, 10-11 service, 12-15 status, 16-19 session; bytes
		// 0x01 0x2C give a length of 300.
		int length = ((h[8] & 0xff) << 8) | (h[9] & 0xff);
		p.service = ((h[10] & 0xff) << 8) | (h[11] & 0xff);
		p.status = ((h[12] & 0xff) << 24) | ((h[13] & 0xff) << 16) | ((h[14] & 0xff) << 8) | (h[15] & 0xff);
		session = ((h[16] & 0xff) << 24) | ((h[17] & 0xff) << 16) | ((h[18] & 0xff) << 8) | (h[19] & 0xff);
		byte[] b = new byte[length];
		in.readFully(b);
		// Text after the last C0 80 is not added, so a body must end with the separator.
		for (int i = 0, start = 0; i + 1 < b.length; i++) {
			if ((b[i] & 0xff) == 0xC0 && (b[i + 1] & 0xff) == 0x80) {
				p.kv.add(new String(b, start, i - start, StandardCharsets.UTF_8));
				// Skips both separator bytes; the next string starts right after 0x80.
				start = ++i + 1;
			}
		}
		return p;
	}

	/** reads until a packet of the service comes */
	public Packet expect(int service) throws IOException {
		while (true) {
			Packet p = read();
			// Frames of other services are dropped.
			if (p.service == service) return p;
		}
	}

	/** reads until a packet of the service with key = value comes; null when none comes in time */
	public Packet await(int service, String key, String value) throws IOException {
		try {
			while (true) {
				Packet p = read();
				if (p.service == service && value.equals(p.get(key))) return p;
			}
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
