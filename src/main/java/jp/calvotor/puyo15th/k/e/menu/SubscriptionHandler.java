/*
 * DialogHandler that connects the menu to billing. setVisible loads pattern group 32 for true and
 * 33 for false. isAvailable opens scene 32 and reports true only for purchasers.
 * tryOpenSubscription reacts only when the game is not purchased and tap area 8 is hit: it plays
 * sound 24 and calls startBilling on the activity.
 */
package jp.calvotor.puyo15th.k.e.menu;

import jp.co.calvotor.puyo15th.google.billing.BillingCallbacks;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class SubscriptionHandler implements DialogHandler
{
    @Override
    public final void setVisible(boolean value)
    {
        jp.calvotor.puyo15th.pattern.table.PatternLoader.loadGroup(value ? 32 : 33);
    }

    @Override
    public final boolean isAvailable()
    {
        if (!GameContext.gameStateA.isPurchased()) { return false; }
        // Selecting scene 32 here is the side effect that MenuScene records as dialogShown.
        GameContext.sceneLoader.select(32);
        return true;
    }

    // 購入ボタンのタップで課金処理を呼び出す
    @Override
    public final boolean tryOpenSubscription()
    {
        if (!GameContext.gameStateA.isPurchased()
            && GameContext.dataStore.isTapped(8))
        {
            if (DebugLog.DEBUG)
            {
                String clazzName = getClass().getSimpleName();
                DebugLog.logTagged(clazzName+"#isTapWebTo(IDialogListener)",
                                   "[購入する]ボタンタップ(メインメニュー)！→課金処理呼び出し.");
            }
            // An activity without BillingCallbacks makes the tap throw a RuntimeException rather
            // than return.
            if (GameContext.baseActivity instanceof BillingCallbacks)
            {
                GameContext.resourceLoader.getPlayer().play(24);
                ((BillingCallbacks)GameContext.baseActivity).startBilling();
            } else
            {
                throw new RuntimeException("Click SubscriptionButton on MainMenu, but Game Activity is not implemented IPuyo15thGoogleSubscriptionsListener!");
            }
            // True makes MenuScene enter state 4.
            return true;
        }
        return false;
    }
}
