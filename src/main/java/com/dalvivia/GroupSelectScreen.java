/*
 * Lists every group of the session's contact list and moves one contact, set beforehand through
 * setContactId, into the group the user picks. A pick arrives either as the Ok command packet or
 * as a "select" event from the list. Both paths call Session.setGroup and then route back to the
 * Session screen, and Cancel only routes back.
 */
package com.dalvivia;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.CodeText;
import unnamed.EntryGroup;
import unnamed.ListItem;
import unnamed.PacketHandler;
import unnamed.Screen;
import unnamed.ScrollableList;
import unnamed.StyleResources;
import unnamed.TaggedValue;

public final class GroupSelectScreen extends Screen implements PacketHandler {

	public static GroupSelectScreen instance = new GroupSelectScreen();
	
	private String contactId;
	private ScrollableList groupList;
	
	public GroupSelectScreen() {
		
		setTitle("Select group");
		
		setLeftCommand(new CodeText(0, "Ok"));
	
		setRightCommand(new CodeText(1, "Cancel"));
		
		setPacketHandler(this);
		
		// The list starts one item height down and is the screen height minus two item heights
		// tall; for example, a 320 pixel screen with 20 pixel items gives a 280 pixel list.
		groupList = new ScrollableList(StyleResources.listItemHeight, 
				FontProvider.screenHeight - (StyleResources.listItemHeight + StyleResources.listItemHeight), this);
			
	    // Groups are read once, when this constructor runs. onShow lays the same items out again
	    // but does not reload them.
	    EntryGroup[] groups = Session.instance.contactList.getAllGroups();
	    
	    for (int i = 0; i < groups.length; i++) {
			
	    	EntryGroup g = groups[i];
	    	ListItem li = new ListItem(g, StyleResources.groupOpenImage, g.getName());
	    	groupList.addItem(li);		  
	    } 
	    
	    groupList.layoutItems(); 
        		
	}
	
	/**
	 * Must be called before a choice is handled, since both selection paths pass this id to
	 * setGroup.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public void handlePacket(TaggedValue packet) {
		
		if (packet.getValue() instanceof CodeText) {
			
			CodeText codeText = (CodeText) packet.getValue();
			
			// Code 0 is the Ok command. Any other code, such as Cancel's 1, skips the group change
			// but still returns to Session.
			if (codeText.getCode() == 0) {
			
				ListItem li = (ListItem) groupList.selectedItem;
				
				Session.instance.setGroup(contactId, (EntryGroup) li.getTag());
			}
			
    		GameLoop.instance.getScreenRouter().requestScreen(Session.instance);
		}
	}
	
    public void onShow() {
        groupList.layoutItems();
    }
    
    public void paint(Graphics g) {
        g.setClip(0,0,FontProvider.screenWidth,FontProvider.screenHeight);
        g.setColor(0xffffff);
       
        g.fillRect(0,0, FontProvider.screenWidth, FontProvider.screenHeight);
        groupList.paint(g);
    }

    public boolean handleKey(int keyCode) {
    	
        // Commands handled by the base Screen come before list navigation.
        if (super.handleKey(keyCode)) return true;
        if (groupList != null && groupList.handleKey(keyCode)) return true;
        
        return false;
    }
    

	public void onEvent(String topic, Object[] data) {
		
		if ("select".equals(topic)) {			
			ListItem li = (ListItem) data[0];
			
			Session.instance.setGroup(contactId, (EntryGroup) li.getTag());
    		GameLoop.instance.getScreenRouter().requestScreen(Session.instance);			
		}

	}
}
