/*
 * Builds and draws a 25-layer play screen and manages the graphics data it loads: 14 resource
 * caches whose entries are mapped into 7 registry blocks, each read through a shape, rotator and
 * effect reader. applyEffectAt writes a command log into a cache and queues it on a
 * ResourceLoader. bind then copies the loaded cache entries into the matching block's readers and
 * marks the cache in usedMask, and setSlotFlag clears readers, caches and marks so the same data
 * can be requested again. The screen methods (play, gauge, result, ranking, sweep, select) reset
 * the layers and ask helper sprite objects to fill the shared position rect, then move layers to
 * it. Each draw method renders a fixed subset of layers in a fixed back-to-front order.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.chardata.PatternTable;
import jp.calvotor.puyo15th.stage.event.ActionSink;
import jp.calvotor.puyo15th.stage.event.ReleasableComponent;
import jp.calvotor.puyo15th.stage.event.StageComponentFactory;
import jp.calvotor.puyo15th.stage.event.StageEventHandler;
import jp.calvotor.puyo15th.sprite.anim.data.FrameTable;
import jp.calvotor.puyo15th.sprite.anim.data.SequenceSource;
import jp.calvotor.puyo15th.sprite.anim.data.ShapeTable;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * Layer indices in this class run from 0 to 24, matching the 25 passed to the parent constructor;
 * which layers a screen uses depends on the method that set it up.
 */
public final class PlayField extends LayerGroup {
   /**
    * One row per cache id 0..13: column 0 is the value pushed first into that id's command log,
    * and columns 1, 2 and 3 are the shape, rotator and effect counts the id loads, with -1 meaning
    * none. Even ids carry shapes and rotators and odd ids carry only effects; for example, rows 0
    * and 1 give 1 shape, 2 rotators and 2 effects, which are the three arguments of blocks[0].
    */
   private static final int[][] ITEM_TABLE = new int[][]{
      new int[]{3010, 1, 2, -1},
      new int[]{3100, -1, -1, 2},
      new int[]{3020, 1, 4, -1},
      new int[]{3110, -1, -1, 25},
      new int[]{3030, 5, 33, -1},
      new int[]{3031, -1, -1, 2},
      new int[]{3040, 1, 33, -1},
      new int[]{3041, -1, -1, 1},
      new int[]{3050, 4, 30, -1},
      new int[]{3051, -1, -1, 2},
      new int[]{3060, 16, 258, -1},
      new int[]{3061, -1, -1, 18},
      new int[]{3070, 5, 15, -1},
      new int[]{3071, -1, -1, 6}
   };
   /**
    * Maps a cache id to the block it fills: ids 2k and 2k+1 both feed block k, so id 5 and id 4
    * both go to block 2.
    */
   private static final int[] COLUMN_OF_INDEX = new int[]{
      0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6
   };
   /**
    * Multipliers for the layer 10 offset in updateCell; they are read from index 0 up to 5, so the
    * offset shrinks to zero over six calls.
    */
   private static final float[] SHAKE_DECAY = new float[]{15.0F, 8.0F, 4.0F, 2.0F, 1.0F, 0.0F};
   /**
    * Steps left in the current offset decay: 5 just after a move and 0 when settled; updateCell
    * reads SHAKE_DECAY at 5 minus this value.
    */
   private int shakeStep;
   /**
    * Origin from the previous setupPlay or updateCell, compared against the new position to detect
    * a move.
    */
   private int lastX;
   private int lastY;
   private float shakeX;
   private float shakeY;
   /**
    * Scratch list used by applyEffectAt to order the selected effect entries ascending; 999 marks
    * an unused place, so unused places sort last.
    */
   private int[] sortedPos = new int[10];
   /**
    * Effect entry indices chosen for cache id 3, set through setSlot; 999 marks an empty slot, and
    * bind loads only values from 0 to 24.
    */
   private int[] slots = new int[4];
   /**
    * Ten [entry, cache id] pairs recording which entry each group position currently holds; [-1,
    * -1] means the position is free. The index lines up with the rows returned by
    * stageData.getShapes.
    */
   private int[][] links = new int[10][];
   /**
    * Indexed by cache id 0..13. The first constructor argument equals the id's total entry count
    * from ITEM_TABLE, e.g. id 4 loads 5 shapes plus 33 rotators, giving 38.
    */
   private final ResourceCache[] puyos;
   /**
    * Indexed by block 0..6 through COLUMN_OF_INDEX; each block's three arguments are the shape,
    * rotator and effect totals of its two cache ids.
    */
   final RegistryData[] blocks;
   private final ByteArrayBufferBinding[] blockShapes;
   private final ByteRegistry[] blockRotators;
   private final ObjectBufferBinding[] blockEffects;
   private NextSprites flyer;
   private CounterSprites dropper;
   private ResultView chainer;
   private StageController animator;
   private StageSprites sweeper;
   private ResultSprites cursor;
   /**
    * Bit n is set once bind has copied cache n into its block; applyEffectAt skips ids whose bit
    * is set, so setSlotFlag must clear the bit before that id can be requested again.
    */
   private int usedMask;
   /**
    * Shared scratch rect: helper draw calls write a place into it, and the caller reads it
    * straight away, so each read must follow its own draw call.
    */
   private Rect position;
   /**
    * Chooses the stacking in drawPair; 1 draws layer 0 under layer 1, and any other value,
    * including the starting 2, draws layer 1 under layer 0.
    */
   private int turnOrder;
   private CursorBoard gauge;
   private StageEventHandler counterA;
   private ActionSink counterB;
   private ReleasableComponent counterC;
   private ShapeTable stageData;
   private LampPanel scoreDisplay;

