/*
 * Draws a stored text entry into a new 256 by 64 ARGB bitmap with an anti-aliased white paint in
 * the current typeface. It uploads the bitmap through the screen's render target and returns the
 * resulting texture block. The entry list is static and is created by the constructor, so
 * getInstance or a construction must run before renderTexture or clearEntries.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public final class TextRenderer {
  private static ArrayList<TextEntry> entries = null;
  public static final Typeface MONOSPACE_TYPEFACE = Typeface.MONOSPACE;

  private static float textSize = 24.0f;
  private static int textColor = 0xffffffff;
  private static Typeface currentTypeface = TextRenderer.MONOSPACE_TYPEFACE;

  private static TextRenderer instance = null;

  public TextRenderer() {
    // Each construction replaces the shared list and drops entries already stored.
    TextRenderer.entries = new ArrayList<TextEntry>();
  }

  public static TextRenderer getInstance() {
    if (instance == null) {
      instance = new TextRenderer();
    }
    return instance;
  }

  /**
   * id sets the text size; text that extends past the bitmap's 256 by 64 area is clipped.
   */
  public static TextureBlock renderTexture(int textBlockHandle, int id, GlScreen screen) {
    String textString = entries.get(textBlockHandle).text;
    final TextureBlock[] textureBlock = new TextureBlock[1];
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(id);
    paint.setTypeface(TextRenderer.currentTypeface);
    paint.setColor(0xffffffff);

    final Paint.FontMetrics fm = paint.getFontMetrics();
    float top = fm.ascent;
    float bottom = fm.descent;
    float width = paint.measureText(textString);
    Bitmap textBitmap = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(textBitmap);
    // Setting the baseline at -ascent puts the top of the tallest glyphs at y 0.
    canvas.drawText(textString, 0, 0-fm.ascent, paint);

    textureBlock[0] = screen.getRenderTarget().uploadBitmap(textBitmap);
    // The bitmap is recycled right after the upload, so uploadBitmap must not keep using it.
    textBitmap.recycle();
    // Checked after recycling, so the bitmap is freed when the upload fails too.
    if (textureBlock[0] == null) {
      throw new RuntimeException("set Texture failed!");
    }
    return textureBlock[0];
  }

  public static void clearEntries() {
    TextRenderer.entries.clear();
  }
}
