/*
 * Logo screen shown at startup that, once about 2.5 seconds of update time have accumulated,
 * either starts an auto-login or switches to the login screen and starts a HelloThread. The timer
 * begins only after paint has run, so time before the first frame isn't counted.
 */
package com.dalvivia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.Screen;

public final class SplashScreen extends Screen
{
    private Image logo;
    private boolean loaded;
    private long startTime;

    public SplashScreen(boolean loadLogo)
    {
        // -1 means the logo hasn't been painted yet; paint sets it to 0, and from then on update
        // adds the elapsed milliseconds.
        startTime = -1L;
        try
        {
            // A missing or unreadable logo is ignored and logo stays null.
            logo = Image.createImage("/logo.png");
        }
        catch(Exception ex) { }
        loaded = true;
    }

    public final void update(int millis)
    {
        if(!loaded)
        {
            super.update(millis);
        } else
        if(startTime != -1L)
        {
            startTime += millis;
            if(startTime > 2500L)
            {
            	// Auto-login goes straight to login and clears connectPending so no hello packet
            	// is sent afterwards.
            	if(SessionSettings.getInstance().getAutoLogin() )
            		{
            		LoginScreen.instance.login();
            		LoginScreen.connectPending = false;
            		}
            	else
            	{
            	 // Without auto-login the login screen is shown and HelloThread opens the
            	 // connection and sends the hello in the background.
            	 GameLoop.instance.getScreenRouter().requestScreen(LoginScreen.instance);
                 new HelloThread(this).start();
            	}
            }
        }
    }

    public final void paint(Graphics g)
    {
        if(!loaded)
        {
            return;
        }
        if(startTime == -1L)
        {
            startTime = 0L;
        }
        g.drawImage(logo, FontProvider.screenWidth / 2, FontProvider.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
