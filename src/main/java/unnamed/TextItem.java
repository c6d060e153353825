/*
 * List row drawing a fixed label beside a group icon, with white text on a highlight when
 * selected. Its height is one text line plus 4 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

public final class TextItem extends ListItem {
   private String label;

   public TextItem(String label) {
      this.label = label;
   }

   public final void paint(Graphics g, boolean selected) {
      if(selected) {
         this.paintHighlight(g);
         g.setColor(16777215);
         FontProvider.getFont().drawStringAligned(g, this.label, 20, this.yPos + 2, 20);
      } else {
         g.setColor(0);
         FontProvider.getFont().drawStringAligned(g, this.label, 20, this.yPos + 2, 20);
      }

      // Always the open-group image, whatever the row's state.
      g.drawImage(StyleResources.groupOpenImage, 2, this.yPos + 2, 0);
   }

   public final void update() {
      this.height = FontProvider.getFont().lineHeight() + 4;
   }
}
