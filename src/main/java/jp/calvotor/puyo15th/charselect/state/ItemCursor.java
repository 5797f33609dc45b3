/*
 * Tracks the selected character icon for CharSelectState, keeps the previous index and plays sound
 * 27 when the selection changes.
 */
package jp.calvotor.puyo15th.charselect.state;

import jp.calvotor.puyo15th.app.context.GameContext;

final class ItemCursor {
    final jp.calvotor.puyo15th.charselect.state.CharSelectState owner;

    int prevIndex;

    int index;

    public ItemCursor(jp.calvotor.puyo15th.charselect.state.CharSelectState owner) {
        this.owner = owner;
        prevIndex = 0;
        index = 0;
    }

    /**
     * prevIndex is overwritten even when i equals index; the result reports whether the selection
     * moved.
     */
    boolean setIndex(int i) {
    	boolean changed = index != i;

        prevIndex = index;
        index = i;

        if (changed) {
        	GameContext.resourceLoader.getSoundPlayer().playSe(27);
        }

        return changed;
    }
}
