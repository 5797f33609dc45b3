/*
 * Extends NoButtonPadInput so that a true isReady() also plays sound 27 and a true allowsRepeat()
 * plays sound 24, returning the parent's result unchanged. PuyoSpawnSelector gives it to its
 * cursor in every setup except mode 0 without the flag.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.input2.IdentityKeyState;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * 入力成立時に効果音を鳴らすクラス。
 */
public final class SoundSpawnSelector extends NoButtonPadInput {
  
  public SoundSpawnSelector(IdentityKeyState manager) {
    super(manager);
  }
  
  /**
   * 成立したら効果音を再生する。
   */
  @Override
  public final boolean isReady() {
    if (super.isReady()) {
      GameContext.resourceLoader.getSoundPlayer().play(27);
      return true;
    } else {
      return false;
    }
  }

  /**
   * 成立したら効果音を再生する。
   */
  @Override
  public final boolean allowsRepeat() {
    if (super.allowsRepeat()) {
      GameContext.resourceLoader.getSoundPlayer().play(24);
      return true;
    } else {
      return false;
    }
  }
}
