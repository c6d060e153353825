/*
 * Drives a conference chat screen through four modes held in mode: picking participants to start a
 * conference, chatting, adding participants, and answering an incoming invitation. The
 * constructors build the layout, then the menus, then pick the start mode. Keys flow through
 * handleKey to the participant list, message scroller, text field or smiley grid. Menu picks,
 * softkeys and submitted text come back as TaggedValue packets to handlePacket, which asks the
 * session connection to create, join, invite, decline, leave or send. Incoming conference events
 * arrive through onMessage and are appended to the message list, and an open overlay dialog takes
 * all keys until its close event clears it.
 */
package com.dalvivia;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.Action;
import unnamed.CheckItem;
import unnamed.Contact;
import unnamed.CodeText;
import unnamed.ChatMessage;
import unnamed.Conference;
import unnamed.ConferenceMessage;
import unnamed.Dialog;
import unnamed.MenuEntry;
import unnamed.MenuItem;
import unnamed.MenuState;
import unnamed.Metrics;
import unnamed.PacketHandler;
import unnamed.ScrollBar;
import unnamed.SelectionList;
import unnamed.GridSelector;
import unnamed.SmileyText;
import unnamed.Smileys;
import unnamed.StyleResources;
import unnamed.TaggedValue;
import unnamed.TextInputField;
import unnamed.Strings;

/**
 * Acts as its own packet handler, set in initCommands, and as the listener given to the text
 * field, the participant list and the dialogs it creates.
 */
public final class ConferenceScreen extends MenuItem implements PacketHandler, MessageListener {
   // 1 = pick participants, 2 = chat, 3 = add participants, 4 = incoming invitation
   private int mode;
   private TextInputField inputField;
   private ScrollBar messageList;
   private SelectionList participantList;
   private GridSelector smileyGrid;
   private Conference conference;
   private Action joinMenu;
   private Action startMenu;
   private Action chatMenu;
   private Action inviteMenu;
   private CodeText smileyCommand;
   private CodeText backCommand;
   private CodeText mainMenu;
   private CodeText deleteCommand;
   private CodeText emptyCommand;
   private String inviter;
   private String topic;
   /**
    * Line step for the input field area, the popup height and the popup text loop in paint.
    */
   private final int fontHeight = FontProvider.getFont().lineHeight();
   private String confTitleSelect = Strings.get("CONF_TITLE_SELECT_ID");
   private String confTitleExpand = Strings.get("CONF_TITLE_EXPAND_SELECT_ID");
   private String inviteMessage = Strings.get("CONF_INVITE_MESSAGE");
   private String noSelectUser = Strings.get("CONF_NO_SELECT_USER");
   private String selfInvite = Strings.get("CONF_SELF_INVITE");
   private String refuseJoinMsg = Strings.get("CONF_REFUSE_JOIN_MSG");
   private String leftText = Strings.get("CONF_LEFT");
   private String joinText = Strings.get("CONF_JOIN");
   private String declineText = Strings.get("CONF_DECLINE");
   private String selfId;
   private int screenWidth;
   private int screenHeight;
   private static String[] inviteCommands = new String[]{Strings.get("CONF_INV_FR"), Strings.get("CONF_INV_SHOW")};
   /**
    * Maps a sender id to the display name looked up when that sender joined; chat and leave lines
    * fall back to the raw id when there is no entry.
    */
   private Hashtable nickNames = new Hashtable();
   private String aliasLabel = Strings.get("CHAT_ALIAS");
   private int titleY;
   /**
    * Bounds of the invitation box drawn in mode 4, computed once in initLayout.
    */
   private int popupX;
   private int popupY;
   private int popupWidth;
   private int popupHeight;
   private String[] inviteLines;
   /**
    * Non-null while a message dialog is open; handleKey then sends every key to it, and
    * onEvent("msgClose") clears it.
    */
   private Dialog overlay = null;
   private String closeLabel;
   private String startLabel;
   private String cancelLabel;
   private String smileyLabel;
   private String engLabel;
   private String telexLabel;
   private String addFriendLabel;
   private String chatCloseLabel;
   private String deleteLabel;
   private String addLabel;
   private String backLabel;
   private String okLabel;
   private String rejectLabel;
   private String selectLabel;
   private String backCloseLabel;
   private String clearAllLabel;

