/*
 * Shows one conversation with a single peer: a scrolling message list above a one-line input
 * field, with a smiley grid or a special-character picker drawn on top when opened. Keys go to the
 * top layer that is up: the smiley grid, then the character picker, then an open menu, and
 * otherwise the list and input field. Menu entries, soft commands and the input field's send event
 * all come back through handlePacket. Outgoing text goes out through the session connection and is
 * echoed locally. Incoming messages arrive through onMessage, which keeps only those from this
 * peer.
 */
package com.dalvivia;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.Action;
import unnamed.CharPicker;
import unnamed.ChatMessage;
import unnamed.CodeText;
import unnamed.GridSelector;
import unnamed.MenuEntry;
import unnamed.MenuItem;
import unnamed.MenuState;
import unnamed.MessageLine;
import unnamed.Metrics;
import unnamed.PacketHandler;
import unnamed.ScrollBar;
import unnamed.Smileys;
import unnamed.SmileyText;
import unnamed.StyleResources;
import unnamed.Strings;
import unnamed.TaggedValue;
import unnamed.TextInputField;

public final class ChatScreen extends MenuItem implements PacketHandler,
		MessageListener {
	private unnamed.TextInputField inputField;
	private unnamed.ScrollBar messageList;
	private unnamed.GridSelector smileyGrid;
	private unnamed.CharPicker charPicker;
	/**
	 * Used both as the send target and to filter incoming messages; peerAlias labels incoming
	 * lines and stays null until setPeerAlias is called.
	 */
	private String peerId = null;
	private String peerAlias = null;
	private Action menu;
	private CodeText deleteCmd;
	private CodeText selectCmd;
	private CodeText backCmd;

	private String aliasLabel = Strings.get("CHAT_ALIAS");
	private String smileyLabel = Strings.get("CHAT_SMILEY");
	private String engLabel = Strings.get("CHAT_ENG");
	private String telexLabel = Strings.get("CHAT_TELEX");
	private String specCharLabel = Strings.get("CHAT_SPEC_CHAR");
	private String closeLabel = Strings.get("COMMON_CLOSE");
	private String deleteLabel = Strings.get("COMMON_DEL");
	private String selectLabel = Strings.get("COMMON_SELECT");
	private String backLabel = Strings.get("COMMON_CLOSE");
	private String clearAllLabel = Strings.get("CHAT_CLEAR_ALL");

	private int screenWidth;
	private int screenHeight;
	/**
	 * One font line, read once when the screen is built and used only for layout.
	 */
	private final int inputHeight = FontProvider.getFont().lineHeight();

	public ChatScreen(String peerId) {
		this.peerId = peerId;

		screenWidth = FontProvider.screenWidth;
		screenHeight = FontProvider.screenHeight;

		// The message list
		int inputTop = screenHeight - inputHeight
				- StyleResources.listItemHeight - 6;
		int messageTop = 4 + StyleResources.listItemHeight;
		messageList = new unnamed.ScrollBar(0, messageTop, screenWidth - 1,
				inputTop - messageTop - 4);

		// The input box
		inputField = new unnamed.TextInputField(0, inputTop, screenWidth,
				FontProvider.getFont());
		inputField.setListener(this);
		inputField.setCursorVisible(true);

		// The smiley grid: cells of 19 pixels, at most 10 columns
		int charWidth = 19;
		int columns = 10;
		// The columns shrink to what fits after a 6-pixel border; for example, a 176-pixel-wide
		// screen gives 170 / 19 = 8 columns.
		if ((screenWidth - 6) / charWidth < columns) {
			columns = (screenWidth - 6) / charWidth;
		}
		int rows = SmileyText.toInt(50.0F / columns);

		// Each dimension adds 6 pixels around the cells, so 8 columns give 8 * 19 + 6 = 158
		// pixels, centred at (176 - 158) / 2 = 9.
		int gridWidth = columns * charWidth + 6;
		int gridHeight = rows * charWidth + 6;
		
		int gridX = (screenWidth - gridWidth) / 2;
		// Clamping to 0 pins a grid larger than the screen to the top-left instead of starting
		// off-screen.
		if (gridX < 0) 
		{
			gridX = 0;
		}
		int gridY = (screenHeight - gridHeight) / 2;
		if (gridY < 0) 
		{
			gridY = 0;
		}

		smileyGrid = new unnamed.GridSelector(gridX, gridY, gridWidth, gridHeight,
				columns, rows);
		charPicker = new unnamed.CharPicker();

		// The menu
 
		menu = new Action();
		menu.addItem(new MenuEntry(0, smileyLabel));// Smiley
		menu.addItem(new MenuEntry(1, "Buzz"));
		menu.addItem(new MenuEntry(5, specCharLabel)); // Spec charaters
		menu.addItem(new MenuEntry(6, clearAllLabel));
		menu.addItem(new MenuEntry(4, "")); // Toggle Telex or Eng
		// The label names the mode the toggle switches to, so English mode shows the Telex label.
		menu.setItemText(4, inputField.getMode() == Metrics.MODE_ENGLISH ? telexLabel
				: engLabel);

		menu.addItem(new MenuEntry(2, closeLabel));

		super.setMenu(menu);

		// Set up event handler
		super.setPacketHandler(this);

		selectCmd = new CodeText(1, selectLabel);
		backCmd = new CodeText(2, backLabel);
		deleteCmd = new CodeText(3, deleteLabel);

		// Only the right command is set here; the left command stays unset until a picker opens.
		super.setRightCommand(deleteCmd);
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		g.setColor(0xffffff);

		g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		messageList.paint(g);
		inputField.paint(g);

		// Only one overlay is painted, and the smiley grid wins if both are flagged.
		if (smileyGrid.getActive()) {
			smileyGrid.paint(g);
		} else if (charPicker.isVisible()) {
			charPicker.paint(g);
		}
	}

	public void setMessages(Vector messages) {
		messageList.addItems(messages);
	}

	public void setPeerAlias(String aliasName) {
		this.peerAlias = aliasName;
	}

	public boolean handleKey(int code) {
		if (smileyGrid.getActive()) {
			switch (code) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.FIRE:
			case Canvas.UP:
			case Canvas.DOWN:
				int smiley = smileyGrid.handleKey(code);

				// A negative result means the key only moved within the grid, so it is consumed
				// and the grid stays open.
				if (smiley < 0) {
					return true;
				}

				smileyGrid.setActive(false);

				// An index past the smiley table still closes the grid but inserts nothing.
				if (smiley < Smileys.smileyCodes.length) {
					inputField.setText(inputField.getText() + Smileys.smileyCodes[smiley]);
				}

				// Closing the grid brings back the menu and the Delete command that
				// showBaseCommands removed.
				showMenu();
				return true;
			default:
				return super.handleKey(code);
			}
		} else if (charPicker.isVisible()) {
			switch (code) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.FIRE:
			case Canvas.UP:
			case Canvas.DOWN:
				int index = charPicker.pick(code);

				// The picker is not hidden here and these keys return false even after a character
				// is added; only the Back command hides it.
				if (index < 0) {
					return false;
				}
				if (index < charPicker.chars.length) {
					inputField.setText(inputField.getText()
							+ charPicker.chars[index]);
				}

				return false;
			default:
				return super.handleKey(code);
			}

		} else if (super.isMenuOpen()) {
			return super.handleKey(code);
		} else {

			// With no overlay and no open menu, UP and DOWN scroll the list and never reach the
			// input field.
			switch (code) {
			case Canvas.UP:
			case Canvas.DOWN:
				messageList.scroll(code);
				return true;
			default:
				boolean result = super.handleKey(code);

				// Keys the base class does not claim go to the input field, but the return value
				// reflects only the base class.
				if (!result) {
					inputField.handleKey(code);
				}

				return result;
			}
		}
	}

	public void keyReleased(int code) {
		inputField.updateCursorBlink();
	}

	private void showBaseCommands() {
		// While a picker is up the menu is removed; Select routes back into handleKey as FIRE, and
		// Back restores the menu.
		super.setMenu(null);
		super.setLeftCommand(selectCmd);
		super.setRightCommand(backCmd);
	}

	private void showMenu() {
		super.clearMenu();
		super.setRightCommand(deleteCmd);
		super.setMenu(menu);
	}

	public void handlePacket(TaggedValue e) {
		Object obj = e.getValue();

		if (obj instanceof MenuEntry) {
			MenuEntry m = (MenuEntry) obj;
			switch (m.getId()) {
			case 0: // Smiley
				// Show smiley picker
				smileyGrid.setActive(true);
				showBaseCommands();
				break;
			case 1: // buzz
				try {
					Session.instance.connection.sendBuzz(peerId);

					// The local buzz line is added only if sendBuzz returns without throwing.
					messageList.addItem(new unnamed.MessageLine(true));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;

			case 2:
				// The listener is removed before going back, so this screen stops receiving
				// messages once it is closed.
				Session.instance.getDispatcher().removeListener(this);
				// Get Menu State back to previous item
				MenuState.current.back();
				break;
			case 4:
				inputField.toggleInputMode();
				menu.setItemText(4,
						inputField.getMode() == Metrics.MODE_ENGLISH ? telexLabel
								: engLabel);
				break;
			case 5:
				// Show special charater picker
				charPicker.setVisible(true);
				showBaseCommands();
				break;
			case 6:
				// Clear the input box
				inputField.clearText();
				break;
			}

		} else if (obj instanceof CodeText) {
			if (obj == deleteCmd) {
				inputField.handleKey(-88);
			} else if (obj == selectCmd) {
				handleKey(Canvas.FIRE);
			} else if (obj == backCmd) {
				// Back hides both overlays, whichever one is open.
				smileyGrid.setActive(false);
				charPicker.setVisible(false);
				showMenu();
			}
		} else if (obj instanceof TextInputField) {
			// Tag 1 from the input field is treated as a send request.
			if (e.getTag() == 1) {
				TextInputField inputBox = (TextInputField) obj;

				try {
					String message = inputBox.getText();

					if (message.equals("")) {
						return;
					}

					// The message is sent before the field is cleared, so if sending throws, the
					// text stays in the field and nothing is echoed.
					Session.instance.connection.sendMessage(peerId, message);

					inputBox.clearText();

				
					// Own messages are shown under aliasLabel and wrapped to the list's item
					// width.
					messageList.addItems(SmileyText.wrapFormattedText(
							aliasLabel, message, messageList.getItemWidth()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	public void onShow() {
		super.onShow();

		// Clears the flag that onMessage sets for messages that arrived while this chat was not
		// shown.
		this.highlighted = false;
	}

	public String getPeerId() {
		return peerId;
	}

	public boolean onMessage(unnamed.ChatMessage message, int type) {
		// Messages from any other sender fall through and return false.
		if (peerId.equals(message.getSender())) {
			// If the user is not looking at this chat, highlight its
			// menu item
			if (MenuState.current.activeScreen != this && type == 0) {
				this.highlighted = true;

				if (SessionSettings.getInstance().getSoundOn()) {
					GameLoop.instance.soundPlayer.playMidi("/new_msg.mid");
				}

				if (SessionSettings.getInstance().getVibrate()) {
					GameLoop.instance.vibrate(1000);
				}
				if (SessionSettings.getInstance().getNotify()) {
					GameLoop.instance.flashBacklight(1000);
				}

			}

			switch (type) {
			case 0: // text message
				// Empty text is not shown and returns false, although the highlight and alerts
				// above have already fired.
				if (!"".equals(message.getMessage())) {
					messageList.addItems(SmileyText.wrapFormattedText(peerAlias,
							message.getMessage(), messageList.getItemWidth()));
					return true;
				}
				break;
			case 1: // buzz
				// A buzz also needs a non-empty payload, and its alerts fire whichever screen is
				// active.
				if (!"".equals(message.getMessage())) {
					messageList.addItem(new MessageLine(true));

					if (SessionSettings.getInstance().getSoundOn()) {
						GameLoop.instance.soundPlayer.playMidi("/buzz.mid");
					}

					if (SessionSettings.getInstance().getVibrate()) {
						GameLoop.instance.vibrate(1000);
					}

					if (SessionSettings.getInstance().getNotify()) {
						GameLoop.instance.flashBacklight(1000);
					}

					return true;
				}
				break;
			}
		}

		return false;
	}
}
