package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.draw.anim.ShapeObject;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math2.BoardConverter;

/**
 * Builds per-column wall and floor quads from the water wave points, shifted by the water
 * surface scroll.
 */
public final class BackgroundRenderer extends RenderObject
{
    /**
     * Read by init and update; reset sets it to null, so update must not run before enter has
     * bound a player again.
     */
    private PlayerData state;
    /**
     * One surface band per strip, stored at the index of the strip's left wave point.
     */
    private ShapeObject wallMeshes[];
    /**
     * Upper floor strips share the wall band's index and lower strips sit 32 slots further on,
     * which is why 64 meshes are made.
     */
    private ShapeObject floorMeshes[];

    private void init()
    {
        // Combined with the -0x10000 applied per point below, a wave width w ends up at w + scroll
        // - 0x8000 in fixed point.
        int base = 0x8000 + state.fieldTimers.scroll;
        // Fixed-point x of the current strip's left side, advanced by 0x8000 per strip so
        // neighbouring strips share an edge: the first strip's right side, toRow(-0x8000), is also
        // the second strip's left side.
        int edge = -0x10000;
        // Strips are built for columns 4 to 27; each uses wave points i - 1 and i of the 32.
        // Meshes 4 to 27 and 36 to 59 are written.
        for(int i = 4; i < 28;)
        {
            int left;
            int right;
            // The outermost strips are pinned to the screen sides, -94 and 94, instead of being
            // converted from edge.
            if(i == 4)
                left = -94;
            else
                left = BoardConverter.toRow(edge);
            // i is bumped mid-body, so from here i - 1 is the strip's left wave point and i its
            // right one, and the loop test sees the new value.
            i++;
            if(i == 28)
                right = 94;
            else
                right = BoardConverter.toRow(edge + 0x8000);
            // A strip reaching past 94 is clipped to it; once even its left side is past 94 the
            // loop ends early and the remaining meshes keep the quad they last held.
            if(right > 94)
            {
                if(left > 94)
                    return;
                right = 94;
            }
            // Despite their names, startX and endX feed the y coordinates of the quads through
            // toLane.
            int startX = (state.chainController.m_ymove_point[i - 1].width + base) - 0x10000;
            int endX = (state.chainController.m_ymove_point[i].width + base) - 0x10000;
            int topStart = BoardConverter.toLane(startX);
            int topEnd = BoardConverter.toLane(endX);
            // The floor's lower edge follows the same wave, 0x12000 below the surface at both
            // ends.
            int bottomEnd = BoardConverter.toLane(endX + 0x12000);
            int bottomStart = BoardConverter.toLane(startX + 0x12000);
            // Corners go top-left, top-right, bottom-right, bottom-left, the order every quad here
            // uses; the band is one screen unit tall.
            wallMeshes[i - 1].setQuad(-1, left, topStart, right, topEnd, right, topEnd + 1, left, topStart + 1, 0);
            floorMeshes[i - 1].setQuad(0xff207fc0, left, topStart, right, topEnd, right, bottomEnd, left, bottomStart, 32);
            // the lower strip of each column sits 32 slots further on
            floorMeshes[(i - 1) + 32].setQuad(0xff207fc0, left, bottomStart, right, bottomEnd, right, 170, left, 170, 32);
            edge += 0x8000;
        }

    }

    private void releaseMeshes()
    {
        state = null;
        for(int i = 0; i < wallMeshes.length; i++)
            wallMeshes[i].reset();

        for(int j = 0; j < floorMeshes.length; j++)
            floorMeshes[j].reset();

    }

    @Override
    protected final void draw(Graphics graphics, int x, int y)
    {
        // Every mesh is drawn, including slots the layout never writes.
        for(int i = 0; i < 31; i++)
            wallMeshes[i].render(graphics, x, y);

        for(int i = 0; i < 64; i++)
            floorMeshes[i].render(graphics, x, y);

    }

    /**
     * Order matters: reset nulls state, so the player is bound after it and before init, which
     * reads it.
     */
    public final void enter(PlayerData playerdata)
    {
        reset();
        state = playerdata;
        init();
    }

