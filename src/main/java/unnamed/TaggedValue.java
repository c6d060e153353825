package unnamed;

/** An event for a PacketHandler: a value and, for keys, the key code and a tag */
public final class TaggedValue {

	private Object value;
	private int keyCode;
	private int tag;

	public TaggedValue(Object value) {
		this.value = value;
	}

	public TaggedValue(Object value, int keyCode, int tag) {
		this.value = value;
		this.keyCode = keyCode;
		this.tag = tag;
	}

	public Object getValue() {
		return value;
	}

	/** 1 when the text was submitted, 0 when it changed */
	public int getTag() {
		return tag;
	}
}
