/*
 * Disposes of a loaded result by releasing it when it is a TextureBlock; any other object is left
 * alone.
 */
package jp.calvotor.puyo15th.resource.android;

import jp.calvotor.puyo15th.base_d.android.TextureBlock;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class ResourceReleaser implements ResultHandler {
    @Override
    public final void accept(Object object) {
        if (object instanceof TextureBlock) ((TextureBlock) object).release();
    }
}
