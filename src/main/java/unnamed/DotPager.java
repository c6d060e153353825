/*
 * Shows a centred text label with a row of dots under it on a white backing box, one dot
 * highlighted at a time. The constructor works out every position once. draw paints the box, the
 * label and the dots. advance adds up elapsed-time deltas and moves the highlight one dot each
 * time the total reaches 500, wrapping back to the first dot.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import flob.controller.FontProvider;

public final class DotPager {
	private int dotsX;
	private int dotsY;
	private int textX;
	private int textY;
	private int rectX;
	private int rectY;
	private int rectW;
	private int rectH;
	private int dotCount = 6;
	private int activeDot = 0;
	private String labelText;
	/**
	 * Line height of the shared font, used below to place the dots under the label and to size the
	 * box.
	 */
	private final int fontHeight = FontProvider.getFont().lineHeight();
	private int deltaAccum = 0;

	public final void reset() {
		this.activeDot = 0;
	}

	public DotPager(int screenWidth, int screenHeight, String label) {
		labelText = label;
		// The label sits 20 px above the vertical centre and is centred horizontally.
		int textYpos = screenHeight / 2 - 20;
		int labelWidth = FontProvider.getFont().stringWidth(label);
		int textXpos = (screenWidth - labelWidth) / 2;
		textX = textXpos;
		textY = textYpos;
		// Dots are 16 px wide with 10 px gaps, so six dots give 6*16 + 5*10 = 146 px. This matches
		// the 26 px step in draw.
		int dotsTotalW = (this.dotCount << 4) + (this.dotCount - 1) * 10;
		this.dotsX = (screenWidth - dotsTotalW) / 2;
		this.dotsY = textY + fontHeight + 5;
		// The box height covers the label line, a 5 px gap, the 16 px dot row and a 4 px margin.
		this.rectH = fontHeight + 5 + 16 + 4;
		// The box takes its x and width from whichever is wider, the dot row or the label, with a
		// 2 px margin.
		if (dotsTotalW >= labelWidth) {
			this.rectX = this.dotsX - 2;
			this.rectY = textYpos - 2;
			this.rectW = dotsTotalW + 2;
		} else {
			this.rectX = textXpos - 2;
			this.rectY = textYpos - 2;
			this.rectW = labelWidth + 2;
		}
		try {
			Image.createImage("/dot.png");
			Image.createImage("/blinkdot.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void draw(Graphics gc) {
		gc.setColor(16777215);
		gc.fillRect(rectX, rectY, rectW, rectH);
		if (this.labelText != null) {
			gc.setColor(0);
			FontProvider.getFont().drawString(gc, this.labelText, textX, textY);
		}
		int currX = dotsX;
		for (int i = 0; i < this.dotCount; i++) {
			if (i == this.activeDot) gc.drawImage(StyleResources.loadingHiImage, currX, dotsY, 0);
			else gc.drawImage(StyleResources.loadingImage, currX, dotsY, 0);
			currX += 26;
		}
	}

	public final void advance(int delta) {
		this.deltaAccum += delta;
		if (this.deltaAccum >= 500) {
			// The total is set to zero rather than reduced by 500, so any time beyond 500 is
			// dropped.
			this.deltaAccum = 0;
			this.activeDot = this.activeDot + 1;
			if (this.activeDot >= this.dotCount) this.activeDot = 0;
		}
	}
}
