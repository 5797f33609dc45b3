/*
 * Fixed-size stack over an array with no bounds checks: pushing past capacity or popping when
 * empty throws ArrayIndexOutOfBoundsException.
 */
package jp.calvotor.puyo15th.math.container;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class ObjectStack {

	private final Object items[];
	private final int capacity;
	private int top;

	public ObjectStack(int capacity) {
		super();
		items = new Object[capacity];
		this.capacity = capacity;
	}

	public final Object pop() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
			DebugLog.println();
		}
		top--;
		Object result = items[top];
		// Clearing the slot stops the array from keeping the popped object reachable.
		items[top] = null;
		return result;
	}

	public final Object get(int index) {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		// Index 0 is the bottom; indexes from size up to capacity return null.
		return items[index];
	}

	public final void push(Object obj) {

		if (DebugLog.debugEnabled) {
			DebugLog.println();
			DebugLog.println();
		}
		items[top] = obj;
		top++;
	}

	public final void clear() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		while (top > 0) {
			pop();
		}
	}

	public final Object peek() {
		if (DebugLog.debugEnabled) {
			DebugLog.println();
		}
		// An empty stack reads index -1 and throws.
		return items[top - 1];
	}

	public final int size() {
		return top;
	}
}
