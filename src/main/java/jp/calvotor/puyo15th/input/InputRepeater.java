/*
 * Keeps a cursor over a fixed number of positions, moves it from an InputDevice's horizontal
 * input, and runs a state machine that spaces out repeated moves and reports a held confirm
 * button. Each poll first resets on a forced call or a pending moveTo, then lets a child node at
 * the cursor answer while it reports anything but quiet, and only then reads the device. The
 * returned state's low 16 bits tell a parent whether this node is busy. configure must run before
 * poll or moveTo.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class InputRepeater implements InputNode {
   private static final int POLL_QUIET = 0;

   private static final int POLL_DELAYED = 1;

   private static final int POLL_HELD = 2;

   private static final int POLL_REPEATING = 4;

   /**
    * Returned while a child at the cursor answers; the next poll asks that child again.
    */
   private static final int POLL_CONFIRMED = 6;

   /**
    * No case in poll leaves these; only a forced poll, moveTo or release does.
    */
   private static final int POLL_HELD_DONE = 0x10003;

   private static final int POLL_REPEATING_DONE = 0x10005;

   private InputNode[] children;

   private int positionCount;

   private int position;

   private int previousPosition;

   private int state;

   /**
    * Polls since the last setState; the delay states compare it with their limits.
    */
   private int counter;

   /**
    * 1 wraps always, 2 wraps only while vertical input is also held, any other value clamps at the
    * ends.
    */
   private int wrapMode;

   private int repeatDelay;

   private int pressDelay;

   private int holdDelay;

   private InputDevice device;

   /**
    * Set by moveTo so the next poll acts as forced.
    */
   private boolean pendingMove;

   public InputRepeater() {
      this.clear();
   }

   public InputRepeater(int count, int initialRoute, int wrapMode, int repeatDelay, InputDevice device) {
      this.configure(count, initialRoute, wrapMode, repeatDelay, device);
   }

   /**
    * Every state change restarts counter.
    */
   private void setState(int value) {
      if (DebugLog.DEBUG) {
         DebugLog.trace();
      }
      this.state = value;
      this.counter = 0;
   }

   public final int poll(boolean force) {
      if (this.pendingMove) {
         this.pendingMove = false;
         this.setState(POLL_QUIET);
         force = true;
      } else if (force) {
         this.setState(POLL_QUIET);
      }
      // A child is asked only from the quiet or confirmed states, so a held-button state keeps
      // children out.
      if (this.children != null && this.children[this.position] != null) {
         if (this.state == POLL_CONFIRMED || (this.state & 0xFFFF) == POLL_QUIET) {
            int code = this.children[this.position].poll(force);
            if ((0xFFFF & code) != POLL_QUIET) {
               this.setState(POLL_CONFIRMED);
               return code;
            } else if (this.state == POLL_CONFIRMED) {
               this.setState(POLL_QUIET);
            }
         }
      } else if (this.state == POLL_CONFIRMED) {
         this.setState(POLL_QUIET);
      }
      // A forced poll stops here without reading the device, so a jump made by moveTo is never
      // followed by a move from held input in the same poll.
      if (force) {
         return this.state;
      }
      this.counter++;
      // Saved before any move, so hasChanged is true only after the poll that moved.
      this.previousPosition = this.position;

      switch (this.state) {
      case POLL_QUIET:
         // A held confirm comes before movement; with repeat off the poll just returns quiet.
         if (this.device.isConfirmHeld()) {
            if (this.device.allowsRepeat()) {
               this.setState(POLL_HELD);
               return this.state;
            }
            break;
         }

         boolean moved = false;
         int dx = this.device.getHorizontal();
         int dy = this.device.getVertical();

         if (dx != 0) {
            int next = this.position + dx;
            if (next < 0) {
               // Example with 5 positions: from 0, dx -1 gives 4 when wrapping and 0 otherwise;
               // from 4, dx 1 gives 0 or stays 4.
               if (this.wrapMode == 1 || (this.wrapMode == 2 && dy != 0)) {
                  while (next < 0) {
                     next += this.positionCount;
                  }
               } else {
                  next = 0;
               }
            } else if (next >= this.positionCount) {
               if (this.wrapMode == 1 || (this.wrapMode == 2 && dy != 0)) {
                  next %= this.positionCount;
               } else {
                  next = this.positionCount - 1;
               }
            }
            // An unready device blocks the move, and so does a clamp that leaves the cursor in
            // place.
            if (next != this.position && this.device.isReady()) {
               this.position = next;
               moved = true;
            }
         }
         if (moved) {
            this.setState(this.repeatDelay > 0 ? POLL_DELAYED : POLL_QUIET);
            return this.state;
         }
         break;
      case POLL_DELAYED:
         // With repeatDelay 3, polls 1 to 3 after a move return delayed and poll 4 returns quiet,
         // so held input moves the cursor every fifth poll.
         if (this.counter > this.repeatDelay) {
            this.setState(POLL_QUIET);
            return this.state;
         }
         break;
      case POLL_HELD:
         // pressDelay is 0 after configure, so the poll after the press already reports HELD_DONE.
         if (this.counter > this.pressDelay) {
            this.setState(POLL_HELD_DONE);
            return this.state;
         }
         break;
      case POLL_REPEATING:
         if (this.counter > this.holdDelay) {
            this.setState(POLL_REPEATING_DONE);
            return this.state;
         }
         break;
      }

      return this.state;
   }

   /**
    * Leaves state, counter and pendingMove as they are; device becomes null, so configure must run
    * again before polling.
    */
   public final void clear() {
      if (this.children != null) {
         for (int i = this.children.length - 1; i >= 0; --i) {
            if (this.children[i] != null) {
               this.children[i].clear();
            }
         }
      }
      this.children = null;
      this.positionCount = 0;
      this.position = 0;
      this.previousPosition = 0;
      this.wrapMode = 0;
      this.repeatDelay = 0;
      this.pressDelay = 0;
      this.holdDelay = 0;
      this.device = null;
   }

   /**
    * Folds the target into range, e.g. -7 with 5 positions gives 3; a zero count makes the
    * remainder throw ArithmeticException. A target equal to the cursor, or an unready device,
    * changes nothing.
    */
   public final void moveTo(int target) {
      int node;
      for (node = target % this.positionCount; node < 0;) {
         node += this.positionCount;
      }
      if (node == this.position) {
         return;
      }
      if (!this.device.isReady()) {
         return;
      }
      this.previousPosition = this.position;
      this.position = node;
      this.setState(POLL_QUIET);
      this.pendingMove = true;
   }

   public final void configure(int numParts, int newPart, int newWrapMode, int newRepeatDelay, InputDevice newDevice) {
      if (DebugLog.DEBUG) {
         DebugLog.trace();
         DebugLog.trace();
         DebugLog.trace();
         DebugLog.trace();
         DebugLog.trace();
      }
      this.positionCount = numParts;
      this.children = new InputNode[this.positionCount];
      this.position = newPart;
      // -1 makes hasChanged true until the first unforced poll.
      this.previousPosition = -1;
      this.wrapMode = newWrapMode;
      this.repeatDelay = newRepeatDelay;
      this.pressDelay = 0;
      this.holdDelay = 0;

      this.device = newDevice;
      this.state = POLL_QUIET;
      this.counter = 0;
      this.pendingMove = false;
   }

   /**
    * Releases children last to first, then returns to quiet, which is the way out of the done
    * states.
    */
   public final void release() {
      if (this.children != null) {
         for (int i = this.children.length - 1; i >= 0; --i) {
            if (this.children[i] != null) {
               this.children[i].release();
            }
         }
      }
      this.setState(POLL_QUIET);
   }

   public final int getPosition() {
      return this.position;
   }

   public final int getPreviousPosition() {
      return this.previousPosition;
   }

   public final boolean hasChanged() {
      return this.position != this.previousPosition;
   }

   public final int getPositionCount() {
      return this.positionCount;
   }
}
