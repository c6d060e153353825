/*
 * Background thread that marks the client as running, then refreshes it.
 */
package unnamed;

final class UpdateThread extends Thread {
   private final ChatClient client;

   UpdateThread(ChatClient client) {
      this.client = client;
   }

   public final void run() {
      ChatClient.setRunning(this.client, true);
      ChatClient.refresh(this.client);
   }
}
