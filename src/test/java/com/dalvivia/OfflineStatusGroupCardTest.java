/*
 * Drives the shared MIDlet with keypresses against the stub server, while Peer connections act as
 * the other accounts, to check offline messages, status changes, moving contacts between groups
 * and the contact card. Before each test up() makes sure the server and MIDlet run, and down()
 * brings the MIDlet back to the login screen and resets carol's and dave's groups on the server,
 * so every test starts from the same lists. The private helpers read the screens' private fields
 * by reflection (field) and steer list selections with UP and DOWN (go). Assertions therefore
 * check what the lists hold, not only what is painted.
 */
package com.dalvivia;

import static com.dalvivia.MidletHarness.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Contact;
import unnamed.EntryGroup;
import unnamed.ListItem;
import unnamed.MenuState;
import unnamed.Token;

/** Offline messages, status, moving a contact to a group, the contact card (carol: Friends=alice Work=bob,dave) */
public class OfflineStatusGroupCardTest {
	@Before
	public void up() throws Exception {
		// The server comes up before the MIDlet, so a MIDlet started here does not show the
		// network error dialog; both calls return at once when their part already runs.
		startServer();
		start();
	}

	@After
	public void down() throws Exception {
		// Only a MIDlet still logged in is walked back to the contact list and logged out; from
		// the login screen, logout's keys would land on the form instead.
		if (screen() != LoginScreen.instance) {
			toContacts();
			logout();
		}
		// dave back in carol's Work group on the server, whatever a failed test left
		try (Peer carol = peer("carol", "carol123")) {
			carol.send(131, 0, "1", "carol", "7", "dave", "65", "Work");
			carol.send(132, 0, "1", "carol", "7", "dave", "65", "Friends");
			// Waiting for the answer to the last send keeps the group reset in place on the server
			// before the next test logs in.
			carol.expect(132);
		}
		try (Peer dave = peer("dave", "dave123")) { // alice back in dave's Work group
			dave.send(131, 0, "1", "dave", "7", "alice", "65", "Work");
			dave.expect(131);
		}
	}

	@Test
	public void offlineMessagesComeAtLoginOneAPageAndGoIntoTheChat() throws Exception {
		// Bob sends both notes while carol is logged out, so they reach her as offline messages at
		// her next login.
		try (Peer bob = peer("bob", "bob123")) {
			bob.message("carol", "first note");
			bob.message("carol", "second note");
		}
		// submit, not login, because login waits for the contact list, and here the offline tab
		// takes the screen.
		submit("carol", "carol123");
		// Two notes give two pages, one message per page.
		OffMessageScreen off = offlineTab(2);
		assertSame("the contact list stays the first tab", Session.instance, MenuState.current.tabs.getFirst());
		assertEquals("bob:first note", page(off));
		key(DOWN);
		assertEquals("bob:second note", page(off));
		key(FIRE);
		ChatScreen chat = MenuState.current.findChat("bob");
		assertSame(chat, screen());
		assertSame(chat, MenuState.current.activeScreen);
		// LEFT leaves the chat tab for the offline tab it was opened from.
		key(LEFT);
		assertSame(off, screen());
		// Back on page one, Reply puts the first note into the same chat after the second, which
		// FIRE on page two already put there; that is why the expected text lists the second note
		// first.
		key(UP);
		key(SOFT_LEFT); // menu: Reply
		key(FIRE);
		assertSame(chat, screen());
		assertEquals("bob:second note bob:first note", text((Vector) field(chat, "messageList", "items")));
	}

	@Test
	public void offlineTabListsOnlyThisAccountsMessagesNotTheSystemsAndCloses() throws Exception {
		try (Peer bob = peer("bob", "bob123")) {
			bob.message("carol", "for carol");
		}
		submit("carol", "carol123");
		// Carol's tab is opened only to be cleared by the logout, so the next part tests dave's
		// messages on their own.
		offlineTab(1);
		toContacts();
		logout();
		try (Peer bob = peer("bob", "bob123"); Peer yahu = peer("yahu", "yahu123")) {
			yahu.message("dave", "a notice of the service");
			bob.message("dave", "for dave");
		}
		submit("dave", "dave123");
		OffMessageScreen off = offlineTab(1);
		// The pause lets any late message arrive, so a page count of 1 means the yahu notice was
		// left out rather than still on its way.
		sleep(500);
		assertEquals(1, field(off, "offlineList", "pageCount"));
		assertEquals("bob:for dave", page(off));
		// Close is the menu's second entry.
		key(SOFT_LEFT); // menu: Close
		key(DOWN);
		key(FIRE);
		assertSame(Session.instance, screen());
		assertSame(Session.instance, MenuState.current.activeScreen);
		assertEquals(1, MenuState.current.getTabCount());
	}

