/*
 * Records clear progress. update ORs a bit for modes 0 to 2 into clearFlags and keeps bestRank as
 * a running maximum. It overwrites the cleared-character count and the all-S flag with whatever
 * the caller passes. perform resets everything and is called by the constructor, and readFrom and
 * writeTo share the layout byte, int, int, boolean.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ClearCounter implements ChainAction
{
    /**
     * update sets only bits 0, 1 and 2, so higher bits can appear only through readFrom.
     */
    private byte clearFlags; // 難易度ごとのクリアフラグ
    private int bestRank, clearedCharacters; // 最高ランク、クリアしたキャラ数
    private boolean clearedAllS; // 全キャラSでのクリアフラグ


    public ClearCounter()
    {
        perform();
    }

    // フラグ設定判定：bitが立っていればtrue
    private boolean hasFlag(int flag)
    {
        // For flag 2 the mask is 4, so the result is true only after update with mode 2 or a load
        // whose byte had that bit set.
        int bit = 1 << flag;
        return ((bit & clearFlags) != 0);
    }

    // 記録を消去する
    @Override
    public final void perform()
    {
        clearFlags = 0;
        // Starting from 0 means a rank of 0 or below never replaces the reset value; toString
        // still labels -1 and -2 separately when they arrive through readFrom.
        bestRank = 0;
        clearedCharacters = 0;
        clearedAllS = false;
    }

    // カウンタ更新：クリアフラグを立て、最高ランクを記録する
    public final void update(int clearedMode, int rank, int clearedCharCount, boolean allS)
    {
        // Mode 1 gives flag 2 and sets bit 1; modes outside 0..2 set no bit but still go on to
        // update the rank and the two overwritten fields.
        if (clearedMode >= 0 && clearedMode <= 2) {
            int flag = 1 << clearedMode;
            clearFlags |= flag;
        }
        if (bestRank < rank) bestRank = rank;

        // Unlike bestRank these two are replaced, not maximised, so a later call with a smaller
        // count lowers the stored value.
        clearedCharacters = clearedCharCount;
        clearedAllS = allS;
    }

    // データの読み込み
    @Override
    public final void readFrom(SerialInputStream in) throws IOException
    {
        clearFlags = in.readByte();
        bestRank = in.readInt();
        clearedCharacters = in.readInt();
        clearedAllS = in.readBoolean();
    }

    // データの書き込み
    @Override
    public final void writeTo(SerialOutputStream out) throws IOException
    {
        out.writeByte(clearFlags);
        out.writeInt(bestRank);
        out.writeInt(clearedCharacters);
        out.writeBoolean(clearedAllS);
    }

    @Override
    public final String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("[\u305f\u3044\u304b\u3044]\u30ab\u30a6\u30f3\u30bf\u306e\u5024 --------------------\n");
        s.append("    \u3084\u3055\u3057\u3044\u3067\u30af\u30ea\u30a2  = " + hasFlag(0) + "\n");
        s.append("    \u3075\u3064\u3046\u3067\u30af\u30ea\u30a2    = " + hasFlag(1) + "\n");
        s.append("    \u3080\u305a\u3044\u3067\u30af\u30ea\u30a2    = " + hasFlag(2) + "\n");

        // Any bestRank outside -2..4 keeps this fallback label.
        String bestRankS = "Invalid ID";
        switch(bestRank){
            case 4: bestRankS = "S"; break;
            case 3: bestRankS = "A"; break;
            case 2: bestRankS = "B"; break;
            case 1: bestRankS = "C"; break;
            case 0: bestRankS = "D"; break;
            case -1: bestRankS = "Not Cleared"; break;
            case -2: bestRankS = "Disable"; break;
        }
        s.append("    \u6700\u9ad8\u30e9\u30f3\u30af        = " + bestRankS + "\n");

        s.append("    \u30af\u30ea\u30a2\u30ad\u30e3\u30e9\u6570    = " + clearedCharacters + "\n");
        s.append("    \u5168\u30ad\u30e3\u30e9S\u3067\u30af\u30ea\u30a2 = " + clearedAllS + "\n");
        return s.toString();
    }
}