   /**
    * Used when there is no conference yet; only start modes 1 and 4 set a menu, and any other
    * value leaves mode at 0, so paint draws only the white background.
    */
   public ConferenceScreen(int startMode) {
      this.closeLabel = Strings.get("COMMON_CLOSE");
      this.startLabel = Strings.get("CONF_START");
      this.cancelLabel = Strings.get("COMMON_CANCEL");
      this.smileyLabel = Strings.get("CHAT_SMILEY");
      this.engLabel = Strings.get("CHAT_ENG");
      this.telexLabel = Strings.get("CHAT_TELEX");
      this.addFriendLabel = Strings.get("CONF_ADD_FR");
      this.chatCloseLabel = Strings.get("COMMON_CLOSE");
      this.deleteLabel = Strings.get("COMMON_DEL");
      this.addLabel = Strings.get("CONF_ADD");
      this.backLabel = Strings.get("COMMON_BACK");
      this.okLabel = Strings.get("LOG_MN_OK");
      this.rejectLabel = Strings.get("CONF_REJECT");
      this.selectLabel = Strings.get("COMMON_SELECT");
      this.backCloseLabel = Strings.get("COMMON_CLOSE");
      this.clearAllLabel = Strings.get("CHAT_CLEAR_ALL");
      this.title = this.startLabel;
      // initLayout must run before initCommands, because the chat menu reads the input field's
      // mode to label its toggle entry.
      this.initLayout();
      this.initCommands();
      switch(startMode) {
      case 1:
         this.showStartMenu();
         break;
      case 4:
         this.showJoinMenu();
      }

   }

   /**
    * Used for an existing conference, such as an invitation; the title shows the topic.
    */
   public ConferenceScreen(int startMode, Conference conference, String inviter, String topic) {
      this.closeLabel = Strings.get("COMMON_CLOSE");
      this.startLabel = Strings.get("CONF_START");
      this.cancelLabel = Strings.get("COMMON_CANCEL");
      this.smileyLabel = Strings.get("CHAT_SMILEY");
      this.engLabel = Strings.get("CHAT_ENG");
      this.telexLabel = Strings.get("CHAT_TELEX");
      this.addFriendLabel = Strings.get("CONF_ADD_FR");
      this.chatCloseLabel = Strings.get("COMMON_CLOSE");
      this.deleteLabel = Strings.get("COMMON_DEL");
      this.addLabel = Strings.get("CONF_ADD");
      this.backLabel = Strings.get("COMMON_BACK");
      this.okLabel = Strings.get("LOG_MN_OK");
      this.rejectLabel = Strings.get("CONF_REJECT");
      this.selectLabel = Strings.get("COMMON_SELECT");
      this.backCloseLabel = Strings.get("COMMON_CLOSE");
      this.clearAllLabel = Strings.get("CHAT_CLEAR_ALL");
      // conference, inviter and topic must be set before initLayout, which copies inviter and
      // topic into the invitation popup text.
      this.conference = conference;
      this.inviter = inviter;
      this.topic = topic;
      this.title = topic;
      this.initLayout();
      this.initCommands();
      switch(startMode) {
      case 1:
         this.showStartMenu();
         break;
      case 4:
         this.showJoinMenu();
      }

   }

