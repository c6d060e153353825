/*
 * A row in a focusable list that holds a tag object, an optional image and a label, and links to
 * its neighbours through previous and next references. update() must run before layout and
 * painting, because it sets the height that getHeight() and paint() use, and setY() places the row
 * vertically. Hidden rows stay linked but are skipped by the visible-neighbour lookups.
 */
package unnamed;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem implements ListElement {

	private boolean visible = true;
	private ListItem prevNode;
	private ListItem nextNode;

	protected int yPos;
	protected int height;
	protected Object tag;
	protected Image image;
	protected String label;

	public ListItem() {
	}

	public ListItem(Object tag, Image image, String label) {
		this.tag = tag;
		this.image = image;
		this.label = label;
	}

	public final Object getTag() {
		return tag;
	}

	public void update() {
		// The height is the taller of the font line and the image, plus 4 pixels: a 12-pixel line
		// beside a 16-pixel image gives 20. With no image it is the line height plus 4.
		height = Math.max(FontProvider.getFont().lineHeight(), image == null ? 0 : image.getHeight()) + 4;
	}

	public final int getHeight() {
		return height;
	}

	public final void setY(int top) {
		yPos = top;
	}

	public final int getY() {
		return yPos;
	}

	public void paint(Graphics graphics, boolean focused) {
		// The highlight is drawn first so the label and image land on top of it.
		if (focused) {
			paintHighlight(graphics);
		}
		graphics.setColor(focused ? 0xffffff : 0);
		FontProvider.getFont().drawStringAligned(graphics, label, StyleResources.wideInsets.y, yPos + height / 2,
				Graphics.VCENTER | Graphics.LEFT);
		if (image != null) {
			graphics.drawImage(image, 4, yPos + height / 2, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	// Fills the item's area with the highlight gradient
	public final void paintHighlight(Graphics graphics) {
		GameLoop.instance.getCanvas()
				.fillGradient(graphics, 3715071, 6931455, 0, yPos, FontProvider.screenWidth, height, false);
	}

	public void focusGained() {
	}

	public void focusLost() {
	}

	public final ListElement getNext() {
		return nextNode;
	}

	public final ListElement getPrevious() {
		return prevNode;
	}

	public final void setNext(ListElement nextNode) {
		// Because of the cast, only ListItem instances may be linked here; any other ListElement
		// throws ClassCastException.
		this.nextNode = (ListItem) nextNode;
	}

	public final void setPrevious(ListElement prevNode) {
		this.prevNode = (ListItem) prevNode;
	}

	public final ListElement getNextVisible() {
		// Walks forward past hidden rows and returns null when no visible row follows.
		for (ListItem next = nextNode; next != null; next = next.nextNode) {
			if (next.visible) {
				return next;
			}
		}
		return null;
	}

	public final ListElement getPreviousVisible() {
		for (ListItem prev = prevNode; prev != null; prev = prev.prevNode) {
			if (prev.visible) {
				return prev;
			}
		}
		return null;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
}
