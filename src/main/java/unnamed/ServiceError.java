/*
 * Chat message holding an error text and a service id; toString prints the text in quotes and the
 * id in hex, so 255 shows as 0xff.
 */
package unnamed;

public final class ServiceError extends ChatMessage {

    private int serviceId;

    public ServiceError(Object src, String message, int serviceId) {
        super(src);
        this.message = message;
        this.serviceId = serviceId;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Error: message=\"")
                .append(message).append("\" service=0x")
                .append(Integer.toHexString(serviceId));
        return s.toString();
    }
}
