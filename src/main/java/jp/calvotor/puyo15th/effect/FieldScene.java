/*
 * Draws one player's field around the offscreen buffer's centre: a field sprite playing animation
 * 112, a gauge triangle, the piece sprite, a follow-on sprite and the cell sprites, then an
 * outline quad. Each update first updates the gauge meter. In the upright layout it then moves the
 * sprites from the cursor and the field grid and keeps the outline at buffer size. When the chain
 * controller reports a nonzero height with state 4, it skips the sprites and rotates the outline
 * by that height instead. draw repeats that test and disables the sprites in the rotated case.
 * enter must come before update or draw, since both read the bound PlayerData.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.base_d.android.OffscreenFramebuffer;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.draw.anim.ShapeObject;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * Draws one player's field: a background sprite, a gauge triangle, the player, next and 128 cell
 * sprites, and a frame quad that rotates by the field angle.
 */
public final class FieldScene extends RenderObject
{
    /**
     * Bound in enter and nulled by reset; init and draw dereference it.
     */
    private PlayerData state;
    private int phase;
    /**
     * Sprite for the piece under control, rendered by draw only while cursor.controlling is true.
     */
    private EncodedSprite playerSprite;
    /**
     * Follow-on sprite started from the piece sprite's animation, frame and position when the
     * chain phase reaches 11.
     */
    private EncodedSprite nextSprite;
    private EncodedSprite cellSprites[];
    private QuadShape frameQuad;
    private EncodedSprite fieldSprite;
    /**
     * Gauge triangle, disabled whenever the gauge value is 0.
     */
    private ShapeObject gridMesh;

    /**
     * The gauge meter is updated before any slide method reads its wave and value, and the sprites
     * tick only after their animation and position are set for the frame.
     */
    private void init()
    {
        state.gaugeMeter.update();
        int chainState = state.chainController.getHeight();
        // Same test as draw and BackgroundRenderer.update: a height of 0 or no state 4 selects the
        // upright layout.
        if(chainState == 0 || !state.chainController.hasState(4))
        {
            if(!state.cursor.controlling)
                updateSlideC();
            else
                updateSlideB();
            updatePlayerSprites();
            updateCellSprites();
            layoutBorder();
        } else
        {
            // In the rotated case only the gauge and the outline move; sprite animations and
            // positions are left as they were.
            updateSlideA();
            layoutFrame(chainState);
        }
        playerSprite.tick();
        nextSprite.tick();
        for(int i = 0; i < cellSprites.length; i++)
            cellSprites[i].tick();

    }

    /**
     * Screen rectangle rotated by the field angle. The +1 pushes each corner a pixel past half
     * size: a 640-wide buffer gives x from -321 to 321. Corners go top-left, top-right,
     * bottom-right, bottom-left, as in layoutBorder.
     */
    private void layoutFrame(int amount)
    {
        OffscreenFramebuffer offscreenframebuffer = OffscreenFramebuffer.getInstance();
        int baseW = (offscreenframebuffer.getWidth() >> 1) + 1;
        int baseH = (offscreenframebuffer.getHeight() >> 1) + 1;
        int halfW = -baseW;
        int halfH = -baseH;
        int x0 = SinTable.rotateXOffset(halfW, halfH, amount);
        int y0 = SinTable.rotateYOffset(halfW, halfH, amount);
        int x1 = SinTable.rotateXOffset(baseW, halfH, amount);
        int y1 = SinTable.rotateYOffset(baseW, halfH, amount);
        int x2 = SinTable.rotateXOffset(baseW, baseH, amount);
        int y2 = SinTable.rotateYOffset(baseW, baseH, amount);
        int x3 = SinTable.rotateXOffset(halfW, baseH, amount);
        int y3 = SinTable.rotateYOffset(halfW, baseH, amount);
        frameQuad.setCorners(x0, y0, x1, y1, x2, y2, x3, y3);
    }