	@Test
	public void statusAvailableBusyWithMessageInvisibleOkAndCancel() throws Exception {
		try (Peer alice = peer("alice", "alice123")) {
			login("carol", "carol123");
			status(1, FIRE);
			textBox("at lunch", true);
			// await returns the first packet of that service whose key matches, skipping any other
			// traffic alice receives.
			Peer.Packet p = alice.await(198, "19", "at lunch");
			assertEquals("99", p.get("10"));
			assertEquals("0", p.get("47"));
			status(2, SOFT_LEFT); // Busy, Ok
			p = alice.await(198, "7", "carol");
			assertEquals("2", p.get("10"));
			assertEquals("1", p.get("47"));
			status(0, SOFT_RIGHT); // Available, Cancel: nothing changes
			assertSame(Session.instance, screen());
			status(4, FIRE); // Invisible
			// The packet after Busy's must come from the Invisible choice, so the Cancel between
			// them sent nothing.
			p = alice.read();
			assertEquals("the cancelled status was not sent", 2, p.service);
			assertEquals("carol", p.get("7"));
		}
	}

	@Test
	public void statusMessageBoxCancelAndBackFromInvisibleAndThePeersStatus() throws Exception {
		try (Peer alice = peer("alice", "alice123")) {
			login("carol", "carol123");
			status(4, FIRE);
			assertNotNull(alice.await(2, "7", "carol"));
			status(1, FIRE);
			// Cancel on the message box must send nothing; the next packet alice reads proves this
			// by carrying the message typed afterwards.
			textBox("never sent", false);
			status(3, FIRE); // Busy with a message
			textBox("in a meeting", true);
			Peer.Packet p = alice.read();
			assertEquals("the cancelled message was not sent", 1, p.service);
			assertEquals("in a meeting", p.get("19"));
			assertEquals("1", p.get("47"));
			// Alice sets her own status message, which must then show in carol's row for her and
			// set her contact's status code.
			alice.send(198, 0, "1", "alice", "10", "99", "19", "gone fishing", "47", "1");
			waitFor("alice's status", 5000, () -> "alice - gone fishing".equals(rowOf("alice")));
			Contact c = Session.instance.connection.getContact("alice");
			assertEquals(2, c.getStatusCode());
		}
	}

	@Test
	public void moveContactOkCancelFireInTheListAndOnTheServer() throws Exception {
		login("carol", "carol123");
		// Cancel must leave dave in Work both on screen and on the server; the logout and second
		// login below check that Ok's move reached the server.
		moveTo("dave", "Friends", SOFT_RIGHT); // Cancel
		assertSame(Session.instance, screen());
		assertEquals("Work", groupOf("dave"));
		moveTo("dave", "Friends", SOFT_LEFT); // Ok
		waitFor("dave in Friends", 5000, () -> "Friends".equals(groupOf("dave")));
		logout();
		login("carol", "carol123");
		assertEquals("the server kept the move", "Friends", groupOf("dave"));
		// FIRE confirms the choice like Ok, moving dave back to the group down() expects.
		moveTo("dave", "Work", FIRE);
		waitFor("dave in Work", 5000, () -> "Work".equals(groupOf("dave")));
	}