   /**
    * Builds every cache, block and helper up front; the helpers receive this field while it is
    * still being set up, so they are created only after the caches and blocks exist.
    */
   public PlayField(RendererFactory factory, ResultHandler baseset, StageComponentFactory borderset, ShapeTable charset, FrameTable spk, SequenceSource sequence) {
      super(25, charset.getCounts());

      for(int i = 0; i < this.links.length; ++i) {
         this.links[i] = new int[2];
      }

      // Even ids use 4 as the second argument and odd ids use 20; the first argument is the entry
      // total the id's command log asks for.
      this.puyos = new ResourceCache[]{
         new ResourceCache(baseset, 3, 4),
         new ResourceCache(baseset, 2, 20),
         new ResourceCache(baseset, 5, 4),
         new ResourceCache(baseset, 25, 20),
         new ResourceCache(baseset, 38, 4),
         new ResourceCache(baseset, 2, 20),
         new ResourceCache(baseset, 34, 4),
         new ResourceCache(baseset, 1, 20),
         new ResourceCache(baseset, 34, 4),
         new ResourceCache(baseset, 2, 20),
         new ResourceCache(baseset, 274, 4),
         new ResourceCache(baseset, 18, 20),
         new ResourceCache(baseset, 20, 4),
         new ResourceCache(baseset, 6, 20)
      };
      // Block k holds the data of cache ids 2k and 2k+1, so its counts must stay equal to the
      // totals of those two ITEM_TABLE rows or bind will assign ranges past the block's end.
      this.blocks = new RegistryData[]{
         new RegistryData(1, 2, 2),
         new RegistryData(1, 4, 25),
         new RegistryData(5, 33, 2),
         new RegistryData(1, 33, 1),
         new RegistryData(4, 30, 2),
         new RegistryData(16, 258, 18),
         new RegistryData(5, 15, 6)
      };
      this.blockShapes = new ByteArrayBufferBinding[this.blocks.length];
      this.blockRotators = new ByteRegistry[this.blocks.length];
      this.blockEffects = new ObjectBufferBinding[this.blocks.length];

      // Opens the three readers once per block; bind and setSlotFlag work only through these
      // readers, so they must exist before any load.
      for(int ix = 0; ix < this.blocks.length; ++ix) {
         this.blockShapes[ix] = this.blocks[ix].openBankReader();
         this.blockRotators[ix] = this.blocks[ix].openRegistry();
         this.blockEffects[ix] = this.blocks[ix].openArrayReader();
      }

      // Registers the seven blocks under resource ids 12 to 18, in block order.
      factory.setResource(12, this.blocks[0]);
      factory.setResource(13, this.blocks[1]);
      factory.setResource(14, this.blocks[2]);
      factory.setResource(15, this.blocks[3]);
      factory.setResource(16, this.blocks[4]);
      factory.setResource(17, this.blocks[5]);
      factory.setResource(18, this.blocks[6]);
      this.flyer = new NextSprites(this);
      this.dropper = new CounterSprites(this);
      this.chainer = new ResultView(this, borderset, spk);
      this.animator = new StageController(this);
      this.sweeper = new StageSprites(this);
      this.cursor = new ResultSprites(this);

      // All ten link positions start free, so the first applyEffectAt for a group fills them from
      // the group's shape rows.
      for(int ixx = 0; ixx < this.links.length; ++ixx) {
         this.links[ixx][0] = -1;
         this.links[ixx][1] = -1;
      }

      this.usedMask = 0;
      this.position = new Rect();

      // Empty slots hold 999 so that they sort after every real entry index.
      for(int ixxx = 0; ixxx < this.slots.length; ++ixxx) {
         this.slots[ixxx] = 999;
      }

      this.turnOrder = 2;
      this.gauge = new CursorBoard(this, borderset.createRenderer(this));
      this.counterA = borderset.createHandler(this);
      this.counterB = borderset.createSink(this);
      this.counterC = borderset.createReleasable(this);
      this.stageData = charset;
      this.scoreDisplay = new LampPanel(this, sequence);
   }

   /**
    * Resets all 25 layers; the screen setup methods call it first so nothing from the previous
    * screen stays placed.
    */
   private void updateSprites() {
      for(int i = 0; i < this.layers.length; ++i) {
         this.layers[i].reset();
      }
   }

   public final void resetSprites() {
      this.updateSprites();
   }

   /**
    * Shows or hides layers page+1, page+4 and page+8 together for one page of the pair.
    */
   private void setHighlight(int id, int page) {
      // The result is true when gameStateA is active or id is 0, so with the state inactive only
      // id 0 can be highlighted.
      boolean enable = !GameContext.gameStateA.getActive() && id != 0 ? false : true;
      if (!GameContext.saveSlots.isEnabled(id) || !enable) {
         this.layers[page + 4].setActive(false);
         this.layers[page + 8].setActive(false);
         this.layers[page + 1].setActive(false);
         return;
      }

      this.layers[page + 4].setActive(true);
      this.layers[page + 8].setActive(true);
      this.layers[page + 1].setActive(true);
   }

   public final void resetRankView() {
      this.chainer.rankView.stop();
   }

   /**
    * Resets the layers drawn by drawResult in mode 0 (4 to 9) and layer 10.
    */
   public final void resetResultLayers() {
      this.layers[4].reset();
      this.layers[5].reset();

      for(int i = 0; i < 4; ++i) {
         this.layers[i + 6].reset();
      }

      this.layers[10].reset();
   }

   public final void finishHandler() {
      this.counterA.finish(this);
   }

   public final void startBackground() {
      this.chainer.background.start(this);
   }

   public final boolean isBackgroundRunning() {
      return this.chainer.background.isFinished();
   }

   public final void stopBackground() {
      this.chainer.background.restart();
   }

   public final boolean updateBackground() {
      return this.chainer.background.isVisible(this);
   }

   /**
    * src must be a block index 0..6.
    */
   public final RegistryData getBlock(int src) {
      return this.blocks[src];
   }

   /**
    * The first argument is a slot index 0..3 and not a sorted position; values outside 0..24, such
    * as 999, are ignored by bind.
    */
   public final void setSlot(int sortedPos, int slot) {
      this.slots[sortedPos] = slot;
   }

