/*
 * Runs a three-layer menu whose assets come from one ResourceCache and are exposed through a
 * RegistryData board registered with the renderer factory under binding 3. While the screen is not
 * finished, applyEffectAt writes a five-command script and enqueues the cache. ensureBuilt then
 * maps the cache into the board's three readers through buildLayout, which marks the screen
 * finished. The select methods ask BonusMenuController to fill a layer and then activate it.
 * setSlotFlag clears the readers and cache and allows a rebuild.
 */
package jp.calvotor.puyo15th.ui.bonus.menu;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class BonusMenuScreen
  extends LayerGroup
{
  private static final int[] slotOffsets = { 2, 1, 9 };
  /**
   * Its entry count of 15 matches the 2 + 10 + 3 entries that buildLayout maps, and the same split
   * is given to the board.
   */
  private final ResourceCache[] layers4 = new ResourceCache[1];
  final RegistryData board;
  private final ByteArrayBufferBinding titleDisplay;
  private final ByteRegistry textDisplay;
  private final ObjectBufferBinding iconDisplay;
  /**
   * True once buildLayout has run; it blocks further builds and new scripts until setSlotFlag
   * clears it.
   */
  private boolean finished;
  private BonusMenuController choiceMenu;
  
  public BonusMenuScreen(RendererFactory paramRendererFactory, ResultHandler paramResultHandler, ChoiceIndexProvider paramChoiceIndexProvider)
  {
    super(3, slotOffsets);
    layers4[0] = new ResourceCache(paramResultHandler, 15, 5);
    board = new RegistryData(2, 10, 3);
    titleDisplay = board.openBankReader();
    textDisplay = board.openRegistry();
    iconDisplay = board.openArrayReader();
    paramRendererFactory.setBinding(3, board);
    finished = false;
    // Created last because the controller loads its sprites from board, which must already exist.
    choiceMenu = new BonusMenuController(this, paramChoiceIndexProvider);
  }
  
  @Override
  public final void setSlotFlag(int paramInt, boolean paramBoolean)
  {
    titleDisplay.clear();
    textDisplay.clear();
    iconDisplay.clear();
    layers4[0].clear(paramBoolean);
    finished = false;
  }
  
  @Override
  public final void applyEffect(ResourceLoader paramResourceLoader, int paramInt)
  {
    for (int i = 0; i < layers4.length; i++) {
      if (layers4[i].hasCommands()) {
        paramResourceLoader.enqueue(layers4[i]);
      }
    }
  }
  
  @Override
  public final void applyEffectAt(ResourceLoader paramResourceLoader, int paramInt1, int paramInt2)
  {
    if (finished) {
      return;
    }
    // Resets the three readers, the cache and finished before the new script is written.
    setSlotFlag(0, false);
    CommandLog localCommandLog = layers4[0].getCommandLog(true);
    localCommandLog.clear();
    localCommandLog.push(4096, 3000);
    localCommandLog.push(12288, 2);
    localCommandLog.push(12288, 10);
    localCommandLog.push(13312, 3);
    localCommandLog.push(8192, 0);
    paramResourceLoader.enqueue(layers4[0]);
    setTopVisible(false);
    setSecondVisible(false);
  }
  
  @Override
  public final void draw(Graphics paramGraphics)
  {
    super.draw(paramGraphics);
  }
  
  public final void setTopVisible(boolean paramBoolean)
  {
    layers[0].setActive(paramBoolean);
  }
  
  public final void setSecondVisible(boolean paramBoolean)
  {
    layers[1].setActive(paramBoolean);
  }
  
  public final void setThirdVisible(boolean paramBoolean)
  {
    layers[2].setActive(paramBoolean);
  }
  
  public final void buildLayout()
  {
    if (finished) {
      return;
    }
    ResourceCache localResourceCache = layers4[0];
    // Cache entries 0-1 go to the bank reader, 2-11 to the registry and 12-14 to the array reader.
    titleDisplay.assignRange(0, localResourceCache, 0, 2);
    textDisplay.assignRange(0, localResourceCache, 2, 10);
    iconDisplay.assignRange(0, localResourceCache, 12, 3);
    finished = true;
  }
  
  public final void ensureBuilt()
  {
    // buildLayout returns early once finished, so repeated calls map the ranges only once.
    for (int i = 0; i < layers4.length; i++) {
      if (layers4[i].hasCommands()) {
        buildLayout();
      }
    }
  }
  
  public final void selectFirst()
  {
    choiceMenu.applyState(this, 0);
    setTopVisible(true);
  }
  
  public final boolean isChoiceDone()
  {
    return choiceMenu.isReady();
  }
  
  public final void selectSecond()
  {
    choiceMenu.applyState(this, 1);
    setTopVisible(true);
  }
  
  public final void selectThird()
  {
    choiceMenu.applyState(this, 2);
    setSecondVisible(true);
  }
  
  public final void selectFourth()
  {
    choiceMenu.applyState(this, 3);
    setThirdVisible(true);
  }
}
