/*
 * Receives incoming chat messages with a type code and returns whether the message was handled.
 */
package com.dalvivia;

import unnamed.ChatMessage;

public interface MessageListener {
	public boolean onMessage(unnamed.ChatMessage message, int type);
}
