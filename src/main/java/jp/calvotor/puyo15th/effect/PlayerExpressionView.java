/*
 * Chooses and draws a player's expression animation from the player's state numbers, using a main
 * animation, an effect overlay, a lower layer and a one-slot chain list that can hold the main
 * animation. start must run first: it binds the player and owner data and loads the four children.
 * tick reads the player's state and state2 each frame, switches frames only when the target
 * changes, and ticks the active layers. render positions this sprite from the player's board
 * coordinates, then copies this sprite's scale and palette to each child it draws. playFinish,
 * initialize and isReadyToAdvance let callers start the win or lose pose and wait for animations
 * to finish.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class PlayerExpressionView extends EncodedSprite
{
    private EncodedSprite mainAnim = new EncodedSprite();
    private EncodedSprite effectAnim = new EncodedSprite();
    private EncodedSprite lowerAnim = new EncodedSprite();
    private SpriteList chainAnim = new SpriteList(1);
    private FieldPlayer player;
    private PlayerData owner;
    private boolean altMode;

    /**
     * Each helper resets the child before it sets the flags; setEffectAnim leaves visibility as it
     * was, and setChainAnim ties visibility to enabled.
     */
    private void setMainAnim(boolean enabled, boolean visible) {
        this.mainAnim.reset();
        this.mainAnim.setEnabled(enabled);
        this.mainAnim.setVisible(visible);
    }

    private void setLowerAnim(boolean enabled, boolean visible) {
        this.lowerAnim.reset();
        this.lowerAnim.setEnabled(enabled);
        this.lowerAnim.setVisible(visible);
    }

    private void setEffectAnim(boolean enabled) {
        this.effectAnim.reset();
        this.effectAnim.setEnabled(enabled);
    }

    private void setChainAnim(boolean enabled) {
        this.chainAnim.reset();
        this.chainAnim.setEnabled(enabled);
        this.chainAnim.setVisible(enabled);
    }

    /**
     * Priorities place the main and chain layers at 8, the effect at 16 and the lower layer at 24.
     * The effect is hidden here because setEffectAnim never changes visibility.
     */
    public final void start(RegistryData registryData, PlayerData playerData, FieldPlayer fieldPlayer, boolean alternate) {
        reset();
        this.owner = playerData;
        this.player = fieldPlayer;
        this.altMode = alternate;
        super.load(registryData);
        this.mainAnim.load(registryData);
        this.effectAnim.load(registryData);
        this.lowerAnim.load(registryData);
        this.chainAnim.load(registryData);
        setMainAnim(false, false);
        this.mainAnim.setPriority2(8);
        setLowerAnim(false, false);
        this.lowerAnim.setPriority2(24);
        setEffectAnim(false);
        this.effectAnim.setPriority2(16);
        this.effectAnim.setVisible(false);
        setChainAnim(false);
        this.chainAnim.setPriority2(8);
    }

    @Override // jp.calvotor.puyo15th.sprite2.EncodedSprite
    public final void render(Graphics graphics, int baseX, int baseY) {
        int posX;
        int posY;
        int firstSlotOffset;
        // The rule value selects the coordinate mapping: 8 adds a per-column vertical offset from
        // the owner's chain controller, 11 uses the doubled converters, and any other value uses
        // the plain conversion.
        int phase = GameContext.slotStore.getRule();
        // row is the cell's height (the fall and landing steps move it), so it gives y; lane
        // shifts x.
        if (phase == 8) {
            posX = BoardConverter.toRow(this.player.column + this.player.lane);
            // The cell index is masked to its column 0..7 and picks a group of four entries, using
            // slot 2 of it. Example: column 3 reads entry 14.
            firstSlotOffset = this.owner.chainController.m_ymove_point[((this.player.extra & 7) * 4) + 2].width;
            posY = BoardConverter.toLane(this.player.row + firstSlotOffset);
        } else if (phase == 11) {
            posX = BoardConverter.toRowDoubled(this.player.column + this.player.lane);
            posY = BoardConverter.toLaneDoubled(this.player.row);
        } else {
            posX = BoardConverter.toRow(this.player.column + this.player.lane);
            posY = BoardConverter.toLane(this.player.row);
        }
        // State 17 nudges the sprite 8 right and 7 up; tick shows frame 191 for that same state.
        if (this.player.getState() == 17) {
            posX += 8;
            posY -= 7;
        }
        int playerIndex = this.player.getPlayerIndex();
        // When playerIndex wraps to 0, the player's combo count, scale and position are applied
        // directly. Otherwise, a chain-ready player is rotated by playerIndex and takes
        // playerIndex as the palette offset. In every other case only the position changes, and
        // the earlier scale and palette are kept.
        if (SinTable.wrap(playerIndex) == 0) {
            super.setPaletteOffset(this.player.comboCount);
            super.setScale(this.player.xScale, this.player.yScale);
            super.setOffset(posX, posY);
        } else if (this.player.isChainReady()) {
            super.setOffset(SinTable.rotateX(posX, posY, playerIndex), SinTable.rotateY(posX, posY, playerIndex));
            super.setPaletteOffset(playerIndex);
        } else {
            super.setOffset(posX, posY);
        }
        // The values are read back after setting them, so every child below shares exactly this
        // sprite's position, scale and palette.
        int offsetX = baseX + getOffsetX();
        int offsetY = baseY + getOffsetY();
        int scaleX = getScaleX();
        int scaleY = getScaleY();
        int paletteOffset = getPaletteOffset();
        if (isEnabled()) {
            // The chain list, which tick fills with the main animation, is drawn in place of the
            // main animation so the main layer is not drawn twice.
            if (this.chainAnim.isEnabled()) {
                this.chainAnim.setScale(scaleX, scaleY);
                this.chainAnim.setPaletteOffset(paletteOffset);
                this.chainAnim.render(graphics, offsetX, offsetY);
            } else {
                this.mainAnim.setScale(scaleX, scaleY);
                this.mainAnim.setPaletteOffset(paletteOffset);
                this.mainAnim.render(graphics, offsetX, offsetY);
            }
            if (this.effectAnim.isEnabled()) {
                this.effectAnim.setScale(scaleX, scaleY);
                this.effectAnim.setPaletteOffset(paletteOffset);
                // the effect is drawn one to three times depending on the frame counter
                switch (GameContext.saveData.totalFrames % 6) {
                    case 1:
                    case 5:
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        break;
                    case 2:
                    case 4:
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        break;
                    case 3:
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        this.effectAnim.render(graphics, offsetX, offsetY);
                        break;
                }
            }
            // The lower layer is drawn last, over the others, whenever this sprite is enabled.
            this.lowerAnim.setScale(scaleX, scaleY);
            this.lowerAnim.setPaletteOffset(paletteOffset);
            this.lowerAnim.render(graphics, offsetX, offsetY);
        }
    }

    /**
     * Frame 313 is the win pose and 312 the loss pose; initialize checks for these two frames.
     * Setting state2 to 5 stops tick from replacing this frame while the state is 8.
     */
    public final void playFinish(boolean win) {
        setMainAnim(true, true);
        this.mainAnim.loadFrame(win ? 313 : 312);
        setEffectAnim(false);
        setLowerAnim(false, false);
        this.player.setState2(5);
        if (win) {
            GameContext.resourceLoader.getSoundPlayer().play(10);
        }
    }

    @Override // jp.calvotor.puyo15th.sprite2.EncodedSprite
    public final void tick() {
        // Nothing is updated or ticked while this sprite is hidden.
        if (isVisible()) {
            int animOffset;
            boolean isFinished = this.player.checkFinished();
            int state = this.player.getState();
            if (this.player == null || state == 0 || this.player.getState2() == 7) {
                super.setEnabled(false);
            } else {
                super.setEnabled(true);
                // The chain layer lasts only while state2 is 4; leaving that state turns it off,
                // so a later return to 4 builds it again.
                if (this.player.getState2() != 4 && this.chainAnim.isEnabled()) {
                    setChainAnim(false);
                }
                // For states 1..5 the state itself offsets every frame base below, and state 6
                // uses offset 0. Example: state 3 with state2 1 targets frame 290.
                if ((state > 0 && state <= 5) || state == 6) {
                    int state2 = this.player.getState2();
                    if (state != 6) {
                        animOffset = state;
                    } else {
                        animOffset = 0;
                    }
                    // Start at the player's link flags only for states 1..5 with state2 0, 2 or 4;
                    // otherwise start at 0.
                    int startIndex = state > 0 && state <= 5 && (state2 == 0 || state2 == 2 || state2 == 4) ? this.player.flags : 0;
                    if (state2 == 1) {
                        int frame = this.mainAnim.getCurrentIndex();
                        int targetAnim = animOffset + 287;
                        // The frame is loaded only when it differs from the current one, so a
                        // running animation is not restarted every tick.
                        if (frame != targetAnim) {
                            setMainAnim(true, true);
                            this.mainAnim.loadFrame(targetAnim);
                            setEffectAnim(false);
                            setLowerAnim(false, false);
                        }
                    } else if (state2 == 5) {
                        if (!isFinished) {
                            int frame = this.mainAnim.getCurrentIndex();
                            // An unfinished player uses base 229 in alternate mode or 293
                            // otherwise; a finished player uses 269, whatever the mode.
                            int targetAnim = animOffset + (this.altMode ? 229 : 293);
                            if (frame != targetAnim) {
                                setMainAnim(true, true);
                                this.mainAnim.loadFrame(targetAnim);
                                setEffectAnim(false);
                                setLowerAnim(false, false);
                            }
                        } else {
                            int frame = this.mainAnim.getCurrentIndex();
                            int targetAnim = animOffset + 269;
                            if (frame != targetAnim) {
                                setMainAnim(true, true);
                                this.mainAnim.loadFrame(targetAnim);
                                setEffectAnim(false);
                                setLowerAnim(false, false);
                            }
                        }
                    } else {
                        // Other state2 values rebuild the hidden main animation every tick at the
                        // start index chosen above. Example: normal mode and state 2 give frame
                        // 175, and alternate mode gives 213.
                        setMainAnim(true, false);
                        this.mainAnim.setFrame((this.altMode ? 211 : 173) + animOffset, startIndex);
                        if (state2 == 4) {
                            // The chain's visibility guards this setup so the main animation is
                            // added to the list only once per chain.
                            if (!this.chainAnim.isVisible()) {
                                setChainAnim(true);
                                this.chainAnim.setFrame(268, 0);
                                this.chainAnim.addItem(this.mainAnim);
                                setLowerAnim(true, true);
                                this.lowerAnim.setFrame(262 + animOffset, 0);
                                setEffectAnim(false);
                            }
                        } else {
                            if (state2 == 2) {
                                setEffectAnim(true);
                                // The effect base sits six frames above the matching main base:
                                // 179 follows 173 and 217 follows 211.
                                this.effectAnim.setFrame((this.altMode ? 217 : 179) + animOffset, this.player.flags);
                            } else {
                                setEffectAnim(false);
                            }
                            setLowerAnim(false, false);
                        }
                    }
                } else if (state == 8) {
                    // While state2 is 5, the finish pose from playFinish is left in place.
                    if (this.player.getState2() != 5) {
                        setMainAnim(true, false);
                        this.mainAnim.loadFrame(311);
                        setEffectAnim(false);
                        setLowerAnim(false, false);
                    }
                } else if (9 <= state && state <= 13) {
                    // States 9..13 map to main frames 174..178, and the lower frame 314 is placed
                    // at the player's fall timer.
                    int levelOffset = (this.player.getState() - 9) + 1;
                    int lowerIndex = this.player.fallTimer;
                    setMainAnim(true, false);
                    this.mainAnim.setFrame(173 + levelOffset, 0);
                    setLowerAnim(true, false);
                    this.lowerAnim.setFrame(314, lowerIndex);
                    setEffectAnim(false);
                } else if (state == 14) {
                    int phase = GameContext.slotStore.getRule();
                    // Only rules 3 and 4 change the main animation in state 14; any other rule
                    // leaves it as it was.
                    if (phase != 3) {
                        if (phase == 4) {
                            if (this.player.getState2() == 5) {
                                if (this.mainAnim.isEnabled()) {
                                    this.mainAnim.setEnabled(false);
                                }
                            } else {
                                int frame = this.mainAnim.getCurrentIndex();
                                int count = GameContext.menuScene.getValue(0x7);
                                // The remaining count is clamped to 0..count. Example: count 10
                                // and fallTimer 4 give 6, so frame 169 is placed at index 3 (9 -
                                // 6).
                                int remaining = count - this.player.fallTimer;
                                if (remaining < 0) {
                                    remaining = 0;
                                }
                                if (remaining > count) {
                                    remaining = count;
                                }
                                if (3 <= remaining) {
                                    int frameIndex = 9 - remaining;
                                    // When frame 169 is already loaded, only its index and flags
                                    // are adjusted, so the animation keeps running and is not
                                    // reset.
                                    if (frame == 169) {
                                        if (this.mainAnim.getIndex() != frameIndex) {
                                            this.mainAnim.setIndex(frameIndex);
                                        }
                                        if (!this.mainAnim.isEnabled()) {
                                            this.mainAnim.setEnabled(true);
                                        }
                                        if (this.mainAnim.isVisible()) {
                                            this.mainAnim.setVisible(false);
                                        }
                                    } else {
                                        setMainAnim(true, false);
                                        this.mainAnim.setFrame(169, frameIndex);
                                        setEffectAnim(false);
                                        setLowerAnim(false, false);
                                    }
                                } else {
                                    // A remaining count of 2 shows frame 170, and 1 or 0 shows
                                    // frame 171; both are made visible, while 169 stays hidden.
                                    int targetAnim = remaining == 2 ? 170 : 171;
                                    if (frame == targetAnim) {
                                        if (!this.mainAnim.isEnabled()) {
                                            this.mainAnim.setEnabled(true);
                                        }
                                        if (!this.mainAnim.isVisible()) {
                                            this.mainAnim.setVisible(true);
                                        }
                                    } else {
                                        setMainAnim(true, true);
                                        this.mainAnim.loadFrame(targetAnim);
                                        setEffectAnim(false);
                                        setLowerAnim(false, false);
                                    }
                                }
                            }
                        }
                    } else if (this.player.getState2() == 5) {
                        if (this.mainAnim.getCurrentIndex() != 307) {
                            setMainAnim(true, true);
                            this.mainAnim.loadFrame(307);
                            setEffectAnim(false);
                            setLowerAnim(false, false);
                        }
                    } else if (this.mainAnim.getCurrentIndex() != 306) {
                        setMainAnim(true, true);
                        this.mainAnim.loadFrame(306);
                        setEffectAnim(false);
                        setLowerAnim(false, false);
                    } else {
                        if (!this.mainAnim.isVisible()) {
                            this.mainAnim.setVisible(true);
                        }
                        if (!this.mainAnim.isEnabled()) {
                            this.mainAnim.setEnabled(true);
                        }
                    }
                } else if (15 <= state && state <= 18) {
                    if (state == 17) {
                        setMainAnim(true, false);
                        this.mainAnim.setFrame(191, 2);
                    } else {
                        setMainAnim(false, false);
                    }
                    setEffectAnim(false);
                    setLowerAnim(false, false);
                }
            }
            // The chain list ticks in place of the main animation because the main animation is
            // its item, so the main animation is not ticked twice.
            if (this.chainAnim.isVisible()) {
                this.chainAnim.tick();
            } else {
                this.mainAnim.tick();
            }
            this.lowerAnim.tick();
        }
    }

    /**
     * Returns false only while the main animation holds the win or loss pose from playFinish and
     * that animation has not finished.
     */
    public final boolean initialize() {
        int frame = this.mainAnim.getCurrentIndex();
        return (frame != 312 && frame != 313) || this.mainAnim.isFinished();
    }

    /**
     * Frames 287..292 are the state2 1 animations, 287 plus offsets 0..5. Only these frames make
     * the caller wait for the animation to finish, and they do not hold while the chain layer is
     * showing.
     */
    public final boolean isReadyToAdvance() {
        if (this.chainAnim.isVisible()) {
            return true;
        }
        int frame = this.mainAnim.getCurrentIndex();
        if (287 > frame || frame > 292) {
            return true;
        }
        return this.mainAnim.isFinished();
    }
}
