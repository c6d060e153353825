/*
 * Holds one chat line as ordered parts and paints them left to right. A buzz line draws only the
 * buzz image, if loaded, and a red label. Any other line draws the sender in blue with a colon,
 * then each part: text advances by its font width, a smiley by a fixed step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

/** One line of a chat: the sender, then text and smiley parts; or a buzz line */
public final class MessageLine {

	private Vector parts = new Vector();
	private String sender;
	private boolean buzz;

	public MessageLine() {
	}

	public MessageLine(String sender) {
		this.sender = sender;
	}

	public MessageLine(boolean buzz) {
		this.buzz = buzz;
	}

	public void addPart(Token part) {
		parts.addElement(part);
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void paint(Graphics g, int x, int y) {
		WrappedText font = FontProvider.getFont();
		if (buzz) {
			if (SmileyText.buzzImage != null) {
				g.drawImage(SmileyText.buzzImage, x, y, Graphics.TOP | Graphics.LEFT);
				x += SmileyText.buzzImage.getWidth() + 2;
			}
			g.setColor(0xd00000);
			font.drawString(g, "BUZZ!!!", x, y);
			return;
		}
		if (sender != null) {
			g.setColor(0x0000a0);
			font.drawString(g, sender + ":", x, y);
			x += font.stringWidth(sender + ":");
		}
		g.setColor(0x000000);
		for (int i = 0; i < parts.size(); i++) {
			Token part = (Token) parts.elementAt(i);
			if (part.smileyIndex < 0) {
				font.drawString(g, part.text, x, y);
				x += font.stringWidth(part.text);
			} else {
				Smileys.drawSmiley(g, part.smileyIndex, x, y);
				// Each smiley advances x by 19 pixels whatever its image width, so the next part
				// starts there.
				x += 19;
			}
		}
	}
}
