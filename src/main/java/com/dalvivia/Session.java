/*
 * Runs the logged-in part of the chat application as one shared menu screen. It starts the login
 * on a LoginThread, then lists the ChatClient's groups and contacts, and turns menu picks, list
 * selections and text-box answers into client calls. A state number decides what is painted and
 * whether the list gets keys: 0 outside a login, 1 while connecting (the dot pager), 2 once live
 * (the list). Chat and conference tabs opened here join its EventDispatcher and the MenuState.
 * Queued dialogs come first: only the head is painted and gets keys, and an event other than
 * select or onTextBox removes it.
 */
package com.dalvivia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.Action;
import unnamed.ChatClient;
import unnamed.ChatMessage;
import unnamed.CodeText;
import unnamed.ConferenceMessage;
import unnamed.Contact;
import unnamed.Dialog;
import unnamed.DotPager;
import unnamed.EntryGroup;
import unnamed.IconItem;
import unnamed.ListItem;
import unnamed.MenuEntry;
import unnamed.MenuItem;
import unnamed.MenuState;
import unnamed.PacketHandler;
import unnamed.ScrollableList;
import unnamed.StyleResources;
import unnamed.Strings;
import unnamed.TaggedValue;
import unnamed.UserProfile;

/** The logged-in session: the contact-list tab, the chat client and its events */
public final class Session extends MenuItem implements PacketHandler
{
    /**
     * The constructor is private, so callers reach the session through this field.
     */
    public static Session instance = new Session();
    /**
     * Null until startSession makes a client, and again after onLoginFailed or close, so the next
     * startSession builds a new ChatClient.
     */
    public ChatClient connection;
    /**
     * Set to the same client as connection when startSession makes one; close and onLoginFailed
     * clear only connection.
     */
    public ChatClient contactList;
    public Session handler = this;
    public String username;
    /**
     * Set by close before the client logs out; reset clears it again.
     */
    public boolean closing;
    public boolean stopping;
    /** whether offline contacts are listed */
    public boolean showOffline;
    public int retries;
    /**
     * Queue of dialogs: only element 0 is painted and receives keys, and onEvent removes it when
     * it answers.
     */
    public Vector dialogs = new Vector();
    /**
     * Each chat and conference tab opened here is added as a listener; reset swaps in a new
     * dispatcher, so tabs of the last login no longer get events.
     */
    private EventDispatcher dispatcher = new EventDispatcher();
    /**
     * Conference screens opened in this session, emptied by reset.
     */
    private Vector screens = new Vector();
    private ScrollableList list;
    private DotPager pager;
    /**
     * 0 before or after a login, 1 while startSession's login runs, 2 once setActive(true); paint
     * and handleKey show and drive the list only at 2.
     */
    private int state;
    /**
     * The menu status, 1 or 3, waiting for its text box; onEvent sends it minus one, so 1 becomes
     * 0 (available) and 3 becomes 2 (busy), each with the typed message.
     */
    private int pendingStatus;
    /**
     * handlePacket compares by identity, so only this object logs out; another CodeText with code
     * 9 does nothing there.
     */
    private CodeText closeCommand;

    private Session()
    {
        setTitle(Strings.get("SES_TITLE"));
        list = new ScrollableList(StyleResources.listItemHeight + 4, FontProvider.screenHeight - 2 * StyleResources.listItemHeight - 4, this);
        pager = new DotPager(FontProvider.screenWidth, FontProvider.screenHeight, Strings.get("LOG_CONNECTING"));
        closeCommand = new CodeText(9, Strings.get("SES_CLOSE"));
        // The entry ids 1 to 6 are the cases handlePacket switches on.
        Action menu = new Action();
        menu.addItem(new MenuEntry(1, Strings.get("SES_STATUS")));
        menu.addItem(new MenuEntry(2, Strings.get("SES_CONFERENCE")));
        menu.addItem(new MenuEntry(3, Strings.get("SES_MOVE")));
        menu.addItem(new MenuEntry(4, Strings.get("SES_CARD")));
        menu.addItem(new MenuEntry(5, Strings.get("SES_SETTINGS")));
        menu.addItem(new MenuEntry(6, Strings.get("SES_CLOSE")));
        setMenu(menu);
        setPacketHandler(this);
    }

