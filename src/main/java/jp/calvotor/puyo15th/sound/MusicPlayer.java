/*
 * Drives one MediaPlayer that streams one asset at a time through a reservation. setNext records
 * what should play, startPlayback opens it and moves it into the current fields, and stop2 halts
 * playback and may drop the reservation. The key given to setNext is a second path that follows
 * the first. When a non-looping track completes, requestRestart flags it and applyPending promotes
 * the key into the reservation. playMode is the state these steps share.
 */
package jp.calvotor.puyo15th.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.calvotor.puyo15th.debug.DebugLog;

class MusicPlayer
{
    final SoundManager owner;
    MediaPlayer player;
    /**
     * 0 while idle, 1 after startPlayback succeeds; startPlayback runs only from 0.
     */
    int playMode;
    String currentPath;
    String nextPath;
    /**
     * Path that follows nextPath once it completes (see applyPending).
     */
    String nextKey;
    boolean currentLooping;
    boolean nextLooping;
    boolean nextKeepPosition;
    int retryCount;
    boolean restartPending;

    MusicPlayer(SoundManager owner, MediaPlayer.OnCompletionListener listener)
    {
        this.owner = owner;

        if (this.player != null)
        {
            this.player.release();
        }

        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(listener);
        this.nextPath = (this.currentPath = this.nextKey = null);
        this.nextLooping = (this.currentLooping = this.nextKeepPosition = this.restartPending = false);
        this.playMode = 0;
        this.retryCount = 0;
    }

    /**
     * The flag's meaning depends on key. Without a key it is path's own loop flag; with one, path
     * plays once and the flag later becomes the key path's loop flag. Example: (a, b, true) plays
     * a once, then b looping. A null path and a null key also forget the current track, so
     * advanceQueue cannot bring it back.
     */
    final void setNext(String path, String key, boolean keepPosition)
    {
        this.nextPath = path;
        this.nextKey = key;

        if (key == null)
        {
            this.nextLooping = keepPosition;
            this.nextKeepPosition = false;

            if (path == null)
            {
                this.currentPath = null;
                this.currentLooping = false;
                return;
            }
        }
        else
        {
            this.nextLooping = false;
            this.nextKeepPosition = keepPosition;
        }
    }

