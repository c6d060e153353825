package unnamed;

import java.util.Date;

public class ChatMessage extends SourcedObject {
    /**
     * Recipient of the message, or null
     */
    private String recipient = null;
    /**
     * Sender of the message
     */
    private String sender = null;
    /**
     * Actual message text
     */
    protected String message = null;
    /**
     * Timestamp of the message, or null if none was given or it could not be
     * parsed
     */
    private Date timestamp;
    /**
     * Stays 0 until setCloseReason is called.
     */
    private long closeReason = 0;
    /** login refusal reason: a String for an unknown user, else a wrong password */
    private Object error;

    public ChatMessage(final Object userInfo) {
        super(userInfo);
    }

    /**
     * @param userInfo
     * @param recipient
     *            Recipient of the message, or null
     * @param sender
     *            Sender of the message
     */
    private ChatMessage(final Object userInfo, final String recipient,
	    final String sender) {
	// Chains to the public one-argument constructor, so the base class gets userInfo before
	// recipient and sender are set.
	this(userInfo);
	this.recipient = recipient;
	this.sender = sender;
    }

    /**
     * @param userInfo
     * @param recipient
     *            Recipient of the message, or null
     * @param sender
     *            Sender of the message
     * @param message
     *            Actual message text
     */
    public ChatMessage(final Object userInfo, final String recipient,
	    final String sender, final String message) {
	this(userInfo, recipient, sender);
	this.message = message;
    }

    /**
     * @param userInfo
     * @param recipient
     *            Recipient of the message, or null
     * @param sender
     *            Sender of the message
     * @param message
     *            Actual message text
     * @param timestamp
     *            Timestamp for the message, in seconds
     */
    public ChatMessage(final Object userInfo, final String recipient, final String sender,
	    final String message, final String timestamp) {
	this(userInfo, recipient, sender, message);
	try {
	    // The timestamp is in seconds and Date wants milliseconds, so "1500" becomes 1,500,000 ms.
	    // A null or non-numeric string throws NumberFormatException and leaves the timestamp null.
	    this.timestamp = new Date(Long.parseLong(timestamp) * 1000);
	} catch (final NumberFormatException e) {
	    this.timestamp = null;
	}
    }

    /**
     * 
     * @return Recipient of the message, or null
     */
    public final String getRecipient() {
	return recipient;
    }

    /**
     * @return the sender
     */
    public String getSender() {
	return sender;
    }

    /**
     * @return the message
     */
    public final String getMessage() {
	return message;
    }

    public final long getCloseReason() {
	return closeReason;
    }

    public final void setCloseReason(final long value) {
	closeReason = value;
    }

    public final Object getError() {
	return error;
    }

    /**
     * No type is checked here; a reader of getError tells a String from other values to decide the
     * refusal reason.
     */
    public final void setError(final Object value) {
	error = value;
    }

    @Override
    public String toString() {
	// Unset fields print as "null", and the timestamp prints through Date.toString.
	final StringBuffer out = new StringBuffer();

	out.append("to:").append(recipient);
	out.append(" from:").append(sender);
	out.append(" message:").append(message);
	out.append(" timestamp:").append(timestamp);

	return out.toString();
    }
}
