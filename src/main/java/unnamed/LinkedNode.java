/*
 * Doubly linked node contract: implementers expose and replace their next and previous neighbours.
 */
package unnamed;

public abstract interface LinkedNode {
	public abstract LinkedNode getNext();
	public abstract void setNext(LinkedNode linkednode);
	public abstract LinkedNode getPrev();
	public abstract void setPrev(LinkedNode linkednode);
}
