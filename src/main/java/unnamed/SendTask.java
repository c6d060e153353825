package unnamed;

final class SendTask extends Thread {
	private final RecordWriter handler;

	private final int version;

	private final long tag;

	private final ChatClient session;

	SendTask(ChatClient chatclient, RecordWriter recordwriter, int i, long l) {
		session = chatclient;
		handler = recordwriter;
		version = i;
		tag = l;
	}

	public final void run() {
		YmsgSocket connection = ChatClient.getConnection(session);
		try {
			connection.send(handler, version, tag,
					ChatClient.getToken(session));
		}
		catch (Exception e) {
			connection.close(); // the input thread then ends and reports the lost connection
		}
	}
}
