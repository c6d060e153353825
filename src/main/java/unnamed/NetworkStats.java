/*
 * Shared static counters: bytes received so far and a port number.
 */
package unnamed;

public final class NetworkStats
{
    public static int byteCount = 0;
    public static int port = 5050;
}