   /**
    * Sets up the match screen for the given style, then fills both pages from the pair cells in
    * the string pool and seeds the origin used by updateCell.
    */
   public final void setupPlay(int style, int effectMode, int specCount) {
      this.updateSprites();
      Rect rect = new Rect();
      this.flyer.setPattern(this, style);
      this.animator.setupStage(this, 10, style);
      this.sweeper.applyStage(this, style, effectMode, specCount);
      // Each applyRect call writes into the local rect, which is read by the next setPosition, so
      // every pair of calls must stay together.
      EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(5), 3);
      this.layers[7].setPosition(rect.left, rect.top);
      // Style 1 uses bank 0 and places only layers 1 and 8, hiding 2 and 9; other styles use bank
      // 1 entries 0, 1, 5 and 6 for layers 1, 8, 2 and 9.
      if (style == 1) {
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(0), 0);
         this.layers[1].setPosition(rect.left, rect.top);
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(0), 2);
         this.layers[8].setPosition(rect.left, rect.top);
         this.layers[2].setActive(false);
         this.layers[9].setActive(false);
      } else {
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(1), 0);
         this.layers[1].setPosition(rect.left, rect.top);
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(1), 1);
         this.layers[8].setPosition(rect.left, rect.top);
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(1), 5);
         this.layers[2].setPosition(rect.left, rect.top);
         EncodedSprite.applyRect(rect, this.blocks[2].getAltBank(1), 6);
         this.layers[9].setPosition(rect.left, rect.top);
      }

      // Runs page 1 first and then page 0 with the same per-page calls updateCell makes.
      for(int i = 1; i >= 0; --i) {
         int id = GameContext.stringPool.getPairCell(i);
         this.sweeper.setCell(id, i);
         this.sweeper.setColumn(id, i);
         this.animator.setCellState(id, i);
         this.flyer.setNextValue(id, i);
         this.setHighlight(id, i);
      }

      // Clearing the step and copying the new origin into lastX and lastY means the next
      // updateCell starts an offset only if the origin has moved since this setup.
      this.shakeStep = 0;
      this.sweeper.drawPoints(this.position);
      this.lastX = this.position.left;
      this.lastY = this.position.top;
   }

   /**
    * Places the result screen: mode 0 draws six counts and mode 1 draws the bonus, rank, result
    * and five cells; any other mode only resets.
    */
   public final void layoutResult(int mode, int state, int baseline, int width) {
      this.reset();
      switch (mode) {
         case 0:
            // This is state modulo width for non-negative values, e.g. state 14 with width 6 gives
            // start 2, so the counts drawn are 2, 8, 14, 20, 26 and 32. A width of 0 throws
            // ArithmeticException.
            int start = state - state / width * width;
            for(int i = 0; i < 6; ++i) {
               this.cursor.drawCount(i * width + start, this.position, baseline);
               this.animator.updateChannelPair(this, i, this.position.left, this.position.top, this.position.right, this.position.bottom);
            }
            break;
         // Each cursor draw overwrites position, so every setPosition has to follow the draw it
         // belongs to; bonus goes to layer 3, rank to layer 2 and result to layer 10.
         case 1:
            this.cursor.drawBonus(this.position);
            this.layers[3].setPosition(this.position.left, this.position.top);
            this.cursor.drawRank(this.position);
            this.layers[2].setPosition(this.position.left, this.position.top);
            this.cursor.drawResult(this.position);
            this.layers[10].setPosition(this.position.left, this.position.top);

            // Cells 0 to 4 feed channels 1 to 5, so channel 0 is left as it was.
            for(int i = 1; i < 6; ++i) {
               this.cursor.drawCell(i - 1, this.position);
               this.animator.updateChannelPair(this, i, this.position.left, this.position.top, this.position.right, this.position.bottom);
            }
            break;
         default:
            break;
      }
   }

   /**
    * The gauge shows two slots; a slot whose drawn rect has a non-positive right edge is hidden
    * together with its partner layer (6 with 11, 7 with 12).
    */
   public final void setupGauge(int caller, int bgState, int[] freshLevel, ProgressSource spk, int pcount) {
      this.updateSprites();
      this.gauge.reset(this, caller, bgState, freshLevel, spk);
      this.animator.setupStage(this, 20, 0);
      this.scoreDisplay.attachSprites(this);
      this.gauge.drawSlot(this.position, 1);
      if (this.position.right > 0) {
         this.layers[6].setPosition(this.position.left, this.position.top);
         this.layers[6].setActive(true);
         this.layers[11].setPosition(this.position.left, this.position.top);
         this.layers[11].setActive(true);
      } else {
         this.layers[6].setActive(false);
         this.layers[11].setActive(false);
      }

      this.gauge.drawSlot(this.position, 2);
      if (this.position.right > 0) {
         this.layers[7].setPosition(this.position.left, this.position.top);
         this.layers[7].setActive(true);
         this.layers[12].setPosition(this.position.left, this.position.top);
         this.layers[12].setActive(true);
      } else {
         this.layers[7].setActive(false);
         this.layers[12].setActive(false);
      }

      this.gauge.layoutSlots(this);
      // Without a progress source the lamps and the animator show the gauge's current and previous
      // values; with one, the animator takes pcount instead and the lamps turn off.
      if (spk == null) {
         int textA = this.gauge.getCurrentValue();
         int textB = this.gauge.getPreviousValue();
         this.animator.setDualValue(textA, textB);
         this.scoreDisplay.setLamps(textA, textB);
      } else {
         this.animator.setDecrementedValue(pcount);
         this.scoreDisplay.turnOffLamps();
      }
   }

   /**
    * id -1 clears every reader, cache, bind mark, link and, unless keep is set, the slots. An id
    * of 14 or more clears every member of group id-14. An id from 0 to 13 clears only the readers
    * that id fills; any other negative id throws.
    */
   @Override
   public final void setSlotFlag(int id, boolean keep) {
      if (id == -1) {
         for(int i = 0; i < 7; ++i) {
            this.blockRotators[i].clear();
            this.blockShapes[i].clear();
            this.blockEffects[i].clear();
         }

         for(int i = 0; i < 14; ++i) {
            this.puyos[i].clear(keep);
         }

         this.usedMask = 0;
         if (!keep) {
            for(int i = 0; i < this.slots.length; ++i) {
               this.slots[i] = 999;
            }
         }

         for(int i = 0; i < this.links.length; ++i) {
            this.links[i][0] = -1;
            this.links[i][1] = -1;
         }
         return;
      }

      // Members are cleared one by one through the single-id path, and their caches and usedMask
      // bits are also dropped, so a later applyEffectAt will request them again.
      if (id >= 14) {
         int[] members = this.stageData.getOrders(id - 14);
         for(int i = 0; i < members.length; ++i) {
            this.setSlotFlag(members[i], keep);
            this.puyos[members[i]].clear(keep);
            this.usedMask &= ~(1 << members[i]);
         }
         return;
      }

      // Checks columns 1 to 3 of the id's row and clears the matching reader of its block; id 2,
      // for example, clears block 1's shapes and rotators but leaves its effects.
      for(int col = 1; col < ITEM_TABLE[id].length; ++col) {
         if (ITEM_TABLE[id][col] != -1) {
            switch (col) {
               case 1:
                  this.blockShapes[COLUMN_OF_INDEX[id]].clear();
                  break;
               case 2:
                  this.blockRotators[COLUMN_OF_INDEX[id]].clear();
                  break;
               case 3:
                  this.blockEffects[COLUMN_OF_INDEX[id]].clear();
                  // Id 3 is the only id whose effect entries come from slots, so only it resets
                  // slots, and only when keep is false.
                  if (id == 3 && !keep) {
                     for(int i = 0; i < this.slots.length; ++i) {
                        this.slots[i] = 999;
                     }
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Moves the gauge, then pushes the resulting current and previous values the same way
    * setupGauge does without a progress source.
    */
   public final void updateGauge(int value, boolean animate, boolean force) {
      this.gauge.moveTo(value, animate, force);
      int textA = this.gauge.getCurrentValue();
      int textB = this.gauge.getPreviousValue();
      this.animator.setDualValue(textA, textB);
      this.scoreDisplay.setLamps(textA, textB);
   }

   /**
    * Queues caches that already hold commands: all caches for -1, the members of group id-14 for
    * ids of 14 or more, otherwise just that id.
    */
   @Override
   public final void applyEffect(ResourceLoader queue, int id) {
      if (id == -1) {
         for(int i = 0; i < this.puyos.length; ++i) {
            if (this.puyos[i].hasCommands()) {
               queue.enqueue(this.puyos[i]);
            }
         }
         return;
      }

      if (id >= 14) {
         int[] members = this.stageData.getOrders(id - 14);
         for(int i = 0; i < members.length; ++i) {
            this.applyEffect(queue, members[i]);
         }
         return;
      }

      if (this.puyos[id].hasCommands()) {
         queue.enqueue(this.puyos[id]);
      }
   }

   /**
    * For ids 0..13 it writes a fresh command log for the cache and queues it, unless the id is
    * already bound. For ids 14..25 it first reconciles the ten link positions with group id-14 and
    * then requests each member with that group. Other ids do nothing.
    */
   @Override
   public final void applyEffectAt(ResourceLoader queue, int id, int group) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      // The command log is rebuilt from scratch, so calling this again for an unbound id replaces
      // the earlier request instead of adding to it.
      if (id >= 0 && 14 > id) {
         if ((this.usedMask & 1 << id) == 0) {
            CommandLog request = this.puyos[id].getCommandLog(true);
            request.clear();
            // Prepares slots before any entry is taken from them: values of 25 become 23, which
            // lies inside the 0..24 range that bind accepts, and the sort moves the 999 markers to
            // the end.
            if (id == 3) {
               for(int i = 0; i < this.slots.length; ++i) {
                  if (this.slots[i] == 25) {
                     this.slots[i] = 23;
                  }
               }

               // sort the slots ascending so that unused ones (999) come last
               for(int i = 0; i < this.slots.length; ++i) {
                  for(int j = 1; j < this.slots.length - i; ++j) {
                     if (this.slots[j] < this.slots[j - 1]) {
                        int tmp = this.slots[j];
                        this.slots[j] = this.slots[j - 1];
                        this.slots[j - 1] = tmp;
                     }
                  }
               }
            }

            // The three pushes match what the generic path below produces for row 1 with no group:
            // 3100 from column 0, the effect count 2, then the closing 8192 push.
            if (id == 1) {
               if (DebugLog.enabled) {
                  DebugLog.noop();
               }

               request.push(4096, 3100);
               request.push(13312, 2);
               request.push(8192, 0);
               // Free link positions that the group points at id 1 are recorded as taken, so later
               // group reconciliation knows they hold id 1's entries.
               int[][] groupLinks = this.stageData.getShapes(group);
               for(int i = 0; i < groupLinks.length; ++i) {
                  if (this.links[i][0] == -1 && groupLinks[i][0] != -1 && groupLinks[i][1] == id) {
                     this.links[i][0] = groupLinks[i][0];
                     this.links[i][1] = groupLinks[i][1];
                  }
               }
            } else {
               // Column 0 always opens the log; shape and rotator counts follow only when the row
               // has them.
               request.push(4096, ITEM_TABLE[id][0]);
               if (ITEM_TABLE[id][1] != -1) {
                  request.push(12288, ITEM_TABLE[id][1]);
               }

               if (ITEM_TABLE[id][2] != -1) {
                  request.push(12288, ITEM_TABLE[id][2]);
               }

               if (ITEM_TABLE[id][3] != -1) {
                  // Without a group the whole effect range is requested; with one, only the
                  // entries that the group's free link positions point at this id are requested.
                  if (group == -1) {
                     request.push(13312, ITEM_TABLE[id][3]);
                  } else {
                     for(int i = 0; i < this.sortedPos.length; ++i) {
                        this.sortedPos[i] = 999;
                     }

                     int[][] groupLinks = this.stageData.getShapes(group);
                     int count = 0;
                     int slotIndex = 0;
                     // Each matching position is claimed in links; for id 3 the entry index comes
                     // from the sorted slots rather than from the group row.
                     for(int i = 0; i < groupLinks.length; ++i) {
                        if (this.links[i][0] == -1 && groupLinks[i][0] != -1 && groupLinks[i][1] == id) {
                           if (groupLinks[i][1] == 3) {
                              // slots is sorted ascending, so reaching 999 means no filled slot is
                              // left; slotIndex stays put, so every later id 3 position is skipped
                              // too.
                              if (this.slots[slotIndex] == 999) {
                                 continue;
                              }

                              this.links[i][0] = this.slots[slotIndex];
                              ++slotIndex;
                              this.links[i][1] = groupLinks[i][1];
                           } else {
                              this.links[i][0] = groupLinks[i][0];
                              this.links[i][1] = groupLinks[i][1];
                           }

                           // insert the entry into sortedPos, keeping it ascending
                           int value = this.links[i][0];
                           // The loop runs through count inclusive, so the carried value ends in
                           // the first unused place. With sortedPos [5, 999] and value 2: at j 0
                           // the 5 is swapped out and carried, at j 1 it replaces the 999, giving
                           // [2, 5].
                           for(int j = 0; j <= count; ++j) {
                              if (this.sortedPos[j] > value) {
                                 int tmp = this.sortedPos[j];
                                 this.sortedPos[j] = value;
                                 value = tmp;
                              }
                           }

                           ++count;
                        }
                     }

                     // skip the gaps between the wanted entries and load each one
                     int next = 0;
                     // For sortedPos [2, 5] this pushes (24576, 2), (13312, 1), (24576, 2),
                     // (13312, 1): the first gap is 2 from 0, and the second is 5 minus 3, since
                     // next moves past each loaded entry.
                     for(int i = 0; i < count; ++i) {
                        if (this.sortedPos[i] != 999) {
                           if (next < this.sortedPos[i]) {
                              request.push(24576, this.sortedPos[i] - next);
                              next = this.sortedPos[i];
                           }

                           request.push(13312, 1);
                           ++next;
                        }
                     }
                  }
               }

               // Every log built here ends with this push, whichever columns were present.
               request.push(8192, 0);
            }

            // Queued only when the id was unbound; a bound id produces no request here.
            queue.enqueue(this.puyos[id]);
         }
         return;
      }

      // Reconciles positions where both the recorded link and the group row are set. Positions
      // where only one side is set are left as they are, and positions freed here are filled again
      // by the member requests below.
      if (14 <= id && 26 > id) {
         int groupIndex = id - 14;
         int[][] groupLinks = this.stageData.getShapes(groupIndex);
         for(int i = 0; i < 10; ++i) {
            if (this.links[i][0] != -1 && groupLinks[i][0] != -1) {
               // The position already holds the wanted entry; it is freed only when the cache no
               // longer has that entry, so the member request will load it again.
               if (this.links[i][0] == groupLinks[i][0] && this.links[i][1] == groupLinks[i][1]) {
                  if (this.puyos[this.links[i][1]].get(this.links[i][0]) == null) {
                     this.links[i][0] = -1;
                     this.links[i][1] = -1;
                  }
               } else {
                  // The position holds a different entry, so the old entry is released from its
                  // cache before the position is freed.
                  this.puyos[this.links[i][1]].release(this.links[i][0]);
                  // In cache 11, entries 7 to 9 and entries 10 to 13 are released as blocks:
                  // changing one of them releases and frees every position in the same block,
                  // including this one.
                  if (this.links[i][1] == 11) {
                     if (this.links[i][0] >= 7 && this.links[i][0] <= 9) {
                        for(int j = 0; j < 10; ++j) {
                           if (this.links[j][1] == 11 && this.links[j][0] >= 7 && this.links[j][0] <= 9) {
                              this.puyos[this.links[j][1]].release(this.links[j][0]);
                              this.links[j][0] = -1;
                              this.links[j][1] = -1;
                           }
                        }
                     } else if (this.links[i][0] >= 10 && this.links[i][0] <= 13) {
                        for(int j = 0; j < 10; ++j) {
                           if (this.links[j][1] == 11 && this.links[j][0] >= 10 && this.links[j][0] <= 13) {
                              this.puyos[this.links[j][1]].release(this.links[j][0]);
                              this.links[j][0] = -1;
                              this.links[j][1] = -1;
                           }
                        }
                     } else {
                        this.links[i][0] = -1;
                        this.links[i][1] = -1;
                     }
                  } else {
                     this.links[i][0] = -1;
                     this.links[i][1] = -1;
                  }
               }
            }
         }

         // Passing groupIndex makes each member take the selective path, which fills only the
         // positions freed above.
         int[] members = this.stageData.getOrders(groupIndex);
         for(int i = 0; i < members.length; ++i) {
            this.applyEffectAt(queue, members[i], groupIndex);
         }
      }
   }

   @Override
   public final void draw(Graphics renderer) {
      super.draw(renderer);
   }

   /**
    * Mode 0 draws layers 4 to 9; any other mode draws ten layers in a fixed order that places 13,
    * 16 and 12 between 6 and 11.
    */
   public final void drawResult(Graphics renderer, int mode) {
      if (mode == 0) {
         this.layers[4].draw(renderer);
         this.layers[5].draw(renderer);
         for(int i = 0; i < 4; ++i) {
            this.layers[i + 6].draw(renderer);
         }
         return;
      }

      this.layers[4].draw(renderer);
      this.layers[5].draw(renderer);
      this.layers[6].draw(renderer);
      this.layers[13].draw(renderer);
      this.layers[16].draw(renderer);
      this.layers[12].draw(renderer);
      this.layers[11].draw(renderer);
      this.layers[14].draw(renderer);
      this.layers[15].draw(renderer);
      this.layers[10].draw(renderer);
   }

   public final void getResultRect(Rect rect) {
      this.cursor.drawResult(rect);
   }

   public final void setPointerVisible(boolean visible) {
      this.layers[7].setActive(visible);
   }

   /**
    * Mode 0 asks only the sink. Other modes query all three helpers, always passing mode 1 to the
    * sink, and report done only when all three agree.
    */
   public final boolean isPhaseDone(int phase, boolean skip, int mode) {
      if (mode == 0) {
         return this.counterB.tryHandle(this, phase, skip, mode);
      }

      // All three results are taken before they are combined, so each helper's check runs on every
      // call even after one reports not done.
      boolean sinkDone = this.counterB.tryHandle(this, phase, skip, 1);
      boolean releasableDone = this.counterC.check(this, phase);
      boolean handlerDone = this.counterA.check(this, phase);
      boolean done = sinkDone && releasableDone && handlerDone;
      // On completion without skip, the closing layers 10, 12, 14, 15 and 16 are switched on.
      if (done && !skip) {
         if (!this.layers[10].isActive()) {
            this.layers[10].setActive(true);
         }
         if (!this.layers[12].isActive()) {
            this.layers[12].setActive(true);
         }
         if (!this.layers[16].isActive()) {
            this.layers[16].setActive(true);
         }
         if (!this.layers[15].isActive()) {
            this.layers[15].setActive(true);
         }
         if (!this.layers[14].isActive()) {
            this.layers[14].setActive(true);
         }
      }
      return done;
   }

   /**
    * Copies cache id's loaded entries into its block's readers and marks it in usedMask; ids
    * 14..25 bind each member of group id-14. A second call for a marked id returns at once.
    */
   public final void bind(int id) {
      // Group ids are never marked, since only bits 0 to 13 are set below, so a group call always
      // reaches its members.
      int mask = 1 << id;
      if ((this.usedMask & mask) != 0) {
         return;
      }

      if (id >= 0 && 14 > id) {
         int column = COLUMN_OF_INDEX[id];
         ResourceCache cache = this.puyos[id];
         int shapeCount;
         // Cache entries are laid out shapes first, then rotators, then effects: for id 4, shapes
         // take 0..4 and rotators take 5..37.
         if (ITEM_TABLE[id][1] != -1) {
            shapeCount = ITEM_TABLE[id][1];
            this.blockShapes[column].assignRange(0, cache, 0, shapeCount);
         } else {
            shapeCount = 0;
         }

         int rotatorCount;
         if (ITEM_TABLE[id][2] != -1) {
            rotatorCount = ITEM_TABLE[id][2];
            this.blockRotators[column].assignRange(0, cache, shapeCount, rotatorCount);
         } else {
            rotatorCount = 0;
         }

         // Odd ids have no shapes or rotators, so their effects start at cache entry 0.
         if (ITEM_TABLE[id][3] != -1) {
            int start = shapeCount + rotatorCount;
            int size = ITEM_TABLE[id][3];
            // Id 3 binds only the entries named by slots, each to the same index in cache and
            // reader; entries not named stay unset until the fill below.
            if (id == 3) {
               for(int i = 0; i < this.slots.length; ++i) {
                  if (this.slots[i] >= 0 && this.slots[i] < 25) {
                     this.blockEffects[column].assignRange(this.slots[i], cache, this.slots[i], 1);
                  }
               }
            } else {
               this.blockEffects[column].assignRange(0, cache, start, size);
            }

            // fill every unbound entry with the first bound one
            int first = -1;
            for(int i = 0; i < size; ++i) {
               if (this.blockEffects[column].isSet(i)) {
                  first = i;
                  break;
               }
            }

            // For id 3 with slots [4, 9, 999, 999], first becomes 4 and the other 23 entries all
            // receive the block's object at index 4. If nothing was bound, first stays -1 and the
            // entries stay unset.
            if (first != -1) {
               for(int i = 0; i < size; ++i) {
                  if (!this.blockEffects[column].isSet(i)) {
                     this.blockEffects[column].assign(i, this.blocks[column].getObject(first));
                  }
               }
            }
         }

         // The mark is set even when only part of the effect range was bound, so applyEffectAt
         // will not request this id again until setSlotFlag clears it.
         this.usedMask |= mask;
         return;
      }

      if (14 <= id && 26 > id) {
         int[] members = this.stageData.getOrders(id - 14);
         for(int i = 0; i < members.length; ++i) {
            this.bind(members[i]);
         }
      }
   }

   public final void openResult(int mode, int value) {
      this.reset();
      this.chainer.updateRows(this, mode, value);
   }

   public final void setColumnEnabled(int column, boolean enabled) {
      this.sweeper.setArrow(column, enabled);
   }

   public final void drawStage(Graphics renderer) {
      this.layers[1].draw(renderer);
      this.layers[0].draw(renderer);
      for(int i = 2; i < 9; ++i) {
         this.layers[i].draw(renderer);
      }
      this.layers[9].draw(renderer);
   }

   public final void getGaugeSlot(Rect rect) {
      this.gauge.drawSlot(rect, 1);
   }

   public final void setSweepVisible(boolean visible) {
      this.sweeper.toggle(visible);
      this.sweeper.setMark(visible);
   }

   public final StageController getStageController() {
      return this.animator;
   }

   /**
    * Binds only the caches that hold commands: every cache for -1, the members of group id-14 for
    * ids of 14 or more, otherwise just the given id.
    */
   public final void bindLoaded(int id) {
      if (id == -1) {
         for(int i = 0; i < this.puyos.length; ++i) {
            if (this.puyos[i].hasCommands()) {
               this.bind(i);
            }
         }
         return;
      }

      if (id >= 14) {
         int[] members = this.stageData.getOrders(id - 14);
         for(int i = 0; i < members.length; ++i) {
            this.bindLoaded(members[i]);
         }
         return;
      }

      if (this.puyos[id].hasCommands()) {
         this.bind(id);
      }
   }

   /**
    * Fills the ranking list, then places layer 9 at each row whose pattern value is 10 in the
    * current rule's table; the last two table entries are not checked, and with several matches
    * the last one wins.
    */
   public final void openRanking(int mode, int value) {
      this.reset();
      this.chainer.updateList(this, mode, value);
      this.animator.refreshHead();

      for(int i = 0; i < PatternTable.patterns[GameContext.slotStore.getRule()].length - 2; ++i) {
         if (PatternTable.patterns[GameContext.slotStore.getRule()][i] == 10) {
            this.chainer.drawRow(this.position, i);
            this.layers[9].setPosition(this.position.left, this.position.top);
         }
      }
   }

   public final void setCounterEnabled(int index, boolean enabled) {
      this.dropper.setVisible(index, enabled);
   }

   public final void drawFirst(Graphics renderer) {
      this.layers[0].draw(renderer);
   }

   /**
    * A right edge of -1 hides layer 0; any other rect shows it at the rect's top-left corner.
    */
   public final void placeFirst(Rect rect) {
      if (rect.right != -1) {
         this.layers[0].setActive(true);
         this.layers[0].setPosition(rect.left, rect.top);
         return;
      }

      this.layers[0].setActive(false);
   }

   public final void setSinkEnabled(boolean enabled) {
      this.counterB.setEnabled(enabled);
   }

   public final void closeResult() {
      this.chainer.startClosing();
   }

   public final void showScoreResult(int value) {
      this.updateSprites();
      this.chainer.setMode(this, 3, value);
   }

   public final void setResultValue(int index, int value) {
      this.chainer.setValue(index, value);
   }

   public final void setChannelEnabled(int channel, boolean enabled) {
      this.animator.setChannelFlag(channel, enabled);
   }

   public final void drawSecond(Graphics renderer) {
      this.layers[1].draw(renderer);
   }

   public final void placeSecond(Rect rect) {
      if (rect.right != -1) {
         this.layers[1].setActive(true);
         this.layers[1].setPosition(rect.left, rect.top);
         return;
      }

      this.layers[1].setActive(false);
   }

   public final void selectResult(int index) {
      this.chainer.setSelection(index);
   }

   /**
    * Entry 0 of block 5's effects is cleared and then given object 0 of block 6 before the record
    * stage is set up and the detail opened.
    */
   public final void showRecordResult(int mode, int value) {
      this.updateSprites();
      this.blockEffects[5].assign(0, null);
      this.blockEffects[5].assign(0, this.blocks[6].getObject(0));
      this.animator.setupStage(this, 7, 0);
      this.chainer.setMode(this, 7, 0);
      this.openDetail(mode, value);
   }

   /**
    * Layers 1 to 7 are drawn from 7 down to 1, and their copies 16 to 22, positioned by
    * updateSweep, follow in the same reverse order.
    */
   public final void drawSweep(Graphics renderer) {
      this.layers[0].draw(renderer);
      for(int i = 6; i >= 0; --i) {
         this.layers[i + 1].draw(renderer);
      }
      this.layers[8].draw(renderer);
      for(int i = 6; i >= 0; --i) {
         this.layers[i + 16].draw(renderer);
      }
      this.layers[23].draw(renderer);
      this.layers[24].draw(renderer);
   }

   public final boolean isResultIntroDone() {
      return this.chainer.isIntroDone();
   }

   public final void scrollResult(int amount) {
      this.reset();
      this.chainer.moveCursor(amount);
   }

   public final void openDetail(int mode, int value) {
      this.animator.applyPieceSet(mode, value);
      this.chainer.setPhase(this, mode, value);
   }

   /**
    * Reversing the two draws swaps which of layers 0 and 1 appears on top.
    */
   public final void drawPair(Graphics renderer) {
      if (this.turnOrder == 1) {
         this.layers[0].draw(renderer);
         this.layers[1].draw(renderer);
      } else {
         this.layers[1].draw(renderer);
         this.layers[0].draw(renderer);
      }
   }

   public final boolean isResultDone() {
      return this.chainer.isOutroDone();
   }

   public final void showWinResult() {
      this.updateSprites();
      this.chainer.setMode(this, 4, 0);
      EncodedSprite.applyBounds(this.position, this.blocks[5].getAltBank(253));
   }

   public final void setResultCursor(int index) {
      this.chainer.setHighlightedRow(index);
   }

   public final void setSweepColumn(int id, int column) {
      this.sweeper.setColumn(id, column);
   }

   // The match screen draws the stage banner around its next preview under these names.
   public final void drawBack(Graphics renderer) {
      this.drawPair(renderer);
   }

   public final void drawFront(Graphics renderer) {
      this.drawHeader(renderer);
   }

   public final void drawHeader(Graphics renderer) {
      this.layers[2].draw(renderer);
      this.layers[3].draw(renderer);
   }

   public final void refreshResult() {
      this.reset();
      this.chainer.tickCounters();
   }

   public final void moveResultCursor(int index) {
      this.chainer.setHighlightedRow(index);
   }

   /**
    * Refreshes one page from cell id, then reads the page origin into position and updates layer
    * 10's offset, which decays across successive calls.
    */
   public final void updateCell(int id, int page) {
      this.reset();
      this.sweeper.setCell(id, page);
      this.animator.setCellState(id, page);
      this.flyer.setNextValue(id, page);
      this.setHighlight(id, page);
      this.sweeper.drawPoints(this.position);
      // when the origin moves, start a decaying shake towards the new place
      if (this.lastX != this.position.left || this.lastY != this.position.top) {
         // With no offset active the decay starts from the last origin. If one is still active,
         // the start also includes layer 10's offset and SHAKE_DECAY[shakeStep] times the previous
         // per-unit value.
         float fromX = this.lastX;
         float fromY = this.lastY;
         if (this.shakeStep > 0) {
            fromX = (float) this.layers[10].getOffsetX() + this.lastX + SHAKE_DECAY[this.shakeStep] * this.shakeX;
            fromY = (float) this.layers[10].getOffsetY() + this.lastY + SHAKE_DECAY[this.shakeStep] * this.shakeY;
         }

         // Dividing by 60 and then multiplying by the first factor, 15, makes the first offset a
         // quarter of the distance. Moving x from 100 to 160 gives shakeX -1, so the offsets over
         // six calls are -15, -8, -4, -2, -1 and 0.
         this.shakeX = (fromX - this.position.left) / 60.0F;
         this.shakeY = (fromY - this.position.top) / 60.0F;
         this.shakeStep = SHAKE_DECAY.length - 1;
      }

      // shakeStep 5 maps to index 0 (factor 15) and shakeStep 0 maps to index 5 (factor 0), so a
      // settled field keeps a zero offset.
      int step = SHAKE_DECAY.length - (this.shakeStep + 1);
      this.layers[10].setOffsetX((int) (SHAKE_DECAY[step] * this.shakeX));
      this.layers[10].setOffsetY((int) (SHAKE_DECAY[step] * this.shakeY));
      // The new origin becomes the reference for detecting the next move.
      this.lastX = this.position.left;
      this.lastY = this.position.top;
      if (this.shakeStep > 0) {
         --this.shakeStep;
      }
   }

   /**
    * Layer 10 is drawn first, so it sits beneath every other gauge layer.
    */
   public final void drawGauge(Graphics renderer) {
      this.layers[10].draw(renderer);
      this.layers[0].draw(renderer);
      this.layers[3].draw(renderer);
      this.layers[7].draw(renderer);
      this.layers[6].draw(renderer);
      this.layers[5].draw(renderer);
      this.layers[8].draw(renderer);
      this.layers[9].draw(renderer);
      this.layers[4].draw(renderer);
      this.layers[2].draw(renderer);
      this.layers[1].draw(renderer);
   }

   public final void showLoseResult() {
      this.updateSprites();
      this.chainer.setMode(this, 5, 0);
      EncodedSprite.applyBounds(this.position, this.blocks[5].getAltBank(253));
   }

   public final void setResultPage(int page) {
      this.chainer.setSelectedLine(page);
   }

   public final void playChannel(int channel, int value) {
      this.animator.setSpecialPiece(this, channel, value);
      this.dropper.update(this, channel, value);
   }

   public final void drawRanking(Graphics renderer) {
      this.layers[1].draw(renderer);
      this.layers[2].draw(renderer);
      this.layers[3].draw(renderer);
      this.layers[4].draw(renderer);
      this.layers[5].draw(renderer);
      for(int i = 6; i <= 9; ++i) {
         this.layers[i].draw(renderer);
      }
      this.layers[0].draw(renderer);
      this.layers[10].draw(renderer);
      this.layers[11].draw(renderer);
      this.layers[12].draw(renderer);
   }

   public final void redrawResult() {
      this.reset();
      this.chainer.tickCounters();
   }

   /**
    * Like openRanking but also sets up the stage, and hides layer 9 when no pattern value of 10 is
    * found, so it does not stay at an old place.
    */
   public final void showRankingResult(int value) {
      this.updateSprites();
      this.chainer.setMode(this, 21, value);
      this.animator.setupStage(this, 21, 0);
      boolean found = false;

      for(int i = 0; i < PatternTable.patterns[GameContext.slotStore.getRule()].length - 2; ++i) {
         if (PatternTable.patterns[GameContext.slotStore.getRule()][i] == 10) {
            this.chainer.drawRow(this.position, i);
            this.layers[9].setPosition(this.position.left, this.position.top);
            found = true;
         }
      }

      if (!found) {
         this.layers[9].setActive(false);
      }

      EncodedSprite.applyBounds(this.position, this.blocks[5].getAltBank(253));
   }

   public final void setupSelect(int count, int value) {
      this.updateSprites();
      this.cursor.setup(this);
      this.cursor.setStep(count);
      this.animator.setupStage(this, 13, 0);
      this.animator.setValue(value);
      this.dropper.apply(this, 1, 0);
      this.dropper.setValue(this, value);
      this.layers[10].setActive(false);
   }

   public final void showDrawResult() {
      this.updateSprites();
      this.chainer.setMode(this, 6, 0);
      EncodedSprite.applyBounds(this.position, this.blocks[5].getAltBank(253));
   }

   public final void setResultMode(int mode) {
      this.chainer.setFocus(mode);
   }

   /**
    * Channel 0 also moves the cursor selection to the same value.
    */
   public final void setChannelValue(int channel, int value) {
      this.animator.setSlotValue(channel, value);
      if (channel == 0) {
         this.setCursorSelection(value);
      }
   }

   public final void showFinalResult() {
      this.updateSprites();
      this.chainer.setMode(this, 8, 0);
      EncodedSprite.applyBounds(this.position, this.blocks[5].getAltBank(253));
      this.chainer.resetPanels(this);
   }

   public final void startResult(int mode) {
      this.reset();
      this.chainer.updateFrame(this, mode);
   }

   public final void updateResult() {
      this.reset();
      this.chainer.tickMeters();
   }

   public final void applyResult(int value) {
      this.chainer.updateButtons(this, value);
   }

   public final void finishResult() {
      this.chainer.clearTotal();
   }

   public final void selectSweep(int index) {
      this.sweeper.attachCell(this, index);
   }

   public final RegistryData getResultBlock() {
      return this.blocks[5];
   }

   public final void setTurnOrder(int turnOrder) {
      this.turnOrder = turnOrder;
   }

   public final void setLevel(int level) {
      this.animator.setSeventhValue(level);
   }

   public final boolean isSweepIdle() {
      return this.sweeper.isDone();
   }

   public final void setupCounter() {
      this.updateSprites();
      this.dropper.apply(this, 0, 0);
      this.animator.setupStage(this, 12, 0);
   }

   public final void setCursorSelection(int selection) {
      this.cursor.setBonus(selection);
   }

   public final void setBonus(int bonus) {
      this.animator.mapIndex(bonus);
   }

   public final boolean isCursorIdle() {
      return this.cursor.isReady();
   }

   public final void updateCursor() {
      this.cursor.advance();
   }

   /**
    * State 4 switches layer 10 back on after setupSelect turned it off.
    */
   public final void setCursorState(int state) {
      this.cursor.setState(state);
      if (state == 4) {
         this.layers[10].setActive(true);
      }
   }

   /**
    * Layers 23 and 24 are placed from sweep levels 1 and 0; the closing updateSweep places layers
    * 16 to 22 from the current sweep origin.
    */
   public final void setupSweep(int value) {
      this.updateSprites();
      this.dropper.apply(this, 2, 0);
      this.dropper.setFirst(value);
      this.sweeper.applyStage(this, 3, 0, 0);
      this.animator.setupStage(this, 14, 0);
      this.sweeper.drawLevel(this.position, 1);
      this.layers[23].setPosition(this.position.left, this.position.top);
      this.sweeper.drawLevel(this.position, 0);
      this.layers[24].setPosition(this.position.left, this.position.top);
      this.updateSweep();
   }

   public final boolean isCursorFinished() {
      return this.cursor.isFinished();
   }

   /**
    * Unlike setupGauge, the first slot only moves layers 6 and 11 and leaves their active state as
    * it was, while the second slot still shows or hides 7 and 12.
    */
   public final void refreshGauge() {
      this.gauge.blinkSlots();
      this.reset();
      this.gauge.drawSlot(this.position, 1);
      if (this.position.right > 0) {
         this.layers[6].setPosition(this.position.left, this.position.top);
         this.layers[11].setPosition(this.position.left, this.position.top);
      }

      this.gauge.drawSlot(this.position, 2);
      if (this.position.right > 0) {
         this.layers[7].setPosition(this.position.left, this.position.top);
         this.layers[7].setActive(true);
         this.layers[12].setPosition(this.position.left, this.position.top);
         this.layers[12].setActive(true);
      } else {
         this.layers[7].setActive(false);
         this.layers[12].setActive(false);
      }

      this.gauge.layoutSlots(this);
   }

   public final void setupCounterMode(int mode) {
      this.updateSprites();
      this.dropper.apply(this, 3, mode);
      this.animator.setupStage(this, 18, mode);
   }

   /**
    * Every phase goes to the sink; phase 1 also starts the releasable and the handler, which
    * exitPhase finishes for the same phase.
    */
   public final void enterPhase(int phase) {
      this.counterB.handleEvent(this, phase);
      if (phase == 1) {
         this.counterC.start(this);
         this.counterA.start(this);
      }
   }

   /**
    * Returns the sweeper's updateRoutes result after repositioning the copy layers and setting
    * channel visibility.
    */
   public final boolean updateSweep() {
      this.reset();
      boolean idle = this.sweeper.updateRoutes(this);
      this.sweeper.drawTime(this.position);
      int originX = this.position.left;
      int originY = this.position.top;

      // layers 16..22 follow layers 1..7 relative to the sweep origin
      for(int i = 0; i < 7; ++i) {
         int offsetX = this.layers[i + 1].getOffsetX();
         int offsetY = this.layers[i + 1].getOffsetY();
         this.layers[i + 16].setPosition(offsetX + originX, offsetY + originY);
      }

      // Channels 1 to 6 follow sweep columns 0 to 5; channel 0 is left unchanged.
      for(int i = 1; i < 7; ++i) {
         this.animator.setChannelVisible(i, this.sweeper.isColumnSet(i - 1));
      }

      return idle;
   }

   public final void startUnlockNoticeA() {
      this.chainer.rankView.startNoticeA();
   }

   /**
    * Mirrors enterPhase: the sink hears every phase and the other two helpers are finished only
    * for phase 1.
    */
   public final void exitPhase(int phase) {
      this.counterB.notifyEvent(this, phase);
      if (phase == 1) {
         this.counterC.finish(this);
         this.counterA.finish(this);
      }
   }

   public final void startUnlockNoticeB() {
      this.chainer.rankView.startNoticeB();
   }

   /**
    * Phase 1 also resets the releasable and advances the handler; other phases only set the sink's
    * mode.
    */
   public final void updatePhase(int phase) {
      this.counterB.setMode(phase);
      if (phase == 1) {
         this.counterC.reset();
         this.counterA.update(this);
      }
   }

   public final void updateRankView() {
      this.chainer.rankView.updateSpeed();
   }

   public final boolean isRankViewFinished() {
      return !this.chainer.rankView.isAnimating();
   }
}
