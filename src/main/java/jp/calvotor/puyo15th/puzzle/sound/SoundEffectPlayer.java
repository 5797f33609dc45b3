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
        // Plays sound effect 24 through the current sound control.
        GameContext.resourceLoader.getVoiceResourceLoader().playSe(24);
    }

    @Override
    public final void onStop() {
        // Plays sound effect 25 through the current sound control.
        GameContext.resourceLoader.getVoiceResourceLoader().playSe(25);
    }
}
