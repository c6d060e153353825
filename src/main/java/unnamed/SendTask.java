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
		try {
			ChatClient.getConnection(session).send(handler, version, tag,
					ChatClient.getToken(session));
		}
		catch (Exception e) {
		}
	}
}
