/*
 * Maps the game's fixed-size screen onto the device surface and double-buffers the draw commands
 * the game emits. resize picks an 800x480 or 480x800 logical area from the surface's orientation,
 * computes fit and fill scales, builds the shared framebuffers and calls setViewport, whose
 * expandScreen uploads the projection and a centering offset to shader uniforms. Drawing code
 * appends indices into the current list; save hands that list over as the saved list, draw passes
 * it to the batcher, and restore clears it for reuse. initializeOpenGL must run before resize,
 * because expandScreen writes to uniforms located by ShaderProgram.createProgram.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.api.ScreenLayout;

public class GlScreen {
  private float screenWidthPx;
  private float screenHeightPx;

  private float zoom;

  private float logicalWidth;
  private float logicalHeight;
  private float scaledWidth;
  private float scaledHeight;
  private float offsetX;
  private float offsetY;
  private float minScale;
  private float maxScale;

  private float viewWidth;
  private float viewHeight;

  private DBaseForAndroid activity;

  private TextureAtlas renderTarget;
  /**
   * Two zero-terminated index buffers of 65536 entries each; currentList receives appends,
   * savedList is the one draw reads, and nextList is the buffer save switches to.
   */
  private int[][] drawLists;
  private int nextList;
  private int savedList;
  private int currentList;
  private int currentCount;

  private CommandRenderer batcher;

  private float[] clearColor;

  public GlScreen(DBaseForAndroid activity) {
    this.activity = activity;

    this.renderTarget = new TextureAtlas(activity.getInitialWidth(), activity.getInitialHeight());
    this.drawLists = new int[2][];
    for (int i = 0; i < 2; i++) {
      this.drawLists[i] = new int[65536];
    }

    this.currentCount = 0;
    this.currentList = 0;
    this.nextList = 1;
    this.savedList = -1;

    this.batcher = new CommandRenderer(this.renderTarget);

    int i = activity.getScreenOrientation();
    this.clearColor = new float[4];
    this.clearColor[3] = 1.0F;
    // The int from getScreenOrientation is read as 0xRRGGBB, with each byte scaled to 0..1 and
    // alpha fixed at 1.
    this.clearColor[0] = (((i >> 16) & 0xFF) / 255.0F);
    this.clearColor[1] = (((i >> 8) & 0xFF) / 255.0F);
    this.clearColor[2] = (((i >> 0) & 0xFF) / 255.0F);
  }

  /**
   * Replaces the top byte with alpha, e.g. withAlpha(0x00FF00, 0x80) gives 0x8000FF00.
   */
  public static int withAlpha(int color, int alpha) {
    return (color & 0xFFFFFF | alpha << 24);
  }

  /**
   * Stops at the first zero, so it relies on each list ending in a 0; it resets currentCount no
   * matter which list it clears.
   */
  private synchronized void clearList(int index) {

    for (int i = 0; (i < this.drawLists[index].length) && (this.drawLists[index][i] != 0); i++) {
      this.drawLists[index][i] = 0;
    }

    this.currentCount = 0;
  }

  public final float toScreenX(int x) {
    // Maps a game coordinate around the two centers: with zoom 1, a game screen width of 640 and a
    // logical width of 800, x = 0 gives -320 + 400 = 80.
    float offset = (x - this.activity.getScreenWidth() / 2.0F) * this.zoom + this.logicalWidth / 2.0F;
    return offset;
  }

  public final int toGridX(float x) {
    int val = activity.getScreenWidth();
    // Inverse of toScreenX, truncated to int: 80 maps back to (80 - 400) / 1 + 320 = 0.
    int offset = (int)((x - this.logicalWidth / 2.0F) / this.zoom + val / 2);
    return offset;
  }

  public final float toScreenY(int y) {
    float offset = (y - this.activity.getScreenHeight() / 2.0F) * this.zoom + this.logicalHeight / 2.0F;
    return offset;
  }

  public final int toGridY(float y) {
    int val = activity.getScreenHeight();
    int offset = (int)((y - this.logicalHeight / 2.0F) / this.zoom + val / 2);
    return offset;
  }

  public final float scaleLength(int length) {
    return length * this.zoom;
  }

  public static void clearScreen(float red, float green, float blue, float alpha) {
    GLES20.glClearColor(red, green, blue, alpha);
    GLES20.glClearDepthf(1.0F);
    // Only the color buffer is cleared; the depth clear value is set, but the depth buffer itself
    // is left as it is.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
  }

  public final TextureAtlas getRenderTarget() {
    return this.renderTarget;
  }

  public final void releaseRenderTarget() {
    this.renderTarget.deleteBaseTextures();
  }

  public final int getScreenWidth() {
    return this.activity.getScreenWidth();
  }

  public final int getScreenHeight() {
    return this.activity.getScreenHeight();
  }

  public final int getLogicalWidth() {
    return (int)this.logicalWidth;
  }

  public final int getLogicalHeight() {
    return (int)this.logicalHeight;
  }

  public final int getScreenWidthPx() {
    return (int)this.screenWidthPx;
  }

  public final int getScreenHeightPx() {
    return (int)this.screenHeightPx;
  }

  public final float getMinScale() {
    return this.minScale;
  }

  public final float getMaxScale() {
    return this.maxScale;
  }

  public final float getScaledWidth() {
    return this.scaledWidth;
  }

  public final float getScaledHeight() {
    return this.scaledHeight;
  }

  public final float getOffsetX() {
    return this.offsetX;
  }

  public final float getOffsetY() {
    return this.offsetY;
  }

  /**
   * Chooses zoom, then uploads an orthographic projection of width/zoom by height/zoom and a
   * translation that centers the game's screen inside it.
   */
  private void expandScreen(int width, int height, ScreenLayout layout, int orientation, boolean centered) {
    int screenWidth = this.activity.getScreenWidth();
    int screenHeight = this.activity.getScreenHeight();
    float scale = layout.getScale(orientation);

    if (scale > 0.0F) {
      this.zoom = scale;
    }
    else {
      // 倍率の指定がなければ画面に収まる倍率を使用
      scale = (float)width / screenWidth;
      float f2 = (float)height / screenHeight;
      // The smaller ratio wins so the game screen fits both ways: width 800 and height 480 on a
      // 640x480 game screen give 1.25 and 1.0, so zoom is 1.0.
      this.zoom = (scale < f2 ? scale : f2);
    }

    this.viewWidth = (width / this.zoom);
    this.viewHeight = (height / this.zoom);
    float[] orthoMatrix = Matrix.orthoMatrix(this.viewWidth, this.viewHeight);
    // Continuing that example, the view is 800x480 with offsetX = (800 - 640) / 2 = 80 and offsetY
    // = 0, which centers the game screen; with centered false it sits at the top-left.
    float offsetX = (this.viewWidth - screenWidth) / 2.0F;
    float offsetY = (this.viewHeight - screenHeight) / 2.0F;

    if (!centered) {
      offsetX = 0.0F;
      offsetY = 0.0F;
    }
    {
      float[] translationMatrix = Matrix.translationMatrix(offsetX, offsetY, 0.0F);
      // Needs the program from ShaderProgram.createProgram to be in use, since the uniform
      // locations come from it.
      GLES20.glUniformMatrix4fv(ShaderProgram.wvpUniform, 1, false, orthoMatrix, 0);
      GLES20.glUniformMatrix4fv(ShaderProgram.wvpOffsetUniform, 1, false, translationMatrix, 0);
    }
  }

  public final void clearToBackground() {
    clearScreen(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
  }

  public final synchronized void reset() {
    for (int i = 0; i < this.drawLists.length; i++) {
      clearList(i);
    }
    this.currentList = 0;
    this.nextList = 1;
    this.savedList = -1;
  }

  /**
   * After save, restore must run before the next save; otherwise nextList still equals
   * currentList, and save clears the list it has just marked as saved. Trace: with current 0 and
   * next 1, save makes saved 0 and current 1; restore clears 0 and makes next 0; the next save
   * swaps back.
   */
  public final synchronized void save() {
    this.savedList = this.currentList;
    clearList(this.nextList);
    this.currentList = this.nextList;
  }

  final synchronized void restore() {
    if (this.savedList != -1)
    {  clearList(this.savedList);
      this.nextList = this.savedList;
    }
  }

  /**
   * Nothing checks the count against the array: more than 65536 entries in one list since its last
   * clear throws ArrayIndexOutOfBoundsException.
   */
  public final void appendIndices(int[] indices, int count) {
    for (int i = 0; i < count; i++) {
      int j = indices[(i + 0)];
      this.drawLists[this.currentList][this.currentCount] = j;
      this.currentCount += 1;
    }
  }

  public final void draw() {
    // Before the first save there is no saved list, so nothing is drawn.
    if (this.savedList == -1) {
      return;
    }
    this.batcher.analyze(this, this.drawLists[this.savedList]);
  }

  public final void initializeOpenGL() {
    if (DebugLog.enabled) {DebugLog.logDelegate(GlScreen.class.getSimpleName() + "#initializeOpenGL", ": start.");}

    ShaderProgram.createProgram();
    this.renderTarget.createBaseTextures();
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glCullFace(GLES20.GL_FRONT);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDisable(GLES20.GL_DITHER);
  }

  public final void resize(int widthPx, int heightPx) {
    if (DebugLog.enabled) {DebugLog.logTagged(GlScreen.class.getSimpleName() + "#resize", "(GL10, int widthPx=" + widthPx + ", int heightPx=" + heightPx + ")");}

    // The surface is landscape when its width exceeds its height; a square surface counts as
    // portrait.
    boolean landscape = (this.screenWidthPx = widthPx) > (this.screenHeightPx = heightPx);
    if (landscape) {
      this.logicalWidth = 800.0F;
      this.logicalHeight = 480.0F;
    } else {
      this.logicalWidth = 480.0F;
      this.logicalHeight = 800.0F;
    }

    float screenAspect = this.screenWidthPx / this.logicalWidth;
    float windowAspect = this.screenHeightPx / this.logicalHeight;
    // minScale fits the logical area inside the surface and maxScale fills it: 1920x1080 gives
    // ratios of 2.4 and 2.25, so minScale is 2.25, the scaled area is 1800x1080 and the offsets
    // are 60 and 0.
    this.minScale = (screenAspect > windowAspect ?  windowAspect : screenAspect);
    this.maxScale = (!(screenAspect > windowAspect) ? windowAspect : screenAspect);

    this.scaledWidth = (this.logicalWidth * this.minScale);
    this.scaledHeight = (this.logicalHeight * this.minScale);

    this.offsetX = ((this.screenWidthPx - this.scaledWidth) * 0.5F);
    this.offsetY = ((this.screenHeightPx - this.scaledHeight) * 0.5F);

    // フレームバッファの作成
    FrameBuffer.getInstance().create((int)logicalWidth, (int)logicalHeight);

    // 経由フレームバッファの作成
    OffscreenFramebuffer.getInstance().create();


    // The viewport and projection use the logical size, not the pixel size, which matches the
    // framebuffer created above.
    setViewport((int)logicalWidth, (int)logicalHeight, true);
  }

  public final void setViewport(int width, int height, boolean centered) {
    GLES20.glViewport(0, 0, width, height);
    // 1 means portrait and 0 means landscape or square; the activity's getScale uses it to pick a
    // configured zoom.
    int i = width < height ? 1 : 0;
    expandScreen(width, height, this.activity, i, centered);

  }

}
