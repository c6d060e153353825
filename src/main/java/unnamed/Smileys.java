/*
 * Static smiley sprite sheet: one row of 19-pixel cells loaded once, in the same order as
 * smileyCodes, so the code at position n is drawn from cell n. If loading fails the sheet stays
 * null and both draw methods do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Smileys {
   private static short smileySize = 19;
   private static Image sheet;
   public static String[] smileyCodes;

   static {
      try {
         sheet = Image.createImage("/smiley.png");
      } catch (Exception e) {
      }

      String[] codes = new String[]{":)", ":-/", ":-o", ">:)", "o:-)",
         ":-&", "(:|", "@-)", ":)]", "x_x",
         ":(", ":x", "x-(", ":((", ":-b",
         ":-$", "=p~", ":^o", ":-c", ":!!", ";)", ":\">", ":->", ":))",
         "=;", "[-(", ":-?", ":-w", "~x(",
         "\\m/", ":d", ":-p", "b-)", ":|", "i-)", ":o)", "#-o", ":-<",
         ":-h", ":-bd", ";;)", ":-*", ":-s",
         "/:)", "8-|", "8-}", "=d>", ">:p",
         ":-t", ":-q", ">:d<", "=((", "#:-s", "=))", "l-)", "<:-p",
         ":-ss", "<):)", "8->", "^#(^"
      };
      smileyCodes = codes;
   }

   public static void drawSmiley(Graphics g, int index, int xPos, int yPos) {
      if(sheet == null) return;
      // Cell n starts at n × 19 pixels; e.g. index 3 starts at x 57.
      int srcX = index * smileySize;
      g.drawRegion(sheet, srcX, 0, smileySize, smileySize, 0, xPos, yPos, 0);
   }

   // Draws up to count consecutive smileys from the sheet, clipped to the known codes
   public static void drawSmileyRun(Graphics g, int index, int count, int x, int y) {
      if(sheet == null) return;
      int srcX = index * smileySize;
      // e.g. with 60 codes, index 58 and count 5 is cut to 2.
      if(index + count > smileyCodes.length) {
         count = smileyCodes.length - index;
      }

      g.drawRegion(sheet, srcX, 0, smileySize * count, smileySize, 0, x, y, 0);
   }
}
