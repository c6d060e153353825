package unnamed;

/** A conference event: invitation, join, decline, leave or message. */
public final class ConferenceMessage extends ChatMessage {
    public ConferenceMessage(Conference conference, String sender, String text) {
        super(conference, null, sender, text);
    }

    public final Conference getConference() {
        return (Conference) getSource();
    }
}
