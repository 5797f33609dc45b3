/*
 * Shows one frame from a FrameTable on a single sprite in a one-layer group. showFrame picks the
 * frame list and row, and applyInfo rebinds the sprite to block 5 of a PlayField. The three loader
 * overrides are empty, so this page never enqueues resources.
 */
package jp.calvotor.puyo15th.ui.bonus;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.playfield.PlayField;

public final class BonusGaugePage
  extends LayerGroup
{
  private static final int[] columns = { 3 };
  private FrameTable source;
  private EncodedSprite sprite;
  
  public BonusGaugePage(FrameTable paramFrameTable)
  {
    super(1, columns);
    source = paramFrameTable;
    sprite = new EncodedSprite();
    layers[0].add(sprite);
  }
  
  /**
   * paramInt1 selects the list (0 to 4 in DefaultFrameTable) and paramInt2 the row, whose two
   * values become code and index. For example, showFrame(2, 4) reads comboFrames[4] = {203, 4}. A
   * row outside the list throws ArrayIndexOutOfBoundsException.
   */
  public final void showFrame(int paramInt1, int paramInt2)
  {
    int[][] arrayOfInt1 = source.getFrames(paramInt1);
    sprite.setCode(arrayOfInt1[paramInt2][0]);
    sprite.setIndex(arrayOfInt1[paramInt2][1]);
    sprite.setVisible(false);
    sprite.setEnabled(true);
  }
  
  @Override
  public final void setSlotFlag(int paramInt, boolean paramBoolean) {}
  
  @Override
  public final void applyEffect(ResourceLoader paramResourceLoader, int paramInt) {}
  
  @Override
  public final void applyEffectAt(ResourceLoader paramResourceLoader, int paramInt1, int paramInt2) {}
  
  public final void applyInfo(PlayField paramPlayField)
  {
    sprite.reset();
    sprite.setSource(paramPlayField.getBlock(5));
    sprite.setEnabled(false);
  }
}
