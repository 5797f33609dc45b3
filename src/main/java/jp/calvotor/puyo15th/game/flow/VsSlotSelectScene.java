/*
 * Runs a rule-choosing screen. init() fills slotTypes from saveSlots and builds an InputRepeater
 * over the filled entries. It also builds slotIndexes, a window of at most four visible entries
 * around the current rule, and queues loads. setVisible() then steps subState 0 (wait for loads,
 * build the gauge), 1 (fade-in), 2 (input) and 3 (fade-out, trigger nextSceneId). When slotStore
 * is locked, the list is bypassed and only dataStore 0 and the back inputs are read. selector,
 * slotIndexes, cursorIndex and the wrap flags must stay in step, since updateGauge reads them
 * together.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;

public final class VsSlotSelectScene
    implements State
{
    /**
     * Row 0 serves mode 1 and row 1 all other modes. Column 0 is the scene after a rule is chosen
     * and column 1 the scene after backing out, so mode 1 gives 10 or 5 and the others 21 or 4.
     */
    private static final int SLOT_TABLE[][] = {
        {
            10, 5
        }, {
            21, 4
        }
    };
    private int subState;
    /**
     * setSubState stores -1 and setVisible increments subTimer first, so the first tick of a
     * sub-state reads 0.
     */
    private int subTimer;
    /**
     * Tracks the selected position among the filled slotTypes entries; a poll result of 65539
     * chooses the current position.
     */
    private InputNode selector;
    /**
     * Reads fileStore through NoButtonPadInput and feeds the selector.
     */
    private InputDevice selectorView;
    private int nextSceneId;
    /**
     * Row of BOARD_TABLE used for direct picks, set by updateSlotCount from the entry count.
     */
    private int slotRow;
    /**
     * True only with a limit of 4 and more than 4 entries; it enables scrolling the window with
     * inputs 7 and 8.
     */
    private boolean hasMoreSlots;
    /**
     * Each row lists the dataStore input codes for visible places 0 to 3. Row k holds k + 1 codes,
     * matching a window of k + 1 entries, so the -1 padding is not read.
     */
    private int BOARD_TABLE[][];
    /**
     * Selector positions shown in the visible places, left to right; null between reset() and the
     * next init().
     */
    private int slotIndexes[];
    /**
     * Visible place of the current selection, an index into slotIndexes.
     */
    private int cursorIndex;
    /**
     * Set only on a tick where the window scrolls, with wrappedLeft giving the direction. Both are
     * cleared on each input tick after updateGauge has read them.
     */
    private boolean wrapped;
    private boolean wrappedLeft;
    /**
     * Twelve entries, each -1 for unused, the rule number, or the rule with the 0x10000 flag set
     * when not available.
     */
    private int slotTypes[];
    private Rect drawBuffer;

    public VsSlotSelectScene()
    {
        slotRow = 0;
        hasMoreSlots = false;
        BOARD_TABLE = (new int[][] {
            {
                4, -1, -1, -1
            }, {
                4, 5, -1, -1
            }, {
                4, 5, 6, -1
            }, {
                0, 1, 2, 3
            }
        });
        slotIndexes = null;
        cursorIndex = 0;
        wrapped = false;
        wrappedLeft = false;
        slotTypes = new int[12];
        drawBuffer = new Rect();
    }

    private void setSubState(int i)
    {
        subState = i;
        subTimer = -1;
    }

    /**
     * Flagged entries exceed 11 and fail the range check, so choosing an unavailable rule only
     * releases the selector; for example, 0x10000 | 3 is 65539.
     */
    private void selectSlot(int i)
    {
        int rule = slotTypes[i];
        if(rule >= 0 && rule <= 11)
        {
            GameContext.slotStore.setRule(rule);
            nextSceneId = GameContext.slotStore.getMode() != 1 ? SLOT_TABLE[1][0] : SLOT_TABLE[0][0];
            setSubState(3);
            GameContext.resourceLoader.getSoundPlayer().play(24);
        }
        selector.release();
    }

    private void refreshDisplay()
    {
        GameContext.puyoRenderer.getGaugeSlot(drawBuffer);
    }

    private void updateSlotCount()
    {
        // Mode 1 allows 3 visible places, other modes 4.
        int limit = GameContext.slotStore.getMode() != 1 ? 4 : 3;
        if(GameContext.slotStore.isLocked())
        {
            PatternLoader.loadGroup(24);
            hasMoreSlots = false;
            slotRow = 0;
        } else
        {
            PatternLoader.loadGroup(9);
            // Entries are filled in order, so the count gives the row: 4 or more entries use row
            // 3, 3 use row 2, 2 use row 1 and 1 uses row 0. Mode 0 with 12 entries gets row 3 and
            // scrolling.
            int count = 0;
            for(int i = 0; i < slotTypes.length; i++)
                if(slotTypes[i] != -1)
                    count++;

            hasMoreSlots = false;
            if(limit == 4 && count > 4)
                hasMoreSlots = true;
            if(count >= 4)
                slotRow = 3;
            else
            if(count == 3)
                slotRow = 2;
            else
            if(count == 2)
                slotRow = 1;
            else
            if(count == 1)
                slotRow = 0;
        }
    }

    @Override
    public final void init()
    {
        GameContext.slotStore.getMode();
        subTimer = 0;
        selectorView = new NoButtonPadInput(GameContext.fileStore);
        // Clearing first keeps every entry past the filled count at -1, which updateSlotCount
        // relies on when counting.
        for(int j = 0; j < slotTypes.length; j++)
            slotTypes[j] = -1;

        int count = 0;
        boolean slotUnlocked = false;
        // Fills rules 0 to 11 in order. In mode 1 it stops after rule 2, leaving 3 entries, and
        // switches the rule to 2 if rule 2 is available and slotStore is ready.
        for(int timing = 0; timing < 12;)
        {
            boolean currentUnlocked = GameContext.saveSlots.isEnabledOr(timing, GameContext.slotStore.getMode() == 1);
            // rules that are not available carry the 0x10000 flag
            slotTypes[count++] = !currentUnlocked ? 0x10000 | timing : timing;
            if(currentUnlocked && timing == 2)
                slotUnlocked = true;
            if(GameContext.slotStore.getMode() == 1 && timing >= 2)
            {
                if(slotUnlocked && GameContext.slotStore.isReady())
                    GameContext.slotStore.setRule(2);
                break;
            }
            timing++;
        }

        GameContext.slotStore.clearReady();
        int optionIndex;
        // Looks for the entry equal to the current rule; with no match, the position falls back to
        // 0.
        for(optionIndex = 0; optionIndex < count && slotTypes[optionIndex] != GameContext.slotStore.getRule(); optionIndex++)
        {
        }

        if(optionIndex >= count)
            optionIndex = 0;
        if(DebugLog.enabled)
            DebugLog.log((new StringBuilder()).append("iTableCount").append(count).append("iCursorPos").append(optionIndex).toString());
        selector = new InputRepeater(count, optionIndex, 1, 5, selectorView);
        // The visible window holds at most four entries, even when the selector covers more.
        if(count > 4)
            count = 4;
        slotIndexes = new int[count];
        // If the selection fits in the first window, the window is 0 to count - 1; otherwise it
        // ends at the selection. With 12 entries and rule 6, the window is 3, 4, 5, 6 and
        // cursorIndex is 3.
        if(optionIndex < count)
        {
            for(int k = 0; k < count; k++)
            {
                slotIndexes[k] = k;
                if(DebugLog.enabled)
                    DebugLog.log((new StringBuilder()).append(k).append(" ").append(slotIndexes[k]).toString());
            }

            cursorIndex = optionIndex;
        } else
        {
            for(int k = 0; k < count; k++)
            {
                slotIndexes[(count - 1) - k] = optionIndex - k;
                if(DebugLog.enabled)
                    DebugLog.log((new StringBuilder()).append((count - 1) - k).append(" ").append(slotIndexes[(count - 1) - k]).toString());
            }

            cursorIndex = count - 1;
        }
        wrapped = false;
        wrappedLeft = false;
        // Queues loads for renderer slot 16 and hud slots 0 and 1; sub-state 0 waits for
        // fontManager.
        GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 16, 0);
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, 5);
        GameContext.fontManager.start();
        setSubState(0);
    }

    @Override
    public final void setVisible(boolean flag)
    {
        subTimer++;
        int resultType = subState;
        switch(subState)
        {
        case 0: // '\0'
            if(!GameContext.fontManager.isRunning())
            {
                GameContext.puyoRenderer.bind(16);
                GameContext.hudRenderer.onSlotChange(0);
                GameContext.hudRenderer.onSlotChange(1);
                boolean isLocked = GameContext.slotStore.isLocked();
                int resultScore = 0;
                if(isLocked)
                    resultScore = GameContext.rankingTable.getCount();
                // The ranking table and its count are passed only when locked, otherwise null and
                // 0.
                GameContext.puyoRenderer.setupGauge(GameContext.slotStore.getMode() != 1 ? 4 : 3, selector.getPosition(), slotTypes, isLocked ? GameContext.rankingTable : null, resultScore);
                GameContext.hudRenderer.applyStage(5);
                GameContext.textureCacheA.reset8();
                GameContext.textureCacheA.fill(0xff000000, -32, 255);
                updateSlotCount();
                setSubState(1);
            }
            break;

        case 1: // '\001'
            // Cue 1 plays only on the first tick of sub-state 1.
            if(subTimer == 0)
                GameContext.resourceLoader.getSoundPlayer().playCue(1);
            if(GameContext.textureCacheA.isFinished())
            {
                setSubState(2);
                GameContext.textureCacheA.fill(0xff000000, 32, 0);
                // purchaseManager starts only when unlocked, with 10 in mode 1 and 9 otherwise.
                if(!GameContext.slotStore.isLocked())
                {
                    int slotCount = GameContext.slotStore.getMode() != 1 ? 9 : 10;
                    GameContext.purchaseManager.start(slotCount);
                }
            }
            GameContext.puyoRenderer.refreshGauge();
            GameContext.textureCacheA.update();
            refreshDisplay();
            return;

        case 2: // '\002'
            if(!GameContext.purchaseManager.isFinished())
            {
                // When locked, dataStore 0 goes to scene 10 with sound 24, and fileStore 1048576
                // or dataStore 1 goes to scene 4 with sound 25. The break skips list input.
                if(GameContext.slotStore.isLocked())
                {
                    if(GameContext.dataStore.isPressed(0))
                    {
                        nextSceneId = 10;
                        setSubState(3);
                        GameContext.resourceLoader.getSoundPlayer().play(24);
                    } else
                    if(GameContext.fileStore.isPressed(1048576) || GameContext.dataStore.isPressed(1))
                    {
                        nextSceneId = 4;
                        setSubState(3);
                        GameContext.resourceLoader.getSoundPlayer().play(25);
                        GameContext.purchaseManager.finish();
                    }
                    break;
                }
                // A poll result of 65539 picks the current position. A result of 0 lets the back
                // input (fileStore 1048576 or dataStore 10) leave through SLOT_TABLE column 1.
                int selected = selector.poll(false);
                int oldRule = selector.getPosition();
                if(65539 == selected)
                {
                    selectSlot(oldRule);
                } else
                if(selected == 0)
                {
                    boolean forceSkip = false;
                    if(GameContext.fileStore.isPressed(1048576) || GameContext.dataStore.isPressed(10))
                    {
                        nextSceneId = GameContext.slotStore.getMode() != 1 ? SLOT_TABLE[1][1] : SLOT_TABLE[0][1];
                        setSubState(3);
                        GameContext.resourceLoader.getSoundPlayer().play(25);
                        GameContext.purchaseManager.finish();
                        forceSkip = true;
                    }
                    if(forceSkip)
                        return;
                }
                // The wrap flags here still hold what the previous tick's scroll set, because they
                // are cleared only further down.
                if(oldRule != selector.getPreviousPosition())
                {
                    GameContext.puyoRenderer.updateGauge(cursorIndex, wrapped, wrappedLeft);
                    GameContext.resourceLoader.getSoundPlayer().play(27);
                }
                GameContext.puyoRenderer.refreshGauge();
                refreshDisplay();
                // Each visible place answers to one input code. Pressing the place already
                // selected chooses it, and any other moves the selector there; without a match the
                // loop continues, so a later pressed code in the row wins.
                int row[] = BOARD_TABLE[slotRow];
                for(int i = 0; i < slotIndexes.length; i++)
                    if(GameContext.dataStore.isPressed(row[i]))
                    {
                        cursorIndex = i;
                        if(slotIndexes[cursorIndex] == oldRule)
                        {
                            selectSlot(oldRule);
                            break;
                        }
                        selector.moveTo(slotIndexes[cursorIndex]);
                    }

                wrapped = false;
                wrappedLeft = false;
                // At the left edge, every window index drops by one and wraps through the position
                // count. With 12 positions, 0, 1, 2, 3 becomes 11, 0, 1, 2 and the selector moves
                // to 11; away from the edge only cursorIndex moves.
                if(hasMoreSlots && slotIndexes != null)
                {
                    if(GameContext.dataStore.isPressed(7))
                    {
                        if(cursorIndex == 0)
                        {
                            for(int i = 0; i < slotIndexes.length; i++)
                            {
                                slotIndexes[i]--;
                                if(slotIndexes[i] < 0)
                                    slotIndexes[i] += selector.getPositionCount();
                            }

                            cursorIndex = 0;
                            wrapped = true;
                            wrappedLeft = true;
                        } else
                        {
                            cursorIndex--;
                        }
                        selector.moveTo(slotIndexes[cursorIndex]);
                    }
                    if(GameContext.dataStore.isPressed(8))
                    {
                        // At the right edge, the indexes rise by one with wrap: 8, 9, 10, 11
                        // becomes 9, 10, 11, 0, and the selector moves to 0.
                        if(cursorIndex == slotIndexes.length - 1)
                        {
                            for(int i = 0; i < slotIndexes.length; i++)
                            {
                                slotIndexes[i]++;
                                if(slotIndexes[i] >= selector.getPositionCount())
                                    slotIndexes[i] -= selector.getPositionCount();
                            }

                            cursorIndex = slotIndexes.length - 1;
                            wrapped = true;
                            wrappedLeft = false;
                        } else
                        {
                            cursorIndex++;
                        }
                        selector.moveTo(slotIndexes[cursorIndex]);
                    }
                }
            }
            break;

        case 3: // '\003'
            // The trigger is checked before update(), so the finishing tick still steps the fade.
            if(GameContext.textureCacheA.isFinished())
                GameContext.sceneLoader.trigger(nextSceneId);
            GameContext.textureCacheA.update();
            break;
        }
    }

    @Override
    public final void advance()
    {
        // Clears the dataStore input state.
        GameContext.dataStore.reset();
    }

    @Override
    public final void reset()
    {
        // Releases renderer slot 16 and all hud slots, clears the selector and input, and drops
        // the window, which init() rebuilds.
        GameContext.puyoRenderer.setSlotFlag(16, false);
        GameContext.hudRenderer.setSlotFlag(-1, false);
        selector.clear();
        GameContext.dataStore.reset();
        slotIndexes = null;
    }

    @Override
    public final void finish()
    {
        // Recomputes slotRow and hasMoreSlots and reloads the pattern group for the current lock
        // state.
        updateSlotCount();
    }

    @Override
    public final void draw()
    {
        if(subState == 0)
        {
            GameContext.timerTask.clear(0xff000000);
            return;
        }
        GameContext.hudRenderer.draw(GameContext.timerTask);
        boolean isLocked = GameContext.slotStore.isLocked();
        // The common sprites 7, 6, 12, 11 and 0 draw first; locked mode adds 9, 8 and 10, and
        // other modes add 1 to 5. Sub-state 2 overlays networkClient, and 1 or 3 overlays the
        // fade.
        GameContext.puyoRenderer.sprites[7].draw(GameContext.timerTask);
        GameContext.puyoRenderer.sprites[6].draw(GameContext.timerTask);
        GameContext.puyoRenderer.sprites[12].draw(GameContext.timerTask);
        GameContext.puyoRenderer.sprites[11].draw(GameContext.timerTask);
        GameContext.puyoRenderer.sprites[0].draw(GameContext.timerTask);
        if(isLocked)
        {
            GameContext.puyoRenderer.sprites[9].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[8].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[10].draw(GameContext.timerTask);
        } else
        {
            GameContext.puyoRenderer.sprites[1].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[2].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[3].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[4].draw(GameContext.timerTask);
            GameContext.puyoRenderer.sprites[5].draw(GameContext.timerTask);
        }
        if(subState == 2)
            GameContext.networkClient.draw(GameContext.timerTask);
        else
        if(subState == 1 || subState == 3)
            GameContext.textureCacheA.draw(GameContext.timerTask);
    }

    @Override
    public final void pause()
    {
        // Flags renderer slot 16 and hud slots 0 and 1; resume() reloads them, and isDone()
        // reports true while fontManager still runs.
        GameContext.puyoRenderer.setSlotFlag(16, true);
        GameContext.hudRenderer.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(1, true);
    }

    @Override
    public final void resume()
    {
        GameContext.puyoRenderer.applyEffect(GameContext.fontManager, 16);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 0);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 1);
        GameContext.fontManager.start();
    }

    @Override
    public final boolean isDone()
    {
        if(!GameContext.fontManager.isRunning())
        {
            // Once loading stops, it binds slot 16 and plays both hud slots, then returns false.
            GameContext.puyoRenderer.bindLoaded(16);
            GameContext.hudRenderer.playSlot(0);
            GameContext.hudRenderer.playSlot(1);
            return false;
        } else
        {
            return true;
        }
    }
}
