/*
 * Drives the login screen, its menu (Settings, About, Exit) and the start of the MIDlet through
 * keypresses, checking the texts painted, the highlighted rows and the settings kept in the record
 * store. Each test begins at the login screen with its dialogs closed (toLogin), and restore puts
 * the ten settings back as the first test found them. Exit ends the MIDlet and the language is
 * read at start, so those cases run main in a child JVM with its own record store on disk; the
 * child prints "start name=value" lines, which run parses into a map. shown() collects the painted
 * texts through a Graphics that only records drawString calls.
 */
package com.dalvivia;

import static com.dalvivia.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.AboutInfo;
import unnamed.CheckableItem;
import unnamed.ScrollList;
import unnamed.ScrollableList;
import unnamed.Strings;

/**
 * The start, the login form, settings, about, exit and the server notice. Exit ends the MIDlet and the
 * language is picked at start, so those run a MIDlet of their own in a second JVM (main below).
 */
public class StartTest {
	/**
	 * Read once, at the first test's start; the MIDlet and its settings are shared by every test
	 * in the JVM.
	 */
	private static boolean[] saved;

	@Before
	public void toLogin() throws Exception {
		startServer();
		start();
		// Up to three right soft key presses get past whatever screens come before the login
		// screen.
		for (int i = 0; i < 3 && screen() != LoginScreen.instance; i++) key(SOFT_RIGHT);
		waitFor("the login screen", 15000, () -> screen() == LoginScreen.instance);
		sleep(300);
		closeLoginDialogs();
		if (saved == null) saved = flags();
	}

	/** the ten boxes back as they were, saved through the settings screen */
	@AfterClass
	public static void restore() throws Exception {
		// The method is static, so it reaches the login screen through a fresh instance; the boxes
		// are set directly and then a Save with no boxes toggled stores them.
		new StartTest().toLogin();
		Vector items = (Vector) field(field(SettingsScreen.instance, "menu"), "items");
		for (int i = 0; i < 10; i++) ((CheckableItem) items.elementAt(i)).setChecked(saved[i]);
		settings(true);
		assertArrayEquals(saved, flags());
	}

	@Test
	public void loginFormShowsItsRowsAndUpDownMoveTheHighlight() throws Exception {
		List<String> t = shown();
		assertTrue(t.toString(), t.containsAll(Arrays.asList("User", "Password", "Remember me", "Invisible", "Auto-login")));
		assertEquals(Arrays.asList("Menu", "Login"), t.subList(t.size() - 2, t.size()));
		ScrollableList form = (ScrollableList) field(LoginScreen.instance, "form");
		// Five UP presses reach the first row from any starting row of the form.
		fast(UP, 5);
		assertSame(field(LoginScreen.instance, "userField"), form.selectedItem);
		key(DOWN);
		assertSame(field(LoginScreen.instance, "passwordField"), form.selectedItem);
		fast(DOWN, 5);
		assertSame(field(LoginScreen.instance, "autoBox"), form.selectedItem);
		key(UP);
		assertSame(field(LoginScreen.instance, "invisibleBox"), form.selectedItem);
	}

	@Test
	public void fireOnAFieldOpensTheTextBoxOkSetsItCancelKeepsIt() {
		fast(UP, 5);
		key(FIRE);
		waitFor("a text box", 5000, () -> current() instanceof TextBox);
		assertEquals("User", ((TextBox) current()).getTitle());
		textBox("carol", true);
		key(FIRE);
		// Cancel on the user box keeps "carol", and neither the cancelled text nor the password
		// may be painted; the six characters of the password show as six asterisks.
		textBox("nobody", false);
		key(DOWN);
		key(FIRE);
		waitFor("a text box", 5000, () -> current() instanceof TextBox);
		assertEquals("Password", ((TextBox) current()).getTitle());
		assertEquals(TextField.PASSWORD, ((TextBox) current()).getConstraints() & TextField.PASSWORD);
		textBox("s3cret", true);
		List<String> t = shown();
		assertTrue(t.toString(), t.contains("carol") && t.contains("******"));
		assertFalse(t.toString(), t.contains("nobody") || t.contains("s3cret"));
	}

