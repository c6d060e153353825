package unnamed;

/** One contact of the roster with its presence. */
public final class Contact {
    private final String id;
    private String name;
    /** custom status message or null */
    String status;
    /** 0 available, 2 busy */
    int statusCode;
    boolean online;

    Contact(String id) {
        this.id = id;
        this.name = id;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getStatus() {
        return status;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final boolean isOnline() {
        return online;
    }
}
