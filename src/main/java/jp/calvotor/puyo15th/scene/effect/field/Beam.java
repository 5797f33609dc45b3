/*
 * Draws a three-piece drag indicator on layer 2 of the owning EffectField: a tail at the down
 * point, a stretched body, and a head at the up point, plus a touch marker. show rebuilds that
 * layer and must run before the pieces can appear. setState then reads the down and up coordinates
 * from GameContext.dataStore and lays out the pieces for a horizontal or downward drag, hiding
 * them for anything else. onTouch records the position for pointer types 0 and 1, and
 * showHighlight and showMarker later place the marker there.
 */
package jp.calvotor.puyo15th.scene.effect.field;

import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.api.TouchHandler;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class Beam implements TouchHandler {
	private int state;
    private int previousState;
    private int x;
    private int y;
    private EncodedSprite[] sprites;
    private TimedEffect marker;
    
    Beam(EffectField owner) {
        sprites = new EncodedSprite[3];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new EncodedSprite();
            sprites[i].setSource(owner.spriteTable);
        }
        marker = new TimedEffect();
        marker.setSource(owner.spriteTable);
    }
    
    private void hideAll() {
        sprites[0].setEnabled(false);
        sprites[1].setEnabled(false);
        sprites[2].setEnabled(false);
    }
    
    final void stopMarker() {
        marker.setEnabled(false);
    }
    
    final void setState(int state) {
        // remember the last directional state (8, 16 or 64)
        if ((this.state & 0x58) != 0) {
            previousState = this.state;
        }
        this.state = state;
        
        if (state == -1) {
            hideAll();
            return;
        }
        
        int x0 = GameContext.dataStore.getDownX();
        int y0 = GameContext.dataStore.getDownY();
        int x1 = GameContext.dataStore.getUpX();
        int y1 = GameContext.dataStore.getUpY();
        
        // Any unset coordinate (-1) hides the whole beam rather than drawing a partial drag.
        if (x0 == -1 || y0 == -1 || x1 == -1 || y1 == -1) {
            hideAll();
            return;
        }
        
        // Each coordinate is rounded to an even number, so 137 becomes 136; negative values other
        // than -1 truncate toward zero.
        x0 = x0 / 2 * 2;
        y0 = y0 / 2 * 2;
        x1 = x1 / 2 * 2;
        y1 = y1 / 2 * 2;
        
        int tailPattern = 8;
        int bodyPattern;
        int headPattern;
        int bodyWidth;
        int bodyHeight = 4096;
        
        // A state of 0 reuses the last directional state for this layout only. this.state itself
        // stays 0, so the next call does not overwrite previousState.
        if (state == 0) {
            state = previousState;
        }
        
        // Horizontal states pick their pattern set by drag direction and force the end y to the
        // start y, so the beam stays level. The span is shifted left by 10, so a drag from x 100
        // to x 140 gives a body width of 40960 against the fixed height of 4096.
        if (state == 8 || state == 0x10) {
            if (x0 == x1) {
                hideAll();
                return;
            }
            
            if (x0 < x1) {
                tailPattern = 11;
                bodyWidth = (x1 - x0) << 10;
                bodyPattern = 10;
                headPattern = 9;
                y1 = y0;
            } else {
                tailPattern = 14;
                bodyWidth = (x0 - x1) << 10;
                bodyPattern = 13;
                headPattern = 12;
                y1 = y0;
            }
        } else if (state == 0x40) {
            // Only a downward drag is drawn; an upward or zero-length vertical drag hides the
            // beam. The end x is pinned to the start x, and the tail keeps pattern 8.
            if (y1 <= y0) {
                hideAll();
                return;
            }
            
            bodyPattern = 7;
            bodyHeight = Math.abs(y1 - y0) << 10;
            x1 = x0;
            headPattern = 6;
            bodyWidth = 4096;
        } else {
            hideAll();
            return;
        }
        
        EncodedSprite sprite = sprites[2];
        sprite.setPattern(tailPattern);
        // Each position is offset by 320 and 240, so it is placed relative to the centre of a 640
        // by 480 area.
        x0 -= 320;
        y0 -= 240;
        sprite.setPosition(x0, y0);
        sprite.setEnabled(true);
        
        sprite = sprites[1];
        if (bodyWidth > 0 && bodyHeight > 0) {
            sprite.setPattern(bodyPattern);
            // The stretched body is anchored at the end point, the same spot as the head.
            sprite.setPosition(x1 - 320, y1 - 240);
            sprite.setScale(bodyWidth, bodyHeight);
            sprite.setEnabled(true);
        } else {
            sprite.setEnabled(false);
        }
        
        sprite = sprites[0];
        sprite.setPattern(headPattern);
        x1 -= 320;
        y1 -= 240;
        sprite.setPosition(x1, y1);
        sprite.setEnabled(true);
    }
    
    final void show(EffectField owner, boolean visible) {
        Sprite layer = owner.layers[2];
        // Layer 2 is reset on every call and refilled only when visible is true.
        layer.reset();
        
        if (!visible) {
            layer.setActive(false);
            return;
        }
        
        // With both states cleared, a following setState(0) has no direction to reuse and hides
        // the beam.
        state = 0;
        previousState = 0;
        
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].reset();
            sprites[i].setEnabled(false);
            sprites[i].setVisible(false);
            layer.add(sprites[i]);
        }
        
        marker.reset();
        marker.setEnabled(false);
        layer.add(marker);
    }
    
    @Override
    public final boolean onTouch(int pointerType, int x, int y) {
        // Pointer types 0 and 1 are consumed and their coordinates kept for the marker; any other
        // type returns false.
        switch (pointerType) {
            case 0:
            case 1:
                this.x = x;
                this.y = y;
                return true;
        }
        return false;
    }
    
    /**
     * Both marker methods use the position from the last accepted touch. They differ only in the
     * frame loaded: 0x10 here and 0xF in showMarker.
     */
    public final void showHighlight() {
        marker.loadFrame(0x10);
        marker.setPosition(x - 320, y - 240);
        marker.wrapFixed(2);
    }
    
    public final void showMarker() {
        marker.loadFrame(0xF);
        marker.setPosition(x - 320, y - 240);
        marker.wrapFixed(2);
    }
}
