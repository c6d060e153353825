/*
 * One-shot thread that sends a single record with a given service and status over the client's
 * connection, attaching the client's token; a send failure closes the connection instead of
 * propagating.
 */
package unnamed;

final class SendTask extends Thread {
	private final RecordWriter body;

	private final int service;

	private final long status;

	private final ChatClient session;

	SendTask(ChatClient chatclient, RecordWriter recordwriter, int service, long status) {
		session = chatclient;
		body = recordwriter;
		this.service = service;
		this.status = status;
	}

	public final void run() {
		YmsgSocket connection = ChatClient.getConnection(session);
		try {
			connection.send(body, service, status,
					ChatClient.getToken(session));
		}
		catch (Exception e) {
			connection.close(); // the input thread then ends and reports the lost connection
		}
	}
}
