/*
 * Drives the MIDlet end to end with key presses through the MidletHarness helpers, while other
 * users log in as Peer objects against a server started before each test. The tests that call
 * begin log alice in and check chat tabs, keypad and Telex input, pickers, buzzes, alerts and
 * scrolling; the others test text input, Telex rules and line wrapping directly. Private state is
 * read and written by reflection through get and set, and tearDown undoes keyboard, peer and login
 * changes so that each test starts alike.
 */
package com.dalvivia;

import static com.dalvivia.MidletHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import flob.controller.FontProvider;
import unnamed.*;

/** Chat with a contact, alice in the MIDlet and the others as Peers */
public class ChatTest {
	/**
	 * The peers stay null until a test creates them, and tearDown closes only those that are set.
	 */
	private Peer bob, carol, dave;
	/**
	 * Incremented by the proxy that countVibrations installs.
	 */
	private int vibrations;
	/**
	 * The real device, saved while the counting proxy replaces it and put back when counting
	 * stops.
	 */
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Login is left to begin, so the tests that only exercise text classes run without a
		// session.
		startServer();
		start();
	}

	/** logs alice in, and bob as a Peer */
	private void begin() throws Exception {
		login("alice", "alice123");
		bob = new Peer("bob", "bob123", 0);
	}

	/**
	 * multiTap goes back to true because keypadEditsEndTheLetterAndFullKeyboardInserts sets it
	 * false, and telexOnFullKeyboardAndVietnameseKeypad leaves a full keyboard.
	 */
	@After
	public void tearDown() throws Exception {
		set(FontProvider.class, null, "multiTap", true);
		for (Peer p : new Peer[] { bob, carol, dave }) if (p != null) p.close();
		if (screen() != LoginScreen.instance) logout();
	}

	@Test
	public void opensTabTypesOnKeypadAndSends() throws Exception {
		begin();
		ChatScreen chat = openChat("bob");
		key(LEFT);
		key(FIRE); // FIRE on bob again: the same tab
		assertSame(chat, screen());
		// The contact list and bob's chat.
		assertEquals(2, MenuState.current.getTabCount());
		keys("44");
		sleep(900); // the pause moves on to the next letter
		// "444" gives i, '#' switches to upper case, and '2' gives A.
		keys("444#2");
		sleep(900);
		keys("#22#"); // '1' mode types digits, then back to 'a'
		// "hi" and "A" come from the earlier keys, and "22" from the digit mode.
		assertEquals("hiA22", input(chat));
		key(SOFT_RIGHT); // Delete
		assertEquals("hiA2", input(chat));
		key(FIRE);
		// bob receives the sent text unchanged under key "14".
		assertEquals("hiA2", bob.await(6, "4", "alice").get("14"));
		assertEquals("", input(chat));
		// Own lines carry the CHAT_ALIAS text as their sender.
		assertEquals(Strings.get("CHAT_ALIAS") + ":hiA2", last(chat));
		key(FIRE); // empty: nothing goes
		keys("2");
		menu(3); // Clear all
		assertEquals("", input(chat));
		keys("3");
		key(FIRE);
		assertEquals("d", bob.expect(6).get("14"));
	}

	@Test
	public void incomingMessageOpensHighlightedTabAndAlerts() throws Exception {
		begin();
		carol = new Peer("carol", "carol123", 0);
		boolean was = SessionSettings.getInstance().getVibrate();
		// Vibrate is switched on only when it was off, and the finally block restores the saved
		// setting.
		if (!was) setVibrateBox(true);
		countVibrations(true);
		try {
			carol.message("alice", "hello");
			// The message arrives on the input thread, so the test polls instead of asserting at
			// once.
			waitFor("carol's tab", 5000, () -> MenuState.current.findChat("carol") != null);
			ChatScreen chat = MenuState.current.findChat("carol");
			waitFor("the line", 5000, () -> "carol:hello".equals(last(chat)));
			// The new tab opens in the background, and the contact list stays on screen.
			assertSame(Session.instance, screen());
			assertTrue((Boolean) get(chat, "highlighted"));
			assertEquals(1, vibrations);
			setVibrateBox(false);
			carol.message("alice", "again");
			waitFor("the second line", 5000, () -> "carol:again".equals(last(chat)));
			assertSame(chat, MenuState.current.findChat("carol"));
			assertEquals(2, MenuState.current.getTabCount());
			assertEquals(1, vibrations); // the Vibrate box is off
			key(RIGHT);
			assertSame(chat, screen());
			// Moving onto the tab clears its highlight.
			assertFalse((Boolean) get(chat, "highlighted"));
		} finally {
			countVibrations(false);
			setVibrateBox(was);
		}
	}

	@Test
	public void telexOnFullKeyboardAndVietnameseKeypad() throws Exception {
		begin();
		ChatScreen chat = openChat("bob");
		keys("2222"); // a b c ă
		sleep(900);
		keys("2**3333"); // a, * à á, then d e f đ
		// In order, "2222" gave ă, "2**" gave a and then à and á, and "3333" gave đ.
		assertEquals("\u0103\u00e1\u0111", input(chat));
		menu(4); // English: no Vietnamese letters
		// The entry now offers switching back to Telex.
		assertEquals(Strings.get("CHAT_TELEX"), ((MenuEntry) ((Action) get(chat, "menu")).getEntries().elementAt(4)).toString());
		sleep(900);
		keys("2222*");
		// In English the fourth press of '2' gives the digit, and '*' adds nothing.
		assertEquals("\u0103\u00e1\u01112", input(chat));
		menu(3);
		menu(4); // Telex again; letter keys show a full keyboard
		for (char c : "vieetj nawm".toCharArray()) key(c);
		assertFalse(FontProvider.isMultiTap());
		// "ee" becomes ê and 'j' puts the dot under it, giving ệ; "aw" becomes ă.
		assertEquals("vi\u1ec7t n\u0103m", input(chat));
		menu(4);
		for (char c : " aas".toCharArray()) key(c);
		// Back in English, "aas" stays as typed.
		assertEquals("vi\u1ec7t n\u0103m aas", input(chat));
	}

	@Test
	public void smileyPickerInsertsCodeAndSmileysShowAsCells() throws Exception {
		begin();
		ChatScreen chat = openChat("bob");
		menu(0);
		GridSelector grid = (GridSelector) get(chat, "smileyGrid");
		assertTrue(grid.getActive());
		// The grid must fit within the screen width.
		assertTrue((Integer) get(grid, "x") + (Integer) get(grid, "width") <= FontProvider.screenWidth);
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		assertFalse(grid.getActive());
		// The third cell inserts its code ":-o".
		assertEquals(":-o", input(chat));
		key(FIRE);
		assertEquals(":-o", bob.await(6, "4", "alice").get("14"));
		// Own lines show the smiley cell, index 2, and not its code.
		assertEquals("Me:#2", last(chat));
		bob.message("alice", "hi :)) there");
		// ":))" from the peer is shown as smiley cell 23.
		waitFor("bob's line", 5000, () -> "bob:hi #23 there".equals(last(chat)));
	}

	@Test
	public void specialCharacterPickerInsertsTheCharacter() throws Exception {
		begin();
		ChatScreen chat = openChat("bob");
		menu(2);
		CharPicker picker = (CharPicker) get(chat, "charPicker");
		assertTrue(picker.isVisible());
		// One step right and one down reaches the '*' cell.
		key(RIGHT);
		key(DOWN);
		key(FIRE);
		assertEquals("*", input(chat));
		key(SOFT_RIGHT); // Close
		assertFalse(picker.isVisible());
		key(SOFT_RIGHT); // Delete again
		assertEquals("", input(chat));
	}

	@Test
	public void buzzGoesOutAndComesIn() throws Exception {
		begin();
		ChatScreen chat = openChat("bob");
		menu(1);
		// The buzz goes out as the text "<ding>" and shows as a BUZZ line.
		assertEquals("<ding>", bob.await(6, "4", "alice").get("14"));
		assertEquals("BUZZ", last(chat));
		countVibrations(true);
		try {
			bob.message("alice", "<ding>");
			// An incoming "<ding>" becomes a second BUZZ line.
			waitFor("the buzz line", 5000, () -> lines(chat).size() == 2);
			assertEquals("BUZZ", last(chat));
			waitFor("a vibration", 5000, () -> vibrations == 1);
		} finally {
			countVibrations(false);
		}
	}

	@Test
	public void tabsScrollAndClose() throws Exception {
		begin();
		carol = new Peer("carol", "carol123", 0);
		dave = new Peer("dave", "dave123", 0);
		ChatScreen b = openChat("bob"), c = openChat("carol");
		openChat("dave");
		assertEquals(4, MenuState.current.getTabCount());
		key(LEFT);
		// LEFT from dave's tab reaches carol, and two more presses reach the contact list.
		assertSame(c, screen());
		key(LEFT);
		key(LEFT);
		assertSame(Session.instance, screen());
		assertSame(Session.instance, MenuState.current.firstVisibleTab); // the strip shows the tab in view
		Image shot = Image.createImage(FontProvider.screenWidth, FontProvider.screenHeight);
		screen().paint(shot.getGraphics(), true);
		int[] side = new int[13 * 16];
		// Reads a 13 by 16 pixel block at x 1, y 3 of the screenshot, and every pixel must equal
		// the first one.
		shot.getRGB(side, 0, 13, 1, 3, 13, 16);
		for (int p : side) assertEquals("no title text beside the tabs", side[0], p);
		key(RIGHT);
		assertSame(b, screen());
		for (int i = 0; i < 15; i++) bob.message("alice", "line " + i);
		// Fifteen lines overflow the message list, so it starts scrolled to the bottom.
		waitFor("15 lines", 5000, () -> lines(b).size() == 15);
		sleep(300);
		ScrollBar list = (ScrollBar) get(b, "messageList");
		int bottom = (Integer) get(list, "topIndex");
		assertTrue(bottom > 0);
		key(UP);
		key(UP);
		// Each UP moves the top index back by one, and DOWN moves it forward again.
		assertEquals(bottom - 2, get(list, "topIndex"));
		key(DOWN);
		assertEquals(bottom - 1, get(list, "topIndex"));
		key(RIGHT);
		// RIGHT from bob's tab reaches carol's, and the sixth menu entry closes it.
		menu(5); // Close carol's chat
		assertSame(Session.instance, screen());
		assertNull(MenuState.current.findChat("carol"));
		// Three tabs remain: the contact list, bob and dave.
		assertEquals(3, MenuState.current.getTabCount());
	}

	@Test
	public void telexRewriteRules() {
		// Input and expected output in pairs, for example "aaa" gives â and then undoes it to
		// "aa", and "asz" drops the accent again.
		String[] table = { "aa", "\u00e2", "aw", "\u0103", "dd", "\u0111", "DD", "\u0110", "ee", "\u00ea", "oo", "\u00f4",
				"ow", "\u01a1", "uw", "\u01b0", "Aa", "\u00c2", "as", "\u00e1", "af", "\u00e0", "ar", "\u1ea3", "ax",
				"\u00e3", "aj", "\u1ea1", "aaa", "aa", "ass", "as", "asz", "a", "asf", "\u00e0", "asa", "\u1ea5",
				"toans", "to\u00e1n", "hoaf", "h\u00f2a", "quas", "qu\u00e1", "gias", "gi\u00e1", "tieengs",
				"ti\u1ebfng", "nguwowif", "ng\u01b0\u1eddi", "duowng", "d\u01b0\u01a1ng", "xyz", "xyz", "s", "s" };
		for (int i = 0; i < table.length; i += 2) {
			String w = "";
			for (char c : table[i].toCharArray()) {
				// The first letter starts the word, and each later letter is merged with the
				// word's last character.
				w = w.length() == 0 ? "" + c : CharCycler.replaceWord(w.charAt(w.length() - 1), c, w);
			}
			// The input word is the failure message.
			assertEquals(table[i], table[i + 1], w);
		}
	}

	@Test
	public void multiTapCyclesCaseModesAndAccents() {
		assertEquals("abc2", new String(CharCycler.charsFor('2', Metrics.CASE_LOWER, false)));
		// With Vietnamese letters, upper case adds Ă and Â before the digit.
		assertEquals("ABC\u0102\u00c22", new String(CharCycler.charsFor('2', Metrics.CASE_UPPER, true)));
		assertEquals("2", new String(CharCycler.charsFor('2', Metrics.CASE_DIGITS, true)));
		assertEquals(" 0", new String(CharCycler.charsFor('0', Metrics.CASE_LOWER, false)));
		assertNull(CharCycler.charsFor('#', Metrics.CASE_LOWER, false));
		char[] a = CharCycler.charsFor('a');
		// The cycle for 'a' has 18 characters, starts with the five tones of a and then â, and
		// ends with plain 'a'.
		assertEquals(18, a.length);
		assertEquals("\u00e0\u00e1\u1ea3\u00e3\u1ea1\u00e2", new String(a, 0, 6));
		assertEquals('a', a[17]);
		// Any accented form of a yields the same cycle.
		assertArrayEquals(a, CharCycler.charsFor('\u1ea5'));
		assertEquals("\u0111d", new String(CharCycler.charsFor('d')));
		assertNull(CharCycler.charsFor('b'));
		TextInputField f = new TextInputField(0, 0, 176, FontProvider.getFont());
		f.setMode(Metrics.MODE_ENGLISH);
		// Presses one to four give a, b, c and 2, and the fifth starts over at a.
		for (int i = 0; i < 5; i++) f.handleKey('2'); // a b c 2 a: wraps round
		f.handleKey('*'); // no accents in English
		assertEquals("a", f.getText());
		f.toggleInputMode();
		f.handleKey('*');
		// toggleInputMode switches to Vietnamese, where '*' accents the letter.
		assertEquals("\u00e0", f.getText());
	}

	@Test
	public void keypadEditsEndTheLetterAndFullKeyboardInserts() throws Exception {
		TextInputField f = new TextInputField(0, 0, 176, FontProvider.getFont());
		f.setMode(Metrics.MODE_ENGLISH);
		for (int k : new int[] { '9', '2', -88, '2', Canvas.LEFT, '2' }) f.handleKey(k); // each at once after the last
		assertEquals("waa", f.getText());
		f.clearText();
		f.handleKey('2');
		// After clearText, a new press starts the cycle again instead of continuing it.
		assertEquals("a", f.getText());
		set(FontProvider.class, null, "multiTap", false);
		f = new TextInputField(0, 0, 176, FontProvider.getFont());
		f.setMode(Metrics.MODE_ENGLISH);
		for (char c : "ab".toCharArray()) f.handleKey(c); // no repaint between the keys
		f.toggleInputMode(); // Telex
		for (char c : "c ".toCharArray()) f.handleKey(c);
		// On a full keyboard each key inserts its character directly, even after switching to
		// Telex.
		assertEquals("abc ", f.getText());
	}

	/**
	 * The timeout ends the test if wrapping never finishes.
	 */
	@Test(timeout = 20000)
	public void wrapsWhereLittleRoomIsLeft() {
		WrappedText font = FontProvider.getFont();
		// The width of "bob:hi" leaves too little room for "hello" after the sender, so "hello"
		// moves to the next line.
		String s = join(SmileyText.wrapFormattedText("bob", "hello world", font.stringWidth("bob:hi")));
		assertTrue(s, s.startsWith("bob:|hello"));
		// A width narrower than one letter still places one letter on each line.
		assertEquals(Arrays.asList("a", "b"), font.wrap("ab", 1)); // narrower than a letter
	}

	@Test
	public void smileyCodesTokenizeAndWrap() throws Exception {
		String[] table = { "hi :) there", "bob:hi #0 there", ":)):D", "bob:#23#30", "a :( b >:) c", "bob:a #10 b #3 c",
				"<b>bold</b>\u001b[31m x", "bob:bold x", "one\rtwo", "bob:one|two", ":-ss!", "bob:#56!" };
		for (int i = 0; i < table.length; i += 2) {
			assertEquals(table[i], table[i + 1], join(SmileyText.wrapFormattedText("bob", table[i], 150)));
		}
		// Empty text yields null, not an empty list.
		assertNull(SmileyText.wrapFormattedText("bob", "", 150));
		Vector wrapped = SmileyText.wrapFormattedText("bob", "one two three four five six seven eight", 80);
		assertTrue(wrapped.size() > 2);
		// Every wrapped line must stay narrower than the width.
		for (Object l : wrapped) assertTrue(FontProvider.getFont().stringWidth(text((MessageLine) l)) < 80);
		Vector smileys = SmileyText.wrapFormattedText(null, ":):):):):)", 80); // 19 pixels each
		// Four smileys take 76 of the 80 pixels, so the fifth wraps.
		assertEquals("#0#0#0#0|#0", join(smileys));
	}

	private static String join(Vector lines) {
		StringBuilder s = new StringBuilder();
		// Lines are joined with '|' so that one string shows the line breaks.
		for (Object l : lines) s.append(s.length() > 0 ? "|" : "").append(text((MessageLine) l));
		return s.toString();
	}

	/** a chat line as the user reads it, smiley cells as #index */
	private static String text(MessageLine l) {
		if ((Boolean) get(l, "buzz")) return "BUZZ";
		// A line with no sender has no prefix.
		StringBuilder s = new StringBuilder(l.getSender() == null ? "" : l.getSender() + ":");
		for (Object o : (Vector) get(l, "parts")) {
			Token t = (Token) o;
			s.append(t.smileyIndex < 0 ? t.text : "#" + t.smileyIndex);
		}
		return s.toString();
	}

	private static Vector lines(ChatScreen chat) {
		return (Vector) get(get(chat, "messageList"), "items");
	}

	private static String last(ChatScreen chat) {
		Vector v = lines(chat);
		return v.isEmpty() ? null : text((MessageLine) v.lastElement());
	}

	private static String input(ChatScreen chat) {
		return ((TextInputField) get(chat, "inputField")).getText();
	}

	/** opens the chat menu (six entries) and picks the entry at index */
	private static void menu(int index) {
		key(SOFT_LEFT);
		// Entries 0 to 3 are reached by pressing DOWN that many times, and entries 4 and 5 by
		// pressing UP 2 or 1 times, going round from the first entry.
		for (int i = 0; i < (index < 4 ? index : 6 - index); i++) key(index < 4 ? DOWN : UP);
		key(FIRE);
	}

	/** selects the contact on the contact list and presses FIRE */
	private static ChatScreen openChat(String id) {
		// At most six LEFT presses to get back to the contact list.
		for (int i = 0; i < 6 && screen() != Session.instance; i++) key(LEFT);
		ScrollableList list = (ScrollableList) get(Session.instance, "list");
		waitFor(id + " on the list", 5000, () -> row(list, id) >= 0);
		int target = row(list, id);
		// Steps toward the row, at most 20 presses.
		for (int i = 0; i < 20 && (Integer) get(list, "selectedIndex") != target; i++) key(target < (Integer) get(list, "selectedIndex") ? UP : DOWN);
		key(FIRE);
		assertTrue(screen() instanceof ChatScreen && id.equals(((ChatScreen) screen()).getPeerId()));
		return (ChatScreen) screen();
	}

	private static int row(ScrollableList list, String id) {
		Vector items = (Vector) get(list, "items");
		for (int i = 0; i < items.size(); i++) {
			Object tag = ((ListItem) items.elementAt(i)).getTag();
			if (tag instanceof Contact && ((Contact) tag).getId().equals(id)) return i;
		}
		return -1;
	}

	/** ticks or clears the Vibrate box in Settings (from the contact list) and saves */
	private void setVibrateBox(boolean on) {
		for (int i = 0; i < 6 && screen() != Session.instance; i++) key(LEFT);
		key(SOFT_LEFT);
		// Settings is the fifth entry of the contact list menu.
		for (int i = 0; i < 4; i++) key(DOWN);
		key(FIRE); // Settings
		SettingsScreen s = SettingsScreen.instance;
		CheckableItem box = (CheckableItem) get(s, "vibrateItem");
		ScrollableList list = (ScrollableList) get(s, "menu");
		for (int i = 0; i < 20 && list.selectedItem != box; i++) key(((Vector) get(list, "items")).indexOf(box) < (Integer) get(list, "selectedIndex") ? UP : DOWN);
		// FIRE toggles the box, so it is pressed only when the state differs.
		if (box.isChecked() != on) key(FIRE);
		key(SOFT_LEFT); // Save
		// Saving must have written the setting.
		assertEquals(on, SessionSettings.getInstance().getVibrate());
	}

	/** counts the phone's vibrations while on (the emulated device is wrapped) */
	private void countVibrations(boolean on) throws Exception {
		if (!on) {
			set(DeviceFactory.class, null, "device", device);
			return;
		}
		vibrations = 0;
		device = DeviceFactory.getDevice();
		set(DeviceFactory.class, null, "device", Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (p, m, args) -> {
					if (m.getName().equals("vibrate")) vibrations++;
					// Every call is forwarded to the real device, so the phone behaves as before.
					return m.invoke(device, args);
				}));
	}

	static Object get(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
					// Searching up the superclasses also finds inherited private fields; past
					// Object, the NoSuchFieldException leads to a RuntimeException.
					c = c.getSuperclass();
					if (c == null) throw e;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		// Only fields declared on c itself are found, and o is null for a static field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