    @Override
    public final void reset()
    {
        super.reset();
        releaseMeshes();
    }

    @Override
    protected final void update()
    {
        // The height value is also the amount handed to SinTable for the rotation.
        int mode = state.chainController.getHeight();
        // Outside the rotated field, the flat layout is rebuilt every update.
        if(mode == 0 || !state.chainController.hasState(4))
        {
            init();
            return;
        }
        // same layout as init(), with every vertex rotated by the field angle
        int base = 0x8000 + state.fieldTimers.scroll;
        int edge = -0x10000;
        for(int i = 4; i < 28;)
        {
            int left;
            int right;
            if(i == 4)
                left = -94;
            else
                left = BoardConverter.toRow(edge);
            i++;
            if(i == 28)
                right = 94;
            else
                right = BoardConverter.toRow(edge + 0x8000);
            if(right > 94)
            {
                if(left > 94)
                    return;
                right = 94;
            }
            int startX = (state.chainController.m_ymove_point[i - 1].width + base) - 0x10000;
            int endX = (state.chainController.m_ymove_point[i].width + base) - 0x10000;
            int topStart = BoardConverter.toLane(startX);
            int topEnd = BoardConverter.toLane(endX);
            int bottomEnd = BoardConverter.toLane(endX + 0x12000);
            int bottomStart = BoardConverter.toLane(startX + 0x12000);
            // Each corner goes through rotateX and rotateY with the same mode, so the strips stay
            // joined after turning.
            int topLeftX = SinTable.rotateX(left, topStart, mode);
            int topLeftY = SinTable.rotateY(left, topStart, mode);
            int topRightX = SinTable.rotateX(right, topEnd, mode);
            int topRightY = SinTable.rotateY(right, topEnd, mode);
            int lowEnd = topEnd + 1;
            int edgeRightX = SinTable.rotateX(right, lowEnd, mode);
            int edgeRightY = SinTable.rotateY(right, lowEnd, mode);
            int lowStart = topStart + 1;
            int edgeLeftX = SinTable.rotateX(left, lowStart, mode);
            int edgeLeftY = SinTable.rotateY(left, lowStart, mode);
            wallMeshes[i - 1].setQuad(-1, topLeftX, topLeftY, topRightX, topRightY, edgeRightX, edgeRightY, edgeLeftX, edgeLeftY, 0);
            int bottomRightX = SinTable.rotateX(right, bottomEnd, mode);
            int bottomRightY = SinTable.rotateY(right, bottomEnd, mode);
            int bottomLeftX = SinTable.rotateX(left, bottomStart, mode);
            int bottomLeftY = SinTable.rotateY(left, bottomStart, mode);
            floorMeshes[i - 1].setQuad(0xff207fc0, topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, 32);
            // These repeat the rotated bottom corners of the upper floor strip, so the lower strip
            // starts exactly where the upper one ends.
            int skirtLeftX = SinTable.rotateX(left, bottomStart, mode);
            int skirtLeftY = SinTable.rotateY(left, bottomStart, mode);
            int skirtRightX = SinTable.rotateX(right, bottomEnd, mode);
            int skirtRightY = SinTable.rotateY(right, bottomEnd, mode);
            int floorRightX = SinTable.rotateX(right, 170, mode);
            int floorRightY = SinTable.rotateY(right, 170, mode);
            int floorLeftX = SinTable.rotateX(left, 170, mode);
            int floorLeftY = SinTable.rotateY(left, 170, mode);
            floorMeshes[(i - 1) + 32].setQuad(0xff207fc0, skirtLeftX, skirtLeftY, skirtRightX, skirtRightY, floorRightX, floorRightY, floorLeftX, floorLeftY, 32);
            edge += 0x8000;
        }

    }

    /**
     * All meshes are created here; enter and update only rewrite their quads.
     */
    public BackgroundRenderer()
    {
        wallMeshes = new ShapeObject[31];
        for(int i = 0; i < 31; i++)
            wallMeshes[i] = new ShapeObject();

        floorMeshes = new ShapeObject[64];
        for(int j = 0; j < 64; j++)
            floorMeshes[j] = new ShapeObject();

    }
}