	@Test
	public void groupListIsThatOfTheAccountLoggedIn() throws Exception {
		try (Peer alice = peer("alice", "alice123")) {
			login("carol", "carol123");
			moveTo("alice", "Friends", SOFT_RIGHT);
			// Carol's account has two groups and dave's only Work, so the chooser must be rebuilt
			// for each login.
			assertEquals(2, ((Vector) field(GroupSelectScreen.instance, "groupList", "items")).size());
			logout();
			login("dave", "dave123");
			// Alice is already in dave's Work group, so confirming it must not move or drop her,
			// and her online state must stay.
			moveTo("alice", "Work", FIRE); // her own group: nothing moves
			Vector items = (Vector) field(GroupSelectScreen.instance, "groupList", "items");
			assertEquals(1, items.size());
			assertEquals("Work", ((EntryGroup) ((ListItem) items.elementAt(0)).getTag()).getName());
			sleep(500);
			assertEquals("Work", groupOf("alice"));
			assertTrue(Session.instance.connection.getContact("alice").isOnline());
		}
	}

	@Test
	public void contactCardShowsNameIdStatusAndPlaceholderAndClosesRight() throws Exception {
		try (Peer alice = peer("alice", "alice123")) {
			// Alice's status is set before carol logs in, so it is already known when the card
			// opens.
			alice.send(198, 0, "1", "alice", "10", "99", "19", "gone fishing", "47", "0");
			login("carol", "carol123");
			select("alice");
			key(SOFT_LEFT);
			// The card is the contact menu's fourth entry.
			for (int i = 0; i < 3; i++) key(DOWN);
			key(FIRE);
			UserCardScreen card = (UserCardScreen) Session.instance.dialogs.elementAt(0);
			assertEquals("alice", UserCardScreen.getProfile(card).getUser().getName());
			assertEquals("alice", UserCardScreen.getProfile(card).getUser().getId());
			// The status lines may be wrapped, so they are joined and their whitespace collapsed
			// before comparing.
			assertEquals("Status: gone fishing", String.join(" ", (Vector<String>) field(card, "statusLines")).replaceAll("\\s+", " ").trim());
			assertNotNull("the placeholder", field(card, "placeholderImage"));
			sleep(500);
			// The pause gives any photo load time; the photo field must still be null.
			assertNull("no avatar from outside", field(card, "photo"));
			key(SOFT_LEFT);
			// The left soft key leaves the card open; only the right one closes it.
			assertSame(card, Session.instance.dialogs.elementAt(0));
			key(SOFT_RIGHT);
			assertTrue(Session.instance.dialogs.isEmpty());
			key(DOWN);
			// The row after alice's is not a contact, so a selection that moved there shows the
			// list takes keys again.
			assertFalse("the list has the keys again", selected().getTag() instanceof Contact);
		}
	}

	// ---- helpers

	/** a peer logged in (its logon answer read) */
	private static Peer peer(String user, String password) throws Exception {
		// Peer's constructor sends its logon but does not read the answer, so it is drained here
		// before tests expect or await other packets.
		Peer p = new Peer(user, password, 0);
		p.expect(1);
		return p;
	}

	/** logs in from the login screen without login()'s wait for the list */
	private static void submit(String user, String password) {
		enter(user, password);
		key(SOFT_RIGHT);
	}

	/** waits for the offline tab with n pages to be shown */
	private static OffMessageScreen offlineTab(int pages) {
		// The tab counts as shown only when the router and MenuState both show it and its list has
		// exactly the expected pages; a wrong page count times out after 20 s.
		waitFor("the offline tab", 20000, () -> OffMessageScreen.instance != null && screen() == OffMessageScreen.instance
				&& MenuState.current.activeScreen == screen()
				&& ((Integer) field(OffMessageScreen.instance, "offlineList", "pageCount")) == pages);
		return OffMessageScreen.instance;
	}

	/** back to the contact list tab, its first-login question answered */
	private static void toContacts() {
		// At most ten LEFT presses, then each open dialog is closed with the right soft key.
		for (int i = 0; i < 10 && screen() != Session.instance; i++) key(LEFT);
		while (!Session.instance.dialogs.isEmpty()) key(SOFT_RIGHT);
	}

	private static String page(OffMessageScreen off) {
		return text(off.offlineList.getCurrentPageItems());
	}

