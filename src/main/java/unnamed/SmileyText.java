/*
 * Turns a chat message into display lines made of text and smiley tokens. wrapFormattedText strips
 * escape sequences and formatting tags, then tokenize splits the rest into smiley and text tokens,
 * with splitLines cutting text at carriage returns. The tokens are packed into MessageLine
 * objects, with text measured in the current FontProvider font and each smiley charged a fixed
 * width.
 */
package unnamed;

import flob.controller.FontProvider;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SmileyText {
	static {
		// A failed load is ignored, which leaves buzzImage null.
		try {
			buzzImage = Image.createImage("/buzz.png");
		} catch (Exception e) {
		}
	}

	/**
	 * The width in pixels charged for each smiley when deciding whether it still fits on the line.
	 */
	private static short smileySize = 19;

	/**
	 * Strips escape sequences and font, bold, underline and italic tags from
	 * the text, then wraps its text and smiley tokens into lines narrower than
	 * maxWidth. Returns null if there is nothing to show.
	 */
	public static Vector wrapFormattedText(final String sender, String text, final int maxWidth) {
		final Vector lines = new Vector();

		for (int j = 0; j < text.length(); j++) {
			System.out.print((int) text.charAt(j) + " ");
		}

		final StringBuffer formattedText = new StringBuffer();
		int loc = 0;

		while (loc < text.length()) {
			try {
				char start = text.charAt(loc);
				if (start == '\u001b')// ESC
				{
					// An escape sequence is dropped up to and including the next 'm', so ESC [ 1 m
					// vanishes; with no later 'm', only the ESC character is skipped.
					final int end = text.indexOf('m', loc);
					if (end != -1) {
						loc = end + 1;
					} else {
						loc++;
					}
					continue;
				}
				if (start == '<') {
					final int end = text.indexOf('>', loc);
					if (end != -1) {
						// Tags whose lowercased content begins with font are dropped whole, as are
						// the opening and closing b, u and i tags below.
						if (text.substring(loc + 1, end).toLowerCase().startsWith("font")) {
							loc = end + 1;
							continue;
						}

						final String ts = text.substring(loc + 1, end).toLowerCase();
						if (ts.equals("b") || ts.equals("u") || ts.equals("i")) {
							loc = end + 1;
							continue;
						}

						else if (ts.equals("/b") || ts.equals("/u") || ts.equals("/i")) {
							loc = end + 1;
							continue;
						}

						else {
							// Any other tag is kept verbatim, brackets included, and is laid out
							// as ordinary text.
							formattedText.append(text.substring(loc, end + 1));
							loc = end + 1;
							continue;
						}

					} else {
						formattedText.append(text.charAt(loc++));
						continue;
					}
				}
				formattedText.append(text.charAt(loc++));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		text = formattedText.toString();

		final Vector substrs = tokenize(text);
		// When nothing is left after stripping and tokenizing, the result is null rather than an
		// empty Vector.
		if (substrs.size() == 0) {
			return null;
		}
		final int arrayLen = substrs.size();

		// get name width
		int lineWidth = 0;
		int lw;
		MessageLine currentLine = new MessageLine();

		// The sender name, measured with its colon, takes up room on the first line before any
		// text.
		if (sender != null) {
			lw = measureWidth(sender + ":");
			lineWidth = lw;
			currentLine.setSender(sender);
		}

		for (int i = 0; i < arrayLen; i++) {
			final Token currentElement = (Token) substrs.elementAt(i);
			boolean separatedByNewLine = false;

			// A text token that directly follows another text token was split off at a carriage
			// return, so it starts a new line.
			if (i != 0) {
				if (((Token) substrs.elementAt(i - 1)).smileyIndex < 0) {
					separatedByNewLine = true;
				}
			}
			// if it's just plain text
			if (currentElement.smileyIndex < 0) {
				String substr = currentElement.text;
				if (separatedByNewLine) {
					lines.addElement(currentLine);
					currentLine = new MessageLine(null);
					lineWidth = 0;
				}

				lw = measureWidth(substr);

				// Splits the text until the rest fits. A break index of 0 means no usable break
				// fits in the remaining room, so the current line is pushed and the whole string
				// is retried on an empty line.
				while (lineWidth + lw >= maxWidth) {
					final int subStringChar = findBreakIndex(maxWidth - lineWidth, substr);
					if (subStringChar == 0) {
						lineWidth = 0;
						lw = measureWidth(substr);
						lines.addElement(currentLine);
						currentLine = new MessageLine(null);
					} else {
						final String chunk = substr.substring(0, subStringChar);
						lineWidth = 0;
						substr = substr.substring(subStringChar, substr.length());
						currentLine.addPart(new Token(-1, chunk));
						lines.addElement(currentLine);
						currentLine = new MessageLine(null);

						if (substr.equals("")) {
							break;
						} else {
							lw = measureWidth(substr);
						}
					}
				}
				if (!substr.equals("")) {
					final Token t = new Token(-1, substr);
					currentLine.addPart(t);
					lineWidth += lw;
					// Only the last token closes the final line; any other line stays open for the
					// tokens that follow.
					if (i == arrayLen - 1) {
						lines.addElement(currentLine);
					}
				}
			}

			// if it's smiley
			else {
				// A smiley that would reach maxWidth moves to a fresh line: at 90 of 100 pixels,
				// adding 19 passes the limit.
				if (lineWidth + smileySize >= maxWidth) {
					lineWidth = 0;
					lines.addElement(currentLine);
					currentLine = new MessageLine(null);
				}

				currentLine.addPart(currentElement);

				if (i == arrayLen - 1) {
					lines.addElement(currentLine);
				}

				lineWidth += smileySize;
			}

		}

		return lines;
	}

	/**
	 * Truncates by cutting the float's string form at the decimal point, so 3.7f becomes "3.7" and
	 * then 3; text that does not parse gives 0.
	 */
	public static int toInt(final float value) {
		String sx = value + "";
		final int t = sx.indexOf(".");
		if (t > 0) {
			sx = sx.substring(0, t);
		}
		try {
			return Integer.parseInt(sx);
		} catch (final Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static int measureWidth(final String text) {
		if (text == null) {
			return 0;
		}

		return FontProvider.getFont().stringWidth(text);
	}

	private static int findBreakIndex(final int availableSpace, final String string) {
		final int stringLen = string.length();
		int spaceIndex = -1;
		int strSlicePixelLen;

		// Measures growing prefixes. At the first prefix that reaches availableSpace, it breaks at
		// the last space seen, or mid-word at cnt if that space is more than 5 characters back.
		// With no space seen, an overflow at cnt 7 returns 7 but one at cnt 3 returns 0.
		for (int cnt = 1; cnt < stringLen; cnt++) {
			if (' ' == string.charAt(cnt)) {
				spaceIndex = cnt;
			}

			strSlicePixelLen = measureWidth(string.substring(0, cnt));
			if (strSlicePixelLen >= availableSpace) {
				if (cnt - spaceIndex > 5) {
					return cnt;
				}
				return spaceIndex < 0 ? 0 : spaceIndex;
			}
		}
		return stringLen;
	}

	private static Vector splitLines(final String input) {
		int pos = 0;
		int oldpos = 0;
		final String delimiter = "\r";
		final Vector res = new Vector();

		// Each carriage return ends a piece, so empty pieces between adjacent returns are kept but
		// nothing is added after a trailing one: a, CR, CR, b, CR yields a, an empty string and b.
		do {
			pos = input.indexOf(delimiter, oldpos);
			if (pos >= 0) {
				res.addElement(input.substring(oldpos, pos));
				oldpos = pos + delimiter.length();
			}
		} while (pos >= 0);

		if (oldpos <= input.length() - 1) {
			res.addElement(input.substring(oldpos, input.length()));
		}

		return res;
	}

	// Splits a string into text and smiley tokens
	private static Vector tokenize(final String string) {
		final String lower = string.toLowerCase();
		final Vector res = new Vector();
		int position = 0;
		StringBuffer temp = new StringBuffer();

		while (position < lower.length()) {
			boolean foundMatch = false;

			// Codes are tried from the end of the table, so a later entry beats an earlier one
			// matching at the same place; ":))" becomes one smiley, not ":)" plus text.
			for (int i = smileyCodes.length - 1; i >= 0; i--) {
				if (lower.startsWith(smileyCodes[i], position)) {
					position += smileyCodes[i].length();
					// Pending text is flushed before the smiley token so the tokens keep the
					// message's order.
					if (!temp.toString().equals("")) {
						final Vector dd = splitLines(temp.toString());
						for (int m = 0; m < dd.size(); m++) {
							res.addElement(new Token(-1, (String) dd.elementAt(m)));
						}
					}
					res.addElement(new Token(i, ""));
					foundMatch = true;
					temp = new StringBuffer();
					break;
				}
			}
			// On reaching the last character, it is appended, the pending text is flushed and the
			// tokens are returned at once.
			if (position == string.length() - 1) {
				temp.append(string.charAt(position));
				final Vector dd = splitLines(temp.toString());
				for (int m = 0; m < dd.size(); m++) {
					res.addElement(new Token(-1, (String) dd.elementAt(m)));
				}
				return res;
			}
			if (!foundMatch) {
				temp.append(string.charAt(position));
				position++;
			}
		}

		return res;
	}

	/**
	 * Matched against the lowercased text; each entry's position is the smileyIndex its tokens
	 * carry.
	 */
	private static String[] smileyCodes = { ":)", ":-/", ":-o", ">:)", "o:-)", ":-&", "(:|", "@-)", ":)]", "x_x",
			":(", ":x", "x-(", ":((", ":-b", ":-$", "=p~", ":^o", ":-c", ":!!", ";)", ":\">", ":->", ":))", "=;",
			"[-(", ":-?", ":-w", "~x(", "\\m/", ":d", ":-p", "b-)", ":|", "i-)", ":o)", "#-o", ":-<", ":-h", ":-bd",
			";;)", ":-*", ":-s", "/:)", "8-|", "8-}", "=d>", ">:p", ":-t", ":-q", ">:d<", "=((", "#:-s", "=))", "l-)",
			"<:-p", ":-ss", "<):)", "8->", "^#(^" };
	public static Image buzzImage; // see above
}