    /**
     * The apex is fixed at (0x50000, -0x30000). The two base corners lie 0x1b0000 from it, step to
     * either side, and are turned by angle with SinTable before the apex offset is added back.
     * Example: gauge value 100 gives amount (100 << 17) / 100 = 0x20000 and step 0x10000, so
     * before turning the base runs from -0x10000 to 0x10000 across.
     */
    private void layoutMesh(int amount, int angle)
    {
        int step = amount >> 1;
        // Reduces to -step, and right below reduces to +step.
        int left = 0x50000 - step - 0x50000;
        int x0 = SinTable.rotateX(left, 0x1b0000, angle) + 0x50000;
        int y0 = SinTable.rotateY(left, 0x1b0000, angle) - 0x30000;
        int right = (step + 0x50000) - 0x50000;
        int x1 = SinTable.rotateX(right, 0x1b0000, angle) + 0x50000;
        int y1 = SinTable.rotateY(right, 0x1b0000, angle) - 0x30000;
        // Conversion to screen units happens only after rotation, with toRow for x and toLane for
        // y.
        int apexX = BoardConverter.toRow(0x50000);
        int apexY = BoardConverter.toLane(-0x30000);
        int rightX = BoardConverter.toRow(x1);
        int rightY = BoardConverter.toLane(y1);
        int leftX = BoardConverter.toRow(x0);
        int leftY = BoardConverter.toLane(y0);
        gridMesh.setTriangle(apexX, apexY, rightX, rightY, leftX, leftY);
    }

    /**
     * Unrotated outline matching the buffer size and centred on 0; a 640 by 480 buffer gives
     * corners from (-320, -240) to (320, 240).
     */
    private void layoutBorder()
    {
        OffscreenFramebuffer offscreenframebuffer = OffscreenFramebuffer.getInstance();
        int halfW = offscreenframebuffer.getWidth() >> 1;
        int halfH = offscreenframebuffer.getHeight() >> 1;
        int minW = -halfW;
        int minH = -halfH;
        frameQuad.setCorners(minW, minH, halfW, minH, halfW, halfH, minW, halfH);
    }

    /**
     * A value of 0 hides the gauge. Otherwise the value is scaled so that 100 maps to 0x20000 (50
     * gives 50 * 131072 / 100 = 0x10000), and the wave value becomes the angle.
     */
    private void updateSlideA()
    {
        int angle = state.gaugeMeter.getWave();
        int amount = state.gaugeMeter.getValue();
        if(amount == 0)
            gridMesh.setEnabled(false);
        else
        {
            gridMesh.setEnabled(true);
            layoutMesh((amount << 17) / 100, angle);
        }
    }

    /**
     * Same layout as updateSlideA; init calls it in the upright layout while the cursor is
     * controlling.
     */
    private void updateSlideB()
    {
        int angle = state.gaugeMeter.getWave();
        int amount = state.gaugeMeter.getValue();
        if(amount == 0)
            gridMesh.setEnabled(false);
        else
        {
            gridMesh.setEnabled(true);
            layoutMesh((amount << 17) / 100, angle);
        }
    }

    /**
     * Works from chainController.getFD_ST(). Phase 4 picks an animation from the first link
     * group's mode and places the sprite at that group's first cell. Phase 11 hands the sprite's
     * animation, frame and position to nextSprite. Any other phase changes nothing.
     */
    private void updatePlayerSprites()
    {
        FallingPair fallingpair = state.cursor;
        LinkGroup linkgroup = fallingpair.pieces[0];
        // The cursor angle's upper bits pick the frame for modes 32, 48 and 49; an angle of 0x300
        // gives frame 3.
        int index = fallingpair.angle >> 8;
        boolean special = state.hasSpecialFlag();
        int chainPhase = state.chainController.getFD_ST();
        if(chainPhase == 4)
        {
            playerSprite.setEnabled(true);
            int column;
            int row;
            // Modes 32, 64, 48 and 49 each have their own animation; any other mode falls back to
            // 126 with frame 0.
            if(linkgroup.mode == 32)
            {
                playerSprite.setAnimation(116);
                column = linkgroup.cells[0].offsetX;
                row = linkgroup.cells[0].offsetY;
                playerSprite.setIndex(index);
            } else
            if(linkgroup.mode == 64)
            {
                playerSprite.setAnimation(131);
                column = linkgroup.cells[0].offsetX;
                row = linkgroup.cells[0].offsetY;
                if(linkgroup.hasLink())
                    row += 131072;
                playerSprite.setIndex(0);
            } else
            if(linkgroup.mode == 48 || linkgroup.mode == 49)
            {
                playerSprite.setAnimation(121);
                column = linkgroup.cells[0].offsetX;
                row = linkgroup.cells[0].offsetY;
                playerSprite.setIndex(index);
            } else
            {
                playerSprite.setAnimation(126);
                column = linkgroup.cells[0].offsetX;
                row = linkgroup.cells[0].offsetY;
                playerSprite.setIndex(0);
            }
            int ox = BoardConverter.toColumn(column);
            int oy = BoardConverter.toOffset(row, special);
            playerSprite.setOffset(ox, oy);
            playerSprite.setVisible(false);
            return;
        }
        if(chainPhase == 11)
        {
            // Read before the piece sprite is disabled, so the follow-on keeps its frame and
            // position.
            int anim = playerSprite.getAnimation();
            int frame = playerSprite.getIndex();
            int ox = playerSprite.getOffsetX();
            int oy = playerSprite.getOffsetY();
            playerSprite.setEnabled(false);
            nextSprite.setEnabled(true);
            // Three animations have fixed successors. Any other moves on by one plus a quarter of
            // its frame: animation 116 at frame 5 becomes 116 + 1 + (5 >> 2) = 118.
            if(anim == 113)
                nextSprite.setAnimation(114);
            else
            if(anim == 131)
                nextSprite.setAnimation(132);
            else
            if(anim == 126)
                nextSprite.setAnimation(127);
            else
                nextSprite.setAnimation(anim + 1 + (frame >> 2));
            nextSprite.setStep(1);
            nextSprite.setIndex(0);
            nextSprite.setOffset(ox, oy);
            nextSprite.setVisible(true);
        }
    }

