package unnamed;

/** The contact shown on a user card. */
public final class UserProfile {
    private final Contact user;

    public UserProfile(Contact user) {
        this.user = user;
    }

    public final Contact getUser() {
        return user;
    }
}
