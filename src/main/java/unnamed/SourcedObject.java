package unnamed;

/** Đối tượng được khởi tạo cùng với 1 <code>source</code> */
public class SourcedObject {

    /** source khi khởi tạo */
    private transient Object source;
    
    /** Khởi tạo source cho {@link SourcedObject}
     * @param the_source source, không được <code>null</code>
     */
    public SourcedObject(Object the_source)
    {
        // Rejecting null here means getSource never returns null.
        if (the_source == null) {
            throw new IllegalArgumentException("null source");
        }
        source = the_source;
    }
    
    /**
     * @return the source
     */
    public final Object getSource() {
        return source;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // getClass gives the runtime class, so subclasses print their own name.
        buffer.append(this.getClass().getName()).append("[source=")
                .append(source).append("]");
        return buffer.toString();
    }
}
