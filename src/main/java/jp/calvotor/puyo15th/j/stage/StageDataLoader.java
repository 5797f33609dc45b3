/*
 * Loads stage layout pages through a ResourceCache and drops one 38-byte layout record onto a
 * player's field. applyEffectAt records the requested level, clears the cache, pushes that level's
 * STAGE_TABLE pairs into a fresh command log and enqueues the cache with the loader.
 * ensurePagesLoaded later copies the five cache entries named by LAYOUT_INDEX into pages.
 * findPageOffset, selectPage and load then read those pages, copying one record into the shared
 * currentPage buffer that readHeaderByte and the placement loop read afterwards.
 */
package jp.calvotor.puyo15th.j.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math2.RandomUtil;
import jp.calvotor.puyo15th.layer.ResourceHandler;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.common.util.ByteUtils;

public final class StageDataLoader implements ResourceHandler {
  /**
   * Each row belongs to the level passed to applyEffectAt, and each pair is pushed to the command
   * log as its two arguments; with three rows, a level outside 0 to 2 throws.
   */
  private static final int[][][] STAGE_TABLE = {
    { { 0x1000, 3 }, { 0x3000, 1 }, { 0x4000, 1 }, { 0x3000, 1 }, { 0x4000, 1 }, { 0x3000, 1 }, { 0x4000, 1 }, { 0x3000, 1 }, { 0x4000, 1 }, { 0x3000, 1 }, { 0x2000, 0 } },
    { { 0x1000, 3 }, { 0x4000, 3 }, { 0x3000, 1 }, { 0x4000, 3 }, { 0x3000, 1 }, { 0x4000, 2 }, { 0x3000, 1 }, { 0x2000, 0 } },
    { { 0x1000, 3 }, { 0x4000, 1 }, { 0x3000, 2 }, { 0x4000, 2 }, { 0x3000, 2 }, { 0x4000, 2 }, { 0x3000, 1 }, { 0x2000, 0 } }
  };

  /**
   * Row requestedLevel gives the five cache ids that ensurePagesLoaded stores, in order, in
   * pages[0] to pages[4].
   */
  private static final int[][] LAYOUT_INDEX = {
    { 1, 3, 0, 2, 4 },
    { 0, 1, 0, 1, 2 },
    { 1, 3, 0, 2, 4 }
  };

  private final ResourceCache cache;
  /**
   * Page i serves lookups for level or color count i + 1, since every lookup indexes with value +
   * 2 - 3.
   */
  private byte[][] pages;
  /**
   * Bytes 0 to 35 are 12 rows of 3 bytes, two 4-bit cells per byte with the even column in the
   * high nibble, and byte 36 is the header that readHeaderByte returns.
   */
  private byte[] currentPage;
  /**
   * Both levels start at -1, so ensurePagesLoaded does nothing until applyEffectAt asks for a
   * level.
   */
  private int requestedLevel;
  private int loadedLevel;

  public StageDataLoader(final ResultHandler handler) {
    cache = new ResourceCache(handler, 11, 12);
    pages = new byte[5][];
    currentPage = new byte[38];
    requestedLevel = -1;
    loadedLevel = -1;
  }

  // Reads the 32-bit little-endian offset stored for the value, clamped to the page's range.
  private int findPageOffset(final int level, final int value) {
    // The page starts with the lowest and highest keys as unsigned little-endian shorts, then one
    // 4-byte entry per key. With lo 3 and hi 7, value 10 clamps to 7 and reads the entry at 4 + (7
    // - 3) * 4 = 20.
    final byte[] d = pages[level + 2 - 3];
    final int lo = ByteUtils.readUnsignedShortLE(pages[level + 2 - 3], 0);
    final int hi = ByteUtils.readUnsignedShortLE(pages[level + 2 - 3], 2);
    final int idx = (value < lo) ? lo : ((value > hi) ? hi : value);
    final int offset = 4 + (idx - lo) * 4;
    return (((d[offset + 3] << 24) + ((d[offset + 2] & 255) << 16) + ((d[offset + 1] & 255) << 8) + (d[offset + 0] & 255)) & 0xffffffff);
  }

