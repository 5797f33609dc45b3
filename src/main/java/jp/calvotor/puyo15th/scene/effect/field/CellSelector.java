/*
 * Manages twelve touch cells and a level counter on layer 3 of the owning EffectField. setMode
 * fills the layer only for modes 2 and 3. show loads the cell rectangles and registers the overall
 * bounds as touch area 3. findCell maps a touch point to a level that depends on the slot rule and
 * the region. setLevel picks the counter's pattern and index, and onTouch plays a timed effect at
 * the touch point for pointer type 3.
 */
package jp.calvotor.puyo15th.scene.effect.field;

import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.api.TouchHandler;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class CellSelector implements TouchHandler {
	private SpriteList counter;
    private EncodedSprite sprite;
    private TimedEffect timer;
    private Rect[] cellSprites;
    
    CellSelector(EffectField owner) {
        counter = new SpriteList(1);
        counter.setSource(owner.spriteTable);
        sprite = new EncodedSprite();
        sprite.setSource(owner.spriteTable);
        timer = new TimedEffect();
        timer.setSource(owner.spriteTable);
        // Twelve hit rectangles; show fills rectangle i from entry i of the chosen sprite-table
        // bank.
        cellSprites = new Rect[12];
        for (int i = 0; i < cellSprites.length; i++) {
            cellSprites[i] = new Rect();
        }
    }
    
    final void stop() {
        timer.setEnabled(false);
    }
    
    final void setLevel(int level, int direction) {
        if (level == 0) {
            counter.setEnabled(false);
        } else {
            counter.setEnabled(true);
            // Rule 11 uses its own pair of counter patterns; direction 1 picks the first pattern
            // of each pair.
            if (GameContext.slotStore.getRule() != 11) {
                counter.setPattern(direction == 1 ? 17 : 18);
            } else {
                counter.setPattern(direction == 1 ? 19 : 20);
            }
            // Levels start at 1, so level 1 shows index 0.
            counter.setIndex((level - 1));
        }
    }
    
    final void setMode(EffectField owner, int mode) {
        Sprite layer3 = owner.layers[3];
        layer3.reset();
        // Outside modes 2 and 3 the layer is only reset and deactivated, and the counter and timer
        // are not added.
        if (mode != 2 && mode != 3) {
            layer3.setActive(false);
            return;
        }
        
        counter.reset();
        counter.setEnabled(false);
        counter.setVisible(false);
        layer3.add(counter);
        
        sprite.reset();
        sprite.setPattern(21);
        // The pattern 21 sprite goes inside the counter list rather than straight onto the layer.
        counter.addItem(sprite);
        
        timer.reset();
        timer.setEnabled(false);
        layer3.add(timer);
    }
    
    final void show(EffectField owner, boolean active) {
        for (int i = 0; i < cellSprites.length; i++) {
            // Bank 24 supplies the cell layout when active and bank 22 otherwise.
            EncodedSprite.applyOffsetRect(cellSprites[i], owner.spriteTable.getAltBank(active ? 24 : 22), i);
        }
        
        Rect bounds = new Rect();
        EncodedSprite.applyOffsetRect(bounds, owner.spriteTable.getAltBank(23), 0);
        // Registers this selector as the handler for area 3, using entry 0 of bank 23 as its
        // bounds.
        GameContext.dataStore.addTouchArea(3, bounds, this);
    }
    
    @Override
    public final boolean onTouch(int pointerType, int x, int y) {
        switch (pointerType) {
            case 3:
                timer.loadFrame(15);
                timer.setPosition(x - 320, y - 240);
                timer.wrapFixed(2);
                return true;
        }
        return false;
    }
    
    // Returns the level of the touched cell, or 0 when no cell is hit.
    final int findCell(int x, int y, int region) {
        // Rule 11 groups the cells in fours instead of pairs.
        boolean phaseFlag = (11 == GameContext.slotStore.getRule());
        for (int i = 0; i < cellSprites.length; i++) {
            Rect rect = cellSprites[i];
            int cx = rect.left;
            int cy = rect.top;
            // right and bottom act as width and height, and the test is half-open, so a point on
            // the right or bottom edge misses. The first hit in index order wins.
            boolean inside = (cx <= x && x < cx + rect.right && cy <= y && y < cy + rect.bottom);
            if (inside) {
                if (!phaseFlag) {
                    if (region != 1) {
                        // Cells pair up into levels clamped to 1..5: cell 0 gives 0, raised to 1;
                        // cells 1 and 2 give 1; cell 11 gives 6, capped at 5.
                        int level = (i + 1) / 2;
                        if (level <= 0) {
                            return 1;
                        } else {
                            if (5 < level) {
                                return 5;
                            } else {
                                return level;
                            }
                        }
                    } else {
                        // Region 1 has no clamp: cells 0 to 11 give levels 1 to 6.
                        return 1 + i / 2;
                    }
                } else if (region != 1) {
                    // Cells group in fours, clamped to 1..2: cells 0 to 5 give 1, cell 6 gives 2,
                    // and cell 11 gives 3, capped at 2.
                    int level = (i + 2) / 4;
                    if (level <= 0) {
                        return 1;
                    } else {
                        if (2 < level) {
                            return 2;
                        } else {
                            return level;
                        }
                    }
                } else {
                    // Under rule 11, region 1 gives levels 1 to 3 for cells 0 to 11.
                    return 1 + i / 4;
                }
            }
        }
        return 0;
    }
}
