package jp.calvotor.puyo15th.net.contract;

/**
 * The event ranking flow as the result screens see it.
 */
public interface ProgressSource {
    /** Keeps a finished game's score for sending; true when it beats the stored best. */
    boolean canAdvance(int score, int param1, int param2, int param3, int param4);

    /** Advances the flow by one tick; 0 while it runs. */
    int getRank();

    void reset();

    /** Starts the flow again from the start-data fetch (the event mode's information step). */
    void start();

    int getPhase();

    int getRetry();

    int getStatus();

    int getCode();

    /** The count shown beside the phase; the same value. */
    default int getCount() {
        return getPhase();
    }
}
