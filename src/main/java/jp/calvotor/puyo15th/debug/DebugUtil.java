/*
 * Runs an on-screen debug panel: three menu buttons and fourteen item buttons, each a MenuItem
 * whose on/enabled flags form all the panel's state, plus tables of chain seeds and picker
 * choices. update() is polled each frame; it toggles the second menu button from a key, reacts to
 * touches, opens option dialogs, and returns true while the panel should hold the game. Most item
 * actions wait: the item's on flag stays set and is applied only when the first menu button is
 * switched off, or read later through consumeChainFlag, consumeTrigger and getSeedChain.
 * setMenuActive must run before the panel is used, since it registers the touch areas and sets
 * which buttons are enabled.
 */
package jp.calvotor.puyo15th.debug;

import java.util.ArrayList;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.Level;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.common.util.FontUtil;

/**
 * Holds only static state, so every caller in the process shares one panel.
 */
public final class DebugUtil {
  /**
   * Both public build flags come from DebugLog once, at class load, and never change afterwards.
   */
  public static final boolean debugBuild = DebugLog.DEBUG_ENABLED;
  public static final boolean debugMode = DebugLog.isAuthSkipped();
  /**
   * Gates the key toggle in update(); unlike debugOn it is final, so that toggle works even when
   * debugOn has been turned off.
   */
  private static final boolean debugAllowed = DebugLog.DEBUG_ENABLED;
  /**
   * Last value given to setFps; draw() prints it only when DEBUG_MIRROR is set.
   */
  private static long fps;
  /**
   * Eight-slot text buffer; clearLog nulls every slot and zeroes logCount together, so the two
   * stay in step.
   */
  private static String[] logLines = new String[8];
  private static int logCount = 0;
  public static boolean debugOn = DebugLog.DEBUG_ENABLED;
  /**
   * One value per menu button, passed as the fifth constructor argument. Each is a single bit, and
   * none repeats in chainScores, so no two buttons share a bit.
   */
  private static final int[] scoreBonuses = new int[] { 0x200, 0x800, 4096 };
  /**
   * One single-bit value per debug item, in item order; all fourteen differ from each other and
   * from scoreBonuses.
   */
  private static final int[] chainScores = new int[] {
    0x10000, 8, 2, 4, 0x10, 0x20, 0x400, 0x100, 1, 0x40, 0x80, 0x2000,
    16384, 32768
  };
  /**
   * Four numbers per menu button, given as the first four constructor arguments. The y values 104,
   * 168 and 232 are 64 apart, the same spacing as the three rows of itemBounds.
   */
  private static final int[][] menuBounds = new int[][] {
    { 645, 104,  70, 60 }, { 645, 168,  70, 60 }, { 645, 232,  70, 60 }
  };
  /**
   * Same four-number form as menuBounds for the fourteen items: rows at y 104, 168 and 232, with x
   * stepping by 74 within a row.
   */
  private static final int[][] itemBounds = new int[][] {
    { -75, 104,  70, 60 }, {  -1, 104,  70, 60 }, {  73, 104,  70, 60 },
    { 147, 104,  70, 60 }, { 221, 104,  70, 60 }, { 295, 104,  70, 60 },
    { 369, 104,  70, 60 }, {  -1, 168,  70, 60 }, {  73, 168,  70, 60 },
    { 147, 168,  70, 60 }, { 221, 168,  70, 60 }, { 295, 168,  70, 60 },
    { 369, 168,  70, 60 }, {  -1, 232,  70, 60 }
  };
  /**
   * Two label pairs per menu button; the [1] pair goes to the constructor before the [0] pair.
   */
  private static final String[][][] menuLabels = new String[][][] {
    { { "Debug", "Pause" }, { "Debug", "Exit" } },
    { { "Show", "Tex" }, { "Hide", "Tex" } },
    { { "Show", "Achiv" }, { "Hide", "Achiv" } }
  };
  /**
   * Item order fixes the index that the rest of the class tests: 0 shows the items, 1 win, 2 to 5
   * counter stops, 6 timer, 7 and 8 per player, 9 chain seed, 10 garbage fall, 11 to 13 counter
   * raises.
   */
  private static final String[][][] itemLabels = new String[][][] {
    { { "Show", "Debug" }, { "Hide", "Debug" } },
    { { "All", "Win" }, { "All", "Win" } },
    { { "CStop", "Under" }, { "CStop", "Under" } },
    { { "CStop", "Just" }, { "CStop", "Just" } },
    { { "LvCSt", "Under" }, { "LvCSt", "Under" } },
    { { "LvCSt", "Just" }, { "LvCSt", "Just" } },
    { { "Timer", "Reset" }, { "Timer", "Reset" } },
    { { "Zenke", "1P" }, { "Zenke", "1P" } },
    { { "Zenke", "2P" }, { "Zenke", "2P" } },
    { { "Rensa", "Seed" }, { "Rensa", "Seed" } },
    { { "Ojama", "Fall" }, { "Ojama", "Fall" } },
    { { "Level", "UP" }, { "Level", "UP" } },
    { { "PUYO", "CntUP" }, { "PUYO", "CntUP" } },
    { { "WIN", "CntUP" }, { "WIN", "CntUP" } }
  };
  /**
   * Color pairs, passed like the labels with the [1] entry before the [0] entry.
   */
  private static final int[][] menuColors = new int[][] {
    { -0xffff80, -0xffffc0 }, { -0xff8000, -0xff4000 }, { -0xff8000, -0xff4000 }
  };
  private static final int[][] itemColors = new int[][] {
    { -0xffff80, -0xffffc0 }, { -0x800000, -0x400000 }, { -0x800000, -0x400000 },
    { -0x800000, -0x400000 }, { -0x800000, -0x400000 }, { -0x800000, -0x400000 },
    { -0x800000, -0x400000 }, { -0x800000, -0x400000 }, { -0x800000, -0x400000 },
    { -0x800000, -0x400000 }, { -0x800000, -0x400000 }, { -0x800000, -0x400000 },
    { -0x800000, -0x400000 }, { -0x800000, -0x400000 }
  };
  /**
   * Rank index preset to rankIndexes[0] before the clear-rank dialog opens; getSelectedChains
   * copies it.
   */
  static int selectedChain = 0;
  /**
   * Zero means no seed is requested; update() stores the first picker choice's index plus 3, and
   * resetSeedChain returns it to zero.
   */
  static int seedChain = 0;
  /**
   * Index 0 opens the panel and holds the game, 1 is the key-toggled button read by
   * isSecondItemSet, and 2 opens the data dialog.
   */
  static MenuItem[] menuItems = new MenuItem[3];
  /**
   * Both names point to one fourteen-element array, assigned in the static block.
   */
  static MenuItem[] debugItems, optionItems;
  /**
   * Takes the same array object as menuItems, because menuItems is already set when this
   * initializer runs.
   */
  static MenuItem[] setupItems = menuItems;
  /**
   * Pending targets for items 11 to 13; zero means nothing is applied when the panel closes.
   */
  static int levelUpTarget = 0;
  static int puyoCountTarget = 0;
  static int winCountTarget = 0;
  /**
   * Last value given to setMenuActive; update() opens the item buttons and applies pending actions
   * only while it is true.
   */
  private static boolean menuOpen = false;

