/*
 * Keeps gamepad-style input as bit flags. press and release map key codes through a FlagMapper
 * into bits, and update samples them once per tick into the current state, newly set bits and
 * auto-repeat bits. setKeyMapper must be called before press or release, which call the mapper.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.api.FlagMapper;

public final class PadInputState
{

    PadInputState()
    {
        repeatDelay = 8;
        repeatInterval = 2;
    }

    private synchronized int takePending()
    {
        // ORing in pressedPending keeps a press that was released before this update visible for
        // one update.
        int i = pressed | pressedPending;
        pressedPending = 0;
        return i;
    }

    final void setRepeatTiming()
    {
        repeatDelay = 5;
        repeatInterval = 1;
    }

    final synchronized void press(int i)
    {
        int j = keyMapper.mapFlag(i);
        pressed |= j;
        pressedPending |= j;
    }

    final void setKeyMapper(FlagMapper flagmapper)
    {
        keyMapper = flagmapper;
    }

    final synchronized void reset()
    {
        pressed = 0;
        pressedPending = 0;
    }

    final synchronized void addPressed(int i)
    {
        pressed |= i;
        pressedPending |= i;
    }

    final synchronized void update()
    {
        prevState = state;
        state = takePending();
        // Bits set now that were clear at the last update; for example, previous 0b01 and current
        // 0b11 give 0b10.
        released = state & (prevState ^ 0xffffffff);
        repeatState = 0;
        // Any change fires the whole current mask and restarts the delay (8 by default, 5 after
        // setRepeatTiming); otherwise the mask fires when the countdown reaches 0, then every
        // repeatInterval updates.
        if(state != prevState)
        {
            repeatState = state;
            repeatCounter = repeatDelay;
        } else
        if(--repeatCounter == 0)
        {
            repeatState = state;
            repeatCounter = repeatInterval;
        }
    }

    final synchronized void release(int i)
    {
        // Only pressed is cleared; pressedPending keeps the press visible until the next update.
        pressed &= 0xffffffff ^ keyMapper.mapFlag(i);
    }

    final int getState()
    {
        return state;
    }

    final synchronized void mask(int i)
    {
        pressed &= i;
    }

    final int getReleased()
    {
        return released;
    }

    final int getRepeat()
    {
        return repeatState;
    }

    private FlagMapper keyMapper;
    private int pressed;
    private int pressedPending;
    private int prevState;
    private int state;
    private int released;
    private int repeatState;
    private int repeatCounter;
    private int repeatDelay;
    private int repeatInterval;
}
