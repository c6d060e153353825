/*
 * Tests login and the contact list: Peer clients act as other users against a server that
 * startServer brings up before each test, and the harness's key presses act as the user. Screen
 * changes, presence updates and dialogs arrive on other threads, so the tests poll with waitFor
 * and read private state through the reflective get helpers. rows and waitRows turn the contact
 * list into text such as "[Friends] bob:online", and refused with loginDialogs captures the
 * dialogs a failed login leaves on the login screen. The After hook puts the shared state back so
 * the next test starts from the same settings: it restarts the server, clears dialogs, logs out,
 * resets the login checkboxes and saves the session settings.
 */
package com.dalvivia;

import static com.dalvivia.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import flob.controller.GameLoop;
import unnamed.CheckableItem;
import unnamed.Contact;
import unnamed.IconItem;
import unnamed.ListItem;
import unnamed.StyleResources;

/** Login to the stand-in server, the contact list, presence, refusals, reconnect and logout */
public class LoginTest {
	@Before
	public void up() throws Exception {
		startServer();
		start();
	}

	@After
	public void down() throws Exception {
		// Some tests stop the server, so it is started again before logging out and resetting the
		// settings.
		startServer();
		while (!Session.instance.dialogs.isEmpty()) key(SOFT_RIGHT);
		if (screen() != LoginScreen.instance) logout();
		// Logout may take a while to return to the login screen, hence the long wait.
		waitFor("the login screen", 10000, () -> screen() == LoginScreen.instance);
		// Resets the three login checkboxes: invisible and auto-login are unchecked, and
		// remember-me is checked on the next line.
		for (String box : new String[] { "invisibleBox", "autoBox" }) ((CheckableItem) get(LoginScreen.instance, box)).setChecked(false);
		((CheckableItem) get(LoginScreen.instance, "rememberBox")).setChecked(true);
		// The stored settings are reset to match the checkboxes and saved, so a later loadSession
		// reads these defaults.
		SessionSettings s = SessionSettings.getInstance();
		s.setInvisible(false);
		s.setAutoLogin(false);
		s.setRememberMe(true);
		s.setReconnect(true);
		s.saveSession();
		closeLoginDialogs();
	}

	static Object get(Object o, String field) {
		// Only fields declared on the runtime class itself are found; a field declared on a
		// superclass needs the overload that takes the class.
		return get(o.getClass(), o, field);
	}

	static Object get(Class<?> c, Object o, String field) {
		try {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** the contact list as the user sees it: "[Group]" headers and "id:online|busy|offline" rows */
	static String rows() throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object o : (Vector<?>) get(get(Session.instance, "list"), "items")) {
			ListItem item = (ListItem) o;
			// IconItem rows are group headers, shown in brackets; their contacts follow them.
			if (item instanceof IconItem) {
				b.append(" [").append(((IconItem) item).getModel().getName()).append(']');
				continue;
			}
			// label and image are private to ListItem, so they are read through its declared
			// fields rather than the item's own class.
			Field img = ListItem.class.getDeclaredField("image"), label = ListItem.class.getDeclaredField("label");
			img.setAccessible(true);
			label.setAccessible(true);
			Object i = img.get(item);
			// Presence comes from which shared image the row shows, compared by identity; any
			// other image prints "?".
			b.append(' ').append(label.get(item)).append(':').append(i == StyleResources.onlineImage ? "online"
					: i == StyleResources.busyImage ? "busy" : i == StyleResources.offlineImage ? "offline" : "?");
		}
		// Every entry begins with a space, and trim removes only the leading one.
		return b.toString().trim();
	}

