/*
 * Fills the layers of a BonusMenuScreen according to a state number passed by the screen's select
 * methods. States 0 and 1 put a randomly chosen choice sprite into layer 0, and state 2 empties
 * layer 1. State 3 draws the dot-separated number from the activity name into layer 2, one digit
 * cell per position. The constructor pre-creates four sprites and nine labels, loads them from the
 * screen's board and hides all three layers. isReady reports on the first sprite.
 */
package jp.calvotor.puyo15th.ui.bonus.menu;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.math.Rect;

public final class BonusMenuController
{
  private ChoiceIndexProvider provider;
  private EncodedSprite[] sprites;
  private PositionedSprite[] labels;
  
  public BonusMenuController(BonusMenuScreen paramBonusMenuScreen, ChoiceIndexProvider paramChoiceIndexProvider)
  {
    provider = paramChoiceIndexProvider;
    sprites = new EncodedSprite[4];
    for (int i = 0; i < sprites.length; i++)
    {
      sprites[i] = new EncodedSprite();
      sprites[i].load(paramBonusMenuScreen.board);
    }
    labels = new PositionedSprite[9];
    for (int i = 0; i < labels.length; i++)
    {
      labels[i] = new PositionedSprite();
      labels[i].load(paramBonusMenuScreen.board);
    }
    paramBonusMenuScreen.setTopVisible(false);
    paramBonusMenuScreen.setSecondVisible(false);
    paramBonusMenuScreen.setThirdVisible(false);
  }
  
  final void applyState(BonusMenuScreen paramBonusMenuScreen, int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      // States 0 and 1 both clear layer 0 before adding their sprite, so only one choice shows
      // there at a time. The provider flag is true when getRandom2(2) returns 0; with
      // ButtonIndexMap that gives code 0 rather than 4.
      paramBonusMenuScreen.layers[0].clear();
      EncodedSprite localEncodedSprite = sprites[0];
      localEncodedSprite.reset();
      localEncodedSprite.setCode(provider.firstIndex(MathUtils.getRandom2(2) == 0));
      paramBonusMenuScreen.layers[0].add(localEncodedSprite);
      break;
    case 1: 
      paramBonusMenuScreen.layers[0].clear();
      sprites[1].reset();
      // With ButtonIndexMap this picks code 2 or 5.
      sprites[1].setCode(provider.secondIndex(MathUtils.getRandom2(2) == 0));
      paramBonusMenuScreen.layers[0].add(sprites[1]);
      break;
    case 2: 
      // Nothing is added after the clear, so the layer the screen activates afterwards stays
      // blank.
      paramBonusMenuScreen.layers[1].clear();
      break;
    case 3: 
      Sprite localSprite = paramBonusMenuScreen.layers[2];
      localSprite.clear();
      // Version number "major.minor.patch" drawn as digit cells, one cell width apart.
      int i = 0;
      // The name must hold at least three dot-separated integers, or the array index or parseInt
      // throws.
      String str = GameContext.baseActivity.getName();
      String[] arrayOfString = str.split("\\.");
      PositionedSprite localPositionedSprite = labels[0];
      localPositionedSprite.reset();
      localPositionedSprite.setCode(7);
      localPositionedSprite.setEnabled(false);
      // Every label in this state shows only when DebugLog.DEBUG_COPY is true, and all of them are
      // disabled either way.
      localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
      localSprite.add(localPositionedSprite);
      byte[] arrayOfByte = paramBonusMenuScreen.board.getAltBank(8);
      Rect localRect1 = new Rect();
      // Alternate bank 8 gives the origin shared by all digit cells. Bank 9 gives a rectangle
      // whose right edge serves as the cell width w.
      EncodedSprite.applyRect(localRect1, arrayOfByte, 0);
      arrayOfByte = paramBonusMenuScreen.board.getAltBank(9);
      Rect localRect2 = new Rect();
      EncodedSprite.applyRect(localRect2, arrayOfByte, 0);
      int j = Integer.parseInt(arrayOfString[0]);
      localPositionedSprite = labels[1];
      localPositionedSprite.reset();
      localPositionedSprite.setCodeAndFrame(9, j);
      localPositionedSprite.setPosition(localRect1.left, localRect1.top);
      // i counts cells, so cell n sits at n * w. For "1.2.15" the cells are 1, frame 10, 2, frame
      // 10, 1, 5 at offsets 0 through 5w.
      localPositionedSprite.setOffsetX2(localRect2.right * i++);
      localPositionedSprite.setEnabled(false);
      localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
      localSprite.add(localPositionedSprite);
      localPositionedSprite = labels[2];
      localPositionedSprite.reset();
      // Frame 10 fills the separator positions between numbers. Major and minor are each passed
      // straight through as a single frame.
      localPositionedSprite.setCodeAndFrame(9, 10);
      localPositionedSprite.setPosition(localRect1.left, localRect1.top);
      localPositionedSprite.setOffsetX2(localRect2.right * i++);
      localPositionedSprite.setEnabled(false);
      localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
      localSprite.add(localPositionedSprite);
      j = Integer.parseInt(arrayOfString[1]);
      localPositionedSprite = labels[3];
      localPositionedSprite.reset();
      localPositionedSprite.setCodeAndFrame(9, j);
      localPositionedSprite.setPosition(localRect1.left, localRect1.top);
      localPositionedSprite.setOffsetX2(localRect2.right * i++);
      localPositionedSprite.setEnabled(false);
      localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
      localSprite.add(localPositionedSprite);
      localPositionedSprite = labels[4];
      localPositionedSprite.reset();
      localPositionedSprite.setCodeAndFrame(9, 10);
      localPositionedSprite.setPosition(localRect1.left, localRect1.top);
      localPositionedSprite.setOffsetX2(localRect2.right * i++);
      localPositionedSprite.setEnabled(false);
      localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
      localSprite.add(localPositionedSprite);
      j = Integer.parseInt(arrayOfString[2]);
      // A patch value of 10 or more is split into tens and units across labels 5 and 6; for
      // example, 15 gives frames 1 and 5.
      if (j < 10)
      {
        localPositionedSprite = labels[5];
        localPositionedSprite.reset();
        localPositionedSprite.setCodeAndFrame(9, j);
        localPositionedSprite.setPosition(localRect1.left, localRect1.top);
        localPositionedSprite.setOffsetX2(localRect2.right * i++);
        localPositionedSprite.setEnabled(false);
        localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
        localSprite.add(localPositionedSprite);
      }
      else
      {
        localPositionedSprite = labels[5];
        localPositionedSprite.reset();
        localPositionedSprite.setCodeAndFrame(9, j / 10);
        localPositionedSprite.setPosition(localRect1.left, localRect1.top);
        localPositionedSprite.setOffsetX2(localRect2.right * i++);
        localPositionedSprite.setEnabled(false);
        localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
        localSprite.add(localPositionedSprite);
        localPositionedSprite = labels[6];
        localPositionedSprite.reset();
        localPositionedSprite.setCodeAndFrame(9, j % 10);
        localPositionedSprite.setPosition(localRect1.left, localRect1.top);
        localPositionedSprite.setOffsetX2(localRect2.right * i++);
        localPositionedSprite.setEnabled(false);
        localPositionedSprite.setVisible(DebugLog.DEBUG_COPY);
        localSprite.add(localPositionedSprite);
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Readiness follows only the first choice sprite, whichever state was applied last.
   */
  public final boolean isReady()
  {
    return sprites[0].isReady();
  }
}
