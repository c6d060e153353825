/*
 * Keeps a vertical list laid out from a top edge, one selected item and a scroll offset that keeps
 * that item inside the visible band. Up and down move the selection, and FIRE reports the item to
 * the owning screen. layoutItems must run after items are added or changed, since select and paint
 * rely on the y positions it assigns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

/** A vertical list of ListItems; FIRE sends onEvent("select", {item}) to its screen */
public final class ScrollableList {

	private Vector items = new Vector();
	private int top;
	private int height;
	private int scroll;
	private int selectedIndex;
	private Screen owner;
	public ListItem selectedItem;

	public ScrollableList(int top, int height, Screen owner) {
		this.top = top;
		this.height = height;
		this.owner = owner;
	}

	public void addItem(ListItem item) {
		items.addElement(item);
	}

	public void removeAll() {
		items.removeAllElements();
	}

	public void layoutItems() {
		int y = top;
		for (int i = 0; i < items.size(); i++) {
			ListItem item = (ListItem) items.elementAt(i);
			item.update();
			item.setY(y);
			y += item.getHeight();
		}
		// On an empty list this passes -1, which select clamps to 0, leaving selectedItem null.
		select(Math.min(selectedIndex, items.size() - 1));
	}

	private void select(int index) {
		selectedIndex = Math.max(index, 0);
		selectedItem = items.isEmpty() ? null : (ListItem) items.elementAt(selectedIndex);
		if (selectedItem != null) {
			if (selectedItem.getY() - scroll < top) {
				scroll = selectedItem.getY() - top;
			} else if (selectedItem.getY() + selectedItem.getHeight() - scroll > top + height) {
				// With top 20, height 100 and an item at y 150 of height 20, scroll becomes 50, so
				// the item's bottom lands exactly at 120.
				scroll = selectedItem.getY() + selectedItem.getHeight() - top - height;
			}
		}
	}

	public boolean handleKey(int keyCode) {
		if (keyCode == Canvas.UP && selectedIndex > 0) {
			select(selectedIndex - 1);
		} else if (keyCode == Canvas.DOWN && selectedIndex < items.size() - 1) {
			select(selectedIndex + 1);
		} else if (keyCode == Canvas.FIRE && selectedItem != null) {
			owner.onEvent("select", new Object[] { selectedItem });
		} else {
			// Up and down at either end are still consumed; other keys, and FIRE with nothing
			// selected, return false.
			return keyCode == Canvas.UP || keyCode == Canvas.DOWN;
		}
		return true;
	}

	public void paint(Graphics g) {
		g.setClip(0, top, FontProvider.screenWidth, height);
		g.translate(0, -scroll);
		for (int i = 0; i < items.size(); i++) {
			ListItem item = (ListItem) items.elementAt(i);
			// An item is drawn when any part of it overlaps the band from top+scroll to
			// top+height+scroll.
			if (item.getY() + item.getHeight() > top + scroll && item.getY() < top + height + scroll) {
				item.paint(g, item == selectedItem);
			}
		}
		g.translate(0, scroll);
		g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
	}
}
