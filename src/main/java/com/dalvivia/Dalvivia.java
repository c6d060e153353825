package com.dalvivia;

import flob.controller.IMainMIDlet;

public class Dalvivia extends IMainMIDlet {

	protected void initGame() {
		SettingsScreen.instance.setPreviousScreen(new SplashScreen(false));
	}

	public String getClientId() {
		String version = getAppProperty("MIDlet-Version");
		String client = getAppProperty("KEYTYPE");

		if (client == null) {
			return "notjad_x_" + version;
		} else {
			return client + "_x_" + version;
		}
	}

}
