package com.dalvivia;

import java.util.Vector;

import unnamed.AboutInfo;
import unnamed.ByteStrings;
import unnamed.ChatMessage;
import unnamed.Conference;
import unnamed.ScreenStack;
import unnamed.SmileyText;

public final class EventDispatcher
{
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

    public final void onLogoffReceived(Conference conf)
    {
        System.out.println("conferenceLogoffReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onConferenceEvent(conf, 4))
            {
                return;
            }
        }

    }

    public final void onLogonReceived(Conference conf)
    {
        System.out.println("conferenceLogonReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onConferenceEvent(conf, 3))
            {
                return;
            }
        }

    }

    public final void onConferenceMessageReceived(Conference conf)
    {
        System.out.println("conferenceMessageReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onConferenceEvent(conf, 2))
            {
                return;
            }
        }

    }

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

        ChatScreen chat = Session.instance.openChat(msg.getSender());
        chat.onMessage(msg, 0);
    }

    public final void onStatusMessage(ChatMessage msg)
    {
        if(msg.getSender().equals(Session.instance.username))
        {
            return;
        }
        OffMessageScreen screen = OffMessageScreen.getInstance();
        // messages from the system sender are not listed
        if(!ByteStrings.fromBytes(AboutInfo.systemSender).toLowerCase().equals(msg.getSender()))
        {
            screen.messageList.addItem(SmileyText.create(msg.getSender(), msg.getMessage(), screen.messageList.getWidth() - 2));
        }
        if(!ScreenStack.instance.active)
        {
            ScreenStack.instance.push(OffMessageScreen.getInstance());
        }
    }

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

    public final void onInviteDeclinedReceived(Conference conf)
    {
        System.out.println("conferenceInviteDeclinedReceived");
        System.out.println("conferenceLogonReceived");
        for(int i = 0; i < listeners.size(); i++)
        {
            MessageListener listener = (MessageListener)listeners.elementAt(i);
            if(listener.onConferenceEvent(conf, 5))
            {
                return;
            }
        }

    }
}
