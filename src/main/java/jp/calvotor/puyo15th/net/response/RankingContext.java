/*
 * Holds what a ranking exchange works with as public, mutable fields: a stream loader, a message
 * sink, saved game data, a URL builder and a timeout. The constructor fills these from its
 * arguments and starts dialog and panel as null.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.contract.MessageSink;
import jp.calvotor.puyo15th.contract.StreamLoader;
import jp.calvotor.puyo15th.net.contract.UrlBuilder;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.ui.Closeable;
import jp.calvotor.puyo15th.ui.Dismissable;

public final class RankingContext {

    public RankingContext(StreamLoader owner, MessageSink callback,
            GameSaveData pref, UrlBuilder urlGeneral) {
        this.owner = owner;
        // One minute in milliseconds: 1000 times 60 gives 60000.
        timeoutMillis = 1000 * 60;
        this.callback = callback;
        dialog = null;
        panel = null;
        param = urlGeneral;
        this.pref = pref;
    }

    public StreamLoader owner;

    public long timeoutMillis;

    public MessageSink callback;

    public UrlBuilder param;

    public GameSaveData pref;
    public Closeable dialog;
    public Dismissable panel;

}
