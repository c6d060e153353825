/*
 * Checked protocol error built from a message or a numeric type; the numeric form leaves the
 * message empty and prints the type.
 */
package unnamed;

public final class ProtocolException extends Exception
{
    private int errorType;

    public ProtocolException(String s)
    {
        super(s);
    }

    public ProtocolException(int errorType)
    {
        this("");
        this.errorType = errorType;
        System.out.println("yahoo Exception type = " + errorType);
    }

    public final int getErrorType()
    {
        return errorType;
    }
}
