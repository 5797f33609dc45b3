/*
 * Contract through which a layer group takes slot flag changes and effect requests, either for the
 * whole group or for one layer index lp.
 */
package jp.calvotor.puyo15th.layer;

import jp.calvotor.puyo15th.f.loader.ResourceLoader;

public interface ResourceHandler {

    public void setSlotFlag(int slotId, boolean enabled);// スロットフラグ変更

    public void applyEffect(ResourceLoader bundle, int effect);// エフェクト設定

    public void applyEffectAt(ResourceLoader bundle, int effect, int lp);// エフェクト設定
}
