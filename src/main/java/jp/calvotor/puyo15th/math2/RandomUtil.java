/*
 * Draws numbers in [0, max) from one of three int states: a static seed, player.fallCount or
 * player.lockCount. Each state is advanced with int wraparound.
 */
package jp.calvotor.puyo15th.math2;

import jp.calvotor.puyo15th.field.PlayerData;

// Linear congruential generators sharing the same constants
public final class RandomUtil {
    private static int seed;

    public static int nextInt(PlayerData player, int max) {
        player.fallCount = (player.fallCount * 1103515245) + 12345;
        // Every call advances the state, even when max is 0 and 0 is returned. The mask keeps the
        // value non-negative, so a negative max still gives results in [0, -max).
        return max != 0 ? ((player.fallCount >> 16) & Integer.MAX_VALUE) % max : 0;
    }

    public static void setSeed(int value) {
        seed = value;
    }

    public static int nextStaticInt(int max) {
        seed = (seed * 1103515245) + 12345;
        return max != 0 ? ((seed >> 16) & Integer.MAX_VALUE) % max : 0;
    }

    public static int nextSubInt(PlayerData player, int max) {
        player.lockCount = (player.lockCount * 1103515245) + 12345;
        return max != 0 ? ((player.lockCount >> 16) & Integer.MAX_VALUE) % max : 0;
    }
}