    /** none: ChatClient.login reports the refusal first, and LoginScreen.onConnectionClosed shows its reason */
    static String authErrorText(Session s) { return null; }
    static String connectionErrorText(Session s) { return Strings.get("LOG_BAT_NETWROK"); }
    static String serverErrorText(Session s) { return Strings.get("LOG_BAD_SERVER"); }
    static String timeoutErrorText(Session s) { return Strings.get("LOG_TIMEOUT"); }
    static CodeText closeCommand(Session s) { return s.closeCommand; }
    /**
     * Both return the session itself, which serves as the connect indicator and the main screen.
     */
    static Session getConnectIndicator(Session s) { return s; }
    static Object getMainScreen(Session s) { return s; }
    static int maxRetries(Session s) { return 3; }
    static void setState(Session s, int state) { s.state = state; }

    /** the contact list is live once the login is done */
    public void setActive(boolean active)
    {
        // False sets 0, not the connecting 1; the pager is drawn in either case.
        state = active ? 2 : 0;
    }

    public void setMainScreen(Object screen)
    {
        // offline messages may have opened their tab already: it stays in view
        synchronized(GameLoop.instance.getScreenRouter())
        {
            if(MenuState.current.activeScreen == null)
            {
                MenuState.current.open((MenuItem)screen);
            }
        }
    }

    public EventDispatcher getDispatcher()
    {
        return dispatcher;
    }

    public Vector getScreens()
    {
        return screens;
    }

    /** forgets the last session before a new login */
    public void reset()
    {
        closing = false;
        stopping = false;
        state = 0;
        dialogs.removeAllElements();
        screens.removeAllElements();
        // A fresh dispatcher drops the listeners of the old tabs; connection, showOffline and
        // retries are left as they are.
        dispatcher = new EventDispatcher();
        OffMessageScreen.instance = null;
        MenuState.current.reset();
        list.removeAll();
    }

    public void startSession()
    {
        // State 1 keeps the pager on screen while the login runs on its own thread; startSession
        // returns at once.
        state = 1;
        // After a failed or closed login connection is null, so each new attempt then gets a new
        // ChatClient.
        if(connection == null)
        {
            connection = new ChatClient();
            contactList = connection;
        }
        new LoginThread(this).start();
    }

    public void retryConnect()
    {
        try
        {
            // Waits two seconds on the calling thread before the next attempt; an interrupt only
            // cuts the wait short.
            Thread.sleep(2000);
        }
        catch(InterruptedException e) { }
        startSession();
    }

    public void onLoginFailed()
    {
        state = 0;
        // Dropping the client makes the next startSession build a new one.
        connection = null;
    }

    public void onLoginSuccess()
    {
        // Stored lower case, the way ChatClient.login keeps the user id.
        username = SessionSettings.getInstance().getUsername().toLowerCase();
        synchronized(GameLoop.instance.getScreenRouter())
        {
            // in view already, also when LoginThread does not open it (an invisible login)
            if(MenuState.current.activeScreen == null)
            {
                MenuState.current.open(this);
            } else
            {
                MenuState.current.add(this);
            }
        }
        // Builds the list from the groups the client holds at this point.
        onRosterChanged();
    }

    public void startKeepAlive()
    {
        connection.startKeepAlive();
    }

    /** shows the text the Yahu service sends before it closes the hello connection */
    public void handleMessage(String text)
    {
        LoginScreen.instance.showMessage(text);
    }

    public String getDisplayName(String id)
    {
        // Falls back to the raw id when there is no client or the id is not in the roster.
        Contact contact = connection == null ? null : connection.getContact(id);
        return contact == null ? id : contact.getName();
    }

    /** the chat tab with a contact, made and listed when there is none */
    public ChatScreen openChat(String peerId)
    {
        ChatScreen chat = MenuState.current.findChat(peerId);
        // A new tab joins the dispatcher and is only listed, not opened; the select branch of
        // onEvent opens what this returns.
        if(chat == null)
        {
            chat = new ChatScreen(peerId);
            chat.setTitle(getDisplayName(peerId));
            chat.setPeerAlias(getDisplayName(peerId));
            dispatcher.addListener(chat);
            MenuState.current.add(chat);
        }
        return chat;
    }

