package jp.calvotor.puyo15th.stage.voice;

import jp.calvotor.puyo15th.api.Sequence;
import jp.calvotor.puyo15th.layer.Handler2;
import jp.calvotor.puyo15th.sound.SoundControl;

/**
 * Loads and releases stage sound packs and handles requests to change the background music state.
 */
public interface VoiceResourceController extends Handler2 {

    Sequence getResourceLoader();

    boolean isLoaded(int i);

    void loadSoundResource(int i, int i2);

    SoundControl getVoiceResourceLoader();

    /** getVoiceResourceLoader under the names the scenes call it. */
    default SoundControl getSoundPlayer() { return getVoiceResourceLoader(); }

    default SoundControl getPlayer() { return getVoiceResourceLoader(); }

    default SoundControl getSound() { return getVoiceResourceLoader(); }

    void setVolume(int i);

    void reset();

    void setPlayVoice(int i);

    void updateState();

    void requestState(int i);
}
