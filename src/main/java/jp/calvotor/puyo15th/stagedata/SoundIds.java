package jp.calvotor.puyo15th.stagedata;

/**
 * Sound asset names and their tables: 56 sound effects, 12 common BGM slots, 25 stage BGM packs
 * and the character voices voice/PVcc_nn.ogg (cc = character 00-21, nn = voice 01-20). Every
 * file lies under src/main/assets and is stored uncompressed, as openFd needs.
 */
public final class SoundIds
{
    /** Number of sound effects; callers play indexes up to 55. */
    private static final int SE_COUNT = 56;

    /** Length of every shipped voice clip, in nanoseconds (SoundChannel.isPlaying reads it so). */
    private static final long VOICE_LENGTH = 100000000L;

    /** Sound effect files, indexed by effect id. */
    public static final String[] SE_TABLE = names("se/SE%02d.ogg", SE_COUNT);

    /** SoundPool priority of each effect. */
    public static final int[] SE_PRIORITIES = new int[SE_COUNT];

    /** SoundPool loop count of each effect; 0 plays once. */
    public static final int[] SE_LOOPS = new int[SE_COUNT];

    /** Effect channel (0-2) each effect plays on. */
    public static final int[] seIds = new int[SE_COUNT];

    /** Effect ids by effect id. */
    public static final int[] SOUNDS = indexes(SE_COUNT);

    /** Effect ids by effect id. */
    public static final int[] values = SOUNDS;

    /** Whether common BGM slot 0-11 takes two entries of BGM_OBJECTS (a lead-in, then the loop). */
    public static final boolean[] PAIRED = new boolean[12];

    /** Files of the common BGM slots 0-11, one entry per slot that is not paired. */
    public static final String[] BGM_OBJECTS = names("bgm/BGM%02d.ogg", 12);

    /** Whether BGM slot 0-12 loops; slot 12 is the stage pack. */
    public static final boolean[] BGM_FLAGS = {
            true, true, true, true, true, true, true, true, true, true, true, true, true,
    };

    /** Whether stage pack 0-24 takes two entries of SE_OBJECTS. */
    public static final boolean[] WIDE = new boolean[25];

    /** Files of the stage BGM packs 0-24, one entry per pack that is not wide. */
    public static final String[] SE_OBJECTS = names("bgm/STAGE%02d.ogg", 25);

    /** File number of each of a character's 19 battle voices. */
    public static final int[] VOICE_NUMBERS = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
    };

    /** File number of voice 11, which every character has in the shared voice table. */
    public static final int VOICE_SUFFIX = 12;

    /**
     * Playing length of the character's voice, by its index in VOICE_NUMBERS (19 is the entry
     * voice, file 20).
     */
    public static long getVoiceOffset(int character, int voice)
    {
        return VOICE_LENGTH;
    }

    private static String[] names(String format, int count)
    {
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
        {
            names[i] = String.format(format, i);
        }
        return names;
    }

    private static int[] indexes(int count)
    {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++)
        {
            indexes[i] = i;
        }
        return indexes;
    }
}