   private void initLayout() {
      this.selfId = SessionSettings.getInstance().getUsername();
      this.titleY = StyleResources.listItemHeight + 3;
      int listTop = StyleResources.listItemHeight;
      this.screenWidth = FontProvider.screenWidth;
      this.screenHeight = FontProvider.screenHeight;
      this.participantList = new SelectionList(listTop, this.screenHeight - StyleResources.listItemHeight * 2, this);
      // Called with null here; handlePacket case 7 later replaces the items with member ids.
      this.participantList.setItems(null);
      int lineHeight = this.fontHeight;
      int messagesTop = StyleResources.listItemHeight + 4;
      int messagesWidth = this.screenWidth - 1;
      // With a 208-pixel screen, 20-pixel list items and a 14-pixel line, messagesTop is 24 and
      // the message area is 208 - 24 - 20 - 14 - 10 = 140 pixels tall, so the input field starts
      // at y 167, three pixels below it.
      int messagesHeight = this.screenHeight - messagesTop - StyleResources.listItemHeight - lineHeight - 10;
      this.messageList = new ScrollBar(0, messagesTop, messagesWidth, messagesHeight);
      this.inputField = new TextInputField(0, messagesTop + messagesHeight + 3, this.screenWidth, FontProvider.getFont());
      this.inputField.setListener(this);
      this.inputField.setCursorVisible(true);
      // Built once here, so the popup shows the inviter and topic as they were when the screen was
      // built.
      this.inviteLines = new String[]{"Conference invite", "From:" + this.inviter, "Topic:" + this.topic};
      this.popupX = 10;
      this.popupY = StyleResources.listItemHeight + 10;
      this.popupWidth = this.screenWidth - 20;
      // Five pixels of padding above and below plus one line and a 3-pixel gap per text line,
      // matching the loop in paint; with a 14-pixel font this is 10 + 17 * 3 = 61.
      this.popupHeight = 10 + (3 + lineHeight) * this.inviteLines.length;
      // smiley grid cells are 19 pixels with a 6 pixel border, at most 10 columns
      int columns = (this.screenWidth - 6) / 19;
      if(columns > 10) {
         columns = 10;
      }

      // 50 smiley slots spread over the columns; on a 240-pixel screen (240 - 6) / 19 = 12 is
      // capped to 10 columns and 50.0 / 10 = 5.0 goes to toInt.
      int rows = SmileyText.toInt(50.0F / columns);
      int gridWidth = columns * 19 + 6;
      int gridHeight = rows * 19 + 6;
      // Centres the grid; 10 columns make it 196 pixels wide, so on a 240-pixel screen gridX is
      // 22. A grid wider or taller than the screen is pinned at 0.
      int gridX = (this.screenWidth - gridWidth) / 2;
      if(gridX < 0) {
         gridX = 0;
      }

      int gridY = (this.screenHeight - gridHeight) / 2;
      if(gridY < 0) {
         gridY = 0;
      }

      this.smileyGrid = new GridSelector(gridX, gridY, gridWidth, gridHeight, columns, rows);
   }

   /**
    * Draws the open message dialog, if any, apart from paint.
    */
   public final void paintDialogs(Graphics graphics) {
      if(this.overlay != null) {
         this.overlay.paint(graphics);
      }

   }

   /**
    * Chat softkeys: the chat menu on the left side and the delete command on the right.
    */
   private void applyChatMenu() {
      super.setMenu(this.chatMenu);
      super.setRightCommand(this.deleteCommand);
   }

   private void showChatMenu() {
      this.mode = 2;
      this.applyChatMenu();
   }

   /**
    * Participant selection has no right softkey action, so the empty command with id 0 is set.
    */
   private void showStartMenu() {
      this.mode = 1;
      super.setMenu(this.startMenu);
      super.setRightCommand(this.emptyCommand);
   }

   private void showJoinMenu() {
      this.mode = 4;
      super.setMenu(this.joinMenu);
      super.setRightCommand(this.emptyCommand);
   }

   /**
    * Collects each member's id in order; returns null rather than an empty array when there are
    * none, which callers test for.
    */
   private String[] getMemberNames() {
      Vector members = this.conference.getMembers();
      if(members.size() == 0) {
         return null;
      } else {
         String[] names = new String[members.size()];

         for(int index = 0; index < members.size(); ++index) {
            Contact contact = (Contact)members.elementAt(index);
            names[index] = contact.getId();
         }

         return names;
      }
   }

