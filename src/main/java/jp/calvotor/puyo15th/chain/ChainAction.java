/*
 * Contract for a SerialEntity that also exposes one no-argument perform step.
 */
package jp.calvotor.puyo15th.chain;

import jp.calvotor.puyo15th.util.serial.SerialEntity;

public interface ChainAction extends SerialEntity
{
  public void perform();
}
