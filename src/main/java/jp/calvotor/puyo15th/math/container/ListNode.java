/*
 * Node of a circular doubly linked list. Starting self-linked lets it serve as a sentinel, and a
 * priority of Integer.MIN_VALUE stops sort's backward scan there.
 */
package jp.calvotor.puyo15th.math.container;

final class ListNode {

	final PriorityList owner;
	ListNode prev;
	ListNode next;
	int priority;
	Object value;

	public ListNode(PriorityList owner) {
		super();
		this.owner = owner;
		this.prev = this;
		this.next = this;
		this.priority = Integer.MIN_VALUE;
	}

}