    /**
     * One sprite per field cell. Indexing runs over all 128 cell sprites, one per entry of the
     * 128-cell grid.
     */
    private void updateCellSprites()
    {
        for(int i = 0; i < cellSprites.length; i++)
        {
            // Each sprite follows its grid entry every frame, whatever the entry's state.
            FieldPlayer fieldplayer = state.chainController.m_rensa_fd_bk[i];
            int x = BoardConverter.toRow(fieldplayer.column);
            int y = BoardConverter.toLane(fieldplayer.row);
            cellSprites[i].setOffset(x, y);
            // State 3 parks the sprite on 113, enabled but hidden; the reveal checks below only
            // fire from that 113.
            if(fieldplayer.getState2() == 3)
            {
                cellSprites[i].setAnimation(113);
                cellSprites[i].setVisible(false);
                cellSprites[i].setEnabled(true);
                continue;
            }
            // Without the special flag, a cell is revealed on a change from previous state 1 or 3
            // to state 0; with it, only from 3 to 1.
            if(!state.hasSpecialFlag())
            {
                if(fieldplayer.getPrevState() == 1 && fieldplayer.getState2() == 0 && cellSprites[i].getAnimation() == 113)
                {
                    cellSprites[i].setAnimation(114);
                    cellSprites[i].setStep(1);
                    cellSprites[i].setIndex(0);
                    cellSprites[i].setVisible(true);
                    cellSprites[i].setEnabled(true);
                } else
                if(fieldplayer.getPrevState() == 3 && fieldplayer.getState2() == 0 && cellSprites[i].getAnimation() == 113)
                {
                    cellSprites[i].setAnimation(114);
                    cellSprites[i].setStep(1);
                    cellSprites[i].setIndex(0);
                    cellSprites[i].setVisible(true);
                    cellSprites[i].setEnabled(true);
                } else
                if(cellSprites[i].getAnimation() == 115)
                {
                    if(cellSprites[i].getAnimation() == 115 && cellSprites[i].isFinished())
                    {
                        cellSprites[i].setAnimation(114);
                        cellSprites[i].setStep(1);
                        cellSprites[i].setIndex(0);
                        cellSprites[i].setVisible(true);
                        cellSprites[i].setEnabled(true);
                    }
                } else
                if(fieldplayer.getPrevState() != 5 && fieldplayer.getState2() == 5)
                {
                    cellSprites[i].setAnimation(115);
                    cellSprites[i].setStep(1);
                    cellSprites[i].setIndex(0);
                    cellSprites[i].setVisible(true);
                    cellSprites[i].setEnabled(true);
                    fieldplayer.setState2(5);
                }
                continue;
            }
            // Special-flag path: the same three rules, but the reveal trigger is previous state 3
            // with current state 1.
            if(fieldplayer.getPrevState() == 3 && fieldplayer.getState2() == 1 && cellSprites[i].getAnimation() == 113)
            {
                cellSprites[i].setAnimation(114);
                cellSprites[i].setStep(1);
                cellSprites[i].setIndex(0);
                cellSprites[i].setVisible(true);
                cellSprites[i].setEnabled(true);
                continue;
            }
            if(cellSprites[i].getAnimation() == 115)
            {
                if(cellSprites[i].getAnimation() == 115 && cellSprites[i].isFinished())
                {
                    cellSprites[i].setAnimation(114);
                    cellSprites[i].setStep(1);
                    cellSprites[i].setIndex(0);
                    cellSprites[i].setVisible(true);
                    cellSprites[i].setEnabled(true);
                }
                continue;
            }
            if(fieldplayer.getPrevState() != 5 && fieldplayer.getState2() == 5)
            {
                cellSprites[i].setAnimation(115);
                cellSprites[i].setStep(1);
                cellSprites[i].setIndex(0);
                cellSprites[i].setVisible(true);
                cellSprites[i].setEnabled(true);
                fieldplayer.setState2(5);
            }
        }

    }

