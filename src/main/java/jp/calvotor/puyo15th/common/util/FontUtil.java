package jp.calvotor.puyo15th.common.util;

import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.registry.Graphics;

/**
 * Debug text. The command buffer has no text command, so each character but a space is drawn
 * through Graphics as one solid block in a fixed-width cell (a plain placeholder, no font). The
 * renderer sets the GL screen when the surface is created and releases it when it goes away.
 */
public final class FontUtil {
  /** Line height of the debug text, in screen pixels. */
  private static final int HEIGHT = 20;
  /** Horizontal advance per character. */
  private static final int ADVANCE = 12;
  private static final int COLOR = 0xFFFFFFFF;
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
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) != ' ') {
        graphics.fillRect(COLOR, x + i * ADVANCE, y + 2, ADVANCE - 3, HEIGHT - 4);
      }
    }
  }
}
