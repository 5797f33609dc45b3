package jp.calvotor.puyo15th.ui.message;

import jp.calvotor.puyo15th.ui.Selectable;

/**
 * Holds the pack-open member check's settings (GameContext.rankingStore); nothing in this build
 * reads it.
 */
public final class ConnectionMessageScreen implements Selectable {
    private final RetryRequestConfig config;

    public ConnectionMessageScreen(RetryRequestConfig config) {
        this.config = config;
    }
}
