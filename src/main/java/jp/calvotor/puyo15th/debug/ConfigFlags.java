/*
 * Holds a public mutable enabled flag, false by default, with empty initialize and release hooks.
 */
package jp.calvotor.puyo15th.debug;

/**
 * ビルド条件のフラグ。
 */
public final class ConfigFlags {

    public static boolean enabled = false;

    public static void initialize() {
    }

    public static void release() {}
}
