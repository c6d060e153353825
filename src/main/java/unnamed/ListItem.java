package unnamed;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import javax.microedition.lcdui.Graphics;

public abstract class ListItem implements ListElement {

	private boolean visible = true;
	private ListItem prevNode;
	private ListItem nextNode;

	protected int yPos;
	protected int height;

	public abstract void update();

	public final int getHeight() {
		return height;
	}

	public final void setY(int top) {
		yPos = top;
	}

	public final int getY() {
		return yPos;
	}

	public abstract void paint(Graphics graphics, boolean focused);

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
		this.nextNode = (ListItem) nextNode;
	}

	public final void setPrevious(ListElement prevNode) {
		this.prevNode = (ListItem) prevNode;
	}

	public final ListElement getNextVisible() {
		for (ListItem next = nextNode; next != null; next = (ListItem) next.nextNode) {
			if (next.visible) {
				return next;
			}
		}
		return null;
	}

	public final ListElement getPreviousVisible() {
		for (ListItem prev = prevNode; prev != null; prev = (ListItem) prev.prevNode) {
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
