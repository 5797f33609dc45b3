package jp.calvotor.puyo15th.net.subscription;

import java.net.MalformedURLException;
import java.net.URL;

import jp.calvotor.puyo15th.net.contract.UrlBuilder;

/**
 * Builds the game server's addresses. The code names its server by relative paths such as
 * "./puyopuyo_15th.event_ranking"; they are resolved against the base address in the system
 * property {@value #BASE_PROPERTY} (for example "http://127.0.0.1:8080/"). Without that setting the
 * paths stay as the code gives them, and a request to one fails as a connection error.
 */
public final class SubscriptionUrlBuilder implements UrlBuilder {

    /** The setting that holds the server's base address. */
    public static final String BASE_PROPERTY = "puyo15th.server";

    private static SubscriptionUrlBuilder instance;

    private final String flagCheckPath;
    private final String dcCheckPath;
    private final String eventRankingPath;
    private final String rankingMasterPath;
    private final String gameId;

    private SubscriptionUrlBuilder(String flagCheckPath, String dcCheckPath, String eventRankingPath, String rankingMasterPath, String gameId) {
        this.flagCheckPath = flagCheckPath;
        this.dcCheckPath = dcCheckPath;
        this.eventRankingPath = eventRankingPath;
        this.rankingMasterPath = rankingMasterPath;
        this.gameId = gameId;
    }

    /**
     * Must run before getInstance2.
     */
    public static void configure(String flagCheckPath, String dcCheckPath, String eventRankingPath, String rankingMasterPath, String gameId) {
        instance = new SubscriptionUrlBuilder(flagCheckPath, dcCheckPath, eventRankingPath, rankingMasterPath, gameId);
    }

    public static SubscriptionUrlBuilder getInstance2() {
        return instance;
    }

    /**
     * Resolves a server path against the configured base; an absolute address or a missing base
     * leaves it as it is.
     */
    public static String resolve(String path) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.length() == 0) {
            return path;
        }
        try {
            return new URL(new URL(base), path).toString();
        } catch (MalformedURLException e) {
            return path;
        }
    }

    /** The current event: reply code, mode, eid, msg, eurl, err_msg. */
    @Override
    public final String getStartUrl() {
        return resolve(this.rankingMasterPath + "?gid=" + this.gameId);
    }

    /** Sends a score (or 0 to only read the ranking) and gets the ranking result. */
    @Override
    public final String getRankingUrl(int mode, int eventId, int score, int param1, int param2, int param3, int param4, long time) {
        return resolve(this.eventRankingPath + "?gid=" + this.gameId + "&mode=" + mode + "&eid=" + eventId + "&score=" + score
                + "&p1=" + param1 + "&p2=" + param2 + "&p3=" + param3 + "&p4=" + param4 + "&time=" + time);
    }
}
