package unnamed;

import java.util.Vector;

/**
 * A named group of Contact elements that can be open or closed.
 */
public final class EntryGroup {

    private String name;
    private boolean open;
    private Vector entries;

    /**
     * Returns the group's name.
     *
     * @return the group's name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns whether the group is in an open state.
     *
     * @return false if the group is closed
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * Sets the group to open or closed.
     *
     * @param b true if the group is open
     */
    public void setOpen(boolean b) {
        open = b;
    }

    private EntryGroup(String s, boolean b) {
        name = s;
        open = true;
        entries = new Vector();
    }

    /**
     * New groups always start open.
     */
    EntryGroup(String s) {
        this(s, true);
    }

    final void addEntry(Contact p) {
        entries.addElement(p);
    }

    /**
     * Removes the entry at the specified index.
     *
     * @param i index in the group of the entry to be removed
     */
    final void removeEntryAt(int i) {
        // Later entries shift down by one, so indexes taken earlier go stale; an index out of
        // range throws.
        entries.removeElementAt(i);
    }

    final boolean isEmpty() {
        // True only when the group holds no entries.
        return entries.size() > 0 ? false : true;
    }

    /**
     * Returns the entries in this group.
     *
     * @return a vector of the entries in this group
     */
    public Vector getEntries() {
        // Builds a new vector of the same Contact references, so callers can add or remove without
        // changing this group.
        Vector v = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            v.addElement(entries.elementAt(i));
        }
        return v;
    }

    /**
     * Returns the index of the entry with the specified name in this group.
     *
     * @param s the entry's name
     * @return the entry's index, or -1 if not found
     */
    public synchronized int indexOfEntry(String s) {
        // When names repeat, only the first matching entry is found.
        for (int i = 0; i < entries.size(); i++) {
            if (((Contact) entries.elementAt(i)).getName().equals(s)) {
                return i;
            }
        }
        return -1;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        return buf.append("name=").append(name)
                .append(" open?=").append(open).toString();
    }
}
