package jp.calvotor.puyo15th.base_d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.CommandRendererFactory;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.resource.android.ResourceReleaser;
import jp.calvotor.puyo15th.resource.android.ZipResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The test plays the GL thread: it creates the surface and draws frames, as GLSurfaceView would
 * on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {
    /** The engine's activity with nothing added; the game's own activity extends it the same way. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(2048, 2048, false, false, true);
        }
    }

    private Host host;
    private GameRenderer renderer;
    private GlScreen screen;

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Host.class).create().get();
        host.setSurfaceSize(640, 480, 0);
        host.recreateSurfaceView();
        renderer = (GameRenderer) field(host.glView, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        screen = renderer.getGameManager();
        // As the activity's onResume does: frame timing starts afresh, nothing is stalled.
        FrameTimer.init();
    }

    private void drawFramesWhile(BooleanSupplier busy) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (busy.getAsBoolean()) {
            assertTrue("no texture arrived", System.currentTimeMillis() < end);
            renderer.onDrawFrame(null);
            Thread.sleep(2);
        }
    }

    @Test
    public void imagesOfAnAssetReachTheAtlasAsFramesAreDrawn() throws Exception {
        ResourceLoader loader = new ResourceLoader(new ZipResourceLoader(host));
        ResourceCache cache = new ResourceCache(new ResourceReleaser(), 2, 5);
        CommandLog log = cache.getCommandLog(true);
        // The two images of f4, after its 3 part tables and 5 animation tables.
        log.push(4096, 4);
        log.push(16384, 8);
        log.push(13312, 2);
        log.push(8192, 0);
        loader.enqueue(cache);
        loader.start();
        drawFramesWhile(loader::isRunning);

        TextureAtlas atlas = screen.getRenderTarget();
        for (int i = 0; i < 2; i++) {
            TextureBlock block = (TextureBlock) cache.get(i);
            assertTrue(atlas.getBlock(block.getLocalTextureId(), block.getId()).isUsing());
        }
        assertNotSame(cache.get(0), cache.get(1));
    }

    @Test
    public void aRunLengthCodedImageIsUploadedToo() throws Exception {
        // "CBMP", an 8-bit BMP header with its palette, then the stored row count 0: every pixel
        // is colour 0.
        ByteBuffer image = ByteBuffer.allocate(4 + 1078 + 4);
        image.put("CBMP".getBytes("US-ASCII"));
        image.put((byte) 'B').put((byte) 'M');
        image.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        image.putInt(1078 + 65536).putInt(0).putInt(1078);
        image.putInt(40).putInt(256).putInt(256).putShort((short) 1).putShort((short) 8);
        image.putInt(0).putInt(65536).putInt(2835).putInt(2835).putInt(256).putInt(0);
        image.putInt(0xFF3366CC);
        byte[] data = image.array();
        ZipResourceLoader source = new ZipResourceLoader(host);
        FutureTask<Object> decode = new FutureTask<>(() -> source.readResource(() -> false, 13312, data));
        new Thread(decode).start();
        drawFramesWhile(() -> !decode.isDone());

        TextureBlock block = (TextureBlock) decode.get();
        assertTrue(screen.getRenderTarget().getBlock(block.getLocalTextureId(), block.getId()).isUsing());
    }

    @Test
    public void aRecordedCommandBufferRunsToItsEnd() throws Exception {
        TextureBlock texture = screen.getRenderTarget().uploadData(
                new TextureData(ByteBuffer.allocate(12 + 8 * 8 * 4).putInt(4, 8).putInt(8, 8).array(), 0));
        Object[] textures = {texture};
        Graphics g = CommandRendererFactory.create(screen).createRenderer();
        g.disableBlend();
        g.setDepthWrite(true);
        g.setDepthTest(true);
        g.setClip(0, 0, 640, 480);
        g.clearScreen(0xFF000000);
        g.fillRect(0xFFFF0000, 10, 10, 50, 40);
        g.fillRectWithBlend(0xFF00FF00, 20, 20, 50, 40, 1);
        g.fillRectWithAlpha(0xFF0000FF, 30, 30, 50, 40, 2, 50);
        g.drawTriangle(0xFFFFFF00, 0, 0, 40, 0, 0, 40, 0);
        g.drawQuad(0xFF00FFFF, 0, 0, 40, 0, 40, 40, 0, 40, 0);
        g.drawSprite(textures, 0, 0, 0, 8, 8, 100, 100, 4096, 4096, 0, 0, 0, 100);
        g.drawTriangleTextured(textures, 0, 0, 0, 8, 0, 0, 8, 200, 200, 240, 200, 200, 240, 0);
        g.drawQuadTextured(textures, 0, 0, 0, 8, 0, 8, 8, 0, 8, 300, 300, 340, 300, 340, 340, 300, 340, 0);
        g.drawLines(0, 0, 10, 10, 20, 20, 30, 30);
        g.enableLighting();
        g.disableLighting();
        g.resetDepth();
        g.bindTextureAndFlush();
        screen.save();
        screen.draw();

        // The executor stopped at the batch's terminator, not at a stray word.
        int[] list = ((int[][]) field(screen, "drawLists"))[(Integer) field(screen, "savedList")];
        int end = (Integer) field(field(screen, "batcher"), "readPos");
        assertTrue(end > 1);
        assertEquals(Integer.MIN_VALUE, list[end - 1]);
        renderer.onDrawFrame(null);
    }

    @Test
    public void everyBatchOfAFrameIsDrawn() throws Exception {
        // A frame as the scenes record it: the clear, a flush mid-frame, the scene, the last flush.
        Graphics g = CommandRendererFactory.create(screen).createRenderer();
        g.clearScreen(0xFF000000);
        g.bindTextureAndFlush();
        g.fillRect(0xFFFF0000, 10, 10, 50, 40);
        g.bindTextureAndFlush();
        screen.save();
        int[] live = ((int[][]) field(screen, "drawLists"))[(Integer) field(screen, "savedList")];
        int[] list = live.clone();
        // Past the last batch the list may still hold an older frame's words (clearing stops at
        // a zero word): one stands there, an untextured point-sprite command.
        int last = 0;
        for (int i = 0, seen = 0; seen < 2; i++) {
            seen += list[i] == Integer.MIN_VALUE ? 1 : 0;
            last = i + 1;
        }
        live[last] = 0x05010000;
        renderer.onDrawFrame(null);

        // The executor read through the second batch's terminator, and no further.
        int end = (Integer) field(field(screen, "batcher"), "readPos");
        int terminators = 0;
        for (int i = 0; i < end; i++) {
            terminators += list[i] == Integer.MIN_VALUE ? 1 : 0;
        }
        assertEquals(2, terminators);
        assertEquals(last, end);
    }
}
