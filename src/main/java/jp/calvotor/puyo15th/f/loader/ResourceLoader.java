/*
 * Loads resources on a worker thread by replaying the CommandLog of each ResourceCache queued with
 * enqueue. Each 64-bit command splits into a type (upper half) and an argument (lower half); the
 * type's high bits select opening, closing with commit, reading, skipping or reserving slots
 * against the stream from the ResourceSource. Values enter cache slots pinned until a close
 * command commits them, and on failure the cache rolls back to its last commit. Callers enqueue
 * while idle, call start, then poll isRunning; cancel blocks until the thread stops.
 */
package jp.calvotor.puyo15th.f.loader;

import java.io.IOException;
import java.io.InputStream;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.resource.api.CancelCheck;
import jp.calvotor.puyo15th.resource.api.ResourceSource;

/**
 * キューに積んだ {@link ResourceCache} のコマンド列を別スレッドで順に実行してリソースを読み込む。
 */
public class ResourceLoader implements Runnable, CancelCheck {

    /**
     * Written only through the synchronized setters; volatile keeps reads current across threads.
     */
    private volatile boolean running;
    private volatile boolean cancelRequested;
    private volatile int errorCode;
    private InputStream input;
    private ResourceSource source;
    /**
     * Sentinel head of a circular list; an empty queue is the sentinel pointing to itself.
     */
    private volatile LinkedSlot queue;
    /**
     * Next cache slot to fill for the cache being loaded.
     */
    private int slot;
    /**
     * Value of slot at the last commit, restored after a failed or cancelled block.
     */
    private int baseSlot;
    private StatCounter counter;
    /**
     * Scratch space for skipping; at most 16384 bytes are read per call.
     */
    private byte[] buffer;

    /**
     * @param impl リソースの読み出し元
     */
    public ResourceLoader(ResourceSource impl) {
        this.source = impl;
        queue = new LinkedSlot();
        queue.next = queue;
        counter = new StatCounter();
        buffer = new byte[16384];
    }

    /**
     * Each block is a readInt length followed by that many bytes, discarded in buffer-sized
     * chunks; a 40000-byte block takes reads of 16384, 16384 and 7232. End of stream stops only
     * the current block.
     */
    private void skipBlocks(int count) throws IOException {
        int chunk;
        while (--count >= 0) {
            for (int n = readInt(); n > 0; n -= chunk) {
                chunk = input.read(buffer, 0, n < buffer.length ? n : buffer.length);
                if (chunk < 0)
                    break;
            }
        }
    }

    /**
     * The low 12 bits of type are ignored for dispatch but passed on to the source and used as the
     * tag; type 0x3005 with arg 4 reads four resources tagged 0x3005.
     */
    private void execute(long command, LinkedSlot target) throws IOException, LoadCancelledException {
        final int type = (int) (command >> 32);
        final int arg = (int) command;
        switch (type & ~0xFFF) {
            case 0x1000:
                input = source.open(type, arg);
                return;
            case 0x2000:
                // Closing commits the cache, moves baseSlot up to slot and commits pending
                // progress, so later failures roll back only to here.
                source.close();
                input = null;
                target.owner.commit();
                baseSlot = slot;
                counter.commitPending();
                return;
            case 0x3000:
                for (int i = 0; i < arg; i++) {
                    // Cancellation is checked before each resource, so a long read block stops
                    // between items.
                    if (isCancelled())
                        throw new LoadCancelledException();
                    // Each resource gets its own length-prefixed byte block and is stored pinned
                    // under the full type as its tag.
                    target.store(slot++, source.readResource(this, type, readBytes()), type);
                    counter.increment();
                    Thread.yield();
                }
                return;
            case 0x6000:
                // Skips arg blocks in the stream and leaves their slots empty.
                skipBlocks(arg);
                slot += arg;
                return;
            case 0x5000:
                // Reserves arg slots without touching the stream.
                slot += arg;
                return;
            case 0x4000:
                // Skips arg blocks without advancing slot.
                skipBlocks(arg);
                return;
            case 0x7000:
                // One shared block is decoded into arg entries filling consecutive slots, yet
                // progress rises by one, matching CommandLog counting a 0x7000 command once.
                final byte[] buf = readBytes();
                for (int i = 0; i < arg; i++)
                    target.store(slot++, source.readEntry(this, type, i, buf), type);
                counter.increment();
                return;
            default:
                return;
        }
    }

    private synchronized void setRunning(boolean val) {
        running = val;
    }

    private synchronized void setErrorCode(int val) {
        errorCode = val;
    }

    private synchronized void setCancelled(boolean val) {
        // A cancel request sticks only while a load runs, so cancelling an idle loader leaves the
        // flag false.
        cancelRequested = val && isRunning();
    }

    /**
     * Unlinks the first element after the sentinel and restarts slot numbering at 0; on an empty
     * queue it returns the sentinel itself, which run treats as the end.
     */
    private LinkedSlot dequeue() {
        LinkedSlot current = queue.next;
        queue.next = current.next;
        baseSlot = slot = 0;
        return current;
    }

