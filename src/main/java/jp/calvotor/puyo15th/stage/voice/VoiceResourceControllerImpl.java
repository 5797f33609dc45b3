/*
 * Tracks which sound sets are loaded into one SoundControlImpl and which are only requested, and
 * runs a small background-music state machine. applyEffectAt loads one pack by number: 0 fills the
 * twelve BGM slots, 1 puts a pack into BGM slot 12, 2 installs the SE table, 3 and 4 fill voice
 * tables 0 and 1 for a character, 5 puts a single voice into table 0, and 6 puts twenty-two voices
 * into table 2. setSlotFlag unloads the same packs; with keep true, the requested id survives, so
 * applyEffect loads it again. requestState records a pending music change, and updateState applies
 * it.
 */
package jp.calvotor.puyo15th.stage.voice;

import android.content.Context;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.api.Sequence;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sound.SoundControl;
import jp.calvotor.puyo15th.sound.SoundControlImpl;
import jp.calvotor.puyo15th.stagedata.SoundIds;

public final class VoiceResourceControllerImpl implements VoiceResourceController {

    /**
     * Every load, unload and playback goes through this one object; getResourceLoader and
     * getVoiceResourceLoader both return it.
     */
    private final SoundControl resourceLoader;
    /**
     * Set once loadCommonVoices has filled the twelve BGM slots; unloadVoices clears it.
     */
    private boolean voiceLoaded;
    /**
     * Set once loadResultVoices has installed the SE table; unloadCommonVoices clears it.
     */
    private boolean voiceCommonLoaded;
    /**
     * Set once voice table 2 holds the 22 voices from loadExtraVoices.
     */
    private boolean voiceExtraLoaded;
    /**
     * The character whose single voice is in table 0, or -1. entryVoiceSelected is the requested
     * one; a release with keep true leaves it, so applyEffect can load it again.
     */
    private int entryVoiceId;
    private int entryVoiceSelected;
    /**
     * The requested pack for BGM slot 12 and the pack actually loaded there; -1 means none.
     */
    private int currentPackId;
    private int loadedPackId;
    /**
     * For voice tables 0 and 1: the requested character id and the loaded character id, -1 for
     * none.
     */
    private int[] characterVoiceIds;
    private int[] characterVoiceLoaded;
    /**
     * The pending music-change code from requestState, 0 when none. characterState is the music
     * state last applied: 0, 1 or 2.
     */
    private int characterRequest;
    private int characterState;

    public VoiceResourceControllerImpl(Context context) {
        this.resourceLoader = new SoundControlImpl(context);
        this.voiceLoaded = false;
        this.voiceCommonLoaded = false;
        this.voiceExtraLoaded = false;
        this.entryVoiceId = -1;
        this.entryVoiceSelected = -1;
        this.currentPackId = -1;
        this.loadedPackId = -1;
        this.characterVoiceIds = new int[2];
        this.characterVoiceLoaded = new int[2];
        for (int i = 0; i < 2; i++) {
            this.characterVoiceIds[i] = -1;
            this.characterVoiceLoaded[i] = -1;
        }
    }

    private void releaseEntryVoice(boolean keepVoice) {
        // Empties BGM slot 12 only if a pack is loaded there. With keepVoice false, the request is
        // also forgotten, so applyEffect will not load it again.
        if (this.loadedPackId != -1) {
            this.resourceLoader.setBgm(12, null, false);
            this.loadedPackId = -1;
        }
        if (!keepVoice) {
            this.currentPackId = -1;
        }
    }

