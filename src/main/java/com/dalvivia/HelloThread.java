/*
 * Background thread that runs LoginScreen.instance.connect off the caller's thread and shows the
 * network error dialog on the login screen if connecting throws.
 */
package com.dalvivia;

import unnamed.Strings;

final class HelloThread extends Thread
{

    HelloThread(SplashScreen splashscreen)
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