    private void updateSlideC()
    {
        int angle = state.gaugeMeter.getWave();
        int amount = state.gaugeMeter.getValue();
        if(amount == 0)
            gridMesh.setEnabled(false);
        else
        {
            gridMesh.setEnabled(true);
            layoutMesh((amount << 17) / 100, angle);
        }
    }

    private void resetState()
    {
        state = null;
        phase = 0;
    }

    /**
     * Sprites are drawn at the buffer centre, so their offsets are relative to it; the outline is
     * drawn at the x and y passed in.
     */
    @Override
    protected final void draw(Graphics graphics, int x, int y)
    {
        int mode = state.chainController.getHeight();
        graphics.bindTextureAndFlush();
        OffscreenFramebuffer offscreenframebuffer = OffscreenFramebuffer.getInstance();
        int w = offscreenframebuffer.getWidth() >> 1;
        int h = offscreenframebuffer.getHeight() >> 1;
        graphics.bindTextureAndFlush();
        fieldSprite.fixPosition();
        fieldSprite.render(graphics, w, h);
        gridMesh.init();
        gridMesh.render(graphics, w, h);
        // In the rotated layout the sprites are switched off rather than drawn, and they stay off
        // until a later update enables them again.
        if(mode != 0 && state.chainController.hasState(4))
        {
            playerSprite.setEnabled(false);
            nextSprite.setEnabled(false);
            for(int k = 0; k < cellSprites.length; k++)
                cellSprites[k].setEnabled(false);

        } else
        if(!state.cursor.controlling)
        {
            nextSprite.fixPosition();
            nextSprite.render(graphics, w, h);
            for(int k = 0; k < cellSprites.length; k++)
            {
                cellSprites[k].fixPosition();
                cellSprites[k].render(graphics, w, h);
            }

        } else
        {
            playerSprite.fixPosition();
            playerSprite.render(graphics, w, h);
            nextSprite.fixPosition();
            nextSprite.render(graphics, w, h);
            for(int k = 0; k < cellSprites.length; k++)
            {
                cellSprites[k].fixPosition();
                cellSprites[k].render(graphics, w, h);
            }

        }
        // Blending is turned off and the clip set to 640 by 480 before the outline, which is drawn
        // last.
        graphics.disableBlend();
        graphics.setClip(0, 0, 640, 480);
        frameQuad.render(graphics, x, y);
    }

    /**
     * Loads every sprite from the registry and starts all of them except the field sprite
     * disabled. It then resets, which clears state, binds the player and runs one init so the
     * first draw already has a layout.
     */
    public final void enter(PlayerData playerdata, RegistryData registrydata)
    {
        fieldSprite.load(registrydata);
        fieldSprite.setAnimation(112);
        playerSprite.load(registrydata);
        playerSprite.setEnabled(false);
        nextSprite.load(registrydata);
        nextSprite.setEnabled(false);
        for(int i = 0; i < cellSprites.length; i++)
        {
            cellSprites[i].load(registrydata);
            cellSprites[i].setEnabled(false);
        }

        reset();
        state = playerdata;
        init();
    }

    @Override
    public final void reset()
    {
        // super.reset runs first, then the player binding and phase are cleared.
        super.reset();
        resetState();
    }

    @Override
    protected final void update()
    {
        // Each update is one full init pass.
        init();
    }

    public FieldScene()
    {
        playerSprite = new EncodedSprite();
        nextSprite = new EncodedSprite();
        // 128 cell sprites; updateCellSprites reads that many entries from
        // the field grid.
        cellSprites = new EncodedSprite[128];
        for(int i = 0; i < cellSprites.length; i++)
            cellSprites[i] = new EncodedSprite();

        frameQuad = new QuadShape();
        fieldSprite = new EncodedSprite();
        gridMesh = new ShapeObject();
    }
}
