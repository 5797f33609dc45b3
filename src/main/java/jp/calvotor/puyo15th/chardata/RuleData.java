/*
 * Pairs two six-entry size rows: sizes[0] is the sizesA array itself and sizes[1] is sizesB, not
 * copies.
 */
package jp.calvotor.puyo15th.chardata;

public final class RuleData {

    
    public final static int[] sizesA = {2, 4, 4, 4, 4, 5};
    public final static int[] sizesB = {2, 3, 3, 3, 3, 4};
    public final static int[][] sizes = {
            sizesA,
            sizesB
        };
}
