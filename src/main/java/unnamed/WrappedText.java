/*
 * Abstract font whose subclasses supply width measurement and drawing, on which the shared methods
 * build word wrapping and multi-line drawing. wrap splits text into lines no wider than a pixel
 * limit; drawLines and measureHeight then lay those lines out at a fixed spacing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class WrappedText {
	public abstract int charWidth(char c);

	public abstract int stringWidth(String s);

	public abstract int lineHeight();

	public abstract void drawChar(Graphics g, char c, int x, int y);

	public abstract void drawCharAligned(Graphics g, char c, int x, int y,
			int align);

	public abstract void drawString(Graphics g, String s, int x, int y);

	public abstract void drawStringAligned(Graphics g, String s, int x, int y,
			int align);
	
	private static boolean isWrapSpace(char c) { 
		return (c == ' ') || (c == '\n');
	}

	/**
	 * Lines break at spaces and newlines, and each newline forces a break, so two in a row give an
	 * empty line. With 10-pixel characters and i = 50, "ab cd ef" yields "ab cd" and "ef", because
	 * adding the following space makes 60 > 50.
	 */
	public final Vector wrap(String s, int i) {
		Vector vector = new Vector();
		int k = 0;
		while (k < s.length()) {
			int j = k;
			int end = k;
			while (k < s.length() && !isWrapSpace(s.charAt(k)))
				k++;
			int l = stringWidth(s.substring(j, k));
			if (l > i) {
				// first word alone is too wide: cut it character by character
				do
					k--;
				while ((l -= stringWidth(String.valueOf(s.charAt(k)))) > i);
				if (k == j) // not even one character fits: it takes the line alone
					k++;
				end = k;
			} else {
				boolean flag = false;
				while (!flag) {
					int i1 = k;
					while (k < s.length() && (s.charAt(k) == ' '))
						k++;
					if (k == s.length()) {
						end = i1;
						flag = true;
					} else {
						switch (s.charAt(k)) {
						case '\n':
							end = i1;
							k++;
							flag = true;
							break;
							
						default:
							if (stringWidth(s.substring(j, k)) > i) {
								end = i1;
								flag = true;
							}
							break;
						}
					}
					if (!flag) {
						int j1 = k;
						do
							k++;
						while (k < s.length() && !isWrapSpace(s.charAt(k)));
						// A word that does not fit is left for the next line, which starts at its
						// first character.
						if (stringWidth(s.substring(j, k)) > i) {
							end = j1;
							k = j1;
							flag = true;
						}
					}
				}
			}
			vector.addElement(s.substring(j, end));
		}
		return vector;
	}

	public final int drawLines(Graphics g, Vector vector, int x, int y, int lineSpacing,
			int align) {
		int lineY = y;
		for (int k1 = 0; k1 < vector.size(); k1++) {
			drawStringAligned(g, (String) vector.elementAt(k1), x, lineY, align);
			lineY += lineSpacing;
		}

		// The height is lineHeight + (n - 1) × lineSpacing: 3 lines with height 12 and spacing 15
		// give 42; an empty vector gives lineHeight - lineSpacing.
		return vector.size() * lineHeight() + (vector.size() - 1)
				* (lineSpacing - lineHeight());
	}

	public final int measureHeight(Vector vector, int lineSpacing) {
		return vector.size() * lineHeight() + (vector.size() - 1)
				* (lineSpacing - lineHeight());
	}
}
