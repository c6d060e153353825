/*
 * Singleton login screen holding a form with username and password fields and three checkboxes,
 * all seeded from SessionSettings, plus a menu for settings, about and exit and a right-hand login
 * command. login copies the form back into SessionSettings, saves it, resets Session.instance,
 * switches to it and starts a ConnectThread. connect opens the shared YmsgConnection and sends a
 * hello packet while connectPending is set. Dialogs queue in dialogs; only the front one is
 * painted and given keys, and each onEvent callback removes it. Choosing exit shows a thank-you
 * screen with the traffic total, and update quits the midlet 1.5 seconds later.
 */
package com.dalvivia;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.AboutInfo;
import unnamed.Action;
import unnamed.CheckableItem;
import unnamed.CodeText;
import unnamed.Dialog;
import unnamed.InputField;
import unnamed.MenuEntry;
import unnamed.NetworkStats;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.ChatMessage;
import unnamed.Screen;
import unnamed.ScrollList;
import unnamed.ScrollableList;
import unnamed.StyleResources;
import unnamed.Strings;
import unnamed.TaggedValue;
import unnamed.YmsgConnection;

public final class LoginScreen extends Screen implements PacketHandler, CommandListener
{
    public static LoginScreen instance = new LoginScreen();
    /**
     * Shared connection; connect replaces it only when it is null or no longer connected, and
     * disconnect sets it back to null.
     */
    public YmsgConnection connection;
    private Action menu;
    private CodeText connectCommand;
    /**
     * Dialog queue, oldest first; only element 0 is painted or receives keys, and onEvent removes
     * it.
     */
    private Vector dialogs;
    private InputField userField;
    private ScrollableList form;
    private InputField passwordField;
    private CheckableItem rememberBox;
    private CheckableItem invisibleBox;
    private CheckableItem autoBox;
    private String badUsernameText;
    private String badPasswordText;
    private String userLabelText;
    private String passwordLabelText;
    private boolean showingThanks;
    /**
     * Stays -1 until exit is chosen from the menu; update then measures the thank-you delay from
     * this time.
     */
    private long thanksStartTime;
    /**
     * Starts true so the first connect sends the hello packet; cleared after a successful send,
     * and also cleared by SplashScreen when auto-login skips the hello thread.
     */
    public static boolean connectPending = true;

    public final void update(int msec)
    {
        // Example: exit chosen at time T, an update at T+1600 ms sees 1600 > 1500 and exits the
        // midlet; until then paint keeps showing the thank-you text.
        if(thanksStartTime != -1L && System.currentTimeMillis() - thanksStartTime > 1500L)
        {
            GameLoop.instance.getMidlet().exit();
        }
    }

    private LoginScreen()
    {
        dialogs = new Vector();
        badUsernameText = Strings.get("LOG_BAD_USERNAME");
        badPasswordText = Strings.get("LOG_BAD_PASSWORD");
        userLabelText = Strings.get("LOG_LB_USER");
        passwordLabelText = Strings.get("LOG_LB_PASSWORD");
        showingThanks = false;
        thanksStartTime = -1L;
        // The form starts 20 pixels down, and its height leaves room for that offset and one list
        // item at the bottom; a 320-pixel screen with 20-pixel items gives 320 - 40 = 280 pixels.
        form = new ScrollableList(20, FontProvider.screenHeight - (20 + StyleResources.listItemHeight), this);
        userField = new InputField(Strings.get("LOG_LB_USER"), SessionSettings.getInstance().getUsername());
        passwordField = new InputField(Strings.get("LOG_LB_PASS"), SessionSettings.getInstance().getPassword(), 1);
        rememberBox = new CheckableItem(Strings.get("LOG_REMEMBER"), StyleResources.uncheckImage, Strings.get("LOG_REMEMBER"));
        rememberBox.setChecked(SessionSettings.getInstance().getRememberMe());
        invisibleBox = new CheckableItem(Strings.get("LOG_INVISIBLE"), StyleResources.uncheckImage, Strings.get("LOG_INVISIBLE"));
        invisibleBox.setChecked(SessionSettings.getInstance().getInvisible());
        autoBox = new CheckableItem(Strings.get("LOG_AUTO"), StyleResources.uncheckImage, Strings.get("LOG_AUTO"));
        autoBox.setChecked(SessionSettings.getInstance().getAutoLogin());
        
        form.addItem(userField);
        form.addItem(passwordField);
        form.addItem(rememberBox);
        form.addItem(invisibleBox);
        form.addItem(autoBox);
  
        // Layout runs once all five items are added, and again in onEvent whenever a field's text
        // changes.
        form.layoutItems();
        menu = new Action();
        menu.addItem(new MenuEntry(1, Strings.get("LOG_MN_SETTING")));
        menu.addItem(new MenuEntry(2, Strings.get("LOG_MN_ABOUT")));
        menu.addItem(new MenuEntry(3, Strings.get("LOG_MN_EXIT")));
        // Login is the right command rather than a menu entry; handlePacket recognises it by
        // identity, not by its code.
        connectCommand = new CodeText(4, Strings.get("LOG_MN_LOGIN"));
        super.setPacketHandler(this);
        setTitle("YAHU  ");
        super.setRightCommand(connectCommand);
        super.setMenu(menu);
       
    }

