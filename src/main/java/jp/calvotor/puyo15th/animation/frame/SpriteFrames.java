/*
 * Drives at most five member sprites, plus an optional main sprite, on layer 23 of a BattleScreen;
 * all of them draw from the screen's stage model. Static tables give a pair of frames, plain and
 * highlighted, for each mode (0 or 1), each slot (0 to 5) and each member. A separate table is
 * chosen depending on whether the global gameStateA is active. buildSprites lays out the sprites
 * with member 0 highlighted, and applyFrames later moves the highlight to another member without
 * rebuilding the layer.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.chardata.RuleData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class SpriteFrames {

    /**
     * Indexed [mode][slot]; buildSprites passes the value to getAltBank to position the members.
     * Example: mode 1, slot 5 gives 23.
     */
    private static final int[] frameTimesA = {21, 22, 22, 22, 22, 26};
    private static final int[] frameTimesB = {21, 24, 24, 24, 24, 23};
    private static final int[][] frameTimes = {frameTimesA, frameTimesB};

    private static final int[][] frameSetD = {{28, 34}, {31, 37}};
    private static final int[][] frameSetE = {{28, 34}, {33, 39}};
    private static final int[][] frameSetF = {{28, 34}, {29, 35}, {30, 36}, {31, 37}};
    private static final int[][] frameSetG = {{28, 34}, {29, 35}, {30, 36}, {32, 38}, {31, 37}};
    private static final int[][] frameSetH = {{28, 34}, {30, 36}, {31, 37}};
    private static final int[][] frameSetI = {{28, 34}, {30, 36}, {32, 38}, {31, 37}};

    private static final int[][][] layerFramesJ = {frameSetD, frameSetF, frameSetI, frameSetI, frameSetI, frameSetG};
    private static final int[][][] layerFramesK = {frameSetE, frameSetF, frameSetI, frameSetI, frameSetI, frameSetG};
    private static final int[][][] layerFramesL = {frameSetD, frameSetH, frameSetH, frameSetH, frameSetH, frameSetF};

    /**
     * Indexed [mode][slot][member][highlighted]. The two tables differ only at mode 0, slot 0,
     * where the second member uses 31/37 in one and 33/39 in the other.
     */
    private static final int[][][][] lookupTableOn = {layerFramesJ, layerFramesL};
    private static final int[][][][] lookupTableOff = {layerFramesK, layerFramesL};

    private EncodedSprite[] sprites = new EncodedSprite[6];

    public SpriteFrames(BattleScreen screen) {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new EncodedSprite();
            sprites[i].setSource(screen.stageModel);
        }
        screen.setEffectVisible(false);
    }

    // The second index of each entry selects the highlighted frame.
    private static int lookupFrame(int mode, int row, int slot, boolean active) {
        // Example: mode 0, slot 0 with gameStateA active gives frameSetD, so member 0 highlighted
        // is 34 and member 1 plain is 31. A member count above the set's length would index past
        // it.
        int[][] table = GameContext.gameStateA.isActive() ? lookupTableOn[mode][row] : lookupTableOff[mode][row];
        return table[slot][active ? 1 : 0];
    }

    public final void applyFrames(int mode, int row, int slot) {
        // Mode 1 with slot 0 leaves the sprites untouched.
        if (slot == 0 && mode == 1) {
            return;
        }
        for (int i = 0; i < RuleData.sizes[mode][slot]; i++) {
            // sprites[0] is the main sprite, so members start at index 1.
            EncodedSprite sprite = sprites[i + 1];
            int currentFrame = sprite.getCurrentIndex();
            int desiredFrame = lookupFrame(mode, slot, i, row == i);
            // Only changed frames are reloaded, so members already on the right frame are left as
            // they are.
            if (currentFrame != desiredFrame) {
                sprite.loadFrame(desiredFrame);
            }
        }
    }

    public final void buildSprites(BattleScreen screen, int mode, int slot) {
        Sprite field = screen.layers[23];
        field.reset();

        // Only mode 0 gets the main sprite, at frame 54 with priority 8 against the members' 16.
        if (mode == 0) {
            EncodedSprite main = sprites[0];
            main.reset();
            main.loadFrame(54);
            main.setPriority(8);
            main.setVisible(true);
            main.setEnabled(true);
            field.add(main);
        }

        for (int i = 0; i < RuleData.sizes[mode][slot]; i++) {
            EncodedSprite sprite = sprites[i + 1];
            sprite.reset();
            sprite.setPriority(16);
            sprite.setVisible(true);
            sprite.setEnabled(true);
            // Member 0 starts highlighted, which matches applyFrames called with row 0.
            int frame = lookupFrame(mode, slot, i, i == 0);
            sprite.loadFrame(frame);
            EncodedSprite.applyPosition(sprite, sprite.getData().getAltBank(frameTimes[mode][slot]), i);
            field.add(sprite);
        }
    }
}
