/*
 * Steps through the frames of an animation held in a RegistryData and draws the current one
 * through a subclass. loadFrame reads a bank from the source and lets the subclass report its
 * block and frame counts. setIndex and setStep then move a position made of an index within those
 * frames and a step count, wrapping past either end. update, run from tick, advances that position
 * by the speed and direction, and draw shifts the target point by the shared surface context
 * before handing frame, step and index to drawFrame. The source must be set before any frame is
 * loaded.
 */
package jp.calvotor.puyo15th.draw.anim;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;

public abstract class AnimationPlayer extends RenderObject {
   /**
    * Timer target for negative speeds: each waiting update adds this divided by the speed's size,
    * so with speed -1 one update fills it and the next update advances.
    */
   private static int advanceThreshold = 232792560;

   /**
    * Supplies the bank for each frame number; initialize never clears it, so a reset player keeps
    * its data.
    */
   private RegistryData source;

   /**
    * Number of the loaded frame, returned by getCurrentIndex and the getAnimation-style aliases.
    */
   private int frame;

   private boolean fixedPosition;

   /**
    * Block and frame counts come from the subclass for each bank; when they are equal, stepping
    * past either end stops at that end and raises moved, otherwise the index wraps and moved stays
    * false.
    */
   private int blockCount;

   private int frameCount;

   /**
    * Counts wraps since the frame was loaded: up when the index runs past the end, down when it
    * runs below 0.
    */
   private int step;

   private int index;

   /**
    * Grows toward advanceThreshold while speed is negative; every setIndex call puts it back to 0.
    */
   private int timer;

   private int speed;

   /**
    * Nothing in this class reads it besides getCount.
    */
   private int count;

   /**
    * Raised only by setStep when a clamped animation reaches an end; read through isMoved and the
    * isFinished-style aliases.
    */
   private boolean moved;

   private boolean reversed;

   /**
    * Passed to drawFrame unchanged; initialize gives both scales 0x1000.
    */
   protected int scaleX;

   protected int scaleY;

   protected boolean active;

   /**
    * Makes draw offset by the surface width and height instead of colour depth and refresh rate;
    * loadFrame clears it together with fixedPosition.
    */
   private boolean alternate;

   public AnimationPlayer() {
      initialize();
   }

   private void initialize() {
      this.frame = 0;
      this.blockCount = 0;
      this.frameCount = 0;
      this.step = 0;
      this.index = 0;
      this.timer = 0;
      this.speed = 0;
      this.count = 0;
      this.moved = false;
      this.reversed = false;
      this.scaleX = 0x1000;
      this.scaleY = 0x1000;
      this.alternate = false;
      this.fixedPosition = false;
      this.active = false;
   }

   /**
    * サブクラスでオーバライドする
    */
   public abstract int readBlockCount(byte[] data);

   public final RegistryData getSource() {
      return this.source;
   }

   public abstract int readFrameCount(byte[] data);

   /**
    * Resets the playing position and the alternate, fixed and active flags, but keeps speed,
    * scale, count and timer, so enableAlternate and fixPosition only take effect when called after
    * this. readBlockCount runs before readFrameCount on the same bank.
    */
   public final void loadFrame(int frame) {
      byte[] bank = this.source.getAltBank(frame);
      this.frame = frame;
      this.blockCount = this.readBlockCount(bank);
      this.frameCount = this.readFrameCount(bank);
      this.step = 0;
      this.index = 0;
      this.moved = false;
      this.reversed = false;

      this.alternate = false;
      this.fixedPosition = false;
      this.active = false;
   }

   /**
    * @see jp.calvotor.puyo15th.draw.anim.AnimationPlayer#loadFrame(int)
    * @see jp.calvotor.puyo15th.draw.anim.AnimationPlayer#setStep(int)
    * @see jp.calvotor.puyo15th.draw.anim.AnimationPlayer#setIndex(int)
    */
   public final void seekFrame(int frame, int step) {
      this.loadFrame(frame);
      // setStep(0) clears moved first; an index out of range then wraps and shifts the step as
      // playback does, e.g. frameCount 4, blockCount 2, step 5 gives index 2 and step 1.
      this.setStep(0);
      this.setIndex(step);
   }

   public final void setSource(RegistryData source) {
      this.source = source;
   }

