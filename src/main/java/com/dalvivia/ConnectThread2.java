package com.dalvivia;

import unnamed.Strings;

final class ConnectThread2 extends Thread
{

    ConnectThread2(SplashScreen splashscreen)
    {
    }

    public final  void run()
    {
        try
        {
            LoginScreen.instance.connect();
        }
        catch(Exception e)
        {
            LoginScreen.instance.showError(Strings.get("LOG_BAT_NETWROK"));
        }
    }
}
