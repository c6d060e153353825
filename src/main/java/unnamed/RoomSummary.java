package unnamed;

public final class RoomSummary extends ChatMessage {
	private Room room;
	private Contact[] users;
	public RoomSummary(Object r, String a, String b,String c, Room ap){
		super(r,a,b,c);
		this.room=ap;
	}
	public RoomSummary(Object r, String a, String b,String c, Room ap,Contact[] p_users){
		this(r,a,b,c,ap);
		this.users=p_users;
	}
	public final Room getRoom() {
		return room;
	}
	public final String toString(){
		if (this.users!=null) return super.toString() + " room:" + this.room + " users(size):" + this.users.length;
		else return super.toString() + " room:" + this.room;
	}
}
