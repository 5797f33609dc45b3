/*
 * Drives nine EncodedSprite channels and twenty-two PositionedSprite cells, which are created once
 * in the constructor on field.blocks[6] and handed together to a SpriteLayout. setupStage prepares
 * one mode. Modes 7 and 10 go through the static layout tables. The other modes clear the layout
 * and bind chosen channels one by one, hidden, to slots in field.sprites. The remaining methods
 * then change the indices, enabled flags and positions of those channels, so calls made after
 * setupStage act on the binding it left in place.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * Sets up the sprite channels drawn over the play field for each stage mode.
 */
public final class StageController
{
    /* preset A, played in mode 7 */
    private static final int[][] presetA = {
        { 0, 0, 0, 1, -1, -1, 2 }
    };

    /* preset B, played in mode 7 */
    private static final int[][] presetB = {
        { 0, 0, 0, 0, -1, -1, 21 }
    };

    /* layout played in mode 10 when style is 1 */
    private static final int[][] layoutA = {
        {  2, 0, 0, 1,  8, 0, 0 },
        { -1, 0, 0, 0,  0, 0, 0 },
        {  1, 0, 0, 0,  6, 0, 0 },
        {  0, 0, 0, 1,  7, 0, 0 }
    };

    /* layout played in mode 10 for any other style */
    private static final int[][] layoutB = {
        {  3, 0, 0, 1,  8, 0, 0 },
        {  2, 0, 0, 1,  9, 0, 0 },
        {  1, 0, 0, 0,  6, 0, 0 },
        {  0, 0, 0, 1,  7, 0, 0 }
    };

    /**
     * Declared with mixed bracket syntax, this is an int[][][] holding both one-row presets;
     * setupStage passes it to the sequencer for mode 7.
     */
    private static final int[][] presets[] = { StageController.presetA, StageController.presetB };

    /**
     * Each wrapper has two elements, the same count as the sprite groups (channels, cells) the
     * sequencer was built with. Only the first element is filled; the second is null.
     */
    private static final int[][][] layoutsA = { StageController.layoutA, null };
    private static final int[][][] layoutsB = { StageController.layoutB, null };

    /**
     * Lookup used by mapIndex; it has 26 entries, so a current index outside 0–25 throws
     * ArrayIndexOutOfBoundsException. For example, index 4 or 5 maps to 25, which refreshHead
     * treats as "disable channel 0", and index 24 maps to 15.
     */
    private static final int[] indexMap = {
        0, 1, 2, 3, 25, 25, 6, 23, 8, 9, 10, 11, 12, 13, 14, 24,
        16, 17, 18, 19, 20, 21, 23, 22, 15, 5
    };

    /**
     * Channel slots 0–8, filled by the constructor; every method indexes into them without bounds
     * checks.
     */
    private EncodedSprite[] channels = new EncodedSprite[9];
    /**
     * Twenty-two cells; setCellState accepts exactly this range of indices, 0–21.
     */
    private PositionedSprite[] cells;
    private SpriteLayout sequencer;

    public StageController(PlayField field)
    {
        for (int i = 0 ; i < 9 ; i++)
        {
            this.channels[i] = new EncodedSprite();
            this.channels[i].attachSprites(field.blocks[6]);
        }

        this.cells = new PositionedSprite[22];
        for (int i = 0 ; i < 22 ; i++)
        {
            this.cells[i] = new PositionedSprite();
            this.cells[i].attachSprites(field.blocks[6]);
        }

        // Both arrays must be fully populated before this point, because the layout receives the
        // array references. Placing PositionedSprite[] inside EncodedSprite[][] compiles only
        // because PositionedSprite is a subtype of EncodedSprite.
        this.sequencer = new SpriteLayout(new EncodedSprite[][] { this.channels, this.cells });
    }

    public final EncodedSprite getChannel(int i)      { return this.channels[i]; }
    public final PositionedSprite getCell(int i)      { return this.cells[i]; }

    public final void refreshHead()
    {
        // The value 25 from the stage cursor hides the head channel instead of being shown. In
        // that case the channel's previous index is left as it was.
        int value = GameContext.menuScene.stageCursor.getCurrent();
        if (value == 25)
        {
            this.channels[0].setEnabled(false);
        }
        else
        {
            this.channels[0].setEnabled(true);
            this.channels[0].setIndex(value);
        }
    }