    private void loadCharacterVoice(int index, int characterId) {
        if (DebugLog.DEBUG_ENABLED) {
            new StringBuilder().append(getClass().getName()).append("#makeEntryVoiceGame(ResourceLoadManager,int,int) Invalid Character Id = ").append(characterId);
            DebugLog.noop();
        }
        // The request is stored even when nothing gets loaded, so a later applyEffect retries it.
        this.characterVoiceIds[index] = characterId;
        // Skips the load when this character is already in the table, or when -1 is passed.
        if (characterId != this.characterVoiceLoaded[index] && characterId != -1) {
            String[] names = new String[19];
            int[] priorities = new int[19];
            long[] offsets = new long[19];
            for (int i = 0; i < 19; i++) {
                // Each of the 19 names pairs the character id with VOICE_NUMBERS[i]; for example,
                // id 7 and number 3 give voice/PV07_03.ogg.
                names[i] = String.format("voice/PV%02d_%02d.ogg", characterId, SoundIds.VOICE_NUMBERS[i]);
                priorities[i] = 32;
                offsets[i] = SoundIds.getVoiceOffset(characterId, i);
            }
            this.resourceLoader.setVoiceTable(index, names, priorities, offsets);
            this.characterVoiceLoaded[index] = characterId;
        }
    }

    private void releaseCharacterVoice(int index, boolean keepVoice) {
        if (this.characterVoiceLoaded[index] != -1) {
            this.resourceLoader.setVoiceTable(index, null, null, null);
            this.characterVoiceLoaded[index] = -1;
        }
        if (!keepVoice) {
            this.characterVoiceIds[index] = -1;
        }
    }

    private void releaseEntryVoiceSlot(boolean keepVoice) {
        if (this.entryVoiceId != -1) {
            this.resourceLoader.setVoiceTable(0, null, null, null);
            this.entryVoiceId = -1;
        }
        if (!keepVoice) {
            this.entryVoiceSelected = -1;
        }
    }

