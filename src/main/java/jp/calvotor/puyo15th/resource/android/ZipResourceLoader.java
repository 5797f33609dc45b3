/*
 * Supplies resources on Android by opening asset streams, plain or zip-compressed, and by turning
 * raw resource bytes into textures. Zipped textures and both packed image formats end in
 * runDecoder, which queues bytes on the base's texture queue and spins until that queue has
 * produced a TextureBlock. The packed formats are first expanded into the static buffer as a
 * 256x256 one-byte-per-pixel image, which toTextureData converts to RGBA. open allows one stream
 * at a time, so close must run before the next open.
 */
package jp.calvotor.puyo15th.resource.android;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.base_d.android.TextureBlock;
import jp.calvotor.puyo15th.base_d.android.TextureQueue;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.f.loader.LoadCancelledException;
import jp.calvotor.puyo15th.resource.api.CancelCheck;
import jp.calvotor.puyo15th.resource.api.ResourceSource;
import jp.calvotor.puyo15th.common.util.ByteUtils;

public class ZipResourceLoader implements ResourceSource {
    private static final String TAG;
    /**
     * Scratch image shared by every instance: 1078 header bytes plus 256x256 one-byte pixels,
     * 66614 in all, so two decodes running at once would overwrite each other.
     */
    private static final byte[] buffer;
    private DBaseForAndroid base;
    private FileStorage cache;
    /**
     * Entry table read by open for container type 4097; the constructor leaves it empty.
     */
    private byte[][] data;
    private InputStream stream;
    /**
     * Reset to 0 by open and reported by getStatus.
     */
    private int status;
    private ZipInputStream zipStream;

    static {
        TAG = "jp.calvotor.puyo15th.g.a.a.b";
        buffer = new byte[66614];
    }

    public ZipResourceLoader(DBaseForAndroid base) {
        this.base = base;
        this.cache = null;
        this.data = new byte[0][];
    }

    // Expands an image stored as one base color per 8x16 block, a bit mask per block row and the differing pixels.
    private TextureBlock decodeType1(CancelCheck cancel, byte[] data, int page) throws LoadCancelledException {
        // Number of coded rows; the rest of the 256-row image is written as zero padding.
        int y = ByteUtils.readIntBE(data, 4);
        int color_offset = 1086;
        // Block colors take one byte per 8x16 block, 32 per 16-row band, so masks start after
        // (y/16)*32 of them; masks use one bit per pixel (y*256/8 bytes), then literal pixels
        // follow. For y=32: masks at 1150, pixels at 2174.
        int mask_offset = (y / 16) * 32 + 1086;
        int pixel_offset = mask_offset + ((y * 256) / 8);
        // The 1078-byte header sits 8 bytes in, after the 4-byte tag and the row count.
        System.arraycopy(data, 8, buffer, 0, 1078);
        int dst_offset = 1078;
        // Zero the uncoded rows first so the coded rows end exactly at the buffer's end: for y=32
        // this writes 57344 bytes, and 1078+57344+8192=66614.
        for (int i = ((256 - y) * 256) - 1; i >= 0; i--) buffer[dst_offset++] = 0;
        for (int index = 0; index < y; index += 16) {
            for (int x = 0; x < 256; x += 8) {
                int color_base = data[color_offset++] & 255;
                int dst = dst_offset;
                for (int row = 0; row < 16; row++) {
                    int mask = data[mask_offset++] & 255;
                    for (int bit = 0; bit < 8; bit++) {
                        // Bit 0 is the block's leftmost pixel; a clear bit reuses the block color,
                        // a set bit takes the next literal byte.
                        if ((mask & (1 << bit)) == 0) {
                            buffer[dst] = (byte) color_base;
                        } else {
                            buffer[dst] = data[pixel_offset++];
                        }
                        dst++;
                    }
                    // 8 written plus 248 skipped moves down one 256-pixel row within the same
                    // block column.
                    dst += 248;
                }
                dst_offset += 8;
            }
            // The band's 32 blocks advanced only 256 bytes in total; 3840 more (15 rows) lands on
            // the first row of the next band.
            dst_offset += 3840;
        }
        return runDecoder(cancel, buffer, page);
    }

