/*
 * Keeps the ordered chain of open tabs and a window of up to three visible ones starting at
 * firstVisibleTab. open appends a tab only if it is absent, then shows it. show makes it selected
 * and active, slides the window so the tab lies inside it, and asks the screen router for it. back
 * removes the active tab and shows the session screen. current and tabBar start as the same
 * instance.
 */
package unnamed;

import com.dalvivia.ChatScreen;
import com.dalvivia.Session;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

/** The tab strip of the logged-in screens and the navigator between them */
public final class MenuState {

	public static MenuState current = new MenuState();
	public static MenuState tabBar = current;

	public LinkedChain tabs = new LinkedChain();
	public MenuItem selectedTab;
	public MenuItem firstVisibleTab;
	/** the tab in view */
	public MenuItem activeScreen;

	public static int tabWidthFor(int count) {
		return FontProvider.screenWidth / count;
	}

	public int getTabCount() {
		return tabs.getSize();
	}

	public int getVisibleCount() {
		return 3;
	}

	public int getTabWidth() {
		return (FontProvider.screenWidth - 30) / getVisibleCount();
	}

	public MenuItem getLastVisibleTab() {
		LinkedNode tab = firstVisibleTab;
		// Walks at most two steps from the first visible tab and stops early at the end of the
		// chain, so with fewer tabs the last one is returned.
		for (int i = 1; i < getVisibleCount() && tab != null && tab.getNext() != null; i++) {
			tab = tab.getNext();
		}
		return (MenuItem) tab;
	}

	public void selectNext() {
		if (selectedTab != null && selectedTab.getNext() != null) {
			show((MenuItem) selectedTab.getNext());
		}
	}

	public void selectPrevious() {
		if (selectedTab != null && selectedTab.getPrev() != null) {
			show((MenuItem) selectedTab.getPrev());
		}
	}

	/** adds the tab at the end of the strip unless it is there */
	public void add(MenuItem tab) {
		for (LinkedNode t = tabs.getFirst(); t != null; t = t.getNext()) {
			if (t == tab) {
				return;
			}
		}
		tabs.append(tab);
		if (firstVisibleTab == null) {
			firstVisibleTab = tab;
		}
	}

	public void open(MenuItem tab) {
		add(tab);
		show(tab);
	}

	/** closes the tab in view and shows the contact list */
	public void back() {
		MenuItem closed = activeScreen;
		MenuItem next = (MenuItem) closed.getPrev();
		if (next == null) {
			next = (MenuItem) closed.getNext();
		}
		// When the closed tab heads the window, the window restarts at its previous neighbour, or
		// at its next one if it was first, so it does not point at the removed node.
		if (firstVisibleTab == closed) {
			firstVisibleTab = next;
		}
		tabs.remove(closed);
		show(Session.instance);
	}

	public ChatScreen findChat(String peerId) {
		for (LinkedNode t = tabs.getFirst(); t != null; t = t.getNext()) {
			if (t instanceof ChatScreen && ((ChatScreen) t).getPeerId().equals(peerId)) {
				return (ChatScreen) t;
			}
		}
		return null;
	}

	public void reset() {
		tabs.clear();
		selectedTab = firstVisibleTab = activeScreen = null;
	}

	private void show(MenuItem tab) {
		selectedTab = activeScreen = tab;
		tab.highlighted = false;
		int index = 0;
		int first = 0;
		int pos = 0;
		for (LinkedNode t = tabs.getFirst(); t != null; t = t.getNext(), pos++) {
			if (t == firstVisibleTab) {
				first = pos;
			}
			if (t == tab) {
				index = pos;
			}
		}
		// A tab before the window becomes its first. Say the window starts at position 2 and the
		// tab is at 6; since 6 >= 2 + 3, the window moves back two tabs to start at 4, making the
		// tab the last visible one.
		if (index < first) {
			firstVisibleTab = tab;
		} else if (index >= first + getVisibleCount()) {
			LinkedNode t = tab;
			for (int i = 1; i < getVisibleCount(); i++) {
				t = t.getPrev();
			}
			firstVisibleTab = (MenuItem) t;
		}
		GameLoop.instance.getScreenRouter().requestScreen(tab);
	}
}
