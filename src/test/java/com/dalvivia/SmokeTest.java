/*
 * Logs alice in through the keypad against the stub server, checks that her account has groups,
 * then logs out.
 */
package com.dalvivia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmokeTest {
	@Test
	public void logsInAndOut() throws Exception {
		MidletHarness.startServer();
		MidletHarness.start();
		MidletHarness.login("alice", "alice123");
		assertTrue(Session.instance.connection.getAllGroups().length > 0);
		MidletHarness.logout();
	}
}
