/*
 * Lists offline messages one page at a time in a single shared screen. UP and DOWN turn pages.
 * FIRE or the Reply entry take the current page, find or open the chat with the sender of its
 * first line, hand it the whole page and open that chat. Close returns to the previous menu state.
 */
package com.dalvivia;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import unnamed.Action;
import unnamed.MenuEntry;
import unnamed.MenuItem;
import unnamed.MenuState;
import unnamed.MessageLine;
import unnamed.PagedListView;
import unnamed.PacketHandler;
import unnamed.StyleResources;
import unnamed.Strings;
import unnamed.TaggedValue;

public final class OffMessageScreen extends MenuItem implements PacketHandler {
	PagedListView offlineList;

	private Action menu;

	private String closeLabel = Strings.get("OFF_MSG_CLOSE");
	private String replyLabel = Strings.get("OFF_MSG_REPLY");
	/**
	 * Created lazily by getInstance, so every caller gets the same list.
	 */
	static OffMessageScreen instance=null;
	private String titleText=Strings.get("OFF_MSG_TITLE");

	private OffMessageScreen() {
		new Vector();
		
		this.setTitle(titleText);
		int screenWidth = FontProvider.screenWidth;
		int screenHeight = FontProvider.screenHeight;

		int top = StyleResources.listItemHeight + 3;

		// The list is inset 3 pixels on each side and starts below the title strip; its height
		// leaves one list-item height plus 16 pixels free at the bottom.
		offlineList = new PagedListView(3, top, screenWidth - 6, screenHeight
				- top - StyleResources.listItemHeight - 6 - 10);

		menu = new Action();

		menu.addItem(new MenuEntry(0, replyLabel));
		menu.addItem(new MenuEntry(1, closeLabel));
		super.setMenu(menu);

		// Set up event handler
		super.setPacketHandler(this);

	}
	public static OffMessageScreen getInstance(){
		if(instance==null){
			instance=new OffMessageScreen();
		}
		return instance;
	}
	public void paint(Graphics g) {
		g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		g.setColor(0xffffff);

		g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		offlineList.paint(g);
	}

	public boolean handleKey(int code) {
		// While the menu is open, keys go to the menu
		if (super.isMenuOpen()) {
			return super.handleKey(code);
		}
		// UP, DOWN and FIRE are consumed here, and any other key goes to the base class.
		switch (code) {
		case Canvas.UP:
		case Canvas.DOWN:
			offlineList.scrollPage(code);
			break;
		case Canvas.FIRE:
			forwardToChat();
			break;
		default:
			return super.handleKey(code);
		}
		return true;
	}

	public void keyReleased(int code) {
	}

	private void forwardToChat() {

		Vector messages = offlineList.getCurrentPageItems();
		// A null page does nothing; otherwise the page is expected to hold at least one line,
		// because the first line's sender picks the chat.
		if (messages == null) return;
		MessageLine l = (MessageLine) messages.elementAt(0);

		String peerId = l.getSender();

		ChatScreen screen = MenuState.current.findChat(peerId);

		// An existing chat with this peer is reused before a new one is opened through the
		// session.
		if (screen == null) {
			screen = Session.instance.openChat(peerId);
		}

		screen.setMessages(messages);

		MenuState.current.open(screen);
	}

	public void handlePacket(TaggedValue e) {
		Object obj = e.getValue();

		if (obj instanceof MenuEntry) {
			MenuEntry m = (MenuEntry) obj;

			switch (m.getId()) {
			case 0: // Forward message to chatscreen
				forwardToChat();
				break;

			case 1:
				// Get Menu State back to previous item
				MenuState.current.back();
				break;

			}

		}
	}

	public void onShow() {
		super.onShow();

		this.highlighted = false;
	}

}
