/*
 * A form row with a label line above a boxed value line. Mode 1 in the constructor shows the value
 * as one star per character. update sizes the row to two font lines plus 8 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

/** A labelled text row of a form; its text is masked when it is a password */
public final class InputField extends ListItem {

	private String text;
	private boolean masked;

	public InputField(String label, String text) {
		this(label, text, 0);
	}

	public InputField(String label, String text, int mode) {
		super(null, null, label);
		this.text = text;
		this.masked = mode == 1;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void update() {
		height = 2 * FontProvider.getFont().lineHeight() + 8;
	}

	public void paint(Graphics g, boolean focused) {
		if (focused) {
			paintHighlight(g);
		}
		int lineHeight = FontProvider.getFont().lineHeight();
		g.setColor(focused ? 0xffffff : 0);
		FontProvider.getFont().drawString(g, label, 4, yPos + 2);
		g.setColor(0xffffff);
		g.fillRect(4, yPos + lineHeight + 4, FontProvider.screenWidth - 8, lineHeight + 2);
		g.setColor(0x3e7979);
		g.drawRect(4, yPos + lineHeight + 4, FontProvider.screenWidth - 8, lineHeight + 2);
		// Masking changes only what is painted; getText still returns the typed text, and the star
		// count equals its length.
		String shown = text;
		if (masked) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		g.setColor(0);
		FontProvider.getFont().drawString(g, shown, 6, yPos + lineHeight + 5);
	}
}
