package unnamed;

/**
 * Checks the client state once a second until stopped.
 */
public final class BackgroundPoller
        implements Runnable {

    public boolean stopRequested;

    /**
     * Sleeps 1 second, checks the client state and loops again.
     */
    public void run() {
        while (!stopRequested) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (ChatClient.getState(null) == ChatClient.ONLINE) {

            }
        }
    }
}