    public final void onShow()
    {
    }

    public static String serverHost()
    {
        // The server host comes from the Yahu-Server application property, with a fixed fallback
        // when the descriptor doesn't define it.
        String host = GameLoop.instance.getMidlet().getAppProperty("Yahu-Server");
        return host == null ? "203.0.113.7" : host;
    }

    public final void connect() throws java.io.IOException
    {
        // An open connection is reused, so a second call only resends the hello if connectPending
        // is still true.
        if(connection == null || !connection.isConnected())
        {
            YmsgConnection hello = new YmsgConnection(serverHost(), NetworkStats.port, new MessageSender());
            hello.connect();
            // The field is assigned only after connect returns, so a failed connect leaves the
            // previous value and the exception goes to the caller, where HelloThread shows the
            // error.
            connection = hello;
        }
        if(connectPending)
        {
            // The hello packet has type byte 2 and carries the client id bytes from the midlet,
            // which this cast requires to be a Dalvivia instance.
            Packet p = new Packet((byte)2, ((Dalvivia)GameLoop.instance.getMidlet()).getClientId().getBytes());
            try
            {
                connection.sendPacket(p);
                // Cleared only when the send succeeds, so after a failed send the next connect
                // call tries again.
                connectPending = false;
            }
            catch(Exception e)
            {
                showError(Strings.get("LOG_BAT_NETWROK"));
            }
        }
    }

    public final boolean handleKey(int key)
    {
        Dialog dialog;
        // While the front dialog is shown it takes every key, and neither the base screen nor the
        // form sees them.
        if(!dialogs.isEmpty())
        {
            dialog = (Dialog)dialogs.elementAt(0);
            if(dialog.isShown())
            {
                dialog.keyPressed(key);
                return true;
            }
        }
        if(!dialogs.isEmpty())
        {
            dialog = (Dialog)dialogs.elementAt(0);
            if(dialog.isShown())
            {
                dialog.keyPressed(key);
                return true;
            }
        }
        // With no dialog shown, the base screen gets the key first for commands and the menu, and
        // anything it leaves goes to the form; keys are always reported as handled.
        if(super.handleKey(key))
        {
            return true;
        } else
        {
            form.handleKey(key);
            return true;
        }
    }

