/*
 * Relays the end of a dialog to its owning CharSelectSequence. Both cancel paths return the owner
 * to state 2; onCancel first writes the string from soundManager.getSiteUrl() to the save store.
 */
package jp.calvotor.puyo15th.charselect;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.app.context.GameContext;

final class CharSelectCallback implements Callback {
    final jp.calvotor.puyo15th.charselect.CharSelectSequence owner;

    CharSelectCallback(jp.calvotor.puyo15th.charselect.CharSelectSequence owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        String selected = GameContext.soundManager.getSiteUrl();
        GameContext.saveStore.write(selected);
        owner.setState(2);
    }

    @Override
    public void onBack() {
    }

    @Override
    public void cancelRequest() {
        owner.setState(2);
    }
}
