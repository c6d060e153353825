/*
 * Popup box drawn over the current screen in two forms. A timed notice closes itself through the
 * canvas overlay once advanceTimer has added up more than its timeout. A button dialog sits above
 * the soft-key bar and passes two soft keys to a listening Screen. Each constructor fixes size and
 * position from the style insets and screen size, and paint then draws the box, the wrapped text
 * and the soft-key bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

public class Dialog {
   private int x;
   private int y;
   private int width;
   private int height;
   protected boolean shown;
   protected Screen listener;
   /**
    * -1 means no timeout; the timed constructor sets 5500 ms.
    */
   protected int timeoutMs = -1;
   protected int selection;
   private int elapsedMs = 0;
   private Vector lines;
   private String leftAction;
   private String rightAction;
   private Object[] leftArgs;
   private Object[] rightArgs;
   private String rightText = "";
   private String leftText = "";

   public final boolean hasTimeout() {
      return this.timeoutMs != -1;
   }

   /**
    * Timed notice: text is wrapped to the screen width minus both insets, and the box shrinks to
    * the widest line plus padding when that is narrower. The box is right-aligned just below the
    * top item strip.
    */
   public Dialog(String text) {
      int horizontalPadding = StyleResources.paddingInsets.height + StyleResources.paddingInsets.y + (StyleResources.thinInsets.height + StyleResources.thinInsets.y);
      this.width = FontProvider.screenWidth - (StyleResources.thinInsets.height + StyleResources.thinInsets.y);
      int wrapWidth = FontProvider.screenWidth - horizontalPadding;

      this.lines = FontProvider.getFont().wrap(text, wrapWidth);
      int maxWidth = 0;

      int w;
      for(int index = 0; index < this.lines.size(); ++index) {
         String line = (String)this.lines.elementAt(index);
         if((w = FontProvider.getFont().stringWidth(line)) > maxWidth) {
            maxWidth = w;
         }
      }

      if((w = maxWidth + (StyleResources.paddingInsets.height + StyleResources.paddingInsets.y)) < this.width) {
         this.width = w;
      }

      this.height = FontProvider.getFont().measureHeight(this.lines, FontProvider.getFont().lineHeight()) + StyleResources.paddingInsets.x + StyleResources.paddingInsets.width;
      this.y = StyleResources.listItemHeight + StyleResources.thinInsets.x;
      this.x = FontProvider.screenWidth - this.width - StyleResources.thinInsets.y;
      this.timeoutMs = 5500;
      this.shown = false;
   }

   /**
    * Button dialog: a nearly full-width box with no timeout. Its bottom sits one list-item height
    * plus the focus inset above the screen bottom, and soft-key labels, actions and arguments are
    * stored through setLeft and setRight.
    */
   public Dialog(String text, Screen listener, String lText, String lAction, Object[] lArgs, String rText, String rAction, Object[] rArgs) {
      int horizontalPadding = StyleResources.bubbleInsets.height + StyleResources.bubbleInsets.y + (StyleResources.focusInsets.height + StyleResources.focusInsets.y);
      this.width = FontProvider.screenWidth - (StyleResources.focusInsets.height + StyleResources.focusInsets.y + 1);
      int wrapWidth = FontProvider.screenWidth - horizontalPadding;

      this.lines = FontProvider.getFont().wrap(text, wrapWidth);

      this.height = FontProvider.getFont().measureHeight(this.lines, FontProvider.getFont().lineHeight()) + StyleResources.bubbleInsets.x + StyleResources.bubbleInsets.width;
      this.y = FontProvider.screenHeight - (StyleResources.listItemHeight + StyleResources.focusInsets.width + this.height);
      this.x = StyleResources.focusInsets.height;
      this.timeoutMs = -1;
      this.shown = false;
      this.listener = listener;
      this.setLeft(lText, lAction, lArgs);
      this.setRight(rText, rAction, rArgs);
   }

   public final boolean isShown() {
      return this.shown;
   }

   /**
    * The first paint marks the dialog as shown, so isShown tells whether it has been drawn at
    * least once.
    */
   public void paint(Graphics g) {
      if(!this.shown) {
         this.shown = true;
      }

      g.setColor(16777215);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(7062016);
      g.drawRect(this.x, this.y, this.width, this.height);
      // Translating lets the text use box-relative coordinates. The translation is undone before
      // drawButtons, which works in screen coordinates.
      g.translate(this.x, this.y);
      g.setColor(0);
      // Text offsets use the same insets that each constructor used for sizing.
      int textX = this.hasTimeout()?StyleResources.paddingInsets.height:StyleResources.bubbleInsets.height;
      int textY = this.hasTimeout()?StyleResources.paddingInsets.x:StyleResources.bubbleInsets.x;
      FontProvider.getFont().drawLines(g, this.lines, textX, textY, FontProvider.getFont().lineHeight(), 20);
      g.translate(-this.x, -this.y);
      this.drawButtons(g);
   }

   /**
    * Elapsed time only grows. With 500 ms ticks, the eleventh tick reaches exactly 5500, which is
    * not greater, so the overlay closes on the twelfth.
    */
   public final void advanceTimer(int millis) {
      if(this.timeoutMs != -1) {
         this.elapsedMs += millis;
         if(this.elapsedMs > this.timeoutMs) {
            GameLoop.instance.getCanvas().closeOverlay();
         }

      }
   }

   public final void drawButtons(Graphics g) {
      if("".equals(this.leftText) && this.rightText == "") {
         return;
      }
      int barY = FontProvider.screenHeight - StyleResources.listItemHeight;
      // The bar is two bands; a height of 25 gives a 12-pixel top band and a 13-pixel bottom band.
      int halfHeight = StyleResources.listItemHeight / 2;
      g.setColor(9483471);
      g.fillRect(0, barY, FontProvider.screenWidth, halfHeight);
      g.setColor(8629450);
      g.fillRect(0, barY + halfHeight, FontProvider.screenWidth, StyleResources.listItemHeight - halfHeight);
      g.setColor(16777215);
      if(this.leftText != null && this.leftText != "") {
         // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which pin the labels to the bottom
         // corners.
         FontProvider.getFont().drawStringAligned(g, this.leftText, 2, FontProvider.screenHeight, 36);
      }

      if(this.rightText != null && this.rightText != "") {
         FontProvider.getFont().drawStringAligned(g, this.rightText, FontProvider.screenWidth - 2, FontProvider.screenHeight, 40);
      }

   }

   /**
    * Only a dialog with a listener reacts. Key -66 fires the left action and -77 the right, each
    * with its stored arguments; a null action is ignored.
    */
   public void keyPressed(int i) {
      if(this.listener != null) {
         if(i == -66 && this.leftAction != null) {
            this.listener.onEvent(this.leftAction, this.leftArgs);
         } else if(i == -77 && this.rightAction != null) {
            this.listener.onEvent(this.rightAction, this.rightArgs);
         }
      }

   }

   public final void setLeft(String leftText, String leftAction, Object[] leftArgs) {
      this.leftText = leftText;
      this.leftArgs = leftArgs;
      this.leftAction = leftAction;
   }

   public final void setRight(String rightText, String rightAction, Object[] rightArgs) {
      this.rightText = rightText;
      this.rightArgs = rightArgs;
      this.rightAction = rightAction;
   }
}
