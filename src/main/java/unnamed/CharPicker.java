/*
 * Shows a centred grid of punctuation characters, eight per row, and turns key presses into a
 * choice. pick moves a wrapping cursor and returns an index only on FIRE, which the caller maps
 * through chars. paint draws the grid with the cursor's cell highlighted. The visible flag is only
 * stored here, for the caller to set and read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

/** The special-character picker of the chat: a grid moved by the arrows, FIRE picks */
public final class CharPicker {

	public char[] chars = ".,?!@#$%&*()-+=/\\:;'\"<>[]{}_~^|".toCharArray();
	private static final int COLUMNS = 8;
	private boolean visible;
	private int cursor;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** moves the cursor; FIRE gives the index of the character under it, other keys -1 */
	public int pick(int key) {
		switch (key) {
		case Canvas.FIRE:
			return cursor;
		case Canvas.LEFT:
			cursor--;
			break;
		case Canvas.RIGHT:
			cursor++;
			break;
		case Canvas.UP:
			cursor -= COLUMNS;
			break;
		case Canvas.DOWN:
			cursor += COLUMNS;
			break;
		}
		// Adding the length before the modulo brings a step below zero back into range: with 31
		// characters, UP from index 3 gives -5, and (-5 + 31) % 31 = 26.
		cursor = (cursor + chars.length) % chars.length;
		return -1;
	}

	public void paint(Graphics g) {
		WrappedText font = FontProvider.getFont();
		int cell = font.lineHeight() + 4;
		int w = COLUMNS * cell + 6;
		// Rounds the row count up, so 31 characters in rows of 8 make 4 rows.
		int h = (chars.length + COLUMNS - 1) / COLUMNS * cell + 6;
		int x = (FontProvider.screenWidth - w) / 2;
		int y = (FontProvider.screenHeight - h) / 2;
		GameLoop.instance.getCanvas().fillGradient(g, 8956620, 10075084, x, y, w, h, true);
		for (int i = 0; i < chars.length; i++) {
			int cx = x + 3 + i % COLUMNS * cell;
			int cy = y + 3 + i / COLUMNS * cell;
			if (i == cursor) {
				GameLoop.instance.getCanvas().fillGradient(g, 3715071, 6931455, cx, cy, cell, cell, false);
			}
			g.setColor(0x000000);
			font.drawCharAligned(g, chars[i], cx + cell / 2, cy + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
