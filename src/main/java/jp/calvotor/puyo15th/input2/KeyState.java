/*
 * Holds a per-frame snapshot of six input bit masks read from the game screen. refresh copies the
 * masks and passes each one through the subclass's mapKey. The test methods and their aliases then
 * AND a caller's key bits against the stored masks as they were read. Results reflect only the
 * last refresh, so a read before the first refresh sees zeros and a read between frames sees the
 * previous frame.
 */
package jp.calvotor.puyo15th.input2;

import jp.calvotor.puyo15th.api.GameScreen;

public abstract class KeyState {
   private static final String TAG = "jp.calvotor.puyo15th.i.g.a";
   /**
    * The tests compare against these masks as read from the screen, not against the mapped values.
    */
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
    * Reads the screen's key and touch states (held, newly pressed, repeat); call once per frame.
    * Until then the masks are all 0 and every test returns false.
    */
   public final void refresh() {
      this.upMask = this.source.getWidth();
      this.downMask = this.source.getHeight();
      this.leftMask = this.source.getDepth();
      this.rightMask = this.source.getFlags();
      this.fireMask = this.source.getLayer();
      this.jumpMask = this.source.getMode();
      // mapKey runs only after all six masks are read, so a subclass can look at the whole frame's
      // masks while mapping any one of them.
      this.upBits = this.mapKey(this.upMask);
      this.downBits = this.mapKey(this.downMask);
      this.leftBits = this.mapKey(this.leftMask);
      this.rightBits = this.mapKey(this.rightMask);
      this.fireBits = this.mapKey(this.fireMask);
      this.jumpBits = this.mapKey(this.jumpMask);
   }

   protected abstract int mapKey(int key);

   public final boolean testUp(int keys) {
      // True when any requested bit is set in the mask. Keys 0x5 against mask 0x4 gives true,
      // against 0x2 gives false, and keys 0 always gives false.
      return (keys & this.upMask) != 0;
   }

   /**
    * Returns the raw right mask for callers that need more than a yes/no test.
    */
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

   // 呼び出し側の別名. up/down/left = キーの 押下中/押した瞬間/リピート, right/fire/jump = タッチの同じ 3 つ.
   public final boolean isHeld(int keys) { return this.testUp(keys); }
   public final boolean isTriggered(int keys) { return this.testDown(keys); }
   public final boolean isRepeated(int keys) { return this.testLeft(keys); }
   public final boolean isHeldSecondary(int keys) { return this.testRight(keys); }
   public final boolean isTriggeredSecondary(int keys) { return this.testFire(keys); }
   public final boolean isRepeatedSecondary(int keys) { return this.testJump(keys); }
   /**
    * isPressed, isKeyPressed, hasFlag and isSet all test the same mask as isTriggered.
    */
   public final boolean isPressed(int keys) { return this.testDown(keys); }
   public final boolean isKeyPressed(int keys) { return this.testDown(keys); }
   public final boolean hasFlag(int keys) { return this.testDown(keys); }
   public final boolean isSet(int keys) { return this.testDown(keys); }
}