   // Names the callers use for loadFrame, seekFrame, getCurrentIndex, isMoved, setSource and getSource.
   public final void setAnimation(int frame) { this.loadFrame(frame); }
   public final void setAnimationId(int frame) { this.loadFrame(frame); }
   public final void setSpriteId(int frame) { this.loadFrame(frame); }
   public final void setKind(int frame) { this.loadFrame(frame); }
   public final void setBankIndex(int frame) { this.loadFrame(frame); }
   public final void setPattern(int frame) { this.loadFrame(frame); }
   public final void setCode(int frame) { this.loadFrame(frame); }
   public final void play(int frame) { this.loadFrame(frame); }
   public final void setAnimation(int frame, int index) { this.seekFrame(frame, index); }
   public final void setIndexedAnimation(int frame, int index) { this.seekFrame(frame, index); }
   public final void setAnimationVariant(int frame, int index) { this.seekFrame(frame, index); }
   public final void setFrameValue(int frame, int index) { this.seekFrame(frame, index); }
   public final void setCodeAndFrame(int frame, int index) { this.seekFrame(frame, index); }
   public final void setFrameWithPalette(int frame, int index) { this.seekFrame(frame, index); }
   public final void playFrame(int frame, int index) { this.seekFrame(frame, index); }
   public final void setRange(int frame, int index) { this.seekFrame(frame, index); }
   public final void setFrame(int frame, int index) { this.seekFrame(frame, index); }
   /**
    * These return the loaded frame number, not the playing index.
    */
   public final int getAnimation() { return this.getCurrentIndex(); }
   public final int getAnimationId() { return this.getCurrentIndex(); }
   public final int getSpriteId() { return this.getCurrentIndex(); }
   public final int getBankIndex() { return this.getCurrentIndex(); }
   public final int getRange() { return this.getFrameCount(); }
   /**
    * All four report the moved flag, which only setStep raises, when blockCount equals frameCount
    * and the index ran past an end.
    */
   public final boolean isFinished() { return this.isMoved(); }
   public final boolean isAnimationFinished() { return this.isMoved(); }
   public final boolean isDone() { return this.isMoved(); }
   public final boolean isReady() { return this.isMoved(); }
   public final void setReverse(boolean reverse) { this.setReversed(reverse); }
   public final boolean isReverse() { return this.isReversed(); }
   public final void setData(RegistryData source) { this.setSource(source); }
   public final void setRegistry(RegistryData source) { this.setSource(source); }
   public final void setResource(RegistryData source) { this.setSource(source); }
   public final void setSheet(RegistryData source) { this.setSource(source); }
   public final void setBank(RegistryData source) { this.setSource(source); }
   public final void setStage(RegistryData source) { this.setSource(source); }
   public final void setModel(RegistryData source) { this.setSource(source); }
   public final void bind(RegistryData source) { this.setSource(source); }
   public final void bindTo(RegistryData source) { this.setSource(source); }
   public final void load(RegistryData source) { this.setSource(source); }
   public final void attachSprites(RegistryData source) { this.setSource(source); }
   public final RegistryData getData() { return this.getSource(); }
   public final RegistryData getRegistry() { return this.getSource(); }
   public final RegistryData getResource() { return this.getSource(); }
   public final RegistryData getBank() { return this.getSource(); }

   protected void draw(Graphics g, int x, int y) {
      int drawingX, drawingY;
      // Unless fixPosition was called, the shared context adds an offset, so
      // RenderObject.setContext must have run before drawing.
      if (!this.fixedPosition) {
         if (!this.alternate) {
            drawingX = x + this.getOffsetX() + context.getColorDepth();
            drawingY = y + this.getOffsetY() + context.getRefreshRate();
         } else {
            drawingX = x + this.getOffsetX() + context.getSurfaceWidth();
            drawingY = y + this.getOffsetY() + context.getSurfaceHeight();
         }
      } else {
         drawingX = x + this.getOffsetX();
         drawingY = y + this.getOffsetY();
      }
      // A failing frame leaves index, step and timer untouched, so the next tick carries on as
      // usual.
      try {
         this.drawFrame(g, drawingX, drawingY, this.scaleX, this.scaleY, this.frame, this.step, this.index);
      } catch (RuntimeException e) {
         //
         // ランタイムエラーが発生した時には、
         // そのフレームは処理を行わず無視する。
         //
         if (DebugLog.DEBUG) {
            DebugLog.warning(e);
         }
      }
   }

   protected abstract void drawFrame(Graphics g, int x, int y, int basePartX, int basePartY, int frame, int step,
         int index);

   /**
    * Only changes the direction update moves in; the index stays where it is.
    */
   public final void setReversed(boolean reverse) {
      this.reversed = reverse;
   }

   public final int getCurrentIndex() {
      return this.frame;
   }

