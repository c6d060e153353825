package unnamed;

/**
 * The letters of the keypad keys (multi-tap), the accent variants the * key
 * cycles through, and the Telex rewrite of the word being typed (Vietnamese).
 */
public final class CharCycler {

	/** vowels a â ă e ê i o ô ơ u ư y, lower case then upper case */
	private static final String LOWER = "a\u00e2\u0103e\u00eaio\u00f4\u01a1u\u01b0y";
	/** each vowel with huyền, sắc, hỏi, ngã, nặng (the tone keys f s r x j) */
	private static final String LOWER_TONED = "\u00e0\u00e1\u1ea3\u00e3\u1ea1\u1ea7\u1ea5\u1ea9\u1eab\u1ead"
			+ "\u1eb1\u1eaf\u1eb3\u1eb5\u1eb7\u00e8\u00e9\u1ebb\u1ebd\u1eb9\u1ec1\u1ebf\u1ec3\u1ec5\u1ec7"
			+ "\u00ec\u00ed\u1ec9\u0129\u1ecb\u00f2\u00f3\u1ecf\u00f5\u1ecd\u1ed3\u1ed1\u1ed5\u1ed7\u1ed9"
			+ "\u1edd\u1edb\u1edf\u1ee1\u1ee3\u00f9\u00fa\u1ee7\u0169\u1ee5\u1eeb\u1ee9\u1eed\u1eef\u1ef1"
			+ "\u1ef3\u00fd\u1ef7\u1ef9\u1ef5";
	/**
	 * Holds 24 vowels: 0-11 lower case and 12-23 the same vowels in upper case. So v % 12 gives
	 * the lower vowel and v / 12 gives the case.
	 */
	private static final String VOWELS = LOWER + upper(LOWER);
	/**
	 * Holds five toned forms per vowel, so vowel v with tone t sits at v * 5 + t - 1.
	 */
	private static final String TONED = LOWER_TONED + upper(LOWER_TONED);
	/** the plain letter of each vowel */
	private static final String PLAIN = "aaaeeiooouuyAAAEEIOOOUUY";
	/** Telex marks: plain vowel, key, marked vowel (aa â, aw ă, ee ê, oo ô, ow ơ, uw ư) */
	private static final String MARKS = "aa\u00e2aw\u0103ee\u00eaoo\u00f4ow\u01a1uw\u01b0";
	/** z takes the tone away, f s r x j put one on */
	private static final String TONE_KEYS = "zfsrxj";

	private static final String[] KEYS = { " ", ".,?!'\"-:;()@/", "abc", "def", "ghi", "jkl", "mno", "pqrs",
			"tuv", "wxyz" };
	/** the Vietnamese letters added to keys 2, 3, 6 and 8 */
	private static final String[] KEYS_VI = { "", "", "\u0103\u00e2", "\u0111\u00ea", "", "", "\u00f4\u01a1",
			"", "\u01b0", "" };

	/**
	 * The characters key 0-9 cycles through: letters in the case of the case
	 * mode (only the digit in the '1' mode), Vietnamese letters too when
	 * vietnamese, then the digit.
	 */
	public static char[] charsFor(int key, int caseMode, boolean vietnamese) {
		int n = key - '0';
		if (n < 0 || n > 9) {
			return null;
		}
		String s = String.valueOf((char) key);
		// Digit mode keeps only the digit. For example, key '2' in lower case with vietnamese
		// gives a b c ă â 2.
		if (caseMode != Metrics.CASE_DIGITS) {
			s = KEYS[n] + (vietnamese ? KEYS_VI[n] : "") + s;
			if (caseMode == Metrics.CASE_UPPER) {
				s = upper(s);
			}
		}
		return s.toCharArray();
	}

