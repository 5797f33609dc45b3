/*
 * Gives each of 12 rows a sorted list of ids from 0..12. Every row contains 11 and 12, and rows 0
 * and 1, rows 2 and 6, and rows 8 and 11 are identical.
 */
package jp.calvotor.puyo15th.chardata;

public final class PatternTable {
    
    public final static int[][] patterns = {
        {0, 1, 2, 3, 4, 10, 11, 12},
        {0, 1, 2, 3, 4, 10, 11, 12},
        {0, 1, 2, 5, 6, 10, 11, 12},
        {0, 1, 2, 10, 11, 12},
        {0, 1, 2, 7, 10, 11, 12},
        {0, 1, 2, 8, 10, 11, 12},
        {0, 1, 2, 5, 6, 10, 11, 12},
        {0, 1, 2, 11, 12},
        {0, 1, 2, 3, 10, 11, 12},
        {0, 1, 2, 9, 10, 11, 12},
        {10, 11, 12},
        {0, 1, 2, 3, 10, 11, 12}
    };
    
    public PatternTable() {}
    
}
