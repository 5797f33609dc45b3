/*
 * Runnable that calls showDialog with id 200 on the screen reached through its parent;
 * DelayedShowDialogRunnable posts it to the main handler.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class ShowDialogRunnable implements Runnable
{
    final DelayedShowDialogRunnable parent;

    ShowDialogRunnable(DelayedShowDialogRunnable paramDelayedShowDialogRunnable)
    {
        parent = paramDelayedShowDialogRunnable;
    }

    @Override
    public final void run()
    {
        parent.subscriptions.showDialog(200);
    }
}
