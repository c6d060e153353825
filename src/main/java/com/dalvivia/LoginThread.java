/*
 * Runs the login on its own thread for a Session controller: it sets invisible status first if
 * requested, logs in with the saved credentials and turns failures into error dialogs on the login
 * screen. State and I/O failures may retry through the controller while auto-login and reconnect
 * are both on; protocol errors return without retrying. On success it installs the session's
 * commands, sets its state, queues a confirmation dialog until the saved loggedIn flag is set, and
 * starts the connect indicator and keep-alive.
 */
package com.dalvivia;

import java.io.IOException;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.CodeText;
import unnamed.ProtocolException;
import unnamed.Strings;

final class LoginThread extends Thread
{
    private final Session controller;

    LoginThread(Session controller)
    {
        this.controller = controller;
    }

    public final void run()
    {
        boolean failed = false;
        try
        {
            if(SessionSettings.getInstance().getInvisible())
            {
                // Status 4 is the Invisible entry in StatusScreen; it is set before login so the
                // session starts invisible.
                controller.setStatus(4);
            }
            controller.connection.login(SessionSettings.getInstance().getUsername(), SessionSettings.getInstance().getPassword());
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
            failed = true;
            System.out.println("Login - IllegalStateException");
            LoginScreen.instance.showError(Session.connectionErrorText(controller));
        }
        catch(IOException e)
        {
            e.printStackTrace();
            failed = true;
            System.out.println("Login - IOException");
            LoginScreen.instance.showError(Session.connectionErrorText(controller));
        }
        catch(ProtocolException em)
        {
            em.printStackTrace();
            System.out.println(new StringBuffer().append("Login - YahooException: ").append(em.getErrorType()).toString());
            // The error type picks the message: 0 uses the authentication text, 2 and 4 the server
            // text, 6 the timeout text and any other value the connection text.
            switch(em.getErrorType())
            {
                case 0:
                    LoginScreen.instance.showError(Session.authErrorText(controller));
                    break;

                case 2:
                case 4:
                    LoginScreen.instance.showError(Session.serverErrorText(controller));
                    break;

                case 6:
                    LoginScreen.instance.showError(Session.timeoutErrorText(controller));
                    break;

                default:
                    LoginScreen.instance.showError(Session.connectionErrorText(controller));
                    break;
            }
            // Protocol errors return here without touching retries, so they never lead to
            // retryConnect.
            GameLoop.instance.getScreenRouter().requestScreen(LoginScreen.instance);
            return;
        }
        catch(Exception e) { }
        if(failed)
        {
            // Example with a maximum of 3: retries starts at 0 from LoginScreen.login, failures
            // one to three increment it and retry, and the fourth failure, seeing 3 < 3 false,
            // reports login failed.
            if(controller.retries < Session.maxRetries(controller) && SessionSettings.getInstance().getAutoLogin() && SessionSettings.getInstance().getReconnect())
            {
                controller.retries++;
                controller.retryConnect();
            } else
            {
                controller.onLoginFailed();
                GameLoop.instance.getScreenRouter().requestScreen(LoginScreen.instance);
            }
            return;
        }

        System.out.println("login done");
        Session.instance.setLeftCommand(Session.closeCommand(controller));
        controller.setRightCommand(new CodeText(8, Strings.get("COMMON_DEL")));
        controller.onLoginSuccess();
        Session.setState(controller, 2);
        if(SessionSettings.getInstance().getLoggedIn() != true){
          // The Yes button of this dialog reports event "3" to the session screen, and No reports
          // noaction.
          Session.instance.dialogs.addElement(FontProvider.createDialog(Strings.get("SPAM_CONFIRM"), Session.instance, "Yes", "3", null, "No", "noaction", null));
        }
        // Invisible logins skip setting the main screen.
        if(!SessionSettings.getInstance().getInvisible())
        {
            Session.instance.setMainScreen(Session.getMainScreen(controller));
        }
        Session.getConnectIndicator(controller).setActive(true);
        controller.startKeepAlive();
    }
}
