/*
 * Tracks four level maxima. Each update method raises its field only when the argument is larger.
 * It returns the stored value after the comparison, so the caller gets the best seen so far rather
 * than the value it passed. perform zeroes all four and runs in the constructor, and readFrom and
 * writeTo use the order streak, puyoLevel, nazoLevel, fireLevel.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class LevelCounter implements ChainAction
{
    // 記録する要素
    private int streak;     // とこたいかちぬき数
    private int puyoLevel;  // とこぷよレベル
    private int nazoLevel;  // とこなぞレベル

    // とこフィレベル
    private int fireLevel;

    // コンストラクタ：アクションを実行して初期化する
    public LevelCounter()
    {
        perform();
    }

    // カウンタ更新（とこたいかちぬき数）：最大値を記録して返す
    public final int updateStreak(int streak)
    {
        // With 3 stored, updateStreak(2) keeps 3 and returns 3, while updateStreak(5) stores and
        // returns 5; the parameter shadows the field, hence the this prefix.
        if (this.streak < streak) this.streak = streak;
        return this.streak;
    }

    // レベルを初期化する
    @Override
    public final void perform()
    {
        streak  = 0;
        puyoLevel  = 0;
        nazoLevel  = 0;
        fireLevel  = 0;
    }

    // データの読み込み
    @Override
    public final void readFrom(SerialInputStream in) throws IOException
    {
        // Loaded values replace the maxima outright, and the read order must match writeTo.
        streak  = in.readInt();
        puyoLevel  = in.readInt();
        nazoLevel  = in.readInt();
        fireLevel = in.readInt();
    }

    // データの書き込み
    @Override
    public final void writeTo(SerialOutputStream out) throws IOException
    {
        out.writeInt(streak);
        out.writeInt(puyoLevel);
        out.writeInt(nazoLevel);
        out.writeInt(fireLevel);
    }

    // カウンタ更新（ぷよレベル）：最大値を記録して返す
    public final int  updatePuyoLevel(int level)
    {
        // Since the reset value is 0, a negative level is never stored here; the same holds for
        // the nazo and fire updates.
        if (puyoLevel < level) puyoLevel = level;
        return puyoLevel;
    }

    // カウンタ更新（なぞレベル）：最大値を記録して返す
    public final int  updateNazoLevel(int level)
    {
        if (nazoLevel < level) nazoLevel = level;
        return nazoLevel;
    }

    // カウンタ更新（フィレベル）：最大値を記録して返す
    public final int updateFireLevel(int level)
    {
        if (this.fireLevel < level) this.fireLevel = level;
        return this.fireLevel;
    }

    @Override
    public final String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("[\u3068\u3053\u3068\u3093]\u30ab\u30a6\u30f3\u30bf\u306e\u5024 --------------------\n");
        s.append("    \u3068\u3053\u305f\u3044\u304b\u3061\u306c\u304d\u6570 = " + streak + "\n");
        s.append("    \u3068\u3053\u3077\u3088\u30ec\u30d9\u30eb     = " + puyoLevel + "\n");
        s.append("    \u3068\u3053\u306a\u305e\u30ec\u30d9\u30eb     = " + nazoLevel + "\n");
        s.append("    \u3068\u3053\u30d5\u30a3\u30ec\u30d9\u30eb     = " + fireLevel + "\n");
        return s.toString();
    }
}
