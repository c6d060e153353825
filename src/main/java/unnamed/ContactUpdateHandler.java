/*
 * Updates a known contact's display name from a "ct" message. It reads the contact id and the name
 * fields from the data table, and uses first plus last name when the nickname is blank. It then
 * looks the contact up through the client and renames it.
 */
package unnamed;

import java.util.Hashtable;

/** Strategy cập nhật tên hiển thị của friend khi nhận message loại
 * <code>"ct"</code>
 * @see MessageHandler
 */
final class ContactUpdateHandler implements MessageHandler{

    
    /* nguồn tra cứu friend */
    private final ChatClient client;
    
    /** Khởi tạo {@link ContactUpdateHandler} */
    ContactUpdateHandler(ChatClient client)
    {
        this.client = client;
    }
    
    public final void handleMessage(String messageType, Hashtable data) 
    {
        // Any exception, such as a ClassCastException from a non-String value, ends handling
        // silently.
        try {
            if ("ct".equals(messageType)) {
                String externalId = 
                        (String) data.get("yi");
                if (externalId != null) {
                    String firstname = 
                            (String) data.get("fn");
                    String lastname = 
                            (String) data.get("ln");
                    String nickname = 
                            (String) data.get("nn");
                    // With fn "An" and no ln this gives "An "; with neither it gives " ".
                    String fullname = 
                        (firstname == null ? "" : firstname) + " " +
                        (lastname == null ? "" : lastname);
                    if ((nickname == null)||("".equals(nickname.trim())))
                    {
                        nickname = fullname;
                    }
                    Contact friend = client.getContact(externalId);
                    // A name that trims to empty, such as " ", leaves the current name as it is;
                    // so does an id the client doesn't know.
                    if ((friend != null) && (nickname != null)
                            && (!"".equals(nickname.trim()))) {
                        friend.setName(nickname);
                    }
            
                }
            }
        } catch (Exception e) {
            return;
        }
    }

}
