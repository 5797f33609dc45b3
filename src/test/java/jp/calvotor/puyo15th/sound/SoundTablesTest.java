/*
 * Checks the sound tables against the packaged assets. Every voice, effect and music name must
 * open with AssetManager.openFd, and the effect tables' parallel arrays must match in length. Each
 * music path must start and stop in SoundManager, and each voice must play after loadVoices, while
 * a name with no asset stays silent. Robolectric supplies the application's assets and a
 * MediaPlayer shadow.
 */
package jp.calvotor.puyo15th.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.stagedata.SoundIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The sound tables name shipped assets: each opens as a file descriptor (stored uncompressed),
 * effects and voices load into SoundPool and play, and music starts through MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTablesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The host's decoder: any data source the player is given can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Voice file names as the voice controller builds them (19 per character, entry, shared). */
    private static List<String> voiceNames() {
        List<String> names = new ArrayList<>();
        // For character 3 and number 5, %02d gives voice/PV03_05.ogg. Each character gets one name
        // per VOICE_NUMBERS entry, then one for number 20 and one for VOICE_SUFFIX.
        for (int character = 0; character < 22; character++) {
            for (int number : SoundIds.VOICE_NUMBERS) {
                names.add(String.format("voice/PV%02d_%02d.ogg", character, number));
            }
            names.add(String.format("voice/PV%02d_%02d.ogg", character, 20));
            names.add(String.format("voice/PV%02d_%02d.ogg", character, SoundIds.VOICE_SUFFIX));
        }
        return names;
    }

    @Test
    public void everyNamedSoundOpensAsAFileDescriptor() throws Exception {
        List<String> names = new ArrayList<>(voiceNames());
        for (String[] table : new String[][] {SoundIds.SE_TABLE, SoundIds.BGM_OBJECTS, SoundIds.SE_OBJECTS}) {
            for (String name : table) {
                names.add(name);
            }
        }
        for (String name : names) {
            // openFd throws for an asset stored compressed, so this fails for any such name.
            // try-with-resources closes each descriptor.
            try (AssetFileDescriptor afd = context.getAssets().openFd(name)) {
                assertTrue(name, afd.getLength() > 0);
            }
        }
        // The priority, loop and id tables are indexed like SE_TABLE, so each must hold exactly
        // one entry per effect.
        assertEquals(SoundIds.SE_TABLE.length, SoundIds.SE_PRIORITIES.length);
        assertEquals(SoundIds.SE_TABLE.length, SoundIds.SE_LOOPS.length);
        assertEquals(SoundIds.SE_TABLE.length, SoundIds.seIds.length);
    }

    @Test
    public void musicOfEveryBgmSlotAndStagePackStarts() {
        SoundManager engine = new SoundManager(context);
        for (String[] table : new String[][] {SoundIds.BGM_OBJECTS, SoundIds.SE_OBJECTS}) {
            for (String path : table) {
                engine.playMusic(path, null, true);
                engine.resume();
                assertTrue(path, engine.isMusicPlaying());
                // Each track is stopped before the next path plays, and the check after proves
                // that it stopped.
                engine.stopMusic(true);
                assertFalse(engine.isMusicPlaying());
            }
        }
    }

    @Test
    public void voicesLoadAndPlayAndAMissingOneStaysSilent() {
        SoundManager engine = new SoundManager(context);
        List<String> names = voiceNames();
        // Appended last, at index count - 1, with no asset behind it.
        names.add("voice/absent.ogg");
        int count = names.size();
        long[] lengths = new long[count];
        // lengths runs parallel to names, one entry per file passed to loadVoices.
        for (int i = 0; i < count; i++) {
            lengths[i] = SoundIds.getVoiceOffset(0, 0);
        }
        engine.loadVoices(2, names.toArray(new String[0]), new int[count], lengths);
        for (int voice = 0; voice < count - 1; voice++) {
            engine.playVoice2(2, 0, voice);
            engine.resume();
            // A true result from stopVoice counts as the voice having played. After resetVoices,
            // the same call returns false.
            assertTrue(names.get(voice), engine.stopVoice(2, 0));
            engine.resetVoices();
            assertFalse(engine.stopVoice(2, 0));
        }
        engine.playVoice2(2, 0, count - 1);
        engine.resume();
        // The absent asset cannot load, so playing its index leaves nothing to stop.
        assertFalse(engine.stopVoice(2, 0));
    }
}
