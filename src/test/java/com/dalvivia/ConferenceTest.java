/*
 * Drives the MIDlet with the harness's key presses while Peer clients, logged in as other users,
 * invite, join, decline, talk and leave, and checks both the conference screen and the packets the
 * peers receive. Each test logs in with loginSeeing, then reaches a ConferenceScreen either
 * through openPicker or through an incoming invitation caught by waitForConference. The screen's
 * private state is read through the reflective field helper, shaped into comparable strings by
 * rows, lines, dialog and entryText. The mode field is asserted as the conversation moves on: 1 in
 * the picker, 4 while an invitation waits, 3 when adding friends, 2 once inside.
 */
package com.dalvivia;

import static com.dalvivia.MidletHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.CheckItem;
import unnamed.MenuState;
import unnamed.Metrics;
import unnamed.Smileys;
import unnamed.Strings;
import unnamed.TextInputField;
import unnamed.Token;

/** Conferences started, joined, declined, talked in and left, the MIDlet with Peers on the wire */
public class ConferenceTest {

	@Before
	public void up() throws Exception {
		startServer();
		start();
	}

	@After
	public void down() {
		// Logs out unless the login screen is already showing.
		if (screen() != LoginScreen.instance) logout();
	}

	@Test
	public void startInvitesTheTickedContacts() throws Exception {
		// Both peers are closed when the block ends, whether the test passes or fails.
		try (Peer bob = new Peer("bob", "bob123", 0); Peer carol = new Peer("carol", "carol123", 0)) {
			loginSeeing("alice", "bob", "carol");
			ConferenceScreen c = openPicker();
			// The message ties the checked field to presence: bob and carol are connected through
			// peers, dave is not.
			assertEquals("bob carol dave ", rows(c, "value"));
			assertEquals("online images", "true true false ", rows(c, "checked"));
			key(FIRE); // ticks bob, not carol
			// SOFT_LEFT opens the screen's menu, and FIRE picks the entry under the cursor, here
			// the first one.
			key(SOFT_LEFT);
			key(FIRE); // Start
			Peer.Packet invite = bob.await(24, "50", "alice");
			assertNotNull("bob is invited", invite);
			assertEquals(Strings.get("CONF_INVITE_MESSAGE"), invite.get("58"));
			carol.message("carol", "ping"); // comes after any invitation the server sent her
			// The loop stops at the first service-6 packet; every packet read before it is checked
			// not to carry service 24, the service bob's invitation came with.
			for (Peer.Packet p = carol.read(); p.service != 6; p = carol.read()) {
				assertNotEquals("carol was not ticked", 24, p.service);
			}
			// Starting moves the screen from the picker, mode 1, into the conference, mode 2.
			assertEquals(2, field(c, "mode"));
		}
	}

	@Test
	public void startRefusesNobodyAndYourself() throws Exception {
		login("erin", "erin123"); // erin lists herself
		ConferenceScreen c = openPicker();
		assertEquals("erin alice ", rows(c, "value"));
		key(SOFT_LEFT);
		// Start with no row ticked must be refused with a dialog rather than sending anything.
		key(FIRE);
		assertEquals(Strings.get("CONF_NO_SELECT_USER"), dialog(c));
		key(SOFT_LEFT); // Close
		assertNull(dialog(c));
		key(FIRE); // ticks erin
		key(SOFT_LEFT);
		key(FIRE);
		assertEquals(Strings.get("CONF_SELF_INVITE"), dialog(c));
		key(SOFT_LEFT);
		// After both refusals the screen is still the picker, so no invitation went out.
		assertEquals("no conference", 1, field(c, "mode"));
		key(SOFT_LEFT);
		key(DOWN);
		key(FIRE); // Cancel
		assertSame(Session.instance, MenuState.current.activeScreen);
	}

