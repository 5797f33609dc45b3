/*
 * Resumes the game as a queued task, with two outcomes decided by the activity's pausing flag. In
 * both cases rendering is paused and the GL view is resumed. When pausing, the game loop is
 * restarted and the resume setup and start run before finishTask. Otherwise the task queue is
 * cleared and finishTask is not called.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.debug.DebugLog;

class ResumeTask implements Runnable {

    final DBaseForAndroid owner;

    private ResumeTask(DBaseForAndroid owner) {
        this.owner = owner;
    }

    ResumeTask(DBaseForAndroid owner, byte unused) {
        this(owner);
    }

    @Override
    public void run() {
        if (DebugLog.enabled) {DebugLog.logTagged(ResumeTask.class.getSimpleName() + "#run()", " TaskResume start.");}

        // 画面の再描画を一時停止します。
        owner.glView.pauseGame(true);
        
        if (owner.isPausing()) {
            // 再開します。
            owner.gameLoop.restart();
        }
        
        // 画面を再初期化します。
        owner.glView.onResume();
        if (DebugLog.enabled) {DebugLog.logTagged(ResumeTask.class.getSimpleName() + "#run()", "        TaskResume called mGlSurfaceViewBase.onResume().");}
        
        if (! owner.isPausing()) {
            // Clearing the queue drops every pending task, including any that were queued after
            // this one.
            owner.taskQueue.clear();
            if (DebugLog.enabled) {DebugLog.logTagged(ResumeTask.class.getSimpleName() + "#run()", "        TaskResume exit.(not Pausing!)");}
            return;
        }

        // 復帰処理を実行します。
        owner.onResumeSetup();
        owner.onResumeStart();
        
        owner.finishTask();
        if (DebugLog.enabled) {DebugLog.logTagged(ResumeTask.class.getSimpleName() + "#run()", "        TaskResume exit.");}
    }
    
}
