/*
 * Read-only text screen: setText word-wraps the text into lines, paint draws them from
 * scrollOffset down inside the padded area, and handleKey scrolls or goes back. Lines starting
 * with "$" are headings drawn in the heading font without the marker. A scrollbar is shown only
 * when there are more lines than fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

public final class ScrollList extends Screen {
   private String text;
   private Vector lines = new Vector();
   private int scrollOffset = 0;
   private int visibleCount = -1;
   private Screen returnScreen = null;
   private boolean hasScrollbar = false;
   private Rect padding = new Rect(StyleResources.listItemHeight, 5, StyleResources.listItemHeight, 5);
   private WrappedText headingFont;
   private WrappedText textFont;

   /**
    * visibleCount is the number of lines that fit between the padding strips; e.g. screen 208,
    * padding 20+20 and line height 14 give (208-40-2)/14 = 11.
    */
   public ScrollList(WrappedText headingFont, WrappedText textFont) {
      this.headingFont = headingFont;
      this.textFont = textFont;
      this.visibleCount = (FontProvider.screenHeight - (this.padding.x + this.padding.width) - 2) / textFont.lineHeight();
      this.setTransition(new SlideTransition(1));
      this.setLeftCommand(null);
      this.setRightCommand(new CodeText(0, Strings.get("COMMON_BACK")));
   }

   /**
    * Every key is used. Scrolling keeps the offset within 0..lines-visibleCount, and -77 goes back
    * only when a return screen is set.
    */
   public final boolean handleKey(int i) {
      switch(i) {
      case -77:
         if(this.returnScreen != null) {
            GameLoop.instance.getScreenRouter().requestScreen(this.returnScreen);
         }
         break;
      case Canvas.UP:
         if(this.scrollOffset > 0) {
            --this.scrollOffset;
         }
         break;
      case Canvas.DOWN:
         if(this.scrollOffset + this.visibleCount < this.lines.size()) {
            ++this.scrollOffset;
         }
         break;
      default:
         break;
      }

      return true;
   }

   public final void paint(Graphics g) {
      String line;
      g.setClip(0, this.padding.x + 1, FontProvider.screenWidth, FontProvider.screenHeight - (this.padding.x + this.padding.width) - 2);
      g.setColor(16777215);
      g.fillRect(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
      int lineY = this.padding.x + 1;

      for(int index = this.scrollOffset; index < this.lines.size(); ++index) {
         if((line = this.lines.elementAt(index).toString()).startsWith("$")) {
            g.setColor(0);
            this.headingFont.drawStringAligned(g, line.substring(1), FontProvider.screenWidth / 2, lineY, 17);
         } else {
            g.setColor(0);
            this.textFont.drawStringAligned(g, line, FontProvider.screenWidth / 2, lineY, 17);
         }

         // Both kinds of line advance by the heading font's line height, and drawing stops below
         // the screen.
         if((lineY += this.headingFont.lineHeight()) > FontProvider.screenHeight) {
            break;
         }
      }

      if(this.hasScrollbar) {
         if(this.lines != null && this.lines.size() != 0) {
            g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
            g.setColor(1118481);
            g.fillRect(FontProvider.screenWidth - 4, this.padding.x, 4, FontProvider.screenHeight - (this.padding.x << 1));
            int trackHeight = FontProvider.screenHeight - (this.padding.x << 1);
            int thumbHeight;
            // Thumb size follows the visible share, at least 1 pixel; e.g. a 168 track showing 11
            // of 33 lines gives 56.
            if((thumbHeight = trackHeight * this.visibleCount / this.lines.size()) == 0) {
               thumbHeight = 1;
            }

            int travel = trackHeight - thumbHeight;
            int thumbY;
            // At the last offset the thumb snaps to the end of its travel so rounding leaves no
            // gap. The divisor stays positive because the bar exists only when lines outnumber
            // visibleCount.
            if(this.scrollOffset == this.lines.size() - this.visibleCount) {
               thumbY = travel;
            } else {
               thumbY = this.scrollOffset * travel / (this.lines.size() - this.visibleCount);
            }

            g.setColor(10066329);
            g.fillRect(FontProvider.screenWidth - 4, thumbY + this.padding.x, 4, thumbHeight);
            g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
         }
      }

      g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
   }

   public final void keyRepeated(int i) {
   }

   /**
    * Wraps with the heading font at full screen width and recomputes hasScrollbar. scrollOffset is
    * kept; resetScroll moves it back to the top.
    */
   public final void setText(String text) {
      this.text = text;
      Vector vector = new Vector();
      WordWrapEnumerator enumeration = new WordWrapEnumerator(this.headingFont, this.text, FontProvider.screenWidth);

      while(enumeration.hasMoreElements()) {
         vector.addElement(enumeration.nextElement().toString());
      }

      this.lines = vector;
      if(this.lines.size() > this.visibleCount) {
         this.hasScrollbar = true;
      } else {
         this.hasScrollbar = false;
      }

   }

   public final void setReturnScreen(Screen returnScreen) {
      this.returnScreen = returnScreen;
   }

   public final void resetScroll() {
      this.scrollOffset = 0;
   }
}
