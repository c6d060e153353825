/*
 * Sends a raw string over the session's connection and discards any exception, so callers never
 * learn that a send failed.
 */
package com.dalvivia;

public final class MessageSender
{
    public final void sendMessage(String message)
    {
        try
        {
            Session.instance.connection.send(message);
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }
}
