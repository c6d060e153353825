/*
 * Logs in on a background thread: it connects through the login screen when there is no live
 * connection, then starts the session.
 */
package com.dalvivia;

import unnamed.Strings;

final class ConnectThread extends java.lang.Thread {

    private final LoginScreen owner;

	ConnectThread(LoginScreen loginScreen) {

        super();

        owner = loginScreen;

	}
    /**
     * Any exception, from connecting or from starting the session, shows the network error on the
     * login screen and asks the router to show that screen again.
     */
    public void run () {

        try {

            if (owner.connection == null || !owner.connection.isConnected()) {

                owner.connect();

            }

            Session.instance.startSession();

        } catch (Exception e) {

            owner.showError(Strings.get("LOG_BAT_NETWROK"));
            flob.controller.GameLoop.instance.getScreenRouter().requestScreen(owner);

        }

    }

} // End class ConnectThread
