package jp.calvotor.puyo15th.common.util;

import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.registry.Graphics;

/**
 * Debug text. Each character is a 3x5 dot glyph drawn through Graphics as filled rectangles,
 * one per horizontal run of dots, so it needs no texture. The renderer sets the GL screen when
 * the surface is created and releases it when the surface goes away.
 */
public final class FontUtil {
  /** Line height of the debug text, in screen pixels. */
  private static final int HEIGHT = 20;
  /** Size of one glyph dot in screen pixels. */
  private static final int DOT = 3;
  /** Horizontal advance per character: three dots and one dot of space. */
  private static final int ADVANCE = 4 * DOT;
  private static final int COLOR = 0xFFFFFFFF;
  /** Characters with a glyph; lower case letters use the upper case glyph. */
  private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:;!?-+=/()[]%*_'\"#<>&@";
  /** Five rows of three dots per glyph, top row in the highest bits, left dot first. */
  private static final int[] GLYPHS = {
    0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf,
    0x2bed, 0x6bae, 0x3923, 0x6b6e, 0x79a7, 0x79a4, 0x396b, 0x5bed, 0x7497, 0x126a,
    0x5bad, 0x4927, 0x5fed, 0x6b6d, 0x2b6a, 0x6ba4, 0x2b73, 0x6bad, 0x388e, 0x7492,
    0x5b6f, 0x5b6a, 0x5bfd, 0x5aad, 0x5a92, 0x72a7,
    0x0002, 0x0014, 0x0410, 0x0414, 0x2482, 0x6282, 0x01c0, 0x05d0, 0x0e38, 0x12a4,
    0x1491, 0x4494, 0x3493, 0x6496, 0x52a5, 0x0aa8, 0x0007, 0x2400, 0x5a00, 0x5f7d,
    0x1511, 0x4454, 0x2aab, 0x2be3
  };
  /** Any other character but a space is drawn as a full block. */
  private static final int UNKNOWN = 0x7fff;
  private static GlScreen screen;

  private FontUtil() {
  }

  public static synchronized void setScreen(GlScreen glScreen) {
    screen = glScreen;
  }

  public static synchronized void release() {
    screen = null;
  }

  public static int getHeight() {
    return HEIGHT;
  }

  /**
   * Draws one line of text in a line box of getHeight() whose top-left corner is x, y.
   */
  public static void drawString(Graphics graphics, String text, int x, int y) {
    int top = y + (HEIGHT - 5 * DOT) / 2;
    for (int i = 0; i < text.length(); i++) {
      char c = Character.toUpperCase(text.charAt(i));
      if (c != ' ') {
        int index = CHARS.indexOf(c);
        drawGlyph(graphics, index < 0 ? UNKNOWN : GLYPHS[index], x + i * ADVANCE, top);
      }
    }
  }

  private static void drawGlyph(Graphics graphics, int glyph, int x, int y) {
    for (int row = 0; row < 5; row++) {
      int bits = (glyph >> ((4 - row) * 3)) & 7;
      int col = 0;
      while (col < 3) {
        if ((bits & (4 >> col)) == 0) {
          col++;
          continue;
        }
        int start = col;
        while (col < 3 && (bits & (4 >> col)) != 0) {
          col++;
        }
        graphics.fillRect(COLOR, x + start * DOT, y + row * DOT, (col - start) * DOT, DOT);
      }
    }
  }
}