  /**
   * Sets the two next-piece patterns, then drops every nonzero cell of bs onto the field through
   * fallPuyo2 and counts them in activeCount. Rows run from y = -1 to 11, reading byte rows 12
   * down to 0 of bs, so bs needs at least 39 bytes, and placing them at boardY 14 down to 2;
   * returns 0 in every case.
   */
  public static int loadBoardFromBytes(final PlayerData pd, final byte[] bs, final byte[][] sequences) {
    pd.cursor.pieces[1].setPattern(sequences[0]);
    pd.cursor.pieces[2].setPattern(sequences[1]);
    pd.chainController.activeCount = 0;
    // 15 marks a column with no puyo yet; otherwise it holds the first boardY found, which is the
    // largest because boardY falls as y rises. setColumnRanges receives it only under rule 6
    // outside fever mode.
    final int[] minY = new int[6];
    for (int i = 0; i < 6; ++i) {
      minY[i] = 15;
    }
    int y = -1;
    int x = 0;
    while (y < 12) {
      for (int col = 0; col < 6; ++col) {
        final byte cell = bs[(10 - y + 1) * 3 + (col >> 1)];
        final int v = (col & 1) != 0 ? (cell & 0x0f) : (cell >> 4);
        if (v != 0) {
          final int boardY = 14 - (y + 1);
          pd.chainController.fallPuyo2(col + 1, boardY, x, -x, v, true);
          ++pd.chainController.activeCount;
          if (minY[col] == 15) {
            minY[col] = boardY;
          }
        }
      }
      ++y;
      // x drops by one per row, so each row's fallPuyo2 calls get x and -x one step further from
      // zero than the row before.
      --x;
    }
    if (GameContext.slotStore.getRule() == 6) {
      if (!pd.chainController.feverMode) {
        pd.chainController.setColumnRanges(minY);
      }
    }
    return 0;
  }

  private int readHeaderByte() {
    return ((currentPage[36] & 255) & 255);
  }

  public final int selectPage(final int p1, final int p2, final int p3) {
    final byte[] bs = pages[p1 + 2 - 3];
    final int offset = findPageOffset(p1, p2);
    // A record count is stored at the offset as an unsigned short, followed by that many 38-byte
    // records; a p3 past the end clamps to the last record.
    final int count = ByteUtils.readUnsignedShortLE(bs, offset);
    System.arraycopy(bs, offset + 2 + ((p3 >= count) ? (count - 1) : p3) * 38, currentPage, 0, 38);

    final int b1 = readHeaderByte();
    // Combines the header nibbles: header 0x25 gives (2 + 1) + ((5 + 3) << 3) = 3 + 64 = 67.
    return ((((b1 >> 4) & 255) + 1) + (((b1 & 15) + 3) << 3));
  }

