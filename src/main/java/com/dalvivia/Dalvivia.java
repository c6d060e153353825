/*
 * Starts the app by loading saved settings, applying the font choice and showing the splash
 * screen; it also builds a client id.
 */
package com.dalvivia;

import flob.controller.FontProvider;
import flob.controller.IMainMIDlet;

public class Dalvivia extends IMainMIDlet {

	protected void initGame() {
		// Settings load first so the small-font flag read next is the saved value.
		SessionSettings.getInstance().loadSession();
		FontProvider.setSmallFont(SessionSettings.getInstance().getSmallFont());
		SplashScreen splash = new SplashScreen(false);
		SettingsScreen.instance.setPreviousScreen(splash);
		gameLoop.showScreen(splash);
	}

	public String getClientId() {
		String version = getAppProperty("MIDlet-Version");
		String client = getAppProperty("KEYTYPE");

		if (client == null) {
			// With no KEYTYPE property, the id falls back to the notjad prefix.
			return "notjad_x_" + version;
		} else {
			return client + "_x_" + version;
		}
	}

}
