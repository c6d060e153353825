/*
 * Base of the full-screen views. The two-argument paint runs the subclass paint, resets the clip
 * to the whole screen, and draws a title bar if the title is not empty. It then draws the soft-key
 * bar and paintDialogs last, so dialogs lie on top. Commands, the menu and key presses are passed
 * to one EventBus. update, onShow, onEvent and paintDialogs do nothing unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

/**
 * Base of the full-screen views: a title, the soft-key bar with its menu and a
 * transition
 */
public abstract class Screen {

	protected String title = "";
	private EventBus softKeys = new EventBus();
	private SlideTransition transition;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLeftCommand(CodeText command) {
		softKeys.setLeftCommand(command);
	}

	public void setRightCommand(CodeText command) {
		softKeys.setRightCommand(command);
	}

	public void setMenu(Action menu) {
		softKeys.setMenu(menu);
	}

	public void clearMenu() {
		softKeys.setMenu(null);
	}

	public boolean isMenuOpen() {
		return softKeys.isOpen();
	}

	/** the handler receives the soft-key commands and menu entries */
	public void setPacketHandler(PacketHandler handler) {
		softKeys.addListener(handler);
	}

	public boolean handleKey(int keyCode) {
		return softKeys.keyPressed(keyCode);
	}

	public void update(int millis) {
	}

	public void onShow() {
	}

	public void onEvent(String name, Object[] params) {
	}

	public abstract void paint(Graphics g);

	/** paints the screen, its soft keys and its dialogs */
	public void paint(Graphics g, boolean fullRepaint) {
		paint(g);
		// The subclass paint can leave a narrowed clip; resetting it lets the title, soft keys and
		// dialogs draw anywhere on screen.
		g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
		if (title.length() > 0) {
			GameLoop.instance.getCanvas().fillGradient(g, 0x90b4cf, 0x83acca, 0, 0, FontProvider.screenWidth,
					StyleResources.listItemHeight, false);
			g.setColor(0xffffff);
			// The title starts 4 pixels in and is centred vertically in a bar one list row high.
			FontProvider.getFont().drawStringAligned(g, title, 4, StyleResources.listItemHeight / 2,
					Graphics.VCENTER | Graphics.LEFT);
		}
		softKeys.paint(g);
		paintDialogs(g);
	}

	protected void paintDialogs(Graphics g) {
	}

	public SlideTransition getTransition() {
		return transition;
	}

	public void setTransition(SlideTransition transition) {
		this.transition = transition;
	}
}
