/*
 * One layer of render objects kept in a PriorityList, drawn and ticked at the sprite's offset x,
 * y. draw sorts the list and renders each object only while active. updateAll ticks each object
 * only while visible, so hiding stops updates but not drawing. reset empties the list and restores
 * the flags to true and the offset to zero. The offset-style and attach-style names forward to the
 * plain setters, add and reset.
 */
package jp.calvotor.puyo15th.sprite;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.math.container.PriorityList;

/**
 * アニメーションスプライト
 */
public final class Sprite {
    private final PriorityList shapes;
    private boolean visible;
    private boolean active;
    private int x;
    private int y;

    public Sprite(int sz) {
        // sz is passed to the PriorityList as its size, and reset then sets the default flags and
        // offset.
        shapes = new PriorityList(sz);
        reset();
    }

    public final void reset() {
        shapes.clear();
        visible = true;
        active = true;
        x = 0;
        y = 0;
    }

    public final void setX(int px) {
        x = px;
    }

    public final void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    // 描画処理
    public final void draw(Graphics g) {
        if (!active) {
            return;
        }
        // The list is sorted on every draw, before iterating, so render order follows the
        // PriorityList's ordering.
        shapes.sort();
        shapes.startIteration();
        // Iteration stops at the first null that next returns.
        do {
            RenderObject s = (RenderObject) shapes.next();
            if (s == null) {
                break;
            }
            s.render(g, x, y);
        } while (true);
        shapes.endIteration();
    }

    // 追加処理
    public final void add(RenderObject s) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        shapes.add(s);
    }

    // Names the callers use for add and reset.
    public final void attachSprites(RenderObject s) { add(s); }
    public final void addSprite(RenderObject s) { add(s); }
    public final void attach(RenderObject s) { add(s); }
    public final void clear() { reset(); }
    public final void clearAll() { reset(); }
    public final void setOffset(int px, int py) { setPosition(px, py); }
    public final void setOffsetX(int px) { setX(px); }
    public final void setOffsetY(int py) { setY(py); }
    public final int getOffsetX() { return getX(); }
    public final int getOffsetY() { return getY(); }

    public final void centerOn(Rect bounds) {
        // Adds half of right and bottom to left and top: left 10 and right 100 give x = 10 + 50 =
        // 60. The shift rounds negative values down.
        x = bounds.left + (bounds.right >> 1);
        y = bounds.top + (bounds.bottom >> 1);
    }

    public final void setActive(boolean enabled) {
        active = enabled;
    }

    // 登録済みか調べる
    public final boolean contains(Object s) {
        shapes.startIteration();
        boolean exists;
        RenderObject item;
        // Compares by identity, not equals, and keeps scanning after a match so that endIteration
        // is always reached.
        for (exists = false; (item = (RenderObject) shapes.next()) != null;) {
            if (s == item) {
                exists = true;
            }
        }
        shapes.endIteration();
        return exists;
    }

    // 更新処理
    public final void updateAll() {
        // A hidden sprite skips ticking, but draw still renders it if it is active.
        if (!visible) {
            return;
        }
        shapes.startIteration();
        do {
            RenderObject s = (RenderObject) shapes.next();
            if (s == null) {
                break;
            }
            s.tick();
        } while (true);
        shapes.endIteration();
    }

    public final void setY(int py) {
        y = py;
    }

    // 取り外し
    public final void remove(RenderObject s) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        shapes.remove(s);
    }

    public final void setVisible(boolean enabled) {
        visible = enabled;
    }

    // 状態取得
    public final boolean isActive() {
        return active;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

}
