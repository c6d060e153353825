package unnamed;

import java.util.NoSuchElementException;

/** Bộ phân chuỗi thành các chuỗi con ngăn cách nhau bằng các kí tự 
 * ngăn cách (delimiters) */
public final class TokenScanner {

    private String source;
    private boolean returnDelimiters;
    private int position = 0;
    private int peekEnd = -1;
    private int length;
    private String delimiters;
    private boolean delimsChanged = false;
    private char maxDelimChar;

    /** Khởi tạo TokenScanner theo chuỗi nguồn và delimiters
     * @param source chuỗi nguồn
     * @param delimiters delimiter cho chuỗi nguồn <code>source</code>
     */
    public TokenScanner(String source, String delimiters)
    {
        this.source = source;
        // A null source throws here; null delimiters are accepted but throw on the first scan.
        length = source.length();
        this.delimiters = delimiters;
        returnDelimiters = false;

        updateMaxDelim();
    }

    /** Tính số token còn lại trong chuỗi.
     * @return số token còn lại
     */
    public final int countTokens() {
        int index = position;
        int count = 0;

        // Works on a local index, so counting never moves the scanner.
        while (index < length) {
            int skip_pos = skipDelimiters(index);
            if (skip_pos < length) {
                index = scanTokenEnd(skip_pos);
                count++;
            } else {
                /* the rest of string is just delimiter chars */
                index = skip_pos;
            }
        }
        return count;
    }

    /** Kiểm tra xem còn token không */
    public final boolean hasMoreTokens()
    {
        /* ignore delimiter changing to enhance the speed */
        final int skipped = skipDelimiters(position);
        final boolean more = skipped < length;

        // Caches the skip so the following nextToken does not scan the delimiters again.
        peekEnd = skipped;
        return more;
    }

    /** Lấy token tiếp theo nếu tồn tại, nếu không còn token, ném 
     * {@link NoSuchElementException}
     * @return token tiếp theo
     */
    public final String nextToken()
    {
         /* add peekEnd value for speed */
        if (peekEnd >= 0 && !delimsChanged) {
            /* skip peekFrom */
            position = peekEnd;
        } else {
            /* from current position */
            position = skipDelimiters(position);
        }
        // Both resets make the cache good for one call only; a later nextToken without
        // hasMoreTokens scans again.
        delimsChanged = false;
        peekEnd = -1;

        // Thrown when only delimiters remain.
        if (position >= length) {
            throw new NoSuchElementException();
        }

        int token_from = position;
        int token_end = scanTokenEnd(token_from);
        String token = source.substring(token_from, token_end);
        /* last */
        position = token_end;
        return token;
    }

    /** lấy token tiếp theo nếu tồn tại dựa vào chuỗi <code>new_delimiter</code> */
    public final String nextToken(String new_delimiters)
    {
        // Marks the cache stale, since a skip stored by hasMoreTokens used the old delimiters. The
        // new set stays for later calls.
        delimiters = new_delimiters;
        /* the next call to the more common method will need to skip. */
        delimsChanged = true;

        updateMaxDelim();

        return nextToken();
    }

    private int scanTokenEnd(int start)
    {
        int end = start;

        while (end < length) {
            char c = source.charAt(end);
            // Characters above maxDelimChar cannot be delimiters, so indexOf is skipped; with ",;"
            // every letter takes the fast path.
            if (c <= maxDelimChar && delimiters.indexOf(c) >= 0) {
                break;
            }
            end++;
        }
        if (returnDelimiters && start == end) {
            char c = source.charAt(end);
            if (c <= maxDelimChar && delimiters.indexOf(c) >= 0) {
                end++;
            }
        }
        return end;
    }

    private void updateMaxDelim() {
        if (delimiters == null) {
            maxDelimChar = 0;
            return;
        }

        char m = 0;
        for (int i = 0; i < delimiters.length(); i++) {
            char c = delimiters.charAt(i);
            if (m < c) {
                m = c;
            }
        }
        maxDelimChar = m;
    }

    private int skipDelimiters(int startPos) {
        if (delimiters == null) {
            throw new NullPointerException();
        }

        int position = startPos;
        /* skip until return token is presented */
        while (!returnDelimiters && position < length) {
            /*
                 * handled fast delimiters check using maxDelimChar
             */
            char c = source.charAt(position);
            // Runs of delimiters are skipped whole, so "a,,b" with "," yields "a" and "b" and no
            // empty token.
            if (c > maxDelimChar || delimiters.indexOf(c) < 0) {
                break;
            }
            position++;
        }
        return position;
    }
}
