/*
 * Low-priority thread, started by its own constructor, that calls refresh on the given client
 * every 20 minutes until stopRequested is set.
 */
package unnamed;

/**
 * Thread that periodically asks the client to refresh.
 * Runs at low priority.
 */
final class PeriodicRefresher extends Thread {

    private final ChatClient owner;
    private int intervalMs;
    public volatile boolean stopRequested;

    public PeriodicRefresher(ChatClient client) {
        owner = client;

        stopRequested = false;
        intervalMs = 20 * 60 * 1000; // milliseconds

        setPriority(MIN_PRIORITY);
        start();
    }

    public void run() {
        try {
            // The first refresh comes only after a full interval; an interrupt just ends the sleep
            // early.
            Thread.sleep(intervalMs);
        } catch (InterruptedException ex) {
        }

        while (!stopRequested) {
            Thread.yield();

            try {
                // Exceptions are swallowed so the loop keeps running.
                owner.refresh();
            } catch (Exception e) {
            }

            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException ex) {
            }
        }
    }
}