  static {
    // Needs scoreBonuses, menuLabels and the other tables above, which Java initializes in textual
    // order before this block runs.
    for (int index = 0; index < 3; ++index) {
      menuItems[index] = new MenuItem(menuBounds[index][0], menuBounds[index][1], menuBounds[index][2], menuBounds[index][3], scoreBonuses[index], menuLabels[index][1][0], menuLabels[index][1][1], menuLabels[index][0][0], menuLabels[index][0][1], menuColors[index][1], menuColors[index][0]);
    }

    // Chained assignment, so optionItems and debugItems alias a single array.
    optionItems = debugItems = new MenuItem[14];

    for (int index = 0; index < 14; ++index) {
      // chainScores, itemBounds, itemLabels and itemColors must each keep fourteen entries in this
      // order; a shorter table throws during class initialization.
      debugItems[index] = new MenuItem(itemBounds[index][0], itemBounds[index][1], itemBounds[index][2], itemBounds[index][3], chainScores[index], itemLabels[index][1][0], itemLabels[index][1][1], itemLabels[index][0][0], itemLabels[index][0][1], itemColors[index][1], itemColors[index][0]);
    }
  }

  // Debug chain seeds, indexed by chain count minus 16.
  private static final byte[][] kumiLayout16 = new byte[][] {
    { 1, 1 }, { 1, 1 }
  };
  private static final byte[] kumiSeed16 = new byte[] {
    0, 0, 0, 0x10, 0, 0, 48, 0, 49, 0x10, 1, 19,
    0x23, 0x23, 0x23, 50, 50, 19, 0x23, 0x23, 0x21, 0x23, 0x23, 0x21,
    0x21, 18, 50, 18, 49, 34, 49, 0x23, 19, 49, 0x23, 19,
    49, 0x23, 19, 34
  };
  private static final byte[][] kumiLayout17 = new byte[][] {
    { 2, 1 }, { 2, 1 }
  };
  private static final byte[] kumiSeed17 = new byte[] {
    0, 0, 0, 0x10, 0, 0, 50, 2, 49, 18, 17, 19,
    0x23, 0x23, 0x23, 50, 50, 19, 0x23, 0x23, 0x21, 0x23, 0x23, 0x21,
    0x21, 18, 50, 18, 49, 34, 49, 0x23, 19, 49, 0x23, 19,
    49, 0x23, 19, 17
  };
  private static final byte[][] kumiLayout18 = new byte[][] {
    { 2, 1 }, { 2, 1 }
  };
  private static final byte[] kumiSeed18 = new byte[] {
    1, 0, 34, 3, 0, 33, 50, 0x23, 50, 0x33, 0x21, 50,
    34, 19, 17, 0x33, 0x21, 49, 18, 19, 34, 0x33, 0x21, 50,
    19, 0x21, 49, 18, 19, 33, 19, 0x21, 49, 50, 19, 34,
    50, 19, 0x21, 33
  };
  private static final byte[][] kumiLayout19 = new byte[][] {
    { 1, 1 }, { 1, 1 }
  };
  private static final byte[] kumiSeed19 = new byte[] {
    49, 0, 34, 0x11, 0, 33, 50, 19, 50, 0x33, 0x21, 50,
    34, 19, 17, 0x33, 0x21, 49, 18, 19, 34, 0x33, 0x21, 50,
    19, 0x21, 49, 18, 19, 33, 19, 0x21, 49, 50, 19, 34,
    50, 19, 0x21, 0x10
  };
  private static final byte[][] kumiLayout20 = new byte[][] {
    { 1, 3 }, { 3, 3 }
  };
  private static final byte[] kumiSeed20 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 0, 0,
    18, 0, 0, 0x33, 0, 0, 49, 0, 0, 34,
    0x10, 0, 0x23, 0x33, 0, 24
  };
  private static final byte[][] kumiLayout21 = new byte[][] {
    { 5, 3 }, { 5, 3 }
  };
  private static final byte[] kumiSeed21 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
    0, 3, 50, 0, 1, 0x23, 0, 5, 19, 0, 81, 49,
    0, 83, 0x23, 42
  };
  private static final byte[][] kumiLayout22 = new byte[][] {
    { 1, 4 }, { 3, 4 }
  };
  private static final byte[] kumiSeed22 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    48, 0, 0, 32, 0, 0, 0x10, 0, 0, 0x10, 0, 2,
    0x10, 0x33, 50, 0x23, 81, 0x23, 34, 85, 19, 0x34, 65, 49,
    0x34, 83, 0x23, 7
  };
  private static final byte[][] kumiLayout23 = new byte[][] {
    { 4, 4 }, { 3, 4 }
  };
  private static final byte[] kumiSeed23 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 0, 0,
    36, 0, 0, 0x11, 0, 0, 68, 0, 0, 20, 0, 2,
    0x11, 0x33, 50, 0x23, 81, 0x23, 34, 85, 19, 0x34, 65, 49,
    0x34, 83, 0x23, 22
  };
  private static final byte[][] kumiLayout24 = new byte[][] {
    { 4, 4 }, { 3, 4 }
  };
  private static final byte[] kumiSeed24 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0x40, 0, 5, 67,
    0, 4, 0x23, 1, 85, 50, 68, 18, 66, 49, 21, 0x21,
    18, 0x35, 81, 0x33, 18, 68, 49, 82, 65, 34, 21, 18,
    0x23, 0x33, 67, 5
  };
  private static final byte[][] kumiLayout25 = new byte[][] {
    { 3, 3 }, { 3, 4 }
  };
  private static final byte[] kumiSeed25 = new byte[] {
    0, 0, 0, 0, 0, 0, 0x40, 0, 64, 48, 5, 67,
    48, 4, 0x23, 65, 85, 50, 68, 18, 66, 49, 21, 0x21,
    18, 0x35, 81, 0x33, 18, 68, 49, 82, 65, 34, 21, 18,
    0x23, 0x33, 67, 3
  };
  private static final byte[][] kumiLayout26 = new byte[][] {
    { 3, 1 }, { 1, 3 }
  };
  private static final byte[] kumiSeed26 = new byte[] {
    0, 0, 0, 0x11, 0, 50, 20, 0, 34, 49, 85, 19,
    36, 0x21, 0x33, 20, 0x23, 0x21, 69, 81, 19, 18, 81, 68,
    20, 37, 20, 0x23, 82, 34, 34, 65, 19, 0x34, 81, 0x23,
    0x34, 19, 0x34, 16
  };
  private static final byte[][] kumiLayout27 = new byte[][] {
    { 3, 2 }, { 3, 3 }
  };
  private static final byte[] kumiSeed27 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0x10, 0, 0, 32, 0, 0, 32, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 4
  };
  private static final byte[][] kumiLayout28 = new byte[][] {
    { 3, 2 }, { 3, 3 }
  };
  private static final byte[] kumiSeed28 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0x10, 48, 0, 32, 48, 0, 33, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 36
  };
  private static final byte[][] kumiLayout29 = new byte[][] {
    { 2, 1 }, { 3, 3 }
  };
  private static final byte[] kumiSeed29 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 48, 0, 0, 0x10, 0,
    0x10, 0x10, 0, 0x23, 48, 0, 0x21, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 34
  };
  private static final byte[][] kumiLayout30 = new byte[][] {
    { 3, 3 }, { 3, 3 }
  };
  private static final byte[] kumiSeed30 = new byte[] {
    0, 48, 0, 0, 0x10, 0, 0, 48, 0, 0, 0x10, 0,
    18, 0x10, 0, 0x23, 48, 0, 0x21, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0x21
  };
  private static final byte[][] kumiLayout31 = new byte[][] {
    { 2, 3 }, { 3, 3 }
  };
  private static final byte[] kumiSeed31 = new byte[] {
    0, 48, 0, 0, 0x10, 0, 32, 48, 0, 0x23, 0x10, 0,
    18, 0x10, 0, 0x23, 48, 0, 0x21, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 1
  };
  private static final byte[][] kumiLayout32 = new byte[][] {
    { 3, 3 }, { 3, 3 }
  };
  private static final byte[] kumiSeed32 = new byte[] {
    32, 48, 0, 48, 0x10, 0, 50, 48, 0, 0x23, 0x10, 0,
    18, 0x10, 0, 0x23, 48, 0, 0x21, 0x10, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 24
  };
  private static final byte[][] kumiLayout33 = new byte[][] {
    { 1, 1 }, { 3, 3 }
  };
  private static final byte[] kumiSeed33 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
    1, 1, 0, 27
  };
  private static final byte[][] kumiLayout34 = new byte[][] {
    { 1, 1 }, { 3, 3 }
  };
  private static final byte[] kumiSeed34 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
    1, 1, 0, 27
  };
  private static final byte[][] kumiLayout35 = new byte[][] {
    { 1, 1 }, { 3, 3 }
  };
  private static final byte[] kumiSeed35 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
    0x11, 1, 0, 27
  };
  private static final byte[][] kumiLayout36 = new byte[][] {
    { 1, 2 }, { 3, 3 }
  };
  private static final byte[] kumiSeed36 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 34, 0, 0, 18, 0, 0,
    0x11, 0, 0, 26
  };
  /**
   * Shares the kumiLayout36 array rather than copying it, as do many entries below, so writing to
   * one shared layout changes every chain count that uses it.
   */
  private static final byte[][] kumiLayout37 = kumiLayout36;
  private static final byte[] kumiSeed37 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 34, 0, 0, 18, 0, 0,
    0x11, 1, 0, 26
  };
  private static final byte[][] kumiLayout38 = kumiLayout36;
  private static final byte[] kumiSeed38 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 0, 0,
    48, 0, 0, 18, 0, 0, 0x11, 0, 0, 50,
    32, 0, 51, 32, 0, 25
  };
  private static final byte[][] kumiLayout39 = kumiLayout36;
  private static final byte[] kumiSeed39 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 48, 0, 0, 48, 0, 0,
    48, 0, 0, 18, 0, 0, 0x11, 0, 0, 50,
    32, 0, 51, 32, 0, 25
  };
  private static final byte[][] kumiLayout40 = kumiLayout36;
  private static final byte[] kumiSeed40 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 3, 0, 3, 3, 0, 0x11, 1, 0, 51, 0x23, 0,
    50, 0x23, 0, 25
  };
  private static final byte[][] kumiLayout41 = kumiLayout36;
  private static final byte[] kumiSeed41 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0,
    3, 3, 0, 3, 3, 0, 0x11, 1, 0, 51, 0x23, 0,
    50, 0x23, 0, 25
  };
  private static final byte[][] kumiLayout42 = kumiLayout36;
  private static final byte[] kumiSeed42 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 0,
    3, 3, 0, 3, 3, 0, 0x11, 1, 0, 51, 0x23, 0,
    50, 0x23, 0, 25
  };
  private static final byte[][] kumiLayout43 = kumiLayout36;
  private static final byte[] kumiSeed43 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0,
    0, 3, 32, 3, 3, 32, 1, 1, 0x10, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout44 = kumiLayout36;
  private static final byte[] kumiSeed44 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0,
    2, 0, 0, 0x23, 3, 32, 0x21, 1, 0x10, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout45 = kumiLayout36;
  private static final byte[] kumiSeed45 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
    19, 0, 0, 19, 0, 0, 19, 0, 0, 50, 0, 0,
    50, 0, 0, 0x23, 3, 32, 0x21, 1, 0x10, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout46 = kumiLayout36;
  private static final byte[] kumiSeed46 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
    19, 0, 0, 19, 0, 0, 19, 0, 0, 50, 0, 0,
    50, 3, 0, 0x23, 3, 32, 0x21, 1, 0x10, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout47 = kumiLayout36;
  private static final byte[] kumiSeed47 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
    19, 0, 0, 19, 0, 0, 19, 2, 32, 50, 2, 50,
    50, 3, 0x23, 0x23, 3, 0x23, 0x21, 1, 19, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout48 = kumiLayout36;
  private static final byte[] kumiSeed48 = new byte[] {
    0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0,
    19, 0, 0, 19, 0, 0, 19, 2, 32, 50, 2, 50,
    50, 3, 0x23, 0x23, 3, 0x23, 0x21, 1, 19, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout49 = kumiLayout36;
  private static final byte[] kumiSeed49 = new byte[] {
    0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0x10,
    19, 1, 49, 19, 3, 49, 19, 2, 0x23, 50, 2, 50,
    50, 3, 0x23, 0x23, 3, 0x23, 0x21, 1, 19, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout50 = kumiLayout36;
  private static final byte[] kumiSeed50 = new byte[] {
    0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0x10,
    19, 1, 49, 19, 3, 49, 19, 2, 0x23, 50, 2, 50,
    50, 3, 0x23, 0x23, 3, 0x23, 0x21, 1, 19, 51, 0x23, 34,
    50, 0x23, 50, 25
  };
  private static final byte[][] kumiLayout51 = new byte[][] {
    { 4, 2 }, { 3, 3 }
  };
  private static final byte[] kumiSeed51 = new byte[] {
    1, 0, 64, 0x11, 0, 64, 20, 0, 20, 67, 1, 20,
    67, 4, 65, 67, 4, 20, 50, 1, 20, 50, 3, 0x21,
    50, 3, 0x21, 0x23, 3, 18, 36, 4, 66, 51, 0x23, 18,
    50, 0x23, 0x11, 25
  };
  private static final byte[][] kumiLayout52 = kumiLayout51;
  private static final byte[] kumiSeed52 = new byte[] {
    1, 0, 64, 0x11, 0, 68, 20, 1, 66, 67, 1, 20,
    67, 4, 65, 67, 4, 20, 50, 1, 20, 50, 3, 0x21,
    50, 3, 0x21, 0x23, 3, 18, 36, 4, 66, 51, 0x23, 18,
    50, 0x23, 0x11, 25
  };
  private static final byte[][] kumiLayout53 = kumiLayout51;
  private static final byte[] kumiSeed53 = new byte[] {
    1, 2, 32, 0x11, 4, 66, 20, 1, 66, 67, 1, 20,
    67, 4, 65, 67, 4, 20, 50, 1, 20, 50, 3, 0x21,
    50, 3, 0x21, 0x23, 3, 18, 36, 4, 66, 51, 0x23, 18,
    50, 0x23, 0x11, 25
  };
  private static final byte[][] kumiLayout54 = kumiLayout36;
  /**
   * Chain count 54 reuses the chain-36 seed array itself.
   */
  private static final byte[] kumiSeed54 = kumiSeed36;
  private static final byte[][] kumiLayout55 = kumiLayout36;
  private static final byte[] kumiSeed55 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 1, 0, 0, 3, 0x10, 0, 3, 0x11, 0, 18, 51,
    0, 17, 34, 42
  };
  private static final byte[][] kumiLayout56 = kumiLayout36;
  private static final byte[] kumiSeed56 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
    0, 1, 68, 0, 3, 20, 0, 3, 0x11, 0, 18, 51,
    0, 17, 34, 42
  };
  private static final byte[][] kumiLayout57 = kumiLayout36;
  private static final byte[] kumiSeed57 = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 5, 0, 0, 5, 0, 0, 4, 85,
    0, 1, 68, 0, 3, 20, 0, 3, 0x11, 0, 18, 51,
    0, 17, 34, 42
  };
  /**
   * Has to be declared after every kumiLayoutNN, since a field still uninitialized at this point
   * would go into the table as null. Entry i serves chain count i + 16, so the 42 entries cover 16
   * to 57.
   */
  private static final byte[][][] kumiLayouts = new byte[][][] {
    kumiLayout16, kumiLayout17, kumiLayout18, kumiLayout19, kumiLayout20, kumiLayout21, kumiLayout22, kumiLayout23, kumiLayout24, kumiLayout25,
    kumiLayout26, kumiLayout27, kumiLayout28, kumiLayout29, kumiLayout30, kumiLayout31, kumiLayout32, kumiLayout33, kumiLayout34, kumiLayout35,
    kumiLayout36, kumiLayout37, kumiLayout38, kumiLayout39, kumiLayout40, kumiLayout41, kumiLayout42, kumiLayout43, kumiLayout44, kumiLayout45,
    kumiLayout46, kumiLayout47, kumiLayout48, kumiLayout49, kumiLayout50, kumiLayout51, kumiLayout52, kumiLayout53, kumiLayout54, kumiLayout55,
    kumiLayout56, kumiLayout57
  };
  /**
   * Must keep the same length and order as kumiLayouts: both getters test their index against
   * kumiSeeds.length alone.
   */
  private static final byte[][] kumiSeeds = new byte[][] {
    kumiSeed16, kumiSeed17, kumiSeed18, kumiSeed19, kumiSeed20, kumiSeed21, kumiSeed22, kumiSeed23, kumiSeed24, kumiSeed25,
    kumiSeed26, kumiSeed27, kumiSeed28, kumiSeed29, kumiSeed30, kumiSeed31, kumiSeed32, kumiSeed33, kumiSeed34, kumiSeed35,
    kumiSeed36, kumiSeed37, kumiSeed38, kumiSeed39, kumiSeed40, kumiSeed41, kumiSeed42, kumiSeed43, kumiSeed44, kumiSeed45,
    kumiSeed46, kumiSeed47, kumiSeed48, kumiSeed49, kumiSeed50, kumiSeed51, kumiSeed52, kumiSeed53, kumiSeed54, kumiSeed55,
    kumiSeed56, kumiSeed57
  };
  /**
   * Slices by index: 0 to 16 are plain chains 3 to 19, 17 to 23 serve rule 5, 24 to 29 serve rule
   * 11, 30 to 50 are clear counts 5 to 63, and 51 to 54 are color counts 2 to 5.
   */
  static final int[] chainThresholds = new int[] {
    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
    15, 16, 17, 18, 19, 4, 5, 9, 10, 14, 15, 18,
    2, 3, 4, 5, 6, 7, 5, 6, 7, 8, 9, 10,
    11, 12, 14, 15, 19, 20, 29, 30, 39, 40, 49, 50,
    59, 60, 63, 2, 3, 4, 5
  };
  /**
   * Indexes into chainThresholds for rules 6 and 8, giving the values 4, 5, 9, 10, 14 and 15.
   */
  static final int[] specialChainIndexes = new int[] { 1, 2, 6, 7, 11, 12 };
  /**
   * Seven hints, one each for chainThresholds indexes 17 to 23, read as chainHints[index - 17].
   */
  static final String[] chainHints = new String[] {
    "\u51fa\u73fe\u76f4\u5f8c,\u7e26", "\u30bf\u30a4\u30de\u30fc01\u306b\u306a\u3063\u305f\u76f4\u5f8c,\u7e26", "\u30bf\u30a4\u30de\u30fc07\u306b\u306a\u3063\u305f\u76f4\u5f8c,\u5de62\u5217\u76ee,\u7e26", "\u30bf\u30a4\u30de\u30fc08\u306b\u306a\u3063\u305f\u76f4\u5f8c,\u7e26", "\u30bf\u30a4\u30de\u30fc05\u304b\u308904\u306b\u5909\u308f\u308b\u76f4\u524d,\u5de61\u5217\u76ee,\u7e26", "\u30bf\u30a4\u30de\u30fc06\u304b\u308905\u306b\u5909\u308f\u308b\u76f4\u524d,\u5de62,3\u5217\u76ee,\u6a2a", "NEXT:\u30bf\u30a4\u30de\u30fc05\u3042\u305f\u308a\u3067,\u6a2a(\u9752\u8d64)\nNEXT2:\u30bf\u30a4\u30de\u30fc00,\u6a2a(\u8d64\u9752)"
  };
  /**
   * rankIndexes[0] is the preset for selectedChain; the parallel rankNames give a text for each
   * index.
   */
  static final int[] rankIndexes = new int[] { 0, 1, 2, 3, 4 };
  static final String[] rankNames = new String[] { "D", "C", "B", "A", "S" };
  /**
   * Only element 0 is read in this class, as the preset target when an item's dialog opens.
   */
  static final int[] levelUpSteps = new int[] { 18, 19, 48, 49, 97, 98 };
  static final int[] puyoCountSteps = new int[] { 95, 96, 99, 995, 996, 999, 9995, 9996, 9999, 99995, 99996, 99999, 999995, 999996, 999999 };
  static final int[] winCountSteps = new int[] { 8, 9, 23, 24, 98, 99, 998, 999, 9998, 9999 };

  public static void setFps(long currentFps) {
    fps = currentFps;
  }

  /**
   * Draws nothing unless menu button 0 is enabled; setMenuActive leaves it enabled.
   */
  public static void draw(Graphics graphics) {
    if (!menuItems[0].enabled) {
      return;
    }

    graphics.reset();

    // The fps text sits at x 645, in the same column as the menu buttons.
    if (DebugLog.DEBUG_MIRROR) {
      FontUtil.drawString(graphics, fps + "fps", 645, 60);
    }

    for (int index = 0; index < menuItems.length; ++index) {
      menuItems[index].draw(graphics);
    }

    for (int index = 0; index < debugItems.length; ++index) {
      debugItems[index].draw(graphics);
    }

    // Called after all buttons are drawn. The 0, 0, 640, 480 rectangle leaves out the menu column
    // at x 645.
    GameContext.timerTask.setClip(0, 0, 640, 480);
  }

  /**
   * When opening, every item is reset and all are disabled; update() enables them again through
   * updateItems.
   */
  public static void setMenuActive(boolean open) {
    menuOpen = open;

    if (debugOn) {
      // The item areas are registered anew after each layout load; their bits reach the touch key state.
      GameContext.dataStore.clearRegions();
      for (int index = 0; index < menuItems.length; ++index) MenuItem.registerArea(menuItems[index]);
      for (int index = 0; index < debugItems.length; ++index) MenuItem.registerArea(debugItems[index]);
    }

    // Menu buttons are reset whether opening or closing. Button 2 stays disabled here and is
    // enabled again in update() only while button 0 is on.
    for (int index = 0; index < menuItems.length; ++index) {
      menuItems[index].resetState();
      menuItems[index].enabled = index != 2;
    }

    // On close the items keep their on flags and are only disabled, so pending actions can still
    // be read later.
    for (int index = 0; index < debugItems.length; ++index) {
      if (open) {
        debugItems[index].resetState();
      }

      debugItems[index].enabled = false;
    }
  }

  /**
   * The visible argument decides only item 0; items 1 to 13 follow itemsOn. update() calls this
   * with itemsOn false to hide them when the panel closes.
   */
  private static void updateItems(boolean visible, boolean itemsOn) {
    debugItems[0].enabled = visible;
    debugItems[0].on = itemsOn;

    for (int index = 1; index < debugItems.length; ++index) {
      // The win item is offered only when slotStore reports mode 0; in any other mode it stays
      // disabled even with itemsOn true.
      if (index == 1) {
        int mode = GameContext.slotStore.getMode();
        debugItems[index].enabled = mode == 0 && itemsOn;
      } else {
        debugItems[index].enabled = itemsOn;
      }
    }
  }

  public static boolean isEnabled() {
    return false;
  }

  /**
   * Reads and clears in a single call, so the flag fires once. Player 0 maps to item 7 and player
   * 1 to item 8; a player value of 7 or more runs past the fourteen items and throws.
   */
  public static boolean consumeChainFlag(int player) {
    int index = player + 7;
    boolean flag = debugItems[index].on;

    if (flag) {
      debugItems[index].on = false;
    }

    return flag;
  }

  /**
   * Clears items 1, 7, 8 and 10, and through resetSeedChain also item 9 and seedChain; items 2 to
   * 6 and 11 to 13 keep their flags.
   */
  public static void clearFlags() {
    debugItems[1].on = false;
    debugItems[7].on = false;
    debugItems[8].on = false;
    resetSeedChain();
    debugItems[10].on = false;
  }

  /**
   * Lets a caller test item 1 without clearing it by passing false, then clear it later by passing
   * true.
   */
  public static boolean consumeTrigger(boolean consume) {
    boolean flag = debugItems[1].on;

    if (flag && consume) {
      debugItems[1].on = false;
    }

    return flag;
  }

  // Labels of the chain seeds offered for the given rule; color-clear seeds need enough colors in play.
  static String[] buildChainLabels(int rule, int colorCount) {
    // The order of entries must match buildChainChoices exactly, because the picker pairs label i
    // with choice i.
    ArrayList labels = new ArrayList(chainThresholds.length);

    switch (rule) {
    // Rules 5, 8 and 11 return from inside the switch, so their lists carry no clear-count or
    // color entries. Rule 6 and the default break and fall through to both.
    case 5:
      for (int index = 17; index < 24; ++index) {
        labels.add("\u3060\u3044\u304b\u3044\u3066\u3093" + chainThresholds[index] + "\u9023\u9396\n" + chainHints[index - 17]);
      }

      return (String[])labels.toArray(new String[0]);

    case 6:
      for (int index = 0; index < specialChainIndexes.length; ++index) {
        labels.add("\u30b5\u30fc\u30c1\u30e9\u30a4\u30c8" + chainThresholds[specialChainIndexes[index]] + "\u9023\u9396");
      }

      break;

    case 8:
      for (int index = 0; index < specialChainIndexes.length; ++index) {
        labels.add("\u3059\u3044\u3061\u3085\u3046" + chainThresholds[specialChainIndexes[index]] + "\u9023\u9396");
      }

      return (String[])labels.toArray(new String[0]);

    case 11:
      for (int index = 24; index < 30; ++index) {
        labels.add("\u3067\u304b\u3077\u3088" + chainThresholds[index] + "\u9023\u9396");
      }

      return (String[])labels.toArray(new String[0]);

    // Covers every rule not listed above, including 0 and 1; entries are chain counts 3 to 19.
    default:
      for (int index = 0; index < 17; ++index) {
        labels.add(chainThresholds[index] + "\u9023\u9396");
      }

      break;
    }

    // Clear-count entries 30 to 49 are added for every rule that gets here; index 50 (63) is added
    // only for rules 0 and 1.
    for (int index = 30; index < 51; ++index) {
      if (index == 50 && rule != 0 && rule != 1) {
        break;
      }

      labels.add(chainThresholds[index] + "\u500b\u540c\u6642\u6d88\u3057");
    }

    // Thresholds 2 to 5 are ascending, so the loop adds a prefix and stops at the first count
    // above colorCount. With colorCount 4 it adds 2, 3 and 4, giving 17 + 21 + 3 = 41 entries for
    // rule 0; with colorCount 1 it adds none.
    for (int index = 51; index < 55 && colorCount >= chainThresholds[index]; ++index) {
      labels.add(chainThresholds[index] + "\u8272\u540c\u6642\u6d88\u3057");
    }

    return (String[])labels.toArray(new String[0]);
  }

  // Indexes into chainThresholds matching buildChainLabels.
  private static Integer[] buildChainChoices(int rule, int colorCount) {
    // Repeats the branches of buildChainLabels one for one; changing either method without the
    // other breaks the pairing of labels and indexes.
    ArrayList choices = new ArrayList(chainThresholds.length);

    switch (rule) {
    case 5:
      for (int index = 17; index < 24; ++index) {
        choices.add(index);
      }

      return (Integer[])choices.toArray(new Integer[0]);

    case 6:
      for (int index = 0; index < specialChainIndexes.length; ++index) {
        choices.add(specialChainIndexes[index]);
      }

      break;

    case 8:
      for (int index = 0; index < specialChainIndexes.length; ++index) {
        choices.add(specialChainIndexes[index]);
      }

      return (Integer[])choices.toArray(new Integer[0]);

    case 11:
      for (int index = 24; index < 30; ++index) {
        choices.add(index);
      }

      return (Integer[])choices.toArray(new Integer[0]);

    default:
      for (int index = 0; index < 17; ++index) {
        choices.add(index);
      }

      break;
    }

    for (int index = 30; index < 51; ++index) {
      if (index == 50 && rule != 0 && rule != 1) {
        break;
      }

      choices.add(index);
    }

    for (int index = 51; index < 55 && colorCount >= chainThresholds[index]; ++index) {
      choices.add(index);
    }

    // For rule 6 with colorCount 3 this holds 6 + 20 + 2 = 28 indexes.
    return (Integer[])choices.toArray(new Integer[0]);
  }

  /**
   * chainCount 16 to 57 maps to index 0 to 41; any other value is logged and falls back to the
   * chain-16 layout, so the caller never gets null. The table's own array is returned.
   */
  public static byte[][] getKumiData2(int chainCount) {
    int index = chainCount - 16;

    if (index < 0 || kumiSeeds.length <= index) {
      DebugLog.logTagged("DebugUtil#getKumiData(int)", "\u30c7\u30d0\u30c3\u30b0\u7528\u30bf\u30cd\u304c\u5b58\u5728\u3057\u306a\u3044\u9023\u9396\u6570\uff01(chainCount=" + chainCount + ") -> 16\u9023\u9396\u306e\u30bf\u30cd\u7528\u306e\u7d44\u3077\u3088\u30c7\u30fc\u30bf\u3092\u8fd4\u3059");
      index = 0;
    }

    return kumiLayouts[index];
  }

  /**
   * Uses the same range check and fallback as getKumiData2, for example chainCount 10 gives index
   * -6 and returns kumiSeed16. The shared array is returned directly.
   */
  public static byte[] getSeedData2(int chainCount) {
    int index = chainCount - 16;

    if (index < 0 || kumiSeeds.length <= index) {
      DebugLog.logTagged("DebugUtil#getSeedData(int)", "\u30c7\u30d0\u30c3\u30b0\u7528\u30bf\u30cd\u304c\u5b58\u5728\u3057\u306a\u3044\u9023\u9396\u6570\uff01(chainCount=" + chainCount + ") -> 16\u9023\u9396\u306e\u30bf\u30cd\u3092\u8fd4\u3059");
      index = 0;
    }

    return kumiSeeds[index];
  }

  /**
   * Gives seven copies of selectedChain, always a new array.
   */
  public static int[] getSelectedChains() {
    return new int[] { selectedChain, selectedChain, selectedChain, selectedChain, selectedChain, selectedChain, selectedChain };
  }

  /**
   * Returns true when the game should skip its own input this frame: while button 0 is on. It
   * returns false when debugOn is off or the panel is closed.
   */
  public static boolean update() {
    // Tests the same bit value, 0x800, that menu button 1 is built with, so the key toggles that
    // button even when debugOn is false.
    if (debugAllowed && GameContext.fileStore.isPressed(2048)) {
      menuItems[1].toggle();
    }

    if (!debugOn) {
      return false;
    } else {
      // Everything in this block runs only on a frame when button 0 reacts to a touch.
      if (menuItems[0].handleTouch()) {
        // First hides items 1 to 13, then, if button 0 has just been switched off, applies each
        // pending action and clears its flag so it runs once.
        if (menuOpen) {
          updateItems(menuItems[0].on, false);

          if (!menuItems[0].on) {
            PlayerData timerStage;

            // Item 3 wins over item 2 when both are on; that skips item 2's call, and item 2 keeps
            // its flag for the next close.
            if (debugItems[3].on) {
              GameContext.stages[0].debugCounterStop(true);
              GameContext.dataLoader.setSequence(true);
              debugItems[3].on = false;
            } else if (debugItems[2].on) {
              GameContext.stages[0].debugCounterStop(false);
              GameContext.dataLoader.setSequence(false);
              debugItems[2].on = false;
            }

            // Item 5 has the same precedence over item 4 as item 3 over item 2.
            if (debugItems[5].on) {
              GameContext.stages[0].debugCounterStopLevel(true);
              debugItems[5].on = false;
            } else if (debugItems[4].on) {
              GameContext.stages[0].debugCounterStopLevel(false);
              debugItems[4].on = false;
            }

            if (debugItems[6].on) {
              GameContext.dataLoader.addTime();
              timerStage = GameContext.stages[0];

              // Sets a fixed nuisance amount on stage 0, only when slotStore reports mode 3.
              if (debugOn && GameContext.slotStore.getMode() == 3) {
                timerStage.pendingNuisance = 2970;
              }

              debugItems[6].on = false;
            }

            if (debugItems[10].on) {
              GameContext.stages[0].gridState.cancel();
              debugItems[10].on = false;
            }

            int value;

            // Level-up runs only with a positive target and a live stage 0; when the stage is not
            // alive it only logs, but the flag is still cleared below.
            if (debugItems[11].on) {
              value = levelUpTarget;

              if (value > 0) {
                PlayerData levelStage = GameContext.stages[0];
                int target = levelUpTarget;

                if (debugOn) {
                  boolean alive = levelStage.chainController.isAlive();

                  if (!alive) {
                    DebugLog.logTagged(levelStage.getClass().getSimpleName() + "#debugLevelUp(int)", "(DBG\u5f37\u5236\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7)\u6b7b\u4ea1\u5f8c\u306f\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u4e0d\u53ef!");
                  } else {
                    Level levelState = levelStage.nuisanceState;

                    if (debugOn) {
                      // Advances one level at a time until the target is reached, for example from
                      // level 10 to target 18 in eight calls.
                      while (levelState.getLevel() < target) {
                        levelState.advance();

                        value = levelState.getLevel();

                        // Stops once the level reads 99, even when the target is still higher.
                        if (value == 99) {
                          break;
                        }
                      }
                    }
                  }
                }
              }

              debugItems[11].on = false;
            }

            // Items 12 and 13 pass their target straight through, and only when it is positive.
            if (debugItems[12].on) {
              if (puyoCountTarget > 0) {
                GameContext.tableRenderer.growBottom(puyoCountTarget);
              }

              debugItems[12].on = false;
            }

            if (debugItems[13].on) {
              if (winCountTarget > 0) {
                GameContext.tableRenderer.growGarbage(winCountTarget);
              }

              debugItems[13].on = false;
            }
          }
        }

        // Runs on every touch of button 0, whether or not menuOpen, so the data button follows
        // button 0.
        menuItems[2].enabled = menuItems[0].on;
      }

      boolean menuActive = menuItems[0].on;

      // With button 0 off, the game keeps its input and neither the data button nor the items are
      // checked.
      if (!menuActive) {
        return false;
      } else {
        boolean handled = false;

        // While button 2 stays on the items are not checked, but the frame is still reported as
        // handled.
        if (menuItems[2].on) {
          handled = true;
        } else if (menuItems[2].handleTouch()) {
          // Passes the renderer's toString text as the dialog body, with a SetupMenuCallback to
          // handle the two buttons.
          DialogManager.getInstance().showDialogWithText(12, new SetupMenuCallback(), "[\u30c7\u30d0\u30c3\u30b0]\u30a2\u30c1\u30fc\u30d6\u30e1\u30f3\u30c8\u5185\u90e8\u30c7\u30fc\u30bf\u4e00\u89a7", GameContext.tableRenderer.toString(), "OK", "\u30ea\u30bb\u30c3\u30c8", "");
          handled = true;
        }

        if (handled) {
          return true;
        } else if (!menuOpen) {
          return true;
        } else {
          int itemIndex = 0;

          // Checks all fourteen items in one frame, so several touched items can each act within a
          // single call.
          while (true) {
            if (itemIndex >= 14) {
              break;
            }

            boolean touched = debugItems[itemIndex].handleTouch();

            if (touched) {
              // Item 0 shows or hides items 1 to 13 according to its own new state.
              if (itemIndex == 0) {
                updateItems(true, debugItems[itemIndex].on);
              } else {
                String title;

                if (itemIndex == 1) {
                  // Turning item 1 off only skips ahead; the continue steps past the increment at
                  // the loop's end, so the index moves up by one once.
                  if (!debugItems[itemIndex].on) {
                    ++itemIndex;
                    continue;
                  }

                  // Presets rank index 0 before the dialog opens, and the dialog's ColorOptionItem
                  // handles the choice.
                  selectedChain = rankIndexes[0];
                  title = "[\u305f\u3044\u304b\u3044]\u3044\u304d\u306a\u308a\u512a\u52dd\u6642\u306e\u30af\u30ea\u30a2\u30e9\u30f3\u30af\u9078\u629e";
                  DialogManager.getInstance().showDialogWithText(18, new ColorOptionItem(), title, "", "OK", "CANCEL", "");
                } else if (itemIndex == 9) {
                  // Item 9 reacts only while ruleSet.isPausing() is true; at other times the touch
                  // changes its flag but not seedChain.
                  if (GameContext.ruleSet.isPausing()) {
                    if (debugItems[itemIndex].on) {
                      int rule = GameContext.slotStore.getRule();

                      int colorCount = GameContext.stages[0].cursor.colorSource.colorCount;

                      Integer[] choices = buildChainChoices(rule, colorCount);
                      // Stores the first offered index plus 3, for example 3 for the default list
                      // whose first index is 0. The dialog gets the choices with the rule and
                      // color count.
                      seedChain = choices[0] + 3;
                      title = "連鎖のタネ選択";
                      DialogManager.getInstance().showDialogWithText(18, new IntegerOptionItem(choices, rule, colorCount), title, "", "OK", "CANCEL", "");
                    } else {
                      seedChain = 0;
                    }
                  }
                } else if (itemIndex == 11) {
                  // Turning items 11 to 13 off clears their targets, so nothing is applied when
                  // the panel closes. Turning them on presets the first step before the dialog
                  // opens.
                  if (!debugItems[itemIndex].on) {
                    levelUpTarget = 0;
                  } else {
                    levelUpTarget = levelUpSteps[0];
                    title = "強制レベルアップ\n※現在のレベル未満への変更は出来ません";
                    DialogManager.getInstance().showDialogWithText(18, new LevelOptionItem(), title, "", "OK", "CANCEL", "");
                  }
                } else if (itemIndex == 12) {
                  if (!debugItems[itemIndex].on) {
                    puyoCountTarget = 0;
                  } else {
                    puyoCountTarget = puyoCountSteps[0];
                    title = "強制累計ぷよ消し数アップ\n※現在の値未満への変更は出来ません";
                    DialogManager.getInstance().showDialogWithText(18, new CountOptionItem(), title, "", "OK", "CANCEL", "");
                  }
                } else if (itemIndex == 13) {
                  if (!debugItems[itemIndex].on) {
                    winCountTarget = 0;
                  } else {
                    winCountTarget = winCountSteps[0];
                    title = "強制累計勝利数アップ\n※現在の値未満への変更は出来ません";
                    DialogManager.getInstance().showDialogWithText(18, new TimesOptionItem(), title, "", "OK", "CANCEL", "");
                  }
                }
              }
            }

            ++itemIndex;
          }

          return true;
        }
      }
    }
  }

  /**
   * Stays nonzero until resetSeedChain, clearFlags or clearRequest runs.
   */
  public static int getSeedChain() {
    return seedChain;
  }

  // 呼び出し側の別名 (PlayerStateMachine)
  public static int getRequestedChain() { return getSeedChain(); }

  /**
   * getRequestedChain, clearRequest, getChainPart and getPatternPart only forward to the methods
   * named in their bodies.
   */
  public static void clearRequest() { resetSeedChain(); }

  public static byte[] getChainPart(int chainCount) { return getSeedData2(chainCount); }

  public static byte[][] getPatternPart(int chainCount) { return getKumiData2(chainCount); }

  /**
   * Clears item 9 together with seedChain, so that the item and the request stay in step.
   */
  public static void resetSeedChain() {
    debugItems[9].on = false;
    seedChain = 0;
  }

  /**
   * True while button 0 is on, which is also when update() holds the game.
   */
  public static boolean isDebugMenuOpen() {
    return menuItems[0].on;
  }

  public static boolean isSecondItemSet() {
    return menuItems[1].on;
  }

  /**
   * Drops every stored line and resets logCount, leaving all eight slots null.
   */
  public static void clearLog() {
    for (int index = 0; index < logLines.length; ++index) {
      logLines[index] = null;
    }

    logCount = 0;
  }
}
