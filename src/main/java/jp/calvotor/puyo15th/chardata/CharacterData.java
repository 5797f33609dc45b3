/*
 * Holds fixed per-character tables, each indexed by character number 0..21 in the same order as
 * NAME, plus lower-case aliases under the names callers use. Each alias is the same array object
 * as its upper-case table, so writing an element through one name shows through the other.
 * shuffleA and shuffleB are inverse permutations: shuffleB[2] is 15 and shuffleA[15] is 2.
 */
package jp.calvotor.puyo15th.chardata;

public final class CharacterData {

    public final static int[] COLOR = {
        0,0,2,
        0,0,0,
        1,1,1,
        1,1,2,2,
        2,2,1,
        0,0,0,
        1,2,2};
    
    public final static int[] VARIATION_INDEX = {
        0,3,0,
        0,0,2,
        1,1,0,
        0,0,1,
        0,0,1,
        2,1,1,
        2,2,2,2
    };

    public final static int[] EVENT_ROULETTE_TABLE = {
        0,1,15,7,
        6,2,13,10,
        14,12,11,20,18,
        19,21,8,4,
        3,5,9,17,16
    };
    
    public final static int[] EVENT_PLAYER = {
        0,1,5,17,
        16,18,4,3,
        15,19,7,10,
        9,6,8,2,
        21,20,12,13,
        11,14
    };
    
    public final static int[] ORDER_ZERO_INDEX = {  // 0始まり
        0,1,2,3,
        4,5,6,7,
        8,9,10,11,
        12,13,14,15,       
        16,17,18,19,
        20,21
        
    };

    /**
     * Each entry is 101 plus its position, so character 0 maps to 101 and character 21 to 122.
     */
    public final static int[] ORDER_ONEBASED_INDEX = {
    		101,102,103,104,
    		105,106,107,108,
    		109,110,111,112,
          113,114,115,116,       
          117,118,119,120,
          121, 122
        
      };

    /**
     * Holds 22 distinct keys from 0 to 23, with 3 and 21 absent, so it gives an ordering rather
     * than a permutation of character numbers.
     */
    public final static int[] SORT_KEY = {
        0,12,8,14,
        4,19,18,7,
        1,13,5,23,
        2,11,9,6,
        10,15,17,16,
        20,22
    };

    public final static int[] GROUP_INDEX = {
        0,4,6,2,
        3,3,6,6,
        6,5,1,0,
        5,1,4,2,
        1,6,5,3,
        4,2
    };

    public static final String[] NAME = {
    	"アミティ", "ラフィーナ", "シグ", "リデル", "クルーク", "アコール先生","おしゃれコウベ",
    	"ユウちゃん＆レイくん", "さかな王子", "おにおん", "どんぐりガエル",
    	"レムレス", "フェーリ", "バルトアンデルス",
    	"あくま","アルル",
        "ナスグレイブ", "すけとうだら", "ぞう大魔王", "シェゾ", "ルルー", "サタン"
    };
    
    /**
     * Splits all 22 character numbers into five rows of 6, 6, 4, 3 and 3, and each number appears
     * in exactly one row.
     */
    public final static int[][] CHA_ROULETTE_TABLE = {
    	{9,10,3,6,4,0},
         {1,2,8,15,5,16},
         {12,14,13,17},
        { 7, 18, 20},
         {11, 19, 21},
    };

    // 呼び出し側の名前 (同じ配列を指す)
    public final static int[][] groups = CHA_ROULETTE_TABLE;
    public final static int[] subTypes = VARIATION_INDEX;
    /** キャラクター番号 → ランキング送信用番号. shuffleB の逆. */
    public final static int[] shuffleA = EVENT_PLAYER;
    /** 並び位置 (ランキング番号) → キャラクター番号. */
    public final static int[] shuffleB = EVENT_ROULETTE_TABLE;
    public final static int[] shuffleC = SORT_KEY;
    public final static int[] displayOrder = SORT_KEY;
    public final static int[] tiers = COLOR;

    
    
}
