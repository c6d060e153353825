/*
 * Holds a menu's entries in insertion order and the index of the selected one; each entry gets
 * this menu as its handler when added.
 */
package unnamed;

import java.util.Vector;

import flob.controller.FontProvider;

/** A menu: its entries and the selected one */
public final class Action {

	private Vector entries = new Vector();
	private int selectedIndex;

	public void addItem(MenuEntry entry) {
		entry.setHandler(this);
		entries.addElement(entry);
	}

	public void setItemText(int id, String text) {
		// Renames every entry with that id, duplicates included.
		for (int i = 0; i < entries.size(); i++) {
			MenuEntry entry = (MenuEntry) entries.elementAt(i);
			if (entry.getId() == id) {
				entry.setText(text);
			}
		}
	}

	public Vector getEntries() {
		return entries;
	}

	/** the selected entry */
	public MenuEntry getSelectedEntry() {
		// Throws when the index is out of range, for example on an empty menu, since
		// setSelectedIndex checks nothing.
		return (MenuEntry) entries.elementAt(selectedIndex);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getWidth() {
		int width = 0;
		for (int i = 0; i < entries.size(); i++) {
			width = Math.max(width, FontProvider.getFont().stringWidth(entries.elementAt(i).toString()));
		}
		// 20 px of margin over the widest text, so an empty menu is 20 wide.
		return width + 20;
	}
}
