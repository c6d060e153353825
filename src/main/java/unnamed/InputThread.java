/*
 * Background reader for a ChatClient that starts itself on construction, reads packets from the
 * client's connection in a loop and routes each by service number to an owner handler. How the
 * loop ends decides the follow-up: a null packet closes input and reports the connection lost,
 * while an exception sends an error report instead.
 */
package unnamed;

final class InputThread extends Thread {
	public InputThread(ChatClient chatclient) {
		owner = chatclient;
		stopped = false;
		start();
	}

	public final void run() {
		boolean reportLost = true;
		try {
			do
				if (stopped)
					break;
				else
					try {
						Thread.yield();
						handlePacket(ChatClient.getConnection(owner)
								.readPacket());
					} catch (Exception esub) {
						esub.printStackTrace();
						// The auth-parse failure ends input quietly: onInputClosed still runs, but
						// no lost-connection report is sent.
						if ("Bad parse of auth packet".equals(esub.getMessage())) {
							reportLost = false;
							stopped = true;
							break;
						}
						// Returning here skips onInputClosed and the LOST report; only if the
						// error report itself fails does the loop break and fall through to them.
						try {
							ErrorReport errorreport = new ErrorReport(owner,
									"Source: InputThread", esub);
							new ReportSender(owner)
									.send(errorreport, ReportSender.ERROR);
							return;
						} catch (Exception e2) {
							e2.printStackTrace();
							break;
						}
					}
			while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatClient.onInputClosed(owner);
		if (reportLost) {
			new ReportSender(owner).send(new ChatMessage(this), ReportSender.LOST);
		}
	}

	final void handlePacket(YmsgMessage ymsgmessage) {
		// A null packet only sets stopped, so the run loop exits before the next read.
		if (ymsgmessage == null) {
			stopped = true;
			return;
		}
		NetworkStats.byteCount += ymsgmessage.length;
		if (ymsgmessage.sessionId != 0L)
			ChatClient.setSessionId(owner, ymsgmessage.sessionId);
		// For status -1 packets, services 84 and 2 are handled here alone; any other is logged
		// and, if it carries more than two values, still goes through the normal dispatch below.
		if (ymsgmessage.status == -1L)
			switch (ymsgmessage.service) {
			case 84:
				owner.handleService84(ymsgmessage);
				return;

			case 2:
				owner.handleService2(ymsgmessage);
				return;

			default:
				ChatClient.logError(owner, ymsgmessage, null);
				if (ymsgmessage.values.length <= 2)
					return;
				break;
			}
		switch (ymsgmessage.service) {
		case 2:
			owner.handleService2(ymsgmessage);
			break;

		case 1:
			owner.handleService1(ymsgmessage);
			break;

		case 3:
			owner.handleService3(ymsgmessage);
			break;

		case 4:
			owner.handleService4(ymsgmessage);
			break;

		case 6:
			owner.handleService6(ymsgmessage);
			break;

		// These services, like any unlisted one, are consumed with no handler call.
		case 7:
		case 18:
		case 8:
		case 17:
			break;

		case 11:
			owner.handleService11(ymsgmessage);
			break;

		case 10:
			owner.handleService10(ymsgmessage);
			break;

		case 75:
			owner.handleService75(ymsgmessage);
			break;

		case 240:
			owner.handleService240(ymsgmessage);
			break;

		case 241:
			owner.handleService241(ymsgmessage);
			break;

		case 26:
			owner.handleService26(ymsgmessage);
			break;

		case 198:
			owner.handleService198(ymsgmessage);
			break;

		case 214:
			owner.handleService214(ymsgmessage);
			break;

		case 133:
			owner.handleService133(ymsgmessage);
			break;

		case 132:
			owner.handleService132(ymsgmessage);
			break;

		case 131:
			owner.handleService131(ymsgmessage);
			break;

		case 24:
			owner.handleService24(ymsgmessage);
			break;

		case 25:
			owner.handleService25(ymsgmessage);
			break;

		case 85:
			owner.handleService85(ymsgmessage);
			break;

		case 87:
			owner.handleService87(ymsgmessage);
			break;

		case 84:
			owner.handleService84(ymsgmessage);
			break;

		case 29:
			owner.handleService29(ymsgmessage);
			break;

		case 27:
			owner.handleService27(ymsgmessage);
			break;

		case 28:
			owner.handleService28(ymsgmessage);
			break;

		default:
			break;

		}
	}

	/**
	 * Checked at the top of each loop pass, so setting it takes effect before the next read, not
	 * during a blocked one.
	 */
	public boolean stopped;

	private final ChatClient owner;
}
