/*
 * Chat message carrying mail details. One constructor parses a mail number from text; the other
 * takes sender, address and subject and sets the number to 0.
 */
package unnamed;

public final class MailMessage extends ChatMessage {
   private int mailNumber;
   private String subject;
   private String address;

   public MailMessage(Object source, String number) {
      super(source);
      // Integer.parseInt throws NumberFormatException on non-numeric text.
      this.mailNumber = Integer.parseInt(number);
   }

   public MailMessage(Object source, String sender, String address, String subject) {
      super(source, null, sender, null);
      this.mailNumber = 0;
      this.address = address;
      this.subject = subject;
   }

   public final int getMailNumber() {
      return this.mailNumber;
   }

   public final String toString() {
      return new StringBuffer().append(super.toString()).append(" mail:").append(this.mailNumber).append(" addr:").append(this.address).append(" subject:").append(this.subject).toString();
   }
}
