/*
 * Fixed pool of nodes, all made up front on a free ring and moved to the active ring by add and
 * back by unlink. sort is a stable insertion sort that caches each value's priority in its node.
 * startIteration, next and endIteration walk the active ring, and unlink steps the iterator back
 * so the current element can be removed mid-walk.
 */
package jp.calvotor.puyo15th.math.container;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class PriorityList {

	private final int capacity;
	private int size;
	private final ListNode freeSentinel;
	private final ListNode sentinel;
	private boolean iterating;
	private ListNode iterator;

	// constructor
	public PriorityList(int capacity) {
		super();
		this.capacity = capacity;
		this.freeSentinel = new ListNode(this);
		for (int i = capacity - 1; i >= 0; i--) {
			final ListNode node = new ListNode(this);
			// A fresh node is self-linked, so this unlink changes nothing; the node is then put
			// right after freeSentinel.
			node.prev.next = node.next;
			node.next.prev = node.prev;
			final ListNode target = freeSentinel;
			node.prev = target != null ? target : node;
			node.next = target.next;
			node.prev.next = node;
			node.next.prev = node;
		}
		this.sentinel = new ListNode(this);
	}

	// return the node to the free list
	private void unlink(ListNode node) {
		node.value = null;
		// Moving back to the predecessor lets the next call to next() reach the node that followed
		// the removed one.
		if (iterator == node) {
			iterator = node.prev;
		}
		node.prev.next = node.next;
		node.next.prev = node.prev;
		{
			final ListNode target = freeSentinel;
			node.prev = target != null ? target : node;
			node.next = target.next;
			node.prev.next = node;
			node.next.prev = node;
		}
		size--;
	}

	// clear all nodes
	public final void clear() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		while (true) {
			ListNode node = sentinel.next;
			if (node == sentinel) {
				break;
			}
			unlink(node);
		}
	}

	// add node containing the specified object
	public final void add(Object obj) {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
			DebugLog.println();
		}
		final ListNode node = freeSentinel.next;
		// When the pool is used up, add does nothing and gives no sign that the object was
		// dropped.
		if (node == freeSentinel) {
			return;
		}
		node.value = obj;
		node.prev.next = node.next;
		node.next.prev = node.prev;
		{
			// New nodes go right after the sentinel, so before sorting the newest comes first.
			final ListNode target = sentinel;
			node.prev = target != null ? target : node;
			node.next = target.next;
			node.prev.next = node;
			node.next.prev = node;
		}
		size++;
	}

	public final void sort() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		for (ListNode node = sentinel.next, nextNode; node != sentinel; node = nextNode) {
			// next is saved first because moving the node rewires node.next.
			nextNode = node.next;
			if (DebugLog.debugEnabled) {
				DebugLog.println();
			}
			// Every stored value must implement Prioritized, or the cast throws
			// ClassCastException.
			node.priority = ((Prioritized) node.value).getPriority();
			final int key = node.priority;
			if (node.prev.priority > key) {
				ListNode prev = node.prev;
				// Scans back to the first node with priority at most key, which keeps equal keys
				// in order. For priorities 5 then 3, the 3 passes 5, stops at the sentinel and
				// moves to the front.
				while (prev.priority > key) {
					prev = prev.prev;
				}
				// move node behind prev
				{
					node.prev.next = node.next;
					node.next.prev = node.prev;
					final ListNode target = prev;
					node.prev = target != null ? target : node;
					node.next = target.next;
					node.prev.next = node;
					node.next.prev = node;
				}
			}
		}
	}

	// remove the specified object from the container
	public final boolean remove(Object obj) {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		final ListNode terminator = sentinel;
		ListNode node = terminator;
		do {
			node = node.next;
			if (node == terminator) {
				return false;
			}
		} while (node.value != obj);
		unlink(node);
		return true;
	}

	// begin an iteration
	public final void startIteration() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		iterating = true;
		iterator = sentinel;
	}

	// get the next object in an iteration
	public final Object next() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		// After the end, next keeps returning null until startIteration runs again.
		if (iterator == null) {
			return null;
		}
		iterator = iterator.next;
		if (iterator == sentinel) {
			iterator = null;
			return null;
		}
		return iterator.value;
	}

	// end an iteration
	public final void endIteration() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		iterating = false;
		iterator = null;
	}

}
