/*
 * Holds four corner points and draws them with Graphics.drawLines. They are offset by the draw
 * position, the object's own offset, and RenderObject.context's getColorDepth and getRefreshRate
 * values. setCorners is the only call that changes the shape.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.registry.Graphics;

public final class QuadShape extends RenderObject
{
    /**
     * Only the first 8 entries are written, as x,y pairs in corner order.
     */
    private int corners[];

    /**
     * Zeros every corner and hides the shape; setCorners later enables it but leaves visibility
     * alone.
     */
    private void init()
    {
        for(int i = 0; i < corners.length; i++)
            corners[i] = 0;

        setVisible(false);
    }

    public final void setCorners(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        corners[0] = x0;
        corners[1] = y0;
        corners[2] = x1;
        corners[3] = y1;
        corners[4] = x2;
        corners[5] = y2;
        corners[6] = x3;
        corners[7] = y3;
        setEnabled(true);
    }

    @Override
    public final void draw(Graphics graphics, int x, int y)
    {
        int ox = x + (getOffsetX() + RenderObject.context.getColorDepth());
        int oy = y + (getOffsetY() + RenderObject.context.getRefreshRate());
        graphics.drawLines(corners[0] + ox, corners[1] + oy, corners[2] + ox, corners[3] + oy, corners[4] + ox, corners[5] + oy, corners[6] + ox, corners[7] + oy);
    }

    @Override
    public final void reset()
    {
        super.reset();
        init();
    }

    @Override
    public final void update()
    {
    }

    public QuadShape()
    {
        corners = new int[16];
        init();
    }
}