    public final void login()
    {
        // Settings are written and saved before Session is reset and shown, so LoginThread, which
        // reads SessionSettings for the credentials and flags, sees the values just entered.
        SessionSettings.getInstance().setUsername(userField.getText());
        SessionSettings.getInstance().setPassword(passwordField.getText());
        SessionSettings.getInstance().setRememberMe(rememberBox.isChecked());
        SessionSettings.getInstance().setInvisible(invisibleBox.isChecked());
        SessionSettings.getInstance().setAutoLogin(autoBox.isChecked());
        // saveSession writes the username and password only when remember-me is checked, but the
        // in-memory values set above still serve this login.
        SessionSettings.getInstance().saveSession();
        Session.instance.reset();
        Session.instance.retries = 0;
        Session.instance.showOffline = SessionSettings.getInstance().getShowOffline();
        GameLoop.instance.getScreenRouter().requestScreen(Session.instance);
        new ConnectThread(this).start();
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        if(showingThanks)
        {
            System.out.println(new StringBuffer().append("ServerConfig.mDownloaded/1024: ").append(NetworkStats.byteCount).toString());
            g.setColor(0x000000);
            g.drawString("Thank you!", FontProvider.screenWidth / 2, FontProvider.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
            // Integer division by 1024 truncates, so 1500 bytes shows as "Used: 1kb" and anything
            // under 1024 bytes as "Used: 0kb".
            g.drawString(new StringBuffer().append("Used: ").append(NetworkStats.byteCount / 1024).append("kb").toString(), FontProvider.screenWidth / 2, FontProvider.screenHeight / 2 + 15, Graphics.TOP | Graphics.HCENTER);
        } else
        {
            form.paint(g);
        }
    }

    public final void handlePacket(TaggedValue tagValue)
    {
        if(tagValue.getValue() instanceof CodeText)
        {
        	// Commands arrive as CodeText values; only the connect command triggers login, and any
        	// other CodeText is ignored.
        	if(tagValue.getValue() == connectCommand)
        		login();
        } else
        if(tagValue.getValue() instanceof MenuEntry)
        {
            MenuEntry item = (MenuEntry)tagValue.getValue();
            switch(item.getId())
            {
                case 1:
                    SettingsScreen.instance.setPreviousScreen(this);
                    GameLoop.instance.getScreenRouter().requestScreen(SettingsScreen.instance);
                    return;

                case 2:
                    ScrollList about = new ScrollList(FontProvider.boldFont, FontProvider.getFont());
                    about.setReturnScreen(this);
                    about.setText(AboutInfo.aboutText);
                    GameLoop.instance.getScreenRouter().requestScreen(about);
                    return;

                // Exit doesn't quit at once: it switches paint to the thank-you text and starts
                // the timer that update checks.
                case 3:
                    showingThanks = true;
                    thanksStartTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    public final void showError(String error)
    {
        // Errors are dropped while the session is closing or when there is no text; otherwise a
        // dialog with one Close button is queued behind any already waiting.
        if(Session.instance.closing || error == null)
        {
            return;
        } else
        {
            dialogs.addElement(FontProvider.createDialog(error, this, " ", "noaction", null, "Close", "noaction", null));
            return;
        }
    }

    public final void onEvent(String name, Object params[])
    {
        // Every event removes the front dialog if there is one, because dialog buttons report back
        // through this method as well.
        if(dialogs.size() > 0)
        {
            dialogs.removeElementAt(0);
        }
        if(name.equals("select"))
        {
            if(params[0] instanceof InputField)
            {
                InputField target = (InputField)params[0];
                if(target == userField)
                {
                    // The text box result comes back later as an onTextBox event tagged lusr,
                    // handled further down; the password box uses lpws.
                    GameLoop.instance.getCanvas().showTextBox(userLabelText, "lusr", TextField.ANY);
                } else
                if(target == passwordField)
                {
                    GameLoop.instance.getCanvas().showTextBox(passwordLabelText, "lpws", TextField.PASSWORD);
                }
            } else
            if(params[0] instanceof CheckableItem)
            {
                CheckableItem item = (CheckableItem)params[0];
                item.toggle();
            }
        } else
        {
        	if("relogin".equals(name))
            {
                login();
            } else
            if("onTextBox".equals(name))
            {
                // params holds the tag, the button label and the entered text; the text is applied
                // only when the button was Ok.
                String code = (String)params[0];
                Object result = params[1];
                if("lusr".equals(code))
                {
                    if("Ok".equals(result))
                    {
                        userField.setText((String)params[2]);
                        form.layoutItems();
                    }
                } else
                if("lpws".equals(code) && "Ok".equals(result))
                {
                    passwordField.setText((String)params[2]);
                    form.layoutItems();
                }
            }
        }
    }

    public final void showMessage(String message)
    {
        // Unlike showError, this also skips messages that are blank after trimming, and it queues
        // the dialog even while the session is closing.
        if(message == null || "".equals(message.trim()))
        {
            return;
        } else
        {
            dialogs.addElement(FontProvider.createDialog(message, this, " ", "noaction", null, "Close", "noaction", null));
            return;
        }
    }

    public final void disconnect()
    {
        connection.disconnect();
        connection = null;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Any command from another displayable just returns the display to the game canvas.
        Display.getDisplay(GameLoop.instance.getMidlet()).setCurrent(GameLoop.instance.getCanvas());
    }

    public final void onConnectionClosed(ChatMessage msg)
    {
        System.out.println(new StringBuffer().append("com.dalvivia.YLoginScreen.onConnectionClosed(SessionEvent ev): ").append(msg.getCloseReason()).toString());
        // The login screen is requested before the stopping and closing checks, so the user lands
        // here after every close, with a dialog only for unexpected ones.
        GameLoop.instance.getScreenRouter().requestScreen(this);
        if(Session.instance.stopping || Session.instance.closing)
        {
            return;
        }
        // Close reason 2 offers a reconnect; other reasons choose the dialog by whether the error
        // object is a String.
        if(msg.getCloseReason() == 2L)
        {
            Object params[] = {
                msg
            };
            dialogs.addElement(FontProvider.createDialog(Strings.get("LOG_RECONNECT_CONFIRM"), this, "Yes", "relogin", params, "No", "logout", params));
        } else
        {
            Object params[] = {
                msg
            };
            if(msg.getError() instanceof String)
            {
                // A String error gets the bad-username dialog with only Close, while any other
                // error gets the bad-password dialog whose Yes sends relogin.
                dialogs.addElement(FontProvider.createDialog(badUsernameText, this, " ", "noaction", params, "Close", "noaction", params));
            } else
            {
                dialogs.addElement(FontProvider.createDialog(badPasswordText, this, "Yes", "relogin", params, "No", "logout", params));
            }
        }
    }

    protected final void paintDialogs(Graphics g)
    {
        // Only the front dialog is drawn; later ones wait until onEvent removes the one ahead of
        // them.
        if(!dialogs.isEmpty())
        {
            ((Dialog)dialogs.elementAt(0)).paint(g);
        }
    }
    
}
