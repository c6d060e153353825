/*
 * Fans incoming chat, buzz and conference events out to registered MessageListener objects in
 * registration order, passing each event with a numeric type code. The first listener whose
 * onMessage returns true consumes the event, and later listeners are skipped. Direct messages and
 * buzzes that no listener consumes go to a chat screen opened for the sender through
 * Session.instance. Messages from the logged-in user go to Session.instance.routeMessage instead,
 * and offline messages go to the shared offline-message screen without reaching listeners.
 */
package com.dalvivia;

import java.util.Vector;

import flob.controller.GameLoop;
import unnamed.AboutInfo;
import unnamed.ByteStrings;
import unnamed.ChatMessage;
import unnamed.ConferenceMessage;
import unnamed.MenuState;
import unnamed.SmileyText;

public final class EventDispatcher
{
    /**
     * Holds the registered listeners; the order of registration is the order in which they are
     * offered each event.
     */
    private Vector listeners;

    public EventDispatcher()
    {
        listeners = new Vector();
    }

    public final void addListener(MessageListener l)
    {
        listeners.addElement(l);
    }

    public final void removeListener(MessageListener l)
    {
        listeners.removeElement(l);
    }

    /**
     * Offers a conference logoff to each listener with type code 4 until one returns true; if none
     * does, the event is dropped with no fallback screen.
     */
    public final void onLogoffReceived(ConferenceMessage conf)
    {
        System.out.println("conferenceLogoffReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(conf, 4))
            {
                return;
            }
        }

    }

    public final void onLogonReceived(ConferenceMessage conf)
    {
        System.out.println("conferenceLogonReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(conf, 3))
            {
                return;
            }
        }

    }

    public final void onConferenceMessageReceived(ConferenceMessage conf)
    {
        System.out.println("conferenceMessageReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(conf, 2))
            {
                return;
            }
        }

    }

    /**
     * The sender is lowercased before the comparison, so a sender of "Bob" matches only if
     * Session.instance.username is stored as "bob".
     */
    public final void onIncomingMessage(ChatMessage msg)
    {
        if(msg.getSender().toLowerCase().equals(Session.instance.username))
        {
            Session.instance.routeMessage(msg);
            return;
        }
        System.out.println(new StringBuffer().append("Message ").append(msg.getMessage()).toString());
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(msg, 0))
            {
                return;
            }
        }

        // No listener took the message, so a chat screen for the sender is opened and given the
        // message with the same code 0 that the listeners saw.
        ChatScreen chat = Session.instance.openChat(msg.getSender());
        chat.onMessage(msg, 0);
    }

    public final void onOfflineMessage(ChatMessage msg)
    {
        // Unlike onIncomingMessage, this own-username check compares the sender without
        // lowercasing, and listeners are never consulted for offline messages.
        if(msg.getSender().equals(Session.instance.username))
        {
            return;
        }
        // they come right after the login, while the login thread opens the contact list
        synchronized(GameLoop.instance.getScreenRouter())
        {
            OffMessageScreen screen = OffMessageScreen.getInstance();
            // messages from the system sender are not listed
            if(!ByteStrings.fromBytes(AboutInfo.systemSender).toLowerCase().equals(msg.getSender()))
            {
                // Each offline message becomes one page, wrapped to two pixels less than the
                // list's item width.
                screen.offlineList.addPage(SmileyText.wrapFormattedText(msg.getSender(), msg.getMessage(), screen.offlineList.getItemWidth() - 2));
            }
            // The screen is opened only when it isn't already active, so a burst of offline
            // messages adds pages but opens the screen once.
            if(MenuState.current.activeScreen != screen)
            {
                // the contact list stays the first tab
                MenuState.current.add(Session.instance);
                MenuState.current.open(OffMessageScreen.getInstance());
            }
        }
    }

    /**
     * Buzzes use type code 1 and, like direct messages, fall back to the sender's chat screen when
     * no listener consumes them.
     */
    public final void onBuzzReceived(ChatMessage msg)
    {
        System.out.println("Buzz received");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(msg, 1))
            {
                return;
            }
        }

        ChatScreen chat = Session.instance.openChat(msg.getSender());
        chat.onMessage(msg, 1);
    }

    /**
     * Declined conference invites use type code 5 and have no fallback when every listener returns
     * false.
     */
    public final void onInviteDeclinedReceived(ConferenceMessage conf)
    {
        System.out.println("conferenceInviteDeclinedReceived");
        System.out.println("conferenceLogonReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onMessage(conf, 5))
            {
                return;
            }
        }

    }
}
