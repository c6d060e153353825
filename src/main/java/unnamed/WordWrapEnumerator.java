package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** Enumerator bẻ chuỗi thành chuỗi có chiều rộng đã định trước, tôn trọng từ */
public final class WordWrapEnumerator implements Enumeration {

    /** Metric object */
    private WrappedText metrics;
    /** Text to wrap */
    private String text;
    /** Độ rộng đã cho trước */
    private int maxWidth;
    /** Vị trí hiện tại */
    private int position = 0;
    private int startOfLine = 0;
    private boolean hasPrefix = false;
    private boolean prefixOpen = false;
    private char lastChar = 0;
    private int startIndex = 0;

    /** Độ dài của text */
    private int length;

    /**
     * @param the_metrics metric dùng để đo kí tự
     * @param the_text text cần bẻ
     * @param max_width độ rộng tối đa của mỗi dòng
     */
    public WordWrapEnumerator(WrappedText the_metrics,
                                String the_text, int max_width)
    {
        this(the_metrics, the_text, max_width, 0);
    }
    
    private WordWrapEnumerator(WrappedText the_metrics,
                                String the_text, int max_width, int dummy)
    {
        metrics = the_metrics;
        text = the_text;
        maxWidth = max_width;
        length = text.length();
        startIndex = 0;
    }

    /**
     * @return <code>true</code> nếu vị trí hiện tại trong chuỗi
     * @return <code>false</code> nếu vị trí hiện tại nằm sau vị trí cuối cùng
     * của chuỗi (text)
     */
    public final boolean hasMoreElements() {
        boolean has_more;

        // Empty text has no elements.
        has_more = position <= length - 1;
        return has_more;
    }

    /**
     * Lấy chuỗi tiếp theo có độ rộng không quá <code>maxWidth</code>
     * 
     * @return chuỗi tiếp theo đã được bẻ
     */
    public final Object nextElement() {
        try {
            int index;
            Object element;
            int max_index = -1;

            int width = 0;

            index = position;

            if (position == 0) {
                width = startIndex;
            }
            // After the end, charAt throws and the catch below reports NoSuchElementException. A
            // line starting with '$' opens a prefix added to each wrapped line until a newline
            // ends it.
            if (!hasPrefix && '$' == text.charAt(index)) {
                hasPrefix = true;
                prefixOpen = true;
            }

            if (!prefixOpen) {
                hasPrefix = false;
            }

            // Width includes the character being tested, so the loop stops on the first one that
            // would pass maxWidth.
            while (index < length &&
                    (width += metrics.charWidth(text.charAt(index))) <= maxWidth) {
                if (text.charAt(index) == ' ') {
                    max_index = index;
                } else if (text.charAt(index) == '\n' || text.charAt(index) == '\r' ||
                        text.charAt(index) == '\n') {
                    prefixOpen = false;
                    max_index = index;
                    break;
                }

                index++;
            }

            if (index == length) {
                position = index;
            } else {
                // Breaks after the last space that fit, keeping the space at the line end; with
                // 5-pixel characters and maxWidth 15, "ab cd" gives "ab " and "cd".
                if (max_index != -1) {
                    position = max_index + 1;
                } else if (max_index <= position) {
                    // a character wider than the line still takes a line of its own
                    position = index > position ? index : index + 1;
                } else {
                    position = max_index;
                }
            }
            // The old startOfLine is read before the assignment, so each substring runs from the
            // previous break to the new one.
            element = text.substring(startOfLine, startOfLine = position);

            if (hasPrefix && ((String) element).charAt(0) != '$') {
                element = "$" + element;
            }

            // A newline ending the line is dropped, and a line of just a newline becomes "". A
            // '\r' breaks the line but stays in it.
            if (((String) element).charAt(((String) element).length() - 1) ==
                    '\n') {
                if (((String) element).length() > 1) {
                    element = ((String) element).substring(0,
                                                        ((String) element).length() - 1);
                } else {
                    element = "";
                }
            }
            return element;
        } catch (IndexOutOfBoundsException e) {
            // Enumeration callers expect NoSuchElementException, so every failure is reported as
            // one.
            throw new NoSuchElementException(e.getMessage());
        } catch (Exception e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
