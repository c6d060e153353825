package unnamed;

import java.util.Vector;

/** A conference: its room name and the other members in it. */
public final class Conference {
    private final String name;
    private final Vector members = new Vector();

    Conference(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** @return the Contacts in the conference, oneself left out */
    public final Vector getMembers() {
        return members;
    }

    final void addMember(Contact c) {
        removeMember(c.getId());
        members.addElement(c);
    }

    final void removeMember(String id) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (((Contact) members.elementAt(i)).getId().equals(id)) {
                members.removeElementAt(i);
            }
        }
    }

    public final boolean equals(Object o) {
        return o instanceof Conference && ((Conference) o).name.equals(name);
    }

    public final int hashCode() {
        return name.hashCode();
    }
}
