/*
 * Singleton holding login and preference settings, persisted in the SESSION record store.
 * saveSession rewrites the store as three records, the username, the password and a 15-byte flag
 * array, and loadSession reads records 1 to 3 back in that order. Any failure while loading resets
 * every field to its default and deletes the store. The username and password are written only
 * when remember-me is on.
 */
package com.dalvivia;

import javax.microedition.rms.RecordStore;

import unnamed.ByteStrings;

public final class SessionSettings
{
    private static SessionSettings instance = new SessionSettings();
    /**
     * These initial values are the same defaults loadSession restores when the flag record is null
     * or loading fails.
     */
    private String username = "";
    private String password = "";
    private boolean rememberMe = true;
    private boolean invisible = false;
    private boolean autoLogin = false;
    private boolean reconnect = true;
    private boolean sendTyping = false;
    private boolean vibrate = true;
    private boolean soundOn = true;
    private boolean notify = false;
    private boolean showOffline = true;
    private boolean showAway = true;
    private boolean emailAlerts = true;
    private boolean keepAlive = true;
    private boolean smallFont = true;
    private boolean vietnamese = false;
    /**
     * Saved as the last flag byte; LoginThread queues the spam confirmation dialog while this is
     * false.
     */
    private boolean loggedIn = false;

    public final boolean getLoggedIn()
    {
        return loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }

    public final boolean getVietnamese()
    {
        return vietnamese;
    }

    public final void setVietnamese(boolean vietnamese)
    {
        this.vietnamese = vietnamese;
    }

    public final boolean getSmallFont()
    {
        return smallFont;
    }

    public final void setSmallFont(boolean smallFont)
    {
        this.smallFont = smallFont;
    }

    public final boolean getReconnect()
    {
        return reconnect;
    }
        
    public final void setReconnect(boolean reconnect)
    {
        this.reconnect = reconnect;
    }
        
    public final boolean getEmailAlerts()
    {
        return emailAlerts;
    }
        
    public final void setShowOffline(boolean showOffline)
    {
        this.showOffline = showOffline;
    }
        
    public final void setEmailAlerts(boolean emailAlerts)
    {
        this.emailAlerts = emailAlerts;
    }
        
    public final boolean getNotify()
    {
        return notify;
    }
        
    public final boolean getSoundOn()
    {
        return soundOn;
    }
        
