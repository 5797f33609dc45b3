package jp.calvotor.puyo15th.stage.voice;

import jp.calvotor.puyo15th.api.Sequence;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.ResourceHandler;
import jp.calvotor.puyo15th.sound.SoundControl;

/**
 * Loads and releases stage sound packs and handles requests to change the background music state.
 */
public interface VoiceResourceController extends ResourceHandler {

    Sequence getResourceLoader();

    boolean isLoaded(int i);

    void loadSoundResource(int i, int i2);

    SoundControl getVoiceResourceLoader();

    /** getVoiceResourceLoader under the names the scenes call it. */
    default SoundControl getSoundPlayer() { return getVoiceResourceLoader(); }

    default SoundControl getPlayer() { return getVoiceResourceLoader(); }

    default SoundControl getSound() { return getVoiceResourceLoader(); }

    default SoundControl getSoundControl() { return getVoiceResourceLoader(); }

    default SoundControl getSePlayer() { return getVoiceResourceLoader(); }

    default void playBgm(int index) { getVoiceResourceLoader().playBgm(index); }

    /** applyEffectAt and setSlotFlag under the names the match and the stage call them. */
    default void load(ResourceLoader loader, int pack, int id) { applyEffectAt(loader, pack, id); }

    default void requestLoad(ResourceLoader loader, int pack, int id) { applyEffectAt(loader, pack, id); }

    default void release(int pack, boolean keep) { setSlotFlag(pack, keep); }

    default void setFlag(int pack, boolean keep) { setSlotFlag(pack, keep); }

    /** loadSoundResource: plays voice i2 of the player i's voice table. */
    default void playVoice(int player, int voice) { loadSoundResource(player, voice); }

    default void play(int player, int voice) { loadSoundResource(player, voice); }

    /** requestState and updateState under the names the match calls them. */
    default void setMode(int state) { requestState(state); }

    default void update() { updateState(); }

    void setVolume(int i);

    void reset();

    void setPlayVoice(int i);

    void updateState();

    void requestState(int i);
}
