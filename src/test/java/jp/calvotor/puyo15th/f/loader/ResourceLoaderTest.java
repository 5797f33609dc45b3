/*
 * Checks that ResourceLoader reads blocks into a ResourceCache as the cache's CommandLog directs.
 * Each test pushes its (command, argument) pairs, then load enqueues the cache, starts the loader
 * and waits for it to stop. One test reads a game asset through ZipResourceLoader under
 * Robolectric and binds the cached blocks into a RegistryData sheet. The other uses TrickleSource,
 * which yields one byte per read, to check that blocks arrive whole and how the two skip commands
 * treat their slot.
 */
package jp.calvotor.puyo15th.f.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.resource.android.ResourceReleaser;
import jp.calvotor.puyo15th.resource.android.ZipResourceLoader;
import jp.calvotor.puyo15th.resource.api.CancelCheck;
import jp.calvotor.puyo15th.resource.api.ResourceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    /** The engine's activity with nothing added; the game's own activity extends it the same way. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(2048, 2048, false, false, true);
        }
    }

    /** Serves fixed blocks and hands the loader at most one byte per read, as a slow stream may. */
    private static final class TrickleSource implements ResourceSource {
        private final byte[] file;

        /**
         * Each block is preceded by a 4-byte length of which only the low byte is set, the other
         * three left zero; a, b, c and d give 7 + 6 + 8 + 5 = 26 bytes.
         */
        TrickleSource(byte[]... blocks) {
            int size = 0;
            for (byte[] b : blocks) {
                size += 4 + b.length;
            }
            file = new byte[size];
            int pos = 0;
            for (byte[] b : blocks) {
                file[pos + 3] = (byte) b.length;
                System.arraycopy(b, 0, file, pos + 4, b.length);
                pos += 4 + b.length;
            }
        }

        @Override
        public InputStream open(int type, int id) {
            return new ByteArrayInputStream(file) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    // Capping len at 1 makes each read return one byte, or -1 at the end, so the
                    // loader has to loop to fill a block.
                    return super.read(b, off, Math.min(len, 1));
                }
            };
        }

        @Override
        public Object readResource(CancelCheck cancel, int type, byte[] data) {
            // Returning the raw bytes unchanged is what lets cache.get be cast to byte[] below.
            return data;
        }

        @Override
        public Object readEntry(CancelCheck cancel, int type, int id, byte[] data) {
            return null;
        }

        @Override
        public void close() {
        }

        @Override
        public int getStatus() {
            return 0;
        }
    }

    private static void load(ResourceLoader loader, ResourceCache cache) throws InterruptedException {
        loader.enqueue(cache);
        loader.start();
        // Polls every 5 ms for up to ten seconds; the assert then fails a load that never stopped,
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (loader.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertFalse("the load did not finish", loader.isRunning());
    }

    @Test
    public void assetBlocksLoadIntoTheCacheAndBindToASheet() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        ResourceLoader loader = new ResourceLoader(new ZipResourceLoader(host));
        // The score digits' sheet: one part table and one animation table from asset f3200.
        ResourceCache cache = new ResourceCache(new ResourceReleaser(), 2, 4);
        CommandLog log = cache.getCommandLog(true);
        log.push(4096, 3200);
        log.push(12288, 1);
        log.push(12288, 1);
        log.push(8192, 0);
        load(loader, cache);

        RegistryData sheet = new RegistryData(1, 1, 13);
        sheet.openBankReader().bind(0, cache, 0, 1);
        sheet.openRegistry().bind(0, cache, 1, 1);
        assertEquals(10, sheet.getBank(0).length);
        byte[] animation = sheet.getAltBank(0);
        // The entry count is the big-endian short at bytes 2-3, followed by 5-byte index entries
        // from byte 4, the same layout AnimationPlayerTest.table writes.
        int entries = (animation[2] & 255) << 8 | animation[3] & 255;
        // Every entry's op list lies inside the block.
        for (int entry = 0; entry < entries; entry++) {
            int base = 4 + entry * 5;
            int offset = (animation[base] & 255) << 24 | (animation[base + 1] & 255) << 16
                    | (animation[base + 2] & 255) << 8 | animation[base + 3] & 255;
            // Each entry's offset plus 12 must not pass the end of the block.
            assertTrue(offset + 12 <= animation.length);
        }
    }

    @Test
    public void blocksSurviveShortReadsAndSkipsKeepOrAdvanceTheSlot() throws Exception {
        byte[] a = {1, 2, 3};
        byte[] b = {4, 5};
        byte[] c = {6, 7, 8, 9};
        byte[] d = {10};
        ResourceLoader loader = new ResourceLoader(new TrickleSource(a, b, c, d));
        ResourceCache cache = new ResourceCache(new ResourceReleaser(), 3, 6);
        CommandLog log = cache.getCommandLog(true);
        log.push(4096, 0);
        log.push(12288, 1);
        // 0x4000 skips a block and keeps the slot; 0x6000 skips one and leaves its slot empty.
        log.push(16384, 1);
        log.push(24576, 1);
        log.push(12288, 1);
        log.push(8192, 0);
        load(loader, cache);

        // a fills slot 0. The 0x4000 skip drops b and stays on slot 1. The 0x6000 skip drops c and
        // moves on, leaving slot 1 null. The last read puts d in slot 2.
        assertArrayEquals(a, (byte[]) cache.get(0));
        assertNull(cache.get(1));
        assertArrayEquals(d, (byte[]) cache.get(2));
    }
}
