/*
 * One toggle button of the debug menu: a rectangle that registerArea hands to
 * GameContext.dataStore under iconId, and that handleTap checks against GameContext.fileStore with
 * the same iconId. A detected tap flips on, and draw paints the current state with its own image
 * and up to two text lines. Both drawing and tap handling do nothing while enabled is false.
 */
package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.FontUtil;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.Graphics;

/**
 * デバッグメニュー1項目。on / off それぞれに画像1枚と文字列2行を持ち、押下で on / off を切り替える。
 * enabled が false の間は描画も押下判定もしない。
 */
final class MenuItem {
    /**
     * Bounds used both as the registered touch region and as the fill area when drawing.
     */
    Rect rect;
    /**
     * Identifier shared by the registered region and the trigger check in handleTap.
     */
    int iconId;
    /** on 中に描く文字列2行 */
    String[] labels;
    /** off 中に描く文字列2行 */
    String[] hints;
    /** on 中に描く画像 */
    int onStyle;
    /** off 中に描く画像 */
    int offStyle;
    /** true なら on 状態 */
    boolean on;
    /** true なら描画と押下判定を行う */
    boolean enabled;

    /**
     * Starts off and disabled, so nothing is drawn or toggled until enabled is set; onLabel and
     * offLabel become the two on-state lines, and the two hints become the off-state lines.
     */
    MenuItem(int x1, int y1, int x2, int y2, int iconId, String onLabel, String offLabel, String underHint, String trimmedHint, int onStyle, int offStyle) {
        this.rect = new Rect(x1, y1, x2, y2);
        this.iconId = iconId;
        this.labels = new String[] { onLabel, offLabel };
        this.hints = new String[] { underHint, trimmedHint };
        this.onStyle = onStyle;
        this.offStyle = offStyle;
        this.on = false;
        this.enabled = false;
    }

    /** ON / OFF の2状態を反転させる (押下時) */
    final void toggle() {
        on = !on;
    }

    /** 押下状態を off に戻す */
    final void resetState() {
        on = false;
    }

    /** 項目の領域を iconId で登録する */
    static void registerArea(MenuItem item) {
        GameContext.dataStore.addRegion(item.rect, item.iconId);
    }

    final void draw(Graphics canvas) {
        draw(this, canvas);
    }

    static void draw(MenuItem item, Graphics canvas) {
        if (item.enabled) {
            // The second line sits one font height plus one pixel below the top; a font height of
            // 12 places it 13 pixels down.
            int lineSpacing = FontUtil.getHeight() + 1;
            int x1 = item.rect.left;
            int y1 = item.rect.top;
            int x2 = item.rect.right;
            int y2 = item.rect.bottom;
            // The on state uses the blended fill and labels, the off state a plain fill and hints.
            if (item.on) {
                canvas.fillRectWithBlend(item.onStyle, x1, y1, x2, y2, 0);
                // A null entry is skipped, so an item may show one line or none.
                if (item.labels[0] != null) {
                    FontUtil.drawString(canvas, item.labels[0], x1, y1);
                }
                if (item.labels[1] != null) {
                    FontUtil.drawString(canvas, item.labels[1], x1, y1 + lineSpacing);
                    return;
                }
            } else {
                canvas.fillRect(item.offStyle, x1, y1, x2, y2);
                if (item.hints[0] != null) {
                    FontUtil.drawString(canvas, item.hints[0], x1, y1);
                }
                if (item.hints[1] != null) {
                    FontUtil.drawString(canvas, item.hints[1], x1, y1 + lineSpacing);
                }
            }
        }
    }

    /** 押下されていれば on / off を切り替えて true を返す */
    final boolean handleTouch() {
        return handleTap(this);
    }

    static boolean handleTap(MenuItem item) {
        boolean tapped;
        // The trigger is queried only while enabled, so a disabled item never toggles and returns
        // false.
        if (item.enabled && GameContext.fileStore.isTriggeredSecondary(item.iconId)) {
            tapped = true;
        } else {
            tapped = false;
        }
        if (tapped) {
            item.toggle();
        }
        return tapped;
    }
}
