/*
 * Downloads one user's avatar over HTTP on its own thread and passes the decoded image to the card
 * screen it was created for. Any failure is only printed, and the stream and then the connection
 * are closed afterwards.
 */
package com.dalvivia;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

import unnamed.NetworkStats;

final class AvatarLoader extends Thread {
	
	private final UserCardScreen card;
	
	AvatarLoader(UserCardScreen card) {
		this.card = card;
	}

	public void run() {
		HttpConnection conn = null;
		InputStream is = null;
		try {			
			conn = (HttpConnection) Connector.open("http://img.msg.yahoo.com/avatar.php?yids=" + UserCardScreen.getProfile(card).getUser().getId());
			is = ((InputConnection) conn).openInputStream();
			
			// available() counts only bytes readable without blocking, so the amount added to the
			// traffic counter can be less than the image size.
			if (is.available() > 0) { 
				NetworkStats.byteCount += is.available();
			}
			
			UserCardScreen.setPhoto(card, Image.createImage(is));		
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
				if (conn != null) conn.close();
			} catch (Exception ex) { 
		    }
		} 
        
	}
}
