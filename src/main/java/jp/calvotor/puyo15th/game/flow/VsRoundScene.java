/*
 * Runs a selection screen before a round as states stepped by setVisible(). State 5 shows the
 * loading screen and queues loads, 0 waits for fontManager and builds the stage, and 6 runs a
 * second loading phase. State 1 fades in, 2 feeds input through stringPool.advance(), 3 waits for
 * a voice channel or an input, and 4 fades out and triggers scene playMode. finishRound stores
 * each choice per side into slotStore. TIMING_TABLE and FRAME_TABLE are indexed by slotStore mode,
 * so a mode outside 0 to 5 throws. reset() frees renderer slots according to playMode.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sequence.State;

public final class VsRoundScene
    implements State
{
    /**
     * One row per slotStore mode. Column 0 is the scene triggered after the final choice; column 1
     * is the scene after backing out past the first choice, unless slotStore is locked, which uses
     * 4. Mode 1 gives 15 and 20.
     */
    private static final int TIMING_TABLE[][] = {
        {
            12, 4
        }, {
            15, 20
        }, {
            15, 5
        }, {
            15, 5
        }, {
            15, 5
        }, {
            15, 20
        }
    };
    /**
     * Per-mode value handed to hudRenderer for slot 1 and to applyStage; mode 5 gives 7 and modes
     * 0 to 4 give 6.
     */
    private static final int FRAME_TABLE[] = {
        6, 6, 6, 6, 6, 7
    };
    private int state;
    /**
     * Scene ID for sceneLoader.trigger() in state 4; reset() frees every renderer slot only when
     * it is 15.
     */
    private int playMode;
    /**
     * Drives sound 27 in stringPool result 0. It counts up while at most 6 and drops to 0 once it
     * reaches 6 while the current pair cell is 22; the sound plays on a tick that starts at 0.
     * With the cell staying 22 the sound repeats every 6 ticks: the playing tick leaves 1, and the
     * tick that raises 5 to 6 resets it to 0.
     */
    private int comboIndex;
    /**
     * setState stores -1 and setVisible increments before the switch, so the first tick in a state
     * reads 0.
     */
    private int stateTimer;
    private int waitFrames;

    private void setState(int i)
    {
        state = i;
        stateTimer = -1;
    }

    private void setupRound()
    {
        // Binds renderer slot 14 queued in state 5, builds the play area from PairPlacer's count,
        // the mode and the rule, and arms textureCacheA for the state 1 fade-in.
        GameContext.puyoRenderer.bind(14);
        GameContext.hudRenderer.onSlotChange(0);
        GameContext.hudRenderer.onSlotChange(1);
        GameContext.puyoRenderer.setupPlay(jp.calvotor.puyo15th.puzzle.control.PairPlacer.getPairCount(), GameContext.slotStore.getMode(), GameContext.slotStore.getRule());
        GameContext.hudRenderer.applyStage(FRAME_TABLE[GameContext.slotStore.getMode()]);
        GameContext.textureCacheA.reset8();
        GameContext.textureCacheA.fill(0xff000000, -32, 255);
        waitFrames = 1;
        // Starting at 6, the first result-0 tick raises it to 7 and, if the cell is 22, resets it,
        // so sound 27 first plays on the second tick.
        comboIndex = 6;
        jp.calvotor.puyo15th.puzzle.control.PairPlacer.playSound();
    }

    /**
     * side is 0 when the pair index was 1 and 1 otherwise. waitFrames (1 or 2) is the sound
     * channel that state 3 polls through isVoiceActive(waitFrames). For example, pair index 2 gives
     * side 1 and channel 2.
     */
    private void finishRound()
    {
        // The pointer is shown only when PairPlacer's count is not 1; the variable is then reused
        // for the pair index minus 1.
        int round = jp.calvotor.puyo15th.puzzle.control.PairPlacer.getPairCount();
        if(round != 1)
            GameContext.puyoRenderer.setPointerVisible(true);
        round = GameContext.stringPool.getPairIndex() - 1;
        int side = round != 0 ? 1 : 0;
        if(round == 0)
            waitFrames = 1;
        else
            waitFrames = 2;
        // The sound player and slotStore both receive the current pair, slotStore as the character
        // of the chosen side.
        GameContext.resourceLoader.getSoundPlayer().setPriority(2, waitFrames, GameContext.stringPool.getCurrentPair());
        GameContext.slotStore.setCharacterId(side, GameContext.stringPool.getCurrentPair());
    }

    @Override
    public final void init()
    {
        stateTimer = 0;
        // Resets the loading screen that state 5 advances, and stringPool is initialised before
        // the first tick.
        GameContext.loadingScreen.reset();
        setState(5);
        GameContext.stringPool.init();
    }

    @Override
    public final void setVisible(boolean flag)
    {
        // Incremented first, so stateTimer reads 0 on the first tick after setState.
        stateTimer++;
        int resultType = state;
        switch(state)
        {
        case 5: // '\005'
            // When advance(0) reports false, the loading phase ends and loads start for renderer
            // slot 14 and hud slots 0 and 1, with FRAME_TABLE choosing slot 1's value.
            if(!GameContext.loadingScreen.advance(0))
            {
                GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 14, 0);
                GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
                GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, FRAME_TABLE[GameContext.slotStore.getMode()]);
                GameContext.fontManager.start();
                setState(0);
                setState(0);
            }
            break;

        case 0: // '\0'
            // Keeps the loading screen animating with -1 while fontManager works.
            GameContext.loadingScreen.advance(-1);
            if(!GameContext.fontManager.isRunning())
            {
                setupRound();
                GameContext.loadingScreen.reset();
                setState(6);
            }
            break;

        case 6: // '\006'
            // A second loading phase, advanced with 3, runs after the stage is built.
            if(!GameContext.loadingScreen.advance(3))
            {
                setState(1);
            }
            break;

        case 1: // '\001'
            // Cue 4 plays once, on the first tick of state 1.
            if(stateTimer == 0)
                GameContext.resourceLoader.getSoundPlayer().playCue(4);
            if(GameContext.textureCacheA.isFinished())
            {
                setState(2);
                // Re-arms textureCacheA for the fade-out that state 4 runs and starts
                // purchaseManager with 8; state 2 reads input only while it is not finished.
                GameContext.textureCacheA.fill(0xff000000, 32, 0);
                GameContext.purchaseManager.start(8);
            }
            GameContext.textureCacheA.update();
            break;

        case 2: // '\002'
            if(!GameContext.purchaseManager.isFinished())
            {
                // Captured before advance(), so updateCell gets the index this tick started from.
                int oldIndex = GameContext.stringPool.getPairIndex();
                switch(GameContext.stringPool.advance())
                {
                case 0: // '\0'
                    // Back input is fileStore 1048576 or dataStore 24. A successful undo hides the
                    // pointer, re-enables column 0 and re-reads the index; a failed undo leaves
                    // the screen through state 4.
                    if(GameContext.fileStore.isPressed(1048576) || GameContext.dataStore.isPressed(24))
                    {
                        GameContext.resourceLoader.getSoundPlayer().play(25);
                        if(GameContext.stringPool.undo())
                        {
                            GameContext.puyoRenderer.setPointerVisible(false);
                            GameContext.puyoRenderer.setColumnEnabled(0, true);
                            oldIndex = GameContext.stringPool.getPairIndex();
                        } else
                        {
                            playMode = GameContext.slotStore.isLocked() ? 4 : TIMING_TABLE[GameContext.slotStore.getMode()][1];
                            GameContext.puyoRenderer.setColumnEnabled(2, false);
                            setState(4);
                            // Sweeps cells 0 to 22 except the one in pair cell 0. Cells below 22
                            // need saveSlots enabled, and 22 is always swept; with pair cell 0 at
                            // 3, the enabled cells 0 to 21 other than 3 are swept, plus 22.
                            for(int i = 0; i < 23; i++)
                                if(GameContext.stringPool.getPairCell(0) != i && (22 <= i || GameContext.saveSlots.isEnabled(i)))
                                    GameContext.puyoRenderer.selectSweep(i);

                            GameContext.purchaseManager.finish();
                        }
                    }
                    if(comboIndex == 0)
                        GameContext.resourceLoader.getSoundPlayer().play(27);
                    if(comboIndex <= 6)
                        comboIndex++;
                    if(comboIndex >= 6 && GameContext.stringPool.getPairCell(GameContext.stringPool.getPairIndex()) == 22)
                        comboIndex = 0;
                    break;

                // A first choice records its side through finishRound and locks column 0.
                case 1: // '\001'
                    finishRound();
                    GameContext.puyoRenderer.setColumnEnabled(0, false);
                    break;

                case 2: // '\002'
                    // The final choice locks both columns. In versus the sweep excludes both
                    // chosen cells, the second only when PairPlacer's count is 2.
                    finishRound();
                    GameContext.puyoRenderer.setColumnEnabled(0, false);
                    GameContext.puyoRenderer.setColumnEnabled(1, false);
                    if(GameContext.gameStateA.isVersus())
                    {
                        for(int i = 0; i < 23; i++)
                            if(GameContext.stringPool.getPairCell(0) != i && (jp.calvotor.puyo15th.puzzle.control.PairPlacer.getPairCount() != 2 || GameContext.stringPool.getPairCell(1) != i) && (22 <= i || GameContext.saveSlots.isEnabled(i)))
                                GameContext.puyoRenderer.selectSweep(i);

                    }
                    GameContext.puyoRenderer.setSweepVisible(false);
                    setState(3);
                    playMode = TIMING_TABLE[GameContext.slotStore.getMode()][0];
                    GameContext.puyoRenderer.updateCell(GameContext.stringPool.getCurrentPair(), oldIndex);
                    // Returns so that the updateCell and sweep-visibility calls below are skipped;
                    // updateCell already ran here with oldIndex.
                    return;

                case 3: // '\003'
                    // Moves the sweep to the current pair cell and zeroes comboIndex, so sound 27
                    // plays on the next result-0 tick.
                    GameContext.puyoRenderer.setSweepColumn(GameContext.stringPool.getPairCell(GameContext.stringPool.getPairIndex()), GameContext.stringPool.getPairIndex());
                    comboIndex = 0;
                    break;

                default:
                    break;
                }
                GameContext.puyoRenderer.updateCell(GameContext.stringPool.getCurrentPair(), oldIndex);
                // The sweep is visible only while the current pair cell is 22.
                GameContext.puyoRenderer.setSweepVisible(GameContext.stringPool.getPairCell(GameContext.stringPool.getPairIndex()) == 22);
            }
            break;

        case 3: // '\003'
            // Leaves when voice channel waitFrames is silent and either PairPlacer's count is 1 or
            // the sweep is idle; input 65568 leaves early. Both paths call updateCell with the
            // previous index.
            if(!GameContext.resourceLoader.getSoundPlayer().isVoiceActive(waitFrames) && (jp.calvotor.puyo15th.puzzle.control.PairPlacer.getPairCount() == 1 || GameContext.puyoRenderer.isSweepIdle()))
            {
                setState(4);
                GameContext.puyoRenderer.updateCell(GameContext.stringPool.getCurrentPair(), GameContext.stringPool.getPairIndex() - 1);
                break;
            }
            if(GameContext.fileStore.isPressed(65568))
                setState(4);
            GameContext.puyoRenderer.updateCell(GameContext.stringPool.getCurrentPair(), GameContext.stringPool.getPairIndex() - 1);
            break;

        case 4: // '\004'
            // The trigger is checked before update(), so the finishing tick still steps the fade.
            if(GameContext.textureCacheA.isFinished())
                GameContext.sceneLoader.trigger(playMode);
            GameContext.textureCacheA.update();
            break;
        }
    }

    @Override
    public final void advance()
    {
    }

    @Override
    public final void reset()
    {
        // Hud slots and stringPool are released in every case. Renderer slots are all freed,
        // followed by a collection, only when playMode is 15; otherwise just slot 14 is freed.
        GameContext.hudRenderer.setSlotFlag(-1, false);
        GameContext.stringPool.reset();
        GameContext.resourceLoader.getSoundPlayer().pause();
        if(playMode == 15)
        {
            GameContext.puyoRenderer.setSlotFlag(-1, false);
            System.gc();
        } else
        {
            GameContext.puyoRenderer.setSlotFlag(14, false);
        }
    }

    @Override
    public final void finish()
    {
    }

    @Override
    public final void draw()
    {
        // States 1 and 4 overlay the fade, state 2 overlays networkClient, state 3 draws only hud
        // and stage, and states 0 and 6 show the loading screen on black.
        switch(state)
        {
        case 5: // '\005'
            GameContext.timerTask.clear(0xff000000);
            return;

        case 0: // '\0'
        case 6: // '\006'
            GameContext.timerTask.clear(0xff000000);
            GameContext.loadingScreen.render();
            return;

        case 1: // '\001'
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawStage(GameContext.timerTask);
            GameContext.textureCacheA.draw(GameContext.timerTask);
            return;

        case 2: // '\002'
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawStage(GameContext.timerTask);
            GameContext.networkClient.draw(GameContext.timerTask);
            return;

        case 3: // '\003'
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawStage(GameContext.timerTask);
            return;

        case 4: // '\004'
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawStage(GameContext.timerTask);
            GameContext.textureCacheA.draw(GameContext.timerTask);
            return;
        }
    }

    @Override
    public final void pause()
    {
        // Flags the three slots this scene uses; resume() reloads the same slots, and isDone()
        // reports true while fontManager still runs.
        GameContext.puyoRenderer.setSlotFlag(14, true);
        GameContext.hudRenderer.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(1, true);
    }

    @Override
    public final void resume()
    {
        GameContext.puyoRenderer.applyEffect(GameContext.fontManager, 14);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 0);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 1);
        GameContext.fontManager.start();
    }

    @Override
    public final boolean isDone()
    {
        if(!GameContext.fontManager.isRunning())
        {
            // Once loading stops, it binds slot 14 and plays hud slots 0 and 1, then returns
            // false.
            GameContext.puyoRenderer.bindLoaded(14);
            GameContext.hudRenderer.playSlot(0);
            GameContext.hudRenderer.playSlot(1);
            return false;
        } else
        {
            return true;
        }
    }
}