    public final void applyPieceSet(int choice, int alt)
    {
        // choice selects the rule source (1 → ruleB, 2 → ruleC, 3 → ruleD, 4 → ruleE). alt 0 picks
        // the first getter, and any other alt picks the second. Each case fills channels 0–2 with
        // that getter's values for i = 0..2; for example, choice 3 with alt 1 gives
        // ruleD.getSlotExtra(0..2). Any other choice changes nothing.
        switch (choice)
        {
            case 1:
                if (alt == 0)
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleB.getRank(i));
                }
                else
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleB.getMaxChain(i));
                }
                break;
            case 2:
                if (alt == 0)
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleC.getRank(i));
                }
                else
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleC.getMaxChain(i));
                }
                break;
            case 3:
                if (alt == 0)
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleD.getSlotLevel(i));
                }
                else
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleD.getSlotExtra(i));
                }
                break;
            case 4:
                if (alt == 0)
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleE.getSlotLevel(i));
                }
                else
                {
                    for (int i = 0 ; i < 3 ; i++)
                        this.channels[i + 0].setIndex(GameContext.ruleE.getSlotExtra(i));
                }
                break;
        }
    }

    public final void setChannelFlag(int i, boolean bool)
    {
        // Only channels 0 and 1 can be toggled here; any other i is silently ignored.
        if (i == 0)
        {
            this.channels[0].setEnabled(bool);
        }
        else if (i == 1)
        {
            this.channels[1].setEnabled(bool);
        }
    }

    /* configure channels for the given mode */
    public final void setupStage(PlayField field, int mode, int style)
    {
        // Any mode not listed leaves channels, cells and sprites untouched. Only modes 7 and 10
        // keep the sequencer's content; every other case starts with clearAll before binding
        // channels.
        switch (mode)
        {
            case 7:
                this.sequencer.applyLayout(field, null, StageController.presets);
                // The kind is set after applyLayout, so it is this value, 14, that channels 0–2
                // end up with.
                for (int i = 0 ; i < 3 ; i++)
                    this.channels[i + 0].setKind(14);
                break;

            case 10:
            {
                SpriteLayout seq = this.sequencer;
                // style 1 picks layoutA; every other style, including 0 or negatives, picks
                // layoutB.
                int[][][] layouts = ((style == 1) ? StageController.layoutsA : StageController.layoutsB);
                seq.applyLayout(field, null, layouts);
                field.sprites[7].setVisible(false);
                break;
            }

            case 18:
                this.sequencer.clearAll();
                this.channels[1].setKind(3);
                this.channels[1].setVisible(false);
                // In this mode the style argument is reused as channel 1's index, not as a layout
                // choice.
                this.channels[1].setIndex(style);
                field.sprites[1].attachSprites(this.channels[1]);
                break;

            case 14:
                this.sequencer.clearAll();
                this.channels[0].setKind(0);
                this.channels[0].setVisible(false);
                this.channels[0].setIndex(GameContext.slotStore.getCharacterId(0));
                field.sprites[23].attachSprites(this.channels[0]);
                this.channels[1].setKind(2);
                this.channels[1].setVisible(false);
                this.channels[1].setIndex(GameContext.slotStore.getCharacterId(0));
                field.sprites[24].attachSprites(this.channels[1]);
                // Channels 2–8 take slotTable values 0–6 and bind to field.sprites[16]–[22].
                // getValues() is read on every pass, so it must return at least seven entries.
                for (int i = 0 ; i < 7 ; i++)
                {
                    this.channels[i + 2].setKind(0);
                    this.channels[i + 2].setVisible(false);
                    this.channels[i + 2].setIndex(GameContext.slotTable.getValues()[i]);
                    field.sprites[i + 16].attachSprites(this.channels[i + 2]);
                }
                // Starts at 1, so channels 3–8 are disabled. Channel 2 keeps whatever enabled
                // state it already had.
                for (int i = 1 ; i < 7 ; i++)
                    this.channels[i + 2].setEnabled(false);
                break;

            case 20:
            {
                // The kind is decided from the lock state before clearing, and channels 0 and 1
                // share it: 13 when locked, 11 otherwise.
                int kind = (GameContext.slotStore.isLocked() ? 13 : 11);
                this.sequencer.clearAll();
                this.channels[0].setKind(kind);
                this.channels[0].setVisible(false);
                field.sprites[6].attachSprites(this.channels[0]);
                this.channels[1].setKind(kind);
                this.channels[1].setVisible(false);
                field.sprites[7].attachSprites(this.channels[1]);
                break;
            }

            case 12:
                this.sequencer.clearAll();
                this.channels[0].setKind(5);
                this.channels[0].setVisible(false);
                // Unlike the other cleared modes, these two channels are hidden and disabled but
                // never attached to a sprite slot.
                this.channels[0].setEnabled(false);
                this.channels[1].setKind(5);
                this.channels[1].setVisible(false);
                this.channels[1].setEnabled(false);
                break;

            case 21:
                this.sequencer.clearAll();
                this.channels[0].setKind(4);
                this.channels[0].setVisible(false);
                field.sprites[9].attachSprites(this.channels[0]);
                break;

            case 13:
                // Channel n for n = 1..6 binds to field.sprites[n + 3], which is the pairing
                // updateChannelPair relies on. Channel 0 goes to slot 3 and channel 7 to slot 10;
                // channel 1 also starts disabled, and channel 8 is not touched.
                this.sequencer.clearAll();
                this.channels[0].setKind(3);
                this.channels[0].setVisible(false);
                field.sprites[3].attachSprites(this.channels[0]);
                this.channels[4].setKind(8);
                this.channels[4].setVisible(false);
                field.sprites[7].attachSprites(this.channels[4]);
                this.channels[3].setKind(8);
                this.channels[3].setVisible(false);
                field.sprites[6].attachSprites(this.channels[3]);
                this.channels[2].setKind(8);
                this.channels[2].setVisible(false);
                field.sprites[5].attachSprites(this.channels[2]);
                this.channels[5].setKind(8);
                this.channels[5].setVisible(false);
                field.sprites[8].attachSprites(this.channels[5]);
                this.channels[6].setKind(8);
                this.channels[6].setVisible(false);
                field.sprites[9].attachSprites(this.channels[6]);
                this.channels[1].setKind(8);
                this.channels[1].setVisible(false);
                this.channels[1].setEnabled(false);
                field.sprites[4].attachSprites(this.channels[1]);
                this.channels[7].setKind(9);
                this.channels[7].setVisible(false);
                field.sprites[10].attachSprites(this.channels[7]);
                break;
        }
    }

    public final void updateChannelPair(PlayField field, int slot, int x1off, int y1off, int x2off, int y2off)
    {
        // slot s offsets field.sprites[s + 4] and positions channels[s + 1]. For example, slot 0
        // moves sprite slot 4 together with channel 1, the pair mode 13 binds; valid slots for
        // that binding are 0–5.
        field.sprites[slot + 4].setOffset(x1off, y1off);
        this.channels[slot + 1].setPosition(x2off, y2off);
    }

    public final void setCellState(int idx, int value)
    {
        // Indices outside the 22 cells are ignored without error.
        if ((idx < 0) || (22 <= idx)) return;
        this.channels[3].setIndex(idx);
        // value is clamped from above only. For example, value 5 writes channel 1 and value 0
        // writes channel 0; channel 3 always gets idx as well. value must therefore be at least 0.
        if (value >= 2) value = 1;
        this.channels[0 + value].setIndex(idx);
    }

    public final void setChannelVisible(int channel, boolean bool)
    {
        // This changes the enabled flag, not setVisible, of channel + 2. For example, channel 0
        // reaches channels[2], the first of the seven slot channels bound in mode 14; the valid
        // range is 0–6.
        this.channels[channel + 2].setEnabled(bool);
    }

    public final void setSpecialPiece(PlayField field, int player, int code)
    {
        // The else-if makes this a swap rather than a chain: code 7 becomes 22 and stops there,
        // while code 22 becomes 2.
        if (code == 7)       code = 22;
        else if (code == 22) code = 2;

        if (player == 0)
        {
            this.channels[0].setIndex(code);
            // The target sprite slot is cleared first, so afterwards it holds only this channel.
            field.sprites[2].clearAll();
            field.sprites[2].attachSprites(this.channels[0]);
        }
        else if (player == 1)
        {
            this.channels[1].setIndex(code);
            field.sprites[3].clearAll();
            field.sprites[3].attachSprites(this.channels[1]);
        }
    }

    public final void mapIndex(int player)
    {
        if (player == 0)
        {
            // The channel's own current index is replaced by its mapped value. For example, 7
            // becomes 23, and a second call then turns 23 into 22.
            this.channels[0].setIndex(StageController.indexMap[this.channels[0].getIndex()]);
        }
        else if (player == 1)
        {
            this.channels[1].setIndex(StageController.indexMap[this.channels[1].getIndex()]);
        }
    }

    public final void setSlotValue(int slot, int val)
    {
        // slot + 4 must stay within 0–8, so slot can range from 0 to 4.
        this.channels[slot + 4].setIndex(val);
    }

    public final void setValue(int value)
    {
        this.channels[0].setIndex(value);
    }

    public final void setDualValue(int first, int second)
    {
        // Only the low 16 bits are kept, and any result above 11 becomes 12. For example, 0x10005
        // gives 5, 20 gives 12, and -1 (0xFFFF after masking) gives 12.
        int intmax = (first & 0xFFFF);
        int intmay = (second & 0xFFFF);
        if   ((intmax < 0) || (11 < intmax)) { intmax = 12; }
        if   ((intmay < 0) || (11 < intmay)) { intmay = 12; }
        this.channels[0].setIndex(intmax);
        this.channels[1].setIndex(intmay);
    }

    public final void setSeventhValue(int value)
    {
        // Channel index 7, the channel that mode 13 binds with kind 9 to field.sprites[10].
        this.channels[7].setIndex(value);
    }

    public final void setDecrementedValue(int v)
    {
        // Both channels get the same value, one lower than v; for example, v = 1 gives 0, and v =
        // 0 passes -1 on unchanged.
        v--;
        this.channels[0].setIndex(v);
        this.channels[1].setIndex(v);
    }
}
