/*
 * Shows a centred profile card dialog for one user: photo or placeholder, name, id and wrapped
 * status over a gradient panel. The constructor starts an AvatarLoader with this screen; the
 * static getProfile and setPhoto give package code access to the profile and let a loaded image
 * replace the placeholder at the next paint. Key -77 hides the card and sends an empty event to
 * the session listener.
 */
package com.dalvivia;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import flob.controller.FontProvider;
import flob.controller.GameLoop;
import unnamed.Dialog;
import unnamed.UserProfile;

public final class UserCardScreen extends Dialog {
   private Image photo = null;
   private Image placeholderImage;
   private UserProfile profile;
   private Vector statusLines;

   public UserCardScreen(UserProfile profile) {
      super(profile.getUser().getId());
      this.profile = profile;
      this.photo = null;
      new AvatarLoader(this).start();
      this.selection = -1;
      this.shown = false;
      this.listener = Session.instance;
      this.setLeft(" ", null, null);
      this.setRight("Back", null, null);
      // Status text is wrapped to the screen width less 70 pixels; with no status an empty string
      // is wrapped.
      this.statusLines = FontProvider.getFont().wrap(this.profile.getUser().getStatus() != null?"Status: " + this.profile.getUser().getStatus():"", FontProvider.screenWidth - 70);

      try {
         // If the resource cannot be read, placeholderImage stays null.
         this.placeholderImage = Image.createImage("/sandclock.png");
      } catch (IOException exception) {
         // the placeholder image is optional
      }

   }

   public final void paint(Graphics graphics) {
      // The panel is inset 30 pixels on each side; anchor 17 below is Graphics.TOP |
      // Graphics.HCENTER, so every item centres on the screen's middle.
      GameLoop.instance.getCanvas().fillGradient(graphics, 8956620, 10075084, 30, 30, FontProvider.screenWidth - 60, FontProvider.screenHeight - 60, true);
      if(this.photo != null) {
         graphics.drawImage(this.photo, FontProvider.screenWidth / 2, 40, 17);
      } else {
         graphics.drawImage(this.placeholderImage, FontProvider.screenWidth / 2, 75, 17);
      }

      graphics.drawString("Name: " + this.profile.getUser().getName(), FontProvider.screenWidth / 2, 140, 17);
      graphics.drawString("Y!ID: " + this.profile.getUser().getId(), FontProvider.screenWidth / 2, 160, 17);
      FontProvider.getFont().drawLines(graphics, this.statusLines, FontProvider.screenWidth / 2, 180, FontProvider.getFont().lineHeight(), 17);
      super.drawButtons(graphics);
      this.shown = true;
   }

   public final void keyPressed(int key) {
      if(key == -77) {
         this.shown = false;
         this.listener.onEvent("", null);
      }

   }

   static UserProfile getProfile(UserCardScreen screen) {
      return screen.profile;
   }

   /**
    * Returns the image just assigned.
    */
   static Image setPhoto(UserCardScreen screen, Image photo) {
      return screen.photo = photo;
   }
}
