/*
 * A countdown holding one value: after start, tick returns true five times and false on the sixth.
 * clear also drops the value; stop keeps it.
 */
package jp.calvotor.puyo15th.field;

final class InputLane {

	int timer;
	int value;

	final InputController owner;

	InputLane(InputController owner) {
		super();
		this.owner = owner;
	}

	final void start(int value) {
		timer = 7;
		this.value = value;
	}

	final void clear() {
		timer = 0;
		value = 0;
	}

	final boolean isActive() {
		return timer > 0;
	}

	final boolean tick() {
		timer--;
		return isActive();
	}

	final void stop() {
		timer = 0;
	}

}