   /**
    * Puts the index on the last frame so reversed playback starts from the end; with no frames
    * getLastIndex gives 0.
    */
   public final void loadReversed(int frame) {
      this.loadFrame(frame);
      this.reversed = true;
      this.setIndex(this.getLastIndex());
   }

   public final void setScale(int scaleX, int scaleY) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
   }

   public final int getFrameCount() {
      return this.frameCount;
   }

   /**
    * With blockCount equal to frameCount, a positive step clamps to the last index and a negative
    * one to index 0, both putting step back to 0 and raising moved; a zero step, or unequal
    * counts, keep the step as given and clear moved. Example: 3 frames and 3 blocks, step 1 gives
    * index 2, step 0, moved true.
    */
   public final void setStep(int step) {
      this.step = step;
      if (this.blockCount == this.frameCount) {
         if (step > 0) {
            this.step = 0;
            this.index = this.frameCount != 0 ? this.frameCount - 1 : 0;
            this.moved = true;
         } else if (step < 0) {
            this.step = 0;
            this.index = 0;
            this.moved = true;
         } else {
            this.moved = false;
         }
      } else {
         this.moved = false;
      }
   }

   public final int getLastIndex() {
      if (this.frameCount > 0) {
         return this.frameCount - 1;
      } else {
         return 0;
      }
   }

   /**
    * An index at or past frameCount becomes blockCount - 1 plus the remainder and adds one step,
    * e.g. 4 frames, 2 blocks, index 5 gives 1 + 1 = 2; with one frame or no blocks it becomes 0. A
    * negative index adds frameCount until it is not negative and takes one step away, e.g. -5 with
    * 4 frames gives 3. Every path resets timer.
    */
   public final void setIndex(int index) {
      if (index >= this.frameCount) {
         this.index = this.frameCount > 1 && this.blockCount > 0 ? this.blockCount - 1 + index % this.frameCount : 0;
         this.timer = 0;
         this.setStep(this.step + 1);
         return;
      }
      if (index < 0) {
         for (this.index = this.frameCount > 1 ? index + this.frameCount : 0; this.index < 0;) {
            this.index += this.frameCount;
         }
         this.timer = 0;
         this.setStep(this.step - 1);
         return;
      }
      this.index = index;
      this.timer = 0;
   }

   public final int getStep() {
      return this.step;
   }

   public final int getIndex() {
      return this.index;
   }

   public final int getCount() {
      return this.count;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   /**
    * See update: speed n >= 0 moves n+1 indices per update, speed -n one index per n+1 updates.
    */
   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   /**
    * Callers ask for looping; playback already wraps by itself (see setIndex), so nothing is kept.
    */
   public final void setLoop(boolean loop) {
   }

   /**
    * Lets a subclass clear a reached end without changing index or step.
    */
   protected final void clearMoved() {
      this.moved = false;
   }

   public final boolean isMoved() {
      return this.moved;
   }

   /**
    * Unlike loadReversed, keeps the current index and clears moved, so a finished animation runs
    * back from where it stopped.
    */
   public final void playBackwards() {
      this.reversed = true;
      this.moved = false;
   }

   public final boolean isReversed() {
      return this.reversed;
   }

   /**
    * Holds only until the next loadFrame, which clears it.
    */
   public final void enableAlternate() {
      this.alternate = true;
   }

   public final void fixPosition() {
      this.fixedPosition = true;
   }

   public final int getScaleX() {
      return this.scaleX;
   }

   public final int getScaleY() {
      return this.scaleY;
   }

   /**
    * initialize runs before RenderObject's reset, which restores offsets, priority and the enabled
    * and visible flags.
    */
   public void reset() {
      this.initialize();
      super.reset();
   }

   /**
    * A non-negative speed moves speed + 1 indices per call, negated when reversed, so speed 0
    * steps one frame and speed 2 jumps three. A negative speed fills timer instead: speed -1 adds
    * the whole threshold, so the next call moves one index and setIndex clears timer.
    */
   protected void update() {
      if (this.speed >= 0) {
         int delta = this.speed + 1;
         if (this.reversed) {
            delta = -delta;
         }
         this.setIndex(this.index + delta);
      } else {
         if (this.timer >= advanceThreshold) {
            if (this.reversed) {
               this.setIndex(this.index - 1);
            } else {
               this.setIndex(this.index + 1);
            }
         } else {
            // Dividing by the negative speed gives a negative amount, so subtracting it makes
            // timer grow.
            this.timer -= advanceThreshold / this.speed;
         }
      }
   }
}
