/*
 * Draws a solid rectangle in one RGB color whose alpha moves toward a target by a fixed step on
 * each update, for fades. setColor sets the color, setBlendParam sets the start alpha, the target
 * and the step, and setDefaultSize sets the rectangle. update moves alpha and isFadeComplete
 * reports when it has reached the target. draw paints nothing while alpha is 0.
 */
package jp.calvotor.puyo15th.sprite2;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.registry.Graphics;

public final class BlendFader extends RenderObject {

    private int width;
    private int height;
    private int red;
    private int green;
    private int blue;
    private int alpha;
    private int targetAlpha;
    private int speed;

    public BlendFader() {
        resetFader();
    }

    /**
     * Width and height start at zero, so draw fills an empty area until setDefaultSize gives it a
     * size.
     */
    private void resetFader() {
        red = 0;
        green = 0;
        blue = 0;
        alpha = 0;
        targetAlpha = 0;
        speed = 0;
        width = 0;
        height = 0;
    }

    /**
     * Takes 0xRRGGBB; bits above the low 24 are dropped.
     */
    public final void setColor(int color) {
        red = color >> 16 & 255;
        green = color >> 8 & 255;
        blue = color >> 0 & 255;
    }

    /**
     * Alpha is set to value at once, then update moves it by speed toward valueDest.
     */
    public final void setBlendParam(int value, int valueDest, int speed) {
        if (DebugLog.DEBUG_ENABLED) {
            new StringBuilder("ROFader#setBlendParam(int,int,int): invalid Blend param, value=").append(value)
                    .append(", valueDest=").append(valueDest).append(", speed=").append(speed);
            DebugLog.trace();
        }
        this.setAlpha(value);
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.trace();
        }

        this.targetAlpha = valueDest;
        this.setSpeed(speed);
    }

    public final boolean isFadeComplete() {
        return this.alpha == this.targetAlpha;
    }

    public final void setAlpha(int alpha) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.trace();
        }

        this.alpha = alpha;
    }

    public final void setSpeed(int speed) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.trace();
        }

        this.speed = speed;
    }

    public final void setDefaultSize() {
        this.setOffset(0, 0);
        this.width = 640;
        this.height = 480;
    }

    /**
     * Adds speed, clamps to 0..255, then stops at the target; alpha 0, target 128, speed 50 gives
     * 50, 100, then 150 cut to 128. With speed 0 alpha never moves. A positive speed with the
     * target below alpha snaps to the target on the first update.
     */
    @Override
    public final void update() {
        this.alpha += this.speed;
        if (this.alpha < 0) {
            this.alpha = 0;
        } else if (this.alpha > 255) {
            this.alpha = 255;
        }

        if (this.speed > 0 && this.alpha > this.targetAlpha) {
            this.alpha = this.targetAlpha;
        } else if (this.speed < 0 && this.alpha < this.targetAlpha) {
            this.alpha = this.targetAlpha;
        }

    }

    @Override
    public final void reset() {
        this.resetFader();
        super.reset();
    }

    @Override
    public final void draw(Graphics graphics, int posX, int posY) {
        if (this.alpha == 0) {
            return;
        }
        // Puts alpha in the top byte above the RGB, giving 0xAARRGGBB.
        graphics.fillRect(this.alpha << 24 | this.red << 16 | this.green << 8 | this.blue, posX + this.getOffsetX(), posY + this.getOffsetY(), this.width, this.height, 0);
    }
}
