/*
 * Blocks the task queue until startup finishes, then calls finishTask so the next task can run. It
 * waits on the load task's monitor, which LoadTask notifies after marking the activity active.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.debug.DebugLog;

class WaitInitTask implements Runnable {

    final DBaseForAndroid owner;

    private WaitInitTask(DBaseForAndroid owner) {
        this.owner = owner;
    }

    WaitInitTask(DBaseForAndroid owner, byte unused) {
        this(owner);
    }

    @Override
    public void run() {
        if (DebugLog.enabled) {DebugLog.logTagged(WaitInitTask.class.getSimpleName() + "#run", ": TaskWaitInitialize start.");}
        
        // 初期化が完了するまで待機します。
        synchronized (owner.loadTask) {
            // The loop re-checks isActive after every wake-up, so a spurious wake-up or an
            // interrupt, which is only logged, goes back to waiting.
            while (owner.isActive() == false) {
                try {
                    if (DebugLog.enabled) {DebugLog.logTagged(WaitInitTask.class.getSimpleName() + "#run", "    : wait() start.");}
                    owner.loadTask.wait();
                }
                catch (InterruptedException e) {
                    if (DebugLog.enabled) {DebugLog.logError(WaitInitTask.class.getSimpleName() + "#run", e);}
                }
            }
        }
        
        owner.finishTask();
        if (DebugLog.enabled) {DebugLog.logTagged(WaitInitTask.class.getSimpleName() + "#run()", "    : TaskWaitInitialize exit.");}
    }
    
}