	@Test
	public void settingsFireTogglesEachBoxSaveStoresThemBackDoesNot() throws Exception {
		boolean[] before = flags();
		// Box 8 is Small font, so toggling it must change the line height.
		int height = FontProvider.getFont().lineHeight();
		settings(true, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		boolean[] after = flags();
		for (int i = 0; i < 10; i++) assertEquals("box " + i, !before[i], after[i]);
		assertNotEquals("Small font switches the font", height, FontProvider.getFont().lineHeight());
		SessionSettings s = SessionSettings.getInstance();
		// Four in-memory values are flipped so that only a read from the record store can give the
		// saved flags back.
		s.setInvisible(!after[1]);
		s.setAutoLogin(!after[2]);
		s.setReconnect(!after[3]);
		s.setVietnamese(!after[9]);
		s.loadSession();
		assertArrayEquals("read back from the record store", after, flags());
		// Box 1 toggled and then left with Back must change neither the settings in memory nor the
		// stored ones.
		settings(false, 1);
		assertArrayEquals("Back saves nothing", after, flags());
		s.loadSession();
		assertArrayEquals("Back stores nothing", after, flags());
		// A Save with no boxes toggled shows that the toggle abandoned by Back did not stay on the
		// screen.
		settings(true);
		assertArrayEquals("the next Save keeps no box Back left", after, flags());
		settings(true, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertArrayEquals(before, flags());
		assertEquals(height, FontProvider.getFont().lineHeight());
	}

	@Test
	public void invisibleAutoLoginAndReconnectLandInTheirOwnSettings() throws Exception {
		boolean[] before = flags();
		// Each visit toggles its boxes and saves; only the box named in changed may differ from
		// before. E.g. visit 1 toggles 1 back and 2 on, so only 2 differs, and the last visit
		// toggles 3 back, leaving none (-1 matches no box), so the settings end as they began.
		int[][] visits = { { 1 }, { 1, 2 }, { 2, 3 }, { 3 } };
		int[] changed = { 1, 2, 3, -1 };
		for (int v = 0; v < visits.length; v++) {
			settings(true, visits[v]);
			boolean[] now = flags();
			for (int i = 0; i < 10; i++) assertEquals("visit " + v + ", box " + i, before[i] != (i == changed[v]), now[i]);
		}
	}

	@Test
	public void aboutShowsTitleLinesScrollsAndReturns() {
		key(SOFT_LEFT);
		// About is the menu's second entry.
		key(DOWN);
		key(FIRE);
		waitFor("the about text", 5000, () -> screen() instanceof ScrollList);
		List<String> top = shown();
		assertEquals(Arrays.asList("<b>Yahu", "<b>Version 1.0.0"), top.subList(0, 2));
		// The first two lines are bold, the text below them is not, and the last painted text is
		// the Back soft key.
		assertFalse(top.get(3).startsWith("<b>"));
		assertEquals("Back", top.get(top.size() - 1));
		key(DOWN);
		assertEquals("<b>Version 1.0.0", shown().get(0));
		fast(DOWN, 40);
		List<String> end = shown();
		// The second-to-last entry is the bottom text line, since the last is the Back label.
		String last = end.get(end.size() - 2);
		assertTrue(last, last.length() > 3 && AboutInfo.aboutText.endsWith(last));
		// At the end of the text, DOWN must leave the view as it is, while UP must scroll it back.
		key(DOWN);
		assertEquals(end, shown());
		key(UP);
		assertNotEquals(end.get(0), shown().get(0));
		key(SOFT_RIGHT);
		waitFor("the login screen", 5000, () -> screen() == LoginScreen.instance);
	}

	/** start, the notice, Settings saved, Exit; then a restart: the settings back and the texts Vietnamese */
	@Test
	public void startNoticeExitAndRestartWithTheSavedSettings() throws Exception {
		File home = new File("target/start-home");
		// Deletes the old home tree in reverse path order, so files go before the directories
		// holding them.
		if (home.exists()) Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		// The child's hello is counted in the server log under this JVM's client id, as the
		// assertion below expects.
		String id = ((Dalvivia) GameLoop.instance.getMidlet()).getClientId();
		int hellos = hellos(id);
		// The child toggles boxes 1 and 9 and saves, then exits through the menu; the restart
		// reads those settings back from the same home.
		Map<String, String> first = run("save", home);
		assertEquals(first.toString(), "SplashScreen", first.get("first"));
		assertEquals("the stub got the hello", hellos + 1, hellos(id));
		assertTrue(first.toString(), first.get("dialog").endsWith("|Welcome to Yahu, " + id + "| |Close"));
		assertEquals("true", first.get("closed"));
		assertTrue(first.toString(), first.get("thanks").startsWith("Thank you!|Used: 0kb|"));
		assertEquals("true", first.get("ended"));
		Map<String, String> again = run("restart", home);
		assertEquals(again.toString(), first.get("flags"), again.get("flags"));
		// Box 9 is on after the save, so the restarted child must paint the login form in
		// Vietnamese.
		assertTrue(first.get("flags"), first.get("flags").startsWith("[true, true, false, true,"));
		assertTrue(first.get("flags"), first.get("flags").endsWith(", true]"));
		String vi = new String(Files.readAllBytes(new File("target/classes/strings_vi.txt").toPath()),
				StandardCharsets.UTF_8);
		for (String key : new String[] { "LOG_LB_USER", "LOG_MN_LOGIN" }) {
			// The expected texts are read from the strings_vi.txt lines "KEY=text", taking what
			// follows the "=" up to the end of the line.
			int at = vi.indexOf(key + "=") + key.length() + 1;
			String text = vi.substring(at, vi.indexOf('\n', at)).trim();
			assertTrue(again.toString(), again.get("dialog").contains("|" + text + "|"));
		}
		assertEquals("true", again.get("ended"));
	}

	/** no server at start: the network error, a usable form, and a login once the server is up */
	@Test
	public void withoutServerTheNetworkErrorShowsAndLoginWorksLater() throws Exception {
		// With the server down, the child must show the network error; finally brings the server
		// back for later tests even when the child fails.
		stopServer();
		Map<String, String> seen;
		try {
			seen = run("offline", new File("target/start-home-offline"));
		} finally {
			startServer();
		}
		assertTrue(seen.toString(), seen.get("dialog").endsWith("|" + Strings.get("LOG_BAT_NETWROK") + "| |Close"));
		assertEquals("true", seen.get("closed"));
		assertTrue(seen.toString(), seen.get("typed").contains("|bob|"));
		assertEquals("true", seen.get("loggedIn"));
		// A hello sent at start with no server would leave a dead connection; exactly one hello in
		// the log means it was sent at login.
		assertEquals("no dead hello connection: the hello goes out at login", "1", seen.get("hellos"));
	}

	/** the server closes the hello connection before its answer: an error, and the connection no longer connected */
	@Test
	public void helloClosedBeforeItsAnswerFails() throws Exception {
		// Port 0 takes a free port; the accepting thread reads eight bytes and closes the socket,
		// so the client's send must fail and leave the connection marked not connected.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			new Thread(() -> {
				try (java.net.Socket c = s.accept()) {
					new DataInputStream(c.getInputStream()).readFully(new byte[8]); // the hello, then the close
				} catch (IOException e) {
				}
			}).start();
			unnamed.YmsgConnection hello = new unnamed.YmsgConnection("127.0.0.1", s.getLocalPort(), null);
			hello.connect();
			try {
				hello.sendPacket(new unnamed.Packet((byte) 2, "id".getBytes()));
				fail("no error");
			} catch (IOException e) {
			}
			assertFalse(hello.isConnected());
		}
	}

	/** the hello frames (service 2, the client's id) the stub server has logged */
	static int hellos(String id) throws Exception {
		String log = new String(Files.readAllBytes(new File("target/yahu-server.log").toPath()), StandardCharsets.UTF_8);
		// The -1 limit keeps a trailing empty part, so the part count is one more than the number
		// of matches; a log with two such lines splits into three parts.
		return log.split("hello: service 2, client " + id + "\n", -1).length - 1;
	}

	/** runs main(step) in a JVM of its own, its record store under home; returns what it printed */
	static Map<String, String> run(String step, File home) throws Exception {
		// The child gets the same classpath and JAD, a file record store under home (through
		// user.home) and headless AWT; all its output goes to a log named after the step.
		File log = new File("target/start-" + step + ".log");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Dyahu.rms=file",
				"-Duser.home=" + home.getAbsolutePath(), "-Dyahu.jad=" + System.getProperty("yahu.jad", "target/yahu.jad"),
				StartTest.class.getName(), step).redirectErrorStream(true).redirectOutput(log).start();
		// The 90 s limit stays above the child's 80 s watchdog, so a hung child ends itself first.
		assertTrue("the " + step + " run ended", p.waitFor(90, TimeUnit.SECONDS));
		Map<String, String> seen = new HashMap<String, String>();
		for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
			// The value is everything after the first "=", so values may contain "=" themselves.
			if (line.startsWith("start ")) seen.put(line.substring(6, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		}
		// The child prints an error line when anything it ran threw.
		assertNull(seen.toString(), seen.get("error"));
		return seen;
	}

	/** the second MIDlet: prints "start name=value" lines of what it saw, then ends its JVM */
	public static void main(String[] a) throws Exception {
		// Autoflush makes each line reach the log before System.exit ends the JVM.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		// The daemon watchdog exits with 1 after 80 s if the steps hang.
		Thread watchdog = new Thread(() -> {
			sleep(80000);
			System.exit(1);
		});
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			start();
			waitFor("a screen", 5000, () -> screen() != null);
			out.println("start first=" + screen().getClass().getSimpleName());
			waitFor("the login screen", 10000, () -> screen() == LoginScreen.instance);
			// Both the start notice and the network error arrive as a dialog on the login screen.
			waitFor("a dialog", 10000, () -> !dialogs(LoginScreen.instance).isEmpty());
			out.println("start dialog=|" + String.join("|", shown()));
			key(SOFT_RIGHT);
			out.println("start closed=" + (dialogs(LoginScreen.instance).isEmpty() && shown().contains("Menu")));
			if (a[0].equals("offline")) {
				fast(UP, 5);
				key(FIRE);
				textBox("bob", true);
				out.println("start typed=|" + String.join("|", shown()));
				// The server starts only after the form was used, so the login shows that the form
				// works once the server is up.
				startServer();
				login("alice", "alice123");
				out.println("start loggedIn=" + Session.instance.connection.isLoggedIn());
				out.println("start hellos=" + hellos(((Dalvivia) GameLoop.instance.getMidlet()).getClientId()));
				return;
			}
			// Only the save step changes settings; restart just prints what it read at start.
			if (a[0].equals("save")) settings(true, 1, 9);
			out.println("start flags=" + Arrays.toString(flags()));
			key(SOFT_LEFT);
			// Exit is the menu's third entry.
			fast(DOWN, 2);
			key(FIRE);
			out.println("start thanks=" + String.join("|", shown()));
			waitFor("the MIDlet's end", 5000,
					() -> !GameLoop.instance.isRunning() && !(MIDletBridge.getCurrentMIDlet() instanceof Dalvivia));
			out.println("start ended=true");
		} catch (Throwable e) {
			e.printStackTrace(out);
			out.println("start error=" + e);
		} finally {
			// Ends the JVM after every step, success or failure, since emulator threads may still
			// be running.
			System.exit(0);
		}
	}

	/** the ten settings in the order of the settings screen's boxes */
	static boolean[] flags() {
		// Same order as the settings screen's boxes, so box i in settings() toggles flags()[i].
		SessionSettings s = SessionSettings.getInstance();
		return new boolean[] { s.getRememberMe(), s.getInvisible(), s.getAutoLogin(), s.getReconnect(), s.getVibrate(),
				s.getSoundOn(), s.getShowOffline(), s.getEmailAlerts(), s.getSmallFont(), s.getVietnamese() };
	}

	/** from the login screen: Menu, Settings, FIRE on the boxes (0..9, ascending), then Save or Back */
	static void settings(boolean save, int... boxes) {
		key(SOFT_LEFT);
		key(FIRE);
		waitFor("the settings", 5000, () -> screen() == SettingsScreen.instance);
		// Nine UP presses reach box 0 from any row.
		fast(UP, 9);
		int at = 0;
		for (int box : boxes) {
			// Boxes must be ascending: a negative difference makes press do nothing. For boxes 1
			// and 9 it presses DOWN once, FIRE, DOWN eight times, FIRE.
			press(DOWN, box - at);
			at = box;
			press(FIRE, 1);
		}
		key(save ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the login screen", 5000, () -> screen() == LoginScreen.instance);
	}

	/** presses a key several times without waiting for frames between, then lets the screen take them */
	static void fast(int code, int times) {
		press(code, times);
		sleep(150);
	}

	static void press(int code, int times) {
		DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Only 10 ms between presses, without waiting for frames, so long runs of keys stay quick.
		for (int i = 0; i < times; i++) {
			d.keyPressed(code);
			d.keyReleased(code);
			sleep(10);
		}
	}

	/** the texts the router paints now (screen, soft keys, dialogs), in order; bold ones start with <b> */
	static List<String> shown() {
		List<String> out = new ArrayList<String>();
		// Records each drawString, with "<b>" in front when the current font is bold; every other
		// drawing call is ignored.
		Graphics g = new Graphics() {
			Font font = Font.getDefaultFont();

			public void setFont(Font f) { font = f; }
			public Font getFont() { return font; }
			public void drawString(String s, int x, int y, int an) { out.add((font.isBold() ? "<b>" : "") + s); }
			public void drawChar(char c, int x, int y, int an) { drawString(String.valueOf(c), x, y, an); }
			public void setColor(int c) { }
			public void setColor(int r, int gr, int b) { }
			public void setClip(int x, int y, int w, int h) { }
			public void clipRect(int x, int y, int w, int h) { }
			public void fillRect(int x, int y, int w, int h) { }
			public void drawRect(int x, int y, int w, int h) { }
			public void drawLine(int x, int y, int x2, int y2) { }
			public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
			public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
			public void drawImage(Image i, int x, int y, int an) { }
			public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int an) { }
		};
		// The router paints into the recorder on the calling thread, so the list is complete when
		// paint returns.
		GameLoop.instance.getScreenRouter().paint(g);
		return out;
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		// Looks only at the object's own class, so fields inherited from a superclass are not
		// found here.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