	static void waitRows(String expected) {
		waitFor("rows " + expected, 5000, () -> {
			try {
				return rows().equals(expected);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** the texts of the dialogs waiting on the login screen */
	static List<String> loginDialogs() {
		List<String> texts = new ArrayList<String>();
		// The lines field is declared on unnamed.Dialog, so the class is passed explicitly.
		for (Object d : dialogs(LoginScreen.instance)) texts.add(String.join(" ", (Vector<String>) get(unnamed.Dialog.class, d, "lines")));
		return texts;
	}

	/** waits for the contact list after a login by keys; answers a first-login question No */
	static void loggedIn() {
		// Both the screen and a logged-in connection are required, since the list can show before
		// the login completes.
		waitFor("logged in", 10000, () -> screen() == Session.instance && Session.instance.connection != null
				&& Session.instance.connection.isLoggedIn());
		sleep(300);
		// The short pause gives a first-login question time to appear before SOFT_RIGHT answers
		// it.
		if (!Session.instance.dialogs.isEmpty()) key(SOFT_RIGHT);
	}

	/** logs in with the keys and waits for the login screen to come back with a dialog */
	static List<String> refused(String user, String password, long ms) throws Exception {
		enter(user, password);
		// SOFT_RIGHT submits the login form.
		key(SOFT_RIGHT);
		waitFor("the login screen with a dialog", ms, () -> screen() == LoginScreen.instance
				&& !dialogs(LoginScreen.instance).isEmpty() && (Session.instance.connection == null || !Session.instance.connection.isLoggedIn()));
		// The pause lets any further dialog arrive, so a list with one entry shows that exactly
		// one was raised.
		sleep(500);
		return loginDialogs();
	}

	@Test
	public void contactListShowsGroupsAndFollowsPresence() throws Exception {
		// Carol is online before alice logs in, so her row starts online.
		try (Peer carol = new Peer("carol", "carol123", 0)) {
			login("alice", "alice123");
			assertEquals("[Friends] bob:offline carol:online [Work] dave:offline", rows());
			try (Peer bob = new Peer("bob", "bob123", 0)) {
				waitRows("[Friends] bob:online carol:online [Work] dave:offline");
				// Each service-198 packet from bob changes his row: this one to busy, the next,
				// carrying "at lunch", back to online with the text appended to his label, and the
				// last to offline.
				bob.send(198, 0, "1", "bob", "10", "2", "19", "", "47", "1");
				waitRows("[Friends] bob:busy carol:online [Work] dave:offline");
				bob.send(198, 0, "1", "bob", "10", "99", "19", "at lunch", "47", "0");
				waitRows("[Friends] bob - at lunch:online carol:online [Work] dave:offline");
				bob.send(198, 0, "1", "bob", "10", "12", "19", "", "47", "0");
				waitRows("[Friends] bob:offline carol:online [Work] dave:offline");
			}
			// Carol's service-2 packet turns her row offline.
			carol.send(2, 0, "1", "carol");
			waitRows("[Friends] bob:offline carol:offline [Work] dave:offline");
			// Six UPs reach the top row, the Friends header, whatever row is selected at first.
			for (int i = 0; i < 6; i++) key(UP);
			key(FIRE); // the Friends header closes
			assertEquals("[Friends] [Work] dave:offline", rows());
			key(FIRE);
			assertEquals("[Friends] bob:offline carol:offline [Work] dave:offline", rows());
		}
	}

	@Test
	public void refusalsAndFailuresShowTheirDialog() throws Exception {
		assertEquals("one dialog, its reason", Arrays.asList(unnamed.Strings.get("LOG_BAD_PASSWORD")), refused("alice", "nope", 10000));
		key(SOFT_LEFT); // Yes: tries again, and the new refusal shows alone
		waitFor("the second refusal", 10000, () -> screen() == LoginScreen.instance && !dialogs(LoginScreen.instance).isEmpty());
		sleep(500);
		assertEquals(Arrays.asList(unnamed.Strings.get("LOG_BAD_PASSWORD")), loginDialogs());
		// The message for an unknown user is a literal, not a localized string.
		assertEquals(Arrays.asList("Unknown user ID"), refused("zed", "zed123", 10000));
		stopServer();
		// Dropping the login screen's existing connection forces this attempt to open a new one
		// against the stopped server.
		LoginScreen.instance.connection = null; // no hello connection either
		assertEquals(Arrays.asList("Network error"), refused("alice", "alice123", 10000));
		try (ServerSocket silent = new ServerSocket()) {
			// Reuse is enabled before binding so the port the stopped server just released can be
			// taken again.
			silent.setReuseAddress(true);
			silent.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
			// Accepted sockets are kept open and never read, so the client connects but gets no
			// reply.
			List<Socket> held = new ArrayList<Socket>();
			Thread t = new Thread(() -> {
				try {
					while (true) held.add(silent.accept());
				} catch (Exception e) {
				}
			});
			t.start();
			try {
				// The longer wait leaves room for the client's own answer timeout.
				assertEquals(Arrays.asList("Server does not answer"), refused("alice", "alice123", 40000));
			} finally {
				silent.close();
				t.join(); // the port is free only once accept has returned
				// The held sockets are closed only after the accept loop has ended, so nothing new
				// is added while they are closed.
				for (Socket s : held) s.close();
			}
		}
	}

	@Test
	public void rememberInvisibleAndAutoLogin() throws Exception {
		enter("alice", "alice123");
		key(DOWN);
		// The DOWN/FIRE pairs move to the next checkbox and toggle it.
		key(FIRE); // Remember me off
		key(DOWN);
		key(FIRE); // Invisible on
		key(SOFT_RIGHT);
		loggedIn();
		RecordStore rs = RecordStore.openRecordStore("SESSION", false);
		// With remember-me off, the user and password records must be absent or empty.
		assertEquals("saved user", 0, rs.getRecord(1) == null ? 0 : rs.getRecord(1).length);
		assertEquals("saved password", 0, rs.getRecord(2) == null ? 0 : rs.getRecord(2).length);
		rs.closeRecordStore();
		try (Peer bob = new Peer("bob", "bob123", 0)) {
			// The first service-1 packet bob gets must not mention alice, because she logged in
			// invisible.
			Peer.Packet logon = bob.expect(1);
			assertFalse("bob sees alice: " + logon, logon.kv.contains("alice"));
		}
		logout();
		((CheckableItem) get(LoginScreen.instance, "rememberBox")).setChecked(true);
		((CheckableItem) get(LoginScreen.instance, "invisibleBox")).setChecked(false);
		((CheckableItem) get(LoginScreen.instance, "autoBox")).setChecked(true);
		// This login runs with remember-me and auto-login on and invisible off, and it saves those
		// settings.
		login("alice", "alice123");
		logout();
		// Reloading the saved settings and requesting a new splash screen repeats what a fresh
		// start does, which should log in without any keys.
		SessionSettings.getInstance().loadSession(); // the next start
		GameLoop.instance.getScreenRouter().requestScreen(new SplashScreen(false));
		waitFor("auto-login from the splash", 10000, () -> screen() == Session.instance
				&& Session.instance.connection != null && Session.instance.connection.isLoggedIn());
	}

	@Test
	public void connectionLostAsksToReconnectAndRetries() throws Exception {
		login("alice", "alice123");
		// Stopping the server while logged in must raise the reconnect question on the login
		// screen.
		stopServer();
		waitFor("the reconnect question", 10000, () -> loginDialogs().contains("Connection lost. Reconnect?")
				&& ((unnamed.Dialog) dialogs(LoginScreen.instance).elementAt(0)).isShown()); // keys reach it once painted
		// The server is back before Yes is pressed, so the reconnect succeeds.
		startServer();
		key(SOFT_LEFT);
		waitFor("logged in again", 10000, () -> screen() == Session.instance && Session.instance.connection.isLoggedIn());
		if (LoginScreen.instance.connection == null || !LoginScreen.instance.connection.isConnected()) {
			LoginScreen.instance.connection = null; // the hello connection as a start with the server up leaves it
			LoginScreen.instance.connect();
		}
		logout();
		((CheckableItem) get(LoginScreen.instance, "autoBox")).setChecked(true);
		// The same loss with auto-login on, but this time the server stays down.
		login("alice", "alice123");
		stopServer();
		waitFor("the reconnect question", 10000, () -> loginDialogs().contains("Connection lost. Reconnect?")
				&& ((unnamed.Dialog) dialogs(LoginScreen.instance).elementAt(0)).isShown()); // keys reach it once painted
		key(SOFT_LEFT);
		// The wait ends once the retry counter reaches 3 and four dialogs are stacked, which the
		// next line checks are all network errors.
		waitFor("the retries to end", 20000, () -> screen() == LoginScreen.instance && Session.instance.retries == 3
				&& dialogs(LoginScreen.instance).size() == 4);
		assertEquals(Arrays.asList("Network error", "Network error", "Network error", "Network error"), loginDialogs());
	}

	@Test
	public void spamQuestionIsAskedOnce() throws Exception {
		Field f = SessionSettings.class.getDeclaredField("loggedIn");
		f.setAccessible(true);
		// Clearing the private loggedIn flag makes the next login count as a first one, which
		// raises the question.
		f.set(SessionSettings.getInstance(), false);
		enter("bob", "bob123");
		key(SOFT_RIGHT);
		waitFor("the question", 10000, () -> screen() == Session.instance && !Session.instance.dialogs.isEmpty());
		assertEquals(unnamed.Strings.get("SPAM_CONFIRM"),
				String.join(" ", (Vector<String>) get(unnamed.Dialog.class, Session.instance.dialogs.elementAt(0), "lines")));
		key(SOFT_LEFT);
		assertTrue(Session.instance.dialogs.isEmpty());
		logout();
		// Reloading from storage proves that answering the question stored the flag.
		SessionSettings.getInstance().loadSession();
		assertTrue("kept", SessionSettings.getInstance().getLoggedIn());
		enter("bob", "bob123");
		key(SOFT_RIGHT);
		waitFor("logged in", 10000, () -> screen() == Session.instance && Session.instance.connection.isLoggedIn());
		sleep(500);
		// With the flag stored, a second login raises no question.
		assertTrue("asked again", Session.instance.dialogs.isEmpty());
	}

	@Test
	public void showOfflineContactsSettingFromTheList() throws Exception {
		// The test starts from whatever the stored setting is and toggles it twice, leaving it as
		// it found it.
		boolean shown = SessionSettings.getInstance().getShowOffline();
		login("alice", "alice123");
		String all = "[Friends] bob:offline carol:offline [Work] dave:offline", none = "[Friends] [Work]";
		assertEquals(shown ? all : none, rows());
		for (int round = 0; round < 2; round++) {
			key(SOFT_LEFT);
			// Settings is the fifth entry of the list's menu.
			for (int i = 0; i < 4; i++) key(DOWN);
			key(FIRE); // Settings
			waitFor("the settings", 5000, () -> screen() == SettingsScreen.instance);
			int at = (Integer) get(get(SettingsScreen.instance, "menu"), "selectedIndex");
			// Moves from the current selection to index 6 one step at a time: from 2 it takes four
			// DOWNs, from 8 two UPs.
			for (int i = at; i != 6; i += at < 6 ? 1 : -1) key(at < 6 ? DOWN : UP);
			key(FIRE); // Show offline contacts
			key(SOFT_LEFT); // Save
			waitFor("the contact list", 5000, () -> screen() == Session.instance);
			shown = !shown;
			assertEquals(shown, SessionSettings.getInstance().getShowOffline());
			// Both the stored setting and the session's own flag must follow the toggle.
			assertEquals(shown, Session.instance.showOffline);
			assertEquals(shown ? all : none, rows());
		}
	}

	@Test
	public void deleteRemovesTheContactHereAndOnTheServer() throws Exception {
		login("alice", "alice123");
		// Six UPs reach the Friends header, and one DOWN selects bob, its first contact.
		for (int i = 0; i < 6; i++) key(UP);
		key(DOWN);
		assertEquals("bob", ((Contact) ((ListItem) get(get(Session.instance, "list"), "selectedItem")).getTag()).getId());
		key(SOFT_RIGHT); // Delete
		waitRows("[Friends] carol:offline [Work] dave:offline");
		logout();
		try (Peer alice = new Peer("alice", "alice123", 0)) {
			// Logging in again as a peer, alice's service-85 packet lists the groups under "87"
			// without bob, so the delete reached the server.
			assertEquals("Friends:carol\nWork:dave\n", alice.expect(85).get("87"));
			alice.send(132, 0, "1", "alice", "7", "carol", "65", "Friends");
			alice.send(131, 0, "1", "alice", "7", "bob", "65", "Friends");
			alice.send(131, 0, "1", "alice", "7", "carol", "65", "Friends");
			// Of the three packets sent, only a service-131 reply naming carol is awaited; await
			// returns null if none arrives.
			assertNotNull(alice.await(131, "7", "carol"));
		}
	}

	@Test
	public void closeSessionLogsOutAndTellsTheOthers() throws Exception {
		login("alice", "alice123");
		try (Peer bob = new Peer("bob", "bob123", 0)) {
			logout();
			// A deliberate logout tells others: bob gets a service-2 packet naming alice under
			// "7".
			assertNotNull("bob sees alice leave", bob.await(2, "7", "alice"));
			assertFalse(Session.instance.connection != null && Session.instance.connection.isLoggedIn());
			sleep(300);
			// After a short pause, no reconnect question may appear, since the connection was
			// closed on purpose.
			assertTrue("no reconnect question", dialogs(LoginScreen.instance).isEmpty());
		}
	}

	@Test
	public void keepAliveReachesTheServer() throws Exception {
		// The server writes its log under target; the lines counted before login limit the search
		// to lines written by this test.
		File log = new File(System.getProperty("basedir", "."), "target/yahu-server.log");
		int before = Files.readAllLines(log.toPath()).size();
		login("dave", "dave123");
		waitFor("the keep-alive in the server's log", 5000, () -> {
			try {
				List<String> lines = Files.readAllLines(log.toPath());
				// The keep-alive must appear as this exact log line.
				return lines.subList(before, lines.size()).contains("dave -> service 130 status 0 [1, dave]");
			} catch (Exception e) {
				return false;
			}
		});
		waitFor("a running periodic refresher", 5000, () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> {
			try {
				// The thread is matched by class name and checked through its private
				// stopRequested field; any failure while reading counts as no match.
				return t.getClass().getSimpleName().equals("PeriodicRefresher") && !(Boolean) get(t, "stopRequested");
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
