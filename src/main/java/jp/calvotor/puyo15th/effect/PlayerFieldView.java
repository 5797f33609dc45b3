/*
 * Draws the piece a player holds as up to three piece sprites, two pair overlays, two shadow
 * sprites and four nuisance markers; each piece or pair sprite sits inside its own one-slot
 * SpriteList effect. setup binds resources and the FallingPair board. setState then reads the
 * LinkGroup's mode and its cells' fieldX values and chooses which slots are enabled and which
 * animations they play. updateLayout places every enabled effect at one anchor taken from cell 0,
 * rotated with the field, and positions the markers. update ticks and draw renders the same
 * children in a fixed order, while updateBonus, wrapFixed and isSettled swap slots 0 and 1 between
 * the 174, 204 and 257 animation ranges.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math2.BoardConverter;

public final class PlayerFieldView extends EncodedSprite {
    /**
     * Indexed like pieceEffects; slots 0 and 1 also have a matching pair sprite and pair effect.
     */
    private EncodedSprite[] pieceSprites;
    private SpriteList[] pieceEffects;
    private EncodedSprite[] pairSprites;
    private SpriteList[] pairEffects;
    private EncodedSprite[] shadowSprites;
    private EncodedSprite[] ojamaSprites;
    /**
     * Selects the inline coordinate formulas and the 223 marker range in updateLayout, plus the
     * mode 32 variants in setState.
     */
    private boolean flipped;
    private boolean alternate2;
    /**
     * Piece last given to setState; updateLayout, updateBonus, wrapFixed and isSettled all read
     * it, so setState must run before them.
     */
    private LinkGroup pieceState;
    /**
     * Supplies the field used for rotation and the per-cell blinkTimers that show the markers.
     */
    private FallingPair board;

    public PlayerFieldView() {
        pieceSprites = new EncodedSprite[3];
        pieceEffects = new SpriteList[3];
        for (int i = 0; i < 3; ++i) {
            pieceSprites[i] = new EncodedSprite();
            pieceEffects[i] = new SpriteList(1);
        }
        pairSprites = new EncodedSprite[2];
        pairEffects = new SpriteList[2];
        shadowSprites = new EncodedSprite[2];
        for (int i = 0; i < 2; ++i) {
            pairSprites[i] = new EncodedSprite();
            pairEffects[i] = new SpriteList(1);
            shadowSprites[i] = new EncodedSprite();
        }
        ojamaSprites = new EncodedSprite[4];
        for (int i = 0; i < 4; ++i) {
            ojamaSprites[i] = new EncodedSprite();
        }
    }

    private void setPieceSprite(final int n, final boolean visible, final boolean bool) {
        pieceSprites[n].reset();
        pieceSprites[n].setEnabled(visible);
        pieceSprites[n].setVisible(bool);
    }

    /**
     * Rebuilds slot n from scratch: effect and sprite are reset and enabled together, and for
     * slots 0 and 1 the pair sprite and pair effect are enabled only when both visible and bool2
     * hold. Sprites are added to their effects only when enabled.
     */
    private void setPiece(final int n, final boolean visible, final boolean bool, final boolean bool2) {
        resetPieceEffect(n, visible);
        setPieceSprite(n, visible, bool);
        if (n < 2) {
            resetPairEffect(n, visible && bool2);
            setPairSprite(n, visible && bool2);
        }
        if (visible) {
            pieceEffects[n].add(pieceSprites[n]);
            if (bool2 && n < 2) {
                pairEffects[n].add(pairSprites[n]);
            }
        }
    }

    /**
     * Shows slot 0 with animation 204 + n - 1 and its sprite drawn when b is true, or 174 + n - 1
     * with the sprite hidden when false, inside effect 316. Slot 2 is turned off and slot 1 is
     * left alone; e.g. n = 3 with b true gives 206.
     */
    private void showScore(final int n, final boolean b) {
        setPiece(2, false, false, false);
        final int n2 = n - 1;
        EncodedSprite encodedSprite;
        int i;
        if (b) {
            setPiece(0, true, true, false);
            encodedSprite = pieceSprites[0];
            i = n2 + 204;
        }
        else {
            setPiece(0, true, false, false);
            encodedSprite = pieceSprites[0];
            i = n2 + 174;
        }
        encodedSprite.setAnimation(i);
        pieceEffects[0].setAnimation(316);
    }

    private void setPairSprite(final int n, final boolean visible) {
        pairSprites[n].reset();
        pairSprites[n].setEnabled(visible);
        pairSprites[n].setVisible(false);
    }

    private void resetPieceEffect(final int n, final boolean b) {
        pieceEffects[n].reset();
        pieceEffects[n].setEnabled(b);
        pieceEffects[n].setVisible(false);
    }

    private void resetPairEffect(final int n, final boolean b) {
        pairEffects[n].reset();
        pairEffects[n].setEnabled(b);
        pairEffects[n].setVisible(false);
    }

    /**
     * Turns the phase n2 into an effect frame by dropping its low 8 bits, e.g. 2560 gives frame
     * 10. Some slots are first offset and wrapped by SinTable so they run out of step: by 1024 for
     * mode 48 slot 1 and for mode 49 slots 0 and 2 when cells 1 and 2 differ, by 2048 for mode 64
     * slot 1.
     */
    private int computeAlpha(final int n, final int n2) {
        if ((this.pieceState.mode == 48 && n == 1) || (this.pieceState.mode == 49 && this.pieceState.cells[1].fieldX != this.pieceState.cells[2].fieldX && (n == 0 || n == 2))) {
            return SinTable.wrap(n2 + 1024) >> 8;
        }
        if (this.pieceState.mode == 64 && n == 1) {
            return SinTable.wrap(n2 + 2048) >> 8;
        }
        return n2 >> 8;
    }

    /**
     * Slot 0 with its pair is the only slot shown: animations 192 + n - 1 (variant 0) and 198 + n
     * - 1, in effects 321 and 322.
     */
    private void showSameColorPair(final int n) {
        final int n2 = n - 1;
        this.setPiece(0, true, false, true);
        this.setPiece(1, false, false, false);
        this.setPiece(2, false, false, false);
        this.pieceSprites[0].setAnimationVariant(n2 + 192, 0);
        this.pieceEffects[0].setAnimation(321);
        this.pairSprites[0].setAnimation(n2 + 198);
        this.pairEffects[0].setAnimation(322);
    }

    /**
     * Slot 0 with its pair (variant 1, effects 320 and 319) plus slot 2 (variant 0, effect 318),
     * both from animation 186 + n - 1. Slot 1 is not touched, so callers set it themselves.
     */
    private void showSideCombo(final int n) {
        final int n2 = n - 1;
        this.setPiece(0, true, false, true);
        this.setPiece(2, true, false, false);
        this.pieceSprites[0].setAnimationVariant(n2 + 186, 1);
        this.pieceEffects[0].setAnimation(320);
        this.pieceSprites[2].setAnimationVariant(n2 + 186, 0);
        this.pieceEffects[2].setAnimation(318);
        this.pairSprites[0].setAnimation(n2 + 198);
        this.pairEffects[0].setAnimation(319);
    }

    /**
     * Reconfigures only slot 1: animation 174 + n - 1 in effect 317.
     */
    private void showSingle(final int n) {
        this.setPiece(1, true, false, false);
        this.pieceSprites[1].setAnimation(n - 1 + 174);
        this.pieceEffects[1].setAnimation(317);
    }

    /**
     * Jumps slot n's effect, and its pair effect for slots 0 and 1, to frame 4; it must come after
     * that slot's setPiece call, since setPiece resets the effect.
     */
    private void finishEffect(final int n) {
        this.pieceEffects[n].setIndex(4);
        if (n < 2) {
            this.pairEffects[n].setIndex(4);
        }
    }

    /**
     * n is the phase handed to computeAlpha; b chooses between two vertical offsets for the
     * anchor.
     */
    public final void updateLayout(final int n, final boolean b) {
        int n2;
        int b2;
        if (!this.flipped) {
            n2 = BoardConverter.toColumn(this.pieceState.cells[0].offsetX);
            b2 = BoardConverter.toOffset(this.pieceState.cells[0].offsetY, b);
        }
        else {
            // Worked in 1 << 17 units: offsetX 458752 gives (0 + 393216) * 31 >> 17 = 93, and
            // offsetY 1114112 with b true gives (0 + 786432) * 28 >> 17 = 168.
            n2 = ((this.pieceState.cells[0].offsetX - 458752 << 1) + 393216) * 31 >> 17;
            b2 = ((this.pieceState.cells[0].offsetY + (b ? -1114112 : -1245184) << 1) + 786432) * 28 >> 17;
        }
        int n4 = b2;
        // Pieces that have a link take their vertical anchor from cell 0's offsetY plus 131072
        // through BoardConverter.
        if (this.pieceState.hasLink()) {
            n4 = BoardConverter.toOffset(this.pieceState.cells[0].offsetY + 131072, b);
        }
        final PlayerData field = this.board.getField();
        // This height value serves as the rotation angle; a wrapped angle of 0 skips the rotation.
        final int b3 = field.chainController.getHeight();
        int n5 = n2;
        int n6 = n4;
        // Rotate the anchor point when the field is turned
        if (SinTable.wrap(b3) != 0 && field.chainController.hasState(4)) {
            n5 = SinTable.rotateX(n2, n4, b3);
            n6 = SinTable.rotateY(n2, n4, b3);
        }
        // All enabled effects share one anchor; only their frames differ.
        for (int i = 0; i < 3; ++i) {
            if (this.pieceEffects[i].isEnabled()) {
                this.pieceEffects[i].setPosition(n5, n6);
                this.pieceEffects[i].setIndex(this.computeAlpha(i, n));
                // Mode 65 applies variant 2 again on every layout pass, so slot 0 follows cell 0's
                // current fieldX.
                if (i == 0 && this.pieceState.mode == 65) {
                    this.pieceSprites[i].setAnimationVariant(this.pieceState.cells[0].fieldX - 1 + 192, 2);
                }
            }
            if (i < 2 && this.pairEffects[i].isEnabled()) {
                this.pairEffects[i].setPosition(n5, n6);
                this.pairEffects[i].setIndex(this.computeAlpha(i, n));
            }
        }
        // mode >> 4 bounds the marker loop: 32 gives 2, 48 and 49 give 3, 64 and 65 give 4, the
        // number of ojama sprites.
        for (int j = this.pieceState.mode >> 4, k = 0; k < j; ++k) {
            final int n7 = this.board.blinkTimers[k];
            // A zero timer leaves the marker where it was, and draw skips it.
            if (n7 != 0) {
                int n8;
                int n9;
                int n10;
                if (!this.flipped) {
                    // The shift binds after the subtraction: fieldY 3 gives 2 << 17, and a timer
                    // of 5 gives (5 - 4) << 17 = 131072 before conversion.
                    n8 = BoardConverter.toRow(this.pieceState.cells[k].fieldY - 1 << 17);
                    n9 = BoardConverter.toLane(n7 - 3 - 1 << 17);
                    n10 = this.pieceState.cells[k].fieldX + 244;
                }
                else {
                    n8 = BoardConverter.toRowDoubled(this.pieceState.cells[k].fieldY - 1 << 17);
                    n9 = BoardConverter.toLaneDoubled(n7 - 3 - 1 << 17);
                    n10 = this.pieceState.cells[k].fieldX + 223;
                }
                this.ojamaSprites[k].setPosition(n8, n9);
                this.ojamaSprites[k].setAnimation(n10);
            }
        }
    }

    /**
     * Must run before setState and draw, since it sets board. Priorities are 28 for shadows, 30
     * for markers, 32 for pieces and 36 for pairs; shadows and markers start disabled, and
     * setOjamaVisible enables the markers.
     */
    public final void setup(final RegistryData registryData, final FallingPair board, final boolean flipped, final boolean alternate2) {
        super.setResource(registryData);
        this.board = board;
        for (int i = 0; i < 3; ++i) {
            this.pieceSprites[i].setResource(registryData);
            this.pieceEffects[i].setResource(registryData);
            this.pieceSprites[i].reset();
            this.pieceSprites[i].setVisible(false);
            this.pieceSprites[i].setPriority(32);
            this.pieceEffects[i].reset();
            this.pieceEffects[i].setVisible(false);
            this.pieceEffects[i].setPriority(32);
        }
        for (int j = 0; j < 2; ++j) {
            this.pairSprites[j].setResource(registryData);
            this.pairEffects[j].setResource(registryData);
            this.shadowSprites[j].setResource(registryData);
            this.pairSprites[j].reset();
            this.pairSprites[j].setVisible(false);
            this.pairSprites[j].setPriority(36);
            this.pairEffects[j].reset();
            this.pairEffects[j].setVisible(false);
            this.pairEffects[j].setPriority(36);
            this.shadowSprites[j].reset();
            this.shadowSprites[j].setVisible(false);
            this.shadowSprites[j].setPriority(28);
            this.shadowSprites[j].setEnabled(false);
        }
        for (int k = 0; k < 4; ++k) {
            this.ojamaSprites[k].setResource(registryData);
            this.ojamaSprites[k].reset();
            this.ojamaSprites[k].setVisible(false);
            this.ojamaSprites[k].setPriority(30);
            this.ojamaSprites[k].setEnabled(false);
        }
        this.flipped = flipped;
        this.alternate2 = alternate2;
    }

    /**
     * A fieldX of 0 in cell 0 turns off all three slots. A mode not listed below keeps the
     * previous layout, and b only matters for mode 32.
     */
    public final void setState(final LinkGroup pieceState, final boolean b) {
        this.pieceState = pieceState;
        if (this.pieceState.cells[0].fieldX == 0) {
            this.setPiece(0, false, false, false);
            this.setPiece(1, false, false, false);
            this.setPiece(2, false, false, false);
            return;
        }
        switch (this.pieceState.mode) {
            default: {
                break;
            }
            case 65: {
                final int n3 = this.pieceState.cells[0].fieldX;
                this.setPiece(0, true, false, false);
                this.setPiece(1, false, false, false);
                this.setPiece(2, false, false, false);
                this.pieceSprites[0].setAnimationVariant(n3 - 1 + 192, 2);
                this.pieceEffects[0].setAnimation(325);
                break;
            }
            case 32: {
                final int n4 = this.pieceState.cells[0].fieldX;
                final int n5 = this.pieceState.cells[1].fieldX;
                if (!this.flipped) {
                    // Unflipped mode 32 shows slots 0 and 1 unless b is false and both cells
                    // match; in that case showSideCombo is used and slot 1 is switched off.
                    if (b || n4 != n5) {
                        this.showScore(n4, b);
                        this.showSingle(n5);
                    }
                    else {
                        this.showSideCombo(n4);
                        this.setPiece(1, false, false, false);
                    }
                }
                else if (this.alternate2) {
                    this.showScore(n4, b);
                    this.showSingle(n5);
                }
                else {
                    // Flipped without alternate2: slots 0 and 1 each get a 212-based animation, in
                    // effects 241 and 242.
                    this.setPiece(2, false, false, false);
                    this.setPiece(0, true, false, false);
                    this.pieceSprites[0].setAnimation(n4 - 1 + 212);
                    this.pieceEffects[0].setAnimation(241);
                    this.setPiece(1, true, false, false);
                    this.pieceSprites[1].setAnimation(n5 - 1 + 212);
                    this.pieceEffects[1].setAnimation(242);
                }
                break;
            }
            case 48: {
                final int n6 = this.pieceState.cells[0].fieldX;
                final int n7 = this.pieceState.cells[2].fieldX;
                if (n6 == n7) {
                    this.showSameColorPair(n6);
                }
                else {
                    this.showSideCombo(n6);
                    this.showSingle(n7);
                    // Comes after showSingle, because that call resets slot 1's effect.
                    this.finishEffect(1);
                }
                break;
            }
            case 49: {
                final int n8 = this.pieceState.cells[0].fieldX;
                final int n9 = this.pieceState.cells[1].fieldX;
                if (n8 == n9) {
                    this.showSameColorPair(n8);
                }
                else {
                    this.showSideCombo(n8);
                    // Comes before showSingle, which resets only slot 1, so these jumps on slots 0
                    // and 2 stay in place.
                    this.finishEffect(0);
                    this.finishEffect(2);
                    this.showSingle(n9);
                }
                break;
            }
            case 64: {
                final int n10 = this.pieceState.cells[0].fieldX;
                final int n11 = this.pieceState.cells[2].fieldX;
                final int n12 = n10 - 1;
                final int n13 = n11 - 1;
                // Both slots 0 and 1 show their pairs; slot 1 uses variant 8 of the same effects.
                this.setPiece(0, true, false, true);
                this.setPiece(1, true, false, true);
                this.setPiece(2, false, false, false);
                this.pieceSprites[0].setAnimationVariant(n12 + 192, 1);
                this.pieceEffects[0].setAnimation(323);
                this.pairSprites[0].setAnimation(n12 + 198);
                this.pairEffects[0].setAnimation(324);
                this.pieceSprites[1].setAnimationVariant(n13 + 192, 1);
                this.pieceEffects[1].setAnimationVariant(323, 8);
                this.pairSprites[1].setAnimation(n13 + 198);
                this.pairEffects[1].setAnimationVariant(324, 8);
                break;
            }
        }
    }

    /**
     * Draws relative to this sprite's offset, copying its scale into the effects on every call.
     * Effects are drawn in the order 0, 2, 1 and then the pairs, the same order update ticks them
     * in.
     */
    @Override
    public final void draw(final Graphics graphics, final int n, final int n2) {
        final int n3 = n + this.getOffsetX();
        final int n4 = n2 + this.getOffsetY();
        final int n5 = this.getScaleX();
        final int n6 = this.getScaleY();
        if (this.isEnabled()) {
            for (int i = 0; i < 2; ++i) {
                this.shadowSprites[i].render(graphics, n3, n4);
            }
            for (int j = 0; j < 4; ++j) {
                // Markers are drawn only while their blink timer is nonzero.
                if (this.board.blinkTimers[j] != 0) {
                    this.ojamaSprites[j].render(graphics, n3, n4);
                }
            }
            this.pieceEffects[0].setScale(n5, n6);
            this.pieceEffects[2].setScale(n5, n6);
            this.pieceEffects[1].setScale(n5, n6);
            this.pairEffects[0].setScale(n5, n6);
            this.pairEffects[1].setScale(n5, n6);
            this.pieceEffects[0].render(graphics, n3, n4);
            this.pieceEffects[2].render(graphics, n3, n4);
            this.pieceEffects[1].render(graphics, n3, n4);
            this.pairEffects[0].render(graphics, n3, n4);
            this.pairEffects[1].render(graphics, n3, n4);
        }
    }

    /**
     * c true shows slot 0 on its 204-range animation and hides slot 1, but a slot 0 already on 204
     * to 208 is not reassigned. c false puts both slots on the 174 range, hidden; e.g. cell 0
     * fieldX 2 with c true and animation 174 gives 205.
     */
    public final void updateBonus(final boolean c) {
        final int b = this.pieceSprites[0].getAnimation();
        final int n = this.pieceState.cells[0].fieldX - 1;
        final int n2 = this.pieceState.cells[1].fieldX - 1;
        if (c) {
            if (b < 204 || 208 < b) {
                this.pieceSprites[0].setAnimation(n + 204);
                this.pieceSprites[1].setAnimation(n2 + 174);
            }
            this.pieceSprites[0].setVisible(true);
            this.pieceSprites[1].setVisible(false);
        }
        else {
            this.pieceSprites[0].setAnimation(n + 174);
            this.pieceSprites[1].setAnimation(n2 + 174);
            this.pieceSprites[0].setVisible(false);
            this.pieceSprites[1].setVisible(false);
        }
    }

    public final void setOjamaVisible(final boolean b) {
        for (int i = 0; i < 4; ++i) {
            this.ojamaSprites[i].setEnabled(b);
        }
    }

    /**
     * fieldX 1 to 5 gives animations 257 to 261, the range isSettled watches for.
     */
    public final void wrapFixed(final int n) {
        this.pieceSprites[n].setAnimation(this.pieceState.cells[n].fieldX - 1 + 257);
        this.pieceSprites[n].setVisible(true);
    }

    /**
     * Children advance only while this view is visible.
     */
    @Override
    public final void update() {
        if (this.isVisible()) {
            this.shadowSprites[0].tick();
            this.shadowSprites[1].tick();
            for (int i = 0; i < 4; ++i) {
                this.ojamaSprites[i].tick();
            }
            this.pieceEffects[0].tick();
            this.pieceEffects[2].tick();
            this.pieceEffects[1].tick();
            this.pairEffects[0].tick();
            this.pairEffects[1].tick();
        }
    }

    public final LinkGroup getPieceState() {
        return this.pieceState;
    }

    /**
     * Polled: slots 0 and 1 on animations 257 to 261 are swapped once finished (slot 0 to 204 +
     * fieldX - 1, shown; slot 1 to 174 + fieldX - 1, hidden), and an unfinished one makes the
     * result false. Slots on any other animation count as settled; e.g. slot 0 on 259 with fieldX
     * 3 becomes 206.
     */
    public final boolean isSettled() {
        boolean b = true;
        for (int i = 0; i < 2; ++i) {
            final int b2 = this.pieceSprites[i].getAnimation();
            final int n = this.pieceState.cells[i].fieldX - 1;
            if (257 <= b2 && b2 <= 261) {
                if (this.pieceSprites[i].isFinished()) {
                    if (i == 0) {
                        this.pieceSprites[i].setAnimation(n + 204);
                        this.pieceSprites[i].setVisible(true);
                    }
                    else {
                        this.pieceSprites[i].setAnimation(n + 174);
                        this.pieceSprites[i].setVisible(false);
                    }
                }
                else {
                    b = false;
                }
            }
        }
        return b;
    }
}
