/*
 * Pauses the game as a queued task: it waits until the game thread's monitor is notified, stops
 * the game loop, pauses the GL surface view and calls finishTask so the next task can run.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.debug.DebugLog;

class PauseTask implements Runnable {

    final DBaseForAndroid owner;

    private PauseTask(DBaseForAndroid owner) {
        this.owner = owner;
    }

    /**
     * The only constructor visible outside the class; its byte argument is ignored.
     */
    PauseTask(DBaseForAndroid owner, byte unused) {
        this(owner);
    }

    @Override
    public void run() {
        if (DebugLog.enabled) {DebugLog.logTagged(PauseTask.class.getSimpleName() + "#run()", " TaskPause start.");}
        
        // スレッドを一時停止します。
        synchronized (owner.gameThread) {
            try {
                // A single wait with no condition; an interrupt is logged and the pause goes
                // ahead.
                owner.gameThread.wait();
            }
            catch (InterruptedException e) {
                if (DebugLog.enabled) {DebugLog.logError(PauseTask.class.getSimpleName(), e);}
            }
        }
        
        // ポーズします。
        owner.gameLoop.stop();
        owner.glView.onPause();
        
        owner.finishTask();
        if (DebugLog.enabled) {DebugLog.logTagged(PauseTask.class.getSimpleName() + "#run()", "        TaskPause exit.");}
    }
    
}
