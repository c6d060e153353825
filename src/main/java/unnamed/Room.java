package unnamed;

/** A chat room (only named by RoomSummary). */
public final class Room {
}
