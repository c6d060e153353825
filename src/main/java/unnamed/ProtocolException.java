package unnamed;

public final class ProtocolException extends Exception
{
    private int errorType;

    public ProtocolException(String s)
    {
        super(s);
    }

    public ProtocolException(int i)
    {
        this("");
        errorType = i;
        System.out.println("yahoo Exception type = " + i);
    }

    public final int getErrorType()
    {
        return errorType;
    }
}
