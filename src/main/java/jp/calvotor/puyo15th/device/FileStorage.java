/*
 * Saves and loads one byte array per slot in a file private to the app, named after the slot, as
 * the ByteCodec write and read pair. write copies the bytes through a buffered stream in chunks of
 * up to 1024 bytes and reports success. read gathers the file in 1024-byte chunks into a growing
 * array. Failures are logged in debug builds and turn into false or null.
 */
package jp.calvotor.puyo15th.device;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.calvotor.puyo15th.contract.ByteCodec;
import jp.calvotor.puyo15th.debug.DebugLog;

/**
 * Keeps one byte array per slot in a file private to the activity; write writes it and read
 * reads it back.
 */
public final class FileStorage implements ByteCodec {

    /** Chunk size for reading and writing the file. */
    private static final int FILE_IO_BUF_SIZE = 1024;

    private final Activity activity;

    /**
     * Picks the file: slot 3 uses the name "3_0", and since the suffix is always 0 each slot maps
     * to one file.
     */
    private final int slot;

    public FileStorage(Activity activity, int slot) {
        if(DebugLog.DEBUG) {
            DebugLog.trace();
        }

        this.activity = activity;
        this.slot = slot;
    }

    private String createFileName2() {
        if(DebugLog.DEBUG) {
            String info = this.getClass().getName() + "#createFileName(int) - invalid address '" + 0 + "'.";
            DebugLog.trace();
        }

        return slot + "_" + 0;
    }

    /**
     * Writes the bytes to this slot's private file.
     */
    @Override
    public final boolean write(byte[] bytes) {

        boolean success = false;

        if(DebugLog.DEBUG) {
            DebugLog.trace();
            DebugLog.trace();
        }

        FileOutputStream output = null;
        BufferedOutputStream bos = null;

        try {

            // MODE_PRIVATE replaces any earlier contents, so each write stores the whole array
            // afresh; if the file cannot be opened, the FileNotFoundException branch returns
            // false.
            output = activity.openFileOutput(createFileName2(), Context.MODE_PRIVATE);

            try {
                bos = new BufferedOutputStream(output);

                {
                    int read_size = 0, wrote_size = 0;

                    // Chunk trace for 2500 bytes: 1024, 1024, then 452, after which read_size is 0
                    // and the loop ends; an empty array writes nothing yet still succeeds with an
                    // empty file.
                    if(bytes.length < FILE_IO_BUF_SIZE) {
                        read_size = bytes.length;
                    } else {
                        read_size = FILE_IO_BUF_SIZE;
                    }

                    while(read_size > 0) {
                        bos.write(bytes, wrote_size, read_size);

                        wrote_size += read_size;

                        read_size = bytes.length - wrote_size;
                        if(FILE_IO_BUF_SIZE < read_size) {
                            read_size = FILE_IO_BUF_SIZE;
                        }
                    }
                }

                // Flushing before success pushes the buffered tail to the file; any error before
                // this point, including a null array, leaves success false.
                bos.flush();

                success = true;

            } catch (Throwable t) {
                if(DebugLog.DEBUG) {
                    DebugLog.d(t);
                }

                success = false;

            } finally {

                // Closing bos also closes output, which it wraps; the outer finally closes output
                // itself to cover the case where bos was never created.
                if(bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        if(DebugLog.DEBUG) {
                            DebugLog.d(e);
                        }
                    }
                }

            }

        } catch (FileNotFoundException e) {
            if(DebugLog.DEBUG) {
                DebugLog.d(e);
            }
            success = false;

        } finally {

            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    if(DebugLog.DEBUG) {
                        DebugLog.d(e);
                    }
                }
            }

        }

        return success;
    }

    /**
     * Reads this slot's private file; null when it is missing or cannot be read.
     */
    @Override
    public final byte[] read() {

        // Stays null unless the whole file is read; an empty file gives an empty array, not null.
        byte result[] = null;

        if(DebugLog.DEBUG) {
            DebugLog.trace();
        }

        FileInputStream fileInput = null;

        try {
            fileInput = activity.openFileInput(createFileName2());

            BufferedInputStream bufferedInput = null;
            ByteArrayOutputStream output = null;
            try {
                    bufferedInput = new BufferedInputStream(fileInput);
                    output = new ByteArrayOutputStream();

                    byte rbuff[] = new byte[FILE_IO_BUF_SIZE];
                    int size;
                    while(true) {
                        // read returns -1 at end of file, which ends the loop; each positive count
                        // is appended as is, so a short last chunk adds only its own bytes.
                        if(0 >= (size = bufferedInput.read(rbuff,0,FILE_IO_BUF_SIZE))) {
                            break;
                        } else {
                            output.write(rbuff,0,size);
                        }

                    }
                    // Set only after the loop finishes, so an error partway through leaves the
                    // result null.
                    result = output.toByteArray();
            } catch (Exception e) {
                if(DebugLog.DEBUG) {
                    DebugLog.d(e);
                }
            } finally {
                if(bufferedInput != null) {
                    try {
                        bufferedInput.close();
                    } catch (IOException e) {
                        if(DebugLog.DEBUG) {
                            DebugLog.d(e);
                        }
                    }
                }
                if(output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        if(DebugLog.DEBUG) {
                            DebugLog.d(e);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is not logged; the result stays null.
        } catch (Throwable t) {
            // Catches what the inner Exception handler lets through, such as an Error raised while
            // reading, so read still returns null.
            if(DebugLog.DEBUG) {
                DebugLog.d(t);
            }
        } finally {
            if(fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    if(DebugLog.DEBUG) {
                        DebugLog.d(e);
                    }
                }
            }
        }
        return result;
    }
}
