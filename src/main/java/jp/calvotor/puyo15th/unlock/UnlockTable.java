/*
 * Keeps the unlock state for 12 rules and 22 characters as UnlockEntry objects in two maps keyed
 * by index, plus a point budget. The constructor fills both maps, so every later query needs an
 * index already inserted: 0..11 for rules and 0..21 for characters. Each lookup method takes the
 * rule map for mode 0 and the character map for any other mode, then reads or marks that entry.
 * canAfford compares an entry's cost with the budget; markOpened only flags the entry and never
 * touches the budget, which only setBudget changes.
 */
package jp.calvotor.puyo15th.unlock;

import java.util.HashMap;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.chardata.ModeTable;

/**********************************************************************//**
 * アンロックインフォーメーションテーブル<br>
 *
 * アンロック条件の一覧や達成状況もつかさどります.
 *
 *
 **************************************************************************/
public final class UnlockTable
{
    //==================================================================
    // データメンバの宣言
    //==================================================================

    // 解放エントリ
    private HashMap   ruleEntries;        // ルール用アンロックエントリ
    /**
     * These are raw HashMaps, so each get needs the cast to UnlockEntry seen in the lookup
     * methods. Their keys are Integer indices.
     */
    private HashMap   characterEntries;   // キャラクター用アンロックエントリ
    /**
     * The constructor never sets it, so it starts at 0 until setBudget is called. At 0, only the
     * index-0 entries, which cost 0, are affordable.
     */
    private int budget;     // アンロックに使用可能なリソース数

    
    //==================================================================
    // 構築
    //==================================================================

    /*******************************************************************//**
     * コンストラクタ
     **********************************************************************/
    public UnlockTable ()
    {
        int i;

        this.ruleEntries      = new HashMap(12);
        this.characterEntries = new HashMap(22);

        for (i = 0; i < 12; i++) {
        // Rule i gets mode 0, slot altOrderIds[i] and a cost of 100 times i, so rule 0 is free and
        // rule 11 costs 1100.
        this.ruleEntries.put(
                Integer.valueOf(i),
                new UnlockEntry(0 /* RULE */, ModeTable.altOrderIds[i], i, 100 * i ));    	
    }

		for (i = 0; i < 22; i++) {
			// The int key is autoboxed to the same Integer that later lookups produce. Character i
			// costs 10 times i, so character 21 costs 210, and its slot is 101 plus i.
			this.characterEntries.put(i, new UnlockEntry(1, CharacterData.ORDER_ONEBASED_INDEX[i], i, 10 * i ));
		}
		
		
    }

    //==================================================================
    // ゲッターとセッター
    //==================================================================

    /*******************************************************************//**
     * リソース数を取得する
     *
     * @return リソース数
     **********************************************************************/
    public final int getBudget ()
    {
        return this.budget;
    }
    
    /*******************************************************************//**
     * リソース数を設定する
     *
     * @param budget リソース数
     **********************************************************************/
    public final void setBudget (final int budget)
    {
        this.budget = budget;
    }

    //==================================================================
    // インスタンスメソッド
    //==================================================================

    /*******************************************************************//**
     * 特定のアイテムがアンロック済みかどうか問い合わせる
     *
     * @param aMode モード
     * @param anIndex アイテムのインデックス (ルールならルール番号)
     *
     * @return アンロックされていて使用して良ければtrueそれ以外ならfalse
     **********************************************************************/
    public final boolean isOpened2 (final int aMode, final int anIndex)
    {
        // This branch builds messages and then only calls DebugLog.noop. It returns nothing and
        // alters no state, so the lookup below runs the same with or without it.
        if (DebugLog.enabled) {
            final String header = this.getClass().getName() + "#isOpened(int,int)";
            String message = header + " : mode is invalid! (=" + aMode + ")";
            DebugLog.noop();
            if (aMode == 0) {
                message = header + " : rule id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            } else if (aMode == 1) {
                message = header + " : character id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            }
        }

        // Any mode other than 0, not only 1, selects the character map. An index with no entry
        // makes get return null, and the isDone call then throws NullPointerException.
        HashMap entries = (aMode == 0 ? this.ruleEntries : this.characterEntries);
        return ((UnlockEntry)entries.get(anIndex)).isDone();
    }
    

    /*******************************************************************//**
     * 特定のアイテムをアンロック済みとして更新する
     *
     * @param aMode モード
     * @param anIndex アイテムのインデックス (ルールならルール番号)
     **********************************************************************/
    public final void markOpened (
    		final int aMode, final int anIndex)
    {
        if (DebugLog.enabled) {
            final String header = this.getClass().getName() + "#updateOpened(int,int,boolean)";
            String message = header + " : mode is invalid! (=" + aMode + ")";
            DebugLog.noop();
            if (aMode == 0) {
                message = header + " : rule id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            } else if (aMode == 1) {
                message = header + " : character id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            }
        }
        
        // Uses the same map choice as isOpened2. Marking an already opened entry again has no
        // further effect.
        HashMap entries = (aMode == 0 ? this.ruleEntries : this.characterEntries);
        ((UnlockEntry)entries.get(anIndex)).markDone();

    }
    
    /*******************************************************************//**
     * 特定のアイテムの解放ポイントを取得する。
     *
     * @param aMode モード
     * @param anIndex アイテムのインデックス(ルールならルール番号)
     **********************************************************************/
    public final int getPointForOpen2 (
    		 final int aMode, final int anIndex)
    {
        if (DebugLog.enabled) {
            final String header = this.getClass().getName() + "#getPointForOpen(int,int)";
            String message = header + " : mode is invalid! (=" + aMode + ")";
            DebugLog.noop();
            if (aMode == 0) {
                message = header + " : rule id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            } else if (aMode == 1) {
                message = header + " : character id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            }
        }

        HashMap entries = (aMode == 0 ? this.ruleEntries : this.characterEntries);
        // Returns the cost fixed at construction, for example 300 for rule 3 or 30 for character
        // 3.
        return ((UnlockEntry)entries.get(anIndex)).getPoints();
    }

       
    /*******************************************************************//**
     * 特定のアイテムをアンロックするのに十分なリソースがあるかどうか
     *
     * @param aMode モード
     * @param anIndex アイテムのインデックス（ルールならルール番号）
     *
     * @return 十分なリソースがあるならtrueそれ以外はfalse
     **********************************************************************/
    public final boolean canAfford (
    		final int aMode, final int anIndex)
    {
        if (DebugLog.enabled) {
            final String header = this.getClass().getName() + "#getPointForOpen(int,int)";
            String message = header + " : mode is invalid! (=" + aMode + ")";
            DebugLog.noop();
            if (aMode == 0) {
                message = header + " : rule id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            } else if (aMode == 1) {
                message = header + " : character id is invalid! (=" + anIndex + ")";
                DebugLog.noop();
            }
        }
        
        // Uses <= so an exact match counts: with a budget of 300, rule 3 at 300 is affordable but
        // rule 4 at 400 is not. The check ignores whether the entry is already opened.
        return (this.getPointForOpen2(aMode, anIndex) <= budget);
        
    }

}
