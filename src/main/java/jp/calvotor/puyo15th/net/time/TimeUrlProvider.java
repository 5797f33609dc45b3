package jp.calvotor.puyo15th.net.time;

import jp.calvotor.puyo15th.net.contract.TimeRequestSource;
import jp.calvotor.puyo15th.net.subscription.SubscriptionUrlBuilder;

/**
 * The server time request: a GET of the game server's time path, whose base address comes from
 * the same setting as the other server addresses (SubscriptionUrlBuilder.resolve). The reply is
 * JSON {"ret": 0, "time": epoch milliseconds}.
 */
public final class TimeUrlProvider implements TimeRequestSource {

    private static final String TIME_PATH = "./puyopuyo_15th.time";

    private static TimeUrlProvider instance;

    private TimeUrlProvider() {
    }

    public static void resetInstance() {
        instance = new TimeUrlProvider();
    }

    public static TimeUrlProvider getInstance() {
        if (instance == null) {
            resetInstance();
        }
        return instance;
    }

    @Override
    public final String getUrl() {
        return SubscriptionUrlBuilder.resolve(TIME_PATH);
    }

    /** No body, so the request is a GET. */
    @Override
    public final byte[] getBody() {
        return null;
    }
}
