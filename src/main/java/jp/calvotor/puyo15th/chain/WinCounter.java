/*
 * Counts wins and marks which rules have been won. addWin adds to totalWins and, for a
 * non-negative index, ORs that bit into winFlags. perform resets both and is called by the
 * constructor. readFrom and writeTo use a short then an int, and toString reports bits 0 to 11
 * through hasFlag.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class WinCounter implements ChainAction
{
    /**
     * Held in a short, so 16 bits are stored and serialized.
     */
    private short winFlags; // ルールごとの勝利フラグ
    private int totalWins; // 累計勝利数

    public WinCounter()
    {
        perform();
    }

    // フラグ設定判定：bitが立っていればtrue
    private boolean hasFlag(int flag)
    {
        // winFlags is widened to int for the AND, so flag 3 gives mask 8 and is true once addWin
        // has been called with winFlag 3.
        int bit = 1 << flag;
        return ((bit & winFlags) != 0);
    }

    // 記録を消去する
    @Override
    public final void perform()
    {
        winFlags = 0;
        // The constructor relies on this reset, so a new counter has no flags and zero wins.
        totalWins = 0;
    }

    // カウンタ更新：勝利数を加算し、勝利フラグを立てる
    public final void addWin(int winFlag, int addWins)
    {
        // 勝利数の加算
        this.totalWins += addWins;
        // 負の値ではフラグを立てない
        if (winFlag < 0) return;
        // フラグを立てる
        winFlags |= (1 << winFlag);
    }

    // データの読み込み
    @Override
    public final void readFrom(SerialInputStream in) throws IOException
    {
        // Layout is a short then an int, matching writeTo.
        winFlags = in.readShort();
        totalWins = in.readInt();
    }

    // データの書き込み
    @Override
    public final void writeTo(SerialOutputStream out) throws IOException
    {
        out.writeShort(winFlags);
        out.writeInt(totalWins);
    }

    // 状態の取得
    public final int getTotalWins()
    {
        // addWin adds its count before checking winFlag, so the total includes calls with a
        // negative winFlag that marked no rule.
        return totalWins;
    }

    @Override
    public final String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("[\u52dd\u5229]\u30ab\u30a6\u30f3\u30bf\u306e\u5024 --------------------\n");
        s.append("    \u3077\u3088\u3077\u3088   = " + hasFlag(0) + "\n");
        s.append("    \u3077\u3088\u901a     = " + hasFlag(1) + "\n");
        s.append("    \u30d5\u30a3\u30fc\u30d0\u30fc = " + hasFlag(2) + "\n");
        s.append("    \u306f\u3063\u304f\u3064   = " + hasFlag(3) + "\n");
        s.append("    \u3070\u304f\u3060\u3093   = " + hasFlag(4) + "\n");
        s.append("    \u5927\u56de\u8ee2     = " + hasFlag(5) + "\n");
        s.append("    \u30b5\u30fc\u30c1     = " + hasFlag(6) + "\n");
        s.append("    \u305a\u3063\u3068\u30d5\u30a3 = " + hasFlag(7) + "\n");
        s.append("    \u3059\u3044\u3061\u3085\u3046 = " + hasFlag(8) + "\n");
        s.append("    \u3053\u304a\u308a\u3065\u3051 = " + hasFlag(9) + "\n");
        s.append("    \u306a\u305e\u3077\u3088   = " + hasFlag(10) + "\n");
        s.append("    \u3067\u304b\u3077\u3088   = " + hasFlag(11) + "\n");
        s.append("    \u7d2f\u8a08\u52dd\u5229\u6570 = " + totalWins + "\n");
        return s.toString();
    }
}
