package unnamed;

/** A part of a chat line: text, or a smiley when smileyIndex is 0 or more */
public final class Token {

	public int smileyIndex;
	public String text;

	public Token(int smileyIndex, String text) {
		this.smileyIndex = smileyIndex;
		this.text = text;
	}
}
