/*
 * Shows the result screen after a versus match as an inner state machine that setVisible() steps
 * once per tick. init() queues loads through fontManager. State 0 waits for them, places result
 * board and renderer pieces into drawBuffer, and starts the textureCacheA fade that state 1 runs.
 * State 2 replays the placements each tick until a skip condition holds. It then fades through
 * textureCacheB (states 6 and 7), routes at once via handleAfterResult, or waits in state 3 until
 * finish() moves it to 4. draw() and the pause, resume and isDone hooks follow the same state and
 * renderer slots.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.StackState;
import jp.calvotor.puyo15th.sequence.State;

public final class VsResultScene
    implements State
{
    /**
     * Counts ticks in state 2 once resultBoard reports finished. A result sound plays only on the
     * tick where it equals 18, and state 0 resets it to 0.
     */
    private int frameCounter;
    private Rect drawBuffer;
    /**
     * Inner scene number 0 to 7. It changes only through setInnerScene, so stateTimer restarts
     * with it.
     */
    private int state;
    /**
     * Counts skip-wait ticks in state 2. Each stateTimer++ sits after an && on isSequenceBDone(),
     * so it advances only while sequence B is done.
     */
    private int stateTimer;
    /**
     * Offset handed to resultBoard.setupSequences, computed in state 0 as characterId * 3 plus
     * getRandom2(3); for characterId 2 that is 6 plus the random term.
     */
    private int waitFrames;

    public VsResultScene()
    {
        drawBuffer = new Rect();
        waitFrames = 0;
    }

    /**
     * Restarting stateTimer here makes the 30- and 150-tick waits in state 2 count from the moment
     * the state was entered.
     */
    private void setInnerScene(int i)
    {
        if(DebugLog.enabled)
            DebugLog.log((new StringBuilder()).append("    (DBG)\u5BFE\u6226\u7D50\u679C\u30BB\u30EA\u30D5\u30B7\u30FC\u30F3\u5185\u90E8\u30B7\u30FC\u30F3\u5909\u66F4 : ").append(state).append(" \u2192 ").append(i).append(" : ").append("(GSGamePuyoVSResult#changeInnerScene(int))").toString());
        state = i;
        stateTimer = 0;
    }

    /**
     * Re-arms textureCacheB with a reset8 and a fill, so state 6 can step it until isFinished()
     * before cancelling.
     */
    private static void resetTexture()
    {
        GameContext.textureCacheB.reset8();
        GameContext.textureCacheB.fill(0xff000000, 32, 0);
    }

    /**
     * Routes by slotStore mode and last selection. Mode 0 with selection 0 fades out here through
     * state 6; mode 0 otherwise begins menuState and selects scene 11. Mode 1 selects scene 19,
     * and every other mode begins menuState and selects scene 16.
     */
    private void handleAfterResult()
    {
        int slot = GameContext.slotStore.getLastSelected();
        int slotMode = GameContext.slotStore.getMode();
        if(slotMode == 0)
        {
            if(slot == 0)
            {
                resetTexture();
                setInnerScene(6);
            } else
            {
                GameContext.menuState.begin(false);
                GameContext.sceneLoader.select(11);
            }
        } else
        if(slotMode == 1)
            GameContext.sceneLoader.select(19);
        else
        {
            GameContext.menuState.begin(false);
            GameContext.sceneLoader.select(16);
        }
    }

    @Override
    public final void init()
    {
        // The character of the last selected slot decides what resultBoard and renderer slot 25
        // load; state 0 waits until fontManager stops running.
        int slot = GameContext.slotStore.getLastSelected();
        int characterId = GameContext.slotStore.getCharacterId(slot);
        GameContext.resultBoard.applyEffectAt(GameContext.fontManager, 0, characterId);
        GameContext.puyoRenderer.setSlot(0, characterId);
        GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 25, 0);
        GameContext.fontManager.start();
        setInnerScene(0);
        GameContext.slotStore.getMode();
    }

    @Override
    public final void setVisible(boolean flag)
    {
        // Stays 0 unless versus. Then mode 1 passes the primary score, and otherwise a last
        // selection of 0 passes 1, so mode 0 with selection 0 gives 1.
        int nextScore = 0;
        switch(state)
        {
        case 0: // '\0'
            if(!GameContext.fontManager.isRunning())
            {
                PatternLoader.loadGroup(22);
                int slot = GameContext.slotStore.getLastSelected();
                int characterId = GameContext.slotStore.getCharacterId(slot);
                waitFrames = (characterId * 3) + MathUtils.getRandom2(3);
                GameContext.resultBoard.start();
                // The flag is true only for mode 0 with selection 0, the same case that gets the
                // frame-18 sound and the in-scene fade-out.
                GameContext.resultBoard.setupSequences(GameContext.slotStore.getMode() == 0 && GameContext.slotStore.getLastSelected() == 0, waitFrames);
                GameContext.puyoRenderer.bind(25);
                GameContext.puyoRenderer.setupCounterMode(characterId);
                // resultBoard and puyoRenderer placements alternate in this order; state 2 repeats
                // the first four each tick after resetting both.
                GameContext.resultBoard.placeSequenceA(drawBuffer);
                GameContext.puyoRenderer.placeFirst(drawBuffer);
                GameContext.resultBoard.placeSequenceB(drawBuffer);
                GameContext.puyoRenderer.placeSecond(drawBuffer);
                GameContext.resultBoard.placeSequenceC(drawBuffer);
                // Starts the fade that state 1 runs; state 1 leaves only once textureCacheA
                // reports finished.
                GameContext.textureCacheA.reset8();
                GameContext.textureCacheA.fill(0xff000000, -64, 255);
                frameCounter = 0;
                if(GameContext.gameStateA.isVersus())
                {
                    int mode = GameContext.slotStore.getMode();
                    int rule = GameContext.slotStore.getRule();
                    if(mode == 1)
                        nextScore = GameContext.slotStore.getPrimaryScore();
                    else
                    if(GameContext.slotStore.getLastSelected() == 0)
                        nextScore = 1;
                    GameContext.tableRenderer.placeAt(mode, rule, nextScore);
                }
                setInnerScene(1);
            }
            break;

        case 1: // '\001'
            // The finish check comes before update(), so the tick that switches to state 2 still
            // steps the fade once more.
            if(GameContext.textureCacheA.isFinished())
                setInnerScene(2);
            GameContext.textureCacheA.update();
            GameScreenUpdater.update();
            return;

        case 2: // '\002'
            GameContext.resultBoard.reset();
            GameContext.puyoRenderer.reset();
            GameContext.resultBoard.placeSequenceA(drawBuffer);
            GameContext.puyoRenderer.placeFirst(drawBuffer);
            GameContext.resultBoard.placeSequenceB(drawBuffer);
            GameContext.puyoRenderer.placeSecond(drawBuffer);
            // Once the board is finished, frameCounter counts up. At 18, mode 0 with selection 0
            // plays sound 18 when the current slotTable result is 4 and sound 17 otherwise.
            if(GameContext.resultBoard.isFinished())
            {
                GameContext.resultBoard.finishSequenceE();
                if(GameContext.slotStore.getMode() == 0 && GameContext.slotStore.getLastSelected() == 0)
                    if(GameContext.slotTable.getResults()[GameContext.slotTable.index] == 4 && frameCounter == 18)
                        GameContext.resourceLoader.getSoundPlayer().play(18);
                    else
                    if(frameCounter == 18)
                        GameContext.resourceLoader.getSoundPlayer().play(17);
                frameCounter++;
            }
            // Every branch needs isSequenceBDone(). With selection 0: mode 0 skips on input 0 or
            // after 150 ticks, mode 5 only on input, other modes after 30 ticks. With another
            // selection: non-versus uses input 0 or 150 ticks, versus mode 5 input only, other
            // versus modes 30 ticks. "stateTimer++ > 30" first holds when the pre-increment value
            // is 31, the 32nd counted tick. In the forms with ||, a pressed input short-circuits,
            // so the timer does not advance that tick.
            boolean forceSkip = false;
            if(GameContext.slotStore.getLastSelected() == 0)
                if(GameContext.slotStore.getMode() == 0)
                    forceSkip = GameContext.resultBoard.isSequenceBDone() && GameContext.dataStore.isPressed(0) || GameContext.resultBoard.isSequenceBDone() && stateTimer++ > 150;
                else
                if(GameContext.slotStore.getMode() == 5)
                    forceSkip = GameContext.resultBoard.isSequenceBDone() && GameContext.dataStore.isPressed(0);
                else
                    forceSkip = GameContext.resultBoard.isSequenceBDone() && stateTimer++ > 30;
            else
            if(!GameContext.gameStateA.isVersus())
                forceSkip = GameContext.resultBoard.isSequenceBDone() && GameContext.dataStore.isPressed(0) || GameContext.resultBoard.isSequenceBDone() && stateTimer++ > 150;
            else
            if(GameContext.slotStore.getMode() == 0)
                forceSkip = GameContext.resultBoard.isSequenceBDone() && stateTimer++ > 30;
            else
            if(GameContext.slotStore.getMode() == 5)
                forceSkip = GameContext.resultBoard.isSequenceBDone() && GameContext.dataStore.isPressed(0);
            else
                forceSkip = GameContext.resultBoard.isSequenceBDone() && stateTimer++ > 30;
            // A non-member's play fades out here. For a member mode 1 routes at once; other modes
            // push this scene onto stack scene 30 and park in state 3 until finish() moves to
            // state 4.
            if(forceSkip)
                if(!GameContext.gameStateA.isVersus())
                {
                    resetTexture();
                    setInnerScene(6);
                } else
                if(GameContext.slotStore.getMode() == 1)
                    handleAfterResult();
                else
                {
                    // The cast throws ClassCastException unless sceneTable[30] is a StackState.
                    StackState stackScene = (StackState)GameContext.sceneTable[30];
                    stackScene.push(this);
                    GameContext.sceneLoader.select(30);
                    setInnerScene(3);
                }
            GameScreenUpdater.update();
            return;

        case 6: // '\006'
            // Steps the fade until done, then falls through so that state 7 cancels in the same
            // tick.
            if(!GameContext.textureCacheB.isFinished())
            {
                GameContext.textureCacheB.update();
                GameScreenUpdater.update();
                return;
            }
            setInnerScene(7);

        case 7: // '\007'
            // Also reached through finish() from any state other than 3.
            GameContext.sceneLoader.cancel();
            return;

        case 4: // '\004'
            // With no break, this falls into the empty cases and returns. The state stays 4 unless
            // handleAfterResult switches it to 6, so the call repeats on later ticks in the other
            // branches.
            handleAfterResult();
            GameScreenUpdater.update();

        case 3: // '\003'
        case 5: // '\005'
        default:
            return;
        }
    }

    @Override
    public final void advance()
    {
    }

    @Override
    public final void reset()
    {
        // Releases every puyoRenderer slot (-1) and resultBoard slot 0, clearing the flags pause()
        // sets true.
        GameContext.puyoRenderer.setSlotFlag(-1, false);
        GameContext.resultBoard.setSlotFlag(0, false);
        System.gc();
    }

    @Override
    public final void finish()
    {
        // Loads pattern group 22, as state 0 does, then picks 4 when parked in state 3 and 7
        // otherwise.
        PatternLoader.loadGroup(22);
        setInnerScene(state != 3 ? 7 : 4);
    }

    @Override
    public final void draw()
    {
        // State 0 shows only black and state 7 draws nothing. Later states draw player one, a
        // 640x480 black rect and textureCacheA. States past 1 add the next preview, with
        // textureCacheB on top in state 6.
        if(state == 0)
        {
            GameContext.timerTask.clear(0xff000000);
            return;
        }
        if(state == 7)
            return;
        GameScreenUpdater.drawPlayerOne();
        GameContext.timerTask.fillRect(0xff000000, 0, 0, 640, 480, 32);
        GameContext.textureCacheA.draw(GameContext.timerTask);
        if(state == 1)
            return;
        GameScreenUpdater.drawNextPreview();
        if(state == 6)
            GameContext.textureCacheB.draw(GameContext.timerTask);
    }

    @Override
    public final void pause()
    {
        GameContext.puyoRenderer.setSlotFlag(-1, true);
        GameContext.resultBoard.setSlotFlag(0, true);
    }

    @Override
    public final void resume()
    {
        // Re-queues the loads for resultBoard slot 0 and renderer slot 25; isDone() returns true
        // while fontManager is still running them.
        GameContext.resultBoard.applyEffect(GameContext.fontManager, 0);
        GameContext.puyoRenderer.applyEffect(GameContext.fontManager, 25);
        GameContext.fontManager.start();
    }

    @Override
    public final boolean isDone()
    {
        // Once loading stops, it updates resultBoard and binds the loaded renderer slot 25, then
        // returns false.
        if(!GameContext.fontManager.isRunning())
        {
            GameContext.resultBoard.update();
            GameContext.puyoRenderer.bindLoaded(25);
            return false;
        } else
        {
            return true;
        }
    }
}
