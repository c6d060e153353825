package unnamed;

/** An error of the input side, reported through ReportSender. */
public final class ErrorReport extends ChatMessage {
    public ErrorReport(ChatClient client, String source, Exception e) {
        super(client, null, null, source + ": " + e);
    }
}
