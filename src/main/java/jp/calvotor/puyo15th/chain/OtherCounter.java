/*
 * Gathers miscellaneous progress. accumulate ORs in three event flags and adds to a running puyo
 * total. registerRanking sets a fourth flag, and each of these flags stays true until perform or
 * readFrom. The two open counts are overwritten and report whether the number changed, while
 * openLevel is set directly. perform clears all and runs in the constructor, and readFrom and
 * writeTo share the layout of four booleans then four ints.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class OtherCounter implements ChainAction
{
    // 記録する要素
    private boolean fever, opposed, allClear, rankingRegistered; // 各アクションの発生フラグ
    private int ruleOpenCount, charOpenCount; // オープンされたルール・キャラ数
    private int openLevel, totalPuyoCleared; // オープンレベルと消したぷよ数

    // コンストラクタ：アクションを実行して初期化する
    public OtherCounter()
    {
        perform();
    }

    // 記録を消去する
    @Override
    public final void perform()
    {
        fever = false;
        opposed = false;
        allClear = false;
        rankingRegistered = false;
        ruleOpenCount = 0;
        charOpenCount = 0;
        openLevel = 0;
        totalPuyoCleared = 0;
    }

    // データの読み込み
    @Override
    public final void readFrom(SerialInputStream in) throws IOException
    {
        // Four booleans then four ints, in exactly the order writeTo emits them.
        fever = in.readBoolean();
        opposed = in.readBoolean();
        allClear = in.readBoolean();
        rankingRegistered = in.readBoolean();
        ruleOpenCount = in.readInt();
        charOpenCount = in.readInt();
        openLevel = in.readInt();
        totalPuyoCleared = in.readInt();
    }

    // データの書き込み
    @Override
    public final void writeTo(SerialOutputStream out) throws IOException
    {
        out.writeBoolean(fever);
        out.writeBoolean(opposed);
        out.writeBoolean(allClear);
        out.writeBoolean(rankingRegistered);
        out.writeInt(ruleOpenCount);
        out.writeInt(charOpenCount);
        out.writeInt(openLevel);
        out.writeInt(totalPuyoCleared);
    }

    // 発生フラグを加え、消したぷよ数を累計する
    public final void accumulate(boolean isFeverMode, boolean isJamaOnWin, boolean youAllClear, int clearedPuyoCount)
    {
        // OR-assignment means a false argument never clears a flag already set: a call with true
        // and then one with false leave fever true.
        fever |= isFeverMode;
        opposed |= isJamaOnWin;
        allClear |= youAllClear;
        // The total changes by whatever is passed, so a negative count lowers it.
        totalPuyoCleared += clearedPuyoCount;
    }

    // カウンタ更新（ルールオープン数）：変更点発生ならtrueを返す
    public final boolean updateRuleOpenCount(int openNum)
    {
        // True whenever the value changes in either direction: with 3 stored, a call with 4
        // returns true and a second call with 4 returns false; the new value is stored in both
        // cases.
        boolean retBool = !(this.ruleOpenCount == openNum);
        this.ruleOpenCount = openNum;
        return retBool;
    }

    // 状態の取得
    public final int getTotalPuyoCleared()
    {
        return totalPuyoCleared;
    }

    // カウンタ更新（キャラオープン数）：変更点発生ならtrueを返す
    public final boolean updateCharOpenCount(int openNum)
    {
        // Same change-detection rule as updateRuleOpenCount, tracked separately for characters.
        boolean retBool = !(this.charOpenCount == openNum);
        this.charOpenCount = openNum;
        return retBool;
    }

    // フラグをオンにする：ランキング登録
    public final void registerRanking()
    {
        // OR with true always yields true, so this simply sets the flag.
        rankingRegistered |= true;
    }

    // 状態設定：オープンレベル
    public final void setOpenLevel(int openLevel)
    {
        // Stored as given, with no maximum kept, unlike the level updates in LevelCounter.
        this.openLevel = openLevel;
    }

    @Override
    public final String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("[\u305d\u306e\u4ed6]\u30ab\u30a6\u30f3\u30bf\u306e\u5024 --------------------\n");
        s.append("    \u30d5\u30a3\u30fc\u30d0\u30fc\u767a\u751f   = " + fever + "\n");
        s.append("    \u76f8\u6bba\u767a\u751f         = " + opposed + "\n");
        s.append("    \u5168\u6d88\u3057\u767a\u751f       = " + allClear + "\n");
        s.append("    \u30e9\u30f3\u30ad\u30f3\u30b0\u767b\u9332   = " + rankingRegistered + "\n");
        s.append("    \u30eb\u30fc\u30eb\u30aa\u30fc\u30d7\u30f3\u6570 = " + ruleOpenCount + "\n");
        s.append("    \u30ad\u30e3\u30e9\u30aa\u30fc\u30d7\u30f3\u6570 = " + charOpenCount + "\n");
        s.append("    \u30aa\u30fc\u30d7\u30f3\u30ec\u30d9\u30eb   = " + openLevel + "\n");
        s.append("    \u7d2f\u8a08\u3077\u3088\u6d88\u3057\u6570   = " + totalPuyoCleared + "\n");
        return s.toString();
    }
}
