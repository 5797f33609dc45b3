package jp.calvotor.puyo15th.layer;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.sprite.Sprite;

/**
 * レイヤーを複数操作するクラス
 */
public abstract class LayerGroup implements Handler2 {
    private final int MAX_LP; // レイヤーの数
    public final Sprite[] mLp; // レイヤー

    /**
     * nSpriteSize needs at least nLp entries; entry i sets the capacity of sprite i.
     */
    public LayerGroup(int nLp, int[] nSpriteSize) {
        MAX_LP = nLp;
        mLp = new Sprite[MAX_LP];
        for (int i = 0; i < MAX_LP; i++)
            mLp[i] = new Sprite(nSpriteSize[i]);
    }

    public final void init() {
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].reset();
        }
    }

    // 描画処理
    public void draw(Graphics g) {
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].draw(g);
        }
    }

    // 全レイヤーの更新処理
    public void reset() {
        // This ticks every layer's shapes rather than clearing them; init() does the clearing.
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].updateAll();
        }
    }

}
