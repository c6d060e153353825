package com.dalvivia;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import flob.controller.GameLoop;
import unnamed.Screen;

/**
 * Runs the Yahu MIDlet once per JVM inside MicroEmulator's headless host (the
 * default 176x220 device) and drives it the way a phone user does. Surefire runs
 * every test class in one JVM, so the MIDlet and its state are shared by them.
 */
public final class MidletHarness {
	/** raw key codes of the emulated phone, as FontProvider receives them; PORT is NetworkStats.port */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
			CLEAR = -8, PORT = 5050;

	/**
	 * Set once per JVM, together with the server process that this class owns.
	 */
	private static boolean started, hooked;
	private static Process server;

	/** starts the MIDlet (once) with target/yahu.jad, the record store in memory (-Dyahu.rms=file: under user.home), and waits until its canvas is shown */
	public static synchronized void start() {
		if (started) return;
		started = true;
		String jad = System.getProperty("yahu.jad", "target/yahu.jad");
		// The JAD is written during the build. Without it the emulator cannot start the MIDlet.
		if (!new File(jad).isFile()) {
			throw new IllegalStateException(jad + " missing: run the tests through mvn (process-classes writes it)");
		}
		Headless.main(new String[] { "--appclassloader", "system", "--rms", System.getProperty("yahu.rms", "memory"), "com.dalvivia.Dalvivia",
				"--propertiesjad", jad });
		waitFor("the MIDlet's canvas", 15000,
				() -> GameLoop.instance != null && GameLoop.instance.getCanvas().isShown());
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * presses and releases one key through the emulator's event thread (as the
	 * phone's keypad does), then gives the game loop a few frames
	 */
	public static void key(int keyCode) {
		DisplayAccess d = display();
		d.keyPressed(keyCode);
		d.keyReleased(keyCode);
		// Each key is followed by 200 ms so the game loop can handle it before the next key.
		sleep(200);
	}

	/** presses the keypad keys '0'..'9', '*', '#' named by the string, in turn */
	public static void keys(String keypad) {
		for (int i = 0; i < keypad.length(); i++) {
			// MIDP keypad key codes are the characters' codes, so '4' is sent as 52.
			key(keypad.charAt(i));
		}
	}

	/** the Screen the router shows now */
	public static Screen screen() {
		return GameLoop.instance.getScreenRouter().getCurrentScreen();
	}

	/** what the emulator's Display shows: the game canvas or a native TextBox */
	public static Displayable current() {
		return display().getCurrent();
	}

	/** waits for the native TextBox (FontProvider.showTextBox), types text into it and presses Ok or Cancel */
	public static void textBox(String text, boolean ok) {
		waitFor("a text box", 5000, () -> current() instanceof TextBox);
		TextBox box = (TextBox) current();
		box.setString(text);
		// Answers the native box with a new command of type OK or CANCEL, chosen by the ok flag.
		display().commandAction(new Command(ok ? "Ok" : "Cancel", ok ? Command.OK : Command.CANCEL, 1), box);
		waitFor("the canvas back", 5000, () -> current() == GameLoop.instance.getCanvas());
		sleep(200);
	}

	/** types user and password on the login form, its dialogs closed (the highlight stays on the password) */
	public static void enter(String user, String password) {
		waitFor("the login screen", 10000, () -> screen() == LoginScreen.instance);
		sleep(500);
		closeLoginDialogs();
		// Five UPs put the highlight on the user field from any starting row.
		for (int i = 0; i < 5; i++) key(UP);
		key(FIRE);
		textBox(user, true);
		key(DOWN);
		key(FIRE);
		textBox(password, true);
	}

	/** logs in from the login screen, the boxes as they stand, and answers a first-login question No */
	public static void login(String user, String password) {
		enter(user, password);
		key(SOFT_RIGHT);
		waitFor("the contact list of " + user, 20000, () -> Session.instance.connection != null
				&& Session.instance.connection.isLoggedIn() && screen() == Session.instance);
		sleep(300);
		if (!Session.instance.dialogs.isEmpty()) key(SOFT_RIGHT);
	}

	/** the dialogs waiting on a screen (LoginScreen's private list, Session's public one) */
	public static java.util.Vector dialogs(Object screen) {
		try {
			// Looks only at the runtime class, so the field must be declared there and not on a
			// parent.
			java.lang.reflect.Field f = screen.getClass().getDeclaredField("dialogs");
			f.setAccessible(true);
			return (java.util.Vector) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** closes the login screen's dialogs with their right soft key, each once painted (keys reach it then) */
	public static void closeLoginDialogs() {
		while (!dialogs(LoginScreen.instance).isEmpty()) {
			// Keys reach a dialog only once it has been painted, so each close waits for that.
			waitFor("the dialog painted", 5000, () -> ((unnamed.Dialog) dialogs(LoginScreen.instance).elementAt(0)).isShown());
			key(SOFT_RIGHT);
		}
	}

	/** closes the session through the contact list's menu (its last entry) */
	public static void logout() {
		// Backs out of up to ten nested screens. From the top of the menu, UP lands on its last
		// entry.
		for (int i = 0; i < 10 && screen() != Session.instance; i++) key(LEFT);
		key(SOFT_LEFT);
		key(UP);
		key(FIRE);
		waitFor("the login screen", 10000, () -> screen() == LoginScreen.instance);
	}

	/** polls cond every 50 ms; fails with what when it is not true within ms */
	public static void waitFor(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked at least once, and then once more after each 50 ms sleep, until
		// the deadline has passed.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms waiting for " + what);
			}
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * starts the stand-in server (java stubs/YahuServer.java args...) on
	 * 127.0.0.1:5050, logging to target/yahu-server.log; stopped at JVM exit
	 */
	public static synchronized void startServer(String... args) throws Exception {
		if (server != null) return;
		// Something else already answers on the port, and the tests would talk to it.
		if (serverUp()) {
			throw new IllegalStateException("port " + PORT + " is taken: stop the other server first");
		}
		File base = new File(System.getProperty("basedir", "."));
		List<String> cmd = new ArrayList<String>(
				Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/YahuServer.java"));
		cmd.addAll(Arrays.asList(args));
		server = new ProcessBuilder(cmd).directory(base).redirectErrorStream(true)
				.redirectOutput(new File(base, "target/yahu-server.log")).start();
		// The shutdown hook is added only once, although the server may be started many times.
		if (!hooked) {
			hooked = true;
			Runtime.getRuntime().addShutdownHook(new Thread(MidletHarness::stopServer));
		}
		// Waits for the port to answer or for the process to die. Starting from a source file can
		// be slow, hence 60 s.
		waitFor("the server on port " + PORT, 60000, () -> !server.isAlive() || serverUp());
		if (!server.isAlive()) throw new IllegalStateException("server ended: see target/yahu-server.log");
	}

	/** stops the server started by startServer (a new one starts with fresh state) */
	public static synchronized void stopServer() {
		if (server != null) {
			server.destroy();
			// Waits for the process to end so that the port is free and the next start begins with
			// fresh state.
			waitFor("the server to end", 10000, () -> !server.isAlive());
			server = null;
		}
	}
}
