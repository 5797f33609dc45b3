/*
 * Plays a two-frame result animation on a BattleScreen's layer 21. The constructor binds the
 * sprite to the screen's model and hides the layer. start clears the layer and adds the sprite at
 * frame 52. isSequenceDone, polled while the sprite is visible, moves it to frame 53 with cue 21
 * and reports done on the next poll.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class ResultSequence {
    private EncodedSprite sequencer = new EncodedSprite();

    public ResultSequence(BattleScreen screen) {
        this.sequencer.setRegistry(screen.stageModel);
        screen.setEffectVisible(false);
    }

    public static void stopResultSprite(BattleScreen screen) {
        screen.layers[21].reset();
    }

    public final boolean isSequenceDone() {
        if (this.sequencer.isVisible()) {
            if (this.sequencer.getCurrentIndex() == 53) {
                return true;
            }
            this.sequencer.loadFrame(53);
            GameContext.resourceLoader.getPlayer().play(21);
        }
        return false;
    }

    public final void start(BattleScreen screen) {
        ResultSequence.stopResultSprite(screen);
        this.sequencer.reset();
        this.sequencer.loadFrame(52);
        screen.layers[21].add(this.sequencer);
    }
}