	/** the text of message lines as shown: "sender:text" each */
	private static String text(Vector lines) {
		StringBuilder b = new StringBuilder();
		for (Object line : lines) {
			String sender = ((unnamed.MessageLine) line).getSender();
			// Lines without a sender add no prefix or separator; e.g. two lines from bob give
			// "bob:first note bob:second note".
			if (sender != null) b.append(b.length() > 0 ? " " : "").append(sender).append(':');
			for (Object t : (Vector) field(line, "parts")) b.append(((Token) t).text);
		}
		return b.toString().trim();
	}

	/** opens StatusScreen from the menu, selects the row and presses the key */
	private static void status(int row, int key) {
		// Status is the menu's first entry.
		key(SOFT_LEFT);
		key(FIRE);
		assertSame(StatusScreen.instance, screen());
		go(field(StatusScreen.instance, "statusList"), row);
		key(key);
	}

	/** opens GroupSelectScreen for the contact, selects the group and presses the key */
	private static void moveTo(String id, String group, int key) {
		select(id);
		// Moving to a group is the contact menu's third entry.
		key(SOFT_LEFT);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertSame(GroupSelectScreen.instance, screen());
		Object list = field(GroupSelectScreen.instance, "groupList");
		Vector items = (Vector) field(list, "items");
		for (int i = 0; i < items.size(); i++) {
			// If no group has the name, the selection stays where it is and the key acts on that
			// row.
			if (((EntryGroup) ((ListItem) items.elementAt(i)).getTag()).getName().equals(group)) go(list, i);
		}
		key(key);
		waitFor("the contact list", 5000, () -> screen() == Session.instance);
	}

	private static ListItem selected() {
		return (ListItem) field(Session.instance, "list", "selectedItem");
	}

	/** moves the contact list's selection onto the contact */
	private static void select(String id) {
		Object list = field(Session.instance, "list");
		Vector items = (Vector) field(list, "items");
		for (int i = 0; i < items.size(); i++) {
			Object tag = ((ListItem) items.elementAt(i)).getTag();
			if (tag instanceof Contact && ((Contact) tag).getId().equals(id)) go(list, i);
		}
		// Fails at once when go could not reach the contact's row.
		assertEquals(id, ((Contact) selected().getTag()).getId());
	}

	/** presses UP or DOWN until the list (a ScrollableList) has the row selected */
	private static void go(Object list, int row) {
		// Direction is chosen anew on each press; from index 0 to row 3 it presses DOWN three
		// times. At most ten presses are made, so a row farther away is never reached.
		for (int i = 0; i < 10 && (Integer) field(list, "selectedIndex") != row; i++) {
			key((Integer) field(list, "selectedIndex") > row ? UP : DOWN);
		}
	}

	/** the contact's row text in the list */
	private static String rowOf(String id) {
		for (Object o : (Vector) field(Session.instance, "list", "items")) {
			ListItem item = (ListItem) o;
			if (item.getTag() instanceof Contact && ((Contact) item.getTag()).getId().equals(id)) return (String) field(item, "label");
		}
		// null when the contact has no row.
		return null;
	}

	/** the groups whose rows the contact is listed under, as the list shows them */
	private static String groupOf(String id) {
		String group = null, in = null;
		for (Object o : (Vector) field(Session.instance, "list", "items")) {
			// IconItem rows head a group, and each contact row after one belongs to that group; a
			// contact under two groups gives "Friends,Work", and one not listed gives null.
			if (o instanceof unnamed.IconItem) group = ((unnamed.IconItem) o).getModel().getName();
			else if (((Contact) ((ListItem) o).getTag()).getId().equals(id)) in = in == null ? group : in + "," + group;
		}
		return in;
	}

	/** reads a field (of a field...) by reflection */
	private static Object field(Object o, String... names) {
		try {
			for (String name : names) {
				Class<?> c = o.getClass();
				while (true) {
					try {
						// getDeclaredField sees only the class's own fields, so a field declared
						// in a superclass is searched for up the chain; a name missing from the
						// whole chain ends in a RuntimeException.
						java.lang.reflect.Field f = c.getDeclaredField(name);
						f.setAccessible(true);
						o = f.get(o);
						break;
					} catch (NoSuchFieldException e) {
						c = c.getSuperclass();
						if (c == null) throw e;
					}
				}
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
