/*
 * A mutable rectangle of four int edges; nothing keeps left below right or top below bottom.
 */
package jp.calvotor.puyo15th.math;

public final class Rect {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	public Rect(int left, int top, int right, int bottom) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}
