/*
 * Holds parallel 12-entry tables per mode index, in modeNames order. groupIds places exactly two
 * modes in each group 0..5, orderIds permutes 0..11 and altOrderIds permutes 1..12.
 */
package jp.calvotor.puyo15th.chardata;

/**
 * モードデータ.
 */
public final class ModeTable {

    public final static int[] groupIds = {0, 1, 2, 0, 3, 3, 5, 2, 4, 4, 1, 5};
    
    public final static int[] orderIds
        = {0, 3, 1, 10, 2, 7,
           4, 5, 9, 8, 11, 6};

    public final static int[] altOrderIds
            = {1, 3, 5, 2, 7,
               8, 12, 6, 10, 9,
               4, 11};
    
    public final static String[] modeNames = {"ぷよぷよ", "ぷよぷよ通", "ぷよぷよフィーバー","はっくつ","ばくだん",
        "だいかいてん", "サーチライト", "ずっとフィーバー", "すいちゅう", "こおりづけ", "なぞぷよ","でかぷよ"};
}
