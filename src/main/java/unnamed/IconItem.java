/*
 * List row for an EntryGroup: draws the group name next to an open or closed group icon, chosen
 * from the group's isOpen state each time it is painted. Its height is one text line plus 4
 * pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

public final class IconItem extends ListItem {
   EntryGroup model;

   public IconItem(EntryGroup r) {
      this.model = r;
   }

   public final EntryGroup getModel() {
      return this.model;
   }

   /**
    * Highlighted rows get the highlight background and white text.
    */
   public final void paint(Graphics g, boolean selected) {
      if(selected) {
         this.paintHighlight(g);
         g.setColor(16777215);
         FontProvider.getFont().drawStringAligned(g, this.model.getName(), 20, this.yPos + 2, 20);
      } else {
         g.setColor(0);
         FontProvider.getFont().drawStringAligned(g, this.model.getName(), 20, this.yPos + 2, 20);
      }

      if(this.model.isOpen()) {
         g.drawImage(StyleResources.groupOpenImage, 2, this.yPos + 2, 0);
      } else {
         g.drawImage(StyleResources.groupCloseImage, 2, this.yPos + 2, 0);
      }

   }

   public final void update() {
      this.height = FontProvider.getFont().lineHeight() + 4;
   }
}