    public final void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
    }
        
    public final boolean getVibrate()
    {
        return vibrate;
    }
        
    public final void setVibrate(boolean vibrate)
    {
        this.vibrate = vibrate;
    }
        
    public final String getPassword()
    {
        return password;
    }
        
    public final void setPassword(String password)
    {
        this.password = password;
    }
        
    public final String getUsername()
    {
        return username;
    }
        
    public final void setUsername(String username)
    {
        this.username = username;
    }
        
    public static SessionSettings getInstance()
    {
        return instance;
    }
        
    public final boolean getAutoLogin()
    {
        return autoLogin;
    }
        
    public final void setAutoLogin(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }
        
    public final boolean getInvisible()
    {
        return invisible;
    }

    public final void setInvisible(boolean invisible)
    {
        this.invisible = invisible;
    }

    public final boolean getRememberMe()
    {
        return rememberMe;
    }
        
    public final void setRememberMe(boolean rememberMe)
    {
        this.rememberMe = rememberMe;
    }
        
    public final void saveSession()
    {
        RecordStore rs = null;
        try
        {
            try
            {
                // Deleting first gives the new records IDs 1, 2 and 3 in a fresh store, the
                // numbers loadSession reads; on the very first save no store exists, so this
                // throws, is printed, and saving continues.
                RecordStore.deleteRecordStore("SESSION");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            rs = RecordStore.openRecordStore("SESSION", true);
            // With remember-me off, empty strings are written, so the next load fills the form
            // with blanks while the current session keeps the real values.
            String user = rememberMe ? username : "";
            String pass = rememberMe ? password : "";
            rs.addRecord(user.getBytes(), 0, user.getBytes().length);
            rs.addRecord(pass.getBytes(), 0, pass.getBytes().length);
            // Flag order is fixed, index 0 rememberMe through index 14 loggedIn, and loadSession
            // reads the same indices, so a new flag has to be appended at the end in both methods.
            byte flags[] = {
                (byte)(rememberMe ? 1 : 0), (byte)(invisible ? 1 : 0), (byte)(autoLogin ? 1 : 0), (byte)(reconnect ? 1 : 0), (byte)(sendTyping ? 1 : 0), (byte)(vibrate ? 1 : 0), (byte)(soundOn ? 1 : 0), (byte)(notify ? 1 : 0), (byte)(showOffline ? 1 : 0), (byte)(showAway ? 1 : 0), 
                (byte)(emailAlerts ? 1 : 0), (byte)(keepAlive ? 1 : 0), (byte)(smallFont ? 1 : 0), (byte)(vietnamese ? 1 : 0), (byte)(loggedIn ? 1 : 0)
            };
            rs.addRecord(flags, 0, flags.length);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // If opening the store failed, rs is still null and the exception this raises is
                // swallowed here.
                rs.closeRecordStore();
            }
            catch(Exception exception) { }
        }
    }
        
    public final void loadSession()
    {
        RecordStore rs = null;
        try
        {
            // Opened without create, so a missing store throws and ends in the defaults path of
            // the catch block.
            rs = RecordStore.openRecordStore("SESSION", false);
            byte usernameBytes[] = rs.getRecord(1);
            byte passwordBytes[] = rs.getRecord(2);
            byte flags[] = rs.getRecord(3);
            // Credentials are taken only when both records are present; otherwise both fall back
            // to empty strings.
            if(usernameBytes != null && passwordBytes != null)
            {
                username = ByteStrings.fromBytes(usernameBytes);
                password = ByteStrings.fromBytes(passwordBytes);
            } else
            {
                username = "";
                password = "";
            }
            if(flags == null)
            {
                rememberMe = true;
                invisible = false;
                autoLogin = false;
                reconnect = true;
                sendTyping = false;
                vibrate = true;
                soundOn = true;
                notify = false;
                showOffline = true;
                showAway = true;
                emailAlerts = true;
                keepAlive = true;
                smallFont = true;
                vietnamese = false;
                loggedIn = false;
            } else
            {
                // Each flag is true only for byte value 1, and any other value reads as false; a
                // flag array shorter than 15 bytes throws on the missing index and resets every
                // setting.
                rememberMe = flags[0] == 1;
                invisible = flags[1] == 1;
                autoLogin = flags[2] == 1;
                reconnect = flags[3] == 1;
                sendTyping = flags[4] == 1;
                vibrate = flags[5] == 1;
                soundOn = flags[6] == 1;
                notify = flags[7] == 1;
                showOffline = flags[8] == 1;
                showAway = flags[9] == 1;
                emailAlerts = flags[10] == 1;
                keepAlive = flags[11] == 1;
                smallFont = flags[12] == 1;
                vietnamese = flags[13] == 1;
                loggedIn = flags[14] == 1;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            username = "";
            password = "";
            rememberMe = true;
            invisible = false;
            autoLogin = false;
            reconnect = true;
            sendTyping = false;
            vibrate = true;
            soundOn = true;
            notify = false;
            showOffline = true;
            showAway = true;
            emailAlerts = true;
            keepAlive = true;
            smallFont = true;
            vietnamese = false;
            loggedIn = false;
            try
            {
                if(rs != null)
                {
                    rs.closeRecordStore();
                }
                // Deleting the store makes the next saveSession start from an empty store.
                RecordStore.deleteRecordStore("SESSION");
            }
            catch(Exception ex1)
            {
                ex1.printStackTrace();
            }
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception exception) { }
        }
    }
        
    public final boolean getShowOffline()
    {
        return showOffline;
    }
        
    public final boolean getShowAway()
    {
        return showAway;
    }
}
