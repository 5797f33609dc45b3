/*
 * Shows a two-sprite counter, a badge and a label, both taken from block 6 of the play field. The
 * constructor creates the two sprites once. start puts the badge under cell 11 and the label under
 * cell 12 and leaves both cells inactive. check activates cell 11 once its step value is
 * non-negative and returns true when the badge animation has finished. finish hides both cells.
 * reset and start read the item index from the CharSelectState in scene slot 9 to choose the label
 * frame.
 */
package jp.calvotor.puyo15th.nextpuyo;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.ReleasableComponent;
import jp.calvotor.puyo15th.charselect.state.CharSelectState;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * Counter box with a label for the selected entry.
 */
public final class CounterLayer implements ReleasableComponent {
    /**
     * Hangs under cell 11; whether its animation has finished decides the result of check.
     */
    private EncodedSprite countBadge;
    /**
     * Hangs under cell 12; its frame is indexed by the current item index.
     */
    private EncodedSprite countLabel;

    /**
     * @param context play field to load resources from
     */
    public CounterLayer(final PlayField context) {
        RegistryData theTile = context.getBlock(6);
        countBadge = new EncodedSprite();
        countBadge.setBank(theTile);
        countLabel = new EncodedSprite();
        countLabel.setBank(theTile);
    }

    /**
     * Casts scene slot 9 to CharSelectState; any other type in that slot makes this throw
     * ClassCastException.
     */
    private static CharSelectState currentCounterState() {
        return (CharSelectState) GameContext.sceneTable[9];
    }

    @Override
    public final void reset() {
        int id = currentCounterState().getItemIndex();
        // Changes only the label frame, without clearing or re-attaching it, so the label stays
        // wherever start put it.
        countLabel.setIndexedAnimation(2, id);
    }

    @Override
    public final void start(final PlayField context) {
        int id = currentCounterState().getItemIndex();
        context.cellOrder[11].reset();
        context.cellOrder[12].reset();
        Sprite listItemRoot;
        listItemRoot = context.cellOrder[11];
        listItemRoot.setActive(false);
        EncodedSprite listItem2;
        listItem2 = countBadge;
        listItem2.clear();
        int badgeFrame = 6;
        listItem2.setAnimation(badgeFrame);
        listItemRoot.add(listItem2);
        listItemRoot = context.cellOrder[12];
        listItemRoot.setActive(false);
        listItem2 = countLabel;
        listItem2.clear();
        listItem2.setIndexedAnimation(2, id);
        RegistryData altBank;
        altBank = context.getBlock(5);
        // Takes its layout from block 5, not from the block 6 bank set in the constructor.
        EncodedSprite.applyPosition(countLabel, altBank.getLayout(160), 0);
        listItem2.setPlaying(false);
        listItemRoot.add(listItem2);
    }

    @Override
    public final boolean check(final PlayField context, int parte) {
        Sprite listItemRoot;
        listItemRoot = context.cellOrder[11];
        if (parte >= 0) {
            // setActive runs only while the cell is still invisible, so calling check again on
            // later frames does not activate the cell twice.
            if (!listItemRoot.isVisible()) {
                listItemRoot.setActive(true);
            }
        }
        EncodedSprite listItem2;
        listItem2 = countBadge;
        return listItem2.isFinished();
    }

    @Override
    public final void finish(final PlayField context) {
        Sprite listItemRoot;
        listItemRoot = context.cellOrder[11];
        listItemRoot.setActive(false);
        EncodedSprite listItem2;
        listItem2 = countBadge;
        listItem2.setVisible(false);
        Sprite prevBnrCtner;
        prevBnrCtner = context.cellOrder[12];
        prevBnrCtner.setActive(false);
    }
}
