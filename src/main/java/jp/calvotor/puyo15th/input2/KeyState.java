package jp.calvotor.puyo15th.input2;

import jp.calvotor.puyo15th.api.GameScreen;

/**
 * Holds the screen's bitmask for each of six inputs. Each test ANDs caller key bits against one
 * mask.
 */
public abstract class KeyState {
   private static final String TAG = "jp.calvotor.puyo15th.i.g.a";
   protected int upMask;
   protected int downMask;
   protected int leftMask;
   protected int rightMask;
   protected int fireMask;
   protected int jumpMask;
   private int upBits;
   private int downBits;
   private int leftBits;
   private int rightBits;
   private int fireBits;
   private int jumpBits;
   protected GameScreen source;

   public KeyState(GameScreen screen) {
      this.source = screen;
   }

   /**
    * Call this whenever the screen's key assignment changes. Until then the masks are all 0 and
    * every test returns false.
    */
   public final void refresh() {
      this.upMask = this.source.getUpMask();
      this.downMask = this.source.getDownMask();
      this.leftMask = this.source.getLeftMask();
      this.rightMask = this.source.getRightMask();
      this.fireMask = this.source.getFireMask();
      this.jumpMask = this.source.getJumpMask();
      this.upBits = this.mapKey(this.upMask);
      this.downBits = this.mapKey(this.downMask);
      this.leftBits = this.mapKey(this.leftMask);
      this.rightBits = this.mapKey(this.rightMask);
      this.fireBits = this.mapKey(this.fireMask);
      this.jumpBits = this.mapKey(this.jumpMask);
   }

   protected abstract int mapKey(int key);

   /**
    * True if any bit overlaps. A mask of 0 never matches.
    */
   public final boolean testUp(int keys) {
      return (keys & this.upMask) != 0;
   }

   public final int getRightMask() {
      return this.rightMask;
   }

   public final boolean testRight(int keys) {
      return (keys & this.rightMask) != 0;
   }

   public final boolean testDown(int keys) {
      return (keys & this.downMask) != 0;
   }

   public final boolean testFire(int keys) {
      return (keys & this.fireMask) != 0;
   }

   public final boolean testLeft(int keys) {
      return (keys & this.leftMask) != 0;
   }

   public final boolean testJump(int keys) {
      return (keys & this.jumpMask) != 0;
   }
}
