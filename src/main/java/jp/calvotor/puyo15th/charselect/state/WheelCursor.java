/*
 * Holds the rules wheel position for CharSelectState as a visible step plus a rotation index over
 * 12 entries. Each turn plays sound 27, and so does a direct step change.
 */
package jp.calvotor.puyo15th.charselect.state;

import jp.calvotor.puyo15th.app.context.GameContext;

final class WheelCursor {
    final CharSelectState owner;

    int step;

    int index;

    public WheelCursor(CharSelectState owner) {
        this.owner = owner;
        step = 0;
        index = 0;
    }

    void setStep(int i) {
    	if (this.step != i) {
    		GameContext.resourceLoader.getSoundPlayer().playSe(27);
    	}

    	this.step = i;
    }

    // Moving past the first or last visible step rotates the 12-entry wheel instead
    void turn(boolean flag) {
        if (step == 0 && flag) {
        	// Adding 12 before subtracting keeps the result non-negative: index 0 turned up
        	// becomes 11.
        	this.index = (index + 12 - 1) % 12;
        } else if (step == 3 && !flag) {
        	this.index = (index + 1) % 12;
        } else {
        	// Inside the edges only the visible step moves, up decreasing it.
        	this.step = flag ? step - 1 : step + 1;
        }

        GameContext.resourceLoader.getSoundPlayer().playSe(27);
    }
}
