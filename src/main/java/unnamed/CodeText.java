/*
 * Immutable pair of an integer code and its text, both set once in the constructor.
 */
package unnamed;

public final class CodeText
{
    private int code;
    private String text;

    public CodeText(int code, String text)
    {
        this.code = code;
        this.text = text;
    }

    public final int getCode() {
        return code;
    }

    public final String getText() {
        return text;
    }
}
