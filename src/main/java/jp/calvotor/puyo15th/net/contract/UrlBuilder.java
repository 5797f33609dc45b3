package jp.calvotor.puyo15th.net.contract;

/**
 * Builds the event ranking addresses.
 */
public interface UrlBuilder {
    String getStartUrl();

    String getRankingUrl(int mode, int eventId, int score, int param1, int param2, int param3, int param4, long time);
}