	/**
	 * The accent variants of a letter, the same array for the letter and each
	 * of its variants, ending with the plain letter (a: à á ả ã ạ â ầ ... ă ằ
	 * ... a); null when the letter has none.
	 */
	public static char[] charsFor(char c) {
		int v = vowel(c);
		if (v < 0) {
			if (c == 'd' || c == '\u0111') {
				return "\u0111d".toCharArray();
			}
			if (c == 'D' || c == '\u0110') {
				return "\u0110D".toCharArray();
			}
			return null;
		}
		char p = PLAIN.charAt(v);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < VOWELS.length(); i++) {
			if (PLAIN.charAt(i) == p) {
				if (VOWELS.charAt(i) != p) {
					s.append(VOWELS.charAt(i));
				}
				// Each vowel sharing the plain letter adds its marked form, unless that form is
				// the plain letter, followed by its five toned forms. The plain letter closes the
				// cycle.
				s.append(TONED.substring(i * 5, i * 5 + 5));
			}
		}
		return s.append(p).toString().toCharArray();
	}

	/** the character a full-keyboard key code types */
	public static char nextChar(int keyCode) {
		return (char) keyCode;
	}

	/**
	 * Telex: the word with the key c typed after its last character: aa â, aw
	 * ă, ee ê, oo ô, ow ơ (uo ươ), uw ư, dd đ; s f r x j put the tone on the
	 * word's vowel, z takes it away; the same mark twice undoes it. Otherwise
	 * the word with c added.
	 */
	public static String replaceWord(char last, char c, String word) {
		int n = word.length() - 1;
		// An upper-case ASCII key is folded to lower case for matching, but the appended c keeps
		// its case.
		char k = (c >= 'A' && c <= 'Z') ? (char) (c + 32) : c;
		if (k == 'd' && (last == 'd' || last == 'D')) {
			// Assumes last is the word's final character. After d, a d gives đ; after D, it gives
			// Đ.
			return word.substring(0, n) + (last == 'd' ? '\u0111' : '\u0110');
		}
		int v = vowel(last);
		if (v >= 0) {
			for (int j = 0; j < MARKS.length(); j += 3) {
				// A marked vowel matches through its plain letter. So â followed by a finds the aa
				// entry and maps back to itself, which is the undo case.
				if (MARKS.charAt(j) == PLAIN.charAt(v % 12) && MARKS.charAt(j + 1) == k) {
					// Adding v / 12 * 12 keeps the case. For example, A with w gives 2 + 12 = 14,
					// which is Ă.
					int to = LOWER.indexOf(MARKS.charAt(j + 2)) + v / 12 * 12;
					String head = word.substring(0, n);
					if (to == v) { // undo: the plain vowel and the key
						return head + toned(VOWELS.indexOf(PLAIN.charAt(v)), tone(last)) + c;
					}
					// A w that makes ơ right after u also turns the u into ư (uo becomes ươ).
					// Index 8 is ơ, and 10 and 22 are ư and Ư.
					if (k == 'w' && to % 12 == 8 && n > 0 && (word.charAt(n - 1) | 0x20) == 'u') {
						head = word.substring(0, n - 1) + VOWELS.charAt(word.charAt(n - 1) == 'u' ? 10 : 22);
					}
					return head + toned(to, tone(last));
				}
			}
		}
		int t = TONE_KEYS.indexOf(k);
		// the last group of vowels of the word
		int e = n;
		while (e >= 0 && vowel(word.charAt(e)) < 0) {
			e--;
		}
		// If c is not a tone key, or the word has no vowel to carry the tone, c is just appended.
		if (t < 0 || e < 0) {
			return word + c;
		}
		int b = e;
		while (b > 0 && vowel(word.charAt(b - 1)) >= 0) {
			b--;
		}
		char[] w = word.toCharArray();
		if (b < e && b > 0) { // the u of qu and the i of gi belong to the consonant
			char q = (char) (w[b - 1] | 0x20), p = (char) (w[b] | 0x20);
			if ((q == 'q' && p == 'u') || (q == 'g' && p == 'i')) {
				b++;
			}
		}
		int pos = -1;
		for (int i = b; i <= e; i++) {
			// A vowel whose index differs from its plain letter's is â, ă, ê, ô, ơ or ư. If there
			// are several, the last one found takes the tone.
			if (LOWER.indexOf(PLAIN.charAt(vowel(w[i]) % 12)) != vowel(w[i]) % 12) {
				pos = i; // a vowel with a hat or horn takes the tone
			}
		}
		if (pos < 0) {
			// Without a hat or horn, a consonant after the vowels puts the tone on the last vowel.
			// Three vowels put it on the middle one, and otherwise it goes on the first: hoa with
			// s gives hóa, toan with s gives toán.
			pos = e < n ? e : (e - b == 2 ? b + 1 : b);
		}
		int old = 0;
		for (int i = b; i <= e; i++) {
			if (tone(w[i]) > 0) {
				old = tone(w[i]);
			}
			// Every vowel of the group loses its tone before the new one is set, so the group
			// carries at most one tone.
			w[i] = toned(vowel(w[i]), 0);
		}
		if (old == t) { // the same tone again, or z without a tone
			return new String(w) + c;
		}
		w[pos] = toned(vowel(w[pos]), t);
		return new String(w);
	}

	/** the vowel index (0-23) of a plain or toned vowel, or -1 */
	private static int vowel(char c) {
		int i = VOWELS.indexOf(c);
		if (i < 0) {
			i = TONED.indexOf(c);
			if (i >= 0) {
				i /= 5;
			}
		}
		return i;
	}

	/** 0 for no tone, 1-5 for huyền, sắc, hỏi, ngã, nặng */
	private static int tone(char c) {
		int i = TONED.indexOf(c);
		return i < 0 ? 0 : i % 5 + 1;
	}

	private static char toned(int vowel, int tone) {
		return tone == 0 ? VOWELS.charAt(vowel) : TONED.charAt(vowel * 5 + tone - 1);
	}

	/** upper case of the ASCII and Vietnamese letters */
	private static String upper(String s) {
		char[] a = s.toCharArray();
		for (int i = 0; i < a.length; i++) {
			char c = a[i];
			if (c == '\u01b0') {
				a[i] = '\u01af';
			} else if (c >= '\u0100') {
				// Here the capital sits at the even code point, so clearing bit 0 gives it. ư is
				// the exception: its capital Ư sits one below.
				a[i] = (char) (c & 0xfffe);
			} else if ((c >= 'a' && c <= 'z') || c >= '\u00e0') {
				a[i] = (char) (c - 32);
			}
		}
		return new String(a);
	}
}