	@Test
	public void okJoinsAndShowsWhoIsIn() throws Exception {
		try (Peer bob = new Peer("bob", "bob123", 0); Peer carol = new Peer("carol", "carol123", 0)) {
			loginSeeing("alice", "bob", "carol");
			// The packet lists alice and carol under key "52" and names the room "lunch"; its "58"
			// value becomes the screen title.
			bob.send(24, 0, "1", "bob", "50", "bob", "57", "lunch", "58", "Lunch?", "52", "alice", "52", "carol");
			// Waiting for carol's copy makes sure the server has relayed the invitation before
			// carol answers it.
			assertNotNull(carol.await(24, "57", "lunch"));
			carol.send(25, 0, "1", "carol", "57", "lunch"); // in before alice
			assertNotNull(bob.await(25, "53", "carol"));
			// An incoming invitation opens the screen in mode 4, where it can be accepted or
			// declined.
			ConferenceScreen c = waitForConference(4);
			assertEquals("Lunch?", c.getTitle());
			// The invitation text is split into lines, and the test checks the second and third
			// lines.
			String[] invite = (String[]) field(c, "inviteLines");
			assertEquals("From:bob", invite[1]);
			assertEquals("Topic:Lunch?", invite[2]);
			key(SOFT_LEFT);
			key(FIRE); // Ok
			assertNotNull("bob sees alice join", bob.await(25, "53", "alice"));
			// the join line and the catch-up from the server come on two threads, in either order
			waitFor("who is in", 5000, () -> lines(c).contains("system:Joined:bob|") && lines(c).contains("(carol joined)|"));
			// Accepting moves the screen from mode 4 to the conference mode 2.
			assertEquals(2, field(c, "mode"));
		}
	}

	@Test
	public void rejectDeclinesAndTheOthersSeeIt() throws Exception {
		try (Peer bob = new Peer("bob", "bob123", 0); Peer carol = new Peer("carol", "carol123", 0)) {
			loginSeeing("alice", "bob", "carol");
			carol.send(24, 0, "1", "carol", "50", "carol", "57", "party", "58", "Party", "52", "alice", "52", "bob");
			assertNotNull(bob.await(24, "57", "party"));
			// Bob joins first, so alice's screen opens on an invitation in a room someone is
			// already in.
			bob.send(25, 0, "1", "bob", "57", "party");
			waitForConference(4);
			key(SOFT_LEFT);
			key(DOWN);
			// Decline is the second entry of the menu, reached with one DOWN.
			key(FIRE); // Decline
			for (Peer p : new Peer[] { bob, carol }) {
				// Each peer gets a service-26 packet naming alice under "54" and the refusal text
				// under "14".
				Peer.Packet decline = p.await(26, "54", "alice");
				assertNotNull(p.user + " sees the decline", decline);
				assertEquals(Strings.get("CONF_REFUSE_JOIN_MSG"), decline.get("14"));
			}
			// Declining closes the conference screen and returns to the contact list.
			assertSame(Session.instance, MenuState.current.activeScreen);
		}
	}

