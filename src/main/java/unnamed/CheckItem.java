/*
 * List row showing a caption, a status icon picked by the checked flag given at construction, and
 * a checkbox at the right edge that toggle flips and disable can grey out. Its owner calls paint
 * to draw it and update to size it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

public final class CheckItem extends ListItem {
   private String caption;
   private boolean checked;
   private boolean enabled = true;
   /**
    * Checkbox state flipped by toggle. It is separate from the highlight flag that paint receives.
    */
   private boolean selected = false;
   private String value;

   public final boolean isSelected() {
      return this.selected;
   }

   public final void toggle() {
      this.selected = !this.selected;
   }

   public final String getValue() {
      return this.value;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void disable(boolean disable) {
      this.enabled = !disable;
   }

   public CheckItem(String v, String caption, boolean checked) {
      this.value = v;
      this.caption = caption;
      this.checked = checked;
   }

   /**
    * The selected parameter hides the field and means row highlight, but the checkbox below still
    * reads this.selected. Anchor 20 is TOP|LEFT.
    */
   public final void paint(Graphics g, boolean selected) {
      String caption = this.caption;
      if(selected) {
         this.paintHighlight(g);
         g.setColor(16777215);
         FontProvider.getFont().drawStringAligned(g, caption, 27, this.yPos + 2, 20);
      } else {
         g.setColor(0);
         FontProvider.getFont().drawStringAligned(g, caption, 27, this.yPos + 2, 20);
      }

      if(!this.checked) {
         g.drawImage(StyleResources.offlineImage, 7, this.yPos + 2, 0);
      } else {
         g.drawImage(StyleResources.onlineImage, 7, this.yPos + 2, 0);
      }

      int iconX = FontProvider.screenWidth - 20;
      int iconY = this.yPos + 5;
      // A disabled item shows the greyed box whatever its check state.
      if(!this.enabled) {
         g.drawImage(StyleResources.discheckImage, iconX, iconY, 0);
      } else {
         if(this.selected) {
            g.drawImage(StyleResources.checkImage, iconX, iconY, 0);
         } else {
            g.drawImage(StyleResources.uncheckImage, iconX, iconY, 0);
         }
      }

   }

   public final void update() {
      int rowHeight = FontProvider.getFont().lineHeight();
      if(StyleResources.onlineImage.getHeight() > rowHeight) {
         rowHeight = StyleResources.onlineImage.getHeight();
      }

      this.height = rowHeight + 4;
   }
}
