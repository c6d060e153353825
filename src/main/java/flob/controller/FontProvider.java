package flob.controller;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import unnamed.Dialog;
import unnamed.Screen;
import unnamed.SlideTransition;
import unnamed.TextFont;
import unnamed.WrappedText;

/**
 * FontProvider is the full-screen canvas of the GameLoop: it holds the fonts
 * and screen size, translates the keys and paints the current screen
 */
public final class FontProvider extends Canvas implements CommandListener {

	public static int screenWidth;
	public static int screenHeight;
	/** the bold font of title lines */
	public static WrappedText boldFont = new TextFont('\u0002');
	private static WrappedText textFont = new TextFont('\u0000');
	private static boolean multiTap = true;

	private GameLoop gameLoop;
	private ScreenRouter screenRouter;
	private Image buffer;
	private SlideTransition transition;
	private Dialog overlay;
	private TextBox textBox;
	private String textBoxCode;

	public FontProvider(GameLoop gameLoop, ScreenRouter screenRouter) {
		this.gameLoop = gameLoop;
		this.screenRouter = screenRouter;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		buffer = Image.createImage(screenWidth, screenHeight);
	}

	public static WrappedText getFont() {
		return textFont;
	}

	public static void setSmallFont(boolean small) {
		textFont = new TextFont(small ? '\u0004' : '\u0000');
	}

	/** true until a letter key shows that the phone has a full keyboard */
	public static boolean isMultiTap() {
		return multiTap;
	}

	public static Dialog createDialog(String text, Screen listener, String lText, String lAction, Object[] lArgs,
			String rText, String rAction, Object[] rArgs) {
		return new Dialog(text, listener, lText, lAction, lArgs, rText, rAction, rArgs);
	}

	/** fills a box with a gradient from colorA to colorB, framed when boxed */
	public void fillGradient(Graphics g, int colorA, int colorB, int x, int y, int w, int h, boolean boxed) {
		for (int i = 0; i < h; i++) {
			int r = mix(colorA >> 16, colorB >> 16, i, h);
			int gr = mix(colorA >> 8, colorB >> 8, i, h);
			int b = mix(colorA, colorB, i, h);
			g.setColor(r, gr, b);
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
		if (boxed) {
			g.setColor(0x3e7979);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	private static int mix(int a, int b, int i, int n) {
		a &= 0xff;
		b &= 0xff;
		return a + (b - a) * i / n;
	}

	public Dialog getOverlay() {
		return overlay;
	}

	public void closeOverlay() {
		overlay = null;
	}

	public void startTransition(SlideTransition t) {
		Image to = Image.createImage(screenWidth, screenHeight);
		screenRouter.paint(to.getGraphics());
		t.start(Image.createImage(buffer), to);
		transition = t;
	}

	/** shows the native text box; Ok or Cancel comes back as onEvent("onTextBox", {code, "Ok"|"Cancel", text}) */
	public void showTextBox(String label, String code, int constraints) {
		textBox = new TextBox(label, "", 256, constraints);
		textBox.addCommand(new Command("Ok", Command.OK, 1));
		textBox.addCommand(new Command("Cancel", Command.CANCEL, 1));
		textBox.setCommandListener(this);
		textBoxCode = code;
		Display.getDisplay(gameLoop.getMidlet()).setCurrent(textBox);
	}

	public void commandAction(Command c, Displayable d) {
		Display.getDisplay(gameLoop.getMidlet()).setCurrent(this);
		Object[] params = { textBoxCode, c.getCommandType() == Command.OK ? "Ok" : "Cancel", textBox.getString() };
		synchronized (screenRouter) {
			screenRouter.getCurrentScreen().onEvent("onTextBox", params);
		}
	}

	protected void paint(Graphics g) {
		Graphics bg = buffer.getGraphics();
		if (transition != null) {
			if (transition.step(bg)) {
				transition = null;
			}
		} else {
			screenRouter.paint(bg);
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** soft keys become -66/-77, clear -88, arrows and fire their game actions */
	protected void keyPressed(int keyCode) {
		int key = keyCode;
		if (keyCode == -6 || keyCode == -7 || keyCode == -8) {
			key = keyCode * 11;
		} else if (keyCode < 0) {
			key = getGameAction(keyCode);
		} else if ((keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z')) {
			multiTap = false;
		}
		screenRouter.forwardKey(key);
	}

	protected void keyRepeated(int keyCode) {
		if (keyCode < 0 && (getGameAction(keyCode) == UP || getGameAction(keyCode) == DOWN)) {
			keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		screenRouter.keyReleased(keyCode);
	}
}