   /**
    * Menu entry ids are what handlePacket switches on: 1 start, 2 cancel or close, 3 smileys, 4
    * input mode, 11 clear, 7 add participants, 5 accept, 6 reject, 8 add, 9 back. The close
    * entries of the start and chat menus share id 2, so both leave the same way.
    */
   private void initCommands() {
      this.mainMenu = new CodeText(1, "ConfMnu");
      this.startMenu = new Action();
      this.startMenu.addItem(new MenuEntry(1, this.startLabel));
      this.startMenu.addItem(new MenuEntry(2, this.cancelLabel));
      this.chatMenu = new Action();
      this.chatMenu.addItem(new MenuEntry(3, this.smileyLabel));
      this.chatMenu.addItem(new MenuEntry(4, this.telexLabel));
      // The entry offers the mode the field is not in: telex while in English, English otherwise.
      this.chatMenu.setItemText(4, this.inputField.getMode() == Metrics.MODE_ENGLISH?this.telexLabel:this.engLabel);
      this.chatMenu.addItem(new MenuEntry(11, this.clearAllLabel));
      this.chatMenu.addItem(new MenuEntry(7, this.addFriendLabel));
      this.chatMenu.addItem(new MenuEntry(2, this.chatCloseLabel));
      this.joinMenu = new Action();
      this.joinMenu.addItem(new MenuEntry(5, this.okLabel));
      this.joinMenu.addItem(new MenuEntry(6, this.rejectLabel));
      this.inviteMenu = new Action();
      this.inviteMenu.addItem(new MenuEntry(8, this.addLabel));
      this.inviteMenu.addItem(new MenuEntry(9, this.backLabel));
      // smileyCommand and backCommand are set only while the smiley grid is open; handlePacket
      // tells CodeText commands apart by identity, not by their ids.
      this.smileyCommand = new CodeText(1, this.selectLabel);
      this.backCommand = new CodeText(2, this.backCloseLabel);
      super.setLeftCommand(this.mainMenu);
      this.deleteCommand = new CodeText(10, this.deleteLabel);
      this.emptyCommand = new CodeText(0, "");
      // Makes menu and softkey picks arrive in handlePacket.
      super.setPacketHandler(this);
   }

