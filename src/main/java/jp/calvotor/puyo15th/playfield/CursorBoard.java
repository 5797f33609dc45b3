/*
 * Runs a selection list over an int array. Entries equal to -1 are not counted, the low 16 bits of
 * each entry pick a frame and bit 16 shows a marker. At most four rows are visible. reset must run
 * first: it builds the sprite tree under playField.cellOrder[0..5], counts the valid entries,
 * clamps cursor and offset, and renders. moveTo then calls moveLeft or moveRight, which either
 * moves the highlight between rows or, at an edge while the scroll arrows show, changes offset and
 * starts a scroll animation. layoutSlots slides the rows while that animation runs, blinkSlots
 * settles them afterwards, and getCurrentValue and getPreviousValue read entries back through
 * offset.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.stage.event.Drawable;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class CursorBoard
{
    public CursorBoard(PlayField playField, Drawable drawable)
    {
        // Of the 19 cells, 0 and 1 are the arrows that drawSlot draws and 2 and 3 are the scroll
        // arrows. Then come three groups of five, one per row: 4..8 row background, 9..13 value
        // frame and 14..18 marker.
        cells = new EncodedSprite[19];
        for(int i = 0; i < 19; i++)
        {
            cells[i] = new EncodedSprite();
            cells[i].setData(playField.blocks[4]);
        }
        // Slots 0..4 each wrap one row background and slots 5..9 each hold a value and a marker.
        // Slots 10..14 each hold one of each per row and go into cellOrder[1..5]. Each size
        // argument matches the number of items that reset adds.
        slots = new SpriteList[15];
        for(int i = 0; i < 5; i++)
        {
            slots[i] = new SpriteList(1);
            slots[i].setData(playField.blocks[4]);
        }
        for(int i = 5; i < 10; i++)
        {
            slots[i] = new SpriteList(2);
            slots[i].setData(playField.blocks[4]);
        }
        for(int i = 10; i < 15; i++)
        {
            slots[i] = new SpriteList(2);
            slots[i].setData(playField.blocks[4]);
        }
        overlay = drawable;
    }

    private void moveLeft(int i)
    {
        // at the first slot with the scroll arrows shown, the list scrolls instead of the cursor
        if(cursor == 0 && cells[2].isVisible())
        {
            // Scroll-back animation 23 starts here while cursor and previousCursor stay the same.
            // offset steps back and wraps to limit - 1, and slots[14] is shown so the fifth row
            // takes part in the slide.
            slots[0].setAnimation(23);
            slots[5].setAnimation(23);
            slots[4].setAnimation(27);
            slots[9].setAnimation(27);
            slots[14].setEnabled(true);
            cells[2].setAnimation(5);
            offset--;
            if(offset < 0)
                offset = limit - 1;
        } else
        {
            cells[cursor + 4].setAnimation(17);
            slots[cursor + 0].setAnimation(25);
            cells[cursor + 9].setAnimation(19);
            cells[cursor + 14].setAnimation(21);
            previousCursor = cursor;
            // Wraps past the first row, e.g. limit 3, cursor 0, i 1 gives -1, then 2.
            cursor -= i;
            if(cursor < 0)
                cursor = limit - 1;
            cells[cursor + 4].setAnimation(16);
            slots[cursor + 0].setAnimation(22);
            cells[cursor + 9].setAnimation(18);
            cells[cursor + 14].setAnimation(20);
        }
        // Both branches refresh, so rows hold the values for the new offset before layoutSlots
        // starts sliding them.
        refreshSlots();
    }

    private void moveRight(int i)
    {
        // at the last visible slot with the scroll arrows shown, the list scrolls instead of the cursor
        if(cursor == visibleCount - 1 && cells[2].isVisible())
        {
            slots[0].setAnimation(26);
            slots[5].setAnimation(26);
            slots[4].setAnimation(24);
            slots[9].setAnimation(24);
            slots[14].setEnabled(true);
            cells[3].setAnimation(6);
            previousCursor = cursor;
            offset++;
            if(offset >= limit)
                offset = 0;
            // The highlight moves to row cursor + 1, which slides up into cursor's place while
            // cursor itself is unchanged; blinkSlots moves the highlight back once the scroll
            // ends.
            slots[cursor + 0].setAnimation(25);
            cells[cursor + 4].setAnimation(17);
            // The frame index carries the shown value and no refreshSlots follows in this branch,
            // so each value and marker frame is saved before the animation change and put back
            // after it.
            int paletteIndexTmp = cells[cursor + 9].getIndex();
            cells[cursor + 9].setAnimation(19);
            cells[cursor + 9].setIndex(paletteIndexTmp);
            paletteIndexTmp = cells[cursor + 14].getIndex();
            cells[cursor + 14].setAnimation(21, paletteIndexTmp);
            cells[(cursor + 4) + 1].setAnimation(16);
            paletteIndexTmp = cells[(cursor + 9) + 1].getIndex();
            cells[(cursor + 9) + 1].setAnimation(18);
            cells[(cursor + 9) + 1].setIndex(paletteIndexTmp);
            paletteIndexTmp = cells[(cursor + 14) + 1].getIndex();
            cells[(cursor + 14) + 1].setAnimation(20, paletteIndexTmp);
        } else
        {
            cells[cursor + 4].setAnimation(17);
            slots[cursor + 0].setAnimation(25);
            cells[cursor + 9].setAnimation(19);
            cells[cursor + 14].setAnimation(21);
            cursor += i;
            // E.g. limit 3, cursor 2, i 1 gives 3, then 0.
            if(cursor >= limit)
                cursor = 0;
            cells[cursor + 4].setAnimation(16);
            slots[cursor + 0].setAnimation(22);
            cells[cursor + 9].setAnimation(18);
            cells[cursor + 14].setAnimation(20);
            refreshSlots();
        }
    }

    private void refreshSlots()
    {
        // Runs one row past visibleCount so the row below the last visible one already holds the
        // next value when a scroll slides it in. j wraps once, e.g. validCount 7, offset 5, i 3
        // gives 8, then 1.
        for(int i = 0; i <= visibleCount; i++)
        {
            int j = offset + i;
            if(j >= validCount)
                j -= validCount;
            // low 16 bits hold the shown value, bit 16 toggles the marker
            cells[i + 9].setIndex(dispValues[j] & 0xffff);
            cells[i + 14].setEnabled((dispValues[j] & 0x10000) != 0);
        }

    }

    private void updateArrows()
    {
        // Replays arrow animations 1 and 3, which reset parks on their last frame and hides.
        cells[0].setAnimation(1);
        cells[1].setAnimation(3);
    }

    public final void blinkSlots()
    {
        // Acts only while cells[0].isMoved() is false and slots[0] shows scroll animation 23 or
        // 26. It hides slots[14] and restores row 0. After 26 it also moves the highlight from row
        // cursor + 1 back to cursor and refreshes with the new offset.
        if(!cells[0].isMoved())
            if(slots[0].getAnimationId() == 23)
            {
                slots[0].setAnimation(22);
                slots[5].setAnimation(25);
                slots[14].setEnabled(false);
            } else
            if(slots[0].getAnimationId() == 26)
            {
                slots[0].setAnimation(25);
                slots[5].setAnimation(25);
                slots[14].setEnabled(false);
                cells[cursor + 4].setAnimation(16);
                cells[cursor + 9].setAnimation(18);
                cells[cursor + 14].setAnimation(20);
                slots[cursor + 0].setAnimation(22);
                cells[(cursor + 4) + 1].setAnimation(17);
                cells[(cursor + 9) + 1].setAnimation(19);
                cells[(cursor + 14) + 1].setAnimation(21);
                refreshSlots();
            }
    }

    public final void moveTo(int target, boolean wrap, boolean backward)
    {
        // Wrap mode first steps to the edge row, then one more step scrolls if the arrows show and
        // wraps the cursor otherwise.
        if(wrap)
        {
            if(backward)
            {
                if(cursor != 0)
                    moveLeft(cursor);
                moveLeft(1);
            } else
            {
                if(cursor != visibleCount - 1)
                    moveRight((visibleCount - 1) - cursor);
                moveRight(1);
            }
            updateArrows();
        } else
        {
            // Non-wrap moves by the difference, e.g. cursor 1, target 3 calls moveRight(2). Arrows
            // replay only when the cursor moves.
            int j = target - cursor;
            if(j != 0)
            {
                if(j > 0)
                    moveRight(j);
                else
                if(j < 0)
                    moveLeft(-j);
                updateArrows();
            }
        }
    }

    public final void drawSlot(Rect rect, int i)
    {
        int j;
        // Slot 1 draws cells[0], slot 2 draws cells[1], and any other value draws nothing.
        switch(i)
        {
        case 1: // '\001'
            j = 0;
            break;

        case 2: // '\002'
            j = 1;
            break;

        default:
            return;
        }
        EncodedSprite.applyRectOrHide(rect, cells[j].getData().getAnimation(cells[j].getAnimationId()), cells[j].getIndex());
    }

    public final void layoutSlots(PlayField playField)
    {
        int i = 0;
        // shift the rows while a scroll animation is running
        if(slots[0].getAnimationId() == 23 || slots[0].getAnimationId() == 26)
        {
            float f;
            // E.g. animation 26 with 10 frames at index 5: (7.3 * -5) truncates to -36, so
            // cellOrder[2..4] get y 37, 110 and 183. Animation 23 counts the other way, starting
            // 73 up and ending at 0.
            if(slots[0].getAnimationId() == 26)
                f = slots[0].getIndex();
            else
                f = slots[0].getFrameCount() - slots[0].getIndex();
            i = (int)((73F / slots[0].getFrameCount()) * -f);
        }
        for(int j = 1; j < 4; j++)
            playField.cellOrder[j + 1].setY(j * 73 + i);

        // Only rows 2..4 slide; cellOrder[5] stays at 219.
        playField.cellOrder[5].setY(219);
    }

    public final void reset(PlayField playField, int mode, int startIndex, int values[], ProgressSource progressSource)
    {
        for(int k = 0; k < cells.length; k++)
            cells[k].reset();

        for(int k = 0; k < slots.length; k++)
            slots[k].reset();

        // The arrows start parked on their last frame and hidden until updateArrows replays them.
        cells[0].setAnimation(1);
        cells[0].setIndex(cells[0].getFrameCount());
        cells[0].setEnabled(false);
        playField.cellOrder[0].add(cells[0]);
        cells[1].setAnimation(3);
        cells[1].setIndex(cells[1].getFrameCount());
        cells[1].setEnabled(false);
        playField.cellOrder[0].add(cells[1]);
        cells[2].setAnimation(5);
        cells[2].setIndex(cells[2].getFrameCount());
        playField.cellOrder[0].add(cells[2]);
        cells[3].setAnimation(6);
        cells[3].setIndex(cells[3].getFrameCount());
        playField.cellOrder[0].add(cells[3]);
        for(int k = 0; k < 5; k++)
        {
            cells[k + 4].setAnimation(17);
            cells[k + 9].setAnimation(19);
            cells[k + 9].setPlaying(false);
            cells[k + 14].setAnimation(21);
            cells[k + 14].setPlaying(false);
            cells[k + 9].setLayer(1);
            cells[k + 14].setLayer(2);
            slots[k + 0].setAnimation(25);
            slots[k + 0].addItem(cells[k + 4]);
            slots[k + 5].setAnimation(25);
            slots[k + 5].setLayer(1);
            slots[k + 5].addItem(cells[k + 9]);
            slots[k + 5].addItem(cells[k + 14]);
            slots[k + 10].setAnimation(7);
            slots[k + 10].setPlaying(false);
            slots[k + 10].addItem(slots[k + 0]);
            slots[k + 10].addItem(slots[k + 5]);
            playField.cellOrder[k + 1].add(slots[k + 10]);
        }

        dispValues = values;
        // validCount is also the modulus for wrapping offset-based indexes.
        validCount = 0;
        for(int k = 0; k < dispValues.length; k++)
            if(dispValues[k] != -1)
                validCount++;

        int shown = validCount > 4 ? 4 : validCount;
        int listLimit;
        if(mode == 3)
            listLimit = 3;
        else
            listLimit = validCount;
        visibleCount = shown;
        cursor = startIndex;
        offset = 0;
        limit = listLimit;
        if(cursor >= limit)
            cursor = limit - 1;
        // E.g. 7 valid entries and startIndex 5: limit 7, visibleCount 4, cursor 3 and offset 2,
        // so getCurrentValue returns dispValues[5].
        if(visibleCount <= cursor)
        {
            cursor = visibleCount - 1;
            offset = startIndex - (visibleCount - 1);
        }
        boolean compact;
        if(limit <= 3)
            compact = true;
        else
            compact = false;
        for(int k = 0; k < 5; k++)
        {
            slots[k + 10].setIndex(compact ? 1 : 0);
            if(visibleCount > k && limit > k)
                slots[k + 10].setEnabled(true);
            else
                slots[k + 10].setEnabled(false);
        }

        // The scroll arrows show only with more than four entries and a null progressSource, so
        // only then can moveLeft and moveRight scroll.
        if(limit > 4 && progressSource == null)
        {
            cells[2].setEnabled(true);
            cells[3].setEnabled(true);
        } else
        {
            cells[2].setEnabled(false);
            cells[3].setEnabled(false);
        }
        for(int k = 0; k < 5; k++)
            if(cursor == k)
            {
                cells[k + 4].setAnimation(16);
                slots[k + 0].setAnimation(22);
                cells[k + 9].setAnimation(18);
                cells[k + 14].setAnimation(20);
            } else
            {
                cells[k + 4].setAnimation(17);
                slots[k + 0].setAnimation(25);
                cells[k + 9].setAnimation(19);
                cells[k + 14].setAnimation(21);
            }

        // Layout comes before refresh, and the overlay is drawn last, over the finished list.
        layoutSlots(playField);
        refreshSlots();
        overlay.draw(playField, progressSource);
    }

    public final int getCurrentValue()
    {
        // Returns the whole entry, bit 16 included.
        int i = offset + cursor;
        if(i >= validCount)
            i -= validCount;
        return dispValues[i];
    }

    public final int getPreviousValue()
    {
        // previousCursor changes only in moveLeft's step branch and moveRight's scroll branch;
        // otherwise it keeps its earlier value, starting at 0.
        int i = offset + previousCursor;
        if(i >= validCount)
            i -= validCount;
        return dispValues[i];
    }

    /**
     * Row index among the visible rows, wrapped within 0..limit - 1.
     */
    private int cursor;
    private int previousCursor;
    /**
     * Index of the entry shown on row 0, wrapped within 0..limit - 1.
     */
    private int offset;
    /**
     * 3 in mode 3, otherwise validCount.
     */
    private int limit;
    private EncodedSprite cells[];
    private SpriteList slots[];
    private int validCount;
    /**
     * min(validCount, 4).
     */
    private int visibleCount;
    private int dispValues[];
    private Drawable overlay;
}
