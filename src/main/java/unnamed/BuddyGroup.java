package unnamed;

/** Message chứa một hoặc nhiều friend cùng tên group */
public final class BuddyGroup extends ChatMessage {

    private Contact[] members;
    private String groupName;

    /** Khởi tạo {@link BuddyGroup} với <code>sender</code> và số thành viên */
    public BuddyGroup(Object sender, int size)
    {
        super(sender);
         
        // Slots start as null; every index read by getSender or toString must be filled through
        // setMember first.
        members = new Contact[size];

        groupName = null;
    }

    /** Khởi tạo {@link BuddyGroup} với <code>sender</code>, một friend và tên group */
    public BuddyGroup(Object sender, Contact contact, String group_name)
    {
        this(sender, 1);
        members[0] = contact;
        groupName = group_name;
    }

    /** Đặt thành viên thứ <code>index</code> */
    public final void setMember(int index, Contact contact)
    {
        members[index] = contact;
    }

    public final String getGroupName()
    {
        return groupName;
    }

    /** Lấy tên của thành viên đầu tiên */
    public final String getSender() {
        // A size of zero throws here, and an unset first slot gives a NullPointerException.
        return members[0].getName();
    }

    public final String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append(super.toString());
        // Lists of several members print only their count; the group name is set only by the
        // single-contact constructor.
        if (members.length > 1) {
            str.append(" list(size):").append(members.length);
        } else {
            str.append(" friend:").append(members[0].getName())
                    .append(" group:").append(groupName);
        }
        return str.toString();
    }
}
