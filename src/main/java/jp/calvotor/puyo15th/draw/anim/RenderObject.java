/*
 * Holds what every drawn object shares: an offset, a priority, two flags gating drawing and
 * updating, and one surface context common to all instances. Callers run tick, which calls update
 * only while visible, and render, which calls draw only while enabled. getPriority packs priority
 * and offsets into one key for ordering.
 */
package jp.calvotor.puyo15th.draw.anim;

import jp.calvotor.puyo15th.api.SurfaceInfo;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.math.container.Prioritized;

public abstract class RenderObject implements Prioritized {
   /**
    * Static, so one setContext call serves every object; subclasses read it when placing what they
    * draw.
    */
   protected static SurfaceInfo context;

   private int offsetX;
   private int offsetY;

   private boolean enabled;

   int priority;

   private boolean visible;

   public RenderObject() {
      init();
   }

   /**
    * Private, so a subclass method named init does not replace it; the constructor and reset both
    * use this one.
    */
   private void init() {
      this.offsetX = 0;
      this.offsetY = 0;
      this.enabled = true;
      this.visible = true;
      this.priority = 0;
   }

   public static final void setContext(SurfaceInfo context) {
      RenderObject.context = context;
   }

   /**
    * オーバーライドして使用すること。
    */
   protected abstract void draw(Graphics g, int x, int y);

   public void render(Graphics g, int x, int y) {
      if (this.enabled) {
         this.draw(g, x, y);
      }
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final void setOffset(int offX, int offY) {
      this.offsetX = offX;
      this.offsetY = offY;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final void setOffsetX(int offX) {
      this.offsetX = offX;
   }

   public final void setOffsetY(int offY) {
      this.offsetY = offY;
   }

   public final void setPriority2(int priority) {
      if (DebugLog.DEBUG) {
         // the message is built but not handed to the log
         new StringBuilder("ARenderObject#setPriority(int): priority(=").append(priority).append(") is out of bounds.");
         DebugLog.trace();
      }
      this.priority = priority;
   }

   // Names the callers use for the members above.
   public final void setPriority(int priority) { this.setPriority2(priority); }
   public final void setLayer(int priority) { this.setPriority2(priority); }
   public final void setGroup(int priority) { this.setPriority2(priority); }
   public final void setPosition(int offX, int offY) { this.setOffset(offX, offY); }
   /**
    * Drives visible, which gates update in tick, not drawing.
    */
   public final void setPlaying(boolean visible) { this.setVisible(visible); }
   /**
    * Hidden maps to disabled, which stops drawing but not updates.
    */
   public final void setHidden(boolean hidden) { this.setEnabled(!hidden); }
   public final void clear() { this.reset(); }

   public void reset() {
      this.init();
   }

   protected abstract void update();

   /**
    * @see jp.calvotor.puyo15th.math.container.Prioritized#getPriority()
    */
   public final int getPriority() {
      // Priority sits from bit 22 up, offsetY plus 1024 in the next 11 bits and offsetX plus 1024
      // in the low 11, so keys order by priority, then Y, then X while offsets stay within
      // -1024..1023. Example: priority 1 with zero offsets gives 4194304 + 2097152 + 1024 =
      // 6292480.
      return this.priority << 22 | offsetY + 1024 << 11 | offsetX + 1024;
   }

   public final int getOffsetX() {
      return this.offsetX;
   }

   public final int getOffsetY() {
      return this.offsetY;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public void tick() {
      if (this.visible) {
         this.update();
      }
   }
}
