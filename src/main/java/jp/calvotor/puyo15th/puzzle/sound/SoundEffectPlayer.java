package jp.calvotor.puyo15th.puzzle.sound;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.net.contract.Lifecycle;

/**
 * One shared instance, since the constructor is private.
 */
public final class SoundEffectPlayer implements Lifecycle {

    private static final SoundEffectPlayer instance = new SoundEffectPlayer();

    private SoundEffectPlayer() {
    }

    public static SoundEffectPlayer getInstance() {
        return instance;
    }

    @Override
    public final void onStart() {
        // Requests 24 from whichever loader is current when this is called.
        GameContext.resourceLoader.getCurrent().request(24);
    }

    @Override
    public final void onStop() {
        // Requests 25 from whichever loader is current when this is called.
        GameContext.resourceLoader.getCurrent().request(25);
    }
}
