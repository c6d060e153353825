package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dalvivia.Session;

import flob.controller.FontProvider;

/** The participant picker: every contact with its online image and a box */
public final class SelectionList {

	private int top;
	private int height;
	private Screen owner;
	private ScrollableList list;
	private Vector items = new Vector();

	public SelectionList(int top, int height, Screen owner) {
		// the rows start below the title line that the screen draws at the top
		int titleHeight = FontProvider.getFont().lineHeight() + 6;
		this.top = top + titleHeight;
		this.height = height - titleHeight;
		this.owner = owner;
	}

	/** lists the contacts; the given members are in already and cannot be ticked */
	public void setItems(String[] members) {
		// A fresh list on each call, so selection and scroll start over.
		list = new ScrollableList(top, height, owner);
		items.removeAllElements();
		Vector ids = new Vector();
		EntryGroup[] groups = Session.instance.connection.getAllGroups();
		for (int g = 0; g < groups.length; g++) {
			Vector contacts = groups[g].getEntries();
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = (Contact) contacts.elementAt(i);
				// A contact in several groups is listed once, with the entry of its first group.
				if (!ids.contains(contact.getId())) {
					ids.addElement(contact.getId());
					CheckItem item = new CheckItem(contact.getId(), contact.getName(), contact.isOnline());
					// A null members array disables nothing.
					for (int m = 0; members != null && m < members.length; m++) {
						if (contact.getId().equals(members[m])) {
							item.disable(true);
						}
					}
					items.addElement(item);
					list.addItem(item);
				}
			}
		}
		// Runs after all rows are added, since layout sets their positions.
		list.layoutItems();
	}

	/** the ids ticked, with or without those that cannot be ticked */
	public String[] getSelected(boolean withDisabled) {
		Vector selected = new Vector();
		for (int i = 0; i < items.size(); i++) {
			CheckItem item = (CheckItem) items.elementAt(i);
			// With withDisabled false, the members that were in already are left out.
			if (item.isSelected() && (withDisabled || item.isEnabled())) {
				selected.addElement(item.getValue());
			}
		}
		String[] ids = new String[selected.size()];
		selected.copyInto(ids);
		return ids;
	}

	/**
	 * setItems must run before this and paint, which both use list.
	 */
	public void keyPressed(int keyCode) {
		list.handleKey(keyCode);
	}

	public void paint(Graphics g) {
		list.paint(g);
	}
}
