/*
 * Tracks down, newly pressed and auto-repeat state for each key code below KeyEvent.getMaxKeyCode.
 * keyDown records presses from input callbacks, and update samples them once per tick. A repeat
 * fires for every held key whenever any key changes, then again after a delay and at a fixed
 * interval.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.view.KeyEvent;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class KeyInputState
{

    public KeyInputState()
    {
        keyCount = KeyEvent.getMaxKeyCode();
        pressedEvents = new boolean[keyCount];
        pendingPresses = new boolean[keyCount];
        isDown = new boolean[keyCount];
        justPressed = new boolean[keyCount];
        wasDown = new boolean[keyCount];
        repeatTriggered = new boolean[keyCount];
        setRepeatTiming(8, 2);
    }

    private synchronized boolean consumePending(int i)
    {
        // pressedEvents is cleared only by clearAll, so once keyDown has run, the key reads as
        // down on each update until clearAll; pendingPresses is consumed here.
        boolean flag = pressedEvents[i] || pendingPresses[i];
        pendingPresses[i] = false;
        return flag;
    }

    public final synchronized void clearAll()
    {
        for(int i = 0; i < keyCount; i++)
        {
            pressedEvents[i] = false;
            pendingPresses[i] = false;
        }

    }

    public final void keyDown(int i)
    {
        // Codes at or above getMaxKeyCode have no slot, so they are logged and ignored.
        if(i >= keyCount)
        {
            if(DebugLog.enabled)
                DebugLog.logTagged(DBaseForAndroid.class.getSimpleName() + "#onKeyDownReal", "keyCode is Over:" + String.valueOf(i));
            return;
        } else
        {
            pressedEvents[i] = true;
            pendingPresses[i] = true;
            return;
        }
    }

    public final void setRepeatTiming(int i, int j)
    {
        repeatDelay = i;
        repeatInterval = j;
    }

    public final void update()
    {
        boolean flag = false;
        for(int i = 0; i < keyCount; i++)
        {
            wasDown[i] = isDown[i];
            isDown[i] = consumePending(i);
            justPressed[i] = isDown[i] && !wasDown[i];
            repeatTriggered[i] = false;
            if(isDown[i] != wasDown[i])
                flag = true;
        }

        // A change in any key retriggers every held key and restarts the delay. With the default
        // timing of 8 and 2, a held key fires on the change, again 8 updates later, then every 2
        // updates. The counter starts at 0, so before the first change it goes negative and fires
        // nothing.
        if(flag)
        {
            for(int j = 0; j < keyCount; j++)
                repeatTriggered[j] = isDown[j];

            repeatCounter = repeatDelay;
        } else
        if(--repeatCounter == 0)
        {
            for(int k = 0; k < keyCount; k++)
                repeatTriggered[k] = isDown[k];

            repeatCounter = repeatInterval;
        }
    }

    private final int keyCount;
    private boolean pressedEvents[];
    private boolean pendingPresses[];
    private boolean isDown[];
    private boolean justPressed[];
    private boolean wasDown[];
    private boolean repeatTriggered[];
    private int repeatDelay;
    private int repeatInterval;
    private int repeatCounter;
}
