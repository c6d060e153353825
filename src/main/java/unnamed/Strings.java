/*
 * Looks up display texts by key in a UTF-8 resource of key=value lines. The resource is loaded
 * once on first use, and the language is chosen from the session settings at that moment.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import com.dalvivia.SessionSettings;

/** The texts by key, from /strings_en.txt or, with the Vietnamese setting, /strings_vi.txt */
public final class Strings {

	private static Hashtable texts;

	public static String get(Object key) {
		if (texts == null) {
			texts = load(SessionSettings.getInstance().getVietnamese() ? "/strings_vi.txt" : "/strings_en.txt");
		}
		String text = (String) texts.get(key);
		// A missing key returns the key's own text.
		return text == null ? key.toString() : text;
	}

	private static Hashtable load(String resource) {
		Hashtable table = new Hashtable();
		try {
			InputStream in = Strings.class.getResourceAsStream(resource);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				bytes.write(c);
			}
			in.close();
			String all = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				// Trimming drops a trailing carriage return; the key is everything before the
				// first '=', so the value may itself contain '='.
				String line = all.substring(start, end).trim();
				int eq = line.indexOf('=');
				if (eq > 0) {
					table.put(line.substring(0, eq), line.substring(eq + 1));
				}
				start = end + 1;
			}
		} catch (Exception e) {
			// On any failure, such as a missing resource, the table keeps what was read so far,
			// and get falls back to the keys.
			e.printStackTrace();
		}
		return table;
	}
}