    private byte[] readAssetZip(String fileName) throws IOException {
        try {
            // Only the first entry of the archive is read.
            ZipInputStream zin = new ZipInputStream(this.base.getAssets().open(fileName));
            ZipEntry entry = zin.getNextEntry();
            long size = entry.getSize();
            // An entry larger than Integer.MAX_VALUE bytes cannot fit in one array, so it is
            // rejected.
            if (2147483647L < size) {
                throw new RuntimeException("file size is over max size!(limit is Integer.MAX_VALUE.) : zip file name=" + fileName + ", zip entry name=" + entry.getName() + ", size=" + size);
            }
            int totalSize = (int) size;
            byte[] b;
            try {
                b = new byte[totalSize];
                int offset = 0;
                // Loops because read may return fewer bytes than asked; if the stream ends early,
                // the remaining bytes stay zero.
                while (totalSize > 0) {
                    int nRead = zin.read(b, offset, totalSize);
                    if (nRead == -1) break;
                    offset += nRead;
                    totalSize -= nRead;
                }
            } catch (Throwable e2) {
                // Closes before rethrowing so the asset stream is not left open; a failure in
                // close replaces the original error.
                try {
                    zin.close();
                } catch (IOException e3) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDelegate(TAG, "#readFromZip(String fileName=" + fileName + "): ZipInputStream close error!");
                    }
                    throw e3;
                }
                throw e2;
            }
            try {
                zin.close();
                return b;
            } catch (IOException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.logDelegate(TAG, "#readFromZip(String fileName=" + fileName + "): ZipInputStream close error!");
                }
                throw e;
            }
        } catch (IOException e4) {
            // Any IOException raised above, including one from read or close, passes through here,
            // is logged in debug builds and is rethrown.
            if (DebugLog.DEBUG) {
                DebugLog.logDelegate(TAG, "#readFromZip(String fileName=" + fileName + "): ZipInputStream open error! or getNextEntry error!");
            }
            throw e4;
        }
    }

    /**
     * Decompresses the first entry of an in-memory zip archive into an array sized from the
     * entry's recorded size, filled by one read call.
     */
    private static byte[] unzip(byte[] data) throws IOException {
        try {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry entry = zis.getNextEntry();
            BufferedInputStream bis = null;
            int size = (int) entry.getSize();
            byte[] dst;
            try {
                dst = new byte[size];
                bis = new BufferedInputStream(zis);
                bis.read(dst, 0, size);
            } catch (Throwable th) {
                try {
                    bis.close();
                    zis.close();
                } catch (IOException ioe2) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDelegate(TAG, "#readFromZip(): ZipInputStream close error!");
                    }
                    throw ioe2;
                }
                throw th;
            }
            try {
                bis.close();
                zis.close();
                return dst;
            } catch (IOException ioe1) {
                if (DebugLog.DEBUG) {
                    DebugLog.logDelegate(TAG, "#readFromZip(): ZipInputStream close error!");
                }
                throw ioe1;
            }
        } catch (IOException ioe3) {
            if (DebugLog.DEBUG) {
                DebugLog.logDelegate(TAG, "#readFromZip(): ZipInputStream open error! or getNextEntry error!");
            }
            throw ioe3;
        }
    }

    /**
     * Turns the 8-bit BMP that decodeType1/decodeType2 leave in buffer into the form uploadData
     * reads: 4 unused bytes, width and height as big-endian ints, then RGBA pixels.
     */
    private static byte[] toTextureData(byte[] bmp) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled as soon as its pixels are copied, because only the int array is
        // used afterwards.
        bitmap.recycle();
        // 12 bytes hold the three ints, big-endian as ByteBuffer writes by default, followed by 4
        // bytes per pixel.
        ByteBuffer texture = ByteBuffer.allocate(12 + pixels.length * 4);
        texture.putInt(0).putInt(width).putInt(height);
        for (int argb : pixels) {
            // Rotates ARGB left by 8 bits to RGBA: 0xFF112233 becomes 0x112233FF.
            texture.putInt(argb << 8 | argb >>> 24);
        }
        return texture.array();
    }

    /**
     * Unzips the data (or converts a decoded BMP) into the camera's texture queue and waits for it to produce the texture. An
     * unzip error is only logged, and the wait still runs.
     */
    private TextureBlock runDecoder(CancelCheck cancel, byte[] data, int page) throws LoadCancelledException {
        // The queue belongs to base; this thread only fills it and waits, so something else must
        // clear its pending flag for the loop below to end.
        TextureQueue decoderQueue = this.base.getCamera();
        try {
            // Identity with the static buffer marks data already expanded by decodeType1 or
            // decodeType2; anything else is treated as a zip archive.
            decoderQueue.add(data == buffer ? toTextureData(data) : unzip(data), page);
        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                DebugLog.logThrowable(e);
            }
        }
        decoderQueue.markPending();
        // Busy-waits, yielding the thread, until the flag clears; on cancellation the queue is
        // reset so no stale request remains, and the load is aborted.
        while (decoderQueue.isPending()) {
            if (cancel.isCancelled()) {
                decoderQueue.reset();
                throw new LoadCancelledException();
            }
            Thread.yield();
        }
        // Only the first texture is returned; clear empties the queue for the next call.
        TextureBlock texture = decoderQueue.getTextures()[0];
        decoderQueue.clear();
        return texture;
    }

    // Expands a run-length coded image: a zero byte is followed by the number of zero pixels.
    private TextureBlock decodeType2(CancelCheck cancel, byte[] data, int page) throws LoadCancelledException {
        // Here the header starts 4 bytes in, the row count follows it at offset 1082, and run data
        // starts at 1086.
        System.arraycopy(data, 4, buffer, 0, 1078);
        int dst_offset = 1078;
        for (int i = ((256 - ByteUtils.readIntBE(data, 1082)) * 256) - 1; i >= 0; i--) buffer[dst_offset++] = 0;
        int src_offset = 1086;
        // Decoding stops when the input runs out, not when the image is full.
        while (src_offset < data.length) {
            int color = data[src_offset++] & 255;
            // A zero byte plus a count byte expand to that many zero pixels (a count of 0 writes
            // none, at most 255); any other byte is one literal pixel, so bytes 5,0,3,7 give
            // 5,0,0,0,7.
            if (color == 0) {
                for (int i = (data[src_offset++] & 255) - 1; i >= 0; i--) {
                    buffer[dst_offset] = 0;
                    dst_offset++;
                }
            } else {
                buffer[dst_offset] = (byte) color;
                dst_offset++;
            }
        }
        return runDecoder(cancel, buffer, page);
    }

    @Override
    public final InputStream open(int nContainerType, int nEntryID) throws IOException {
        // The status is reset on every call, before any check can fail.
        this.status = 0;
        // A second open without an intervening close is refused.
        if (this.stream != null) {
            throw new IllegalStateException();
        }
        InputStream setStream;
        if (DebugLog.DEBUG) {
            DebugLog.logTagged(getClass().getSimpleName(), "#open(int iCommand=" + nContainerType + ", int iArgument=" + nEntryID + ")");
        }
        switch (nContainerType) {
            case 4096:
                // Asset names are f followed by the decimal id, so id 12 opens f12.
                setStream = this.base.getAssets().open("f" + String.valueOf(nEntryID));
                break;
            case 4097:
                setStream = new ByteArrayInputStream(this.data[nEntryID]);
                break;
            case 4224:
                // The zipped asset is decompressed fully into memory and served as a byte stream.
                setStream = new ByteArrayInputStream(readAssetZip("f" + String.valueOf(nEntryID)));
                break;
            case 4100:
            case 4099:
            case 4098:
            case 4226:
            case 4227:
            default:
                // Not supported on Android; release builds return no stream.
                if (DebugLog.DEBUG) {
                    throw new UnsupportedOperationException();
                }
                return this.stream;
        }
        this.stream = setStream;
        return this.stream;
    }

    @Override
    public final Object readEntry(CancelCheck cancel, int nEntryType, int nEntryID, byte[] data) throws LoadCancelledException {
        // Empty input yields null instead of a resource.
        if (data.length == 0) {
            return null;
        }
        switch (nEntryType) {
            case 28928:
                // Layout: a 4-byte length, that many body bytes, then a run of 1082-byte headers,
                // one per entry id; the chosen header is placed in front of the body.
                int len = ByteUtils.readIntBE(data, 0);
                byte[] tmp = new byte[(len + 1082)];
                System.arraycopy(data, 4, tmp, 1082, len);
                // For len=1000 and id 2, the header is copied from offset 3168 into tmp[0..1082)
                // and the body into tmp[1082..2082).
                System.arraycopy(data, (len + 4) + (nEntryID * 1082), tmp, 0, 1082);
                data = tmp;
                // The first four bytes of the chosen header pick the expander; anything that
                // doesn't match decodeType1's tag is run-length data, and the page is 0 either
                // way.
                if (ByteUtils.readIntBE(data, 0) == 1111641424) {
                    return decodeType1(cancel, data, 0);
                }
                return decodeType2(cancel, data, 0);
            default:
                return null;
        }
    }

    @Override
    public final Object readResource(CancelCheck cancel, int resourceHighLevelType, byte[] data) throws LoadCancelledException {
        if (data.length == 0) {
            return null;
        }
        // The high bits pick the kind and the low 8 bits the page: 13313 becomes 13312 with page
        // 1.
        int resourceHighType = resourceHighLevelType & -256;
        int entryId = resourceHighLevelType & 255;
        switch (resourceHighType) {
            case 12288:
                // Raw bytes are returned unchanged.
                return data;
            case 12544:
                // Zipped texture data, uploaded as page 0.
                return runDecoder(cancel, data, 0);
            case 12800:
            case 12801:
                if (DebugLog.DEBUG) {
                    throw new UnsupportedOperationException("Sound resource put direct assets directory for Android.");
                }
                return null;
            case 13312:
                // The leading tag picks block-mask or run-length expansion; untagged data is
                // treated as a zipped texture for the same page.
                if (ByteUtils.readIntBE(data, 0) == 1111641424) {
                    return decodeType1(cancel, data, entryId);
                }
                if (ByteUtils.readIntBE(data, 0) == 1128418640) {
                    return decodeType2(cancel, data, entryId);
                }
                return runDecoder(cancel, data, entryId);
            default:
                return null;
        }
    }

    @Override
    public final void close() {
        // Errors on close are ignored; both references are set to null so that open can be called
        // again.
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Throwable th) {
            }
            this.stream = null;
        }
        if (this.zipStream != null) {
            try {
                this.zipStream.close();
            } catch (IOException e) {
            }
            this.zipStream = null;
        }
    }

    @Override
    public final int getStatus() {
        return this.status;
    }
}
