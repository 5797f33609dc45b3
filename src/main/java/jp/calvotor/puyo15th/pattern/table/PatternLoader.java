/*
 * Holds 37 fixed tables of Rect entries and, on request, loads one table's entries into
 * GameContext.dataStore. For each entry, x picks a resource from GameContext.assetStore and y an
 * alt bank inside it. That bank and width go to EncodedSprite.applyOffsetRect, then height and an
 * optional filter go to dataStore.load. Both calls receive GameContext.sharedLock, which is state
 * shared between them and across entries. Callers choose a table by its position in patternGroups,
 * not by its field name.
 */
package jp.calvotor.puyo15th.pattern.table;

import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.api.TouchHandler;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * All tables are static final, so they are built once, when the class is first initialised; that
 * also initialises CellLayoutA, CellLayoutB and CharacterData, which some tables read.
 */
public final class PatternLoader {
   /**
    * One instance, shared by every load call whose entry has valid set; it answers true to any
    * touch.
    */
   private static final TouchHandler filter = new TrueFilter();
   /**
    * The second entry, (0, 3, 0, n), has a shape that recurs in 23 of the 37 tables; the other 14
    * never use it.
    */
   private static final Rect[] patternSmall = new Rect[]{new Rect(3, 6, 0, 0, (byte)0), new Rect(0, 3, 0, 1, (byte)0)};
   /**
    * Fourth arguments run 0 to 5 with no gaps; the first four entries share (17, 68) with third
    * equal to fourth, and the last uses 71 instead.
    */
   private static final Rect[] patternBig = new Rect[]{
      new Rect(17, 68, 0, 0, (byte)0),
      new Rect(17, 68, 1, 1, (byte)0),
      new Rect(17, 68, 2, 2, (byte)0),
      new Rect(17, 68, 3, 3, (byte)0),
      new Rect(0, 3, 0, 4, (byte)0),
      new Rect(17, 71, 0, 5, (byte)0)
   };
   /**
    * Keeps patternBig's first entry and its (0, 3, 0, 4) entry but has a single (17, 68, 1, 3)
    * entry between them, so fourth arguments 1 and 2 are skipped.
    */
   private static final Rect[] patternTiny = new Rect[]{new Rect(17, 68, 0, 0, (byte)0), new Rect(17, 68, 1, 3, (byte)0), new Rect(0, 3, 0, 4, (byte)0)};
   /**
    * Equal to patternBig in its first five entries; the sixth uses 70 with fourth argument 6,
    * leaving 5 unused. It sits at index 32 of patternGroups, not where its declaration would
    * suggest.
    */
   private static final Rect[] patternMedium = new Rect[]{
      new Rect(17, 68, 0, 0, (byte)0),
      new Rect(17, 68, 1, 1, (byte)0),
      new Rect(17, 68, 2, 2, (byte)0),
      new Rect(17, 68, 3, 3, (byte)0),
      new Rect(0, 3, 0, 4, (byte)0),
      new Rect(17, 70, 0, 6, (byte)0)
   };
   /**
    * patternTiny's three entries followed by three (17, 70) entries at fourth arguments 6, 7 and
    * 8; index 33 in patternGroups.
    */
   private static final Rect[] patternWide = new Rect[]{
      new Rect(17, 68, 0, 0, (byte)0),
      new Rect(17, 68, 1, 3, (byte)0),
      new Rect(0, 3, 0, 4, (byte)0),
      new Rect(17, 70, 0, 6, (byte)0),
      new Rect(17, 70, 1, 7, (byte)0),
      new Rect(17, 70, 2, 8, (byte)0)
   };
   /**
    * Four (17, 246) entries, third equal to fourth from 0 to 3, then the (0, 3, 0, 4) entry;
    * patternRed adds one more after it.
    */
   private static final Rect[] patternGreen = new Rect[]{
      new Rect(17, 246, 0, 0, (byte)0),
      new Rect(17, 246, 1, 1, (byte)0),
      new Rect(17, 246, 2, 2, (byte)0),
      new Rect(17, 246, 3, 3, (byte)0),
      new Rect(0, 3, 0, 4, (byte)0)
   };
   /**
    * Only patternGreen's first and last entries, so fourth arguments 1 to 3 are not used.
    */
   private static final Rect[] patternShort = new Rect[]{new Rect(17, 246, 0, 0, (byte)0), new Rect(0, 3, 0, 4, (byte)0)};
   /**
    * Third arguments 0, 1, 2 pair with fourth arguments 2, 0, 1, a rotation; loadGroup follows
    * array order, so the entry with fourth argument 2 is handled first.
    */
   private static final Rect[] patternSwap = new Rect[]{new Rect(17, 246, 0, 2, (byte)0), new Rect(17, 246, 1, 0, (byte)0), new Rect(17, 246, 2, 1, (byte)0), new Rect(0, 3, 0, 3, (byte)0)};
   /**
    * Six (17, 233) entries numbered 0 to 5 in both third and fourth arguments, one 235 entry at 6,
    * then the (0, 3) entry at 7.
    */
   private static final Rect[] patternBlue = new Rect[]{
      new Rect(17, 233, 0, 0, (byte)0),
      new Rect(17, 233, 1, 1, (byte)0),
      new Rect(17, 233, 2, 2, (byte)0),
      new Rect(17, 233, 3, 3, (byte)0),
      new Rect(17, 233, 4, 4, (byte)0),
      new Rect(17, 233, 5, 5, (byte)0),
      new Rect(17, 235, 0, 6, (byte)0),
      new Rect(0, 3, 0, 7, (byte)0)
   };
   /**
    * Its first eight entries equal patternBlue's; three (17, 236) entries with third arguments 0
    * to 2 follow at fourth arguments 8 to 10. It is last in patternGroups, index 36.
    */
   private static final Rect[] patternFull = new Rect[]{
      new Rect(17, 233, 0, 0, (byte)0),
      new Rect(17, 233, 1, 1, (byte)0),
      new Rect(17, 233, 2, 2, (byte)0),
      new Rect(17, 233, 3, 3, (byte)0),
      new Rect(17, 233, 4, 4, (byte)0),
      new Rect(17, 233, 5, 5, (byte)0),
      new Rect(17, 235, 0, 6, (byte)0),
      new Rect(0, 3, 0, 7, (byte)0),
      new Rect(17, 236, 0, 8, (byte)0),
      new Rect(17, 236, 1, 9, (byte)0),
      new Rect(17, 236, 2, 10, (byte)0)
   };
   /**
    * One entry per non-negative CellLayoutB value, used as both third and fourth argument; rows 8
    * and 9 contribute only column 0 because their other columns are -1. That gives 8 × 3 + 2 = 26
    * entries covering 0 to 25 once each, and the final entry takes cellCount = 25 + 1 = 26. Each
    * cell is listed by hand, so reshaping CellLayoutB needs matching edits here.
    */
   private static final Rect[] patternGrid = new Rect[]{
      new Rect(17, 204, CellLayoutB.layout[0][0], CellLayoutB.layout[0][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[0][1], CellLayoutB.layout[0][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[0][2], CellLayoutB.layout[0][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[1][0], CellLayoutB.layout[1][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[1][1], CellLayoutB.layout[1][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[1][2], CellLayoutB.layout[1][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[2][0], CellLayoutB.layout[2][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[2][1], CellLayoutB.layout[2][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[2][2], CellLayoutB.layout[2][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[3][0], CellLayoutB.layout[3][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[3][1], CellLayoutB.layout[3][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[3][2], CellLayoutB.layout[3][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[4][0], CellLayoutB.layout[4][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[4][1], CellLayoutB.layout[4][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[4][2], CellLayoutB.layout[4][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[5][0], CellLayoutB.layout[5][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[5][1], CellLayoutB.layout[5][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[5][2], CellLayoutB.layout[5][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[6][0], CellLayoutB.layout[6][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[6][1], CellLayoutB.layout[6][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[6][2], CellLayoutB.layout[6][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[7][0], CellLayoutB.layout[7][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[7][1], CellLayoutB.layout[7][1], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[7][2], CellLayoutB.layout[7][2], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[8][0], CellLayoutB.layout[8][0], (byte)0),
      new Rect(17, 204, CellLayoutB.layout[9][0], CellLayoutB.layout[9][0], (byte)0),
      new Rect(0, 3, 0, CellLayoutB.cellCount, (byte)0)
   };
   /**
    * patternGreen plus a sixth entry, (17, 247, 0, 5), after the (0, 3) entry.
    */
   private static final Rect[] patternRed = new Rect[]{
      new Rect(17, 246, 0, 0, (byte)0),
      new Rect(17, 246, 1, 1, (byte)0),
      new Rect(17, 246, 2, 2, (byte)0),
      new Rect(17, 246, 3, 3, (byte)0),
      new Rect(0, 3, 0, 4, (byte)0),
      new Rect(17, 247, 0, 5, (byte)0)
   };
   /**
    * Fourth arguments run 0 to 9 in order while third arguments run 1, 2, 3, 4, 6, 7, 8, 0, 5, 9,
    * each used once; for example the entry with fourth argument 7 carries third argument 0.
    */
   private static final Rect[] patternDrop = new Rect[]{
      new Rect(16, 28, 1, 0, (byte)0),
      new Rect(16, 28, 2, 1, (byte)0),
      new Rect(16, 28, 3, 2, (byte)0),
      new Rect(16, 28, 4, 3, (byte)0),
      new Rect(16, 28, 6, 4, (byte)0),
      new Rect(16, 28, 7, 5, (byte)0),
      new Rect(16, 28, 8, 6, (byte)0),
      new Rect(16, 28, 0, 7, (byte)0),
      new Rect(16, 28, 5, 8, (byte)0),
      new Rect(16, 28, 9, 9, (byte)0),
      new Rect(0, 3, 0, 10, (byte)0)
   };
   /**
    * 24 (14, 12) entries with equal third and fourth arguments 0 to 23, then the (0, 3) entry at
    * 24.
    */
   private static final Rect[] patternChain = new Rect[]{
      new Rect(14, 12, 0, 0, (byte)0),
      new Rect(14, 12, 1, 1, (byte)0),
      new Rect(14, 12, 2, 2, (byte)0),
      new Rect(14, 12, 3, 3, (byte)0),
      new Rect(14, 12, 4, 4, (byte)0),
      new Rect(14, 12, 5, 5, (byte)0),
      new Rect(14, 12, 6, 6, (byte)0),
      new Rect(14, 12, 7, 7, (byte)0),
      new Rect(14, 12, 8, 8, (byte)0),
      new Rect(14, 12, 9, 9, (byte)0),
      new Rect(14, 12, 10, 10, (byte)0),
      new Rect(14, 12, 11, 11, (byte)0),
      new Rect(14, 12, 12, 12, (byte)0),
      new Rect(14, 12, 13, 13, (byte)0),
      new Rect(14, 12, 14, 14, (byte)0),
      new Rect(14, 12, 15, 15, (byte)0),
      new Rect(14, 12, 16, 16, (byte)0),
      new Rect(14, 12, 17, 17, (byte)0),
      new Rect(14, 12, 18, 18, (byte)0),
      new Rect(14, 12, 19, 19, (byte)0),
      new Rect(14, 12, 20, 20, (byte)0),
      new Rect(14, 12, 21, 21, (byte)0),
      new Rect(14, 12, 22, 22, (byte)0),
      new Rect(14, 12, 23, 23, (byte)0),
      new Rect(0, 3, 0, 24, (byte)0)
   };
   /**
    * Built like patternGrid but from CellLayoutA: rows 0 to 6 give all three columns and rows 7
    * and 8 only column 0. That is 7 × 3 + 2 = 23 entries covering 0 to 22, with the final entry at
    * cellCount = 22 + 1 = 23.
    */
   private static final Rect[] patternBoard = new Rect[]{
      new Rect(17, 45, CellLayoutA.layout[0][0], CellLayoutA.layout[0][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[0][1], CellLayoutA.layout[0][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[0][2], CellLayoutA.layout[0][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[1][0], CellLayoutA.layout[1][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[1][1], CellLayoutA.layout[1][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[1][2], CellLayoutA.layout[1][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[2][0], CellLayoutA.layout[2][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[2][1], CellLayoutA.layout[2][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[2][2], CellLayoutA.layout[2][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[3][0], CellLayoutA.layout[3][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[3][1], CellLayoutA.layout[3][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[3][2], CellLayoutA.layout[3][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[4][0], CellLayoutA.layout[4][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[4][1], CellLayoutA.layout[4][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[4][2], CellLayoutA.layout[4][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[5][0], CellLayoutA.layout[5][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[5][1], CellLayoutA.layout[5][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[5][2], CellLayoutA.layout[5][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[6][0], CellLayoutA.layout[6][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[6][1], CellLayoutA.layout[6][1], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[6][2], CellLayoutA.layout[6][2], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[7][0], CellLayoutA.layout[7][0], (byte)0),
      new Rect(17, 45, CellLayoutA.layout[8][0], CellLayoutA.layout[8][0], (byte)0),
      new Rect(0, 3, 0, CellLayoutA.cellCount, (byte)0)
   };
   /**
    * Ten (21, 15) entries numbered 0 to 9, then the (0, 3) entry at 10.
    */
   private static final Rect[] patternYellow = new Rect[]{
      new Rect(21, 15, 0, 0, (byte)0),
      new Rect(21, 15, 1, 1, (byte)0),
      new Rect(21, 15, 2, 2, (byte)0),
      new Rect(21, 15, 3, 3, (byte)0),
      new Rect(21, 15, 4, 4, (byte)0),
      new Rect(21, 15, 5, 5, (byte)0),
      new Rect(21, 15, 6, 6, (byte)0),
      new Rect(21, 15, 7, 7, (byte)0),
      new Rect(21, 15, 8, 8, (byte)0),
      new Rect(21, 15, 9, 9, (byte)0),
      new Rect(0, 3, 0, 10, (byte)0)
   };
   /**
    * This and the five tables after it have no (0, 3) entry; third and fourth arguments match and
    * count up from 0.
    */
   private static final Rect[] patternPair = new Rect[]{new Rect(9, 140, 0, 0, (byte)0), new Rect(9, 140, 1, 1, (byte)0)};
   private static final Rect[] patternQuad = new Rect[]{
      new Rect(9, 141, 0, 0, (byte)0), new Rect(9, 141, 1, 1, (byte)0), new Rect(9, 141, 2, 2, (byte)0), new Rect(9, 141, 3, 3, (byte)0)
   };
   private static final Rect[] patternFive = new Rect[]{
      new Rect(9, 145, 0, 0, (byte)0), new Rect(9, 145, 1, 1, (byte)0), new Rect(9, 145, 2, 2, (byte)0), new Rect(9, 145, 3, 3, (byte)0), new Rect(9, 145, 4, 4, (byte)0)
   };
   private static final Rect[] patternFour = new Rect[]{
      new Rect(9, 142, 0, 0, (byte)0), new Rect(9, 142, 1, 1, (byte)0), new Rect(9, 142, 2, 2, (byte)0), new Rect(9, 142, 3, 3, (byte)0)
   };
   private static final Rect[] patternThree = new Rect[]{new Rect(9, 143, 0, 0, (byte)0), new Rect(9, 143, 1, 1, (byte)0), new Rect(9, 143, 2, 2, (byte)0)};
   /**
    * Same three-entry shape as patternThree but under (9, 20).
    */
   private static final Rect[] patternTrio = new Rect[]{new Rect(9, 20, 0, 0, (byte)0), new Rect(9, 20, 1, 1, (byte)0), new Rect(9, 20, 2, 2, (byte)0)};
   /**
    * Listed in reverse, fourth argument 1 before 0, so loadGroup handles the 1 entry first.
    */
   private static final Rect[] patternDuo = new Rect[]{new Rect(24, 381, 1, 1, (byte)0), new Rect(24, 381, 0, 0, (byte)0)};
   /**
    * Eleven (17, 183) entries 0 to 10, a (17, 186) entry at 11 and the (0, 3) entry at 12.
    */
   private static final Rect[] patternLong = new Rect[]{
      new Rect(17, 183, 0, 0, (byte)0),
      new Rect(17, 183, 1, 1, (byte)0),
      new Rect(17, 183, 2, 2, (byte)0),
      new Rect(17, 183, 3, 3, (byte)0),
      new Rect(17, 183, 4, 4, (byte)0),
      new Rect(17, 183, 5, 5, (byte)0),
      new Rect(17, 183, 6, 6, (byte)0),
      new Rect(17, 183, 7, 7, (byte)0),
      new Rect(17, 183, 8, 8, (byte)0),
      new Rect(17, 183, 9, 9, (byte)0),
      new Rect(17, 183, 10, 10, (byte)0),
      new Rect(17, 186, 0, 11, (byte)0),
      new Rect(0, 3, 0, 12, (byte)0)
   };
   /**
    * Single-entry tables such as this, patternSolo, patternOne, patternZero and patternEight make
    * loadGroup's loop run once.
    */
   private static final Rect[] patternSingle = new Rect[]{new Rect(15, 29, 0, 0, (byte)0)};
   private static final Rect[] patternSolo = new Rect[]{new Rect(7, 23, 0, 0, (byte)0)};
   private static final Rect[] patternOne = new Rect[]{new Rect(14, 32, 0, 0, (byte)0)};
   /**
    * One entry plus the (0, 3) entry at fourth argument 1.
    */
   private static final Rect[] patternTwo = new Rect[]{new Rect(16, 29, 0, 0, (byte)0), new Rect(0, 3, 0, 1, (byte)0)};
   private static final Rect[] patternZero = new Rect[]{new Rect(17, 15, 0, 0, (byte)0)};
   /**
    * Ten (17, 185) entries 0 to 9, then (17, 188, 0, 10), the same 188 entry patternMain places
    * before its (0, 3) entry.
    */
   private static final Rect[] patternFiveB = new Rect[]{
      new Rect(17, 185, 0, 0, (byte)0),
      new Rect(17, 185, 1, 1, (byte)0),
      new Rect(17, 185, 2, 2, (byte)0),
      new Rect(17, 185, 3, 3, (byte)0),
      new Rect(17, 185, 4, 4, (byte)0),
      new Rect(17, 185, 5, 5, (byte)0),
      new Rect(17, 185, 6, 6, (byte)0),
      new Rect(17, 185, 7, 7, (byte)0),
      new Rect(17, 185, 8, 8, (byte)0),
      new Rect(17, 185, 9, 9, (byte)0),
      new Rect(17, 188, 0, 10, (byte)0),
      new Rect(0, 3, 0, 11, (byte)0)
   };
   /**
    * Third arguments are CharacterData.shuffleC[0] to [21], read once during this class's
    * initialisation. shuffleC needs at least 22 elements, or initialisation fails with an
    * ArrayIndexOutOfBoundsException wrapped in ExceptionInInitializerError. Fourth arguments still
    * run 0 to 21 in order; only the third follows shuffleC's order.
    */
   private static final Rect[] patternMain = new Rect[]{
      new Rect(17, 190, CharacterData.shuffleC[0], 0, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[1], 1, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[2], 2, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[3], 3, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[4], 4, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[5], 5, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[6], 6, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[7], 7, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[8], 8, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[9], 9, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[10], 10, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[11], 11, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[12], 12, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[13], 13, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[14], 14, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[15], 15, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[16], 16, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[17], 17, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[18], 18, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[19], 19, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[20], 20, (byte)0),
      new Rect(17, 190, CharacterData.shuffleC[21], 21, (byte)0),
      new Rect(17, 188, 0, 22, (byte)0),
      new Rect(0, 3, 0, 23, (byte)0)
   };
   /**
    * Third arguments 0, 1, 2, 3, 8, 9 against fourth arguments 0 to 5, skipping 4 to 7; a 187
    * entry at 6 and the (0, 3) entry at 7.
    */
   private static final Rect[] patternAlt = new Rect[]{
      new Rect(17, 184, 0, 0, (byte)0),
      new Rect(17, 184, 1, 1, (byte)0),
      new Rect(17, 184, 2, 2, (byte)0),
      new Rect(17, 184, 3, 3, (byte)0),
      new Rect(17, 184, 8, 4, (byte)0),
      new Rect(17, 184, 9, 5, (byte)0),
      new Rect(17, 187, 0, 6, (byte)0),
      new Rect(0, 3, 0, 7, (byte)0)
   };
   /**
    * Same shape and shuffleC dependence as patternMain, with 189 in place of 190 and, like
    * patternAlt, a 187 entry at 22.
    */
   private static final Rect[] patternAlt2 = new Rect[]{
      new Rect(17, 189, CharacterData.shuffleC[0], 0, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[1], 1, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[2], 2, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[3], 3, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[4], 4, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[5], 5, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[6], 6, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[7], 7, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[8], 8, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[9], 9, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[10], 10, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[11], 11, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[12], 12, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[13], 13, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[14], 14, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[15], 15, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[16], 16, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[17], 17, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[18], 18, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[19], 19, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[20], 20, (byte)0),
      new Rect(17, 189, CharacterData.shuffleC[21], 21, (byte)0),
      new Rect(17, 187, 0, 22, (byte)0),
      new Rect(0, 3, 0, 23, (byte)0)
   };
   private static final Rect[] patternEight = new Rect[]{new Rect(25, 4, 0, 0, (byte)0)};
   /**
    * Eight (26, 26) entries 0 to 7, then the (0, 3) entry at 8.
    */
   private static final Rect[] patternSeven = new Rect[]{
      new Rect(26, 26, 0, 0, (byte)0),
      new Rect(26, 26, 1, 1, (byte)0),
      new Rect(26, 26, 2, 2, (byte)0),
      new Rect(26, 26, 3, 3, (byte)0),
      new Rect(26, 26, 4, 4, (byte)0),
      new Rect(26, 26, 5, 5, (byte)0),
      new Rect(26, 26, 6, 6, (byte)0),
      new Rect(26, 26, 7, 7, (byte)0),
      new Rect(0, 3, 0, 8, (byte)0)
   };
   private static final Rect[] patternSix = new Rect[]{new Rect(17, 16, 0, 0, (byte)0), new Rect(17, 16, 1, 1, (byte)0)};
   /**
    * Three (27, 1) entries 0 to 2 and no (0, 3) entry.
    */
   private static final Rect[] patternNine = new Rect[]{new Rect(27, 1, 0, 0, (byte)0), new Rect(27, 1, 1, 1, (byte)0), new Rect(27, 1, 2, 2, (byte)0)};
   /**
    * loadGroup's group argument indexes this array, 0 to 36, so this order, not declaration order,
    * is what callers depend on; inserting or removing a row shifts every later index.
    */
   private static final Rect[][] patternGroups = new Rect[][]{
      patternSmall,
      patternBig,
      patternTiny,
      patternGreen,
      patternShort,
      patternSwap,
      patternBlue,
      patternGrid,
      patternRed,
      patternDrop,
      patternChain,
      patternBoard,
      patternYellow,
      patternPair,
      patternQuad,
      patternFive,
      patternFour,
      patternThree,
      patternTrio,
      patternDuo,
      patternLong,
      patternSingle,
      patternSolo,
      patternOne,
      patternTwo,
      patternZero,
      patternFiveB,
      patternMain,
      patternAlt,
      patternAlt2,
      patternEight,
      patternSeven,
      patternMedium,
      patternWide,
      patternSix,
      patternNine,
      patternFull
   };

   // Clears the data store, then loads every frame of the chosen group into it.
   public static final void loadGroup(int group) {
      // Runs before the group index is used, so an index outside 0 to 36 throws
      // ArrayIndexOutOfBoundsException below with the store already cleared.
      GameContext.dataStore.clear();

      // No table is empty, so a valid index runs the body between 1 time (patternSingle) and 27
      // times (patternGrid), in array order.
      for (int i = 0; i < patternGroups[group].length; i++) {
         // Both this call and the load below receive the same sharedLock object, reused for every
         // entry, so keeping this call first in each iteration keeps the two paired per entry.
         EncodedSprite.applyOffsetRect(
            GameContext.sharedLock,
            GameContext.assetStore.getResource(patternGroups[group][i].x).getAltBank(patternGroups[group][i].y),
            patternGroups[group][i].width
         );
         // The shared filter is passed only for entries whose valid field is true, and null
         // otherwise; every table builds its entries with the same final (byte)0 argument.
         GameContext.dataStore
            .load(patternGroups[group][i].height, GameContext.sharedLock, patternGroups[group][i].valid ? filter : null);
      }

      // Called once per call, after the loop, for any group; it is not reached if an iteration
      // throws.
      DebugUtil.setMenuActive(false);
   }
}