    private byte[] readBytes() throws IOException {
        // A -1 size from end of stream makes the allocation throw, which run handles like any
        // other failure.
        int size = readInt();
        byte[] buf = new byte[size];
        if (size != 0)
            new java.io.DataInputStream(input).readFully(buf);
        return buf;
    }

    /** ビッグエンディアンの 4 バイト整数を読む。上位 2bit が立っている値は読み飛ばす。 */
    private int readInt() throws IOException {
        int value;
        do {
            value = 0;
            // The first byte lands in bits 24-31, so bytes 00 00 01 02 give 258.
            for (int shift = 3; shift >= 0; shift--) {
                int b = input.read();
                // End of stream at any byte returns -1, discarding the partial value.
                if (b < 0)
                    return -1;
                value += b << shift * 8;
            }
        } while ((value & 0xC0000000) != 0);
        return value;
    }

    /**
     * ロードスレッドを起動する。
     */
    public final synchronized void start() {
        // Flags are set before the thread exists, so isRunning is already true when start returns.
        setCancelled(false);
        setRunning(true);
        setErrorCode(0);
        final Thread thread = new Thread(this);
        // 10 equals Thread.MAX_PRIORITY.
        thread.setPriority(10);
        thread.start();
    }

    /**
     * キャッシュをロード待ちキューの末尾に追加する。ロード中は追加できない。
     *
     * @param comp ロード先キャッシュ
     */
    public final void enqueue(ResourceCache comp) {
        // The worker thread unlinks queue elements while running, so enqueueing then is refused.
        if (isRunning())
            throw new RuntimeException(toString() + ": ロード中です。");
        // Walks to the last element so caches load in enqueue order.
        LinkedSlot curr = queue;
        while (curr.next != queue)
            curr = curr.next;
        curr.next = new LinkedSlot();
        LinkedSlot elem = curr.next;
        elem.next = queue;
        // The log is rewound so loading starts at its first command, and its counted total is
        // added for progress.
        comp.getCommandLog(false).rewind();
        elem.owner = comp;
        counter.add(comp.getCommandLog(false).getCounted());
    }

    /**
     * ロードを中断し、スレッドが終わるまで待つ。
     */
    public final void cancel() {
        setCancelled(true);
        // Busy-waits, yielding, until the worker's final block clears running.
        while (isRunning())
            Thread.yield();
    }

    /**
     * @return 現在ロード中かどうか
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    /** The scenes' names for start and isRunning. */
    public final void startLoading() {
        start();
    }

    public final boolean isLoading() {
        return isRunning();
    }

    @Override
    public final synchronized boolean isCancelled() {
        return cancelRequested;
    }

    @Override
    public void run() {
        if (DebugLog.DEBUG_ENABLED)
            DebugLog.logTagged(ResourceLoader.class.getSimpleName() + "#run", "--load start--");
        // On an empty queue top is the sentinel and the loop never runs.
        LinkedSlot top = dequeue();
        while (top != queue) {
            if (!isCancelled()) {
                cleanup: {
                    try {
                        // 0L is the terminator CommandLog writes after every push, marking the end
                        // of this cache's commands.
                        long command = top.owner.getCommandLog(false).pop();
                        if (command == 0L) {
                            top = dequeue();
                            continue;
                        }
                        execute(command, top);
                        // A successful command skips the rollback below.
                        break cleanup;
                    } catch (LoadCancelledException e) {
                        if (DebugLog.DEBUG_ENABLED)
                            DebugLog.logTagged(ResourceLoader.class.getSimpleName() + "#run", ": #commandAction(lCommand=,pLoadList) throw ResourceLoadForceExitException!");
                    } catch (Throwable e) {
                        if (DebugLog.DEBUG_ENABLED)
                            DebugLog.logThrowable(e);
                        // Only a nonzero status from the source is recorded as errorCode.
                        final int c = source.getStatus();
                        if (c != 0)
                            synchronized (this) {
                                setErrorCode(c);
                            }
                    }
                    // 失敗時は確定済みの位置まで巻き戻す
                    source.close();
                    // After rollback the same cache resumes from its last mark, so the failed
                    // block is retried unless cancellation is now set.
                    top.owner.releaseTemporaries();
                    slot = baseSlot;
                    counter.clearPending();
                    // Requests a collection to reclaim the discarded temporaries.
                    System.gc();
                }
                Thread.yield();
                continue;
            }
            // Cancellation path: roll back the current cache the same way, then drop every
            // remaining queued cache by resetting the sentinel.
            source.close();
            top.owner.releaseTemporaries();
            slot = baseSlot;
            counter.clearPending();
            System.gc();
            queue.next = queue;
            break;
        }
        source.close();
        // The final reset runs under the lock, so a synchronized isRunning reader sees running
        // false only together with the other cleared state.
        synchronized (this) {
            setErrorCode(0);
            setRunning(false);
            setCancelled(false);
            counter.reset();
        }
        if (DebugLog.DEBUG_ENABLED)
            DebugLog.logTagged(ResourceLoader.class.getSimpleName() + "#run", "--load end--");
    }
}