    /** a message from this account itself: the chat that sent it shows it already */
    public void routeMessage(ChatMessage msg)
    {
    }

    public void onConferenceInvite(ConferenceMessage invite)
    {
        // Mode 4 carries the room, inviter and text of the invitation; the menu's new conference
        // uses mode 1.
        openConference(new ConferenceScreen(4, invite.getConference(), invite.getSender(), invite.getMessage()));
    }

    private void openConference(ConferenceScreen screen)
    {
        // Unlike openChat, a conference is listed, made a listener and opened at once.
        screens.addElement(screen);
        dispatcher.addListener(screen);
        MenuState.current.open(screen);
    }

    public void setStatus(int status)
    {
        // Statuses 1 and 3 first ask for a message in the native text box, whose answer comes back
        // to onEvent as onTextBox; any other status goes to the client at once without a message.
        if(status == 1 || status == 3)
        {
            pendingStatus = status;
            GameLoop.instance.getCanvas().showTextBox(Strings.get("SES_STATUS"), "status", 0);
        } else
        {
            connection.setStatus(status, null);
        }
    }

    public void setGroup(String contactId, EntryGroup to)
    {
        EntryGroup[] groups = connection.getAllGroups();
        // Each other group holding the contact gets one move to the target: a contact in A and B
        // moved to B makes a single move from A, and one only in the target sends nothing.
        for(int i = 0; i < groups.length; i++)
        {
            if(groups[i] != to && contains(groups[i], contactId))
            {
                connection.moveContact(contactId, groups[i].getName(), to.getName());
            }
        }
        // Redraws from the roster as it is now; the server's answers to the moves change it later.
        onRosterChanged();
    }

    private static boolean contains(EntryGroup group, String contactId)
    {
        Vector contacts = group.getEntries();
        for(int i = 0; i < contacts.size(); i++)
        {
            if(((Contact)contacts.elementAt(i)).getId().equals(contactId))
            {
                return true;
            }
        }
        return false;
    }

    public void toggleOfflineContacts()
    {
        showOffline = !showOffline;
        onRosterChanged();
    }

    /** lists the groups and, in the open ones, their contacts */
    public void onRosterChanged()
    {
        // The same lock that setMainScreen and onLoginSuccess take, held while the list is emptied
        // and refilled.
        synchronized(GameLoop.instance.getScreenRouter())
        {
            list.removeAll();
            EntryGroup[] groups = connection.getAllGroups();
            for(int g = 0; g < groups.length; g++)
            {
                // Every group gets a header row, even when it is closed or none of its contacts is
                // shown.
                list.addItem(new IconItem(groups[g]));
                Vector contacts = groups[g].getEntries();
                // A closed group ends this loop at once, so only its header shows.
                for(int i = 0; groups[g].isOpen() && i < contacts.size(); i++)
                {
                    Contact c = (Contact)contacts.elementAt(i);
                    if(showOffline || c.isOnline())
                    {
                        // Offline wins over busy; statusCode 2 shows as busy, any other code of an
                        // online contact as online.
                        Image image = !c.isOnline() ? StyleResources.offlineImage : c.getStatusCode() == 2 ? StyleResources.busyImage : StyleResources.onlineImage;
                        // With a status message the row reads "Name - message", else just the
                        // name.
                        list.addItem(new ListItem(c, image, c.getStatus() == null ? c.getName() : c.getName() + " - " + c.getStatus()));
                    }
                }
            }
            list.layoutItems();
        }
    }

    private Contact selectedContact()
    {
        // Null when nothing is selected or the selection is a group header, so the contact actions
        // do nothing then.
        return list.selectedItem == null ? null : list.selectedItem.getTag() instanceof Contact ? (Contact)list.selectedItem.getTag() : null;
    }

