/*
 * Chat message that also carries a type string and an integer online mode.
 */
package unnamed;

public final class TypedMessage extends ChatMessage
{
    public TypedMessage(Object origin, String recipient, String sender,
                            String msg, String msg_type, String state)
    {
        super(origin, recipient, sender, msg);
        message_type = msg_type;
        // The state string must be decimal integer text; otherwise parseInt throws
        // NumberFormatException and no message is built.
        online_state = Integer.parseInt(state);
    }

    private String message_type;
    private int online_state;

    public final int getMode()
    {
        return online_state;
    }

    public final String getType()
    {
        return message_type;
    }

    public final String toString()
    {
        return super.toString() + " type:" + message_type + " mode:" + online_state;
    }
}
