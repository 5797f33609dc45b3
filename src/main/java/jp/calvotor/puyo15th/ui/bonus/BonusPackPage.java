/*
 * Builds a fifteen-layer page of bar rows and slots and drives its asset loading through one
 * ResourceCache. The constructor places five bar sprites, their labels, six slot sprites and
 * labels, a title and a footer in fixed layers. update reloads and codes them all from a
 * RegistryData and stacks the bar rows vertically. applyEffectAt writes a fresh three-command
 * script into the cache's log and enqueues it, applyEffect re-enqueues it while commands remain,
 * and setSlotFlag clears it. loadImages copies two cached byte arrays out.
 */
package jp.calvotor.puyo15th.ui.bonus;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class BonusPackPage
  extends LayerGroup
{
  private static final int[] sceneCode = { 3390 };
  private static final String lineBreak = "\n";
  private static final String[] messages = { "■全パックまとめてオープン", "DC消費でオープンできます。", "※個別にｵｰﾌﾟﾝするよりﾁｮｯﾄお得♪" };
  /**
   * One entry per layer, fifteen in all to match the count passed to super. Entries 10 and 11
   * equal the sprites the constructor adds to those layers: six slot sprites, and six labels plus
   * title and footer.
   */
  private static final int[] slotCounts = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 6, 8, 1, 1, 1 };
  private final ResourceCache layer;
  private byte[][] imageData;
  private EncodedSprite[] barSprites;
  private PositionedSprite[] barLabels;
  private PositionedSprite[] slotSprites;
  private PositionedSprite[] slotLabels;
  private EncodedSprite titleSprite;
  private PositionedSprite footerLabel;
  
  public BonusPackPage(ResultHandler paramResultHandler)
  {
    super(15, slotCounts);
    layer = new ResourceCache(paramResultHandler, 2, 3);
    imageData = new byte[2][];
    barSprites = new EncodedSprite[5];
    barLabels = new PositionedSprite[5];
    for (int i = 0; i < barSprites.length; i++)
    {
      barSprites[i] = new EncodedSprite();
      barLabels[i] = new PositionedSprite();
    }
    slotSprites = new PositionedSprite[6];
    slotLabels = new PositionedSprite[6];
    for (int i = 0; i < slotSprites.length; i++)
    {
      slotSprites[i] = new PositionedSprite();
      slotLabels[i] = new PositionedSprite();
    }
    titleSprite = new EncodedSprite();
    footerLabel = new PositionedSprite();
    // Bar i goes to layer i and its label to layer i + 5, so each row has its own pair of layers
    // that update can shift together.
    for (int i = 0; i < barSprites.length; i++)
    {
      layers[(i + 0)].add(barSprites[i]);
      layers[(i + 5)].add(barLabels[i]);
    }
    for (int i = 0; i < slotSprites.length; i++)
    {
      layers[10].add(slotSprites[i]);
      layers[11].add(slotLabels[i]);
    }
    layers[11].add(titleSprite);
    layers[11].add(footerLabel);
  }
  
  @Override
  public final void setSlotFlag(int paramInt, boolean paramBoolean)
  {
    layer.clear(paramBoolean);
  }
  
  @Override
  public final void applyEffect(ResourceLoader paramResourceLoader, int paramInt)
  {
    if (layer.hasCommands()) {
      paramResourceLoader.enqueue(layer);
    }
  }
  
  @Override
  public final void applyEffectAt(ResourceLoader paramResourceLoader, int paramInt1, int paramInt2)
  {
    // Clearing the log makes each call enqueue just these three commands instead of appending to
    // an earlier script. sceneCode has only index 0, so any other paramInt1 throws, and paramInt2
    // is not read.
    CommandLog localCommandLog = layer.getCommandLog(true);
    localCommandLog.clear();
    localCommandLog.push(4096, sceneCode[paramInt1]);
    localCommandLog.push(12288, 2);
    localCommandLog.push(8192, 0);
    paramResourceLoader.enqueue(layer);
  }
  
  public final void update(RegistryData paramRegistryData)
  {
    for (int i = 0; i < barSprites.length; i++)
    {
      barSprites[i].reset();
      barSprites[i].load(paramRegistryData);
      barSprites[i].setCode(134);
      barLabels[i].reset();
      barLabels[i].load(paramRegistryData);
      barLabels[i].setCode(141);
    }
    Rect localRect = new Rect();
    for (int i = 0; i < slotSprites.length; i++)
    {
      slotSprites[i].reset();
      slotSprites[i].load(paramRegistryData);
      slotSprites[i].setCode(172);
      // The same origin rectangle from alternate bank 147 is applied to every slot sprite, so all
      // six start at one position.
      EncodedSprite.applyOrigin(localRect, paramRegistryData.getAltBank(147));
      slotSprites[i].setPosition(localRect.left, localRect.top);
      slotSprites[i].setVisible(false);
      slotLabels[i].reset();
      slotLabels[i].load(paramRegistryData);
      slotLabels[i].setCode(172);
      slotSprites[i].setVisible(false);
    }
    titleSprite.reset();
    titleSprite.load(paramRegistryData);
    footerLabel.reset();
    footerLabel.load(paramRegistryData);
    // Each bar row and its label sit 31 pixels below the previous one.
    for (int i = 0; i < barSprites.length; i++)
    {
      Sprite localSprite = layers[(i + 0)];
      // Row 4, for example, gets y = 124 on both layer 4 and layer 9.
      int j = i * 31;
      localSprite.setY(j);
      layers[(i + 5)].setY(j);
    }
  }
  
  /**
   * Copies cache entries 0 and 1 into imageData; the cast throws ClassCastException if an entry
   * holds something other than a byte array.
   */
  public final void loadImages()
  {
    imageData[0] = ((byte[])layer.get(0));
    imageData[1] = ((byte[])layer.get(1));
  }
}