    public void handlePacket(TaggedValue value)
    {
        Contact contact = selectedContact();
        if(value.getValue() == closeCommand)
        {
            close();
        } else
        if(value.getValue() instanceof CodeText)
        {
            // Code 8 asks the client to drop the selected contact from every group it is in; the
            // list is redrawn now, before the server answers.
            if(((CodeText)value.getValue()).getCode() == 8 && contact != null)
            {
                connection.removeContact(contact.getId());
                onRosterChanged();
            }
        } else
        {
            switch(((MenuEntry)value.getValue()).getId())
            {
                case 1:
                    GameLoop.instance.getScreenRouter().requestScreen(StatusScreen.instance);
                    break;

                case 2:
                    openConference(new ConferenceScreen(1));
                    break;

                case 3:
                    if(contact != null)
                    {
                        // the groups of this account as they are now, not those of the first login
                        GroupSelectScreen.instance = new GroupSelectScreen();
                        GroupSelectScreen.instance.setContactId(contact.getId());
                        GameLoop.instance.getScreenRouter().requestScreen(GroupSelectScreen.instance);
                    }
                    break;

                case 4:
                    if(contact != null)
                    {
                        // The card is queued as a dialog and shows once those before it are
                        // answered.
                        dialogs.addElement(new UserCardScreen(new UserProfile(contact)));
                    }
                    break;

                case 5:
                    // Settings is told to return to this session.
                    SettingsScreen.instance.setPreviousScreen(this);
                    GameLoop.instance.getScreenRouter().requestScreen(SettingsScreen.instance);
                    break;

                case 6:
                    close();
                    break;
            }
        }
    }

    /** logs out and returns to the login screen */
    private void close()
    {
        // Set before logout; the menu is reset and the login screen requested, but dialogs and
        // screens stay until reset.
        closing = true;
        connection.logout();
        connection = null;
        MenuState.current.reset();
        GameLoop.instance.getScreenRouter().requestScreen(LoginScreen.instance);
    }

    public void onEvent(String name, Object params[])
    {
        if("select".equals(name))
        {
            // A group header toggles open or closed and redraws; any other selected item is taken
            // as a contact row.
            if(params[0] instanceof IconItem)
            {
                EntryGroup group = ((IconItem)params[0]).getModel();
                group.setOpen(!group.isOpen());
                onRosterChanged();
            } else
            {
                // openChat finds or makes the tab, and this opens it.
                MenuState.current.open(openChat(((Contact)((ListItem)params[0]).getTag()).getId()));
            }
        } else
        if("onTextBox".equals(name))
        {
            // Cancel sends nothing, and the pending status stays until the next menu pick.
            if("Ok".equals(params[1]))
            {
                connection.setStatus(pendingStatus - 1, (String)params[2]);
            }
        } else
        if(!dialogs.isEmpty())
        {
            // A named answer marks the account logged in and saves the session; an empty name only
            // closes the dialog. Either way the head is removed and the next one, if any, shows.
            if(!"".equals(name))
            {
                SessionSettings.getInstance().setLoggedIn(true);
                SessionSettings.getInstance().saveSession();
            }
            dialogs.removeElementAt(0);
        }
    }

    public boolean handleKey(int key)
    {
        // A waiting dialog takes every key, and the menu and list get none.
        if(!dialogs.isEmpty())
        {
            ((Dialog)dialogs.elementAt(0)).keyPressed(key);
            return true;
        }
        // The menu gets the key first; the list gets it only when live (state 2) and the menu did
        // not use it.
        return super.handleKey(key) || state == 2 && list.handleKey(key);
    }

    public void update(int millis)
    {
        // Keeps the connecting animation running even while the list shows.
        pager.advance(millis);
    }

    public void paint(Graphics g)
    {
        // Clears the whole screen white each frame before the list or pager is drawn.
        g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        if(state == 2)
        {
            list.paint(g);
        } else
        {
            pager.draw(g);
        }
    }

    protected void paintDialogs(Graphics g)
    {
        // Only the head of the queue is drawn.
        if(!dialogs.isEmpty())
        {
            ((Dialog)dialogs.elementAt(0)).paint(g);
        }
    }
}