	@Test
	public void membersTalkJoinLeaveAndAddFriends() throws Exception {
		try (Peer bob = new Peer("bob", "bob123", 0); Peer carol = new Peer("carol", "carol123", 0);
				Peer dave = new Peer("dave", "dave123", 0)) {
			loginSeeing("alice", "bob", "carol", "dave");
			ConferenceScreen c = openPicker();
			key(FIRE);
			key(DOWN);
			key(FIRE); // bob and carol
			key(SOFT_LEFT);
			key(FIRE);
			// The room name is read from bob's invitation so every later packet can address the
			// same room.
			String room = bob.await(24, "50", "alice").get("57");
			assertNotNull(carol.await(24, "57", room));
			bob.send(25, 0, "1", "bob", "57", room);
			// Lines with a null sender print no "sender:" prefix, so a system line reads like
			// "(bob joined)|".
			waitLines(c, "(bob joined)|");
			carol.send(26, 0, "1", "carol", "57", room, "14", "busy");
			// A decline carries its reason, shown after the line as ":busy".
			waitLines(c, "(bob joined)|(carol declined):busy|");
			bob.send(29, 0, "1", "bob", "57", room, "14", "hello all");
			waitLines(c, "(carol declined):busy|bob:hello all|");
			key(SOFT_LEFT);
			key(DOWN);
			key(DOWN);
			key(DOWN);
			key(FIRE); // Invite friends
			// Invite friends reopens the participant list in mode 3.
			assertEquals(3, field(c, "mode"));
			assertEquals("bob carol dave ", rows(c, "value"));
			// Bob's row is disabled because he is already in the room; carol and dave can still be
			// picked.
			assertEquals("bob is in already", "false true true ", rows(c, "enabled"));
			// FIRE on the disabled row leaves it unticked, which is why the Add that follows finds
			// no one selected.
			key(FIRE); // bob: cannot be ticked
			key(SOFT_LEFT);
			key(FIRE); // Add
			assertEquals(Strings.get("CONF_NO_SELECT_USER"), dialog(c));
			key(SOFT_LEFT);
			// Two DOWNs from bob's row reach dave, the third row.
			key(DOWN);
			key(DOWN);
			key(FIRE); // dave
			key(SOFT_LEFT);
			key(FIRE);
			Peer.Packet invite = dave.await(28, "50", "alice");
			assertNotNull("dave is invited", invite);
			// The invitation sent to someone added later names bob, who is already a member.
			assertTrue(invite.kv.contains("bob"));
			assertEquals(Strings.get("CONF_INVITE_MESSAGE"), invite.get("58"));
			dave.send(25, 0, "1", "dave", "57", room);
			waitLines(c, "(dave joined)|");
			// Keys follow phone multi-tap: two presses of 4 give 'h'. The one-second pause commits
			// that letter, so the three presses after it start a new letter, 'i', instead of
			// cycling on.
			keys("44");
			sleep(1000);
			keys("444");
			key(FIRE);
			for (Peer p : new Peer[] { bob, dave }) {
				// Each remaining member gets the typed text "hi" under key "14", with alice under
				// "3".
				assertEquals(p.user + " gets it", "hi", p.await(29, "3", "alice").get("14"));
			}
			// The user's own message appears locally with the sender "Me".
			assertTrue(lines(c).endsWith("(dave joined)|Me:hi|"));
			bob.send(27, 0, "1", "bob", "57", room);
			waitLines(c, "(bob left)|");
			key(SOFT_LEFT);
			// One UP from where the menu opens reaches Close.
			key(UP);
			key(FIRE); // Close
			// Closing the screen tells the remaining member: dave gets a service-27 packet naming
			// alice.
			assertNotNull("dave sees alice leave", dave.await(27, "56", "alice"));
			assertSame(Session.instance, MenuState.current.activeScreen);
		}
	}

	@Test
	public void smileysTelexAndClearAllInTheConference() throws Exception {
		try (Peer bob = new Peer("bob", "bob123", 0)) {
			loginSeeing("alice", "bob");
			ConferenceScreen c = openPicker();
			// Ticking bob and starting opens the conference so its input field and chat menu
			// exist.
			key(FIRE);
			key(SOFT_LEFT);
			key(FIRE);
			TextInputField input = (TextInputField) field(c, "inputField");
			key(SOFT_LEFT);
			key(FIRE); // Smileys
			// RIGHT moves from the first smiley to the second, so FIRE inserts smileyCodes[1].
			key(RIGHT);
			key(FIRE);
			assertEquals(Smileys.smileyCodes[1], input.getText());
			// The starting input mode is recorded so the test holds whichever mode the field opens
			// in.
			boolean telex = input.getMode() != Metrics.MODE_ENGLISH;
			// The label of the second chat-menu entry is kept so the second toggle can be shown to
			// restore it.
			String label = entryText(c, 1);
			key(SOFT_LEFT);
			key(DOWN);
			key(FIRE); // Telex / Eng
			assertEquals(!telex, input.getMode() != 2);
			// After the toggle, the entry is labelled with the mode the field was in before, the
			// one it would switch back to.
			assertEquals(Strings.get(telex ? "CHAT_TELEX" : "CHAT_ENG"), entryText(c, 1));
			keys("2222");
			// Four presses of 2 land on that key's fourth character: "2" in the English mode, "ă"
			// in the Telex one.
			assertEquals(Smileys.smileyCodes[1] + (telex ? "2" : "\u0103"), input.getText());
			key(SOFT_LEFT);
			key(DOWN);
			key(FIRE); // and back
			assertEquals(label, entryText(c, 1));
			key(SOFT_LEFT);
			key(DOWN);
			key(DOWN);
			// Clear all is the third entry of the menu.
			key(FIRE); // Clear all
			assertEquals("", input.getText());
		}
	}

