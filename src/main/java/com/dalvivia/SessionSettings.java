package com.dalvivia;

import javax.microedition.rms.RecordStore;

import unnamed.ByteStrings;

public final class SessionSettings
{
    private static SessionSettings instance = new SessionSettings();
    private String username = "";
    private String password = "";
    private boolean rememberMe = true;
    private boolean invisible = false;
    private boolean autoLogin = false;
    private boolean reconnect = true;
    private boolean sendTyping = false;
    private boolean soundOn = true;
    private boolean vibrate = true;
    private boolean notify = false;
    private boolean showStatus = true;
    private boolean showAway = true;
    private boolean saveHistory = true;
    private boolean keepAlive = true;
    private boolean showPresence = true;
    private boolean useProxy = false;
    private boolean loggedIn = false;

    public final boolean getLoggedIn()
    {
        return loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }

    public final boolean getUseProxy()
    {
        return useProxy;
    }

    public final void setUseProxy(boolean useProxy)
    {
        this.useProxy = useProxy;
    }

    public final boolean getShowPresence()
    {
        return showPresence;
    }

    public final void setShowPresence(boolean showPresence)
    {
        this.showPresence = showPresence;
    }

    public final boolean getReconnect()
    {
        return reconnect;
    }
        
    public final void setReconnect(boolean reconnect)
    {
        this.reconnect = reconnect;
    }
        
    public final boolean getSaveHistory()
    {
        return saveHistory;
    }
        
    public final void setShowStatus(boolean showStatus)
    {
        this.showStatus = showStatus;
    }
        
    public final void setSaveHistory(boolean saveHistory)
    {
        this.saveHistory = saveHistory;
    }
        
    public final boolean getNotify()
    {
        return notify;
    }
        
    public final boolean getVibrate()
    {
        return vibrate;
    }
        
    public final void setVibrate(boolean vibrate)
    {
        this.vibrate = vibrate;
    }
        
    public final boolean getSoundOn()
    {
        return soundOn;
    }
        
    public final void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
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
                RecordStore.deleteRecordStore("SESSION");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            rs = RecordStore.openRecordStore("SESSION", true);
            String user = rememberMe ? username : "";
            String pass = rememberMe ? password : "";
            rs.addRecord(user.getBytes(), 0, user.getBytes().length);
            rs.addRecord(pass.getBytes(), 0, pass.getBytes().length);
            byte flags[] = {
                (byte)(rememberMe ? 1 : 0), (byte)(invisible ? 1 : 0), (byte)(autoLogin ? 1 : 0), (byte)(reconnect ? 1 : 0), (byte)(sendTyping ? 1 : 0), (byte)(soundOn ? 1 : 0), (byte)(vibrate ? 1 : 0), (byte)(notify ? 1 : 0), (byte)(showStatus ? 1 : 0), (byte)(showAway ? 1 : 0), 
                (byte)(saveHistory ? 1 : 0), (byte)(keepAlive ? 1 : 0), (byte)(showPresence ? 1 : 0), (byte)(useProxy ? 1 : 0), (byte)(loggedIn ? 1 : 0)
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
            rs = RecordStore.openRecordStore("SESSION", false);
            byte usernameBytes[] = rs.getRecord(1);
            byte passwordBytes[] = rs.getRecord(2);
            byte flags[] = rs.getRecord(3);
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
                soundOn = true;
                vibrate = true;
                notify = false;
                showStatus = true;
                showAway = true;
                saveHistory = true;
                keepAlive = true;
                showPresence = true;
                useProxy = false;
                loggedIn = false;
            } else
            {
                rememberMe = flags[0] == 1;
                invisible = flags[1] == 1;
                autoLogin = flags[2] == 1;
                reconnect = flags[3] == 1;
                sendTyping = flags[4] == 1;
                soundOn = flags[5] == 1;
                vibrate = flags[6] == 1;
                notify = flags[7] == 1;
                showStatus = flags[8] == 1;
                showAway = flags[9] == 1;
                saveHistory = flags[10] == 1;
                keepAlive = flags[11] == 1;
                showPresence = flags[12] == 1;
                useProxy = flags[13] == 1;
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
            soundOn = true;
            vibrate = true;
            notify = false;
            showStatus = true;
            showAway = true;
            saveHistory = true;
            keepAlive = true;
            showPresence = true;
            useProxy = false;
            loggedIn = false;
            try
            {
                if(rs != null)
                {
                    rs.closeRecordStore();
                }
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
        
    public final boolean getShowStatus()
    {
        return showStatus;
    }
        
    public final boolean getShowAway()
    {
        return showAway;
    }
}
