/*
 * Layer group holding stage graphics from two resource caches. The first cache feeds three
 * bindings on a RegistryData view, and the second holds a byte table for SinTable. Five
 * EncodedSprites read from that view and are placed into layers. applyEffectAt queues load
 * commands for caches not yet built. buildLayers or prepareLayers then bind the loaded data once
 * each, guarded by the two built flags. The setup methods place sprites and the draw methods
 * render them. setSlotFlag resets layers and bindings so the whole cycle can run again.
 */
package jp.calvotor.puyo15th.k.e.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class PuyoStage extends LayerGroup
{
    /**
     * Its length, 5, is passed to the superclass as the layer count, which is why layers 0 to 4
     * exist.
     */
    private static final int[] FRAME_DURATIONS = { 1, 1, 1, 1, 1 };
    private final ResourceCache[] layers5;
    final RegistryData stageView;
    private final ByteArrayBufferBinding boardSprite;
    private final ByteRegistry chainSprite;
    private final ObjectBufferBinding bottomSprite;
    private boolean topLayerBuilt;
    private boolean bottomLayerBuilt;
    private EncodedSprite[] effectBoards;

    public PuyoStage(final RendererFactory factory,
                     final ResultHandler resourceListener)
    {
        super(FRAME_DURATIONS.length, FRAME_DURATIONS);
        this.layers5 = new ResourceCache[2];

        this.layers5[0] = new ResourceCache(resourceListener, 10, 5);
        this.layers5[1] = new ResourceCache(resourceListener, 1, 3);

        // The three bindings are opened from this view, and the factory receives it as resource 0.
        this.stageView = new RegistryData(3, 5, 2);
        this.boardSprite = this.stageView.openBankReader();
        this.chainSprite = this.stageView.openRegistry();
        this.bottomSprite = this.stageView.openArrayReader();
        factory.setResource(0, this.stageView);

        this.topLayerBuilt = false;
        this.bottomLayerBuilt = false;

        // All five boards read through stageView, so they can draw only after buildTopLayer has
        // bound its data.
        this.effectBoards = new EncodedSprite[5];
        for (int i = 0; i < 5; ++i)
        {
            this.effectBoards[i] = new EncodedSprite();
            this.effectBoards[i].setRegistry(this.stageView);
        }
    }

    public static void loadStaticResources()
    {
        GameContext.resourceLoader.requestLoad(GameContext.fontManager, 0, 0);
        GameContext.resourceLoader.requestLoad(GameContext.fontManager, 2, 0);
        GameContext.resourceLoader.requestLoad(GameContext.fontManager, 6, 0);
    }

    public static void releaseStaticResources()
    {
        GameContext.resourceLoader.release(0, false);
    }

    private void buildTopLayer()
    {
        // The flag guard means calling both buildLayers and prepareLayers binds each range only
        // once.
        if (this.topLayerBuilt) { return; }
        ResourceCache resource = this.layers5[0];
        this.boardSprite.bind(0, resource, 0, 3);
        this.chainSprite.bind(0, resource, 3, 5);
        this.bottomSprite.bind(0, resource, 8, 2);
        this.topLayerBuilt = true;
    }

    private void buildBottomLayer()
    {
        if (this.bottomLayerBuilt) { return; }
        // Entry 0 of the second cache must be a byte array, or the cast throws.
        SinTable.loadTable((byte[])this.layers5[1].get(0));
        this.bottomLayerBuilt = true;
    }

    @Override
    public final void setSlotFlag(final int slot, final boolean value)
    {
        // Both arguments are used differently: slot is ignored, and value only reaches clear and
        // the final release. Layer 1 is not reset here.
        this.layers[0].reset();
        this.layers[3].reset();
        this.layers[4].reset();

        // バインダをリセット
        if (this.topLayerBuilt)
        {
            this.bottomSprite.release();
            this.chainSprite.release();
            this.boardSprite.release();
        }

        this.layers5[0].clear(value);
        this.topLayerBuilt = false;
        if (this.bottomLayerBuilt)
        {
            this.layers5[1].clear(value);
            this.bottomLayerBuilt = false;
        }

        // Only a false value, as from LoadingScene.reset, also releases every resource loader
        // slot.
        if (!value)
        {
            GameContext.resourceLoader.release(-1, value);
        }
    }

    @Override
    public final void applyEffect(final ResourceLoader loader, final int slot)
    {
        // The slot is ignored. Only caches still holding commands are queued again, which is the
        // reload path used after a pause.
        for (int i = 0; i < this.layers5.length; ++i)
        {
            if (this.layers5[i].hasCommands())
            {
                loader.enqueue(this.layers5[i]);
            }
        }
    }

    @Override
    public final void applyEffectAt(final ResourceLoader loader, final int timing, final int slot)
    {
        if (!this.topLayerBuilt)
        {
            // Each unbuilt cache gets a fresh command log and is queued. Once built, it is skipped
            // until setSlotFlag clears the flag.
            CommandLog log = this.layers5[0].getCommandLog(true);
            log.push(  4096, 4);
            log.push( 12288, 3);
            log.push( 12288, 5);
            log.push( 13312, 2);
            log.push(  8192, 0);
            loader.enqueue(this.layers5[0]);
        }
        if (!this.bottomLayerBuilt)
        {
            CommandLog log = this.layers5[1].getCommandLog(true);
            log.push(  4096, 2);
            log.push( 12288, 1);
            log.push(  8192, 0);
            loader.enqueue(this.layers5[1]);
        }
    }

    public final void drawScaledEffect(final Graphics g, final float ratio)
    {
        g.bindTextureAndFlush();
        final EncodedSprite bg = this.effectBoards[0];
        // Scales are fixed point with 4096 meaning 1.0. Example: a ratio of 1.5 gives 6144 on both
        // axes.
        int fixedRatio = (int)(ratio * (1 << 12));
        bg.setScale(fixedRatio, fixedRatio);
        this.layers[0].draw(g);
    }

    public final void drawEffect(final Graphics g, final int x, final int y)
    {
        g.bindTextureAndFlush();
        final EncodedSprite bg = this.effectBoards[1];
        bg.setScale(1 << 12, 1 << 12);
        // Renders board 1 directly at the given point, without drawing its layer.
        bg.render(g, x, y);
    }

    /**
     * draw under the name the rule select screen uses while it waits for a load, as the other
     * selection screens draw this group in theirs.
     */
    public final void send(final Graphics g)
    {
        this.draw(g);
    }

    public final void drawChainEffect(final Graphics g)
    {
        if (this.topLayerBuilt)
        {
            // Layer 3 is updated and drawn only while the top cache's data is bound.
            this.layers[3].updateAll();
            this.layers[3].draw(g);
        }
    }

    public final void prepareLayers()
    {
        // Only caches that still have commands are bound, matching what applyEffect queued.
        if (this.layers5[0].hasCommands())
        {
            this.buildTopLayer();
        }
        if (this.layers5[1].hasCommands())
        {
            this.buildBottomLayer();
        }
    }

    public final void drawOverlay(final Graphics g)
    {
        if (this.topLayerBuilt)
        {
            this.layers[4].updateAll();
            g.bindTextureAndFlush();
            this.layers[4].draw(g);
            // The clip is reset to 640 by 480 after the overlay.
            g.setClip(0, 0, 640, 480);
        }
    }

    public final void buildLayers()
    {
        this.buildTopLayer();
        this.buildBottomLayer();
    }

    public final void setupBoardSprites()
    {
        {
            // Board 0 goes into layer 0 with animation 1, and board 1 into layer 1 with animation
            // 0. Both are reset first.
            final Sprite sprite = this.layers[0];
            sprite.reset();
            final EncodedSprite bg = this.effectBoards[0];
            bg.reset();
            bg.setAnimation(1);
            sprite.add(bg);
        }
        {
            final Sprite sprite = this.layers[1];
            sprite.reset();
            final EncodedSprite bg = this.effectBoards[1];
            bg.reset();
            bg.setAnimation(0);
            sprite.add(bg);
        }
    }

    public final void setupChainSprites()
    {
        // Board 3 with animation 4 is what drawChainEffect updates and draws.
        final Sprite sprite = this.layers[3];
        sprite.reset();
        final EncodedSprite bg = this.effectBoards[3];
        bg.reset();
        bg.setAnimation(4);
        sprite.add(bg);
    }

    public final void setupEffectSprites()
    {
        // Board 4 with animation 2 is what drawOverlay updates and draws.
        final Sprite sprite = this.layers[4];
        sprite.reset();
        final EncodedSprite bg = this.effectBoards[4];
        bg.reset();
        bg.setAnimation(2);
        sprite.add(bg);
    }
}