	// ---- helpers

	private static void loginSeeing(String user, String... online) {
		login(user, user + "123");
		// Polling the contacts' online flags keeps the test from sending keys or packets before
		// the peers' presence has reached the MIDlet.
		waitFor(String.join(" ", online) + " online", 5000, () -> {
			for (String id : online) {
				if (!Session.instance.connection.getContact(id).isOnline()) return false;
			}
			return true;
		});
	}

	/** Menu, Conference: the participant picker */
	private static ConferenceScreen openPicker() {
		key(SOFT_LEFT);
		key(DOWN);
		key(FIRE);
		// The Conference entry opens the screen in mode 1, the participant picker.
		ConferenceScreen c = waitForConference(1);
		sleep(300);
		return c;
	}

	private static ConferenceScreen waitForConference(int mode) {
		// Both the menu state and the harness's shown screen must be this screen, so the keys that
		// follow reach it; mode is boxed to an Integer for the equals check.
		waitFor("a conference screen in mode " + mode, 5000, () -> MenuState.current.activeScreen instanceof ConferenceScreen
				&& field(MenuState.current.activeScreen, "mode").equals(mode) && screen() == MenuState.current.activeScreen);
		return (ConferenceScreen) MenuState.current.activeScreen;
	}

	/** a field of each CheckItem of the picker, in order */
	private static String rows(ConferenceScreen c, String name) {
		StringBuilder s = new StringBuilder();
		// Each value is followed by a space, so three rows read like "bob carol dave " with a
		// trailing space.
		for (Object item : (Vector<?>) field(field(c, "participantList"), "items")) {
			s.append(field((CheckItem) item, name)).append(' ');
		}
		return s.toString();
	}

	/** the lines of the conference as "sender:text|" */
	private static String lines(ConferenceScreen c) {
		StringBuilder s = new StringBuilder();
		for (Object line : (Vector<?>) field(field(c, "messageList"), "items")) {
			// A message line keeps its sender separately from its parts; the text is rebuilt by
			// joining the tokens.
			Object sender = field(line, "sender");
			s.append(sender == null ? "" : sender + ":");
			for (Object t : (Vector<?>) field(line, "parts")) {
				s.append(((Token) t).text);
			}
			s.append('|');
		}
		return s.toString();
	}

	/** waits until the lines of the conference end with these */
	private static void waitLines(ConferenceScreen c, String last) {
		try {
			// On a timeout the full text is compared with the expected ending, so the failure
			// shows the lines the screen actually has.
			waitFor(last, 5000, () -> lines(c).endsWith(last));
		} catch (AssertionError e) {
			assertEquals(last, lines(c));
		}
	}

	/** the text of the dialog over the screen, or null */
	private static String dialog(ConferenceScreen c) {
		Object d = field(c, "overlay");
		// Null when no overlay is open; otherwise its lines joined with single spaces.
		return d == null ? null : String.join(" ", (Vector<String>) field(d, "lines"));
	}

	private static String entryText(ConferenceScreen c, int index) {
		return ((unnamed.MenuEntry) ((unnamed.Action) field(c, "chatMenu")).getEntries().elementAt(index)).getText();
	}

	private static Object field(Object o, String name) {
		// Walks up the superclasses because getDeclaredField only sees fields declared on that
		// exact class, so inherited private fields are still found; a name found nowhere raises
		// IllegalArgumentException.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