   /**
    * Clears the screen to white (16777215 is 0xFFFFFF) and draws the widgets of the current mode;
    * anchor 20 is Graphics.TOP | Graphics.LEFT.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
      switch(this.mode) {
      case 1:
         graphics.setColor(0);
         FontProvider.getFont().drawStringAligned(graphics, this.confTitleSelect, 2, this.titleY, 20);
         this.participantList.paint(graphics);
         break;
      case 2:
         this.messageList.paint(graphics);
         this.inputField.paint(graphics);
         // Drawn last so the grid covers the chat behind it.
         if(this.smileyGrid.getActive()) {
            this.smileyGrid.paint(graphics);
         }
         break;
      case 3:
         graphics.setColor(0);
         FontProvider.getFont().drawStringAligned(graphics, this.confTitleExpand, 2, this.titleY, 20);
         this.participantList.paint(graphics);
         break;
      case 4:
         graphics.setColor(16777215);
         graphics.fillRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight);
         graphics.setColor(0);
         graphics.drawRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight);
         int textX = this.popupX + 5;
         int textY = this.popupY + 5;
         int lineCount = this.inviteLines.length;

         // Each line advances by fontHeight + 3, the same step used for popupHeight.
         for(int index = 0; index < lineCount; ++index) {
            String line = this.inviteLines[index];
            FontProvider.getFont().drawString(graphics, line, textX, textY);
            textY += this.fontHeight + 3;
         }
      }

   }

   /**
    * An open menu gets keys first, then an open dialog, then the current mode's widgets. Apart
    * from the open-menu case, the key always counts as handled.
    */
   public final boolean handleKey(int key) {
      if(super.isMenuOpen()) {
         return super.handleKey(key);
      } else if(this.overlay != null) {
         this.overlay.keyPressed(key);
         return true;
      } else {
         switch(this.mode) {
         case 1:
         case 3:
            switch(key) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.FIRE:
            case 10:
            case 42:
               // Navigation and selection keys go to the participant list, whose select events
               // reach onEvent to toggle check items; every other key goes to the base class.
               this.participantList.keyPressed(key);
               return true;
            default:
               super.handleKey(key);
               return true;
            }
         case 2:
            if(this.smileyGrid.getActive()) {
               // A non-negative result is the index of the chosen smiley: its code is appended to
               // the input text and the chat softkeys come back. The key is passed on to the base
               // class either way.
               int smiley = this.smileyGrid.handleKey(key);
               if(smiley >= 0) {
                  this.smileyGrid.setActive(false);
                  this.inputField.setText(this.inputField.getText() + Smileys.smileyCodes[smiley]);
                  this.applyChatMenu();
               }

               return super.handleKey(key);
            }

            switch(key) {
            case -66: // the menu key: not for the text field, which would hide its cursor
            case Canvas.UP:
            case Canvas.DOWN:
               this.messageList.scroll(key);
               break;
            default:
               this.inputField.handleKey(key);
            }

            // Every chat-mode key also reaches the base class after the field or list has seen it.
            super.handleKey(key);
            break;
         case 4:
            // The invitation popup has no widget of its own, so only the base class sees keys.
            super.handleKey(key);
         }

         return true;
      }
   }

   /**
    * Only chat mode reacts, by letting the input field refresh its cursor blink.
    */
   public final void keyReleased(int key) {
      switch(this.mode) {
      case 1:
         return;
      case 2:
         this.inputField.updateCursorBlink();
         return;
      default:
      }
   }

   /**
    * Returns false without calling the connection for a null or empty list, and false after
    * printing the trace if the connection throws, leaving conference as it was.
    */
   private boolean createConference(String[] members) {
      if(members != null && members.length > 0) {
         try {
            this.conference = Session.instance.connection.createConference(members, this.inviteMessage);
            this.topic = this.inviteMessage; // the topic of later invitations
            return true;
         } catch (Exception exception) {
            exception.printStackTrace();
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Sends one invitation per user with the stored topic; a failure stops the loop, so users
    * before it are already invited while false is returned.
    */
   private boolean inviteUsers(String[] users) {
      if(users != null && users.length > 0) {
         try {
            for(int index = 0; index < users.length; ++index) {
               Session.instance.connection.invite(this.conference, users[index], this.topic);
            }

            return true;
         } catch (Exception exception) {
            exception.printStackTrace();
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * True only when the connection call returns; handlePacket keeps the screen open on false.
    */
   private boolean leaveConference() {
      try {
         Session.instance.connection.leave(this.conference);
         return true;
      } catch (Exception exception) {
         exception.printStackTrace();
         return false;
      }
   }

   /**
    * msgClose comes from the dialogs built in handlePacket and drops the overlay so keys reach the
    * screen again; a select event carrying a CheckItem flips that item.
    */
   public final void onEvent(String event, Object[] args) {
      if("msgClose".equals(event)) {
         this.overlay = null;
      }

      if("select".equals(event) && "select".equals(event) && args[0] instanceof CheckItem) {
         CheckItem item = (CheckItem)args[0];
         item.toggle();
      }

   }

   /**
    * Compares against the id read in initLayout; null input counts as not containing it.
    */
   private boolean containsSelf(String[] users) {
      if(users == null) {
         return false;
      } else {
         for(int index = 0; index < users.length; ++index) {
            if(this.selfId.equals(users[index])) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Menu entries are dispatched by id, softkey commands by identity, and a TextInputField source
    * means the user submitted its text.
    */
   public final void handlePacket(TaggedValue command) {
      Object source = command.getValue();
      if(source instanceof MenuEntry) {
         switch(((MenuEntry)source).getId()) {
         case 1:
            String[] selected;
            // No selection, or a selection that includes this user, opens a message dialog and
            // keeps the mode; only a created conference moves to chat.
            if((selected = this.participantList.getSelected(true)).length == 0) {
               this.overlay = FontProvider.createDialog(this.noSelectUser, this, this.closeLabel, "msgClose", null, "", "none", null);
               return;
            }

            if(this.containsSelf(selected)) {
               this.overlay = FontProvider.createDialog(this.selfInvite, this, this.closeLabel, "msgClose", null, "", "none", null);
               return;
            }

            if(this.createConference(selected)) {
               this.showChatMenu();
            }
            break;
         case 2:
            // Without a conference nothing needs leaving; with one, the screen closes only if
            // leaving succeeded. Closing goes back one screen and unregisters this object from the
            // session's screen list and message dispatcher.
            if(this.conference == null || this.leaveConference()) {
               MenuState.current.back();
               Session.instance.getScreens().removeElement(this);
               Session.instance.getDispatcher().removeListener(this);
            }
            break;
         case 3:
            // Opening the grid hides the menu and swaps the softkeys to select and back, handled
            // in the CodeText branch below.
            this.smileyGrid.setActive(true);
            super.setMenu(null);
            super.setLeftCommand(this.smileyCommand);
            super.setRightCommand(this.backCommand);
            break;
         case 4:
            this.inputField.toggleInputMode();
            this.chatMenu.setItemText(4, this.inputField.getMode() == Metrics.MODE_ENGLISH?this.telexLabel:this.engLabel);
            break;
         case 5:
            try {
               // If join throws, the trace is printed and the screen stays in invitation mode.
               // Otherwise a system line lists the members, e.g. ids ann and bo give "Joined:ann,
               // bo".
               Session.instance.connection.join(this.conference);
               this.showChatMenu();
               String[] members;
               if((members = this.getMemberNames()) != null) {
                  StringBuffer buffer = new StringBuffer();

                  for(int index = 0; index < members.length; ++index) {
                     buffer.append(members[index]);
                     if(index != members.length - 1) {
                        buffer.append(", ");
                     }
                  }

                  this.messageList.addItems(SmileyText.wrapFormattedText("system", "Joined:" + buffer.toString(), this.messageList.getItemWidth()));
               }
            } catch (Exception exception) {
               exception.printStackTrace();
            }
            break;
         case 6:
            try {
               // The screen closes even when declining fails.
               Session.instance.connection.decline(this.conference, this.refuseJoinMsg);
            } catch (Exception exception) {
               exception.printStackTrace();
            }

            MenuState.current.back();
            Session.instance.getScreens().removeElement(this);
            Session.instance.getDispatcher().removeListener(this);
            break;
         case 7:
            // Adding participants reuses the selection list, filled with the ids of the current
            // members.
            this.mode = 3;
            this.setMenu(this.inviteMenu);
            this.setRightCommand(this.emptyCommand);
            this.participantList.setItems(this.getMemberNames());
            break;
         case 8:
            String[] invitees;
            // Same checks as starting, then each selected user is invited into the existing
            // conference.
            if((invitees = this.participantList.getSelected(false)).length == 0) {
               this.overlay = FontProvider.createDialog(this.noSelectUser, this, this.closeLabel, "msgClose", null, "", "none", null);
               return;
            }

            if(this.containsSelf(invitees)) {
               this.overlay = FontProvider.createDialog(this.selfInvite, this, this.closeLabel, "msgClose", null, "", "none", null);
               return;
            }

            if(this.inviteUsers(invitees)) {
               this.showChatMenu();
            }
            break;
         case 9:
            // Back returns to chat, then falls through to the shared break.
            this.showChatMenu();
         case 10:
         default:
            break;
         case 11:
            this.inputField.clearText();
         }
      } else if(source instanceof CodeText) {
         System.out.println("Vao menu cmd:");
         if(source == this.deleteCommand) {
            // The delete softkey feeds key code -88 to the input field.
            this.inputField.handleKey(-88);
         } else if(source == this.smileyCommand) {
            System.out.println(" - Vao menu cmd cancel sml");
            this.smileyGrid.setActive(false);
            int smiley;
            // Select inserts the grid's current smiley, if any, and restores the chat softkeys.
            if((smiley = this.smileyGrid.getSelectedIndex()) >= 0) {
               this.smileyGrid.setActive(false);
               this.inputField.setText(this.inputField.getText() + Smileys.smileyCodes[smiley]);
               this.refreshMenu();
            }
         } else if(source == this.backCommand) {
            // Back closes the grid without inserting anything.
            this.smileyGrid.setActive(false);
            this.refreshMenu();
         }
      } else if(source instanceof TextInputField) {
         TextInputField input;
         String text;
         // An empty submission is ignored.
         if((text = (input = (TextInputField)source).getText()).equals("")) {
            return;
         }

         try {
            Session.instance.connection.sendMessage(this.conference, text);
            // The field is cleared and the local echo, labelled with the alias text, added only
            // after sendMessage returns; if it throws, the typed text stays in the field.
            input.clearText();
            this.messageList.addItems(SmileyText.wrapFormattedText(this.aliasLabel, text, this.messageList.getItemWidth()));
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

   }

   /**
    * Clears the new-message flag that onMessage sets while the screen is in the background.
    */
   public final void onShow() {
      super.onShow();
      this.highlighted = false;
   }

   /**
    * Returns true only for a ConferenceMessage of type 2 (chat), 3 (join), 4 (leave) or 5
    * (decline) whose conference equals this screen's; anything else returns false.
    */
   public final boolean onMessage(ChatMessage chatMessage, int type) {
      if(!(chatMessage instanceof ConferenceMessage)) {
         return false;
      } else {
         ConferenceMessage message = (ConferenceMessage)chatMessage;
         // notify only when this screen is not the one being shown
         if(MenuState.current.activeScreen != this) {
            this.highlighted = true;
            // Each alert is gated by its own session setting; they run before the conference is
            // matched, so they fire for any conference message.
            if(SessionSettings.getInstance().getSoundOn()) {
               GameLoop.instance.soundPlayer.playMidi("/new_msg.mid");
            }

            if(SessionSettings.getInstance().getVibrate()) {
               GameLoop.instance.vibrate(1000);
            }

            if(SessionSettings.getInstance().getNotify()) {
               GameLoop.instance.flashBacklight(1000);
            }
         }

         switch(type) {
         case 2:
            // Chat lines show the name cached when the sender joined, else the raw sender id.
            if(message.getConference().equals(this.conference)) {
               String sender;
               if((sender = (String)this.nickNames.get(message.getSender())) == null) {
                  sender = message.getSender();
               }

               this.messageList.addItems(SmileyText.wrapFormattedText(sender, message.getMessage(), this.messageList.getItemWidth()));
               return true;
            }
            break;
         case 3:
            if(message.getConference().equals(this.conference)) {
               if(message.getConference().equals(this.conference)) {
                  // The display name is looked up once here and cached for later chat and leave
                  // lines.
                  String joinedName = Session.instance.getDisplayName(message.getSender());
                  this.nickNames.put(message.getSender(), joinedName);
                  this.messageList.addItems(SmileyText.wrapFormattedText(null, "(" + joinedName + " " + this.joinText + ")", this.messageList.getItemWidth()));
                  return true;
               }

               return true;
            }
            break;
         case 4:
            if(message.getConference().equals(this.conference)) {
               String leftName;
               if((leftName = (String)this.nickNames.get(message.getSender())) == null) {
                  leftName = message.getSender();
               }

               // Leave lines use the cached name or the raw id, with no fresh lookup.
               this.messageList.addItems(SmileyText.wrapFormattedText(null, "(" + leftName + " " + this.leftText + ")", this.messageList.getItemWidth()));
               return true;
            }
            break;
         case 5:
            if(message.getConference().equals(this.conference)) {
               String declinedName = Session.instance.getDisplayName(message.getSender());
               // Looks the name up directly; the line reads "(", the name, a space, declineText,
               // "):" and then the decline message.
               this.messageList.addItems(SmileyText.wrapFormattedText(null, "(" + declinedName + " " + this.declineText + "):" + message.getMessage(), this.messageList.getItemWidth()));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Restores the chat softkeys after the smiley grid closes, setting the same pair as
    * applyChatMenu without touching mode.
    */
   private void refreshMenu() {
      super.setMenu(this.chatMenu);
      super.setRightCommand(this.deleteCommand);
   }
}
