package unnamed;

/** The input-mode and letter-case constants of the text input */
public final class Metrics {

	/** input modes: Vietnamese (Telex) and English */
	public static final int MODE_VIETNAMESE = 1;
	/**
	 * Case values start above the mode values, so no case is ever equal to a mode.
	 */
	public static final int MODE_ENGLISH = 2;

	/** letter cases, cycled by #: 'a', 'A', '1' */
	public static final int CASE_LOWER = 3;
	public static final int CASE_UPPER = 4;
	public static final int CASE_DIGITS = 5;
}
