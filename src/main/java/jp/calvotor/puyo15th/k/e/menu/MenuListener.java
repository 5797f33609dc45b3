/*
 * Callback tied to one MenuScene. Both cancel paths put the scene's menu back into state 2, and
 * onCancel first writes the sound manager's site URL string to the save store. onBack does
 * nothing.
 */
package jp.calvotor.puyo15th.k.e.menu;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.app.context.GameContext;

final class MenuListener implements Callback
{
    final MenuScene scene;

    MenuListener(final MenuScene scene_)
    {
        this.scene = scene_;
    }

    @Override
    public final void onCancel()
    {
        final String sku = GameContext.soundManager.getSiteUrl();
        GameContext.saveStore.write(sku);
        // State 2 is the scene's selection state, so menu input is read again from the next frame.
        this.scene.menuState = 2;
    }

    @Override
    public final void cancelRequest()
    {
        this.scene.menuState = 2;
    }

    @Override
    public final void onBack()
    {
    }
}
