/*
 * Builds CommandRenderer instances over a SlotTable whose slot 0 holds the GlScreen given to
 * create; each renderer reads that slot in bindTextureAndFlush.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.base_d.android.GlScreen;

public class CommandRendererFactory extends SlotTable {

    /** DEBUG TAG. */
    private static final String TAG = "jp.calvotor.puyo15th.i.c.b.g";

    private CommandRendererFactory(final GlScreen screen) {
        super.setBinding(0, screen);
    }

    /**
     * 生成.
     * 
     * @param texBlock
     *            texBlock
     * @return RendererFactory
     */
    public static RendererFactory create(final GlScreen texBlock) {
        RendererFactory cmdRendererFactory = new CommandRendererFactory(texBlock);

        return cmdRendererFactory;
    }

    @Override
    public final Graphics createRenderer() {
        // Each call returns a new renderer with its own CommandBuffer; all of them read this
        // table's slots.
        return new CommandRenderer(this);
    }
}
