package unnamed;

/** The input-mode and letter-case constants of the text input */
public final class Metrics {

	/** input modes: Vietnamese (Telex) and English */
	public static final int gapSmall = 1;
	public static final int gapMedium = 2;

	/** letter cases, cycled by #: 'a', 'A', '1' */
	public static final int gapMedium2 = 3;
	public static final int gapSmall2 = 4;
	public static final int gapTiny = 5;
}