  // Copies a random layout page and drops its puyos onto the field with shifted colors.
  public final int load(final PlayerData pd, final int p2, final int p3) {
    int ret = 0;

    // The player's color count picks both the page and the range that shifted colors wrap within.
    final int boardHeight = pd.cursor.colorSource.colorCount;
    final int gridY = findPageOffset(boardHeight, p2);
    final byte[] bs = pages[boardHeight + 2 - 3];
    final int with = ByteUtils.readUnsignedShortLE(bs, gridY);
    // The record index is drawn by RandomUtil.nextInt with the record count as bound, and it is
    // also the return value.
    ret = RandomUtil.nextInt(pd, with);
    System.arraycopy(bs, gridY + 2 + ret * 38, currentPage, 0, 38);

    final int b1 = readHeaderByte();
    int colorShift = RandomUtil.nextInt(pd, boardHeight);

    final int fever = GameContext.slotStore.getRule();
    // Outside rule 7, with levelEnabled false and player flag 64 set, the shift is fixed so that
    // the header's cell (column b1 >> 4, row b1 & 0xf) comes out as color p3. With 4 colors, p3 2
    // and a header cell of 3, the shift -1 becomes 3, and 3 + 3 = 6 wraps to 2.
    if (fever != 7 && !pd.levelEnabled && pd.hasFlag(64)) {
      final int b2 = b1 >> 4;
      final byte headerCell = currentPage[(b1 & 0xf) * 3 + (b2 >> 1)];
      colorShift = p3 - ((b2 & 1) != 0 ? headerCell & 0xf : headerCell >> 4);
      if (colorShift < 0) {
        colorShift += boardHeight;
      }
    }

    pd.chainController.activeCount = 0;
    final int[] minY = new int[6];
    for (int i = 0; i < 6; ++i) {
      minY[i] = 15;
    }

    int spawned = 0;
    for (int y = 0; y < 12; ++y) {
      for (int col = 0; col < 6; ++col) {
        final int b = currentPage[(11 - y) * 3 + (col >> 1)];
        final int cell = (col & 1) != 0 ? (b & 0x0f) : (b >> 4);
        if (cell == 0) {
          continue;
        }
        // Shifted colors wrap into 1..colorCount: with 4 colors, cell 3 plus shift 2 gives 5,
        // which becomes 1.
        int v = cell + colorShift;
        if (v > boardHeight) {
          v -= boardHeight;
        }

        // The first row read, byte row 11 of the record, lands at boardY 14, and the last lands at
        // 3.
        final int boardY = 14 - y;
        pd.chainController.fallPuyo2(col + 1, boardY, spawned, -spawned, v, true);
        ++pd.chainController.activeCount;

        if (minY[col] == 15) {
          minY[col] = boardY;
        }
      }
      --spawned;
    }
    if (fever == 6 && !pd.chainController.feverMode) {
      pd.chainController.setColumnRanges(minY);
    }
    if (pd.levelEnabled) {
      pd.animation.setStickyPos(b1 >> 4, b1 & 0xf);
    }

    return (ret);
  }

  public final void ensurePagesLoaded() {
    // Skips reloading when the pages already hold the requested level; setSlotFlag resets
    // loadedLevel to -1, so the next call after a new request refetches.
    if (requestedLevel == loadedLevel) {
      return;
    }
    for (int i = 0; i < 5; ++i) {
      // Takes whatever the cache holds for each id at the time of the call; these pages then feed
      // findPageOffset, selectPage and load.
      pages[i] = (byte[])cache.get(LAYOUT_INDEX[requestedLevel][i]);
    }
    loadedLevel = requestedLevel;
  }

  @Override
  public final void setSlotFlag(final int p1, final boolean p2) {
    // Drops the pages and the cached data and marks no level as loaded, so ensurePagesLoaded
    // fetches again after the next request.
    for (int i = 0; i < 5; ++i) {
      pages[i] = null;
    }
    cache.clear(p2);
    loadedLevel = -1;
  }

  @Override
  public final void applyEffect(final ResourceLoader loader, final int p2) {
    // The cache is enqueued only when its command log has commands pending.
    if (cache.hasCommands()) {
      loader.enqueue(cache);
    }
  }

  @Override
  public final void applyEffectAt(final ResourceLoader loader, final int level, final int p3) {
    if (DebugLog.DEBUG) {
      DebugLog.noop();
    }
    // A request for the level already loaded is ignored. Otherwise requestedLevel is set before
    // setSlotFlag clears the cache and loadedLevel, and the level's command pairs go into a new
    // log before the cache is queued.
    if (loadedLevel == level) {
      return;
    }
    requestedLevel = level;
    setSlotFlag(0, false);
    final CommandLog log = cache.getCommandLog(true);
    for (int i = 0; i < STAGE_TABLE[level].length; ++i) {
      log.push(STAGE_TABLE[level][i][0], STAGE_TABLE[level][i][1]);
    }
    loader.enqueue(cache);
  }
}
