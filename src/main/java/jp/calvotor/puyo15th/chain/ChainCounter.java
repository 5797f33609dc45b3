/*
 * Keeps best-ever chain statistics. updateMax raises each stored value only when a larger one
 * arrives, so every field is a running maximum, and perform zeroes them all. The constructor calls
 * perform, so a new counter starts at zero. A legend type passed to updateMax can also raise at
 * most one of four extra per-type chain maxima. readFrom and writeTo move the seven ints in one
 * fixed order, so changing either without the other breaks stored data.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ChainCounter implements ChainAction
{
	// 記録する要素
	private int chain;     // 連鎖数
	private int popCount;  // 同時消しぷよ数
	private int colorCount; // 同時消し色数
	/**
	 * Each holds the highest chain seen for one legend type in updateMax, and calls with any other
	 * type never raise them.
	 */
	private int waterChain, bigTurnChain, searchChain, dekaChain; // 各演出の連鎖数

	// コンストラクタ：アクションを実行して初期化する
	public ChainCounter()
	{
		// Construction goes through the same reset as perform, so a new field needs only one
		// zeroing line there.
		perform();
	}

	// 記録を消去する
	@Override
	public final void perform()
	{
		chain      = 0;
		popCount   = 0;
		colorCount = 0;

		waterChain   = 0;
		bigTurnChain = 0;
		searchChain  = 0;
		dekaChain    = 0;
	}

	// 状態更新：最大値のみ記録する
	public final void updateMax(int learnChain, int learnPopCount, int learnColorCount, int learnLegendType)
	{
		// The three comparisons are independent, so the stored values may come from different
		// events: a call with (7, 10, 2) followed by one with (5, 20, 3) leaves chain 7, popCount
		// 20 and colorCount 3.
		if(this.chain      < learnChain)      this.chain = learnChain;
		if(this.popCount   < learnPopCount)   this.popCount = learnPopCount;
		if(this.colorCount < learnColorCount) this.colorCount = learnColorCount;

		// 演出時の連鎖はそれぞれ別に記録
		switch(learnLegendType)
		{
			// Only types 8, 5, 6 and 11 have a slot, and any other type, negative ones included,
			// updates just the three general maxima above; each slot is compared against
			// learnChain, so it too holds a maximum.
			case 8:     if(waterChain < learnChain)    waterChain = learnChain;   break;
			case 5:     if(bigTurnChain < learnChain)  bigTurnChain = learnChain; break;
			case 6:     if(searchChain < learnChain)   searchChain = learnChain;  break;
			case 11:    if(dekaChain < learnChain)     dekaChain = learnChain;    break;
			default: break;
		}
	}

	// データの読み込み
	@Override
	public final void readFrom(SerialInputStream in) throws IOException
	{
		// Values are taken as read, with no comparison against the current maxima, and must come
		// in the same order writeTo emits them.
		chain        = in.readInt();
		popCount     = in.readInt();
		colorCount   = in.readInt();
		waterChain   = in.readInt();
		bigTurnChain = in.readInt();
		searchChain  = in.readInt();
		dekaChain    = in.readInt();
	}

	// データの書き込み
	@Override
	public final void writeTo(SerialOutputStream out) throws IOException
	{
		out.writeInt(chain);
		out.writeInt(popCount);
		out.writeInt(colorCount);
		out.writeInt(waterChain);
		out.writeInt(bigTurnChain);
		out.writeInt(searchChain);
		out.writeInt(dekaChain);
	}

	// 状態の取得
	public final int getChain()      { return chain; }
	public final int getPopCount()   { return popCount; }
	public final int getColorCount() { return colorCount; }

	public final int getWaterChain()   { return waterChain; }
	public final int getBigTurnChain() { return bigTurnChain; }
	public final int getSearchChain()  { return searchChain; }
	public final int getDekaChain()    { return dekaChain; }

	@Override
	public final String toString()
	{
		// Builds a header line, then one newline-terminated line per field in the same order as
		// the stream layout.
		StringBuffer s = new StringBuffer();
		s.append("[\u9023\u9396\u30fb\u540c\u6642\u6d88\u3057]\u30ab\u30a6\u30f3\u30bf\u306e\u5024 ----------\n");
		s.append("    \u9023\u9396\u6570         = " + chain + "\n");
		s.append("    \u540c\u6642\u6d88\u3057\u3077\u3088\u6570 = " + popCount + "\n");
		s.append("    \u540c\u6642\u6d88\u3057\u8272\u6570   = " + colorCount + "\n");
		s.append("    \u9023\u9396\u6570(\u6c34\u4e2d)   = " + waterChain + "\n");
		s.append("    \u9023\u9396\u6570(\u5927\u56de\u8ee2) = " + bigTurnChain + "\n");
		s.append("    \u9023\u9396\u6570(\u30b5\u30fc\u30c1) = " + searchChain + "\n");
		s.append("    \u9023\u9396\u6570(\u3067\u304b)   = " + dekaChain + "\n");
		return s.toString();
	}
}