    void startPlayback(Context context)
    {
        // A failed attempt below only logs, leaving playMode at 0 and nextPath set, so the next
        // call tries the same path again.
        if ((this.player == null) ||
                (this.playMode != 0) || (this.nextPath == null))
        {
            return;
        }

        // reset lets setDataSource run whatever state the player was left in.
        this.player.reset();

        try
        {
            AssetManager am = context.getAssets();
            AssetFileDescriptor afd = am.openFd(this.nextPath);
            try
            {
                DebugLog.log("********" + afd.getStartOffset() + " " + afd.getLength());
                this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            finally
            {
                afd.close();
            }
            this.player.setLooping(this.nextLooping);
            this.player.prepare();
            this.player.start();
            // Fields move only after prepare and start succeed; nextKey and nextKeepPosition stay
            // for applyPending.
            this.playMode = 1;
            this.currentPath = this.nextPath;
            this.nextPath = null;

            this.currentLooping = this.nextLooping;
            this.nextLooping = false;
        }
        catch (IllegalStateException e)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logError(MusicPlayer.class.getSimpleName(), e);
            }
        }
        catch (IllegalArgumentException e)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logError(MusicPlayer.class.getSimpleName(), e);
            }
        }
        catch (IOException e)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logError(MusicPlayer.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Keys must be both null or equal. Example: a reservation of (a, null) checked against (a, b)
     * gives false.
     */
    boolean isSameNext(String path, String key)
    {
        if ((this.nextPath != null) &&
                ((this.nextKey != null) || (key == null)))
        {

            if ((this.nextKey == null) && (key == null))
            {
                return this.nextPath.equals(path);
            }

            return (this.nextPath.equals(path)) && (this.nextKey.equals(key));
        }

        return false;
    }

    /**
     * Returns false only while a failed stop is still being retried; SoundManager.resume waits
     * through retryStop until it gets true.
     */
    final boolean stop2(boolean isClear)
    {
        if (DebugLog.DEBUG_ENABLED)
        {
            DebugLog.logTagged(" $ " + MusicPlayer.class.getSimpleName(), "#stop(boolean needClear=" + isClear + ") -------------------------------");
        }

        // A looping track, or one with a follow-on path, keeps its reservation on a plain pause so
        // it can start again.
        if ((!this.currentLooping && !this.nextKeepPosition) || isClear)
        {
            setNext(null, null, false);
        }

        if ((this.player == null) || (this.playMode == 0))
        {
            resetState();

            if (DebugLog.DEBUG_ENABLED)
            {
                String asda_string = " $ " + MusicPlayer.class.getSimpleName();
                StringBuilder sringBuilder = new StringBuilder("    #stop(boolean) exit(停止済み) : mMediaPlayer = ");
                sringBuilder.append(this.player).append("(==null) || mPlayMode = ");
                sringBuilder.append(this.playMode).append("(==PLAYMODE_STANDB)Y");
                DebugLog.logTagged(asda_string, sringBuilder.toString());
            }

            return true;
        }

        try
        {
            this.player.stop();
            this.player.reset();
            resetState();

            if (DebugLog.DEBUG_ENABLED)
            {
                String asda_string = " $ " + MusicPlayer.class.getSimpleName();
                StringBuilder sringBuilder = new StringBuilder("    #stop(boolean) successeded. exit(停止成功)");
                DebugLog.logTagged(asda_string, sringBuilder.toString());
            }

            return true;
        }
        catch (IllegalStateException e)
        {
            // A failed stop is retried a limited number of times before giving up.
            if (this.retryCount <= 0)
            {
                // The first failure sets 3; later failures step it to 2 and then 1. A failure at 1
                // gives up and treats the player as idle, so at most four stop attempts run.
                this.retryCount = 3;

                if (DebugLog.DEBUG_ENABLED)
                {
                    String asda_string = " $ " + MusicPlayer.class.getSimpleName();
                    StringBuilder sringBuilder = new StringBuilder("    #stop(boolean) failed. (停止失敗:リトライ開始, count=");
                    sringBuilder.append(this.retryCount).append(")");
                    DebugLog.logTagged(asda_string, sringBuilder.toString());
                }
            }
            else
            {
                if (this.retryCount == 1)
                {
                    if (DebugLog.DEBUG_ENABLED)
                    {
                        DebugLog.logDelegate(MusicPlayer.class.getSimpleName(), "#stop(boolean) (停止失敗:リトライ断念)");
                    }

                    resetState();
                    return true;
                }

                if (1 < this.retryCount)
                {
                    this.retryCount -= 1;

                    if (DebugLog.DEBUG_ENABLED)
                    {
                        String asda_string = " $ " + MusicPlayer.class.getSimpleName();
                        StringBuilder sringBuilder = new StringBuilder("    #stop(boolean) failed. (停止失敗:リトライ継続, count=");
                        sringBuilder.append(this.retryCount).append(")");
                        DebugLog.logTagged(asda_string, sringBuilder.toString());
                    }
                }
            }
        }

        return false;
    }

    private void resetState()
    {
        this.playMode = 0;
        this.retryCount = 0;
    }

    boolean retryStop()
    {
        if (this.retryCount <= 0)
        {
            return true;
        }

        return stop2(true);
    }

    /**
     * Runs only after a completion. It marks the player idle and, unless a looping reservation is
     * set, makes the follow-on key the next path with nextKeepPosition as its loop flag; with no
     * key, nothing is left to play.
     */
    void applyPending()
    {
        if (!this.restartPending) {
            return;
        }

        this.restartPending = false;
        this.playMode = 0;

        if (!this.nextLooping)
        {
            this.nextLooping = this.nextKeepPosition;
            this.nextPath = this.nextKey;
            this.nextKey = null;
        }
    }

    boolean requestRestart()
    {
        this.restartPending = true;
        return true;
    }

    /**
     * With nothing reserved, the current track and its loop flag go back into the reservation, so
     * the next startPlayback plays it again from the start.
     */
    public final void advanceQueue()
    {
        if ((this.nextPath == null) && (this.currentPath != null))
        {
            this.nextPath = this.currentPath;
            this.currentPath = null;
            this.nextLooping = this.currentLooping;
            this.currentLooping = false;
        }
    }
}
