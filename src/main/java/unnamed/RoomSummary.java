/*
 * A chat message that also carries the room it refers to and, optionally, an array of users.
 * toString adds the room, and the user count when users are present.
 */
package unnamed;

public final class RoomSummary extends ChatMessage {
	private Room room;
	private Contact[] users;
	public RoomSummary(Object source, String recipient, String sender,String message, Room room){
		super(source,recipient,sender,message);
		this.room=room;
	}
	public RoomSummary(Object source, String recipient, String sender,String message, Room room,Contact[] users){
		this(source,recipient,sender,message,room);
		this.users=users;
	}
	public final Room getRoom() {
		return room;
	}
	public final String toString(){
		if (this.users!=null) return super.toString() + " room:" + this.room + " users(size):" + this.users.length;
		else return super.toString() + " room:" + this.room;
	}
}
