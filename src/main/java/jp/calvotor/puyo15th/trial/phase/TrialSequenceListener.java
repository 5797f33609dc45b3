/*
 * Callback given to the loading dialog in TrialSequence.init; all three handlers are empty, so
 * cancel and back on that dialog do nothing.
 */
package jp.calvotor.puyo15th.trial.phase;

import jp.calvotor.puyo15th.callback.Callback;

final class TrialSequenceListener implements Callback {
    final TrialSequence owner;

    TrialSequenceListener(TrialSequence owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void cancelRequest() {
    }

    @Override
    public final void onBack() {
    }

}
