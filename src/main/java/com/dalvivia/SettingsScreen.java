/*
 * Edits ten boolean preferences in a single shared screen. The constructor copies the current
 * SessionSettings into checkboxes, and list selections toggle them through onEvent. Save writes
 * every box back, persists them, updates the session's offline-contact view when needed and
 * applies the font. Back replaces the shared instance with a fresh one, discarding unsaved
 * changes. Both return to the screen given by setPreviousScreen.
 */
package com.dalvivia;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.CheckableItem;
import unnamed.CodeText;
import unnamed.PacketHandler;
import unnamed.Screen;
import unnamed.ScrollableList;
import unnamed.StyleResources;
import unnamed.Strings;
import unnamed.TaggedValue;

public final class SettingsScreen extends unnamed.Screen implements
		PacketHandler {
	private ScrollableList menu;

	private CheckableItem smallFontItem;
	private CheckableItem rememberItem;
	private CheckableItem autoItem;
	private CheckableItem vietItem;
	private CheckableItem reconItem;
	private CheckableItem vibrateItem;
	private CheckableItem invItem;
	private CheckableItem soundItem;
	private CheckableItem offlineItem;
	private CheckableItem emailItem;

	private Screen previousScreen;

	/**
	 * Built eagerly, so the checkboxes reflect settings as they stand when the class first loads.
	 */
	public static SettingsScreen instance = new SettingsScreen();

	/**
	 * A fresh instance made by Back has no previous screen until this is called again.
	 */
	public void setPreviousScreen(Screen previousScreen) {
		this.previousScreen = previousScreen;
	}

	private SettingsScreen() {
		menu = new ScrollableList(20,
				FontProvider.screenHeight - (20 + StyleResources.listItemHeight),
				this);
		rememberItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_REM"));
		rememberItem.setChecked(SessionSettings.getInstance().getRememberMe());

		invItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_INV"));
		invItem.setChecked(SessionSettings.getInstance().getInvisible());

		autoItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_AUTO"));
		autoItem.setChecked(SessionSettings.getInstance().getAutoLogin());

		reconItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_RECON"));
		reconItem.setChecked(SessionSettings.getInstance().getReconnect());

		vibrateItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_VIR"));
		vibrateItem.setChecked(SessionSettings.getInstance().getVibrate());

		soundItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_SOUND"));
		soundItem.setChecked(SessionSettings.getInstance().getSoundOn());

		offlineItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_OFFLINE"));
		offlineItem.setChecked(SessionSettings.getInstance().getShowOffline());

		emailItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_EMAIL"));
		emailItem.setChecked(SessionSettings.getInstance().getEmailAlerts());

		smallFontItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_SMALL_FONT"));
		smallFontItem.setChecked(SessionSettings.getInstance()
				.getSmallFont());

		vietItem = new CheckableItem(null, StyleResources.uncheckImage,
				Strings.get("SET_VIET_LANGUAGE"));
		vietItem.setChecked(SessionSettings.getInstance().getVietnamese());

		menu.addItem(rememberItem);
		menu.addItem(invItem);
		menu.addItem(autoItem);
		menu.addItem(reconItem);
		menu.addItem(vibrateItem);
		menu.addItem(soundItem);
		menu.addItem(offlineItem);
		menu.addItem(emailItem);
		menu.addItem(smallFontItem);
		menu.addItem(vietItem);
		menu.layoutItems();

		CodeText saveItem = new CodeText(0, Strings.get("COMMON_SAVE"));
		CodeText backItem = new CodeText(1, Strings.get("COMMON_BACK"));

		this.setPacketHandler(this);
		this.setTitle(Strings.get("SET_TITLE"));
		this.setRightCommand(backItem);
		this.setLeftCommand(saveItem);
	}

	public void onShow() {
	}

	/**
	 * Keys the base class does not take go to the list, and every key reports as handled.
	 */
	public boolean handleKey(int code) {
		if (super.handleKey(code)) {
			return true;
		} else {
			menu.handleKey(code);
			return true;
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		g.setColor(0xffffff);

		g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);

		menu.paint(g);
	}

	public void handlePacket(TaggedValue e) {
		Object obj = e.getValue();

		if (obj instanceof CodeText) {
			CodeText m = (CodeText) obj;

			// Code 0 is Save; any other command code takes the Back path.
			if (m.getCode() == 0) {
				SessionSettings.getInstance().setRememberMe(
						rememberItem.isChecked());
				SessionSettings.getInstance().setAutoLogin(autoItem.isChecked());
				SessionSettings.getInstance().setReconnect(
						reconItem.isChecked());
				SessionSettings.getInstance().setInvisible(
						invItem.isChecked());
				SessionSettings.getInstance().setVibrate(vibrateItem.isChecked());
				SessionSettings.getInstance().setSoundOn(
						soundItem.isChecked());
				SessionSettings.getInstance().setShowOffline(
						offlineItem.isChecked());
				SessionSettings.getInstance().setEmailAlerts(
						emailItem.isChecked());
				SessionSettings.getInstance().setVietnamese(vietItem.isChecked());
				SessionSettings.getInstance().setSmallFont(
						smallFontItem.isChecked());
				SessionSettings.getInstance().saveSession();

				// Offline contacts are toggled only when returning to the session screen and only
				// if the saved value differs from what it shows.
				if (previousScreen instanceof Session) {
					if (offlineItem.isChecked() != Session.instance.showOffline) {
						Session.instance.toggleOfflineContacts();
					}
				}

				// The font changes after the settings are saved, so the new choice is already
				// stored.
				FontProvider.setSmallFont(smallFontItem.isChecked());

			} else {
				// Back: the next visit shows the saved settings, not these boxes
				instance = new SettingsScreen();
			}

			// Both Save and Back return to the recorded previous screen.
			GameLoop.instance.getScreenRouter().requestScreen(previousScreen);
		}
	}

	public void onEvent(String eventName, Object parameters[]) {
		if (eventName.equals("select")) {
			// Only checkbox items react to a select event, and each select flips one box without
			// saving it.
			if (parameters[0] instanceof CheckableItem) {
				CheckableItem checkbox = (CheckableItem) parameters[0];

				checkbox.toggle();
			}
		}
	}

}