    // Resource packs 3 and 4 are the character voice slots 0 and 1.
    private static int toPackIndex(int resourcePackId) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        // Called only for 3 and 4, so the result is 0 or 1, a valid index into the two-slot
        // arrays.
        return resourcePackId - 3;
    }

    private void loadCommonVoices() {
        if (this.voiceLoaded) {
            return;
        }
        // BGM_OBJECTS is read in sequence: a paired slot takes two entries and any other slot
        // takes one. With PAIRED[0] true and PAIRED[1] false, slot 0 takes entries 0 and 1, and
        // slot 1 takes entry 2.
        int index = 0;
        for (int i = 0; i < 12; i++) {
            if (SoundIds.PAIRED[i]) {
                this.resourceLoader.setBgmPair(i, SoundIds.BGM_OBJECTS[index], SoundIds.BGM_OBJECTS[index + 1], SoundIds.BGM_FLAGS[i]);
                index += 2;
            } else {
                this.resourceLoader.setBgm(i, SoundIds.BGM_OBJECTS[index], SoundIds.BGM_FLAGS[i]);
                index++;
            }
        }
        this.voiceLoaded = true;
    }

    private void loadResultVoices() {
        if (this.voiceCommonLoaded) {
            return;
        }
        this.resourceLoader.setSeTable(SoundIds.SE_TABLE, SoundIds.SE_PRIORITIES, SoundIds.SE_LOOPS);
        this.voiceCommonLoaded = true;
    }

    private void loadPackVoices(int packId) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        // The request is recorded before the early return, so a pack that is already loaded still
        // becomes the current one.
        this.currentPackId = packId;
        if (this.loadedPackId == packId) {
            return;
        }
        // Wide packs take two consecutive entries.
        int index = 0;
        // Sums the widths of all earlier packs to find this pack's first entry. With WIDE[0] true
        // and WIDE[1] false, pack 2 starts at entry 3.
        for (int i = 0; i < packId; i++) {
            index += SoundIds.WIDE[i] ? 2 : 1;
        }
        if (SoundIds.WIDE[packId]) {
            this.resourceLoader.setBgmPair(12, SoundIds.SE_OBJECTS[index], SoundIds.SE_OBJECTS[index + 1], SoundIds.BGM_FLAGS[12]);
        } else {
            this.resourceLoader.setBgm(12, SoundIds.SE_OBJECTS[index], SoundIds.BGM_FLAGS[12]);
        }
        this.loadedPackId = this.currentPackId;
    }

    private void loadExtraVoices() {
        if (this.voiceExtraLoaded) {
            return;
        }
        String[] names = new String[22];
        int[] priorities = new int[22];
        long[] offsets = new long[22];
        for (int i = 0; i < 22; i++) {
            // Table 2 holds one file per character number 0 to 21, each with suffix VOICE_SUFFIX
            // and offset index 11.
            names[i] = String.format("voice/PV%02d_%02d.ogg", i, SoundIds.VOICE_SUFFIX);
            priorities[i] = 32;
            offsets[i] = SoundIds.getVoiceOffset(i, 11);
        }
        this.resourceLoader.setVoiceTable(2, names, priorities, offsets);
        this.voiceExtraLoaded = true;
    }

    private void loadEntryVoice(int characterId) {
        // Stored before the checks, so the selection is kept even when the same voice is already
        // loaded or -1 is passed.
        this.entryVoiceSelected = characterId;
        if (this.entryVoiceId == this.entryVoiceSelected || this.entryVoiceSelected == -1) {
            return;
        }
        // Table 0 gets a single entry: file number 20 with offset index 19.
        String[] names = {String.format("voice/PV%02d_%02d.ogg", Integer.valueOf(this.entryVoiceSelected), 20)};
        int[] priorities = {32};
        long[] offsets = {SoundIds.getVoiceOffset(this.entryVoiceSelected, 19)};
        this.resourceLoader.setVoiceTable(0, names, priorities, offsets);
        this.entryVoiceId = this.entryVoiceSelected;
    }

    private void unloadVoices() {
        // Each unload is guarded by its flag, so repeated releases make no further sound calls.
        if (this.voiceLoaded) {
            for (int i = 0; i < 12; i++) {
                this.resourceLoader.setBgm(i, null, false);
            }
            this.voiceLoaded = false;
        }
    }

    private void unloadCommonVoices() {
        if (this.voiceCommonLoaded) {
            this.resourceLoader.setSeTable(null, null, null);
            this.voiceCommonLoaded = false;
        }
    }

    private void unloadExtraVoices() {
        if (this.voiceExtraLoaded) {
            this.resourceLoader.setVoiceTable(2, null, null, null);
            this.voiceExtraLoaded = false;
        }
    }

    @Override
    public final Sequence getResourceLoader() {
        return this.resourceLoader;
    }

    @Override
    public final boolean isLoaded(int resourceId) {
        return this.resourceLoader.isSeActive(resourceId);
    }

    @Override
    public final void loadSoundResource(int soundId, int priority) {
        // Passes soundId as both of the first two arguments.
        this.resourceLoader.setPriority(soundId, soundId, priority);
    }

    @Override
    public final SoundControl getVoiceResourceLoader() {
        return this.resourceLoader;
    }

    @Override
    public final void setSlotFlag(int slot, boolean flag) {
        // Slot -1 releases every pack in turn. Packs 0, 2 and 6 unload regardless of flag, and any
        // applyEffect loads them again. Packs 1, 3, 4 and 5 keep their request when flag is true;
        // for example, setSlotFlag(3, true) empties table 0 but keeps characterVoiceIds[0], so the
        // next applyEffect loads it again.
        switch (slot) {
            case -1:
                unloadVoices();
                releaseEntryVoice(flag);
                unloadCommonVoices();
                releaseEntryVoiceSlot(flag);
                unloadExtraVoices();
                releaseCharacterVoice(0, flag);
                releaseCharacterVoice(1, flag);
                break;
            case 0:
                unloadVoices();
                break;
            case 1:
                releaseEntryVoice(flag);
                break;
            case 2:
                unloadCommonVoices();
                break;
            case 3:
            case 4:
                releaseCharacterVoice(toPackIndex(slot), flag);
                break;
            case 5:
                releaseEntryVoiceSlot(flag);
                break;
            case 6:
                unloadExtraVoices();
                break;
            default:
                // An unknown id throws only when DebugLog.DEBUG_ENABLED is true; otherwise it is
                // ignored.
                if (DebugLog.DEBUG_ENABLED) {
                    throw new IllegalArgumentException("Sound Resource Unload Error! (Invalid argument iResourcePackId=" + slot + ")");
                }
                break;
        }
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int param) {
        // Loads the three fixed sets, whose loaders return at once if already loaded, then every
        // request still recorded.
        loadCommonVoices();
        loadResultVoices();
        loadExtraVoices();
        if (this.currentPackId != -1) {
            loadPackVoices(this.currentPackId);
        }
        for (int i = 0; i < 2; i++) {
            if (this.characterVoiceIds[i] != -1) {
                loadCharacterVoice(i, this.characterVoiceIds[i]);
            }
        }
        if (this.entryVoiceSelected != -1) {
            loadEntryVoice(this.entryVoiceSelected);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int param, int resourceId) {
        // param picks the pack, with the same numbers as setSlotFlag; resourceId is used only by
        // packs 1, 3, 4 and 5.
        switch (param) {
            case 0:
                loadCommonVoices();
                return;
            case 1:
                loadPackVoices(resourceId);
                return;
            case 2:
                loadResultVoices();
                return;
            case 3:
            case 4:
                loadCharacterVoice(toPackIndex(param), resourceId);
                return;
            case 5:
                loadEntryVoice(resourceId);
                return;
            case 6:
                loadExtraVoices();
                return;
            default:
                if (DebugLog.DEBUG_ENABLED) {
                    throw new IllegalArgumentException("Sound Resource Load Error! (Invalid argument iResourcePackId(=" + param + ")");
                }
                return;
        }
    }

    @Override
    public final void setVolume(int volume) {
        this.resourceLoader.setVolume(0, volume);
    }

    @Override
    public final void reset() {
        // Clears any pending request and sets state 0, the state that goes with the slotStore icon
        // track, as in updateState cases 3 and 7.
        this.characterRequest = 0;
        this.characterState = 0;
        this.resourceLoader.playBgm(GameContext.slotStore.getIconId());
    }

    @Override
    public final void setPlayVoice(int voiceId) {
        this.resourceLoader.setMixLevel(0, 18, voiceId);
    }

    @Override
    public final void updateState() {
        // Applies a pending request. Code 1 plays track 5 and sets state 2, 3 plays the icon track
        // for state 0, 5 plays track 6 for state 1, and 7 acts as 1 when saveData.paused or
        // softDrop is set, otherwise as 3. Any other code, 0 included, returns early and leaves
        // characterRequest unchanged.
        switch (this.characterRequest) {
            case 1:
                this.resourceLoader.playBgm(5);
                this.characterState = 2;
                break;
            case 3:
                this.resourceLoader.playBgm(GameContext.slotStore.getIconId());
                this.characterState = 0;
                break;
            case 5:
                this.resourceLoader.playBgm(6);
                this.characterState = 1;
                break;
            case 7:
                if (GameContext.saveData.paused || GameContext.saveData.softDrop) {
                    this.resourceLoader.playBgm(5);
                    this.characterState = 2;
                    break;
                } else {
                    this.resourceLoader.playBgm(GameContext.slotStore.getIconId());
                    this.characterState = 0;
                    break;
                }
            default:
                return;
        }
        // Cleared only after a handled request, so each change is applied once.
        this.characterRequest = 0;
    }

    @Override
    public final void requestState(int state) {
        // While the pending code is 9, every request is ignored.
        if (this.characterRequest == 9) {
            return;
        }
        // This compares against the applied state, not the pending request. From state 0,
        // requestState(2) sets code 1, and a following requestState(0) is ignored, so track 5
        // still plays at the next updateState.
        if (this.characterState == state) {
            return;
        }
        switch (state) {
            case 0:
                // Leaving state 2 goes straight to the icon track with code 3. From state 1, code
                // 7 lets updateState choose by pause or soft drop.
                if (this.characterState == 2) {
                    this.characterRequest = 3;
                    return;
                } else {
                    this.characterRequest = 7;
                    return;
                }
            case 1:
                this.characterRequest = 5;
                return;
            case 2:
                this.characterRequest = 1;
                return;
            default:
                return;
        }
    }
}
