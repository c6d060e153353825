/*
 * Status picker: a list of five entries whose Integer tags, 0 to 4, are passed to
 * Session.instance.setStatus. Selecting an entry sets the status and returns to the session
 * screen. The Ok command feeds a FIRE key through handleKey so the list gets it as it would a fire
 * key press, and both Ok and Cancel then return to the session screen.
 */
package com.dalvivia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.CodeText;
import unnamed.ListItem;
import unnamed.PacketHandler;
import unnamed.ScrollableList;
import unnamed.Screen;
import unnamed.StyleResources;
import unnamed.TaggedValue;

public final class StatusScreen extends Screen implements PacketHandler
{
    public static StatusScreen instance = new StatusScreen();
    private ScrollableList statusList;

    public StatusScreen()
    {
        setTitle("Select status");
        setLeftCommand(new CodeText(0, "Ok"));
        setRightCommand(new CodeText(1, "Cancel"));
        super.setPacketHandler(this);
        // The list starts one item height below the top and leaves one item height at the bottom;
        // a 320-pixel screen with 20-pixel items gives a 320 - 40 = 280-pixel list.
        statusList = new ScrollableList(StyleResources.listItemHeight, FontProvider.screenHeight - (StyleResources.listItemHeight + StyleResources.listItemHeight), this);
        // The tag, not the item's position, decides the status passed to setStatus; here the tags
        // happen to follow the list order.
        ListItem available = new ListItem(new Integer(0), StyleResources.onlineImage, "Available");
        ListItem available_msg = new ListItem(new Integer(1), StyleResources.onlineImage, "Custom message");
        ListItem busy = new ListItem(new Integer(2), StyleResources.busyImage, "Busy");
        ListItem busy_msg = new ListItem(new Integer(3), StyleResources.busyImage, "Custom message");
        ListItem offline = new ListItem(new Integer(4), StyleResources.offlineImage, "Invisible");
        statusList.addItem(available);
        statusList.addItem(available_msg);
        statusList.addItem(busy);
        statusList.addItem(busy_msg);
        statusList.addItem(offline);
        statusList.layoutItems();
    }

    public final void handlePacket(TaggedValue packet)
    {
        if(packet.getValue() instanceof CodeText)
        {
            CodeText cmd = (CodeText)packet.getValue();
            if(cmd.getCode() == 0)
            {
                // FIRE goes through handleKey, so the base screen is offered it before the list.
                handleKey(Canvas.FIRE);
            }
            // Reached for both commands, so Cancel returns to the session screen with the status
            // unchanged.
            GameLoop.instance.getScreenRouter().requestScreen(Session.instance);
        }
    }

    public final void onShow()
    {
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
        statusList.paint(g);
    }

    public final boolean handleKey(int key)
    {
        if(super.handleKey(key))
        {
            return true;
        }
        // Keys the base screen doesn't take go to the list, and false is returned only when
        // neither uses the key.
        if(statusList != null && statusList.handleKey(key))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void onEvent(String event, Object obj[])
    {
        if("select".equals(event))
        {
            // The cast relies on statusList holding only ListItem entries with Integer tags, as
            // the constructor builds it.
            ListItem item = (ListItem)obj[0];
            int status = ((Integer)item.getTag()).intValue();
            Session.instance.setStatus(status);
            GameLoop.instance.getScreenRouter().requestScreen(Session.instance);
        }
    }
}
